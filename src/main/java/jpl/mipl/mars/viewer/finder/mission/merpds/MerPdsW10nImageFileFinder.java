package jpl.mipl.mars.viewer.finder.mission.merpds;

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
 * MerPdsW10nImageFileFinder is a class that will deal with file I/O for 
 * Mars Exploration Rover (MER) PDS image files over a W10N web service.
 */
public class MerPdsW10nImageFileFinder extends MerPdsImageFileFinder  {
	
	@SuppressWarnings("unused")
	private final String className_ = "MerPdsW10nImageFileFinder";

	/** Property to indicate whether to end all activity if the  W10N directory tree is
     * missing/inaccessible.
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.merpds.oss.failonerror";
    /** Property name for enabling user authentication. */
    public static final String PROPERTY_AUTHTICATE = "miv.merpds.w10n.authenticate";
    
    /** String identifier for this finder type. */
    public final static String TYPE_IDENTIFIER = "MER_PDS_W10N";


    protected final String slash = "/";
    protected final String path_entry_edr = "edr";
    protected final String path_entry_rdr = "rdr";
    protected final String path_entry_data = "data";
    protected final String path_entry_sol_prefix = "sol";
    


    /** Indicates if a missing directory is debug-worthy or error-worthy.  False means it is debug-worthy. Default is false. */
    protected boolean _missingDirectoryIsError = false;

    
    protected boolean _authenticateUser = false;
    
    /** Lazily created formatter for sol values. */
    protected DecimalFormat _merPdsSolFormatter;
    
    protected MerPdsW10nService _queryInterface;

	MerPdsInstrumentPaths _merPdsInstrPaths; 
    
	

	/**
     * Constructor.
     * <p>
     * The root of the directory tree for the data store is given in the <code>newRoot</code> string.
     * 
     * @param newRoot the root directory of the internal PDS/W10N tree.
     */
    public MerPdsW10nImageFileFinder(String newRoot) throws FileFinderException
    {
    	// The order matters: property overrides must be read before checkAuth, because checkAuth
    	// acts on _authenticateUser.
    	super (newRoot);
    	
    	// Do a check for certain property overrides
    	checkOverrides();
    	checkAuth();
    	testUrl(_treeRootUrl);
    	// The service is created only after authentication has passed, so a credential failure
    	// leaves no service behind.
    	_queryInterface = MerPdsW10nServiceFactory.getService(_treeRootUrl);
    }
    
    protected void testUrl(URL url) throws FileFinderException {
    	boolean looksOk = false;
    	URL topUrl = UrlUtils.getHostPortUrl(url);
    	if ((topUrl != null) && UrlUtils.testUrl(topUrl) ) {
    		looksOk = true;
    	}
    }
    
    protected void checkOverrides() {
    	String authVal = System.getProperty(PROPERTY_AUTHTICATE);
    	// An unset or empty property leaves the default. Any value other than "true" in any case
    	// parses to false.
    	if (authVal != null && !authVal.equals("")) {
    		_authenticateUser = Boolean.parseBoolean(authVal);
    	}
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
        	catch (CredentialException cEx) {
        		// A credential failure becomes a FileFinderException with code -3026, which stops
        		// construction.
        		throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(), -3026);
        	}    		
    	}
    }


    
    @Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	@Override
	public String extractFilename(String path) {
		String filename = path;
		// A path with no slash is returned whole. A path ending in a slash gives an empty name.
		int index = path.lastIndexOf(slash);
		if (index != -1) {
			filename = path.substring(index + 1);
			if (filename == null) filename = path;
		}
		
		return filename;
	}

	
	protected String[] getInstrumentPaths() {
		// Built once from _treeRootStr on first use and reused afterwards.
		if (_merPdsInstrPaths == null) {
			_merPdsInstrPaths = new MerPdsInstrumentPaths(_treeRootStr);
		}
		return _merPdsInstrPaths.getInstrumentPaths();
	}
	
	
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
		String filename = null;
		Matcher matcher = null;
		List edrList = new Vector();

		String instrTypes[] = getInstrumentPaths();
		URL queryUrls[] = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrTypes);
		
		for (int i=0; i<queryUrls.length; i++) {			
			boolean doesExist = true;

			if (doesExist) {
				// For each valid directory, grab the EDR related files.
				List<FileResource> listContents = null;
				URL queryUrl = queryUrls[i];
				try {
					// A failed query for one directory is printed and skipped, so the other
					// directories are still searched. getRdrsForEdr throws instead.
					listContents = _queryInterface.queryFiles(queryUrl);
				}
				catch (IOException ioEx) {
					ioEx.printStackTrace();
				}
				if (listContents != null) { 
					for (int j=0; j<listContents.size(); j++) {
						FileResource potentialProduct = listContents.get(j);
						filename = potentialProduct.getName();

						matcher = _edrPattern.matcher(filename);
						if (matcher.matches()) {
							// Must also do a extra check to see if the second two letters
							// is listed in the instrument map as a key.
							String category = null;
							try {
								// Names whose instrument category cannot be extracted are dropped
								// rather than failing the whole sol.
								category = extractInstrumentCategory(filename);
							}
							catch (IllegalArgumentException iaEx) {
								category = null;
							}
							if (category != null) {
								// Get the image type. If its no good, you don't qualify
								String type = extractImageType(filename, (short) 0);	
								// Only source-type products are listed as EDRs.
								if (isTypeSource(type)) {
									edrList.add(potentialProduct.getLocation());
								}
							}
						}	
					}
				}
			}
		}

		// If filtering by version requested, use version filter
		if (filterVersion) {
			edrList = getBestRdrs(edrList);
		}
		return edrList;
	}
	
	

	public List getRdrsForEdr(String edrFile) throws FileFinderException {
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();
		
		String instrument = extractInstrumentCategory(edrFile);
		String imageType = extractImageType(edrFile, (short) 0);
		boolean sourceThumb = isThumbnail(edrFile);
		boolean sourceNominal = isNominal(edrFile);

		Pattern pattern = null;

		if (instrument == null) {
			throw new IllegalArgumentException("MerPdsW10nImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'.");
		}

		pattern = createRdrPattern(edrFile);

		String wglobExpr = createRdrWildcardExpression(edrFile, true);
		URL fileUrl = null;
		// A path that is not a valid URL is passed on as a null URL rather than rejected.
		try {
			fileUrl = new URL(edrFile);
		}
		catch (MalformedURLException malEx) {
			fileUrl = null;
		}
		
		URL queryUrls[] = null;
		queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, null, null, wglobExpr);
		
		List<FileResource> listContents = null;
		for (int i=0; i<queryUrls.length; i++) {			
			// For each valid directory, grab the RDR related files.
			URL queryUrl = queryUrls[i];
			try {
				listContents = _queryInterface.queryFiles(queryUrl);
			}
			catch (IOException ioEx) {
				// Unlike the EDR search, any query failure aborts the whole lookup with code
				// -3008.
				throw new FileFinderException("Error occurred while querying " + " '" + queryUrl + "'." + "  Cannot proceed.", -3008);
			}
			// A null listing is treated as an empty directory.
			if (listContents == null) {
				listContents = new ArrayList<FileResource>();
			}
			for (int j=0; j<listContents.size(); j++) {
				FileResource potentialProduct = listContents.get(j);
				String filename = potentialProduct.getName();
					Matcher matcher = pattern.matcher(filename);
					if (matcher.matches()) {
						// Must also do a extra check to see if the second two letters
						// is listed in the instrument map as a key.
						String category = null;
						try {
							category = extractInstrumentCategory(filename);
						}
						catch (IllegalArgumentException iaEx) {
							category = null;
						}
						if (category != null) {
							grabbedRdrs.add(potentialProduct.getLocation());
						}
					}
				
			}
		}
		
		/**
		 * At this point, we want to check each grabbed RDR.
		 * Only RDRs whose thumbnail state matches the source
		 * that was passed in are placed in a new list.
		 */
		Iterator it = grabbedRdrs.iterator();
		while (it.hasNext()) {
			String entry = (String)it.next();
			String type = extractImageType(entry, (short) 1);
			boolean rdrThumb = isThumbnail(entry);
			
			// A thumbnail source only collects thumbnail RDRs, and a full-size source only
			// full-size ones.
			if (rdrThumb == sourceThumb) {
				rdrList.add(entry);
			}
		}
		
		/**
		 * Move source-type entries up to the front of the list.
		 */
		int size = rdrList.size();
		for (int i=0; i<size; i++) {
			String entry = (String)rdrList.get(i);
			String rdrType = extractImageType(entry, (short) 1);
			if (isTypeSource(rdrType)) {
				rdrList.remove(i);
				rdrList.add(0, entry);
			}
		}
		sortImageList(rdrList);
		List bestRdrs = getBestRdrs(rdrList);
		// The EDR itself is removed because queryRdrs puts it back at position 0, which would
		// otherwise list it twice.
		if (bestRdrs.contains(edrFile)) {
			bestRdrs.remove(edrFile);
		}
		return bestRdrs;
	}

	/**
	 * Builds a glob expression from fixed sections of the file name,
	 * separated by wildcards.
	 */
	protected String createRdrGlobExpression(String filename) {
		String result = null;
		
		filename = extractFilename(filename);
		// Needs a name of at least 35 characters or substring throws. It keeps characters 0-1,
		// 7-11, 15-17 and 24-34 and puts an asterisk after each of the four runs.
		result = filename.substring(0, 2) + "*" + filename.substring(7, 12) + "*" + filename.substring(15, 18) + "*" + filename.substring(24,35) + "*";
		return result;
	}
    
	protected String createRdrWildcardExpression(String filename, boolean matchEye) {
		String result = null;
		
		filename = extractFilename(filename);
		// Rejects badly formed names before any substring call can run past the end of the string.
		if (!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("MerPdsW10nImageFileFinder::createRdrPattern(): File name is not of the write format.  Cannot continue.");
		}

		
		String typeWildcard = "*";
		String eyeWildcard = "*";
		String whoWildcard="*";
		String versionWildcard="*";
		String extensionWildcard="*";
		
		// Apply a wildcard in the proper place of the filename based on passed in parameters.
		// Always wildcard the type
		// Wildcard the eye unless "matchEye" is set.
		// Always wildcard on who, versionNumber and extension
    	String part_1 = null;
    	String part_2 = null;
    	// Characters 11-13 are always replaced by the type wildcard. The name must be at least 25
    	// characters, which the format check above is relied on to ensure.
    	part_1 = filename.substring(0,11);		
    	// With matchEye, characters 14-24 stay fixed. Without it, character 23 becomes a wildcard
    	// and characters 14-22 and 24 stay fixed. Either way the result ends in "**.*", covering
    	// who, version and extension.
    	if (matchEye) {
        	// The whole thing from pos 14 to 24
    		part_2 = filename.substring(14, 25);
    	}
    	else {
    		// Break into chunks
    		part_2 = filename.substring(14, 23) + eyeWildcard + filename.substring(24, 25);
    	}
    	String wcStr = part_1 + typeWildcard + part_2 + whoWildcard + versionWildcard + "." + extensionWildcard;
    	result = wcStr;
		return result;
	}
	
    
    @Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException {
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
		
		// A source-type product is its own source.
		if (isTypeSource(type)) {
			return rdrPath;
		}
		else {  // Must do additional functions to determine source path!
			// Source criteria: rdr path contains "thumb" if the source contains "thumb".
			// Source criteria: rdr and source are either both raw or both resized.
			isThumb  = isThumbnail(filename);
			isRaw =isNominal(filename);
			source_path = _treeRootStr;
			
			pattern =  createRdrPattern(filename);
			
			sources = grabMatchingRdr(source_path, pattern);
			
			// Null is returned when no candidate matches.
			if (sources.size() == 0) {
				source = null;
			}
			else {
				Iterator it = sources.iterator();
				boolean done = false;
				while (!done && it.hasNext()) {
					String otherName = (String)it.next();					
					String otherType = extractImageType(otherName, (short) 0);
					if (isTypeSource(otherType)) {
						boolean otherThumb = isThumbnail(otherName);						
						boolean otherRaw = isNominal(otherName);						
						// The first source-type candidate with the same thumbnail and nominal
						// state wins, and later matches are ignored.
						if (isThumb == otherThumb && isRaw == otherRaw) {
							source = otherName;
							done = true;
						}
					}
				}
			}
		}

		return source;
	}

	
    /**
     * Primary query API.
     * {@inheritDoc}
     */
    @Override
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException{
    	
    	int solVal = request.getSol();
    	
    	// The sol is checked only when a range is defined. An out-of-range sol is rejected with
    	// code -3027 before any query.
    	if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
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
    	
    	// Wrap the value list with the incoming request
    	EdrResult result = new EdrResult(request, this, solEdrs);    	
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
    		// Each EDR leads its own RDR list.
    		rdrList.add(0, edrFile);
    		
    		List rdrs = rdrList;
    		result.addAllRdrs(edrFile, rdrs, false);
    	}
    	
    	return result;   	
    }
    
    @Override
    protected void initSolRange() {
    	_solRange = new SolRange(0, 9999, 1, true);
    }
    
	/**
     * Translate a passed in sol value to a string of format 0000. 
     * {@inheritDoc}
     */
    @Override
    public String formatSol(int sol) {
    	String solStr = null;
    	
    	// Integer.MIN_VALUE is rendered as "N/A". Other negatives, and values above 9999 that do
    	// not fit four digits, become "UNK". For example, 42 becomes "0042".
    	if (sol == Integer.MIN_VALUE) {
    		solStr = "N/A";
    	}
    	else if (sol == -1) {
    		solStr = "UNK";
    	}
    	else if (sol < 0 || sol > 9999) {
    		solStr = "UNK";
    	}
    	else {
    		if (_merPdsSolFormatter == null) {  // Lazy init
    			_merPdsSolFormatter = new DecimalFormat("0000");
    		}
    		solStr = _merPdsSolFormatter.format(sol);		
    	}
    	
    	return solStr;
    }

    
    public URL getRootUrl() {
    	return _treeRootUrl;
    }
    
	@Override
	public boolean isLocal() {
		// Products are reached through web service URLs, not the local file system.
		return false;
	}


}
