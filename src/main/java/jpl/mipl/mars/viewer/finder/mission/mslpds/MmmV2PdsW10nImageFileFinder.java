package jpl.mipl.mars.viewer.finder.mission.mslpds;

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
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class MmmV2PdsW10nImageFileFinder extends MmmV2PdsImageFileFinder {
	private final String className_ = "MslMmmV2PdsW10nImageFileFinder";

	/** Set this to TRUE to allow the file finder to fail if a directory is missing
	 * or cannot be opened.
	 */ 
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmmm.ods.failonerror";
	
	public static final String TYPE_IDENTIFIER = "MSL_MALIN_PDS_W10N";
	
	
	// Pre-defined paths to directories used in the RDR hierarchy
	protected final String slash = "/";
	protected final String path_entry_rdr = "RDR";
	protected final String path_prefix_rdr = "/DATA/RDR/SURFACE";
	
	
	// If set, then an error will be generated if the subtree directory that is expected
	// to have EDRs for a given sol cannot be opened or is missing.
	protected boolean _missingDirectoryIsError = false;

	// Authenticate the user against the root location
	protected boolean _authenticateUser = false;
	
	protected DecimalFormat _odsSolFormatter;
	
	
	protected URL _treeRootUrl;
	
	// Used to query the EDR and RDR directories.
	protected MmmPdsW10nService _queryInterface;

	protected MmmV2PdsInstrumentPaths _instrumentPaths;
	
	/**
	 * The order matters: checkAuth, testUrl and the service factory all read _treeRootUrl, so it
	 * must already hold the root here, and setRoot is what assigns it. checkOverrides runs first
	 * so the fail-on-error flag is settled before any query.
	 */
	public MmmV2PdsW10nImageFileFinder(String newRoot) throws FileFinderException {
		
		super(newRoot);
		
		checkOverrides();
		
		checkAuth();
		
		testUrl(_treeRootUrl);
		
		_queryInterface = MmmW10nServiceFactory.getService(_treeRootUrl);
		_instrumentPaths = new MmmV2PdsInstrumentPaths(newRoot);
	}
	
	/**
	 * Probes only the host-and-port form of the URL, not the full tree path.
	 */
	protected void testUrl(URL url) throws FileFinderException {
		boolean looksOk = false;
		URL topUrl = UrlUtils.getHostPortUrl(url);
		if (topUrl != null) {
			if (UrlUtils.testUrl(topUrl)) {
				looksOk = true;
			}
		}
	}
	
	protected void checkOverrides() {
		
		// An unset or empty property keeps the default of false. Any value other than "true" (case
		// ignored) sets the flag to false.
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (val != null && !val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}
	}
	
	protected void checkAuth() throws FileFinderException {
		
		if (_authenticateUser) {
			try {
				String location = _treeRootUrl.toString();
				CredentialGetter.create(location);
			}
			catch(CredentialException cEx) {
				throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(), -3025);
			} 
		}
	}
	
	
	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}
	
	
	@Override
	public String extractFilename(String path) {
		// A path without a slash is returned whole, and a path ending in a slash yields an empty
		// name. For example "a/b/c.IMG" gives "c.IMG".
		String filename = path;
		
		int index = path.lastIndexOf(slash);
		if (index != -1) {
			filename = path.substring(index+1);
			if (filename == null)
				filename = path;
		}
		return filename;
	}
	
	
	
	
	public List getEdrsForSol(String sol, boolean filterVersion)
	throws FileFinderException {
		List edrList = new Vector();
		

		
    	String[] instrTypes = _instrumentPaths.getSearchPaths();
    	
    	/* Get the number of URLs that could be possibly queried - one for each instrument.
    	 * Then, iterate them.
    	 */
    	URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrTypes);
    	// Each URL is one instrument search path for the sol.
    	for (int i=0; i<queryUrls.length; i++) {
    		URL queryUrl = queryUrls[i];
    		// check that the directory exists, with a little sanity check?
    		
    		boolean doesExist = true; /* TBD: May need utility for looking for a wildcard
    		                           * in a URL path.*/
    		if (doesExist) {
    	    	List<FileResource> listContents = null;
    	    	
    	    	try {
    	    		// A failed query skips that directory unless fail-on-error is set, so the
    	    		// result can silently miss an instrument.
    	    		listContents = _queryInterface.queryFiles(queryUrl);
    	    	}
    	    	catch(IOException ioEx) {
    	    		/* Directories that cannot be queried are skipped unless
    	    		 * the fail-on-error property is set.
    	    		 */
    	    		if (_missingDirectoryIsError) {
    	    			String msg = "Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.";
    	    			throw new FileFinderException(msg, -3008);
    	    		}
    	    		ioEx.printStackTrace();
    	    	}
    	
    	    	if (listContents != null) {
    	        	for (int j=0; j<listContents.size(); j++) {
    	        		FileResource potentialProduct = listContents.get(j);
    	        		
    	        		String filename = potentialProduct.getName();
    	        		// A file is kept only if it fully matches the EDR pattern, yields an
    	        		// instrument category and has a SOURCE image type.
    	        		Matcher matcher = _edrPattern.matcher(filename);
    	        		if (matcher.matches()) {

  			
    	        			// Grab the category, if we can, if not, skip it
    	        			String category = null;
    	        			try {
    	        				category = extractInstrumentCategory(filename);
    	        			}
    	        			catch(IllegalArgumentException iaEx) {
    	        				
    	        				category = null;
    	        				
    	        			}
    	        			
    	        			if (category != null) {
    	        			
    	    	        		// grab the type, we only want SOURCE types
    	    	        		String type = extractImageType(filename,
    	    	        				(short) 0);
    	    	        		
    	    	        		if(this.isTypeSource(type) ) {

    	    	        			// lastly it looks like an EDR, add it to the list
    	    	        			edrList.add(potentialProduct.getLocation());
    	    	        		}
    	        			}

    	        		} /* end if pattern matches */
        	
    	        	}
    	        	
    	    	}

    		}
    		
    	}
		
		// With filterVersion, only the best version of each product is kept.
		if (filterVersion)
			edrList = getBestRdrs(edrList);
		
		return edrList;
	}
	

    public List getRdrsForEdr(String edrFile)
    throws FileFinderException {
    	List rdrList = new Vector();
    	List grabbedRdrs = new java.util.Vector();
    	
	    String instrument = extractInstrumentCategory(edrFile);
	    String sourceType = extractImageType(edrFile,
				            			(short) 0);
	    boolean sourceThumb = isThumbnail(edrFile);
	    boolean sourceNominal = isNominal(edrFile);
    	
    	Pattern pattern = null;
    	
	    if (instrument == null) {
	    	String msg = this.className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" +
	    	edrFile +
	    	"'.";
	    	throw new IllegalArgumentException(msg);
	    }
	    
	    
	    // Form the pattern that matching RDR file names must satisfy
	    pattern = this.createRdrPattern(edrFile);

        String wildcardPattern = createRdrWildcardExpression(edrFile, true);
        String globPattern = createRdrGlobExpression(edrFile);
    	
	    /*
	     * Extract the sol directory name that follows "/SURFACE/" in the EDR path.
	     */
	    URL fileUrl = null;
	    try {
	    	// An EDR path that is not a URL leaves fileUrl null, and the null is passed on to the
	    	// RDR query.
	    	fileUrl = new URL(edrFile);
	    }
	    catch(MalformedURLException muEx) {
	    	fileUrl = null;
	    }
	    String solPath = "/SURFACE/";
		int index = edrFile.indexOf(solPath);
		if (index == -1) {
	    	String msg = this.className_ + ":;getRdrs(): Could not extract the sol from edr path '" +
	    	edrFile + 
	    	"'.";
	    	throw new IllegalArgumentException(msg);			
		}
		// The sol is the directory right after "/SURFACE/": ".../SURFACE/0123/X.IMG" gives "0123".
		// A slash must follow the sol, or substring throws.
		String partA = edrFile.substring(index+solPath.length());
		index = partA.indexOf("/");
		String solStr = partA.substring(0, index);

		URL[] queryUrls = null;
		queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, solStr, instrument, wildcardPattern);
		
		for (int i=0; i<queryUrls.length; i++) {
    		URL queryUrl = queryUrls[i];

	    	List<FileResource> listContents = null;
	    	
	    try {
	    		// Unlike the EDR search, any failed query here aborts the whole lookup.
	    		listContents = _queryInterface.queryFiles(queryUrl);
	    	}
	    	catch(IOException ioEx) {
	    		String msg = "Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.";
	    		throw new FileFinderException(msg, -3008);
	    	}
	
	    	for (int j=0; j<listContents.size(); j++) {
	    		FileResource potentialProduct = listContents.get(j);

	    		String filename = potentialProduct.getName();
	    		Matcher matcher = pattern.matcher(filename);
	    		if (matcher.matches()) {


	    			// Grab the category, if we can, if not, skip it
	    			String category = null;
	    			try {
	    				category = extractInstrumentCategory(filename);
	    			}
	    			catch(IllegalArgumentException iaEx) {
        	    		
	    				category = null;
    	    		
	    			}

	    			if (category != null) {
	    			
	    				grabbedRdrs.add(potentialProduct.getLocation());
				
	    			}
	    		}
	    	}
	
	    } /* end for */
	    
	    
	    
	    /*
	     * Now, this list includes underlying RDR files with other image types and thumbnail/not-thumbnail.
	     * Keep those matching the thumbnail flag of the input EDR.
	     */
	    Iterator it = grabbedRdrs.iterator();
	    // Only the thumbnail flag is compared at this step; the extracted type is not used to
	    // filter.
	    while (it.hasNext()) {
	    	String entry = (String)it.next();
    		String type = extractImageType(entry,
    				(short) 1);
    		// Test for thumbnail
    		boolean isThumb = isThumbnail(entry);
    		if (isThumb == sourceThumb) {
    			rdrList.add(entry);
    		}
	    }
	    
	    
	    
	    /*
	     * Find the SOURCE types and put them at the head of the list.
	     */
	    int size = rdrList.size();
	    // Moving item i to the front leaves the size unchanged, and the items after i keep their
	    // indexes, so every entry is still visited once.
	    for (int i=0; i<size; i++) {
	    	String entry = (String)rdrList.get(i);
    		String rdrType = extractImageType(entry,
    		          		(short) 1);

    		if (this.isTypeSource(rdrType) ) {

    			// We found a SOURCE, reorder it to the head of the list
    			// Removing the instance and shifting elements from the original index to the front of the list
    			
    			rdrList.remove(i);
    			rdrList.add(0, entry);
    		}
	    }

	    
		sortImageList(rdrList);
    	
		List bestRdrs = getBestRdrs(rdrList);
		
		//
		// Check if EDR is in this directory.  Remove from return lists if so.
		//
		if (bestRdrs.contains(edrFile))
			bestRdrs.remove(edrFile);
		
		return bestRdrs;
    }

    
    
    
    protected String createRdrGlobExpression(String filename) {
    	String result = null;
    	filename = this.extractFilename(filename);
    	
    	// Needs a name of at least 31 characters: characters 0-21, '*', character 30, '*'.
    	result = filename.substring(0,22) + "*" +
                 filename.substring(30,31) + "*";
    	
    	return result;
    }
    
    
	protected String createRdrWildcardExpression(String filename, boolean matchEye) {
		filename = this.extractFilename(filename);
		
        // The substrings below need a name of at least 26 characters.
        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException("MslMmmV2PdsW10nImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
        }
   
        
        /*
         * Keep the eye character unless all eyes of a stereo instrument are to be matched.
         */        
        String instrumentCat = extractInstrumentCategory(filename);
        boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
        
        String targetName = "";
    	String procFlag = "*";
    	String versionName = "*";
        String extension = "*";

        /* Use a wildcard eye character to match any eye
         */
        String eyeFlag = "*";
        // The eye character at index 5 becomes a wildcard only when matchEye is false and the
        // instrument is stereo.
        boolean preserveEye = matchEye || !isInstrumentStereo;
        String part_1;
        if (preserveEye) {
         	part_1 = filename.substring(0,6);        	
        }
        else {
        	part_1 = filename.substring(0,5);
        	part_1 += eyeFlag;
        }
        // For a 30-character name the result is characters 0-23, '*' in place of character 24,
        // character 25, then "*.*" in place of everything from index 26.
        String part_2 = filename.substring(6,24);
        String part_3 = filename.substring(25,26);
        String part_4 = ".";

        
        StringBuffer buffer = new StringBuffer();
        buffer.append(part_1)
        .append(part_2)
        .append(versionName)
        .append(part_3)
        .append(procFlag)
        .append(part_4)
        .append(extension);
        
        String result = buffer.toString();
        
        return result;
	}
    
    
    /**
     * Takes in an RDR path, seeks the associated EDR to that product
     * by assembling an expression and searching the file system for it.
     * Returns the discovered file or null if not found.
     * 
     * If the indicated RDR file represents a SOURCE type, then this method
     * returns its path.
     */
    @Override
    public String getSourceProductPath(String rdrPath)
    throws FileFinderException {
    	String source_path = null;
    	String filename = null;
    	String instr = null;
    	String type = null;  
        boolean isRaw = false;
        boolean isThumb = false;

        String sol = null;
        
        List sources = null;
        Pattern pattern = null;

        String source = null;

    	filename = this.extractFilename(rdrPath);
    	
    	// Get the image type

    	instr = this.extractInstrument(rdrPath,
    			(short) 1);
    	type = this.extractImageType(rdrPath,
    			(short) 1);

    	// A SOURCE product is its own source, so no search is needed.
    	if (this.isTypeSource(type) ) {

    		return rdrPath;
    	}

        // get the (non)thumbnail flag
        isThumb = this.isThumbnail(filename);

        // get the raw/processed flag
        isRaw = this.isNominal(filename);
        
        
        // Search from the tree root
        source_path = this._treeRootStr;
        
        // The search starts from the tree root rather than the RDR's directory.
        pattern = createRdrPattern(filename);
        
    	sources = this.grabMatchingRdr(source_path,pattern);

    	// did we find the file?
    	if (sources.size() == 0) {
    		
    		// no...
    		source = null;
    	} else {
    		
    		// traverse the list and set source equal to the first one that 
    		// matches the thumbnail, raw/processed and is a SOURCE
        Iterator it = sources.iterator();
        boolean done = false;
        // Takes the first SOURCE entry whose thumbnail and nominal flags both equal the RDR's.
        // Returns null when none matches.
        while ((done == false ) &&
        		(it.hasNext() == true) ) {
        	
        	String otherName = (String)it.next();
	        	String otherType = this.extractImageType(otherName,
	        			(short) 0);
	        	
	        	if(this.isTypeSource(otherType) ) {
	        		
	        		boolean otherThumb = this.isThumbnail(otherName);
	        		boolean otherRaw = this.isNominal(otherName);
	
	        		// check thumbnail, raw/processed, and type
	        		if (isThumb == otherThumb &&
	        				isRaw == otherRaw) {
	        			
	        			// found a match!
	        			source = otherName;
	        			done = true;
	        		}
	        	}
        }
    	}
    	
        
    	return source;
    }
    


    
    
    
    
    @Override
    public EdrResult queryEdrs(EdrQuery request)
        throws FileFinderException {
		
		int solVal = request.getSol();
		
		// The sol bound is checked only when a range is defined.
		if (_solRange.isRangeDefined() &&
				!_solRange.contains(solVal)) {
				String msg = "Invalid sol parameter in request: " + solVal;
				throw new FileFinderException(msg, -3027);				
		}

		String sol = formatSol(solVal);
		
		boolean filterVersion = true;
		// Version filtering is on by default. Any value other than "true" turns it off.
		Object value = request.getParameter("filterVersions");
		if (value != null) {
			String sVal = value.toString();
			boolean filter = Boolean.parseBoolean(sVal);
			filterVersion = filter;
		}
		List solEdrs = this.getEdrsForSol(sol, filterVersion);

		EdrResult result = new EdrResult(request,
		                                 this,
		                                 solEdrs);

		return result;
    }
	
	
	    /**
     * Matches the set of files from the supplied EDR list with those in the source tree.
     *
     * For each EDR, groups of RDRs are formed which are the products made from that EDR.
     */
    @Override
    public RdrResult queryRdrs(RdrQuery request)
    throws FileFinderException {

    	EdrGroup group = request.getEdrGroup();

		Iterator it = group.iterator();
    
        WriteableRdrResult result = new RdrResultBase(request);

        while (it.hasNext()) {
            String edrFile = it.next().toString();
            List rdrList = this.getRdrsForEdr(edrFile);
	    
	        // The EDR becomes the base of its own group
	        rdrList.add(0, edrFile);
	    
	        List rdrs = rdrList;
	    	result.addAllRdrs(edrFile, rdrs, false);

        }

        return result;

    }

    
    
	  
    
    
	@Override
	public void setRoot(String newRoot) throws FileFinderException {

		// Must end with a slash
		if (!newRoot.endsWith(slash)) {
			newRoot = newRoot + slash;
		}
			
	    URL rootUrl = null;
	    try {
	        rootUrl = new URL(newRoot);
	    }
	    catch(MalformedURLException muEx) {
	    	throw new FileFinderException("Root location '" + newRoot + "' is not a valid URL.", -3024);
	    }
	    
	    // Both fields change only after parsing succeeds, so a bad URL leaves the previous root in
	    // place.
	    _treeRootStr = newRoot;
	    _treeRootUrl = rootUrl;
	}


	/**
	 * Returns the root URL set by setRoot.
	 */
	public URL getRootUrl() {
		return _treeRootUrl;
	}

	
	@Override
	public boolean isLocal() {
		return false;	
	}
	
	
	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {
		// Local paths use the parent's lookup; only remote paths use the search list.
		if (FileResourceUtils.isLocal(edrPath)) {
			return super.getEdrThumbnail(edrPath, searchList);
		}
		
		// Keep only the thumbnail-sized entries of the search list.
		List thumbSearchList = new ArrayList();
		String current = null;
		Iterator it = searchList.iterator();
		while (it.hasNext()) {
			current = it.next().toString();
			int sizeType = this.extractSizeType(current);
			// Size type 1 is treated as a thumbnail here.
			if (sizeType == 1) {
				thumbSearchList.add(current);
			}
		}

		// Pick the first thumbnail that has the same group id as the EDR.
		String candidate = null;
		String groupId = getGroupId(edrPath);
		String overlId = getOverlayId(edrPath);
		// Both ids must be found on the EDR, but a candidate is chosen by group id alone. The
		// result is null when nothing matches.
		if (groupId != null && overlId != null) {
			it = thumbSearchList.iterator();
			while (it.hasNext() && candidate == null) {
				current = it.next().toString();
				String curGrp = getGroupId(current);
				String curOvl = getOverlayId(current);
				if (groupId.equals(curGrp)) {
					candidate = current;
				}
			}
		}

		return candidate;
	}
	
	   @Override
	   public String formatSol(int sol) {
		   // Integer.MIN_VALUE gives "N/A"; -1 and any value outside 0..SOL_MAX give "UNK".
		   if (sol == Integer.MIN_VALUE)
		        return "N/A";
		   
		   if (sol == -1)
		        return "UNK";

		   if (sol < 0  ||
			   sol > SOL_MAX) {
			   return "UNK";
		   }
		   
			// The formatter is created on first use. It pads to at least four digits without
			// truncating: 7 gives "0007" and 12345 gives "12345".
			if (_odsSolFormatter == null)
				_odsSolFormatter  = new DecimalFormat("0000");

			String solStr = _odsSolFormatter.format(sol);
			return solStr;
	   }
	
	
}
