package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;

/**
 * File finder for MER PDS mosaic EDR and RDR images accessed over W10n.
 */
public class MerPdsMosaicW10nImageFileFinder extends MerPdsMosaicImageFileFinder {
	
	/** The name of this class. */
	private final String className_ = "MerPdsMosaicW10nImageFileFinder";

	/** Whether a missing sol directory shall cause the query to throw an exception. */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.merpdsmosaic.w10n.failonerror";

	/** Whether to authenticate the user. */
	public static final String PROPERTY_AUTHTICATE = "miv.merpdsmosaic.w10n.authenticate";

	/** Identifies this implementation. */
	public static final String TYPE_IDENTIFIER = "MER_PDS_MOSAIC_W10N";
		
	/** The slash character. */
	protected final String slash = "/";
	
	/** The name of the EDR directory on the host. */
	protected final String path_entry_edr = "edr";
	
	/** The name of the RDR directory on the host. */
	protected final String path_entry_rdr = "rdr";
	
	/** The name of the suffix entry for product products on the host. */
	protected final String path_entry_data = "data";
	
	/** The name of the prefix entry for the sol directories on the host. */
	protected final String path_entry_sol_prefix = "sol";	
	
    /** Set to false to ignore missing sol directories.  Set to true to have them cause exceptions. */
	protected boolean _missingDirectoryIsError = false;
	
    /** Set to false to ignore user authentication.  Set to true enable it. */
	protected boolean _authenticateUser = false;
	
	/** The sol formatter. */
	protected DecimalFormat _merPdsMosSolFormatter;
	
    // Site in MOSAIC really goes up the five digits, even though 4 is normal. 
	public static final int SOL_MAX = 99999;
	
	/** Constant string signifying that the sol is unset or unknown. */
	public static final String SOL_UNKNOWN = "UNK";	
	
	/** The reference to the query interface that will interface with the catalog. */
	protected MerPdsMosaicW10nService _queryInterface;
	
	/** Utility class the get the instrument paths. */
	MerPdsMosaicInstrumentPaths _merPdsInstrPaths;
	
	/**
	 * Basic constructor.
     * @param newRoot			Path on the local system of the EDR cache root directory.
	 */
	public MerPdsMosaicW10nImageFileFinder(String newRoot) 
		throws FileFinderException
	{
		super(newRoot);
		
		// Overrides must be read before checkAuth, because checkAuth acts only when
		// _authenticateUser has been set from the system property.
		checkOverrides();
		
		checkAuth();
		
		testUrl(_treeRootUrl);
		
		_queryInterface = MerPdsMosaicW10nServiceFactory.getService(_treeRootUrl);
	}

	
	/**
	 * Tests whether the host and port of the URL can be reached.  The outcome
	 * is currently not acted upon.
	 * @param url	The URL to test.
	 */
	protected void testUrl(URL url) 
		throws FileFinderException
	{
		boolean looksOk = false;
		
		URL topUrl = UrlUtils.getHostPortUrl(url);
		if (topUrl != null) {
			if (UrlUtils.testUrl(topUrl)) {
				looksOk = true;
			}
		}
	}

	
	/**
	 * Checks for and assigns override properties.
	 */
	protected void checkOverrides()
	{
		String val;

		/*
		 * Check to see if the fail on error property is set -- and if it is then set the member variable. 
		 */
		val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (val != null) {
			if (!val.equals(""))
			{
				// Boolean.parseBoolean gives true only for "true" in any letter case. Any other
				// non-empty value, such as "yes", sets false, and an empty or absent property
				// keeps the default.
				boolean bVal = Boolean.parseBoolean(val);
				_missingDirectoryIsError = bVal;
			}
		}

		/*
		 * Check to see if the authenticate property is set -- and if it is then set the member variable. 
		 */
		val = System.getProperty(PROPERTY_AUTHTICATE);
		if (val != null) {
			if (!val.equals(""))
			{
				_authenticateUser = Boolean.parseBoolean(val);
			}
		}
	}
	
	
	/**
	 * Checks whether to authenticate the user.
	 * @throws FileFinderException	Thrown of the user could not be authenticated.
	 */
	protected void checkAuth()
		throws FileFinderException
	{
		if (_authenticateUser) {
			try {
				String location = _treeRootUrl.toString();
				
				// Only a CredentialException counts as a failure; it is always reported as an
				// access error with code -3026.
				CredentialGetter.create(location);
			} catch (CredentialException cEx) {
				// For now, always an access failure.
				throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(), 
					-3026);
			}
		}
	}
	
	
	/**
	 * Returns a constant string describing this EDR finder.
	 */
	public String getType() 
	{
		return TYPE_IDENTIFIER;
	}
	
	
	/**
	 * Extracts the file name from the give file path.
	 * @param	path	Path of the file to extract.
	 * @return	String containing just the file name (with extension).
	 */
	public String extractFilename(String path)
	{
		String filename = path;
		
		// Splits on "/", so "a/b/c.img" gives "c.img". A path ending in "/" gives an empty string,
		// and a path without "/" is returned unchanged.
		int index = path.lastIndexOf(slash);  // java.net.url doesn't have special File-related methods.
		if (index != -1) {
			filename = path.substring(index+1);
			if (filename == null) filename = path;
		}
		
		return filename;
	}
	
	
	/**
	 * Returns a string array containing the instrument file names.
	 * @return Get the instrument paths.
	 */
    protected String[] getInstrumentPaths()
    {
        // Created once from the root string on first use; later calls reuse the same instance.
        if(_merPdsInstrPaths == null)
            _merPdsInstrPaths = new MerPdsMosaicInstrumentPaths(_treeRootStr);
        
        return _merPdsInstrPaths.getInstrumentPaths();
    }
    
    
	/**
	 * Retrieves all the EDR locations for the specified sol.
	 * @param	sol				The sol to extract EDRs for.
	 * @param	filterVersion	Whether to filter out the higher version IDs.
	 * @return List of all EDR locations (strings).  Empty list is returned if no results.
	 * @throws FileFinderException	Thrown on system parsing or file system access error. 
	 */
    @SuppressWarnings("unchecked")
	public List getEdrsForSol(String sol, boolean filterVersion)
    	throws FileFinderException
    {
    	String filename = null;
    	Matcher matcher = null;
    	
    	List edrList = new Vector();
    	
    	//
    	// Use the query interface to find the appropriate directories first.
    	//
    	String[] instrTypes = getInstrumentPaths();
    	URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrTypes);
    	
    	//
    	// Go through each immediate sub-directory of a given Sol and grab the valid types.
    	//
        for(int i=0;i< queryUrls.length;i++) {
 
    		//
        	// Miss any weird file directories.
        	//
        	boolean doesExist = true;
        	if (!doesExist) continue;
        	
        	
            // Grab the files from the current Sol directory
            List<FileResource> listContents = null;
            
            URL queryUrl = queryUrls[i];
            
        	// A failed directory query is printed and that directory is skipped, so one bad sol
        	// directory does not stop the others. getRdrsForEdr instead throws on the same
        	// failure.
        	try {
        		listContents = _queryInterface.queryFiles(queryUrl);
        	} catch (IOException ioEx) {
        		// Some URL issue or other.  Let user know.
        		ioEx.printStackTrace();
        	}
            
        	// No files?  Go home.
            if (listContents == null)
            	continue;
        	if (listContents.size() == 0)
        		continue;
        	
        	//
            // Otherwise go through each entry.  See which one is an EDR and push it 
            // on the list of found EDRs if it is.
            //
        	FileResource potentialProduct = null;
            for (int j=0; j < listContents.size(); j++) {
            	potentialProduct = listContents.get(j);
                 
                 // matches a data product type?
                 filename = potentialProduct.getName();
                 matcher = _edrPattern.matcher(filename);
                 
                 if (matcher.matches()) {
                     String category = null;
                     // A name that fits the EDR pattern but has no recognisable instrument is
                     // treated as a non-match rather than ending the query.
                     try {
                         category = extractInstrumentCategory(filename);
                     } catch(IllegalArgumentException iaEx) {
                         category = null;
                     }
                     
                     if (category != null) { // MIGHT be one.
                         // Only source-type products are returned as EDRs; other matching products
                         // are skipped.
                         String type = extractImageType(filename, (short) 0);
                         if (isTypeSource(type)) {
                        	 // Grab the absolute URL path this time.
                             edrList.add(potentialProduct.getLocation());
                         }
                     }
                 }
             }  // end of for each file in the sub directory  
            
        }  // for going through each sub-directory.
  
        // Sort and filter out old file versions, if the user wishes.
        if(filterVersion) {
        	// EDR lists go through the same version filter as RDRs, so only the best version of
        	// each product is kept.
        	edrList = getBestRdrs(edrList);
        }
        
        return edrList;
    }
    
    
    /**
     * Retrieves a list of RDRs for the given EDR file path.  Only the best version of each RDR will 
     * be contained in the result.  The best version is determined by whichever has the highest
     * version ID.  Only RDRs whose thumbnail setting matches that of the input <code>edrFile</code>
     * are included.
     * <b>However</b>, the result does <b>not</b> include the input <code>edrFile</code> file path 
     * in the result list.
     * 
     * @param   edrFile		The EDR whose associated RDRs are to be retrieved.
     * @return List containing all the RDR paths (with name) for the given EDR.  Empty list returned if 
     * 		non-found or none exist.
     * @throws FileFinderException Thrown if the query interface could not process a query.
     */
    @SuppressWarnings("unchecked")
	public List getRdrsForEdr(String edrFile)
    	throws FileFinderException
    {
    	List rdrList = new Vector();
    	List grabbedRdrs = new Vector();
    	
    	//
    	// Get the 'interesting' pieces of the input EDR file name.
    	//
    	String instrument = extractInstrumentCategory(edrFile);
    	String type = extractImageType(edrFile, (short) 0);
    	boolean sourceThumb = isThumbnail(edrFile);
    	boolean sourceRaw = isNominal(edrFile);
    	
    	
    	Pattern pattern = null;
    	
    	if(instrument == null) {
    		// An EDR name without an instrument cannot produce an RDR pattern, so the query stops
    		// here rather than returning an empty list.
    		throw new IllegalArgumentException("MerPdsMosaicW10nImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '"
    				+ edrFile + "'.");
    	}
    	
    	pattern = createRdrPattern(edrFile);
    	
    	// The regular expression pattern is used for an additional filter of the query results.
    	String wildcardPattern = createRdrWildcardExpression(edrFile, true);

    	URL fileUrl = null;
    	try {
    		// An EDR path that is not a valid URL is passed on as a null URL, so the query then
    		// relies on the root URL and the wildcard alone.
    		fileUrl = new URL(edrFile);
    	} catch (MalformedURLException muEx) {
    		fileUrl = null;
    	}
    	
    	//
    	// Use the query interface to find the matching RDRs.
    	//
    	URL[] queryUrls = null;
    	queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, 
    			fileUrl, null, null, wildcardPattern);
    	
    	//
    	// Loop through the query urls and grab all possible matches.
    	//
    	for (int i = 0; i < queryUrls.length; i++) {
    		URL queryUrl = queryUrls[i];
    		
    		List<FileResource> listContents = null;
    		
    		try {
    			listContents = _queryInterface.queryFiles(queryUrl);
    		} catch (IOException ioEx) {
    			// Query interface could not process.  Bomb!
    			throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
    		}
    		
        	// No files?  Go home.
        	if (listContents == null)
        		listContents = new ArrayList();
        	
    		FileResource potentialProduct = null;
    		for (int j = 0; j < listContents.size(); j++) {
    			potentialProduct = listContents.get(j);
    			
    			// matches a data product type?
    			String filename = potentialProduct.getName();
            
    			Matcher matcher = pattern.matcher(filename);
            
    			if(matcher.matches()) { 
    				String category = null;
    				try {
    					category = extractInstrumentCategory(filename);
    				} catch(IllegalArgumentException iaEx) {
    					category = null;
    				}

    				if (category != null) { // MIGHT be one.
    					// Grab the absolute URL path this time.
    					grabbedRdrs.add(potentialProduct.getLocation());
    				}
    			}            
    		} // for each file on this query url
    	} // end of for each query url in result.
    		
        
        //
        // Make sure the matched RDRs have the same thumbnail setting that the EDR has.
        //
        Iterator it = grabbedRdrs.iterator();
        while (it.hasNext()) {
        	String entry = (String)it.next();
            String rdrType = extractImageType(entry, (short) 1);
        	boolean rdrThumb = isThumbnail(entry);
        	
        	// Keeps only RDRs whose thumbnail flag equals the EDR's, so a thumbnail EDR yields
        	// only thumbnail RDRs and a full-size EDR only full-size ones.
        	if (rdrThumb && !sourceThumb ||
        		!rdrThumb && sourceThumb
        	) { // Filter it out.
        		continue;
        	} else {
        		rdrList.add(entry);
        	}
        }
        
        //
        // Grab (if existing) any source I-type RDRs and add them on as the top of the list.
        //

        int size = rdrList.size();
    	// Moving a source-type entry to the front keeps the size unchanged and shifts only
    	// already-visited entries, so every entry is checked exactly once. For example, [a, b, c]
    	// with b a source type becomes [b, a, c], and the loop goes on with c at index 2.
    	for (int i=0; i < size; i++) {
    		String entry = (String)rdrList.get(i);
    		String rdrType = extractImageType(entry, (short) 1);
    		
    		// Source-type RDRs are placed at the head before sorting and version filtering.
    		if (isTypeSource(rdrType)) {
    			rdrList.remove(i);
    			rdrList.add(0, entry); // put them bad boys at the top of the list.
    		}
    	}
    	
    	// Pre-sort the list prior to version filtering.   
    	sortImageList(rdrList);
        
        // Sort and filter out old file versions.
        rdrList = getBestRdrs(rdrList);
        
        // Now expressly remove the input EDR file itself from the result, if its in there.
        if (rdrList.contains(edrFile))
        	rdrList.remove(edrFile);

    	return rdrList;
     }
    
    
    /**
     * Generates a glob style wildcard expression for use in FileFilter
     * with DirectoryFilter's listFiles( ). Once you have a list of RDR files using the glob expression, you can use
     * the regex version of this method to filter out results.  Works for EDRs as well.
     * Extracts the pieces that can change and replaces them with an * character.  Generates the pattern based
     * on the pattern for all our MER products.
     * 
     * @param filename  The file name to generate the glob expression for.              
     * @return String containing the glob expression.
     */    
    protected String createRdrGlobExpression(String filename) 
    {
    	String result = null;
    	
     	filename = extractFilename(filename);

     	// SFDB-YRWW-SSSSSS-ITTT-P-DDD-VV
     	// 01 234567 8        9
     	// pieces that might be different: YRWW not sure about this one, might be an * character as well, DDD, VV
     	result = filename.substring(0, 2) + "*" + filename.substring(7, 12) + 
     		"*" + filename.substring(15, 18) + "*" + filename.substring(24,35) + "*";
    	
    	return result;

    }
    
    
    /**
     * Extracts the pieces that can change and replaces them with an * character.  Generates the pattern based
     * on the pattern for all our MER products.  Does it so that a list of RDRs for the given EDR can be retrieved.
     * @param filename  The file name to generate the wildcard expression for.       
     * @param matchEye	Set to true to have the generated wildcard expression match the eye of the input.
     * 					Otherwise this is not filtered.
     * @return String containing the wildcard expression.
     */
    protected String createRdrWildcardExpression(String filename, boolean matchEye) 
    {
       	filename = extractFilename(filename);
        // The fixed substring offsets below are valid only for names that pass this format check.
        if (!isProductNameFormatted(filename)) {
        	throw new IllegalArgumentException("MerPdsMosaicW10nImageFileFinder::createRdrPattern(): File name is not of the write format.  Cannot continue.");
        }
        
 
        // SFDB - YRWW - SSSSSS - ITTT - P - DDD - VV.ZQG
        
        String typeWildcard = "*";
        String eyeWildcard = "*";
        String whoWildcard = "*";
        String versionWildcard = "*";
        String extensionWildcard = "*";

        // get the first eleven chars of the file name.
        String part_1 = filename.substring(0, 11);
        String part_2 = null;

        if(matchEye) { // extract the eye character as part of the name too.
        	// Characters 14-24 are kept as is, including the eye character at index 23.
        	part_2 = filename.substring(14, 25);
        } else {  // wild card the two eyes as one (filename might have the eye as whatever so just replace its value)
        	// The eye character at index 23 is replaced by "*", so both eyes match.
        	part_2 = filename.substring(14, 23) + eyeWildcard + filename.substring(24, 25);
        }

        // The result has the shape part_1 + "*" + part_2 + "**.*". The two adjacent "*" match the
        // same as one.
        String wcStr = part_1 + typeWildcard + part_2 + whoWildcard + versionWildcard +
        	"." + extensionWildcard;
        
        return wcStr;
    }
    
    
	/**
	 * Retrieves the file path of the product that is the source for the given
	 * product.  If the given product is already of a source type, it is
	 * returned as itself.
	 * 
	 * If no matching source product with the same thumbnail and nominal
	 * settings is found, null is returned.
	 * 
	 * @param rdrPath	The file path to the product in question.
	 * @return String containing the found source to the product in question.
	 * @throws FileFinderException	Thrown if an error occurred in determining
	 * 		the source.
	 */
	public String getSourceProductPath(String rdrPath)
		throws FileFinderException
	{
		String source = null;
		String type = null;
		String instr = null;
		String sol = null;
		String filename = null;
		
		boolean isRaw = false;
		boolean isThumb = false;
		
		List sources = null;
		
		Pattern pattern = null;
		
		String source_path = null;
		
		filename = extractFilename(rdrPath);
		
		// A source type product is its own source, so we can stop now.
		instr = extractInstrument(rdrPath, (short) 1);
		type = extractImageType(rdrPath, (short) 1);	
		
		// A source-type product is its own source, so no search is needed.
		if (isTypeSource(type)) {
			return rdrPath;
		}
		
		
		// Try and see if it is the thumbnail and matching nominal setting.
		isThumb = isThumbnail(filename);
		isRaw = isNominal(filename);
		
		//
		// Grab the source to shove into the result.
		source_path = _treeRootStr;
		
		
		pattern = createRdrPattern(filename);
		// The search starts from the tree root with the pattern built from this product's name.
		sources = grabMatchingRdr(source_path, pattern);
		
		if (sources.size() == 0) {
			source = null;
		} else {
			// Grab first one that matches the type and thumbnail, nominal settings.
			Iterator it = sources.iterator();
			boolean done = false;
			// Takes the first source-type match whose thumbnail and nominal flags both equal the
			// input's. If none matches, the result stays null.
			while (!done && it.hasNext()) {
				
				String otherName = (String)it.next();
				
				String otherType = extractImageType(otherName, (short) 0);
				if (!isTypeSource(otherType)) {
					continue;
				}
				
				boolean otherThumb = isThumbnail(otherName);
				boolean otherRaw = isNominal(otherName);
				if (isThumb == otherThumb && isRaw == otherRaw) {
					source = otherName;
					done = true;
				}
			}
		}

		return source;
	}
	
	
    /**
     * Performs a query on the files in the data store to return a list of EDR
     * file paths for a given parameter set.
     * 
     * @param request   Contains the pertinent fields for the query.
     * @exception FileFinderException   Thrown if invalid query parameter is found.
     */
    public EdrResult queryEdrs(EdrQuery request)
        throws FileFinderException
    {
        EdrResult result = null;
        List solEdrs = null;
        
        int solVal = request.getSol();
        // The range check applies only when a range is defined; otherwise any sol value goes on to
        // formatSol.
        if (_solRange.isRangeDefined() && !_solRange.contains(solVal))
        	throw new FileFinderException("Invalid sol parameter in request: "
        		+ solVal, -3027);

        String sol = formatSol(solVal);
        
        boolean filterVersion = true;
        // Version filtering is on by default. Any value whose text is not "true" turns it off.
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            filterVersion = Boolean.parseBoolean(value.toString());
        }
        
        solEdrs = getEdrsForSol(sol, filterVersion);
        result = new EdrResult(request, this, solEdrs);
        
        return result;
    }
    
    
    /**
     * Queries, presumably on the data store, to retrieve all RDR paths matching the
     *  criteria found in the given edr group.
     * @param request   Contains the pertinent fields for the query.
     * @return  The RDRs found for each EDR of the group, each list headed by its EDR.
     */
    public RdrResult queryRdrs(RdrQuery request)
        throws FileFinderException {
    	RdrResult result = null;
    	
    	EdrGroup group = request.getEdrGroup(); 
    	   
        Iterator it = group.iterator();
        WriteableRdrResult results = new RdrResultBase(request);
        while(it.hasNext()) {
            // Each group entry is used through its string form as the EDR path.
            String edrFile = it.next().toString();
            List rdrList = getRdrsForEdr(edrFile);
            
    		// Add the orginal EDR file to the beginning of the list.
            rdrList.add(0, edrFile);
            
            List rdrs = rdrList;
            results.addAllRdrs(edrFile, rdrs, false);
        }
        result = results;
        return result;
    }

    
    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.ImageFileFinder#initSolRange()
	 */
    @SuppressWarnings("unchecked")
	protected void initSolRange()
    {
    	String solRangeName = "Site";
    	
    	// The range runs from 0 to SOL_MAX, so five-digit site values are accepted.
    	_solRange = new SolRange(0, SOL_MAX, 1, false, solRangeName, solRangeName, 
    		"Rover site value"); 
    }


    
    /**
     * Retrieves the string format of the sol to be used for finder queries.
     * @param sol	The sol to be inserted into the string.
     * @return	String representation of the sol value (with any formatting).
     */
    public String formatSol(int sol)
    {
		// Integer.MIN_VALUE marks an unset sol and gives "N/A". -1 and any value outside
		// 0..SOL_MAX give "UNK".
		if (sol == Integer.MIN_VALUE) {
			// Not set? Just return back N/A
			return "N/A";
		} else if (sol == -1) {
			return SOL_UNKNOWN;
		} else if (sol < 0 || sol > SOL_MAX) {
			return SOL_UNKNOWN;
		}
		
		if (_merPdsMosSolFormatter == null) {
			// The formatter is created once and reused. The pattern pads to at least four digits
			// but does not truncate, so 7 gives "0007" and 12345 gives "12345".
			_merPdsMosSolFormatter = new DecimalFormat("0000");
		}
		
		String solStr = _merPdsMosSolFormatter.format(sol);
		return solStr;
	}

    /**
     * Returns the root URL of the searched tree.
     * @return The root URL.
     */
    public URL getRootUrl()
    {
    	return _treeRootUrl;
    }

    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.ImageFileFinder#isLocal()
	 */
	public boolean isLocal()
    {
		// Products are always reached through URLs, never local files.
		return false;
    }
}
