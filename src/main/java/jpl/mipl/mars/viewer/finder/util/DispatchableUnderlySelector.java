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
        init();
    }

    protected void init() {
    }

    /**
	 * Finds the selector of the file finder matching the first entry.
	 * @param eusp
	 * @return the matching UnderlySelector, or null if none
	 */
    protected UnderlySelector getAppropriateSelector(List<Object> eusp) {
        UnderlySelector match = null;
        if (eusp != null && !eusp.isEmpty()) {
            Object lookupObj = eusp.get(0);
            if (lookupObj != null) {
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

    public Object select(List<Object> eusp) {
        UnderlySelector selector = getAppropriateSelector(eusp);
        if (selector != null) {
            return selector.select(eusp);
        }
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
