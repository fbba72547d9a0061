package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * A file finder of MSL MMM (Mastcam, MAHLI, MARDI) products, whose names
 * carry a processing code.
 */
public interface MmmImageFileFinder extends MarsImageFileFinder {

	/**
	 * @return the processing code field of the product name
	 */
	public String extractProcessingCode(String imgPath);

	/**
	 * @return the image track id field of the product name, or null
	 *         when the name is not an MMM product name
	 */
	public String extractImageTrackId(String imgPath);
}
