/*
 * Translates short instrument id codes into instrument names and instrument categories, and
 * category codes into readable names, for the MSL mission. The constructor builds five tables once
 * through initInstrumentLookupTables, and every getter after that only reads them. Each lookup
 * method returns null for a null, empty or unknown key, and the two list getters return arrays in
 * the order the entries were added. isCategoryStereo does not use the tables; it checks a fixed
 * set of four category codes.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * Keeps track of the all the properties for all the instruments of interest
 *
 */

public class MslSpecInstrumentInfo implements MissionSpecInstrumentInfo
{

  /**
   * Instrument names are the values returned by getInstrumentName and listed by
   * getInstrumentNames; the final L, R or S marks the left, right or stereo variant of one camera.
   */
  public static final String INSTRUMENT_NAME_FRONT_HAZCAM_LEFT = "fcamL";
  public static final String INSTRUMENT_NAME_FRONT_HAZCAM_RIGHT = "fcamR";
  public static final String INSTRUMENT_NAME_FRONT_HAZCAM_STEREO = "fcamS";
  public static final String INSTRUMENT_NAME_REAR_HAZCAM_LEFT = "rcamL";
  public static final String INSTRUMENT_NAME_REAR_HAZCAM_RIGHT = "rcamR";
  public static final String INSTRUMENT_NAME_REAR_HAZCAM_STEREO = "rcamS";
  public static final String INSTRUMENT_NAME_NAVCAM_LEFT = "ncamL";
  public static final String INSTRUMENT_NAME_NAVCAM_RIGHT = "ncamR";
  public static final String INSTRUMENT_NAME_NAVCAM_STEREO = "ncamS";
  public static final String INSTRUMENT_NAME_MASTCAM_LEFT = "mcamL";
  public static final String INSTRUMENT_NAME_MASTCAM_RIGHT = "mcamR";
  public static final String INSTRUMENT_NAME_MASTCAM_STEREO = "mcamS";
  public static final String INSTRUMENT_NAME_MARDI = "mardi";
  public static final String INSTRUMENT_NAME_MAHLI = "mahli";
  //mahli stereo, named by analogy with mcamS for mast cam stereo
  public static final String INSTRUMENT_NAME_MAHLI_STEREO = "mahliS";
  /**
   * Chemcam has only this one instrument name, while its category code "ccam" stands for both its
   * regular and its RMI images.
   */
  public static final String INSTRUMENT_NAME_CHEMCAM_RMI = "ccamRmi";
  //instrument category name for the instruments
  public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam";
  public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM = "rcam";
  public static final String INSTRUMENT_CATEGORY_NAVCAM = "ncam";
  public static final String INSTRUMENT_CATEGORY_MASTCAM = "mcam";
  /**
   * The MARDI and MAHLI category codes differ from their instrument names, so
   * getCategoryReadableName("mrdi") gives "MARDI" but getCategoryReadableName("mardi") gives null.
   */
  public static final String INSTRUMENT_CATEGORY_MARDI = "mrdi";
  public static final String INSTRUMENT_CATEGORY_MAHLI = "mhli";
  //this is the instrument category used for both regular chemcam images and those with the remote micro imager (rmi) object images.
  public static final String INSTRUMENT_CATEGORY_CHEMCAM = "ccam";
  //readable names for instrument categories
  public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam";
  public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM = "Rear Hazcam";
  public static final String INSTRUMENT_FULLNAME_NAVCAM = "Navcam";
  public static final String INSTRUMENT_FULLNAME_MASTCAM = "Mastcam";
  public static final String INSTRUMENT_FULLNAME_MARDI = "MARDI";
  public static final String INSTRUMENT_FULLNAME_MAHLI = "MAHLI";
  public static final String INSTRUMENT_FULLNAME_CHEMCAM = "Chemcam";

  /**
   * Holds every instrument name once; getInstrumentNames copies it out in this order.
   */
  protected List<String> _instrumentList;
  /**
   * Holds the seven category codes; getInstrumentCategories copies them out in this order.
   */
  protected List<String> _instrumentCategoryList;
  /**
   * Keys are two-letter id codes and values are instrument names; several codes can share one
   * stereo name.
   */
  protected Properties _instrumentLookup;
  /**
   * Uses the same keys as _instrumentLookup, with category codes as values.
   */
  protected Properties _instrumentCategoryLookup;
  //properties for readable names for image categories
  protected Properties _instrumentFullnameLookup;

  /**
   * Because the table setup is a protected method called from here, a subclass that overrides it
   * runs its override before the subclass's own field initializers.
   */
  public MslSpecInstrumentInfo()
  {
    initInstrumentLookupTables();
  }

  /**
   * initialize the lookup tables for instruments and instrument categories
   */
  protected void initInstrumentLookupTables()
  {
    // The order of these adds is the order callers see from getInstrumentNames, with Mastcam first
    // and Chemcam RMI last.
    _instrumentList = new ArrayList<String>();
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_MASTCAM_LEFT);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_MASTCAM_RIGHT);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_MASTCAM_STEREO);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_NAVCAM_LEFT);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_NAVCAM_RIGHT);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_NAVCAM_STEREO);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM_LEFT);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM_RIGHT);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM_STEREO);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_REAR_HAZCAM_LEFT);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_REAR_HAZCAM_RIGHT);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_MAHLI);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_MAHLI_STEREO);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_MARDI);
    _instrumentList.add(MslSpecInstrumentInfo.INSTRUMENT_NAME_CHEMCAM_RMI);

    _instrumentCategoryList = new ArrayList<String>();
    _instrumentCategoryList.add(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM);
    _instrumentCategoryList.add(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_NAVCAM);
    _instrumentCategoryList.add(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_FRONT_HAZCAM);
    _instrumentCategoryList.add(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_REAR_HAZCAM);
    _instrumentCategoryList.add(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MAHLI);
    _instrumentCategoryList.add(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MARDI);
    _instrumentCategoryList.add(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_CHEMCAM);

    // Keys are matched case-sensitively by getProperty, so "ML" gives "mcamL" and "ml" gives null.
    _instrumentLookup = new Properties();
    _instrumentLookup.setProperty("ML", MslSpecInstrumentInfo.INSTRUMENT_NAME_MASTCAM_LEFT);
    _instrumentLookup.setProperty("MR", MslSpecInstrumentInfo.INSTRUMENT_NAME_MASTCAM_RIGHT);
    _instrumentLookup.setProperty("NL", MslSpecInstrumentInfo.INSTRUMENT_NAME_NAVCAM_LEFT);
    _instrumentLookup.setProperty("NR", MslSpecInstrumentInfo.INSTRUMENT_NAME_NAVCAM_RIGHT);
    _instrumentLookup.setProperty("FL", MslSpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM_LEFT);
    _instrumentLookup.setProperty("FR", MslSpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM_RIGHT);
    _instrumentLookup.setProperty("RL", MslSpecInstrumentInfo.INSTRUMENT_NAME_REAR_HAZCAM_LEFT);
    _instrumentLookup.setProperty("RR", MslSpecInstrumentInfo.INSTRUMENT_NAME_REAR_HAZCAM_RIGHT);
    _instrumentLookup.setProperty("MD", MslSpecInstrumentInfo.INSTRUMENT_NAME_MARDI);
    _instrumentLookup.setProperty("MH", MslSpecInstrumentInfo.INSTRUMENT_NAME_MAHLI);
    _instrumentLookup.setProperty("CR", MslSpecInstrumentInfo.INSTRUMENT_NAME_CHEMCAM_RMI);
    // Stereo names have several codes each: NS and NA both give "ncamS", MS, MA and MG all give
    // "mcamS", and HS, HA and HG all give "mahliS".
    _instrumentLookup.setProperty("NS", MslSpecInstrumentInfo.INSTRUMENT_NAME_NAVCAM_STEREO);
    _instrumentLookup.setProperty("NA", MslSpecInstrumentInfo.INSTRUMENT_NAME_NAVCAM_STEREO);
    _instrumentLookup.setProperty("FS", MslSpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM_STEREO);
    _instrumentLookup.setProperty("FA", MslSpecInstrumentInfo.INSTRUMENT_NAME_FRONT_HAZCAM_STEREO);
    _instrumentLookup.setProperty("RS", MslSpecInstrumentInfo.INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
    _instrumentLookup.setProperty("RA", MslSpecInstrumentInfo.INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
    _instrumentLookup.setProperty("MS", MslSpecInstrumentInfo.INSTRUMENT_NAME_MASTCAM_STEREO);
    _instrumentLookup.setProperty("MA", MslSpecInstrumentInfo.INSTRUMENT_NAME_MASTCAM_STEREO);
    _instrumentLookup.setProperty("MG", MslSpecInstrumentInfo.INSTRUMENT_NAME_MASTCAM_STEREO);
    _instrumentLookup.setProperty("HS", MslSpecInstrumentInfo.INSTRUMENT_NAME_MAHLI_STEREO);
    _instrumentLookup.setProperty("HA", MslSpecInstrumentInfo.INSTRUMENT_NAME_MAHLI_STEREO);
    _instrumentLookup.setProperty("HG", MslSpecInstrumentInfo.INSTRUMENT_NAME_MAHLI_STEREO);

    // This table has the same 23 keys as _instrumentLookup. Keep the two in step, because a code
    // added to only one makes getInstrumentName succeed while getInstrumentCategory returns null.
    _instrumentCategoryLookup = new Properties();
    _instrumentCategoryLookup.setProperty("ML", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM);
    _instrumentCategoryLookup.setProperty("MR", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM);
    _instrumentCategoryLookup.setProperty("NL", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_NAVCAM);
    _instrumentCategoryLookup.setProperty("NR", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_NAVCAM);
    _instrumentCategoryLookup.setProperty("FL", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_FRONT_HAZCAM);
    _instrumentCategoryLookup.setProperty("FR", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_FRONT_HAZCAM);
    _instrumentCategoryLookup.setProperty("RL", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_REAR_HAZCAM);
    _instrumentCategoryLookup.setProperty("RR", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_REAR_HAZCAM);
    _instrumentCategoryLookup.setProperty("MD", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MARDI);
    _instrumentCategoryLookup.setProperty("MH", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MAHLI);
    // Tracing CR: getInstrumentName gives "ccamRmi", getInstrumentCategory gives "ccam", and
    // getCategoryReadableName("ccam") gives "Chemcam".
    _instrumentCategoryLookup.setProperty("CR", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_CHEMCAM);
    _instrumentCategoryLookup.setProperty("NS", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_NAVCAM);
    _instrumentCategoryLookup.setProperty("NA", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_NAVCAM);
    _instrumentCategoryLookup.setProperty("FS", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_FRONT_HAZCAM);
    _instrumentCategoryLookup.setProperty("FA", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_FRONT_HAZCAM);
    _instrumentCategoryLookup.setProperty("RS", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_REAR_HAZCAM);
    _instrumentCategoryLookup.setProperty("RA", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_REAR_HAZCAM);
    _instrumentCategoryLookup.setProperty("MS", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM);
    _instrumentCategoryLookup.setProperty("MA", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM);
    _instrumentCategoryLookup.setProperty("MG", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM);
    _instrumentCategoryLookup.setProperty("HS", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MAHLI);
    _instrumentCategoryLookup.setProperty("HA", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MAHLI);
    _instrumentCategoryLookup.setProperty("HG", MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MAHLI);

    // Entries go in through put rather than setProperty, but both keys and values are Strings, so
    // getProperty still finds them. Keys are category codes, not instrument names or id codes.
    _instrumentFullnameLookup = new Properties();
    _instrumentFullnameLookup.put(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_FRONT_HAZCAM, MslSpecInstrumentInfo.INSTRUMENT_FULLNAME_FRONT_HAZCAM);
    _instrumentFullnameLookup.put(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_REAR_HAZCAM, MslSpecInstrumentInfo.INSTRUMENT_FULLNAME_REAR_HAZCAM);
    _instrumentFullnameLookup.put(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_NAVCAM, MslSpecInstrumentInfo.INSTRUMENT_FULLNAME_NAVCAM);
    _instrumentFullnameLookup.put(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM, MslSpecInstrumentInfo.INSTRUMENT_FULLNAME_MASTCAM);
    _instrumentFullnameLookup.put(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MARDI, MslSpecInstrumentInfo.INSTRUMENT_FULLNAME_MARDI);
    _instrumentFullnameLookup.put(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MAHLI, MslSpecInstrumentInfo.INSTRUMENT_FULLNAME_MAHLI);
    _instrumentFullnameLookup.put(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_CHEMCAM, MslSpecInstrumentInfo.INSTRUMENT_FULLNAME_CHEMCAM);
  }

  @Override
  public String[] getInstrumentCategories()
  {
    // ArrayList.toArray with a zero-length array allocates a new array of the list's size, so each
    // call returns a fresh seven-element copy that callers may change without touching the list.
    String[] cats = new String[0];
    cats = _instrumentCategoryList.toArray(cats);
    return cats;
  }

  @Override
  public String getInstrumentCategory(String instrumentId)
  {
    // Null is the result both for a null or empty id, which skips the lookup, and for an id that
    // is not a key.
    String name = null;
    // The empty-string check only skips the lookup. An empty key is absent from the table anyway,
    // so the result would be null either way.
    if (instrumentId != null && !instrumentId.equals(""))
      name = _instrumentCategoryLookup.getProperty(instrumentId);

    return name;
  }

  @Override
  public String getInstrumentName(String instrumentId)
  {
    // Example: "MA" gives "mcamS", "NL" gives "ncamL" and "XX" gives null.
    String name = null;
    // Ids are matched exactly, with no trimming or case folding, so " NL" or "nl" gives null.
    if (instrumentId != null && !instrumentId.equals(""))
      name = _instrumentLookup.getProperty(instrumentId);

    return name;
  }

  @Override
  public String getCategoryReadableName(String shortname)
  {
    // The argument must be a category code such as "fcam", which gives "Front Hazcam"; an id code
    // like "FL" or an instrument name like "fcamL" gives null.
    String fullname = null;
    if (shortname != null && !shortname.equals(""))
      fullname = _instrumentFullnameLookup.getProperty(shortname);

    return fullname;
  }

  @Override
  public String[] getInstrumentNames()
  {
    // As in getInstrumentCategories, the zero-length array makes toArray return a new
    // sixteen-element array on each call.
    String[] names = new String[0];
    names = _instrumentList.toArray(names);
    return names;
  }

  @Override
  public boolean isCategoryStereo(String category)
  {
    // Unlike the lookup methods, this comparison ignores case, so "FCAM" and "fcam" both return
    // true. A null or empty category returns false.
    if (category != null && !category.equals(""))
    {
      //    master list of mips instrument categories
      //    fcam              front hazcam
      //    rcam              rear hazcam
      //    ncam              navcam
      //    mcam              mastcam
      //    mrdi              mardi
      //    mhli              mahli
      //    ccam              chemcam

      if (category.equalsIgnoreCase(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_FRONT_HAZCAM) ||
          category.equalsIgnoreCase(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_REAR_HAZCAM) ||
          category.equalsIgnoreCase(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_NAVCAM) ||
          category.equalsIgnoreCase(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM))
      {
          // Reached for the four listed categories; every other non-empty string falls through to
          // the false branch below.
          return true;
      }
      else
        return false;
    }
    else
      return false;
  }
}
