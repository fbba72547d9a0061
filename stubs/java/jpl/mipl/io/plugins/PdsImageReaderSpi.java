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
 * Registers the PDS3 image (ODL label) reader with Image I/O (see
 * META-INF/services/javax.imageio.spi.ImageReaderSpi).
 */
public class PdsImageReaderSpi extends ImageReaderSpi {

	public PdsImageReaderSpi() {
		super("JPL MIPL (stand-in)", "1.0", new String[] { "pds", "PDS" }, new String[] { "img", "IMG", "pds" },
				null, PdsImageReader.class.getName(), new Class<?>[] { ImageInputStream.class },
				new String[] { PdsImageWriterSpi.class.getName() }, false, null, null, null, null,
				false, "PDS_LABEL", null, null, null);
	}

	public boolean canDecodeInput(Object source) throws IOException {
		return LabelImageReader.startsWith(source, "PDS_VERSION_ID", "ODL_VERSION_ID");
	}

	public ImageReader createReaderInstance(Object extension) {
		return new PdsImageReader(this);
	}

	public String getDescription(Locale locale) {
		return "PDS3 image (ODL label) reader";
	}
}
