/*
 * Holds the short entry names for each instrument and exposes two fixed arrays of them through
 * static getters: all the entries, and a smaller set that leaves out the moxie and rimfax entries.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

public class M20OcsInstrumentPaths {
    public final static String ENTRY_FRONT_HAZCAM = "fcam"; // eng eyes
    public final static String ENTRY_CACHECAM = "cachecam";
    public final static String ENTRY_EDL = "edl";  // entry, descent and landing.
    public final static String ENTRY_HELI = "heli";
    public final static String ENTRY_MASTCAMZ = "zcam";
    public final static String ENTRY_MEDA = "meda";
    public final static String ENTRY_MOXIE = "moxie";
    public final static String ENTRY_NAVCAM = "ncam";
    public final static String ENTRY_PIXL = "pixl";
    public final static String ENTRY_REAR_HAZCAM = "rcam";  // eng eyes
    public final static String ENTRY_RIMFAX = "rimfax";
    public final static String ENTRY_SHRLC = "shrlc";
    public final static String ENTRY_SUPERCAM_RMI = "scam";
    /**
     * Neither array contains this entry, so neither getter ever returns it.
     */
    public final static String ENTRY_UNKNOWN = "unkn"; 


    
    /**
     * Holds thirteen entries in declaration order, all constants above except ENTRY_UNKNOWN.
     */
    protected static String[] _pathAllArray = {
        ENTRY_FRONT_HAZCAM, 
        ENTRY_CACHECAM,
        ENTRY_EDL,
        ENTRY_HELI,
        ENTRY_MASTCAMZ,
        ENTRY_MEDA, 
        ENTRY_MOXIE, 
        ENTRY_NAVCAM,
        ENTRY_PIXL,
        ENTRY_REAR_HAZCAM,
        ENTRY_RIMFAX,  
        ENTRY_SHRLC, 
        ENTRY_SUPERCAM_RMI
    };
    
    /**
     * The same order as the full list, with moxie and rimfax dropped, giving eleven entries.
     */
    protected static String[] _pathImagingArray = {
        ENTRY_FRONT_HAZCAM, 
        ENTRY_CACHECAM,
        ENTRY_EDL,
        ENTRY_HELI,
        ENTRY_MASTCAMZ,
        ENTRY_MEDA, 

        ENTRY_NAVCAM,
        ENTRY_PIXL,
        ENTRY_REAR_HAZCAM,

        ENTRY_SHRLC, 
        ENTRY_SUPERCAM_RMI
    };
    
    
    // return the instrument paths that hold image products
    public static String[] getImagingPaths() {
    	// Hands back the shared static array itself, so writing into the result changes it for
    	// every later caller.
    	return _pathImagingArray;
    }
    
    
    public static String[] getAllPaths() {
    	return _pathAllArray;
    }
}
