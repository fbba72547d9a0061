package jpl.mipl.mars.viewer.mesh.antilles.task;

/**
 * Told by the task manager when tasks come, go and progress.
 */
public interface TaskManagerListener
{
	public void taskAdded(String taskId);

	public void taskRemoved(String taskId);

	public void taskProgressUpdated(String taskId, double percent, String mesg);

	public void taskStateChanged(String taskId, int state, String mesg);

	/** Progress of all tasks together. */
	public void tasksUpdated(double percent, String mesg);
}
