package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

public class MerMosaicGroupIdentifier implements GroupIdentifier {

	protected MerMosaicImageFileFinder finder;
	
	public MerMosaicGroupIdentifier(MerMosaicImageFileFinder finder) {
		this.finder = finder;
	}
	
	public String getGroupId(String filepath) {

		// The Mosaic file names are chunked along the following String positions:
		//
		// MMFFFIIIISSSS...SS__XX_YYYY...YY_ZZZZZZZ_A_RRT
		// 01234567890123456789012345678901234567890
		// Which should be enough to identify the stereo pair, occurrence or session and image/thumbnail/RAW type/extension. 
		
		if ( !finder.isProductNameFormatted(filepath) ) return null;

		String filename = finder.extractFilename(filepath);
		
		String scid_instr_sol = filename.substring(0,6);
		String site = filename.substring(9, 11);
		String pos_seq = filename.substring(14,21);
		String who = filename.substring(25,26);

		StringBuffer buffer = new StringBuffer();
		
		buffer.append(scid_instr_sol).append(site).append(pos_seq).append(who);
			
		String groupId = buffer.toString();

		return groupId;
		
	}
	
}
