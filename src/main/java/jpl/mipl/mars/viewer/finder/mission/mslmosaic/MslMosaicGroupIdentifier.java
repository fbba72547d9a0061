package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/** Assign group identifiers to MSL IDS and MOSAIC products using their
 * filenames. This effectively collects all the various parts of an Exploded
 * Coordinate System as a related group, for convenience.
 *  
 */
public class MslMosaicGroupIdentifier implements GroupIdentifier {

    // the file finder to be used for parsing the file paths
    protected MslMosaicImageFileFinder finder;
    
    //--------------------------------------------------------------------------
    // Constructors
    
	public MslMosaicGroupIdentifier(MslMosaicImageFileFinder finder) {
		this.finder = finder;
	}
	
    //--------------------------------------------------------------------------
    // Class methods
	
	/**
	 * Extract the instrument designator, group identifier, and 
	 * facility designator for MSL  IDS filenames. If the path
	 * is not the expected form then return null.
	 */
	public String getGroupId(String filepath) {
		
			if (! finder.isProductNameFormatted(filepath)) {
				return null;
			}
			
			String groupId;			
			String filename = finder.extractFilename(filepath);

			// fixed-position fields of the product filename
			String instrs = filename.substring(0, 2);
			String sols = filename.substring(7, 12);
			String site = filename.substring(15, 18);
			String drives = filename.substring(24, 29);
			String mosid = filename.substring(29, 34);
			String who = filename.substring(34,35);
			StringBuffer buffer = new StringBuffer();  
			buffer.append(instrs).append(sols).append(site);
			
			// concatenate the two
			buffer.append(drives).append(mosid).append(who);

			groupId = buffer.toString();
			
			return groupId;
	}

}
