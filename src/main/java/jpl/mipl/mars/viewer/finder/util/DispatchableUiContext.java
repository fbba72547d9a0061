/*
 * Presents one UI context over all sub-finders of a DispatchableMarsImageFileFinder. The filter
 * name is computed once at construction: if the non-null filter names of the sub-finders reduce to
 * a single value, that value is used; otherwise it is "Combined". Queries about one image path
 * find the sub-finder matching that path and pass the question to its UI context.
 * getTypeLongDisplay returns null for every path.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;

/**
 * This implementation of MissionSpecUiContext uses the 
 * MissionSpecUiContext of the filefinder matching each
 * requested image path.
 *
 */
public class DispatchableUiContext implements MissionSpecUiContext {

    /**
     * The combined finder, used both to list sub-finders in init and to pick the matching one for
     * each path.
     */
    DispatchableMarsImageFileFinder info;

    /**
	 * The filter name shared by all underlying finders, or
	 * DEFAULT_FILTER_NAME if they differ
	 */
    protected String filterName;

    protected static final String DEFAULT_FILTER_NAME = "Combined";

    public DispatchableUiContext(DispatchableMarsImageFileFinder finder) {
        info = finder;
        init();
    }

    protected void init() {
        //check to see if filterName same for all underlying finders
        Set<String> collectedFilterNames = new HashSet<String>();
        MarsImageFileFinder[] finders = info.getFileFinders();
        for (int i = 0, length = finders.length; i < length; i++) {
            MarsImageFileFinder finder = finders[i];
            MissionSpecUiContext uiCtx = finder.getUIContext();
            String filtName = uiCtx.getFilterName();
            // Null names are ignored, so a sub-finder without a filter name does not force the
            // default.
            if (filtName != null) {
                collectedFilterNames.add(filtName);
            }
        }
        // Examples: names {A, A, null} reduce to {A}, giving A; {A, B} gives Combined; all null
        // leaves the set empty and also gives Combined.
        if (collectedFilterNames.size() == 1) {
            Iterator<String> it = collectedFilterNames.iterator();
            this.filterName = it.next();
        } else {
            // use default filter-name
            this.filterName = DEFAULT_FILTER_NAME;
        }
    }

    public String getTypeShortDisplay(String imgPath) {
        // The sub-finder is looked up again on each call, so paths from different missions reach
        // different UI contexts.
        MarsImageFileFinder finder = info.getMatchingFileFinder(imgPath);
        MissionSpecUiContext uiContext = finder.getUIContext();
        return uiContext.getTypeShortDisplay(imgPath);
    }

    public String getTypeLongDisplay(String imgPath) {
        // Always null, whatever the path; no sub-finder is consulted.
        return null;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getFilterEntry(String imagePath) {
        MarsImageFileFinder finder = info.getMatchingFileFinder(imagePath);
        MissionSpecUiContext uiContext = finder.getUIContext();
        return uiContext.getFilterEntry(imagePath);
    }

    public String getSupplementalDescription(String imagePath) {
        MarsImageFileFinder finder = info.getMatchingFileFinder(imagePath);
        MissionSpecUiContext uiContext = finder.getUIContext();
        return uiContext.getSupplementalDescription(imagePath);
    }
}
