package jpl.mipl.mars.viewer.finder.util;

/**
 * Told when the entries of a FileFinderHistory change.
 */
public interface FileFinderHistoryChangeListener {

	public void historyChanged();
}
