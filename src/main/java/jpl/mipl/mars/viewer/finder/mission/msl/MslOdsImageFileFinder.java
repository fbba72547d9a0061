package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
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
 * MslOdsImageFileFinder - file finder for the MSL ODS (opgs) directory layout.
 * 
 */
public class MslOdsImageFileFinder extends MslImageFileFinder {
	// Identify the class name for general error handling
	private final String className_ = "MslOdsImageFileFinder";

	/**
	 * This property may be used to determine whether a problem in locating a source or support directory will invoke an
	 * exception, or simply be reported with an error message. The default is to simply report it but continue.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";

	/**
	 * Ods identifier
	 */
	public static final String TYPE_IDENTIFIER = "MSL_ODS";

	protected final String slash = File.separator,
			path_prefix_edr = slash + "opgs" + slash + "edr" + slash,
			path_prefix_rdr = slash + "opgs" + slash + "rdr" + slash;

	// If true, a missing or wrong directory raises an exception instead of a warning
	protected boolean _missingDirectoryIsError = false;

	/**
	 * The constructor.  Passes the root to the superclass, applies configuration overrides and sets up the
	 * mesh framework.
	 * @param newRoot
	 * @throws FileFinderException
	 */
	public MslOdsImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		// The property is read once, after the superclass is built, so later changes to it have no
		// effect on this instance.
		this.checkOverrides();
		_meshFramework = new MslOpgsMeshFramework();
	}

	/**
	 * Check for configuration overrides.
	 */
	protected void checkOverrides() {
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (val == null || val.equals("")) {
			return;
		}
		// parseBoolean gives true only for "true" in any case, so any other non-empty value turns
		// strict mode off.
		boolean bVal = Boolean.parseBoolean(val);
		_missingDirectoryIsError = bVal;
		return;
	}
	
	/*
	 * (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.FileFinder#getType()
	 */
	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	/**
	 * Gets the list of edr file paths for the input sol value. Only source products are included; the list is
	 * filtered by versions if requested.
	 * 
	 * @param sol
	 *            The five-digit sol-string, with leading zeros, from a nominal MSL image naming-convention.
	 * @param filterVersion
	 *            If true, include only the best versions of the products.
	 * @return
	 * @throws FileFinderException
	 */
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
		// sub-path to the dbase is up to and including the 'edr' directory of the sol
		String path_edr_str = null;
		File path_edr = null;
		String filename = null;
		List<String> matchList = null;
		List edrList = new Vector();
		// For example, sol "00123" gives root + "/00123/opgs/edr/" on a system using '/'.
		String path_base_str = _treeRootStr + slash + sol + path_prefix_edr;
		File path_base = new File(path_base_str).getAbsoluteFile();
		if (path_base.exists()) {
			// Look for all files that match the nominal filename format:
			String[] instrTypes = getInstrumentTypes(); // MSL-specific method
			for (int i = 0; i < instrTypes.length; i++) {
				path_edr_str = path_base_str + instrTypes[i] + File.separator;
				// Check the existence of the path - skip if it doesn't exist
				// However, don't throw because we want
				// to check all subdirectories:
				path_edr = new File(path_edr_str).getAbsoluteFile();
				// A missing instrument directory is always skipped, even in strict mode;
				// strictness applies only to the sol base path.
				if (!path_edr.exists()) {
					continue;
				}
				// Else, it exists:
				String edrRegex = this.getEdrRegex();
				// Search for the specific regex that identifies the image
				// filename within the search path:
				matchList = _directorySearcher.searchRegex(path_edr, edrRegex);
				
				Iterator<String> it = matchList.iterator();
				String category = null;
				while (it.hasNext()) {
					filename = it.next();
					// Only add if is a source product:
					category = null;
					// Extraction of the instrument category may fail:
					try {
						category = this.extractInstrumentCategory(filename);
					} catch (IllegalArgumentException iaEx) {
						// instrument not found
						category = null;
					}
					// Files whose instrument category cannot be extracted are left out, not
					// reported.
					if (category == null) {
						// TODO: log the fact that instrument category is null
						continue;
					}
					String type = this.extractImageType(filename, (short) 0);
					if (this.isTypeSource(type)) {
						String filepath = path_edr_str + filename;
						// Collapse each run of forward slashes, then each run of backslashes, into
						// one, e.g. "a//b" becomes "a/b".
						filepath = filepath.replaceAll("/++", "/");
						filepath = filepath.replaceAll("\\\\++", "\\\\");
						edrList.add(filepath);
					}
				}
			}
		} else {
			// Check the property to see if we should be strict about this:
			if (this._missingDirectoryIsError) {
				throw new FileFinderException("Path base '" + path_base_str + " does not exist.  Cannot proceed.",
						-3011);
			}
		}

		if (filterVersion) {
			// The version filter is the same one used for rdrs; without it every version of each
			// edr is returned.
			edrList = this.getBestRdrs(edrList);
		}
		return edrList;
	}

	/**
	 * Gets the list of derived/enhanced/mosaic RDRs for the passed name of the edr file. The list is filtered to the
	 * best versions and excludes the edr itself.
	 * 
	 * @param edrFile
	 *            An edr full file spec string
	 * @return
	 * @throws FileFinderException
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();
		// get instrument type and source properties
		String instrument = this.extractInstrumentCategory(edrFile);
		this.extractImageType(edrFile, (short) 0);
		boolean sourceThumb = this.isThumbnail(edrFile);
		isNominal(edrFile);
		Pattern pattern = null;
		if (instrument == null) {
			throw new IllegalArgumentException("MslOdsImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '"
					+ edrFile + "'.");
		}

		pattern = this.createRdrPattern(edrFile);
		

		//
		// Now, it looks like any file which matches the regex potentially will have to be checked
		// for relationships. That is, for example, the replaceFormat() methods cannot take a string
		// name alone and reconstruct derivatives from that. So, we have to match and filter later.
		// Now work backwards. First - build the path to the search directory
		// for this product:
		File edrFileFile = new File(edrFile);
		// Start at the instrument directory of the edr
		File parent = edrFileFile.getParentFile();
		// Walk up three levels, e.g. root/00123/opgs/edr/ncam/file gives root/00123/opgs, the
		// directory holding both 'edr' and 'rdr'.
		if (parent != null) {
			// point to 'edr'
			parent = parent.getParentFile();
			if (parent != null) {
				// Now, point to the directory holding 'edr' and 'rdr':
				parent = parent.getParentFile();
			}
		}
		// Either null check above leaves parent null, so an edr less than three levels deep always
		// ends here.
		if (parent == null) {
			// whoops - edr is shy at least two directories:
			throw new FileFinderException("MslOdsImageFileFinder::getRdrs(): Missing a parent directory!", -3011);
		}

		String edrSearchDirStr = parent + slash + "edr" + slash + instrument + slash;
		String rdrSearchDirStr = parent + slash + "rdr" + slash + instrument + slash;
		String[] searchDirStrs = new String[2];
		searchDirStrs[0] = edrSearchDirStr;
		searchDirStrs[1] = rdrSearchDirStr;
		for (int i = 0; i < searchDirStrs.length; i++) {
			String curSearchDirStr = searchDirStrs[i];
			File searchDir = new File(curSearchDirStr);
			if (!searchDir.exists()) {
				if (this._missingDirectoryIsError) {
					throw new FileFinderException("MslOdsImageFileFinder::getRdrs(): Could not find rdr directory:\n"
							+ searchDir.getAbsolutePath(), -3011);
				}
				// Just a warning:
				System.err.println("Warning: File finder '" + this.getType() + "' could not find rdr directory: \n" + searchDir.getAbsolutePath());
				continue;
			}
			// Else, found it - handled now by situation in which we want to ignore missing/wrong dirs:
			if (!searchDir.isDirectory()) {
				if (this._missingDirectoryIsError) {
					throw new FileFinderException("MslOdsImageFileFinder::getRdrs(): Expected directory but found a file:\n"
							+ searchDir.getAbsolutePath(), -3011);
				}
				// Just a warning:
				System.err.println("Warning: File finder '" + this.getType() + "' found file but expected directory:\n" + searchDir.getAbsolutePath());
				// This returns the list while it is still empty, so results already grabbed from
				// the edr directory are dropped, not returned.
				return rdrList;
				
			}
			// Yes, it is a directory, and not a file...
			List curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);
			if (curGrabbedRdrs != null && !curGrabbedRdrs.isEmpty()) {
				grabbedRdrs.addAll(curGrabbedRdrs);
			}
		}
		

		Iterator it = grabbedRdrs.iterator();
		while (it.hasNext()) {
			String entry = (String) it.next();
			entry = entry.replaceAll("/++", "/");
			entry = entry.replaceAll("\\\\++", "\\\\");
			this.extractImageType(entry, (short) 1);
			boolean rdrThumb = this.isThumbnail(entry);
			// Thumbnails only relate to thumbnails and full-size images only to full-size ones, so
			// a mismatch here is never listed.
			if (rdrThumb != sourceThumb) {
				continue; // no mixing thumbnails with non-thumbnails
			}
			rdrList.add(entry);
		}

		// Sort the entries 'to taste'
		int size = rdrList.size();
		// Moving a source entry to the front keeps the list size unchanged and shifts only
		// already-visited entries, so index i+1 still reaches the next unvisited entry.
		for (int i = 0; i < size; i++) {
			String entry = (String) rdrList.get(i);
			String rdrType = this.extractImageType(entry, (short) 1);
			if (isTypeSource(rdrType)) {
				rdrList.remove(i); // pull it out and put at front
				rdrList.add(0, entry);
			}
		}

		// Keep only the best versions and sort them:
		List bestRdrs = this.getBestRdrs(rdrList);
		this.sortImageList(bestRdrs);

		// Remove entry that matches the source:
		if (bestRdrs.contains(edrFile)) {
			bestRdrs.remove(edrFile);
		}
		return bestRdrs;
	}

	/**
	 * Finds the source product for the given rdr path.
	 * 
	 * @param rdrPath
	 *            The filespec of a derived/mosaic image for which its source is being sought.
	 * @return
	 * @throws FileFinderException
	 */
	@Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException {
		String source_path = null, type = null, instr = null, sol = null, filename = null;
		boolean isRaw = false, isThumb = false;
		List sources = null;
		Pattern pattern = null;
		String source = null;

		filename = this.extractFilename(rdrPath);
		instr = this.extractInstrument(rdrPath, (short) 1);	
		type = this.extractImageType(rdrPath, (short) 1);
		if (this.isTypeSource(type)) {
			// obvious no-op is an inquiry about an edr:
			return rdrPath;
		}
		isThumb = this.isThumbnail(filename);
		isRaw = this.isNominal(filename);
		// Get the path prefix:
		source_path = _treeRootStr;

		pattern = createRdrPattern(filename);
		// The search starts at the tree root rather than a sol directory, so matches may come from
		// any sol or site.
		sources = grabMatchingRdr(source_path, pattern);
		if (sources.size() == 0) {
			source = null;
		} else {
			// A given derivative has a unique source for any given instrument,
			// but could be in multiple time and
			// path directories. For example, a rad may exist in a site\segment.
			// And also directly in a site.
			// So, while we can't just take a path-alphabetical sort, it still
			// is usually safe to take
			// the earliest (a poor heuristic for the latest).
			// get the source entries that don't match on the thumbnail or not
			// thumbnail ...
			// a mismatch might result in returning the full-size source
			// instead of the thumbnail source,
			// for example:
			Iterator it = sources.iterator();
			boolean done = false;
			while (!done && it.hasNext()) {
				String otherName = (String) it.next();
				String otherType = this.extractImageType(otherName, (short) 0); // usual edr file conventions
				if (!isTypeSource(otherType)) {
					continue; // ignore the non-source derivatives
				}
				boolean otherThumb = isThumbnail(otherName);
				boolean otherRaw = isNominal(otherName);
				// Only the first source entry whose thumbnail and nominal flags both match is
				// kept; if none match, null is returned.
				if (isThumb == otherThumb && isRaw == otherRaw) {
					source = otherName;
					done = true;
				}
			}
		}
		return source;
	}

	/**
	 * Returns the edrs for the sol of the request.
	 * 
	 * @param request
	 * @return
	 * @throws FileFinderException
	 */
	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		int solVal = request.getSol();
		// Sols are checked only when a range is defined; otherwise out-of-range sols reach
		// formatSol and become "UNK".
		if (_solRange.isRangeDefined()) {
			if (!_solRange.contains(solVal)) {
				throw new FileFinderException("Invalid sol parameter in request: " + solVal,
						-3027);
			}
		}
		String sol = formatSol(solVal);
		boolean filterVersion = true;
		Object value = request.getParameter("filterVersions");
		// Filtering stays on unless the parameter is given; then any value other than "true" turns
		// it off.
		if (value != null) {
			filterVersion = Boolean.parseBoolean(value.toString());
		}
		List solEdrs = getEdrsForSol(sol, filterVersion);
		List edrs = removeRedundantSlashes(solEdrs);
		EdrResult result = new EdrResult(request, this, edrs);
		return result;
	}

	/**
	 * Returns, for each edr of the request's group, the edr followed by its rdrs.
	 * 
	 * @param request
	 * @return
	 * @throws FileFinderException
	 */
	@Override
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();

		WriteableRdrResult result = new RdrResultBase(request);
		while (it.hasNext()) {
			String edrFile = it.next().toString();
			List rdrList = this.getRdrsForEdr(edrFile);
			// mimic the fsfinder to have the new rdr (edr) list start with the
			// edr itself:
			rdrList.add(0, edrFile);
			List rdrs = removeRedundantSlashes(rdrList);
			result.addAllRdrs(edrFile, rdrs, false);
		}
		return result;
	}

	/**
	 * Sets the valid sol range to 0 - 99999.
	 */
	@Override
	protected void initSolRange() {
		// This range matches the five digits that formatSol can produce.
		_solRange = new SolRange(0, 99999, 1, true);
	}

	protected DecimalFormat _odsSolFormatter;

	/**
	 * Returns the string format of the sol: a five-character version of the sol with leading zeros for sols
	 * from 0 to 99999, "N/A" for the undefined sol and "UNK" otherwise.
	 * 
	 * @return
	 */
	@Override
	public String formatSol(int sol) {
		// Integer.MIN_VALUE is tested first, since it would otherwise fall into the negative-value
		// case below.
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}
		// -1 and any value outside 0 to 99999 both give "UNK", so the two cannot be told apart
		// from the result.
		if (sol == -1) {
			return "UNK";
		}
		if (sol < 0 || sol > 99999) {
			return "UNK";
		}
		if (_odsSolFormatter == null) {
			_odsSolFormatter = new DecimalFormat("00000");
		}
		// The "00000" pattern pads with leading zeros, e.g. 123 becomes "00123" and 99999 stays
		// "99999".
		String solStr = _odsSolFormatter.format(sol);
		return solStr;
	}

}
