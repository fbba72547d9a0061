package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

public class NsytMosaicGroupIdentifier
implements GroupIdentifier {

    /**
     * Pointer to hosting image file finder bean.
     */
    protected NsytMosaicImageFileFinder finder;

    /**
     * Constructor
     * @param finder Pointer to hosting image file finder bean.
     */
    public NsytMosaicGroupIdentifier(NsytMosaicImageFileFinder finder) {
      this.finder = finder;
    }

    /**
     * Inspects given Image Path, and returns a String representing a group filter,
     * built from the epoch, mosaic id, sequence id and description of the filename.
     *
     * @param filename A Image path as String
     * @return group identification string as String
     */
    @Override
    public String getGroupId(String filename) {
      String epoch = finder.extractEpoch(filename);
      String meshId = finder.extractMosaicId(filename);
      String sequenceId = finder.extractSequenceId(filename);
      // The description separates products that share epoch, mosaic
      // and sequence ids.
      String descrption = finder.extractDescription(filename);
      String groupId = epoch + meshId + sequenceId + descrption;

      return(groupId);
    }
}
