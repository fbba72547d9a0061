package jpl.mipl.mars.viewer.finder.mission.m20combined;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20.M20OcsAwsS3ImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20.M20OcsAwsS3TileImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20mosaic.M20MosaicOcsAwsS3ImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * Finder for M20 images retrieved via AWS S3.
 * 
 * <p>
 * This finder itself does <b>not</b> implement the findings of the files/products,
 * instead it combines the finding results of a number of different finders
 * (standard, tile and mosaic AWS S3 finders).
 * </p>
 */
public class M20OcsAwsS3UberImageFileFinder extends AbstractDispatchableImageFileFinder {

    public static final String PROPERTY_FAIL_ON_ERROR =
    		"miv.m20.ocs.failonerror";

    public static final String TYPE_IDENTIFIER = "M20_UBER_OCS_S3";

    /**
     * Simply some string to use in building paths
     */
    protected final String slash = "/";

    public M20OcsAwsS3UberImageFileFinder(String newRoot)
    				throws FileFinderException {
        super(newRoot);
        checkOverrides();
    }

	@Override
	protected List<MarsImageFileFinder> createFinderList(String root)
			throws FileFinderException {
		List<MarsImageFileFinder> finderList =
				new ArrayList<MarsImageFileFinder>();
		M20OcsAwsS3ImageFileFinder std = new M20OcsAwsS3ImageFileFinder(root);
		M20OcsAwsS3TileImageFileFinder til = new M20OcsAwsS3TileImageFileFinder(root);
		M20MosaicOcsAwsS3ImageFileFinder mos = new M20MosaicOcsAwsS3ImageFileFinder(root);
		finderList.add(std);
		finderList.add(til);
		finderList.add(mos);
		return finderList;
	}

	/**
	 * Hook called after construction; does nothing here.
	 */
	protected void checkOverrides() {
	}

    @Override
    public String getType() {
    	return TYPE_IDENTIFIER;
    }
}
