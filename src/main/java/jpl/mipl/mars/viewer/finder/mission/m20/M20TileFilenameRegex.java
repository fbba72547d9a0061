/*
 * Holds regex fragments for the fixed-width fields of an M20 product filename and joins them into
 * EDR_REGEX_ROOT, which matches the 55 characters before the extension. getCameraSpecRegexStr
 * builds the camera-specific piece so sibling products whose first camera-specific character
 * differs still match.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

public class M20TileFilenameRegex {

	// Two character instrument ID
	public static final String RE_INSTR = "[A-Z]{2}";
	
	public static final String RE_CLR_FILT = "\\w";
	public static final String RE_SPEC_FLAG = "\\w";
	
	public static final String RE_TIME_PRMRY = "\\w{4}";
	
	public static final String RE_VENUE = "\\w";
	
	public static final String RE_TIME_SECDY = "[0-9_]{10}";
	
	// Field Separator
	public static final String RE_UNDERSCORE = "\\w";
	
	public static final String RE_TIME_TRTRY = "\\p{Digit}{3}";
	
	// Three letter product type
	public static final String RE_PRODUCT_TYPE = "[A-Z]{3}";
	
	public static final String RE_GEOM = "\\w";
	
	public static final String RE_THUMB = "\\w";
	
	public static final String RE_SITE = "\\w{3}";
	public static final String RE_DRIVE = "\\w{4}";
	
	public static final String RE_SEQID_RTT = "\\w{9}";
	
	public static final String RE_CAM_SPECIFIC = "\\w{3}_";
	
	public static final String RE_DOWNSAMPLE = "\\w";
	
	public static final String RE_COMPRSN = "\\w{2}";
	
	public static final String RE_PRODUCER = "\\w";	
	
	public static final String RE_VERSION = "\\w{2}";
	
	// Filename extension comes after this RE_PERIOD.
	public static final String RE_PERIOD = ".";	
	
	
	/**
	 * Field widths sum to 55: the camera-specific field starts after 44 characters and spans four,
	 * and the trailing period is the 55th.
	 */
	public static final String EDR_REGEX_ROOT = 
			
			RE_INSTR + 
			RE_CLR_FILT + RE_SPEC_FLAG + 
			RE_TIME_PRMRY + 
			RE_VENUE + RE_TIME_SECDY + RE_UNDERSCORE + RE_TIME_TRTRY +
			RE_PRODUCT_TYPE + 
			RE_GEOM + RE_THUMB + 
			RE_SITE + 
			RE_DRIVE + 
			RE_SEQID_RTT + RE_CAM_SPECIFIC + 
			RE_DOWNSAMPLE + RE_COMPRSN + RE_PRODUCER +
			RE_VERSION + RE_PERIOD;
	
	// Wildcard that matches the s-value character. 
	public static final String S_VALUE_WILDCARD = RE_CLR_FILT;
	
	// For a full-length name, keep the camera specific field but let its
	// s-value character match anything.
	public static String getCameraSpecRegexStr(String filename) {
		String camSpecRE = null;
		
		// A 58-character name is the 55 characters the root covers plus three after the period, so
		// characters 44 to 47 are exactly the camera-specific field; e.g. a field "XABC" gives \w
		// followed by the literal "ABC". Null or any other length falls back to the generic
		// pattern.
		if ((filename != null) && (filename.length() == 58)) {
			String camSpec = filename.substring(44,48);
			String camSpecNonSVals = camSpec.substring(1,4);
			
			camSpecRE = S_VALUE_WILDCARD + camSpecNonSVals;
		}
		else {
			camSpecRE = RE_CAM_SPECIFIC;
		}
		
		return camSpecRE;
	}



}
