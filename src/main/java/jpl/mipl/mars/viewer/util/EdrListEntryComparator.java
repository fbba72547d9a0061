/*
 * Orders EdrListEntry objects by one of three modes fixed at construction: display string, group
 * file modification time, or group SCLK string. compare dispatches on the mode. It returns 0,
 * treating the entries as equal, when either argument is not an EdrListEntry or the mode is
 * unrecognised.
 */
package jpl.mipl.mars.viewer.util;

import java.util.Comparator;

public class EdrListEntryComparator implements Comparator {
    public static final int SORT_MODE_NAME = 0;
    public static final int SORT_MODE_MODTIME = 1;
    public static final int SORT_MODE_SCLK = 2;
    protected int _mode = SORT_MODE_NAME;

    public EdrListEntryComparator() {
        this(EdrListEntryComparator.SORT_MODE_NAME);
    }

    public EdrListEntryComparator(int mode) {
        _mode = mode;
    }

    public int compare(Object obj1, Object obj2) {
        if(!(obj1 instanceof EdrListEntry) ||
           !(obj2 instanceof EdrListEntry)) {
            return(0);
        }

        EdrListEntry entry1 = (EdrListEntry)obj1;
        EdrListEntry entry2 = (EdrListEntry)obj2;

        if(_mode == EdrListEntryComparator.SORT_MODE_MODTIME) {
            return(compareModTime(entry1, entry2));
        }
        else if(_mode == EdrListEntryComparator.SORT_MODE_NAME) {
            return(compareName(entry1, entry2));
        }
        else if(_mode == EdrListEntryComparator.SORT_MODE_SCLK) {
            return(compareSclk(entry1, entry2));
        }

        return(0);
    }

    /**
     * The order follows the text each entry's toString returns.
     */
    protected int compareName(EdrListEntry entry1, EdrListEntry entry2) {
        return(entry1.toString().compareTo(entry2.toString()));
    }

    /**
     * The long difference is clamped to -1, 0 or 1 rather than cast to int, which could flip the
     * sign for large gaps.
     */
    protected int compareModTime(EdrListEntry entry1, EdrListEntry entry2) {
        long diff = entry1.getEdrGroup().getFileModTime() -
            entry2.getEdrGroup().getFileModTime();
        if(diff < 0) return(-1);
        else if(diff > 0) return(1);

        return(0);
    }

    /**
     * A null SCLK sorts before a non-null one. Otherwise the strings compare lexicographically, so
     * 100 sorts before 99.
     */
    protected int compareSclk(EdrListEntry entry1, EdrListEntry entry2) {
        String sclk1 = entry1.getEdrGroup().getSclk();
        String sclk2 = entry2.getEdrGroup().getSclk();

        if(sclk1 == null && sclk2 == null) {
            return(0);
        }
        else if(sclk1 != null && sclk2 == null) {
            return(1);
        }
        else if(sclk1 == null && sclk2 != null) {
            return(-1);
        }

        return(sclk1.compareTo(sclk2));
    }
}
