/*
 * Drives the stereo viewer the way a user would. Once per class it writes a left image, a right
 * image shifted by SHIFT samples and a disparity image into a temporary folder, then starts the
 * viewer on them, either directly or through its file dialog. Each test reads the application
 * model and walks the frame's component tree for shown displays and controls. The shared window
 * helpers run code on the event thread, wait for conditions and close windows after each test.
 */
package jpl.mipl.jade.tools.stereo;

import static jpl.mipl.jade.tools.stereo.WindowTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.jadis.StereoJPanel;
import jpl.mipl.jade.tools.stereo.api.ApplicationModel;
import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.jade.tools.stereo.ui.DisparityControlPanel;
import jpl.mipl.jade.tools.stereo.ui.ImagePositionPanel;
import jpl.mipl.jade.tools.stereo.ui.ImageTripleDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SITH started as a user starts it, on a left, right and disparity image
 * written by the test.
 */
public class StereoViewerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File left, right, disp;

	StereoViewer viewer;

	@BeforeClass
	public static void writeImages() throws Exception {
		left = writeVicar(tmp.getRoot(), "left.img", 0);
		// The right image is the left scene shifted by SHIFT samples; the layout and cursor
		// position checks below depend on that shift.
		right = writeVicar(tmp.getRoot(), "right.img", SHIFT);
		disp = writeDisparity(tmp.getRoot(), "disp.img");
	}

	@After
	public void tearDown() throws Exception {
		// Closes the windows a test opened, so a later test's window lookups cannot find them.
		disposeAll();
	}

	ApplicationModel model() {
		return viewer.sithFrame.getApplicationModel();
	}

	StereoJFrame frame() {
		return viewer.sithFrame.getApplicationFrame();
	}

	/** Starts SITH with the three files and waits until both images show. */
	void startWithFiles() throws Exception {
		viewer = onEdt(() -> new StereoViewer(left.getPath(), right.getPath(), disp.getPath()));
		// The images can arrive after the constructor returns, so the test waits until two
		// displays each hold one.
		waitUntil(() -> displays().size() >= 2 && displays().get(0).getImage() != null
				&& displays().get(1).getImage() != null);
	}

	List<JadeDisplay> displays() {
		List<JadeDisplay> list = new ArrayList<JadeDisplay>();
		collect(frame().getContentPane(), list);
		return list;
	}

	static void collect(Container c, List<JadeDisplay> list) {
		for (Component child : c.getComponents()) {
			// Only displays that are showing count, so displays hidden by the current view mode
			// are left out; recursion still enters hidden containers, but their children are not
			// showing.
			if (child instanceof JadeDisplay && child.isShowing())
				list.add((JadeDisplay) child);
			if (child instanceof Container)
				collect((Container) child, list);
		}
	}

	static int countValue(RenderedImage image, int value) {
		Raster r = image.getData();
		int n = 0;
		for (int y = 0; y < r.getHeight(); y++)
			for (int x = 0; x < r.getWidth(); x++)
				if (r.getSample(x + r.getMinX(), y + r.getMinY(), 0) == value)
					n++;
		return n;
	}

	@Test
	public void noArgumentsAsksForTheTripleThenShowsIt() throws Exception {
		viewer = onEdt(() -> new StereoViewer());
		ImageTripleDialog dialog = waitForWindow(ImageTripleDialog.class, d -> true);
		onEdt(() -> {
			// Filling the fields and pressing Select stands for the user choosing the three files
			// in the dialog.
			dialog.populateFields(left.getPath(), right.getPath(), disp.getPath(), false);
			button(dialog.getContentPane(), "Select").doClick();
			return null;
		});
		waitUntil(() -> model().getProperty("content_triple") != null);
		ContentTriple triple = (ContentTriple) model().getProperty("content_triple");
		assertEquals(disp.getAbsolutePath(), triple.getImageTriple().getDisparityImage());
		waitUntil(() -> displays().size() == 2 && displays().get(1).getImage() != null);
	}

	void selectViewMode(String mode) throws Exception {
		onEdt(() -> {
			JComboBox<?> box = find(frame().getContentPane(), JComboBox.class,
					b -> ((DefaultComboBoxModel<?>) b.getModel()).getIndexOf(mode) >= 0);
			box.setSelectedItem(mode);
			return null;
		});
	}

	@Test
	public void unreadableRightImageIsReportedAndNothingLoads() throws Exception {
		File missing = new File(tmp.getRoot(), "missing.img");
		viewer = onEdt(() -> new StereoViewer(left.getPath(), missing.getPath(), disp.getPath()));
		JDialog error = waitForWindow(JDialog.class, d -> find(d.getContentPane(), JOptionPane.class,
				o -> String.valueOf(o.getMessage()).startsWith("Cannot read right image")) != null);
		onEdt(() -> { error.dispose(); return null; });
		// After the read error neither the image triple nor the content triple is set in the
		// model.
		assertNull(model().getProperty("image_triple"));
		assertNull(model().getProperty("content_triple"));
	}

	@Test
	public void leftRightAndDisparityShowSideBySide() throws Exception {
		startWithFiles();
		selectViewMode("Mono: Horizontal");
		waitUntil(() -> find(frame().getContentPane(), JSplitPane.class, p -> p.isShowing()) != null
				&& displays().size() == 2 && displays().get(1).getImage() != null);
		List<JadeDisplay> shown = onEdt(() -> displays());
		assertEquals(2, shown.size());
		assertEquals(WIDTH, shown.get(0).getImage().getWidth());
		assertTrue(shown.get(0).getLocationOnScreen().x < shown.get(1).getLocationOnScreen().x);
		// left and right images differ by the shift of the scene
		Raster l = shown.get(0).getImage().getData(), r = shown.get(1).getImage().getData();
		assertEquals(l.getSample(20, 18, 0), r.getSample(20 - SHIFT, 18, 0));
		assertNotEquals(l.getSample(28, 18, 0), r.getSample(28, 18, 0));
	}

	@Test
	public void anaglyphStereoModeMixesLeftRedWithRightCyan() throws Exception {
		startWithFiles();
		selectViewMode("Mono: Horizontal");
		selectViewMode("Stereo: Anaglyph");
		waitUntil(() -> find(frame().getContentPane(), StereoJPanel.class, p -> p.isShowing()) != null);
		assertEquals(StereoJFrame.ANAGLYPH, frame().getStereoMode());
		waitUntil(() -> displays().size() == 2 && displays().get(1).getImage() != null);
		BufferedImage shot = onEdt(() -> {
			StereoJPanel panel = find(frame().getContentPane(), StereoJPanel.class, p -> true);
			BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			// The stereo panel is painted into an offscreen image so that its pixel colors can be
			// read without a screen capture.
			panel.paint(g);
			g.dispose();
			return img;
		});
		// where the left disc is bright and the shifted right disc is not: red only
		int rgb = shot.getRGB(27, 18);
		// Red above 240 with green below 100 means the pixel shows the left image's channel only.
		assertTrue(((rgb >> 16) & 0xff) > 240);
		assertTrue(((rgb >> 8) & 0xff) < 100);
	}

	@Test
	public void disparityControlsAndGridExtraction() throws Exception {
		startWithFiles();
		StereoState stereo = (StereoState) model().getProperty("stereo_ui_model");
		onEdt(() -> {
			DisparityControlPanel dcp = find(frame().getContentPane(), DisparityControlPanel.class, p -> true);
			// Setting the slider to 3 must give a right offset whose x plus y is 3; how that value
			// splits between x and y is not checked.
			find(dcp, JSlider.class, s -> true).setValue(3);
			return null;
		});
		assertEquals(3.0, stereo.getRightOffset().getX() + stereo.getRightOffset().getY(), 0.0);

		onEdt(() -> { find(frame().getContentPane(), JCheckBox.class, b -> "Enable Grid".equals(b.getText())).doClick(); return null; });
		assertTrue(stereo.isGridViewEnabled());
		// the displays now show the grid drawn from the disparity image
		waitUntil(() -> countValue(displays().get(0).getImage(), 255) > 0);
		RenderedImage grid = displays().get(0).getImage();
		assertEquals(WIDTH, grid.getWidth());
		// Fewer than a quarter of the pixels at 255 means the image shows grid lines rather than a
		// filled area, and it keeps the input width.
		assertTrue(countValue(grid, 255) < WIDTH * HEIGHT / 4);
	}

	@Test
	public void positionPanelFollowsTheCursor() throws Exception {
		startWithFiles();
		onEdt(() -> {
			JViewport vp = (JViewport) displays().get(0).getParent();
			vp.dispatchEvent(new MouseEvent(vp, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 20, 10, 0, false));
			return null;
		});
		flush();
		List<String> values = onEdt(() -> {
			ImagePositionPanel ipp = find(frame().getContentPane(), ImagePositionPanel.class, p -> true);
			List<String> v = new ArrayList<String>();
			Container c = ipp;
			for (Component comp : c.getComponents())
				if (comp instanceof JTextField)
					v.add(((JTextField) comp).getText());
			return v;
		});
		// left line, sample; right line, sample (through the disparity)
		assertEquals(10.0, Double.parseDouble(values.get(0)), 0.0);
		assertEquals(20.0, Double.parseDouble(values.get(1)), 0.0);
		// The right sample comes through the disparity image, so it is checked against 20 - SHIFT
		// to within one sample; the right line field is not checked.
		assertEquals(20.0 - SHIFT, Double.parseDouble(values.get(3)), 1.0);
	}

	@Test
	public void saveImageFromTheFileMenuWritesTheLeftImage() throws Exception {
		startWithFiles();
		File out = new File(tmp.getRoot(), "saved.png");
		// The click is queued with invokeLater instead of onEdt, so the test goes on even if the
		// file chooser it opens does not return until it is closed.
		SwingUtilities.invokeLater(() -> {
			JMenu file = find(frame().getContentPane(), JMenu.class, m -> "File".equals(m.getText()));
			for (int i = 0; i < file.getItemCount(); i++)
				if (file.getItem(i) != null && "Save Image".equals(file.getItem(i).getText()))
					file.getItem(i).doClick();
		});
		JDialog chooserDialog = waitForWindow(JDialog.class,
				d -> find(d.getContentPane(), JFileChooser.class, c -> true) != null);
		onEdt(() -> {
			JFileChooser chooser = find(chooserDialog.getContentPane(), JFileChooser.class, c -> true);
			chooser.setSelectedFile(out);
			chooser.approveSelection();
			return null;
		});
		// Polls every 100 ms for up to 15 seconds, because the file is written after the chooser
		// closes; a partly written file that fails to read counts as not saved yet.
		long stop = System.currentTimeMillis() + 15000;
		BufferedImage saved = null;
		while (saved == null && System.currentTimeMillis() < stop) {
			Thread.sleep(100);
			try {
				saved = out.length() > 0 ? ImageIO.read(out) : null;
			} catch (Exception ex) {
				saved = null;
			}
		}
		assertNotNull(saved);
		assertEquals(WIDTH, saved.getWidth());
		// the displayed (stretched) left image: bright disc on dark ground
		assertTrue(saved.getRaster().getSample(20, 18, 0) > 240);
		assertTrue(saved.getRaster().getSample(2, 2, 0) < 60);
	}

	@Test
	public void typingSithOnTheDisparityControlsShowsTheAboutDialog() throws Exception {
		startWithFiles();
		onEdt(() -> {
			DisparityControlPanel dcp = find(frame().getContentPane(), DisparityControlPanel.class, p -> true);
			// the key listener sits on one of the reset button and the sliders
			List<Component> targets = new ArrayList<Component>();
			targets.add(find(dcp, javax.swing.JButton.class, b -> true));
			// The predicate adds each slider it sees and returns false, so no slider matches and
			// every slider ends up in the targets.
			find(dcp, JSlider.class, s -> { targets.add(s); return false; });
			// The four letters are typed on each candidate in turn, so they reach whichever
			// component holds the key listener.
			for (Component t : targets)
				for (char ch : "sith".toCharArray())
					t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
							KeyEvent.VK_UNDEFINED, ch));
			return null;
		});
		// The about dialog is recognized by its exact title, version included.
		waitForWindow(JDialog.class, d -> "SITH Viewer v. 1.0.9".equals(d.getTitle()));
	}
}
