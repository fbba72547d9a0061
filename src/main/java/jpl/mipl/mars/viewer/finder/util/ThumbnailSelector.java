package jpl.mipl.mars.viewer.finder.util;

import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Picks the thumbnail of an EDR among a list of product paths.
 */
public interface ThumbnailSelector {

	/**
	 * @return the path of edrPath's thumbnail from searchList, or null
	 */
	public String getEdrThumbnail(MarsImageFileFinder finder, String edrPath, List searchList);
}
