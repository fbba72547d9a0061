/*
 * Shows a stereo pair as two image displays placed in a stereo panel inside a scroll pane, with a
 * mouse-scroll helper on the viewport and one cursor-tracking overlay. A repaint mode is read once
 * per JVM from a system property and shared by the displays of every instance. setImages replaces
 * the images in both displays, nullify clears them and drops the component references, and the
 * name accessors delegate to the scroll pane.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.image.RenderedImage;

import javax.swing.JScrollPane;

import jpl.mipl.jade.JViewportImage;
import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.MouseScroller;
import jpl.mipl.jade.jadis.StereoJPanel;

public class StereoJadePanel implements IJadePanel {
	RenderedImage leftImage, rightImage;
	JadeDisplay leftDisplay;
	JadeDisplay rightDisplay;
	JScrollPane scrollPane;
	MouseScroller mouseScroller;
	protected int width = 300;
	protected int height = 300;
	
	protected JadePanelMouseTrackOverlay mouseTracker; // one overlay, attached to the left display only
	
	/**
	 * Static, so only the first instance reads the system property; later changes to the property
	 * have no effect.
	 */
	static boolean configLoaded = false;
	static int repaintMode = 2;
	
	public StereoJadePanel(RenderedImage leftImage, RenderedImage rightImage)
	{
		
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		init();
	}
	protected void init() {
		// Must run before the displays are created, because each display takes repaintMode when it
		// is constructed.
		loadConfiguration();

		leftDisplay = new JadeDisplay(leftImage,null, repaintMode, false);
		rightDisplay = new JadeDisplay(rightImage,null, repaintMode, false);

		StereoJPanel sPanel = new StereoJPanel();
		// The constraints Left and Right place each display on its own side of the stereo panel.
		sPanel.add(leftDisplay, "Left");
		sPanel.add(rightDisplay, "Right");
		
		JViewportImage viewport = new JViewportImage();
		viewport.setView(sPanel);
		scrollPane = new JScrollPane();
		scrollPane.setViewport(viewport);

		mouseScroller = new MouseScroller(scrollPane.getViewport());
		
		// Assumes the stereo pair has identical dimensions, so one overlay on the left side suffices.
		mouseTracker = new JadePanelMouseTrackOverlay(leftDisplay);
		mouseTracker.setStereoEnabled(true);
		leftDisplay.addOverlayPainter(mouseTracker);

	}
	
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.ui.IJadePanel#getScroller()
	 */
	@Override
	public JScrollPane getScroller() {
		return scrollPane;
	}
	
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.ui.IJadePanel#getType()
	 */
	@Override
	public int getType() {
		return 1;
	}
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.ui.IJadePanel#setImages(java.awt.image.RenderedImage[])
	 */
	@Override
	public void setImages(RenderedImage[] images) {
		// Null or empty clears both sides; a single image is shown on both sides; with two or
		// more, the first goes left, the second goes right, and the rest are ignored.
		if (images == null || images.length == 0 )
    	{
    		rightImage = leftImage = null;
    		leftDisplay.setImage(leftImage);
    		rightDisplay.setImage(rightImage);
    	}
    	else if (images.length == 1)
    	{
    		leftImage = rightImage = images[0];
    		leftDisplay.setImage(leftImage);
    		rightDisplay.setImage(rightImage);
    	}
    	else // more than one    		
    	{
    		leftImage = images[0];
    		rightImage = images[1];
    		leftDisplay.setImage(leftImage);
    		rightDisplay.setImage(rightImage);
    	}
		
	}
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.ui.IJadePanel#nullify()
	 */
	@Override
	public void nullify() {
		// The images are cleared before the displays are dropped, because setImages uses both
		// displays; afterwards getName returns null and setName does nothing.
		setImages(null);
		leftDisplay = null;
		rightDisplay = null;
		scrollPane = null;
	}
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.ui.IJadePanel#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		if (scrollPane != null)
		{
			scrollPane.setName(name) ;
		}
	}
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.ui.IJadePanel#getName()
	 */
	@Override
	public String getName() {
		return scrollPane==null?null:scrollPane.getName();
	}
	
	@Override
	public JadePanelCursorOverlay getOverlay()
	{
		return mouseTracker;
	}
	protected static void loadConfiguration()
	{
		if (! configLoaded)
		{
			String propValue = System.getProperty("jade.repaint.immediate");
			
			// Only a value that Boolean.parseBoolean reads as true, such as 'TRUE', switches to
			// mode 0; any other value keeps the default.
			if (propValue != null  && Boolean.parseBoolean(propValue) )
			{
				// immediate repaint
				repaintMode = 0; 
			}
			configLoaded = true;
		}
	}
}
