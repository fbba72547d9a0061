/*
 * Combines two finders on the same root, an OPGS PDS W10N finder and an MSL PDS mosaic W10N
 * finder, under one finder whose type is MSL_OPGS_PDS_W10N. The base class receives the finders
 * through createFinderList, and construction then reads a system property that can set the
 * missing-directory flag.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpdscombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpds.OpgsPdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic.MslPdsMosaicW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class MslOpgsPdsW10nImageFileFinder  extends AbstractDispatchableImageFileFinder {
	
private final String  className_ = "MslPdsW10nImageFileFinder";
	
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";

	public static final String TYPE_IDENTIFIER = "MSL_OPGS_PDS_W10N";
	
	protected final String slash = File.separator;
	
	protected boolean _missingDirectoryIsError = false;
	
	public MslOpgsPdsW10nImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		// Runs after super(newRoot), so the flag holds the property's value at construction time;
		// later changes to the property do not reach this instance.
		checkOverrides();
	}

	@Override
	protected List<MarsImageFileFinder> createFinderList(String root) throws FileFinderException {
		final List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
		
		// Both finders get the same root unchanged; if either constructor throws
		// FileFinderException, it propagates out of this method.
		final OpgsPdsW10nImageFileFinder opgs = new OpgsPdsW10nImageFileFinder(root);
		final MslPdsMosaicW10nImageFileFinder mosaic = new MslPdsMosaicW10nImageFileFinder(root);

		finderList.add(opgs);
		finderList.add(mosaic);
		
		return finderList;
	}
	
	
	protected void checkOverrides() {
		final String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An unset or empty property keeps the default of false.
		if (val==null || val.equals("")) return;
		
		// parseBoolean gives true only for "true" in any letter case, so "TRUE" gives true while
		// "yes" or "1" give false.
		final boolean bVal = Boolean.parseBoolean(val);
		_missingDirectoryIsError = bVal;
	}

	@Override
	public String getType() {
		return MslOpgsPdsW10nImageFileFinder.TYPE_IDENTIFIER;
	}
}
