/*
 * Builds a mosaic group key for a file path by joining fixed character ranges of its filename, so
 * files that differ only in the skipped positions share a key; names the finder rejects yield
 * null.
 */
package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicGroupIdentifier;
import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicImageFileFinder;

public class MerPdsMosaicGroupIdentifier extends MerMosaicGroupIdentifier {
	
	public MerPdsMosaicGroupIdentifier(MerMosaicImageFileFinder finder) {
		super(finder);
	}
	
	@Override
	public String getGroupId(String filepath) {
		
		if (!finder.isProductNameFormatted(filepath)) return null;
		
		String filename = finder.extractFilename(filepath);
		
		// Positions 6-8, 11-13 and 21-24 are dropped, as is anything past 25; a filename shorter
		// than 26 characters would make these substring calls throw.
		String scid_instr_sol = filename.substring(0, 6);
		String site = filename.substring(9, 11);
		String pos_seq = filename.substring(14, 21);
		String who = filename.substring(25, 26);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(scid_instr_sol).append(site).append(pos_seq).append(who);
		
		String groupId = buffer.toString();
		
		return groupId;
	}

}
