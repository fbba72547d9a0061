package jpl.mipl.mars.viewer.finder.util;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * This class contains convenient methods for converting collections
 * associated with the configured image type data structures
 * 
 * @see MarsImageFileFinder
 * 
 *
 */
public class FileFinderCollectionUtil {

    /**
	 * Extracts the image types of the given paths.
	 * 
	 * @param finder
	 * @param imgPaths
	 * @param type
	 * @return sorted, distinct upper-case image types
	 */
    public static List extractImageTypes(MarsImageFileFinder finder, List imgPaths, short type) {
        TreeSet<String> set = new TreeSet<String>();
        List<String> list = new Vector<String>();
        int size = imgPaths.size();
        String entry = null;
        for (int i = 0; i < size; i++) {
            entry = (String) imgPaths.get(i);
            entry = finder.extractImageType(entry, type);
            set.add(entry.toUpperCase());
        }
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }
}
