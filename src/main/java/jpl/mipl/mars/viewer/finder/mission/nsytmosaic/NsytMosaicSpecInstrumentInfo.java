/*
 * Supplies fixed instrument tables for a mosaic finder: instrument short names, categories,
 * one-letter id lookups and readable display names. The constructor builds every table once, and
 * the getters only read them afterwards. A one-letter id maps to a short name, and that short name
 * maps to a display name through getCategoryReadableName.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class NsytMosaicSpecInstrumentInfo implements MissionSpecInstrumentInfo {
    public static final String INSTRUMENT_NAME_CONTEXT_CAMERA = "icc";
    public static final String INSTRUMENT_NAME_IDA_CAMERA = "idc";
    public static final String INSTRUMENT_NAME_ORBITAL = "orbital";
    public static final String INSTRUMENT_CATEGORY_CONTEXT = "icc";
    public static final String INSTRUMENT_CATEGORY_IDA = "idc";
    public static final String INSTRUMENT_CATEGORY_ORBITAL = "orbital";
    public static final String INSTRUMENT_FULLNAME_CONTEXT = "Context Cam";
    public static final String INSTRUMENT_FULLNAME_IDA = "IDA Cam";
    public static final String INSTRUMENT_FULLNAME_ORBITAL = "Orbital";
    
    /**
     * Holds only the context and IDA short names, so getInstrumentNames returns two entries while
     * getInstrumentCategories returns three, including orbital.
     */
    protected List<String> _instrumentList;
    protected List<String> _instrumentCategoryList;
    /**
     * Keyed by one-letter id, for example "D" gives "idc".
     */
    protected Properties _instrumentLookup;
    protected Properties _instrumentCategoryLookup;
    /**
     * Keyed by short name rather than by letter, for example "idc" gives "IDA Cam".
     */
    protected Properties _instrumentFullnameLookup;
    
    public NsytMosaicSpecInstrumentInfo() {
        initInstrumentLookupTables();
    }
    
    /**
     * Each call replaces all five tables with new instances.
     */
    protected void initInstrumentLookupTables() {
        _instrumentList = new ArrayList<String>();
        _instrumentList.add(INSTRUMENT_CATEGORY_CONTEXT);
        _instrumentList.add(INSTRUMENT_CATEGORY_IDA);
        
        _instrumentCategoryList = new ArrayList<String>();
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_CONTEXT);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_IDA);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_ORBITAL);
        
        _instrumentLookup = new Properties();
        _instrumentLookup.setProperty("C", INSTRUMENT_CATEGORY_CONTEXT);
        _instrumentLookup.setProperty("D", INSTRUMENT_CATEGORY_IDA);
        _instrumentLookup.setProperty("O", INSTRUMENT_CATEGORY_ORBITAL);
        
        _instrumentCategoryLookup = new Properties();
        _instrumentCategoryLookup.setProperty("C", INSTRUMENT_CATEGORY_CONTEXT);
        _instrumentCategoryLookup.setProperty("D", INSTRUMENT_CATEGORY_IDA);
        _instrumentCategoryLookup.setProperty("O", INSTRUMENT_CATEGORY_ORBITAL);
        
        _instrumentFullnameLookup = new Properties();
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_IDA, INSTRUMENT_FULLNAME_IDA);
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_CONTEXT, INSTRUMENT_FULLNAME_CONTEXT);
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_ORBITAL, INSTRUMENT_FULLNAME_ORBITAL);
    }
    
    @Override
	public String[] getInstrumentCategories() {
        // The zero-length array lets toArray allocate a String[] of the right size, so callers get
        // a new array rather than the list itself.
        String[] cats = new String[0];
        cats = _instrumentCategoryList.toArray(cats);
        return cats;
    }
    @Override
	public String getInstrumentCategory(String instrumentId) {
        String name = null;
        // A null or empty id returns null without a lookup, and an unknown letter also yields null
        // from getProperty.
        if(instrumentId != null && !instrumentId.equals("")) {
            name = _instrumentLookup.getProperty(instrumentId);
        }
        return name;
    }
    
    @Override
	public String getInstrumentName(String instrumentId) {
        String name = null;
        if(instrumentId != null && !instrumentId.equals("")) {
            name = _instrumentLookup.getProperty(instrumentId);
        }
        return name;
    }
    
    @Override
	public String[] getInstrumentNames() {
        String[] names = new String[0];
        names = _instrumentList.toArray(names);
        return names;
    }
    
    @Override
	public boolean isCategoryStereo(String category) {
        // Returns true for every argument, including null or unknown categories.
        return true;
    }
    
    @Override
    public String getCategoryReadableName(String shortname) {
        String fullname = null;
        if(shortname != null && !shortname.equals("")) {
            fullname = _instrumentFullnameLookup.getProperty(shortname);
        }
        return fullname;
    }
}
