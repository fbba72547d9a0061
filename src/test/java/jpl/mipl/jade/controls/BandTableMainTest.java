/*
 * Runs BandTable's main on the event thread, then finds its window by title and checks that the
 * content pane holds two components and that the first table found has three rows.
 */
package jpl.mipl.jade.controls;

import static jpl.mipl.jade.tools.stereo.WindowTestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * The test main of BandTable opens its window with both tables.
 */
public class BandTableMainTest {

	@After
	public void tearDown() throws Exception {
		disposeAll();
	}

	@Test
	public void mainShowsTwoBandTables() throws Exception {
		onEdt(() -> { BandTable.main(new String[0]); return null; });
		// The window may appear after main returns, so the test waits for a frame with the title
		// main gives it.
		JFrame frame = waitForWindow(JFrame.class, f -> "Unit test.".equals(f.getTitle()));
		assertEquals(2, frame.getContentPane().getComponentCount());
		JTable table = find(frame.getContentPane(), JTable.class, t -> true);
		assertEquals(3, table.getRowCount());
	}
}
