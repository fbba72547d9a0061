package jpl.mipl.mars.viewer.finder.mission.mslmmm;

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
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * This class implements the MissionSpecImageFileFinder interface for the Mars
 * Science Lab mission. Version 1.
 *
 */
public abstract class MmmV1ImageFileFinder extends AbstractMarsImageFileFinder
		implements MmmImageFileFinder {

	@SuppressWarnings("unused")
	/** The _className_. */
	private final String className_ = "MmmImageFileFinder";

	/** The _edrPattern. */
	protected Pattern _edrPattern = null;

	/** The thumbnail map */
	protected Map<String,String> _thumbnailMap;


	MissionSpecUiContext _uiContext;

	MissionResultWrapper _resultWrapper;

	/** The Constant EYE_ID_LEFT. */
	public static final String EYE_ID_LEFT = "L";

	/** The Constant EYE_ID_RIGHT. */
	public static final String EYE_ID_RIGHT = "R";

	/** The Constant EYE_ID_MONO. */
	public static final String EYE_ID_MONO = "M";

	/** The Constant EYE_ID_STEREO. */
	public static final String EYE_ID_STEREO = "S";

	/** The Constant EYE_ID_ANAGLYPH. */
	public static final String EYE_ID_ANAGLYPH = "A";

	/** The Constant EYE_ID_NONE. */
	public static final String EYE_ID_NONE = "N";

	/** The Constant SOL_UNKNOWN. */
	public static final String SOL_UNKNOWN = "UNK";

    /* Extended character classes */

    /** The Constant alnum_. */
    public static final String alnum_ = "[0-9a-zA-Z_]";

    /** The Constant EDR_REGEX. */
    public static final String EDR_REGEX = alnum_ + "{4}\\p{Alpha}{2}[0-9]{10}\\p{Alpha}\\p{Alnum}[_]\\p{Alpha}{4}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG))$";


	protected static String[] sourceTypes = { "E", "I", "J", "M", "Q" };

	/**
	 * Instantiates a new msl mmm image file finder.
	 *
	 * @param root
	 *            the root
	 * @throws FileFinderException
	 *             the file finder exception
	 */
	public MmmV1ImageFileFinder(String root) throws FileFinderException {
		super(root);
		_productNamespace = "MSL-MMM";
		_comparator = new MmmImageComparator(this);
		_edrPattern = Pattern.compile(EDR_REGEX);
		_groupIdentifier = new MmmV1GroupIdentifier(this);
		_instrumentInfo = new MmmSpecInstrumentInfo();

		// Initialize the edr to thumbnail map
		initThumbnailMap();

		_uiContext = new MmmUiContext(this);

		_resultWrapper = new EyeSizeResultWrapper();
	}

	protected void initThumbnailMap(){
	    _thumbnailMap = new Hashtable<String,String>();
	    _thumbnailMap.put("D", "J");
	    _thumbnailMap.put("d", "j");
	    _thumbnailMap.put("E", "J");
	    _thumbnailMap.put("e", "j");
	    _thumbnailMap.put("F", "I");
	    _thumbnailMap.put("f", "i");
	    _thumbnailMap.put("G", "N");
	    _thumbnailMap.put("g", "n");
	    _thumbnailMap.put("H", "O");
	    _thumbnailMap.put("h", "o");

	    _thumbnailMap.put("J", "J");
	    _thumbnailMap.put("j", "j");

	    // Thumbnail types map to themselves
        _thumbnailMap.put("J", "J");
        _thumbnailMap.put("j", "j");
        _thumbnailMap.put("I", "I");
        _thumbnailMap.put("i", "i");
        _thumbnailMap.put("N", "N");
        _thumbnailMap.put("n", "n");
        _thumbnailMap.put("O", "O");
        _thumbnailMap.put("o", "o");
	}


	protected Pattern createRdrPattern(String filename) {
	    return createRdrPattern(filename, true);
	}

	protected Pattern createRdrPattern(String filename, boolean matchEye) {
		String regexStr = getRegex(filename, matchEye);
		return Pattern.compile(regexStr);
	}

	public String getRegex(String filename, boolean matchEye) {
    	// If the supplied file name is a full path then strip
    	// everything, leaving the filename.
    	filename = extractFilename(filename);
    	// Must verify that filename is in the correct format
    	if (!isProductNameFormatted(filename)) {
    		throw new IllegalArgumentException("MmmImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
    	}

    	String instrumentCat = extractInstrumentCategory(filename);
    	boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);

    	final String procWildcard = "\\p{Alpha}{4}";  
    	final String versionWildcard = "\\w";  // version
    	final String extensionWildcard = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg))";
    	final String eyeWildcard = "[LRNA]";

    	String part_1, part_2, part_3, part_4;
    	//Must match on the eye if already defined or if it is not a stereo instrument.
    	boolean preserveEye = (matchEye || !isInstrumentStereo);

    	// Pull out 'eye' for use in pattern
    	if( preserveEye ){
    		part_1 = filename.substring(0, 6);
    	}
    	else{
	    	part_1 = filename.substring(0, 5);
	    	part_1 += eyeWildcard;
    	}

    	part_2 = filename.substring(6, 17);
    	part_3 = filename.substring(18, 19);
    	part_4 = ".";

    	StringBuffer buffer = new StringBuffer();
    	buffer.append(part_1).append(part_2).append(versionWildcard);
    	buffer.append(part_3).append(procWildcard);
    	buffer.append(part_4).append(extensionWildcard);

    	String patStr = buffer.toString();
		return patStr;
	}

	protected Pattern createRdrVersionPattern(String filename) {

    	filename = extractFilename(filename);
    	// Must verify that filename is in the correct format
    	if (!isProductNameFormatted(filename)) {
    		throw new IllegalArgumentException("MmmImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
    	}

    	final String versionWildcard = "\\w";  // version

    	String part_1  = filename.substring(0, 17);
    	String part_2 = filename.substring(18, 27);

    	String patStr = part_1 + versionWildcard + part_2;

    	return (Pattern.compile(patStr));
	}

	protected boolean isInstrumentStereo(String instrument) {
		String cat = _instrumentInfo.getInstrumentCategory(instrument);
		return _instrumentInfo.isCategoryStereo(cat);
	}


	/**
	 * Grab matching rdrs.
	 *
	 * @param directory
	 *            the directory
	 * @param filename
	 *            the filename
	 * @return the list
	 * @throws FileFinderException
	 *             the file finder exception
	 */
	protected List grabMatchingRdrs(String directory, String filename)
			throws FileFinderException {

		return grabMatchingRdr(directory, createRdrPattern(filename));
	}


	/**
	 * Grab matching rdr.
	 *
	 * @param directory
	 *            the directory
	 * @param pattern
	 *            the pattern
	 * @return the list
	 * @throws FileFinderException
	 *             the file finder exception
	 */
	protected List grabMatchingRdr(String directory, Pattern pattern)
			throws FileFinderException {

		List paths = new Vector();
		String[] contents = null;
		String filename;

		File dir = new File(directory).getAbsoluteFile();
		Matcher matcher = pattern.matcher("");

		if (!dir.canRead()) {
			throw new FileFinderException(
					"Directory '" + directory + "' does not exist or is not readable.",
					-3011 );
		}
		contents = dir.list();

		for (int i = 0; i < contents.length; i++) {
			filename = contents[i];
			matcher.reset(filename);

			if (matcher.matches()) {
				String curPath = directory + File.separator + filename;
				curPath = removeRedundantSlashes(curPath);
				paths.add(curPath);
			}
		}

		List bestRdrs = getBestRdrs(paths);
		return bestRdrs;
	}


	public boolean isThumbnail(String imgFile) {
		boolean isThumb = false;

		String filetype = extractFiletype(imgFile);

		if (filetype.equalsIgnoreCase("I") || filetype.equalsIgnoreCase("J") ||
			filetype.equalsIgnoreCase("K") || filetype.equalsIgnoreCase("L") ||
			filetype.equalsIgnoreCase("M") || filetype.equalsIgnoreCase("N") ||
			filetype.equalsIgnoreCase("O")) {

			isThumb = true;
		}

		return isThumb;
	}


	public String extractFiletype(String imgPath) {
    	String filename = extractFilename(imgPath);
    	if (!isProductNameFormatted(filename)) {
    		throw new IllegalArgumentException("MmmImageFileFinder::extractInstrument(): Filename '" + filename + "' is not formatted correctly.");
    	}

    	String filetypeVal = filename.substring(16, 17);
    	return filetypeVal;
	}



	public boolean isNominal(String imgFile) {
		String geo = extractGeometry(imgFile);
		boolean isNom = true;
		if( geo.equals("L") ){
			isNom = false;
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
		return new String[]{"rad", "disp", "xyz", "range", "reach", "normal", "rough"};
	}


	public String[] getCameraEyeTypes() {
		return new String[]{"L", "R", "M", "S", "A", "N"};
	}


	public String extractImageType(String imgPath, short type) {
		String filetype = extractFiletype(imgPath);
		String procCode = extractProcessingCode(imgPath);
		String imagetype = filetype;

		// Processing codes DRXX and DRLX mark the image type with a trailing 'C'.
		if( procCode.equals("DRXX") || procCode.equals("DRLX") ){
			imagetype = filetype + "C";
		}

		imagetype = imagetype.toUpperCase();
		return imagetype;
	}


	public int extractEyeType(String imgPath, short type) {
		int eyeId = 0;

		String filename = extractFilename(imgPath);
    	if (!isProductNameFormatted(filename)) {
    		throw new IllegalArgumentException("MmmImageFileFinder::extractEyeType(): Filename '" + filename + "' is not formatted correctly.");
    	}

    	//Eye letter location.
    	String eyeValue = "N";

    	String cat = extractInstrumentCategory( imgPath );
    	if( cat != null ){
	    	if( _instrumentInfo.isCategoryStereo(cat) ) {
	    		eyeValue = filename.substring(5, 6);
	    		eyeId = translateEyeStringToType(eyeValue);
	    	}
	    	else {
	    		eyeId = 5;
	    	}
    	}

		return eyeId;
	}


	/**
	 * Retrieves the "final" rdrs from the specified list.
	 *
	 * @param paths
	 *            the paths
	 */
	protected List getBestRdrsOriginal(List paths) {
		int curIndex = 1;
		int preIndex = 0;
		boolean done = false;
		String curPath = null;
		String prePath = null;
		Pattern pattern = null;
		Matcher matcher = null;

		Collections.sort(paths, _comparator);

		//  trivial case
		if( paths.size() < 2 ){
			return paths;
		}

		while (!done) {
			curPath = extractFilename((String) (paths.get(curIndex)));
			prePath = extractFilename((String) (paths.get(preIndex)));
			pattern = createRdrVersionPattern(curPath);
			matcher = pattern.matcher(prePath);
			if (matcher.matches()) {
				paths.remove(preIndex);

			} else {
				preIndex = curIndex;
				curIndex++;
			}

			if (curIndex >= paths.size()) {
				done = true;
			}
		}

		return paths;
	}


	/**
	 * This method returns a list of the "best" version of each rdr type in the
	 * supplied list of data product absolute paths.
	 *
	 * @param paths the paths
	 */
	protected List getBestRdrs(List paths) {

		/*
		 *  Map< versionFilterPattern as string, List<String> - filepaths > {
		 *  	...
		 *  }
		 *
		 *  List< String - filepath > before sorting.
		 */
		Pattern pattern = null;

		Map<String, List<String>> versionMap = new Hashtable<String, List<String>>();
		List<String> best = new ArrayList<String>();
		/*
		 *  Associate each file path with its version pattern string, grouping
		 *  the file paths that share the same version pattern string.
		 */
		for (int i = 0; i < paths.size(); i++) {
			String filepath = paths.get(i).toString();
			String filename = extractFilename(filepath);

			pattern = createRdrVersionPattern(filename);
			String patString = pattern.pattern();

			List<String> list = null;
			if (versionMap.containsKey(patString)) {
				list = versionMap.get(patString);
			} else {
				list = new ArrayList<String>();
				versionMap.put(patString, list);
			}

			list.add(filepath);
		}

		// For each list in the map, sort it, and pick the latest filepath
		Iterator<String> patIt = versionMap.keySet().iterator();
		while( patIt.hasNext() ){
			String patStr = patIt.next();
			List<String> entries = versionMap.get(patStr);

			// sort this list
			Collections.sort(entries, _comparator);
			// add the latest (last element) filepath to best list
			best.add(entries.get(entries.size()-1));
		}

		//Put the best in the passed in list.
		paths.clear();
		paths.addAll(best);

		// Sort the final list before returning
		Collections.sort(paths, _comparator);

		return paths;
	}


	public boolean isTypeNominal( String imgType ) {
		boolean isNom = false;

		return isNom;
	}

	public boolean isTypeSource( String imgType ) {
		boolean isSrc = false;
		if( imgType!= null && ( imgType.length() == 1 || imgType.length() == 2 && imgType.charAt(1) == 'C' ) ){
			isSrc = true;
		}

		return isSrc;
	}


	public String getEdrThumbnail(String edrPath, List searchList) {

		File edrFile = new File( edrPath );
		if( !edrFile.exists() ){
			return null;
		}


		String fullEdrPath = edrFile.getAbsolutePath();
		File parentDir = edrFile.getParentFile();
		int index = fullEdrPath.length()-10;
		String suffix = fullEdrPath.substring( index );
		index--;
		String filetype = fullEdrPath.substring( index, index+1 );

		String prefix = fullEdrPath.substring(0, index);
		String thumbType = _thumbnailMap.get(filetype);
		
		if( thumbType == null || thumbType.length() == 0 ){
			return null;
		}
		
		String thumbPath = prefix + thumbType + suffix;
		
		Pattern pattern = createRdrVersionPattern(thumbPath);
	    PatternFileFilter filter = new PatternFileFilter( pattern );
	    File[] files = parentDir.listFiles( filter );
	    
	    if( files == null || files.length == 0){
	    	return null;
	    }
	    
	    // Move contents of files array into a list.
	    List<File> fileList = new ArrayList<File>();
	    
	    for ( File file : files) {
	    	fileList.add( file );
	    }
	    
	    // Sort the list and get the latest version
	    int size = fileList.size();
	    if( size>1 ){
	    	Collections.sort(fileList);
	    }
	    File bestThumb = fileList.get(size-1);
	    
		return bestThumb.getAbsolutePath();
	}
	

	/*
	 * Get edr product's thumbnail
	 */
	public String getEdrThumbnailOrig( String edrPath ) {
		File file = new File( edrPath );
		if( !file.exists() ){
			return null;
		}
		
		String fullPath = file.getAbsolutePath();
		String filetype = extractFiletype( edrPath );
		boolean isThumb = isThumbnail(edrPath);

		if( isThumb ){
			return edrPath;
		}

		int index = fullPath.length()-10;
		
		String suffix = fullPath.substring( index );
		
		index--;
		String prefix = fullPath.substring(0, index);
		
		String thumbFiletype = null;
		if( _thumbnailMap.containsKey( filetype ) ){
			thumbFiletype = _thumbnailMap.get( filetype );
		}

		if( thumbFiletype == null ){
			return null;
		}

		String thumbPath = prefix + thumbFiletype + suffix;
		file = new File( thumbPath );
		if( file.canRead() ){
			return file.getAbsolutePath();
		}

		// Fall back to the 'Y' filetype
		thumbPath = prefix + "Y" + suffix;
		file = new File( thumbPath );
		if( file.canRead() ){
			return file.getAbsolutePath();
		}

		return null;
	}




	public boolean isStereoPair( String left, String right ){
		/*  If image type, instrument, and group id match then it is considered
		 *  a stereo pair.
		 */
		boolean isStereo = false;

		String leftType = extractImageType(left, (short) 1);
		String rightType = extractImageType(right, (short) 1);

		String leftInstrCat = extractInstrumentCategory(left);
		String rightInstrCat = extractInstrumentCategory(right);

		// Must match on instrument AND eye.
		int leftEye = extractEyeType(left, (short) 1);
		int rightEye = extractEyeType(right, (short) 1);

		int leftProj = extractProjectionType(left);
		int rightProj = extractProjectionType(right);

		String leftId = getGroupId(left);
		String rightId = getGroupId(right);

		isStereo = (leftType.equals(rightType))
				&& (leftInstrCat.equals(rightInstrCat))
				&& (leftId.equals(rightId))
				&& (leftProj == rightProj)
				&& (leftEye == 1)
				&& (rightEye == 2);

		return isStereo;
	}

	public String getGroupId( String imagePath ){
		return super.getGroupId(imagePath);
	}

    public String extractImageTrackId(String imagePath) {
    	if( !isProductNameFormatted(imagePath) ){
    		return null;
    	}

    	String filename = extractFilename(imagePath);
    	String itId = filename.substring(6, 16);
    	return itId;
    }

    public String extractVersion(String imgPath, short type) {
    	String filename = extractFilename(imgPath);
    	if( !isProductNameFormatted(filename) ){
    		return null;
    	}
    	return "" + filename.charAt(17);
    }

    public String extractGeometry( String imgPath ){
    	String geometryStr = "X";

		String procCode = extractProcessingCode(imgPath);
		// A processing code containing 'L' means linear geometry.
		if (procCode != null && procCode.contains("L")) {
			geometryStr = "L";
		}

		return geometryStr;
    }


    public String extractProcessingCode(String imgPath) {
    	String filename = extractFilename(imgPath);
    	if( !isProductNameFormatted(filename) ){
    		return null;
    	}

    	String procCode = filename.substring(19, 23);
		return procCode;
    }

    public String extractSample(String imgPath){
    	String filename = extractFilename(imgPath);
    	if( !isProductNameFormatted(filename) ){
    		return null;
    	}
    	return "" + filename.charAt(17);
    }


    public boolean isProductNameFormatted( String imagePath ){
    	String filename = extractFilename(imagePath);
		if( filename != null && filename.matches( EDR_REGEX ) ){
			return true;
		}
		return false;
    }

    public String extractSclk(String imagePath) {
    	// SCLK  is not part of the MMM naming convention.
    	if( !isProductNameFormatted( imagePath ) ){
    		return null;
    	}
    	return "";
    }

    public String extractInstrumentId(String imgPath) {
    	String filename = extractFilename(imgPath);
    	if (!isProductNameFormatted(filename)) {
    		throw new IllegalArgumentException("MmmImageFileFinder::extractInstrument(): Filename '" + filename + "' is not formatted correctly.");
    	}

    	String instrValue = filename.substring(4, 6);
    	return instrValue;
    }

	protected void sortImageList(List rdrList){
    	Collections.sort(rdrList, _comparator);
    }


	public int extractGeometryType( String imagePath ){
		int geoType = -1;
		String geoStr = extractGeometry( imagePath );

		if( geoStr.equals("L") ){
			geoType = 1;
		}
		else{
			geoType = 0;
		}

		return geoType;
	}

	public int extractSizeType( String imagePath ){
		int sizeType = 0;
		if( isThumbnail(imagePath) ){
			sizeType = 1;
		}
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
	
	public int[] getProjectionTypes() {
		return new int[0];
	}

}
