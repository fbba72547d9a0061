package jpl.mipl.mars.viewer.finder.util;

import java.util.Comparator;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Composite image comparator class. Will attempt to dispatch (
 * {@link MarsImageFileFinder#getImageComparator()}) to appropriate
 * subordinate comparator if possible; otherwise uses
 * {@link DispatchableImageComparator#defaultComparator} to perform comparison.
 * <p>
 * Dispatch to a subordinate comparator happens only when both paths match
 * the same file finder and that finder supplies a comparator.
 * 
 * @see DefaultImageComparator
 *
 */
public class DispatchableImageComparator implements Comparator {

    DispatchableMarsImageFileFinder wrappedFinder;

    DefaultImageComparator defaultComparator = null;

    public DispatchableImageComparator(DispatchableMarsImageFileFinder finder) {
        wrappedFinder = finder;
        defaultComparator = new DefaultImageComparator();
    }

    /* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
    public int compare(Object o1, Object o2) {
        if ((!(o1 instanceof String)) || (!(o2 instanceof String))) {
            return defaultComparator.compare(o1, o2);
        }
        String str1 = o1.toString();
        String str2 = o2.toString();
        MarsImageFileFinder finder1 = wrappedFinder.getMatchingFileFinder(str1);
        MarsImageFileFinder finder2 = wrappedFinder.getMatchingFileFinder(str2);
        // use delegation if possible, but TODO: need to more carefully
        // consider the possibility of seeing conceptually equivalent  
        // FileFinders as being different.
        if (finder1 == finder2 && finder1 != null) {
            // Since both paths match the same filefinder, so can dispatch
            // directly by using Comparator of that (underlying) filefinder   
            Comparator targetComparator = finder1.getImageComparator();
            if (targetComparator != null) {
                return targetComparator.compare(o1, o2);
            }
        }
        return defaultComparator.compare(o1, o2);
    }
}
