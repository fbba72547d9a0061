/*
 * Finds and classifies mosaic product files whose names follow a fixed 31-character layout,
 * reading each field (type, projection, eye, who, version, extension) from a fixed position.
 * isProductNameFormatted gates most extractors by matching the bare name against EDR_REGEX; on
 * failure they either throw IllegalArgumentException or return null. To find related products,
 * getRegex keeps the fixed parts of a name and puts wildcards in place of the type, projection,
 * eye, filter and version fields. grabMatchingRdr then lists one directory against that pattern,
 * and getBestRdrs collapses names that differ only in version to the one the comparator ranks
 * last. The constructor installs the comparator, group identifier, instrument info, UI context and
 * result wrapper that the other methods rely on.
 */
package jpl.mipl.mars.viewer.finder.mission.mermosaic;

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
 * Abstract, so callers use a subclass; the public non-final methods here, such as
 * extractProcessState, can be overridden to change grouping and classification.
 */
public abstract class MerMosaicImageFileFinder extends AbstractMarsImageFileFinder {

    private final String className_ = "MerMosaicImageFileFinder";
    /**
     * Compiled from EDR_REGEX once at construction; isProductNameFormatted matches against the
     * string form directly.
     */
    protected Pattern _edrPattern = null;
    protected Map _geometryGroupMap;
    /**
     * Built in the constructor and handed out unchanged by getUIContext, as _resultWrapper is by
     * getResultWrapper.
     */
    MissionSpecUiContext _uiContext;
    MissionResultWrapper _resultWrapper;

    /**
     * Values returned by extractProcessState; getBestRdrs gives ARCHIVE and SPECIAL files version
     * groups of their own, so they never displace a NONE file.
     */
    public final static int PROCESSING_STATE_NONE = 0;
    public final static int PROCESSING_STATE_SPECIAL = 1;
    public final static int PROCESSING_STATE_ARCHIVE = 2;
    /**
     * Eye codes occupy position 21 of a formatted name; getRegex accepts all of them there except
     * EYE_ID_MIXED.
     */
    public final static String EYE_ID_LEFT = "L";
    public final static String EYE_ID_RIGHT = "R";
    public final static String EYE_ID_STEREO = "S";
    public final static String EYE_ID_ANAGLYPH = "A";
    public final static String EYE_ID_MONO = "M";
    public final static String EYE_ID_NONE = "N";
    public final static String EYE_ID_COLORSTEREO = "C";
    public final static String EYE_ID_COLORGLYPH = "G";
    public final static String EYE_ID_MIXED = "X";
    /**
     * Projection codes occupy positions 11 to 13; extractProjectionType maps each code to a
     * number, for example POL to 2 and SIN to 8.
     */
    public final static String PROJECTION_ID_CYLINDRICAL = "CYL";
    public final static String PROJECTION_ID_CYLINDRICALPERSPECTIVE = "CYP";
    public final static String PROJECTION_ID_ORTHOGRAPHIC = "ORT";
    public final static String PROJECTION_ID_ORTHORECTIFIED = "ORR";
    public final static String PROJECTION_ID_PERSPECTIVE = "PER";
    public final static String PROJECTION_ID_POLAR = "POL";
    public final static String PROJECTION_ID_VERTICAL = "VRT";
    public final static String PROJECTION_ID_SINUSOIDAL = "SIN";
    /**
     * Who codes are the single letter at position 25, read by extractWhoField and copied literally
     * into getRegex patterns.
     */
    public final static String WHO_ID_ARIZONIASTATEUNIV = "A";
    public final static String WHO_ID_CORNELLUNIV = "C";
    public final static String WHO_ID_USGSFLAGSTAFF = "F";
    public final static String WHO_ID_JOHANNESGUTENBERGUNIV = "J";
    public final static String WHO_ID_MIPLOPGSJPL = "M";
    public final static String WHO_ID_NASAAMES = "N";
    public final static String WHO_ID_MAXPLANKINST = "P";
    public final static String WHO_ID_SOASJPL = "S";
    public final static String WHO_ID_UNIVOFARIZONA = "U";
    public final static String WHO_ID_SSVTEAMJPL = "V";
    public final static String WHO_ID_MIPLTRUEATT = "T";
    public final static String WHO_ID_OTHER = "X";
    /**
     * Regex character classes; the underscore counts as a letter in alpha_, and the Pound variants
     * also admit '#'.
     */
    public final static String alnum_ = "[0-9a-zA-Z_]";
    public final static String alpha_ = "[a-zA-Z_]";
    public final static String alnumPound_ = "[0-9a-zA-Z_#]";
    public final static String alphaPound_ = "[a-zA-Z_#]";
    /**
     * Each suffix is accepted only in all-lowercase or all-uppercase form, so a name ending in
     * .Img fails the format check.
     */
    public final static String exten = "((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))";
    /**
     * Layout by 0-based position: 0 digit, 1-2 letters, 3-5, 9-10 and 14-15 free (letter, digit,
     * '_' or '#'), 6-8 type, 11-13 projection, 16 letter, 17-20 digits, 21 eye, 22-24 digits, 25
     * who, 26 version, 27 any character, 28-30 extension, 31 characters in all. Every substring
     * offset in this class depends on this layout.
     */
    public final static String EDR_REGEX = "\\p{Digit}\\p{Alpha}{2}[0-9a-zA-Z_#]{3}" + "\\p{Alpha}{3}[0-9a-zA-Z_#]{2}" + "\\p{Alpha}{3}[0-9a-zA-Z_#]{2}"
            + "\\p{Alpha}\\p{Digit}{4}" + "\\p{Alpha}\\p{Digit}{3}\\p{Alpha}" + "\\p{Alnum}." + exten + "$";
    /**
     * Types that isTypeSource accepts, compared without regard to case.
     */
    protected static String[] sourceTypes = { "EFF", "FFL", "ESF", "SFL", "EDN", "DNL", "ETH",
            "THN", "ILF", "ISF", "INN", "ITH", "RSD", "RSL", "RSN", "RST", "IFF" };

    /**
     * The comparator, group identifier and UI context are all given this finder; later methods
     * rely on _comparator and _instrumentInfo being set here.
     */
    public MerMosaicImageFileFinder(String root) throws FileFinderException {
        super(root);
        _productNamespace = "MER";
        _comparator = new MerMosaicImageComparator(this);
        _edrPattern = Pattern.compile(EDR_REGEX);
        _groupIdentifier = new MerMosaicGroupIdentifier(this);
        _instrumentInfo = new MerMosaicSpecInstrumentInfo();
        _uiContext = new MerMosaicUiContext(this);
        _resultWrapper = new EyeProjectionResultWrapper();
    }

    protected Pattern createRdrPattern(String filename) {
        return createRdrPattern(filename, true); // True == RDR's should match EYE
    }

    /**
     * Builds a pattern that matches the RDRs related to the given file.
     * 
     * @param filename
     *            File in question.
     * @param matchEye
     *            True if the EYE field should match, false if it is to be ignored.
     * @return A Pattern object for use in searching a directory tree.
     */
    protected Pattern createRdrPattern(String filename, boolean matchEye) {
        // getRegex throws IllegalArgumentException for a name that fails the format check, so this
        // method does too.
        String regexStr = getRegex(filename, matchEye);
        return Pattern.compile(regexStr);
    }

    /**
     * Keeps positions 0-5, 9-10, 14-20 and 25 literally and puts wildcards in place of the type,
     * projection, eye, filter digits and version. Example: 1PXABCEFF12PER34A1234L123V1.IMG yields
     * 1PXABC, any three letters, 12, any three letters, 34A1234, one eye letter, three digits, V,
     * one letter or digit, any character, then a listed extension.
     */
    @Override
	public String getRegex(String filename, boolean matchEye) {
        String part_1;
        String part_2;
        String part_3;
        String part_4;
        String typeWildcard = "\\p{Alpha}" + "{3}"; // Will match any 3-letter type.
        String projWildcard = "\\p{Alpha}" + "{3}"; // Will match any 3-letter projection.
        // The class omits EYE_ID_MIXED, so a file with X at position 21 never matches.
        String eyeWildcard = "[" + EYE_ID_LEFT + EYE_ID_RIGHT + EYE_ID_MONO + EYE_ID_STEREO + EYE_ID_ANAGLYPH + EYE_ID_COLORGLYPH
                + EYE_ID_NONE + EYE_ID_COLORSTEREO + "]";
        String filterWildcard = "\\p{Digit}" + "{3}"; // Will match 3-digit line colors.
        String whoWildcard = "\\p{Alpha}"; // Will match any letter indicating what "who" the file was processed by.
        String versionWildcard = "\\p{Alnum}"; // Will match any letter or digit indicating what version the file is
        String extensionWildcard = exten; // Will match any of these types as file suffixes

        // Only the bare file name is examined, because a directory prefix would shift every
        // offset.
        filename = extractFilename(filename);
        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException("MerMosaicImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
        }

        String instrumentCat = extractInstrumentCategory(filename);

        _instrumentInfo.isCategoryStereo(instrumentCat);
        
        // A name that passed the check above is always 31 characters, so these offsets cannot run
        // past its end.
        part_1 = filename.substring(0, 6);
        part_2 = filename.substring(9, 11);
        part_3 = filename.substring(14, 21);
        part_4 = filename.substring(25, 26); // Who-field, e.g., V

        StringBuffer buffer = new StringBuffer();
        // The unescaped "." matches any single character at position 27, as it does in EDR_REGEX.
        buffer.append(part_1).append(typeWildcard).append(part_2).append(projWildcard).append(part_3).append(eyeWildcard)
                .append(filterWildcard).append(part_4).append(versionWildcard).append(".").append(extensionWildcard);
        return buffer.toString();
    }

    /**
     * Returns the literal name as a pattern, except that the version character at position 26 may
     * be any word character; getBestRdrs uses its text as a grouping key. Example:
     * 1PXABCEFF12PER34A1234L123V1.IMG gives 1PXABCEFF12PER34A1234L123V\w.IMG, which also matches
     * the V2 and VA variants.
     */
    protected Pattern createRdrVersionPattern(String filename) {

        String versionWildcard = "\\w"; // Will match any file-version.
        String part_1;
        String part_2;

        filename = extractFilename(filename);

        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException("MerMosaicImageFileFinder::createRdrPattern(): Filename '" + filename + "' is not of the "
                    + "correct format. " + "  Cannot continue.");
        }

        part_1 = filename.substring(0, 26); // Everything before the version character
        part_2 = filename.substring(27, 31); // Extension, e.g., .IMG

        String patStr = part_1 + versionWildcard + part_2;
        return Pattern.compile(patStr);
    }

    /**
     * Full chain from a name to the best versions: pattern from getRegex, directory scan, then
     * version pruning.
     */
    protected List grabMatchingRdrs(String directory, String filename) throws FileFinderException {
        Pattern pattern = createRdrPattern(filename);
        return grabMatchingRdr(directory, pattern);
    }

    /**
     * Scans only the given directory, not its subdirectories, and returns full paths pruned by
     * getBestRdrs.
     */
    protected List grabMatchingRdr(String directory, Pattern pattern) throws FileFinderException {
        List paths = new Vector();
        String[] contents = null;
        // Find current directory path
        File dir = (new File(directory)).getAbsoluteFile();
        // One matcher is created with empty input and reset for each entry, rather than building a
        // new matcher per name.
        Matcher matcher = pattern.matcher("");

        // A missing or unreadable directory raises FileFinderException with code -3011 before any
        // listing.
        if (!dir.canRead()) {
            throw new FileFinderException("Directory '" + directory + "' does not exist or is not readable.", -3011);
        }

        contents = dir.list();
        for (int i = 0; i < contents.length; i++) {
            String filename = contents[i];
            matcher.reset(filename);
            // matches() requires the whole name to fit the pattern, not just a prefix.
            if (matcher.matches()) {
                // Remove any "/" combinations introduced by directory path +
                // filename.
                String curPath = directory + File.separator + filename;
                curPath = removeRedundantSlashes(curPath);
                paths.add(curPath);
            }
        }
        List bestRdrs = getBestRdrs(paths);
        return bestRdrs;
    }

    /**
     * Always false, even for names whose type is ETH.
     */
    @Override
	public boolean isThumbnail(String imgFile) {
        boolean isThumb = false;
        return isThumb;
    }

    /**
     * Reads the type field and applies isTypeNominal, so an unformatted name throws
     * IllegalArgumentException.
     */
    @Override
	public boolean isNominal(String imgFile) {
        return (isTypeNominal(extractImageType(imgFile, (short) 1)));
    }

    @Override
	public boolean isThumbnailType(String type) {
        return (false);
    }

    @Override
	public String[] getInstrumentTypes() {
        return (_instrumentInfo.getInstrumentCategories());
    }

    @Override
	public String[] getRdrTypes() {
        return (new String[] { "rad", "disp", "xyz", "range", "reach", "normal", "rough" });
    }

    @Override
	public String[] getCameraEyeTypes() {
        return (new String[] { EYE_ID_LEFT, EYE_ID_RIGHT, EYE_ID_STEREO, EYE_ID_ANAGLYPH, EYE_ID_COLORSTEREO, EYE_ID_MONO, EYE_ID_COLORGLYPH, EYE_ID_MIXED, EYE_ID_NONE });
    }

    /**
     * The type field is positions 6-8, returned in uppercase; for example, a name with efF there
     * gives EFF.
     */
    @Override
	public String extractImageType(String imgPath, short type) {

        String typeValue = null;

        String filename = extractFilename(imgPath);

        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException("MerMosaicImageFileFinder::extractImageType(): Filename '" + filename
                    + "' is not formatted correctly.");
        }

        typeValue = filename.substring(6, 9);

        return (typeValue.toUpperCase());
    }

    /**
     * The eye letter at position 21 is converted by translateEyeStringToType; isStereoPair treats
     * 1 as left and 2 as right.
     */
    @Override
	public int extractEyeType(String imgPath, short type) {
        int eyeType = 0;
        String eyeValue = null;
        String filename = extractFilename(imgPath);

        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException("MerMosaicImageFileFinder::extractEyeType(): Filename '" + filename + "' is not formatted correctly.");
        }

        eyeValue = filename.substring(21, 22);

        /* Map the eyeValue string to its type counterpart. */

        eyeType = translateEyeStringToType(eyeValue);

        return (eyeType);
    }

    /**
     * Iterates through the list of possible .img paths, pruning them down to the newest version of each image.
     * 
     * @param paths
     *            The list of all possible rdr paths.
     * @return The newest version of each image in the list.
     */
    protected List getBestRdrs(List paths) {
        int curIndex = 1;
        int preIndex = 0;
        boolean done = false;
        String curPath = null;
        String prePath = null;
        Pattern pattern = null;
        Matcher matcher = null;
        // Maps each version-free pattern string, plus a processing-state suffix, to every path
        // that fits it.
        Map<String, List<String>> versionMap = new Hashtable<String, List<String>>();

        for (int i = 0; i < paths.size(); i++) {
            String filepath = paths.get(i).toString();
            String filename = extractFilename(filepath);
            // In this class extractProcessState always returns NONE, so the suffix stays empty
            // unless a subclass overrides it.
            int procType = extractProcessState(filepath); // 0 == NONE, 1 ==
                                                          // SPECIAL, 2 ==
                                                          // ARCHIVE
            String keySuffix = "";

            // Keep ARCHIVE and SPECIAL files in groups of their own.
            if (procType == PROCESSING_STATE_ARCHIVE) {
                keySuffix = "_archive";
            }
            else if (procType == PROCESSING_STATE_SPECIAL) {
                keySuffix = "_special";
            }

            // The version is wildcarded, so V1 and V2 of the same product produce the same key.
            pattern = createRdrVersionPattern(filename);
            String patString = pattern.pattern();
            String lookupKey = patString + keySuffix;

            List<String> list = null;
            if (versionMap.containsKey(lookupKey)) {
                list = versionMap.get(lookupKey);
            }
            else {
                list = new ArrayList();
                versionMap.put(lookupKey, list);
            }

            // Do not allow duplicates.
            if (!list.contains(filepath)) {
                list.add(filepath);
            }
        }

        List<String> bestPaths = new ArrayList();
        // Hashtable key order is unspecified, which is why bestPaths is sorted again at the end.
        Iterator<String> patIt = versionMap.keySet().iterator();
        while (patIt.hasNext()) {
            String patStr = patIt.next();
            List<String> entries = versionMap.get(patStr);
            int listSize = entries.size();
            // Sorting with _comparator puts the entry it ranks highest last, and a one-entry group
            // needs no sort. Every group holds at least one path, so listSize - 1 is never
            // negative, and an empty input gives an empty result.
            if (listSize > 1) {
                Collections.sort(entries, _comparator);
            }
            bestPaths.add(entries.get(listSize - 1));
        }

        Collections.sort(bestPaths, _comparator);
        return bestPaths;
    }

    /**
     * EDN and IDN count as nominal even though they end in N; other types ending in L or N do not,
     * and everything else does. Example: EFF and ETH are nominal, FFL and RSN are not.
     */
    @Override
	public boolean isTypeNominal(String type) {
        type = type.toUpperCase();

        if (type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("IDN")) {
            return (true);
        }

        if (type.endsWith("L") || type.endsWith("l") || type.endsWith("N") || type.endsWith("n")) {
            return (false);
        }
        return (true);
    }

    @Override
	public boolean isTypeSource(String type) {
        type = type.toUpperCase();

        for (int i = 0; i < sourceTypes.length; i++) {
            if (type.equalsIgnoreCase(sourceTypes[i])) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * Builds the thumbnail name by putting ETH in place of the type field, then returns the
     * highest existing version in the same directory. Returns null if the EDR file is missing or
     * no thumbnail matches.
     */
    @Override
	public String getEdrThumbnail(String edrPath, List searchList) {
        File edrFile = new File(edrPath);

        if (!edrFile.exists()) {
            return (null);
        }

        String fullEdrPath = edrFile.getAbsolutePath();
        File parentDir = edrFile.getParentFile();
        // Everything after the three-character type field of the file name.
        int index = fullEdrPath.length() - 22;
        String suffix = fullEdrPath.substring(index);
        // Everything before the type field.
        index = index - 3;
        // index - 3 is position 6 of the name, so the prefix stops just before the type field.
        String prefix = fullEdrPath.substring(0, index);
        // Put the thumbnail type in place of the original type.
        String thumbPath = prefix + "ETH" + suffix;
        // Wildcarding the version lets any version of the thumbnail match; this throws
        // IllegalArgumentException if the rebuilt name fails the format check.
        Pattern pattern = createRdrVersionPattern(thumbPath);
        PatternFileFilter filter = new PatternFileFilter(pattern);
        List<File> fileList = new ArrayList();
        File[] files = parentDir.listFiles(filter);
        // listFiles returns null when the directory cannot be listed; that case is handled
        // together with an empty result.
        if (files == null || files.length == 0) {
            return null;
        }
        else {
            for (File file : files) {
                fileList.add(file);
            }
            int size = fileList.size();
            if (size > 1) {
                // File ordering compares abstract path names lexicographically, so the last entry
                // carries the highest version character.
                Collections.sort(fileList);
            }

            File bestThumb = (File) fileList.get(size - 1);
            return bestThumb.getAbsolutePath();

        }

    }

    /**
     * Argument order matters: a valid pair passed in reverse gives false, because the eye checks
     * are not symmetric. Both names must also share type, instrument category, group id and
     * projection number.
     */
    @Override
	public boolean isStereoPair(String left, String right) {
        boolean isStereo = false;
        int leftEye = 0;
        int rightEye = 0;
        int leftProj = 0;
        int rightProj = 0;
        // Throws IllegalArgumentException before any comparison if either name is unformatted.
        String leftType = extractImageType(left, (short) 1);
        String rightType = extractImageType(right, (short) 1);
        String leftInstrCat = extractInstrumentCategory(left);
        String rightInstrCat = extractInstrumentCategory(right);
        String leftId = null;
        String rightId = null;

        // Check that all parts of the EDR's name which must be equal in
        // order to form a stereo pair are in fact equal.
        leftEye = extractEyeType(left, (short) 1);
        rightEye = extractEyeType(right, (short) 1);
        leftProj = extractProjectionType(left);
        rightProj = extractProjectionType(right);
        leftId = getGroupId(left);
        rightId = getGroupId(right);

        // Eye type 1 is the left eye, 2 the right eye.
        isStereo = (leftType.equals(rightType) && leftInstrCat.equals(rightInstrCat) && leftId.equals(rightId) && (leftProj == rightProj)
                && (leftEye == 1) && (rightEye == 2));
        return (isStereo);
    }

    /**
     * Returns PROCESSING_STATE_NONE for every path; because it is public and non-final, a subclass
     * can override it to split the getBestRdrs groups.
     */
    public int extractProcessState(String imagePath) {
        int procState = PROCESSING_STATE_NONE; // No special processing

        return procState;
    }

    @Override
	public String getGroupId(String imagePath) {
        return (super.getGroupId(imagePath));
    }

    /**
     * Unlike extractImageType, returns null rather than throwing for an unformatted name.
     */
    @Override
	public String extractVersion(String imgPath, short type) {
        String filename = extractFilename(imgPath);
        if (!isProductNameFormatted(filename)) {
            return (null);
        }

        // The version number should be located at the 26th character (0-based)
        // of the filename.
        return (filename.charAt(26) + "");
    }
    
    /**
     * Returns null for an unformatted name, which extractProjectionType turns into 0.
     */
    public String extractProjection(String imgPath) {
        String filename = extractFilename(imgPath);
        if (!isProductNameFormatted(filename)) {
            return (null);
        }

        // The projection field should start on the 12th character of the filename.
        return (filename.substring(11, 14));        
    }

    /**
     * Returns the text after the last dot, for example IMG for a name ending V1.IMG; returns null
     * if the name is unformatted or no text follows a dot.
     */
    public String extractExtension(String imgPath) {
        String filename = extractFilename(imgPath);
        if (!isProductNameFormatted(filename)) {
            return (null);
        }

        // This local hides the static regex exten inside this method.
        String exten = null;
        int index = filename.lastIndexOf(".");
        if (index != -1 && index < filename.length() - 1) {
            exten = filename.substring(index + 1);
        }
        return (exten);
    }

    /**
     * String.matches needs the whole name to match, so extra leading or trailing characters fail;
     * a null file name gives false instead of throwing.
     */
    @Override
	public boolean isProductNameFormatted(String imagePath) {
        String filename = extractFilename(imagePath);
        if ((filename != null) && filename.matches(EDR_REGEX)) {
            return (true);
        }
        return (false);
    }

    /**
     * Returns null whether or not the name is formatted.
     */
    @Override
	public String extractSclk(String imagePath) {
        if (!isProductNameFormatted(imagePath)) {
            return (null);
        }

        String sclk = null;
        return (sclk);
    }

    @Override
	public String extractInstrumentId(String imgPath) {

        String instrValue = null;
        String filename = extractFilename(imgPath);
        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException("MerMosaicImageFileFinder::extractInstrument(): Filename '" + filename
                    + "' is not formatted correctly.");
        }
        // The second character of the filename holds the instrument id.
        instrValue = filename.substring(1, 2);

        return (instrValue);
    }

    /**
     * Sorts the list in place with the same comparator that getBestRdrs uses.
     */
    protected void sortImageList(List rdrList) {
        Collections.sort(rdrList, _comparator);
    }

    /**
     * Returns -1 for every path.
     */
    @Override
	public int extractGeometryType(String imagePath) {
        int geoType = -1;

        return (geoType);
    }

    /**
     * EDN and INN map to 0 before the ending rule is applied; other types ending in T or N map to
     * 1, as do ETH and ITH through the explicit check, and anything else stays 0. Example: EFF
     * gives 0, RST gives 1, EDN gives 0.
     */
    @Override
	public int extractSizeType(String imagePath) {
        int sizeType = 0;
        // extractImageType returns the type uppercased, so the endsWith tests see capital letters;
        // it also throws for an unformatted name.
        String type = extractImageType(imagePath, (short) 1);
        if (type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN")) {
            sizeType = 0;
        }
        else if (type.endsWith("T") || type.endsWith("N")) {
            sizeType = 1;
        }
        if (type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ITH")) {
            sizeType = 1;
        }
        return (sizeType);
    }

    /**
     * Reads position 25 without checking the format, so a name shorter than 26 characters raises
     * StringIndexOutOfBoundsException rather than returning null.
     */
    public String extractWhoField(String imagePath) {
        String whoField = null;
        String filename = extractFilename(imagePath);
        whoField = filename.substring(25, 26);
        return (whoField);
    }

    /**
     * Maps the projection code to a number without regard to case; an unknown code or an
     * unformatted name gives 0. The numbers do not follow the order of the constants: POL is 2 and
     * CYP is 3.
     */
    @Override
	public int extractProjectionType(String imagePath) {
        int projType = 0;
        String projStr = extractProjection(imagePath);

        if (projStr != null) {
            if (projStr.equalsIgnoreCase(PROJECTION_ID_CYLINDRICAL)) {
                projType = 1;
            } else if(projStr.equalsIgnoreCase(PROJECTION_ID_CYLINDRICALPERSPECTIVE)) {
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

        return (projType);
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
	public int[] getSizeTypes() {
        return (new int[] { 0 });
    }

    @Override
	public int[] getGeometryTypes() {
        return (new int[] { 0, 1 });
    }

}
