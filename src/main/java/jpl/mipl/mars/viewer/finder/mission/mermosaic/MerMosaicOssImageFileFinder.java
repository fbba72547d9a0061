/*
 * Finds MER mosaic products on disk under
 * <root>/tactical/sol/<sol>/opgs/rdr/<instrument>/mosaic/<projection>/, and also one level deeper
 * in special or archive subdirectories, and answers sol and product queries for the viewer.
 * queryEdrs checks and formats the requested sol, then walks that tree through getEdrsForSol,
 * keeping source-type files that match the inherited EDR pattern. queryRdrs takes each chosen file
 * and lists its derived products from the same directory through getRdrsForEdr.
 * extractProcessState reads the same directory layout back out of a path. The
 * _missingDirectoryIsError flag, which subclasses can set in checkOverrides, decides whether an
 * absent directory aborts a search or only prints a warning to standard error.
 */
package jpl.mipl.mars.viewer.finder.mission.mermosaic;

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

/**
 * Image file finder for MER mosaics stored under the tactical sol
 * directory tree.
 */
public class MerMosaicOssImageFileFinder extends MerMosaicImageFileFinder {
	
	private final String className_ = "MerMosaicOssImageFileFinder";

	public static final int SOL_MAX = 99999;
	/**
	 * Text that formatSol returns for sol -1.
	 */
	public static final String SOL_UNKNOWN = "UNK";

	public static final String TYPE_IDENTIFIER = "MER_MOSAIC_OSS";
	 
	/**
	 * The empty entry stands for the projection directory itself. The other two name its
	 * subdirectories, which extractProcessState maps to codes 2 (archive) and 1 (special).
	 */
	protected static final String PROCESSING_STATE_STR_NONE = "";
	protected static final String PROCESSING_STATE_STR_ARCHIVE = "archive";
	protected static final String PROCESSING_STATE_STR_SPECIAL = "special";
	
	protected final String slash = File.separator;
	
	/**
	 * These pieces begin and end with the platform separator, so joining them with slash produces
	 * doubled separators, which are collapsed when file paths are built.
	 */
	protected final String path_prefix_top = slash + "tactical" + slash + "sol" + slash;
	protected final String path_prefix_rdr = slash + "opgs" + slash + "rdr" + slash;
	protected final String path_prefix_mosaic = "mosaic" + slash;
	
	protected final String[] instrument_dirs = {"ecam", "fcam", "mi", "mult", "ncam", "pcam", "rcam"};
	protected final String[] projection_dirs = {"cyl", "cylper", "persp", "polar", "vert"};
	/**
	 * The empty entry comes first, so the projection directory itself is scanned before its
	 * special and archive subdirectories.
	 */
	protected final String[] specials_dirs = {PROCESSING_STATE_STR_NONE, PROCESSING_STATE_STR_SPECIAL, PROCESSING_STATE_STR_ARCHIVE};
	
	/**
	 * When true, a missing directory is an error; otherwise it is only
	 * reported as a warning and the search goes on.
	 */
	protected boolean _missingDirectoryIsError = false;
	
	/**
	 * Created lazily by formatSol on first use.
	 */
	protected DecimalFormat _ossSolFormatter;
	
	/**
	 * Java runs this class's field initializers, including _missingDirectoryIsError = false, after
	 * super returns and before checkOverrides. A value set in checkOverrides is therefore kept.
	 */
	public MerMosaicOssImageFileFinder(String newRoot) throws FileFinderException {
		
		super(newRoot);
		checkOverrides();
	}
	
	protected void checkOverrides() {
		
		// Hook by which subclass can override _missingDirectoryIsError.
	}

	public String getType() {
		
		return TYPE_IDENTIFIER;
	}

	/**
	 * Lists source-type files for an already formatted sol string, such as one from formatSol,
	 * scanning each instrument, projection and special/archive directory in array order. If the
	 * sol's rdr directory is absent it throws error -3011. An absent instrument or projection
	 * directory throws the same code or prints a warning, depending on _missingDirectoryIsError.
	 * An absent special or archive subdirectory is skipped silently. With filterVersion true, the
	 * list is passed through the inherited getBestRdrs.
	 */
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
		
		String filepath = null;
		String path_base_str = null;
		String inst_base_str = null;
		String mosaic_base_str = null;
		String proj_base_str = null;
		String file_base_str = null;
		File path_base = null;
		File instr_base = null;
		File proj_base = null;
		File file_base = null;
		List edrList = null;
		Matcher matcher = null;
		String filename = null;
		String[] contents = null;

		edrList = new Vector();
		// path_prefix_rdr ends with a separator and the instrument step below adds another, so
		// root/tactical/sol/012/opgs/rdr//ncam is the normal shape here.
		path_base_str = _treeRootStr + path_prefix_top + sol + path_prefix_rdr;
		path_base = (new File(path_base_str)).getAbsoluteFile();
		if (!path_base.exists()) {
			throw new FileFinderException("Path base '" + path_base_str + "' does not exist.  Cannot proceed.", -3011);
		}
		for (int i = 0; i < instrument_dirs.length; i++) {
			String instrDir = instrument_dirs[i];
			inst_base_str = path_base_str + slash + instrDir;
			instr_base = new File(inst_base_str);
			if (instr_base.exists()) {
				mosaic_base_str = inst_base_str + slash + path_prefix_mosaic;
				for (int j = 0; j < projection_dirs.length; j++) {
					String projDir = projection_dirs[j];
					proj_base_str = mosaic_base_str + projDir;
					proj_base = new File(proj_base_str);
					if (proj_base.exists()) {
						// search the projection directory and each of its specials subdirectories
						for (int k = 0; k < specials_dirs.length; k++) {
							// first pass uses proj_base_str/,
							// others use proj_base_str/<specials_dir>/
							String specDir = specials_dirs[k];
							file_base_str = proj_base_str + slash;
							if (! specDir.equals(PROCESSING_STATE_STR_NONE)) {
								file_base_str = proj_base_str + slash + specDir + slash;
							}
							file_base = new File(file_base_str);
							if (file_base.exists()) {
								contents = file_base.list();
								for (int m = 0; m < contents.length; m++) {
									filename = contents[m];
									// The whole file name must match the EDR pattern, not just a
									// part of it.
									matcher = _edrPattern.matcher(filename);
									if (matcher.matches()) {
										String category = null;
										// A name that the category extractor rejects with
										// IllegalArgumentException is treated like one with no
										// category and left out.
										try {
											category =
												extractInstrumentCategory(
													filename);
										} catch (IllegalArgumentException iaEx) {
											category = null;
										}
										if (category != null) {
											String type = extractImageType(filename, (short) 0);
											if (isTypeSource(type)) {
												filepath =
														file_base_str + filename;
												// Collapses each run of forward slashes, then each
												// run of backslashes, to a single one. For example
												// .../rdr//ncam/mosaic/persp/X becomes
												// .../rdr/ncam/mosaic/persp/X.
												filepath =
													filepath.replaceAll("/++", "/");
												filepath =
													filepath.replaceAll("\\\\++", "\\\\");
												edrList.add(filepath);
											}
										}
									}
								}
							}
						}
					} else {
						if (_missingDirectoryIsError) {
							throw new FileFinderException("Projection path base '" + proj_base_str + "' does not exist.  Cannot proceed.", -3011);
						} else {
							System.err.println("Warning: Directory does not exist: " + proj_base.getAbsolutePath());
						}
					}
				}
			} else {
				if (_missingDirectoryIsError) {
					throw new FileFinderException("Instrument path base '" + inst_base_str + "' does not exist.  Cannot proceed.", -3011);
				} else {
					System.err.println("Warning: Directory does not exist: " + instr_base.getAbsolutePath());
				}
			}
		}
		if (filterVersion) {
			edrList = getBestRdrs(edrList);
		}
		return edrList;
	}

	/**
	 * Lists derived products for one EDR path by matching the pattern built from that path against
	 * files in the EDR's own directory only. A match is kept only if its thumbnail flag equals the
	 * EDR's, so thumbnails and full-size products are not mixed. If the parent is missing or is
	 * not a directory, the method returns an empty list with a warning, or throws error -3011 when
	 * _missingDirectoryIsError is set.
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {
		
		List rdrList = null;
		List grabbedRdrs = null;
		String instrument = null;
		boolean sourceThumb = false;
		boolean rdrThumb = false;
		String type = null;
		Pattern pattern = null;
		File searchDir = null;
		List curGrabbedRdrs = null;
		Iterator it = null;
		String entry = null;
		
		rdrList = new Vector();
		grabbedRdrs = new Vector();
		instrument = extractInstrumentCategory(edrFile);
		sourceThumb = isThumbnail(edrFile);
		pattern = null;
		// A path that yields no category counts as bad input, not as an empty result.
		if (instrument == null) {
			throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'.");			
		}

		pattern = createRdrPattern(edrFile);
		File edrFileFile = new File(edrFile);
		File parentFile = edrFileFile.getParentFile();
		// A bare file name with no directory part has no parent and cannot be searched.
		if (parentFile == null) {
			throw new FileFinderException(className_ + "::getRdrs(): Missing a parent directory!", -3011);
		}
		
		// rdr files, if present, should be in this directory.
		String rdrSearchDirStr = parentFile + slash;
		// The loop covers every entry of this array, which here holds only the parent directory.
		String[] searchDirStrs = {rdrSearchDirStr};
		for (int i = 0; i < searchDirStrs.length; i++) {
			String curSearchDirStr = searchDirStrs[i];
			searchDir = new File(curSearchDirStr);
			if (! searchDir.exists()) {
				if (_missingDirectoryIsError) {
					throw new FileFinderException(
						className_ +
							"::getRdrs(): Could not find rdr directory:\n"
							+ searchDir.getAbsolutePath(),
							-3011);
				} else {
					System.err.println("Warning: File finder '" + getType() + "' could not find rdr directory: \n" + searchDir.getAbsolutePath());
					// Returns the still-empty Vector rather than null, so queryRdrs can still
					// insert the EDR into it.
					return rdrList;
				}
			}
			if (! searchDir.isDirectory()) {
				if (_missingDirectoryIsError) {
					throw new FileFinderException(
							className_ +
								"::getRdrs(): Expected directory but found a file:\n"
								+ searchDir.getAbsolutePath(),
							-3011);
				} else {
					System.err.println("Warning: File finder '" + getType() + "' found file but expected directory:\n" + searchDir.getAbsolutePath());
					return rdrList;
				}
			}
			curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);
			if (curGrabbedRdrs != null && ! curGrabbedRdrs.isEmpty()) {
				grabbedRdrs.addAll(curGrabbedRdrs);
			}
		}
		it = grabbedRdrs.iterator();
		while (it.hasNext()) {
			entry = (String) it.next();
			// Normalised the same way as the paths built in getEdrsForSol.
			entry = entry.replaceAll("/++", "/");
			entry = entry.replaceAll("\\\\++", "\\\\");
			type = extractImageType(entry, (short) 1);
			rdrThumb = isThumbnail(entry);
			if (rdrThumb == sourceThumb) {
				rdrList.add(entry);
			}
		}
		sortImageList(rdrList);
		// The pattern can match the EDR itself; queryRdrs puts it back at the front.
		if (rdrList.contains(edrFile)) {
			rdrList.remove(edrFile);
		}
		return rdrList;
	}

	/**
	 * Returns rdrPath unchanged when its own type is already a source type. Otherwise it matches
	 * the pattern built from the file name against files under the whole tree root. It returns the
	 * first source-type match, in grabMatchingRdr's order, whose thumbnail and nominal flags both
	 * equal those of rdrPath, or null if no match qualifies.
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
		
		if (isTypeSource(type)) {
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
			while (! done && it.hasNext()) {
				String otherName = (String) it.next();
				String otherType = extractImageType(otherName, (short) 0);
				if (! isTypeSource(otherType)) {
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
	 * A sol outside _solRange is rejected with error -3027, but only when a range is defined. The
	 * optional filterVersions value goes through toString and Boolean.parseBoolean, so only a
	 * case-insensitive "true" keeps filtering on; any other value, such as "yes", turns it off.
	 * With no parameter, filtering stays on.
	 */
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		
		EdrResult result = null;
		int solVal = -1;
		String sol = null;
		List edrs = null;
		List solEdrs = null;
		Object value = null;
		boolean filterVersion = true;
		
		solVal = request.getSol();
		if (_solRange.isRangeDefined() && ! _solRange.contains(solVal)) {
			throw new FileFinderException("Invalid sol parameter in request: " + solVal, -3027);
		}
		sol = formatSol(solVal);

		value = request.getParameter("filterVersions");
		if (value != null) {
			filterVersion = Boolean.parseBoolean(value.toString());
		}
		solEdrs = getEdrsForSol(sol, filterVersion);

		edrs = removeRedundantSlashes(solEdrs);

		result = new EdrResult(request, this, edrs);
		return result;
	}

	/**
	 * For each EDR in the group, lists its RDRs and inserts the EDR at index 0 so it heads its own
	 * list. The list is stored under the EDR path. getRdrsForEdr always returns a Vector, so
	 * inserting at the front works.
	 */
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		
		RdrResult result = null;
		List rdrList = null;
		List rdrs = null;
		String edrFile = null;
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();
		WriteableRdrResult rdrResult = new RdrResultBase(request);
		while (it.hasNext()) {
			edrFile = it.next().toString();
			rdrList = getRdrsForEdr(edrFile);
			rdrList.add(0, edrFile);
			rdrs = removeRedundantSlashes(rdrList);
			rdrResult.addAllRdrs(edrFile, rdrs, false);
		}
		result = rdrResult;
		return result;
	}

	/**
	 * Builds the range that queryEdrs checks from 0 and SOL_MAX.
	 */
	protected void initSolRange() {
		
		_solRange = new SolRange(0, SOL_MAX, 0, true);
	}
	
	/**
	 * The pattern "#000" pads to at least three digits and never truncates: 7 gives "007" and 1234
	 * gives "1234". Integer.MIN_VALUE gives "N/A" and -1 gives SOL_UNKNOWN. Any other negative is
	 * formatted with a minus sign, so -5 gives "-005".
	 */
	public String formatSol(int sol) {
		
		if (_ossSolFormatter == null) {
			_ossSolFormatter = new DecimalFormat("#000");
		}			
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}			
		if (sol == -1) {
			return SOL_UNKNOWN;
		}
		String formattedSol = _ossSolFormatter.format(sol);
		return formattedSol.toUpperCase();
	}

	/**
	 * Classifies a product by the name of the directory that directly holds it, ignoring case.
	 * .../persp/archive/NAME gives 2, .../persp/special/NAME gives 1, and .../persp/NAME gives 0.
	 * A file name not in product-name format also gives 0. Only File.separator is searched for, so
	 * the path must use the platform separator.
	 */
	public int extractProcessState(String imagePath) {
		int procState = 0;
		
		int index = 0;
		String filename = extractFilename(imagePath);
		if (! isProductNameFormatted(filename)) {
			return procState;
		}

		index = imagePath.lastIndexOf(File.separator);
		if (index != -1) {
			String subPath = imagePath.substring(0, index);
			index = subPath.lastIndexOf(File.separator);
			// The second test rules out an empty last segment, as when subPath ends in a
			// separator.
			if (index != -1 && index < subPath.length() - 1) {
				String subsubPath = subPath.substring(index + 1);
				if (subsubPath.equalsIgnoreCase(PROCESSING_STATE_STR_ARCHIVE)) {
					procState = 2;
				} else if (subsubPath.equalsIgnoreCase(PROCESSING_STATE_STR_SPECIAL)) {
					procState = 1;
				}
			}
		}
		
		return procState;
	}

}
