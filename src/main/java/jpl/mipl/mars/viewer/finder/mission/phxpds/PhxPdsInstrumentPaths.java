/*
 * Builds relative directory names by joining each instrument code to an EDR or RDR product-type
 * code with an underscore. The constructor fills both lists once, the getters hand them out as
 * arrays, and the other methods map a single product path to its directories.
 */
package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.util.ArrayList;
import java.util.List;

public class PhxPdsInstrumentPaths {
    
    public static final String NAME_SEPARATOR = "_";
    
    public static final String CODE_OM = "phxom";
    public static final String CODE_RAC = "phxrac";
    public static final String CODE_SSI = "phxssi";
    
    public static final String CODE_MOS  = "phxmos";

    /**
     * These codes are also treated as plain substrings when translateEdrPathToRdrPath swaps them.
     */
    public static final String CODE_EDR = "0xxx";
    public static final String CODE_RDR = "1xxx";
    
    public static final String[] instruments = { CODE_OM, CODE_RAC, CODE_SSI };
    public static final String[] producttypes = { CODE_EDR, CODE_RDR };
    
    protected List<String> edrPaths;
    protected List<String> rdrPaths;
    
    protected String rootLocation;

    public PhxPdsInstrumentPaths(String rootLocation) throws IllegalArgumentException {
	this.rootLocation = rootLocation;
	initialize();
    }

    protected void initialize() {
	edrPaths = new ArrayList<String>();
	rdrPaths = new ArrayList<String>();
	
	for (String instrument : instruments) {
	    String edrPath = instrument + NAME_SEPARATOR + CODE_EDR;
	    String rdrPath = instrument + NAME_SEPARATOR + CODE_RDR;
	    
	    // RDR searches cover both the EDR and the RDR directories
	    edrPaths.add(edrPath);
	    // Each instrument contributes its EDR directory before its RDR one, giving six RDR entries
	    // against three EDR entries.
	    rdrPaths.add(edrPath);
	    rdrPaths.add(rdrPath);
	}
	
    }
    
    public String[] getEdrInstrumentPaths() {
	// An empty array makes toArray allocate a new, correctly sized one, so callers cannot alter
	// the lists.
	String[] pathArray = {};
	
	pathArray = edrPaths.toArray(pathArray);
	return pathArray;
    }
    
    public String[] getRdrInstrumentPaths() {
	String[] pathArray = {};
	
	pathArray = rdrPaths.toArray(pathArray);
	return pathArray;
    }
    
    public String translateEdrPathToRdrPath(String edrPath) {
	// Every occurrence is replaced, e.g. "phxssi_0xxx/data" becomes "phxssi_1xxx/data".
	return edrPath.replace(CODE_EDR, CODE_RDR);
    }

    public String[] getSearchPathsForProduct(String productPath) {
	String[] paths = {};
	String prefix = null;
	
	// The first code found in the order OM, RAC, SSI decides the prefix.
	if (productPath.contains(CODE_OM)) {
	    prefix = CODE_OM;
	} else if (productPath.contains(CODE_RAC)) {
	    prefix = CODE_RAC;
	} else if (productPath.contains(CODE_SSI)) {
	    prefix = CODE_SSI;
	}
	
	// Without a match the empty array is returned rather than null; "x/phxrac_0xxx" yields
	// {"phxrac_0xxx", "phxrac_1xxx"}.
	if (prefix != null) {
	    paths = new String[2];
	    
	    paths[0] = prefix + NAME_SEPARATOR + CODE_EDR;
	    paths[1] = prefix + NAME_SEPARATOR + CODE_RDR;
	}
	
	return paths;
    }

}
