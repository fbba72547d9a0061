/*
 * Shows one task as a horizontal row, a message label beside a progress bar ranged 0 to 100.
 * Calling update sets the message and either animates the bar (negative percent) or fills it with
 * the fraction scaled to whole percent.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

@SuppressWarnings("serial")
public class TaskPanel extends JPanel
{
	TaskPercent myTask;
	String taskId;
	TaskActionListener taskActListener;
	JLabel messageLabel;
	JProgressBar progressBar;

	public TaskPanel(String id)
	{
		taskId = id;
		init();
	}
	protected void init()
	{
		buildUi();
	}

	protected void buildUi()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		messageLabel = new JLabel();
		
		progressBar = new JProgressBar(0, 100);
		// The bar stays indeterminate until the first update with a non-negative percent.
		progressBar.setIndeterminate(true);
		add(messageLabel);
		add(progressBar);
	}

	public void setTaskActionListener(TaskActionListener cl)
	{
		taskActListener = cl;
	}

	public void update(double percent, String mesg)
	{
		messageLabel.setText(mesg);
		if (percent < 0)
		{
			progressBar.setIndeterminate(true);
		}
		else
		{
			// Percent is a fraction, so 0.42 becomes 42; the cast truncates, so 0.999 shows 99.
			int iPercent = (int) (percent * 100);
			progressBar.setIndeterminate(false);
			progressBar.setValue(iPercent);
		}
	}
	public void setState(int state, String mesg)
	{
		
	}
	public String getTaskId()
	{
		return taskId;
	}
}
