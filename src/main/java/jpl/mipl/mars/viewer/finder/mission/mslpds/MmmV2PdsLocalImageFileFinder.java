/*
 * Finds MSL image label files in a locally stored PDS tree and links derived products to their
 * source products. The constructor reads a system property that decides whether a missing or
 * non-directory search folder throws or only warns, then caches the instrument folder names found
 * under the root. queryEdrs checks and formats the sol, and getEdrsForSol scans each instrument
 * folder's DATA/RDR/SURFACE/<sol> directory for source-type labels. queryRdrs calls getRdrsForEdr
 * for each group member, which matches siblings in the source's own directory against a regex
 * built by getRegex. getSourceProductPath works the other way, returning the first source-type
 * sibling whose thumbnail and nominal flags agree.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.File;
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
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * MSL Multimission Mars Viewer (3MV) File Finder Detects and reads MSL image
 * products from a locally stored Malin PDS file tree.
 */
public class MmmV2PdsLocalImageFileFinder extends MmmV2PdsImageFileFinder {

	private final String className_ = "MslMmmV2PdsLocalImageFileFinder";

	/**
	 * System property for controlling whether the create will fail if a
	 * directory is not found or found but the expected file is not there.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmmm.pdslocal.failonerror";

	public static final String TYPE_IDENTIFIER = "MSL_MALIN_PDS_LOCAL";

	/**
	 * Platform separator, so the paths built here use native separators.
	 */
	protected final String slash = File.separator;

	/**
	 * searchPath adds its own separator before this prefix, so built paths hold a doubled
	 * separator (root/dir//DATA/...) until they pass through removeRedundantSlashes.
	 */
	protected final String path_prefix_rdr = slash + "DATA" + slash + "RDR"
			+ slash + "SURFACE";

	/**
	 * False by default: a missing or wrong-type directory is reported on stderr and skipped
	 * instead of throwing.
	 */
	protected boolean _missingDirectoryIsError = false;

	/**
	 * Created lazily on the first formatSol call and reused afterwards.
	 */
	protected DecimalFormat _pdsSolFormatter;

	// Instrument folder names found under the tree root
	protected MmmV2PdsLocalInstrumentPaths _instrumentPaths;

	/**
	 * Creates and initializes a new instance. Calls the parent class constructor
	 * and checks for any overrides specified in System properties.
	 * 
	 * @exception FileFinderException If problems occur during inialization of
	 *            the generator.
	 */
	public MmmV2PdsLocalImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		// Runs after super so the override is applied to a fully set up parent.
		checkOverrides();
		// The root is scanned once, here, so instrument folders created later are not searched by
		// this instance.
		_instrumentPaths = new MmmV2PdsLocalInstrumentPaths(newRoot);
		_thumbnailSelector = null;
	}

	protected void checkOverrides() {
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An unset or empty property keeps the default; any other value than "true"
		// (case-insensitive) turns the flag off through parseBoolean.
		if (val != null && !val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}
	}

	/**
	 * Returns the type of finder: {@link #TYPE_IDENTIFIER}
	 * 
	 * @return The constant {@link #TYPE_IDENTIFIER}
	 */
	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	/**
	 * Expects sol already formatted as a folder name, e.g. "0100" from formatSol, and returns full
	 * label paths of source-type products from every instrument folder.
	 */
	public List getEdrsForSol(String sol, boolean filterVersion)
			throws FileFinderException {

		String filename = null;
		String searchPath = null;
		Matcher matcher = null;
		List edrList = new Vector();
		String[] instrDirs;

		// Search each instrument folder found under the tree root
		instrDirs = _instrumentPaths.getSearchPaths();

		for (int i = 0; i < instrDirs.length; i++) {
			String curInstrDir = instrDirs[i];
			searchPath = _treeRootStr + slash + curInstrDir + slash
					+ path_prefix_rdr + slash + sol + slash;
			File searchDir = new File(searchPath);

			// A missing sol folder throws with code -3011 in strict mode; otherwise the loop moves
			// on to the next instrument folder.
			if (!searchDir.exists()) {
				if (_missingDirectoryIsError) {
					throw new FileFinderException(
							className_
									+ "::getEdrsForSol(): Could not find directory:\n"
									+ searchDir.getAbsolutePath(),
							-3011);
				}
				System.err.println("Warning: File finder '" + getType()
						+ "' could not find " + "rdr directory: \n"
						+ searchDir.getAbsolutePath());
				continue;
			}

			if (searchDir.isDirectory()) {
				// Detect label entry points and form filepath from them

				List<String> matchList = _directorySearcher.searchRegex(searchDir,
						"[0-9a-zA-Z_]{4}\\p{Alpha}{2}[0-9]{16}\\p{Alpha}\\p{Alnum}\\p{Alnum}[_]\\p{Alpha}{4}.((LBL)|(lbl))$");
				// Accepted names have 4 word characters, 2 letters, 16 digits, a letter, 2
				// alphanumerics, an underscore, 4 letters, any single character, then LBL or lbl
				// at the end.
				Iterator<String> it = matchList.iterator();
				while (it.hasNext()) {
					filename = (String) it.next();

					String category = null;
					// An IllegalArgumentException from the extractor is treated like a null
					// category, and that file is skipped.
					try {
						category = extractInstrumentCategory(filename);
					}
					catch (IllegalArgumentException iaEx) {
						category = null;
					}
					if (category == null) {
						continue;
					}
					
					String type = extractImageType(filename, (short) 0);
					// Only source-type products are collected here; derived products are found
					// later through getRdrsForEdr.
					if (isTypeSource(type)) {
						String filepath = searchPath + filename;
						filepath = removeRedundantSlashes(filepath);
						edrList.add(filepath);
					}
				}
			} else {
				// The path exists but is a regular file, handled like a missing folder.
				if (_missingDirectoryIsError) {
					throw new FileFinderException(
							className_
									+ "::getRdrs(): Expected directory but found a file:\n"
									+ searchDir.getAbsolutePath(),
							-3011);
				}
				System.err
						.println("Warning: File finder '"
								+ getType()
								+ "' found file but "
								+ "expected directory:\n"
								+ searchDir.getAbsolutePath());
				continue;
			}
		}

		if (filterVersion) {
			edrList = getBestRdrs(edrList);
		}

		return edrList;

	}

	/**
	 * Searches only the EDR's own directory, keeps matches whose thumbnail status equals the
	 * EDR's, then applies version filtering and sorting, and finally drops the EDR itself.
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();
		String instrument;
		String imageType;
		boolean sourceThumb;
		boolean sourceNominal;
		Pattern pattern = null;

		instrument = extractInstrumentCategory(edrFile);
		imageType = extractImageType(edrFile, (short) 0);
		sourceThumb = isThumbnail(edrFile);
		sourceNominal = isNominal(edrFile);

		// The extraction calls above run before this check, so a malformed path may fail inside
		// them first.
		if (instrument == null) {
			throw new IllegalArgumentException(className_
					+ ":;getRdrs(): Could not extract the instrument type from "
					+ "edr path '" + edrFile + "'.");
		}

		// getRegex throws IllegalArgumentException if the name is not a formatted product name.
		pattern = createRdrPattern(edrFile);
		File edrFileFile = new File(edrFile);
		File parent = edrFileFile.getParentFile();

		String[] searchDirStrs = { parent.getAbsolutePath() };

		for (int i = 0; i < searchDirStrs.length; i++) {
			String curSearchDirStr = searchDirStrs[i];

			File searchDir = new File(curSearchDirStr);
			if (!searchDir.exists()) {
				if (_missingDirectoryIsError) {
					throw new FileFinderException(className_
							+ "::getRdrs(): Could not find rdr directory:\n"
							+ searchDir.getAbsolutePath(),
							-3011);
				}
				System.err.println("Warning: File finder '" + getType()
						+ "' could not find " + "rdr directory: \n"
						+ searchDir.getAbsolutePath());
				// There is only one search directory, so returning here yields an empty list.
				return rdrList;
			}
			if (!searchDir.isDirectory()) {
				if (_missingDirectoryIsError) {
					throw new FileFinderException(className_
							+ "::getRdrs(): Expected directory but found a file:\n"
							+ searchDir.getAbsolutePath(),
							-3011);
				}
				System.err
						.println("Warning: File finder '"
								+ getType()
								+ "' found file but "
								+ "expected directory:\n"
								+ searchDir.getAbsolutePath());
				return rdrList;
			}

			List curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(),
					pattern);
			// A null result from grabMatchingRdr is tolerated and adds nothing.
			if (curGrabbedRdrs != null && !curGrabbedRdrs.isEmpty()) {
				grabbedRdrs.addAll(curGrabbedRdrs);
			}
		}

		Iterator it = grabbedRdrs.iterator();
		while (it.hasNext()) {
			String entry = (String) it.next();
			entry = removeRedundantSlashes(entry);

			boolean rdrThumb = isThumbnail(entry);

			// Rule out entries that do not match the thumbnail status of the
			// source
			if (rdrThumb == sourceThumb) {
				rdrList.add(entry);
			}

		}

		rdrList = getBestRdrs(rdrList);

		sortImageList(rdrList);

		// The EDR matches its own pattern; removal uses string equality, so it happens only when
		// edrFile is spelled exactly like the gathered entry.
		if (rdrList.contains(edrFile)) {
			rdrList.remove(edrFile);
		}

		return rdrList;
	}

	@Override
	public String getSourceProductPath(String rdrPath)
			throws FileFinderException {
		String source_path = null;
		String type = null;
		String instr = null;
		String sol = null;
		String filename = null;
		boolean is_raw = false;
		boolean isThumb = false;
		List sources = null;
		Pattern pattern = null;
		String source = null;

		filename = extractFilename(rdrPath);
		instr = extractInstrument(rdrPath, (short) 1);
		type = extractImageType(rdrPath, (short) 1);

		// A path that is already a source product is returned as is.
		if (isTypeSource(type)) {
			return rdrPath;
		}

		isThumb = isThumbnail(filename);
		is_raw = isNominal(filename);

		// Made absolute first so a bare relative file name still has a parent directory to search.
		source_path = new File(rdrPath).getAbsoluteFile().getParent();

		pattern = createRdrPattern(filename);
		sources = grabMatchingRdr(source_path, pattern);

		// No matching sibling gives null.
		if (sources.size() == 0) {
			source = null;
		} else {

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

				// Rule out entries that do not match the thumbnail status of
				// the source
				if (isThumb == otherThumb && is_raw == otherRaw) {
					source = otherName;
					done = true;
				}
			}
		}

		return source;
	}

	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		List solEdrs;

		String sol;
		boolean filterVersion;

		int solVal = request.getSol();
		// The range check runs only when a sol range is defined; otherwise any sol is formatted,
		// with out-of-range values becoming "UNK".
		if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
			throw new FileFinderException("Invalid sol parameter in request: "
					+ solVal, -3027);
		}

		sol = formatSol(solVal);

		// Version filtering is on unless the request sets "filterVersions"; any value other than
		// "true" turns it off.
		filterVersion = true;
		Object value = request.getParameter("filterVersions");
		if (value != null) {
			filterVersion = Boolean.parseBoolean(value.toString());
		}
		solEdrs = getEdrsForSol(sol, filterVersion);
		EdrResult result = new EdrResult(request, this, solEdrs);
		return result;
	}

	@Override
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		WriteableRdrResult result;
		List rdrList;
		List rdrs;
		EdrGroup group;

		group = request.getEdrGroup();

		Iterator it = group.iterator();
		result = new RdrResultBase(request);
		while (it.hasNext()) {
			String edrFile = it.next().toString();
			rdrList = getRdrsForEdr(edrFile);
			// The EDR is placed at index 0, so each list added to the result starts with its
			// source followed by the related products.
			rdrList.add(0, edrFile);
			rdrs = rdrList;
			result.addAllRdrs(edrFile, rdrs, false);
		}

		return result;
	}

	/**
	 * Indicates whether the "file system" represented by this generator is
	 * local.
	 * 
	 * @return True.
	 */
	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {

		if (FileResourceUtils.isLocal(edrPath)) {
			return super.getEdrThumbnail(edrPath, searchList);
		} else {

			List thumbSearchList = new ArrayList();

			// Get all thumbnails
			Iterator it = searchList.iterator();
			while (it.hasNext()) {
				String current = (String) it.next().toString();
				int sizeType = extractSizeType(current);
				// Only entries whose size type is 1 are kept as thumbnail candidates.
				if (sizeType == 1) {
					thumbSearchList.add(current);
				}
			}

			// Select thumbnails from the same instrument group and overlay
			// requirement
			String groupId = getGroupId(edrPath);
			String overlId = getOverlayId(edrPath);
			String thumbCandidate = null;

			// Both EDR ids must be non-null; among candidates only the group id is compared, the
			// first in searchList order wins, and null is returned when none match.
			if (groupId != null && overlId != null) {
				it = thumbSearchList.iterator();
				while (it.hasNext() && thumbCandidate == null) {
					String current = (String) it.next().toString();
					String curGrp = getGroupId(current);
					getOverlayId(current);
					if (groupId.equals(curGrp)) {
						thumbCandidate = current;
					}
				}
			}
			return thumbCandidate;
		}
	}

	@Override
	protected Pattern createRdrPattern(String filename, boolean matchEye) {

		String regexStr = getRegex(filename, matchEye);
		// Compiled again on every call; nothing is cached.
		Pattern pattern = Pattern.compile(regexStr);
		return pattern;

	}

	/**
	 * Builds a regex from fixed positions in the name: for a stereo instrument with matchEye
	 * false, characters 0 to 4 are copied and 5 becomes [LRNA]; 6 to 23 are copied, 24 becomes \w,
	 * 25 is copied, 26 to 29 become four letters, then comes any character and LBL or lbl.
	 */
	@Override
	public String getRegex(String filename, boolean matchEye) {

		boolean preserveEye;

		filename = extractFilename(filename);
		// The format check comes first, so the fixed-position substrings below have enough
		// characters to take.
		if (!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_
					+ "::createRdrPattern(): File name is not of the "
					+ "correct format.  Cannot continue.");
		}

		String instrumentCat = extractInstrumentCategory(filename);
		boolean isInstrumentStereo = _instrumentInfo
				.isCategoryStereo(instrumentCat);
		String procWildcard = "\\p{Alpha}{4}";
		String versionWildcard = "\\w";
		String extensionWildcard = "((LBL)|(lbl))";
		String eyeWildcard = "[LRNA]";
		// Non-stereo instruments always keep the eye character as is
		preserveEye = matchEye || !isInstrumentStereo;

		String part_1;
		if (preserveEye) {
			part_1 = filename.substring(0, 6);
		} else {
			part_1 = filename.substring(0, 5);
			part_1 += eyeWildcard;
		}
		String part_2 = filename.substring(6, 24);
		String part_3 = filename.substring(25, 26);
		String part_4 = ".";

		StringBuffer buffer = new StringBuffer();
		buffer.append(part_1);
		buffer.append(part_2);
		buffer.append(versionWildcard);
		buffer.append(part_3);
		buffer.append(procWildcard);
		buffer.append(part_4);
		buffer.append(extensionWildcard);

		return buffer.toString();

	}

	@Override
	public String formatSol(int sol) {
		String solStr = null;
		// Integer.MIN_VALUE gives "N/A"; -1 and any value outside 0..SOL_MAX give "UNK".
		if (sol == Integer.MIN_VALUE)
			return "N/A";
		else if (sol == -1)
			return "UNK";
		else if (sol < 0 || sol > MmmV2PdsImageFileFinder.SOL_MAX)
			return "UNK";
		if (_pdsSolFormatter == null) {
			_pdsSolFormatter = new DecimalFormat("0000");
		}
		// Zero-padded to at least four digits, e.g. 7 becomes "0007" and 1234 stays "1234".
		solStr = _pdsSolFormatter.format(sol);
		return solStr;
	}
}
