/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Registers the VICAR image (LBLSIZE label) reader with Image I/O (see
 * META-INF/services/javax.imageio.spi.ImageReaderSpi).
 */
public class VicarImageReaderSpi extends ImageReaderSpi {

	public VicarImageReaderSpi() {
		super("JPL MIPL (stand-in)", "1.0", new String[] { "vicar", "VICAR" }, new String[] { "vic", "VIC", "vicar" },
				null, VicarImageReader.class.getName(), new Class<?>[] { ImageInputStream.class },
				new String[] { VicarImageWriterSpi.class.getName() }, false, null, null, null, null,
				false, "VICAR_LABEL", null, null, null);
	}

	public boolean canDecodeInput(Object source) throws IOException {
		return LabelImageReader.startsWith(source, "LBLSIZE=");
	}

	public ImageReader createReaderInstance(Object extension) {
		return new VicarImageReader(this);
	}

	public String getDescription(Locale locale) {
		return "VICAR image (LBLSIZE label) reader";
	}
}
