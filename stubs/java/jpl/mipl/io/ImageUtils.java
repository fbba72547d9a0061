/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads an image and its metadata through the Image I/O reader that the
 * data asks for (VICAR and PDS included), as an IIOImage.
 */
public class ImageUtils {

	protected String _fileName;
	protected String _filePath;
	protected boolean _getAsRenderedImage;
	protected boolean _formatToByte;
	protected int _imageIndex;

	public ImageUtils() {
	}

	public ImageUtils(File file) {
		_fileName = file.getPath();
	}

	/** The file fullRead() reads. */
	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	/** The folder a relative file name is taken from. */
	public void setFilePath(String filePath) {
		_filePath = filePath;
	}

	/** Read through readAsRenderedImage rather than read. */
	public void setGetAsRenderedImage(boolean getAsRenderedImage) {
		_getAsRenderedImage = getAsRenderedImage;
	}

	/** Scale data of other types to 0-255 bytes (its minimum to maximum). */
	public void setFormatToByte(boolean formatToByte) {
		_formatToByte = formatToByte;
	}

	public void setImageIndex(int imageIndex) {
		_imageIndex = imageIndex;
	}

	/** Reads the file set by the constructor or setFileName. */
	public IIOImage fullRead() throws IOException {
		if (_fileName == null)
			throw new IIOException("No file name set");
		File file = new File(_fileName);
		if (!file.isAbsolute() && _filePath != null)
			file = new File(_filePath, _fileName);
		return fullRead(file.getPath());
	}

	/** Reads a file given by path or file: URL. */
	public IIOImage fullRead(String path) throws IOException {
		File file = new File(path);
		if (!file.exists() && path.startsWith("file:")) {
			try {
				file = new File(new URL(path).toURI());
			} catch (Exception ex) {
				throw new FileNotFoundException(path);
			}
		}
		if (!file.canRead())
			throw new FileNotFoundException(path);
		ImageInputStream in = ImageIO.createImageInputStream(file);
		try {
			return fullRead(in);
		} finally {
			in.close();
		}
	}

	public IIOImage fullRead(InputStream stream) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(stream);
		if (in == null)
			throw new IIOException("Cannot read stream");
		return fullRead(in);
	}

	public IIOImage fullRead(ImageInputStream in) throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
		if (!readers.hasNext())
			throw new IIOException("No image reader for this data");
		ImageReader reader = readers.next();
		try {
			reader.setInput(in, false, false);
			RenderedImage image = _getAsRenderedImage ? reader.readAsRenderedImage(_imageIndex, null)
					: reader.read(_imageIndex);
			IIOMetadata metadata = reader.getImageMetadata(_imageIndex);
			if (_formatToByte)
				image = toByte(image);
			return new IIOImage(image, null, metadata);
		} finally {
			reader.dispose();
		}
	}

	/** Scales the samples linearly from their minimum..maximum to 0..255. */
	protected static RenderedImage toByte(RenderedImage image) {
		Raster src = image.getData();
		if (src.getSampleModel().getDataType() == DataBuffer.TYPE_BYTE)
			return image;
		int w = src.getWidth(), h = src.getHeight(), nb = src.getNumBands();
		double[] samples = src.getPixels(src.getMinX(), src.getMinY(), w, h, (double[]) null);
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (double v : samples) {
			if (!Double.isNaN(v)) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		double scale = max > min ? 255.0 / (max - min) : 0;
		for (int i = 0; i < samples.length; i++)
			samples[i] = Double.isNaN(samples[i]) ? 0 : Math.round((samples[i] - min) * scale);
		java.awt.image.ComponentColorModel cm = new java.awt.image.ComponentColorModel(
				image.getColorModel() == null || image.getColorModel().getNumComponents() != nb
						? java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_GRAY)
						: image.getColorModel().getColorSpace(),
				false, false, java.awt.Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		WritableRaster dst = cm.createCompatibleWritableRaster(w, h);
		dst.setPixels(0, 0, w, h, samples);
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		String[] names = image.getPropertyNames();
		for (int i = 0; names != null && i < names.length; i++)
			props.put(names[i], image.getProperty(names[i]));
		return new BufferedImage(cm, dst, false, props);
	}
}
