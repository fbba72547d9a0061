package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * A file finder that hands each product to the one of its sub-finders whose
 * names it matches.
 */
public interface DispatchableMarsImageFileFinder extends MarsImageFileFinder {

	/**
	 * @return the sub-finder whose product names productPath matches, or null
	 */
	public MarsImageFileFinder getMatchingFileFinder(String productPath);

	public MarsImageFileFinder[] getFileFinders();
}
