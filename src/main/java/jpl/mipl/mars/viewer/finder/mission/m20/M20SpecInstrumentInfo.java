/*
 * Maps the two-letter instrument codes used by this mission to an instrument name, a category, a
 * readable category name and an eye type (left, right, stereo and so on). The constructor fills
 * every table once, through initInstrumentLookupTables, and each getter only reads them
 * afterwards, so the tables must be built before any lookup. Codes are looked up by exact key, so
 * a lowercase code finds nothing, except in getEyeTypeForInstrumentId, which uppercases its input
 * first. A typical chain is code to category with getInstrumentCategory, then category to display
 * text with getCategoryReadableName. Null, empty or unknown input gives null from the string
 * getters and 0 from the eye getter.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/* 
 * 	Class M20SpecInstrumentInfo
 * 	Mars 2020 Spec instrument data
 */
public class M20SpecInstrumentInfo implements MissionSpecInstrumentInfo
{
	/**
	 * Instrument name strings are the values stored in _instrumentList and returned by
	 * getInstrumentName, so each one is reached from at least one two-letter code in
	 * _instrumentLookup.
	 */
	public static final String	INSTRUMENT_NAME_FRONT_HAZCAM_A_LEFT = "fcamAL";
	public static final String	INSTRUMENT_NAME_FRONT_HAZCAM_A_RIGHT = "fcamAR";
	public static final String	INSTRUMENT_NAME_FRONT_HAZCAM_A_STEREO = "fcamAS";
	
	/**
	 * The B unit is looked up through codes starting with B (BL, BR, BA, BG), while the A unit
	 * uses F codes; both fall under the same fcam category.
	 */
	public static final String	INSTRUMENT_NAME_FRONT_HAZCAM_B_LEFT = "fcamBL";
	public static final String	INSTRUMENT_NAME_FRONT_HAZCAM_B_RIGHT = "fcamBR";
	public static final String	INSTRUMENT_NAME_FRONT_HAZCAM_B_STEREO = "fcamBS";
	
	/**
	 * Reached by CC and by CL, CR, CA and CG, so every C code collapses onto this one name.
	 */
	public static final String	INSTRUMENT_NAME_SAMPLECACHECAM = "sampleCc";
	
	/**
	 * The seven EDL names come from codes EA, EB, EC, ED, EL, ES and EU, and all share the edl
	 * category, which isCategoryStereo reports as not stereo.
	 */
	public static final String	INSTRUMENT_NAME_EDLCAM_PARAC_UP_A = "edlParaA";
	public static final String	INSTRUMENT_NAME_EDLCAM_PARAC_UP_B = "edlParaB";
	public static final String	INSTRUMENT_NAME_EDLCAM_PARAC_UP_C = "edlParaC";
	public static final String	INSTRUMENT_NAME_EDLCAM_ROVER_DOWN = "edlRoverDwn";
	public static final String	INSTRUMENT_NAME_EDLCAM_ROVER_UP = "edlRoverUp";
	public static final String	INSTRUMENT_NAME_EDLCAM_VISION_SYS = "edlVizSys";
	public static final String	INSTRUMENT_NAME_EDLCAM_DESCENT = "edlDescent";
	
	/**
	 * heliNavCam is reached by HN, HL, HR and HA; heliRteCam is reached by HS and HG.
	 */
	public static final String	INSTRUMENT_NAME_HELIC_NAV = "heliNavCam";
	public static final String	INSTRUMENT_NAME_HELIC_RTE = "heliRteCam";
	
	/**
	 * A stereo name such as zcamS has no code of its own letter; it is reached through the A and G
	 * suffixed codes (ZA, ZG).
	 */
	public static final String	INSTRUMENT_NAME_MASTCAMZ_LEFT = "zcamL";
	public static final String	INSTRUMENT_NAME_MASTCAMZ_RIGHT = "zcamR";
	public static final String	INSTRUMENT_NAME_MASTCAMZ_STEREO = "zcamS";
	
	public static final String	INSTRUMENT_NAME_MEDA_SKYCAM = "medaSky";
	
	public static final String	INSTRUMENT_NAME_NAVCAM_LEFT = "ncamL";
	public static final String	INSTRUMENT_NAME_NAVCAM_RIGHT = "ncamR";
	public static final String	INSTRUMENT_NAME_NAVCAM_STEREO = "ncamS";
	
	public static final String	INSTRUMENT_NAME_PIXL_CTXCAM = "pixlCtxCam";	// Codes PC, PL, PR, PA, PG

	public static final String	INSTRUMENT_NAME_REAR_HAZCAM_LEFT = "rcamL";
	public static final String	INSTRUMENT_NAME_REAR_HAZCAM_RIGHT = "rcamR";
	public static final String	INSTRUMENT_NAME_REAR_HAZCAM_STEREO = "rcamS";
	
	public static final String	INSTRUMENT_NAME_SHRLC_CTXCAM = "sherlocCtxCam";	// Code SC
	public static final String	INSTRUMENT_NAME_SHRLC_IMAGING = "sherlocImging";	// Code SI
	public static final String	INSTRUMENT_NAME_SHRLC_IMAGING_STEREO = "sherlocImgingStereo"; // Code SA
	public static final String	INSTRUMENT_NAME_SHRLC_IMAGING_LEFT = "sherlocImgingLeft"; // Code SL
	public static final String	INSTRUMENT_NAME_SHRLC_IMAGING_RIGHT = "sherlocImgingRight"; // Code SR

	/**
	 * Reached by LR, LL, LA and LG, so the L prefix codes all resolve to this one name.
	 */
	public static final String	INSTRUMENT_NAME_SUPERCAM_RMI = "superCam";
	
	// holding strings of instrument category names
	public static final String	INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam"; 	// Stereo
	/**
	 * isCategoryStereo returns true for every category here except edl, including those not marked
	 * Stereo, such as heli-nav, meda and scam.
	 */
	public static final String	INSTRUMENT_CATEGORY_CACHECAM = "cachecam"; 	// Stereo
	public static final String	INSTRUMENT_CATEGORY_HELI_NAV = "heli-nav";
	public static final String	INSTRUMENT_CATEGORY_HELI_RTE = "heli-rte";
	public static final String	INSTRUMENT_CATEGORY_MASTCAMZ = "zcam"; 	// Stereo
	public static final String	INSTRUMENT_CATEGORY_MEDA = "meda";
	public static final String	INSTRUMENT_CATEGORY_NAVCAM = "ncam"; 		// Stereo
	public static final String	INSTRUMENT_CATEGORY_PIXL = "pixl"; 		// Stereo
	public static final String	INSTRUMENT_CATEGORY_REAR_HAZCAM = "rcam"; // Stereo
	
	public static final String	INSTRUMENT_CATEGORY_SHRLC_CTX = "shrlc-ctx"; // Stereo
	public static final String	INSTRUMENT_CATEGORY_SHRLC_IMG = "shrlc-wat"; // Stereo
	public static final String	INSTRUMENT_CATEGORY_SUPERCAM_RMI = "scam";

	public static final String	INSTRUMENT_CATEGORY_EDL_CAMERAS = "edl";

	// giving names to categories
	public static final String	INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam";
	/**
	 * Display strings held in _instrumentFullnameLookup, keyed by category string rather than by
	 * code.
	 */
	public static final String	INSTRUMENT_FULLNAME_CACHECAM = "Cache Cam";
	public static final String	INSTRUMENT_FULLNAME_HELI_NAV = "Helicopter Nav";
	public static final String	INSTRUMENT_FULLNAME_HELI_RTE = "Helicopter RTE";
	public static final String	INSTRUMENT_FULLNAME_MASTCAMZ = "Mastcam-Z";
	public static final String	INSTRUMENT_FULLNAME_MEDA = "MEDA Skycam";
	public static final String	INSTRUMENT_FULLNAME_NAVCAM = "Navcam";
	public static final String	INSTRUMENT_FULLNAME_PIXL = "PIXL MCC";
	public static final String	INSTRUMENT_FULLNAME_REAR_HAZCAM = "Rear Hazcam";
	public static final String	INSTRUMENT_FULLNAME_SHRLC_CTX = "SHERLOC ACI";
	public static final String	INSTRUMENT_FULLNAME_SHRLC_IMG = "SHERLOC WATSON";
	public static final String	INSTRUMENT_FULLNAME_SUPERCAM_RMI = "SuperCam RMI";
	public static final String	INSTRUMENT_FULLNAME_EDL_CAMERAS = "EDL Cameras";

	// list of actual instrument names
	protected List<String> _instrumentList;
	
	// list of instrument categories
	protected List<String> _instrumentCategoryList;

	// properties for lookup of instrument names from keys
	protected Properties _instrumentLookup;
	
	// properties for lookup of instrument categories from keys
	protected Properties _instrumentCategoryLookup;
	
	// properties for lookup of instrument category readable names from keys
	protected Properties _instrumentFullnameLookup;
	
	// lookup instrument eye type (left, right, stereo, other)
	protected Map<String, Integer> _instrumentEyeLookup;


	/**
	 * Building the tables here means every instance is ready to use as soon as it is constructed;
	 * a subclass overriding initInstrumentLookupTables runs before its own field initializers.
	 */
	public M20SpecInstrumentInfo()
	{
		initInstrumentLookupTables();
	}

	/**
	 * Fills all six tables in one pass; the string getters read four of these, the eye getter
	 * reads the fifth, and getInstrumentNames reads _instrumentList. The code tables use the same
	 * key set, so a code that has a name also has a category.
	 */
	protected void initInstrumentLookupTables()
	{
		// The order of adds here is the order getInstrumentNames returns, 33 entries in all.
		_instrumentList = new ArrayList<String>();
		_instrumentList.add(INSTRUMENT_NAME_NAVCAM_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_NAVCAM_RIGHT);
		_instrumentList.add(INSTRUMENT_NAME_NAVCAM_STEREO);
		
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_A_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_A_RIGHT);
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_A_STEREO);

		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_B_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_B_RIGHT);
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_B_STEREO);

		_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM_RIGHT);
		_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
		
		_instrumentList.add(INSTRUMENT_NAME_MASTCAMZ_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_MASTCAMZ_RIGHT);
		_instrumentList.add(INSTRUMENT_NAME_MASTCAMZ_STEREO);

		_instrumentList.add(INSTRUMENT_NAME_SAMPLECACHECAM);
		
		_instrumentList.add(INSTRUMENT_NAME_EDLCAM_PARAC_UP_A);
		_instrumentList.add(INSTRUMENT_NAME_EDLCAM_PARAC_UP_B);
		_instrumentList.add(INSTRUMENT_NAME_EDLCAM_PARAC_UP_C);
		_instrumentList.add(INSTRUMENT_NAME_EDLCAM_ROVER_DOWN);
		_instrumentList.add(INSTRUMENT_NAME_EDLCAM_ROVER_UP);
		_instrumentList.add(INSTRUMENT_NAME_EDLCAM_VISION_SYS);
		_instrumentList.add(INSTRUMENT_NAME_EDLCAM_DESCENT);

		_instrumentList.add(INSTRUMENT_NAME_MEDA_SKYCAM);
		_instrumentList.add(INSTRUMENT_NAME_PIXL_CTXCAM);
		_instrumentList.add(INSTRUMENT_NAME_SHRLC_CTXCAM);
		_instrumentList.add(INSTRUMENT_NAME_SHRLC_IMAGING);
		_instrumentList.add(INSTRUMENT_NAME_SHRLC_IMAGING_STEREO);
		_instrumentList.add(INSTRUMENT_NAME_SHRLC_IMAGING_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_SHRLC_IMAGING_RIGHT);

		_instrumentList.add(INSTRUMENT_NAME_SUPERCAM_RMI);

		_instrumentList.add(INSTRUMENT_NAME_HELIC_NAV);
		_instrumentList.add(INSTRUMENT_NAME_HELIC_RTE);

		// Insertion order here is the order getInstrumentCategories returns; these 13 strings are
		// the keys of _instrumentFullnameLookup.
		_instrumentCategoryList = new ArrayList<String>();
		
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MASTCAMZ);
		
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
		
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_CACHECAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_EDL_CAMERAS);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MEDA);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_PIXL);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_SHRLC_CTX);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_SHRLC_IMG);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_SUPERCAM_RMI);

		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_HELI_NAV);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_HELI_RTE);

		// Keys are uppercase two-letter codes; the first letter picks the camera and the second
		// mostly the eye, so FL gives fcamAL and NR gives ncamR.
		_instrumentLookup = new Properties();
		_instrumentLookup.setProperty( "FL", INSTRUMENT_NAME_FRONT_HAZCAM_A_LEFT);
		_instrumentLookup.setProperty( "FR", INSTRUMENT_NAME_FRONT_HAZCAM_A_RIGHT);
		_instrumentLookup.setProperty( "BL", INSTRUMENT_NAME_FRONT_HAZCAM_B_LEFT);
		_instrumentLookup.setProperty( "BR", INSTRUMENT_NAME_FRONT_HAZCAM_B_RIGHT);

		_instrumentLookup.setProperty( "CC", INSTRUMENT_NAME_SAMPLECACHECAM);
		
		_instrumentLookup.setProperty( "EA", INSTRUMENT_NAME_EDLCAM_PARAC_UP_A);
		_instrumentLookup.setProperty( "EB", INSTRUMENT_NAME_EDLCAM_PARAC_UP_B);
		_instrumentLookup.setProperty( "EC", INSTRUMENT_NAME_EDLCAM_PARAC_UP_C);
		_instrumentLookup.setProperty( "ED", INSTRUMENT_NAME_EDLCAM_ROVER_DOWN);
		_instrumentLookup.setProperty( "EL", INSTRUMENT_NAME_EDLCAM_VISION_SYS);
		_instrumentLookup.setProperty( "ES", INSTRUMENT_NAME_EDLCAM_DESCENT);
		_instrumentLookup.setProperty( "EU", INSTRUMENT_NAME_EDLCAM_ROVER_UP);
		
		_instrumentLookup.setProperty( "HN", INSTRUMENT_NAME_HELIC_NAV);
		_instrumentLookup.setProperty( "HS", INSTRUMENT_NAME_HELIC_RTE);
		
		_instrumentLookup.setProperty( "ZL", INSTRUMENT_NAME_MASTCAMZ_LEFT);
		_instrumentLookup.setProperty( "ZR", INSTRUMENT_NAME_MASTCAMZ_RIGHT);
		
		_instrumentLookup.setProperty( "WS", INSTRUMENT_NAME_MEDA_SKYCAM);
		
		_instrumentLookup.setProperty( "NL", INSTRUMENT_NAME_NAVCAM_LEFT);
		_instrumentLookup.setProperty( "NR", INSTRUMENT_NAME_NAVCAM_RIGHT);

		_instrumentLookup.setProperty( "PC", INSTRUMENT_NAME_PIXL_CTXCAM);

		_instrumentLookup.setProperty( "RL", INSTRUMENT_NAME_REAR_HAZCAM_LEFT);
		_instrumentLookup.setProperty( "RR", INSTRUMENT_NAME_REAR_HAZCAM_RIGHT);
		
		_instrumentLookup.setProperty( "SC", INSTRUMENT_NAME_SHRLC_CTXCAM);
		_instrumentLookup.setProperty( "SI", INSTRUMENT_NAME_SHRLC_IMAGING);
		
		_instrumentLookup.setProperty( "LR", INSTRUMENT_NAME_SUPERCAM_RMI);
		
		// Stereo cases

		_instrumentLookup.setProperty( "FA", INSTRUMENT_NAME_FRONT_HAZCAM_A_STEREO);
		// Both the A and G suffixes map to the same stereo name, so the name alone cannot tell
		// them apart; only the eye table separates them as 3 and 7.
		_instrumentLookup.setProperty( "FG", INSTRUMENT_NAME_FRONT_HAZCAM_A_STEREO);
		
		// Same A and G pairing for the other stereo cameras; for example, BG gives fcamBS just as
		// BA does.
		_instrumentLookup.setProperty( "BA", INSTRUMENT_NAME_FRONT_HAZCAM_B_STEREO);
		_instrumentLookup.setProperty( "BG", INSTRUMENT_NAME_FRONT_HAZCAM_B_STEREO);

		_instrumentLookup.setProperty( "ZA", INSTRUMENT_NAME_MASTCAMZ_STEREO);
		_instrumentLookup.setProperty( "ZG", INSTRUMENT_NAME_MASTCAMZ_STEREO);
		
		_instrumentLookup.setProperty( "NA", INSTRUMENT_NAME_NAVCAM_STEREO);
		_instrumentLookup.setProperty( "NG", INSTRUMENT_NAME_NAVCAM_STEREO);
		
		_instrumentLookup.setProperty( "RA", INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
		_instrumentLookup.setProperty( "RG", INSTRUMENT_NAME_REAR_HAZCAM_STEREO);

		_instrumentLookup.setProperty( "SA", INSTRUMENT_NAME_SHRLC_IMAGING_STEREO);
		_instrumentLookup.setProperty( "SG", INSTRUMENT_NAME_SHRLC_IMAGING_STEREO);

		//  Cache Left / Right combo case
		// Catch cases of left and right camera station files
		_instrumentLookup.setProperty( "CL", INSTRUMENT_NAME_SAMPLECACHECAM);
		// Left, right and both stereo suffixes all give sampleCc, so the eye information survives
		// only in _instrumentEyeLookup.
		_instrumentLookup.setProperty( "CR", INSTRUMENT_NAME_SAMPLECACHECAM);
		_instrumentLookup.setProperty( "CA", INSTRUMENT_NAME_SAMPLECACHECAM);
		_instrumentLookup.setProperty( "CG", INSTRUMENT_NAME_SAMPLECACHECAM);

		// HL, HR and HA go to the nav camera, but HG goes to the RTE camera, matching HS rather
		// than HN.
		_instrumentLookup.setProperty( "HL", INSTRUMENT_NAME_HELIC_NAV);
		_instrumentLookup.setProperty( "HR", INSTRUMENT_NAME_HELIC_NAV);
		_instrumentLookup.setProperty( "HA", INSTRUMENT_NAME_HELIC_NAV);
		_instrumentLookup.setProperty( "HG", INSTRUMENT_NAME_HELIC_RTE);

		// The W, P and L prefixes follow the same pattern: every suffix resolves to a single
		// instrument name.
		_instrumentLookup.setProperty( "WL", INSTRUMENT_NAME_MEDA_SKYCAM);
		_instrumentLookup.setProperty( "WR", INSTRUMENT_NAME_MEDA_SKYCAM);
		_instrumentLookup.setProperty( "WA", INSTRUMENT_NAME_MEDA_SKYCAM);
		_instrumentLookup.setProperty( "WG", INSTRUMENT_NAME_MEDA_SKYCAM);
		
		_instrumentLookup.setProperty( "PL", INSTRUMENT_NAME_PIXL_CTXCAM);
		_instrumentLookup.setProperty( "PR", INSTRUMENT_NAME_PIXL_CTXCAM);
		_instrumentLookup.setProperty( "PA", INSTRUMENT_NAME_PIXL_CTXCAM);
		_instrumentLookup.setProperty( "PG", INSTRUMENT_NAME_PIXL_CTXCAM);
		
		// There is no LR right eye entry here because LR already names superCam above, with eye
		// type 5.
		_instrumentLookup.setProperty( "LL", INSTRUMENT_NAME_SUPERCAM_RMI);
		_instrumentLookup.setProperty( "LA", INSTRUMENT_NAME_SUPERCAM_RMI);
		_instrumentLookup.setProperty( "LG", INSTRUMENT_NAME_SUPERCAM_RMI);

		// Unlike the C, W and P prefixes, SHERLOC left and right get separate names; setting SA
		// and SG again just replaces the entries from above with the same values.
		_instrumentLookup.setProperty( "SL", INSTRUMENT_NAME_SHRLC_IMAGING_LEFT);
		_instrumentLookup.setProperty( "SR", INSTRUMENT_NAME_SHRLC_IMAGING_RIGHT);
		_instrumentLookup.setProperty( "SA", INSTRUMENT_NAME_SHRLC_IMAGING_STEREO);
		_instrumentLookup.setProperty( "SG", INSTRUMENT_NAME_SHRLC_IMAGING_STEREO);
		
		// Holds the same set of codes as _instrumentLookup, but the values are category strings,
		// so FL and BL both give fcam.
		_instrumentCategoryLookup = new Properties();
		
		_instrumentCategoryLookup.setProperty( "FL", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty( "FR", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty( "BL", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty( "BR", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		
		_instrumentCategoryLookup.setProperty( "CC", INSTRUMENT_CATEGORY_CACHECAM);
		
		_instrumentCategoryLookup.setProperty( "EA", INSTRUMENT_CATEGORY_EDL_CAMERAS);
		_instrumentCategoryLookup.setProperty( "EB", INSTRUMENT_CATEGORY_EDL_CAMERAS);
		_instrumentCategoryLookup.setProperty( "EC", INSTRUMENT_CATEGORY_EDL_CAMERAS);
		_instrumentCategoryLookup.setProperty( "ED", INSTRUMENT_CATEGORY_EDL_CAMERAS);
		_instrumentCategoryLookup.setProperty( "EL", INSTRUMENT_CATEGORY_EDL_CAMERAS);
		_instrumentCategoryLookup.setProperty( "ES", INSTRUMENT_CATEGORY_EDL_CAMERAS);
		_instrumentCategoryLookup.setProperty( "EU", INSTRUMENT_CATEGORY_EDL_CAMERAS);
		
		// HG below is set to heli-rte, consistent with its name mapping.
		_instrumentCategoryLookup.setProperty( "HN", INSTRUMENT_CATEGORY_HELI_NAV);
		_instrumentCategoryLookup.setProperty( "HS", INSTRUMENT_CATEGORY_HELI_RTE);

		_instrumentCategoryLookup.setProperty( "ZL", INSTRUMENT_CATEGORY_MASTCAMZ);
		_instrumentCategoryLookup.setProperty( "ZR", INSTRUMENT_CATEGORY_MASTCAMZ);
		
		_instrumentCategoryLookup.setProperty( "WS", INSTRUMENT_CATEGORY_MEDA);
		
		_instrumentCategoryLookup.setProperty( "NL", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty( "NR", INSTRUMENT_CATEGORY_NAVCAM);
		
		_instrumentCategoryLookup.setProperty( "PC", INSTRUMENT_CATEGORY_PIXL);
		
		_instrumentCategoryLookup.setProperty( "RL", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty( "RR", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		
		_instrumentCategoryLookup.setProperty( "SC", INSTRUMENT_CATEGORY_SHRLC_CTX);
		_instrumentCategoryLookup.setProperty( "SI", INSTRUMENT_CATEGORY_SHRLC_IMG);
		// SL and SR are also set further down with the same value, so the later calls change
		// nothing.
		_instrumentCategoryLookup.setProperty( "SL", INSTRUMENT_CATEGORY_SHRLC_IMG);
		_instrumentCategoryLookup.setProperty( "SR", INSTRUMENT_CATEGORY_SHRLC_IMG);
		
		_instrumentCategoryLookup.setProperty( "LR", INSTRUMENT_CATEGORY_SUPERCAM_RMI);
		
		// Stereo cases

		_instrumentCategoryLookup.setProperty( "FA", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty( "FG", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		
		_instrumentCategoryLookup.setProperty( "BA", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty( "BG", INSTRUMENT_CATEGORY_FRONT_HAZCAM);

		_instrumentCategoryLookup.setProperty( "ZA", INSTRUMENT_CATEGORY_MASTCAMZ);
		_instrumentCategoryLookup.setProperty( "ZG", INSTRUMENT_CATEGORY_MASTCAMZ);
		
		_instrumentCategoryLookup.setProperty( "NA", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty( "NG", INSTRUMENT_CATEGORY_NAVCAM);
		
		_instrumentCategoryLookup.setProperty( "RA", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty( "RG", INSTRUMENT_CATEGORY_REAR_HAZCAM);

		_instrumentCategoryLookup.setProperty( "SA", INSTRUMENT_CATEGORY_SHRLC_IMG);
		_instrumentCategoryLookup.setProperty( "SG", INSTRUMENT_CATEGORY_SHRLC_IMG);

		//  Cache Left / Right combo case
		// Catch cases of left and right camera station files
		_instrumentCategoryLookup.setProperty( "CL", INSTRUMENT_CATEGORY_CACHECAM);
		_instrumentCategoryLookup.setProperty( "CR", INSTRUMENT_CATEGORY_CACHECAM);
		_instrumentCategoryLookup.setProperty( "CA", INSTRUMENT_CATEGORY_CACHECAM);
		_instrumentCategoryLookup.setProperty( "CG", INSTRUMENT_CATEGORY_CACHECAM);

		_instrumentCategoryLookup.setProperty( "HL", INSTRUMENT_CATEGORY_HELI_NAV);
		_instrumentCategoryLookup.setProperty( "HR", INSTRUMENT_CATEGORY_HELI_NAV);
		_instrumentCategoryLookup.setProperty( "HA", INSTRUMENT_CATEGORY_HELI_NAV);
		_instrumentCategoryLookup.setProperty( "HG", INSTRUMENT_CATEGORY_HELI_RTE);

		_instrumentCategoryLookup.setProperty( "WL", INSTRUMENT_CATEGORY_MEDA);
		_instrumentCategoryLookup.setProperty( "WR", INSTRUMENT_CATEGORY_MEDA);
		_instrumentCategoryLookup.setProperty( "WA", INSTRUMENT_CATEGORY_MEDA);
		_instrumentCategoryLookup.setProperty( "WG", INSTRUMENT_CATEGORY_MEDA);
		
		_instrumentCategoryLookup.setProperty( "PL", INSTRUMENT_CATEGORY_PIXL);
		_instrumentCategoryLookup.setProperty( "PR", INSTRUMENT_CATEGORY_PIXL);
		_instrumentCategoryLookup.setProperty( "PA", INSTRUMENT_CATEGORY_PIXL);
		_instrumentCategoryLookup.setProperty( "PG", INSTRUMENT_CATEGORY_PIXL);
		
		_instrumentCategoryLookup.setProperty( "LL", INSTRUMENT_CATEGORY_SUPERCAM_RMI);
		_instrumentCategoryLookup.setProperty( "LA", INSTRUMENT_CATEGORY_SUPERCAM_RMI);
		_instrumentCategoryLookup.setProperty( "LG", INSTRUMENT_CATEGORY_SUPERCAM_RMI);

		_instrumentCategoryLookup.setProperty( "SL", INSTRUMENT_CATEGORY_SHRLC_IMG);
		_instrumentCategoryLookup.setProperty( "SR", INSTRUMENT_CATEGORY_SHRLC_IMG);
		_instrumentCategoryLookup.setProperty( "SA", INSTRUMENT_CATEGORY_SHRLC_IMG);
		_instrumentCategoryLookup.setProperty( "SG", INSTRUMENT_CATEGORY_SHRLC_IMG);

		// map of full readable category  names
		_instrumentFullnameLookup = new Properties();
		
		// Worked example: getInstrumentCategory("ZL") gives "zcam", and
		// getCategoryReadableName("zcam") then gives "Mastcam-Z"; passing the code "ZL" directly
		// returns null.
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM);
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM);

		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM);
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_MASTCAMZ, INSTRUMENT_FULLNAME_MASTCAMZ);
		
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_CACHECAM, INSTRUMENT_FULLNAME_CACHECAM);
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_EDL_CAMERAS, INSTRUMENT_FULLNAME_EDL_CAMERAS);
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_MEDA, INSTRUMENT_FULLNAME_MEDA);
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_PIXL, INSTRUMENT_FULLNAME_PIXL);
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_SHRLC_CTX, INSTRUMENT_FULLNAME_SHRLC_CTX);
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_SHRLC_IMG, INSTRUMENT_FULLNAME_SHRLC_IMG);
		
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_SUPERCAM_RMI, INSTRUMENT_FULLNAME_SUPERCAM_RMI);
		
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_HELI_NAV, INSTRUMENT_FULLNAME_HELI_NAV);
		_instrumentFullnameLookup.put( INSTRUMENT_CATEGORY_HELI_RTE, INSTRUMENT_FULLNAME_HELI_RTE);
		
		// instrument with "eye" lookups   1 = left / 2 = right / 3 = stereo
		//   5 = other / 0 = unknown / 7 = stereo other
		
		_instrumentEyeLookup = new HashMap<String,Integer>();
		
		// other
		_instrumentEyeLookup.put( "CC", 5); _instrumentEyeLookup.put( "EA", 5); _instrumentEyeLookup.put( "EB", 5);
		// Eye type 5 marks codes whose second letter is not an eye, such as the EDL, helicopter
		// and single-view codes.
		_instrumentEyeLookup.put( "EC", 5); _instrumentEyeLookup.put( "ED", 5); _instrumentEyeLookup.put( "EL", 5);
		_instrumentEyeLookup.put( "ES", 5); _instrumentEyeLookup.put( "EU", 5); _instrumentEyeLookup.put( "HN", 5);
		_instrumentEyeLookup.put( "HS", 5); _instrumentEyeLookup.put( "WS", 5); _instrumentEyeLookup.put( "PC", 5); 
		// SE appears only in this table, so it has eye type 5 while getInstrumentName and
		// getInstrumentCategory return null for it.
		_instrumentEyeLookup.put( "SC", 5); _instrumentEyeLookup.put( "SI", 5); _instrumentEyeLookup.put( "SE", 5);
		// LR is 5, not 2, even though it ends in R, because LR is the plain superCam code; a
		// lookup by suffix letter alone would get this wrong.
		_instrumentEyeLookup.put( "LR", 5); 
		
		// left
		_instrumentEyeLookup.put( "FL", 1); _instrumentEyeLookup.put( "BL", 1); _instrumentEyeLookup.put( "ZL", 1);
		// Left entries cover every two-letter prefix that takes an L suffix, LL included.
		_instrumentEyeLookup.put( "NL", 1); _instrumentEyeLookup.put( "RL", 1); _instrumentEyeLookup.put( "CL", 1);
		_instrumentEyeLookup.put( "HL", 1); _instrumentEyeLookup.put( "WL", 1); _instrumentEyeLookup.put( "PL", 1);
 		_instrumentEyeLookup.put( "SL", 1); 
		_instrumentEyeLookup.put( "LL", 1);

		// right
		_instrumentEyeLookup.put( "FR", 2); _instrumentEyeLookup.put( "BR", 2); _instrumentEyeLookup.put( "ZR", 2);
		// There is no LR right entry, because LR already holds 5 above; putting it here would
		// overwrite that value.
		_instrumentEyeLookup.put( "NR", 2); _instrumentEyeLookup.put( "RR", 2); _instrumentEyeLookup.put( "CR", 2);
		_instrumentEyeLookup.put( "HR", 2); _instrumentEyeLookup.put( "WR", 2); _instrumentEyeLookup.put( "PR", 2);
 		_instrumentEyeLookup.put( "SR", 2); 
		
		// stereo
		_instrumentEyeLookup.put( "FA", 3);
		// A suffix codes get 3; this must stay distinct from the G codes below, because the name
		// tables give A and G the same name.
		_instrumentEyeLookup.put( "BA", 3);
		_instrumentEyeLookup.put( "ZA", 3);
		_instrumentEyeLookup.put( "NA", 3);
		_instrumentEyeLookup.put( "RA", 3);
		_instrumentEyeLookup.put( "CA", 3);
		_instrumentEyeLookup.put( "HA", 3);
		_instrumentEyeLookup.put( "WA", 3);
		_instrumentEyeLookup.put( "PA", 3);
		_instrumentEyeLookup.put( "SA", 3);
		_instrumentEyeLookup.put( "LA", 3);
		
		// stereo other
		_instrumentEyeLookup.put( "FG", 7);
		// G suffix codes get 7, the only place where they differ from their A counterparts.
		_instrumentEyeLookup.put( "BG", 7);
		_instrumentEyeLookup.put( "ZG", 7);
		_instrumentEyeLookup.put( "NG", 7);
		_instrumentEyeLookup.put( "RG", 7);
		_instrumentEyeLookup.put( "CG", 7);
		_instrumentEyeLookup.put( "HG", 7);
		_instrumentEyeLookup.put( "WG", 7);
		_instrumentEyeLookup.put( "PG", 7);
		_instrumentEyeLookup.put( "SG", 7);
		_instrumentEyeLookup.put( "LG", 7);
	}

	@Override
	public String[] getInstrumentCategories() 
	{
		// Passing a zero-length array makes toArray allocate a new array of the list's size, so
		// callers get a copy in list order and changing it does not touch the list.
		String[] cats = new String[0];
		cats = _instrumentCategoryList.toArray(cats);
		return cats;
	}

	@Override
	public String getInstrumentCategory(String instrumentId) 
	{
		String name = null;
		// Null or empty ids return null without a lookup; any other id must match a key exactly,
		// so "fl" also returns null.
		if ((instrumentId != null) && (!instrumentId.equals("")))
		{
			name = _instrumentCategoryLookup.getProperty(instrumentId);
		}
		return name;
	}

	@Override
	public String getInstrumentName(String instrumentId) 
	{
		String name = null;
		if ((instrumentId != null) && (!instrumentId.equals("")))
		{
			// Properties.getProperty returns null for a code that is not a key, so unknown codes
			// and empty input look the same to callers.
			name = _instrumentLookup.getProperty(instrumentId);
		}
		return name;
	}

	@Override
	public String getCategoryReadableName(String shortname)
	{
		String fullname = null;

		if ((shortname != null) && (!shortname.equals("")))
		{
			// Expects a category string such as "ncam", not a two-letter code; anything else falls
			// through to null.
			fullname = _instrumentFullnameLookup.getProperty(shortname);
		}
		return fullname;
	}
	
	@Override
	public String[] getInstrumentNames() 
	{
		String[] names = new String[0];

		// Same copying pattern as getInstrumentCategories, so the order of adds in
		// initInstrumentLookupTables is preserved.
		names = _instrumentList.toArray(names);
		return names;
	}

	@Override
	public boolean isCategoryStereo(String category)
	{
		// check for unknown
		if ((category == null) || (category.equals("")))
		{
			// Null or empty is treated as not stereo rather than as an error.
			return false;
		}
		
		// These literals repeat the category constants, so renaming a category means editing both
		// places; matching ignores case, so "NCAM" counts as stereo, and of the 13 listed
		// categories only "edl" falls to false.
		if (category.equalsIgnoreCase("fcam") ||
				category.equalsIgnoreCase("rcam") ||
				category.equalsIgnoreCase("ncam") ||
				category.equalsIgnoreCase("zcam") ||
				category.equalsIgnoreCase("cachecam") ||
				category.equalsIgnoreCase("heli-nav") ||
				category.equalsIgnoreCase(("heli-rte")) ||
				category.equalsIgnoreCase("meda") ||
				category.equalsIgnoreCase("pixl") ||
				category.equalsIgnoreCase("shrlc-ctx") ||
				category.equalsIgnoreCase("shrlc-wat") ||
				category.equalsIgnoreCase("scam"))
		{
		return true;
		}
		else
		{
			return false;
		}
	}


	public int getEyeTypeForInstrumentId(String instr)
	{
		// 0 = unknown
		int eye = 0;
		
		if (instr != null)
		{
			// Uppercasing lets "nl" match "NL" and give 1; this is the only getter that ignores
			// case.
			instr = instr.toUpperCase();
			if (_instrumentEyeLookup.containsKey(instr))
			{
				// The containsKey check guards the unboxing, since calling get on a missing key
				// would return null; unknown codes and empty strings therefore keep the default 0.
				eye = _instrumentEyeLookup.get(instr).intValue();
			}
		}
		return eye;
	}
	
}
