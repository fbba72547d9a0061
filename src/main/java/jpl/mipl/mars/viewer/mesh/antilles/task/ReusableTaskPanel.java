/*
 * Shows the progress and state of one task, picked by id, from a TaskManager: a message row and a
 * progress bar with a Cancel button. The constructor registers a listener with the manager. The
 * listener drops events for other ids and passes matching ones to setPercent or setState through
 * SwingUtilities.invokeLater, so widget changes run on the event dispatch thread. setTaskId
 * switches the shown task and pulls its current percent and state through refreshFromTask. Cancel
 * asks the manager to cancel the current id, and nullify unregisters the listener.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class ReusableTaskPanel extends JPanel
{
	TaskPercent myTask;
	String taskId;
	TaskActionListener taskActListener;
	JLabel messageLabel;
	JProgressBar progressBar;
	TaskManager taskManager;
	TaskManagerListener taskManagerListener;
	JButton cancelButton;
	ActionListener cancelListener;
	JPanel progressPanel;
	JPanel messagePanel;

	protected final String TEXT_INITIALIZAING = "Initializing...";
	protected final String TEXT_CANCELLED = "Cancelled";
	protected final String TEXT_ERROR = "Error occurred.";

	public ReusableTaskPanel(TaskManager taskManager)
	{
		// Assigned before init because init registers the listener on this manager; a null manager
		// throws there.
		this.taskManager = taskManager;
		init();
	}

	protected void init()
	{
		buildUi();
		performLayout();
		taskManagerListener= new MyTaskManagerListener();
		taskManager.addListener(taskManagerListener);
	}
	public void nullify()
	{
		// Repeated calls are harmless because the first call clears the manager.
		if (taskManager != null)
		{
			taskManager.removeListener(taskManagerListener);
			taskManager = null;
		}
	}
	protected void buildUi()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		messageLabel = new JLabel("Loading...");
		// The 0 to 100 range matches setPercent, which scales a 0 to 1 fraction by 100.
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setIndeterminate(false);
		cancelButton = new JButton("Cancel");
		cancelListener = new CancelListener();
		cancelButton.addActionListener(cancelListener);
	}

	protected void performLayout()
	{
		messagePanel = new JPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
		messagePanel.add(Box.createHorizontalStrut(5));
		messagePanel.add(messageLabel);
		messagePanel.add(Box.createHorizontalGlue());

		progressPanel = new JPanel();
		progressPanel.setLayout(new BorderLayout());
		progressPanel.add(progressBar, BorderLayout.CENTER);
		progressPanel.add(cancelButton, BorderLayout.EAST);

		add(Box.createVerticalStrut(2));
		add(messagePanel);

		add(Box.createVerticalStrut(2));
		add(progressPanel);

		add(Box.createVerticalStrut(2));
	}
	/**
	 * Shows or hides both rows by removing all their children or adding them back. The
	 * isAncestorOf checks make a repeated true call add nothing twice, and revalidate lays each
	 * row out again after the change.
	 */
	protected void updateProgressPanel(boolean showStuff)
	{
		if (showStuff)
		{
			if (!messagePanel.isAncestorOf(messageLabel))
			{
				messagePanel.add(Box.createHorizontalStrut(5));
				messagePanel.add(messageLabel);
				messagePanel.add(Box.createHorizontalGlue());
			}
			messagePanel.revalidate();
			// Have to put progressBar on first to get proper handle positions
			if (!progressPanel.isAncestorOf(progressBar))
			{
				progressPanel.add(progressBar, BorderLayout.CENTER);
			}
			if (!progressPanel.isAncestorOf(cancelButton))
			{
				progressPanel.add(cancelButton, BorderLayout.EAST);
			}
			progressPanel.revalidate();
		}
		else
		{
			// removeAll also drops the struts and glue, which is why the true branch adds them
			// back together with the label.
			messagePanel.removeAll();
			messagePanel.revalidate();
			progressPanel.removeAll();
			progressPanel.revalidate();
		}
	}

	public void setTaskActionListener(TaskActionListener cl)
	{
		taskActListener = cl;
	}

	/**
	 * The same text goes to the label and to the bar's string, which is drawn only after
	 * setPercent's determinate branch turns string painting on.
	 */
	protected void setMessage(String message)
	{
		if (message == null)
		{
			message ="";
		}
		progressBar.setString(message);
		messageLabel.setText(message);
		messageLabel.invalidate();
	}


	public String getTaskId()
	{
		return taskId;
	}

	/**
	 * Sets the taskId, which is just a key into taskManager, and refreshes the
	 * components from that task if the id changed.
	 * 
	 * @param id
	 * @param message
	 */
	protected void setTaskId(String id, String message)
	{
		// An unchanged id, meaning both null or equal strings, returns early so the current
		// display is not reset.
		if ((id == null && taskId == null) || (id != null && id.equals(taskId)))
		{
			return;
		}
		// A null id is accepted; refreshFromTask then resets the components.
		taskId = id;
		refreshFromTask();
	}
	public void setTaskId(String id)
	{
		setTaskId(id, null);
	}

	/**
	 * Fills the bar to 100, hides it and blanks the label; the cancel button keeps its current
	 * state.
	 */
	protected void resetComponents()
	{
		progressBar.setValue(100);
		progressBar.setVisible(false);
		messageLabel.setText("");
	}

	/**
	 * Maps task state codes onto the widgets. When the message is null, each named state supplies
	 * its own default text before setMessage runs.
	 */
	protected void setState(int state, String message)
	{

		// States 0, 1 and 2 show an indeterminate, cancellable progress bar
		if (state == 0
				|| state == 1
				|| state == 2)
		{
			updateProgressPanel(true);
			progressBar.setIndeterminate(true);
			progressBar.setVisible(true);
			cancelButton.setEnabled(true);
			cancelButton.setVisible(true);

			if (message == null)
			{
				message = TEXT_INITIALIZAING;
			}
		}
		else if (state == -1)
		{
			// For -1, cancel stays visible but disabled, and both rows are cleared after the
			// widget flags are set.
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			cancelButton.setEnabled(false);
			cancelButton.setVisible(true);

			if (message == null)
			{
				message = TEXT_CANCELLED;
			}
			updateProgressPanel(false);
		}
		else if (state == -2)
		{
			// For -2, updateProgressPanel is not called, so the rows stay as the previous state
			// left them and the error text can show.
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			cancelButton.setEnabled(false);
			cancelButton.setVisible(true);

			if (message == null)
			{
				message = TEXT_ERROR;
			}
		}
		else if (state == 5)
		{
			// State 5 hides both the bar and the cancel button, clears both rows, and defaults to
			// empty text.
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			cancelButton.setEnabled(false);
			cancelButton.setVisible(false);

			if (message == null)
			{
				message = "";
			}
			updateProgressPanel(false);
		}
		else
		{
			// Any other code restores the rows and shows a determinate bar; the cancel button is
			// left as it was.
			updateProgressPanel(true);
			progressBar.setIndeterminate(false);
			progressBar.setVisible(true);
		}

		// Only the catch-all branch can leave message null here, and then the current text is
		// kept.
		if (message != null)
		{
			setMessage(message);
		}
	}

	/**
	 * Update the percent set strings and anything that depends on number value
	 * of percent. Observe contract.
	 * <ul>
	 * <li>if percent == 0 ~ unknown, inifinite progress</li>
	 * <li>0 - 1, determinate progress</li>
	 * <li>if percent == -1 or other negative ~ process not started, not used at
	 * this time.</li>
	 * </ul>
	 * 
	 * @param percent
	 * @param message
	 *            - If non null, will set to progress bar and message label.
	 */
	protected void setPercent(double percent, String message)
	{
		if (message == null)
		{
			message = "";
		}

		// Values above 1 and NaN fail both tests and fall to the last branch, as negatives do.
		if (percent > 0 && percent <= 1)
		{
			// For example, 0.456 gives 45.6, which the cast truncates to 45; 1.0 gives 100.
			int iPercent = (int) (percent * 100);

			progressBar.setIndeterminate(false);
			if (!progressBar.isVisible())
			{
				progressBar.setVisible(true);
			}
			progressBar.setValue(iPercent);
			progressBar.setStringPainted(true);
			setMessage(message);
		}
		else if (percent == 0)
		{
			// Zero means unknown progress; string painting stays as the last call set it.
			progressBar.setIndeterminate(true);
			if (!progressBar.isVisible())
			{
				progressBar.setVisible(true);
			}
			setMessage(message);
		}
		else
		{
			// One of the not-initialized states, e.g. -1
			progressBar.setIndeterminate(false);
			// This branch does not write the message, so the label keeps its earlier text.
			progressBar.setValue(100);
			progressBar.setStringPainted(false);
			if (progressBar.isVisible())
			{
				progressBar.setVisible(false);
			}
		}

	}

	/**
	 * Update the UI/button/text states to correspond with the state of the
	 * given taskId. May be null or no mesh.
	 */
	protected void refreshFromTask()
	{
		// A null id skips the manager lookup; a task the manager no longer has resets the
		// components.
		TaskPercent task = taskId == null ? null : taskManager.getTask(taskId);
		if (task == null)
		{
			// Task no longer exists
			resetComponents();
		}
		else
		{
			// Percent stays 0, which is indeterminate, unless the task is processing. setState
			// runs second and can then override visibility; state 5, for example, hides the bar
			// again.
			double percent = 0d;
			if (task.isProcessing())
			{
				percent = task.getPercent();
			}
			setPercent(percent, null);
			int state = task.getState();
			setState(state, null);
	
		}
	}

	/**
	 * Event values are copied into final fields, and the widget work is deferred to the event
	 * dispatch thread, so events fired from other threads do not touch components directly.
	 */
	class MyTaskManagerListener extends TaskManagerAdapter
	{
		@Override
		public void taskProgressUpdated(String taskId, double percent,
				final String mesg)
		{
			if (taskId == null)
			{
				// Updates without an id are ignored
				return;
			}
			// The id is compared when the event arrives, not when the Runnable runs, so an update
			// queued just before setTaskId changes the id is still applied to the display.
			if (taskId.equals(ReusableTaskPanel.this.taskId))
			{
				final double pctFinal = percent;
				SwingUtilities.invokeLater(new Runnable()
				{
					final double percent = pctFinal;

					@Override
					public void run()
					{
						ReusableTaskPanel.this.setPercent(percent, mesg);
					}
				});
			}
		}

		@Override
		public void taskStateChanged(String taskId, int state, String mesg)
		{
			if (taskId == null)
			{
				// Updates without an id are ignored
				return;
			}
			if (taskId.equals(ReusableTaskPanel.this.taskId))
			{
				final int stateFinal = state;
				final String mesgFinal = mesg;
				SwingUtilities.invokeLater(new Runnable()
				{
					final int state = stateFinal;
					final String mesg = mesgFinal;

					@Override
					public void run()
					{

						ReusableTaskPanel.this.setState(state, mesg);
					}
				});
			}
		}
	}

	class CancelListener implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent aEvent)
		{
			// Sends the current taskId to the manager; it is null if no task has been set.
			taskManager.requestCancel(taskId);
		}

	}

}
