package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;

/**
 * FileFinder using the downloaded PDS directory structure
 * 
 */
public class PhxPdsLocalImageFileFinder extends PhxPdsImageFileFinder {
    
    private final String className_ = "PhxPdsLocalImageFileFinder";
    
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.phxpds.local.failonerror";
    
    public static final String TYPE_IDENTIFIER = "PHX_PDS_LOCAL";
    
    protected final String slash = File.separator;
    protected final String path_entry_data = "data";
    protected final String path_entry_sol_prefix = "sol";
    
    protected boolean _missingDirectoryIsError = false;
    
    protected DecimalFormat _phxPdsSolFormatter;
    
    protected PhxPdsInstrumentPaths _phxPdsInstrPaths;
    
    /**
	 * @param newRoot
     * @throws FileFinderException initialize failed
     */
    public PhxPdsLocalImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);

        checkOverrides();
        
        _phxPdsInstrPaths = new PhxPdsInstrumentPaths(_treeRootStr);
    }

    /**
     * Allow the user to override default properties.
     */
    protected void checkOverrides() {        
        String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        if((val != null) && !(val.isEmpty())) {
            boolean bVal = Boolean.parseBoolean(val);
            _missingDirectoryIsError = bVal; 
        }
    }
    
	/**
	 * @return the type identifier of this finder
	 */
	@Override
	public String getType() {
	    return TYPE_IDENTIFIER;
	}
	
	/**
	 * Get file name from full path.
	 * 
	 * @param path
	 *            Full path to file
	 * @return filename from full path
	 */
	@Override
	public String extractFilename(String path) {
        String filename = path;
        
        int index = path.lastIndexOf(File.separator);
        if(index != -1) {
            filename = path.substring(index + 1);
            if(filename == null)
                filename = path;
        }
        
        return filename;
	}
	
	/**
	 * get list of edrs for a given sol.
	 * 
	 * @param sol
	 *            Name of the sol (keyword)
	 * @param filterVersion
	 *            keep only the highest version of each product
	 * @return Returns edrs for a given sol
	 * 
	 * @throws FileFinderException
	 *             search failed
	 */
    public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
        String filename = null;
        Matcher matcher = null;
        String category = null;
        String type = null;
        String filepath = null;
        List edrList = new Vector();
        
        String curInstr = null;
        String searchPath = null;
        List<String> matchList = null;
        
        File searchDir = null;
        
        String[] instrTypes = _phxPdsInstrPaths.getEdrInstrumentPaths();
        
        for(int i = 0; i < instrTypes.length; i++) {
            
            curInstr = instrTypes[i];
                        
            searchPath = _treeRootStr + slash + curInstr + slash +
                path_entry_data + slash +
                path_entry_sol_prefix + sol + slash;
                       
            searchDir = new File(searchPath);
            
            if(searchDir.isDirectory()) {
                
                // Only product names with a VIC or IMG extension are matched
                matchList = _directorySearcher.searchRegex(searchDir, "^[a-z][a-z][0-9_c]{3}\\p{Alpha}{3}[0-9]{9}\\p{Graph}\\p{Alnum}{4}\\p{Alnum}[a-z]\\p{Alnum}\\p{Alnum}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img))$");

                // Skip files whose instrument category cannot be determined
            	for(Iterator it = matchList.iterator(); it.hasNext();) {
            	    
            	    filename = (String) it.next();
            	    
                    category = null;
                    try {
                        category = extractInstrumentCategory(filename);
                    } catch(IllegalArgumentException iaEx) {
                        // silently remove the file from list
                        category = null;
                    }
                    if(category == null) {
                        continue;
                    }
                    
                    // keep only source image types
                    type = extractImageType(filename, (short) 0);
                    if (isTypeSource(type)) {
                        filepath = searchPath + filename;
                        filepath = removeRedundantSlashes(filepath);
                        edrList.add(filepath);
                    }
            	}
            } else {
                if(_missingDirectoryIsError) {
                    throw new FileFinderException(className_ + "::getEdrs(): Missing directory '" + 
                        searchDir.getAbsolutePath() + "'", -3011);
                }
            }
        }
        
        if (filterVersion) {
            edrList = getBestRdrsViaMer(edrList);
        }
        
        return edrList;
    }
    
    /**
     * Use the MER filename convention to remove
     * duplicate images that differ only in version number
     * by saving only the highest versioned image of a
     * tree.
     * 
     * @param paths
     * @return the given list with lower versions removed
     */
    protected List getBestRdrsViaMer(List paths) {
	
	String name = null;
	String nameNoVer = null;
	String path = null;
	String pathParent = null;
	String key = null;
	
	int nameLen = -1;
	int pathLen = -1;
	int parPathLen = -1;
	
	Map<String, List<String>> versionMap = new Hashtable<String, List<String>>();
	List<String> names = null;
	List<String> list = null;
	List<String> keyList = new ArrayList<String>();
	
	// The versionMap use the file name without the version as the key.  
	Collections.sort(paths);
	for (Object pathObj : paths) {
	    path = (String) pathObj;
	    name = extractFilename(path);

	    // The key is the name, minus version number, plus full path minus name.
	    // This makes the key unique to each combination of product within a directory.
	    nameNoVer = name.substring(0, 26) + name.substring(27);

	    nameLen = name.length();
	    pathLen = path.length();
	    parPathLen = pathLen - nameLen;
	    
	    // Path of parent directory without file name.
	    pathParent = path.substring(0, parPathLen);
	    
	    // Key coming from file name without version and the parent directory path.
	    key = pathParent + nameNoVer;
	    
	    list = versionMap.get(key);
	    if (list == null) {
		list = new ArrayList<String>();
		versionMap.put(key, list);
		keyList.add(key);
	    }
	    
	    list.add(path);
	}
	
	List<String> toBeRemovedList = new ArrayList<String>();

	// Each key maps to a list of at least 1 path.  Find the most recent version.
	for(String key2 : keyList) {
	    names = versionMap.get(key2);
	    Collections.sort(names);
	    
	    // The list is versions for one product ending with the lowest version first.
	    for (int i = 0; i < names.size() - 1; ++i) {
		// Get all but the last one.
		String toBeRemoved = names.get(i);
		toBeRemovedList.add(toBeRemoved);
	    }
	}
	
	// Remove paths from the list.
	for(String removeMe : toBeRemovedList) {
	    paths.remove(removeMe);
	}
	
	return paths;
    }
    
    protected String extractSolStr(String edrFile) {
        String parentPath = UrlUtils.getParentUrl(edrFile);
        if(parentPath.endsWith("/")) {
            parentPath = parentPath.substring(0, parentPath.length() - 1);
        }
        
        int index = parentPath.lastIndexOf("/");
        if(index != -1) {
            String solPart = parentPath.substring((index + 1));
            String solPrefix = PhxPdsLocalImageFileFinder.this.path_entry_sol_prefix;
            if(solPart.startsWith(solPrefix)) {
                String solNum = solPart.substring(solPrefix.length());
                return solNum;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }   
    }
    
	/**
	 * Search from edr's path and return rdr list.
	 * 
	 * @param edrFile
	 *            Edr path
	 * @return rdr list
	 * 
	 * @exception FileFinderException
	 *             search failed
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {
        String instrument = null;
        boolean rdrThumb = false;
        boolean sourceThumb = false;
        
        Pattern pattern = null;
        
        List rdrList = new Vector();
        List grabbedRdrs = new Vector();
                
        instrument = extractInstrumentCategory(edrFile);
        sourceThumb = isThumbnail(edrFile);
        if(instrument == null) {
            throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + 
                edrFile + "'.");
        }
        
        pattern = createRdrPattern(edrFile);
        
        File edrFileFile = new File(edrFile);
        String edrSearchPath = edrFileFile.getParent();
        String rdrSearchPath = _phxPdsInstrPaths.translateEdrPathToRdrPath(edrSearchPath);
        File searchDir;
        List curGrabbedRdrs;

        String[] searchPaths = { edrSearchPath, rdrSearchPath };
        
        for (int i = 0; i < searchPaths.length; ++i) {
            String searchPath = searchPaths[i];
            
            searchDir = new File(searchPath);
            if(searchDir.isDirectory()) {
                curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);
                if (curGrabbedRdrs != null && !curGrabbedRdrs.isEmpty()) {
                    grabbedRdrs.addAll(curGrabbedRdrs);
                }
                
            } else {
                if(_missingDirectoryIsError) {
                    throw new FileFinderException(className_ + "::getRdrs(): Could not find rdr directory:\n" + 
                        searchDir.getAbsolutePath(), -3011);
                }            
            }
        }
        
        for (Iterator it = grabbedRdrs.iterator(); it.hasNext();) {
            String entry = (String) it.next();
            entry = removeRedundantSlashes(entry);
            rdrThumb = isThumbnail(entry);
            if (rdrThumb == sourceThumb) {
                rdrList.add(entry);
            }
        }
        
        rdrList = getBestRdrsViaMer(rdrList);
        sortImageList(rdrList);
        
        // Make sure the object returned doesn't have the source image in it
        if(rdrList.contains(edrFile)) {
            rdrList.remove(edrFile);
        }
        
        return rdrList;
    }
	
	@Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException {
		return null;
	}
	
	/**
	 * Map EdrQuery to EdrResult.
	 * 
	 * @param request
	 *            Edr query
	 * @return Edr result
	 * @throws FileFinderException
	 *             query failed
	 */
	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
    	
    	// Check requested sol is valid
    	int solVal = request.getSol();
    	if(_solRange.isRangeDefined()) {
    	    if(!_solRange.contains(solVal)) {
        	    throw new FileFinderException("Invalid sol parameter in request: " + solVal, -3027);
        	}
    	}
    	
    	String sol = formatSol(solVal);
        
        boolean filterVersion = true;
    	Object value = request.getParameter("filterVersions");
        if (value != null) {
            filterVersion = Boolean.parseBoolean(value.toString());
        }
        
        List solEdrs = getEdrsForSol(sol, filterVersion);
        EdrResult result = new EdrResult(request, this, solEdrs);
        return result;
    }

    /**
     * get rdr for a query.
     * 
     * @param request
     *            Rdr query
     * @return Rdr result
     * @throws FileFinderException
     *             search failed
     */
    @Override
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();
        String edrFile;
        List rdrList;
        List rdrs;
        WriteableRdrResult result = new RdrResultBase(request);
        
        while (it.hasNext()) {
            edrFile = it.next().toString();
            
            rdrList = getRdrsForEdr(edrFile);
            rdrList.add(0, edrFile);
            rdrs = rdrList;
            result.addAllRdrs(edrFile, rdrs, false);
        }

        return result;
    }

    /**
     * Set the SolRange appropriate for this particular PDS file tree
     */
    @Override
    protected void initSolRange() {
        _solRange = new SolRange(0, 999, 1, true);
    }
    
    /**
     * Formats a sol as a three digit string. Returns "N/A" for
     * Integer.MIN_VALUE and "UNK" for sols outside [0, 999].
     * 
     * @param sol
     * @return formatted sol
     */
    @Override
    public String formatSol(int sol) {
        if (sol == Integer.MIN_VALUE) {
            return "N/A";
        } else if (sol == -1) {
            return "UNK";
        }
        
        if (sol < 0 || sol > 999) { 
            return "UNK";
        }
                
        if (_phxPdsSolFormatter == null) {
            _phxPdsSolFormatter = new DecimalFormat("000"); //Formatter of phoenix pds sol strings
        }
        
        String solStr = _phxPdsSolFormatter.format(sol);
        
        return solStr;
    }
    
    /**
     * Products are read from the local file system.
     */
    @Override
    public boolean isLocal() {
        return true;
    }
}
