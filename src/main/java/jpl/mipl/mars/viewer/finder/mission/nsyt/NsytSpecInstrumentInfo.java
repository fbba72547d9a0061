package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class NsytSpecInstrumentInfo implements MissionSpecInstrumentInfo
{
  // Constants for all the instruments currently in use.
  public final static String INSTRUMENT_NAME_CONTEXT_CAMERA = "icc";
  public final static String INSTRUMENT_NAME_IDA_CAMERA = "idc";
  public final static String INSTRUMENT_CATEGORY_CONTEXT = "icc";
  public final static String INSTRUMENT_CATEGORY_IDA = "idc";
 
  // Constants for full instrument names for gui display. 
  public final static String INSTRUMENT_FULLNAME_CONTEXT = "Context Cam";
  public final static String INSTRUMENT_FULLNAME_IDA = "IDA CAm";

  
  protected List<String> _instrumentList;
  protected List<String> _instrumentCategoryList;
  protected Properties _instrumentLookup;
  protected Properties _instrumentCategoryLookup;
  protected Properties _instrumentFullnameLookup;

  public NsytSpecInstrumentInfo() 
  {
    initInstrumentLookupTables();
  }
  
  protected void initInstrumentLookupTables()
  {
    _instrumentList = new ArrayList<String>();
    _instrumentList.add(INSTRUMENT_NAME_CONTEXT_CAMERA);
   
    _instrumentList.add(INSTRUMENT_NAME_IDA_CAMERA);
    
    _instrumentCategoryList = new ArrayList<String>();
    _instrumentCategoryList.add(INSTRUMENT_CATEGORY_CONTEXT);
   
    _instrumentCategoryList.add(INSTRUMENT_CATEGORY_IDA);

    _instrumentLookup = new Properties();
    _instrumentLookup.setProperty("C",INSTRUMENT_CATEGORY_CONTEXT);
   
    _instrumentLookup.setProperty("D",INSTRUMENT_CATEGORY_IDA);
    
    
    _instrumentCategoryLookup = new Properties();
    _instrumentCategoryLookup.setProperty("C",INSTRUMENT_CATEGORY_CONTEXT);
    
    _instrumentCategoryLookup.setProperty("D",INSTRUMENT_CATEGORY_IDA);
    
    // cat to gui name lookups
    _instrumentFullnameLookup = new Properties();
    _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_IDA, INSTRUMENT_FULLNAME_IDA);
    _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_CONTEXT, INSTRUMENT_FULLNAME_CONTEXT);
   
  }
  @Override
  public String[] getInstrumentCategories()
  {
    String[] cats = new String[0]; // Need to pass it to access the correct array type
    cats = _instrumentCategoryList.toArray(cats);
    return cats;
  }

  @Override
  public String getInstrumentCategory( String instrumentId )
  {
    String name = null;
    if(instrumentId != null && !instrumentId.equals(""))
    {
      name = _instrumentLookup.getProperty(instrumentId);
    }
    return name;
  }

  @Override
  public String getInstrumentName( String instrumentId )
  {
    String name = null;
    if(instrumentId != null && !instrumentId.equals(""))
    {
      name = _instrumentLookup.getProperty(instrumentId);
    }
    return name;
  }

  @Override
  public String[] getInstrumentNames()
  {
    String[] names = new String[0]; // Need to pass it to access the correct array type
    names = _instrumentList.toArray(names);
    return names;
  }

  /**
   * All InSight categories are treated as stereo.
   * @param category The instrument category.
   * @return Always true.
   */
  @Override
  public boolean isCategoryStereo(String category)
  {
    return true;
  }

  /**
   * {@inheritDoc}
   * <p> 
   * InSight: return the readable names for the context and IDA cameras
   */
  @Override
public String getCategoryReadableName( String shortname )
  {
    String fullname = null;
    if(shortname != null && !shortname.equals(""))
    {
      fullname = _instrumentFullnameLookup.getProperty(shortname);
    }
    return fullname;
  }
}
