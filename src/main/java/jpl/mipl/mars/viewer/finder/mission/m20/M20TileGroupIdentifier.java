/*
 * Adapts the M20 group identifier to tile products so the camera-specific field's first character
 * does not split groups.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

public class M20TileGroupIdentifier extends M20GroupIdentifier {

	
	public M20TileGroupIdentifier(M20ImageFileFinder finder) {
		super(finder);
	}


	@Override
	protected String massageCameraSpecificField(String camSpec, String instrCat) {
		// A four-character field like "XABC" becomes "ABC", matching the s-value wildcard used in
		// filename regexes; null or other lengths are returned unchanged.
		if ( (camSpec != null) && (camSpec.length() == 4)) {
			String massaged = camSpec.substring(1,4);
			
			return massaged;
		}
		else {
			return camSpec;
		}
	}


	

}
