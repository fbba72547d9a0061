/*
 * Builds the UI display strings for an image path by having the OpgsPdsImageFileFinder parse out
 * its product type, geometry and special flag, then formatting them. The short display joins the
 * three parts, and the supplemental description lists the geometry name and special flag in
 * parentheses. Missing parts get defaults, and a "_" flag counts as no flag.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.TypeIdToName;

public class OpgsPdsUiContext implements MissionSpecUiContext {

    OpgsPdsImageFileFinder info;

    public OpgsPdsUiContext(OpgsPdsImageFileFinder info) {
        this.info = info;
    }

    @Override
    public String getTypeShortDisplay(String imgPath) {

        String imgType = info.extractImageType(imgPath, (short) 1);
        String geoStr = info.extractGeometry(imgPath);
        String specFlag = info.extractSpecialFlag(imgPath);

        // Null parts fall back to defaults, so the result is never null. For example, type "ABC",
        // geometry "X" and flag "F" give "ABCX-F", while a null or "_" flag gives "ABCX".
        if (imgType == null)
        {
            imgType = "???";
        }
        if (geoStr == null)
        {
            geoStr = "";
        }
        if (specFlag == null)
        {
            specFlag = "_";
        }

        // Strip any "_" if necessary.
        if (specFlag.equals("_") == true)
        {
            specFlag = "";
        }
        else
        {
            specFlag = "-" + specFlag;
        }

        String retVal = imgType + geoStr + specFlag;
        return retVal;
    }


    @Override
    public String getSupplementalDescription(String imgPath) {

        String desc = "";

        List<String> components = new ArrayList<String>();

        int geoType = info.extractGeometryType(imgPath);
        String specFlag = info.extractSpecialFlag(imgPath);

        // A geometry type of -1 is skipped, as is one that TypeIdToName has no name for.
        if (geoType != -1) {
            String geoName = TypeIdToName.getGeometryName(geoType);
            if (geoName != null) {
                String geoComp = "Geometry: " + geoName;
                components.add(geoComp);
            }
        }

        // Show the special flag unless it is the "_" placeholder.
        if (specFlag == null) {
            specFlag = "_";
        }
        if (specFlag.equals("_") == false) {
            String specComp = "Special flag: " + specFlag;
            components.add(specComp);
        }

        desc = IOUtils.join(components, " , ");

        // Parentheses are added only when something was joined, so an image with no geometry and
        // no flag gets "".
        if (desc.isEmpty() != true) {
            desc = "(" + desc + ")";
        }
        return desc;
    }


    @Override
    public String getTypeLongDisplay(String imgPath) {

        // Not implemented; the information is already apparent from the image
        // name: <product type><geometry><special flag>.
        return null;
    }


    @Override
    public String getFilterName() {
        // The special flag fulfills this role
        return "Special Flag";
    }

    @Override
    public String getFilterEntry(String imagePath) {
        // Unlike the display methods, this returns the raw flag, which may be null or "_".
        return info.extractSpecialFlag(imagePath);
    }


    public String getDescriptionFor(String imagePath) {
        return "";
    }
}
