/*
 * Builds a small sol tree holding a stereo EDR pair and its XYZ products. It then runs the viewer
 * against two remote finders that serve this tree: a W10n server started in the test with a
 * username and password, and a locally served S3 bucket. The W10n test first logs in with a wrong
 * password and expects an authentication error, which it dismisses, then logs in correctly. Both
 * tests then share listViewAndSave. It lists sol 5 and selects the single EDR entry. It then
 * checks the product tabs and saves the source EDR through the file chooser, comparing the saved
 * bytes with the source.
 */
package jpl.mipl.mars.viewer;

import static jpl.mipl.jade.tools.stereo.WindowTestSupport.find;
import static jpl.mipl.jade.tools.stereo.WindowTestSupport.onEdt;
import static jpl.mipl.jade.tools.stereo.WindowTestSupport.waitForWindow;
import static jpl.mipl.jade.tools.stereo.WindowTestSupport.waitUntil;
import static jpl.mipl.mars.viewer.MivWindowJobsTest.start;
import static jpl.mipl.mars.viewer.MivWindowJobsTest.text;
import static jpl.mipl.mars.viewer.MivWindowJobsTest.waitForFrame;
import static jpl.mipl.mars.viewer.MivWindowJobsTest.writeVicar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.awss3.LocalS3;
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.ui.ImageSetPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import w10nstub.W10nStubServer;

/**
 * MIV with a W10n finder (W10n stand-in, login dialog) and an S3 finder (s3proxy), both on this
 * machine: list a sol's EDRs, view the products, save the source of one (needs a display: Xvfb in CI).
 */
public class MivRemoteFindersTest {

	/**
	 * The left EDR that writeSol returns; the active image node must name it once the pair is
	 * selected.
	 */
	static final String EDR = "NLB_414937000EDR_F0151392NCAM00270M1.IMG";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** sol 5 of an ODS/OCS sol tree: a stereo EDR pair and its XYZ RDRs */
	static File writeSol(File solRoot) throws Exception {
		// Sol 5 sits under a zero-padded directory, with EDRs and RDRs in sibling opgs subtrees.
		File edr = new File(solRoot, "00005/opgs/edr/ncam");
		File rdr = new File(solRoot, "00005/opgs/rdr/ncam");
		edr.mkdirs();
		rdr.mkdirs();
		for (String eye : new String[] {"L", "R"}) {
			// Each eye gets a one-band BYTE EDR and a three-band REAL XYZ product with the same
			// id. listViewAndSave expects the two EDRs to show as a single list entry.
			writeVicar(new File(edr, "N" + eye + "B_414937000EDR_F0151392NCAM00270M1.IMG"), 1, false, (b, l, s) -> l * 3 + s);
			writeVicar(new File(rdr, "N" + eye + "B_414937000XYZ_F0151392NCAM00270M1.IMG"), 3, true, (b, l, s) -> b + l * 0.1);
		}
		return new File(edr, EDR);
	}

	@Test
	public void w10nFinderLogsInListsViewsAndSaves() throws Exception {
		File edr = writeSol(new File(tmp.getRoot(), "w10n/ods/sol"));
		// Given the w10n folder, under which the sol tree lies at ods/sol. The port is read back
		// with getPort to build the URL.
		W10nStubServer server = new W10nStubServer(new File(tmp.getRoot(), "w10n"), "miv", "secret");
		server.start(0);
		// Cleared before the run and again in finally, so no stored credential carries into or out
		// of this test.
		CredentialManager.getManager().setCredential(null);
		// Frames already open are recorded, so waitForFrame returns only the frame this main
		// opens.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		MarsImageViewer.main(new String[] {"http://127.0.0.1:" + server.getPort() + "/ods/", "MSL_ODS_W10N"});
		try {
			// The wrong password must bring up a Message dialog that reports the failed
			// authentication. Its first button closes it before the correct login.
			login("miv", "wrong");
			JDialog failed = waitForWindow(JDialog.class, d -> "Message".equals(d.getTitle()));
			assertTrue(text(failed).contains("Authentication failed."));
			onEdt(() -> { find(failed, JButton.class).doClick(); return null; });
			login("miv", "secret");
			JFrame frame = waitForFrame(before);
			listViewAndSave(frame, edr);
			frame.dispose();
		} finally {
			CredentialManager.getManager().setCredential(null);
			server.stop();
		}
	}

	@Test
	public void s3FinderListsViewsAndSaves() throws Exception {
		File edr = writeSol(new File(LocalS3.get().bucket("mivbucket"), "msl/ocs/sol"));
		// start waits for the new viewer frame. The URL names the bucket and path that writeSol
		// filled.
		JFrame frame = start("http://s3-us-west-2.amazonaws.com/mivbucket/msl/ocs/sol/", "MSL_OCS_S3");
		listViewAndSave(frame, edr);
		frame.dispose();
	}

	/** fills and confirms the login dialog */
	static void login(String user, String password) throws Exception {
		// Waits for the Login dialog, fills its first text field and first password field, and
		// presses every button labelled OK. All of this runs on the event thread.
		JDialog dialog = waitForWindow(JDialog.class, d -> "Login".equals(d.getTitle()));
		onEdt(() -> {
			find(dialog, JTextField.class).setText(user);
			find(dialog, JPasswordField.class).setText(password);
			for (JButton b : buttons(dialog))
				if (b.getText().equals("OK"))
					b.doClick();
			return null;
		});
	}

	/**
	 * Depth-first collection, in component order, of every JButton under c, including buttons
	 * nested in containers.
	 */
	static List<JButton> buttons(Container c) {
		List<JButton> list = new ArrayList<JButton>();
		for (Component child : c.getComponents()) {
			if (child instanceof JButton)
				list.add((JButton) child);
			if (child instanceof Container)
				list.addAll(buttons((Container) child));
		}
		return list;
	}

	/** sol 5: Refresh List, select the EDR pair, its EDR and XYZ tabs show; Save Source writes the EDR */
	static void listViewAndSave(JFrame frame, File edr) throws Exception {
		MarsImageViewPanel panel = find(frame, MarsImageViewPanel.class);
		// The finder may not be set yet when the frame shows, so the sol is set only once the
		// finder exists.
		waitUntil(() -> panel._model.getFileFinder() != null);
		onEdt(() -> {
			panel._model.setSol(5);
			panel.refresh_search_button.doClick();
			return null;
		});
		// One entry is expected: the left and right EDRs listed as one group.
		waitUntil(() -> panel.edr_jlist.getModel().getSize() == 1);
		onEdt(() -> { panel.edr_jlist.setSelectedIndex(0); return null; });
		MarsImageRdrView view = (MarsImageRdrView) panel.view_panel;
		waitUntil(() -> view.getActivePanel() instanceof ImageSetPanel
				&& panel._model.getActiveImageNode() != null
				&& EDR.equals(panel._model.getActiveImageNode().getFilename(0)));
		List<String> titles = onEdt(() -> {
			JTabbedPane tabs = find((ImageSetPanel) view.getActivePanel(), JTabbedPane.class);
			List<String> t = new ArrayList<String>();
			for (int i = 0; i < tabs.getTabCount(); i++)
				t.add(tabs.getTitleAt(i));
			return t;
		});
		// The image set must hold exactly an EDR tab and an XYZ tab, in that order.
		assertEquals(Arrays.asList("EDR_", "XYZ_"), titles);

		// Written two levels above the EDR, outside the directory that holds the EDRs.
		File out = new File(edr.getParentFile().getParentFile(), "saved.IMG");
		// Searches only the top-level items of each menu, and gives null if none is labelled Save
		// Source.
		JMenuItem save = onEdt(() -> {
			for (int i = 0; i < panel.menu_bar.getMenuCount(); i++)
				for (Component c : panel.menu_bar.getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && "Save Source".equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
			return null;
		});
		// Posted with invokeLater, because the click opens the file chooser dialog that the test
		// must then fill in.
		SwingUtilities.invokeLater(() -> save.doClick());
		JDialog dialog = waitForWindow(JDialog.class, d -> "Save Source Product As...".equals(d.getTitle()));
		JFileChooser chooser = find(dialog, JFileChooser.class);
		onEdt(() -> { chooser.setSelectedFile(out); chooser.approveSelection(); return null; });
		// Waits until the copy reaches the source's length, then compares every byte.
		waitUntil(() -> out.length() == edr.length());
		assertArrayEquals(Files.readAllBytes(edr.toPath()), Files.readAllBytes(out.toPath()));
	}
}
