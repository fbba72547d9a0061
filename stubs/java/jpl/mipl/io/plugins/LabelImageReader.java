/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Image reader of a labelled raw image (one image per file): the subclass
 * reads the label and sets the data layout; this class reads the samples.
 */
abstract class LabelImageReader extends ImageReader {

	protected boolean _parsed;
	protected int _ns, _nl, _nb;
	protected String _org = RasterCodec.BSQ;
	protected int _dataType;
	protected ByteOrder _order = ByteOrder.BIG_ENDIAN;
	protected long _offset;
	protected int _prefix, _recordSize;
	protected LabelMetadata _metadata;
	protected Hashtable<String, Object> _properties = new Hashtable<String, Object>();

	protected LabelImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	/** Reads the label and sets the layout fields and the metadata. */
	protected abstract void parseLabel(ImageInputStream in) throws IOException;

	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		_parsed = false;
		_properties = new Hashtable<String, Object>();
	}

	protected void parse(int imageIndex) throws IOException {
		if (imageIndex != 0)
			throw new IndexOutOfBoundsException("Only image 0: " + imageIndex);
		if (!(input instanceof ImageInputStream))
			throw new IllegalStateException("No ImageInputStream input set");
		if (!_parsed) {
			parseLabel((ImageInputStream) input);
			if (_ns <= 0 || _nl <= 0 || _nb <= 0)
				throw new IIOException("Bad image size in label: " + _ns + " x " + _nl + " x " + _nb);
			_parsed = true;
		}
	}

	/** Whether an Image I/O source is a stream that starts with one of the prefixes (read without moving it). */
	static boolean startsWith(Object source, String... prefixes) throws IOException {
		if (!(source instanceof ImageInputStream))
			return false;
		ImageInputStream in = (ImageInputStream) source;
		byte[] head = new byte[16];
		in.mark();
		int n;
		try {
			n = in.read(head);
		} finally {
			in.reset();
		}
		String start = n <= 0 ? "" : new String(head, 0, n, StandardCharsets.ISO_8859_1);
		for (String prefix : prefixes)
			if (start.startsWith(prefix))
				return true;
		return false;
	}

	protected static Document newDocument() throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception ex) {
			throw new IIOException("No XML document builder", ex);
		}
	}

	public int getNumImages(boolean allowSearch) {
		return 1;
	}

	public int getWidth(int imageIndex) throws IOException {
		parse(imageIndex);
		return _ns;
	}

	public int getHeight(int imageIndex) throws IOException {
		parse(imageIndex);
		return _nl;
	}

	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
		parse(imageIndex);
		java.awt.image.ColorModel cm = RasterCodec.colorModel(_nb, _dataType);
		return Collections.singletonList(new ImageTypeSpecifier(cm, cm.createCompatibleSampleModel(1, 1))).iterator();
	}

	public IIOMetadata getStreamMetadata() {
		return null;
	}

	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
		parse(imageIndex);
		return _metadata;
	}

	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
		parse(imageIndex);
		processImageStarted(imageIndex);
		// The ImageReadParam is passed over here, so any source region, subsampling or destination
		// it sets has no effect, unlike what the Image I/O ImageReader contract describes for
		// read.
		BufferedImage image = RasterCodec.read((ImageInputStream) input, _offset, _ns, _nl, _nb,
				_org, _dataType, _order, _prefix, _recordSize, _properties);
		processImageComplete();
		return image;
	}
}
