package jpl.mipl.mars.viewer.util;

/**
 * Told when image contents requested from an image set or node are built.
 */
public interface ImageContentObserver {

	/**
	 * @param requestId the id returned by the request
	 * @param sourceId  the id of the set or node that built the contents
	 * @param index     index of the node or content built (RdrImageSet.ALL_INDICES: all)
	 */
	public void imageReady(int requestId, int sourceId, int index);
}
