package jpl.mipl.mars.viewer.finder.mission.merpdscombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.merpds.MerPdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.merpdsmosaic.MerPdsMosaicW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class MerPdsUberW10nImageFileFinder extends AbstractDispatchableImageFileFinder {

	private final String className_ = "MerPdsUberW10nImageFileFinder";

	public static final String PROPERTY_FAIL_ON_ERROR =
			"miv.msl.ods.failonerror";
	public static final String TYPE_IDENTIFIER = "MER_PDS_UBER_W10N";
	
	protected final String slash = File.separator;
	
	protected boolean _missingDirectoryIsError = false;
	
	/**
	 * Instantiates a single instance of MerPdsUberW10nImageFileFinder.
	 * 
	 * @param newRoot  The single root directory for all of the products for PDS 
	 *        MER, under which the system expects to find the subfolders containing
	 *        RDRs and thumbnails.
	 * @throws FileFinderException  Thrown if there are any errors.
	 */
	public MerPdsUberW10nImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		
		checkOverrides();
	}

	@Override
	protected List<MarsImageFileFinder> createFinderList(String root)
			throws FileFinderException {
	
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
		
		MerPdsW10nImageFileFinder cam = new MerPdsW10nImageFileFinder(root);
		MerPdsMosaicW10nImageFileFinder mos = new MerPdsMosaicW10nImageFileFinder(root);
		
		finderList.add(cam);
		finderList.add(mos);
		
		return finderList;
	}

	protected void checkOverrides() {
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if ((val != null) && !(val.equals(""))) {
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}
	}
	
	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

}
