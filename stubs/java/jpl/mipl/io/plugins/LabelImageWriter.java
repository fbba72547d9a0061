/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;

/**
 * Image writer of a labelled raw image: the subclass writes the label,
 * then the samples follow band after band (BSQ), big-endian.
 */
abstract class LabelImageWriter extends ImageWriter {

	protected LabelImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	/**
	 * Writes the label for the raster whose samples are then written as
	 * the DataBuffer type returned.
	 */
	protected abstract int writeLabel(ImageOutputStream out, Raster raster) throws IOException;

	public void write(IIOMetadata streamMetadata, IIOImage image, ImageWriteParam param) throws IOException {
		if (!(output instanceof ImageOutputStream))
			throw new IllegalStateException("No ImageOutputStream output set");
		ImageOutputStream out = (ImageOutputStream) output;
		RenderedImage ri = image.getRenderedImage();
		Raster raster = ri == null ? image.getRaster() : ri.getData();
		processImageStarted(0);
		int dataType = writeLabel(out, raster);
		RasterCodec.writeBsq(out, raster, dataType, java.nio.ByteOrder.BIG_ENDIAN);
		out.flush();
		processImageComplete();
	}

	/** Writes text padded to size bytes with the pad character. */
	protected static void writePadded(ImageOutputStream out, String text, int size, char pad) throws IOException {
		StringBuilder sb = new StringBuilder(text);
		while (sb.length() < size)
			sb.append(pad);
		out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	public IIOMetadata getDefaultStreamMetadata(ImageWriteParam param) {
		return null;
	}

	public IIOMetadata getDefaultImageMetadata(ImageTypeSpecifier imageType, ImageWriteParam param) {
		return null;
	}

	public IIOMetadata convertStreamMetadata(IIOMetadata inData, ImageWriteParam param) {
		return null;
	}

	public IIOMetadata convertImageMetadata(IIOMetadata inData, ImageTypeSpecifier imageType, ImageWriteParam param) {
		return null;
	}
}
