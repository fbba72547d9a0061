package jpl.mipl.mars.viewer.finder.mission.mer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * This class is for holding on to instrument information
 * that may be needed elsewhere when working this mission
 * but not in the FileFinder itself.
 */

public class MerSpecInstrumentInfo implements MissionSpecInstrumentInfo {
  public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam";
  public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM  = "rcam";
  public static final String INSTRUMENT_CATEGORY_MICROIMAGER  = "mi";
  public static final String INSTRUMENT_CATEGORY_NAVCAM = "ncam";
  public static final String INSTRUMENT_CATEGORY_PANCAM = "pcam";
  public static final String INSTRUMENT_CATEGORY_ECAM = "ecam";
  
  public static final String INSTRUMENT_NAME_FRONT_HAZCAM = "fcam";
  public static final String INSTRUMENT_NAME_REAR_HAZCAM = "rcam";
  public static final String INSTRUMENT_NAME_MICROIMAGER = "mi";
  public static final String INSTRUMENT_NAME_NAVCAM = "ncam";
  public static final String INSTRUMENT_NAME_PANCAM = "pcam";
  public static final String INSTRUMENT_NAME_ECAM = "ecam";

  public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam";
  public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM = "Rear Hazcam";
  public static final String INSTRUMENT_FULLNAME_MICROIMAGER = "Microscopic Imager";
  public static final String INSTRUMENT_FULLNAME_NAVCAM = "Navcam";
  public static final String INSTRUMENT_FULLNAME_PANCAM = "Pancam";
  public static final String INSTRUMENT_FULLNAME_ECAM = "Descam";

  protected List<String> _instrumentList;
  protected List<String> _instrumentCategoryList;
  protected Properties _instrumentLookup;
  protected Properties _instrumentCategoryLookup;
  protected Properties _instrumentFullnameLookup;

  public MerSpecInstrumentInfo() {
	initInstrumentLookupTables();
  }

  protected void initInstrumentLookupTables() {
	_instrumentList = new ArrayList<String>();
	_instrumentList.add(INSTRUMENT_CATEGORY_PANCAM);
	_instrumentList.add(INSTRUMENT_CATEGORY_NAVCAM);
	_instrumentList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
	_instrumentList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
	_instrumentList.add(INSTRUMENT_CATEGORY_MICROIMAGER);
	_instrumentList.add(INSTRUMENT_CATEGORY_ECAM);

	_instrumentCategoryList = new ArrayList<String>();
	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_PANCAM);
	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_NAVCAM);
	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MICROIMAGER);
	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_ECAM);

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
	_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM);
	_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM);
	_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_MICROIMAGER, INSTRUMENT_FULLNAME_MICROIMAGER);
	_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM);
	_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_PANCAM, INSTRUMENT_FULLNAME_PANCAM);
	_instrumentFullnameLookup.setProperty(INSTRUMENT_NAME_ECAM, INSTRUMENT_FULLNAME_ECAM);
  }

  /**
   * Return a list of the instrument categories used during searching EDR and RDR files.
   * Each category name returned should be string parsed from image file name as 
   * returned by getInstrumentCategory().
   * @return list of instruments
   */
  @Override
  public String[] getInstrumentCategories() {
	String[] cats = new String[]{};
	cats = _instrumentCategoryList.toArray(cats);
	return cats;
  }

  /**
   * Determines the instrument type (aka Camera) for the given
   * instrumentToken as returned by extractInstrumentToken.
   * NOTE: this function might not be MER/MSL specific, but it
   * is implemented here anyway.
   * @param instrumentId - 1 letter instrument code
   * @return the category name of the given image type (eg, "pcam")
   */
  @Override
  public String getInstrumentCategory(String instrumentId) {
	String name = null;

	if (instrumentId != null && !instrumentId.equals("")) {
      name = _instrumentLookup.getProperty(instrumentId);
    }

    return name;
  }

  @Override
  public String getInstrumentName(String instrumentId) {
	String name = null;

	if (instrumentId != null && !instrumentId.equals("")) {
      name = _instrumentLookup.getProperty(instrumentId);
    }

    return name;
  }

  /**
   * Get human-readable name of instrument given category name.
   * @param categoryName - name of instrument as returned by getInstrumentCategory
   * @return human name of instrument (i.e., "Front Hazcam")
   */
  @Override
  public String getCategoryReadableName(String categoryName) {
	String fullname = null;

	if (categoryName != null && !categoryName.equals("")) {
      fullname = _instrumentFullnameLookup.getProperty(categoryName);
    }

    return fullname;
  }

  /**
   * Return list of instruments defined for this mission.
   * This function does not relate directly to the list of instrument names
   * returned by getInstrumentCategories().
   * @return list of instruments
   */
  @Override
  public String[] getInstrumentNames() {
	String[] names = new String[]{};
	names = _instrumentList.toArray(names);	

	return names;
  }

  /**
   * For MER, if the camera type is "fcam", "rcam", "ncam" or "pcam"
   * it has a "partner".
   *
   * @param category - instrument category name
   * @return true if this instrument has two cameras that form a stereo "pair"
   */
  @Override
  public boolean isCategoryStereo(String category) {
    if (category == null || category.equals("")) {
    	return false;
    }

    if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_FRONT_HAZCAM) ||
        category.equalsIgnoreCase(INSTRUMENT_CATEGORY_REAR_HAZCAM) ||
        category.equalsIgnoreCase(INSTRUMENT_CATEGORY_NAVCAM) ||
        category.equalsIgnoreCase(INSTRUMENT_CATEGORY_PANCAM)) {
          return true;
    }

    return false;
  }
}
