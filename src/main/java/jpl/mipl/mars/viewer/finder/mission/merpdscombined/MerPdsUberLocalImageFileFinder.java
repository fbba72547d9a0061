package jpl.mipl.mars.viewer.finder.mission.merpdscombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.merpds.MerPdsLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.merpdsmosaic.MerPdsMosaicLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class MerPdsUberLocalImageFileFinder extends AbstractDispatchableImageFileFinder {
	private final String className_ = "MerPdsUberLocalImageFileFinder";

	public static final String PROPERTY_FAIL_ON_ERROR =
			"miv.merpds.local.failonerror";
	public static final String TYPE_IDENTIFIER = "MER_PDS_UBER_LOCAL";
	protected final String slash = File.separator;
	
	
	protected boolean _missingDirectoryIsError = false;
	
	/**
	 * Instantiates a single instance of MerPdsUberLocalImageFileFinder.
	 * 
	 * @param newRoot  The single root directory for all of the products for PDS 
	 *        MER, under which the system expects to find the subfolders containing
	 *        RDRs and thumbnails.
	 * @throws FileFinderException  Thrown if there are any errors.
	 */
	public MerPdsUberLocalImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		
		checkOverrides();
	}

	@Override
	protected List<MarsImageFileFinder> createFinderList(String root)
			throws FileFinderException {
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
		
		MerPdsLocalImageFileFinder single = new MerPdsLocalImageFileFinder(root);
		MerPdsMosaicLocalImageFileFinder mosaic = new MerPdsMosaicLocalImageFileFinder(root);
		
		finderList.add(single);
		finderList.add(mosaic);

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
