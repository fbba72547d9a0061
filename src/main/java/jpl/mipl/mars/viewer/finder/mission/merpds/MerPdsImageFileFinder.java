package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.mission.mer.MerImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/** This class implements a MER-PDS file naming specific "helper"
 *  abstract class for finding corresponding and related MER 
 *  files given a known MER file.
*/

public abstract class MerPdsImageFileFinder extends MerImageFileFinder {

	/** Class identifier used in error messages. */
	private final String className_ = "MerImageFileFinder";
	
	/** Compiled form of EDR_REGEX. */
	protected Pattern _edrPattern = null;
    
	/** Formatter for sol numbers. */
    protected DecimalFormat _solFormatter = null;
    
	/** The UI related context object prepared as part of construction. */
	protected MissionSpecUiContext _uiContext;

	/** Wraps the results that we produce. */
	protected MissionResultWrapper _resultWrapper;
    
	/** Used to select thumbnails for EDRs that are not local. */
	protected ThumbnailSelector _thumbnailSelector;
	
	
	/** Regex matching MER PDS EDR product file names. */
	public static final String EDR_REGEX = "^[0-9][a-z][0-9]{9}\\p{Alpha}{3}[0-9a-z#]{4}" +
		"[a-z][0-9]{4}[a-z]\\p{Alnum}\\p{Alnum}\\p{Alnum}." + EXTENSION_REGEX + "$";
	
	/**
	 * Matched ignoring case by isTypeSource.
	 */
	protected static String[] sourceTypes = {"EFF", "FFL", "ESF", "SFL", "EDN", "DNL", "ETH", "THN", "ILF", "ISF",
		"INN", "ITH", "RSD", "RSL", "RSN", "RST"};
			
	public MerPdsImageFileFinder(String root) throws FileFinderException {
		super(root);
		_comparator = new MerPdsImageComparator(this);
		_edrPattern = Pattern.compile(EDR_REGEX);
		_groupIdentifier = new MerPdsGroupIdentifier(this);
		_instrumentInfo = new MerPdsSpecInstrumentInfo();
		_uiContext = new MerPdsUiContext(this);
		_resultWrapper = new EyeSizeResultWrapper();
		_thumbnailSelector = new RemoteThumbnailSelector();
	}
	
	/**
	 * Returns a pattern for tracking down the RDRs related to the EDR
	 * which is passed in, matching the camera eye.
	 * 
	 * @param filename String
	 * @return the pattern to attempt to match on
	 */
	@Override
	protected Pattern createRdrPattern(final String filename) {
		
		return createRdrPattern(filename, true);
					
	} // end: createRdrPattern()

	
	
	
	/** Returns a pattern for tracking down the RDRs related to the given EDR.
	 *  
	 * @param filename
	 * @param matchEye true if the camera eye has to match
	 * @return the pattern to attempt to match on
	 */
	@Override
	protected Pattern createRdrPattern(final String filename, final boolean matchEye) {
		
		final String regexStr = getRegex(filename, matchEye);
		return Pattern.compile(regexStr);
		
	} // end: createRdrPattern()
	

	/**
	 * Derives and returns RDR matching pattern for provided EDR filename.
	 * 
	 * @param filename
	 * @param matchEye
	 * @return pattern based on EDR
	 */
	@Override
	public String getRegex(final String filename, final boolean matchEye) {
			
	
		String edrName = filename;
		String patStr = null;

		edrName = extractFilename(edrName);

		// Checked first because the fixed offsets below need a name matching EDR_REGEX; any other
		// name gets an IllegalArgumentException.
		if (!isProductNameFormatted(edrName)) {
			throw new IllegalArgumentException(className_  + "::createRdrPattern(): File name is not of the write format.  Cannot continue.");
		}
		// The type, who and version wildcards let every product type, producer and version of the
		// same observation match; getBestRdrs later keeps one version of each.
		final String typeWildcard = "\\p{Alpha}{3}";
		final String eyeWildcard = "[A-Za-z]";
		final String whoWildcard = "\\p{Alnum}";
		final String versionWildcard = "\\p{Alnum}";
		final String extensionWildcard = EXTENSION_REGEX;

		// Offsets 0–10 hold the instrument letter (1) and the nine-digit SCLK (2–10).
		final String part_1 = edrName.substring(0, 11); // doesn't change
		String part_2 = null;
		if (matchEye) {
			// Offsets 14–24 run from just after the type through offset 24, including the eye
			// letter at 23.
			part_2 = edrName.substring(14, 25);  // eye matched
		} else {
			// NOT eye matched, any camera eye letter is accepted
			part_2 = edrName.substring(14, 23);
			// Offset 23, the eye letter, becomes a wildcard; offsets 14–22 and 24 stay literal.
			part_2 += eyeWildcard;
			part_2 += edrName.substring(24, 25);
		}

		// Worked form: the first 11 characters of the EDR, "\p{Alpha}{3}" for the type, offsets
		// 14–24, one alphanumeric each for who (25) and version (26), any character for offset 27,
		// then EXTENSION_REGEX. No anchors are added; grabMatchingRdr uses Matcher.matches(),
		// which needs the whole name to match.
		patStr = part_1 + typeWildcard + part_2 + whoWildcard + versionWildcard + "." + extensionWildcard;
		return patStr;


	} // end: getRegex()


    /** Given the path for the EDR product, go out and search for all of the matching
     *  RDR files that are in the directory.
     *  
     *  NOTE: It also will sort out the best of the "versions".
     */
    @Override
    protected List grabMatchingRdrs(final String directory, final String filename) throws FileFinderException {
    	
    	List result = null;
    	final Pattern pattern = createRdrPattern(filename);
    	result = grabMatchingRdr(directory, pattern);
    	
    	return result;
    	
    } // end: grabMatchingRdrs()
    
    
    /**
     * Lists the files in the directory matching the pattern, keeping only
     * the best version of each.
     * 
     * @param directory
     * @param pattern
     * @return the matching file paths
     * @throws FileFinderException if the directory is not readable
     */
    @Override
    protected List grabMatchingRdr(final String directory, final Pattern pattern) throws FileFinderException {
    	
    			
		final List paths = new Vector();
		String[] contents = null;
		final File dir = (new File(directory)).getAbsoluteFile();
		final Matcher matcher = pattern.matcher("");

		// Checked before listing; File.list() returns null when the path is not a directory or
		// cannot be read.
		if (! dir.canRead()) {
			throw new  FileFinderException("Directory '" + directory + "' does not exist or is not readable." , -3011);
		}
		
		// ASSUMPTION, there are no directories, just files.
		contents = dir.list();
				
		int i = 0;
		for (i = 0; i < contents.length; i++) {
			final String filename = contents[i];
			// One matcher is reused for every entry through reset.
			matcher.reset(filename);
			if (matcher.matches()) {
				// Paths keep the directory as passed in, not the absolute form used for listing.
				paths.add(directory + File.separator + filename);
			}
		}
		
		return getBestRdrs(paths);
    	
    } // end: grabMatchingRdr()
    
    
    
    /** Tests whether the image file is a thumbnail, based on its image type. */
    @Override
    public boolean isThumbnail(final String imgFile) {
        final String type = extractImageType(imgFile, (short) 1);
        return isThumbnailType(type);
    	
    } // end: isThumbnail
    
    
    
    /**
     * Tests whether the image file is nominal, based on its image type.
     */
    @Override
    public boolean isNominal(final String imgFile) {
    	final String type = extractImageType(imgFile, (short) 1);
    	return isTypeNominal(type);
    }
    
    /** Tests whether the image type is a thumbnail type.
     *  
     *  @param type the image type that we mean to check for.
     *  
     */
    @Override
    public boolean isThumbnailType(final String type) {
    	String typeUC = type.toUpperCase();

     	if ((typeUC.equalsIgnoreCase("EDN")) || (typeUC.equalsIgnoreCase("INN"))) {
     		return false;
     	}    	
     	
     	// With EDN and INN ruled out, any type ending in T or N is a thumbnail, e.g. THN or RST;
     	// EFF and FFL are not.
     	if (( typeUC.endsWith("T")) || (typeUC.endsWith("N")))  {
     		return true;
     	}    	

     	// ETH and ITH end in H, so they need their own test.
     	if ((typeUC.equalsIgnoreCase("ETH")) || (typeUC.equalsIgnoreCase("ITH"))) {
     		return true;
     	}    	

     	return false;
     	
     } // end: isThumbnailType()
     

    
    
	/**
	 * No RDR types are provided for MER-PDS.
	 *
	 * @return always null
	 */
	@Override
	public String[] getRdrTypes() {
		// Callers must be ready for null here, not an empty array.
		return null;					
	} // end: getRdrTypes


	/**
	 * This doesn't call the base class.
	 * @return the list of camera eye types that we're looking for.
	 */
	@Override
	public String[] getCameraEyeTypes() {
		// A new array on each call, so a caller changing it affects no other caller.
		final String[] CAMERA_EYE_TYPES = new String[] {
				"L", "R", "A", "M", "N"
	 };
		return CAMERA_EYE_TYPES;
	} // end: getCameraEyeTypes()

	
    /**
     * Extracts the three character image type from the file name. For masks
     * (extension MSK) the middle character is replaced by 'M'.
     * 
     * @param imgPath
     * @param type
     * @return the type of the file
     */
    @Override
    public String extractImageType(final String imgPath, final short type) {

    	String filename = imgPath;
    	
    	filename = extractFilename(filename);
    	
        if (! isProductNameFormatted(filename)) {
        	throw new IllegalArgumentException(className_  + "::extractImageType(): Filename '" + filename + "' is not formatted correctly.");
        }			
        
        // The section starts at offset 11, and runs for 3 characters.
        final String typeValue = filename.substring(11, 14);
        // Offset 28 onward is the extension, after the separator character at offset 27.
        final String extension = filename.substring(28);
        if (extension.equalsIgnoreCase("MSK")) {

        	// Example: type EFF with extension msk, compared ignoring case, gives EMF.
        	final String newTypeValue = typeValue.substring(0, 1) + "M" + typeValue.substring(2, 3);
        	return newTypeValue.toUpperCase(); 
        	
        } else {
        	return typeValue.toUpperCase();
        }
       
    } // end: extractImageType


	@Override
	public int extractEyeType(final String imgPath, final short type) {
		final String filename = extractFilename(imgPath);
		
		if (! isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_  + "::extractEyeType(): Filename '" + filename + "' is not formatted correctly.");			
		}

		// Offset 23 holds the eye letter, the same position getRegex wildcards when the eye need
		// not match.
		final String eyeStr = filename.substring(23, 24).toUpperCase();
		final int value = translateEyeStringToType(eyeStr);

		return value;

	}

	/** Maps "N" to 5, everything else is handled by the base class. */
	@Override
	public int translateEyeStringToType(final String eyeStr) {
		int value = 0;
				
		// Only uppercase "N" is caught here; extractEyeType upper-cases before calling. 5 also
		// appears in getEyeTypes.
		if (eyeStr.equals("N")) {
			value = 5;
		} else {
			value = super.translateEyeStringToType(eyeStr);
		}
		return value;
		
	}

	/** Takes the list of RDRs that we've managed to gather together in anticipation of handing
	 *  it back to the caller, and removes the less than most recent vers of files.
	 *  
	 *  The parameter is simply a list of file paths, in String format. Will return the modified
	 *  list.
	 */
	@Override
	protected List getBestRdrs(final List paths) {

		// Works in place on the given list, which must be modifiable. preIndex always trails
		// curIndex by one, so each adjacent pair of the sorted list is compared.
		int curIndex = 1;
		int preIndex = 0;
		boolean done = false;
		
		String curPath = null;
		String prePath = null;

		Pattern pattern = null;
		Matcher matcher = null;

		// The first order of business is to sort the list.
		Collections.sort(paths);

		// If the list is 1 or fewer, there is no sorting to be done. So don't.
		if (paths.size() < 2) {
			return paths;
		}

		// Once we eliminate an element from the list, we don't increment
		//  the curIndex, as the new element that sits in that spot
		//  in the array has not been tested to serve as "input".

		while (!done) {

			// When called from grabMatchingRdr, all paths share one directory prefix, so sorting
			// by path sorts by file name. Each name needs at least 27 characters for the
			// substrings used below.
			curPath = extractFilename((String) paths.get(curIndex));
			prePath = extractFilename((String) paths.get(preIndex));

			// The file names have to match except for the version character
			//  at offset 26.
			pattern =  Pattern.compile(curPath.substring(0, 26) + "\\p{Alnum}" + 
					curPath.substring(27));

			// The pattern keeps offsets 0–25 and 27 onward of the current name literally and
			// allows any letter or digit at offset 26, the version. The character at offset 27
			// goes in unescaped, so as a regex '.' it matches any character.
			matcher = pattern.matcher(prePath);

			// The list is sorted, so among names that differ only in version the one sorting last
			// survives. Example: sorted [A1, A2, B1], where A1 and A2 are one name with versions 1
			// and 2: A1 is dropped against A2, then A2 and B1 both stay, giving [A2, B1]. In
			// String order digits sort before letters, so a letter version outranks a digit
			// version.
			if (matcher.matches()) {
				// We have a file that is essentially repeated, albeit with a different
				//  version. Remove the predecessor.
				paths.remove(preIndex);

				// No increment required. There is a newer element that we still have to 
				//  compare to the element that the preIndex now references.
			} else {
				preIndex = curIndex;
				curIndex++;
			}

			// If we've compared the reference to the end of the array, then
			//  we're done.
			if (curIndex >= paths.size()) {
				// Tested after every step, so a removal that leaves curIndex at the end also stops
				// the loop, e.g. [A1, A2] becomes [A2].
				done = true;
			}					

		} // end: while not done

		return paths;
	
	} // end: getBestRdrs()


	
	/**
	 * EDN and IDN are nominal; otherwise types ending in L or N are not.
	 *
	 * @return   true if nominal
	 */
	@Override
	public boolean isTypeNominal(String type) {

		type = type.toUpperCase();

		// EDN and IDN end in N yet count as nominal. Examples: EFF and ETH are nominal, FFL and
		// THN are not.
		if ((type.equalsIgnoreCase("EDN")) || (type.equalsIgnoreCase("IDN"))) {
			return true;
		}    	

		if ((type.endsWith("L")) || (type.endsWith("l")) || (type.endsWith("N")) || (type.endsWith("n")))  {
			return false;
		}    	

		return true;

	} // end: isTypeNominal()

	@Override
	public boolean isTypeSource(final String type) {
		
		boolean result = false;
		final String typeUC = type.toUpperCase();
	
		for (int i = 0; i < sourceTypes.length; i++) {
			if (typeUC.equalsIgnoreCase(sourceTypes[i])) {
				result = true;
				break;
			}			
	
		}
		return result;
	}

	
    /**
     * In this naming scheme (EDR), the left and the right
     * are distinguished by the eye type. Everything else has to be the same.
     * 
     * @param left
     * @param right
     * @return true if they are stereo matches at the file name level
     */
    @Override
    public boolean isStereoPair(final String left, final String right) {
		boolean isStereo = false;
		
		// The image type, instrument, group, projection and geometry must be
		// the same.
		
		final String leftType = extractImageType(left, (short) 1);
		// extractImageType throws IllegalArgumentException for a name not matching EDR_REGEX, so
		// both arguments must be product names.
		final String rightType = extractImageType(right, (short) 1);
		
		// Check on the instrument, since we won't MIX cameras.
		final String leftInstr = extractInstrument(left, (short) 1);
		final String rightInstr = extractInstrument(right, (short) 1);

		
		// The left one has to be the left eye, the right one the right eye.
		final int leftEye = extractEyeType(left, (short) 1);
		final int rightEye = extractEyeType(right, (short) 1);
		
		final int leftProj = extractProjectionType(left);
		final int rightProj = extractProjectionType(right);
		
		final int leftGeo = extractGeometryType(left);
		final int rightGeo = extractGeometryType(right);

		final String leftId = getGroupId(left);
		final String rightId = getGroupId(right);
		
		// The test is directional: leftEye must be 1 and rightEye 2, as returned by
		// translateEyeStringToType, so swapping the arguments gives false.
		isStereo = (leftType.equals(rightType)) &&
		(leftInstr.equals(rightInstr)) && (leftId.equals(rightId)) && 
		(leftProj == rightProj) &&
		(leftGeo == rightGeo) &&
		(leftEye == 1) && (rightEye == 2);
		
    	return isStereo;
    }



	/**
	 * Returns the base class group identifier in upper case.
	 */
	@Override
	public String getGroupId(final String imagePath) {

		String groupId = super.getGroupId(imagePath);
		
		if (groupId != null) {
			groupId = groupId.toUpperCase();
		}
		
		return groupId;
	}

	/** Returns the version character, or null if the file name is not
	 *  correctly formatted.
	 */
	@Override
	public String extractVersion(final String imgPath, final short type) {
		
    	String result = null;
    	String filename = imgPath;
    	
    	filename = extractFilename(filename);
    	
    	// If it's not parsable in this scheme, then there isn't a version.
        if (! isProductNameFormatted(filename)) {
        	return result;
        }
        
		// Offset 26 is the version character that getBestRdrs ignores when comparing names.
		final String version = String.valueOf(filename.charAt(26));
		return version.toUpperCase();
	}



	@Override
	public boolean isProductNameFormatted(final String imagePath) {
		boolean isFormatted = false;

		final String filename = extractFilename(imagePath);

		// A null filename is reported as not formatted rather than throwing.
		if (filename != null) {
			if (filename.matches(EDR_REGEX)) {
				isFormatted = true;
			}
		}

		return isFormatted;
		
	} // end: isProductNameFormatted


	
	
	/**
	 * Returns the SCLK from the file name, or null if the file name is not
	 * correctly formatted.
	 */
	@Override
	public String extractSclk(final String imagePath) {
				
		if (! isProductNameFormatted(imagePath)) {
			return null;
		}		
		
		final String filename = extractFilename(imagePath);
		
		// Offsets 2–10 are the nine digits after the instrument letter.
		String sclk = filename.substring(2, 11);
		sclk = sclk.toUpperCase();
		return sclk;
	}
	
	/**
	 * Returns the instrument ID, the second character of the file name.
	 * Throws IllegalArgumentException if the file name is not correctly formatted.
	 */
	@Override
	public String extractInstrumentId(final String imgPath) {

		String result = null;
		final String filename = extractFilename(imgPath);

		if (! isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_  + "::extractInstrument(): Filename '" + filename + "' is not formatted correctly.");
		}		

		// Offset 1, right after the leading digit.
		result = filename.substring(1, 2);
		// We'll keep all uppercase.
		result = result.toUpperCase();

		return result;

	} // end: extractInstrument()


	/**
	 * Decides the geometry type from the image type: EDN and IDN give 0,
	 * other types ending in L or N give 1, all others give 0.
	 * 
	 * @param imagePath
	 * @return the geometry type
	 */
	@Override
	public int extractGeometryType(final String imagePath) {
		
		int result = -1;
		
		final String type = extractImageType(imagePath, (short) 1);
		
    	// The inverse of isTypeNominal: nominal types give 0, the rest 1, the two values listed by
    	// getGeometryTypes.
    	if ((type.equalsIgnoreCase("EDN")) || (type.equalsIgnoreCase("IDN"))) {
    		result = 0;
     	} else if (!(type.endsWith("L")) && !(type.endsWith("l")) && !(type.endsWith("N")) && !(type.endsWith("n")))  {
     		result = 0;
     	} else {
     		result = 1;
     	}
     	
		return result;

	} // end: extractGeometryType()
	
	
	/**
	 * Grab the "who" field for the EDR.
	 * 
	 * @param imagePath
	 * @return the who field's value.
	 */
	@Override
	public String extractWhoField(final String imagePath) {
		
		String whoField = null;
		
		final String filename = extractFilename(imagePath);
		// No format check is made here, so imagePath must already be a product name; a name
		// shorter than 26 characters throws StringIndexOutOfBoundsException. Offset 25 is the who
		// character that getRegex wildcards.
		whoField = filename.substring(25, 26);
		
		// Stick with uppercase across the board.
		whoField = whoField.toUpperCase();
		
		return whoField;
		
	} // end: extractWhoField()


	/**
	 * Decides the size type from the image type.
	 * 
	 * @param imagePath
	 * @return 1 if thumbnail, 0 otherwise.
	 */
	@Override
	public int extractSizeType(final String imagePath) {
		
		int sizeType = 0;

		final String type = extractImageType(imagePath, (short) 1);
		
    	// Same rule as isThumbnailType: 1 for types ending in T or N other than EDN and INN, and
    	// for ETH and ITH.
    	if ((type.equalsIgnoreCase("EDN")) || (type.equalsIgnoreCase("INN"))) {
    		sizeType = 0;
     	} else if ((type.endsWith("T")) || (type.endsWith("N")))  {
     		sizeType = 1;
     	}    	

     	if ((type.equalsIgnoreCase("ETH")) || (type.equalsIgnoreCase("ITH"))) {
     		sizeType = 1;
     	}    	

     	
		return sizeType;

	} // end: extractSizeType()

	
	/**
	 * @return the UI context object prepared at construction
	 */
	@Override
	public MissionSpecUiContext getUIContext() {    
	    return _uiContext;		
	}
	
	/** @return the result wrapper prepared at construction
	 */
	@Override
	public MissionResultWrapper getResultWrapper() {
		return _resultWrapper;
	}
		

	/** Sorts the image list with the comparator.
	 */
	@Override
	protected void sortImageList(final List rdrList) {
		
		Collections.sort(rdrList, _comparator);
	}


	@Override
	public int[] getProjectionTypes() {
		return new int[0];
	}

	@Override
	public int[] getGeometryTypes() {
		 return ((new int[] { 0, 1 }));
	}
	
	@Override
	public int[] getEyeTypes() {
		return ((new int[] { 1, 2, 3, 5 }));
	}
	
    /** Local files are handled by the base class, others by the
     *  thumbnail selector.
     */
	@Override
	public String getEdrThumbnail(final String edrPath, final List searchList) {
		
		String tnailFile = null;
		
		// check if the files are local. If they are, then we
		//  can run it in local mode.
		if (FileResourceUtils.isLocal(edrPath))  {
			tnailFile = super.getEdrThumbnail(edrPath, searchList);
		} else {
			tnailFile = _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);			
		}
		
		return tnailFile;
        
		
	} // end: getEdrThumbnail()


} // end: class MerPdsImageFileFinder
