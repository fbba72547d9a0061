/*
 * Stand-in for JPL's JADE display library (jpl.mipl.jade.JViewportImage):
 * written from this project's callers.
 */
package jpl.mipl.jade;

import javax.swing.JViewport;

/**
 * Viewport for image views ({@link JadeDisplay}, or a stereo panel holding
 * displays or other viewports). It repaints what it shows on every scroll
 * instead of blitting the screen, so that views that are composed from
 * several layers (anaglyph stereo) stay right when scrolled.
 */
public class JViewportImage extends JViewport {

	/**
	 * Creates an empty viewport; set its view with <code>setView</code>.
	 */
	public JViewportImage() {
		super();
		setScrollMode(SIMPLE_SCROLL_MODE);
	}
}
