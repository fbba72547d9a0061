package jpl.mipl.mars.viewer.finder;

public interface BestOfKeyGenerator
{
	/**
	 * Provide a 'best' key by which similar products can be gathered into a logical group.
	 */
	public String getBestOfKey(String filePath);
}
