package jpl.mipl.mars.viewer.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.color.ColorSpace;
import java.awt.Transparency;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;

import org.junit.Test;

/**
 * The contour stretch content: its control panel drives the contour lines of the shown
 * image, and display coordinates map back to the data through the zoom.
 */
public class RdrContourStretchImageContentTest {

	/** A 1-line float image of the given values, as a JAI node. */
	static RenderedOp floats(float... values) {
		// One float band, one line, one column per value.
		WritableRaster wr = Raster.createWritableRaster(
				new BandedSampleModel(DataBuffer.TYPE_FLOAT, values.length, 1, 1), null);
		for (int x = 0; x < values.length; x++)
			wr.setSample(x, 0, 0, values[x]);
		BufferedImage im = new BufferedImage(new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
				false, false, Transparency.OPAQUE, DataBuffer.TYPE_FLOAT), wr, false, null);
		// The JAI "null" operation leaves the pixels unchanged; it only wraps the image as a
		// RenderedOp node.
		ParameterBlockJAI pb = new ParameterBlockJAI("null");
		pb.setSource(im, 0);
		return JAI.create("null", pb);
	}

	static MarsImageViewModel model() {
		MarsImageViewModel model = new MarsImageViewModel();
		ApplicationPropertyManager.set(model);
		return model;
	}

	/** The text field after the label of that text in the control panel. */
	static JTextField field(Container c, String label) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			// The field must be the label's next sibling in the same container; any other
			// component there fails the cast.
			if (comps[i] instanceof JLabel && ((JLabel) comps[i]).getText().equals(label))
				return (JTextField) comps[i + 1];
			// Nested panels are searched depth first, and the first match wins.
			if (comps[i] instanceof Container) {
				JTextField f = field((Container) comps[i], label);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	static int[] shown(RdrImageContent content) {
		Raster r = content.getImage().getData();
		// Band 0 of the first shown line, across the whole width.
		return r.getSamples(r.getMinX(), r.getMinY(), r.getWidth(), 1, 0, (int[]) null);
	}

	@Test
	public void controlPanelChangesTheContours() {
		RdrImageContent content = new RdrContourStretchImageContent(
				floats(0f, 3f, 20.2f, 50f, 21f), "contours", "DEM", model());
		// interval 10, width 1, factor 5: 0 is invalid (DN 1), 20.2 is on a minor contour,
		// 50 on a major one, 3 and 21 are background
		assertArrayEquals(new int[] { 1, 0, 128, 255, 0 }, shown(content));

		JTextField interval = field(content.getControl(), "Contour interval:");
		assertNotNull(interval);
		interval.setText("3");
		// setText alone changes nothing; the action event applies the new interval, as pressing
		// Enter would.
		interval.postActionEvent();
		// interval 3: 3 and 21 are on minor contours, 20.2 off; 50 (k = 17) is minor
		assertArrayEquals(new int[] { 1, 128, 0, 0, 128 }, shown(content));
	}

	@Test
	public void displayCoordinatesMapBackThroughTheZoom() {
		MarsImageViewModel model = model();
		// A zoom of 2 doubles the shown size, so the 6 data columns become 12.
		model.setProperty("zoom_factor", 2.0f);
		RdrImageContent content = new RdrContourStretchImageContent(
				floats(1f, 2f, 3f, 4f, 5f, 6f), "contours", "DEM", model);
		assertEquals(12, content.getImage().getWidth());
		// Display (5, 1) falls in the 2x2 block of data pixel (2, 0): 5 / 2 = 2, 1 / 2 = 0.
		assertEquals(new Point(2, 0), content.getSourceImageCoordiantes(5, 1));
		// The way back lands in the middle of that block: 2 * 2 + 1 = 5, 0 * 2 + 1 = 1.
		assertEquals(new Point(5, 1), content.getFinalImageCoordiantes(2, 0));
	}

	@Test
	public void dataPixelStaysOnTheShownImageAfterARotation() {
		RdrImageContent content = new RdrContourStretchImageContent(
				floats(1f, 2f, 3f, 4f, 5f, 6f), "contours", "DEM", model());
		content.setRotationAngle((float) (-Math.PI / 2));
		// a quarter turn stands the line upright in the single column of the shown image
		Point shown = content.getFinalImageCoordiantes(2, 0);
		assertNotNull(shown);
		// Only x is checked, because a one-column image leaves x no other value.
		assertEquals(0, shown.x);
	}
}
