/*
 * Computes scale factors that fit the active image into the visible area of the active display
 * panel. Every call looks up the panel and image again in the shared property manager, under
 * "active_image_display" and "active_image_node", so the results follow whatever is active at that
 * moment. The width and height ratios divide viewport size by image size, and the combined ratio
 * takes the smaller of the two so that the whole image fits. A missing panel, scroller, viewport,
 * node or content, or a zero size, gives a null dimension and a ratio of -1. shouldResetZoom
 * separately checks the node's size type against a boolean property.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.IJadePanel;

public class FitToScreenCalculatorImageContent implements FitToScreenCalculator {

	/**
	 * Shared property store that every query reads from, so it must be non-null before any getter
	 * is called.
	 */
	PropertyManager _model;

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Public Constructor.
	 */
	public FitToScreenCalculatorImageContent(PropertyManager model) {
		_model = model;
		// Runs from the constructor after _model is set, so an override can use _model, but a
		// subclass's own field initializers have not run yet.
		init();
	} // end public Constructor.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Initialization hook; does nothing here.
	 */
	protected void init() {
	} // end init method.

	//////////////////////////////////////////////////////////////////////////////
	public Dimension getDisplayDimension() {
		Dimension dim = null;
		IJadePanel panel = (IJadePanel) _model.getProperty("active_image_display");
		if (panel != null) {
			JScrollPane scroller = panel.getScroller();
			if (scroller != null) {
				JViewport viewport = scroller.getViewport();
				if (viewport != null) {
					// The viewport's bounds measure the visible area of the scroller, not the full
					// scrolled content.
					Rectangle bounds = viewport.getBounds();
					int w = bounds.width;
					int h = bounds.height;
					// Before layout the bounds can be zero-sized, and that case returns null
					// rather than a zero dimension.
					if ((w > 0) && (h > 0)) {
						dim = new Dimension(w, h);
					}
				}
			}
		}
		return dim;
	}

	//////////////////////////////////////////////////////////////////////////////
	public Dimension getImageDimension() {
		Dimension dim = null;
		RdrImageNode node = (RdrImageNode) _model.getProperty("active_image_node");
		if (node != null) {
			// Only the first content, at index 0, is measured.
			RdrImageContent content = node.getImageContent(0);
			if (content != null) {
				RenderedImage image = content.getLoadImage();
				int w = image.getWidth(); 
				int h = image.getHeight();
				if ((w > 0) && (h > 0)) {
					dim = new Dimension(w, h);
				}
			}
		}
		return dim;
	}

	//////////////////////////////////////////////////////////////////////////////
	protected float calculateWidthRatio() {
		// Get the image and display dimensions.
		//////////////////////////////////////////////////////////////
		Dimension imageDim = getImageDimension();
		// Both dimensions are fetched again on every call, so the width and height ratios are
		// computed independently.
		Dimension panelDim = getDisplayDimension();
		if ((imageDim != null) && (panelDim != null)) {
			// The float casts avoid integer division: an 800-wide panel over a 1600-wide image
			// gives 0.5, not 0. getImageDimension never returns a zero width, so this cannot
			// divide by zero.
			float widthRatio = ((float) panelDim.width /(float) imageDim.width);
			return widthRatio;
		}
		// -1 marks that no image or display is available.
		return -1.0f;
	} // end calculateWidthRatio method.


	//////////////////////////////////////////////////////////////////////////////
	protected float calculateHeightRatio() {
		// Get the image and display dimensions.
		//////////////////////////////////////////////////////////////
		Dimension imageDim = getImageDimension();
		Dimension panelDim = getDisplayDimension();
		if ((imageDim != null) && (panelDim != null)) {
			float heightRatio = ((float) panelDim.height /(float) imageDim.height);
			return heightRatio;
		}
		return -1.0f;

	} // end calculateHeightRatio method.


	//////////////////////////////////////////////////////////////////////////////
	public float getImageDisplayRatio() {
		float wRatio = calculateWidthRatio();
		float hRatio = calculateHeightRatio();

		// Pick the smaller of the two ratios, its the one that fits.
		//////////////////////////////////////////////////////////////
		float fRatio = Math.min(wRatio, hRatio);
		return fRatio;
	} // end getImageDisplayRatio method.


	//////////////////////////////////////////////////////////////////////////////
	public float getImageDisplayWidthRatio() {
		float wRatio = calculateWidthRatio();
		return wRatio;
	} // end getImageDisplayWidthRatio method.

	
	//////////////////////////////////////////////////////////////////////////////
	public float getImageDisplayHeightRatio() {
		float hRatio = calculateHeightRatio();
		return hRatio;
	} // end getImageDisplayHeightRatio method.
	
	////////////////////////////////////////////////////
	/**
	 * Should we reset the zoom factor?  True for a thumbnail when
	 * thumbnails are not to be fitted.
	 */
	public boolean shouldResetZoom() {
		boolean shouldReset = false;
		RdrImageNode node = (RdrImageNode) _model.getProperty("active_image_node");
		if (node != null) {
			int sizeType = node.getSizeType();
			// Size type 1 is the only value treated as a thumbnail.
			boolean isThumbnail = (sizeType == 1);
			boolean doThumbnails = getZoomFitThumbnails();
			// A reset is requested only for a thumbnail when fitting thumbnails is turned off.
			if (isThumbnail && !doThumbnails) {
				shouldReset = true;
			}
		}
		return shouldReset;
	} // end shouldResetZoom method.

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtain flag telling whether thumbnails are fitted to the screen.
	 */
	protected boolean getZoomFitThumbnails() {
		boolean flag = _model.getBooleanProperty("zoom_fit_thumbnails");
		return flag;
	} // end getZoomFitThumbnails method.

}
