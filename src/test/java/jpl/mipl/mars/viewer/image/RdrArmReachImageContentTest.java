package jpl.mipl.mars.viewer.image;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;

import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The arm reachability content: each 16-bit sample packs a 2-bit reach level for each of
 * the 8 arm configurations (configuration i in bits 2i, 2i+1). Shown, per pixel, is the
 * best level among the selected configurations, for the worst of the selected arm
 * bands, times 85; with no arm band selected nothing is reachable.
 */
public class RdrArmReachImageContentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Level i goes into bits 2i and 2i+1, e.g. pack(3, 0, 1) = 3 | 1 << 4 = 19; a level above 3
	 * would spill into the next configuration.
	 */
	static int pack(int... levels) {
		int v = 0;
		for (int i = 0; i < levels.length; i++)
			v |= levels[i] << (2 * i);
		return v;
	}

	static int[] shown(RdrImageContent content) {
		Raster r = content.getImage().getData();
		// Band 0 of the two pixels of the shown line, read from the image's own origin.
		return r.getSamples(r.getMinX(), r.getMinY(), 2, 1, 0, (int[]) null);
	}

	@Test
	public void showsTheBestSelectedConfigurationOfTheWorstSelectedArmBand() throws Exception {
		// 2 pixels, 2 arm bands; levels of configurations 0..7
		WritableRaster wr = Raster.createWritableRaster(
				new PixelInterleavedSampleModel(DataBuffer.TYPE_SHORT, 2, 1, 2, 4, new int[] { 0, 1 }), null);
		// Pixel 0: band 0 has levels 3, 0, 1, 0, 0, 2 for configurations 0..5, band 1 has 2, 0, 3,
		// 0, 0, 1.
		wr.setPixel(0, 0, new int[] { pack(3, 0, 1, 0, 0, 2), pack(2, 0, 3, 0, 0, 1) });
		wr.setPixel(1, 0, new int[] { pack(0, 1, 0, 0, 0, 0, 0, 3), pack(1, 3, 0, 0, 0, 0, 0, 2) });
		// Gray with alpha gives the two-component color model the two-band raster needs; the
		// second band is the second arm band, not transparency.
		BufferedImage im = new BufferedImage(new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
				true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_SHORT), wr, false, null);
		File file = new File(tmp.getRoot(), "armreach.vic");
		ImageIO.write(im, "vicar", file);
		MarsImageViewModel model = new MarsImageViewModel();
		// The model is registered as the application's property manager before the content is
		// built.
		ApplicationPropertyManager.set(model);
		RdrArmReachImageContent content = new RdrArmReachImageContent(file.getPath(), "ARM", model);

		content._selectModel.setArmIndices(new boolean[] { true, true });
		// Configurations 0 and 2 only.
		content._selectModel.setConfigurationIndices(new boolean[] { true, false, true, false, false, false, false, false });
		// pixel 0: band 0 best of {3, 1} = 3, band 1 best of {2, 3} = 3; pixel 1: 0 and 1
		assertArrayEquals(new int[] { 255, 0 }, shown(content));

		content._selectModel.setConfigurationIndices(new boolean[] { false, true, false, false, false, true, false, true });
		// pixel 0: {0, 2} -> 2 and {0, 1} -> 1; pixel 1: {1, 0, 3} -> 3 and {3, 0, 2} -> 3
		assertArrayEquals(new int[] { 85, 255 }, shown(content));

		content._selectModel.setArmIndices(new boolean[] { true, false });
		// Band 0 alone: pixel 0 best of {0, 2, 0} = 2, shown as 2 * 85 = 170; pixel 1 best of {1,
		// 0, 3} = 3, shown as 255.
		assertArrayEquals(new int[] { 170, 255 }, shown(content));

		content._selectModel.setArmIndices(new boolean[] { false, false });
		// With no arm band selected every pixel is 0, whatever the configurations.
		assertArrayEquals(new int[] { 0, 0 }, shown(content));
	}
}
