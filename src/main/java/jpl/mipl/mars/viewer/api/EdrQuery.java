/*
 * Holds one query's named parameters and a sol number, plus an id taken from a process-wide
 * counter when the instance is created.
 */
package jpl.mipl.mars.viewer.api;

import java.util.Hashtable;
import java.util.Map;

public class EdrQuery {

	private static int[] __uniqueId = new int[1];

	protected final int _id = getNextId();
	protected Map  _parameters = new Hashtable();
	protected long _creationTime = System.currentTimeMillis();
	/**
	 * Integer.MIN_VALUE stands for no sol; getSol returns it until setSol is called.
	 */
	protected int _solValue = Integer.MIN_VALUE;

	public int getId() {
		return _id;
	}

	public void setParameter(String name, Object value) {
		if (name != null) {
			// A null value removes the name, because a Hashtable cannot hold nulls.
			if (value != null) {
				_parameters.put(name, value);
			} else {
				_parameters.remove(name);
			}
		}
	}

	public Object getParameter(String name) {
		Object value = null;
		if (name != null) {
			value = _parameters.get(name);
		}
		return value;
	}

	public boolean isParameterSet(String name) {
		boolean isSet = false;
		if (name != null) {
			isSet = _parameters.containsKey(name);
		}
		return isSet;
	}

	private static int getNextId() {
		int id;
		// Locking the shared array makes the read and the increment one step. Instances built on
		// different threads therefore get distinct ids, counting up from 0.
		synchronized (__uniqueId) {
			id = __uniqueId[0];
			__uniqueId[0]++;
		}
		return id;
	}

	public void setSol(int sol) {
		_solValue = sol;
	}
	
	public int getSol() {
		return _solValue;
	}
	
}
