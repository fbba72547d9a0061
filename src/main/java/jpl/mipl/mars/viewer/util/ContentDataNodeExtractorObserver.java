package jpl.mipl.mars.viewer.util;

/**
 * Told when a ContentDataNodeExtractor has updated the data nodes of a content.
 */
public interface ContentDataNodeExtractorObserver {

	/** @param index index of the content whose data was updated **/
	public void extractorUpdateOccurred(int index);
}
