package jpl.mipl.mars.viewer.mesh.antilles.task;

/**
 * Told by a task when its percentage or its state changes.
 */
public interface TaskPercentListener
{
	public void percentChanged(String id, double percent, String mesg);

	public void stateChanged(String id, int state, String mesg);
}
