/*
 * Public form of the MSL mosaic ODS W10N finder. It returns its own type identifier, leaves
 * checkAuth empty, and reads the mosaic fail-on-error property to set whether a missing directory
 * is an error.
 */
package jpl.mipl.mars.viewer.finder.mission.mslodspublic;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicOdsW10nImageFileFinder;

public class MslPublicMosaicOdsW10nImageFileFinder extends MslMosaicOdsW10nImageFileFinder {
    private final String className_ = "MslPublicMosaicOdsW10nImageFileFinder";
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmosaic.ods.failonerror";
	public final static String TYPE_IDENTIFIER = "MSL_MOSAIC_ODS_W10N_PUBLIC";

	protected boolean _authenticateUser = false;

	public MslPublicMosaicOdsW10nImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
	}

	protected void checkOverrides() {
		// Override the missing directory setting
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// Only a non-empty property changes the flag. Boolean.parseBoolean turns "TRUE" into true
		// and anything else, such as "1", into false.
		if (val != null && !val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}
	}

	protected void checkAuth() throws FileFinderException {
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}
}
