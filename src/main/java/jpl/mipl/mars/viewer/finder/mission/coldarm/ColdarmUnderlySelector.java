package jpl.mipl.mars.viewer.finder.mission.coldarm;

import jpl.mipl.mars.viewer.finder.util.PreferredTypeUnderlySelector;

/** Gets the underlying image for a given RDR.  The underlying image
 * is the image that should be displayed first for a given RDR.
 * The image may not be the RDR itself.
 */
public class ColdarmUnderlySelector extends PreferredTypeUnderlySelector {
    /**
     * The UNDERLY_TYPE for a FDR RDR.
     */
    public static final String PRIMARY_FDR_UNDERLAY = "FDR";
    /**
     * The UNDERLY_TYPE for a TDR RDR.
     */
    public static final String PRIMARY_TDR_UNDERLAY = "TDR";
    /**
     * The UNDERLY_TYPE for EDRs.
     */
    public static final String PRIMARY_EDR_UNDERLAY = "EDR";
    /**
     * The UNDERLY_TYPE for an ECM.
     */
    public static final String PRIMARY_ECM_UNDERLAY = "ECM";
    /**
     * The UNDERLY_TYPE for an ECV.
     */
    public static final String PRIMARY_ECV_UNDERLAY = "ECV";
    /**
     * The UNDERLY_TYPE for an ECZ.
     */
    public static final String PRIMARY_ECZ_UNDERLAY = "ECZ";
    /**
     * The UNDERLY_TYPE for an ECR.
     */
    public static final String PRIMARY_ECR_UNDERLAY = "ECR";

    /**
     * The UNDERLY_TYPE for an IMG.
     */
    public static final String PRIMARY_IMG_UNDERLAY = "IMG";
    
    /**
     * Array of what types of RDRs are accepted (everything else is rejected as invalid)
     * and what types shall be queried (in the priority order defined in the array).
     */
    protected static final String[] TYPES_OF_INTEREST = new String[] {
        PRIMARY_FDR_UNDERLAY, 
        PRIMARY_TDR_UNDERLAY,
        PRIMARY_IMG_UNDERLAY, 
        PRIMARY_ECM_UNDERLAY,
        PRIMARY_EDR_UNDERLAY,
        PRIMARY_ECV_UNDERLAY,
        PRIMARY_ECZ_UNDERLAY,
        PRIMARY_ECR_UNDERLAY,
    };
    protected ColdarmImageFileFinder _finder;

    public ColdarmUnderlySelector(ColdarmImageFileFinder finder) {
        super(finder);
        _finder = finder;
    }

    /** Get the array of what types of RDRs are accepted (everything else is rejected as 
     * invalid) and what types shall be queried (in the priority order defined in the array).
     * All types not in the list shall be rejected.
     */
    @Override
    protected String[] getTypesOfInterest() {
        return TYPES_OF_INTEREST;
    }
}
