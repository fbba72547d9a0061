/*
 * Builds the labels the viewer shows for mosaic image paths, taking every field from the
 * NsytMosaicImageFileFinder given to the constructor. The short display joins image type, special
 * flag and extension. The filter entry and the supplemental description reuse the special flag,
 * filter and frame fields. Missing fields are replaced with placeholders before concatenation, so
 * no "null" text reaches the labels.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

public class NsytMosaicUiContext implements MissionSpecUiContext {

NsytMosaicImageFileFinder info;


public NsytMosaicUiContext(NsytMosaicImageFileFinder info){
	this.info = info;
}

@Override
public String getTypeShortDisplay(String imgPath) {
    String imgType = info.extractImageType(imgPath, (short)1);
    String projStr = info.extractProjection(imgPath);
    String extnStr = info.extractExtension(imgPath);
    String specStr = info.extractSpecialFlag(imgPath);

    // Placeholders keep the concatenation below from printing "null"; an unknown type shows as
    // "???".
    if (imgType == null) imgType = "???";
    if (projStr == null) projStr = "";
    if (extnStr == null) extnStr = "";
    if (specStr == null) specStr = "";



    // Native image extensions are hidden and others are kept with a dot: "IMG" gives "", "png"
    // gives ".png".
    extnStr = extnStr.toLowerCase();
    if (extnStr.equals("img") || extnStr.equals("vic")) {
        extnStr = "";
    }
    else {
        extnStr = "." + extnStr;
    }

    // "_" marks an absent flag; an empty flag also gets a dash. For example, type "EDR", flag "A"
    // and extension "png" give "EDR-A.png", while flag "_" and extension "VIC" give "EDR".
    if (specStr.equals("_")) { 
    	specStr = "";
    }
    else {
    	specStr = "-" + specStr;
    }
    
    String retVal = imgType + specStr + extnStr;
    return retVal;
}


@Override
public String getTypeLongDisplay(String imgPath) {
	// No long form is produced, so callers receive null.
	return null;
}


@Override
public String getFilterName() {
	return "Special Flag";
}

@Override
public String getFilterEntry(String imagePath) {
	// The flag is returned as extracted, without the placeholder substitution the other methods
	// apply.
	String spec = info.extractSpecialFlag(imagePath);
	return spec;
}


@Override
public String getSupplementalDescription(String imgPath) {
    String desc = "";
    List<String> components = new ArrayList<String>();
    
    String whoStr = info.extractWhoField(imgPath);
    if (whoStr == null) whoStr="_";

    String filterStr = info.extractFilter(imgPath);
    if (filterStr != null) {
        String filtComp = "Filter: " + filterStr;
        components.add(filtComp);
    }

    String specFlag = info.extractSpecialFlag(imgPath);
    if (specFlag == null) specFlag="_";
    // Only a real flag is listed; the "_" placeholder adds nothing to the description.
    if (! specFlag.equals("_")) {
    	String specComp = "Special flag: " + specFlag;
    	components.add(specComp);
	}
    
    
    String frameId = info.extractFrameField(imgPath);
    if (frameId != null) {
    	String frameStr = translateFrame(frameId);
        String frameComp = "Frame: " + frameStr;
        components.add(frameComp);
    }

    
    
    // For example, filter "L" and frame "s" give "(Filter: L , Frame: Site)"; with no components
    // the result is "" without parentheses.
    desc = IOUtils.join(components, " , ");
    if (! desc.isEmpty()) {
    	desc= "(" + desc + ")";
    }
    return desc;
}


/**
 * Maps one-letter frame codes, ignoring case, to readable names. Any other code gives "Unknown",
 * and null stays null.
 */
protected String translateFrame(String frameId) {
	String translated = frameId;
	if (frameId == null) return null;
	
	if(frameId.equalsIgnoreCase("S")) {
		translated = "Site";
	}
	else if (frameId.equalsIgnoreCase("L")) {
		translated = "Local level";
	}
	else if (frameId.equalsIgnoreCase("R")) {
		translated = "Lander";
	}
	else if (frameId.equalsIgnoreCase("U")) {
		translated = "Untilt";
	}		
	else if (frameId.equalsIgnoreCase("O")) {
		translated = "Other";
	}
	else {
		translated = "Unknown";
	}
	
	return translated;
}

}
