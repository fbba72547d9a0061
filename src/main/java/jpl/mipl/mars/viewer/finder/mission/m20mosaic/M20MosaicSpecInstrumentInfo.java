/*
 * Translates one-letter instrument codes into instrument names and category codes, and category
 * codes into display names, and answers which categories are stereo pairs. The constructor fills
 * two ordered lists and three Properties tables once, through initInstrumentLookupTables, and each
 * getter afterward only reads them. A caller can resolve a code with getInstrumentCategory, then
 * pass the result to getCategoryReadableName or isCategoryStereo. Lookups return null for a null,
 * empty or unknown key, and the exported arrays leave out the mixed entry that the tables do
 * contain.
 */
package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class M20MosaicSpecInstrumentInfo implements MissionSpecInstrumentInfo {
	
	//~ Instrument name constants
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM_A = "fcamA";
	/**
	 * These names are the values of _instrumentLookup and of getInstrumentNames; the two front
	 * hazcam names differ while sharing one category below.
	 */
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM_B = "fcamB";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM = "rcam";
	public static final String INSTRUMENT_NAME_NAVCAM = "ncam";
	public static final String INSTRUMENT_NAME_MASTCAMZ = "zcam";
	public static final String INSTRUMENT_NAME_EDLCAM = "edlCams";
	public static final String INSTRUMENT_NAME_PIXEL_CTXCAM = "pixelCtxCam";
	public static final String INSTRUMENT_NAME_SHRLC_IMG = "sherlocWatson";
	public static final String INSTRUMENT_NAME_SHRLC_CTX = "sherlocAci";
	public static final String INSTRUMENT_NAME_SUPERCAM_RMI = "superCam";
	public static final String INSTRUMENT_NAME_HELIC_NAV = "heliNavCam";
	public static final String INSTRUMENT_NAME_HELIC_RTE = "heliRteCam";
	public static final String INSTRUMENT_NAME_MIXED = "mixed";

	//~ Instrument category constants
	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam";
	/**
	 * Categories are the values of _instrumentCategoryLookup and the keys of
	 * _instrumentFullnameLookup; several equal the matching instrument name, for example "zcam"
	 * and "ncam", so those strings work as either.
	 */
	public static final String INSTRUMENT_CATEGORY_EDL = "edl";
	public static final String INSTRUMENT_CATEGORY_HELI_NAV = "heli-nav";
	public static final String INSTRUMENT_CATEGORY_HELI_RTE = "heli-rte";
	public static final String INSTRUMENT_CATEGORY_MASTCAMZ = "zcam";
	public static final String INSTRUMENT_CATEGORY_NAVCAM = "ncam";
	public static final String INSTRUMENT_CATEGORY_PIXL = "pixl";
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM = "rcam";
	public static final String INSTRUMENT_CATEGORY_SHRLC_CTX = "shrlc-ctx";
	public static final String INSTRUMENT_CATEGORY_SHRLC_IMG = "shrlc-wat";
	public static final String INSTRUMENT_CATEGORY_SUPERCAM_RMI = "scam";
	public static final String INSTRUMENT_CATEGORY_MIXED = "mixed";
	
	//~ Readable instrument names
	public static final String INSTRUMENT_FULLNAME_EDL = "EDL Cameras";
	/**
	 * Display strings, reached only through a category code, never through an instrument name such
	 * as "fcamA".
	 */
	public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam";
	public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM = "Rear Hazcam";
	public static final String INSTRUMENT_FULLNAME_NAVCAM = "Navcam";
	public static final String INSTRUMENT_FULLNAME_MASTCAMZ = "Mastcam-Z";
	public static final String INSTRUMENT_FULLNAME_PIXL = "PIXL MCC";
	public static final String INSTRUMENT_FULLNAME_SHRLC_IMG = "SHERLOC WATSON";
	public static final String INSTRUMENT_FULLNAME_SHRLC_CTX = "SHERLOC ACI";
	public static final String INSTRUMENT_FULLNAME_SUPERCAM_RMI = "SuperCam RMI";
	public static final String INSTRUMENT_FULLNAME_HELI_NAV = "Helicopter Nav";
	public static final String INSTRUMENT_FULLNAME_HELI_RTE = "Helicopter RTE";
	public static final String INSTRUMENT_FULLNAME_MIXED = "Mixed";
	
	/**
	 * Ordered lists copied out by getInstrumentNames and getInstrumentCategories; they hold twelve
	 * names and eleven categories because both front hazcams fold into "fcam", and neither list
	 * holds the mixed entry.
	 */
	protected List<String> _instrumentList;
	protected List<String> _instrumentCategoryList;
	
	/**
	 * Keyed by one-letter codes, matched case-sensitively, so "n" finds nothing while "N" gives
	 * "ncam".
	 */
	protected Properties _instrumentLookup;  // short codes
	protected Properties _instrumentCategoryLookup;
	
	//~ Readable name
	protected Properties _instrumentFullnameLookup;
	

	public M20MosaicSpecInstrumentInfo()
	{
		// Runs during construction, so every getter can assume the lists and tables are non-null.
		initInstrumentLookupTables();
	}
	
	/**
	 * Builds all five structures from the constants; a new instrument needs its code in both
	 * letter tables, its category in the full-name table, and its name and category in the lists
	 * if the array getters should offer it.
	 */
	protected void initInstrumentLookupTables() {
		_instrumentList = new ArrayList<String>();
		_instrumentList.add(INSTRUMENT_NAME_NAVCAM);
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_A);
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_B);
		_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM);
		_instrumentList.add(INSTRUMENT_NAME_MASTCAMZ);
		_instrumentList.add(INSTRUMENT_NAME_EDLCAM);
		_instrumentList.add(INSTRUMENT_NAME_PIXEL_CTXCAM);
		_instrumentList.add(INSTRUMENT_NAME_SHRLC_IMG);
		_instrumentList.add(INSTRUMENT_NAME_SHRLC_CTX);
		_instrumentList.add(INSTRUMENT_NAME_SUPERCAM_RMI);
		_instrumentList.add(INSTRUMENT_NAME_HELIC_NAV);
		_instrumentList.add(INSTRUMENT_NAME_HELIC_RTE);
		
		_instrumentCategoryList = new ArrayList<String>();
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MASTCAMZ);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_EDL);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_PIXL);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_SHRLC_IMG);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_SHRLC_CTX);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_SUPERCAM_RMI);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_HELI_NAV);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_HELI_RTE);
		
		// Both letter tables use the same thirteen keys, so any code that resolves to a name also
		// resolves to a category.
		_instrumentLookup = new Properties();  
		_instrumentLookup.setProperty("N", INSTRUMENT_NAME_NAVCAM);
		_instrumentLookup.setProperty("Z", INSTRUMENT_NAME_MASTCAMZ);
		_instrumentLookup.setProperty("F", INSTRUMENT_NAME_FRONT_HAZCAM_A);
		_instrumentLookup.setProperty("B", INSTRUMENT_NAME_FRONT_HAZCAM_B);
		_instrumentLookup.setProperty("R", INSTRUMENT_NAME_REAR_HAZCAM);
		_instrumentLookup.setProperty("E", INSTRUMENT_NAME_EDLCAM);
		_instrumentLookup.setProperty("P", INSTRUMENT_NAME_PIXEL_CTXCAM);
		_instrumentLookup.setProperty("I", INSTRUMENT_NAME_SHRLC_IMG);
		_instrumentLookup.setProperty("C", INSTRUMENT_NAME_SHRLC_CTX);
		_instrumentLookup.setProperty("V", INSTRUMENT_NAME_HELIC_NAV);
		_instrumentLookup.setProperty("X", INSTRUMENT_NAME_MIXED);
		_instrumentLookup.setProperty("L", INSTRUMENT_NAME_SUPERCAM_RMI);		
		_instrumentLookup.setProperty("H", INSTRUMENT_NAME_HELIC_RTE);
		

		_instrumentCategoryLookup = new Properties();
		_instrumentCategoryLookup.setProperty("Z", INSTRUMENT_CATEGORY_MASTCAMZ);
		_instrumentCategoryLookup.setProperty("N", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty("F", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		// F and B both land in "fcam", so getInstrumentCategory("B") returns "fcam" and
		// getCategoryReadableName("fcam") then gives "Front Hazcam".
		_instrumentCategoryLookup.setProperty("B", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty("R", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty("E", INSTRUMENT_CATEGORY_EDL);
		_instrumentCategoryLookup.setProperty("P", INSTRUMENT_CATEGORY_PIXL);
		_instrumentCategoryLookup.setProperty("I", INSTRUMENT_CATEGORY_SHRLC_IMG);
		_instrumentCategoryLookup.setProperty("C", INSTRUMENT_CATEGORY_SHRLC_CTX);
		_instrumentCategoryLookup.setProperty("V", INSTRUMENT_CATEGORY_HELI_NAV);
		_instrumentCategoryLookup.setProperty("X", INSTRUMENT_CATEGORY_MIXED);
		_instrumentCategoryLookup.setProperty("L", INSTRUMENT_CATEGORY_SUPERCAM_RMI);
		_instrumentCategoryLookup.setProperty("H", INSTRUMENT_CATEGORY_HELI_RTE);
		
		
		//~ Readable names
		_instrumentFullnameLookup = new Properties();
		// Keys are category codes, twelve of them including "mixed", so each value in
		// _instrumentCategoryLookup has a display name here.
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MASTCAMZ, INSTRUMENT_FULLNAME_MASTCAMZ);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_EDL, INSTRUMENT_FULLNAME_EDL);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_PIXL, INSTRUMENT_FULLNAME_PIXL);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_SHRLC_IMG, INSTRUMENT_FULLNAME_SHRLC_IMG);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_SHRLC_CTX, INSTRUMENT_FULLNAME_SHRLC_CTX);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_SUPERCAM_RMI, INSTRUMENT_FULLNAME_SUPERCAM_RMI);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_HELI_NAV, INSTRUMENT_FULLNAME_HELI_NAV);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_HELI_RTE, INSTRUMENT_FULLNAME_HELI_RTE);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MIXED, INSTRUMENT_FULLNAME_MIXED);
	}

	

	@Override
	public String[] getInstrumentCategories() {
		// With a zero-length argument and a non-empty list, toArray allocates a new array sized to
		// the list, so callers get a copy and changing it leaves the list untouched.
		String cats[] = new String[0];
		cats = _instrumentCategoryList.toArray(cats);
		
		return cats;
	}
	
	
	@Override
	public String getInstrumentCategory(String instrumentId) {
		String name = null;
		// Null and empty codes return null without touching the table; an unknown code such as "Q"
		// also yields null, from getProperty.
		if (instrumentId != null && !instrumentId.equals("")) {
			name = (String) _instrumentCategoryLookup.getProperty(instrumentId);
		}
		return name;
	}
	
	
	@Override
	public String getInstrumentName(String instrumentId) {
		String name = null;
		if (instrumentId != null && !instrumentId.equals("")) {
			// Same guard and null result as getInstrumentCategory; for example "L" gives
			// "superCam".
			name = (String) _instrumentLookup.getProperty(instrumentId);
		}
		return name;
	}
	

	@Override
	public String getCategoryReadableName(String shortname) {
		String fullname = null;
		if (shortname != null && !shortname.equals("")) {
			// Only category codes match here: "zcam" gives "Mastcam-Z", but the instrument name
			// "sherlocWatson" gives null.
			fullname = (String) _instrumentFullnameLookup.getProperty(shortname);
		}
		return fullname;	
	}

	
	@Override
	public String[] getInstrumentNames() {
		String names[] = new String[0];
		// Returns a fresh array in list order, starting with "ncam".
		names = _instrumentList.toArray(names);
		
		return names;
	}
	
	
	@Override
	public boolean isCategoryStereo ( String category )
	{
		// Unlike the lookups, the check below ignores case: "FCAM" and "fcam" both return true,
		// while helicopter, EDL, PIXL, SuperCam, SHERLOC ACI, mixed and unknown categories return
		// false.
		if ( category == null || category.equals ( "" ) ) return false;
		
		//~ Categories with stereo camera pairs
		if ( category.equalsIgnoreCase ( INSTRUMENT_CATEGORY_FRONT_HAZCAM )  ||
			 category.equalsIgnoreCase ( INSTRUMENT_CATEGORY_REAR_HAZCAM )   ||
			 category.equalsIgnoreCase ( INSTRUMENT_CATEGORY_NAVCAM )        ||
			 category.equalsIgnoreCase ( INSTRUMENT_CATEGORY_SHRLC_IMG )      ||
			 category.equalsIgnoreCase ( INSTRUMENT_CATEGORY_MASTCAMZ ) ) return true;		
		
		//~ Else
		return false;
	}
	

}
