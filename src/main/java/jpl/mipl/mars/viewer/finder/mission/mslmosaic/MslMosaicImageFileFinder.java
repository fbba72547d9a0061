package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.io.File;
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
import jpl.mipl.mars.viewer.finder.util.EyeProjectionResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * Base finder for MSL mosaic products. Every product name is a fixed-width 40-character file name,
 * so fields are read by character offset: 0 instrument, 2 eye, 3-5 filter, 6 special char, 12-14
 * product type, 16 geometry, 18-20 projection, 35 version, 37-39 extension.
 */
public abstract class MslMosaicImageFileFinder extends AbstractMarsImageFileFinder {

	private final String className_ = "MslMosaicImageFileFinder";
	
	protected Pattern _edrPattern = null;
	
	protected Map _geoemtryGroupMap;

	MissionSpecUiContext _uiContext;
	MissionResultWrapper _resultWrapper;
	
	// Different eye types.
	public static final String EYE_ID_LEFT = "L";
	public static final String EYE_ID_RIGHT = "R";
	public static final String EYE_ID_STEREO = "S";
	public static final String EYE_ID_ANAGLYPH = "A";
	public static final String EYE_ID_MONO = "M";
	public static final String EYE_ID_NONE = "N";
	public static final String EYE_ID_COLORSTEREO = "C";
	public static final String EYE_ID_COLORGLYPH = "G";
	public static final String EYE_ID_MIXED = "X";
		
	// Projection types
	public static final String PROJECTION_ID_CYLINDRICAL ="CYL";
	public static final String PROJECTION_ID_CYLINDRICALPERSPECTIVE ="CYP";
	public static final String PROJECTION_ID_ORTHOGRAPHIC ="ORT";
	public static final String PROJECTION_ID_ORTHORECTIFIED ="ORR";
	public static final String PROJECTION_ID_PERSPECTIVE ="PER";
	public static final String PROJECTION_ID_POLAR ="POL";
	public static final String PROJECTION_ID_VERTICAL ="VRT";
	public static final String PROJECTION_ID_SINUSOIDAL ="SIN";
	
	public static final int SOL_MAX = 99999;
	public static final String SOL_UNKNOWN = "UNK";
	
	// Used for special types that don't have a # associated with it.
	public static final String DEFAULT_SPECIAL_FLAG = "_";
	
	// Regular expression strings to construct other REGEX's.
    public static final String alnum_ = "[0-9a-zA-Z_]";
    public static final String alpha_ = "[a-zA-Z_]";
    
    /**
     * Only all-upper or all-lower extensions are accepted, so a name ending in "Img" fails every
     * format check.
     */
    public static final String exten	   = "((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(tif)|(TIF)|(png)|(PNG))";
    
    // Full product name format, including the extension.
    public static final String EDR_REGEX = "\\p{Alpha}[a-zA-Z_]\\p{Alpha}\\p{Alnum}{3}[a-zA-Z_][0-9a-zA-Z_]{4}[a-zA-Z_]\\p{Alnum}{3}[0-9a-zA-Z_]{3}\\p{Alnum}{3}[a-zA-Z_]\\p{Alpha}[a-zA-Z_][0-9a-zA-Z_]{4}[a-zA-Z_][0-9a-zA-Z_]{5}\\p{Alpha}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(tif)|(TIF)|(png)|(PNG))$";
    protected static String[] sourceTypes = {"EDR", "LIN", "BAY", "ILC", "ILP", "RAD", "RAS", "RAF", "RIE", "RIF", "IOI", "IOF", "ILT", "EDM", "EVD", "EZS", "ERD", "RZS"};

	//===========================================================
	//===========================================================
	/**
	 * Constructor.  Calls the parent super class constructor.
	 * 
	 * @param root: The root search directory.
	 */
	public MslMosaicImageFileFinder(String root) throws FileFinderException {
		super(root);

		_productNamespace = "MSL";
		
		_comparator = new MslMosaicImageComparator(this);
		
		_edrPattern = Pattern.compile(EDR_REGEX);
		
		_groupIdentifier = new MslMosaicGroupIdentifier(this);

		// Create the instrument info object.
		_instrumentInfo = new MslMosaicSpecInstrumentInfo();
		
		// Setup geometry group mapping.
		initGeometryGroupMap();
		
		// Create ui context class.
		_uiContext = new MslMosaicUiContext(this);

		_resultWrapper = new EyeProjectionResultWrapper();
	}	
	
	/**
	 * Creates a regular expression from the file name of the given imagePath.
	 * The returned pattern matches related products of any version.
	 * <p>
	 * The file name must follow the MSL product naming format, otherwise
	 * an IllegalArgumentException is thrown.
	 * 
	 * @param imagePath full path to the image file.
	 * 
	 * @return a Pattern that matches the given RDR's.
	 */
	protected Pattern createRdrPattern(String imagePath) {
		return createRdrPattern(imagePath, true);
	}
	
	/**
	 * Creates a regular expression from the file name of the given imagePath.
	 * The returned pattern matches related products of any version.
	 * <p>
	 * The file name must follow the MSL product naming format, otherwise
	 * an IllegalArgumentException is thrown.
	 * 
	 * @param imagePath full path to the image file.
	 * @param relativeEyeForCam eye matching flag, passed on to getRegex.
	 * @return a Pattern that matches the given RDR's.
	 */
	protected Pattern createRdrPattern(String imagePath, boolean relativeEyeForCam) {
		String regex = getRegex(imagePath, relativeEyeForCam);
		Pattern pattern = Pattern.compile(regex);
		
		return pattern;		
	}
	
	public String getRegex(String imagePath, boolean relativeEyeForCam) {

		String filename = extractFilename(imagePath);

		if(!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_ + "::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
		}
		
		String instrumentCat = extractInstrumentCategory(filename);
		boolean isStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
		// The eye class lists every eye id except EYE_ID_MIXED, so a related product with eye "X"
		// is never matched.
		String eye = "[" + EYE_ID_LEFT + EYE_ID_RIGHT + EYE_ID_MONO + EYE_ID_STEREO + EYE_ID_ANAGLYPH + EYE_ID_COLORGLYPH + EYE_ID_NONE + EYE_ID_COLORSTEREO + "]";
		
		// Wildcards for the fields that may vary between related products.
		String filter = "\\p{Alnum}{3}";
		String solStr = "[0-9a-zA-Z_]";
		String product = "\\p{Alpha}{3}";
		String projType = "\\p{Alpha}{3}";
		String geoCor = "[a-zA-Z_]";
		String cylCnt = "\\p{Alpha}";
		String bitCor = "[a-zA-Z_]";
		String version = "[0-9a-zA-Z_]";
		String extension = "((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(tif)|(TIF)|(png)|(PNG))";
		
		// Only offsets 0-1, 7-11, 15-17 and 24-34 are copied from the name. Eye (2), offsets 3-6,
		// product type (12-14), offsets 18-23 and version (35) become wildcards. The extension is
		// free, and the "." matches any single character.
		String part_1 = filename.substring(0, 2);
		String part_2 = filename.substring(7, 12);
		String part_3 = filename.substring(15, 18);
		String part_4 = filename.substring(24, 35);
		
		StringBuffer buffer = new StringBuffer();
		
		buffer
			.append(part_1)
			.append(eye)
			.append(filter)
			.append(solStr)
			.append(part_2)
			.append(product)
			.append(part_3)
			.append(projType)
			.append(geoCor)
			.append(cylCnt)
			.append(bitCor)
			.append(part_4)
			.append(version)
			.append(".")
			.append(extension);
		
		return buffer.toString();		
	}
	
	/**
	 * Creates a regular expression from the file name of the given imagePath
	 * that will look for other versions of it.  Only the version character
	 * is replaced by a wildcard.
	 * <p>
	 * The file name must follow the MSL product naming format, otherwise
	 * an IllegalArgumentException is thrown.
	 * 
	 * @param imagePath full path to the RDR IMG file.
	 * 
	 * @return a Pattern that matches the given RDR's.
	 */
	protected Pattern createRdrVersionPattern(String imagePath) {
		String filename = extractFilename(imagePath);
		
		if(!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_ + "::createRdrPattern(): Filename '" + filename + "' is not of the correct format. " + "  Cannot continue.");
		}
		
		String version = "\\w";
		
		// Keeps offsets 0-34 and 36-39 and swaps the version character at 35 for "\w". Two names
		// that differ only in version therefore produce the same pattern string. The name's own
		// "." stays unescaped, so it matches any character.
		String part_1 = filename.substring(0, 35);
		String part_2 = filename.substring(36, 40);
		
		String patStr = part_1 + version + part_2;

		Pattern pattern = Pattern.compile(patStr);
		
		return pattern;				
	}

	protected boolean isInstrumentStereo(String instrument) {
		String instrCat = _instrumentInfo.getInstrumentCategory(instrument);
		
		return _instrumentInfo.isCategoryStereo(instrCat);
	}
	
	protected List grabMatchingRdrs(String directory, String filename) throws FileFinderException {
		
		return grabMatchingRdr(directory, createRdrPattern(filename));
	}
	
	
	protected List grabMatchingRdr(String directory, Pattern pattern) throws FileFinderException {
		
		List paths = new Vector();
		String contents[] = null;
		
		File dir = new File(directory).getAbsoluteFile();
		// Get a matcher.  It will be used to do regexes matches against files
		// in the directory.
		Matcher matcher = pattern.matcher("");
		
		// Error code -3011 reports an unreadable or missing search directory to the caller.
		if(dir.canRead() == false) {
			throw new FileFinderException("Directory '" + directory + "' does not exist or is not readable.", -3011);
		}
		else {
			// Grab all the files that are directly under the findable directory.
			contents = dir.list();
			
			// Check each entry to see if it matches the pattern.
			for(int i = 0; i < contents.length; i++) {
				
				String filename = contents[i];
				String curPath;
				
				// Reset the matcher the the given filename.
				matcher.reset(filename);
				
				if(matcher.matches()) {
					// This is a match.  Add it to the path list.
					curPath = directory + File.separator + filename;
					
					// Check here for any extra slashes or dots:
					curPath = removeRedundantSlashes(curPath);
			
					// The path is built from the directory string as passed in, not from the
					// absolute form used for listing.
					paths.add(curPath);
				}
			}
		}
		// Now only grab the highest version of a given set of images.
		List bestRdrs = getBestRdrs(paths);
		
		return bestRdrs;
	}
	
	/**
	 * MSL mosaic images are never thumbnails.
	 * 
	 * @param imgFile path to an image.
	 * 
	 * @return always false.
	 */
	public boolean isThumbnail(String imgFile) {
		
		boolean isThumb = false;
		
		return isThumb;
	}
	
	public boolean isNominal(String imgFile) {
		String geo = extractGeometry(imgFile);
		boolean isNom = false;
		
		// "_" or a single digit marks a nominal geometry. Any letter makes parseInt fail, so the
		// image counts as non-nominal.
		if(geo.equals(DEFAULT_SPECIAL_FLAG)) {
			isNom = true;
		}
		else {
			try {
				Integer.parseInt(geo);
				
				isNom = true;
			}
			catch(NumberFormatException nfEx) {
				isNom = false;
			}
		}
		
		return isNom;
	}
	
	public boolean isThumbnailType(String type) {
		return false;
	}
	
	public String[] getInstrumentTypes() {
		return _instrumentInfo.getInstrumentCategories();
	}
	
	
	public String[] getRdrTypes() {
		return new String[] {"rad", "disp", "xyz", "range", "reach", "normal", "rough"};
	}
	
	
	public String[] getCameraEyeTypes() {
		return new String[] {EYE_ID_LEFT, EYE_ID_RIGHT, EYE_ID_STEREO, EYE_ID_ANAGLYPH, EYE_ID_COLORSTEREO, EYE_ID_MONO, EYE_ID_COLORGLYPH, EYE_ID_MIXED, EYE_ID_NONE};
	}
	
	
	public String extractImageType(String imgPath, short type) {
		String filename = extractFilename(imgPath);
		
		if(!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_ + "::extractImageType(): Filename '" + filename + "' is not formatted correctly."); 
		}
		
		// The product type is offsets 12-14, upper-cased. The type argument is not used.
		String typeValue = filename.substring(12, 15);
		
		typeValue = typeValue.toUpperCase();
		
		return typeValue;
	}
	
	
	public int extractEyeType(String imgPath, short type) {
		int eyeType = 0;
		String filename = extractFilename(imgPath);
		
		if(!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_ + "::extractEyeType(): Filename '" + filename + "' is not formatted correctly."); 
		}
		
		// The eye letter at offset 2 is translated to an int. isStereoPair expects 1 for the left
		// image and 2 for the right.
		String eyeValue = filename.substring(2, 3); 
		
		eyeType = translateEyeStringToType(eyeValue);
		
		return eyeType;
	}

	/**
	 * Sorts the list of rdr IMG files and removes every file for which a
	 * file with a higher version of the same product follows in the sorted
	 * list.  The pruned list is returned.
	 * 
	 * @param paths list of images to sort through.
	 * 
	 * @return the pruned list.
	 */
	protected List getBestRdrsOriginal(List paths) {
		int curIndex = 1;
		int preIndex = 0;
		boolean done = false;
		
		String curPath = null;
		String prePath = null;
		
		Pattern pattern = null;
		Matcher matcher = null;
		
		// First do a sort.
		Collections.sort(paths, _comparator);		
		
		// The sort has already reordered the caller's list in place, even when it is returned
		// early with zero or one entry.
		if(paths.size() < 2) {
			return paths;
		}
		
		do {
			curPath = extractFilename((String)paths.get(curIndex));
			prePath = extractFilename((String)paths.get(preIndex));
			
			pattern = createRdrVersionPattern(curPath);
			matcher = pattern.matcher(prePath);
			
			// If they match, then remove what is at the previous index.
			// As then the new "curIndex" image is the highest value.
			if(matcher.matches()) {
				// Versions of one product are adjacent after the sort. Removing the earlier entry
				// shifts the survivor into preIndex and the next entry into curIndex, so neither
				// index moves. Example: [v1, v2, v3] becomes [v2, v3] and then [v3].
				paths.remove(preIndex);
			}
			// Else they don't match, so move to the next item (advance
			// it's index).
			else {
				preIndex = curIndex;
				curIndex++;
			}
			
			// If the curIndex is past the end, then done.
			if(curIndex >= paths.size()) {
				done = true;
			}
		}
		while(!done);
		
		return paths;
	}

	/**
	 * Groups the list of rdr IMG files by product, ignoring the version,
	 * and keeps only the highest version of each group.  The result is
	 * returned sorted.
	 * 
	 * @param paths list of images to sort through.
	 * 
	 * @return the highest version of each product.
	 */
	protected List getBestRdrs(List paths) {
		int curIndex = 1;
		int preIndex = 0;
		boolean done = false;
		
		String curPath = null;
		String prePath = null;
		
		Pattern pattern = null;
		Matcher matcher = null;
		
		// Group the paths by their version patterns.
		Map<String, List<String>> versionMap = new Hashtable<String, List<String>>();
		
		// Each name becomes a key by replacing its version character with "\w". A name not in
		// product format makes createRdrVersionPattern throw IllegalArgumentException here. An
		// empty input list yields an empty result.
		for(int i = 0; i < paths.size(); i++) {
			String filepath = paths.get(i).toString();
			String filename = extractFilename(filepath);
			
			// Create the pattern used for finding like Rdr files.
			pattern = createRdrVersionPattern(filename);
			String patString = pattern.pattern();

			List<String> list = null;
			
			// Paths listed more than once are stored only once per group.
			if(versionMap.containsKey(patString)) {
				list = versionMap.get(patString);
			}
			else {
				list = new ArrayList<String>();
				versionMap.put(patString, list);
			}
			
			// Add the file if it is not present yet.
			if(!list.contains(filepath)) {
				list.add(filepath);
			}
		}
		
		List<String> bestPaths = new ArrayList<String>();
		
		Iterator<String> patIt = versionMap.keySet().iterator();
		while(patIt.hasNext()) {
			String patStr = patIt.next();
			
			List<String> entries = versionMap.get(patStr);
		
			int listSize = entries.size();
			// Sort the files so the highest version is last.
			if(listSize > 1) {
				Collections.sort(entries, _comparator);
			}
			
			// Take the item that has the highest version.
			String bestVer = entries.get(listSize - 1);
			
			bestPaths.add(bestVer);
		}
		
		// Hashtable iteration order is unspecified, so the winners are sorted again to give a
		// stable result.
		Collections.sort(bestPaths, _comparator);
		
		return bestPaths;
	}

	
	public boolean isTypeNominal(String type) {
		return false;
	}
	
	public boolean isTypeSource(String type) {
		type = type.toUpperCase();
		for(int i = 0; i < sourceTypes.length; i++) {
			
			if(type.equalsIgnoreCase(sourceTypes[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Derives a thumbnail name from an EDR path and picks the highest version found in the EDR's
	 * directory. It tries a 'T' thumbnail first, then 'Y'. It returns null when the EDR does not
	 * exist or neither kind matches.
	 */
	public String getEdrThumbnail(String edrPath, List searchList) {
		
		File edrFile = new File(edrPath);
		
		if(!edrFile.exists()) {
			return null;
		}
		
		String fullEdrPath = edrFile.getAbsolutePath();
		File parentDir = edrFile.getParentFile();
		
		// Get the tail part of the EDR to concatenate on.
		int index = fullEdrPath.length() - 22;
		// The last 22 characters of the path are kept. With a 40-character name, the character
		// dropped between prefix and suffix is filename offset 17, which becomes 'T' or 'Y'.
		String suffix = fullEdrPath.substring(index);

		// Grab the prefix of the EDR.
		index--;
		String prefix = fullEdrPath.substring(0, index);
		
		// Construct a thumbnail path.
		String thumbPath = prefix + "T" + suffix;
    
		// The pattern wildcards the version, so every version of the thumbnail is found.
		Pattern pattern = createRdrVersionPattern(thumbPath);
		// Create a pattern filter.
		PatternFileFilter filter = new PatternFileFilter(pattern);
		
		// Get a list of files that match.
		File[] files = parentDir.listFiles(filter);
		
		// First check for 'T' thumbnails.
		if(files == null || files.length == 0) {
			// Then check for 'Y' thumbnails.
			thumbPath = prefix + "Y" + suffix;
			pattern = createRdrVersionPattern(thumbPath);
			filter = new PatternFileFilter(pattern);
		
			files = parentDir.listFiles(filter);
		
			if(files == null || files.length == 0) {
				return null;
			}
		}
		
		List<File> fileList = new ArrayList<File>();
		// Have a list of files that match.  Get the most recent thumbnail.
		for(File file : files) {
			fileList.add(file);
		}
		
		int size = fileList.size();
		
		// If more than one match, the sort them.
		if(size > 1) {
			// File sorts by path name. Among names that differ only in the version character, the
			// last one has the highest version.
			Collections.sort(fileList);
		}
		
		// Get the last element.  This will be the file with the latest verison number.
		File bestThumb = fileList.get(size - 1);

		String thumbPathBest = bestThumb.getAbsolutePath();
		
		return thumbPathBest;
	}
	
	/**
	 * Return the thumbnail for the given EDR file if one exists.
	 *  
	 * @param edrPath path to an EDR file.
	 * 
	 * @return path to thumbnail file or null if one does not exist.
	 */
	public String getEdrThumbnailOrig(String edrPath) {
		File file = new File(edrPath);
		
		if(!file.exists()) {
			return null;
		}
		
		String fullPath = file.getAbsolutePath();
		
		// Get the tail part of the EDR to concatenate on.
		int index = fullPath.length() - 22;
		String suffix = fullPath.substring(index);

		// Grab the prefix of the EDR.
		index--;
		String prefix = fullPath.substring(0, index);
		
		// Construct a thumbnail path.
		String thumbPath = prefix + "T" + suffix;

		file = new File(thumbPath);
		
		// First check for a 'T' thumbnail.
		if(file.canRead()) {
			return file.getAbsolutePath();
		}
		else {
			// Then check for a 'Y' thumbnail.
			thumbPath = prefix + "Y" + suffix;
			file = new File(thumbPath);
		
			if(file.canRead()) {
				return file.getAbsolutePath();
			}
		}
		
		return null;
	}
	
	/**
	 * Argument order matters: the left image must give eye type 1 and the right must give 2.
	 * Swapping them returns false even for a real pair. Type, instrument category, group id and
	 * projection must all match.
	 */
	public boolean isStereoPair(String left, String right) {
		boolean isStereo = false;
		
		String leftType = extractImageType(left, (short)1);
		String rightType = extractImageType(right, (short)1);
		String leftInstrCat = extractInstrumentCategory(left);
		String rightInstrCat = extractInstrumentCategory(right);
		int leftEye = extractEyeType(left, (short)1);
		int rightEye = extractEyeType(right, (short)1);
		int leftProj = extractProjectionType(left);
		int rightProj = extractProjectionType(right);
		String leftId = getGroupId(left);
		String rightId = getGroupId(right);

		// Something to note with this.  If the left or right images of a 
		// stereo -full- product is passed in, it would appear that one was a
		// stereo pair with the given product.  The stereo full will merely look like
		// another image to this naive comparison.  The stereo full would be 
		// considered a stereo product with itself.  This is clearly incorrect.
		// To get around this, also check the camera eye as a rover camera will
		// only be on or the other, while a stereo full will straddle the line.
		isStereo = (leftType.equals(rightType) && 
				leftInstrCat.equals(rightInstrCat) &&
				leftId.equals(rightId) &&
				(leftProj == rightProj) &&				
				leftEye == 1 && rightEye == 2);
		
		return isStereo;
	}
	
	/**
	 * Extracts the group id from the given imagePath.
	 * 
	 * @param imagePath path to an image.
	 * 
	 * @return the group id of the group that this image is a part of.
	 */
	public String getGroupId(String imagePath) {
        return super.getGroupId(imagePath);
	}
	
	public String extractVersion(String imgPath, short type) {
		String filename = extractFilename(imgPath);
		
		if(!isProductNameFormatted(filename)) {
			return null;
		}
		
		// The version is the single character just before the separator.
		return filename.charAt(35) + "";	
	}
	
	public String extractGeometry(String imgPath) {
		String filename = extractFilename(imgPath);
		
		if(!isProductNameFormatted(filename)) {
			return null;
		}
		
		// The geometry is the single character at offset 16. isNominal, extractGeometryType and
		// the geometry group map all interpret this value.
		return filename.charAt(16) + "";
	}

	public String extractFilter(String imgPath) {
		String filename = extractFilename(imgPath);
		
		if(!isProductNameFormatted(filename)) {
			return null;
		}
		
		return filename.substring(3, 6) + "";	
	}
	
	public String extractProjection(String imgPath) {
		String filename = extractFilename(imgPath);
		
		if(!isProductNameFormatted(filename)) {
			return null;
		}
		
		return filename.substring(18, 21);	
	}
	
	public String extractExtension(String imgPath) {
		String filename = extractFilename(imgPath);
		
		if(!isProductNameFormatted(filename)) {
			return null;
		}
		
		String exten = null;
		
		int index = filename.lastIndexOf(".");
		
		if(index != -1 && index < (filename.length() - 1)) {
			exten = filename.substring(index + 1);
		}
	
		return exten;
	}
	
	public String extractSpecialChar(String imgPath) {
		String filename = extractFilename(imgPath);
		
		if(!isProductNameFormatted(filename)) {
			return null;
		}
		
		String specChar = null;
		
		int index = filename.lastIndexOf(".");
		
		if(index != -1 && index < (filename.length() - 1)) {
			// For a name that passes the format check the condition holds, so the special
			// character at offset 6 is returned.
			specChar = filename.charAt(6) + "";
		}
	
		return specChar;		
	}
	
	
	public boolean isProductNameFormatted(String imagePath) {
		// Determine if the current image path (really just the image name)
		// is of the format required for MSL.
		String filename = extractFilename(imagePath);
		
		// The whole name must match, so a name of any length other than 40 is rejected. A null
		// filename is reported as unformatted rather than throwing.
		if(filename == null || !filename.matches(EDR_REGEX)) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Extracts an string based sclk from the given imagePath.
	 * 
	 * @param imagePath the full path to the image.
	 * 
	 * @return always null; the sclk is not part of the product name.
	 */
	public String extractSclk(String imagePath) {
		if(!isProductNameFormatted(imagePath)) {
			return null;
		}
		
		return null;
	}

	
	
    public String extractInstrumentId(String imgPath) {
    	
		String filename = extractFilename(imgPath);
		
		if(!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_ + "::extractInstrument(): Filename '" + filename + "' is not formatted correctly."); 
		}
		
		String instrValue = filename.substring(0, 2); 
		// Only the first character is returned as the instrument id.
		instrValue = filename.substring(0, 1);
		
		return instrValue;
	}
	
	////////////////////////////////
	// Utility methods.
	////////////////////////////////
	/**
	 * Sorts the list of image paths with the finder's comparator.
	 * 
	 * @param rdrList a list of image paths
	 */
	protected void sortImageList(List rdrList) {
		Collections.sort(rdrList, _comparator);
	}
	
	protected void initGeometryGroupMap() {
		
		// Each column groups one nominal symbol with an eye letter and an anaglyph letter. Every
		// symbol in a column maps to the same shared array, so changing a returned group changes
		// it for all three keys.
		_geoemtryGroupMap = new Hashtable();
		
		// The groupings of the various columns.
		String[][] curGroupArray = new String[11][];
		
		/*
		Nominal (center eye)	_	1	2	3	4	5	6	7	8	9	0
		Left eye, pan 1 (left eye)	L	M	N	O	P	Q	R	S	T	U	V
		Anaglyph (800 pixel resolution)	A	B	C	D	E	F	G	H	I	J	K 
		*/
		
		curGroupArray[0] = new String[] {"_", EYE_ID_LEFT, EYE_ID_ANAGLYPH};
		curGroupArray[1] = new String[] {"1", EYE_ID_MONO, "B"};
		curGroupArray[2] = new String[] {"2", EYE_ID_NONE, "C"};
		curGroupArray[3] = new String[] {"3", "O", "D"};		
		curGroupArray[4] = new String[] {"4", "P", "E"};
		curGroupArray[5] = new String[] {"5", "Q", "F"};
		curGroupArray[6] = new String[] {"6", "R", "G"};
		curGroupArray[7] = new String[] {"7", EYE_ID_STEREO, "H"};
		curGroupArray[8] = new String[] {"8", "T", "I"};
		curGroupArray[9] = new String[] {"9", "U", "J"};
		curGroupArray[10] = new String[] {"0", "V", "K"};
		
		for(int i = 0; i < curGroupArray.length; i++) {
			String[] curArr = curGroupArray[i];

			for(int j = 0; j < curArr.length; j++) {
				String entry = curArr[j];
				
				// Example: "M", "1" and "B" all map to {"1", "M", "B"}.
				_geoemtryGroupMap.put(entry, curArr);
			}
		}
	}
	
	/**
	 * Given a geometry string return all the geometries of its group.
	 * 
	 * Example: geometry (center eye) is represented by <code>_</code>  Calling this method with
	 * <code>_</code> will return the entries <code>_ L A</code>
	 * 
	 * @param geo geometry description used as key to grab geometry list with.
	 * 
	 * @return all the geometries associated with this description.
	 */
	protected String[] getGeometryGroup(String geo) {
		String[] group;
		if (geo == null)
			return null;
		// A symbol that is not in any column returns null.
		group = (String[])_geoemtryGroupMap.get(geo);
		
		return group;
	}
	
	/**
	 * Example: "_" gives "_LA". An unknown or null geometry gives "".
	 */
	protected String combineGeometryGroup(String geo) {
		String combined = "";
		
		String[] group = getGeometryGroup(geo);

		if(group != null) {
			// Construction a single string from all the group combinations.
			for(int i = 0; i < group.length; i++) {
				combined += group[i];
			}	
		
			return combined;
		}
		
		return combined;
	}
	////////////////////////////////
	// End of Utility methods.
	////////////////////////////////
	
	public int extractGeometryType(String imagePath) {
		// Returns -1 for a name not in product format, 0 for nominal ("_" or a digit), 2 for
		// anaglyph letters 'A'-'K', and 1 for any other character, such as 'L'-'V' or lower case.
		int geoType = -1;
		
		String geoStr = extractGeometry(imagePath);
		
		if(geoStr == null) {
			// Something went wrong, unknown type.
			geoType = -1;
		}
		// This is the nominal or nominal stereo.
		else if(geoStr.equals(DEFAULT_SPECIAL_FLAG)) {
			geoType = 0;
		}
		else {
			char geoChar = geoStr.charAt(0);
			
			// Positive greater/equal to 0 and less than or equal to 9.
			// This will be a whole number nominal.
			if(geoChar >= '0' && geoChar <= '9') {
				geoType = 0;
			}
			// Anaglyph, different resolutions and different eyes.
			else if(geoChar >= 'A' && geoChar <= 'K')
			{
				geoType = 2;
			}
			else {
				// Special geometry flag.
				geoType = 1;
			}			
		}
		
		return geoType;
	}
	
	public int extractSizeType(String imagePath) {
		int sizeType = 0;
		
		return sizeType;
	}
	
    /**
     * Matching is case-insensitive. The codes are 1 CYL, 2 POL, 3 CYP, 4 ORT, 5 ORR, 6 VRT, 7 PER
     * and 8 SIN. The value 0 covers both unknown projections and names not in product format.
     */
    public int extractProjectionType(String imagePath) {
    	
    	// 0 means an unknown projection.
    	int projType = 0;
    	
		String projStr = extractProjection(imagePath);
    	
    	if(projStr != null) {
	    	if(projStr.equalsIgnoreCase(PROJECTION_ID_CYLINDRICAL)) {
	    		projType = 1;
	    	}
	    	else if(projStr.equalsIgnoreCase(PROJECTION_ID_CYLINDRICALPERSPECTIVE)) {
	    		projType = 3;
	    	}
	    	else if(projStr.equalsIgnoreCase(PROJECTION_ID_ORTHOGRAPHIC)) {
	    		projType = 4;
	    	}	    	
	    	else if(projStr.equalsIgnoreCase(PROJECTION_ID_ORTHORECTIFIED)) {
	    		projType = 5;
	    	}
	    	else if(projStr.equalsIgnoreCase(PROJECTION_ID_PERSPECTIVE)) {
	    		projType = 7;
	    	}
	    	else if(projStr.equalsIgnoreCase(PROJECTION_ID_POLAR)) {
	    		projType = 2;
	    	}
	    	else if(projStr.equalsIgnoreCase(PROJECTION_ID_VERTICAL)) {
	    		projType = 6;
	    	}
	    	else if(projStr.equalsIgnoreCase(PROJECTION_ID_SINUSOIDAL)) {
	    		projType = 8;
	    	}
    	}
    	
    	return projType;
    }

    public MissionSpecUiContext getUIContext() {
    	return _uiContext;
    }
    
    public MissionResultWrapper getResultWrapper() {
    	return _resultWrapper;
    }
    
    public MissionSpecInstrumentInfo getInstrumentInfo() {
    	return _instrumentInfo;
    }

	public int[] getSizeTypes() {
		// A new int array is zero-filled, so this returns the single size type 0, the only value
		// extractSizeType returns.
		return new int[1];
	}

}
