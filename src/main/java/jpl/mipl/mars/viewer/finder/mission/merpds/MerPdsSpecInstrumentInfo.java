/*
 * Holds fixed MER instrument tables. A single-letter instrument id maps to a short name such as
 * pcam, a short name maps to a readable name, and two ordered lists give the names and categories.
 * The constructor fills every table once through initInstrumentLookupTables, and the getters only
 * read them, returning null for null, empty or unknown keys. Category and name constants carry the
 * same strings, so a category can be passed wherever a short name is expected, for example to
 * getCategoryReadableName.
 */
package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class MerPdsSpecInstrumentInfo implements MissionSpecInstrumentInfo
{
	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam";
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM =  "rcam";
	public static final String INSTRUMENT_CATEGORY_MICROIMAGER =  "mi";
	public static final String INSTRUMENT_CATEGORY_NAVCAM =       "ncam";
	public static final String INSTRUMENT_CATEGORY_PANCAM =       "pcam";
	public static final String INSTRUMENT_CATEGORY_ECAM =         "ecam";
	
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM = "fcam";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM =  "rcam";
	public static final String INSTRUMENT_NAME_MICROIMAGER =  "mi";
	public static final String INSTRUMENT_NAME_NAVCAM =       "ncam";
	public static final String INSTRUMENT_NAME_PANCAM =       "pcam";
	public static final String INSTRUMENT_NAME_ECAM =         "ecam";

	public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam";
	public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM =  "Rear Hazcam";
	public static final String INSTRUMENT_FULLNAME_MICROIMAGER =  "Microscopic Imager";
	public static final String INSTRUMENT_FULLNAME_NAVCAM =       "Navcam";
	public static final String INSTRUMENT_FULLNAME_PANCAM =       "Pancam";
	/**
	 * These readable names are stored in _instrumentFullnameLookup, keyed by the matching short
	 * name.
	 */
	public static final String INSTRUMENT_FULLNAME_ECAM =         "Descam";
	
	/**
	 * Both lists hold the order pcam, ncam, fcam, rcam, mi, ecam, which is also the order the
	 * array getters return.
	 */
	protected List<String> _instrumentList;
	protected List<String> _instrumentCategoryList;
	
	/**
	 * Keyed by the single uppercase id letter, for example "N" gives "ncam". Properties lookups
	 * are case-sensitive, so "n" gives null.
	 */
	protected Properties _instrumentLookup;
	protected Properties _instrumentCategoryLookup;
	
	/**
	 * Keyed by short name, for example "ecam" gives "Descam".
	 */
	protected Properties _instrumentFullnameLookup;
	
	public MerPdsSpecInstrumentInfo()
	{
		initInstrumentLookupTables();
	}
	
	
	
	/**
	 * Protected and called from the constructor, so a subclass that overrides it replaces all five
	 * tables. Each call builds new objects rather than adding to the existing ones.
	 */
	protected void initInstrumentLookupTables()
	{
		// list of instrument names
		_instrumentList = new ArrayList<String>();
		_instrumentList.add("pcam");
		_instrumentList.add("ncam");
		_instrumentList.add("fcam");
		_instrumentList.add("rcam");
		_instrumentList.add("mi");
		_instrumentList.add("ecam");
		
		// list of instrument categories
		_instrumentCategoryList = new ArrayList<String>();
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_PANCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MICROIMAGER);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_ECAM);
		
		_instrumentLookup = new Properties();
		// instrument id letter to instrument name.
		_instrumentLookup.setProperty("P", "pcam");
		_instrumentLookup.setProperty("R", "rcam");
		_instrumentLookup.setProperty("N", "ncam");
		_instrumentLookup.setProperty("M", "mi");
		_instrumentLookup.setProperty("F", "fcam");
		_instrumentLookup.setProperty("E", "ecam");
		

		_instrumentCategoryLookup = new Properties();
		// instrument id letter to instrument category.
		_instrumentCategoryLookup.setProperty("P", "pcam");
		_instrumentCategoryLookup.setProperty("R", "rcam");
		_instrumentCategoryLookup.setProperty("N", "ncam");
		_instrumentCategoryLookup.setProperty("M", "mi");
		_instrumentCategoryLookup.setProperty("F", "fcam");
		_instrumentCategoryLookup.setProperty("E", "ecam");
		

		_instrumentFullnameLookup = new Properties();
		
		_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_MICROIMAGER, INSTRUMENT_FULLNAME_MICROIMAGER);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_PANCAM, INSTRUMENT_FULLNAME_PANCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_ECAM, INSTRUMENT_FULLNAME_ECAM);

	}
	
	@Override
	public String[] getInstrumentCategories()
	{
		// With a zero-length array, toArray allocates one of the list's size. Callers get a new
		// array, and changing it leaves the list untouched.
		String[] cats = new String[0];
		cats = _instrumentCategoryList.toArray(cats);
		return cats;
	}
	
	@Override
	public String getInstrumentCategory(String instrumentId)
	{
		String name = null;
		if (instrumentId != null && (! instrumentId.equals("")))
			name = _instrumentLookup.getProperty(instrumentId);
		
		return name;
	}
	
	@Override
	public String getInstrumentName(String instrumentId)
	{
		String name = null;
		if (instrumentId != null && (! instrumentId.equals("")))
			name = _instrumentLookup.getProperty(instrumentId);
		
		return name;
	}
	
	@Override
	public String getCategoryReadableName(String shortname)
	{
		String fullname = null;
		if (shortname != null && (! shortname.equals("")))
			fullname = _instrumentFullnameLookup.getProperty(shortname);
		
		return fullname;
	}
	
	@Override
	public String[] getInstrumentNames()
	{
		String[] names = new String[0];
		names = _instrumentList.toArray(names);
		return names;
	}
	
	@Override
	public boolean isCategoryStereo(String category)
	{
		boolean isStereo = false;
		
		if (category != null && (! category.equals("")))
		{
			if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_FRONT_HAZCAM) || 
			    category.equalsIgnoreCase(INSTRUMENT_CATEGORY_REAR_HAZCAM)  || 
			    category.equalsIgnoreCase(INSTRUMENT_CATEGORY_NAVCAM)       || 
			    category.equalsIgnoreCase(INSTRUMENT_CATEGORY_PANCAM) )
			{
				isStereo = true;
			}
		}
		
		return isStereo;
	}
	
	
}
