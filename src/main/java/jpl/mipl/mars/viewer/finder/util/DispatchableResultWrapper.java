/*
 * Hands result wrapping to the sub-finder that owns a result's EDR group. getFileFinder walks the
 * request's EDR group and picks the sub-finder that matches the first entry any sub-finder
 * accepts. wrapResult then uses that finder's wrapper. It returns the target unchanged when there
 * is no request, group, matching finder or wrapper.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.Iterator;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;

public class DispatchableResultWrapper implements MissionResultWrapper {

    DispatchableMarsImageFileFinder finder;

    public DispatchableResultWrapper(DispatchableMarsImageFileFinder combinedFinder) {
        finder = combinedFinder;
    }

    public RdrResult wrapResult(RdrResult target, PropertyManager model) {
        // This local shadows the field: it holds the matched sub-finder, not the combined one.
        MarsImageFileFinder finder = getFileFinder(target);
        if (finder != null) {
            MissionResultWrapper wrapper = finder.getResultWrapper();
            if (wrapper != null) {
                return wrapper.wrapResult(target, model);
            }
        }
        return target;
    }

    protected MarsImageFileFinder getFileFinder(RdrResult target) {
        RdrQuery request = target.getRequest();
        MarsImageFileFinder subFinder = null;
        if (request != null) {
            EdrGroup group = request.getEdrGroup();
            if (group != null) {
                // use the sub-finder of the first edr entry that matches one
                Iterator it = group.iterator();
                while (it.hasNext() && subFinder == null) {
                    // Entries are matched by their string form. The loop ends at the first entry
                    // that yields a finder, so later entries are not consulted.
                    String value = it.next().toString();
                    subFinder = finder.getMatchingFileFinder(value);
                }
            }
        }
        return subFinder;
    }
}
