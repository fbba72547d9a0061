package jpl.mipl.mars.viewer.util;

/**
 * Computes the zoom ratios that fit the active image into its display.
 * @see FitToScreenSync
 */
public interface FitToScreenCalculator {

	/** @return the zoom ratio at which the whole image fits the display, or a negative value if unknown. **/
	public float getImageDisplayRatio();

	/** @return the zoom ratio at which the image width fits the display width. **/
	public float getImageDisplayWidthRatio();

	/** @return the zoom ratio at which the image height fits the display height. **/
	public float getImageDisplayHeightRatio();

	/** @return true when the zoom should be reset rather than fitted. **/
	public boolean shouldResetZoom();
}
