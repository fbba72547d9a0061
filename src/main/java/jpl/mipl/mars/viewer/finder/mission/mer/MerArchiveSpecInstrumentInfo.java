/*
 * Maps MER archive instrument identifiers to short instrument names and to human-readable names,
 * using lookup tables that the constructor builds. Category listing, category lookup and stereo
 * checks are all passed to a separate MerSpecInstrumentInfo instance. The name lookups here
 * therefore work on their own tables and never consult that delegate.
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class MerArchiveSpecInstrumentInfo implements MissionSpecInstrumentInfo {
    public static final String INSTRUMENT_CATEGORY_HAZCAM = "hazcam";
    public static final String INSTRUMENT_CATEGORY_MICROIMAGER = "mi";
    public static final String INSTRUMENT_CATEGORY_NAVCAM = "navcam";
    public static final String INSTRUMENT_CATEGORY_PANCAM = "pancam";
    public static final String INSTRUMENT_CATEGORY_ECAM = "descam";
    public static final String INSTRUMENT_NAME_HAZCAM = "hazcam";
    public static final String INSTRUMENT_NAME_MICROIMAGER = "mi";
    public static final String INSTRUMENT_NAME_NAVCAM = "navcam";
    public static final String INSTRUMENT_NAME_PANCAM = "pancam";
    public static final String INSTRUMENT_NAME_ECAM = "descam";
    public static final String INSTRUMENT_FULLNAME_HAZCAM = "Hazcam";
    public static final String INSTRUMENT_FULLNAME_MICROIMAGER = "Microscopic Imager";
    public static final String INSTRUMENT_FULLNAME_NAVCAM = "Navcam";
    public static final String INSTRUMENT_FULLNAME_PANCAM = "Pancam";
    public static final String INSTRUMENT_FULLNAME_ECAM = "Descam";

    /**
     * Short instrument names in insertion order, so getInstrumentNames returns descam first and
     * then the rest alphabetically.
     */
    protected List<String> _instrumentList;
    /**
     * Keys are single uppercase letter codes; Properties lookups are case-sensitive, so "n" finds
     * nothing while "N" gives "navcam".
     */
    protected Properties _instrumentLookup;
    protected Properties _instrumentFullnameLookup;

    /**
     * Delegate for all category queries; it is created by the field initializer, before the
     * constructor body runs.
     */
    MissionSpecInstrumentInfo _catTarget = new MerSpecInstrumentInfo();

    public MerArchiveSpecInstrumentInfo() {
        initInstrumentLookupTables();
    }

    /**
     * Replaces all three tables with new ones; the literal values match the INSTRUMENT_* constants
     * above, so changing one without the other makes them disagree.
     */
    protected void initInstrumentLookupTables() {
        _instrumentList = new ArrayList<>();

        _instrumentList.add(INSTRUMENT_CATEGORY_ECAM);
        _instrumentList.add(INSTRUMENT_CATEGORY_HAZCAM);
        _instrumentList.add(INSTRUMENT_CATEGORY_MICROIMAGER);
        _instrumentList.add(INSTRUMENT_CATEGORY_NAVCAM);
        _instrumentList.add(INSTRUMENT_CATEGORY_PANCAM);

        _instrumentLookup = new Properties();
        _instrumentLookup.setProperty("P", "pancam");
        _instrumentLookup.setProperty("R", "hazcam");
        _instrumentLookup.setProperty("N", "navcam");
        _instrumentLookup.setProperty("M", "mi");
        _instrumentLookup.setProperty("E", "descam");

        _instrumentFullnameLookup = new Properties();
        _instrumentFullnameLookup.setProperty("hazcam", "Hazcam");
        _instrumentFullnameLookup.setProperty("mi", "Microscopic Imager");
        _instrumentFullnameLookup.setProperty("navcam", "Navcam");
        _instrumentFullnameLookup.setProperty("pancam", "Pancam");
        _instrumentFullnameLookup.setProperty("descam", "Descam");
    }

    public String[] getInstrumentCategories() {
        return _catTarget.getInstrumentCategories();
    }

    /**
     * Accepts an instrument name and returns the general instrument category it
     * belongs to, as given by the MER instrument info.
     */
    public String getInstrumentCategory(String instrumentId) {
        return _catTarget.getInstrumentCategory(instrumentId);
    }

    /**
     * The null and empty guard matters because Properties is a Hashtable and throws
     * NullPointerException on a null key; unknown codes also yield null.
     */
    public String getInstrumentName(String instrumentId) {
        String name = null;

        if (instrumentId != null && !instrumentId.equals("")) {
            name = _instrumentLookup.getProperty(instrumentId);
        }

        return name;
    }


    /**
     * Same null-safe pattern, keyed by short name, for example "mi" gives "Microscopic Imager" and
     * "MI" gives null.
     */
    public String getCategoryReadableName(String shortname) {
        String fullname = null;

        if (shortname != null && !shortname.equals("")) {
            fullname = _instrumentFullnameLookup.getProperty(shortname);
        }

        return fullname;
    }

    public String[] getInstrumentNames() {
        String[] names = new String[0];

        // The zero-length array is too small, so toArray allocates a new five-element String[];
        // callers can modify it without touching _instrumentList.
        names = _instrumentList.toArray(names);

        return names;
    }

    public boolean isCategoryStereo(String category) {
        return _catTarget.isCategoryStereo(category);
    }
}
