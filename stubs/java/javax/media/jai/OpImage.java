/*
 * Stand-in for Java Advanced Imaging (javax.media.jai): written from this project's callers.
 * The computed result of an operation: tiles are computed on demand from the sources and
 * kept in a small cache.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

abstract class OpImage extends PlanarImage {

	static final int CACHED_TILES = 64;

	final RenderedImage[] srcs;

	private final Map<Point, Raster> cache = new LinkedHashMap<Point, Raster>(16, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<Point, Raster> e) {
			return size() > CACHED_TILES;
		}
	};

	OpImage(RenderedImage... sources) {
		srcs = sources;
	}

	/** Lays the image out over the given bounds; keeps the first source's color model when it fits. */
	void layout(Rectangle b, int dataType, int bands) {
		ColorModel cm = srcs.length > 0 && srcs[0] != null ? srcs[0].getColorModel() : null;
		setLayout(b.x, b.y, b.width, b.height, dataType, bands, cm);
	}

	/** Fills rectangle r (inside the image bounds) of tile dst. */
	abstract void compute(WritableRaster dst, Rectangle r);

	synchronized Raster computeTile(int tx, int ty) {
		Point key = new Point(tx, ty);
		Raster tile = cache.get(key);
		if (tile == null) {
			WritableRaster wr = Raster.createWritableRaster(sampleModel,
					new Point(tileGridXOffset + tx * tileWidth, tileGridYOffset + ty * tileHeight));
			Rectangle r = wr.getBounds().intersection(new Rectangle(minX, minY, width, height));
			if (!r.isEmpty())
				compute(wr, r);
			tile = wr;
			cache.put(key, tile);
		}
		return tile;
	}

	/** Own properties first, then those of the first source. */
	public Object getProperty(String name) {
		Object v = properties.get(name.toLowerCase());
		if (v == null && srcs.length > 0 && srcs[0] != null)
			v = srcs[0].getProperty(name);
		return v == null ? Image.UndefinedProperty : v;
	}

	public String[] getPropertyNames() {
		Vector<String> names = new Vector<String>(properties.keySet());
		String[] s = srcs.length > 0 && srcs[0] != null ? srcs[0].getPropertyNames() : null;
		if (s != null)
			for (String n : s)
				if (!names.contains(n.toLowerCase()))
					names.add(n.toLowerCase());
		return names.isEmpty() ? null : names.toArray(new String[0]);
	}

	public Vector<RenderedImage> getSources() {
		Vector<RenderedImage> v = new Vector<RenderedImage>();
		for (RenderedImage s : srcs)
			v.add(s);
		return v;
	}
}
