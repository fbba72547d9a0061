package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import jpl.mipl.mars.viewer.finder.mission.msl.MslSpecInstrumentInfo;

/**
 * Instruments of MSL mosaics.  A mosaic name carries only the first
 * letter of the camera (N, F, R, M, C), so the lookups are by that letter.
 */
public class MslMosaicSpecInstrumentInfo extends MslSpecInstrumentInfo
{
    public MslMosaicSpecInstrumentInfo()
    {
        super();
    }

    protected void initInstrumentLookupTables()
    {
        super.initInstrumentLookupTables();
        String[][] ids = {
            {"N", INSTRUMENT_NAME_NAVCAM_STEREO, INSTRUMENT_CATEGORY_NAVCAM},
            {"F", INSTRUMENT_NAME_FRONT_HAZCAM_STEREO, INSTRUMENT_CATEGORY_FRONT_HAZCAM},
            {"R", INSTRUMENT_NAME_REAR_HAZCAM_STEREO, INSTRUMENT_CATEGORY_REAR_HAZCAM},
            {"M", INSTRUMENT_NAME_MASTCAM_STEREO, INSTRUMENT_CATEGORY_MASTCAM},
            {"C", INSTRUMENT_NAME_CHEMCAM_RMI, INSTRUMENT_CATEGORY_CHEMCAM},
        };
        for (int i = 0; i < ids.length; i++)
        {
            _instrumentLookup.setProperty(ids[i][0], ids[i][1]);
            _instrumentCategoryLookup.setProperty(ids[i][0], ids[i][2]);
        }
    }
}
