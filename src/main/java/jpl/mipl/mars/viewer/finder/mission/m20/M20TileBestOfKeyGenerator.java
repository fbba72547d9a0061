package jpl.mipl.mars.viewer.finder.mission.m20;

public class M20TileBestOfKeyGenerator extends M20BestOfKeyGenerator {

	
	
	public M20TileBestOfKeyGenerator(M20ImageFileFinder finder) {
		super(finder);
	}


	@Override
	public String getBestOfKey(String filename) {
		
		// Make sure we have a filename and not a full path
		filename = finder.extractFilename(filename);
		
		// Since we're working with string offsets, and we certainly don't want to
		// get garbage, we first make sure the given filename is in the correct 
		// format.
		if (! finder.isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("M20TileBestOfKeyGenerator::getBestOfKey():" + 
					" File name is not of the correct format.  Cannot continue.  " + 
					"Name: " + filename);
		}
		
		// Get the first 48 characters of the filename
		String part_1 = filename.substring(0,48);
		
		// Get the characters from offset 54 on
		String part_2 = filename.substring(54);
		
		// Insert a * between them.
		String key = part_1 + "*" + part_2;
		
		return key;
	}
	
	


	

}
