/*
 * Shows a 400 by 300 image in a MonoJadePanel inside a frame, doubles the content's scale, and
 * waits for the scroller's view to grow to 800 wide. All Swing reads and writes go through
 * invokeAndWait on the event thread. The frame is disposed even when an assertion fails.
 */
package jpl.mipl.mars.viewer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.image.RdrContourStretchImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContent;

import org.junit.Test;

/**
 * An image panel follows its content's zoom: the scrolled view takes the new size.
 */
public class MonoJadePanelZoomTest {

	@Test
	public void scrolledViewFollowsTheContentZoom() throws Exception {
		// The JAI null operation only wraps the blank gray image, so it can be passed as a
		// RenderedOp.
		ParameterBlockJAI pb = new ParameterBlockJAI("null");
		pb.setSource(new BufferedImage(400, 300, BufferedImage.TYPE_BYTE_GRAY), 0);
		RenderedOp op = JAI.create("null", pb);
		MarsImageViewModel model = new MarsImageViewModel();
		// The model is registered with ApplicationPropertyManager before the content is built with
		// it.
		ApplicationPropertyManager.set(model);
		final RdrImageContent content = new RdrContourStretchImageContent(op, "zoom", "DEM", model);
		// One-element arrays let the lambda on the event thread set values that the test thread
		// reads afterwards.
		final MonoJadePanel[] panel = new MonoJadePanel[1];
		final JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new MonoJadePanel(content.getImage());
			frame[0] = new JFrame();
			frame[0].getContentPane().add(panel[0].getScroller());
			frame[0].pack();
			frame[0].setVisible(true);
		});
		try {
			assertEquals(400, viewWidth(panel[0]));
			content.setScale(2f);
			// The view may resize later on the event thread, so the width is polled every 50 ms
			// for up to five seconds. Scale 2 on a 400-pixel image gives 800.
			long end = System.currentTimeMillis() + 5000;
			while (viewWidth(panel[0]) != 800 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertEquals(800, viewWidth(panel[0]));
			// The height is only checked to be at least 600, which is 300 times 2.
			assertTrue(panel[0].getScroller().getViewport().getViewSize().height >= 600);
		} finally {
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}

	static int viewWidth(MonoJadePanel panel) throws Exception {
		final int[] w = new int[1];
		SwingUtilities.invokeAndWait(() -> w[0] = panel.getScroller().getViewport().getViewSize().width);
		return w[0];
	}
}
