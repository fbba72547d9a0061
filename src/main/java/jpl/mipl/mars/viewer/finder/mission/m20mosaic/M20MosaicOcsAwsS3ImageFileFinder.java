package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.util.EdrGroupUtil;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * The class provides an S3 based <code>IFileFinder</code> implementation.
 */
public class M20MosaicOcsAwsS3ImageFileFinder extends M20MosaicImageFileFinder {

	private final String className_ = this.getClass().getName();
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.m20mosaic.ocs.failonerror";
    public static final String TYPE_IDENTIFIER = "M20_MOSAIC_OCS_S3";
    protected final String slash = "/"; // Path separator
    protected final String path_entry_sol = "sol"; // sol path component
    
    /**
     * True if a query should involve an error if it encounters a missing directory.
     */
    protected boolean _missingDirectoryIsError = false;

    /**
     * True if a file finder requires a user login.
     */
    protected boolean _authenticateUser = true;

    protected DecimalFormat _odsSolFormatter;
  
    /**
     * The file client used to query the files. 
     */
    protected M20MosaicAwsS3Service _queryInterface;
    
    protected ThumbnailSelector _thumbnailSelector;
    
    
    
    /* ***** DOY ***** */

    /**
     * True if MIV is configured to use day-of-year instead of sol.
     */
    protected boolean _doyModeEnabled;

    public static final int SOL_DOY_MIN = 1;
    public static final int SOL_DOY_MAX = 366;

    /**
     * Marker representing either "sol" or "doy".
     * This is for the sol or doy path component.
     */
    protected String _solOrDoyMarker;

    protected static final String FORMAT_SOL = "00000";
    protected static final String FORMAT_DOY = "#000";
    


    /**
     * Constructor
     */
    public M20MosaicOcsAwsS3ImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);  
        // Overrides are read before the client is created, and the authentication hook runs before
        // any S3 client exists. The connection is tested last so a bad source fails in the
        // constructor.
        checkOverrides();
        checkAuth();
        createClient();
        testConnection();
        _thumbnailSelector = new RemoteThumbnailSelector();
    }


    /**
     * Create the file client. This can be ovveridden by subclasses.
     * The created client is used to query the files. 
     *
     * @throws FileFinderException; might be any number of exceptions (security, illegal argument); 
     * caught in factory.
     */
    protected void createClient() throws FileFinderException {
        try {
        	// A FileFinderException is rethrown unchanged so its own code is kept; any other
        	// failure is wrapped with code -3010.
        	_queryInterface = new M20MosaicAwsS3ServiceBase(_treeRootStr);
        } catch (FileFinderException ffEx) {
            throw ffEx;
        } catch (Exception ex) {
            throw new FileFinderException(ex.getMessage(), -3010, ex);
        }
    }


    /**
     * Test the connection of the file client. This can be ovveridden by subclasses.
     *
     * @throws FileFinderException; if no connection to the S3 source can be made.
     */
    protected void testConnection() throws FileFinderException {
        try {
        	// Any exception from the connection test is reported as code -3025.
        	_queryInterface.testConnection();
        } catch (Exception ex) {
            throw new FileFinderException("Unable to create a connection to the S3 source", -3025);
        }
    }
    
    
    


    /**
     * Check for property overrides.
     */
    protected void checkOverrides() {
        String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        // An unset or empty property keeps the default (no error). Any other value that is not
        // "true" sets it to false.
        if (val != null && !val.equals("")) {
            boolean bVal = Boolean.parseBoolean(val);
            _missingDirectoryIsError = bVal;
        }
    }
    
   
    
    /**
     * The subclass can override this, to be notified to possibly
     * take some action if user authentication occurs.
     * @throws FileFinderException; if the authentication failed
     */
    protected void checkAuth() throws FileFinderException {}

    /**
     * Get the file finder type's string value
     * @return the the file finder type string
     */
    public String getType() {
        return M20MosaicOcsAwsS3ImageFileFinder.TYPE_IDENTIFIER;
    }

	

    /**
     * Extract filename from the path.
     * @param path the path
     * @return the filename component of the path.
     */
    public String extractFilename(String path) {
    	  String filename = path;
             // "a/b/c.img" gives "c.img"; a path that ends in "/" gives an empty name.
             int index = path.lastIndexOf(slash);
             if (index != -1) {
                 filename = path.substring(index + 1);
                 if (filename == null)
                     filename = path;
             }
        return filename;
    }

         
    
    /**
     * Get EDRs for the given sol.
     * @param sol the formatted sol
     * @param filterVersion filter out bad versions
     * @return List of EDRs for the given sol
     */
    public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
    	String[] queryPaths = null;
    	String filename = null;
	    List edrList = new Vector();        
    	queryPaths = _queryInterface.getEdrQueryPaths(sol);
        for (int i = 0; i < queryPaths.length; i++) {
            String queryPath = queryPaths[i];
            List<FileResource> listContents = null;
            try {
            	listContents = _queryInterface.queryFiles(queryPath);
            } catch (IOException ioEx) {
            	// A failed listing aborts the whole query only when the fail-on-error property is
            	// set. Otherwise that path is logged and skipped, and the other query paths are
            	// still listed.
            	if (_missingDirectoryIsError) {
            		throw new FileFinderException("Error occurred while querying  '" + queryPath + "'.  Cannot proceed.", -3008);
            	}
            	// Just swallow it...if it's a file issue it's not worth aborting the listing 
            	System.err.println("Error occurred while querying: " + queryPath);
            	ioEx.printStackTrace();
            	listContents = null;
            }
            if (listContents != null) {
                for (int j = 0; j < listContents.size(); j++) {
                    FileResource potentialProduct = listContents.get(j);
                    filename = potentialProduct.getName();
                    Matcher matcher = _edrPattern.matcher(filename);
                    if (matcher.matches()) {
                        String category = null;
                        try {
                            category = extractInstrumentCategory(filename);
                        } catch (IllegalArgumentException iaEx) {
                            category = null;
                        }
                        // Files that match the EDR pattern but whose instrument category cannot be
                        // extracted are skipped instead of failing the listing.
                        if (category != null) {
                            String type = extractImageType(filename, (short) 0);
                            if (isTypeSource(type))
                                edrList.add(potentialProduct.getLocation());
                        }
                    }
                }
            }
        }
        
       
        // filter out multiple versions
        if (filterVersion)
            edrList = getBestRdrs(edrList);
        
        return edrList;
    }  
    

    /**
     * Get the RDRs for a given EDR.
     * NOTE: this assumes that the edr is a full path.
     * @param edrFile the EDR for which to obtaing RDRs
     * @return List of RDRs for the given edr
     */
    public List getRdrsForEdr(String edrFile) throws FileFinderException {
        List workingRdrList = new Vector();
        List initialRdrList = new Vector();
        
        String instrument = extractInstrumentCategory(edrFile);
        extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnail(edrFile);
        isNominal(edrFile);
        
        // The query string is stripped only after the instrument and thumbnail state are read. The
        // RDR pattern, the sol extraction and the final self-removal all use the bare path.
        int queryparamIndex = edrFile.indexOf("?");
        if(queryparamIndex!=-1){
        	String edrFileWithoutParam = edrFile.substring(0, queryparamIndex);
        	edrFile = edrFileWithoutParam;
        }

        Pattern pattern = null;
        if (instrument == null) {
            throw new IllegalArgumentException(className_ + "::getRdrs(): Could not " +
                    "extract the instrument type from edr path '" + edrFile + "'.");
        } 
        
        pattern = createRdrPattern(edrFile);
        
        // Extract the sol/doy value.
        String solOrDoyDir = "/" + _solOrDoyMarker + "/";
        // The last "/<marker>/" occurrence is used. In day-of-year mode the marker is the numeric
        // root directory name, such as "/45/", rather than "/sol/".
        int index = edrFile.lastIndexOf(solOrDoyDir);
        if (index == -1) {
            String solOrDoy = _doyModeEnabled ? "doy" : "sol";
            throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not " +
                    "extract the " + solOrDoy + " from edr path '" + edrFile + "'.");
        }
        String partA = edrFile.substring(index + solOrDoyDir.length());
        index = partA.indexOf(slash);
        // The sol or day-of-year component must be followed by another path component; if no slash
        // follows it, indexOf returns -1 and substring throws. For example,
        // ".../sol/00123/ids/x.img" gives "00123".
        String solOrDoyStr = partA.substring(0, index);


        // Query all RDR locations for this EDR.
        String[] queryPaths = null;
    	queryPaths = _queryInterface.getRdrQueryPaths(edrFile, solOrDoyStr);
        for (int i = 0; i < queryPaths.length; i++) {
            String queryPath = queryPaths[i];
            List<FileResource> listContents = null;
            try {
            	listContents = _queryInterface.queryFiles(queryPath);
            } catch (IOException ioEx) {
            	// Unlike the EDR listing, any failed RDR listing aborts the query whatever the
            	// fail-on-error setting.
            	throw new FileFinderException("Error occurred while querying  '" + queryPath + "'.  Cannot proceed.", -3008);
            }
            // A null listing is treated as an empty directory.
            if (listContents == null) {
                listContents = new ArrayList<FileResource>();
            }
            for (int j = 0; j < listContents.size(); j++) {
                FileResource potentialProduct = listContents.get(j);
                String filename = potentialProduct.getName();
                Matcher matcher = pattern.matcher(filename);
                if (matcher.matches()) {
                    String category = null;
                    try {
                        category = extractInstrumentCategory(filename);
                    } catch (IllegalArgumentException iaEx) {
                        category = null;
                    }
                    if (category != null)
                        initialRdrList.add(potentialProduct.getLocation());
                }
            }
        }
        
        // Filter out products that do not have the correct thumbnail state
        Iterator it = initialRdrList.iterator();
        while (it.hasNext()) {
            String entry = (String)it.next();
            extractImageType(entry, (short) 1);
            boolean rdrThumb = isThumbnail(entry);
            // Only RDRs whose thumbnail state equals the source EDR's are kept.
            if (rdrThumb == sourceThumb) {
                workingRdrList.add(entry);
            }
        }
        
        // Need to put subtypes to front, so we follow expected ordering
        int size = workingRdrList.size();
        // Moving an entry from index i to the front keeps the size the same and leaves the next
        // unseen entry at i+1, so the loop visits every entry once. Matching entries end up at the
        // front in reverse of the order they were found.
        for (int i = 0; i < size; i ++) {
        	String entry = (String)workingRdrList.get(i);
            String rdrType = extractImageType(entry, (short) 1);
            if (isTypeSource(rdrType)) {
            	workingRdrList.remove(i);
            	workingRdrList.add(0, entry);
            }
        }
        
        sortImageList(workingRdrList);
        
        List finalRdrList = getBestRdrs(workingRdrList);
        
        // The EDR can match its own RDR pattern, so it is removed from its own RDR list. The
        // comparison is against the path without query parameters.
        if (finalRdrList.contains(edrFile))
            finalRdrList.remove(edrFile);
        
        return finalRdrList;
    }
    
    
    /**
     * Find the source product for the given RDR, matching its
     * thumbnail/raw value.
     * @param rdrPath RDR name
     * @throws FileFinderException if there is a communication problem with the remote host.
     * @return the source data product name or null if it cannot be found
     */
    public String getSourceProductPath(String rdrPath) 
        throws FileFinderException
    {
        String source_path = null;
        String type = null;
        String instr = null;
        String sol = null;
        String filename = null;
        boolean isRaw = false;
        boolean isThumb = false;

        List sources = null;
        
        Pattern pattern = null;
        String source = null;

        filename = extractFilename(rdrPath);
        instr = extractInstrument(rdrPath, (short) 1);
        type = extractImageType(rdrPath, (short) 1);
        // An RDR that is itself of a source type is its own source.
        if (isTypeSource(type))
            return rdrPath;

        isThumb = isThumbnail(filename);
        isRaw = isNominal(filename);
        source_path = _treeRootStr;   

        
        pattern = createRdrPattern(filename);
        sources = grabMatchingRdr(source_path, pattern);
        // No candidates gives a null result rather than an exception.
        if (sources.size() == 0) {
            // Shouldn't happen but just in case...
            source = null;
        }else {
            // Try to find a source with the same thumb/raw value; null if none matches.
            Iterator it = sources.iterator();
            boolean done = false;
            while (!done && it.hasNext()) {
                String otherName = (String)it.next();
                String otherType = extractImageType(otherName, (short) 0);
                if (isTypeSource(otherType)) {
                    boolean otherThumb = isThumbnail(otherName);
                    boolean otherRaw = isNominal(otherName);
                    // Both the thumbnail and the raw state must match; the first matching source
                    // is returned.
                    if ((isThumb == otherThumb) && (isRaw == otherRaw)) {
                        source = otherName;
                        done = true;
                    }
                }
            }
        }
        return source;
    }
    
    
    
    /**
     * Satisfy an EdrQuery.
     * @param request the query
     * @return the result
     */
    public EdrResult queryEdrs(EdrQuery request)
        throws FileFinderException
    {
        // Validate the sol.  Note it's already validated by the user interface, but....
        int solVal = request.getSol();
        // Sols are checked only when a range is defined. Otherwise any value is passed on to
        // formatSol, which turns out-of-range values into "UNK".
        if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            throw new FileFinderException("Invalid sol parameter in request: " + solVal,
                    -3027);
        }
        String sol = formatSol(solVal);
        boolean filterVersion = true;
        // Versions are filtered when the parameter is absent. Any value other than a
        // case-insensitive "true" turns filtering off.
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            filterVersion = Boolean.parseBoolean(value.toString());
        }
        List solEdrs = getEdrsForSol(sol, filterVersion);
        EdrResult result = new EdrResult(request, this, solEdrs);
        return result;
    } 
    
    
    
    /**
     * Satisfy an RdrQuery.
     * @param request the query
     * @return the result
     */
    public RdrResult queryRdrs(RdrQuery request)
        throws FileFinderException
    {
       
    	
        // Partition the EDRs by selector.
        EdrGroup group = request.getEdrGroup();
        Map<String,List<String>> regexMap = EdrGroupUtil.partitionByRegex(group);
        
        Iterator<String> regexIt = regexMap.keySet().iterator();
        WriteableRdrResult result = new RdrResultBase(request);
        while (regexIt.hasNext()) {
            String selectorId = regexIt.next();
            List<String> selList = regexMap.get(selectorId);
            
            // EdrGroup is expected to be thumb only or raw only
            String firstEntry = selList.get(0);
            List rdrList = getRdrsForEdr(firstEntry);
            
            for (String selEdrEntry : selList) {
            	// The same RDR list is reused for every EDR in the partition. Each EDR is put at
            	// index 0 only for the addAllRdrs call and removed afterwards, so the next EDR
            	// sees the list unchanged.
            	rdrList.add(0, selEdrEntry);
                result.addAllRdrs(selEdrEntry, rdrList, false);
                rdrList.remove(0);
            }
        }
        
        // return the result
        return result;
    } 
    
    
    /* ********** DOY Sol Range methods ******** */
    
    /**
     * Determine whether MIV needs to operate in sol or day-of-year mode.
     * The detection is based on the root content directory, which mars-viewer
     * currently expects to be the "sol" or "doy" directory itself.
     * If the configured directory is named "1", "45", ... then day-of-year mode
     * will be enabled.
     */
    protected void determineIfSolOrDoy() {
        _doyModeEnabled = false;
        _solOrDoyMarker = path_entry_sol;

        // Remove any trailing slashes ("/").
        String treeRoot = _treeRootStr;
        // Trailing slashes are removed first so the last component is the directory name. For
        // example, "/data/45//" gives "45" and turns on day-of-year mode with marker "45", while
        // "/data/sol/" stays in sol mode.
        while (treeRoot.endsWith(slash)) {
            treeRoot = treeRoot.substring(0, treeRoot.length()-1);
        }
        int lastIndex = treeRoot.lastIndexOf(slash);
        // A root with no slash at all keeps the sol mode defaults set above.
        if (lastIndex != -1) {
            String parentDirOnly = treeRoot.substring(lastIndex+1);
            boolean solIsReallyANumber = false;
            try {
                // Integer.parseInt also accepts a leading sign, so "-5" or "+5" counts as a number
                // here.
                Integer.parseInt(parentDirOnly);
                solIsReallyANumber = true;
            } catch (java.lang.NumberFormatException nfEx) {
                solIsReallyANumber = false;
            }
            if (solIsReallyANumber) {
                // If the configured sol root directory is "1", "2026", ... then we
                // actually have a day-of-year root instead of a sol root.. 
                _doyModeEnabled = true;
                _solOrDoyMarker = parentDirOnly;
            }
        }
    }

    /**
     * Initialize MIV to operate in day-of-year mode.
     * This is done by enabling the directory structure it uses to be
     * interpreted as one without "sol" directories.
     * Additionally, the sol value must be limited to the range 1-366.
     */
    protected void initSolRange() {
        determineIfSolOrDoy();

        // For doy mode, use the corresponding restricted doy range (1-366);
        // otherwise, use the default sol range (0-99999)
        _solRange = _doyModeEnabled ?
                new SolRange(SOL_DOY_MIN,
                		SOL_DOY_MAX,
                        1, 
                        true,
                        "DOY", "DOY", "Day of Year")
                :
                new SolRange(0, 99999, 1, true);
    }

    /**
     * Format the day-of-year value the way the ODS expects it.  ODS only supports
     * sol values, so for tif filename creation in RDR scripts,
     * the sol is forced into day-of-year values.
     * The value is checked to ensure that it is within day-of-year bounds.
     * MIN_VALUE formats to "N/A"; -1 and bad DOY values format to "UNK".
     * @param sol sol
     * @return String value
     */
    public String formatSolDoy(int sol)
    {
        // The N/A and UNK checks come before the range check, so the -1 and MIN_VALUE markers
        // never reach the formatter.
        if (sol == Integer.MIN_VALUE) {
            return "N/A";
        }
        else if (sol == -1) {
            return "UNK";
        }
        else if (sol < SOL_DOY_MIN || sol > SOL_DOY_MAX) {
            return "UNK";
        }

        if (_odsSolFormatter == null) {
            _odsSolFormatter = new DecimalFormat(FORMAT_DOY);
        }
        // "#000" pads to three digits: 7 gives "007" and 366 gives "366".
        String solStr = _odsSolFormatter.format(sol);
        return solStr;
    }

    /**
     * Format the sol the way the ODS expects it.  
     * If the day-of-year value is being used, the sol value is
     * forced into day-of-year values.
     * The value is checked to ensure that it is within range bounds.
     * MIN_VALUE formats to "N/A"; -1 and out of range values format to "UNK".
     * @param sol sol
     * @return String value
     */
    public String formatSol(int sol)
    {
        if (sol == Integer.MIN_VALUE) {
            return "N/A";
        }  else if (sol == -1) {
            return "UNK";
        }

        // In day-of-year mode the 0-99999 bound is not used; formatSolDoy applies the 1-366 bound
        // instead.
        if (_doyModeEnabled) {
            return formatSolDoy(sol);
        }

        // check bounds
        if (sol >= 0 && sol <= 99999) {
            if (_odsSolFormatter == null) {
                _odsSolFormatter = new DecimalFormat(FORMAT_SOL);
            }
            // "00000" pads to five digits: 42 gives "00042".
            String solStr = _odsSolFormatter.format(sol);
            return solStr;
        }
        return "UNK";
    }
    
    
    public String getEdrThumbnail(String edrPath, List searchList) {
    	// Local paths use the superclass selection; every other path goes to the remote thumbnail
    	// selector.
    	if (FileResourceUtils.isLocal(edrPath))
    		return super.getEdrThumbnail(edrPath, searchList);
    	else
    		return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
    }

    /* ********** */
	@Override
	public boolean isLocal() {
		// This finder always reports itself as remote.
		return false;
	}
}
