package jpl.mipl.mars.viewer.finder.mission.phx;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * A non-directories / classpath dependent implementation of MissionSpecInstrumentInfo.
 */
public class PhxSpecInstrumentInfo implements MissionSpecInstrumentInfo {
	
	// the instruments
	public static final String INSTRUMENT_NAME_SSI = "ssi";
	public static final String INSTRUMENT_NAME_OM = "om";
	public static final String INSTRUMENT_NAME_RAC = "rac";
	
	// the instrument categories
	public static final String INSTRUMENT_CATEGORY_SSI = "ssi";
	public static final String INSTRUMENT_CATEGORY_OM = "om";
	public static final String INSTRUMENT_CATEGORY_RAC = "rac";
	
	// instrument full names
	public static final String INSTRUMENT_FULLNAME_SSI = "Surface Stereoscopic Imager";
	public static final String INSTRUMENT_FULLNAME_OM = "Optical Microscope";
	public static final String INSTRUMENT_FULLNAME_RAC = "Robotic Arm Camera";
	
	protected List<String> _instrumentList;
	protected List<String> _instrumentCategoryList;
	protected Properties _instrumentLookup;
	protected Properties _instrumentCategoryLookup;
	protected Properties _instrumentFullnameLookup;
	
	public PhxSpecInstrumentInfo() {
		 initInstrumentLookupTables();
	}
	
	protected void initInstrumentLookupTables() {
		this._instrumentList = new ArrayList<String>();
		this._instrumentList.add(INSTRUMENT_NAME_SSI);
		this._instrumentList.add(INSTRUMENT_NAME_OM);
		this._instrumentList.add(INSTRUMENT_NAME_RAC);
		
		this._instrumentCategoryList = new ArrayList<String>();
		this._instrumentCategoryList.add(INSTRUMENT_CATEGORY_SSI);
		this._instrumentCategoryList.add(INSTRUMENT_CATEGORY_OM);
		this._instrumentCategoryList.add(INSTRUMENT_CATEGORY_RAC);
		
		// entry codes map to instrument names
		this._instrumentLookup = new Properties();
		this._instrumentLookup.setProperty("S", INSTRUMENT_NAME_SSI);
		this._instrumentLookup.setProperty("O", INSTRUMENT_NAME_OM);
		this._instrumentLookup.setProperty("R", INSTRUMENT_NAME_RAC);
		
		this._instrumentCategoryLookup = new Properties();
		this._instrumentCategoryLookup.setProperty("S", INSTRUMENT_NAME_SSI);
		this._instrumentCategoryLookup.setProperty("O", INSTRUMENT_NAME_OM);
		this._instrumentCategoryLookup.setProperty("R", INSTRUMENT_NAME_RAC);
		
		this._instrumentFullnameLookup = new Properties();
		this._instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_SSI, INSTRUMENT_FULLNAME_SSI);
		this._instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_OM, INSTRUMENT_FULLNAME_OM);
		this._instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_RAC, INSTRUMENT_FULLNAME_RAC);
		
	}
	/**
	 * Method to return a a String[] of instrunent categories.
	 * 
	 * @return A String[] of instrument categories.
	 */
	
	public String[] getInstrumentCategories() {
		String[] cats = new String[0];
		cats = _instrumentCategoryList.toArray(cats);
		return cats;
		
	}

	/**
	 * Access an instrument category name via an entry code.
	 * 
	 * @param instrumentId the entry code for which to retrieve the name.
	 * @return The name.
	 */
	public String getInstrumentCategory(String instrumentId) {
		String name = null;
		if ( (instrumentId==null) || (instrumentId.equals("") ) )
			return name;
		name = _instrumentLookup.getProperty(instrumentId);
		return name;
	}
	
	/**
	 * Access an instrument name via an instrument id.
	 * 
	 * @param instrumentId the id for which to retrieve the name.
	 * @return The name.
	 */
	public String getInstrumentName(String instrumentId) {
		String name = null;
		if ( (instrumentId==null) || (instrumentId.equals("") ) )
			return name;
		name = _instrumentLookup.getProperty(instrumentId);
		return name;
	}
	
	/**
	 * Method to return a a String[] of instrunent names.
	 * 
	 * @return A String[] of instrument names.
	 */

	public String[] getInstrumentNames() {
		String[] names = new String[0];
		names = _instrumentList.toArray(names);
		return names;
	
	}

	/**
	 * Checks a category to determine if it is a stereo instrument
	 * @param category the category for which to retrieve the info
	 * @return Boolean value indicating whether or not the instrument is assigned to stereo channel
	 */
	public boolean isCategoryStereo(String category) {
		if ( (category==null) || (category.equals("") ) )
			return false;
		if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_SSI))
			return true;
		else
			return false;
	}

	/**
	 * Retrieve a more "user-friendly" name for an instrument. (e.g. rac resolves to "Robotic Arm Camera".)
	 * @param shortname the short/abbreviated name for which to retrieve the readable name (e.g. "rac")
	 * @return The more user-friendly name
	 */
	public String getCategoryReadableName(String shortname) {
		String fullname = null;
		if ( (shortname==null) || (shortname.equals("") ) )
			return fullname;
		fullname = _instrumentFullnameLookup.getProperty(shortname);
		return fullname;
	}

}
