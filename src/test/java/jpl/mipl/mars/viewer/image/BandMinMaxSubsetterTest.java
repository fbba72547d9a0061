package jpl.mipl.mars.viewer.image;

import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import org.junit.Test;

/**
 * The arm-reach band filter: the pixel-wise minimum of the selected bands, the default
 * image while none is selected, and a new selection is followed by the same final image.
 */
public class BandMinMaxSubsetterTest {

	private static RenderedOp wrap(BufferedImage im) {
		ParameterBlockJAI pb = new ParameterBlockJAI("null");
		pb.setSource(im, 0);
		return JAI.create("null", pb);
	}

	private static int[] band0(RenderedOp op) {
		return op.getData().getSamples(0, 0, 3, 1, 0, (int[]) null);
	}

	@Test
	public void finalImageFollowsTheSelectedBands() {
		WritableRaster wr = Raster.createBandedRaster(DataBuffer.TYPE_INT, 3, 1, 3, null);
		wr.setSamples(0, 0, 3, 1, 0, new int[] { 5, 1, 9 });
		wr.setSamples(0, 0, 3, 1, 1, new int[] { 2, 7, 3 });
		wr.setSamples(0, 0, 3, 1, 2, new int[] { 4, 4, 0 });
		BufferedImage bands = new BufferedImage(
				new java.awt.image.ComponentColorModel(
						java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_sRGB), false,
						false, java.awt.Transparency.OPAQUE, DataBuffer.TYPE_INT), wr, false, null);
		BufferedImage zeros = new BufferedImage(3, 1, BufferedImage.TYPE_BYTE_GRAY);
		zeros.getRaster().setSamples(0, 0, 3, 1, 0, new int[] { 6, 6, 6 });

		BandMinMaxSubsetter filter = new BandMinMaxSubsetter(BandMinMaxSubsetter.MODE_MIN, wrap(zeros));
		filter.setSourceImage(wrap(bands));
		RenderedOp result = filter.getFinalImage();
		assertArrayEquals(new int[] { 6, 6, 6 }, band0(result));

		filter.setBandIndices(new int[] { 0, 1, 2 });
		assertArrayEquals(new int[] { 2, 1, 0 }, band0(result));

		filter.setBandIndices(new int[] { 0, 1 });
		assertArrayEquals(new int[] { 2, 1, 3 }, band0(result));

		filter.setBandIndices(new int[] { 2 });
		assertArrayEquals(new int[] { 4, 4, 0 }, band0(result));
	}
}
