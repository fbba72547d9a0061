/*
 * Implements the TaskManagerListener callbacks with empty bodies, so subclasses such as
 * ReusableTaskPanel's listener override only the events they handle.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

/**
 * Null adapter for easy extension.
 */
public class TaskManagerAdapter implements TaskManagerListener
{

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

	}

	@Override
	public void taskStateChanged(String taskId, int state, String mesg)
	{

	}

	@Override
	public void tasksUpdated(double percent, String mesg)
	{

	}

}
