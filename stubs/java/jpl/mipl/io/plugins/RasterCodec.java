/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Reads and writes the raw sample data of VICAR and PDS images: records of
 * one line of one band (BSQ, BIL) or one line of all bands (BIP), each
 * record after a prefix of some bytes.
 */
class RasterCodec {

	static final String BSQ = "BSQ";
	static final String BIL = "BIL";
	static final String BIP = "BIP";

	/** Bytes per sample of a DataBuffer type. */
	static int bytesPerSample(int dataType) {
		return DataBuffer.getDataTypeSize(dataType) / 8;
	}

	/** Colour model of nb bands: gray for 1, RGB for 3, plain bands else. */
	static ComponentColorModel colorModel(int nb, int dataType) {
		ColorSpace cs;
		if (nb == 1)
			cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		else if (nb == 3)
			cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		else
			cs = new BandsColorSpace(nb);
		return new ComponentColorModel(cs, false, false, Transparency.OPAQUE, dataType);
	}

	/**
	 * Reads an image of ns x nl samples in nb bands.
	 * @param recordSize bytes from one record to the next, 0 for no padding
	 */
	static BufferedImage read(ImageInputStream in, long offset, int ns, int nl, int nb,
			String org, int dataType, ByteOrder order, int prefix, int recordSize,
			Hashtable<String, Object> props) throws IOException {
		ComponentColorModel cm = colorModel(nb, dataType);
		WritableRaster raster = cm.createCompatibleWritableRaster(ns, nl);
		int bps = bytesPerSample(dataType);
		boolean bip = BIP.equalsIgnoreCase(org);
		int count = bip ? ns * nb : ns;
		if (recordSize <= 0)
			recordSize = prefix + count * bps;
		byte[] buf = new byte[count * bps];
		double[] samples = new double[count];
		int records = bip ? nl : nl * nb;
		for (int rec = 0; rec < records; rec++) {
			in.seek(offset + (long) rec * recordSize + prefix);
			in.readFully(buf);
			ByteBuffer bb = ByteBuffer.wrap(buf).order(order);
			for (int i = 0; i < count; i++) {
				switch (dataType) {
				case DataBuffer.TYPE_BYTE: samples[i] = bb.get() & 0xff; break;
				case DataBuffer.TYPE_USHORT: samples[i] = bb.getShort() & 0xffff; break;
				case DataBuffer.TYPE_SHORT: samples[i] = bb.getShort(); break;
				case DataBuffer.TYPE_INT: samples[i] = bb.getInt(); break;
				case DataBuffer.TYPE_FLOAT: samples[i] = bb.getFloat(); break;
				default: samples[i] = bb.getDouble();
				}
			}
			if (bip)
				raster.setPixels(0, rec, ns, 1, samples);
			else if (BIL.equalsIgnoreCase(org))
				raster.setSamples(0, rec / nb, ns, 1, rec % nb, samples);
			else
				raster.setSamples(0, rec % nl, ns, 1, rec / nl, samples);
		}
		return new BufferedImage(cm, raster, false, props);
	}

	/**
	 * Writes the raster band after band (BSQ), line after line, as samples
	 * of the given DataBuffer type.
	 */
	static void writeBsq(ImageOutputStream out, Raster raster, int dataType, ByteOrder order)
			throws IOException {
		int ns = raster.getWidth();
		int bps = bytesPerSample(dataType);
		double[] samples = new double[ns];
		ByteBuffer bb = ByteBuffer.allocate(ns * bps).order(order);
		for (int b = 0; b < raster.getNumBands(); b++) {
			for (int y = 0; y < raster.getHeight(); y++) {
				raster.getSamples(raster.getMinX(), raster.getMinY() + y, ns, 1, b, samples);
				bb.clear();
				for (double v : samples) {
					switch (dataType) {
					case DataBuffer.TYPE_BYTE: bb.put((byte) (int) v); break;
					case DataBuffer.TYPE_USHORT:
					case DataBuffer.TYPE_SHORT: bb.putShort((short) (int) v); break;
					case DataBuffer.TYPE_INT: bb.putInt((int) v); break;
					case DataBuffer.TYPE_FLOAT: bb.putFloat((float) v); break;
					default: bb.putDouble(v);
					}
				}
				out.write(bb.array());
			}
		}
	}

	/**
	 * Colour space of n plain bands; shown as the gray of the first band.
	 */
	static class BandsColorSpace extends ColorSpace {
		private static final long serialVersionUID = 1L;
		private static final ColorSpace GRAY = ColorSpace.getInstance(CS_GRAY);

		BandsColorSpace(int n) {
			super(n <= 15 ? TYPE_2CLR + n - 2 : TYPE_FCLR, n);
		}

		public float[] toRGB(float[] value) {
			return new float[] { value[0], value[0], value[0] };
		}

		public float[] fromRGB(float[] rgb) {
			float[] v = new float[getNumComponents()];
			java.util.Arrays.fill(v, (rgb[0] + rgb[1] + rgb[2]) / 3f);
			return v;
		}

		public float[] toCIEXYZ(float[] value) {
			return GRAY.toCIEXYZ(new float[] { value[0] });
		}

		public float[] fromCIEXYZ(float[] xyz) {
			float[] v = new float[getNumComponents()];
			java.util.Arrays.fill(v, GRAY.fromCIEXYZ(xyz)[0]);
			return v;
		}
	}
}
