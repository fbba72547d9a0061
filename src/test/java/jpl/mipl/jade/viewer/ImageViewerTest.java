/*
 * Writes a left and a right scene image and a disparity image once per class into a temporary
 * folder. Each test then starts the viewer through its main with a different argument list: path
 * and type pairs, a missing file, or no arguments, which brings up the file select dialog. Each
 * test finds the viewer panel in the frame and waits for its product tabs and shown display. It
 * then checks image width, band count, label tree text, zoom or overlay colouring. Windows are
 * disposed after each test.
 */
package jpl.mipl.jade.viewer;

import static jpl.mipl.jade.tools.stereo.WindowTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.mars.viewer.image.VicarTestFiles;
import jpl.mipl.mars.viewer.ui.ZoomBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JIV started through ImageViewer.main, as a user starts it, on images
 * written by the test.
 */
public class ImageViewerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Written once in writeImages and shared by every test; right is the same scene moved by SHIFT
	 * pixels.
	 */
	static File left, right, disp;

	@BeforeClass
	public static void writeImages() throws Exception {
		left = writeVicar(tmp.getRoot(), "left.img", 0);
		right = writeVicar(tmp.getRoot(), "right.img", SHIFT);
		disp = writeDisparity(tmp.getRoot(), "disp.img");
	}

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	/** Runs ImageViewer.main and returns its panel once its frame shows. */
	static ImageViewPanel start(String... args) throws Exception {
		// waitForWindow returns only showing frames, so frames that earlier tests disposed are
		// skipped.
		onEdt(() -> { ImageViewer.main(args); return null; });
		JFrame frame = waitForWindow(JFrame.class, f -> "JADE Image Viewer".equals(f.getTitle()));
		return find(frame.getContentPane(), ImageViewPanel.class, p -> true);
	}

	/** Waits until the product tabs show these titles; returns the tab pane. */
	static JTabbedPane waitForTabs(ImageViewPanel panel, String... titles) throws Exception {
		// The tab pane is looked up afresh on every poll, because it may not exist yet. The count
		// is compared first, then each title in order.
		waitUntil(() -> {
			JTabbedPane tabs = find(panel, JTabbedPane.class, t -> t.isShowing());
			if (tabs == null || tabs.getTabCount() != titles.length)
				return false;
			for (int i = 0; i < titles.length; i++)
				if (!titles[i].equals(tabs.getTitleAt(i)))
					return false;
			return true;
		});
		return onEdt(() -> find(panel, JTabbedPane.class, t -> t.isShowing()));
	}

	static JadeDisplay shownDisplay(Container root) {
		// Only a display that is showing and already holds an image counts. Displays on hidden
		// tabs and displays still loading give null.
		return find(root, JadeDisplay.class, d -> d.isShowing() && d.getImage() != null);
	}

	static void clickMenuItem(ImageViewPanel panel, String menu, String item) {
		// Posted with invokeLater, so a click that opens a window does not block the test thread.
		// Every item in the named menu whose text matches is clicked.
		SwingUtilities.invokeLater(() -> {
			JMenu m = find(panel, JMenu.class, x -> menu.equals(x.getText()));
			for (Component c : m.getMenuComponents())
				if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
					((JMenuItem) c).doClick();
		});
	}

	@Test
	public void opensImageOfConfiguredTypeWithAndWithoutBackground() throws Exception {
		ImageViewPanel alone = start(left.getPath(), "EDR");
		waitForTabs(alone, "Image");
		waitUntil(() -> shownDisplay(alone) != null);
		assertEquals(WIDTH, onEdt(() -> shownDisplay(alone).getImage().getWidth()).intValue());
		// Disposed here so the second start cannot find the first viewer's frame.
		disposeAll();

		ImageViewPanel withBackground = start(disp.getPath(), "DIS", left.getPath(), "EDR");
		JTabbedPane tabs = waitForTabs(withBackground, "Disparity", "EDR");
		waitUntil(() -> shownDisplay(withBackground) != null);
		// the disparity image is shown in colour
		assertEquals(3, onEdt(() -> shownDisplay(withBackground).getImage().getSampleModel().getNumBands()).intValue());
		assertNotNull(tabs);
	}

	@Test
	public void missingImageIsReportedAndNothingLoads() throws Exception {
		// The missing file must bring up a dialog whose option pane message starts with the given
		// text. After that dialog is closed, flush lets queued event work run, so a display loaded
		// late would still be caught by the final null check.
		ImageViewPanel panel = start(new File(tmp.getRoot(), "missing.img").getPath(), "EDR");
		JDialog error = waitForWindow(JDialog.class, d -> find(d.getContentPane(), JOptionPane.class,
				o -> String.valueOf(o.getMessage()).startsWith("Unable to construct a content image")) != null);
		onEdt(() -> { error.dispose(); return null; });
		flush();
		assertNull(onEdt(() -> shownDisplay(panel)));
	}

	@Test
	public void fileOpenDialogLoadsTheChosenImage() throws Exception {
		ImageViewPanel panel = start();
		ImageViewFileSelectDialog dialog = waitForWindow(ImageViewFileSelectDialog.class, d -> true);
		onEdt(() -> {
			// Fills the dialog's fields directly and presses Select. getImagePath later returns
			// the absolute form of the typed path.
			dialog.img_name_field.setText(right.getPath());
			dialog.type_box.setSelectedItem("Image");
			button(dialog.getContentPane(), "Select").doClick();
			return null;
		});
		waitForTabs(panel, "Image");
		waitUntil(() -> shownDisplay(panel) != null);
		assertEquals(right.getAbsolutePath(), dialog.getImagePath());
	}

	@Test
	public void labelViewShowsTheImageLabel() throws Exception {
		ImageViewPanel panel = start(left.getPath(), "EDR");
		waitForTabs(panel, "Image");
		clickMenuItem(panel, "Image", "View Label");
		JFrame labelFrame = waitForWindow(JFrame.class, f -> "Label View".equals(f.getTitle()));
		waitUntil(() -> {
			JTree tree = find(labelFrame.getContentPane(), JTree.class, t -> true);
			// Searches every node of the label tree for the text. 48 is HEIGHT, the number of
			// lines written into the image.
			return tree != null && contains(tree.getModel(), tree.getModel().getRoot(), "NL = 48");
		});
	}

	/**
	 * Depth-first search of the model from node, matching each node's string form; it returns true
	 * at the first hit.
	 */
	static boolean contains(TreeModel model, Object node, String text) {
		if (String.valueOf(node).contains(text))
			return true;
		for (int i = 0; i < model.getChildCount(node); i++)
			if (contains(model, model.getChild(node, i), text))
				return true;
		return false;
	}

	@Test
	public void zoomBoxScalesTheShownImage() throws Exception {
		ImageViewPanel panel = start(left.getPath(), "EDR");
		waitForTabs(panel, "Image");
		waitUntil(() -> shownDisplay(panel) != null);
		onEdt(() -> {
			// Takes the first combo box inside the zoom box. Every item whose text starts with 200
			// is selected in turn, so the last one wins.
			JComboBox<?> box = find(find(panel, ZoomBox.class, z -> true), JComboBox.class, b -> true);
			for (int i = 0; i < box.getItemCount(); i++)
				if (String.valueOf(box.getItemAt(i)).startsWith("200"))
					box.setSelectedIndex(i);
			return null;
		});
		// At 200% the 64-pixel-wide image is shown 128 pixels wide.
		waitUntil(() -> shownDisplay(panel).getImage().getWidth() == 2 * WIDTH);
	}

	/** View Overlays colours the range over its background's brightness; unticked, the plain range again. */
	@Test
	public void viewOverlaysShowsTheRangeOverItsBackground() throws Exception {
		// A one-band REAL range image whose value at sample x is 1 + x, so it varies across the
		// image.
		File rng = VicarTestFiles.write(new File(tmp.getRoot(), "rng.img"), WIDTH, HEIGHT, 1, true, (b, x, y) -> 1 + x);
		ImageViewPanel panel = start(rng.getPath(), "RNG", left.getPath(), "EDR");
		waitForTabs(panel, "Range", "EDR");
		waitUntil(() -> shownDisplay(panel) != null);
		JCheckBox box = onEdt(() -> find(panel, JCheckBox.class, c -> "View Overlays".equals(c.getText())));
		// The first click turns overlays on, and the sampled pixel must become coloured: three
		// bands that are not all equal. The second click turns them off, and the pixel must be
		// gray again. Pixel (45, 25) lies inside the gray box of the unshifted left scene, which
		// has x 38 to 53 and y 20 to 31.
		for (boolean coloured : new boolean[] { true, false }) {
			onEdt(() -> { box.doClick(); return null; });
			waitUntil(() -> {
				int[] p = shownDisplay(panel).getImage().getData().getPixel(45, 25, (int[]) null);
				return coloured == (p.length == 3 && (p[0] != p[1] || p[1] != p[2]));
			});
		}
	}
}
