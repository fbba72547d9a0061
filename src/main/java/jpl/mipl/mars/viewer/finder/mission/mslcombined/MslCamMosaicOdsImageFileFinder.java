/*
 * Dispatching image file finder that joins the standard MSL ODS finder with the MSL mosaic ODS
 * finder under a single type identifier. The list order and the dispatch rules come from the base
 * class.
 */
package jpl.mipl.mars.viewer.finder.mission.mslcombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.msl.MslOdsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicOdsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class MslCamMosaicOdsImageFileFinder extends
		AbstractDispatchableImageFileFinder {

	private final String className_ = "MslCamMosaicOdsImageFileFinder";

    public final static String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
    public final static String TYPE_IDENTIFIER = "MSL_CAM_MOSAIC_ODS";
	
    protected final String slash = File.separator;
    
    protected boolean _missingDirectoryIsError = false;

    public MslCamMosaicOdsImageFileFinder(String newRoot)
			throws FileFinderException {
		super(newRoot);

		checkOverrides();
		
	}
	
	/**
	 * Puts the standard ODS finder first and the mosaic finder second. Missing-directory errors
	 * are turned off only for the mosaic finder.
	 */
	@Override
	protected List<MarsImageFileFinder> createFinderList(String root)
			throws FileFinderException {
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
		
		MslOdsImageFileFinder ods = new MslOdsImageFileFinder(root);
		MslMosaicOdsImageFileFinder mos = new  MslMosaicOdsImageFileFinder(root);
		mos.setMissingDirectoryError(false);
		finderList.add(ods);
		finderList.add(mos);
		
		return finderList;
	}

	/**
	 * An unset or empty property leaves the default of false. Any value other than "true", in any
	 * letter case, sets false.
	 */
	protected void checkOverrides() {

		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);

		if (val != null && ! val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			this._missingDirectoryIsError = bVal;
		}

	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

}
