package jpl.mipl.mars.viewer.finder.mission.mer;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/**
 * MerGroupIdentifier is the MER EDR grouping
 * implementation for the mars viewer application.
 * It groups images by sclk and instrument category.
 */
public class MerGroupIdentifier implements GroupIdentifier
{
    protected MarsImageFileFinder finder;

    /**
     * Constructor.
     */
    public MerGroupIdentifier(MarsImageFileFinder finder)
    {
        this.finder = finder;
    }

    /**
     * Element grouping criteria is SCLK and '_' and instrument category .
     */
    public String getGroupId(String filename)
    {

        String sclk = finder.extractSclk(filename);
        String instrCat = finder.extractInstrumentCategory(filename);

        if (instrCat == null)
        {
            instrCat = "";
        }

        // construct the group id
        String groupId = sclk + "_" + instrCat;

        return groupId;
    }

}
