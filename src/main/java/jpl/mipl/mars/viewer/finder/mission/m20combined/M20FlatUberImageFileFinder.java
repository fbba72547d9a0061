package jpl.mipl.mars.viewer.finder.mission.m20combined;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20.M20FlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20.M20FlatTileImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20mosaic.M20MosaicFlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * Finder for a tree of M20 images in a basic "flat" structure.
 * 
 * <p>
 * This finder itself does <b>not</b> implement the findings of the files/products,
 * instead it combines the finding results of a number of different finders
 * (standard, tile and mosaic flat finders).
 * </p>
 */
public class M20FlatUberImageFileFinder extends AbstractDispatchableImageFileFinder {

    public static final String PROPERTY_FAIL_ON_ERROR =
    		"miv.m20.ocs.failonerror";

    public static final String TYPE_IDENTIFIER = "M20_UBER_FLAT";

    /**
     * Simply some string to use in building paths
     */
    protected final String slash = "/";

    public M20FlatUberImageFileFinder(String newRoot)
    				throws FileFinderException {
        super(newRoot);
        checkOverrides();
    }

	@Override
	protected List<MarsImageFileFinder> createFinderList(String root)
			throws FileFinderException {
		List<MarsImageFileFinder> finderList =
				new ArrayList<MarsImageFileFinder>();
		M20FlatImageFileFinder std = new M20FlatImageFileFinder(root);
		M20FlatTileImageFileFinder til = new M20FlatTileImageFileFinder(root);
		M20MosaicFlatImageFileFinder mos = new M20MosaicFlatImageFileFinder(root);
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
