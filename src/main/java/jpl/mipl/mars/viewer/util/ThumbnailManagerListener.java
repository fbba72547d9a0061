package jpl.mipl.mars.viewer.util;

/**
 * Told by the ThumbnailManager when a thumbnail has been loaded.
 */
public interface ThumbnailManagerListener {

	/**
	 * @param thumbnail the path of the thumbnail now available
	 */
	public void thumbnailAvailable(String thumbnail);
}
