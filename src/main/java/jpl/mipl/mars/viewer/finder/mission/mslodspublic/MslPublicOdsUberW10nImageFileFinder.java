/*
 * Public ODS W10N finder that bundles three public finders built on one root: the MSL ODS finder,
 * the MMM V2 ODS finder and the mosaic ODS finder. It hands them to the dispatching base class
 * through createFinderList. Its own checkOverrides is empty, so this class reads no property.
 */
package jpl.mipl.mars.viewer.finder.mission.mslodspublic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class MslPublicOdsUberW10nImageFileFinder extends
		AbstractDispatchableImageFileFinder {
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
	public final static String TYPE_IDENTIFIER = "MSL_ODS_UBER_W10N_PUBLIC";

	/**
	 * Starts false, and nothing in this class sets it.
	 */
	protected boolean _missingDirectoryIsError = false;

	public MslPublicOdsUberW10nImageFileFinder(String newRoot)
			throws FileFinderException {
		super(newRoot);
		// Runs only after the superclass constructor has finished.
		checkOverrides();
	}

	@Override
	protected List<MarsImageFileFinder> createFinderList(String root)
			throws FileFinderException {
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();

		// Each child finder gets the same root string, so all three search under one location.
		MslPublicOdsW10nImageFileFinder opgs = new MslPublicOdsW10nImageFileFinder(root);
		MmmPublicV2OdsW10nImageFileFinder malin = new MmmPublicV2OdsW10nImageFileFinder(root);
		MslPublicMosaicOdsW10nImageFileFinder mosaic = new MslPublicMosaicOdsW10nImageFileFinder(root);

		// The order of adding, which is MSL ODS, then MMM, then mosaic, is the order of the list
		// given to the base class.
		finderList.add(opgs);
		finderList.add(malin);
		finderList.add(mosaic);

		return finderList;
	}

	protected void checkOverrides() {
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}
}
