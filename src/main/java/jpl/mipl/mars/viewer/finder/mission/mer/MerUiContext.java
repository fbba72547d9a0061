/*
 * Builds MER-specific labels for the file finder UI by having the given MerImageFileFinder parse
 * each image path for its image type and who field. A who field of "T" adds a "-T" suffix to the
 * short type label and a parenthesized true-attitude note to the supplemental description.
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

/**
 * Provides UI-specific implementation for MER File Finder. 
 * */
public class MerUiContext implements MissionSpecUiContext {
	
	MerImageFileFinder info;
	
	public MerUiContext(MerImageFileFinder info) {
		this.info = info;
	}

	@Override
	public String getTypeShortDisplay(String imgPath) {
		String extraInfo = "";
      	String imgType = info.extractImageType(imgPath, (short) 1);
      	String whoStr = info.extractWhoField(imgPath);
      	// A missing type shows as "???", so type "EFF" with who "T" gives "EFF-T".
      	if(imgType == null) imgType = "???";
      	// Replacing null with "X" keeps the equals check below from throwing.
      	if(whoStr == null) {
      		whoStr = "X";
      	}
      	
      	if(whoStr.equals("T")) {
      		extraInfo = "-T";
      	} 
      		
		String retVal = imgType + extraInfo;
		
		return retVal;
	}
	@Override
	public String getTypeLongDisplay(String imgPath) {
		return null;
	}

	@Override
	public String getFilterName() {
		return "Who";
	}
	
	@Override
	public String getFilterEntry(String imagePath) {
		return info.extractWhoField(imagePath);
	}

	@Override
	public String getSupplementalDescription(String imgPath) {
		String desc = "";
		List<String> components = new ArrayList<>();
		String sep = " , ";
		String whoStr = info.extractWhoField(imgPath);
		if(whoStr==null) {
		      	whoStr = "X";
		}
		
		if(whoStr.equals("T")) {
			String whoComp = "True Attitude - MIPL";
			components.add(whoComp);
		}
		desc = IOUtils.join(components, sep);
		// Parentheses wrap only non-empty text.
		if (!desc.isEmpty()) {
			desc = "("+desc+")";
		}
		return desc;
	}
}
