/*
 * Parses and searches product file names of the fixed layout checked by EDR_REGEX, where fixed
 * character positions hold the instrument, eye, filter, special flag, sol, type, mosaic and
 * sequence IDs, projection, frame, epoch, description, who field and version. Most extract methods
 * first pass the name through isProductNameFormatted and then slice fixed offsets, so those
 * offsets and the regex must change together. getRegex builds, from one name, a pattern that keeps
 * its sol, mosaic/sequence and trailing fields but frees filter, type, projection and version.
 * grabMatchingRdr applies that pattern to one directory, and getBestRdrs then keeps the highest
 * version of each match.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeProjectionResultWrapper;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * NSYT_MOSAIC Mission File Finder.
 */
public abstract class NsytMosaicImageFileFinder extends AbstractMarsImageFileFinder {
	/**
	 * Prefix used in the IllegalArgumentException messages thrown by the extract methods.
	 */
	private final String className_ = "NsytMosaicImageFileFinder";
	/**
	 * Compiled once from EDR_REGEX in the constructor.
	 */
	protected Pattern _edrPattern = null; // nsytm specific.
	/**
	 * Built lazily by formatSol from getSolFormatString and never rebuilt, so the sol digit count
	 * is fixed at first use.
	 */
	protected DecimalFormat _solFormatter = null;
	protected MissionSpecUiContext _uiContext;
	protected MissionResultWrapper _resultWrapper;

	/**
	 * Sets the NSYT namespace and installs mission-specific collaborators into base-class fields;
	 * the comparator, group identifier, UI context and underly selector each receive this finder
	 * as their argument.
	 */
	public NsytMosaicImageFileFinder(String root) throws FileFinderException {
		super(root);
		_productNamespace = "NSYT";
		_comparator = new NsytMosaicImageComparator(this);
		_edrPattern = Pattern.compile(EDR_REGEX);
		_groupIdentifier = new NsytMosaicGroupIdentifier(this);
		_instrumentInfo = new NsytMosaicSpecInstrumentInfo();
		_uiContext = new NsytMosaicUiContext(this);
		_resultWrapper = new EyeProjectionResultWrapper();
		_underlySelector = new NsytMosaicUnderlySelector(this);
	}

	/*----------------Regex Contents--------------------*/
	protected String solPatternUsed = null;
	/**
	 * DecimalFormat patterns: "0000" pads a sol to four digits and "000" to three;
	 * getSolFormatString chooses between them.
	 */
	public static final String SOL_PATTERN_STR = "0000";
	public static final String SOL_PATTERN_DOY_STR = "000";
	/**
	 * Regex a tree-root directory name must fully match, exactly four digits, for the three-digit
	 * sol pattern to be used.
	 */
	protected static final String DOY_PATTERN_STR = "\\p{Digit}{4}";

	/**
	 * Eye codes are read from the third character (index 2) of a product name.
	 */
	public static final String EYE_ID_LEFT = "L";
	public static final String EYE_ID_RIGHT = "R";
	public static final String EYE_ID_ANAGLYPH = "A";
	public static final String EYE_ID_MONO = "M";
	public static final String EYE_ID_NONE = "N";
	public static final String EYE_ID_STEREO = "S";
	public static final String EYE_ID_MIXED = "X";
	public static final String EYE_ID_BOTH = "B";

	public static final String INSTRUMENT_CATEGORY_CONTEXT_CAM = "C";
	public static final String INSTRUMENT_CATEGORY_IDA_CAM = "D";
	public static final String INSTRUMENT_CATEGORY_ORBITAL = "O";
	public static final String INSTRUMENT_CATEGORY_MULTI = "X";
	public static final String INSTRUMENT_CATEGORY_NONE = "_";

	public static final String INSTRUMENT_NAME_CTXCAM = "ctxcam";
	public static final String INSTRUMENT_NAME_IDA_CAM = "idacam";
	public static final String INSTRUMENT_NAME_HP3 = "hp3";
	public static final String INSTRUMENT_NAME_SEIS = "seis";
	public static final String INSTRUMENT_NAME_WTS = "wts";

	public static final String WHO_ID_MIPLOPGSJPL = "M";
	public static final String WHO_ID_UNDEFINED = "_";

	/** File extensions accepted for product names. */
	public static final String EXTENSION_PDS = "IMG";
	public static final String EXTENSION_VICAR = "VIC";
	public static final String EXTENSION_JPG = "JPG";

	public static final String PROJECTION_ID_CYLINDRICAL = "CYL";
	public static final String PROJECTION_ID_CYLINDRICALPERSPECTIVE = "CYP";
	public static final String PROJECTION_ID_ORTHOGRAPHIC = "ORT";
	public static final String PROJECTION_ID_ORTHORECTIFIED = "ORR";
	public static final String PROJECTION_ID_PERSPECTIVE = "PER";
	public static final String PROJECTION_ID_POLAR = "POL";
	public static final String PROJECTION_ID_VERTICAL = "VRT";
	public static final String PROJECTION_ID_SINUSOIDAL = "SIN";

	/**
	 * Accepts each extension only wholly upper or wholly lower case, so "IMG" and "img" match but
	 * "Img" does not.
	 */
	public static final String EXTENSION_REGEX = "((" + EXTENSION_PDS + ")|(" + EXTENSION_PDS.toLowerCase() + ")|("
			+ EXTENSION_VICAR + ")|(" + EXTENSION_VICAR.toLowerCase() + ")|(" + EXTENSION_JPG + ")|("
			+ EXTENSION_JPG.toLowerCase() + "))";

	public static final int SOL_MAX = 9999;
	public static final String SOL_UNKNOWN = "UNK";
	/**
	 * Frame codes appear at index 25, which extractFrameField reads.
	 */
	public static final String FRAME_ID_SITE = "S"; // Site Frame
	public static final String FRAME_ID_LANDER = "L"; // Instrument-specific (Lander) Frame
	public static final String FRAME_ID_ROVER = "R"; // Rover Frame
	public static final String FRAME_ID_UNTILT = "U"; // Rover Un-tilted (no tilt to local)
	public static final String FRAME_ID_OTHER = "O";

	/**
	 * Two characters shorter than EDR_REGEX, because it has a four-digit sequence where EDR_REGEX
	 * has a six-character mosaic/sequence field; the extract offsets in this class follow
	 * EDR_REGEX, not this layout.
	 */
	public static final String EDR_REGEX_NOV2014 = "^[A-Z_][A-Z_]\\p{Alpha}\\p{Alnum}{3}" + // Instrument, eye, filter.
			"[A-Z_][0-9]{4}" + // Special flag and sol.
			"[A-Z_]\\p{Alpha}{3}" + // Type field
			"[0-9]{4}" + // Sequence ID
			"\\p{Alpha}{3}" + // projection
			"[A-Z_]\\p{Alpha}[A-Z_][A-Z_][A-Z0-9_]{7}[A-Z_][A-Z0-9_]." + EXTENSION_REGEX + "$";
	/**
	 * Offsets: 0–1 instrument, 2 eye, 3–5 filter, 6 special flag, 7–10 sol, 11, 12–14 type, 15–16
	 * mosaic, 17–20 sequence, 21–23 projection, 24, 25 frame (must be a letter), 26, 27 epoch,
	 * 28–34 description, 35 who, 36 version, 37 any character (the dot is unescaped), then the
	 * extension, so every matching name is 41 characters long.
	 */
	public static final String EDR_REGEX = "^[A-Z_][A-Z_]\\p{Alpha}\\p{Alnum}{3}" + // Instrument, eye, filter.
			"[A-Z_][0-9]{4}" + // Special flag and sol.
			"[A-Z_]\\p{Alpha}{3}" + // Type field
			"\\p{Alnum}{6}" + // Mosaic and sequence ID field
			"\\p{Alpha}{3}" + // projection
			"[A-Z_][A-Z][A-Z_][A-Z_][A-Z0-9_]{7}[A-Z_][A-Z0-9_]." + EXTENSION_REGEX + "$";

	/**
	 * Three-letter type codes (name index 12–14) that isTypeSource accepts, compared
	 * case-insensitively.
	 */
	public static String[] sourceTypes = { "EDR", "LIN", "BAY", "ILT", "RAD", "RAS", "RAF", "ILM", "CNF", "CNB", "CNG",
			"CSF", "CSB", "CSG", "CPF", "CPB", "CPG", "CWF", "CWB", "CWG", "MNF", "MNB", "MNG", "MSF", "MSB", "MSG",
			"MPF", "MPB", "MPG", "MWF", "MWB", "MWG", "CNS", "CSS", "CPS", "CWS", "MNS", "MSS", "MPS", "MWS", "CNR",
			"CSR", "CPR", "CWR", "MNR", "MSR", "MPR", "MWR" };

	/**
	 * Eye-matching is on by default.
	 */
	protected Pattern createRdrPattern(String filename) {
		return createRdrPattern(filename, true);
	}

	/**
	 * Creates the RDR pattern given an image file.
	 * 
	 * @param filename
	 *            String represeneting the file name.
	 * @param matchEye
	 *            True if the eye id should be considered
	 * @return Pattern object used to find all rdrs matching image file given.
	 */
	protected Pattern createRdrPattern(String filename, boolean matchEye) {
		String regexStr = getRegex(filename, matchEye);
		return Pattern.compile(regexStr);
	}

	/**
	 * Gets the regular expression used to find images in the file pool.
	 * 
	 * @param filename
	 *            The file to get the file regex for
	 * @param matchEye
	 *            True if the eye id should be considered
	 * @return the regex
	 */
	@Override
	public String getRegex(String filename, boolean matchEye) {
		// extractFilename strips the directory, so full paths are accepted; the format check
		// guarantees the 41-character layout the fixed substrings below depend on.
		filename = extractFilename(filename);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::createRdrPattern(" + "): File name is not of the "
					+ "write format.  Cannot continue.");
		String instrumentCat = extractInstrumentCategory(filename);
		// Only stereo instrument categories get eye handling; others copy the eye character
		// verbatim.
		boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
		String part_0 = "[A-Za-z]"; // Any eye type.
		String part_1 = "[A-Za-z0-9_]{3}"; // Any filter.
		String part_2 = "[A-Za-z0-9_]"; // Special character.
		String part_3 = "\\p{Alpha}{3}"; // Type.
		String part_4 = "\\p{Alpha}{3}"; // Projection.
		String part_5 = "[0-9A-Z_]"; // Version
		String part_6 = EXTENSION_REGEX; // Extension.
		// The '?' placeholder is replaced with this file's eye character before use.
		String part_eye = "[?ABMSX]"; // Eye.

		String part_match_start = null;
		// For non-stereo instruments the first three characters (instrument and eye) must match
		// exactly.
		if (!isInstrumentStereo) {
			part_match_start = filename.substring(0, 3);

		} else {
			if (matchEye) {
				// An eye of 'L' yields "[LABMSX]", so matches are the same eye plus the A, B, M, S
				// and X codes.
				String myEyeId = part_eye.replace('?', filename.charAt(2));
				part_match_start = filename.substring(0, 2) + myEyeId;

			} else {
				// With eye-matching off, any letter is allowed as the eye.
				part_match_start = filename.substring(0, 2) + part_0;
			}
		}

		String part_middle1 = part_1;
		// Sol digits (7–10) plus index 11, matched literally.
		String part_middle2 = filename.substring(7, 12);
		// Mosaic and sequence IDs (15–20), matched literally.
		String part_middle3 = filename.substring(15, 21);
		// Indices 24–35, frame through who field, matched literally; EDR_REGEX limits them to
		// letters, digits and underscores, so inserting them unquoted keeps them literal.
		String part_middle4 = filename.substring(24, 36);
		// For "ABLXYZ_0123_EDR01ABCDCYL_S__DESCRIPM1.IMG" the fixed pieces are "0123_", "01ABCD"
		// and "_S__DESCRIPM", so siblings that differ only in filter, special flag, type,
		// projection, version or extension still match.
		String patStr = part_match_start + part_middle1 + part_2 + part_middle2 + part_3 + part_middle3 + part_4
				+ part_middle4 + part_5 + "." + part_6;
		return patStr;
	}

	/**
	 * Forces compliances with array genetics by returning a list of rdrs.
	 * 
	 * @return A vector of rdrs matching the regex.
	 */
	protected List grabMatchingRdrs(String directory, String filename) throws FileFinderException {
		// Uses the eye-matching form of the pattern.
		return grabMatchingRdr(directory, createRdrPattern(filename));
	}

	/**
	 * Grabs the file matching the pattern given.
	 * 
	 * @return a list of file matching pattern.
	 */
	protected List grabMatchingRdr(String directory, Pattern pattern) throws FileFinderException {
		List paths = new Vector();
		String[] contents = null;
		File dir = new File(directory).getAbsoluteFile();
		Matcher matcher = pattern.matcher("");
		// Throws error code -3011 before listing when the directory cannot be read.
		if (!dir.canRead()) {
			throw new FileFinderException("Directory '" + directory + "' does not exist or is not readable.",
					-3011);
		}
		// dir.list gives bare names; the matched paths are rebuilt from the directory string as
		// passed, not its absolute form, and getBestRdrs groups them by that prefix.
		contents = dir.list();
		for (int i = 0; i < contents.length; i++) {
			String filename = contents[i];
			// One matcher is reset per entry instead of creating a matcher for each name.
			matcher.reset(filename);
			if (matcher.matches()) {
				paths.add(directory + File.separator + filename);
			}
		}
		//Filter based on version.
		return getBestRdrs(paths);
	}

	@Override
	public boolean isThumbnail(String imgFile) {
		// No product is treated as a thumbnail here.
		return false;
	}

	/**
	 * For types beginning GU, RU, TF, WS or TDS, maps the type's third character H, S or W to hp3,
	 * seis or wts; any other type gives null.
	 */
	public String extractPlacementInstrumentId(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(
					className_ + "::extractPlacementInstrumentId(): " + "Filename '" + filename
							+ "' is not formatted correctly.");
		// extractImageType returns exactly three characters, so substring(2) below is one
		// character, and a TDS type therefore maps to seis.
		String prodType = extractImageType(imgPath, (short) 0);
		prodType = prodType.toUpperCase();
		String placeInstr = null;
		if (prodType.startsWith("GU") || prodType.startsWith("RU") || prodType.startsWith("TF")
				|| prodType.startsWith("WS") || prodType.startsWith("TDS")) {
			String thirdChar = prodType.substring(2);
			if (thirdChar.equalsIgnoreCase("H")) {
				placeInstr = INSTRUMENT_NAME_HP3;
			} else
				if (thirdChar.equalsIgnoreCase("S")) {
				placeInstr = INSTRUMENT_NAME_SEIS;
			} else if (thirdChar.equalsIgnoreCase("W")) {
				placeInstr = INSTRUMENT_NAME_WTS;
			}
		}

		return placeInstr;
	}

	@Override
	public boolean isNominal(String imgFile) {
		// With isTypeNominal below returning false, this is false for formatted names and throws
		// for unformatted ones.
		return isTypeNominal(extractImageType(imgFile, (short) 1));
	}

	@Override
	public boolean isThumbnailType(String type) {
		return false;
	}

	@Override
	public String[] getInstrumentTypes() {
		return _instrumentInfo.getInstrumentCategories();
	}

	@Override
	public String[] getRdrTypes() {
		// No RDR types are listed for this finder.
		return new String[0];
	}

	@Override
	public String[] getCameraEyeTypes() {
		return new String[] { EYE_ID_LEFT, EYE_ID_RIGHT, EYE_ID_ANAGLYPH, EYE_ID_MONO, EYE_ID_STEREO, EYE_ID_NONE,
				EYE_ID_MIXED, EYE_ID_BOTH };
	}

	@Override
	public String extractImageType(String imgPath, short type) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractImageType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		// Type field at indices 12–14, uppercased; the short argument is not used.
		String typeValue = filename.substring(12, 15);
		return typeValue.toUpperCase();
	}

	@Override
	public int extractEyeType(String imgPath, short type) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractEyeType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		// Eye character at index 2, uppercased and mapped to a numeric code by
		// translateEyeStringToType.
		String eyeStr = filename.substring(2, 3).toUpperCase();
		int eyeId = translateEyeStringToType(eyeStr);
		return eyeId;

	}

	public String extractSequenceId(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractEyeType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		// Sequence ID at indices 17–20, four characters.
		String sterSeq = filename.substring(17, 21);
		return sterSeq;
	}

	public String extractMosaicId(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractEyeType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		// Mosaic ID at indices 15–16, two characters.
		String sterSeq = filename.substring(15, 17);
		return sterSeq;
	}

	public String extractProjection(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractEyeType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		String sterSeq = filename.substring(21, 24);
		return sterSeq;
	}

	/**
	 * Case-insensitive codes: CYL 1, POL 2, CYP 3, ORT 4, ORR 5, VRT 6, PER 7, SIN 8; any other
	 * projection gives 0.
	 */
	@Override
	public int extractProjectionType(String imagePath) {
		int projType = 0;
		String projStr = extractProjection(imagePath);
		if (projStr != null) {
			if (projStr.equalsIgnoreCase(PROJECTION_ID_CYLINDRICAL)) {
				projType = 1;
			} else
				if (projStr.equalsIgnoreCase(PROJECTION_ID_CYLINDRICALPERSPECTIVE)) {
				projType = 3;
			} else if (projStr.equalsIgnoreCase(PROJECTION_ID_ORTHOGRAPHIC)) {
				projType = 4;
			} else if (projStr.equalsIgnoreCase(PROJECTION_ID_ORTHORECTIFIED)) {
				projType = 5;
			} else if (projStr.equalsIgnoreCase(PROJECTION_ID_PERSPECTIVE)) {
				projType = 7;
			} else if (projStr.equalsIgnoreCase(PROJECTION_ID_POLAR)) {
				projType = 2;
			} else if (projStr.equalsIgnoreCase(PROJECTION_ID_VERTICAL)) {
				projType = 6;
			} else if (projStr.equalsIgnoreCase(PROJECTION_ID_SINUSOIDAL)) {
				projType = 8;
			}
		}
		return projType;
	}

	public String extractDescription(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractEyeType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		// Description at indices 28–34, seven characters.
		String sterSeq = filename.substring(28, 35);
		return sterSeq;
	}

	/**
	 * Returns null instead of throwing for unformatted names; for the example name above the
	 * result is "IMG".
	 */
	public String extractExtension(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename)) {
			return null;
		}
		String exten = null;
		int index = filename.lastIndexOf(".");
		if ((index != -1) && (index < filename.length() - 1)) {
			exten = filename.substring(index + 1);
		}
		return exten;
	}

	protected void sortImageList(List rdrList) {
		// Sorts in place with the comparator installed by the constructor.
		Collections.sort(rdrList, _comparator);
	}

	public String extractEpoch(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractEyeType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		// Epoch is the single character at index 27.
		String sterSeq = filename.substring(27, 28);
		return sterSeq;
	}

	public String extractFilter(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractEyeType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		// Filter at indices 3–5.
		String filter = filename.substring(3, 6);
		return filter;
	}

	public String extractGeometry(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractEyeType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		// After the format check the geometry is always empty, which extractGeometryType turns
		// into -1.
		return "";
	}

	public String extractSpecialFlag(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename))
			throw new IllegalArgumentException(className_ + "::extractEyeType(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		// Special flag is the single character at index 6.
		String specFlag = filename.substring(6, 7);
		return specFlag;
	}

	/**
	 * Sorts and edits the given list in place and returns that same list. Paths whose parent
	 * prefix and name match once the version character (index 36) is removed form one group, and
	 * only the last in sorted order survives. Order is character order, digits before capitals
	 * before '_', so versions 1, 2 and A keep A. Names must be at least 37 characters long; those
	 * from grabMatchingRdr are 41.
	 */
	protected List getBestRdrs(List paths) {
		//Filter based on version
		Map<String, List<String>> versionMap = new Hashtable<String, List<String>>();
		List<String> keyList = new ArrayList<String>();
		// Sorting first makes the group order in keyList, and the order inside each group, follow
		// path order.
		Collections.sort(paths);
		for (Object pathObj : paths) {
			String path = (String) pathObj;
			String name = extractFilename(path);
			// Drops index 36 only, so a VIC and an IMG of the same product stay in separate
			// groups.
			String nameNoVer = name.substring(0, 36) + name.substring(37);
			int nameLen = name.length();
			int pathLen = path.length();
			// The parent prefix is cut by length, so it keeps the separator exactly as written in
			// the path.
			int parPathLen = pathLen - nameLen;
			String pathParent = path.substring(0, parPathLen);
			String key = pathParent + nameNoVer;
			List<String> list = versionMap.get(key);
			if (list == null) {
				list = new ArrayList<String>();
				versionMap.put(key, list);
				keyList.add(key);
			}
			list.add(path);
		}
		List<String> toBeRemovedList = new ArrayList<String>();
		for (String key : keyList) {
			List<String> names = versionMap.get(key);
			Collections.sort(names);
			// Stops one short of the end so that the highest version in each group is kept.
			for (int i = 0; i < names.size() - 1; i++) {
				String toBeRemoved = names.get(i);
				toBeRemovedList.add(toBeRemoved);
			}
		}
		for (String removeMe : toBeRemovedList) {
			// List.remove(Object) removes the first equal path; paths listed from one directory
			// are distinct.
			paths.remove(removeMe);
		}
		return paths;
	}

	@Override
	public boolean isTypeSource(String type) {
		// Uppercasing is followed by a case-insensitive compare, so any letter case is accepted.
		type = type.toUpperCase();
		for (int i = 0; i < sourceTypes.length; i++) {
			if (type.equalsIgnoreCase(sourceTypes[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isTypeNominal(String type) {
		// No type is nominal for this finder.
		return false;
	}

	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {
		// No thumbnail is ever located.
		return null;
	}

	/**
	 * Type, instrument, group ID, projection and geometry must all be equal, the left eye code
	 * must be 1 and the right eye code 2; argument order matters, so swapping left and right gives
	 * false.
	 */
	@Override
	public boolean isStereoPair(String left, String right) {
		boolean isStereo = false;
		String leftType = extractImageType(left, (short) 1);
		String rightType = extractImageType(right, (short) 1);
		String leftInstr = extractInstrument(left, (short) 1);
		String rightInstr = extractInstrument(right, (short) 1);
		int leftEye = extractEyeType(left, (short) 1);
		int rightEye = extractEyeType(right, (short) 1);
		int leftProj = extractProjectionType(left);
		int rightProj = extractProjectionType(right);
		int leftGeo = extractGeometryType(left);
		int rightGeo = extractGeometryType(right);
		String leftId = getGroupId(left);
		String rightId = getGroupId(right);
		isStereo = (leftType.equals(rightType)	&& leftInstr.equals(rightInstr) && leftId.equals(rightId)
				&& (leftProj == rightProj) && (leftGeo == rightGeo)
				&& (leftEye == 1)
				&& (rightEye == 2));

		return isStereo;
	}

	@Override
	public String getGroupId(String imagePath) {
		// Delegates unchanged to the base implementation.
		return super.getGroupId(imagePath);
	}

	@Override
	public String extractVersion(String imgPath, short type) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename)) {
			return null;
		}
		// The version is the single character at index 36.
		return (String.valueOf(filename.charAt(36)));
	}

	@Override
	public boolean isProductNameFormatted(String imagePath) {
		String filename = extractFilename(imagePath);
		// Null-safe; String.matches recompiles EDR_REGEX on every call and needs the whole name to
		// match.
		if ((filename != null) && filename.matches(EDR_REGEX)) {
			return true;
		}
		return false;
	}

	@Override
	public String extractSclk(String imagePath) {
		// Returns null whether or not the name is formatted.
		if (!isProductNameFormatted(imagePath))
			return null;
		return null;
	}

	@Override
	public String extractInstrumentId(String imgPath) {
		String filename = extractFilename(imgPath);
		if (!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_ + "::extractInstrument(): " + "Filename '" + filename
					+ "' is not formatted correctly.");
		}
		String instrValue = filename.substring(0, 2);
		// Only the first character is returned; the two-character value on the previous line is
		// overwritten.
		instrValue = filename.substring(0, 1);
		return instrValue;
	}

	/**
	 * Null or empty gives -1, "_" or a leading digit gives 0, a leading A–K gives 2, and any other
	 * leading character gives 1; with extractGeometry as written here returning an empty string,
	 * the result is -1.
	 */
	@Override
	public int extractGeometryType(String imagePath) {
		int geoType = -1;
		String geoStr = extractGeometry(imagePath);
		if ((geoStr == null) || geoStr.isEmpty()) {
			geoType = -1; // Undefined
		} else
			if (geoStr.equals(WHO_ID_UNDEFINED)) {
			geoType = 0;
		} else {
			char geoChar = geoStr.charAt(0);
			if (geoChar >= '0' && geoChar <= '9') {
				geoType = 0;
			} else if (geoChar >= 'A' && geoChar <= 'K') {
				geoType = 2;
			} else {
				geoType = 1;
			}
		}
		return geoType;
	}

	public String extractWhoField(String imagePath) {
		String whoField = null;
		String filename = extractFilename(imagePath);
		// No format check; a name shorter than 36 characters throws
		// StringIndexOutOfBoundsException.
		whoField = String.valueOf(filename.charAt(35));
		return whoField;
	}

	public String extractFrameField(String imagePath) {
		String frameField = null;
		String filename = extractFilename(imagePath);
		// No format check; reads the frame character at index 25.
		frameField = String.valueOf(filename.charAt(25));
		return frameField;
	}

	@Override
	public String formatSol(int sol) {
		if (_solFormatter == null) {
			String solFormatStr = getSolFormatString();
			_solFormatter = new DecimalFormat(solFormatStr);
		}
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		} else
			if (sol == -1) {
			return SOL_UNKNOWN;
		}
		String formattedSol = _solFormatter.format(sol);
		return formattedSol.toUpperCase();
	}

	/**
	 * Chosen once per instance from the last component of the tree root. For a root not local per
	 * FileResourceUtils.isLocal, "/pool/0123/" has its trailing slashes stripped, leaving "0123",
	 * which selects "000". A local root counts only when it is an existing directory; otherwise
	 * "0000" is used.
	 */
	protected String getSolFormatString() {
		if (solPatternUsed == null) {
			solPatternUsed = SOL_PATTERN_STR;
			String dirName = null;
			if (!FileResourceUtils.isLocal(_treeRootStr)) {
				String path = _treeRootStr;
				while (path.endsWith("/")) {
					path = path.substring(0, path.length() - 1);
				}
				int index = path.lastIndexOf("/");
				if (index != -1) {
					dirName = path.substring(index + 1);
				}
			} else {
				File tmpFile = new File(_treeRootStr);
				if (tmpFile.isDirectory()) {
					dirName = tmpFile.getName();
				}
			}
			if ((dirName != null) && dirName.matches(DOY_PATTERN_STR)) {
				solPatternUsed = SOL_PATTERN_DOY_STR;
			}
		}
		return solPatternUsed;
	}

	@Override
	public String getOverlayId(String imagePath) {
		// Returns the base overlay ID with "_" and the frame character appended, so "X" with frame
		// S becomes "X_S"; a null base ID stays null.
		String overlayId = super.getOverlayId(imagePath);
		if (overlayId == null) {
			return null;
		}
		String frameField = extractFrameField(imagePath);
		if (frameField != null) {
			overlayId = overlayId + "_" + frameField;
		}
		return overlayId;
	}

	@Override
	public int extractSizeType(String imagePath) {
		// Every product has size type 0.
		int sizeType = 0;
		return sizeType;
	}

	@Override
	public MissionSpecUiContext getUIContext() {
		return _uiContext;
	}

	@Override
	public MissionResultWrapper getResultWrapper() {
		return _resultWrapper;
	}

	@Override
	public MissionSpecInstrumentInfo getInstrumentInfo() {
		return _instrumentInfo;
	}

	@Override
	public int[] getProjectionTypes() {
		// No projection types are listed, although extractProjectionType can return codes 1 to 8.
		return new int[0];
	}

	@Override
	public int[] getGeometryTypes() {
		// Geometry codes 0 and 1 are offered; extractGeometryType can also return -1 and 2.
		return new int[] { 0, 1, };
	}

	@Override
	public int[] getEyeTypes() {
		// Numeric eye codes offered for selection; isStereoPair relies on codes 1 and 2.
		return new int[] { 1, 2, 3, 5, 8, };
	}
}
