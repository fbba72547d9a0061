/*
 * Picks which related product of an image to use as the underlay by giving the superclass
 * PreferredTypeUnderlySelector the M20 product types it should look for. The selection logic lives
 * in the superclass; this class only supplies getTypesOfInterest and keeps a typed reference to
 * the finder.
 */
package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

import jpl.mipl.mars.viewer.finder.util.PreferredTypeUnderlySelector;

/**
 * Selector class for the M20MosaicImageFileFinder
 */
public class M20MosaicUnderlySelector extends PreferredTypeUnderlySelector
{

	public static final String PRIMARY_FDR_UNDERLAY = "FDR";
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


	/**
	 * Lists all twelve constants above, with IMG placed ahead of EBY rather than in declaration
	 * order. The same array instance is returned on each call, so callers must not modify it.
	 */
	protected static final String[] TYPES_OF_INTEREST = new String[]
	{
			PRIMARY_FDR_UNDERLAY,
			PRIMARY_IMG_UNDERLAY,
			PRIMARY_EBY_UNDERLAY,
			PRIMARY_EDR_UNDERLAY,
			PRIMARY_ECM_UNDERLAY,
			PRIMARY_ECV_UNDERLAY,
			PRIMARY_ECZ_UNDERLAY,
			PRIMARY_ECR_UNDERLAY,
			PRIMARY_RZS_UNDERLAY,
			PRIMARY_RAS_UNDERLAY,
			PRIMARY_RAD_UNDERLAY,
			PRIMARY_RAY_UNDERLAY,
	};

	/**
	 * The same finder given to the superclass, kept with its M20-specific type.
	 */
	M20MosaicImageFileFinder _m20Finder;

	/**
	 * @param m20Finder
	 */
	public M20MosaicUnderlySelector(M20MosaicImageFileFinder m20Finder)
	{
		super(m20Finder);
		_m20Finder = m20Finder;
	}
	
	/**
	 * @param m20Finder
	 * @param mode
	 */
	public M20MosaicUnderlySelector(M20MosaicImageFileFinder m20Finder, int mode)
	{
		// The mode is passed through unchanged; its meaning is defined by the superclass.
		super(m20Finder, mode);
		_m20Finder = m20Finder;
	}
	


	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.util.PreferredTypeUnderlySelector#getTypesOfInterest()
	 */
	@Override
	protected String[] getTypesOfInterest()
	{
		return TYPES_OF_INTEREST;
	}

}
