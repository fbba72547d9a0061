/*
 * Recognises fixed-width M20 product file names, takes them apart and finds related products on
 * disk. Every extractor first checks the name against the full-match regex from getEdrRegex and
 * then reads fixed character positions. getRegex and createRdrVersionPattern turn one name into a
 * search regex by keeping some positions literal and wildcarding the rest. grabMatchingRdr runs
 * that regex over a directory, and getBestRdrs keeps one path per best-of key and orders the
 * survivors with the shared comparator. The name regex, its extension part and its compiled
 * pattern are cached on first use, so whatever decides the extension set must be settled before
 * the first name check.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeSizeMeshResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * This is the M20ImageFileFinder class.
 * 
 */
public abstract class M20ImageFileFinder extends AbstractMarsImageFileFinder {

	private final String className_ = "M20ImageFileFinder";
	
	protected Pattern _edrPattern__ = null;
	
	protected MissionSpecUiContext _uiContext;
	protected MissionResultWrapper _resultWrapper;
	/**
	 * Builds the grouping key that getBestRdrs uses to collect the versions of one product.
	 */
	protected M20BestOfKeyGenerator _bestOfKeyGen;
	/**
	 * Same object as the inherited _instrumentInfo, kept with its M20 type so that extractEyeType
	 * can call getEyeTypeForInstrumentId.
	 */
	protected M20SpecInstrumentInfo _m20InstrumentInfo;

	/**
	 * Eye codes returned by getCameraEyeTypes; L, R, A, S, N and M also appear in the eye
	 * character classes built in getRegex.
	 */
	public static final String EYE_ID_LEFT = "L";
	public static final String EYE_ID_RIGHT = "R";
	public static final String EYE_ID_STEREO = "S";
	public static final String EYE_ID_ANAGLYPH = "A";

	public static final String EYE_ID_NONE = "N";
	public static final String EYE_ID_MONO = "M";

	public static final int SOL_MAX = 99999;
	public static final String SOL_UNKNOWN = "UNK";
	public static final String DEFAULT_SPECIAL_FLAG = "_";
	/**
	 * Geometry character meaning raw; isNominal and extractGeometryType test index 26 against it,
	 * and getOverlayId also uses it as a separator.
	 */
	public static final String GEO_RAW_STR = "_";
	/**
	 * Geometry 'T' maps to type 3 in extractGeometryType; getEdrThumbnail also writes this letter
	 * into the size position.
	 */
	public static final String GEO_TRAPEZOID_STR = "T";
	
	public static final String SAMPLE_FULL_STR = "F";
	public static final String SAMPLE_HALF_STR = "H";
	public static final String SAMPLE_QUARTER_STR = "Q";
	public static final String SAMPLE_OTHER_STR = "D";
	/**
	 * Value of the size character (index 27) that isThumbnail and extractSizeType treat as a
	 * thumbnail, compared ignoring case.
	 */
	public static final String COMP_THUMB_STR = "T";
	public static final String COMP_WORKING_STR = "_";
	public static final String COMP_FINAL_STR = "F";
	
	protected static final String HTTP_QUERY_DELIMITER = "?";
	
	// earlier revisions of the product naming format
	public static final String EDR_REGEX_ROOT_SEPT_2017 = "[A-Z]{2}\\w\\w\\p{Alnum}{4}\\w\\p{Digit}{10}[A-Z]{3}\\w[A-Z]\\w[A-Z]\\w{3}\\w{4}\\w{9}\\w\\p{Alnum}{2}.";
	
	public static final String EDR_REGEX_ROOT_JUNE_26_2018 = "[A-Z]{2}\\w\\w\\p{Alnum}{4}\\w\\p{Digit}{10}\\w\\p{Digit}{3}[A-Z]{3}\\w\\p{Digit}\\w\\w{3}\\w{4}\\w{9}\\w\\w{4}\\w\\p{Alnum}{2}.";

	public static final String EDR_REGEX_ROOT_OCT_01_2018 = "[A-Z]{2}\\w\\w\\p{Alnum}{4}\\w\\p{Digit}{10}\\w\\p{Digit}{3}[A-Z]{3}\\w\\w\\w{3}\\w{4}\\w{9}\\w{4}\\p{Digit}\\w{2}\\w\\p{Alnum}{2}.";
	
	// current product naming format, without the file extension
	public static final String EDR_REGEX_ROOT = "[A-Z]{2}\\w\\w\\w{4}\\w[0-9_]{10}\\w\\p{Digit}{3}[A-Z]{3}\\w\\w\\w{3}\\w{4}\\w{9}\\w{3}\\p{Alnum}\\w\\w{2}\\w\\w{2}.";
	
	// image extensions only
	public static final String EXTENSION_REGEX_V2 = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(tif)|(TIF))";
	// image extensions plus mesh (.iv) files
	public static final String EXTENSION_REGEX_V2_IV = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(tif)|(TIF)|(iv)|(IV))";
	
	/**
	 * Same alternatives as EXTENSION_REGEX_V2_IV.
	 */
	public static final String EXTENSION_REGEX_V3 = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(tif)|(TIF)|(iv)|(IV))";


	/**
	 * Lazy caches filled by getEdrExtensionRegex, getEdrRegex and getEdrPattern. Once set they are
	 * never recomputed, so the first call decides for the life of this object whether mesh
	 * extensions are accepted.
	 */
	protected String instanceEdrExtensionRegex = null;
	protected String instanceEdrRegex = null;
	protected Pattern instanceEdrPattern = null;

	/**
	 * Product types that isTypeSource accepts, compared ignoring case; repeated entries such as
	 * RZS and RIE do not change the result.
	 */
	protected static String[] sourceTypes = { "EDR", "LIN", "BAY", "ILC",
			"ILP", "RAD", "RAS", "RAF", "RIE", "RIF", "IOI", "IOF", "ILT",
			"EDM", "EVD", "EZS", "ERD", "IMG", "FDR", "ECM", "ECV", "ECZ",
			"ECR", "TDR", "EBY", "RZS", "RAY", "RAG", "RZD", "RZF", "RZY",
			"RSM", "RZS", "CPS", "CPD", "CPG", "DSS", "CSD", "CSG", "CWS",
			"CWD", "CWG", "RIE", "RIF", "RDM" };

	// regular expressions for the individual fields of a product name
	protected final static String RE_INSTR = "[A-Z]{2}";
	/**
	 * Concatenated in declaration order, from RE_INSTR through RE_PERIOD, these field patterns
	 * spell exactly EDR_REGEX_ROOT, so each one gives the width of its field: e.g. RE_TIME_SECDY
	 * covers indices 9 to 18 and RE_VERSION covers indices 52 to 53.
	 */
	protected final static String RE_CLR_FILT = "\\w";
	protected final static String RE_SPEC_FLAG = "\\w";
	// time partition
	protected final static String RE_TIME_PRMRY = "\\w{4}";
	protected final static String RE_VENUE = "\\w";
	protected final static String RE_TIME_SECDY = "[0-9_]{10}";
	protected final static String RE_UNDERSCORE = "\\w";
	protected final static String RE_TIME_TRTRY = "\\p{Digit}{3}";
	
	protected final static String RE_PRODUCT_TYPE = "[A-Z]{3}";
	protected final static String RE_GEOM = "\\w";
	
	protected final static String RE_THUMB = "\\w";
	protected final static String RE_SITE = "\\w{3}";
	protected final static String RE_DRIVE = "\\w{4}";
	protected final static String RE_SEQID_RTT = "\\w{9}";
	protected final static String RE_CAM_SPECIFIC = "\\w{3}\\p{Alnum}";
	protected final static String RE_DOWNSAMPLE = "\\w";
	protected final static String RE_COMPRSN = "\\w{2}";
	protected final static String RE_PRODUCER = "\\w";
	protected final static String RE_VERSION = "\\w{2}";
	/**
	 * Unescaped, so it matches any character at index 54, not only a period.
	 */
	protected final static String RE_PERIOD = ".";


	/**
	 * Each helper receives this finder so it can call back into the extractors below. The mesh
	 * decision is not taken here; it is deferred to the first getEdrExtensionRegex call.
	 */
	public M20ImageFileFinder(String root) throws FileFinderException {
		super(root);
		_productNamespace = "M20";
		_comparator = new M20ImageComparator(this);
		_groupIdentifier = new M20GroupIdentifier(this);
		_m20InstrumentInfo = new M20SpecInstrumentInfo();
		// Both fields point at the same object: the base class sees the general type, and
		// extractEyeType uses the M20 one.
		_instrumentInfo = _m20InstrumentInfo;
		_uiContext = new M20UiContext(this);

		_resultWrapper = new EyeSizeMeshResultWrapper();

		_underlySelector = new M20UnderlySelector(this);
		_bestOfKeyGen = new M20BestOfKeyGenerator(this);
	}

	@Override
	public int[] getGeometryTypes() {
		// Returns {0, 2, 3}, with index 0 left at the int default. These are the three codes
		// extractGeometryType can produce: raw 0, other 2, trapezoid 3.
		int[] geoTypes = new int[3];
		geoTypes[1] = 2;
		geoTypes[2] = 3;
		return geoTypes;
	}

	public String getEdrRegex() {
		// Root plus the extension alternatives. isProductNameFormatted uses String.matches, so a
		// whole name, extension included, must fit this string.
		if (instanceEdrRegex == null) {
			String extensionRegex = this.getEdrExtensionRegex();
			instanceEdrRegex = EDR_REGEX_ROOT + extensionRegex;
		}
		
		return instanceEdrRegex;
	}

	/**
	 * Local method to determine what the proper regular expression string is
	 * for filtering EDR file extensions. This is done here because the
	 * environment conditions can change between the time this object is
	 * instantiated and when this method is called.
	 * 
	 * @return the extension regular expression, including mesh extensions
	 *         when meshes are handled
	 */
	protected String getEdrExtensionRegex() {
		if (instanceEdrExtensionRegex == null) {

			boolean iHandleMeshes = false;
			// With no mesh framework, meshes are off unless the system property below forces them
			// on.
			iHandleMeshes = _meshFramework == null ? false : _meshFramework.isEnabled();
			String propVal = System.getProperty("miv.m20.force.include.meshes");
			// The property can only add mesh extensions; a value of false, or any text other than
			// true, leaves the framework's choice in place.
			if (propVal != null) {
				boolean includeMeshesNoMatterWhat = false;
				includeMeshesNoMatterWhat = Boolean.parseBoolean(propVal);
				if (includeMeshesNoMatterWhat) {
					iHandleMeshes = true;
				}
			}
			
			String extensionRegex = iHandleMeshes ? M20ImageFileFinder.EXTENSION_REGEX_V2_IV : M20ImageFileFinder.EXTENSION_REGEX_V2;
			
			instanceEdrExtensionRegex = extensionRegex;
		}
		return instanceEdrExtensionRegex;
	}

	protected Pattern getEdrPattern() {
		if (instanceEdrPattern == null) {
			String edrRegex = this.getEdrRegex();
			// Compiled once from the cached regex string, so it follows the same first-call rule
			// as the string caches.
			instanceEdrPattern = Pattern.compile(edrRegex);
		}
		return instanceEdrPattern;
	}
	
	/**
	 * Creates a pattern matching the RDR and EDR products related to the
	 * given image.
	 * 
	 * @param filename
	 *            The source image to generate the pattern for.
	 * @return The compiled pattern.
	 */
	protected Pattern createRdrPattern(String filename) {
		// Defaults to matching the eye, so a search from a stereo image excludes the opposite eye.
		return createRdrPattern(filename, true);
	}

	protected Pattern  createRdrPattern(String filename, boolean matchEye) {
		String regexStr = this.getRegex(filename, matchEye);
		return Pattern.compile(regexStr);
	}

	@Override
	// returns string regex based on the given filename's aspects, can be used
	// in file searches or pattern creation.
	public String getRegex(String filename, boolean matchEye)
	{
		// Accepts a full path; only the file-name part is checked and sliced.
		filename = extractFilename(filename);
		if (this.isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException(
					"M20ImageFileFinder::createRdrPattern():"
							+ " File name is not of the correct format.  Cannot continue.");
		}
		
		String instrumentCat = this.extractInstrumentCategory(filename);
		// Stereo instruments carry an eye letter at index 1, so only they get an eye character
		// class in place of the literal two-letter id.
		boolean isInstrumentStereo = this._instrumentInfo.isCategoryStereo(instrumentCat);
		
		String part_5 = ".";
		String configWildcard = "\\w";
		String specWildcard = "\\w"; // special flag
		String typeWildcard = "\\p{Alpha}{3}";
		String geomWildcard = "\\w";
		String sizeWildcard = "\\w";
		String compressWildcard = "\\w{2}";
		// Inside a character class '?' is a literal until it is replaced below. For a name whose
		// second character is L, matchEye gives [LASGBXNM], which excludes R; without matchEye it
		// gives [LLRASGBXNM], which accepts every listed eye.
		String allEyesWildcard = "[?LRASGBXNM]";
		String stereoEyesWildcard = "[?ASGBXNM]";
	
		String whoWildcard = "\\w"; // producer
		String versionWildcard = "\\w{2}";
		String extensionWildcard = this.getEdrExtensionRegex();
		String cameraSpecificWildcard = this.getCameraSpecRegexStr(filename);
		
		// the '?' in the eye wildcards is replaced by the eye of the given file
		String part_1;
		if (isInstrumentStereo == false){
			part_1 = filename.substring(0, 2);
		}else{
			if (matchEye){
				String myStereoWildcard = stereoEyesWildcard.replace('?', filename.charAt(1));
				part_1 = filename.substring(0, 1);
				part_1 += myStereoWildcard;
			}else{
				String myEyeWildcard = allEyesWildcard.replace('?', filename.charAt(1));
				part_1 = filename.substring(0, 1);
				part_1 += myEyeWildcard;
			}
		}
		
		// time fields
		String part_2 = filename.substring(4, 23);
		// site, drive and sequence id
		String part_3 = filename.substring(28, 44);
		// downsample
		String part_4 = filename.substring(48, 49);


		// build the regex
		StringBuffer buffer = new StringBuffer();
		// Kept literal: the instrument (or its first letter), the three time fields (4-22), site,
		// drive and sequence id (28-43) and downsample (48). Wildcards cover config, special flag,
		// product type, geometry, size, camera-specific, compression, producer, version, period
		// and extension. After the format check the literal slices hold only word characters, so
		// they need no regex escaping.
		buffer.append(part_1).append(configWildcard).append(specWildcard).append(part_2)
		.append(typeWildcard).append(geomWildcard).append(sizeWildcard).append(part_3)
		.append(cameraSpecificWildcard)
		.append(part_4) // ds
		.append(compressWildcard).append(whoWildcard).append(versionWildcard).
		append(part_5).append(extensionWildcard);

		return buffer.toString();
	}
	
	protected String getCameraSpecRegexStr(String filename)
	{
		// The name is only validated; once it passes, the result is always the same four-character
		// wildcard.
		filename = extractFilename(filename);
		if (this.isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException(
					"M20ImageFileFinder::getCamSpecRegexStr():"
							+ " File name is not of the correct format.  Cannot continue.");
		}
		String standardCamSpecWildcard = "\\w{3}\\p{Alnum}";
		
		return standardCamSpecWildcard;
	}

	protected Pattern createRdrVersionPattern(String filename) {
		filename = extractFilename(filename);
		if (this.isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException(
					"M20ImageFileFinder::createRdrPattern():"
							+ " File name is not of the correct format.  Cannot continue.  Name: " + filename);
		}

		// Only the two version characters at 52-53 are wildcarded; every other position must match
		// the given name.
		String versionWildcard = "\\w\\w";
		
		// everything but the version field is matched literally
		String part_1 = filename.substring(0, 52);
		// Index 54 onward keeps the period and extension, and the period stays an unescaped regex
		// dot. A name ending '_03.IMG' gives a pattern ending in two \w then '.IMG', which also
		// matches versions 01 or 2A.
		String part_2 = filename.substring(54);

		String patStr = part_1 + versionWildcard + part_2;

		Pattern pattern = Pattern.compile(patStr);
		return pattern;
	}
	
	protected boolean isInstrumentStereo(String instrument) {
		// Maps the instrument id to its category first, because stereo is decided per category.
		String cat = this._instrumentInfo.getInstrumentCategory(instrument);
		boolean result = this._instrumentInfo.isCategoryStereo(cat);
		return result;
	}
	
	protected List grabMatchingRdrs(String directory, String filename)
			throws FileFinderException {
		
		// Builds the eye-matching pattern and hands it to grabMatchingRdr, which returns only the
		// best version of each product.
		return this.grabMatchingRdr(directory, this.createRdrPattern(filename));
	}
	
	protected List grabMatchingRdr(String directory, Pattern pattern)
			throws FileFinderException {
		
		List paths = new Vector();
		String[] contents = null;
		
		// Make sure the directory is readable.
		File dir = new File(directory).getAbsoluteFile();
		
		pattern.matcher("");
		List<String> matchList = null;
		String regex = pattern.pattern();
		// A missing or unreadable directory raises error code -3011 before any search.
		if (dir.canRead() == false) {
			throw new FileFinderException(
					"Directory '"
							+ directory
							+ "' does not exist or is not readable.",
							-3011);
		}
		
		// Only the regex string goes to the directory searcher; the names it returns are joined
		// with the directory below.
		matchList = _directorySearcher.searchRegex(dir, regex);	

		// Prepend the directory to each match found.
		Iterator<String> it = matchList.iterator();
		while (it.hasNext()) {
			String filename = it.next();

			// Joins with the directory as given, not its absolute form, then collapses doubled
			// separators.
			String curPath = directory + java.io.File.separator + filename;
			curPath = this.removeRedundantSlashes(curPath);
			paths.add(curPath);
		}
		
		List bestRdrs = this.getBestRdrs(paths);
		return bestRdrs;
	}
	
	@Override
	public boolean isThumbnail(String imgFile) {
		// Requires a formatted name, since extractSize returns null otherwise; compares index 27
		// with T ignoring case.
		String sample = this.extractSize(imgFile);
		boolean isThumb = sample.equalsIgnoreCase(COMP_THUMB_STR);
		return (isThumb);
	}

	@Override
	public boolean isNominal(String imgFile) {
		String geo = this.extractGeometry(imgFile);
		boolean isNom = false;
		// Geometry '_' or '4' is nominal and 'T' is not; parseInt on a one-character string
		// succeeds only for a digit.
		if (geo.equals(GEO_RAW_STR)) {
			isNom = true;
		} else {
			// a numeric geometry value is also nominal
			try {
				Integer.parseInt(geo);
				isNom = true;
			} catch (NumberFormatException nfEx) {
				isNom = false;
			}
		}
		return isNom;
	}

	@Override
	public boolean isThumbnailType(String type) {
		// No product type counts as a thumbnail type here; thumbnails are told apart only by the
		// size character.
		boolean isThumb = false;
		return isThumb;
	}

	@Override
	public String[] getInstrumentTypes() {
		return this._instrumentInfo.getInstrumentCategories();
	}

	@Override
	public String[] getRdrTypes() {
		return new String[0];
	}
	
	@Override
	public String[] getCameraEyeTypes() {
		// Returned in the order L, R, M, S, A, N; the array literal is new on each call.
		String[] eyeField = {EYE_ID_LEFT, EYE_ID_RIGHT, EYE_ID_MONO, EYE_ID_STEREO, EYE_ID_ANAGLYPH, EYE_ID_NONE};
		return eyeField;
	}

	/**
	 * Returns the three-character product type of the file name.
	 * @param imgPath
	 * @param type
	 * @return the upper-case product type
	 */
	@Override
	public String extractImageType(String imgPath, short type) {
		String filename = extractFilename(imgPath);
		if (this.isProductNameFormatted(filename) == true) {
			// Indices 23-25 hold the product type; the format regex already requires upper case
			// there, so toUpperCase leaves a matched name unchanged.
			String typeValue = filename.substring(23, 26);
			return typeValue.toUpperCase();
		}
		throw new IllegalArgumentException("M20ImageFileFinder::extractImageType():"
				+ " Filename '" + filename +
				"' is not formatted correctly.");
	}

	@Override
	public int extractEyeType(String imgPath, short type) {
		int eyeId = 0;
		String filename = extractFilename(imgPath);
		
		if (this.isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException("M20ImageFileFinder::extractEyeType():"
					+ " Filename '" + filename +
					"' is not formatted correctly.");
		}
		
		// Both lookups re-check the name; extractInstrumentId would throw on a bad name, but the
		// check above has already run.
		String instrId = this.extractInstrumentId(imgPath);
		String cat = this.extractInstrumentCategory(imgPath);
		
		if (instrId != null) {
			// An id-specific eye from the instrument table wins; only when the table returns 0 do
			// the category and the name's second character decide.
			eyeId = this._m20InstrumentInfo.getEyeTypeForInstrumentId(instrId);
			if (eyeId == 0 && cat != null) {

				// stereo instruments carry the eye in the second character
				if (this._instrumentInfo.isCategoryStereo(cat)) {
					String eyeValue = filename.substring(1, 2);
					eyeId = translateEyeStringToType(eyeValue);
					// unknown eye: fall back to mono
					if (eyeId == 0) {
						eyeId = 5;
					}
				} else {
					// Non-stereo categories get 5, the same value used when a stereo eye letter is
					// not recognised.
					eyeId = 5;
				}
			}
		}
		
		// Stays 0 only when the table gives 0 and the category is null.
		return eyeId;
	}
	
	protected List getBestRdrs(List paths) {
		// use product (wo version and extension) as key, grab highest version
		
		String bestOfKey = null;
		// Hashtable rejects null keys, so the key generator must return a non-null key for every
		// name.
		Map<String, List<String>> versionMap = new Hashtable<String, List<String>>();
		for (int i = 0; i < paths.size(); i++) {
			String filepath = paths.get(i).toString();
			String filename = extractFilename(filepath);
			bestOfKey = _bestOfKeyGen.getBestOfKey(filename);

			List<String> list = null;
			if (versionMap.containsKey(bestOfKey)) {
				list = versionMap.get(bestOfKey);
			} else {
				list = new ArrayList<String>();
				versionMap.put(bestOfKey, list);
			}

			// in case of duplicates
			if (list.contains(filepath) == false) {
				list.add(filepath);
			}
		}

		// now loop, sort by version of each list, save just the last
		List<String> bestPaths = new ArrayList<String>();
		Iterator<String> patIt = versionMap.keySet().iterator();
		while (patIt.hasNext()) {
			String patStr = patIt.next();
			List<String> entries = versionMap.get(patStr);

			int listSize = entries.size();
			if (listSize > 1) {
				// Plain string order on whole paths. When entries differ only in version,
				// '..._01.IMG' sorts before '..._02.IMG', so the last entry is the highest;
				// two-character versions compare character by character, with digits before
				// letters.
				Collections.sort(entries);
			}

			// Each list holds at least one path, because a list is created only when a path is
			// added, so listSize - 1 is never negative.
			String bestOfProduct = entries.get(listSize - 1);
			bestPaths.add(bestOfProduct);
		}

		// Hashtable key order is unspecified, so the final order comes only from the shared
		// comparator; empty input yields an empty list.
		Collections.sort(bestPaths, this._comparator);

		return bestPaths;
	}

	@Override
	public boolean isTypeNominal(String type) {
		boolean isNominal = false;
		return isNominal;
	}

	@Override
	public boolean isTypeSource(String type) {
		// A null type throws here; the loop already ignores case.
		type = type.toUpperCase();
		for (int i = 0; i < sourceTypes.length; i++) {
			if (type.equalsIgnoreCase(sourceTypes[i])) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {

		// A missing EDR gives null rather than an exception.
		File edrFile = new File(edrPath);
		if (edrFile.exists() == false) {
			return null;
		}

		String fullEdrPath = edrFile.getAbsolutePath();
		File parentDir = edrFile.getParentFile();

		// Counts back from the end of the absolute path. For a 58-character name with a
		// three-letter extension, index is 28 in name terms, so the suffix starts at 28 and the
		// prefix ends before 27, which replaces the size character at index 27.
		int index = fullEdrPath.length() - 30;
		String suffix = fullEdrPath.substring(index);
		index--; // replace the size character
		String prefix = fullEdrPath.substring(0, index);

		String thumbPath = prefix + M20ImageFileFinder.GEO_TRAPEZOID_STR + suffix;
		// The thumbnail's version is wildcarded, so any version qualifies; createRdrVersionPattern
		// throws if the altered name no longer fits the format.
		Pattern pattern = this.createRdrVersionPattern(thumbPath);
		
		PatternFileFilter filter = new PatternFileFilter(pattern);
		// listFiles returns null when the parent cannot be listed, and that case is treated like
		// no match.
		File[] files = parentDir.listFiles(filter);

		// fall back to the 'Y' size variant
		if (files == null || files.length == 0) {
			thumbPath = prefix + "Y" + suffix;
			pattern = this.createRdrVersionPattern(thumbPath);
			filter = new PatternFileFilter(pattern);
			files = parentDir.listFiles(filter);

			if (files == null || files.length == 0) {
				return null;
			}
		}

		List<File> fileList = new ArrayList<File>();
		for (File file : files) {
			fileList.add(file);
		}

		// sort by name so the highest version comes last
		int size = fileList.size();
		if (size > 1) {
			// File order compares path names, so within one directory the highest version sorts
			// last, as in getBestRdrs.
			Collections.sort(fileList);
		}

		File bestThumb = fileList.get(size - 1);
		return bestThumb.getAbsolutePath();
	}

	/**
	 * Checks to make sure the given arguments are valid stereo pairs.
	 * <p>
	 * 
	 * @param left
	 *            the left image in the pair.
	 * @param right
	 *            the right image in the pair.
	 * 
	 * @return boolean
	 *         <ul>
	 *         <li>true: Filenames are part of a stereo pair.</li>
	 *         <li>false: File names are NOT part of a stereo pair.</li>
	 *         </ul>
	 */
	@Override
	public boolean isStereoPair(String left, String right) {
		boolean isStereo = false;
		// The short argument 1 fills the type parameter, which extractImageType and extractEyeType
		// both ignore.
		String leftType = extractImageType(left, (short) 1);
		String rightType = extractImageType(right,
				(short) 1);
		String leftInstrCat = this.extractInstrumentCategory(left);
		String rightInstrCat = this.extractInstrumentCategory(right);
		int leftEye = this.extractEyeType(left, (short) 1);
		int rightEye = this.extractEyeType(right, (short) 1);
		String leftId = this.getGroupId(left);
		String rightId = this.getGroupId(right);
		int leftProj = this.extractProjectionType(left);
		int rightProj = this.extractProjectionType(right);

		// Type, category, group id and projection must all agree, and the order matters: left must
		// report eye 1 and right eye 2, so swapping the arguments gives false.
		isStereo = leftType.equals(rightType)
				&& leftInstrCat.equals(rightInstrCat) && leftId.equals(rightId)
				&& leftProj == rightProj && leftEye == 1
				&& rightEye == 2;

		return isStereo;
	}

	@Override
	public String getGroupId(String imagePath) {
		return super.getGroupId(imagePath);
	}

	/**
	 * Returns the two-character version field of the product name.
	 * 
	 * @param imgPath
	 *            The path to the image file.
	 * @param type
	 *            The type of file.
	 * @return The image file version or null if the file name is not
	 *         formatted correctly.
	 */
	@Override
	public String extractVersion(String imgPath, short type) {
		// Unlike extractImageType, this returns null instead of throwing on a bad name.
		String filename = extractFilename(imgPath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}
		return filename.substring(52, 54);
	}
	
	public String extractGeometry(String imgPath)
	{
		String filename = extractFilename(imgPath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}

		// Index 26; concatenating with an empty string turns the char into a String.
		return "" + filename.charAt(26);
	}

	public String extractDownSample(String imgPath)
	{
		String filename = extractFilename(imgPath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}
		// Index 48, the downsample character that getRegex keeps literal.
		return "" + filename.charAt(48);
	}
	
	public String extractActualCompression(String imgPath)
	{
		String filename = extractFilename(imgPath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}
		// Indices 49-50; the producer at 51 is not included.
		return filename.substring(49, 51);
	}

	public String extractSize(String imgPath)
	{
		String filename = extractFilename(imgPath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}

		// Index 27, read by isThumbnail and extractSizeType.
		return "" +  filename.charAt(27);
	}

	/**
	 * Checks to make sure the given image filename is in the correct format.
	 * <P>
	 * 
	 * @param imagePath
	 *            the path or file name to check.
	 * 
	 * @return boolean
	 *         <ul>
	 *         <li>true: Filename is in the correct format.</li>
	 *         <li>false: Filename IS NOT in the correct format.</li>
	 *         </ul>
	 */
	@Override
	public boolean isProductNameFormatted(String imagePath) {
		
		String filename = extractFilename(imagePath);
		String edrRegex = this.getEdrRegex();
		
		// A null file name is reported as false. A mesh file fails here while mesh extensions are
		// off, because the extension is part of the full match.
		if (filename != null && filename.matches(edrRegex)) {
			return true;
		}
		
		return false;
	}

	// secondary time field (spacecraft clock)
	public String extractTimestamp2(String imagePath) {
		// Checks the path as given, since isProductNameFormatted extracts the file name itself.
		if (this.isProductNameFormatted(imagePath) == false)
			return null;

		String filename = extractFilename(imagePath);
		// Ten characters at 9-18, the field restricted to digits and underscores.
		String sclk = filename.substring(9, 19);
		
		return sclk;
	}
	
	// tertiary time field
	public String extractTimestamp3(String imagePath) {
		if (this.isProductNameFormatted(imagePath) == false)
			return null;

		String filename = extractFilename(imagePath);
		// Three digits at 20-22, after the separator at 19.
		String sclk = filename.substring(20, 23);
		
		return sclk;
	}

	// primary time field
	public String extractTimestamp1(String imagePath) {
		if (this.isProductNameFormatted(imagePath) == false)
			return null;

		String filename = extractFilename(imagePath);
		// Four characters at 4-7, before the venue at 8.
		String sclk = filename.substring(4, 8);
		
		return sclk;
	}

	@Override
	public String extractSclk(String imagePath) {
		// The secondary time field is what this finder reports as the spacecraft clock.
		return this.extractTimestamp2(imagePath);
	}

	@Override
	public int extractVisualizationType(String imagePath) {
		
		if (this.isProductNameFormatted(imagePath) == false) {
			return 0;
		}
		
		int vizType = 0;
		
		// NAME.iv gives 2 and NAME.IMG gives 1; an .iv name only passes the format check above
		// when mesh extensions are enabled.
		String exten = extractExtension(imagePath);

		if (exten == null) {
			vizType = 0;
		} else if (exten.equalsIgnoreCase("IV")) {
			// mesh
			vizType = 2;
		} else {
			// image
			vizType = 1;
		}
		
		return vizType;
	}

	public String extractExtension(String imgPath)
	{
		String filename = extractFilename(imgPath);
		if (this.isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException("M20ImageFileFinder::extractInstrument():"
					+ " Filename '" + filename +
					"' is not formatted correctly.");
		}
		
		// Fields before index 54 are word characters and no allowed extension holds a dot, so the
		// only possible dot is at 54; if that position holds another character, null is returned.
		int index = filename.lastIndexOf('.');
		if (index == -1 || (index + 1) == filename.length()) {
			return null;
		}
		
		String exten = filename.substring(index + 1);
		return exten;
	}

	@Override
	public String extractInstrumentId(String imgPath) {
		String filename = extractFilename(imgPath);
		if (this.isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException("M20ImageFileFinder::extractInstrument():"
					+ " Filename '" + filename +
					"' is not formatted correctly.");
		}
		
		// For stereo instruments the second letter of this id is also the eye, as getRegex and
		// extractEyeType read it.
		String instrValue = filename.substring(0, 2);
		return instrValue; 
	}
	
	protected void sortImageList(List rdrList) {
		// Same comparator as the final sort in getBestRdrs.
		Collections.sort(rdrList, this._comparator);
	}

	public String extractCameraSpecific(String imagePath) {
		String filename = extractFilename(imagePath);
		if (this.isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException("M20ImageFileFinder::extractInstrument():"
					+ " Filename '" + filename +
					"' is not formatted correctly.");
		}
		
		// Indices 44-47, the field getRegex wildcards.
		String camSpecValue = filename.substring(44, 48);
		return camSpecValue;
	}

	@Override
	public int extractGeometryType(String imagePath)
	{
		// Requires a formatted name, since extractGeometry returns null otherwise. '_' gives 0,
		// 'T' gives 3, and any digit or other character gives 2.
		int geoType = -1;
		String geoStr = this.extractGeometry(imagePath);
		if (geoStr.equals(GEO_RAW_STR)) {
			geoType = 0;
		} else if (geoStr.equals(GEO_TRAPEZOID_STR)) {
			geoType = 3;
		} else {
			geoType = 2;
		}

		return geoType;
	}

	@Override
	public int extractSizeType(String imagePath) {
		int sizeType = 0;
		String size = this.extractSize(imagePath);
		// Null-safe: an unformatted name gives 0.
		if (size != null && size.equalsIgnoreCase(COMP_THUMB_STR)) {
			sizeType = 1;
		}
		return sizeType;
	}

	@Override
	public String getOverlayId(String imagePath) {
		String stdOverlayId = super.getOverlayId(imagePath);
		// Without a base overlay id there is no M20 suffix either.
		if (stdOverlayId == null) {
			return null;
		}

		String specialFlag = this.extractSpecialFlag(imagePath);
		if (specialFlag == null) {
			specialFlag = "";
		}
		// ignore the actual special flag for now
		specialFlag = GEO_RAW_STR;

		String downsample = this.extractDownSample(imagePath);
		if (downsample == null) {
			downsample = "";
		}

		// first and last two characters of the camera specific field
		String camSpec = "";
		String camSpecRaw = this.extractCameraSpecific(imagePath);
		if (camSpecRaw != null && camSpecRaw.length() == 4) {
			camSpec = camSpecRaw.substring(2, 4);
			String camSpecSval = camSpecRaw.substring(0, 1);
			
			// A camera-specific field '1234' becomes '134': its first character plus its last two.
			camSpec = camSpecSval + camSpec;
		}

		// With downsample 'F' and that field, the suffix is '___F_134', because the special-flag
		// position is forced to the raw character.
		String extenId = GEO_RAW_STR + specialFlag + GEO_RAW_STR + downsample + "_" + camSpec;
		String overlayId = stdOverlayId + extenId;
		return overlayId;
	}
	
	@Override
	public MissionSpecUiContext getUIContext() {
		return _uiContext;
	}

	@Override
	public MissionSpecInstrumentInfo getInstrumentInfo() {
		return _instrumentInfo;
	}

	@Override
	public MissionResultWrapper getResultWrapper(){
		return this._resultWrapper;
	}

	public String extractSpecialFlag(String imagePath) {
		String specialFlag = null;
		String filename = extractFilename(imagePath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}
		// Index 3, between the config at 2 and the primary time at 4.
		specialFlag = "" + filename.charAt(3);
		return specialFlag;
	}

	public String extractConfig(String imagePath) {
		String config = null;
		String filename = extractFilename(imagePath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}
		// Index 2.
		config = "" + filename.charAt(2);
		return config;
	}

	public String extractSequenceId(String imagePath) {
		String config = null;
		String filename = extractFilename(imagePath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}
		// Nine characters at 35-43, kept literal by getRegex.
		config = filename.substring(35, 44);
		return config;
	}
	
	public String extractVenue(String imagePath) {
		String config = null;
		String filename = extractFilename(imagePath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}
		// Index 8, between the primary and secondary time fields.
		config = filename.substring(8, 9);
		return config;
	}
	
	public String extractSite(String imagePath) {
		String config = null;
		String filename = extractFilename(imagePath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}
		// Indices 28-30.
		config = filename.substring(28, 31);
		return config;
	}
	
	public String extractDrive(String imagePath) {
		String config = null;
		String filename = extractFilename(imagePath);
		if (this.isProductNameFormatted(filename) == false) {
			return null;
		}
		// Indices 31-34.
		config = filename.substring(31, 35);
		return config;
	}

	@Override
	public int[] getProjectionTypes() {
		return new int[0];
	}
	
	public boolean isInstrumentCategoryEcam(String instrCat) {
		// Exact, case-sensitive category names; a null category throws.
		if (instrCat.equals("fcam") ||
				instrCat.equals("rcam") ||
				instrCat.equals("ncam") ||
				instrCat.equals("cachecam")) {
			return true;
		}
		return false;
	}

}
