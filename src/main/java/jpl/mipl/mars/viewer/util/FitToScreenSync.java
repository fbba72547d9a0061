package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.SwingOnce;

/**
 * Intended to keep track of app model info (such as zoom mode and the
 * active image).  When the zoom mode changes so that the user wants it
 * to FIT TO SCREEN, then we need to scale in such a way that the image
 * size is made to match the viewable area size.
 * 
 * It listens for changes in the following client properties:
 *   active_image_node : RdrImageNode : active image (whose attributes
 *                      will be used)
 *   zoom_mode : Integer : integer zoom mode
 *   
 * It sets on the following app property:
 *   zoom_factor : float : value to use for fit to area, width or height.
 *   Value is positive.
 * 
 * NOTE : This class listens on the ApplicationPropertyManager.
 */

public class FitToScreenSync {
	private PropertyManager appModel;
	private static FitToScreenCalculator calculator;
	private SwingOnce swingOnce;
	private boolean swingOnceEnabled = false;


	private static FitToScreenSync __INSTANCE = null;
	public synchronized static FitToScreenSync getInstance(){
		if (calculator == null) {
			System.err.println("Warning: A FitToScreenSync was built with a null calculator");
			return null;
		}
		if (__INSTANCE == null) {
			__INSTANCE = new FitToScreenSync();
		}
		return __INSTANCE;
	}

	private FitToScreenSync() {
		init();
	}

	/**
	 * Mutator
	 */
	public static void setCalculator(FitToScreenCalculator calc) {
		calculator = calc;
	}

	/**
	 * Accessor
	 */
	public static FitToScreenCalculator getCalculator() {
		return calculator;
	}

	/**
	 * Registers the model listener and sets up swingOnce.
	 */
	protected void init() {
		appModel = ApplicationPropertyManager.get();
		if (appModel != null) {
			appModel.addPropertyChangeListener(new ModelListener());
		}
		swingOnce = new SwingOnce();

		////////////////////////////////////////////////////////////////////
		// Test the override now BEFORE swingOnce is ever used.
		checkOverrides();
	}

	//////////////////////////////////////////////////////////////////////////////
	protected void checkOverrides() {
		//////////////////////////////
		// Override to swingOnce if someone passes in a property called
		// miv.zoom.fit.swingonce=true (property is completely optional)
		// e.g., java -Dmiv.zoom.fit.swingonce=true foo.bar.Baz <CLI-args...>.
		String propVal = System.getProperty("miv.zoom.fit.swingonce");
		if (propVal != null) {
			if (Boolean.parseBoolean(propVal)) {
				swingOnceEnabled = true;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Main method; does nothing.
	 * @param args
	 */
	public static void main(String[] args) {

	}

	//////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////
	/**
	 * Return the zoom needed to fit the image into the
	 * display area.
	 */
	public float getFitScreenZoomArea(){
		float fitArea = calculator.getImageDisplayRatio();
		return fitArea;
	}

	////////////////////////////////////////////////////
	/**
	 * Return the zoom needed to fit the image widthwise.
	 */
	public float getFitScreenZoomWidth(){
		float fitWidth = calculator.getImageDisplayWidthRatio();
		return fitWidth;
	}

	////////////////////////////////////////////////////
	/**
	 * Return the zoom needed to fit the image heightwise.
	 */
	public float getFitScreenZoomHeight(){
		float fitHeight = calculator.getImageDisplayHeightRatio();
		return fitHeight;
	}

	////////////////////////////////////////////////////
	/**
	 * React to a new active image: reset the zoom factor
	 * if the calculator says so, otherwise recompute the fit.
	 */
	protected void reactToImageNode() {
		if (calculator.shouldResetZoom()) {
			resetZoomFactorLater();
		} else {
			reactLater();
		}
	} // end reactToImageNode method.


	////////////////////////////////////////////////////
	/**
	 * React to a potentially new ZoomMode.
	 */
	protected void reactToZoomMode() {
		reactLater();
	} // end reactToZoomMode method.
	
	////////////////////////////////////////////////////
	/**
	 * Make zoom factor 1.
	 */
	protected void resetZoomFactorLater() {
		Runnable r = new Runnable() {
			public void run() {
				resetZoomFactorNow();	
			}
		};
		if (swingOnceEnabled) {
			swingOnce.runLater(r);
		} else {
			javax.swing.SwingUtilities.invokeLater(r);
		}
 	} // end resetZoomFactorLater method.

	////////////////////////////////////////////////////
	/**
	 * Make zoom factor 1.
	 */
	protected void resetZoomFactorNow() {
		appModel.setProperty("zoom_factor", 1.0f);
	} // end resetZoomFactorNow method.

	
	////////////////////////////////////////////////////
	/**
	 * React to a potentially new ZoomMode or new active node without
	 * having to know how the latter changed.
	 */
	protected void reactLater() {
		Runnable r = new Runnable() {
			public void run() {
				reactNow();	
			}
		};
		if (swingOnceEnabled) {
			swingOnce.runLater(r);
		} else {
			javax.swing.SwingUtilities.invokeLater(r);
		}
	} // end reactLater method.

	
	////////////////////////////////////////////////////
	/**
	 * React to a potentially new ZoomMode or new active node without
	 * having to know how the latter changed.  Meant to run on the
	 * Swing event thread.
	 */
	protected void reactNow() {
		// Compute the zoom for the current fit mode.
		////////////////////////////////////////////////////////////
		float newZoom = -1.0f;
		int mode = getZoomMode();
		switch (mode) {
		case 1 :
			newZoom = getFitScreenZoomArea();
			break;
		case 2 :
			newZoom = getFitScreenZoomWidth();
			break;        
		case 3 :
			newZoom = getFitScreenZoomHeight();
			break;
		default :
			break;
		}
		if (newZoom != -1.0f) {
			if (newZoom > 64.0f) {
				System.out.println("Warning: Calculated zoom "+newZoom+
						" exceeds max bound of "+
						64.0f + ".  Using the max instead.");
				newZoom = 64.0f;
			}
			if (newZoom < 0.02f) {
				System.out.println("Warning: Calculated zoom "+newZoom+
						" exceeds min bound of "+
						0.02f + ".  Using the min instead.");
				newZoom = 0.02f;
			}
		
			// Set the new zoom (consistency issues covered by method).
			/////////////////////////////////////////////////////////////
			setZoom(newZoom);
		}
	} // end reactNow method.

	////////////////////////////////////////////////////
	/**
	 * Obtain flag giving zoom mode.
	 */
	protected int getZoomMode() {
		int mode = appModel.getIntProperty("zoom_mode");
		return mode;
	} // end getZoomMode method.

	
	////////////////////////////////////////////////////
	/**
	 * Obtain flag telling whether thumbnails are fitted to the screen.
	 */
	protected boolean getZoomFitThumbnails() {
		boolean flag = appModel.getBooleanProperty("zoom_fit_thumbnails");
		return flag;
	} // end getZoomFitThumbnails method.
	
	
	////////////////////////////////////////////////////
	/**
	 * Mutator: sets zoom for active image.
	 * @param value
	 */
	protected void setZoom(float value) {
		if ((value != -1.0f) && (value >= 0.02f)) {
			appModel.setProperty("zoom_factor", value);
		}
	} // end setZoom method.

	////////////////////////////////////////////////////
	// The app model listener class.  
	class ModelListener implements PropertyChangeListener {
		/**
		 * Watches for changes to the active image node and the zoom mode.
		 */
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			if (propName.equals("active_image_node")) {
				RdrImageNode node = (RdrImageNode) pce.getNewValue();
				if (node != null) {
					reactToImageNode();
				}
			} else if (propName.equals("zoom_mode")) {
				int mode = (Integer) pce.getNewValue();
				// Mode 0 means no fit mode, so nothing to do.
				if (mode != 0) {
					reactToZoomMode();
				}
			}

		}
	} // end ModelListener class.

}
