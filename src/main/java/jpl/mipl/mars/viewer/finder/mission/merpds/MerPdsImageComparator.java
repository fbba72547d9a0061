package jpl.mipl.mars.viewer.finder.mission.merpds;

import jpl.mipl.mars.viewer.finder.mission.mer.MerImageComparator;

/**
 * Orders MER PDS products.  PDS products are named as the MER operations
 * products are, so the MER rules apply as they are.
 */
public class MerPdsImageComparator extends MerImageComparator
{
    public MerPdsImageComparator(MerPdsImageFileFinder finder)
    {
        super(finder);
    }
}
