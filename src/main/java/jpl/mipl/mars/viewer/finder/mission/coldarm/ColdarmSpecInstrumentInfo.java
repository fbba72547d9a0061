package jpl.mipl.mars.viewer.finder.mission.coldarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * An implementation of <code>MissionSpecInstrumentInfo</code> for COLDARM.  This
 * is required as the mapping of instruments to their full name is embedded in various
 * disparate parts of the ami code and render consequently very difficult to add additonal
 * instruments.
 */
public class ColdarmSpecInstrumentInfo implements MissionSpecInstrumentInfo
{
  public static final String INSTRUMENT_NAME_CONTEXT_CAMERA = "icc";

  public static final String INSTRUMENT_CATEGORY_CONTEXT = "icc";

  public static final String INSTRUMENT_FULLNAME_CONTEXT = "Context Cam";

  protected List<String> _instrumentList;

  protected List<String> _instrumentCategoryList;

  protected Properties _instrumentLookup;
  
  protected Properties _instrumentCategoryLookup;
  
  protected Properties _instrumentFullnameLookup;

  /**
   * Creates the instrument info and fills its lookup tables.
   */
  public ColdarmSpecInstrumentInfo()
  {
    initInstrumentLookupTables();
  }

  protected void initInstrumentLookupTables()
  {
    _instrumentList = new ArrayList<String>();
    _instrumentList.add(INSTRUMENT_NAME_CONTEXT_CAMERA);

    _instrumentCategoryList = new ArrayList<String>();
    _instrumentCategoryList.add(INSTRUMENT_CATEGORY_CONTEXT);

    _instrumentLookup = new Properties();
    _instrumentLookup.setProperty(ColdarmImageFileFinder.INSTRUMENT_ID_CONTEXT_CAM,
      INSTRUMENT_NAME_CONTEXT_CAMERA);

    _instrumentCategoryLookup = new Properties();
    _instrumentCategoryLookup.setProperty(ColdarmImageFileFinder.INSTRUMENT_ID_CONTEXT_CAM,
        INSTRUMENT_CATEGORY_CONTEXT);
    
    _instrumentFullnameLookup = new Properties();
    _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_CONTEXT, INSTRUMENT_FULLNAME_CONTEXT);
  }

  /**
   * Returns an array of all possible instruments for the mission.
   * The Id returned is a generic name for the instrument, so is fairly
   * strict in its expectations regarding cases and the likes.  Gets a list string
   * of all the instruments that may be represented in the data.
   *
   * @return  an array of <code>String</code>s with the values of the instruments relevant to
   *          the current mission.  If there are none, an array of zero-length should be passed back.
   */
  @Override
  public String[] getInstrumentCategories()
  {
    String[] cats = new String[0];
    cats = (String[])_instrumentCategoryList.toArray(cats);
    return cats;
  }
  
  /**
   * Method to get the simple SC name for the instrument Id.
   * The Id passed in should correspond to the Id returned
   * from the <code>extractInstrumentId</code> method of this finder;
   * however, the string representing the camera full path name
   * is acceptable.
   *
   * @param   instrumentId    the Id, in string form, of the instrument.  This
   *                          must be the first token, if a full path is supplied.
   * @return  the short name (note: not the brief name) of the underlying
   *          instrument.
   */
  @Override
  public String getInstrumentCategory(String instrumentId)
  {
    String name = null;

    if(instrumentId != null && !instrumentId.equals(""))
    {
      name = _instrumentLookup.getProperty(instrumentId);
    }

    return name;    
  }

  /**
   * Method to get the instrument name for the instrument ID.
   * The Id passed in should correspond to the Id returned
   * from the <code>extractInstrumentId</code> method of this finder;
   * however, the string representing the camera full path name
   * is acceptable.
   *
   * @param   instrumentId    the Id, in string form, of the instrument.  This
   *                          must be the first token, if a full path is supplied.
   * @return  the short name (note: not the brief name) of the underlying
   *          instrument.
   */
  @Override
  public String getInstrumentName(String instrumentId)
  {
    String name = null;

    if(instrumentId != null && !instrumentId.equals(""))
    {
      name = _instrumentLookup.getProperty(instrumentId);
    }

    return name;
  }
  
  /**
   * Method to get an array of the full path names of the call
   * instrument sets, or equivalents thereof.
   *
   * @return  the known, full path names of either an instrument set
   *          or an instrument category.
   */   
  @Override
  public String[] getInstrumentNames()
  {
    String[] names = new String[0];
    names = (String[])_instrumentList.toArray(names);
    return names;
  }
  /**
   * Tests whether the specified category is a stereo one for this mission.
   *
   * @param   category    the specified category to be tested.
   *
   * @return  <code>true</code> if the category represents a stereo-eligible
   *          category; <code>false</code> if not.
   */
  @Override
  public boolean isCategoryStereo(String category)
  {
    return true;
  }
  
  /**
   * Method to get the readable name from a SC readable name.
   * @param shortname The short name of the instrument category.
   * @return String The full name, or <code>null</code> if none is known.
   */
  @Override
  public String getCategoryReadableName(String shortname)
  {
    String fullname = null;

    if(shortname != null && !shortname.equals(""))
    {
      fullname = _instrumentFullnameLookup.getProperty(shortname);
    }
    return fullname;
  }
}
