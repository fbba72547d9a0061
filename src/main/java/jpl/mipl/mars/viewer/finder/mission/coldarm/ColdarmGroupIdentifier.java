package jpl.mipl.mars.viewer.finder.mission.coldarm;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

public class ColdarmGroupIdentifier implements GroupIdentifier {
	
	protected ColdarmImageFileFinder finder;

	public ColdarmGroupIdentifier(ColdarmImageFileFinder finder) {
		this.finder = finder;
	}

	@Override
	public String getGroupId(String filename) {
		
		if (!finder.isProductNameFormatted(filename)) {
			//TODO: Error somehow??
			return null;
		}
		
		//  group key is:
		//  [instrument id] + "_" + [year] + [doy/sol] + "_" + [boot counter] + "_" +
		//    [stereo id] + "_" + [activity id]
		//  If stereo id is '000', then tack on the eye, sclk, and msec
		
		String instrumentId = finder.extractInstrumentId(filename);
		String year = finder.extractYear(filename);
		String doysol = finder.extractDoySol(filename);
		String bootCtr = finder.extractBootCounter(filename);
		String activityId = finder.extractActivityId(filename);
		String stereoId = finder.extractStereoId(filename);
		if ("000".equals(stereoId)) {
			String sclk = finder.extractSclk(filename);
			String msec = finder.extractSclkMsec(filename);
			String eye = finder.extractEye(filename);
			stereoId += eye + sclk + msec;
		}

		String groupId = instrumentId + "_" + year + doysol + "_" + bootCtr + "_" + stereoId + "_" + activityId;
		
		return groupId;
	}

}
