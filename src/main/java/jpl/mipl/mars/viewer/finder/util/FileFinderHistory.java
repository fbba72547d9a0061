/*
 * Keeps a bounded, most-recent-last list of finder type and root pairs, converts it to and from
 * text through parse and encode, and notifies registered listeners of changes. addEntry appends
 * each new pair at the end after trimming old ones and removing equal ones, so index 0 is the
 * oldest and the last index the newest. The query methods walk the list in that order and reverse
 * it to report newest first. Access to the list is guarded by locking on the list itself, and both
 * mutators call emitChangeEvent while holding that lock.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FileFinderHistory {
	public static final int maxHistory = 24;
	
	public static final String lineSep = "!";  //separates type and root within one line
	
	protected List<Entry> entryList;
	
	protected List<FileFinderHistoryChangeListener> listeners;
	
	private static FileFinderHistory __INSTANCE;
	
	/**
	 * parse
	 * format of text is type!rootPath (separated by our lineSep and all on one line)
	 * Each entry in the history is on a separate line.
	 */
	public static FileFinderHistory parse(String text) {
		FileFinderHistory history = new FileFinderHistory();
		
		String[] lines = text.split("\\p{Space}");
		for ( String line : lines ) {
			String[] parts = line.split(lineSep);
			if ( parts.length < 2 ) {
				continue;
			}
			String type = parts[0];
			String root = parts[1];
			history.addEntry(type, root);
		}
		
		return history;
	}
	
	public static String encode(FileFinderHistory history) {
		int size = history.getSize();
		if ( size == 0 ) {
			return "";
		}
		String type, root, line;
		StringBuffer buffer = new StringBuffer();

		// Holding the list lock keeps the size fixed for the loop; getType and getRoot take the
		// same lock again, which Java's reentrant monitors allow.
		synchronized(history.entryList) {
			for ( int i = 0; i < size; i++ ) {
				type = history.getType(i);
				root = history.getRoot(i);
				line = type + lineSep + root;
				buffer.append(line).append("\n");
			}
		}
		
		return buffer.toString();
	}

	public FileFinderHistory() {
		init();
	}

	public synchronized void addFileFinderHistoryChangeListener(FileFinderHistoryChangeListener l) {
		if ( !listeners.contains(l) ) {
			listeners.add(0, l);  //add to front so the newest listener is notified first
		}
	}
	
	public synchronized void removeFileFinderHistoryChangeListener(FileFinderHistoryChangeListener l) {
		if ( listeners.contains(l) ) {
			listeners.remove(l);
		}
	}
	
	/**
	 * Runs with this object's monitor held, and addEntry and clear also hold the entry list lock
	 * when they call it, so listeners are notified synchronously in list order.
	 */
	protected synchronized void emitChangeEvent() {
		Iterator<FileFinderHistoryChangeListener> it = listeners.iterator();
		while ( it.hasNext() ) {
			it.next().historyChanged();
		}
	}
	
	protected void init() {
		entryList = new ArrayList<Entry>();
		listeners = new Vector<FileFinderHistoryChangeListener>();
	}
	
	public void addEntry(String type, String root) {
		// Null parts are rejected here, which is what lets the query methods call equals on an
		// entry's type without a null check.
		if ( type != null && root != null ) {
			Entry newEntry = new Entry(type, root);
			synchronized(entryList) {
				// Removes the oldest entries until there is room for one more, so the size never
				// exceeds maxHistory.
				while ( entryList.size() >= maxHistory ) {
					entryList.remove(0);
				}
				// Equality is by type and root, so re-adding a pair moves it to the newest
				// position instead of storing it twice.
				while ( entryList.contains(newEntry) ) {
					entryList.remove(newEntry);
				}
				entryList.add(newEntry);
				this.emitChangeEvent();
			}
		}
	}
	
	public int getSize() {
		int size;
		synchronized(entryList) {
			size = entryList.size();
		}
		return size;
	}
	
	public String getRoot(int index) {
		synchronized(entryList) {
			// An out-of-range index gives null rather than an exception, and callers must handle
			// that.
			if ( index < 0 || index >= entryList.size() ) {
				return null;
			}
			return entryList.get(index).root;
		}
	}
	
	public String getType(int index) {
		synchronized(entryList) {
			if ( index < 0 || index >= entryList.size() ) {
				return null;
			}
			return entryList.get(index).type;
		}		
	}
	
	public void clear() {
		synchronized(entryList) {
			entryList.clear();
			emitChangeEvent();
		}
	}
	
	/**
	 * getRecentRoots
	 * @return a List<String> of the root directories/urls in the history
	 * The list is ordered by most recent first in index position 0, etc.
	 */
	public List<String> getRecentRoots() {
		List<String> curList = new ArrayList<String>();
		synchronized(entryList) {
			Iterator<Entry> it = entryList.iterator();
			Entry entry;
			String curRoot;
			// Iterating oldest to newest while inserting at index 0 reverses the order; a repeated
			// root keeps the slot of its first sighting, so roots A, B, A give [B, A].
			while ( it.hasNext() ) {
				entry = it.next();
				curRoot = entry.root;
				if ( !curList.contains(curRoot) ) {
					curList.add(0, curRoot);
				}
			}
		}
		
		return curList;
	}
	
	public List<String> getRecentRoots(String type) {
		List<String> curList = new ArrayList<String>();
		List<String> otherList = new ArrayList<String>();
		
		synchronized(entryList) {
			Iterator<Entry> it = entryList.iterator();
			Entry entry;
			String curRoot, curType;
			
			while ( it.hasNext() ) {
				entry = it.next();
				curType = entry.type;
				
				// Roots of the requested type go in the first group and roots of other types in
				// the second, and the first group is placed ahead of the second in the result.
				if ( curType.equals(type) ) {
					curRoot = entry.root;
					if ( !curList.contains(curRoot) ) {
						curList.add(0, curRoot);
					}
				} else {
					curRoot = entry.root;
					if ( !curList.contains(curRoot) ) {
						otherList.add(0, curRoot);
					}					
				}
			}
		}
		
		List<String> list = new ArrayList<String>();
		for ( String entry : curList ) {
			list.add(entry);
		}
		for ( String entry : otherList ) {
			list.add(entry);
		}
		
		return list;
	}
	
	protected List<String> getRecentTypes() {
		List<String> curList = new ArrayList<String>();
		synchronized(entryList) {
			Iterator<Entry> it = entryList.iterator();
			Entry entry;
			String curType;
			while ( it.hasNext() ) {
				entry = it.next();
				curType = entry.type;
				if ( !curList.contains(curType) ) {
					curList.add(0, curType);
				}
			}
		}
		
		return curList;
	}
	
	public String getRecentRootForType(String type) {
		if ( type == null ) {
			return null;
		}
		String associatedRoot = null;
		Entry curEntry;
		String curType;

		synchronized(entryList) {
			int size = entryList.size();
			// Scans backward from the newest entry and stops at the first match, so the result is
			// the most recently added root for that type, or null if there is none.
			for ( int i = size - 1; i >= 0 && associatedRoot == null; i-- ) {
				curEntry = entryList.get(i);
				curType = curEntry.type;
				if ( type.equals(curType) ) {
					associatedRoot = curEntry.root;
				}
			}
		}
		
		return associatedRoot;
	}

	/**
	 * An immutable type and root pair; equals requires both fields to match, and an entry whose
	 * own type or root is null equals nothing.
	 */
	class Entry {
		final String type;
		final String root;
		
		public Entry(String type, String root) {
			this.type = type;
			this.root = root;
		}
		
		@Override
		public boolean equals(Object o) {
			if ( !(o instanceof Entry) ) {
				return false;
			}
			
			Entry other = (Entry)o;
			
			if ( type != null && type.equals(other.type) ) {
				if ( root != null && root.equals(other.root) ) {
					return true;
				}
				return false;
			}
			
			return false;
		}
	}
}
