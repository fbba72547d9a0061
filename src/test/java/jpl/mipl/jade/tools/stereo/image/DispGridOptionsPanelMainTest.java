/*
 * Starts the disparity grid options panel's main on the event thread and waits for a showing frame
 * titled "test". It then finds the first DispGridOptionsPanel in that frame's content pane and
 * checks that it is showing. Every window is disposed after the test.
 */
package jpl.mipl.jade.tools.stereo.image;

import static jpl.mipl.jade.tools.stereo.WindowTestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/**
 * The test main of the disparity grid options panel opens its window.
 */
public class DispGridOptionsPanelMainTest {

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	@Test
	public void mainShowsOptionsPanel() throws Exception {
		onEdt(() -> { DispGridOptionsPanel.main(new String[0]); return null; });
		JFrame frame = waitForWindow(JFrame.class, f -> "test".equals(f.getTitle()));
		DispGridOptionsPanel panel = find(frame.getContentPane(), DispGridOptionsPanel.class, p -> true);
		assertTrue(panel.isShowing());
	}
}
