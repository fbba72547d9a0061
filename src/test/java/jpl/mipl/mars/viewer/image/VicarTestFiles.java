package jpl.mipl.mars.viewer.image;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes small VICAR images for tests: an LBLSIZE label, then the bands
 * (BSQ, big-endian) as BYTE or REAL samples.
 */
public class VicarTestFiles {

	/** Sample value of band b at column x, line y. **/
	public interface Pixels {
		double value(int b, int x, int y);
	}

	public static File write(File file, int ns, int nl, int nb, boolean real, Pixels pixels) throws IOException {
		int recsize = ns * (real ? 4 : 1);
		String body = "FORMAT='" + (real ? "REAL" : "BYTE") + "' TYPE='IMAGE' ORG='BSQ' NL=" + nl + " NS=" + ns
				+ " NB=" + nb + " NBB=0 NLB=0 INTFMT='HIGH' REALFMT='IEEE'";
		int lblsize = ((16 + body.length() + recsize - 1) / recsize) * recsize;
		StringBuilder label = new StringBuilder(String.format("LBLSIZE=%-7d", lblsize)).append(body);
		while (label.length() < lblsize)
			label.append(' ');
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeBytes(label.toString());
			for (int b = 0; b < nb; b++)
				for (int y = 0; y < nl; y++)
					for (int x = 0; x < ns; x++) {
						double v = pixels.value(b, x, y);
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
}
