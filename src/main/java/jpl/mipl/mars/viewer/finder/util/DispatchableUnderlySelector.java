package jpl.mipl.mars.viewer.finder.util;

import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.UnderlySelector;

/**
 * 
 * Composite class works by dispatching entire list of entries (each of which is 
 * a file path representing an image of the same product type) to the
 * UnderlySelector of the FileFinder which matches the first element of the List
 * (see {@link DispatchableMarsImageFileFinder#getMatchingFileFinder(String)}).
 * <p>
 * The entries are not decomposed and dispatched individually; the whole list
 * goes to one selector.
 * 
 * @see UnderlySelector
 * 
 *
 */
public class DispatchableUnderlySelector implements UnderlySelector {

    protected DispatchableMarsImageFileFinder info;

    public DispatchableUnderlySelector(DispatchableMarsImageFileFinder finder) {
        info = finder;
        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initializers.
        init();
    }

    protected void init() {
    }

    /**
	 * Finds the selector of the file finder matching the first entry.
	 * @param edrs
	 * @return the matching UnderlySelector, or null if none
	 */
    protected UnderlySelector getAppropriateSelector(List<Object> edrs) {
        UnderlySelector match = null;
        if (edrs != null && !edrs.isEmpty()) {
            Object lookupObj = edrs.get(0);
            if (lookupObj != null) {
                // Only the first entry's toString() picks the finder, so entries should be paths
                // or objects whose string form is the path.
                String lookup = lookupObj.toString();
                MarsImageFileFinder finder = info.getMatchingFileFinder(lookup);
                //dispatch to UnderlySelector associated with this finder
                if (finder != null) {
                    match = finder.getUnderlySelector();
                }
            }
        }
        return match;
    }

    public Object select(List<Object> edrs) {
        UnderlySelector selector = getAppropriateSelector(edrs);
        if (selector != null) {
            // The whole list goes to one selector, including later entries that a different finder
            // would match.
            return selector.select(edrs);
        }
        // Null when the list is null or empty, its first entry is null, or no finder or selector
        // matches.
        return null;
    }

    public Object select(List<Object> edrs, Object refSrcType) {
        UnderlySelector selector = getAppropriateSelector(edrs);
        if (selector != null) {
            return selector.select(edrs, refSrcType);
        }
        return null;
    }
}
