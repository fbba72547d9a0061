package jpl.mipl.mars.viewer.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The thumbnail loader's path: a 16-bit image is percent-stretched (1% cut at each end,
 * histogram of 4096 bins) and formatted to bytes.
 */
public class RdrDefaultImageContentLoadImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsSixteenBitImageAsPercentStretchedBytes() throws Exception {
		// 100 pixels: 1000, 1010, ..., 1990
		BufferedImage gray16 = new BufferedImage(10, 10, BufferedImage.TYPE_USHORT_GRAY);
		int[] values = new int[100];
		for (int i = 0; i < values.length; i++)
			values[i] = 1000 + 10 * i;
		gray16.getRaster().setSamples(0, 0, 10, 10, 0, values);
		File png = new File(tmp.getRoot(), "thumb.png");
		// PNG keeps the 16-bit gray samples, so the loader sees 1000..1990 and not bytes.
		ImageIO.write(gray16, "png", png);

		RenderedImage image = RdrDefaultImageContent.loadImage(png.getPath());

		// 4096 bins over 0..4095; one pixel is cut at each end: the range runs from the
		// start of the bin of 1010 to the end of the bin of 1980 (less 1)
		double bin = 4095.0 / 4096;
		// bin = 0.99976: 1010 / bin floors to 1010, so min is about 1009.75; 1980 / bin floors to
		// 1980, so max is about 1980.52 - 1 = 1979.52.
		double min = Math.floor(1010 / bin) * bin, max = (Math.floor(1980 / bin) + 1) * bin - 1;
		// About 256 / 970.77 = 0.2637 output levels per input unit.
		double gain = 256.0 / (max - min + 1);
		assertEquals(DataBuffer.TYPE_BYTE, image.getSampleModel().getDataType());
		Raster r = image.getData();
		int[] got = r.getSamples(0, 0, 10, 10, 0, (int[]) null);
		int[] expected = new int[100];
		for (int i = 0; i < values.length; i++)
			expected[i] = (int) Math.max(0, Math.min(255, Math.rint((values[i] - min) * gain)));
		assertArrayEquals(expected, got);
		// 1010 sits 0.25 above min: 0.25 * 0.2637 rounds to 0.
		assertEquals(0, got[1]);
		// 1490: 480.25 * 0.2637 = 126.6, which rounds to 127.
		assertEquals(127, got[49]);
		// 1980: 970.25 * 0.2637 = 255.9, clamped to 255.
		assertEquals(255, got[98]);
	}
}
