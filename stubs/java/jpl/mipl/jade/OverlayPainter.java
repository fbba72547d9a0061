/*
 * Stand-in for JPL's JADE display library (jpl.mipl.jade.OverlayPainter):
 * written from this project's callers.
 */
package jpl.mipl.jade;

import java.awt.Graphics;

/**
 * Something a {@link JadeDisplay} paints over its image, after the image, in
 * the display's own coordinates (the graphics clip is the area being painted).
 */
public interface OverlayPainter {

	/**
	 * Paints the overlay.
	 *
	 * @param g graphics of the display, clipped to the area being painted.
	 */
	public void paintOverlay(Graphics g);
}
