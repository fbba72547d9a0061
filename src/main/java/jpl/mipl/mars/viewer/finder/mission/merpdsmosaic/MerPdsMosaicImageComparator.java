package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicImageComparator;

/**
 * Orders MER PDS mosaic products by the rules of the MER mosaics, whose
 * names they share.
 */
public class MerPdsMosaicImageComparator extends MerMosaicImageComparator
{
    public MerPdsMosaicImageComparator(MerPdsMosaicImageFileFinder finder)
    {
        super(finder);
    }
}
