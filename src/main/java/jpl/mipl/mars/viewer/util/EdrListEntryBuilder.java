/*
 * Builds an EdrListEntry for a group of files by pairing the group with the first file's base name
 * and the character positions where the group's base names vary. Remote paths lose any query
 * string before comparison. The group must hold at least one file, since both steps read the first
 * element unconditionally.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrGroup;

public class EdrListEntryBuilder {
    public EdrListEntryBuilder() {
    }

    /**
     * For the sample names in main, the expression is ABCDEFG.TXT and the indices are {1, 5, 10}.
     */
    public static EdrListEntry build(EdrGroup group) {
        EdrListEntry entry = null;

        String expression = determineExpression(group);
        int[] diffArray = determineDifferences(group);

        entry = new EdrListEntry(group, expression, diffArray);

        return(entry);
    }

    /**
     * Only the iterator's first element is read, so iterator order decides which name becomes the
     * expression.
     */
    protected static String determineExpression(EdrGroup edrGroup) {
        String expr = null;

        Iterator it = edrGroup.iterator();
        String fullpath = it.next().toString();
        expr = getBasename(fullpath);

        return(expr);
    }

    /**
     * Returns the character positions at which the file names of the
     * group differ from the first file name.
     */
    protected static int[] determineDifferences(EdrGroup edrGroup) {
        int size = edrGroup.getSize();
        char[][] charArray = new char[size][];

        Iterator it = edrGroup.iterator();
        for(int i=0; i<size; i++) {
            String fullpath = it.next().toString();
            String filename = getBasename(fullpath);

            charArray[i] = filename.toCharArray();
        }

        // Comparison stops at the shortest name, so no name is indexed past its end.
        int minSize = charArray[0].length;
        for(int i=1; i<charArray.length; i++) {
            if(minSize > charArray[i].length) {
                minSize = charArray[i].length;
            }
        }

        // The array is sized to the first name. Slots from minSize upward stay false and are
        // reported as differences, so AB.TXT against AB.TX yields index 5. Extra characters in
        // names longer than the first are never reported.
        boolean[] diffArray = new boolean[charArray[0].length];
        for(int i=0; i<minSize; i++) {
            boolean sameChar = true;
            char firstStringsChar = charArray[0][i];

            // First - check for matching chars in all strings
            for(int j=1; sameChar && j<charArray.length; j++) {
                if(i >= charArray[j].length) {
                    sameChar = false;
                } else if(charArray[j][i] != firstStringsChar) {
                    sameChar = false;
                }
            }

            // True marks a position where every name agrees; only the false slots are collected
            // below.
            diffArray[i] = sameChar;
        }

        // Now count the change indices
        int count = 0;
        for(int i=0; i<diffArray.length; i++) {
            if(diffArray[i] == false) {
                count++;
            }
        }
        // Now create an array containing the indices of the
        // differences.
        int[] diffIndices = new int[count];
        int j=0;
        for(int i=0; i<diffArray.length; i++) {
            if(diffArray[i] == false) {
                diffIndices[j] = i;
                j++;
            }
        }

        return(diffIndices);
    }

    /**
     * A remote name is cut at its first '?', so IMG.VIC?x=1 becomes IMG.VIC. Local paths keep any
     * '?'.
     */
    protected static String getBasename(String fullpath) {
        String basename = FileResourceUtils.getBasename(fullpath);

        if(FileResourceUtils.isRemote(fullpath)) {
            // Remove query parameters - and any other garbage
            // that is not part of the name
            if(basename.contains("?")) {
                int index = basename.indexOf("?");
                basename = basename.substring(0, index);
            }
        }

        return(basename);
    }

    /**
     * Runs the builder on three local sample paths and prints the resulting HTML expression.
     */
    public static void main(String[] args) {
        String[] files = new String[] {
                "/Users/sample/ABCDEFG.TXT",
                "/Users/sample/AXCDEFG.TXS",
                "/Users/sample/ABCDEYG.TXR"
        };

        List list = new ArrayList();
        for(int i=0; i<files.length; i++) {
            list.add(files[i]);
        }

        EdrGroup group = new EdrGroup(null, list);
        EdrListEntry entry = build(group);

        String htmlExpr = entry.getHtmlExpression();

        System.out.println(htmlExpr);
    }
}
