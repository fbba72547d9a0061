/*
 * Stand-in for JPL's JADE display library (jpl.mipl.jade.JadeDisplay):
 * written from this project's callers.
 */
package jpl.mipl.jade;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.RenderedOp;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Swing component that paints a RenderedImage of any data type, tile by tile,
 * followed by its overlay painters. The image's top-left pixel is painted at
 * the component's origin, and the component's preferred size is the image
 * size, so that it scrolls in a viewport (see {@link #createDisplay}).
 * <p>
 * Byte images are drawn through their own ColorModel; other data types are
 * drawn from a byte copy (samples clamped to 0..255, unsigned short data
 * through its ColorModel when it has one), one band as gray, three or more as
 * red, green, blue.
 * <p>
 * When the image is a JAI image (RenderedOp) whose rendering is made again (a
 * parameter or source of its op chain changed, e.g. the zoom), the display
 * notices it while showing, drops what it converted, takes the new size and
 * repaints.
 */
public class JadeDisplay extends JComponent {

	/** Repaint policy: a changed image is repainted at once. */
	public static final int REPAINT_IMMEDIATE = 0;
	/** Repaint policy: a changed image is repainted through the paint queue. */
	public static final int REPAINT_DEFERRED = 1;
	/** Repaint policy: as deferred, and the converted tiles are kept. */
	public static final int REPAINT_CACHE = 2;

	protected RenderedImage _image;
	protected List<OverlayPainter> _overlays = new ArrayList<OverlayPainter>();
	protected int _repaintPolicy = REPAINT_CACHE;
	/** Converted tiles, by tile index, kept in the cache policy. */
	protected Map<Point, BufferedImage> _tiles = new HashMap<Point, BufferedImage>();
	protected Dimension _lastSize;
	/** Rendering of the JAI image last painted, to notice when it is made again. */
	protected Object _lastRendering;
	/** Looks for a new rendering of a JAI image while the display is showing. */
	protected Timer _watchTimer = new Timer(WATCH_PERIOD, new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			checkRendering();
		}
	});

	/** How often (ms) a shown JAI image is checked for a new rendering. */
	protected static final int WATCH_PERIOD = 200;

	/**
	 * Creates a display of the image (which may be null), using the cache
	 * repaint policy.
	 */
	public JadeDisplay(RenderedImage image) {
		this(image, null, REPAINT_CACHE, false);
	}

	/**
	 * Creates a display.
	 *
	 * @param image image to show, or null
	 * @param viewport if not null, the display is set as this viewport's view
	 * @param repaintPolicy one of REPAINT_IMMEDIATE, REPAINT_DEFERRED, REPAINT_CACHE
	 * @param disableDoubleBuffering true to paint straight to the screen
	 */
	public JadeDisplay(RenderedImage image, JViewport viewport, int repaintPolicy,
			boolean disableDoubleBuffering) {
		_repaintPolicy = repaintPolicy;
		setDoubleBuffered(!disableDoubleBuffering);
		setOpaque(true);
		setImage(image);
		if (viewport != null)
			viewport.setView(this);
	}

	/**
	 * Creates a display of the image inside a scroll pane (whose viewport is a
	 * {@link JViewportImage}), with the given preferred size, whose scroll bar
	 * arrows (and each of a wheel notch's units) scroll 10 pixels.
	 */
	public static JScrollPane createDisplay(RenderedImage image, int width, int height,
			boolean disableDoubleBuffering) {
		JViewportImage viewport = new JViewportImage();
		new JadeDisplay(image, viewport, REPAINT_CACHE, disableDoubleBuffering);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewport(viewport);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		scrollPane.setPreferredSize(new Dimension(width, height));
		return scrollPane;
	}

	/** Returns the image shown, or null. */
	public RenderedImage getImage() {
		return _image;
	}

	/** Shows another image (or none, if null). */
	public void setImage(RenderedImage image) {
		_image = image;
		_lastRendering = null;
		imageChanged();
	}

	/** Sets the repaint policy (REPAINT_IMMEDIATE, REPAINT_DEFERRED or REPAINT_CACHE). */
	public void setRepaintPolicy(int policy) {
		_repaintPolicy = policy;
		synchronized (_tiles) {
			_tiles.clear();
		}
	}

	public void addOverlayPainter(OverlayPainter painter) {
		synchronized (_overlays) {
			_overlays.add(painter);
		}
		repaint();
	}

	public void removeOverlayPainter(OverlayPainter painter) {
		synchronized (_overlays) {
			_overlays.remove(painter);
		}
		repaint();
	}

	/** Where the image's top-left pixel is painted, in display coordinates. */
	public Point getCurrentImageOrigin() {
		return new Point(0, 0);
	}

	/**
	 * Queues a paint of the area (display coordinates) on top of what is
	 * shown: the image and overlays are repainted there, nothing is erased.
	 */
	public void paintNoErase(Rectangle area) {
		repaint(area);
	}

	/**
	 * A JAI image (RenderedOp) makes its rendering again when a parameter or
	 * source of its chain changed: then the display repaints it.
	 */
	protected void checkRendering() {
		RenderedImage image = _image;
		if (!(image instanceof RenderedOp))
			return;
		Object rendering;
		try {
			rendering = ((RenderedOp) image).getRendering();
		} catch (RuntimeException ex) {
			return; // the chain can't be rendered now; painting will tell
		}
		if (rendering != _lastRendering) {
			_lastRendering = rendering;
			imageChanged();
		}
	}

	public void addNotify() {
		super.addNotify();
		_watchTimer.start();
	}

	public void removeNotify() {
		_watchTimer.stop();
		super.removeNotify();
	}

	/** Drops what was converted for the old rendering, resizes and repaints. */
	protected void imageChanged() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					imageChanged();
				}
			});
			return;
		}
		synchronized (_tiles) {
			_tiles.clear();
		}
		Dimension size = getPreferredSize();
		if (!size.equals(_lastSize)) {
			_lastSize = size;
			revalidate();
		}
		if (_repaintPolicy == REPAINT_IMMEDIATE && isShowing())
			paintImmediately(getVisibleRect());
		else
			repaint();
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		RenderedImage image = _image;
		if (image == null)
			return new Dimension(0, 0);
		return new Dimension(image.getWidth(), image.getHeight());
	}

	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		if (clip == null)
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
		RenderedImage image = _image;
		if (image == null)
			return;
		Point origin = getCurrentImageOrigin();
		Rectangle area = clip.intersection(
				new Rectangle(origin.x, origin.y, image.getWidth(), image.getHeight()));
		if (!area.isEmpty())
			paintImage(g, image, origin, area);

		List<OverlayPainter> overlays;
		synchronized (_overlays) {
			overlays = new ArrayList<OverlayPainter>(_overlays);
		}
		for (OverlayPainter painter : overlays) {
			Graphics og = g.create();
			try {
				painter.paintOverlay(og);
			} finally {
				og.dispose();
			}
		}
	}

	/** Paints the tiles of the image that meet the area (display coordinates). */
	protected void paintImage(Graphics g, RenderedImage image, Point origin, Rectangle area) {
		// display -> image coordinates
		int dx = image.getMinX() - origin.x;
		int dy = image.getMinY() - origin.y;
		Rectangle want = new Rectangle(area.x + dx, area.y + dy, area.width, area.height);
		Rectangle bounds = new Rectangle(image.getMinX(), image.getMinY(),
				image.getWidth(), image.getHeight());
		int tw = image.getTileWidth(), th = image.getTileHeight();
		int gx = image.getTileGridXOffset(), gy = image.getTileGridYOffset();
		int tx0 = Math.floorDiv(want.x - gx, tw), tx1 = Math.floorDiv(want.x + want.width - 1 - gx, tw);
		int ty0 = Math.floorDiv(want.y - gy, th), ty1 = Math.floorDiv(want.y + want.height - 1 - gy, th);
		boolean cache = _repaintPolicy == REPAINT_CACHE;
		for (int ty = ty0; ty <= ty1; ty++) {
			for (int tx = tx0; tx <= tx1; tx++) {
				Rectangle tile = new Rectangle(gx + tx * tw, gy + ty * th, tw, th).intersection(bounds);
				if (tile.isEmpty())
					continue;
				BufferedImage bi;
				Rectangle part;
				if (cache) {
					Point key = new Point(tx, ty);
					synchronized (_tiles) {
						bi = _tiles.get(key);
					}
					if (bi == null) {
						bi = toDisplayable(image.getData(tile), image.getColorModel());
						synchronized (_tiles) {
							if (image == _image)
								_tiles.put(key, bi);
						}
					}
					part = tile;
				} else {
					part = tile.intersection(want);
					bi = toDisplayable(image.getData(part), image.getColorModel());
				}
				g.drawImage(bi, part.x - dx, part.y - dy, null);
			}
		}
	}

	/**
	 * Makes an image Java2D can draw from the raster: through the ColorModel
	 * for byte (and unsigned short) data it fits, else from a byte copy.
	 */
	protected BufferedImage toDisplayable(Raster r, ColorModel cm) {
		WritableRaster w = Raster.createWritableRaster(r.getSampleModel(), r.getDataBuffer(),
				new Point(r.getSampleModelTranslateX(), r.getSampleModelTranslateY()));
		w = w.createWritableChild(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight(), 0, 0, null);
		int type = w.getDataBuffer().getDataType();
		if (cm != null && (type == DataBuffer.TYPE_BYTE || type == DataBuffer.TYPE_USHORT)
				&& cm.isCompatibleRaster(w)) {
			try {
				return new BufferedImage(cm, w, cm.isAlphaPremultiplied(), null);
			} catch (RuntimeException ex) {
				// fall through to the byte copy
			}
		}
		int width = w.getWidth(), height = w.getHeight(), bands = w.getNumBands();
		boolean color = bands >= 3;
		BufferedImage out = new BufferedImage(width, height,
				color ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
		WritableRaster o = out.getRaster();
		double[] row = new double[width];
		for (int b = 0; b < (color ? 3 : 1); b++) {
			for (int y = 0; y < height; y++) {
				w.getSamples(0, y, width, 1, b, row);
				for (int x = 0; x < width; x++) {
					double v = row[x];
					if (type == DataBuffer.TYPE_USHORT)
						v = v / 257.0;
					row[x] = v < 0 ? 0 : (v > 255 ? 255 : v);
				}
				o.setSamples(0, y, width, 1, b, row);
			}
		}
		return out;
	}
}
