/*
 * Keeps the parent's finding logic but returns its own type identifier. The
 * miv.msl.ods.failonerror system property decides whether a missing directory is an error.
 */
package jpl.mipl.mars.viewer.finder.mission.mslodspublic;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.msl.MslOdsW10nImageFileFinder;

/**
 * MslPublicOdsW10nImageFileFinder is the ODS W10N finder that skips
 * user authentication.
 * 
 */
public class MslPublicOdsW10nImageFileFinder extends MslOdsW10nImageFileFinder {
    private final String className_ = "MslOdsW10nNoAuthImageFileFinder";

	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
	public static final String PROPERTY_AUTHTICATE = "miv.msl.w10n.authenticate";
	public final static String TYPE_IDENTIFIER = "MSL_ODS_W10N_PUBLIC";

	public MslPublicOdsW10nImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
	}

	protected void checkOverrides() {
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// A null or empty property leaves _missingDirectoryIsError as inherited. Otherwise "true"
		// in any case gives true, and every other text gives false.
		if (val != null && !val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}
	}

	@Override
	protected void checkAuth() throws FileFinderException {
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}
}
