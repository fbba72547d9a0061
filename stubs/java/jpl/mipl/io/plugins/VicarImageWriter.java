/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.IOException;

import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;

import jpl.mipl.io.vicar.VicarLabel;

/**
 * Writes a VICAR image: a system label (ORG BSQ, INTFMT HIGH, REALFMT
 * IEEE) padded to a whole number of records, then the data. Unsigned
 * 16-bit data is written as FULL.
 */
public class VicarImageWriter extends LabelImageWriter {

	public VicarImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	protected int writeLabel(ImageOutputStream out, Raster raster) throws IOException {
		int dataType = raster.getSampleModel().getDataType();
		String format;
		switch (dataType) {
		case DataBuffer.TYPE_BYTE: format = "BYTE"; break;
		case DataBuffer.TYPE_SHORT: format = "HALF"; break;
		case DataBuffer.TYPE_FLOAT: format = "REAL"; break;
		case DataBuffer.TYPE_DOUBLE: format = "DOUB"; break;
		default: format = "FULL"; dataType = DataBuffer.TYPE_INT;
		}
		int ns = raster.getWidth(), nl = raster.getHeight(), nb = raster.getNumBands();
		int recsize = ns * RasterCodec.bytesPerSample(dataType);
		VicarLabel label = new VicarLabel();
		label.add("FORMAT", true, format);
		label.add("TYPE", true, "IMAGE");
		label.add("DIM", false, "3");
		label.add("EOL", false, "0");
		label.add("RECSIZE", false, "" + recsize);
		label.add("ORG", true, "BSQ");
		label.add("NL", false, "" + nl);
		label.add("NS", false, "" + ns);
		label.add("NB", false, "" + nb);
		label.add("N1", false, "" + ns);
		label.add("N2", false, "" + nl);
		label.add("N3", false, "" + nb);
		label.add("N4", false, "0");
		label.add("NBB", false, "0");
		label.add("NLB", false, "0");
		label.add("HOST", true, "JAVA");
		label.add("INTFMT", true, "HIGH");
		label.add("REALFMT", true, "IEEE");
		String rest = label.toString();
		int lblsize = (20 + rest.length() + recsize - 1) / recsize * recsize;
		writePadded(out, String.format("LBLSIZE=%-12d", lblsize) + rest, lblsize, '\0');
		return dataType;
	}
}
