package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.finder.MissionSpecFileInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;

/* This class is used to provide customized information for the various fields
 * of the UI when there would otherwise be a blank or a mission-generated detail.
 */
public class DefaultUiContext implements MissionSpecUiContext {
	MissionSpecFileInfo info;
	
	public DefaultUiContext(MissionSpecFileInfo info) {
		this.info = info;
	}
	
	public String getTypeShortDisplay(String imgPath) {
		String imgType = info.extractImageType(imgPath,
				(short) 1);
		return imgType;
	}
	
	public String getTypeLongDisplay(String imgPath) {
		return null;
	}
	
	public String getFilterName() {
		return null;
	}
	
	public String getFilterEntry(String imagePath) {
		return null;
	}
	
	public String getSupplementalDescription(String imgPath) {
		String desc = "";
		return desc;
	}
}
