package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/**
 * Identifies MMM v1.x.x groups according to version policy.
 */
public class MmmV1GroupIdentifier implements GroupIdentifier {

    /**
     * Link back to the finder this identifier was created for.
     */
    protected MarsImageFileFinder finder;
    
    /**
     * Construct with finder.
     * 
     * @param finder Finder that provides services to query name correctly.
     */
    public MmmV1GroupIdentifier(MarsImageFileFinder finder) {
        this.finder = finder;
    }
    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.util.GroupIdentifier#getGroupId(java.lang.String)
     */
    @Override
    public String getGroupId(String filename) {
        String seqId = "";
        
        // Names of 32 characters or fewer all get the empty id, so they fall into one group.
        if (filename.length() > 32) {
            // the sequence id sits at a fixed offset from the end of the name
            int startIndex = filename.length()-21;
            int endIndex = filename.length()-11;
            seqId = filename.substring(startIndex, endIndex);
        }
        
        return seqId;
    }

}
