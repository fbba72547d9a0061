package jpl.mipl.mars.viewer.mesh.antilles.task;

/**
 * Listener that a task panel holds for actions on its task.
 */
public interface TaskActionListener
{
}
