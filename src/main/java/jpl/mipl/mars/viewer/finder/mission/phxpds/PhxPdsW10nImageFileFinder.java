package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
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
 * The ImageFileFinder is used to retrieve source products and their associated
 * RDRs
 * 
 * from a Mars PDS Mission data store.
 * Title: PhxPdsW10nImageFileFinder.java
 */
public class PhxPdsW10nImageFileFinder extends PhxPdsImageFileFinder {
	private final String className_ = "PhxPdsW10nImageFileFinder";

	/** Property override that makes failure on missing optional directories fatal to the application. */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.phxpds.oss.failonerror";
	/** Property that controls if authentication information is needed when communications with the OSS directory server. */
	public static final String PROPERTY_AUTHTICATE = "miv.phxpds.w10n.authenticate";
	/** Identifier that marks the type that this class supports, that of a W10n OSS data store. 
	* IMPORTANT! The type returned should match the type enumeration in the configuration file. */
	public static final String TYPE_IDENTIFIER = "PHX_PDS_W10N";
	
	/** A convenient slash character. */
	protected final String slash = "/";
	/** A path entry that specifies Mars PDS data files. */
	protected final String path_entry_data = "data";
	/** A path entry that identifies a Mars PDS sol directory, without the sol number. */
	protected final String path_entry_sol_prefix = "sol";
	
	protected boolean _missingDirectoryIsError = false;
	/** true if the user is to be authenticated (to access auth-protected OSSs), false otherwise. */
	protected boolean _authenticateUser = false;
	
	/** Formatter for sol. */
	protected DecimalFormat _phxPdsSolFormatter;
	/** The client proxy object used to query the w10n data store. */
	protected PhxW10nService _queryInterface;
	
	/**
	 * PhxPdsW10nImageFileFinder Constructor:
	 * 
	 * @param newRoot
	 *            - URL of data tree root
	 */
	
	public PhxPdsW10nImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		// Must run after super, which sets _treeRootUrl. Must also run before checkAuth, which
		// reads the _authenticateUser flag set here.
		checkOverrides();
		checkAuth();
		testUrl(_treeRootUrl);
		_phxPdsInstrPaths = new PhxPdsInstrumentPaths(_treeRootStr);
		// Created last. getEdrsForSol and getRdrsForEdr use it without a null check.
		_queryInterface = PhxW10nServiceFactory.getService(_treeRootUrl);
	}
	
	/**
	 * Test the status of the connection to a w10n OSS by
	 * pinging/fetching the host and port of the OSS root URL. All other tests
	 * of the connection should be done at other levels.
	 *
	 * @param url A URL to use to test the connection.
	 * @exception FileFinderException thrown if the test fails.
	 */

	protected void testUrl(URL url) throws FileFinderException {
		boolean looksOk = false;

		// Only the host and port of the root are probed, not the data path.
		URL topUrl = UrlUtils.getHostPortUrl(url);
		if (topUrl != null) {
			if (UrlUtils.testUrl(topUrl)) looksOk = true;
		}
	}

	/**
	 * Checks for local operational parameter overrides.  Note that this only needs to be done ONCE per application run.  If done again, any user changes made
	* at runtime will be lost.
	 */
	protected void checkOverrides() {
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (val != null  &&  !val.isEmpty()) {
			// Boolean.parseBoolean returns true only for "true" in any case, so any other
			// non-empty value turns the flag off. An unset or empty property keeps the current
			// value.
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}
		val = System.getProperty(PROPERTY_AUTHTICATE);
		if (val != null  &&  !val.isEmpty()) {
			_authenticateUser = Boolean.parseBoolean(val);
		}
	}
	
	/**
	 * Checks to see if user authentication is wanted.  If so, gets user
	* authenticated or throws an exception if authentication fails.
	 * 
	* @throws FileFinderException Thrown if user authentication failed.
	 */
	protected void checkAuth() throws FileFinderException {
		if (_authenticateUser) {
			try {
				String location = _treeRootUrl.toString();
				// The credential object is not kept; only success or failure matters here.
				CredentialGetter.create(location);
			} catch (CredentialException cEx) {
				// A credential failure aborts construction with code -3026.
				throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(),
						-3026);
			}
		}
	}
	
	/**
	 * Returns the type identifier of this class as a unique string.
	 * 
	 * @return the identifier of the type of this class.
	 */
	public String getType() {
		return TYPE_IDENTIFIER;
	}
	
	/**
	 * Returns the filename section of a URL object
	 * 
	 * @param path - URL object
	 * @return the filename section of the URL
	 */
	public String extractFilename(String path) {
		String filename = path;
		int index;

		// For example, "a/b/c.img" gives "c.img", "c.img" stays as is, and "a/b/" gives "".
		index = path.lastIndexOf(slash);
		if (index != -1) {
			filename = path.substring(index + 1);
			if (filename == null) filename = path;
		}
		return filename;
	}
	/**
	 * Get the candidate Source products (EDRs) for a specified sol in a PDS mission.
	 *
	 * @param sol The solNumber formatted as a String.
	 * @param filterVersion The flag to indicate if RDR obsoleting filtering should be done.
	 * @return A List of edr URLs found
	 * @throws FileFinderException
	 *
	 */

	public java.util.List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
		String filename = null;
		Matcher matcher = null;
		List edrList = new Vector();

		// Get the instruments to query.
		String[] instrTypes = _phxPdsInstrPaths.getEdrInstrumentPaths();

		URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrTypes);

		for (int i = 0; i < queryUrls.length; i++) {
			boolean doesExist = true;
			if (doesExist) {
				java.util.List<FileResource> listContents = null;
				URL queryUrl = queryUrls[i];

				try {
					listContents = _queryInterface.queryFiles(queryUrl);
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				}
				if (listContents == null) continue;

				for (int j = 0; j < listContents.size(); j++) {
					FileResource potentialProduct = (FileResource)listContents.get(j);
					filename = potentialProduct.getName();

					// Ensure that the file name conforms to the anticipated pattern.
					matcher = _edrPattern.matcher(filename);
					if (!matcher.matches()) continue;

					String category = null;

					try {
						category = extractInstrumentCategory(filename);
					} catch(IllegalArgumentException iaEx) {
						category = null;
					} 

					if (category == null) continue;

					String type = extractImageType(filename, (short) 0);
					if (isTypeSource(type)) edrList.add(potentialProduct.getLocation());
				}
			}
		}

		if (filterVersion) {
			edrList = getBestRdrsViaMer(edrList);
		}

		return edrList;	
	}
	
	// Keeps only the highest version of each product within its parent directory.
	protected List getBestRdrsViaMer(List paths) {
		Map<String,List<String>> versionMap = new Hashtable();
		List<String> keyList = new ArrayList<String>();

		// Sorts the caller's list in place, so every element must be a String. The returned list
		// is that same object, in lexical order whatever order it arrived in.
		Collections.sort(paths);
		for (Object pathObj : paths) {
			String path = (String)pathObj;

			// Extract discriminating information and order by version.
			String name = extractFilename(path);
			// The character at index 26 is treated as the version and dropped, so names that
			// differ only there share a key. A name shorter than 27 characters throws
			// StringIndexOutOfBoundsException.
			String nameNoVer = name.substring(0, 26) + name.substring(27);
			int nameLen = name.length();
			int pathLen = path.length();
			int parPathLen = pathLen - nameLen;
			String pathParent = path.substring(0, parPathLen);
			// The key is the parent path plus the versionless name, so the same product in two
			// directories is filtered separately.
			String key = pathParent + nameNoVer;
			List<String> list = (List)versionMap.get(key);
			if (list == null) {
				list = new ArrayList();
				versionMap.put(key, list);
				keyList.add(key);
			}
			list.add(path);
		}

		List<String> toBeRemovedList = new ArrayList<String>();

		for (String key : keyList) {
			List<String> names = versionMap.get(key);
			// A lexical sort puts the highest version character last, and every earlier entry is
			// marked for removal. So "...2..." beats "...1...", and a key with one path keeps it.
			Collections.sort(names);
			for (int i = 0 ; i < names.size() - 1; i++) {
				String toBeRemoved = names.get(i);
				toBeRemovedList.add(toBeRemoved);
			}
		}

		for (String removeMe : toBeRemovedList) {
			// remove(Object) drops only one occurrence, so one copy of a duplicated path survives.
			paths.remove(removeMe);
		}

		return paths;
	}
	
	protected String extractSolStr(String edrFile) {
		String parentPath = UrlUtils.getParentUrl(edrFile);

		// For example, parent ".../sol042/" becomes ".../sol042", whose last segment "sol042"
		// yields "042". A segment not starting with "sol" gives null.
		if (parentPath.endsWith(slash)) {
			parentPath = parentPath.substring(0, parentPath.length() - 1);
		}
		int index = parentPath.lastIndexOf(slash);
		if (index != -1) {
			String solPart = parentPath.substring(index + 1);
			String solPrefix = path_entry_sol_prefix;

			if (solPart.startsWith(solPrefix)) {
				String solNum = solPart.substring(solPrefix.length());
				return solNum;
			}
		}

		return null;
	}
	PhxPdsInstrumentPaths _phxPdsInstrPaths;
	
	/**
	 * Gets the candidate RDR products matching a Source product.  The path to the file is a complete path without any special encoding 
	* (e.g., for a URL query).
	 *
	 * @param edrFile An EDR path.
	 * @return A List containing the path entries for 0 or more RDRs.

	 * @pre The edrFile argument should be the complete path to an EDR product.
	* If not, the results may be unexpected.
	 */

	public java.util.List getRdrsForEdr(String edrFile) throws FileFinderException {
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();

		String instrument = extractInstrumentCategory(edrFile);
		boolean sourceThumb = isThumbnail(edrFile);

		Pattern pattern = null;

		// Get the expected PDS instrument paths to investigate.
		String[] searchPaths = _phxPdsInstrPaths.getSearchPathsForProduct(edrFile);
		if (searchPaths == null  || (searchPaths.length == 0)) {
			throw new IllegalArgumentException(className_ + "::getRdrs(): Could not extract the PDS instrument path from product '" + edrFile + "'.");
		}

		if (instrument == null) {
			throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the instrument type from edr path '"
					+ edrFile + "'.");
		}

		pattern = createRdrPattern(edrFile);
		String wildcardPattern = createRdrWildcardExpression(edrFile, true);

		// Implement the search of parent directory.
		URL[] queryUrls = null;
		String solStr = extractSolStr(edrFile);
		URL fileUrl = null;
		// A path that is not a valid URL is passed on as a null file URL instead of failing here.
		try {
		fileUrl = new URL(edrFile);
		} catch (MalformedURLException muEx) {
			fileUrl = null;
		}
		queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, searchPaths, solStr, null, wildcardPattern);

		for (int i = 0; i < queryUrls.length; i++) {
			URL queryUrl = (URL)queryUrls[i];
			java.util.List<FileResource> listContents = null;

			try {
				listContents = _queryInterface.queryFiles(queryUrl);
			} catch (IOException ioEx) {
				// Unlike EDR listing, any query failure here aborts the whole lookup with code
				// -3008.
				throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.",
					-3008);
			}

			// It is OK if the path does not exist!
			if (listContents == null) listContents = new ArrayList<FileResource>();

			for (int j = 0; j < listContents.size(); j++) {
				FileResource potentialProduct = (FileResource)listContents.get(j);
				String filename = potentialProduct.getName();

				// Ensure that the product conforms.
				Matcher matcher = pattern.matcher(filename);
				if (!matcher.matches()) continue;

				String category = null;
				try {
					category = extractInstrumentCategory(filename);
				} catch (IllegalArgumentException iaEx) {
					category = null;
				}

				if (category == null) continue;

				grabbedRdrs.add(potentialProduct.getLocation());
			}
		}

		// Ensure that returned RDRs are consistent (e.g., thumbnail or full
		// frame) with the source product.
		Iterator it = grabbedRdrs.iterator();

		while (it.hasNext()) {
			String entry = (String)it.next();
			extractImageType(entry, (short) 1);
			boolean rdrThumb = isThumbnail(entry);

			// Keeps only RDRs whose thumbnail flag equals the source's, so thumbnails and full
			// frames are never mixed.
			if (rdrThumb == sourceThumb) {
				rdrList.add(entry);
			}
		}

		// Put source-type products at the front of the list.
		int size = rdrList.size();

		for (int i = 0; i < size; i++) {
			String entry = (String)rdrList.get(i);
			String rdrType = extractImageType(entry, (short) 1);
			if (isTypeSource(rdrType)) {
				rdrList.remove(i);
				rdrList.add(0, entry);
			}
		}

		sortImageList(rdrList);

		// Filter for "best" version.
		List bestRdrs = getBestRdrsViaMer(rdrList);
		// Remove the source product itself.
		if (bestRdrs.contains(edrFile)) bestRdrs.remove(edrFile);
		return bestRdrs;
	}
	
	protected String createRdrWildcardExpression(String filename, boolean matchEye) {
		filename = extractFilename(filename);
		if (isProductNameFormatted(filename)) {
			;
		} else {
			throw new IllegalArgumentException(
					className_ + "::createRdrPattern(): " + "File name is not of the write format.  Cannot continue.");
		}

		String typeWildcard = "*";
		String eyeWildcard = "*";
		String whoWildcard = "*";
		String versionWildcard = "*";
		String extensionWildcard = "*";

		// Indexes 5-7 become the type wildcard, and everything from index 25 on becomes the who,
		// version and extension wildcards. The name needs at least 25 characters. For example, a
		// 27-character name yields 5 characters, "*", 15 characters, 2 characters, then "**.*".
		String part_1 = filename.substring(0, 5);
		String part_2 = filename.substring(8, 17);
		String part_3 = filename.substring(17, 23);
		String part_4;

		if (matchEye) {
			part_4 = filename.substring(23, 25);
		} else {
			// Without eye matching, index 23 becomes "*" and index 24 is kept. When eye and filter
			// are transposed, index 23 is kept and index 24 becomes "*".
			part_4 = eyeWildcard + filename.substring(24, 25);
			if (_eyeAndFilterTransposed) {
				part_4 = filename.substring(23, 24) + eyeWildcard;
			}

		}

		String patStr = part_1 + typeWildcard + part_2 + part_3 + part_4 + whoWildcard + versionWildcard
				+ "." + extensionWildcard;

		return patStr;
	}
	
	/**
	 * Gets the source product for a specified RDR filename.
	 *
	 * @param rdrPath The path to an RDR product.
	 * @return A URL containing the path entry for the Source product, if found; null otherwise.
	 */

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

		// A path that is already a source product is returned unchanged.
		if (isTypeSource(type)) return rdrPath;

		isThumb = isThumbnail(filename);
		isRaw = isNominal(filename);

		// The search starts from the tree root.
		source_path = _treeRootStr; // No reference to a cache.

		pattern = createRdrPattern(filename);

		sources = grabMatchingRdr(source_path, pattern);

		if (sources.size() == 0) {
			source = null;
		} else {
			Iterator it = sources.iterator();
			boolean done = false;

			while (!done && it.hasNext()) {
				String otherName = (String)it.next();

				String otherType = extractImageType(otherName, (short) 0);
				if (!isTypeSource(otherType)) continue;

				boolean otherThumb = isThumbnail(otherName);
				boolean otherRaw = isNominal(otherName);

				// The first source candidate with the same thumbnail and nominal flags wins. Null
				// is returned when none matches.
				if (isThumb == otherThumb && isRaw == otherRaw) {
					source = otherName;
					done = true;
				}
			}
		}

		return source;
	}
	
	/**
	 * Query the PDS "source" products for a particular sol.
	 *
	 *@param request The EdrQuery describing the constraints for the query.
	 *@return An EdrResult with the result of the query, 
	* containing filesystem order and post-processing applied to the query by this Finder.
	 *@exception FileFinderException thrown if there was a problem while processing the query.
	 *@exception IllegalArgumentException thrown if the request is invalid.
	 */

	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		int solVal = request.getSol();

		// The range check applies only when a range is defined. An out-of-range sol fails with
		// code -3027.
		if (_solRange.isRangeDefined() && !_solRange.contains(solVal))
			throw new FileFinderException("Invalid sol parameter in request: " + solVal, -3027);

		String sol = formatSol(solVal);

		// Get the "filter versions" parameter.
		boolean filterVersion = true;
		Object value = request.getParameter("filterVersions");

		if (value != null) {
			// Version filtering defaults to true, and any value whose text is not "true" turns it
			// off.
			filterVersion = Boolean.parseBoolean(value.toString());
		}

		java.util.List solEdrs = getEdrsForSol(sol, filterVersion);
		EdrResult result = null;
		result = new EdrResult(request, this, solEdrs);
		return result;
	}
	
	/**
	 * Query for RDR files that map go a set of EDRs.
	 *
	 *@param request The RdrQuery describing the constraints for the query.
	 *@return An RdrResult with the result of the query, 
	* containing filesystem order and post-processing applied to the query by this Finder.
	 *@exception FileFinderException thrown if there was a problem while processing the query.
	 *@exception IllegalArgumentException thrown if the request is invalid.
	 */

	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();

		WriteableRdrResult result = new RdrResultBase(request);
		while (it.hasNext()) {
			String firstEdr = it.next().toString();

			List rdrList = getRdrsForEdr(firstEdr);
			// The EDR heads its own group. getRdrsForEdr has already removed it, so it appears
			// once.
			rdrList.add(0, firstEdr);

			List rdrs = rdrList; // (Filtering done elsewhere!)

			result.addAllRdrs(firstEdr, rdrs, false);
		}
		return result;
	}
	
	/**
	 * Bounds 0 to 999 match the sols formatSol formats as digits.
	 */
	protected void initSolRange() { _solRange = new SolRange(0, 999, 1, true); }

	/**
	 * Formats the sol for use by a w10n.  Note that the format for the sol parameter
	* is specific to the Mars PDS mission, which uses sol numbers 0-999.<br><br>
	 * 
	 * @param sol
	 *            The solNumber.
	 * @return The formatted solNumber. Integer.MIN_VALUE sol is returned as 'N/A'.
	 * Any other sol outside the range is treated as 'UNK'.
	 */
	public String formatSol(int sol) {
		// Integer.MIN_VALUE gives "N/A". -1 and any other value outside 0 to 999 give "UNK".
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		} else if (sol == -1) {
			return "UNK";
		}

		if (sol < 0 || sol > 999) {
			return "UNK";
		}

		// Created lazily on first use. "000" pads to three digits, so 7 gives "007" and 42 gives
		// "042".
		if (_phxPdsSolFormatter == null) {
			_phxPdsSolFormatter = new DecimalFormat("000");
		}

		String solStr = _phxPdsSolFormatter.format(sol);
		return solStr;
	}
	
	public URL getRootUrl() { return _treeRootUrl; }
	
	/**
	 * Is this Finder operating against a local data store?
	 * 
	 * @return true if this is a local Finder, false otherwise.
	 */
	public boolean isLocal() {
		return false;
	}
}
