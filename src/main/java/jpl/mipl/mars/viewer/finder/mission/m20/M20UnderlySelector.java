/*
 * Supplies the M20 list of product types, in preference order, that the preferred-type underlay
 * selector in its base class uses when choosing an underlay image for a finder; the selector's
 * logic lives in the base class and this class only provides the list.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.PreferredTypeUnderlySelector;

public class M20UnderlySelector extends PreferredTypeUnderlySelector {

	public static final String PRIMARY_FDR_UNDERLAY = "FDR";
	public static final String PRIMARY_TDR_UNDERLAY = "TDR";
	public static final String PRIMARY_EBY_UNDERLAY = "EBY";
	public static final String PRIMARY_EDR_UNDERLAY = "EDR";
	public static final String PRIMARY_ECM_UNDERLAY = "ECM";
	public static final String PRIMARY_ECV_UNDERLAY = "ECV";
	public static final String PRIMARY_ECZ_UNDERLAY = "ECZ";
	public static final String PRIMARY_ECR_UNDERLAY = "ECR";
	public static final String PRIMARY_IMG_UNDERLAY = "IMG";
	
	public static final String PRIMARY_RZS_UNDERLAY = "RZS";
	public static final String PRIMARY_RAS_UNDERLAY = "RAS";
	public static final String PRIMARY_RAD_UNDERLAY = "RAD";
	public static final String PRIMARY_RAY_UNDERLAY = "RAY";
	
	// Types considered for the underlay, in order of preference.
	protected static final String[] TYPES_OF_INTEREST = {
        PRIMARY_FDR_UNDERLAY, PRIMARY_TDR_UNDERLAY, PRIMARY_IMG_UNDERLAY, 
        PRIMARY_EBY_UNDERLAY, 
        PRIMARY_EDR_UNDERLAY, PRIMARY_ECM_UNDERLAY, PRIMARY_ECV_UNDERLAY, 
        PRIMARY_ECZ_UNDERLAY, PRIMARY_ECR_UNDERLAY, PRIMARY_RZS_UNDERLAY, 
        PRIMARY_RAS_UNDERLAY, PRIMARY_RAD_UNDERLAY, PRIMARY_RAY_UNDERLAY
	};

	
	
	public M20UnderlySelector(MarsImageFileFinder finder) {
		super(finder);
	}

	
	/**
	 * The mode is handed to the base selector unchanged; the one-argument constructor leaves its
	 * choice to the base.
	 */
	public M20UnderlySelector(MarsImageFileFinder finder, int mode) {
		super(finder, mode);
	}

	
	
	/**
	 * The same static array is returned on each call, so anything that changes its contents
	 * changes the order for every selector.
	 */
	@Override
	protected String[] getTypesOfInterest() {
		return TYPES_OF_INTEREST;
	}


}
