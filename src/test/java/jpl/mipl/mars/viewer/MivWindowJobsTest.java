/*
 * Writes a flat directory of 32x32 images: a stereo EDR pair, their XYZ products, and one EDR of
 * another sol. It then starts one viewer in stereo mode for the whole class and runs each window
 * job against that shared frame and panel. Tests share state: the list, the selection, the
 * selected tabs and the model settings carry over between tests. Helpers such as refresh and
 * loadProducts therefore put the panel back into a known state before each check. Tests that
 * change a tab or a toggle restore it in finally blocks. start, waitForFrame, text and writeVicar
 * also serve the package's other viewer tests.
 */
package jpl.mipl.mars.viewer;

import static jpl.mipl.jade.tools.stereo.WindowTestSupport.find;
import static jpl.mipl.jade.tools.stereo.WindowTestSupport.onEdt;
import static jpl.mipl.jade.tools.stereo.WindowTestSupport.waitForWindow;
import static jpl.mipl.jade.tools.stereo.WindowTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.jadis.StereoJPanel;
import jpl.mipl.mars.viewer.image.VicarTestFiles;
import jpl.mipl.mars.viewer.logging.LoggingPanel;
import jpl.mipl.mars.viewer.ui.FrameFactory;
import jpl.mipl.mars.viewer.ui.IJadePanel;
import jpl.mipl.mars.viewer.ui.ImageSetPanel;
import jpl.mipl.mars.viewer.ui.ShowDocumentationMenuItem;
import jpl.mipl.mars.viewer.util.FitToScreenSync;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of MIV's window, run through MarsImageViewer on a directory of
 * small MSL images that the test writes (needs a display: Xvfb in CI).
 */
public class MivWindowJobsTest {

	/**
	 * The left EDR of the stereo pair. loadProducts waits until the active image node names it,
	 * and View Label and Save Source compare against it.
	 */
	static final String EDR = "NLB_414937000EDR_F0151392NCAM00270M1.IMG";

	/**
	 * Set once in startViewer and shared by every test.
	 */
	static File root;
	static JFrame frame;
	static MarsImageViewPanel panel;

	@BeforeClass
	public static void startViewer() throws Exception {
		root = Files.createTempDirectory("mivtest").toFile();
		for (String eye : new String[] { "L", "R" }) {
			// The right eye's EDR values are the left's plus 5, modulo 256.
			final int shift = eye.equals("L") ? 0 : 5;
			writeVicar(new File(root, "N" + eye + "B_414937000EDR_F0151392NCAM00270M1.IMG"), 1, false,
					(b, l, s) -> (l * 3 + s * 2 + shift) % 256);
			// XYZ bands: band 0 rises 0.05 per line, band 1 is 0.05 per sample counted from sample
			// 16, and band 2 starts at -1.0 and rises 0.01 per sample.
			writeVicar(new File(root, "N" + eye + "B_414937000XYZ_F0151392NCAM00270M1.IMG"), 3, true,
					(b, l, s) -> b == 0 ? l * 0.05 : b == 1 ? (s - 16) * 0.05 : -1.0 + s * 0.01);
		}
		// An EDR with another sclk and sol, so the flat list holds two entries: the pair and this
		// one.
		writeVicar(new File(root, "NLB_414937100EDR_F0151392NCAM00271M1.IMG"), 1, false, (b, l, s) -> s * 4);

		// the zoom fitting and frame singletons bind the first viewer of the JVM: start afresh
		for (Field f : new Field[] { FitToScreenSync.class.getDeclaredField("__INSTANCE"),
				FrameFactory.class.getDeclaredField("instance") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		// stereo mode, as -Dmiv.view.mode=stereo gives: left, right and stereo sets
		System.setProperty("miv.view.mode", "stereo");
		// Returns once the new viewer frame shows; the finder is created later, hence the wait
		// just below.
		frame = start(root.getPath(), "MSL_FLAT");
		panel = find(frame, MarsImageViewPanel.class);
		waitUntil(() -> panel._model.getFileFinder() != null);
		// known list settings, whatever preferences were saved before
		onEdt(() -> {
			panel._model.setFilterWildcardEnabled(false);
			panel._model.setGroupEdrsByIdEnabled(true);
			panel._model.setEdrSortMode(0);
			panel._model.setStereoEnabled(true);
			return null;
		});
	}

	@AfterClass
	public static void closeViewer() {
		System.clearProperty("miv.view.mode");
		// Disposes every window any test left behind, dialogs and label frames included.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** The finder given on the command line; an unknown finder type gives its error dialog */
	@Test
	public void choosesDataSource() throws Exception {
		assertEquals("MSL_FLAT", panel._model.getFileFinder().getType());
		assertEquals(root.getPath() + File.separator, panel._model.getFileFinder().getRoot());

		// the path MarsImageViewer takes for <root> <finderType> (one viewer per JVM)
		panel.createFileFinder(root.getPath(), "NO_SUCH_FINDER", true);
		JDialog error = waitForWindow(JDialog.class, d -> "File Finder Error".equals(d.getTitle()));
		assertTrue(text(error).contains("NO_SUCH_FINDER"));
		error.dispose();
		assertEquals("MSL_FLAT", panel._model.getFileFinder().getType());
	}

	/** Refresh lists the EDRs (grouped left/right), of the chosen sol in a sol tree; right-click menu */
	@Test
	public void listsEdrsOfSol() throws Exception {
		// refresh resets the instrument filter and waits for the two entries.
		refresh();
		assertEquals(2, listSize());
		onEdt(() -> {
			// A right-button press at (5, 5) with the popup trigger flag set. The popup that
			// appears must offer Refresh List.
			panel.edr_jlist.dispatchEvent(new MouseEvent(panel.edr_jlist, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		JPopupMenu popup = waitForComponent(JPopupMenu.class);
		assertTrue(onEdt(() -> Arrays.stream(popup.getComponents())
				.anyMatch(c -> c instanceof JMenuItem && "Refresh List".equals(((JMenuItem) c).getText()))));
		onEdt(() -> { popup.setVisible(false); return null; });

		// an ODS sol tree: <root>/<sol>/opgs/edr/ncam
		File ods = Files.createTempDirectory("mivods").toFile();
		// Copies one EDR into each sol's edr/ncam directory of an ODS tree, creating the matching
		// rdr directory, so each sol lists exactly one EDR.
		for (String sol : new String[] { "00270", "00271" }) {
			File dir = new File(ods, sol + "/opgs/edr/ncam");
			dir.mkdirs();
			new File(ods, sol + "/opgs/rdr/ncam").mkdirs();
			String id = sol.equals("00270") ? "414937000EDR_F0151392NCAM00270M1.IMG" : "414937100EDR_F0151392NCAM00271M1.IMG";
			Files.copy(new File(root, "NLB_" + id).toPath(), new File(dir, "NLB_" + id).toPath());
		}
		try {
			onEdt(() -> { panel.createFileFinder(ods.getPath(), "MSL_ODS", false); return null; });
			// Sol 271 first, then 270, so a finder that ignored the sol would fail one of the two
			// waits.
			for (int sol : new int[] { 271, 270 }) {
				onEdt(() -> {
					panel._model.setSol(sol);
					panel.refresh_search_button.doClick();
					return null;
				});
				waitUntil(() -> panel.edr_jlist.getModel().getSize() == 1
						&& panel.edr_jlist.getModel().getElementAt(0).toString().contains(sol == 270 ? "00270" : "00271"));
			}
		} finally {
			// The flat finder is put back even on failure, because later tests rely on it.
			onEdt(() -> { panel.createFileFinder(root.getPath(), "MSL_FLAT", false); return null; });
		}
	}

	/** Instrument and wildcard filters */
	@Test
	public void filtersList() throws Exception {
		refresh();
		// mcam matches none of the ncam files, and ncam lists both entries again.
		onEdt(() -> { panel.instrument_type_box.setSelectedItem("mcam"); return null; });
		assertEquals(0, listSize());
		onEdt(() -> { panel.instrument_type_box.setSelectedItem("ncam"); return null; });
		assertEquals(2, listSize());
		onEdt(() -> {
			panel._model.setFilterWildcardEnabled(true);
			// Only the 00271 EDR's name matches this wildcard, which leaves one entry.
			panel._model.setFilterWildcardExpression("*00271*");
			return null;
		});
		assertEquals(1, listSize());
		onEdt(() -> { panel._model.setFilterWildcardEnabled(false); return null; });
		assertEquals(2, listSize());
	}

	/** Selecting an EDR shows its products, one tab set per eye and the stereo set */
	@Test
	public void viewsProducts() throws Exception {
		ImageSetPanel set = loadProducts();
		MarsImageRdrView view = (MarsImageRdrView) panel.view_panel;
		// Three tabs, as stereo mode gives: the left set, the right set and the stereo set.
		assertEquals(3, (int) onEdt(() -> view._tabbedPane.getTabCount()));
		List<String> titles = onEdt(() -> {
			JTabbedPane tabs = find(set, JTabbedPane.class);
			List<String> t = new ArrayList<String>();
			for (int i = 0; i < tabs.getTabCount(); i++)
				t.add(tabs.getTitleAt(i));
			return t;
		});
		// The selected set shows one tab per product type of the pair.
		assertEquals(Arrays.asList("EDR_", "XYZ_"), titles);

		// View Products loads the selected EDR's products again
		assertTrue(onEdt(() -> panel.load_rdr_button.isShowing() && panel.load_rdr_button.isEnabled()));
		onEdt(() -> {
			// Cleared first, so the wait sees the message this click sets rather than one left
			// over from the first load.
			panel._model.setStatusMessage("");
			panel.load_rdr_button.doClick();
			return null;
		});
		waitUntil(() -> panel._model.getStatusMessage().equals("Product set retrieved."));
	}

	/** Fit Image to Display Area zooms the 32x32 image in */
	@Test
	public void fitsToScreen() throws Exception {
		loadProducts();
		onEdt(() -> { menuItem("Display Area").doClick(); return null; });
		// The 32-pixel image fitted to the display area ends up zoomed past 2x. Original Size must
		// bring it back to exactly 1.
		waitUntil(() -> panel._model.getZoomFactor() > 2f);
		onEdt(() -> { menuItem("Original Size").doClick(); return null; });
		waitUntil(() -> panel._model.getZoomFactor() == 1f);
	}

	/** View Overlays draws the XYZ product over its EDR */
	@Test
	public void viewsOverlays() throws Exception {
		ImageSetPanel set = showXyz();
		// Painted before the toggle. The wait passes once any pixel of a later paint differs from
		// this one.
		BufferedImage alone = onEdt(() -> snapshot());
		MarsImageRdrView view = (MarsImageRdrView) panel.view_panel;
		onEdt(() -> { view._overlaysBox.doClick(); return null; });
		try {
			waitUntil(() -> !sameImage(alone, snapshot()));
		} finally {
			// Turns overlays off and reselects the EDR tab whatever happened, because later tests
			// use the same viewer.
			onEdt(() -> {
				if (view._overlaysBox.isSelected())
					view._overlaysBox.doClick();
				find(set, JTabbedPane.class).setSelectedIndex(0);
				return null;
			});
		}
	}

	/** The operator controls of the XYZ product: a new contour interval redraws it */
	@Test
	public void operatorControlsChangeTheImage() throws Exception {
		ImageSetPanel set = showXyz();
		BufferedImage before = onEdt(() -> snapshot());
		MarsImageRdrView view = (MarsImageRdrView) panel.view_panel;
		onEdt(() -> { view._viewcontrolButton.doClick(); return null; });
		JDialog controls = waitForWindow(JDialog.class, d -> "Operator Controls".equals(d.getTitle()));
		JTextField interval = onEdt(() -> {
			JLabel label = find(controls.getContentPane(), JLabel.class, l -> "Contour interval:".equals(l.getText()));
			Container row = label.getParent();
			// The interval field is the component that directly follows the "Contour interval:"
			// label in the same parent.
			return (JTextField) row.getComponent(Arrays.asList(row.getComponents()).indexOf(label) + 1);
		});
		try {
			// postActionEvent fires the field's action listeners, as pressing Enter would.
			onEdt(() -> { interval.setText("0.1"); interval.postActionEvent(); return null; });
			waitUntil(() -> !sameImage(before, snapshot()));
		} finally {
			onEdt(() -> {
				// Hidden rather than disposed, and the EDR tab is selected again for later tests.
				controls.setVisible(false);
				find(set, JTabbedPane.class).setSelectedIndex(0);
				return null;
			});
		}
	}

	/** The DN report shows the value under the planted cursor; Alt+Right steps a sample */
	@Test
	public void showsDnUnderCursor() throws Exception {
		ImageSetPanel set = loadProducts();
		MarsImageRdrView view = (MarsImageRdrView) panel.view_panel;
		onEdt(() -> { menuItem("DN Report").doClick(); return null; });
		onEdt(() -> { set.getStateInterface().setPlantedCursor(new Point(5, 4)); return null; });
		// EDR value at line 4, sample 5: 4*3 + 5*2
		waitUntil(() -> treeStrings(view._dataTree._tree).contains("dn = 22.0"));
		onEdt(() -> {
			// Calls the key listener directly with Alt+Right. One sample to the right, sample 6,
			// gives 4 * 3 + 6 * 2 = 24.
			panel.keyL.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0,
					InputEvent.ALT_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		waitUntil(() -> treeStrings(view._dataTree._tree).contains("dn = 24.0"));
	}

	/** View Label shows the label of the active image as a tree */
	@Test
	public void showsLabel() throws Exception {
		loadProducts();
		onEdt(() -> { menuItem("View Label").doClick(); return null; });
		// 32 is the line count of every image written here. The tree's root is named after the
		// active EDR file.
		waitUntil(() -> treeStrings(panel.dom_view._tree).contains("NL = 32"));
		assertEquals(EDR, onEdt(() -> panel.dom_view._tree.getModel().getRoot().toString()));
	}

	/** Save Image writes the displayed image in the format its extension picks */
	@Test
	public void savesImage() throws Exception {
		loadProducts();
		for (String ext : new String[] { "png", "jpg", "tif", "vic", "img" }) {
			// A unique file beside the temporary root for each extension. The extension of the
			// approved file picks the format.
			File out = new File(root.getParentFile(), "mivtest-" + System.nanoTime() + "." + ext);
			onEdt(() -> { panel._model.setStatusMessage(""); return null; });
			// Posted with invokeLater, because the click opens the save dialog that the test then
			// drives.
			SwingUtilities.invokeLater(() -> menuItem("Save Image").doClick());
			JDialog dialog = waitForWindow(JDialog.class, d -> "Save Image As...".equals(d.getTitle()));
			JFileChooser chooser = find(dialog, JFileChooser.class);
			onEdt(() -> { chooser.setSelectedFile(out); chooser.approveSelection(); return null; });
			waitUntil(() -> panel._model.getStatusMessage().equals("Save completed."));
			// Read back with ImageIO, so each format needs a reader. Width 32 is the source
			// image's width, and the extension labels a failed assertion.
			assertEquals(ext, 32, ImageIO.read(out).getWidth());
			out.delete();
		}
		// Save Source copies the product file itself
		File copy = new File(root.getParentFile(), "mivtest-" + System.nanoTime() + ".IMG");
		SwingUtilities.invokeLater(() -> menuItem("Save Source").doClick());
		JFileChooser chooser = find(waitForWindow(JDialog.class, d -> "Save Source Product As...".equals(d.getTitle())), JFileChooser.class);
		onEdt(() -> { chooser.setSelectedFile(copy); chooser.approveSelection(); return null; });
		byte[] source = Files.readAllBytes(new File(root, EDR).toPath());
		// The wait covers a write that finishes after approval. The copy must match the source
		// file byte for byte.
		waitUntil(() -> copy.exists() && Arrays.equals(source, Files.readAllBytes(copy.toPath())));
		copy.delete();
	}

	/** Copy Path puts the image path on the clipboard; Open Folder hands the folder to the desktop */
	@Test
	public void copiesPathAndOpensFolder() throws Exception {
		loadProducts();
		onEdt(() -> { menuItem("Copy Path").doClick(); return null; });
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The clipboard must hold the EDR's path as built from the temporary root.
		assertEquals(new File(root, EDR).getPath(), clipboard.getData(DataFlavor.stringFlavor));

		JMenuItem open = menuItem("Open Folder");
		// The folder step is checked only when the item is enabled.
		if (onEdt(() -> open.isEnabled())) {
			onEdt(() -> { open.doClick(); return null; });
			// without a desktop program here, the failure is reported in the error log
			LoggingPanel log = waitForComponent(LoggingPanel.class);
			waitUntil(() -> log.getTextComponent().getText()
					.contains("Could not open resource '" + root.getPath() + "'"));
		}
	}

	/** The stereo set shows left and right as an anaglyph (red from the left, cyan from the right) */
	@Test
	public void showsStereoAnaglyph() throws Exception {
		loadProducts();
		MarsImageRdrView view = (MarsImageRdrView) panel.view_panel;
		// Index 2 is the stereo set, after the two eyes' sets.
		onEdt(() -> { view._tabbedPane.setSelectedIndex(2); return null; });
		// Waits for an active display of type 1 whose active node holds both images of the pair.
		waitUntil(() -> panel._model.getProperty("active_image_display") instanceof IJadePanel
				&& ((IJadePanel) panel._model.getProperty("active_image_display")).getType() == 1
				&& panel._model.getActiveImageNode().getSize() == 2);
		assertTrue(frame instanceof StereoJFrame);
		IJadePanel display = (IJadePanel) panel._model.getProperty("active_image_display");
		// Paints the stereo panel into a 32x32 RGB image. It counts pixels where green equals blue
		// but red differs, which is a red/cyan mix. More than 512 of the 1024 pixels, over half,
		// must be coloured.
		waitUntil(() -> {
			StereoJPanel stereo = find(display.getScroller(), StereoJPanel.class);
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			stereo.paint(g);
			g.dispose();
			int colored = 0;
			for (int y = 0; y < 32; y++)
				for (int x = 0; x < 32; x++) {
					Color c = new Color(image.getRGB(x, y));
					if (c.getRed() != c.getGreen() && c.getGreen() == c.getBlue())
						colored++;
				}
			return colored > 512;
		});
	}

	/** A preference and the window size are kept for the next start; Reset All restores the first */
	@Test
	public void keepsPreferences() throws Exception {
		boolean initial = onEdt(() -> panel._model.getViewThumbnails());
		onEdt(() -> { panel.view_thumbnails_box.doClick(); return null; });
		// A fresh model reads the stored preferences, so it shows the toggled value only if that
		// value was saved.
		assertEquals(!initial, onEdt(() -> new MarsImageViewModel().getViewThumbnails()));
		onEdt(() -> { menuItem("Reset All").doClick(); return null; });
		assertEquals(initial, onEdt(() -> panel._model.getViewThumbnails()));
		// After Reset All, both the live model and a fresh one return to the first value.
		assertEquals(initial, onEdt(() -> new MarsImageViewModel().getViewThumbnails()));

		onEdt(() -> { frame.setSize(1000, 800); return null; });
		// The stored bounds string must end with the new width and height.
		waitUntil(() -> Preferences.userRoot().node("jpl/mipl/mars/viewer")
				.get("frame.bounds", "").endsWith(",1000,800"));
	}

	/** What goes to standard error shows in the Error Log Window */
	@Test
	public void logsErrors() throws Exception {
		onEdt(() -> { menuItem("Error Log Window").doClick(); return null; });
		// Printed once the log window has been requested. The wait polls the panel's text until
		// the line shows.
		System.err.println("mivtest: an error to log");
		LoggingPanel log = waitForComponent(LoggingPanel.class);
		waitUntil(() -> log.getTextComponent().getText().contains("mivtest: an error to log"));
	}

	/** Help > About, the change log key sequence, the user guide item */
	@Test
	public void showsAbout() throws Exception {
		SwingUtilities.invokeLater(() -> menuItem("About").doClick());
		JDialog about = waitForWindow(JDialog.class, d -> "About...".equals(d.getTitle()));
		assertTrue(text(about).contains("Mars Image Viewer"));
		about.dispose();

		// the key sequence "log" typed on the thumbnails box shows the change log
		for (char c : "log".toCharArray())
			onEdt(() -> {
				panel.view_thumbnails_box.dispatchEvent(new KeyEvent(panel.view_thumbnails_box, KeyEvent.KEY_TYPED,
						System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
				return null;
			});
		JDialog changeLog = waitForWindow(JDialog.class, d -> "Mars Image Viewer v. 3.7.3_pre1 Change Log".equals(d.getTitle()));
		assertTrue(onEdt(() -> find(changeLog, JTextArea.class).getText()).contains("change log"));
		changeLog.dispose();

		// Checks only that the user guide can be reached; the item is not clicked.
		assertTrue(onEdt(() -> ((ShowDocumentationMenuItem) menuItem("Show User Guide")).isDocumentReachable()));
	}

	// ---------------------------------------------------------------- helpers

	/** Loads the products and shows the left XYZ tab (the caller shows the EDR tab again). */
	static ImageSetPanel showXyz() throws Exception {
		ImageSetPanel set = loadProducts();
		// Tab 1 of the set holds the XYZ product.
		onEdt(() -> { find(set, JTabbedPane.class).setSelectedIndex(1); return null; });
		waitUntil(() -> panel._model.getActiveImageNode().getFilename(0).contains("XYZ")
				&& panel._model.getProperty("active_image_display") != null);
		return set;
	}

	/** What the active display paints (on the event thread). */
	static BufferedImage snapshot() {
		// Paints only the top-left 32x32 area of the active display's JadeDisplay. It must run on
		// the event thread.
		IJadePanel display = (IJadePanel) panel._model.getProperty("active_image_display");
		JadeDisplay jade = find(display.getScroller(), JadeDisplay.class);
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		jade.paint(g);
		g.dispose();
		return image;
	}

	/**
	 * Compares every pixel of a against b. Both come from snapshot, so both are 32x32.
	 */
	static boolean sameImage(BufferedImage a, BufferedImage b) {
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	static void refresh() throws Exception {
		onEdt(() -> {
			// Index 0 is the first instrument choice, which lists both entries; filtersList may
			// have left another choice selected.
			panel.instrument_type_box.setSelectedIndex(0);
			panel.refresh_search_button.doClick();
			return null;
		});
		waitUntil(() -> panel.edr_jlist.getModel().getSize() == 2);
	}

	static int listSize() throws Exception {
		return onEdt(() -> panel.edr_jlist.getModel().getSize());
	}

	/** Lists the EDRs, selects the stereo group and waits for its image set. */
	static ImageSetPanel loadProducts() throws Exception {
		refresh();
		MarsImageRdrView view = (MarsImageRdrView) panel.view_panel;
		onEdt(() -> {
			// Clears the selection, then selects each entry naming sclk 414937000, which is the
			// stereo pair.
			panel.edr_jlist.clearSelection();
			for (int i = 0; i < panel.edr_jlist.getModel().getSize(); i++)
				if (panel.edr_jlist.getModel().getElementAt(i).toString().contains("414937000"))
					panel.edr_jlist.setSelectedIndex(i);
			return null;
		});
		// the EDR tab, whichever tab an earlier job left selected
		waitUntil(() -> view.getActivePanel() instanceof ImageSetPanel);
		onEdt(() -> { find((ImageSetPanel) view.getActivePanel(), JTabbedPane.class).setSelectedIndex(0); return null; });
		// Waits until the set, the active node and the active display all reflect the left EDR.
		waitUntil(() -> view.getActivePanel() instanceof ImageSetPanel
				&& ((ImageSetPanel) view.getActivePanel()).getSelectedIndex() == 0
				&& panel._model.getActiveImageNode() != null
				&& panel._model.getProperty("active_image_display") != null
				&& EDR.equals(panel._model.getActiveImageNode().getFilename(0)));
		return (ImageSetPanel) onEdt(() -> view.getActivePanel());
	}

	static JFrame start(String... args) throws Exception {
		// Frames that are open before main are remembered, so the frame returned is the new one.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		MarsImageViewer.main(args);
		return waitForFrame(before);
	}

	/** the MIV frame that shows up, not one of those before */
	static JFrame waitForFrame(List<Frame> before) throws Exception {
		// Within one poll, the last matching new frame that is found is kept.
		AtomicReference<JFrame> found = new AtomicReference<JFrame>();
		waitUntil(() -> {
			for (Frame f : Frame.getFrames())
				if (!before.contains(f) && f.isShowing() && MarsImageViewer.TITLE.equals(f.getTitle()))
					found.set((JFrame) f);
			return found.get() != null;
		});
		return found.get();
	}

	/**
	 * Searches the top menus in order, and fails the test if no item has the text.
	 */
	static JMenuItem menuItem(String text) {
		for (int i = 0; i < panel.menu_bar.getMenuCount(); i++) {
			JMenuItem item = menuItem(panel.menu_bar.getMenu(i), text);
			if (item != null)
				return item;
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * A submenu's contents are searched before the submenu's own label is compared. A deeper item
	 * with the same text therefore wins over a submenu that bears it.
	 */
	static JMenuItem menuItem(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				JMenuItem item = menuItem((JMenu) c, text);
				if (item != null)
					return item;
			}
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		}
		return null;
	}

	static <T extends Component> T waitForComponent(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		waitUntil(() -> {
			// Looks in every showing window; the last window holding a match wins.
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, type) != null)
					found.set(find(w, type));
			return found.get() != null;
		});
		return found.get();
	}

	/** the message of the option pane in a dialog */
	static String text(JDialog dialog) throws Exception {
		// Reads the message of the first option pane in the dialog, turned into text with
		// String.valueOf.
		return onEdt(() -> String.valueOf(find(dialog, JOptionPane.class).getMessage()));
	}

	static List<String> treeStrings(JTree tree) {
		List<String> strings = new ArrayList<String>();
		// The root is cast to DefaultMutableTreeNode, so the tree's nodes must be of that type.
		// The preorder walk visits the root first and collects each node's user object as text.
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (Enumeration<?> e = rootNode.preorderEnumeration(); e.hasMoreElements();)
			strings.add(String.valueOf(((DefaultMutableTreeNode) e.nextElement()).getUserObject()));
		return strings;
	}

	interface Pixels {
		/**
		 * A pixel value by band, line and sample, in the order the callers' lambdas use.
		 */
		double value(int band, int line, int sample);
	}

	/** Writes a 32x32 VICAR image (BYTE or REAL, BSQ, big-endian). */
	static void writeVicar(File file, int nb, boolean real, Pixels pixels) throws IOException {
		// VicarTestFiles passes (band, x, y), so x, the sample, and y, the line, are swapped into
		// this interface's (band, line, sample) order.
		VicarTestFiles.write(file, 32, 32, nb, real, (b, x, y) -> pixels.value(b, y, x));
	}
}
