package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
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

/**
 * File Finder for MSL MMM 1.0 ODS archive
 */
public class MmmV1OdsImageFileFinder extends MmmV1ImageFileFinder {
	
//////////////////
// Constants
//////////////////
    
	/** Shorthand class name for exceptions, log, etc. */
	private final String className_ = "MmmOdsImageFileFinder";	
	
	/**
	 * If 'true', a missing directory will throw an exception; otherwise, 
	 * the missing directory is tolerated.  This value is initialized to 'false', and may be 
	 * overridden with the system property {@code PROPERTY_FAIL_ON_ERROR}.
	 */
	protected boolean _missingDirectoryIsError = false;
    //
    //
    //	
    // Constant Strings
    
    /** System property for testing whether a missing directory is a fatal error. */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
    //
//////////////////////////////    
// Data 
//////////////////////////////
    /** Type identifier, permanently constant */
    public static final String TYPE_IDENTIFIER = "MSL_MMM_V1_ODS";     

	/** Shorthand string for separator between directories in a path */
	protected final String slash = File.separator;
    /** File path prefix between a sol and its edr directory */
    protected final String path_prefix_edr = slash + "soas" + slash + "edr" + slash;
    /** File path prefix between a sol and its rdr directory */
    protected final String path_prefix_rdr = slash + "soas" + slash + "rdr" + slash;
//
// Associated data
	
	protected DecimalFormat _odsSolFormatter;
//
////////////////////////////////////
// Construction
////////////////////////////////////
	public MmmV1OdsImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		// Runs after super() returns, because the field initializer for _missingDirectoryIsError
		// would otherwise reset the property value back to false.
		checkOverrides();
	}
	
	/** Check for and apply legal override parameters that will modify the default operating thresholds 
	 */
	protected void checkOverrides() {
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An unset or empty property keeps the default. Any other value is read by
		// Boolean.parseBoolean, so only "true" (in any case) turns the check on.
		if (val != null && !val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			this._missingDirectoryIsError = bVal;
		}
		
	}
	
    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }
	//
////////////////////////
// FileFinder methods
////////////////////////
    /** Returns a {@code List} of EDR files found under a given {@code sol} directory.
     * If {@code filterVersion} is true, then only files with the highest version level are returned; otherwise, 
     * files at any version level are returned.
     * @param sol the formatted sol directory name
     * @param filterVersion whether to keep only the best versions
     * @return list of EDR file paths
     * @throws FileFinderException if the sol directory is missing and that is treated as an error
     */
    public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
        String path_edr_str = null;
        File path_edr = null;
        String[] contents = null;
        String filename = null;
        Matcher matcher = null;
        List edrList = new Vector();
        
        // For example, sol "00123" gives root/00123/soas/edr/, with each instrument directory
        // below it.
        String path_base_str = _treeRootStr + slash + sol + path_prefix_edr;
        File path_base = new File(path_base_str).getAbsoluteFile();
        
        String[] instrTypes;
        int i = 0, j = 0;
        
        if (path_base.exists()) {
        
            instrTypes = getInstrumentTypes();
            
            for (i = 0; i < instrTypes.length; i++) {
                path_edr_str = path_base_str + instrTypes[i] + File.separator;
                path_edr = new File(path_edr_str).getAbsoluteFile();
                
                // A missing instrument directory is skipped silently, even when
                // _missingDirectoryIsError is set.
                if (path_edr.exists()) {
                    contents = path_edr.list();
                    
                    for (j = 0; j < contents.length; j++) {
                        filename = contents[j];
                        matcher = _edrPattern.matcher(filename);
                        
                        if (matcher.matches()) {
                            String category = null;
                            // A name the pattern accepts but whose category cannot be extracted is
                            // skipped rather than failing the whole sol.
                            try {
                             category = extractInstrumentCategory(filename);
                            } catch (IllegalArgumentException iaEx) {
                                category = null;
                            }
                            if (category != null) { // matching instrType
                                String type = extractImageType(filename, (short) 0);
                                if (isTypeSource(type)) {
                                    String filepath = path_edr_str + filename;
                                    // Collapses runs of forward slashes, and of backslashes on the
                                    // next line, left by joining path pieces that already end or
                                    // start with a separator.
                                    filepath = filepath.replaceAll ("/++", "/");
                                    filepath = filepath.replaceAll ("\\\\++", "\\\\");
                                    
                                    edrList.add(filepath);
                                }
                            }
                        }
                        
                    }
                }
                
            }
            
        } else {
        	    // Without the flag, a missing sol directory just yields an empty list.
        	    if (_missingDirectoryIsError) {
                    throw new FileFinderException("Path base '" + path_base_str + " does not exist.  Cannot proceed.", -3011);                    
        	    }
        }
        
        if(filterVersion){
            // Keeps only the highest version of each product.
            edrList = getBestRdrs(edrList);
        }
        return edrList;
    }
    

	
     /**
      * Returns a sorted List of RDR strings found for the given 
      * {@code edrFile}.
      */
    public List getRdrsForEdr(String edrFile) throws FileFinderException {
        List rdrList =new Vector();
        List grabbedRdrs = new Vector();
        List curGrabbedRdrs;
        String instrument;
        
        Pattern pattern = null;
        String[] searchDirStrs;
        
        // ODS is dependent on the instrument directory name (UPPER_CASE such as FHAZ_LEFT_B),
        // which is extracted from the EDR file itself.
        instrument = extractInstrumentCategory(edrFile);
        extractImageType(edrFile, (short) 0); // the original source image type
        boolean sourceThumb = isThumbnail(edrFile);
        isNominal(edrFile);
        
        String edrSearchDirStr;
        String rdrSearchDirStr;
        
        if (instrument == null) {
            throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'.");
        }

        //Get the base pattern for this edrFile
        pattern = createRdrPattern(edrFile);

        //Get the absolute directory of the source
        File edrFileFile = new File(edrFile);
        // Walks up three levels: file, instrument directory, edr directory. For
        // root/00123/soas/edr/FHAZ_LEFT_B/x this gives root/00123/soas, whose edr and rdr subtrees
        // are searched next.
        File parent = edrFileFile.getParentFile();
        if(parent != null){
            parent = parent.getParentFile();
            if(parent != null){
                parent = parent.getParentFile();
            }
        }
        if(parent == null){
            // think we're missing a parent 
            throw new FileFinderException(className_ + "::getRdrs(): Missing a parent directory!", -3011);                    
        }

        // ODS includes the instrument directory in the RDR path.
        // Add the EDR and RDR instrument directories into the search
        edrSearchDirStr = parent + slash + "edr" + slash + instrument + slash;
        rdrSearchDirStr = parent + slash + "rdr" + slash + instrument + slash;
        // The EDR directory is searched before the RDR directory, so its matches come first before
        // filtering and sorting.
        searchDirStrs = new String[]{edrSearchDirStr,rdrSearchDirStr};

        //Find the matching files
        for (int i = 0 ; i < searchDirStrs.length; i++) {
            String curSearchDirStr = searchDirStrs[i];
            File searchDir = new File(curSearchDirStr);
            if (!searchDir.exists()) {
            		if (_missingDirectoryIsError) {
                    throw new FileFinderException(className_ + "::getRdrs(): Could not find rdr directory:\n" + searchDir.getAbsolutePath(),
                                -3011);
            		} else {
                    System.err.println("Warning: File finder '" + this.getType() + "' could not find rdr directory: \n" + searchDir.getAbsolutePath());	
                    // Only this directory is skipped, and the other search directory is still
                    // tried.
                    continue;
                }
            }
            else if (!searchDir.isDirectory()) {
            		if (_missingDirectoryIsError) {
            			throw new FileFinderException(className_ + "::getRdrs(): Expected directory but found a file:\n" + searchDir.getAbsolutePath(),
            					-3011);
            		} else {
                		System.err.println("Warning: File finder '" + this.getType() + "' found file but expected directory:\n" + searchDir.getAbsolutePath());
                    // rdrList is still empty here, so the caller gets no results for this EDR.
                    return rdrList;
            		}
            }


            //Collect the files in this directory that match the pattern
            curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);

            //Get the list of all matching rdrs
            if (curGrabbedRdrs != null && !curGrabbedRdrs.isEmpty()) {
                grabbedRdrs.addAll(curGrabbedRdrs);
            }
        }

        //Filter by image type
        Iterator it = grabbedRdrs.iterator();
        while (it.hasNext()) {
            String entry = (String) it.next();

            //Remove duplicate forward slashes in paths
            entry = entry.replaceAll ("/++", "/");
            entry = entry.replaceAll ("\\\\++", "\\\\");
            extractImageType(entry, (short) 1);

            //Make sure that the thumbnail setting matches the source image
            boolean rdrThumb = isThumbnail(entry);
            // A thumbnail source only pairs with thumbnail products, and a full-size source only
            // with full-size ones.
            if (rdrThumb != sourceThumb) {
                continue;
            }
            //Add to the list
            rdrList.add(entry);
        }

       //Move source-type entries to the front of the list
       int size = rdrList.size();
       for (int i = 0; i < size; i++) {
            String entry = (String) rdrList.get(i);
            String rdrType = extractImageType(entry, (short) 1);
            if (isTypeSource(rdrType)) {
                // Removing and then inserting at 0 keeps the size unchanged, so index i+1 still
                // names the next unvisited entry.
                rdrList.remove(i);
                rdrList.add(0,entry);
            }
        }

        sortImageList(rdrList);

        //Eliminate all source files of rdrList if they exist
        if (rdrList.contains(edrFile)) {
            rdrList.remove(edrFile);
        }
        
        return rdrList;
    }
    
    /** Returns the source product path for the given rdr: the rdr itself if it
     * is already a source, otherwise the matching source file, or null if none is found.
     */
    @Override
    public String getSourceProductPath(String rdrPath) throws FileFinderException {
    	    String source_path = null;
    	    String type = null;
        String instr = null;
        String sol   = null;
        String filename=null;
        boolean isRaw = false;
        boolean isThumb = false;
        List sources = null;
        Pattern pattern=null;
        String source = null;
        
        filename = extractFilename(rdrPath);
        instr = extractInstrument(rdrPath, (short) 1);
        type = extractImageType(rdrPath, (short) 1);
        if (isTypeSource(type)) {
            return rdrPath;
        }
        isThumb = isThumbnail(filename);
        isRaw = isNominal(filename);
        
        // TODO:  need to reduce this range, to make this more efficient 
        source_path = _treeRootStr; 
        pattern = createRdrPattern(filename);
        sources = grabMatchingRdr(source_path, pattern);
        if (sources.size() == 0) {
            source = null;
        } else {
            // find the SOURCE_TYPE (assuming exactly one matches)
            Iterator it = sources.iterator();
            boolean done = false;
            while (!done && it.hasNext()) {
                String otherName = (String) it.next();
                String otherType = extractImageType(otherName, (short) 0);
                
                if (!isTypeSource(otherType)) {
                    continue;
                }
                
                boolean otherThumb = isThumbnail(otherName);
                boolean otherRaw = isNominal(otherName);
                
                // Both the thumbnail flag and the nominal flag must agree. The first qualifying
                // source in iteration order wins, and null is returned if none qualifies.
                if ((isThumb==otherThumb) && (isRaw==otherRaw)) {
                    source = otherName;
                    done = true;
                } 
            }
        }
        return source;        	
    }
 
    
    @Override
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
        int solVal = request.getSol();
        // The range is enforced only when it is defined.
        if (_solRange.isRangeDefined() && !_solRange.contains(solVal) ) {
           	throw new FileFinderException("Invalid sol parameter in request: " + solVal, -3027);          	
        }
        String sol = formatSol(solVal);
        
        // Version filtering is on by default. Any parameter value other than "true" turns it off.
        boolean filterVersion = true;
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            filterVersion = Boolean.parseBoolean(value.toString());
        }
        
    
        List solEdrs = getEdrsForSol(sol, filterVersion);
        List edrs = removeRedundantSlashes(solEdrs);
        EdrResult result = new EdrResult(request,this,edrs);
        return result;
    }


    @Override
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
        
        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();
        
        WriteableRdrResult result = new RdrResultBase(request);
        while (it.hasNext()) {
        		
            String edrFile = it.next().toString();
            List rdrList = getRdrsForEdr(edrFile);
            // getRdrsForEdr removes the EDR itself from its list, so adding it here places it
            // first.
            rdrList.add(0,edrFile);
            List rdrs = removeRedundantSlashes(rdrList);
            
            result.addAllRdrs(edrFile,rdrs,false);
        } 
        return result;
    }

	
	
	
	
 /////////////////////////////////////////////////////
//  Tuning parameters, reflect the implementation    
////////////////////////////////////////////////////////
    @Override
    protected void initSolRange() {
        // The upper bound 99999 matches the five-digit sol directory names produced by formatSol.
        _solRange = new SolRange(0, 99999, 1, true);
    }
    
    ///////////////////
// Utility Functions
///////////////////

    @Override
    public  String formatSol(int sol) {
    		
        // Integer.MIN_VALUE yields a name that matches no real sol directory.
        if (sol == Integer.MIN_VALUE) {
            // Special case for ODS. return a string that does not 
            // correspond to any actual sol name.
            return "N/A"; 
        } else if (sol == -1) {
            // -1 is used for an unknown sol
            return "UNK";
        } else if (sol < 0 || sol > 99999) {
            return "UNK";
        } else {
          if (_odsSolFormatter == null) {
          	// Zero-pads to five digits, so 42 becomes "00042".
          	_odsSolFormatter = new DecimalFormat("00000");
          }
          String solStr = _odsSolFormatter.format(sol);
          return solStr;
        }
    }  

}
