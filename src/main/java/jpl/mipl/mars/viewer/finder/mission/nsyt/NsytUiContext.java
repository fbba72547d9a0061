/*
 * Turns NSYT image paths into short labels, filter values and a parenthesized description for the
 * finder UI. Every method hands parsing to the NsytImageFileFinder given to the constructor and
 * only formats what it returns, so the methods can be called in any order. A special flag of "_"
 * counts as no flag throughout.
 */
package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.TypeIdToName;

public class NsytUiContext implements MissionSpecUiContext {

    NsytImageFileFinder info;
	
	public NsytUiContext(NsytImageFileFinder info) {
		this.info = info;
	}
	
	@Override
	public String getTypeShortDisplay(String imgPath) {
        
        String extraInfo = "";

		// Missing parts get placeholders: an unknown type shows as "???", a missing geometry as
		// nothing, and a missing flag falls into the "_" no-flag case. For type "X", geometry "L"
		// and flag "Q" the result is "XL-Q"; with flag "_" it is "XL".
		String imgType = info.extractImageType(imgPath, (short)1);
		String geoStr = info.extractGeometry(imgPath);
		String spcStr = info.extractSpecialFlag(imgPath);
		
		if (imgType == null) imgType = "???";
		if (geoStr == null) geoStr = "";
        if (spcStr == null) spcStr = "_";
        
        if (spcStr.equals("_")) {
            spcStr = "";
        }
        else {
            spcStr = "-" + spcStr;
        }


        extraInfo = geoStr + spcStr;

		String retVal = imgType + extraInfo;
		return retVal;
	}

	@Override
	public String getTypeLongDisplay(String imgPath) {
		return null;  // Use default display, by returning null
	}

	@Override
	public String getFilterName() {
		return "Special Flag";
	}

	@Override
	public String getFilterEntry(String imagePath) {
		// Returns the raw flag, which may be null or "_", unlike the cleaned form used in the
		// short label.
		return info.extractSpecialFlag(imagePath);
	}

   	// Returns geometry, special flag and color filter info, wrapped in parentheses
	@Override
	public String getSupplementalDescription(String imgPath) {
		String desc= "";
		List<String> components = new ArrayList<String>();
		// Each part is added only when present, so a geometry type of -1 or without a name, a null
		// or "_" flag and a null filter are all skipped; with no parts the result stays an empty
		// string, not "()".
		int geoType = info.extractGeometryType(imgPath);
		String specFlag = info.extractSpecialFlag(imgPath);
		
		String clrFiltInfo = this.getColorFilterInfo(imgPath);
		
		if (geoType != -1) {
		    String geoName = TypeIdToName.getGeometryName(geoType);
		    if (geoName != null) {
    			String geoComp = "Geometry: " + geoName;
    			components.add(geoComp);
		    }
		}
		
	    if (specFlag == null) specFlag = "_";
	    if (! specFlag.equals("_")) {
	        String specComp = "Special flag: " + specFlag;
	        components.add(specComp);
	    }
	    
	    if (clrFiltInfo != null) {
	        String configComp = "Color filter: " + clrFiltInfo;
	        components.add(configComp);
	    }
        
	    desc = IOUtils.join(components, " , ");
        // If non-empty, wrap in parentheses
        if (! desc.isEmpty()) {
            desc = "(" + desc + ")";
        }

		return desc;
	}

	protected String getColorFilterInfo(String imgPath) {
        
        String clrFilt = null;
        String colorFiltStr = info.extractColorFilter(imgPath);
        
        if (colorFiltStr == null) return null;
        
        // Upper-casing lets lower-case codes match, and any code not listed below is shown as
        // "Filter " plus the code.
        colorFiltStr=colorFiltStr.toUpperCase();
        if (colorFiltStr.equals("R")) {
            clrFilt = "Red channel";
        } else if (colorFiltStr.equals("G")) {
            clrFilt = "Green channel";
        } else if (colorFiltStr.equals("B")) {
            clrFilt = "Blue channel";
        } else if (colorFiltStr.equals("F")) {
            clrFilt = "Full color de-Bayered RGB";
        } else if (colorFiltStr.equals("_")) {
            clrFilt = "Raw bayer pattern (grayscale if non-color camaera)";
        } else if (colorFiltStr.equals("C")) {
            clrFilt = "xyY colorspace (3-band)";
        } else {
            clrFilt = "Filter "+colorFiltStr;
        }
        
        return clrFilt;
    }
}
