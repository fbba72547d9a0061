package jpl.mipl.mars.viewer.util;

/**
 * Converts line and sample numbers between the image coordinate system
 * (zero-based) and the coordinate system shown to the user.
 * Integer.MIN_VALUE (no coordinate) is passed through unchanged.
 */
public interface LineSampleDisplayConverter
{
	/**
	 * Takes a zero-based image sample; Integer.MIN_VALUE must come back unchanged.
	 */
	public int getSampleFromImageToDisplay(int imageSample);

	public int getLineFromImageToDisplay(int imageLine);

	public int getSampleFromDisplayToImage(int displaySample);

	public int getLineFromDisplayToImage(int displayLine);
}
