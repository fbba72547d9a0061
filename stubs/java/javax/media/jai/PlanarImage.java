/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.PlanarImage): written from this
 * project's callers. A tiled RenderedImage with properties; subclasses supply the tiles.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage {

	/** Tile edge used for computed images. */
	static final int TILE = 256;

	protected int minX, minY, width, height;
	protected int tileGridXOffset, tileGridYOffset, tileWidth, tileHeight;
	protected SampleModel sampleModel;
	protected ColorModel colorModel;
	protected final Map<String, Object> properties = new Hashtable<String, Object>();
	protected final Vector<Object> sinks = new Vector<Object>();

	/** Sets the layout; tiles are TILE square (or the image size when smaller). */
	protected void setLayout(int x, int y, int w, int h, int dataType, int bands, ColorModel cm) {
		minX = x; minY = y; width = Math.max(1, w); height = Math.max(1, h);
		tileGridXOffset = x; tileGridYOffset = y;
		tileWidth = Math.min(width, TILE); tileHeight = Math.min(height, TILE);
		sampleModel = createSampleModel(dataType, tileWidth, tileHeight, bands);
		colorModel = (cm != null && cm.isCompatibleSampleModel(sampleModel)) ? cm
				: createColorModel(sampleModel);
	}

	/** The image that holds the layout and pixels (a RenderedOp answers its rendering). */
	PlanarImage impl() {
		return this;
	}

	/** Returns tile (tx, ty) of this image. */
	abstract Raster computeTile(int tx, int ty);

	static SampleModel createSampleModel(int dataType, int w, int h, int bands) {
		int[] offsets = new int[bands];
		for (int i = 0; i < bands; i++)
			offsets[i] = i;
		return new PixelInterleavedSampleModel(dataType, w, h, bands, bands * w, offsets);
	}

	/** Gray, gray+alpha, RGB or RGBA component model for 1-4 bands, else null. */
	static ColorModel createColorModel(SampleModel sm) {
		int bands = sm.getNumBands();
		if (bands < 1 || bands > 4)
			return null;
		ColorSpace cs = ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
		boolean alpha = bands == 2 || bands == 4;
		try {
			return new ComponentColorModel(cs, alpha, false,
					alpha ? ColorModel.TRANSLUCENT : ColorModel.OPAQUE, sm.getDataType());
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	public int getMinX() { return impl().minX; }
	public int getMinY() { return impl().minY; }
	public int getWidth() { return impl().width; }
	public int getHeight() { return impl().height; }
	public int getMaxX() { return getMinX() + getWidth(); }
	public int getMaxY() { return getMinY() + getHeight(); }
	public Rectangle getBounds() { return new Rectangle(getMinX(), getMinY(), getWidth(), getHeight()); }
	public int getNumBands() { return getSampleModel().getNumBands(); }
	public int getTileWidth() { return impl().tileWidth; }
	public int getTileHeight() { return impl().tileHeight; }
	public int getTileGridXOffset() { return impl().tileGridXOffset; }
	public int getTileGridYOffset() { return impl().tileGridYOffset; }
	public SampleModel getSampleModel() { return impl().sampleModel; }
	public ColorModel getColorModel() { return impl().colorModel; }
	public int getMinTileX() { return Math.floorDiv(getMinX() - getTileGridXOffset(), getTileWidth()); }
	public int getMinTileY() { return Math.floorDiv(getMinY() - getTileGridYOffset(), getTileHeight()); }
	public int getNumXTiles() { return Math.floorDiv(getMaxX() - 1 - getTileGridXOffset(), getTileWidth()) - getMinTileX() + 1; }
	public int getNumYTiles() { return Math.floorDiv(getMaxY() - 1 - getTileGridYOffset(), getTileHeight()) - getMinTileY() + 1; }

	public Raster getTile(int tx, int ty) {
		return impl().computeTile(tx, ty);
	}

	public Vector<RenderedImage> getSources() {
		return null;
	}

	/** Returns source i of this image (a RenderedOp's sources come from its parameter block). */
	public PlanarImage getSourceImage(int index) {
		Vector<RenderedImage> s = getSources();
		return s == null ? null : wrapRenderedImage(s.get(index));
	}

	public Object getProperty(String name) {
		Object v = impl().properties.get(name.toLowerCase());
		return v == null ? Image.UndefinedProperty : v;
	}

	public String[] getPropertyNames() {
		Map<String, Object> p = impl().properties;
		return p.isEmpty() ? null : p.keySet().toArray(new String[0]);
	}

	public void setProperty(String name, Object value) {
		impl().properties.put(name.toLowerCase(), value);
	}

	/**
	 * This stub returns nothing, whereas JAI's removeSink returns a boolean telling whether the
	 * sink was present.
	 */
	public void removeSink(Object sink) {
		sinks.remove(sink);
	}

	public Raster getData() {
		return getData(getBounds());
	}

	public Raster getData(Rectangle rect) {
		// A null rectangle throws a NullPointerException in this stub, unlike JAI, whose getData
		// returns the whole image when the region is null.
		SampleModel sm = getSampleModel().createCompatibleSampleModel(rect.width, rect.height);
		WritableRaster wr = Raster.createWritableRaster(sm, new Point(rect.x, rect.y));
		return copyData(wr);
	}

	public WritableRaster copyData(WritableRaster wr) {
		if (wr == null)
			return (WritableRaster) getData();
		Rectangle r = wr.getBounds().intersection(getBounds());
		if (r.isEmpty())
			return wr;
		int tw = getTileWidth(), th = getTileHeight(), ox = getTileGridXOffset(), oy = getTileGridYOffset();
		int tx0 = Math.floorDiv(r.x - ox, tw), tx1 = Math.floorDiv(r.x + r.width - 1 - ox, tw);
		int ty0 = Math.floorDiv(r.y - oy, th), ty1 = Math.floorDiv(r.y + r.height - 1 - oy, th);
		for (int ty = ty0; ty <= ty1; ty++)
			for (int tx = tx0; tx <= tx1; tx++) {
				Raster tile = getTile(tx, ty);
				Rectangle part = tile.getBounds().intersection(r);
				if (!part.isEmpty())
					wr.setRect(tile.createChild(part.x, part.y, part.width, part.height,
							part.x, part.y, null));
			}
		return wr;
	}

	public BufferedImage getAsBufferedImage() {
		WritableRaster wr = (WritableRaster) getData();
		wr = wr.createWritableTranslatedChild(0, 0);
		ColorModel cm = getColorModel();
		if (cm == null || !cm.isCompatibleRaster(wr))
			cm = createColorModel(wr.getSampleModel());
		return new BufferedImage(cm, wr, cm != null && cm.isAlphaPremultiplied(), null);
	}

	/** Wraps any RenderedImage as a PlanarImage (the image itself when it is one). */
	public static PlanarImage wrapRenderedImage(RenderedImage im) {
		if (im == null || im instanceof PlanarImage)
			return (PlanarImage) im;
		return new Wrapper(im);
	}

	/** A PlanarImage view of a plain RenderedImage, keeping its tiles and properties. */
	static class Wrapper extends PlanarImage {
		final RenderedImage src;

		Wrapper(RenderedImage im) {
			src = im;
			minX = im.getMinX(); minY = im.getMinY(); width = im.getWidth(); height = im.getHeight();
			tileGridXOffset = im.getTileGridXOffset(); tileGridYOffset = im.getTileGridYOffset();
			tileWidth = im.getTileWidth(); tileHeight = im.getTileHeight();
			sampleModel = im.getSampleModel(); colorModel = im.getColorModel();
			String[] names = im.getPropertyNames();
			if (names != null)
				for (String n : names) {
					Object v = im.getProperty(n);
					if (v != null && v != Image.UndefinedProperty)
						properties.put(n.toLowerCase(), v);
				}
		}

		Raster computeTile(int tx, int ty) {
			return src.getTile(tx, ty);
		}

		public Vector<RenderedImage> getSources() {
			Vector<RenderedImage> v = new Vector<RenderedImage>();
			v.add(src);
			return v;
		}
	}

	/** Clamps (and rounds, for integral types) a value into the range of a data type. */
	static double clamp(double v, int dataType) {
		switch (dataType) {
		case DataBuffer.TYPE_BYTE: return Double.isNaN(v) ? 0 : Math.max(0, Math.min(255, Math.rint(v)));
		case DataBuffer.TYPE_USHORT: return Double.isNaN(v) ? 0 : Math.max(0, Math.min(65535, Math.rint(v)));
		case DataBuffer.TYPE_SHORT: return Double.isNaN(v) ? 0 : Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.rint(v)));
		case DataBuffer.TYPE_INT: return Double.isNaN(v) ? 0 : Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.rint(v)));
		case DataBuffer.TYPE_FLOAT: return (float) v;
		default: return v;
		}
	}
}
