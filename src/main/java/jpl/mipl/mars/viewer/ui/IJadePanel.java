package jpl.mipl.mars.viewer.ui;

import java.awt.image.RenderedImage;

import javax.swing.JScrollPane;

/**
 * A panel holding a JADE display of one image (mono) or of a left/right
 * pair (stereo), in a scroll pane.
 */
public interface IJadePanel {

	/** @return the scroll pane holding the display */
	public JScrollPane getScroller();

	/** @return 0 for a mono panel, 1 for a stereo panel */
	public int getType();

	/** Sets the image(s) to display; null or empty clears the display. */
	public void setImages(RenderedImage[] images);

	/** Releases the display and its images. */
	public void nullify();

	public void setName(String name);

	public String getName();

	/** @return the cursor overlay painted over the display */
	public JadePanelCursorOverlay getOverlay();
}
