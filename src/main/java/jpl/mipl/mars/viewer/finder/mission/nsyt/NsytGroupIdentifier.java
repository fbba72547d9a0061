package jpl.mipl.mars.viewer.finder.mission.nsyt;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/**
 * GroupIdentifier for nsytImageFileFinder
 */
public class NsytGroupIdentifier
        implements GroupIdentifier
{
    protected NsytImageFileFinder finder;
    
    public NsytGroupIdentifier(NsytImageFileFinder finder)
    {
        this.finder = finder;
    }
    
    /**
     * A group id is unique for the following groups:
     *  - Instrument id
     *  - Stereo id
     *  - Epoch
     *  - Sol
     *  - Mesh id
     *  - Sequence id
     *   
     * @param filename product file name
     * @return the group id
     */
    public String getGroupId(String filename)
    {
         String instrumentId = finder.extractInstrumentId(filename);
        String stereoId = finder.extractStereoId(filename);
        String epoch = finder.extractEpoch(filename);
        String sol = finder.extractSol(filename);
        String meshId = finder.extractMeshId(filename);
        String sequenceId = finder.extractSequenceId(filename);
        
        if ("000".equals(stereoId))
        {
            String sclk = finder.extractSclk(filename);
            String eye = finder.extractEye(filename);
            // mono-eye images get the eye and sclk string added to stereo id.
            stereoId += eye + sclk;
        }
        
        String groupId = instrumentId + stereoId + epoch + sol + meshId + sequenceId;
        return groupId;
    }
    

}
