/*
 * Stand-in for Java Advanced Imaging (javax.media.jai): written from this project's callers.
 * The computed result of an operation: tiles are computed on demand from the sources and
 * kept in a cache shared by all operations, of bounded size.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

abstract class OpImage extends PlanarImage {

	/** Computed tiles of all operations, least recently used dropped first beyond the budget. */
	private static final Map<Key, Raster> CACHE = new LinkedHashMap<Key, Raster>(64, 0.75f, true);
	private static final long BUDGET = Math.min(256L << 20, Runtime.getRuntime().maxMemory() / 4);
	private static long cached;

	/** A tile of an operation result (the result by identity). */
	private static final class Key {
		final OpImage im;
		final int tx, ty;

		Key(OpImage im, int tx, int ty) {
			this.im = im;
			this.tx = tx;
			this.ty = ty;
		}

		public boolean equals(Object o) {
			return o instanceof Key && ((Key) o).im == im && ((Key) o).tx == tx && ((Key) o).ty == ty;
		}

		public int hashCode() {
			return System.identityHashCode(im) * 31 + tx * 17 + ty;
		}
	}

	final RenderedImage[] srcs;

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
		Key key = new Key(this, tx, ty);
		Raster tile;
		synchronized (CACHE) {
			tile = CACHE.get(key);
		}
		if (tile == null) {
			WritableRaster wr = Raster.createWritableRaster(sampleModel,
					new Point(tileGridXOffset + tx * tileWidth, tileGridYOffset + ty * tileHeight));
			Rectangle r = wr.getBounds().intersection(new Rectangle(minX, minY, width, height));
			if (!r.isEmpty())
				compute(wr, r);
			tile = wr;
			synchronized (CACHE) {
				CACHE.put(key, tile);
				cached += bytes(tile);
				Iterator<Map.Entry<Key, Raster>> it = CACHE.entrySet().iterator();
				while (cached > BUDGET && it.hasNext()) {
					cached -= bytes(it.next().getValue());
					it.remove();
				}
			}
		}
		return tile;
	}

	private static long bytes(Raster r) {
		DataBuffer db = r.getDataBuffer();
		return (long) db.getSize() * db.getNumBanks() * DataBuffer.getDataTypeSize(db.getDataType()) / 8;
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
