package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

public class MmmV2GroupIdentifier implements GroupIdentifier {
    protected MarsImageFileFinder finder;

    public MmmV2GroupIdentifier(MarsImageFileFinder finder) {
        this.finder = finder;
    }

    /**
     * Returns the 16 characters that end 12 characters before the end of
     * the name, or an empty string for names of 32 characters or less.
     */
    public String getGroupId(String filename) {
        String groupId;
        String trackId="";
        if(filename.length()>32) {
           int startIdx=filename.length()-28;
           int endIdx=filename.length()-12;
           trackId=filename.substring(startIdx,endIdx);
        }
        groupId=trackId;
        return groupId;
    }
}
