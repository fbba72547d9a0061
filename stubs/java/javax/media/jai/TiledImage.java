/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.TiledImage): written from this
 * project's callers. A writable copy of an image, held in one raster, that can be drawn into.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class TiledImage extends PlanarImage {

	private final WritableRaster raster;
	/** Replaced whenever the pixels may have changed, so that operations using this image redo. */
	Object stamp = new Object();

	/** Copies the source; the requested tile size is not needed here (one raster holds all). */
	public TiledImage(RenderedImage source, int tileWidth, int tileHeight) {
		this(source, false);
	}

	public TiledImage(RenderedImage source, boolean areBuffersShared) {
		ColorModel cm = source.getColorModel();
		setLayout(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight(),
				source.getSampleModel().getDataType(), source.getSampleModel().getNumBands(), cm);
		tileWidth = width;
		tileHeight = height;
		sampleModel = sampleModel.createCompatibleSampleModel(width, height);
		raster = Raster.createWritableRaster(sampleModel, new java.awt.Point(minX, minY));
		source.copyData(raster);
		String[] names = source.getPropertyNames();
		if (names != null)
			for (String n : names)
				properties.put(n.toLowerCase(), source.getProperty(n));
	}

	Raster computeTile(int tx, int ty) {
		return raster;
	}

	/** Graphics drawing straight into the pixels (image coordinates). */
	public Graphics2D createGraphics() {
		stamp = new Object();
		WritableRaster wr = raster.createWritableTranslatedChild(0, 0);
		BufferedImage bi = new BufferedImage(colorModel, wr, colorModel.isAlphaPremultiplied(), null);
		Graphics2D g = bi.createGraphics();
		g.translate(-minX, -minY);
		return g;
	}
}
