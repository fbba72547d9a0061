/*
 * Opens the file select dialog's test frame through its main and clicks its "Show dialog" button.
 * It then presses Cancel in the dialog and checks that the return status is the cancel option.
 */
package jpl.mipl.jade.viewer;

import static jpl.mipl.jade.tools.stereo.WindowTestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The test main of the JIV file select dialog opens its frame, and its
 * "Show dialog" button the dialog.
 */
public class ImageViewFileSelectDialogMainTest {

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	@Test
	public void mainShowsFrameAndDialog() throws Exception {
		onEdt(() -> { ImageViewFileSelectDialog.main(new String[0]); return null; });
		JFrame frame = waitForWindow(JFrame.class, f -> "test program".equals(f.getTitle()));
		// Posted with invokeLater, so the test thread does not wait on the click. waitForWindow
		// then polls for the dialog from the test thread.
		SwingUtilities.invokeLater(() -> button(frame.getContentPane(), "Show dialog").doClick());
		ImageViewFileSelectDialog dialog = waitForWindow(ImageViewFileSelectDialog.class, d -> true);
		onEdt(() -> { button(dialog.getContentPane(), "Cancel").doClick(); return null; });
		assertEquals(ImageViewFileSelectDialog.CANCEL_OPTION, dialog.getReturnStatus());
	}
}
