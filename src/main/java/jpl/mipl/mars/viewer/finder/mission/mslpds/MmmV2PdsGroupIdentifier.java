package jpl.mipl.mars.viewer.finder.mission.mslpds;

import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmV2GroupIdentifier;

/**
 * Groups MMM V2 PDS products; they are named as the MMM V2 operations
 * products are.
 */
public class MmmV2PdsGroupIdentifier extends MmmV2GroupIdentifier {

    public MmmV2PdsGroupIdentifier(MmmV2PdsImageFileFinder finder) {
        super(finder);
    }
}
