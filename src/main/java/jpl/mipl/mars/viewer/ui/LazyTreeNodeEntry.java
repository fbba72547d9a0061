package jpl.mipl.mars.viewer.ui;

/**
 * User object of a tree node whose children are loaded only when the
 * node is expanded.  It keeps the name shown in the tree and the index
 * of the entry that the extractor loads.
 */
public class LazyTreeNodeEntry {

	protected String name;
	protected int index;

	public LazyTreeNodeEntry(String name, int index) {
		this.name = name;
		this.index = index;
	}

	/**
	 * @return the index of the entry to load, -1 if none
	 */
	public int getIndex() {
		return index;
	}

	public String toString() {
		return name;
	}
}
