package jpl.mipl.mars.viewer.finder.mission.mer;

import java.io.File;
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

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;

/**
 * <code>MerImageFileFinder</code> is an abstract specialization of
 * <code>AbstractMarsImageFileFinder</code> for MER-specific methods.
 */
public abstract class MerImageFileFinder extends AbstractMarsImageFileFinder {
	
	////////////////////////////////////////////////////////////////////////////////
	// INSTANCE VARIABLES
	////////////////////////////////////////////////////////////////////////////////
	
	private final String className_ = "MerImageFileFinder";
	
	protected Pattern _edrPattern = null;
	
	protected DecimalFormat _solFormatter = null;
	
	protected MissionSpecUiContext _uiContext;
	
	protected MissionResultWrapper _resultWrapper;
	
	////////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	////////////////////////////////////////////////////////////////////////////////
	
	public static final String EYE_ID_LEFT = "L";
	public static final String EYE_ID_RIGHT = "R";
	public static final String EYE_ID_ANAGLYPH = "A";
	public static final String EYE_ID_MONO = "M";
	public static final String EYE_ID_NONE = "N";
	
	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "FH";
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM = "RH";
	public static final String INSTRUMENT_CATEGORY_MICROIMAGER = "MI";
	public static final String INSTRUMENT_CATEGORY_NAVCAM = "NV";
	public static final String INSTRUMENT_CATEGORY_PANCAM = "PN";
	public static final String INSTRUMENT_CATEGORY_ECAM = "EC";
	
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM = "fcam";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM = "rcam";
	public static final String INSTRUMENT_NAME_MICROIMAGER = "mi";
	public static final String INSTRUMENT_NAME_NAVCAM = "ncam";
	public static final String INSTRUMENT_NAME_PANCAM = "pcam";
	public static final String INSTRUMENT_NAME_ECAM = "ecam";
	
	public static final String WHO_ID_ARIZONIASTATEUNIV = "A";
	public static final String WHO_ID_CORNELLUNIV = "C";
	public static final String WHO_ID_USGSFLAGSTAFF = "F";
	public static final String WHO_ID_JOHANNESGUTENBERGUNIV = "J";
	public static final String WHO_ID_MIPLOPGSJPL = "M";
	public static final String WHO_ID_NASAAMES = "N";
	public static final String WHO_ID_MAXPLANKINST = "P";
	public static final String WHO_ID_SOASJPL = "S";
	public static final String WHO_ID_UNIVOFARIZONA = "U";
	public static final String WHO_ID_SSVTEAMJPL = "V";
	public static final String WHO_ID_MIPLTRUEATT = "T";
	public static final String WHO_ID_OTHER = "X";     //place holder!
	
	public static final String DEFAULT_WHO_ID = WHO_ID_MIPLOPGSJPL; //default value M
	
	public static final String EXTENSION_PDS = "IMG";
	public static final String EXTENSION_VICAR = "VIC";
	public static final String EXTENSION_MASK = "MSK";
	public static final String EXTENSION_PNG = "PNG";
	/**
	 * Only all upper or all lower case extensions match, so a mixed-case "Img" does not.
	 */
	public static final String EXTENSION_REGEX = "((" + EXTENSION_PDS + ")|(" +
													EXTENSION_PDS.toLowerCase() + ")|(" +
													EXTENSION_VICAR + ")|(" +
													EXTENSION_VICAR.toLowerCase() + ")|(" +
													EXTENSION_PNG + ")|(" +
													EXTENSION_PNG.toLowerCase() + ")|(" +
													EXTENSION_MASK + ")|(" +
													EXTENSION_MASK.toLowerCase() + "))";
	public static final int SOL_MAX = 9999;
	public static final String SOL_UNKNOWN = "UNK";
	
	// Regular expression for a well-formed MER product filename
	
	public static final String EDR_REGEX = "^[0-9][A-Z][0-9]{9}\\p{Alpha}{3}[0-9A-Z#]{4}[A-Z][0-9]{4}[A-Z]\\p{Alnum}\\p{Alnum}\\p{Alnum}." + EXTENSION_REGEX + "$";
	
	/**
	 * Compared case-insensitively by isTypeSource.
	 */
	protected static String [] sourceTypes = {"EFF","FFL","ESF","SFL","EDN","DNL",
        "ETH","THN","ILF","ISF","INN","ITH","RSD","RSL","RSN","RST"};

	////////////////////////////////////////////////////////////////////////////////
	// METHODS
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor.  Sort mechanism set to <code>MerImageComparator</code> and the
	 * EDR filename pattern is compiled.
	 * 
	 * @param root "<arch>:<mission>:<rootDir>"
	 * @throws FileFinderException
	 */
	public MerImageFileFinder(String root) throws FileFinderException {
		// The helpers below are handed this while construction is still running, so fields
		// assigned after their line are still unset at that moment.
		super(root);
		
		_productNamespace = "MER";
		_comparator = new MerImageComparator(this);
		
		// Product names are 31 characters: 0 digit, 1 instrument id, 2-10 sclk digits, 11-13
		// product type, 14-22 fixed fields, 23 eye, 24 one more character, 25 who id, 26 version,
		// 27 separator, 28-30 extension.
		_edrPattern = Pattern.compile(EDR_REGEX);
		
		_groupIdentifier = new MerGroupIdentifier(this);
		
		_instrumentInfo = new MerSpecInstrumentInfo();
		
		_uiContext = new MerUiContext(this);
		
		_resultWrapper = new EyeSizeResultWrapper();
		
		_underlySelector = new MerUnderlySelector(this);
	}
	
	protected Pattern createRdrPattern(String filename) {
		return createRdrPattern(filename, true);
	}
	
	/**
	 * Constructs the regular expression used to grab other RDR image products.
	 * The leading characters up to and including the sclk and the characters
	 * after the product type are kept; the product type, who ID, version id
	 * and extension are wild carded, and so is the eye unless
	 * <code>matchEye</code> is set.
	 * 
	 * @param filename the base image filename
	 * @param matchEye whether to include the eye char in the regex
	 * @return the <code>Pattern</code> for any other RDR products for the data.
	 */
	protected Pattern createRdrPattern(String filename, boolean matchEye) {
		String regexStr = this.getRegex(filename, matchEye);
		return Pattern.compile(regexStr);
	}
	
	/**
	 * Throws IllegalArgumentException for a name that fails EDR_REGEX. The copied name parts can
	 * go into the pattern unquoted because that format allows only letters, digits and '#' at
	 * those positions.
	 */
	@Override
	public String getRegex(String filename, boolean matchEye) {
		// chars 11-13 (product type) get replaced w/ wild card
		// chars 14-24 are kept, except the eye char (23) when matchEye is false
		// 25 is the who id, 26 the version
		
		String part_1;
		String part_2;
		
		filename = extractFilename(filename);
		
		boolean propFmt = this.isProductNameFormatted(filename);
		if (propFmt == false) {
			throw new IllegalArgumentException("MerImageFileFinder::createRdrPattern(): File name is not of the " +
				  "write format.  Cannot continue.");
		}
		
		// Create regular expression for correlated products
		
		String typeWildcard = "\\p{Alpha}{3}";  // product type
		String eyeWildcard = "[A-Za-z]";
		String whoWildcard = "\\p{Alnum}";  // this needs to match one character from the POSIX "Alnum" class
		
		String versionWildcard = "\\p{Alnum}";    // this needs to match one character from the POSIX "Alnum" class
		String extensionWildcard = EXTENSION_REGEX;
		
		part_1 = filename.substring(0, 11);

		if (matchEye) {
			part_2 = filename.substring(14, 25);
		} else {
			// Index 24 is kept in both branches. Only the eye character at 23 is wildcarded.
			part_2 = filename.substring(14, 23) + eyeWildcard + filename.substring(24, 25);
		}

		String patStr = part_1 + typeWildcard + part_2 + whoWildcard +
						versionWildcard + "." + extensionWildcard;
						
		return patStr;
	}
	
	/**
	 * Gets all matching RDR products 
	 */
	protected List grabMatchingRdrs(String directory, String filename) throws FileFinderException {
		return grabMatchingRdr(directory, createRdrPattern(filename));
	}
	
	/**
	 * Matching entries are returned under the directory string as given, not the absolute path. An
	 * unreadable directory raises code -3011. The matches are cut down to the latest version of
	 * each product by getBestRdrs.
	 */
	protected List grabMatchingRdr(String directory, Pattern pattern) throws FileFinderException {
		List paths = new Vector();
		String [] contents = null;
		
		File dir = new File(directory);
		dir = dir.getAbsoluteFile();
		
		// One matcher is reused through reset for every directory entry, rather than compiling per
		// name.
		Matcher matcher = pattern.matcher("");
		
		if (dir.canRead() == false) {
			throw new FileFinderException("Directory '" + directory + "' does not " +
										  "exist or is not readable.",
										  -3011);
		}
		
		contents = dir.list();
		
		for (int i = 0; i < contents.length; i++) {
			String filename = contents[i];
			
			matcher.reset(filename);
			
			if (matcher.matches()) {
				paths.add(directory + File.separator + filename);
			}
		}
		
		return getBestRdrs(paths);
	}
	
	@Override
	public boolean isThumbnail(String imgFile) {
		return isThumbnailType(extractImageType(imgFile, (short) 1));
	}
	
	@Override
	public boolean isNominal(String imgFile) {
		return isTypeNominal(extractImageType(imgFile, (short) 1));
	}
	
	@Override
	public boolean isThumbnailType(String type) {
		type = type.toUpperCase();
		
		// EDN and INN end in N but are not thumbnails, so they must be tested before the suffix
		// rule below.
		if (type.equalsIgnoreCase("EDN") ||
			type.equalsIgnoreCase("INN")) {
			
			return false;
		}
		else if (type.endsWith("T") ||
				 type.endsWith("N")) {
			
			return true;
		}
		else if (type.equalsIgnoreCase("ETH") ||
				 type.equalsIgnoreCase("ITH")) {
				 	
			return true;
		}
		
		return false;
	}

	@Override
	public String [] getInstrumentTypes() {
		return this._instrumentInfo.getInstrumentCategories();
	}

	@Override
	public String [] getRdrTypes() {
		return new String[] {"rad","disp","xyz","range","reach","normal","rough"};
	}

	@Override
	public String [] getCameraEyeTypes() {
		return new String[] {"L","R","A","M","N"};
	}

	/**
	 * The type is characters 11-13, upper-cased. For a .MSK file the middle letter is replaced,
	 * e.g. "XYZ" is reported as "XMZ". Throws IllegalArgumentException on a malformed name.
	 */
	@Override
	public String extractImageType(String imgPath, short type) {
		String filename = extractFilename(imgPath);
		
		if (!this.isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("MerImageFileFinder::extractImageType(): Filename '" +
					filename + "' is not formatted correctly.");
		}
		
		String typeValue = filename.substring(11, 14);
		
		// Index 28 starts the extension because index 27 is the separator.
		final String extension = filename.substring(28);
		
		if (extension.equalsIgnoreCase(MerImageFileFinder.EXTENSION_MASK)) {
			String newTypeValue = typeValue.substring(0, 1) + "M" + typeValue.substring(2, 3);
			return newTypeValue.toUpperCase();
		}

		return typeValue.toUpperCase();
	}

	@Override
	public int extractEyeType(String imgPath, short type) {
		String filename = extractFilename(imgPath);
		
		if (!this.isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("MerImageFileFinder::extractEyeType(): Filename '" +
					filename + "' is not formatted correctly.");
		}
		
		// The eye character sits at index 23 and is upper-cased before translation.
		String eyeStr = filename.substring(23, 24).toUpperCase();
		
		int eyeId = translateEyeStringToType(eyeStr);
		
		return eyeId;
	}

	/**
	 * Formats a sol number as an at least 3-digit zero-padded string.
	 * Returns "N/A" for <code>Integer.MIN_VALUE</code> and "UNK" for -1.
	 * @param sol SOL number
	 * @return zero-padded string
	 */
	@Override
	public String formatSol(int sol) {
		String formattedSol;
		
		// The formatter is created on first use and then kept.
		if (_solFormatter == null) {
			_solFormatter = new DecimalFormat("#000");
		}
		
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}
		else if (sol == -1) {
			return SOL_UNKNOWN;
		}
		
		// The "#000" pattern pads to at least three digits: 7 gives "007", 1234 gives "1234", and
		// -5 gives "-005".
		formattedSol = _solFormatter.format(sol);
		
		return formattedSol.toUpperCase();
	}
	
	/**
	 * Sorts and edits the caller's list in place. Only neighbouring entries are compared, so
	 * versions of one product are caught because sorting puts them next to each other. Lists of
	 * fewer than two entries come back sorted but otherwise unchanged.
	 */
	protected List getBestRdrsOriginal(List paths) {
		int curIndex = 1;
		int preIndex = 0;
		boolean done = false;
		String curPath = null;
		String prePath = null;
		Pattern pattern = null;
		Matcher matcher = null;
	
		Collections.sort(paths);
		
		
		if (paths.size() < 2) {
			// If there are less than two files, return them 
			// all without checking them.
			return paths;
		}
		
		while (!done) {
			// Get two specific file paths and compare to see if
			// one is a more recent version of the other.
			
			// Take the current path and use its name to create a wild
			// carded pattern string. This grabs any files in the list
			// that have the same basic name but a different version.	
			curPath = extractFilename((String) paths.get(curIndex));
			
			prePath = extractFilename((String) paths.get(preIndex));
			
			// Index 26 (version) is allowed to vary, but all others
			// need to be the same for the files to be of the same version.
			
			pattern = Pattern.compile(curPath.substring(0,26) + "\\p{Alnum}" + curPath.substring(27));
			matcher = pattern.matcher(prePath); 
			
			if (matcher.matches()) {
				// We have a more recent version,
				// so remove the previous
				paths.remove(preIndex);
			} else {
				// We don't have a more recent version,
				// so set the current to the previous
				// and increment to the next path
				preIndex = curIndex;
				curIndex++;
			}
			
			// At least two paths must remain before further comparisons can
			// be made.  When curIndex is >= size(), it's time to stop looping.
			if (curIndex >= paths.size()) {
				done = true;
			}
		}
		
		return paths;
	}
	
	/**
	 * Sorts and edits the caller's list in place. For each directory and name-without-version,
	 * only the entry last in string order survives, e.g. version B beats A. Digits sort before
	 * letters, so '9' loses to 'A'. The key keeps the extension, so an IMG and a VIC of one
	 * product both remain.
	 */
	protected List getBestRdrs(List paths) {
		Map versionMap = new Hashtable();
		
		final List keyList = new ArrayList();
		
		// The version character (index 26) is left out of the key so that
		// all versions of the same product are grouped together.
		
		Collections.sort(paths);
		
		// Create a unique key for each set of RDRs and put them all
		// in lists wrapped by a version map.
		for (Iterator i = paths.iterator(); i.hasNext();) {
			final String path = (String)i.next();
			
			final String name = extractFilename(path);
			
			final String nameNoVer = name.substring(0,26) + name.substring(27);
			
			final int nameLen = name.length();
			final int pathLen = path.length();
			
			// The parent part keeps its trailing separator, giving keys such as "dir/" followed by
			// the name without index 26.
			final int parPathLen = pathLen - nameLen;
			final String pathParent = path.substring(0, parPathLen);
			
			final String key = pathParent + nameNoVer;
			
			List list = (List) versionMap.get(key);
			if (list == null) {
				list = new ArrayList();
				versionMap.put(key, list);
				// keyList keeps first-seen order, so the Hashtable's own ordering is never used.
				keyList.add(key);
			}
			
			list.add(path);
		}
		
		// Remove all but the latest version of the RDR products.
		final List toBeRemovedList = new ArrayList();
		
		for (Iterator i = keyList.iterator(); i.hasNext();) {
			final String key = (String)i.next();
			
			final List names = (List) versionMap.get(key);
			
			Collections.sort(names);
			
			for (int ii=0; ii < names.size() - 1; ii++) {
				String toBeRemoved = (String) names.get(ii);
				toBeRemovedList.add(toBeRemoved);
			}
		}
		
		for (Iterator i = toBeRemovedList.iterator(); i.hasNext();) {
			final String removeMe = (String)i.next();
			// List.remove(Object) drops the first equal element. If a path is listed twice, one
			// copy survives.
			paths.remove(removeMe);
		}
		
		return paths;
	}
	
	@Override
	public boolean isTypeNominal(String type) {
		type = type.toUpperCase();
		
		if (type.equalsIgnoreCase("EDN") ||
			type.equalsIgnoreCase("IDN")) {
			
			return true;
		}
		else if (type.endsWith("L") ||
				 type.endsWith("l") ||
				 type.endsWith("N") ||
				 type.endsWith("n")) {
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean isTypeSource(String type) {
		type = type.toUpperCase();
		
		for (int i=0; i < sourceTypes.length; i++) {
			if (type.equalsIgnoreCase(sourceTypes[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Assumes a 31-character name. The last 17 characters are name indices 14-30, and cutting 20
	 * from the end leaves the directory plus indices 0-10. The type in between is swapped for ETH,
	 * then eth. Returns null if the given file does not exist or neither thumbnail is readable.
	 */
	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {
		
		File file = new File(edrPath);
		if (!file.exists()) {
			return null;
		}
		
		// Get the full path the of file.
		final String fullPath = file.getAbsolutePath();
		
		// Grab the suffix portion (one that does not change). We
		// need this to find the matching thumbnail.
		int index = fullPath.length() - 17;
		final String suffix = fullPath.substring(index);
		
		// Grab the path and prefix. The length of the prefix does
		// not change.
		index = index - 3;
		final String prefix = fullPath.substring(0, index);
		
		// Check for an "ETH" thumbnail, first upper case, then lower case.
		// If one is readable, return the path to it.
		
		String thumbPath = prefix + "ETH" + suffix;
		file = new File(thumbPath);
		if (file.canRead()) {
			return file.getAbsolutePath();
		}
		
		thumbPath = prefix + "eth" + suffix;
		file = new File(thumbPath);
		if (file.canRead()) {
			return file.getAbsolutePath();
		}
		
		return null;
	}

	/**
	 * Argument order matters: only a left eye code of 1 with a right eye code of 2 qualifies, so
	 * swapping the arguments gives false. Throws IllegalArgumentException if either name is
	 * malformed.
	 */
	@Override
	public boolean isStereoPair(String left, String right) {
		boolean isStereo = false;
		
		String leftType = this.extractImageType(left, (short) 1);
		String rightType = this.extractImageType(right, (short) 1);
		
		String leftInstr = this.extractInstrument(left, (short) 1);
		String rightInstr = this.extractInstrument(right, (short) 1);
		
		int leftEye = this.extractEyeType(left, (short) 1);
		int rightEye = this.extractEyeType(right, (short) 1);
		
		int leftProj = this.extractProjectionType(left);
		int rightProj = this.extractProjectionType(right);
		
		int leftGeo = this.extractGeometryType(left);
		int rightGeo = this.extractGeometryType(right);
		
		// Only check that both have the same group ID,
		// not sources and targets.
		String leftId = getGroupId(left);
		String rightId = getGroupId(right);
		
		isStereo = leftType.equals(rightType) &&
				   leftInstr.equals(rightInstr) &&
				   leftId.equals(rightId) &&
				   leftProj == rightProj &&
				   leftGeo == rightGeo &&
				   leftEye == 1 &&
				   rightEye == 2;
		
		return isStereo;
	}

	@Override
	public String getGroupId(String imagePath) {
		String groupId = super.getGroupId(imagePath);
		
		return groupId;
	}

	/**
	 * When an id exists, "_" and the character at index 25 are appended. A null base id stays
	 * null.
	 */
	@Override
	public String getOverlayId(String imagePath) {
		String overlayId;
	
		overlayId = super.getOverlayId(imagePath);
		
		if (overlayId == null) {
			return null;
		}

		// Append the who id to the overlay id.
		
		final String whoField = this.extractWhoField(imagePath);
		
		if (whoField != null) {
			overlayId = overlayId + "_" + whoField;
		}
			
		return overlayId;
	}
	
	/**
	 * Returns null for a malformed name instead of throwing as the type and eye extractors do.
	 */
	@Override
	public String extractVersion(String imgPath, short type) {
		final String filename = extractFilename(imgPath);
		
		final boolean fmtOk = isProductNameFormatted(filename);
		if (!fmtOk) {
			return null;
		}
		
		return "" + filename.charAt(26);
	} // end extractVersion()
	
	@Override
	public boolean isProductNameFormatted(String imagePath) {
		final String filename = extractFilename(imagePath);
		
		if (filename != null && filename.matches(EDR_REGEX)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public String extractSclk(String imagePath) {
		// The sclk is the nine digits at indices 2-10.
		if (!isProductNameFormatted(imagePath)) {
			return null;
		}
		
		final String filename = extractFilename(imagePath);
		final String sclk = filename.substring(2, 11);
		
		return sclk;
	}
	
	@Override
	public String extractInstrumentId(String imgPath) {
		String filename = extractFilename(imgPath);
		
		if (!this.isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("MerImageFileFinder::extractInstrument(): Filename '" +
					filename + "' is not formatted correctly.");
		}
		
		// The single character at index 1.
		String instrId = filename.substring(1, 2);
		
		return instrId;
	} // end extractInstrumentId()
	
    /**
     * Geometry type: 0 for EDN and IDN, otherwise 1 for types ending in L or N, otherwise 0.
     */
    @Override
    public int extractGeometryType(String imagePath) {
    	// The result is 1 exactly where isTypeNominal returns false, and 0 otherwise.
    	int geoType = -1;
    	
    	String type = extractImageType(imagePath, (short) 1);
    	
    	if (type.equalsIgnoreCase("EDN") ||
    			type.equalsIgnoreCase("IDN")) {
    		
    		geoType = 0;
    	}
    	
    	else if (type.endsWith("L") ||
 				 type.endsWith("l") ||
 				 type.endsWith("N") ||
 				 type.endsWith("n")) {
 			
 		geoType = 1;
 		}
    	else {
    		geoType = 0;
    	}

    	return geoType;
    } // end extractGeometryType()
    
    /**
     * Reads index 25 without a format check. A name shorter than 26 characters makes substring
     * throw.
     */
    public String extractWhoField(String imagePath) {
    	String whoField = null;
    	
    	final String filename = extractFilename(imagePath);
    	
    	whoField = filename.substring(25, 26);
    	
    	return whoField;
    } // end extractWhoField()
    
    /**
     * 1 = thumbnail (thn, eth, ith, int) 0 = full or reduced size
     */
	@Override
	public int extractSizeType(String imagePath) {
		// This gives 1 exactly where isThumbnailType returns true: EDN and INN are 0, types ending
		// in T or N are 1, and the rest are 0.
		int sizeType = 0;
		
    	String type = this.extractImageType(imagePath, (short) 1);
		    	
    	if (type.equalsIgnoreCase("EDN") ||
    			type.equalsIgnoreCase("INN")) {
    		
    		sizeType = 0;
    	}
    	
    	
    	else if (type.endsWith("T") ||
 				 type.endsWith("N")) {
 			
 		sizeType = 1;
 		}
 	
    	
    	if (type.equalsIgnoreCase("ETH") ||
    			type.equalsIgnoreCase("ITH")) {
    		
    		sizeType = 1;
    	}

    	return sizeType;
    } // end extractSizeType()

	@Override
	public MissionSpecUiContext getUIContext() {
		return _uiContext;
	}

	@Override
	public MissionResultWrapper getResultWrapper() {
		return this._resultWrapper;
	}

	@Override
	public MissionSpecInstrumentInfo getInstrumentInfo() {
		return this._instrumentInfo;
	}

	@Override
	public int[] getProjectionTypes() {
		return new int[] {};
	}

	@Override
	public int[] getGeometryTypes() {
		return new int[] {0, 1};
	}

	@Override
	public int[] getEyeTypes() {
		return new int[] {1, 2, 3, 5};
	}
	
	/**
	 * With no comparator the list order is left untouched.
	 */
	protected void sortImageList(List rdrList) {
		if(this._comparator != null) {
			Collections.sort(rdrList, this._comparator);
		}
	}
}
