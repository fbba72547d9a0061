/*
 * Stand-in for JPL's JADE display library (jpl.mipl.jade.jadis.StereoJPanel):
 * written from this project's callers.
 */
package jpl.mipl.jade.jadis;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel holding a left and a right view, added with the constraints "Left"
 * and "Right". It shows them in the stereo mode of the {@link StereoJFrame}
 * it sits in (anaglyph when it is in no StereoJFrame): in anaglyph mode (and
 * in hardware mode, for want of the device) both views cover the whole panel
 * and the panel paints them as one red/cyan image; in side-by-side mode the
 * left view is placed left of the right view.
 * <p>
 * Mouse events go to the left view, which is on top.
 */
public class StereoJPanel extends JPanel {

	public static final String LEFT = "Left";
	public static final String RIGHT = "Right";

	protected Component _left, _right;

	public StereoJPanel() {
		super();
		setLayout(new StereoLayout());
	}

	/** Stereo mode of the enclosing StereoJFrame (anaglyph if none). */
	protected int getStereoMode() {
		StereoJFrame frame = (StereoJFrame) SwingUtilities.getAncestorOfClass(StereoJFrame.class, this);
		return frame == null ? StereoJFrame.ANAGLYPH : frame.getStereoMode();
	}

	protected boolean isAnaglyph() {
		int mode = getStereoMode();
		return mode == StereoJFrame.ANAGLYPH || mode == StereoJFrame.HARDWARE;
	}

	/** The views overlap in anaglyph mode. */
	public boolean isOptimizedDrawingEnabled() {
		return !isAnaglyph();
	}

	/** A repaint of either view repaints the combined image. */
	protected boolean isPaintingOrigin() {
		return isAnaglyph();
	}

	protected void paintChildren(Graphics g) {
		if (!isAnaglyph() || _left == null || _right == null) {
			super.paintChildren(g);
			return;
		}
		Rectangle clip = g.getClipBounds();
		if (clip == null)
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		clip = clip.intersection(new Rectangle(0, 0, getWidth(), getHeight()));
		if (clip.isEmpty())
			return;
		BufferedImage left = render(_left, clip);
		BufferedImage right = render(_right, clip);
		int w = clip.width, h = clip.height;
		int[] l = left.getRGB(0, 0, w, h, null, 0, w);
		int[] r = right.getRGB(0, 0, w, h, null, 0, w);
		for (int i = 0; i < l.length; i++)
			l[i] = (l[i] & 0xff0000) | (r[i] & 0x00ffff);
		left.setRGB(0, 0, w, h, l, 0, w);
		g.drawImage(left, clip.x, clip.y, null);
	}

	/** Paints one view (without double buffering) into an image of the clip area. */
	protected BufferedImage render(Component view, Rectangle clip) {
		BufferedImage image = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(getBackground());
			g.fillRect(0, 0, clip.width, clip.height);
			g.translate(-clip.x, -clip.y);
			Graphics cg = g.create(view.getX(), view.getY(), view.getWidth(), view.getHeight());
			try {
				if (view instanceof JComponent)
					((JComponent) view).print(cg);
				else
					view.paint(cg);
			} finally {
				cg.dispose();
			}
		} finally {
			g.dispose();
		}
		return image;
	}

	/** Places the "Left" and "Right" views as the stereo mode wants. */
	class StereoLayout implements LayoutManager2 {

		public void addLayoutComponent(Component comp, Object constraints) {
			if (RIGHT.equalsIgnoreCase(String.valueOf(constraints)))
				_right = comp;
			else
				_left = comp;
			// the left view is on top, so that it gets the mouse events
			if (_left != null && _left.getParent() == StereoJPanel.this)
				setComponentZOrder(_left, 0);
		}

		public void addLayoutComponent(String name, Component comp) {
			addLayoutComponent(comp, name);
		}

		public void removeLayoutComponent(Component comp) {
			if (comp == _left)
				_left = null;
			if (comp == _right)
				_right = null;
		}

		protected Dimension size(Component c) {
			return c == null ? new Dimension(0, 0) : c.getPreferredSize();
		}

		public Dimension preferredLayoutSize(Container parent) {
			Dimension l = size(_left), r = size(_right);
			if (isAnaglyph())
				return new Dimension(Math.max(l.width, r.width), Math.max(l.height, r.height));
			return new Dimension(l.width + r.width, Math.max(l.height, r.height));
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public Dimension maximumLayoutSize(Container target) {
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		public void layoutContainer(Container parent) {
			int w = parent.getWidth(), h = parent.getHeight();
			if (isAnaglyph()) {
				if (_left != null)
					_left.setBounds(0, 0, w, h);
				if (_right != null)
					_right.setBounds(0, 0, w, h);
				return;
			}
			Dimension l = size(_left), r = size(_right);
			int extra = Math.max(0, w - l.width - r.width);
			int lw = l.width + extra / 2;
			if (_left != null)
				_left.setBounds(0, 0, lw, h);
			if (_right != null)
				_right.setBounds(lw, 0, w - lw, h);
		}

		public float getLayoutAlignmentX(Container target) {
			return 0.5f;
		}

		public float getLayoutAlignmentY(Container target) {
			return 0.5f;
		}

		public void invalidateLayout(Container target) {
		}
	}
}
