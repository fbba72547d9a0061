/*
 * Holds fixed lookup tables that describe MER mosaic instruments. One-letter instrument ids map to
 * short names, short names map to readable names, and the short names are also kept in a set
 * order. The constructor fills every table through initInstrumentLookupTables, and the getters
 * only read them afterwards. Short names and category names are the same strings, so a name from
 * one lookup can serve as a category in getCategoryReadableName or isCategoryStereo.
 */
package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class MerMosaicSpecInstrumentInfo implements MissionSpecInstrumentInfo {

	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM="fcam";
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM="rcam";
	public static final String INSTRUMENT_CATEGORY_MICROIMAGER="mi";
	public static final String INSTRUMENT_CATEGORY_NAVCAM="ncam";
	public static final String INSTRUMENT_CATEGORY_PANCAM="pcam";
	public static final String INSTRUMENT_CATEGORY_ECAM="ecam";

	public static final String INSTRUMENT_NAME_FRONT_HAZCAM="fcam";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM="rcam";
	public static final String INSTRUMENT_NAME_MICROIMAGER="mi";
	public static final String INSTRUMENT_NAME_NAVCAM="ncam";
	public static final String INSTRUMENT_NAME_PANCAM="pcam";
	public static final String INSTRUMENT_NAME_ECAM="ecam";

	public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM="Front Hazcam";
	public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM="Rear Hazcam";
	public static final String INSTRUMENT_FULLNAME_MICROIMAGER="Microscopic Imager";
	public static final String INSTRUMENT_FULLNAME_NAVCAM="Navcam";
	public static final String INSTRUMENT_FULLNAME_PANCAM="Pancam";
	public static final String INSTRUMENT_FULLNAME_ECAM="Descam";
	
	/**
	 * Both lists hold the same six names in the order pcam, ncam, fcam, rcam, mi, ecam, and the
	 * array getters return them in that order.
	 */
	protected List<String> _instrumentList;
	protected List<String> _instrumentCategoryList;
	/**
	 * Keyed by a single upper-case letter. Properties lookups are case-sensitive, so "p" finds
	 * nothing.
	 */
	protected Properties _instrumentLookup;	
	protected Properties _instrumentCategoryLookup;
	/**
	 * Keyed by category short name, so "ncam" maps to "Navcam".
	 */
	protected Properties _instrumentFullnameLookup;
	
	public MerMosaicSpecInstrumentInfo() {
		initInstrumentLookupTables();
	}
	
	/**
	 * Called from the constructor. An override therefore runs before any subclass field
	 * initializers and must not rely on them.
	 */
	protected void initInstrumentLookupTables() {
		_instrumentList = new ArrayList<String>();
		_instrumentList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_PANCAM);
		_instrumentList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_NAVCAM);
		_instrumentList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM);
		_instrumentList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_REAR_HAZCAM);
		_instrumentList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_MICROIMAGER);
		_instrumentList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_ECAM);

		_instrumentCategoryList = new ArrayList<String>();
		_instrumentCategoryList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_CATEGORY_PANCAM);
		_instrumentCategoryList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_CATEGORY_MICROIMAGER);
		_instrumentCategoryList.add(MerMosaicSpecInstrumentInfo.INSTRUMENT_CATEGORY_ECAM);
		
		_instrumentLookup = new Properties();
		_instrumentLookup.setProperty("P", INSTRUMENT_NAME_PANCAM);
		_instrumentLookup.setProperty("R", INSTRUMENT_NAME_REAR_HAZCAM);
		_instrumentLookup.setProperty("N", INSTRUMENT_NAME_NAVCAM);
		_instrumentLookup.setProperty("M", INSTRUMENT_NAME_MICROIMAGER);
		_instrumentLookup.setProperty("F", INSTRUMENT_NAME_FRONT_HAZCAM);
		_instrumentLookup.setProperty("E", INSTRUMENT_NAME_ECAM);
		
		_instrumentCategoryLookup = new Properties();
		_instrumentCategoryLookup.setProperty("P", INSTRUMENT_CATEGORY_PANCAM);
		_instrumentCategoryLookup.setProperty("R", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty("N", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty("M", INSTRUMENT_CATEGORY_MICROIMAGER);
		_instrumentCategoryLookup.setProperty("F", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty("E", INSTRUMENT_CATEGORY_ECAM);
		
		_instrumentFullnameLookup = new Properties();
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_MICROIMAGER, INSTRUMENT_FULLNAME_MICROIMAGER);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_PANCAM, INSTRUMENT_FULLNAME_PANCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_ECAM, INSTRUMENT_FULLNAME_ECAM);
		
	}
	
	/**
	 * The zero-length argument is too small, so toArray fills a fresh array. Callers may change
	 * the result without touching the list.
	 */
	public String[] getInstrumentCategories() {
		String[] cats = new String[0];
		cats = _instrumentCategoryList.toArray(cats);
		return cats;
	}
	
	/**
	 * Looks up the letter in the same table as getInstrumentName, so for every id the two give the
	 * same value; "F" gives "fcam". A null, empty or unknown id gives null.
	 */
	public String getInstrumentCategory(String instrumentId) {
		String name = null;
		if (instrumentId != null && ! instrumentId.equals("")) {
			name = _instrumentLookup.getProperty(instrumentId);
		}
		return name;		
	}
	
	public String getInstrumentName(String instrumentId) {
		String name = null;
		if (instrumentId != null && ! instrumentId.equals("")) {
			name = _instrumentLookup.getProperty(instrumentId);
		}
		return name;		
	}

	/**
	 * Expects a category short name, not an id letter. "pcam" gives "Pancam", while "P" or "PCAM"
	 * give null.
	 */
	public String getCategoryReadableName(String shortname) {
		String fullname = null;
		if (shortname != null && ! shortname.equals("")) {
			fullname = _instrumentFullnameLookup.getProperty(shortname);
		}
		return fullname;		
	}
	
	public String[] getInstrumentNames() {
		String[] names = new String[0];
		names = _instrumentList.toArray(names);
		return names;
	}

	/**
	 * The check ignores case. pcam, ncam, fcam and rcam are stereo; mi, ecam, null, empty and
	 * unknown values are not.
	 */
	public boolean isCategoryStereo(String category) {
		boolean isStereo = false;
		if (category != null && ! category.equals("")) {
			if (category.equalsIgnoreCase(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_PANCAM) ||
				category.equalsIgnoreCase(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_NAVCAM) ||
				category.equalsIgnoreCase(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM) ||
				category.equalsIgnoreCase(MerMosaicSpecInstrumentInfo.INSTRUMENT_NAME_REAR_HAZCAM)) {
				isStereo = true;
			}
		}
		return isStereo;
	}

}
