/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import java.awt.image.DataBuffer;
import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.IIOException;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import jpl.mipl.io.vicar.VicarLabel;

import org.w3c.dom.Document;

/**
 * Reads a VICAR image: the LBLSIZE label, NLB binary label records, then
 * NL lines of NS samples in NB bands (ORG BSQ, BIL or BIP), each record
 * after NBB binary prefix bytes. FORMAT BYTE, HALF, FULL, REAL or DOUB, in
 * the byte order INTFMT (HIGH, LOW) or REALFMT (IEEE, RIEEE) gives. Any EOL
 * label after the data is not read. Metadata format "VICAR_LABEL".
 */
public class VicarImageReader extends LabelImageReader {

	public VicarImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	protected void parseLabel(ImageInputStream in) throws IOException {
		VicarLabel label = VicarLabel.read(in, 0);
		if (label == null)
			throw new IIOException("Not a VICAR image: no LBLSIZE label");
		int lblsize = intItem(label, "LBLSIZE", 0);
		String format = label.get("FORMAT");
		format = format == null ? "BYTE" : format.trim().toUpperCase();
		if (format.equals("BYTE"))
			_dataType = DataBuffer.TYPE_BYTE;
		else if (format.equals("HALF") || format.equals("WORD"))
			_dataType = DataBuffer.TYPE_SHORT;
		else if (format.equals("FULL") || format.equals("LONG"))
			_dataType = DataBuffer.TYPE_INT;
		else if (format.equals("REAL"))
			_dataType = DataBuffer.TYPE_FLOAT;
		else if (format.equals("DOUB"))
			_dataType = DataBuffer.TYPE_DOUBLE;
		else
			throw new IIOException("VICAR FORMAT not supported: " + format);
		boolean real = _dataType == DataBuffer.TYPE_FLOAT || _dataType == DataBuffer.TYPE_DOUBLE;
		String fmt = label.get(real ? "REALFMT" : "INTFMT");
		fmt = fmt == null ? (real ? "IEEE" : "HIGH") : fmt.trim().toUpperCase();
		if (fmt.equals("LOW") || fmt.equals("RIEEE"))
			_order = ByteOrder.LITTLE_ENDIAN;
		else if (fmt.equals("HIGH") || fmt.equals("IEEE"))
			_order = ByteOrder.BIG_ENDIAN;
		else
			throw new IIOException("VICAR number format not supported: " + fmt);
		_ns = intItem(label, "NS", 0);
		_nl = intItem(label, "NL", 0);
		_nb = intItem(label, "NB", 1);
		String org = label.get("ORG");
		_org = org == null ? RasterCodec.BSQ : org.trim().toUpperCase();
		_prefix = intItem(label, "NBB", 0);
		int count = _org.equals(RasterCodec.BIP) ? _ns * _nb : _ns;
		_recordSize = intItem(label, "RECSIZE", _prefix + count * RasterCodec.bytesPerSample(_dataType));
		_offset = lblsize + (long) intItem(label, "NLB", 0) * _recordSize;

		Document doc = newDocument();
		label.toXML(doc);
		_metadata = new LabelMetadata(new String[] { "VICAR_LABEL" }, new Document[] { doc });
	}

	static int intItem(VicarLabel label, String key, int dflt) throws IIOException {
		String v = label.get(key);
		if (v == null || v.trim().length() == 0)
			return dflt;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException ex) {
			throw new IIOException("Bad VICAR label item " + key + "=" + v);
		}
	}
}
