package jpl.mipl.jade.tools.stereo.image;

import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * Image content that draws a grid extracted from disparity data, either
 * at the source positions (left eye) or at the positions the disparity
 * maps them to (right eye).
 */
public interface GriddableRdrImageContent
	extends RdrImageContent {

	/**
	 * @param flag true to draw the grid at the disparity-mapped positions
	 */
	public void enableDrawMappedData(boolean flag);

	/**
	 * @param flag true if the disparity values are relative offsets
	 */
	public void setRelativeDisparity(boolean flag);
}
