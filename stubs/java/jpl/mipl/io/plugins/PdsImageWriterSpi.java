/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import java.awt.image.DataBuffer;
import java.util.Locale;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;

/**
 * Registers the PDS3 image (ODL label) writer with Image I/O (see
 * META-INF/services/javax.imageio.spi.ImageWriterSpi).
 */
public class PdsImageWriterSpi extends ImageWriterSpi {

	public PdsImageWriterSpi() {
		super("JPL MIPL (stand-in)", "1.0", new String[] { "pds", "PDS" }, new String[] { "img", "IMG", "pds" },
				null, PdsImageWriter.class.getName(), new Class<?>[] { ImageOutputStream.class },
				new String[] { PdsImageReaderSpi.class.getName() }, false, null, null, null, null,
				false, null, null, null, null);
	}

	public boolean canEncodeImage(ImageTypeSpecifier type) {
		int dataType = type.getSampleModel().getDataType();
		return dataType != DataBuffer.TYPE_UNDEFINED;
	}

	public ImageWriter createWriterInstance(Object extension) {
		return new PdsImageWriter(this);
	}

	public String getDescription(Locale locale) {
		return "PDS3 image (ODL label) writer";
	}
}
