package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * Provides instrument lookup information for MMM products.
 * 
 */
public class MmmSpecInstrumentInfo implements MissionSpecInstrumentInfo {
	
	/**
	 * Name for the left MASTCAM.
	 * The MMM name will be mcamL and conform 
	 * to the CAM Ontology domain.
	 */
	public static final String INSTRUMENT_NAME_MASTCAM_LEFT = "mcamL";

	/**
	 * Name for the right MASTCAM.
	 * The MMM name will be mcamR and conform 
	 * to the CAM Ontology domain.
	 */
	public static final String INSTRUMENT_NAME_MASTCAM_RIGHT = "mcamR";
	
	/**
	 * Name for MARDI.
	 * The MMM name will be mardi and conform 
	 * to the CAM Ontology domain.
	 */
	public static final String INSTRUMENT_NAME_MARDI = "mardi";

	/**
	 * Name for MAHLI.
	 * The MMM name will be mahli and conform 
	 * to the CAM Ontology domain.
	 */
	public static final String INSTRUMENT_NAME_MAHLI = "mahli";

	/**
	 * Category value for instrument associated with MASTCAM
	 */
	public static final String INSTRUMENT_CATEGORY_MASTCAM = "mcam";

	/**
	 * Category value for instrument associated with MARDI
	 */
	public static final String INSTRUMENT_CATEGORY_MARDI = "mrdi";

	/**
	 * Category value for instrument associated with MAHLI
	 */
	public static final String INSTRUMENT_CATEGORY_MAHLI = "mhli";

	/**
	 * The displayable name to be associated with the MASTCAM instrument
	 * at the category level.
	 */
	public static final String INSTRUMENT_FULLNAME_MASTCAM = "Mastcam";

	/**
	 * The displayable name to be associated with the MARDI instrument
	 * at the category level.
	 */
	public static final String INSTRUMENT_FULLNAME_MARDI = "MARDI";

	/**
	 * The displayable name to be associated with the MAHLI instrument
	 * at the category level.
	 */
	public static final String INSTRUMENT_FULLNAME_MAHLI = "MAHLI";
	
	
    /**
     * The list of instruments known for MMM.
     * They are specified in the CAM Ontology domain for instrument byte0 values.
     */
	protected List<String> _instrumentList;
	
    /**
     * The list of instruments categories known for MMM.
     * They are specified in the CAM Ontology domain for instrument byte0 values.
     * They help to group like instruments (such as stereo) together.
     */
	protected List<String> _instrumentCategoryList;
	
	/**
	 * Used to lookup the CAM instrument ontology name from the MMM instrument short name.
	 */
	protected Properties _instrumentLookup;


	/**
	 * Used to lookup the CAM instrument category name from the MMM instrument short name.
	 */
	protected Properties _instrumentCategoryLookup;


	/**
	 * Used to lookup the CAM instrument full name from the MMM instrument category name.
	 */
	protected Properties _instrumentFullnameLookup;

	
	/**
	 * Construct to set up lookup tables and prepare to answer queries.
	 */
	public MmmSpecInstrumentInfo() {
		initInstrumentLookupTables();
	}

	/**
	 * Initializes the instrument lookup tables.
	 * Initialization must be invoked from the constructor so that
	 * queries will NEVER execute with null list pointers.
	 */
	protected void initInstrumentLookupTables() {
		
        _instrumentList = new ArrayList<String>();
        _instrumentList.add(INSTRUMENT_NAME_MASTCAM_LEFT);
        _instrumentList.add(INSTRUMENT_NAME_MASTCAM_RIGHT);
        _instrumentList.add(INSTRUMENT_NAME_MAHLI);
        _instrumentList.add(INSTRUMENT_NAME_MARDI);

        _instrumentCategoryList = new ArrayList<String>();
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_MASTCAM);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_MAHLI);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_MARDI);

		// Instrument lookup from MMM product short name to CAM ontology name used in viewer
		_instrumentLookup = new Properties();
		_instrumentLookup.setProperty("ML", INSTRUMENT_NAME_MASTCAM_LEFT);
		_instrumentLookup.setProperty("MR", INSTRUMENT_NAME_MASTCAM_RIGHT);
		_instrumentLookup.setProperty("MD", INSTRUMENT_NAME_MARDI);
		_instrumentLookup.setProperty("MH", INSTRUMENT_NAME_MAHLI);
		
		// Category lookup from MMM product short name to CAM ontology single domain name used in viewer
		_instrumentCategoryLookup = new Properties();
		_instrumentCategoryLookup.setProperty("ML", INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryLookup.setProperty("MR", INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryLookup.setProperty("MD", INSTRUMENT_CATEGORY_MARDI);
		_instrumentCategoryLookup.setProperty("MH", INSTRUMENT_CATEGORY_MAHLI);
		
		// lookup full name of instrument from CAM ontology single domain name used in viewer
		_instrumentFullnameLookup = new Properties();
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MARDI, INSTRUMENT_FULLNAME_MARDI);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MAHLI, INSTRUMENT_FULLNAME_MAHLI);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MASTCAM, INSTRUMENT_FULLNAME_MASTCAM);
	}
	
	@Override
    public String[] getInstrumentCategories() {
        String[] cats = new String[0];
        cats = _instrumentCategoryList.toArray(cats);
        return cats;
    }
	
	@Override
    public String getInstrumentCategory(String instrumentId) {
		String name = null;
		if ((instrumentId != null) && (!instrumentId.equals(""))) {
			name = _instrumentCategoryLookup.getProperty(instrumentId);
		}
		return name;
    }

    @Override
    public String getInstrumentName(String instrumentId) {
		String name = null;
		if ((instrumentId != null) && (!instrumentId.equals(""))) {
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
    public String getCategoryReadableName(String categoryName) {
		String fullname = null;
		if ((categoryName != null) && (!categoryName.equals(""))) {
			fullname = _instrumentFullnameLookup.getProperty(categoryName);
		}
		return fullname;
    }

    @Override
    public boolean isCategoryStereo(String category) {
		if ((category == null) || (category.equals(""))) {
			return false;
		}
		if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_MASTCAM)) {
			return true;
		}
		return false;
	}



}
