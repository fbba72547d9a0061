/*
 * Builds fixed search entries for two camera instrument codes: one EDR entry (suffix 0XXX) and one
 * RDR entry (suffix 1XXX) per code. It also maps each EDR entry to its RDR entry. The constructor
 * fills the lists and the map once, and the getters and the EDR-to-RDR path conversion then only
 * read them. main prints the combined list.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Builds EDR and RDR search path names for each instrument.
 */
public class OpgsPdsInstrumentPaths
{
    public static final String NAME_SEPARATOR = "_";
    public static final String CODE_HCAM = "MSLHAZ";
    public static final String CODE_NCAM = "MSLNAV";

    public static final String NAME_SUFFIX_EDR = "0XXX";
    public static final String NAME_SUFFIX_RDR = "1XXX";
    /**
     * The order of this array sets the order of every returned path array.
     */
    public static final String[] instruments = { CODE_HCAM, CODE_NCAM, };
    
    protected String extractMissionName;
    protected String prefixName;
    protected String suffixName;
    
    protected List<String> cachedEdrPaths;
    protected List<String> cachedRdrPaths;
    protected Map<String, String> cachedEdrToRdrMap;
    protected String rootLocation;
    
    List<String> prefixList;
    List<String> suffixList;
    
    
    public OpgsPdsInstrumentPaths(String rootLocation)
    throws IllegalArgumentException
    {
        super();
        
        this.rootLocation = rootLocation;
        initialize();
    }
    
    protected void initialize()
    {
        initializeCache();
    }
    
    /**
     * Each entry is code, separator and suffix; for example "MSLNAV" gives "MSLNAV_0XXX" and
     * "MSLNAV_1XXX".
     */
    protected void initializeCache()
    {
        cachedEdrPaths = new ArrayList<String>();
        cachedRdrPaths = new ArrayList<String>();
        cachedEdrToRdrMap = new Hashtable<String, String>();
        
        for(String instr: instruments)
        {
            String edrEntry = instr + NAME_SEPARATOR + NAME_SUFFIX_EDR;
            String rdrEntry = instr + NAME_SEPARATOR + NAME_SUFFIX_RDR;
            
            cachedEdrPaths.add(edrEntry);
            cachedRdrPaths.add(rdrEntry);
            
            cachedEdrToRdrMap.put(edrEntry, rdrEntry);
        }
    }
    
    public String[] getEdrSearchPaths()
    {
        String[] pathArray = new String[0];
        // toArray with a zero-length array returns a new String array sized to the list, so
        // callers get their own array rather than the cached list.
        pathArray = cachedEdrPaths.toArray(pathArray);
        
        return pathArray;
    }
    
    public String[] getRdrSearchPaths()
    {
        String[] pathArray = new String[0];
        pathArray = cachedRdrPaths.toArray(pathArray);
        return pathArray;
    }
    
    /**
     * EDR entries come before RDR entries: MSLHAZ_0XXX, MSLNAV_0XXX, MSLHAZ_1XXX, MSLNAV_1XXX.
     */
    public String[] getAllSearchPaths()
    {
        String[] pathArray = new String[0];
        List<String> combinedList = new ArrayList<String>();
        combinedList.addAll(cachedEdrPaths);
        combinedList.addAll(cachedRdrPaths);
        
        pathArray = combinedList.toArray(pathArray);
        return pathArray;
    }
    
    /**
     * Replaces the first EDR entry found anywhere in the path with its RDR entry, so
     * ".../MSLHAZ_0XXX/DATA/a.IMG" becomes ".../MSLHAZ_1XXX/DATA/a.IMG"; returns null when no
     * entry occurs. replaceAll reads the key as a regex, but keys hold only letters, digits and
     * underscores, so they match literally.
     */
    public String convertEdrPathToRdrPath(String edrPath)
    {
        String rdrPath = null;
        
        Iterator<String> keyIt = this.cachedEdrToRdrMap.keySet().iterator();
        while(keyIt.hasNext() && (rdrPath == null))
        {
            String key = keyIt.next();
            String val = cachedEdrToRdrMap.get(key);
            if(edrPath.contains(key))
            {
                rdrPath = edrPath.replaceAll(key, val);
            }
        }
        
        return rdrPath;
    }
    
    public String getInstrumentPathsAssociatedWith(String instr)
    {
        return null;
    }
    
    /**
     * Simple test program takes a root location argument
     * and then prints out search paths.
     * 
     * @param args the root location
     */
    public static void main(String[] args)
    {
        // Exits with status 1 on a wrong argument count or an empty path list.
        if(args.length != 1)
        {
            System.err.println("Expected argument of a root location URL for PDS repo");
            System.exit(1);
        }
        
        String location = args[0];
        OpgsPdsInstrumentPaths test = new OpgsPdsInstrumentPaths(location);
        String[] paths = test.getAllSearchPaths();
        if((paths == null) || (paths.length == 0))
        {
            System.err.println("No path list was returned.  Bummer.");
            System.exit(1);
        }
        
        for(String entry: paths)
        {
            System.out.println("Path entry: " + entry);
        }
    }
}
