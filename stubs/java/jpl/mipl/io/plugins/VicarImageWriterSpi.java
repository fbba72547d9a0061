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
 * Registers the VICAR image (LBLSIZE label) writer with Image I/O (see
 * META-INF/services/javax.imageio.spi.ImageWriterSpi).
 */
public class VicarImageWriterSpi extends ImageWriterSpi {

	public VicarImageWriterSpi() {
		super("JPL MIPL (stand-in)", "1.0", new String[] { "vicar", "VICAR" }, new String[] { "vic", "VIC", "vicar" },
				null, VicarImageWriter.class.getName(), new Class<?>[] { ImageOutputStream.class },
				new String[] { VicarImageReaderSpi.class.getName() }, false, null, null, null, null,
				false, null, null, null, null);
	}

	public boolean canEncodeImage(ImageTypeSpecifier type) {
		int dataType = type.getSampleModel().getDataType();
		return dataType != DataBuffer.TYPE_UNDEFINED;
	}

	public ImageWriter createWriterInstance(Object extension) {
		return new VicarImageWriter(this);
	}

	public String getDescription(Locale locale) {
		return "VICAR image (LBLSIZE label) writer";
	}
}
