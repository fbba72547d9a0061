/*
 * Finds MSL PDS mosaic images on the local file system. queryEdrs checks the requested sol against
 * the sol range and formats it to five digits, then getEdrsForSol scans a "sol" directory under
 * each instrument path. It keeps files matching a fixed filename pattern whose instrument category
 * is recognized and whose type is a source type, optionally reduces them to the best versions, and
 * sorts them. queryRdrs looks for derived products beside each EDR in its own directory and lists
 * them after the EDR. The instrument paths object is built lazily from the tree root, and a system
 * property read after the base constructor decides whether a missing sol directory is an error.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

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
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicImageFileFinder;

public class MslPdsMosaicLocalImageFileFinder extends MslMosaicImageFileFinder {
	private final String className_ = "MslPdsMosaicW10nImageFileFinder";

	/**
	 * Only a non-empty value is used; it goes through Boolean.parseBoolean, so any value other
	 * than "true" in any letter case yields false.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslpdsmosaic.local.failonerror";
	
	public static final String TYPE_IDENTIFIER = "MSL_PDS_MOSAIC_LOCAL";

	protected final String slash = File.separator;

	protected final String path_entry_sol_prefix = "sol";

	/**
	 * With the default false, a missing sol directory is skipped and the search goes on with the
	 * next instrument path.
	 */
	protected boolean _missingDirectoryIsError = false;

	protected DecimalFormat _mslPdsMosSolFormatter;

	/**
	 * Shared by initSolRange and formatSol; five digits fits the "00000" pattern used for sol
	 * directory names.
	 */
	public static final int SOL_MAX = 99999;
	public static final String SOL_UNKNOWN = "UNK";

	protected MslPdsMosaicInstrumentPaths _mslPdsInstrPaths;

	/**
	 * The base constructor runs first, so the property override is applied after base setup.
	 */
	public MslPdsMosaicLocalImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
		
		checkOverrides();
	}


	/**
	 * Check environment and/or parameter overrides for settings, and use them if they are defined
	 * This is currently defined to mean missing directories are NOT errors (error value == false)
	 */

	protected void checkOverrides() {
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);

		if ((val != null) && ( ! val.equals( "") )) {
			boolean bVal = Boolean.parseBoolean(val);

			_missingDirectoryIsError = bVal;
		}
	}

	public String getType() {
		return TYPE_IDENTIFIER;
	}

	/**
	 * Code to extract the actual filename component of a filepath... just simple code
	 *
	 */

	public String extractFilename(String path) {
		String filename = path;

		// Splits on the platform separator: "/a/b/x.IMG" gives "x.IMG" on Unix, and a path with no
		// separator comes back unchanged.
		int index = path.lastIndexOf(File.separator);
		if (index != -1) {
			filename = path.substring(index+1);
			if (filename == null) {
				filename = path;
			}
		}
		return filename;
	}

	/**
	 * Creates the paths object from _treeRootStr on first use only; later calls reuse it.
	 */
	protected String[] getInstrumentPaths() {
		if (_mslPdsInstrPaths == null) {
			_mslPdsInstrPaths = new MslPdsMosaicInstrumentPaths(_treeRootStr);
		}
		return _mslPdsInstrPaths.getInstrumentPaths();
	}

	/**
	 * Returns a list of edrs for a sol.
	 *
	 */

	@SuppressWarnings("unchecked")
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
		String filename = null;
		Matcher matcher = null;
		List edrList = new Vector();
		// Called for its side effect, so that _mslPdsInstrPaths is set before it is read on the
		// next line.
		getInstrumentPaths();

		String[] edrInstrPaths = _mslPdsInstrPaths.getInstrumentPaths();

		// Accepts names made of fixed-width runs of letter, digit and underscore classes that end
		// in one of the listed image extensions, in upper or lower case.
		String edrRegex = "\\p{Alpha}[a-zA-Z_]\\p{Alpha}\\p{Alnum}{3}[a-zA-Z_][0-9a-zA-Z_]{4}[a-zA-Z_]\\p{Alnum}{3}[0-9a-zA-Z_]{3}\\p{Alnum}{3}[a-zA-Z_]\\p{Alpha}[a-zA-Z_][0-9a-zA-Z_]{4}[a-zA-Z_][0-9a-zA-Z_]{5}\\p{Alpha}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(tif)|(TIF)|(png)|(PNG))$";

		for (int i=0;i<edrInstrPaths.length;i++) {
			String curInstr = edrInstrPaths[i];

			// With root "/data", entry "MSLMOS_1XXX/DATA/" and sol "00123", this gives
			// "/data/MSLMOS_1XXX/DATA//sol00123/"; the doubled slash is removed later by
			// removeRedundantSlashes.
			String searchPath = _treeRootStr + slash + curInstr + slash + path_entry_sol_prefix + sol + slash;
			File searchDir = new File(searchPath);

			//search for files and add them to the list
			if (searchDir.isDirectory()) {

				List<String> matchList = _directorySearcher.searchRegex(searchDir, edrRegex);

				for (Iterator<String> it = matchList.iterator();it.hasNext();) {
					filename = it.next();
					String category = null;

					try {
						// An unrecognized instrument name throws, and it is handled the same way
						// as a null category: the file is skipped.
						category = extractInstrumentCategory(filename);
					} catch (IllegalArgumentException iaEx) {
						//The instrument was not recognized by name as valid.  Skip it.
						category = null;
					}
					if (category == null) {
						continue;
					}
					
					String type = extractImageType(filename, (short) 0);
					if (isTypeSource(type)) {
						String filepath = searchPath + filename;

						//get rid of the redundant slashes
						filepath = removeRedundantSlashes(filepath);

						edrList.add(filepath);
					}
				}
			} else if (_missingDirectoryIsError) {
				throw new FileFinderException("Path base '" + searchPath + " does not exist.  Cannot proceed.",
						-3011);
			}
		}

		// Version filtering reuses getBestRdrs on the EDR list.
		if (filterVersion) {
			edrList = getBestRdrs(edrList);
		}

		//sort the final list
		sortImageList(edrList);

		return edrList;
	}

	public List getRdrsForEdr(String edrFile) throws FileFinderException {
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();

		String instrument = extractInstrumentCategory(edrFile);
		extractImageType(edrFile, (short) 0);
		Pattern pattern = null;

		if (instrument == null) {
			throw new IllegalArgumentException(className_  +
					":;getRdrs(): Could not extract the instrument type from edr path '" +
					edrFile + "'.");
		}

		pattern = createRdrPattern(edrFile);

		File edrFileFile = new File(edrFile);
		// Derived products are searched for only in the EDR's own parent directory.
		String commonSearchPath = edrFileFile.getParent();
		String searchPaths[] = {commonSearchPath};

		for (int i=0;i<searchPaths.length;i++) {
			String searchPath = searchPaths[i];
			File searchDir = new File(searchPath);

			List curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);
			if ((curGrabbedRdrs != null) && (! curGrabbedRdrs.isEmpty())) {
				grabbedRdrs.addAll(curGrabbedRdrs);
			}
		}

		for (Iterator it=grabbedRdrs.iterator();it.hasNext();) {
			String entry = (String) it.next();
			rdrList.add(entry);
		}

		//make sure that all source products are at the head of the list
		int size = rdrList.size();
		// Each source-type entry is moved to index 0; the removal and insertion both happen at or
		// before index i, so the size stays the same and entries after i keep their places.
		for (int i=0;i<size;i++) {
			String entry = (String) rdrList.get(i);
			String rdrType = extractImageType(entry, (short) 1);
			if (isTypeSource(rdrType)) {
				//move entry to front of list
				rdrList.remove(i);
				rdrList.add(0, entry);
			}
		}

		//sort the final list
		sortImageList(rdrList);

		//now, get only the best
		List bestRdrs = getBestRdrs(rdrList);

		//If the source product is given in the list, remove it
		if (bestRdrs.contains(edrFile)) {
			// Removes the EDR itself so that queryRdrs, which puts it first, lists it only once.
			bestRdrs.remove(edrFile);
		}

		return bestRdrs;
	}

	/**
	 *  Not implemented.
	 */
	public String getSourceProductPath(String rdrPath) throws FileFinderException {
		// Always returns null.
		String result = null;
		return result;
	}

	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		int solVal = request.getSol();

		// The range is checked only when one is defined; a sol outside it is rejected with code
		// -3027.
		if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
			throw new FileFinderException("Invalid sol parameter in request: " + solVal,
					-3027);
		}

		String sol = formatSol(solVal);

		// Version filtering is on by default; a filterVersions parameter whose string form is not
		// "true" turns it off.
		boolean filterVersion = true;
		Object value = request.getParameter("filterVersions");
		if (value != null) {
			filterVersion = Boolean.parseBoolean(value.toString());
		}

		List solEdrs = getEdrsForSol(sol, filterVersion);
		EdrResult result = new EdrResult(request, this, solEdrs);
		return result;
	}

	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();
		WriteableRdrResult result = new RdrResultBase(request);
		while (it.hasNext()) {
			String edrFile = it.next().toString();

			List rdrList = getRdrsForEdr(edrFile);
			// The EDR heads its own list, ahead of the derived products found for it.
			rdrList.add(0, edrFile);

			List rdrs = rdrList;

			result.addAllRdrs(edrFile, rdrs, false);
		}
		return result;
	}

	protected void initSolRange() {
		//MSL sols run from 0 to 99999
		_solRange = new SolRange(0, SOL_MAX, 1, false);
	}

	/**
	 * Integer.MIN_VALUE gives "N/A", and -1 or any value outside 0..SOL_MAX gives "UNK". Other
	 * sols are zero-padded, e.g. 42 gives "00042"; the formatter is created on first use.
	 */
	public String formatSol(int sol) {
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		} else if (sol == -1) {
			return SOL_UNKNOWN;
		} else if ((sol < 0) || (sol > SOL_MAX)) {
			return SOL_UNKNOWN;
		}
		if (_mslPdsMosSolFormatter == null) {
			_mslPdsMosSolFormatter = new DecimalFormat("00000");
		}
		String solStr = _mslPdsMosSolFormatter.format(sol);
		return solStr;
	}

	/**
	 * Always true, because this finder reads from the local file system.
	 */
	public boolean isLocal() {
		return true;
	}
}
