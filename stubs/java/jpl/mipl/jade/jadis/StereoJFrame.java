/*
 * Stand-in for JPL's JADE display library (jpl.mipl.jade.jadis.StereoJFrame):
 * written from this project's callers.
 */
package jpl.mipl.jade.jadis;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;

/**
 * Frame whose {@link StereoJPanel}s show their left and right views in the
 * frame's stereo mode:
 * <ul>
 * <li>5 ({@link #ANAGLYPH}): red/cyan anaglyph, the red channel from the left
 *     view and green and blue from the right view;</li>
 * <li>6 ({@link #HARDWARE}): hardware (quad-buffered) stereo. These machines
 *     have no stereo device, so {@link #isStereoHardwareAvailable()} says false
 *     and the panels draw anaglyph in this mode;</li>
 * <li>any other value ({@link #SIDE_BY_SIDE}): the left and right views side by
 *     side.</li>
 * </ul>
 */
public class StereoJFrame extends JFrame {

	public static final int SIDE_BY_SIDE = 4;
	public static final int ANAGLYPH = 5;
	public static final int HARDWARE = 6;

	protected int _stereoMode = ANAGLYPH;

	public StereoJFrame() {
		super();
	}

	public StereoJFrame(String title) {
		super(title);
	}

	/** No quad-buffered stereo device is present: always false. */
	public boolean isStereoHardwareAvailable() {
		return false;
	}

	public int getStereoMode() {
		return _stereoMode;
	}

	/** Sets the stereo mode and lays out and repaints the frame's stereo panels. */
	public void setStereoMode(int mode) {
		_stereoMode = mode;
		invalidatePanels(getContentPane());
		validate();
		repaint();
	}

	protected void invalidatePanels(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof StereoJPanel)
				c.invalidate();
			if (c instanceof Container)
				invalidatePanels((Container) c);
		}
	}
}
