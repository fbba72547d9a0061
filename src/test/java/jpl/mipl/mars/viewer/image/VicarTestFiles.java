package jpl.mipl.mars.viewer.image;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes small VICAR images for tests: an LBLSIZE label, then the bands
 * (BSQ, big-endian) as BYTE or REAL samples; and a PDS image with an
 * embedded VICAR label.
 */
public class VicarTestFiles {

	/** Sample value of band b at column x, line y. **/
	public interface Pixels {
		double value(int b, int x, int y);
	}

	/**
	 * Same as the variant below, with no extra label items.
	 */
	public static File write(File file, int ns, int nl, int nb, boolean real, Pixels pixels) throws IOException {
		return write(file, ns, nl, nb, real, "", pixels);
	}

	/** The same, with more label items (e.g. "PROPERTY='TERRAIN' ...") after the system items. **/
	public static File write(File file, int ns, int nl, int nb, boolean real, String items, Pixels pixels)
			throws IOException {
		// One record is one image line: ns samples of 1 byte (BYTE) or 4 bytes (REAL).
		int recsize = ns * (real ? 4 : 1);
		String body = "FORMAT='" + (real ? "REAL" : "BYTE") + "' TYPE='IMAGE' ORG='BSQ' NL=" + nl + " NS=" + ns
				+ " NB=" + nb + " NBB=0 NLB=0 INTFMT='HIGH' REALFMT='IEEE' " + items;
		// "LBLSIZE=" plus the 7-wide number is 15 characters. Reserving 16 and rounding up to
		// whole records starts the pixels on a record boundary and always leaves at least one
		// trailing space. Example: ns=10 BYTE with a 100-character body gives (16+100+9)/10*10 =
		// 120.
		int lblsize = ((16 + body.length() + recsize - 1) / recsize) * recsize;
		// %-7d pads but never truncates, so the 15-character prefix holds only while lblsize has
		// at most 7 digits.
		StringBuilder label = new StringBuilder(String.format("LBLSIZE=%-7d", lblsize)).append(body);
		while (label.length() < lblsize)
			label.append(' ');
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeBytes(label.toString());
			// BSQ order: every line of band 0, then band 1, and so on.
			for (int b = 0; b < nb; b++)
				for (int y = 0; y < nl; y++)
					for (int x = 0; x < ns; x++) {
						double v = pixels.value(b, x, y);
						// writeFloat is big-endian IEEE, as REALFMT='IEEE' states. writeByte
						// writes only the low 8 bits of the truncated value.
						if (real)
							out.writeFloat((float) v);
						else
							out.writeByte((int) v);
					}
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * Writes IMAGE.IMG: a PDS label (INSTRUMENT_ID, GROUP TELEMETRY, IMAGE
	 * object), the embedded VICAR label (CAMERA_SERIAL) at byte 601, then 2
	 * lines of 3 unsigned 16-bit samples 40000..40005 from record 121.
	 */
	public static File writePdsWithVicarLabel(File dir) throws IOException {
		String pds = "PDS_VERSION_ID = PDS3\r\nRECORD_TYPE = FIXED_LENGTH\r\nRECORD_BYTES = 6\r\n"
				+ "/* the VICAR label follows the PDS label */\r\n"
				+ "^IMAGE_HEADER = 601 <BYTES>\r\n^IMAGE = 121\r\n"
				+ "INSTRUMENT_ID = \"MAST_RIGHT\"\r\nGROUP = TELEMETRY\r\n  SOL = 12\r\nEND_GROUP = TELEMETRY\r\n"
				+ "OBJECT = IMAGE\r\n  LINES = 2\r\n  LINE_SAMPLES = 3\r\n  SAMPLE_TYPE = MSB_UNSIGNED_INTEGER\r\n"
				+ "  SAMPLE_BITS = 16\r\n  BANDS = 1\r\n  BAND_STORAGE_TYPE = BAND_SEQUENTIAL\r\n"
				+ "END_OBJECT = IMAGE\r\nEND\r\n";
		String vicar = "LBLSIZE=120 FORMAT='HALF' NL=2 NS=3 NB=1 PROPERTY='CAMERA' CAMERA_SERIAL=(31,'X')";
		File file = new File(dir, "IMAGE.IMG");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			// %-600s pads the PDS text to 600 bytes, so the VICAR label starts at byte 601 as
			// ^IMAGE_HEADER says. Padding never truncates, so pds must stay within 600 characters.
			// 600 + 120 = 720 bytes, which is 120 records of 6, so the samples start at record
			// 121.
			out.writeBytes(String.format("%-600s%-120s", pds, vicar));
			// 2 lines x 3 samples. writeShort writes the low 16 bits big-endian, and values above
			// 32767 read back right only as unsigned.
			for (int i = 0; i < 6; i++)
				out.writeShort(40000 + i);
		} finally {
			out.close();
		}
		return file;
	}
}
