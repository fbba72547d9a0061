/*
 * Groups three local-file finders on one root, OPGS PDS, MMM V2 PDS and MSL PDS mosaic, under one
 * finder of type MSL_PDS_UBER_LOCAL, and hands them to the base class through createFinderList.
 * Construction then reads the fail-on-error system property. That property has the same name as
 * the one in MslOpgsPdsW10nImageFileFinder, so one setting governs both finders.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpdscombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpds.MmmV2PdsLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpds.OpgsPdsLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic.MslPdsMosaicLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class MslPdsUberLocalImageFileFinder extends AbstractDispatchableImageFileFinder {
	
private final String  className_ = "MslPdsW10nImageFileFinder";
	
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";

	public static final String TYPE_IDENTIFIER = "MSL_PDS_UBER_LOCAL";
	
	protected final String slash = File.separator;
	
	protected boolean _missingDirectoryIsError = false;
	
	public MslPdsUberLocalImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		// Reads the property once per instance, after the base constructor has finished.
		checkOverrides();
	}
	 

	@Override
	protected List<MarsImageFileFinder> createFinderList(String root) throws FileFinderException {
		final List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
		
		// All three finders get the same root, and the list holds them in the order OPGS, MMM,
		// mosaic.
		final OpgsPdsLocalImageFileFinder opgs = new OpgsPdsLocalImageFileFinder(root);
		final MmmV2PdsLocalImageFileFinder malin = new MmmV2PdsLocalImageFileFinder(root);
		final MslPdsMosaicLocalImageFileFinder mosaic = new MslPdsMosaicLocalImageFileFinder(root);
		finderList.add(opgs);
		finderList.add(malin);
		finderList.add(mosaic);
		
		return finderList;
	}
	
	
	protected void checkOverrides() {
		final String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// A null or empty value leaves the flag false; any other value is parsed, so "True" gives
		// true and "on" gives false.
		if (val==null || val.equals("")) return;
		
		final boolean bVal = Boolean.parseBoolean(val);
		_missingDirectoryIsError = bVal;
	}

	@Override
	public String getType() {
		return MslPdsUberLocalImageFileFinder.TYPE_IDENTIFIER;
	}
}
