/*
 * Holds the parameters for a request tied to one EdrGroup. Its id comes from a counter separate
 * from EdrQuery's, so an RdrQuery and an EdrQuery can carry the same id number.
 */
package jpl.mipl.mars.viewer.api;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class RdrQuery {

	protected EdrGroup _edrGroup;
	private static int[] __uniqueId = new int[1];
	protected final int _id;
	protected Map _parameters;
	protected long _creationTime;
	protected int _solValue;

	public RdrQuery(EdrGroup edrGroup) {
		_edrGroup = edrGroup;
		_id = getNextId();
		_creationTime = System.currentTimeMillis();
		_parameters = new Hashtable();
		// Integer.MIN_VALUE marks the sol as not set.
		_solValue = Integer.MIN_VALUE;
	}

	public EdrGroup getEdrGroup() {
		return _edrGroup;
	}

	public int getId() {
		return _id;
	}

	public void setParameter(String name, Object value) {
		if (name != null) {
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

	/**
	 * Merges into the existing parameters. Entries with null values are skipped rather than
	 * removing the name, keys absent from newParams stay, and a null map changes nothing.
	 */
	public void setParameters(Map newParams) {
		if (newParams == null) {
			return;
		}
		Iterator keyIt = newParams.keySet().iterator();
		while (keyIt.hasNext()) {
			Object key = keyIt.next();
			Object val = newParams.get(key);
			if (val != null) {
				_parameters.put(key, val);
			}
		}
	}

	public Map getParameters() {
		// Returns a copy, so the caller's changes do not reach this query's parameters.
		Map copy = new Hashtable(_parameters);
		return copy;
	}

	private static int getNextId() {
		int id;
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
