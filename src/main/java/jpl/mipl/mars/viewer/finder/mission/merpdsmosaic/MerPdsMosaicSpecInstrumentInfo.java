/*
 * Holds fixed lookup tables for six imaging instruments: single-letter instrument ids map to short
 * category codes such as "ncam", and those codes map to display names such as "Navcam". The
 * constructor fills every list and table once through initInstrumentLookupTables, and after that
 * the getters only read them. Lookups return null for a null, empty or unknown key.
 * isCategoryStereo treats the two hazcams, navcam and pancam as stereo.
 */
package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class MerPdsMosaicSpecInstrumentInfo implements MissionSpecInstrumentInfo {
  // ----- Constants -----
  
  // Instrument Categories - This is basically the instrument content of the filename 
  public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam"; //$NON-NLS-1$
  public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM = "rcam"; //$NON-NLS-1$
  public static final String INSTRUMENT_CATEGORY_MICROIMAGER = "mi"; //$NON-NLS-1$ 
  public static final String INSTRUMENT_CATEGORY_NAVCAM = "ncam"; //$NON-NLS-1$
  public static final String INSTRUMENT_CATEGORY_PANCAM = "pcam"; //$NON-NLS-1$
  public static final String INSTRUMENT_CATEGORY_ECAM = "ecam"; //$NON-NLS-1$

  // Instrument Names -- same as category
  public static final String INSTRUMENT_NAME_FRONT_HAZCAM = INSTRUMENT_CATEGORY_FRONT_HAZCAM;
  public static final String INSTRUMENT_NAME_REAR_HAZCAM = INSTRUMENT_CATEGORY_REAR_HAZCAM;
  public static final String INSTRUMENT_NAME_MICROIMAGER = INSTRUMENT_CATEGORY_MICROIMAGER;
  public static final String INSTRUMENT_NAME_NAVCAM = INSTRUMENT_CATEGORY_NAVCAM;
  public static final String INSTRUMENT_NAME_PANCAM = INSTRUMENT_CATEGORY_PANCAM;
  public static final String INSTRUMENT_NAME_ECAM = INSTRUMENT_CATEGORY_ECAM;

  // Instrument Full Display Names
  public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam"; //$NON-NLS-1$
  public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM = "Rear Hazcam"; //$NON-NLS-1$
  public static final String INSTRUMENT_FULLNAME_MICROIMAGER = "Microscopic Imager"; //$NON-NLS-1$ 
  public static final String INSTRUMENT_FULLNAME_NAVCAM = "Navcam"; //$NON-NLS-1$
  public static final String INSTRUMENT_FULLNAME_PANCAM = "Pancam"; //$NON-NLS-1$
  public static final String INSTRUMENT_FULLNAME_ECAM = "Descam"; //$NON-NLS-1$
  
  // -----  Member Variables -----

  /** List of instrument names */
  protected List<String> _instrumentList;

  /** List of instrument categories */
  protected List<String> _instrumentCategoryList;
  
  /** Properties collection of instrument names, keyed by their single-letter instrument id */  
  protected Properties _instrumentLookup;

  /** Properties collection of instrument category names, keyed by their single-letter instrument id */  
  protected Properties _instrumentCategoryLookup;

  /** Properties collection of friendly instrument category names, keyed by their category value */  
  protected Properties _instrumentFullnameLookup;
  

  // -------------
  // ----- Methods -----

  public MerPdsMosaicSpecInstrumentInfo() {
    // Every getter reads the tables built here, so they must exist before any lookup. An override
    // of initInstrumentLookupTables runs from this constructor, before the subclass's own field
    // initializers.
    initInstrumentLookupTables();
  }
  
  protected void initInstrumentLookupTables() {
    _instrumentList = new ArrayList<String>();
    // This order (pancam, navcam, front hazcam, rear hazcam, microimager, ecam) is the order
    // callers get from getInstrumentNames.
    _instrumentList.add( INSTRUMENT_CATEGORY_PANCAM );
    _instrumentList.add( INSTRUMENT_CATEGORY_NAVCAM );
    _instrumentList.add( INSTRUMENT_CATEGORY_FRONT_HAZCAM );
    _instrumentList.add( INSTRUMENT_CATEGORY_REAR_HAZCAM );
    _instrumentList.add( INSTRUMENT_CATEGORY_MICROIMAGER );
    _instrumentList.add( INSTRUMENT_CATEGORY_ECAM );
    
    _instrumentCategoryList = new ArrayList<String>();
    _instrumentCategoryList.add( INSTRUMENT_CATEGORY_PANCAM );
    _instrumentCategoryList.add( INSTRUMENT_CATEGORY_NAVCAM );
    _instrumentCategoryList.add( INSTRUMENT_CATEGORY_FRONT_HAZCAM );
    _instrumentCategoryList.add( INSTRUMENT_CATEGORY_REAR_HAZCAM );
    _instrumentCategoryList.add( INSTRUMENT_CATEGORY_MICROIMAGER );
    _instrumentCategoryList.add( INSTRUMENT_CATEGORY_ECAM );

    _instrumentLookup = new Properties();
    // Keys are single upper-case letters and Properties matches them exactly, so "N" finds "ncam"
    // but "n" finds nothing.
    _instrumentLookup.setProperty("P", INSTRUMENT_CATEGORY_PANCAM );
    _instrumentLookup.setProperty("R", INSTRUMENT_CATEGORY_REAR_HAZCAM );
    _instrumentLookup.setProperty("N", INSTRUMENT_CATEGORY_NAVCAM );
    _instrumentLookup.setProperty("M", INSTRUMENT_CATEGORY_MICROIMAGER );
    _instrumentLookup.setProperty("F", INSTRUMENT_CATEGORY_FRONT_HAZCAM );
    _instrumentLookup.setProperty("E", INSTRUMENT_CATEGORY_ECAM );
    
    _instrumentCategoryLookup = new Properties();
    _instrumentCategoryLookup.setProperty("P", INSTRUMENT_CATEGORY_PANCAM );
    _instrumentCategoryLookup.setProperty("R", INSTRUMENT_CATEGORY_REAR_HAZCAM );
    _instrumentCategoryLookup.setProperty("N", INSTRUMENT_CATEGORY_NAVCAM );
    _instrumentCategoryLookup.setProperty("M", INSTRUMENT_CATEGORY_MICROIMAGER );
    _instrumentCategoryLookup.setProperty("F", INSTRUMENT_CATEGORY_FRONT_HAZCAM );
    _instrumentCategoryLookup.setProperty("E", INSTRUMENT_CATEGORY_ECAM );

    _instrumentFullnameLookup = new Properties();
    // Keyed by the category code rather than the letter id, so getCategoryReadableName("ecam")
    // gives "Descam" while getCategoryReadableName("E") gives null.
    _instrumentFullnameLookup.setProperty( INSTRUMENT_CATEGORY_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM );
    _instrumentFullnameLookup.setProperty( INSTRUMENT_CATEGORY_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM );
    _instrumentFullnameLookup.setProperty( INSTRUMENT_CATEGORY_MICROIMAGER, INSTRUMENT_FULLNAME_MICROIMAGER );
    _instrumentFullnameLookup.setProperty( INSTRUMENT_CATEGORY_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM );
    _instrumentFullnameLookup.setProperty( INSTRUMENT_CATEGORY_PANCAM, INSTRUMENT_FULLNAME_PANCAM );
    _instrumentFullnameLookup.setProperty( INSTRUMENT_CATEGORY_ECAM, INSTRUMENT_FULLNAME_ECAM );
  }

  /**
   * Returns the set of known categories for this mission.
   */
  @Override
  public String[] getInstrumentCategories() {
    // Not the most efficient approach, however, this data is only 
    // obtained occasionally, so effeciency isn't a major factor.
    String[] cats = new String[0];
    // With a zero-length array, toArray allocates a new array of the list's size, so callers get a
    // copy they can change without altering the list.
    cats = _instrumentCategoryList.toArray( cats );

    return cats;
  }

  @Override
  public String getInstrumentCategory( String instrumentId ) {
    String name = null;

    // A null id and an empty id both skip the lookup and return null, the same result as an
    // unknown letter.
    if( instrumentId != null ) {
      if( !instrumentId.equals("") ) {
        name = _instrumentLookup.getProperty( instrumentId );
      }
    }

    return name;
  }

  @Override
  public String getInstrumentName( String instrumentId ) {
    String name = null;

    if( instrumentId != null ) {
      if( !instrumentId.equals("") ) {
        // Reads the same letter-to-code table as getInstrumentCategory, so an instrument's name
        // and category come out identical here: "P" gives "pcam" from both.
        name = _instrumentLookup.getProperty( instrumentId );
      }
    }

    return name;
  }

  @Override
  public String getCategoryReadableName( String shortname ) 
  {
    String fullname = null;
    
    if( shortname != null ) {
      if( !shortname.equals("") ) {
        // Exact match on the short code: "ncam" gives "Navcam", but "NCAM" gives null.
        fullname = _instrumentFullnameLookup.getProperty( shortname );
      }
    }
    
    return fullname;
  }

  @Override
  public String[] getInstrumentNames()
  {
    // Not the most efficient approach, however, this data is only 
    // obtained occasionally, so effeciency isn't a major factor.
    String[] names = new String[0];
    names = _instrumentList.toArray( names );

    return names;
  }

  @Override
  public boolean isCategoryStereo( String category )
  {
    if( category != null ) {
      if ( !category.equals("") ) {
        // The comparison ignores case, so "NCAM" and "ncam" are both stereo. "mi", "ecam" and any
        // unknown value fall through to false.
        if( category.equalsIgnoreCase( INSTRUMENT_CATEGORY_FRONT_HAZCAM ) ||
            category.equalsIgnoreCase( INSTRUMENT_CATEGORY_REAR_HAZCAM ) ||
            category.equalsIgnoreCase( INSTRUMENT_CATEGORY_NAVCAM ) ||
            category.equalsIgnoreCase( INSTRUMENT_CATEGORY_PANCAM ) ) {
          return true;
        }
      }
    }

    return false;
  }
}
