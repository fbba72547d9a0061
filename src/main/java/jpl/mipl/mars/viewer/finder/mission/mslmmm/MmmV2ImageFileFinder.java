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
 * This class can search a directory and a channel set to find
 * the intended image set.
 * 
 */ 
public abstract class MmmV2ImageFileFinder extends AbstractMarsImageFileFinder implements MmmImageFileFinder {
		private final String className_ = "Mmm2ImageFileFinder";
		protected Pattern _edrPattern = null;
		protected Map<String,String> _thumbnailMap;
		MissionSpecUiContext _uiContext;
		MissionResultWrapper _resultWrapper;
		
		public static final String EYE_ID_LEFT = "L";
		public static final String EYE_ID_RIGHT = "R";
		public static final String EYE_ID_MONO = "M";
		public static final String EYE_ID_STEREO = "S";
		public static final String EYE_ID_ANAGLYPH = "A";
		public static final String EYE_ID_NONE = "N";
		public static final String SOL_UNKNOWN = "UNK";
		
	  /**  Regexes for RDRS, DATA PRODUCTS
		*/
		final public static String alnum_ = "[0-9a-zA-Z_]";
		// [0-9a-zA-Z_]{4}  -- product source (prefix)
		// \p{Alpha}{2} -- 2 letter instrument
		// [0-9]{16} -- SCLK
		// \p{Alpha} -- Filetype
		// \p{Alnum}
		// \p{Alnum} -- Version
		// [_] -- separator
		// \p{Alpha}{4} -- processing code
		// . -- wildcard
		// extensions for VIC, IMG and JPG products, incl. lowercase
	final public static String EDR_REGEX = "[0-9a-zA-Z_]{4}\\p{Alpha}{2}[0-9]{16}\\p{Alpha}\\p{Alnum}\\p{Alnum}[_]\\p{Alpha}{4}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG))$";
	
	protected static String[] sourceTypes = {"E", "I", "J", "M", "Q"};
		

	public MmmV2ImageFileFinder(String root) throws FileFinderException
	{
		super(root);
		_productNamespace = "MSL-MMM";
		_comparator = new MmmImageComparator(this);
		_edrPattern = Pattern.compile(getEdrPatternRegex());
		_groupIdentifier = new MmmV2GroupIdentifier(this);
		_instrumentInfo = new MmmSpecInstrumentInfo();
		initThumbnailMap();
		_uiContext = new MmmUiContext(this);
		_resultWrapper = new EyeSizeResultWrapper();
	}
	
	protected String getEdrPatternRegex() {
		return EDR_REGEX;
	}
	
	protected void initThumbnailMap() {
		_thumbnailMap = new Hashtable<String,String> ();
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
		
		//also map character to itself, just to make sure
		_thumbnailMap.put("J", "J");
		_thumbnailMap.put("j", "j");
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
  
	/** Create a RegEx Pattern object from the specified filename, using the
	 * regex built by getRegex().
	 * If the eye is to be matched against, matchEye=true.
	 * @param filename
	 * @param matchEye
	 * @return
	 */
	protected Pattern createRdrPattern(String filename, boolean matchEye) {
		String regexStr = getRegex(filename, matchEye);
		return Pattern.compile(regexStr);
	}
	
  public String getRegex(String filename, boolean matchEye) {
		String part_1, part_2, part_3, part_4;
		String regexStr = null;
		filename = extractFilename(filename);
		
		if (! isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("Mmm2ImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
		}
		
		String instrumentCat = extractInstrumentCategory(filename);
		boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
		String procWildcard = "\\p{Alpha}{4}";
		String versionWildcard = "\\w";
		String extensionWildcard = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg))";
		
		String eyeWildcard = "[LRNA]";

		boolean preserveEye = (matchEye || ! isInstrumentStereo);
		
		if (preserveEye)
			part_1 = filename.substring(0,6);
		else {
			part_1 = filename.substring(0,5); // up to the eye
			part_1 += eyeWildcard;
		}
	
		part_2 = filename.substring(6,24);  //  sclk up to version
		part_3 = filename.substring(25,26);  // separator
		part_4 = ".";
		StringBuffer buffer = new StringBuffer();
		buffer.append(part_1).append(part_2).append(versionWildcard).append(part_3).append(procWildcard).
		             append(part_4).append(extensionWildcard);
		regexStr = buffer.toString();
				
		return regexStr;
	}	
		
	/** Create a RegEx Pattern object from the specified filename that matches
	 * any version of the same product.
	 * 
	 * @param filename RDR file name
	 * @return
	 */
	protected Pattern createRdrVersionPattern(String filename) {
		filename = extractFilename(filename);
		if (! isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("Mmm2ImageFileFinder::createRdrPattern(): File name is not of the correct format: '"+
					filename+"'  Cannot continue.");
		}
		
		String versionWildcard = "\\w";
		String part_1 = filename.substring(0,24);  // up to version
		String part_2 = filename.substring(25,34);   // after version
		String patStr = part_1 + versionWildcard + part_2;
		
		return Pattern.compile(patStr);
	}
	
	
	protected boolean isInstrumentStereo(String instrument) {
		String cat = _instrumentInfo.getInstrumentCategory(instrument);
		
		return _instrumentInfo.isCategoryStereo(cat);
	}
	
	

	 protected List grabMatchingRdrs(String directory, String filename) throws FileFinderException {
		Pattern pattern = createRdrPattern(filename);
	 	return grabMatchingRdr(directory, pattern);
		 }
	 
		
		/**
		 * Get a list of the files(absolute paths)
		 * relative to the given product file, return a list of all
		 * RDR absolute paths that match.
		 * @return
		 */
		protected List grabMatchingRdr(String directory, Pattern pattern) throws FileFinderException {
			List paths = new Vector();
			String contents[] = null;

			File dir = new File(directory).getAbsoluteFile();
			Matcher matcher = pattern.matcher("");

			if (!dir.canRead()) 
				throw new FileFinderException("Directory '" + directory + "' does not exist or is not readable.", -3011);
			
			contents = dir.list();
			
			String curPath;
			for (int i = 0; i < contents.length; i++) {
				String filename = contents[i];
				matcher.reset(filename);
				if (matcher.matches()) {
					curPath = directory + File.separator + filename;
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
			if (filetype.equalsIgnoreCase("I") || filetype.equalsIgnoreCase("J") || filetype.equalsIgnoreCase("K") ||
					filetype.equalsIgnoreCase("L") ||
					filetype.equalsIgnoreCase("M") || filetype.equalsIgnoreCase("N") || filetype.equalsIgnoreCase("O")) 
				isThumb = true;
			return isThumb;
		}
		
		/** Return a string for the filetypeVal
		 * 
		 * @param imgPath
		 * @return
		 */
		public String extractFiletype(String imgPath) {
			String filename;
			
			filename = extractFilename(imgPath);
			
			if (!isProductNameFormatted(filename)) {
				throw new IllegalArgumentException("Mmm2ImageFileFinder::extractInstrument(): Filename '"+
						filename+"'"+ " is not formatted correctly.");
			}
			String filetypeVal = filename.substring(22,23);
			return filetypeVal;
		}
		
		
		/** For RDR, is it considered a nominal image?  Images with geometry "L"
		 * return FALSE 
		 * @param imgFile
		 * @return
		 */
		public boolean isNominal(String imgFile) {
			String geo = extractGeometry(imgFile);
			boolean isNom = true;
			
			if (geo.equals("L"))
				isNom = false;
			return isNom;
		}

		
		/** For given file types that are passed in, report whether they are
		 *  thumbnails.  Always false for this finder.
		 * @param type
		 * @return
		 */
		public boolean isThumbnailType(String type) {
			return false;
		}

		
		
		public String[] getInstrumentTypes() {
			return _instrumentInfo.getInstrumentCategories();
		}
		
		public String[] getRdrTypes() {
			String types[] = {"rad", "disp", "xyz", "range", "reach", "normal", "rough"};
			return types;
		}
		
		public String[] getCameraEyeTypes() {
			String types[] = {EYE_ID_LEFT, EYE_ID_RIGHT, EYE_ID_MONO, EYE_ID_STEREO, 
					EYE_ID_ANAGLYPH, EYE_ID_NONE};
			return types;
		}
		
		/**
		 * @param imgPath
		 * @param type hint at product type.  Not used, since we are just grabbing
		 * 	the file type.
		 * @return the upper-case file type, with "C" appended for DRXX and DRLX
		 *  processing codes.
		 */
		public String extractImageType(String imgPath, short type) {
			String filetype = extractFiletype(imgPath);
			String procCode = extractProcessingCode(imgPath);
			String imagetype = filetype;
			if (procCode.equals("DRXX") || procCode.equals("DRLX")) 
				imagetype = filetype+"C"; //thumbnail
				
			// Case is normalized here so other code need not handle case differences.
			imagetype	= imagetype.toUpperCase();
			return imagetype;
		}
		
		
		/**
		 * @param imgPath -- absolute path
		 * @param type - not used
		 * @return int specifying what type of camera eye used.
		 */
		public int extractEyeType(String imgPath, short type) {

			int eyeId = 0;
			String eyeValue;
			
			String filename = extractFilename(imgPath);
			
			if (! isProductNameFormatted(filename)) {
				throw new IllegalArgumentException("Mmm2ImageFileFinder::extractEyeType(): Filename '" +
						filename + "'" + " is not formatted correctly.");
			}
			
			eyeValue = EYE_ID_NONE;
			String cat = extractInstrumentCategory(imgPath);
			if (cat != null) {
				if (_instrumentInfo.isCategoryStereo(cat)) {
					eyeValue = filename.substring(5, 6);
					eyeId = translateEyeStringToType(eyeValue);
				}
				else {
					eyeId = 5;
				}
			}
			
			return eyeId;
		}
		
		
	protected List getBestRdrsOriginal(List paths) {
		int curIndex = 1;
		int preIndex = 0;
		boolean done = false;
		String curPath = null;
		String prePath = null;
		Pattern pattern = null;
		Matcher matcher = null;

		Collections.sort(paths, _comparator);
		if (paths.size() < 2) return paths;  // only 1 best

		/** version is specified after the SCLK, as a single char */
		while (!done) {
			curPath = extractFilename((String)paths.get(curIndex));
			prePath = extractFilename((String)paths.get(preIndex));
			pattern = createRdrVersionPattern(curPath);
			matcher = pattern.matcher(prePath);
			if (matcher.matches()) {
				paths.remove(preIndex);
				// might be more than one. keep this index and compare with next cur
			} else {
				preIndex = curIndex;
				curIndex++;
			}
			if (curIndex >= paths.size())
				done = true;
		}
		return paths;
	}

		
	
	protected List getBestRdrs(List paths) {
		Pattern pattern = null;
		Map<String,List<String>> versionMap = new Hashtable<String,List<String>>();
		List<String> best = new ArrayList<String>();


		//Will call sort later on the best.
		
		/** version is specified after the SCLK, as a single char */
		
		//Gather a set of sublists.  Each sublist will contain all 
		// paths that have the same Regex Pattern (except for version).
		// keys are stringified versions of the pattern used to extract
		// the paths in that set.
		for (int i = 0; i < paths.size(); i++) {
			String filepath = paths.get(i).toString();
			String filename = extractFilename(filepath);

			pattern = createRdrVersionPattern(filename);
			String patString = pattern.pattern();

			List<String> list = null;
			if (versionMap.containsKey(patString)) {
				list = versionMap.get(patString);
			}
			else {
				list = new ArrayList<String>();
				versionMap.put(patString, list);
			}
			list.add(filepath);
		}

		
		Iterator<String> patIt = versionMap.keySet().iterator();
		
		while (patIt.hasNext()) {
			String patStr = patIt.next();
			List<String> entries = versionMap.get(patStr);
			
			Collections.sort(entries, _comparator);
			best.add(entries.get(entries.size()-1)); //take the largest entry as being the "best". 
			
		}
		
		paths.clear();
		paths.addAll(best);
		Collections.sort(paths, _comparator);

		return paths;
	}
	



		
		/** For given file types that are passed in (assumed to be source
		 *  types), return true if they indeed are sources.  Always false
		 *  for this finder.
		 * @param type
		 * @return
		 */
		public boolean isTypeNominal(String type){
				return false;
		}
	
		
		/**  Check the passed in type to see if it is a SOURCE image (as defined by camera):
		 * a single character type, or a two character type ending in 'C'.
		 * @param type
		 * @return
		 */
		public boolean isTypeSource(String type) {
			if (type == null)
				return false;
			
			if (type.length() == 1)
				return true;
			if (type.length() == 2 && type.charAt(1) == 'C')
				return true;
				return false;
		}
		
		/** Return an absolute file path to the edr's thumbnail if it is found.
		 * 
		 * @param edrPath
		 * @return
		 */
	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {
		File edrFile = new File(edrPath);
		if (! edrFile.exists()) {
			return null;
		}
		
		String fullEdrPath = edrFile.getAbsolutePath();
		
		File parentDir = edrFile.getParentFile();

		
		int index = fullEdrPath.length() - 11;
		String suffix = fullEdrPath.substring(index);
		index --;
		String filetype = fullEdrPath.substring(index, index+1);
		String prefix = fullEdrPath.substring(0, index);
		
		String thumbType = _thumbnailMap.get(filetype);
		if (thumbType == null || thumbType.length() == 0) {
			return null;
		}
		String thumbPath = prefix + thumbType + suffix;
		
		//Now need to guess what the version number would be.  Just grab all files in the dir that match
		// this pattern, and take the last one after sorting.
		Pattern pattern = createRdrVersionPattern(thumbPath);
		PatternFileFilter filter = new PatternFileFilter(pattern);
		File files[] = parentDir.listFiles(filter);
		
		if (files == null || files.length == 0) {
			return null;
		}
		
		//convert the array to a List so we can sort
		List<File> fileList = new ArrayList<File>();
		for (File file : files) {
			fileList.add(file);
		}
		
		int size = fileList.size(); 
		if (size > 1)
			Collections.sort(fileList);
		File bestThumb = fileList.get(size-1);
		
		return bestThumb.getAbsolutePath(); 
	}

	// older thumbnail lookup based on fixed file positions
	public String getEdrThumbnailOrig(String edrPath) {
		File file = new File(edrPath);
		if (! file.exists()) {
			return null;
		}
		
		String fullPath = file.getAbsolutePath();
		
		String filetype = extractFiletype(edrPath);
		boolean isThumb = isThumbnail(edrPath);
		if (isThumb) //this is already a thumbnail
			return edrPath;
		
		int index = fullPath.length() - 10;
		String suffix = fullPath.substring(index);
		index --;
		String prefix = fullPath.substring(0, index);
		String thumbFiletype = null;
		
		if (_thumbnailMap.containsKey(filetype)) {
			thumbFiletype = _thumbnailMap.get(filetype);
		}
		
		if (thumbFiletype == null) {
			return null;
		}
		
		
		String thumbPath = prefix + thumbFiletype + suffix;
		file = new File(thumbPath);
		if (file.canRead()) {
			return file.getAbsolutePath();
		}
		
		thumbPath = prefix + "Y" + suffix;
		file = new File(thumbPath);
		if (file.canRead()) {
			return file.getAbsolutePath();
		}
		
		return null;
	}
	
	
	public boolean isStereoPair(String left, String right) {
		boolean isStereo = false;
		
		String leftType = extractImageType(left, (short) 1);
		String rightType = extractImageType(right, (short) 1);
		
		String leftInstrCat = extractInstrumentCategory(left);
		String rightInstrCat = extractInstrumentCategory(right);
		
		int leftEye = extractEyeType(left, (short) 1);
		int rightEye = extractEyeType(right, (short) 1);
		
		int leftProj = extractProjectionType(left);
		int rightProj = extractProjectionType(right);
		
		String leftId = getGroupId(left);
		String rightId = getGroupId(right);
		
		
		// eye type 1 is left, 2 is right
		isStereo = 	leftType.equals(rightType) &&
		leftInstrCat.equals(rightInstrCat) &&
		leftId.equals(rightId) &&
		(leftProj == rightProj) &&
		(leftEye == 1) &&
		(rightEye == 2);
		
		return isStereo;
	}
	
	public String getGroupId(String imagePath) {
		String groupIdentifier = super.getGroupId(imagePath);
		
		return groupIdentifier;
	}

	@Override
	public String extractImageTrackId(String imagePath) {
	  	if (! isProductNameFormatted(imagePath))
			return null;
		
        String filename = extractFilename(imagePath);
        String itId = filename.substring(6, 22);
		return itId;
	}
	
	public String extractVersion(String imgPath, short type) {
		
		String filename = extractFilename(imgPath);
	  	if (! isProductNameFormatted(filename))
			return null;
		return String.valueOf(filename.charAt(24));
	}
	
	/**
	 * @param imgPath
	 * @return "L" if the processing code contains "L", otherwise "X"
	 */
	public String extractGeometry(String imgPath) {
		String geometryStr = "X";
		String procCode = extractProcessingCode(imgPath);
		if (procCode != null && procCode.contains("L")) 
			geometryStr = "L";

		return geometryStr;
	}
	
	
	@Override
	public String extractProcessingCode(String imgPath) {
		
		String filename = extractFilename(imgPath);
	  	if (! isProductNameFormatted(filename))
			return null;
		
		String procCode = filename.substring(26, 30);
		
		return procCode;
	}
	
	public String extractSample(String imgPath){
		String filename = extractFilename(imgPath);
	  	if (! isProductNameFormatted(filename))
			return null;
		return String.valueOf(filename.charAt(22));
	}

	/** Check if product name is formatted in the standard MSL way for this instrument.
	 * @param imagePath -- absolute path
	 * @return
	 */
	public boolean isProductNameFormatted(String imagePath) {
		String filename = extractFilename(imagePath);
		String regex = getEdrPatternRegex();
		
		if (filename != null && filename.matches(regex))
			return true;
		return false;
	}
	
	/** Extract 'sclk' string specific to this mission.  Returns an empty
	 * string for correctly formatted names, null otherwise.
	 * 
	 * @param imagePath
	 * @return
	 */
	public String extractSclk(String imagePath){
	 	if (! isProductNameFormatted(imagePath))
			return null;
	 	
	 	
	 	String sclk = "";
	 	return sclk;
	}

	
	/** Extract a string representing the instrument from 
	 * a path or filename
	 * @param imgPath
	 * @return
	 */
	public String extractInstrumentId(String imgPath) {
		
		String filename = extractFilename(imgPath);
		
		if (! isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("Mmm2ImageFileFinder::extractInstrument(): Filename '"+
					filename+"'"+ " is not formatted correctly.");
		}
		String instrValue = filename.substring(4,6);
		
		return instrValue;
	}
	
	protected void sortImageList(List rdrList)  {
		Collections.sort(rdrList, _comparator);
	}

	/**
	 * @param imagePath -- absolute path
	 * @return 1 if the geometry is "L", otherwise 0
	 */
	public int extractGeometryType(String imagePath) {
		int geoType = -1;
		String geoStr = extractGeometry(imagePath);
		if (geoStr.equals("L"))
			geoType = 1;
		else geoType = 0;
		
		return geoType;
	}
	
	public int extractSizeType(String imagePath) {
		// 0 for NOMINAL, 
		// 1 for THUMBNAIL
		int sizeType = 0;
		if (isThumbnail(imagePath))
			sizeType = 1;
		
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
		return new int [0];
	}

}
