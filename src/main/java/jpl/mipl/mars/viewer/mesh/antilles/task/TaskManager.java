package jpl.mipl.mars.viewer.mesh.antilles.task;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jpl.mipl.mars.viewer.mesh.MeshManager;

public class TaskManager
{
	protected Map<String,TaskPercent> map;
	protected TaskInstanceListener sharedListener;

	// Listeners
	List<TaskManagerListener> listeners;

	public TaskManager()
	{
		init();
	}

	protected void init()
	{
		map = new Hashtable<String,TaskPercent>();
		sharedListener = new TaskInstanceListener();
		listeners = new ArrayList<TaskManagerListener>();
	}

	/**
	 * Simple getter, map likely to have been changed by time of use.
	 * 
	 * @return Copy of array of all string task ids registered.
	 */
	public String[] getAllIds()
	{
		String[] ids = new String[0];
		Set<String> set = map.keySet();
		ids = set.toArray(ids);
		return ids;
	}
	public int getSize()
	{
		return map.size();
	}
	/**
	 * @return number of tasks that are processing
	 */
	public int getSizeRunning()
	{
		int size = 0;
		for (TaskPercent taskPercent : map.values())
		{
			if (taskPercent.isProcessing())
			{
				size++;
			}
		}
		return size;
	}
	/**
	 * Return the running TaskPercent for the given id, else null if no longer
	 * exists.
	 * 
	 * @param taskId
	 * @return
	 */
	public synchronized TaskPercent getTask(String taskId)
	{
		return map.get(taskId);
	}


	/**
	 * Creates and registers a task for the given id unless one already exists,
	 * then notifies listeners and updates the totals.
	 */
	public synchronized void createNewTask(String taskId)
	{
		TaskPercent theTask = getTask(taskId);
		if (theTask != null)
		{
			// Already exists and either running or completed.
			return;
		}
		theTask = new TaskPercent(taskId);
		theTask.setListener(sharedListener);
		map.put(taskId, theTask);
		broadcastAdded(taskId);
		updateTotals();
	}

	/**
	 * Remove the given task - if exists - from our listing and
	 * notify all listeners that it was removed.
	 * @param taskId
	 */
	public synchronized void removeTask(String taskId)
	{
		TaskPercent theTask = getTask(taskId);
		if (theTask == null)
		{
			// Already removed, or was never registered
			return;
		}
		map.remove(taskId);
		broadcastRemoved(taskId);
		updateTotals();	
	}
	
	public synchronized void removeAll()
	{
		String[] taskIds = getAllIds();
		for (String taskId : taskIds)
		{
			removeTask(taskId);
		}
	}

	/**
	 * Used by widgets to cancel their own task by disabling the wedge with
	 * the same id.
	 */
	public void requestCancel(String taskId)
	{
		MeshManager meshMan =  MeshManager.getInstance();
		meshMan.disableWedge(taskId);
	}

	/**
	 * Recalc overall values whenever something changes. Report on mesg.
	 */
	protected synchronized void updateTotals()
	{
		int taskCount = 0;
		double percentTotal = 0;
		for (TaskPercent taskPercent : map.values())
		{
			taskCount++;
			percentTotal+=taskPercent.getPercent();
		}
		double combined = taskCount > 0 ? (percentTotal / taskCount) :1;
		String mesg = taskCount > 0 ? "Loading " + taskCount : "No tasks";
		broadcastTotal(combined, mesg);
	}

	/**
	 * Inner class for distributing notification from a task based on
	 * TaskPercent.Listener methods. Is single instance.
	 */
	class TaskInstanceListener implements TaskPercentListener
	{
		@Override
		public void percentChanged(String id, double percent, String mesg)
		{
			broadcastProgressChanged(id, percent, mesg);
			updateTotals();
		}
		@Override
		public void stateChanged(String id, int state, String mesg)
		{
			broadcastStateChanged(id, state, mesg);
			// Totals are updated after the state broadcast
			updateTotals();
		}
	}

	public void addListener(TaskManagerListener listener)
	{
		// Make thread-safe
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
			{
				listeners.add(listener);
			}
		}
	}

	public void removeListener(TaskManagerListener listener)
	{
		// Make thread-safe
		synchronized (listeners)
		{
			if (listeners.contains(listener))
			{
				listeners.remove(listener);
			}
		}
	}

	protected void broadcastAdded(String taskId)
	{
		// Make thread-safe
		synchronized (listeners)
		{
			for (TaskManagerListener listener : listeners)
			{
				listener.taskAdded(taskId);
			}
		}
	}

	protected void broadcastRemoved(String taskId)
	{
		// Make thread-safe
		synchronized (listeners)
		{
			for (TaskManagerListener listener : listeners)
			{
				listener.taskRemoved(taskId);
			}
		}
	}

	protected void broadcastProgressChanged(String taskId, double percent,
			String mesg)
	{
		// Make thread-safe
		synchronized (listeners)
		{
			for (TaskManagerListener listener : listeners)
			{
				listener.taskProgressUpdated(taskId, percent, mesg);
			}
		}
	}

	protected void broadcastStateChanged(String taskId, int state, String mesg)
	{
		// Make thread-safe
		synchronized (listeners)
		{
			for (TaskManagerListener listener : listeners)
			{
				
				listener.taskStateChanged(taskId, state, mesg);
			}
		}
	}

	protected void broadcastTotal(double percent, String mesg)
	{
		// Make thread-safe
		synchronized (listeners)
		{
			for (TaskManagerListener listener : listeners)
			{
				listener.tasksUpdated(percent, mesg);
			}
		}
	}
}
