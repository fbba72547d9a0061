package jpl.mipl.mars.viewer.finder.mission.m20;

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
 * Implementation for the Mars 2020 mission data source (ODS or AWS S3).
 */

public class M20OcsAwsS3ImageFileFinder extends M20ImageFileFinder {
	private final String className_ = "M20OcsAwsS3ImageFileFinder";
	
	
	/** Name of System property that determines if the S3 tree traversal should 
	 *  fail if some directory is missing.
	 */
	public final static String PROPERTY_FAIL_ON_ERROR = "miv.m20.ocs.failonerror";
	
	/** An identifier (short name) that distinguishes this FileFinder instance from 
	 *  others.
	 */
	public static final String TYPE_IDENTIFIER = "M20_OCS_S3";
	
	// path building strings
	protected final static String slash = "/";
	protected final static String path_entry_sol = "sol";
	protected final static String path_entry_edr = "edr";
	protected final static String path_entry_rdr = "rdr";
	
	// leading path components for queries - for composing paths.

	protected final static String path_prefix_edr = "/ids/edr/";
	protected final static String path_prefix_rdr = "/ids/rdr/";


	/**
	 * Missing directories are logged and skipped unless PROPERTY_FAIL_ON_ERROR is set to true.
	 */
	protected boolean _missingDirectoryIsError = false;
	/** Boolean to determine if connection should be authenticated (to AWS). */
	protected boolean _authenticateUser = true;
	
	// format objects used to format integer sol function parameters
	protected DecimalFormat _odsSolFormatter;

	/** Used to send S3 remote query requests */
	protected M20AwsS3Service _queryInterface;
	
	/** Used to select thumbnails listed remotely, in EDR dictionary results */
	protected ThumbnailSelector _thumbnailSelector;


	protected boolean _doyModeEnabled;  // flag for DOY vs sol mode

	// the min/max allowed DOY values
	public static final int SOL_DOY_MIN = 1;
	public static final int SOL_DOY_MAX = 366;
	
	/**
	 * Used by getRdrsForEdr to locate the sol or DOY component in a product path.
	 */
	protected String _solOrDoyMarker;  // "sol", or the numeric parent directory name in DOY mode
	
	// this format gives 5 digits, e.g. 00153
	protected static final String FORMAT_SOL = "00000";

	// this format gives at least 3 digits, e.g. 153
	protected static final String FORMAT_DOY = "#000";
	

	// constructor

	/**
	 * Constructor.  
	 * 
	 * @param newRoot - (represents
	 * the data repository location).
	 * 
	 * @throws FileFinderException iff an error occurs.
	 */

	public M20OcsAwsS3ImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		// The override must be read before any remote call. The client must exist before
		// testConnection, so a finder is never built without a reachable S3 source.
		checkOverrides();
		checkAuth();
		createClient();
		testConnection();
		_thumbnailSelector = new RemoteThumbnailSelector();
	}
	
	
	/**
	 * This method is used by the constructor to create the AWS S3 ODS client.
	 * 
	 * @throws FileFinderException - iff an error occurs.
	 */
	protected void createClient() throws FileFinderException {
		try {
			this._queryInterface = new M20AwsS3ServiceBase(this._treeRootStr);
		}
		catch (FileFinderException ffEx) {
			// A FileFinderException is rethrown as is to keep its own code. Anything else is
			// wrapped with -3010.
			throw ffEx;
		}
		catch (Exception ex) {	
			throw new FileFinderException(ex.getMessage(), -3010, ex);
		}
	}


	
	/**
	 * Determine whether we can contact the S3 end-point.
	 * 
	 * @throws FileFinderException iff the connection attempt failed.
	 */
	protected void testConnection() throws FileFinderException {
		try {
			this._queryInterface.testConnection();
		}
		catch (Exception ex) {
			// Any failure becomes -3025, and the original exception is not attached.
			throw new FileFinderException("Unable to create a connection to the S3 source", 
					-3025);
		}
	}
	
	protected void checkOverrides() {
		// determine if some parameters, such as missing dir behavior, were overridden via system property
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		
		// An unset or empty property keeps the default. Any value other than "true", ignoring
		// case, sets it to false.
		if ((val != null) && (!val.equals(""))) {
			boolean bVal = Boolean.parseBoolean(val);
			
			this._missingDirectoryIsError = bVal;			
		}		
	}	
	
	
	protected void checkAuth() throws FileFinderException {
		
		// not used at this time
	}

	
	/**
	 * Return a string indicating the type of this ImageFileFinder.
	 */
	public String getType() {
		return TYPE_IDENTIFIER;
	}	
	
	
	public String extractFilename(String path) {
		
		String filename = path;
		
		// The filename corresponding to a given product is found by extracting
		// the substring after the final /.
		
		int index = path.lastIndexOf(slash);
		if (index != -1) {
			filename = path.substring(index + 1);
			if (filename == null) {
				filename = path;
			}
		}
		
		return filename;
	}
	

	/**
	 * Return list of supported instrument paths in the data tree under a sol 
	 * directory.  These will host edr and rdr directories, that in turn contain
	 * the product files of interest.
	 * 
	 * @return - a String[] containing the abbreviated names, e.g. "pixl".
	 */
	public String[] getInstrumentPaths() {
		return M20OcsInstrumentPaths.getImagingPaths();
	}
	

	// Note this method does not scan subfolders.
	// Also, this method finds the best version if filterVersion is set.
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
		
	    String filename = null;
	    
	    Pattern edrPattern = getEdrPattern();
	    
	    List edrList = new Vector();

		// This specifies the instruments that can have EDRs in the sol directory. 
		String[] instrPaths = getInstrumentPaths();

		// An array of EDR query request paths
		String[] queryPaths = _queryInterface.getEdrQueryPaths(sol, instrPaths);

		// Iterate across all of the paths to add any EDRs to the return listing.
		for (int i = 0; i < queryPaths.length; i++) {
			
			List<FileResource> listContents = null;
			String queryPath = queryPaths[i];
			
			// query directories to get file names
			// which will then get filtered and used to build a path
			try {
				listContents = _queryInterface.queryFiles(queryPath);
			}
			catch (IOException ioEx) {
				// With the property set, a failed listing aborts the whole sol. Otherwise the path
				// is logged and skipped, and the remaining paths are still queried.
				if (_missingDirectoryIsError) {
					throw new FileFinderException("Error occurred while querying  '" + queryPath + "'.  Cannot proceed.", -3008);
				}
				System.err.println("Error occurred while querying: " + queryPath);
				ioEx.printStackTrace();
				listContents = null;
			}
			
			if (listContents != null) {
				for (int j = 0; j < listContents.size(); j++) {
					
					// get next potential product reference and parse its filename 
					FileResource potentialProduct = listContents.get(j);
					filename = potentialProduct.getName();					

					// Matcher used for filtering out irrelevant files
					Matcher matcher = edrPattern.matcher(filename);

					if (matcher.matches()) {
						// Get the instrument category.
						String category = null;
						try {
							category = extractInstrumentCategory(filename);
						}
						catch (IllegalArgumentException iaEx) {
							category = null;
						}
						if (category != null) {
							String type = extractImageType(filename, (short) 0);
							// Only names matching the EDR pattern, with an extractable instrument
							// category and a source image type, are listed. Entries without a
							// location are dropped.
							if (isTypeSource(type)) {					
								String location = potentialProduct.getLocation();

								if (location != null) {
									edrList.add(location);
								}
							}
						}
					}						
				}
			}	            
		}

		if (filterVersion) {
			// The EDR list goes through the same best-version selection as RDRs, e.g. *_02 over
			// *_01.
			edrList = getBestRdrs(edrList);
		}

		return edrList;
	}
	
	
	/**
	 * Method for getting the list of RDRs associated with a given EDR.
 	 * 
	 * @return - a list containing the full paths to the RDRs associated
	 * with the EDR passed in to this method.
	 */

	public List getRdrsForEdr(String edrFile) throws FileFinderException {


		List workingRdrList = new Vector();

		List initialRdrList = new Vector();

		// Get the instrument for the edrFile and check for validity, since the regex
		// used for rdrs is instrument specific, removing the need for the abstract
		// method getRdrPattern().

		String instrument = extractInstrumentCategory(edrFile);
		
		@SuppressWarnings("unused")
		String imageType = extractImageType(edrFile, (short) 0);
				
		boolean sourceThumb = isThumbnail(edrFile);
		
		@SuppressWarnings("unused")
		boolean sourceIsRaw = isNominal(edrFile);

		/******************************************************************
		 * NOTE: if the edrFile parameter has a suffix such as ".png?username=..."
		 * consisting of question mark followed by anything, we need to exclude
		 * it from further path processing.
		 * 
		 * So first trim the given result.
		 *****************************************************************/

		int queryparamIndex = edrFile.indexOf("?");
		// The query string is stripped before the name is used in the RDR pattern, the wildcard
		// and the final self-removal. For "x.png?username=a" only "x.png" is used from here on.
		if (queryparamIndex != -1) {
			String edrFileWithoutParam = edrFile.substring(0, queryparamIndex);
			edrFile = edrFileWithoutParam;
		}		
		
		Pattern pattern = null;

		// check for null as a pseudo way of validating the instrument name.

		if (instrument != null) {
			pattern = createRdrPattern(edrFile);
		}
		else {
			throw new IllegalArgumentException(className_ + "::getRdrs(): " + 
					"Could not extract the instrument type from edr path '" +
					edrFile + "'.");
		}

		String rdrGlob = createRdrWildcardExpression(edrFile, true);

		// Find the sol/doy for the EDR file					
		String solOrDoyDir = slash + _solOrDoyMarker + slash;
		
		// The component after "/<marker>/" is taken as the sol or DOY. With marker "sol",
		// ".../sol/00153/..." yields "00153".
		int index = edrFile.lastIndexOf(solOrDoyDir);

		if (index != -1) {
			// sol or doy is next component
			String partA = edrFile.substring(index + solOrDoyDir.length());
			index = partA.indexOf(slash);
		
			String solOrDoyStr = partA.substring(0, index);
			
			// get the query paths so we can gather results.
			
			String[] queryPaths = null;
				
			queryPaths = _queryInterface.getRdrQueryPaths(edrFile, 
					solOrDoyStr, instrument, rdrGlob);

			// Use the query paths to find and to add rdrs to the list.
		
			for (int i = 0; i < queryPaths.length; i++) {
				
				String queryPath = queryPaths[i];
				
				List<FileResource> listContents = null;
				
				try {
					listContents = _queryInterface.queryFiles(queryPath);
				}
				catch (IOException ioEx) {	
					// Unlike the EDR listing, a failed RDR query always aborts, whatever
					// _missingDirectoryIsError says.
					throw new FileFinderException(
							"Error occurred while querying  '" + queryPath
									+ "'.  Cannot proceed.", -3008);
				}
								
				// A null listing is treated as an empty directory.
				if (listContents == null) {
					listContents = new ArrayList();
				}
							
				for (int j = 0; j < listContents.size(); j++) {
					
					// get next potential product reference and parse its filename 
					FileResource potentialProduct = listContents.get(j);
					String filename = potentialProduct.getName();					

					Matcher matcher = pattern.matcher(filename);
					
					if (matcher.matches()) {
						// Get the instrument category.
						String category = null;
						try {
							category = extractInstrumentCategory(filename);
						}
						catch (IllegalArgumentException iaEx) {
							category = null;
						}
						if (category != null) {
							String location = potentialProduct.getLocation();
							if (location != null) {
								initialRdrList.add(location);
							}
						}
					}	
				}				
			}
		}
		else {
			
			String solOrDoy = _doyModeEnabled ? "doy" : "sol";
				
			throw new IllegalArgumentException(className_ + ":;getRdrs(): " + 
					"Could not extract the " + solOrDoy + " from edr path '" +
					edrFile + "'.");
		}
		

		Iterator it = initialRdrList.iterator();

		while (it.hasNext()) {
			String entry = (String) it.next();
			
			// get thumbnail status of the RDR reference
			
			@SuppressWarnings("unused")
			String rdrType = extractImageType(entry, (short) 1);
			
			boolean rdrThumb = isThumbnail(entry);

			// only pick up products with thumbnail status matching the original
			// source product.  If the source was not a thumbnail, then we're
			// collecting the normal rdrs.  If the source was a thumbnail then
			// we only collect the thumbnail rdrs.
			
			if (rdrThumb == sourceThumb) {
				// add the rdr to the 'working' list that will be returned.
				workingRdrList.add(entry);
			}
		}

		// Put the source product to the top of the list (if present).
		int size = workingRdrList.size();
		
		// Moving element i to the front shifts the earlier entries down by one but keeps the size
		// unchanged, so the loop bound computed above stays valid.
		for (int i = 0; i < size; i++) {
			String entry = (String) workingRdrList.get(i);
			
			String rdrType = extractImageType(entry, (short) 1);
			
			if (isTypeSource(rdrType)) {
				workingRdrList.remove(i);
				workingRdrList.add(0, entry);
			}
		}

		sortImageList(workingRdrList);

		List finalRdrList = getBestRdrs(workingRdrList);

		// The source product itself is never returned among its own RDRs.
		if (finalRdrList.contains(edrFile)) {
			finalRdrList.remove(edrFile);
		}

		return finalRdrList;
	}
 	
	
	// Builds a glob expression for locating RDRs, for sources that support glob rather than full regex matching.
	protected String createRdrGlobExpression(String filename) {
		
		String result = null;
		
		filename = this.extractFilename(filename);
		
		// see createRdrWildcardExpression for the parts used here
		
		result = filename.substring(0, 2) +  "*" + filename.substring(4, 19) + "*" + 
				filename.substring(23, 24) + "*" + filename.substring(26, 42) + "*";					
		return result;
	}	

	
	/**
	 * Produce a 'wildcard' expression that can be used to locate 
	 * the RDR versions for a particular EDR file.
	 * 
	 * @param filename - the filename for the EDR file. 
	 * @param matchEye - if true, only the stereo eye wildcards are added to the
	 * file's own eye, otherwise all eye wildcards are.
	 * @return the wildcard expression
	 */
	
	protected String createRdrWildcardExpression(String filename, boolean matchEye) {
		
		filename = extractFilename(filename);		
		// The fixed-position substrings below are only meaningful for names that pass this format
		// check.
		if (!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_ + "::createRdrPattern(): " +
					"File name is not of the correct format.  Cannot continue.");
		}
		
		String instrumentCat = extractInstrumentCategory(filename);
		
		// Only stereo instruments get an eye character class in the first two chars.
		boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
		
		// construct parts of the wildcard expression
		// using the EDR filename parts as reference
		
		// 0 - 1: first two chars (for stereo instruments the eye is replaced by an eye wildcard)
		// 4 - 18: copied from the EDR name
		// 23: copied from the EDR name
		// 26 - 41: copied from the EDR name
		// everything in between, and the extension, is matched by wildcards
				
		String part_5 = ".";
		String genericWildcard = "*";
		// Character classes for the eye at index 1. The '?' is replaced by the file's own eye, so
		// for an EDR whose second char is 'L', matchEye gives "[LASG]" and otherwise "[LLRASG]".
		String allEyesWildcard = "[?LRASG]";
		String stereoEyesWildcard = "[?ASG]";
		
		String part_1;
		
		if (!isInstrumentStereo) {
			part_1 = filename.substring(0, 2);
		}
		else {
			if (matchEye) {
				
				// Wildcard matching this file's eye plus the stereo eyes
				String myEyeAndStereoEyesWildcard = stereoEyesWildcard.replace('?', filename.charAt(1));
				
				part_1 = filename.substring(0, 1);
				part_1 = part_1 + myEyeAndStereoEyesWildcard;  // combine non-wildcard and wildcard parts
			}
			else {	
				// Wildcard matching this file's eye plus all eyes
				String myEyeAndAllEyesWildcard = allEyesWildcard.replace('?', filename.charAt(1));
				
				part_1 = filename.substring(0, 1);
				part_1 = part_1 + myEyeAndAllEyesWildcard;  // combine non-wildcard and wildcard parts
			}
		}
					
		// substring 4 to 18 (15 chars) from EDR name
		String part_2 = filename.substring(4, 19);
		
		String part_3 = filename.substring(23, 24);
		
		// The name must be at least 42 chars long, or substring throws
		// StringIndexOutOfBoundsException. The result has the shape
		// part_1*part_2*part_3*part_4*.*, so chars 2-3, 19-22, 24-25 and everything after 41 are
		// left open.
		String part_4 = filename.substring(26, 42);
				
		StringBuffer buffer = new StringBuffer();
		
		// add the parts to the buffer
		buffer.append(part_1).append(genericWildcard).append(part_2)
			.append(genericWildcard).append(part_3).append(genericWildcard).append(part_4)
			.append(genericWildcard).append(".").append(genericWildcard);
		
		return buffer.toString();
	}
	

	/**
	 * Method to get the "full" or "basic" version for the image named by 
	 * a product path supplied as an argument. 
	 * 
	 * @param rdrPath - path to the product for
	 * which an EDR product is being sought.
	 * 
	 * @return path to the source (EDR) product 
	 * for this RDR, or null if the source could not be found.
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
	
		// A path that is already a source type is returned unchanged.
		if (isTypeSource(type)) {
			
			// we are already at an EDR so we have our result.
			return rdrPath;
		}
		
		isThumb = isThumbnail(filename);
		isRaw = isNominal(filename);
				
		source_path = _treeRootStr;
				
		pattern = createRdrPattern(filename);
		
		sources = grabMatchingRdr(source_path, pattern);
		
		if (sources.size() == 0) {
			source = null;
		} else {
			Iterator it = sources.iterator();
			
			boolean done = false;
			
			// The first source-type match with the same thumbnail and nominal flags as the input
			// wins. null is returned when there is no such match.
			while (!done && it.hasNext()) {
				String otherName = (String) it.next();
				
				String otherType = extractImageType(otherName, (short) 0);

				if (!isTypeSource(otherType)) {
					continue;
				}
				boolean otherThumb = isThumbnail(otherName);
				boolean otherRaw = isNominal(otherName);
				
				if ((isThumb == otherThumb) && (isRaw == otherRaw)) {
					source = otherName;
					done = true;
				}
			}		
		}	
		return source;
	}
	
	
	/**
	 * Execute the query and return the result.
	 * 
	 * @param request -  specifies the criteria for the search.
	 */
		
	public EdrResult queryEdrs(EdrQuery request) 
			throws FileFinderException {
		
		int solVal = request.getSol();
		
		// Ensure the sol or doy falls within the data array's allowed range
		if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
			
			throw new FileFinderException("Invalid sol parameter in request: " + solVal, 
					-3027);
		}

		String sol = formatSol(solVal);
		
		// By default only the best versions are returned, e.g. *_02 is
		// preferred over *_01.  The request may override this.
		
		boolean filterVersion = true;
		
		Object value = request.getParameter("filterVersions");

		if (value != null) {
			// Boolean.parseBoolean is true only for "true", ignoring case. Any other non-null
			// value turns version filtering off.
			filterVersion = (Boolean.parseBoolean(value.toString()));
		}
		
		List solEdrs = getEdrsForSol(sol, filterVersion);
		
		EdrResult result = new EdrResult(request, this, solEdrs);
		
		return result;
	}
	
	
	
	@Override
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		// get the RDRs - if present
		EdrGroup group = request.getEdrGroup();
		
		Map<String, List<String>> regexMap = EdrGroupUtil.partitionByRegex(group);
		
		// Step 1: create results object
		
		WriteableRdrResult result = new RdrResultBase(request);
		
		
		long start = System.currentTimeMillis();
		
		// Step 2: set the rdr result for each regex in map.
		// The rdrs will follow the EDR.
		
		Iterator<String> regexIt = regexMap.keySet().iterator();
		
		while (regexIt.hasNext()) {
			String selectorId = regexIt.next();
			List<String> selList = regexMap.get(selectorId);
						
			// Step 2.1: get list of RDRS 
			
			// get the first entry
			String firstEntry = selList.get(0);
			
			// One remote lookup is done per regex partition, using its first entry. Every other
			// EDR in that partition receives the same RDR list.
			List rdrList = getRdrsForEdr(firstEntry);
			
			// Assign to each edr entry in the selection.
			// First make sure the edr is in the list position 0, prior to assignment.
						
			for (String selEdrEntry : selList) {
				
				// Each EDR in the group is put at position 0 only for its own addAllRdrs call and
				// removed again afterwards. The shared RDR list is therefore back to its original
				// contents before the next EDR is assigned.
				rdrList.add(0, selEdrEntry);
				
				// batch add
				result.addAllRdrs(selEdrEntry, rdrList, false);
				
				// remove the edr from the newly set list before we continue assigning (clean state).
				rdrList.remove(0);
				
			}		
		}
		
		long end = System.currentTimeMillis();
		
		long diff = end - start;

		return result;
	}	
	
	
	protected void determineIfSolOrDoy() {
		_doyModeEnabled = false;
		_solOrDoyMarker = path_entry_sol;
		
		String treeRoot = _treeRootStr;
		
		// All trailing slashes are trimmed so the last path component can be read. For a root of
		// ".../123/" the component is "123", which parses as an int and switches to DOY mode with
		// "123" as the marker.
		while (treeRoot.endsWith(slash)) {
			// trim off the last char
			treeRoot = treeRoot.substring(0, treeRoot.length() - 1);
		}
		
		int lastIndex = treeRoot.lastIndexOf(slash);
		
		if (lastIndex != -1) {
			String parentDirOnly = treeRoot.substring(lastIndex + 1);
			
			boolean solIsReallyANumber = false;
			
			try {
				Integer.parseInt(parentDirOnly);
				solIsReallyANumber = true;
			}
			catch (NumberFormatException nfEx) {
				solIsReallyANumber = false;
			}
			
			if (solIsReallyANumber) {
				this._doyModeEnabled = true;
				this._solOrDoyMarker = parentDirOnly;
			}
		}
	}

	
	@Override
	protected void initSolRange() {
		
		determineIfSolOrDoy();
		
		// The DOY range 1-366 matches formatSolDoy, and the sol range 0-99999 matches the
		// five-digit sol format.
		_solRange = _doyModeEnabled ? 
				new SolRange(SOL_DOY_MIN, SOL_DOY_MAX, 1, true, "DOY", "DOY", "Day of Year") : 
					new SolRange(0, 99999, 1, true);
	
	}	
	
	
	
	/**
	 * Format the DOY as a String.  Works for all DOY's between 1 and 366.
	 * @param sol - the DOY value to format.
	 * 
	 * @return the formatted DOY.
	 */
	public String formatSolDoy(int sol) {
		String solStr = null;
		
		// Integer.MIN_VALUE gives "N/A". -1 and any value outside 1-366 give "UNK".
		if (sol == Integer.MIN_VALUE) {
			solStr = "N/A";
		} else if (sol == -1) {
			solStr = "UNK";
		} else if ((sol >= SOL_DOY_MIN) && (sol <= SOL_DOY_MAX)) {
			if (_odsSolFormatter == null) {
				_odsSolFormatter = new DecimalFormat(FORMAT_DOY);
			}
			// FORMAT_DOY pads to at least three digits: 7 becomes "007" and 153 stays "153".
			solStr = _odsSolFormatter.format(sol);
		} else {
			solStr = "UNK";
		}
		return solStr;		
	}
	
	

	/**
	 * Format a sol or DOY integer value as a String.  The integer values 
	 * will be zero filled to produce 5 character values for a SOL if in sol mode.
	 * If in DOY mode a zero filled 3 digit value is produced, e.g. "ddd"
	 * 
	 * @param sol - the sol or DOY to format.
	 * 
	 * @return the formatted sol or DOY.
	 */
	public String formatSol(int sol) {
		// Integer.MIN_VALUE gives "N/A". -1 and sol values outside 0-99999 give "UNK".
		if (sol == Integer.MIN_VALUE) {
		    return "N/A";
		} else if (sol == -1) {
			return "UNK";
		} else {			
			if (this._doyModeEnabled) {
				
				return formatSolDoy(sol);
	
			} else {
			
				if ((sol >= 0) && (sol <= 99999)) {
					// The formatter is created on first use and reused by later calls.
					if (_odsSolFormatter == null) {
						_odsSolFormatter = new DecimalFormat(FORMAT_SOL);
					}
					// FORMAT_SOL zero-fills to five digits: 153 becomes "00153".
					String solStr = _odsSolFormatter.format(sol);
					return solStr;
				} else {
					return "UNK";
				}
			}
		}
	}	
	
	
	/**
	 * Select the thumbnail for an EDR.  Local paths are handled by the
	 * common search logic of the superclass; remote paths are handled by
	 * the remote thumbnail selector.
	 * 
	 * @param edrPath - the target edr path.
	 * @param searchList - the entries to search.
	 * 
	 * @return the path or null if not found.
	 */
	public String getEdrThumbnail(String edrPath, List searchList) {
		// Local paths use the superclass search, and all other paths use the remote selector.
		if (FileResourceUtils.isLocal(edrPath)) {
			return super.getEdrThumbnail(edrPath, searchList);
		}
		else {
			return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
		}
	}
	
	
	@Override
	public boolean isLocal() {
		// This finder always reports itself as remote.
		return false;
	}
	
}
