package jpl.mipl.mars.viewer.finder.mission.coldarm;

import jpl.mipl.mars.viewer.finder.BestOfKeyGenerator;

public class ColdarmBestOfKeyGenerator implements BestOfKeyGenerator {
	ColdarmImageFileFinder finder;
	
	
	public ColdarmBestOfKeyGenerator(ColdarmImageFileFinder finder) {
		this.finder = finder;
	}

	@Override
	public String getBestOfKey(String filename) {
		//  get the metadata from the filename & return an appropriate key.
		//  For coldarm, the character at index 29 is replaced with a '*',
		//  and the name is cut off at index 47.
		filename = finder.extractFilename(filename);
		
		if (! finder.isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("ColdarmBestOfKeyGenerator::getBestOfKey(): File name is not of the correct format.  Cannot continue.  Name: " + filename);
		}
		String part_1 = filename.substring(0,29);
		String part_2 = filename.substring(30,47);
		String key = part_1 + "*" + part_2;
		return key;
	}

}
