package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Decides whether an image of a finder's listing is kept (e.g. by
 * instrument, product type, eye, or a wildcard on its name).
 *
 * @see jpl.mipl.mars.viewer.api.EdrGroupGenerator
 */
public interface ImageFilter {

	public boolean accept(MarsImageFileFinder fileFinder, String imagePath);
}
