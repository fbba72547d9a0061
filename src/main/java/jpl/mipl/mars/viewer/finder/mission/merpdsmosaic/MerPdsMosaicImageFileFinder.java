package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.EyeProjectionResultWrapper;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public abstract class MerPdsMosaicImageFileFinder extends MerMosaicImageFileFinder {
	
	private final String className_ = "MerPdsMosaicImageFileFinder";

	protected Pattern _edrPattern = null; 
	protected DecimalFormat _solFormatter = null;

	protected MissionSpecUiContext _uiContext;
	protected MissionResultWrapper _resultWrapper;
	protected ThumbnailSelector _thumbnailSelector;

    /**
     * Local paths use the superclass lookup, and anything else goes through the remote thumbnail
     * selector.
     */
    public static final String EXTENSION_PDS = "IMG";
    public static final String EXTENSION_VICAR = "VIC";
    public static final String EXTENSION_MASK = "MSK";
    /**
     * The alternation accepts each extension only in all-upper or all-lower case; a mixed-case
     * extension such as "Img" does not match.
     */
    public static final String EXTENSION_REGEX = "((" + 
	    EXTENSION_PDS + ")|(" + EXTENSION_PDS.toLowerCase() + ")|(" +
	    EXTENSION_VICAR + ")|(" + EXTENSION_VICAR.toLowerCase() + ")|(" +
	    EXTENSION_MASK + ")|(" + EXTENSION_MASK.toLowerCase() + "))";
    
    protected static String[] sourceTypes =
    	{"EFF", "FFL", "ESF", "SFL", "EDN", "DNL", "ETH", "THN", "ILF",
    	 "ISF", "INN", "ITH", "RSD", "RSL", "RSN", "RST"};
    


	public MerPdsMosaicImageFileFinder(String root) throws FileFinderException {
		super(root);
		
		_comparator =
			new MerPdsMosaicImageComparator(this);
		
		_edrPattern = 
			Pattern.compile("\\p{Digit}\\p{Alpha}{2}[0-9a-zA-Z_#]{3}\\p{Alpha}{3}" +
					"[0-9a-zA-Z_#]{2}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}" +
					"\\p{Digit}{4}\\p{Alpha}\\p{Digit}{3}\\p{Alpha}\\p{Alnum}." +
					"((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))$");
		
		_groupIdentifier = new MerPdsMosaicGroupIdentifier(this);
		
		_instrumentInfo = new MerPdsMosaicSpecInstrumentInfo();
		
		_uiContext = new MerPdsMosaicUiContext(this);
		_resultWrapper = new EyeProjectionResultWrapper();
		
		_thumbnailSelector = new RemoteThumbnailSelector();
		
	}
		
	
	@Override
	protected Pattern createRdrPattern(String filename) {
		return createRdrPattern(filename, true);
	}
	/**
	 * Fixed offsets below assume the 31-character name accepted by isProductNameFormatted.
	 * Positions 6-8 hold the type, 11-13 the projection, 21 the eye, 22-24 the filter, 25 the who
	 * letter, 26 the version and 28-30 the extension. Those fields are wildcarded and the rest are
	 * copied literally.
	 */
	@Override
	protected Pattern createRdrPattern(String filename,
			boolean matchEye) {

		// STEP 1:
		// Extract just the filename portion of the input file, in case a file
		// path is passed in.
		filename = extractFilename(filename); // Expect base_name variable

		// STEP 2:
		// Validate the format of the new filename.
		if (!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("MerPdsMosaicImageFileFinder::createRdrPattern(): File name is not " +
					"of the correct format.  Cannot continue.");
		}

		// STEP 3:
		// Construct the wildcarded components of the regular expression.  These
		// wildcard characters will serve as the main wildcarded components
		// appearing at precise places within the complete filename.

		// STEP 3.1:
		// Determine the category of the instrument.
		String instrumentCat = extractInstrumentCategory(filename);
		_instrumentInfo.isCategoryStereo(instrumentCat);

		// STEP 3.2:
		// Create an alphabetic wildcarded substring for the product type
		// field of the input file.
		String typeWildcard = "\\p{Alpha}{3}";  // 3 alpha characters

		// STEP 3.3:
		// Create an alphabetic wildcarded substring for the projection
		// field of the input file.
		String projWildcard = "\\p{Alpha}{3}";  // 3 alpha characters

		// STEP 3.4:
		// Create a wildcard substring for the eye field of the input file.
		String eyeWildcard = "[lrmsagnc]";   // 1 alpha character

		// STEP 3.5: 
		// Create a wildcard substring for the variable filter field the input 
		// file.
		String filterWildcard = "\\p{Digit}{3}";  // 3 numeric characters

		// STEP 3.6:
		// Create an alphabetic wildcarded substring for the who field of the
		// input file.
		String whoWildcard = "\\p{Alpha}";

		// STEP 3.7:
		// Create a wildcard substring for the version field of the input file.
		String versionWildcard ="\\p{Alnum}";

		// STEP 3.8: 
		// Create a wildcard substring for the filename extension.
		// This particular one is designed to match upper-case or lower-case
		// VIC, IMG, JPG, MSK (mask), PNG or TIF filename extensions. 
		String extensionWildcard = "((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))";

		
		// STEP 4:
		// Construct the general filters for the pattern.  The wildcarded
		// components are placed in as literal subcomponents (substrings) of the
		// filters.
		String part_1 = filename.substring(0, 6);
		String part_2 = filename.substring(9, 11);
		// This covers characters 14-20; the eye at 21 and the filter at 22-24 follow as wildcards.
		String part_3 = filename.substring(14, 21);
		// This keeps the who letter at position 25, so only products from the same producer match.
		String part_4 = filename.substring(25, 26);
		
		// The appended order must follow the character positions exactly, or the pattern stops
		// lining up with the name layout.
		StringBuffer buffer = new StringBuffer();
		buffer.append(part_1).append(typeWildcard);
		buffer.append(part_2).append(projWildcard);
		buffer.append(part_3).append(eyeWildcard);
		buffer.append(filterWildcard).append(part_4);
		buffer.append(versionWildcard);		
		buffer.append(".").append(extensionWildcard);
				
		Pattern pat = Pattern.compile(buffer.toString());
		
		return pat;
	}

	
	/**
	 * This matches siblings that differ only in the version character at position 26. The
	 * extension is copied literally, so its case must match, unlike in createRdrPattern.
	 */
	@Override
	protected Pattern createRdrVersionPattern(String filename) {

		// STEP 1:
		// Extract just the filename portion of the input file, in case a file
		// path is passed in.
		filename = extractFilename(filename); // Expect base_name variable

		// STEP 2:
		// Validate the format of the new filename.
		if (!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("MerPdsMosaicImageFileFinder::createRdrPattern(): Filename '" + filename +
					"' is not of the correct format. " +
					"  Cannot continue.");
		}

		// STEP 3:
		// Create a wildcard substring for the version field of the filename.
		String versionWildcard ="\\w";

		// STEP 4:
		// Construct the actual pattern to use in this method.  The wildcarded
		// components are placed in as literal subcomponents (substrings) of the
		// filters.

		// The first 26 characters do not vary.

		// The wildcard created in STEP 3 constitutes the 27th character.
		String part_1 = filename.substring(0, 26);

		// The separator and the extension characters do not vary.
		String part_2 = filename.substring(27, 31);
		String patStr = part_1 + versionWildcard + part_2;
		
		Pattern pat = Pattern.compile(patStr);
		
		return pat;
	}
	
	@Override
	public boolean isThumbnail(String imgFile) {
		return isThumbnailType(extractImageType(imgFile, (short) 1));
	}
	
	@Override
	public boolean isNominal(String imgFile) {
		return isTypeNominal(extractImageType(imgFile, (short) 1));
	}
	
	
	/**
	 * EDN and INN end in N but are checked first, so they are never treated as thumbnails. For
	 * example, "THN" and "RST" give true, "EDN" gives false, and "ETH" gives true through the
	 * explicit check. A null type throws a NullPointerException.
	 */
	@Override
	public boolean isThumbnailType(String type) {

		// Reduce to upper case
		type = type.toUpperCase();

		if(type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN")) {
			return false;
		} else if(type.endsWith("T") || type.endsWith("N")) {
			return true;
		} else if(type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ITH")) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * No RDR types are defined for this finder.
	 */
	@Override
	public String[] getRdrTypes() {
		return null;
	}
	
	
	@Override
	public String[] getCameraEyeTypes() {
		return new String[] { "L", "R", "A", "M", "N" };
	}
	
	
	/**
	 * A null from the superclass passes through unchanged; otherwise the result is upper-cased so
	 * callers can compare it against upper-case constants.
	 */
	@Override
	public String extractImageType(String imgPath, short type) {
		
        // Normalize the type to upper case.
        String imgType = super.extractImageType(imgPath, type);
        imgType = (imgType == null) ? null : imgType.toUpperCase();
		return imgType;
	}
	
	
	/**
	 * "N" maps to 5 here, and all other strings go to the superclass. A null eyeStr throws a
	 * NullPointerException.
	 */
	@Override
	public int translateEyeStringToType(String eyeStr) {
		if (eyeStr.equals("N")) {
			return 5; 
		} else {
			return super.translateEyeStringToType(eyeStr); // call original method
		}
	}
	
	
	/**
	 * EDN and IDN are nominal despite ending in N. Other types ending in L or N are not, so "FFL"
	 * gives false and "EFF" gives true. A null type throws a NullPointerException.
	 */
	@Override
	public boolean isTypeNominal(String type) {

		// Reduce to upper case
		type = type.toUpperCase();
		if(type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("IDN")) {
			return true;
		} else if (type.endsWith("L") || type.endsWith("l") ||
				   type.endsWith("N") || type.endsWith("n")) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * The match is case-insensitive against sourceTypes. The array is static and mutable, so a
	 * change to it affects every instance.
	 */
	@Override
	public boolean isTypeSource(String type) {
		
		type = type.toUpperCase();
		for (int i = 0; i < sourceTypes.length; i++) {
			if (type.equalsIgnoreCase(sourceTypes[i])) {
				return true;
			}
		}
		return false;
	}
		

	/**
	 * @param edrPath - The String path (local or remote)
	 * @param searchList - An ordered list of thumbnails extensions to search for
	 * 
	 * @return The thumbnail path as {@code String}
	 */
	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {
		
		if (FileResourceUtils.isLocal(edrPath)) {
			return super.getEdrThumbnail(edrPath, searchList);
		}
		else {
			return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
		}
		
	}
	

	/**
	 * Returns the group id of the product in upper case, or null if none
	 * could be determined.
	 * 
	 * @param imagePath  The name of, or the path to, an EDR image file.
	 */
	@Override
	public String getGroupId(String imagePath) {
		String groupId = super.getGroupId(imagePath);
		groupId = (groupId == null) ? null : groupId.toUpperCase();
		return groupId;
	}
	

    /**
     * Extract the version of a product from this image path, in upper case.
     * 
     * @param imgPath    The full or relative path of the product
     * @return String    The extracted version substring in upper case, or
     *                   null if none was extracted.
     */
	@Override
	public String extractVersion(String imgPath, short type) {
		
		String version = super.extractVersion(imgPath, type);
		version = (version == null) ? null : version.toUpperCase();
		return version;
	}

	
	/**
	 * The name has exactly 31 characters: 27 fixed-class characters, one separator of any
	 * character, and a 3-letter extension. A null filename gives false instead of throwing.
	 */
	@Override
	public boolean isProductNameFormatted(String imagePath) {

		String filename = extractFilename(imagePath);
		// Check to see if filename is not null and matches the format.
		if (filename != null &&
				filename.matches("\\p{Digit}\\p{Alpha}{2}[0-9a-zA-Z_#]{3}\\p{Alpha}{3}" +
						"[0-9a-zA-Z_#]{2}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}" +
						"\\p{Digit}{4}\\p{Alpha}\\p{Digit}{3}\\p{Alpha}\\p{Alnum}." +
						"((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))$")) {
			return true;
		} else {
			return false;
		}
	}

	
	@Override
	public String extractInstrumentId(String imgPath) {
		
		String instrId = super.extractInstrumentId(imgPath);
		instrId = (instrId == null) ? null : instrId.toUpperCase();
		return instrId;
	}
	

	@Override
	public String extractWhoField(String imagePath) {
		
		String whoField = super.extractWhoField(imagePath);
		whoField = (whoField == null) ? null : whoField.toUpperCase();
		return whoField;
	}
	

	@Override
	public MissionSpecUiContext getUIContext() {
		return _uiContext;
	}


	@Override
	public MissionResultWrapper getResultWrapper() {
		return _resultWrapper;
	}

	/**
	 * Sort the content list using the class-specific Comparator instance
	 * previously created.
	 * 
	 * @param rdrList  A {@code List<ImageInfo>} instance containing the
	 *                 particular list of data products currently held locally in
	 *                 this object instance.
	 */
	@Override
	protected void sortImageList(List rdrList) {
		Collections.sort(rdrList, _comparator);
	}
}
