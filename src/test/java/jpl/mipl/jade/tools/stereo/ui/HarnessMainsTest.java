/*
 * Runs three test mains, each on its own daemon thread, and drives the windows they open through
 * the shared helpers. Cancel in the image triple dialog must end its main through a trapped
 * System.exit with status 0. The position panel's first text field must change by itself. Typing a
 * key sequence into one dialog must open a second dialog. Teardown lifts the exit trap before it
 * disposes the windows, so nothing later is caught by it.
 */
package jpl.mipl.jade.tools.stereo.ui;

import static jpl.mipl.jade.tools.stereo.WindowTestSupport.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * The test mains of the SITH ui package open their windows.
 */
public class HarnessMainsTest {

	@After
	public void tearDown() throws Exception {
		allowExit();
		disposeAll();
	}

	/** Runs a main in its own thread; returns what ended it. */
	static AtomicReference<Throwable> startMain(Runnable main) {
		AtomicReference<Throwable> end = new AtomicReference<Throwable>();
		// The main runs off the event thread, so a main that blocks or calls System.exit does not
		// hold up the test. Whatever it throws, an ExitTrapped included, is stored in the returned
		// reference. That reference stays null while the main runs and when it returns normally.
		Thread t = new Thread(() -> {
			try {
				main.run();
			} catch (Throwable ex) {
				end.set(ex);
			}
		});
		// Daemon, so a main that never returns does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		return end;
	}

	@Test
	public void imageTripleDialogMainShowsDialogAndExitsOnCancel() throws Exception {
		forbidExit();
		AtomicReference<Throwable> end = startMain(() -> ImageTripleDialog.main(new String[0]));
		ImageTripleDialog dialog = waitForWindow(ImageTripleDialog.class, d -> d.getRootPane() != null && button(d.getContentPane(), "Cancel") != null);
		onEdt(() -> { button(dialog.getContentPane(), "Cancel").doClick(); return null; });
		// Polls for up to 10 s for the main thread to record how it ended. If it never does, end
		// stays null and the instanceof assertion fails.
		long stop = System.currentTimeMillis() + 10000;
		while (end.get() == null && System.currentTimeMillis() < stop)
			Thread.sleep(50);
		assertTrue(end.get() instanceof ExitTrapped);
		assertEquals(0, ((ExitTrapped) end.get()).status);
	}

	@Test
	public void imagePositionPanelMainShowsChangingPositions() throws Exception {
		startMain(() -> ImagePositionPanel.main(new String[0]));
		JFrame frame = waitForWindow(JFrame.class, f -> "test".equals(f.getTitle())
				&& find(f.getContentPane(), ImagePositionPanel.class, p -> true) != null);
		JTextField leftLine = find(frame.getContentPane(), JTextField.class, f -> true);
		String first = onEdt(() -> leftLine.getText());
		// Passes only once the text differs from its first reading, so positions that never update
		// time out after 15 s.
		waitUntil(() -> !leftLine.getText().equals(first));
	}

	@Test
	public void eeDialogMainShowsDialogAfterKeySequence() throws Exception {
		startMain(() -> EEDialog.main(new String[0]));
		JDialog test = waitForWindow(JDialog.class, d -> find(d.getContentPane(), javax.swing.JLabel.class,
				l -> "test".equals(l.getText())) != null);
		onEdt(() -> {
			for (char c : "sith".toCharArray())
				test.dispatchEvent(new KeyEvent(test, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
						KeyEvent.VK_UNDEFINED, c));
			return null;
		});
		waitForWindow(JDialog.class, d -> "SITH Viewer v. 1.0.9".equals(d.getTitle()));
	}
}
