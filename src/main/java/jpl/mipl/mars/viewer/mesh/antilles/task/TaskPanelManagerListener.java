/*
 * Forwards progress and state events for one task id to a TaskPanel and ignores events for other
 * ids, as well as add, remove and overall-total events.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

public class TaskPanelManagerListener implements TaskManagerListener
{
	TaskPanel target;
	String targetId;
	public TaskPanelManagerListener(TaskPanel target)
	{
		this.target = target;
		// The id is read once here, so it must be set on the panel first; a null id makes the
		// later equals calls throw.
		targetId = target.getTaskId();
	}

	@Override
	public void taskAdded(String taskId)
	{
	}

	@Override
	public void taskRemoved(String taskId)
	{
	}

	@Override
	public void taskProgressUpdated(String taskId, double percent, String mesg)
	{
		if (targetId.equals(taskId))
		{
			target.update(percent, mesg);
		}
	}

	@Override
	public void taskStateChanged(String taskId, int state, String mesg)
	{
		if (targetId.equals(taskId))
		{
			target.setState(state, mesg);
		}
	}

	@Override
	public void tasksUpdated(double percent, String mesg)
	{
		// Overall totals are not tracked per id
	}

}
