package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.phx.PhxImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * This class provides methods for querying the contents of a directory of
 * Phoenix PDS images. It implements the MarsImageFileFinder interface;
 * see documentation for that interface to get a complete list of
 * methods usage.<p>This class provides methods for two types
 * of Phoenix PDS products:  EDR images and their 
 * corresponding thumbnails.
 *
 * This class also makes the following important assumptions:
 * <ul>
 * <li>Phoenix image products will basically all be PDS EDR images, with
 * an extension of .vic or .img</li>
 * <li>If the user specifies a directory that does not exist, an exception
 * will be thrown from the constructor.
 * </ul>
 *
 * @see MarsImageFileFinder
 */

public abstract class PhxPdsImageFileFinder extends PhxImageFileFinder {
    /**
     * This name is used as the prefix of exception messages.
     */
    private final String className_ = "PhxPdsImageFileFinder";

    /**
     *  Selects thumbnails for remote resources. 
     */
    protected ThumbnailSelector _thumbnailSelector = new RemoteThumbnailSelector();
    
    /**
     * Regex to match EDR pds names.
     */
    public static final String EDR_REGEX = 
        "^[a-z][a-z][0-9_c]{3}\\p{Alpha}{3}[0-9]{9}\\p{Graph}\\p{Alnum}{4}\\p{Alnum}[a-z]\\p{Alnum}\\p{Alnum}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img))$";
    
    /**
     * This is identical to EDR_REGEX except that the lowercase letter sits at position 24 instead
     * of 23, with eye and filter swapped.
     */
    public static final String EDR_REGEX_EYE_FILT_TRANSPOSE = 
        "^[a-z][a-z][0-9_c]{3}\\p{Alpha}{3}[0-9]{9}\\p{Graph}\\p{Alnum}{4}\\p{Alnum}\\p{Alnum}[a-z]\\p{Alnum}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img))$";
    
    /**
     * List of Thumbnail types
     */
    protected static String thumbnailTypes[] = {
        "ETH", "THN",
        "RAT", "RAN",
        "RFT", "RFN",
        "DIT", "DIN",
        "DST", "DSN",
        "DLT", "DLN",
        "XYT", "XYN",
        "XXT", "XXN",
        "XAT", "XAN",
        "YYT", "YYN",
        "YAT", "YAN",
        "ZZT", "ZZN",
        "ZAT", "ZAN",
        "RNT", "RNN",
        "ART", "ARN",
        "UVT", "UVN",
        "UUT", "UUN",
        "VVT", "VVN",
        "WWT", "WWN",
        "AUT", "AUN",
        "RUT", "RUN",
        "IDT", "IDN",
        "VIT", "VIN",
        "AST", "ASN",
        "MST", "MSN",
        "ITH", "IHN",
        "RST", "RSN",
        "SET", "SEN",
        "IET", "IEN",
        "AET", "AEN",
        "SLT", "SLN",
        "SRT", "SRN",
        "SMT", "SMN",
        "SHT", "SHN" 
    };
    
    /**
     * List of source image types
     */
    protected static String sourceTypes[] = {
            "EFF", "FFL",
            "ESF", "SFL",
            "EDN", "DNL",
            "EDK", "DKL",
            "ERP", "ERL"
    };
   

   /**
    * Constructs a new finder instance.
    *
    * @throws FileFinderException If the specified directory does not exist and
    *         is not readable.
    */
    public PhxPdsImageFileFinder(String root) throws FileFinderException {
        super(root);
    }
    
    /**
     * The regex depends on the inherited _eyeAndFilterTransposed flag. It must agree with the eye
     * offset used in extractEyeType.
     */
    protected String getEdrRegex() {
        String regex = EDR_REGEX;
        if (_eyeAndFilterTransposed) {
            regex = EDR_REGEX_EYE_FILT_TRANSPOSE;
        }
        return regex;
    }

    /**
     * Assemble list of all RDR files in the directory whose names match the
     * given pattern, keeping only the latest version of each product.
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#grabMatchingRdr(java.lang.String, java.util.regex.Pattern)
     */
    protected List grabMatchingRdr(String directory, Pattern pattern) throws FileFinderException {
        List<String> paths = new Vector<String>();
        String[] contents = null;
        File dir = new File(directory).getAbsoluteFile();

        // A single matcher is created once and reset for each directory entry.
        Matcher matcher = pattern.matcher("");

        String filename = null;
        // The directory is checked before listing. Error code -3011 reports a missing or
        // unreadable directory.
        if (dir.canRead()) {
            contents = dir.list();
        } else {
            throw new FileFinderException("Directory '" + directory
                    + "' does not exist or is not readable.",
                        -3011);
        }
        for (int i = 0; i < contents.length; i++) {
            filename = contents[i];
            matcher.reset(filename);
            if (matcher.matches()) {
                // Paths are built from the directory string as given, not from the absolute form
                // used for listing.
                paths.add(directory + File.separator + filename);
            }
        }
        // Only the highest version of each matching product is returned.
        paths = extractLatestProducts(paths);
        return paths;
    }

    /**
     * Checks the input image file name, and determines whether the
     * image corresponds to a thumbnail image or not. Thumbnail designations
     * can be found in the Phoenix SIS, file naming section.
     * @param imgFile the name of the image
     * @return a boolean variable (true if a Thumbnail)
     */
    public boolean isThumbnail(String imgFile) {
        return isThumbnailType(extractImageType(imgFile,
            (short) 1));
    }
    
    public boolean isNominal(String imgFile) {
        return isTypeNominal(extractImageType(imgFile, (short) 1));
    }

    /**
    * Checks the image TYPE and determines whether the image is a thumbnail.
    * @param an image TYPE designation
    * @return a boolean variable (true if a Thumbnail)
    * @see #isThumbnail
    */
    public boolean isThumbnailType(String type) {
        type = type.toUpperCase();
        // EDN and INN end in N but are full-size products, so they must be excluded before the T/N
        // suffix rule. ETH and ITH end in H and need their own test.
        if (type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN")) {
            return false;
        } else if (type.endsWith("T") || type.endsWith("N")) {
            return true;
        } else if (type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ITH")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the instrument names known to the instrument info.
     *
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#getInstrumentTypes()
     */
    public String[] getInstrumentTypes() {
		return _instrumentInfo.getInstrumentNames();
    }


    /** Returns the set of RDR file types.
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#getRdrTypes()
     */
    public String[] getRdrTypes() {
        // A new array is built on each call, so changes made by a caller do not affect later
        // calls.
        String[] rdrTypes = {"rad","disp", "xyz", "range", "reach", "normal", "rough"};
        return rdrTypes;
    }

    /**
     * Takes a PHX image file, extracts the image TYPE (the three characters
     * at positions 5 to 7 of the filename), and returns it in upper case.
     * The extracted image type is not validated against a list of image
     * types, so the prefix may not always be an image type.
     * @param imgPath a String containing a PDS image
     * @return the image TYPE
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#extractImageType(java.lang.String)
     */
    public String extractImageType(String imgPath, short type) {
        String typeValue = null;
        String filename = extractFilename(imgPath);
        if (! isProductNameFormatted(filename)) {
            throw new IllegalArgumentException(className_
                    + "::extractImageType(): Filename '" + filename
                    + "' is not formatted correctly.");
        }
        
        // The name has already matched the EDR pattern, so characters 5 to 7 are letters and the
        // substring cannot go out of range.
        typeValue = filename.substring(5, 8);
        return typeValue.toUpperCase(); // force all upper case.
    }

    /**
     * Gets eye information out of PHX filename.
     * Go to jpl.mipl.mars.viewer.finder.MarsImageFileFinder to see constant eye values.
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#extractEyeType(java.lang.String)
     */
    public int extractEyeType(String imgPath, short type) {
        int eyeType;
        String filename = extractFilename(imgPath);
        if (! isProductNameFormatted(filename)) {
            throw new IllegalArgumentException(className_
                    + "::extractEyeType(): Filename '" + filename
                    + "' is not formatted correctly.");
        }
        // In the standard layout the lowercase letter at position 23 is the eye. In the transposed
        // layout it is at position 24, matching EDR_REGEX_EYE_FILT_TRANSPOSE.
        String eyeStr = filename.substring(23, 24);
        if (_eyeAndFilterTransposed) {
            eyeStr = filename.substring(24, 25);
        }
        eyeStr = eyeStr.toUpperCase();
        eyeType = translateEyeStringToType(eyeStr);
        return eyeType;
    }

   /**
     * This method is responsible for weeding-out the latest version of each
     * product from duplicate products in a product directory. The list is
     * sorted first; whenever two neighbouring product names differ only in
     * the version character, the earlier one is removed.
     *
     * @see java.util.List
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#extractLatestProducts(java.util.List)
     */
    protected List extractLatestProducts(List<String> paths) {
        
        // Sorting puts every version of a product next to each other, and the highest version
        // character last, so only adjacent pairs need comparing. Lists of fewer than two entries
        // come back sorted but otherwise unchanged.
        int curIndex = 1;
        int preIndex = 0;
        boolean done = false;
        String curPath = null;
        String prePath = null;
        Pattern pattern = null;
        Matcher matcher = null;
        
        Collections.sort(paths);
        
        if (paths.size() < 2) {
            return paths;
        }
        
        while (! done) {
            
            curPath = extractFilename(paths.get(curIndex));
            prePath = extractFilename(paths.get(preIndex));
            
            // match any version character
            pattern = Pattern.compile(curPath.substring(0, 26) 
                    + "\\p{Alnum}" + curPath.substring(27));
            matcher = pattern.matcher(prePath);

            if (matcher.matches()) {
                // Removing the earlier entry shifts the list left, so preIndex now holds the
                // former current entry and curIndex holds the next one. Neither index moves. For
                // example, with names differing only by version 1 and 2 at position 26, the
                // version 1 name is dropped and the version 2 name is compared with the next
                // entry.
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
    * Checks the image TYPE and determines whether the image is a nominal.
    * @param an image TYPE designation
    * @return a boolean variable (true if a nominal)
    */
    public boolean isTypeNominal(String type) {
        type = type.toUpperCase();
        // EDN and IDN must be tested before the N suffix rule, which would otherwise mark them as
        // not nominal.
        if (type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("IDN")) {
            return true;
        } else if (type.endsWith("L") || type.endsWith("l")) {
            return false;
        } else if (type.endsWith("N") || type.endsWith("n")) {
            return false;
        } else {
            return true;
        }
    }

  /**
    * Checks the image TYPE and determines if this type is source image or not
    * @param an image TYPE designation
    * @return a boolean variable (true if source)
    */
   public boolean isTypeSource(String type) {
       type = type.toUpperCase();
       for( int i = 0; i < sourceTypes.length; i ++ ){
           // The match ignores case, so lowercase codes from filenames are also recognised.
           if( type.equalsIgnoreCase(sourceTypes[i]) ){
               return true;
           }
       }
       return false;
   }
   
   /**
    * Replaces the image type of the EDR filename with ETH and checks
    * existence. It will also try the same with ETH thumbnail type in lowercase.
    * @param edrPath the image filename
    * @return thePath with a different image type, null if a file is not found
    */
   public String getEdrThumbnail(String edrPath) {
       File file = new File(edrPath);
       if (! file.exists()) {
           return null;
       }
       String fullPath = file.getAbsolutePath();
       // This assumes the path ends in a 31-character EDR name, which is 27 characters, a dot and
       // a three-letter extension. The image type then sits at positions 5 to 7, which are the
       // 26th to 24th characters from the end. Those three characters are replaced and everything
       // else is kept.
       int index = fullPath.length() - 23;
       String suffix = fullPath.substring(index);
       index -= 3;
       String prefix = fullPath.substring(0, index);
       String thumbPath = prefix + "ETH" + suffix;
       file = new File(thumbPath);
       
       // testing uppercase
       if (file.canRead()) {
           return file.getAbsolutePath();
       }
       
       // testing lowercase
       thumbPath = prefix + "eth" + suffix;
       file = new File(thumbPath);

       if (file.canRead())
           return file.getAbsolutePath();
       
       return null;
   }

   /**
     * Checks whether the two images represent a stereo pair by comparing
     * image types, instrument types, group IDs and eyes.
     *
     * @param left
     *            filename of Phoenix image and one of its two stereo pairs
     * @param right
     *            the second image of the stereo pair
     * @return true if images are pair, false if null, or not pair
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#isStereoPair(java.lang.String,
     *      java.lang.String)
     */
    public boolean isStereoPair(String left, String right) {
        boolean isStereo = false;
        // Each extraction throws IllegalArgumentException for a name that does not match the EDR
        // pattern, before any comparison is made.
        String leftType = extractImageType(left, (short) 1);
        String rightType = extractImageType(right, (short) 1);
        String leftInstr = extractInstrument(left, (short) 1);
        String rightInstr = extractInstrument(right, (short) 1);
        int leftEye = extractEyeType(left, (short) 1);
        int rightEye = extractEyeType(right, (short) 1);
        extractProjectionType(left);
        extractProjectionType(right);
        // For a stereo pair, the group ID must be non-null and equal on both sides.
        String leftId = getGroupId(left);
        String rightId = getGroupId(right);

        // Order matters: left must be eye 1 and right must be eye 2. getGroupId returns null for
        // non-SSI instruments, so only SSI images can form a pair.
        isStereo = leftType.equals(rightType) && leftInstr.equals(rightInstr)
                && leftId != null && leftId.equals(rightId) && leftEye == 1 && rightEye == 2;

        return isStereo;
    }

    /**
     * For SSI images, returns the group ID determined by the superclass;
     * other instruments have no group ID.
     * @param imagePath the full path to the image
     * @return the group the image belongs to, null if none
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#getGroupId(java.lang.String)
     */
    public String getGroupId(String imagePath){
        // The instrument is read with type 0, while the other extractions here pass 1.
        String instrument = extractInstrument(imagePath, (short) 0);

        if (instrument != null) {
        	// Only SSI images have a group ID. Every other instrument returns null.
        	if (instrument.equalsIgnoreCase("ssi")) {
        		return super.getGroupId(imagePath);
        	}
        }

        return null;
    }

    /**
     * Extracts the single-character version designation (position 26 of
     * the filename). Version numbers are useful to distinguish between
     * similarly named files.
     *
     * @param imgPath
     *            the full path to the image
     * @return a String containing the version designation of the
     *         input image in upper case, null if the name is not formatted
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#extractVersion(java.lang.String)
     */
    public String extractVersion(String imgPath, short type) {
        String version = null;
        String filename = extractFilename(imgPath);
        if (! isProductNameFormatted(filename)) {
            // Unlike extractImageType and extractEyeType, this returns null for an unformatted
            // name instead of throwing.
            return null;
        }
        version = Character.valueOf(filename.charAt(26)).toString();
        version = version.toUpperCase(); // force upper case
        return version;
    }

    /**
     * Checks the file name to verify that it matches the correct spacecraft
     * naming convention.
     *
     * @param imagePath
     *            the full path to the image
     * @return true if the file corresponds to the spacecraft naming
     *         conventions, false otherwise
     */
    public boolean isProductNameFormatted(String imagePath) {
        String filename = extractFilename(imagePath);

        // A null filename counts as not formatted rather than throwing.
        if ((filename != null) && filename.matches(getEdrRegex())) {
            return true;
        }

        return false;
    }


    /**
     * Return the spacecraft clock in upper case.
     *
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#extractSclk(java.lang.String)
     */
    public String extractSclk(String imagePath) {
        String sclk = super.extractSclk(imagePath);
        if (sclk != null) {
            sclk = sclk.toUpperCase();
        }
        return sclk;
    }
    
    /**
     * Sorts the list with the inherited <code>_comparator</code>.
     * @see jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder#sortImageList(java.util.List)
     * @see Collections#sort(java.util.List, java.util.Comparator)
     */
    protected void sortImageList(List rdrList) {
        Collections.sort(rdrList, _comparator);       
    }

    /**
     * Returns the instrument id string in upper case.
     */
    public String extractInstrumentId(String imgPath) {
        String instrValue = super.extractInstrumentId(imgPath);
        if (instrValue != null) {
            instrValue = instrValue.toUpperCase(); //force all uppercase
        }
        return instrValue;
    }

    /**
     * See FileFinderConstants.java for return values.
     */
    public int extractGeometryType(String imagePath) {
        int geoType = -1;

        String type = extractImageType(imagePath, (short) 1);

        // These branches mirror isTypeNominal: 0 for a nominal type and 1 otherwise. The type is
        // already upper case from extractImageType.
        if(type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("IDN")) {
            geoType = 0;
        } else if (type.endsWith("L") || type.endsWith("l")) {
            geoType = 1; 
        } else if (type.endsWith("N") || type.endsWith("n")) {
            geoType = 1;
        } else {
            geoType = 0;
        }
        return geoType;
    }

    /**
     * See FileFinderConstants.java for return values.
     */
    public int extractSizeType(String imagePath) {
        int sizeType = 0;

        String type = extractImageType(imagePath, (short) 1);

        // These branches mirror isThumbnailType: 1 for a thumbnail type and 0 otherwise.
        if(type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN")) {
            sizeType = 0;
        } else if (type.endsWith("T") || type.endsWith("N")) {
            sizeType = 1;
        }
        else if (type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ITH")) {
            sizeType = 1;
        }
        
        return sizeType;
    }
    
    /**
     * <p>For local files the superclass lookup is used; otherwise the
     * thumbnail selector searches the given list.
     * </p>
     *
     * @param edrPath a string referring to the complete PDS img file
     * @param searchList a list to check for thumbnails
     * @return a String containing the name of the corresponding thumbnail,
     *         including relative path
     *
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#getEdrThumbnail(java.lang.String)
     */
    public String getEdrThumbnail(String edrPath, List searchList) {
        // Local paths use the superclass lookup. Every other path goes through the remote
        // thumbnail selector.
        if (FileResourceUtils.isLocal(edrPath)) {
            return super.getEdrThumbnail(edrPath, searchList);
        } else {
            return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
        }
    }
    
    /**
     * Returns an empty integer list.
     */
    public int[] getProjectionTypes() {
    	return new int[]{};
    }
    
    /**
     * Returns the supported geometry types.
     */
    public int[] getGeometryTypes() {
    	return new int[]{ 0, 1 };
    }
}
