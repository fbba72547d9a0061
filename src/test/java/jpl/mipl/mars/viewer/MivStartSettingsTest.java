/*
 * Starts the viewer with system properties set, once per test. The first run gives no root or type
 * on the command line, only initial root and type properties and a look-and-feel option. It checks
 * the finder's type, the finder's root and that the cross-platform look and feel is in use. The
 * second run disables preference persistence and checks that the model's persistence mode is 0.
 * After each test the properties are cleared and the frame is disposed.
 */
package jpl.mipl.mars.viewer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.UIManager;

import jpl.mipl.jade.tools.stereo.WindowTestSupport;

import org.junit.After;
import org.junit.Test;

/**
 * MarsImageViewer without arguments takes its finder from the settings
 * miv.initial.root and miv.initial.type, and its look and feel from -lnf;
 * miv.disable.prefs turns preference persistence off.
 */
public class MivStartSettingsTest {

	JFrame frame;

	@After
	public void close() {
		System.clearProperty("miv.initial.root");
		System.clearProperty("miv.initial.type");
		System.clearProperty("miv.disable.prefs");
		System.clearProperty("miv.prefs.off");
		if (frame != null)
			frame.dispose();
	}

	@Test
	public void startsFromSettings() throws Exception {
		File root = Files.createTempDirectory("mivstart").toFile();
		// A single one-band EDR under the temporary root, named as MivWindowJobsTest names its
		// left EDR, whose value is its sample number.
		MivWindowJobsTest.writeVicar(new File(root, MivWindowJobsTest.EDR), 1, false, (b, l, s) -> s);
		System.setProperty("miv.initial.root", root.getPath());
		System.setProperty("miv.initial.type", "MER_FLAT");

		frame = MivWindowJobsTest.start("-lnf", "cross");
		MarsImageViewPanel panel = WindowTestSupport.find(frame, MarsImageViewPanel.class);
		WindowTestSupport.waitUntil(() -> panel._model.getFileFinder() != null);
		assertEquals("MER_FLAT", panel._model.getFileFinder().getType());
		// The finder root comes back with a trailing separator added.
		assertEquals(root.getPath() + File.separator, panel._model.getFileFinder().getRoot());
		assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
	}

	@Test
	public void startsWithoutPreferences() throws Exception {
		File root = Files.createTempDirectory("mivstart").toFile();
		System.setProperty("miv.disable.prefs", "true");
		// Root and type are given on the command line, so only the persistence property is under
		// test.
		frame = MivWindowJobsTest.start(root.getPath(), "MSL_FLAT");
		MarsImageViewPanel panel = WindowTestSupport.find(frame, MarsImageViewPanel.class);
		assertEquals(0, panel._model.getPreferencePersistanceMode());
	}
}
