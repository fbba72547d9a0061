package jpl.mipl.mars.viewer.finder.mission.m20combined;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20.M20OcsLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20.M20OcsLocalTileImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20mosaic.M20MosaicOcsLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * Finder for M20 images in a local OCS-style structure.
 * 
 * <p>
 * This finder itself does <b>not</b> implement the findings of the files/products,
 * instead it combines the finding results of a number of different finders
 * (standard, tile and mosaic local OCS finders).
 * </p>
 */
public class M20OcsLocalUberImageFileFinder extends AbstractDispatchableImageFileFinder {

    public static final String PROPERTY_FAIL_ON_ERROR =
    		"miv.m20.ocs.failonerror";

    public static final String TYPE_IDENTIFIER = "M20_UBER_OCS_LOCAL";

    public M20OcsLocalUberImageFileFinder(String newRoot)
    				throws FileFinderException {
        super(newRoot);
        checkOverrides();
    }

	@Override
	protected List<MarsImageFileFinder> createFinderList(String root)
			throws FileFinderException {
		List<MarsImageFileFinder> finderList =
				new ArrayList<MarsImageFileFinder>();
		M20OcsLocalImageFileFinder std = new M20OcsLocalImageFileFinder(root);
		M20OcsLocalTileImageFileFinder til = new M20OcsLocalTileImageFileFinder(root);
		M20MosaicOcsLocalImageFileFinder mos = new M20MosaicOcsLocalImageFileFinder(root);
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
