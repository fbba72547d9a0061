package jpl.mipl.mars.viewer.finder.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders image paths when no mission rule applies: by file name, then by
 * the whole path (so that equal names in different folders keep apart).
 * Nulls come last.
 */
public class DefaultImageComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return (o1 == null ? 1 : 0) - (o2 == null ? 1 : 0);
		}
		String path1 = o1.toString();
		String path2 = o2.toString();
		int result = getName(path1).compareTo(getName(path2));
		if (result == 0) {
			result = path1.compareTo(path2);
		}
		return result;
	}

	protected String getName(String path) {
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		return path.substring(index + 1);
	}
}
