/*
 * Public form of the MMM V2 ODS W10N finder. It reports its own type identifier and leaves the
 * authentication check empty. A system property can decide whether a missing directory counts as
 * an error.
 */
package jpl.mipl.mars.viewer.finder.mission.mslodspublic;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmV2OdsW10nImageFileFinder;

public class MmmPublicV2OdsW10nImageFileFinder extends MmmV2OdsW10nImageFileFinder {
    private final String className_ = "MmmPublicV2OdsW10nImageFileFinder";

	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmmm.ods.failonerror";
	public final static String TYPE_IDENTIFIER = "MSL_MMM_V2_ODS_W10N_PUBLIC";

	protected boolean _authenticateUser = false;

	public MmmPublicV2OdsW10nImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
	}

	protected void checkOverrides() {
		// Override the missing directory setting
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An unset or empty property keeps the inherited setting. Any other value sets the flag
		// through Boolean.parseBoolean, so only "true" in any case gives true, and "yes" gives
		// false.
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
