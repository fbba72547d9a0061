/*
 * Dispatching finder that joins the standard MSL OCS AWS S3 finder with the MSL mosaic OCS S3
 * finder under a single type identifier. The separator is fixed to "/" rather than File.separator,
 * and an optional system property sets the missing-directory flag.
 */
package jpl.mipl.mars.viewer.finder.mission.mslcombined;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.msl.MslOcsAwsS3ImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicOcsAwsS3ImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class MslUberOcsAwsS3ImageFileFinder extends
		AbstractDispatchableImageFileFinder {

	private final String className_ = "MslUberOcsAwsImageFileFinder";

    public final static String PROPERTY_FAIL_ON_ERROR = "miv.msl.ocs.failonerror";
    public final static String TYPE_IDENTIFIER = "MSL_UBER_OCS_AWS";
	
    protected final String slash = "/";
    
    protected boolean _missingDirectoryIsError = false;
	
	public MslUberOcsAwsS3ImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		
		checkOverrides();
	}

	/**
	 * Standard finder first, mosaic second. Unlike the ODS mosaic combination, the mosaic finder
	 * keeps its own missing-directory setting.
	 */
	@Override
	protected List<MarsImageFileFinder> createFinderList(String root)
			throws FileFinderException {
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
		
		MslOcsAwsS3ImageFileFinder std = new MslOcsAwsS3ImageFileFinder(root);
		MslMosaicOcsAwsS3ImageFileFinder mos = new  MslMosaicOcsAwsS3ImageFileFinder(root);
		
		finderList.add(std);
		finderList.add(mos);
		
		return finderList;
	}

	/**
	 * Only a non-empty property changes the flag; only "true", in any letter case, sets it to
	 * true.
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
