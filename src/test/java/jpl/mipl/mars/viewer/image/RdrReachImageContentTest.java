/*
 * Writes one-line, four-band byte VICAR images through ImageIO and opens them as reach content,
 * whose shown image takes its red, green and blue from bands chosen in combo boxes of the control
 * panel. One test changes the selections and reads pixels back. The other checks that a selection
 * made on one projected content is applied to a new content of the same file after
 * checkPreferences.
 */
package jpl.mipl.mars.viewer.image;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Component;
import java.awt.Container;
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
import javax.swing.JComboBox;

import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reachability content shows three selectable bands as red, green and blue; its
 * control panel picks them (or none).
 */
public class RdrReachImageContentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads all bands of pixel x on the first line, relative to the image origin.
	 */
	static int[] pixel(RdrImageContent content, int x) {
		Raster r = content.getImage().getData();
		return r.getPixel(r.getMinX() + x, r.getMinY(), (int[]) null);
	}

	/**
	 * Collects combo boxes depth first in component order; the tests find box 0 driving red and
	 * box 2 driving blue in this order.
	 */
	static void comboBoxes(Container c, java.util.List<JComboBox<?>> out) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof JComboBox)
				out.add((JComboBox<?>) comp);
			else if (comp instanceof Container)
				comboBoxes((Container) comp, out);
		}
	}

	/** A one-line 4-band byte image, a pixel per given band array. **/
	File writeReach(int[]... pixels) throws Exception {
		// Pixel-interleaved layout with four samples per pixel and one line as wide as the number
		// of pixels given.
		WritableRaster wr = Raster.createWritableRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
				pixels.length, 1, 4, 4 * pixels.length, new int[] { 0, 1, 2, 3 }), null);
		for (int x = 0; x < pixels.length; x++)
			wr.setPixel(x, 0, pixels[x]);
		// A four-band sRGB colour model with alpha lets the raster form a BufferedImage that the
		// vicar ImageIO writer accepts.
		BufferedImage im = new BufferedImage(new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
				true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE), wr, false, null);
		File file = new File(tmp.getRoot(), "reach.vic");
		ImageIO.write(im, "vicar", file);
		return file;
	}

	@Test
	public void controlPanelSelectsTheColorBands() throws Exception {
		// 2 pixels, 4 bands: pixel 0 = 10, 20, 30, 40; pixel 1 = 50, 60, 70, 80
		File file = writeReach(new int[] { 10, 20, 30, 40 }, new int[] { 50, 60, 70, 80 });
		MarsImageViewModel model = new MarsImageViewModel();
		// The model is set as the application property manager before any content is built.
		ApplicationPropertyManager.set(model);

		RdrImageContent content = new RdrReachImageContent(file.getPath(), "RCH", model);
		// By default, bands 1 to 3 are shown as red, green and blue.
		assertArrayEquals(new int[] { 10, 20, 30 }, pixel(content, 0));

		java.util.List<JComboBox<?>> boxes = new java.util.ArrayList<JComboBox<?>>();
		comboBoxes(content.getControl(), boxes);
		// entries: None, (1) ... (4)
		boxes.get(0).setSelectedIndex(4);
		// Box 0 (red) now takes index 4, band 4, and box 2 (blue) takes None, which shows as 0;
		// green keeps band 2, so the pixels read 40, 20, 0 and 80, 60, 0.
		boxes.get(2).setSelectedIndex(0);
		assertArrayEquals(new int[] { 40, 20, 0 }, pixel(content, 0));
		assertArrayEquals(new int[] { 80, 60, 0 }, pixel(content, 1));
	}

	@Test
	public void reopenedProjectedProductKeepsTheBandSelection() throws Exception {
		File file = writeReach(new int[] { 10, 20, 30, 40 });
		MarsImageViewModel model = new MarsImageViewModel();
		ApplicationPropertyManager.set(model);

		RdrReachImageContent first = new RdrReachImageContent(file.getPath(), "RCH", model);
		// Both contents use projection type 1 and call checkPreferences before their selection is
		// changed or read.
		first.setProjectionType(1);
		first.checkPreferences();
		java.util.List<JComboBox<?>> boxes = new java.util.ArrayList<JComboBox<?>>();
		comboBoxes(first.getControl(), boxes);
		boxes.get(0).setSelectedIndex(4);

		// Built after the red box of the first content was set to band 4, for the same file and
		// model.
		RdrReachImageContent again = new RdrReachImageContent(file.getPath(), "RCH", model);
		again.setProjectionType(1);
		again.checkPreferences();
		// Red now shows band 4 (40), while green and blue keep bands 2 and 3.
		assertArrayEquals(new int[] { 40, 20, 30 }, pixel(again, 0));
	}
}
