package jpl.mipl.mars.viewer.finder.mission.mslpds;

import jpl.mipl.mars.viewer.finder.mission.msl.MslGroupIdentifier;

/**
 * Groups MSL OPGS PDS products; they are named as the MSL operations
 * products are.
 */
public class OpgsPdsGroupIdentifier extends MslGroupIdentifier
{
    public OpgsPdsGroupIdentifier(OpgsPdsImageFileFinder finder)
    {
        super(finder);
    }
}
