package jpl.mipl.mars.viewer.finder.mission.nsyt;

import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

public class NsytUnderlySelector extends SurrogateUnderlySelector {
    NsytImageFileFinder _nsytFinder;

    public NsytUnderlySelector(NsytImageFileFinder nsytFinder) {
        super(nsytFinder);

        _nsytFinder = nsytFinder;
    }

    @Override
    protected String getSurrogateOverlayId(Object target) {
        // We do a more custom case of the underlying target, in order
        // to do a better (stricter) matching
        String targetStr = target.toString();
        String surrogateOvId = null;
        
        String targetOverlayId = _nsytFinder.getOverlayId(targetStr);

        // If no matching overlay, we're done
        if (targetOverlayId != null) {
            // Look for the underlying's special flag
            String specFlagFromFinder = _nsytFinder.extractSpecialFlag(targetStr);
            // Look for the special flag in the target's OV id (its last character)
            int indexOfInterest = targetOverlayId.length() - 1;
            String specFlagFromOvId = targetOverlayId.substring(indexOfInterest, indexOfInterest+1);
            
            if (specFlagFromOvId.equals(specFlagFromFinder)) {
                // Strip off the special flag, and append an underscore
                String partA = targetOverlayId.substring(0, indexOfInterest);
                surrogateOvId = partA + "_";
            }
        }
        
        return surrogateOvId;
        
    }
}
