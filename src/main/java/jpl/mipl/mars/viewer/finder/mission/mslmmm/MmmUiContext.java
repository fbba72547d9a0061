package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

/**
 * A limited context of what can be displayed for MMM.
 */
public class MmmUiContext implements MissionSpecUiContext {

    MmmImageFileFinder info;
    
    public MmmUiContext(MmmImageFileFinder info) {
        this.info = info;
    }
    
    @Override
    public String getTypeShortDisplay(String imgPath) {
        String imgType = info.extractImageType(imgPath, (short) 1);
        String prcType = info.extractProcessingCode(imgPath);
        if (prcType == null) {
            prcType = "????";
        } else if ((prcType.length() == 4) && (prcType.startsWith("D") || prcType.startsWith("d"))) {
            // we need to take off the first character
            prcType = prcType.substring(1, prcType.length());
        }
        // add a leading hyphen
        prcType= "-"+prcType;
        String retVal = imgType + prcType;
        return retVal;
    }
    
	@Override
	public String getTypeLongDisplay(String imgPath) {
	    // return null to suppress
	    return null;
	}
	
	@Override
	public String getFilterName() {
	    // return null to suppress
	    return null;
	}
	
	@Override
	public String getFilterEntry(String imagePath) {
	    // return null to suppress
	    return null;
    }
    
    /**
     * Provides supplemental text info as may be useful.
     * Note that it must be dynamic-derived from the string as it is unique
     * to this mission.
     * 
     * @param imgPath Image path.
     * 
     * @return Supplemental text information. Cannot be null. Should return
     * empty string ("") if there is no additional information.
     */
    @Override
    public String getSupplementalDescription(String imgPath) {
        String desc = "";
        
        List<String> components = new ArrayList<String>();
        
        String prcType = info.extractProcessingCode(imgPath);
        if (prcType == null) {
            String procComp = "Processing code: Unknown";
            components.add(procComp);
        } else if ((prcType.length() == 4) && (prcType.startsWith("D") || prcType.startsWith("d"))) {
            boolean oldWay = false;
            if (oldWay) {
                // we must keep the leading D
                String procComp = "Processing code: " + prcType;
                components.add(procComp);
            } else {
                // "interpret" the code letter by letter
                if (prcType.contains("L")) {
                    components.add("linearized");
                }
                if (prcType.contains("D")) {
                    components.add("decompressed");
                }
                if (prcType.contains("R")) {
                    components.add("rad calibrated");
                }
                if (prcType.contains("W")) {
                    components.add("white balanced");
                }
            }
        }
        
        
        desc = IOUtils.join(components, " , ");
        if (!desc.isEmpty()) {
            desc = "(" + desc + ")";
        }
        
        return desc;
    }

}
