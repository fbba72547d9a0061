/*
 * Builds a grouping key for a mosaic file by taking its filename from the finder and joining fixed
 * character ranges of it, so names that differ only in skipped positions share a key.
 */
package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

public class M20MosaicGroupIdentifier implements GroupIdentifier {
	
	protected M20MosaicImageFileFinder finder;

	public M20MosaicGroupIdentifier(M20MosaicImageFileFinder finder) {
		super();
		this.finder = finder;
	}

	@Override
	public String getGroupId(String filepath) {
		// The filename needs at least 38 characters or a substring call throws; positions 2, 6,
		// 12-15, 24-27 and 29 never reach the key.
		String filename = finder.extractFilename(filepath);
    	// retrieve the instrument components
    	String instrs= filename.substring(0,2);
    	String clrfilt = filename.substring(3,6);
    	String sols = filename.substring(7,12);
    	String site = filename.substring(16,19);
    	String drives = filename.substring(19,24);
    	String coordfrm = filename.substring(28,29);
    	String who = filename.substring(37,38);

       	// key returned is based on the common components for the grouping
    	String descr = filename.substring(30,37);
       	// The key is always 27 characters (2+3+5+3+5+1+7+1).
       	StringBuffer buffer =  new StringBuffer();
       	buffer.append(instrs).append(clrfilt).append(sols).append(site);
       	buffer.append(drives).append(coordfrm).append(descr).append(who);
       	String groupId = buffer.toString();
       	return groupId;
	}

}
