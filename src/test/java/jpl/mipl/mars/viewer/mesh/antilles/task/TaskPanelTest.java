/*
 * Builds a TaskPanel for task mesh1 and a TaskPanelManagerListener bound to it, then reports
 * progress for mesh1 and for mesh2. The panel ends up with only a label holding mesh1's message
 * and a determinate progress bar, so the mesh2 update leaves it alone.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.Test;

/**
 * A task panel shows the progress its manager listener hands on for its task.
 */
public class TaskPanelTest
{
	@Test
	public void showsTheProgressOfItsTask()
	{
		TaskPanel panel = new TaskPanel("mesh1");
		TaskPanelManagerListener listener = new TaskPanelManagerListener(panel);
		listener.taskProgressUpdated("mesh1", 0.5, "Converting mesh");
		listener.taskProgressUpdated("mesh2", 0.9, "Another task");

		assertEquals(2, panel.getComponentCount());
		assertEquals("Converting mesh", ((JLabel) panel.getComponent(0)).getText());
		JProgressBar bar = (JProgressBar) panel.getComponent(1);
		assertFalse(bar.isIndeterminate());
		// A progress fraction of 0.5 becomes a bar value of 50.
		assertEquals(50, bar.getValue());
	}
}
