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

/**
 * Writes a PDS3 image: a fixed-length-record ODL label with an IMAGE
 * object (BAND_SEQUENTIAL, MSB byte order), then the data from the record
 * that ^IMAGE names.
 */
public class PdsImageWriter extends LabelImageWriter {

	public PdsImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	protected int writeLabel(ImageOutputStream out, Raster raster) throws IOException {
		int dataType = raster.getSampleModel().getDataType();
		String sampleType;
		switch (dataType) {
		case DataBuffer.TYPE_BYTE: sampleType = "MSB_UNSIGNED_INTEGER"; break;
		case DataBuffer.TYPE_USHORT: sampleType = "MSB_UNSIGNED_INTEGER"; break;
		case DataBuffer.TYPE_FLOAT:
		case DataBuffer.TYPE_DOUBLE: sampleType = "IEEE_REAL"; break;
		case DataBuffer.TYPE_SHORT: sampleType = "MSB_INTEGER"; break;
		default: sampleType = "MSB_INTEGER"; dataType = DataBuffer.TYPE_INT;
		}
		int ns = raster.getWidth(), nl = raster.getHeight(), nb = raster.getNumBands();
		int recordBytes = ns * RasterCodec.bytesPerSample(dataType);
		int labelRecords = 1;
		String text;
		while (true) {
			text = "PDS_VERSION_ID = PDS3\r\n"
					+ "RECORD_TYPE = FIXED_LENGTH\r\n"
					+ "RECORD_BYTES = " + recordBytes + "\r\n"
					+ "FILE_RECORDS = " + (labelRecords + nl * nb) + "\r\n"
					+ "LABEL_RECORDS = " + labelRecords + "\r\n"
					+ "^IMAGE = " + (labelRecords + 1) + "\r\n"
					+ "OBJECT = IMAGE\r\n"
					+ "  LINES = " + nl + "\r\n"
					+ "  LINE_SAMPLES = " + ns + "\r\n"
					+ "  SAMPLE_TYPE = " + sampleType + "\r\n"
					+ "  SAMPLE_BITS = " + DataBuffer.getDataTypeSize(dataType) + "\r\n"
					+ "  BANDS = " + nb + "\r\n"
					+ "  BAND_STORAGE_TYPE = BAND_SEQUENTIAL\r\n"
					+ "END_OBJECT = IMAGE\r\n"
					+ "END\r\n";
			int needed = (text.length() + recordBytes - 1) / recordBytes;
			if (needed <= labelRecords)
				break;
			labelRecords = needed;
		}
		writePadded(out, text, labelRecords * recordBytes, ' ');
		return dataType;
	}
}
