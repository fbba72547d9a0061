package jpl.mipl.mars.viewer.finder.mission.mslpds;

import jpl.mipl.mars.viewer.finder.mission.msl.MslSpecInstrumentInfo;

/**
 * Instruments of the MSL OPGS PDS products: those of MSL.
 */
public class OpgsPdsSpecInstrumentInfo extends MslSpecInstrumentInfo
{
    public OpgsPdsSpecInstrumentInfo()
    {
        super();
    }
}
