package jpl.mipl.mars.viewer.finder.mission.merpds;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mer.MerGroupIdentifier;

/** For MER-PDS, the group identifier is composed of the
 *  SCLK and the instrument category.
*/
public class MerPdsGroupIdentifier extends MerGroupIdentifier {

	public MerPdsGroupIdentifier(final MarsImageFileFinder finder) {
		super(finder);
	}
	
	@Override
	public String getGroupId(final String filename) {
		final String sclk = finder.extractSclk(filename);
		String instrCat = finder.extractInstrumentCategory(filename);
		if (instrCat == null) {
			instrCat = "";
		}
		final String groupId = sclk + "_" + instrCat;
		return groupId;
	}

}
