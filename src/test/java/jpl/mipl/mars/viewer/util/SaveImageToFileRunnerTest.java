package jpl.mipl.mars.viewer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.image.RenderedOpLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveImageToFileRunnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesImageAsPdsAndVicarByFileSuffix() throws Exception {
		BufferedImage gray16 = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_GRAY);
		int[] samples = { 0, 7, 300, 65535, 40000, 1 };
		gray16.getRaster().setSamples(0, 0, 3, 2, 0, samples);
		File png = new File(tmp.getRoot(), "in.png");
		ImageIO.write(gray16, "png", png);
		RenderedOp image = RenderedOpLoader.loadImage(png.getPath());

		String[][] saves = { { "out.IMG", "PDS_LABEL" }, { "out.VIC", "VICAR_LABEL" } };
		for (String[] save : saves) {
			File file = new File(tmp.getRoot(), save[0]);
			new SaveImageToFileRunner(image, file).run();

			Raster r = RenderedOpLoader.loadImage(file.getPath()).getData();
			assertArrayEquals(save[0], samples, r.getSamples(0, 0, 3, 2, 0, (int[]) null));
			IIOMetadata md = IIOImageUtils.getImage(file.getPath()).getMetadata();
			assertEquals(save[1], md.getNativeMetadataFormatName());
		}
	}
}
