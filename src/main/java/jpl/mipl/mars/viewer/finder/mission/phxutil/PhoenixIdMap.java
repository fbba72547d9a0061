/*
 * Groups image entries under id strings: each id keys a hash set of Entry objects, which
 * getCollectionFor creates on first use and addEntry fills, and getIds and getEntries read back as
 * arrays. Entry equality and hashing depend only on name, so an id holds at most one entry per
 * name, and the set keeps whichever entry with that name arrived first.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A Map of Sets of Entries for Phoenix Image Ids.
 */
public class PhoenixIdMap {
	
	Map<String, Set<Entry>> lookup;

	public PhoenixIdMap() {
		init();
	}

	protected void init() {
		//lookup map of id to Set<Entry>
		lookup = new HashMap<String, Set<Entry>>();
	}

	/**
	 * Adds an entry for the given id.
	 * Does not add dupes for the same filename.
	 */
	public void addEntry(String id, Entry entry) {
		// A null id or entry is dropped silently, so nothing is ever stored under a null key.
		if ((id == null) || (entry == null)) {
			return;
		}
		Set<Entry> collection = getCollectionFor(id);
		collection.add(entry);
	}

	/**
	 * Creates and registers an empty set for an unseen id, so that id appears in getIds even if
	 * nothing is added to it afterwards.
	 */
	protected Set<Entry> getCollectionFor(String id) {
		Set<Entry> list = null;
		if (id == null) {
			return list;
		}
		list = lookup.get(id);
		if (list == null) {
			list = new HashSet<Entry>();
			lookup.put(id, list);
		}
		return list;
	}

	public String[] getIds() {
		String[] keyArray = new String[0];
		Set<String> keys = lookup.keySet();
		keyArray = keys.toArray(keyArray);
		return keyArray;
	}

	public Entry[] getEntries(String id) {
		Entry[] entryArray = new Entry[0];
		Set<Entry> entries = lookup.get(id);
		entryArray = entries.toArray(entryArray);
		return entryArray;
	}
	
	/**
	 * Fields other than name are ignored by equals and hashCode: two entries named "a" with
	 * different paths count as one.
	 */
	class Entry {
		String name;
		String path;
		String instr;
		int eyeType;
		int projType;
		int sizeType;
		int geoType;
		
		public Entry(String path, String name, String instr, int eye, int proj, int size, int geo) {
			this.path = path;
			this.name = name;
			this.instr = instr;
			this.eyeType = eye;
			this.projType = proj;
			this.sizeType = size;
			this.geoType = geo;
		}
		
		public Entry(String name) {
			this.name = name;
		}
		
		@Override
		public boolean equals(Object other) {
			if (other == null) {
				return false;
			}
			if (this == other) {
				return true;
			}
			if (!(other instanceof Entry)) {
				return false;
			}
			Entry otherEntry = (Entry) other;
			if (this.name.equals(otherEntry.name)) {
				return true;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return this.name.hashCode();
		}
		
		@Override
		public String toString() {
			return this.name;
		}
	}
}
