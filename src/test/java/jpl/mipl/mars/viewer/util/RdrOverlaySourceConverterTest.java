/*
 * Feeds RdrOverlaySourceConverter small hand-filled images and checks every result pixel. The
 * first case is a 2 by 2 RGB underlay against a 4 by 4 gray target. The second is a two-band
 * gray-plus-alpha image converted against itself.
 */
package jpl.mipl.mars.viewer.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import org.junit.Test;

/**
 * How an overlay's underlay is prepared: scaled to the overlay's size and reduced to its
 * intensity (the mean of red, green and blue) when it is RGB; other multi-band images
 * give their first band.
 */
public class RdrOverlaySourceConverterTest {

	/**
	 * Wraps a BufferedImage in a JAI null operation, so it can be passed where a RenderedOp is
	 * needed.
	 */
	private static RenderedOp wrap(BufferedImage im) {
		ParameterBlockJAI pb = new ParameterBlockJAI("null");
		pb.setSource(im, 0);
		return JAI.create("null", pb);
	}

	@Test
	public void rgbUnderlayIsScaledToTargetAndReducedToIntensity() {
		BufferedImage rgb = new BufferedImage(2, 2, BufferedImage.TYPE_3BYTE_BGR);
		int[][] colors = { { 30, 60, 90 }, { 255, 0, 0 }, { 0, 0, 0 }, { 200, 200, 200 } };
		for (int i = 0; i < 4; i++)
			rgb.getRaster().setPixel(i % 2, i / 2, colors[i]);
		RenderedOp target = wrap(new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_GRAY));

		RenderedOp result = new RdrOverlaySourceConverter(wrap(rgb), target).getResult();

		assertEquals(4, result.getWidth());
		assertEquals(4, result.getHeight());
		assertEquals(1, result.getNumBands());
		Raster r = result.getData();
		// The expected means are (30+60+90)/3 = 60, (255+0+0)/3 = 85, 0 and 200.
		int[] intensity = { 60, 85, 0, 200 };
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 4; x++)
				assertEquals("(" + x + "," + y + ")", intensity[(y / 2) * 2 + x / 2], r.getSample(x, y, 0));
	}

	@Test
	public void multiBandUnderlayGivesItsFirstBand() {
		BufferedImage twoBand = new BufferedImage(
				new java.awt.image.ComponentColorModel(
						java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_GRAY), true,
						false, java.awt.Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE),
				Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 2, 1, 2, null), false, null);
		twoBand.getRaster().setPixel(0, 0, new int[] { 17, 250 });
		twoBand.getRaster().setPixel(1, 0, new int[] { 42, 3 });
		RenderedOp source = wrap(twoBand);

		// Source and target are the same image, so the size does not change and only the band
		// reduction is checked.
		RenderedOp result = new RdrOverlaySourceConverter(source, source).getResult();

		assertEquals(1, result.getNumBands());
		// The band 0 values 17 and 42 come through, and the alpha values 250 and 3 are dropped.
		assertEquals(17, result.getData().getSample(0, 0, 0));
		assertEquals(42, result.getData().getSample(1, 0, 0));
	}
}
