/*
 * Shows one image in a JadeDisplay inside a scroll pane, with a mouse-tracking overlay painted
 * over it. All instances share one repaint policy, read once from system properties by the static
 * initializer before any panel is built. setImages shows only the first image of the array.
 * nullify detaches the overlay and drops the scroll pane, after which setName does nothing and
 * getName returns null.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.image.RenderedImage;

import javax.swing.JScrollPane;

import jpl.mipl.jade.JadeDisplay;

/**
 *  A JadePanel that displays a single image.
 */
public class MonoJadePanel implements IJadePanel {

	protected JadeDisplay display;
	protected RenderedImage image;
	protected JScrollPane scrollPane;
	
	/**
	 * Initial viewport size passed to JadeDisplay.createDisplay.
	 */
	protected int width=300, height=300;
	
	protected JadePanelMouseTrackOverlay mouseTracker;
	
	/**  Repaint mode control (0 = immediate, 1 = deferred, 2 = cache) */
	protected static boolean __configLoaded;
	/**
	 * Defaults to 2, cache mode. loadConfiguration may change it before any instance applies it.
	 */
	protected static int __repaintMode = 2;
	 
	 static {
		 loadConfiguration();
	 }
	
	/**
	 * Constructor
	 * @param image Image to display, or null
	 */
	public MonoJadePanel(RenderedImage image) {
		this.image = image;
		init();
	}
	
	
	/**
	 * Sets up the UI
	 */
	protected void init() {
		boolean disableDoubleBuffering = true;
		// The returned scroll pane holds the JadeDisplay as its viewport view, which the next line
		// gets back by a cast.
		scrollPane = JadeDisplay.createDisplay(image, width, height, disableDoubleBuffering);
		
		display = (JadeDisplay) scrollPane.getViewport().getView();
		mouseTracker = new JadePanelMouseTrackOverlay(display);
		display.addOverlayPainter(mouseTracker);
		
		display.setRepaintPolicy(__repaintMode);
	}
	
	
	public JScrollPane getScroller() {
		return scrollPane;
	}
	
	public int getType() {
		return 0;
	}
	
	/**
	 * Sets the image(s) to display
	 * @param images
	 */
	public void setImages(RenderedImage images[]) {
		
		// A null or empty array clears the display. Otherwise only images[0] is shown, and later
		// elements are ignored.
		if ( (images == null) || (images.length == 0) ) {
			image = null;
			display.setImage(image);
			return;
		}
		
		if (images.length > 0) {
			image = images[0];
			display.setImage(image);
			
			display.invalidate();
			display.revalidate();
			display.repaint();

			return;
		}
		
	}
	
	public void nullify() {
		setImages(null);
		display.removeOverlayPainter(mouseTracker);
		mouseTracker.nullify();
		
		scrollPane = null;
	}
	
	public void setName(String name) {
		if (scrollPane != null) {
			scrollPane.setName(name);
		}
	}
	
	
	public String getName() {
		return ((scrollPane == null) ? null : scrollPane.getName());
	}
	
	public JadePanelCursorOverlay getOverlay() {
		return mouseTracker;
	}
	
	
	/**
	 * If jade.repaint.immediate parses as true, the mode becomes 0. A jade.repaint.mode of
	 * immediate, deferred or cache (any case) then overrides that, and any other value leaves it
	 * unchanged. For example, immediate=true with mode=cache ends at 2.
	 */
	protected static void loadConfiguration() {
		
		if (__configLoaded) {
			return;
		}
		
		String propValue = System.getProperty("jade.repaint.immediate");
		if (propValue != null) {
			boolean immediateRepaint = Boolean.parseBoolean(propValue);
			if (immediateRepaint) {
				__repaintMode = 0;
			}
		}
		
		propValue = System.getProperty("jade.repaint.mode");
		if (propValue != null) {
			if (propValue.equalsIgnoreCase("immediate")) {
				__repaintMode = 0;
			} else if (propValue.equalsIgnoreCase("deferred")) {
				__repaintMode = 1;
			} else if (propValue.equalsIgnoreCase("cache")) {
				__repaintMode = 2;
			}
			
		}
		
		__configLoaded = true;
		return;
	}
	
}
