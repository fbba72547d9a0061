package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.IOException;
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
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class MslOcsAwsS3ImageFileFinder extends MslImageFileFinder {

	private final String className_ = "M20OcsAwsS3ImageFileFinder";

	public static final String PROPERTY_FAIL_ON_ERROR = "miv.m20.ocs.failonerror";

	public static final String TYPE_IDENTIFIER = "MSL_OCS_S3";

	protected final String slash = "/";
	protected final String path_entry_sol = "sol";
	protected final String path_entry_edr = "edr";
	protected final String path_entry_rdr = "rdr";
	protected final String path_entry_team = "opgs";

	/**
	 * This evaluates to "/opgs/edr/". The RDR prefix below evaluates to "/opgs/rdr/".
	 */
	protected final String path_prefix_edr = slash + path_entry_team + slash + path_entry_edr + slash;
	protected final String path_prefix_rdr = slash + path_entry_team + slash + path_entry_rdr + slash;

	protected boolean _missingDirectoryIsError = false;
	protected boolean _authenticateUser = true;

	protected DecimalFormat _odsSolFormatter;

	protected MslAwsS3Service _queryInterface;
	protected ThumbnailSelector _thumbnailSelector;

	protected boolean _doyModeEnabled;

	public static final int SOL_DOY_MIN = 1;
	public static final int SOL_DOY_MAX = 366;

	protected String _solOrDoyMarker;

	protected static final String FORMAT_SOL = "00000";
	protected static final String FORMAT_DOY = "#000";

	/**
	 * The steps run in a fixed order. Overrides are read before any query is made. testConnection
	 * uses the client that createClient has just built, and any failure stops construction.
	 */
	public MslOcsAwsS3ImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		checkOverrides();
		checkAuth();
		createClient();
		testConnection();
		_thumbnailSelector = new RemoteThumbnailSelector();
	}

	protected void createClient() throws FileFinderException {
		try {
			_queryInterface = new MslAwsS3ServiceBase(_treeRootStr);
		} catch (FileFinderException ffEx) {
			throw ffEx;
		} catch (Exception ex) {
			throw new FileFinderException(ex.getMessage(), -3010, ex);
		}
	}

	protected void testConnection() throws FileFinderException {
		try {
			_queryInterface.testConnection();
		} catch(Exception ex) {
			// Every failure, of any kind, is reported with the same message and code -3025.
			throw new FileFinderException("Unable to create a connection to the S3 source", -3025);
		}
	}

	/**
	 *  To be overridden in child class in order to test the provided authentication information
	 *  with the services this class will connect to.
	 */
	protected void checkAuth() throws FileFinderException {
		return;
	}

	/**
	 *  Check if the user has set the fail-on-error property in the JVM instance,
	 *  and if so, use it for the missing-directory handling.
	 */
	protected void checkOverrides() {
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (val != null &&
			!val.equals("")) {
			// Boolean.parseBoolean gives true only for "true", in any case. Any other non-empty
			// value sets the flag to false. An unset or empty property keeps the default.
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}

		return;
	}

	/**
	 * Retrieves the type of this particular FileFinder
	 *
	 * @return TYPE_IDENTIFIER
	 */
	@Override
	public String getType() { return TYPE_IDENTIFIER; }

	/**
	 * In this case, extracts the substring after the last '/' in the path
	 *
	 * @param path  A path of the expected format as a string.
	 * @return the extracted filename
	 */
	@Override
	public String extractFilename(String path) {
		// A path without a slash is returned whole. A path ending in a slash gives an empty name.
		String filename = path;
		int index = path.lastIndexOf(slash);
		if (index != -1) {
			filename = path.substring(index+1);
			if (filename == null) {
				filename = path;
			}
		}
		return filename;
	}

	/**
	 * Queries the paths provided for the given sol, and gets all EDRs found there.
	 * If filterVersion == true, only return the highest version of a given product.
	 *
	 * @param sol the sol for the EDRs to find
	 * @param filterVersion if true, return only the highest version of all the EDRs found
	 * @return a List containing the locations of all found edrs.
	 */
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
		List edrList = null;
		String filename;
		Pattern edrPattern;
		String[] instrTypes;

		filename = null;
		edrPattern = getEdrPattern();
		edrList = new Vector();
		instrTypes = getInstrumentTypes();
		String queryPaths[] = _queryInterface.getEdrQueryPaths(sol, instrTypes);

		for (int i=0; i < queryPaths.length; i++) {
			List<FileResource> listContents = null;
			String queryPath = queryPaths[i];
			try {
				listContents = _queryInterface.queryFiles(queryPath);
			} catch (IOException ioEx) {
				// With fail-on-error set, one unreadable query path aborts the whole sol.
				// Otherwise the path is logged and skipped, so the result may be partial.
				if (_missingDirectoryIsError) {
					throw new FileFinderException("Error occurred while querying  '" + queryPath + "'.  Cannot proceed.", -3008);
				}
				System.err.println("Error occurred while querying: " + queryPath);
				ioEx.printStackTrace();
				listContents = null;
			}
			if (listContents != null) {
				int contentsCount = listContents.size();
				for  (int n=0; n < contentsCount; n++) {
					FileResource potentialProduct = listContents.get(n);
					filename = potentialProduct.getName();
					Matcher matcher = edrPattern.matcher(filename);
					if (matcher.matches()) {
						String category = null;
						try {
							category = extractInstrumentCategory(filename);
						} catch (IllegalArgumentException iaEx) {
							category = null;
						}
						if (category != null) {
							// Only products whose image type counts as a source are kept. Names
							// that fail the pattern or the category extraction are skipped rather
							// than raised.
							String type = extractImageType(filename, (short) 0);
							if (isTypeSource(type) == true) {
								edrList.add(potentialProduct.getLocation());
							}
						}
					}
				}
			}
		}
		if (filterVersion) {
			// The same highest-version filter used for RDRs is applied to the EDR list.
			edrList = getBestRdrs(edrList);
		}
		return edrList;
	}

	/**
	 * Finds the RDRs that belong to the given EDR.
	 *
	 * @param edrFile full "relative-to-FileFinder-root" path to the EDR product
	 * @return a list of FileFinder-root-relative paths of all the RDR files found
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {
		List workingRdrList = new Vector();
		List initialRdrList = new Vector();
		String instrument = extractInstrumentCategory(edrFile);
		extractImageType(edrFile, (short) 0);
		boolean sourceThumb = isThumbnail(edrFile);
		isNominal(edrFile);

		int queryparamIndex = edrFile.indexOf("?");
		// The query string is removed only after the instrument and thumbnail flag are read from
		// the full string. The RDR pattern, sol parsing and the final self-removal then all see
		// the bare path.
		if (queryparamIndex != -1) { 
			String edrFileWithoutParam = edrFile.substring(0, queryparamIndex); 
			edrFile = edrFileWithoutParam;
 		}
		Pattern pattern = null;
		// Without an instrument category no RDR pattern can be built, so the request is rejected.
		if (instrument == null) {
			throw new IllegalArgumentException(className_ +
					"::getRdrs(): " + "Could not extract the" +
					" instrument type from edr path '" + edrFile + "'.");
		}

		pattern = createRdrPattern(edrFile);
		String wildcardPattern = createRdrWildcardExpression(edrFile, true);
		String solOrDoyDir = slash + _solOrDoyMarker + slash;
		int index = edrFile.lastIndexOf(solOrDoyDir);
		if (index == -1) {
			String solOrDoy = _doyModeEnabled ? "doy" : "sol";
			throw new IllegalArgumentException(className_ +
					":;getRdrs(): " + "Could not extract the" +
					" " + solOrDoy + " from edr path '" + edrFile + "'.");
		}

		String partA = edrFile.substring(index+solOrDoyDir.length());
		index = partA.indexOf(slash);
		// The EDR path must contain another directory after the sol or DOY directory. For example,
		// ".../sol/00123/opgs/..." gives "00123". Without a later slash, indexOf returns -1 and
		// substring throws.
		String solOrDoyStr = partA.substring(0, index);
		String queryPaths[] = null;

		queryPaths = _queryInterface.getRdrQueryPaths(edrFile, solOrDoyStr, instrument, wildcardPattern);

		for (int i=0; i < queryPaths.length; i++) {
			String queryPath = queryPaths[i];
			List<FileResource> listContents = null;

			try {
				listContents = _queryInterface.queryFiles(queryPath);
			} catch (IOException ioEx) {
				// Any query failure here throws -3008, whatever the fail-on-error property says.
				// This differs from the EDR listing.
				throw (new FileFinderException("Error occurred while querying " +
						 " '" + queryPath + "'.  Cannot proceed.", -3008));
			}
			if (listContents == null) {
				listContents = new ArrayList();
			}

			int contentsCount = listContents.size();
			for  (int n=0; n < contentsCount; n++) {
				FileResource potentialProduct = listContents.get(n);
				String filename = potentialProduct.getName();
				Matcher matcher = pattern.matcher(filename);
				if (matcher.matches()) {
					String category = null;
					try {
						category = extractInstrumentCategory(filename);
					} catch (IllegalArgumentException iaEx) {
						category = null;
					}
					if (category != null) {
						initialRdrList.add(potentialProduct.getLocation());
					}
				}
			}
		}

		// Check if the source EDR is a thumbnail, and see if the matched
		// RDRs are all also thumbnails.  Only grab the correct ones that match
		// the source EDR.
		for (Iterator it = initialRdrList.iterator(); it.hasNext();) {
			String entry = (String) it.next();
			extractImageType(entry, (short) 1);
			boolean rdrThumb = isThumbnail(entry);
			// A thumbnail EDR keeps only thumbnail RDRs, and a full-size EDR only full-size ones.
			if (rdrThumb == sourceThumb) {
				workingRdrList.add(entry);
			}
		}

		// Move the RDRs of a source type to the front of the list.
		int size = workingRdrList.size();
		// Removing entry i and reinserting it at index 0 leaves every later entry at its old
		// index, so the loop still visits each entry once. Source-type RDRs end up at the front in
		// reverse order of discovery.
		for (int i=0; i < size; i++) {
			String entry = (String)workingRdrList.get(i);
			String rdrType = extractImageType(entry, (short) 1);
			if (isTypeSource(rdrType) == true) {
				workingRdrList.remove(i);
				workingRdrList.add(0, entry);
			}
		}

		// Final pass: sort, and then get most up-to-date version of RDR
		sortImageList(workingRdrList);
		List finalRdrList = getBestRdrs(workingRdrList);
		// queryRdrs puts the EDR at the head of this list itself, so it is removed here to avoid
		// listing it twice.
		if (finalRdrList.contains(edrFile)) {
			finalRdrList.remove(edrFile);
		}

		return finalRdrList;
	}

	/**
	 * Removes some of the variation of the RDR/EDR pair pattern to create a pattern that should
	 * match all applicable pairs for the expected format.
	 * @param filename  An EDR filename of the expected format as a string.
	 * @return A GlobPattern pattern string that should match all applicable RDRs which
	 * should match the expected format.
	 */
	protected String createRdrGlobExpression(String filename) {
		String result = null;
		// Only taking the substring at the end, so we don't need to worry if the
		// given string is a filename, or a path.
		filename = extractFilename(filename);
		// Characters 0-1, 4-18, 23 and 26-41 are kept, and the rest become "*". A filename shorter
		// than 42 characters makes substring throw.
		result = filename.substring(0,2) + "*" + filename.substring(4,19) + "*"
				+ filename.substring(23,24) + "*" + filename.substring(26,42) + "*";
		return result;
	}

	/**
	 * Removes some of the variation of the RDR/EDR pair pattern to create a pattern that should
	 * match all applicable pairs for the expected format.
	 *
	 * @param filename  An EDR filename of the expected format as a string.
	 * @param matchEye if the eye is not needed for lookup, false can be passed.  Only applies for stereo instruments.
	 * @return A wildcard pattern string that should match all applicable RDRs which
	 * should match the expected format.
	 */
	protected String createRdrWildcardExpression(String filename, boolean matchEye) {
		// Only taking the substring at the end, so we don't need to worry if the
		// given string is a filename, or a path.
		filename = extractFilename(filename);
		if (isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException(className_ +
					"::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
		}
		String instrumentCat = extractInstrumentCategory(filename);
		boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
		boolean startsWithDifferentLetter = instrumentCat == "mhli";  // i.e., H  instead of L/R etc.

		// With matchEye, the '?' in stereoWildcard becomes the EDR's second character. For
		// example, "NLB..." gives "N[LASG]", which keeps that eye. Without matchEye, any eye
		// letter in "[LRASG]" matches.
		String eyeWildcard = "[LRASG]";
		String stereoWildcard = "[?ASG]";
		boolean preserveEye = matchEye || !isInstrumentStereo;
		String part_1;
		if (!isInstrumentStereo) {
			part_1 = filename.substring(0,2);
		} else
		if (startsWithDifferentLetter) {		 
			part_1 = "((MH)|(HG)|(HA)|(HS))";
		} else {
			if (matchEye) {
				String myStereoWildcard = stereoWildcard.replace('?', filename.charAt(1));
				part_1 = filename.substring(0,1); 
				part_1 = part_1 + myStereoWildcard;
			} else {				
				part_1 = filename.substring(0,1);
				part_1 = part_1 + eyeWildcard;
				}
		}
		// Characters 4-12 and 17-33 are kept verbatim, so the filename needs at least 34
		// characters. Characters 2-3 (1-3 for stereo) and 13-16 become wildcards, and the name
		// ends in "*.*".
		String part_2 = filename.substring(4,13);
		String part_3 = filename.substring(17,34);

		StringBuffer buffer = new StringBuffer();
		buffer.append(part_1).append("*")
		.append(part_2).append("*")
		.append(part_3).append("*")
		.append(".")
		.append("*")
		;
		return (buffer.toString());
	}

	/**
	 * Checks the filename for its RDR-ness and then grabs all products sharing the same filename
	 * minus product size, and returns the first matching source product, since we don't want to
	 * return an RDR AND its corresponding EDR in the same result.
	 *
	 * @param rdrPath  Relative-to-FileFinder-root path to the RDR product we are inquiring about
	 * @return the EDR if it exists, or null, if not
	 */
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
		// A product that is already of a source type is its own source.
		if (isTypeSource(type) == true) {
			return rdrPath;
		}
		isThumb = isThumbnail(filename);
		isRaw = isNominal(filename);
		source_path = _treeRootStr;

		pattern = createRdrPattern(filename);
		// Candidates are searched from the tree root. The first source-type candidate with the
		// same thumbnail and nominal flags wins. If none match, the result is null.
		sources = grabMatchingRdr(source_path, pattern);
		if (sources.size() == 0) {
			source = null;
		} else {
			Iterator it = sources.iterator();
			boolean done = false;
			while (!done && it.hasNext()) {
				String otherName = (String) it.next();
				String otherType = extractImageType(otherName, (short) 0);
				if (isTypeSource(otherType) == false) {
					continue;
				}
				boolean otherThumb = isThumbnail(otherName);
				boolean otherRaw = isNominal(otherName);
				// In OCS, only Raw and Thumbnail count here.
				if (!(isThumb == otherThumb && isRaw == otherRaw)) {
					continue;
				}
				source = otherName;
				done = true;
			}
		}
		return source;
	}

	/**
	 * Queries the file tree and locates all the EDRs for a particular sol.  This method re-
	 * formats the sol as appropriate, and then passes it on to getEdrsForSol.
	 *
	 * @param request  The request containing the sol in question, and whether to include version history (highest version only vs. all versions)
	 * @return a Collection of type 'FileResource's containing the found EDRs
	 * @see jpl.mipl.mars.viewer.api.EdrQuery
	 * @see jpl.mipl.mars.viewer.api.FileResource
	 */
	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		int solVal = request.getSol();
		// The range check applies only when a range is defined. An out-of-range sol is rejected
		// with -3027 before any query is made.
		if (_solRange.isRangeDefined() &&
		    _solRange.contains(solVal) == false) {
			throw new FileFinderException("Invalid sol parameter in request: " + solVal,
			                               -3027);
		}
		String sol = formatSol(solVal);
		boolean filterVersion = true;
		// Version filtering is on unless the request passes "filterVersions". Any value other than
		// "true" turns it off.
		Object value = request.getParameter("filterVersions");
		if (value != null) {
			filterVersion = Boolean.parseBoolean(value.toString());
		}
		List solEdrs = getEdrsForSol(sol, filterVersion);
		EdrResult result = new EdrResult(request, this, solEdrs);
		return result;
	}

	/**
	 * Queries the file tree and locates all the RDRs for a particular group of EDRs.
	 *
	 * @param request  The request containing the group of EDRs
	 * @return an RdrResultBase containing the found EDRs and RDRs mapped to each other.
	 * @see jpl.mipl.mars.viewer.api.RdrQuery
	 * @see jpl.mipl.mars.viewer.api.FileResource
	 */
	@Override
	public RdrResult queryRdrs(RdrQuery request)  throws FileFinderException {
		EdrGroup group = request.getEdrGroup();
		// Each EDR is mapped to a list that starts with the EDR itself, followed by its best RDR
		// versions.
		Iterator it = group.iterator();
		WriteableRdrResult result = new RdrResultBase(request);
		while (it.hasNext()) {
			String edrFile = (String) it.next().toString();
			List rdrList = getRdrsForEdr(edrFile);
			// The EDR goes at the head of its own RDR list.
			rdrList.add(0, edrFile);
			List rdrs = rdrList;
			result.addAllRdrs(edrFile, rdrs, false);
		}
		return result;
	}

	protected void determineIfSolOrDoy() {
		_doyModeEnabled = false;
		_solOrDoyMarker = path_entry_sol;

		String treeRoot = _treeRootStr;
		// Trailing slashes are removed first, so ".../2021/" is treated like ".../2021". That root
		// turns on DOY mode and uses "2021" as the directory marker in product paths.
		while (treeRoot.endsWith(slash)) {
			treeRoot = treeRoot.substring(0, treeRoot.length() - 1);
		}
		// A numeric last directory in the tree root means DOY mode.
		int lastIndex = treeRoot.lastIndexOf(slash);
		if (lastIndex != -1) {
			String parentDirOnly = treeRoot.substring(lastIndex + 1);
			boolean solIsReallyANumber = false;
			try {
				Integer.parseInt(parentDirOnly);
				solIsReallyANumber = true;
			} catch (NumberFormatException nfEx) {
				solIsReallyANumber = false;
			}
			if (solIsReallyANumber) {
				_doyModeEnabled = true;
				_solOrDoyMarker = parentDirOnly;
			}
		}
	}

	/**
	 * Sets the value of the solRange, which would be 0 through 99999, or SOL_DOY_MIN through SOL_DOY_MAX
	 */
	@Override
	protected void initSolRange() {
		determineIfSolOrDoy();
		// The DOY range is 1 to 366. Otherwise sols run from 0 to 99999, matching the five-digit
		// FORMAT_SOL.
		_solRange = _doyModeEnabled ? new SolRange(SOL_DOY_MIN, SOL_DOY_MAX, 1, true, "DOY", "DOY", "Day of Year") :
			new SolRange(0, 99999, 1, true);
	}

	/**
	 * Formats the sol or DOY given in the input argument.  (References to sol or solNum throughout
	 * the code will also refer to DOY, in the general case.)
	 *
	 * @param sol the sol number to be formatted
	 * @return the DOY as a 3-digit string padded with leading zeroes if necessary.
	 * Also, if the given number is out of range, returns 'UNK'
	 */
	public String formatSolDoy(int sol) {

		// Integer.MIN_VALUE and -1 act as markers for "not applicable" and "unknown". Values
		// outside 1-366 also give "UNK".
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}
		if (sol == -1) {
			return "UNK";
		}
		if (sol < SOL_DOY_MIN || sol > SOL_DOY_MAX) {
			return "UNK";
		}

		if (_odsSolFormatter == null) {
			_odsSolFormatter = new DecimalFormat("#000");
		}
		// Values are padded to three digits. For example, 7 gives "007" and 123 gives "123".
		String solStr = _odsSolFormatter.format(sol);

		return solStr;
	}

	@Override
	public String formatSol(int sol) {

		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}
		if (sol == -1) {
			return "UNK";
		}

		// In DOY mode the 1-366 limits and the three-digit format apply instead.
		if (_doyModeEnabled) {
			return formatSolDoy(sol);
		}

		if (sol < 0 || sol > 99999) {
			return "UNK";
		}

		if (_odsSolFormatter == null) {
			_odsSolFormatter = new DecimalFormat(FORMAT_SOL);
		}
		// Values are padded to five digits. For example, 42 gives "00042".
		String solStr = _odsSolFormatter.format(sol);

		return solStr;
	}

	/**
	 * Given an EDR file path and a list of other EDR file paths, return the path of a thumbnail to be used
	 * for the entry, in any GUI representing the entry.  Local paths are handled by the parent class,
	 * remote ones by the thumbnail selector.
	 *
	 * @param edrPath the EDR for which a Thumbnail is sought
	 * @param searchList the entire group in which the EDR sits
	 *
	 * @return the expected location of the Thumbnail
	 */
	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {
		// Local paths use the parent's lookup. All other paths go through the remote thumbnail
		// selector.
		if (FileResourceUtils.isLocal(edrPath)) {
			return super.getEdrThumbnail(edrPath, searchList);
		} else {
			return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
		}
	}

	@Override
	public boolean isLocal() {
		return false;
	}

}
