/*
 * Splits fixed-width M20 mosaic product file names into their fields and uses those fields to find
 * related products on disk. isProductNameFormatted checks a name against EDR_REGEX. Most
 * extractors then read a fixed character range, and for a malformed name they either throw
 * IllegalArgumentException or return null. getRegex builds a looser pattern from one name,
 * grabMatchingRdr lists a directory with it, and getBestRdrs keeps the highest version of each
 * product by the comparator. The constructor installs the comparator, group identifier and
 * instrument info that these methods rely on, so none of them can run before it finishes.
 */
package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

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
import jpl.mipl.mars.viewer.finder.util.EyeProjectionResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * Special handler class for M20 image files.
 */
public abstract class M20MosaicImageFileFinder extends AbstractMarsImageFileFinder
{
  private final String className_ = "M20ImageFileFinder";

  /**
   * Compiled from EDR_REGEX in the constructor; the format checks in this class call
   * String.matches with EDR_REGEX directly.
   */
  protected Pattern _edrPattern = null;

  protected Map _geoemtryGroupMap;

  // M20 Values -------
  MissionSpecUiContext _uiContext;
  MissionResultWrapper _resultWrapper;

  public static final String EYE_ID_LEFT = "L";
  public static final String EYE_ID_RIGHT = "R";
  public static final String EYE_ID_ANAGLYPH = "A";
  public static final String EYE_ID_MONO = "M";
  public static final String EYE_ID_NONE = "N";
  public static final String EYE_ID_STEREO = "S";
  public static final String EYE_ID_MIXED = "X";
  public static final String EYE_ID_BOTH = "B";

  public static final String WHO_ID_MIPLOPGSJPL = "M";
  public static final String WHO_ID_MIPLOPGSJPL_MSAM = "D";
  public static final String WHO_ID_UNDEFINED = "_";

  public static final String PROJECTION_ID_CYLINDRICAL = "CYL";
  public static final String PROJECTION_ID_CYLINDRICALPERSPECTIVE = "CYP";
  public static final String PROJECTION_ID_ORTHOGRAPHIC = "ORT";
  public static final String PROJECTION_ID_ORTHORECTIFIED = "ORR";
  public static final String PROJECTION_ID_PERSPECTIVE = "PER";
  public static final String PROJECTION_ID_POLAR = "POL";
  public static final String PROJECTION_ID_VERTICAL = "VRT";
  public static final String PROJECTION_ID_SINUSOIDAL = "SIN";

  public final static int SOL_MAX = 99999;
  public final static String SOL_UNKNOWN = "UNK";

  public final static String DEFAULT_SPECIAL_FLAG = "_";

  public static final String GEO_RAW_STR = "_";

  // Sample info
  public static final String SAMPLE_FULL_STR = "F";
  public static final String SAMPLE_HALF_STR = "H";
  public static final String SAMPLE_QUARTER_STR = "Q";
  public static final String SAMPLE_OTHER_STR = "D";

  // Completeness
  public static final String COMP_THUMB_STR = "T";
  public static final String COMP_WORKING_STR = "_";
  public static final String COMP_FINAL_STR = "F";

  protected static final String HTTP_QUERY_DELIMITER = "?";

  // Extensions - upper case only
  public static final String EXTENSION_PDS = "IMG";
  public static final String EXTENSION_VICAR = "VIC";
  public static final String EXTENSION_JPG = "JPG";
  public static final String EXTENSION_TIF = "TIF";
  public static final String EXTENSION_PNG = "PNG";
  /**
   * Each of the five extensions is accepted in all upper case or all lower case only, so "IMG" and
   * "img" match but "Img" does not.
   */
  public static final String EXTENSION_REGEX = "((" + EXTENSION_PDS + ")|("
      + EXTENSION_PDS.toLowerCase() + ")|(" + EXTENSION_VICAR + ")|("
      + EXTENSION_VICAR.toLowerCase() + ")|(" + EXTENSION_TIF + ")|("
      + EXTENSION_TIF.toLowerCase() + ")|(" + EXTENSION_PNG + ")|("
      + EXTENSION_PNG.toLowerCase() + ")|(" + EXTENSION_JPG + ")|("
      + EXTENSION_JPG.toLowerCase() + "))";

  // Regular expressions --------
  /** Regular expression for instrument first char */
  protected static final String RE_INSTR_1 = "[A-Z]";
  /** Regular expression for instrument second char */
  protected static final String RE_INSTR_2 = "\\w";
  /** Regular expression for eye */
  protected static final String RE_EYE = "[A-Z]";
  /** Regular expression for color filter */
  protected static final String RE_CLR_FILT = "\\w{3}";
  /** Regular expression for special processing */
  protected static final String RE_SPECIAL = "\\w";
  /** Regular expression for sol */
  protected static final String RE_SOL = "\\w{4}";
  /** Regular expression for multi sol */
  protected static final String RE_MULTISOL = "\\w";
  /** Regular expression for product type */
  protected static final String RE_PRODUCT_TYPE = "[A-Z]{3}";
  /** Regular expression for meta data venue */
  protected static final String RE_VENUE = "\\w";
  /** Regular expression for meta data site */
  protected static final String RE_SITE = "\\w{3}";
  /** Regular expression for meta data drive */
  protected static final String RE_DRIVE = "\\w{4}";
  /** Regular expression for multi drive */
  protected static final String RE_MULTIDRIVE = "\\w";
  /** Regular expression for projection */
  protected static final String RE_PROJECTION = "[A-Z]{3}";
  /** Regular expression for geometric correction */
  protected static final String RE_GEO_CORR = "\\w";
  /** Regular expression for coordinate frame */
  protected static final String RE_COORD_FRM = "[A-Z]";
  /** Regular expression for brightness correction */
  protected static final String RE_BRT_CORR = "\\w";
  /** Regular expression for description */
  protected static final String RE_DESCR = "\\w{7}";
  /** Regular expression for producer */
  protected static final String RE_PRODUCER = "\\w";
  /** Regular expression for version */
  protected static final String RE_VERSION = "\\w{2}";
  /** Regular expression for begin extension */
  protected static final String RE_PERIOD = ".";


  /**
   * The RE_ constants concatenated in order, 41 characters in all: instrument 0-1, eye 2, color
   * filter 3-5, special 6, sol 7-10, multisol 11, product type 12-14, venue 15, site 16-18, drive
   * 19-22, multidrive 23, projection 24-26, geometric correction 27, coordinate frame 28,
   * brightness correction 29, description 30-36, producer 37, version 38-39, then an unescaped
   * period at 40 that matches any character.
   */
  public static final String EDR_REGEX_ROOT =
      "[A-Z]\\w[A-Z]\\w{3}\\w\\w{4}\\w[A-Z]{3}\\w\\w{3}\\w{4}\\w"
          + "[A-Z]{3}\\w[A-Z]\\w\\w{7}\\w\\w{2}.";

  /**
   * Used with String.matches, so the whole name must fit, and a valid name is 44 characters long
   * with its three-letter extension.
   */
  public static final String EDR_REGEX = EDR_REGEX_ROOT + EXTENSION_REGEX + "$";


  /**
   * Array of the M20 data sources
   */
  protected static String[] sourceTypes = new String[]{"EDR", "LIN", "BAY",
      "ILT", "ILC", "ILP", "RAD", "RAS",
      "RAF", "RIE", "RIF", "IOI", "IOF", "ILM", "EDM",
      "EVD", "EZS", "ERD",

      "IMG",
      "FDR", "ECM", "ECV", "ECZ", "ECR", "EBY", "RZS", "RAY", "RAG", "RZD", "RZF",
      "RZY", "RSM", "RZS", "CPS", "CPD", "CPG", "DSS", "CSD", "CSG", "CWS", "CWD",
      "CWG", "RIE", "RIF", "RDM"
  };



  /**
   * Create an M20 mosaic finder.
   *
   * @param root The root directory of the file structure to search.
   */
  public M20MosaicImageFileFinder(String root) throws FileFinderException
  {
    // The superclass must be built first, because the lines below assign fields it declares, such
    // as _comparator and _instrumentInfo.
    super(root);

    _productNamespace = "M20";

    // getBestRdrs and sortImageList order paths with this comparator, and each "best" pick is the
    // last element after sorting.
    _comparator = new M20MosaicImageComparator(this);
    _edrPattern = Pattern.compile(EDR_REGEX);
    _groupIdentifier = new M20MosaicGroupIdentifier(this);

    _instrumentInfo = new M20MosaicSpecInstrumentInfo();
    _uiContext = new M20MosaicUiContext(this);
    _resultWrapper = new EyeProjectionResultWrapper();
    // Each helper receives this finder, so they can call back into the extract methods defined
    // here.
    _underlySelector = new M20MosaicUnderlySelector(this);
  }


  /**
   * Creates a Pattern object that will match files that resemble an original RDR. Given an EDR file,
   * this method will figure out the RDR potential file names. The EDR file name must be of the M20
   * EDR form, i.e. it should match the {@link #EDR_REGEX} regular expression.
   */
  protected Pattern createRdrPattern(String filename)
  {
    // Defaults to eye matching, so a stereo name only finds products with the same eye or a
    // combined-eye code.
    return createRdrPattern(filename, true);
  }


  /**
   * Creates a Pattern object that will match files that resemble an original RDR. Given an EDR file,
   * this method will figure out the RDR potential file names. The EDR file name must be of the M20
   * EDR form, i.e. it should match the {@link #EDR_REGEX} regular expression.
   */
  protected Pattern createRdrPattern(String filename, boolean matchEye)
  {
    String regexStr = getRegex(filename, matchEye);
    return Pattern.compile(regexStr);
  }


  @Override
  public String getRegex(String filename, boolean matchEye)
  {
    String part_1;
    // The name is reduced with extractFilename before slicing, so all character offsets below
    // refer to the bare file name.
    filename = extractFilename(filename);

    if (!isProductNameFormatted(filename))
    {
      throw new java.lang.IllegalArgumentException(
          "M20ImageFileFinder::createRdrPattern(): "
              + "File name is not of the correct format.  Cannot continue.");
    }

    // Whether the instrument category is stereo decides whether the eye character at index 2 is
    // copied literally or loosened.
    String instrumentCat = extractInstrumentCategory(filename);
    boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);

    String specWildcard = RE_SPECIAL;
    String typeWildcard = "\\p{Alpha}{3}";
    String versionWildcard = "\\w\\w";
    String extensionWildcard = EXTENSION_REGEX;
    String projWildcard = "\\p{Alpha}{3}";
    String anyEyeWildcard = "[A-Za-z]";
    String stereoEyeWildcard = "[?ABMSX]";

    // For a mono instrument the first three characters, eye included, are copied as they are, so
    // only the same eye code matches.
    if (!isInstrumentStereo)
    {
      part_1 = filename.substring(0, 3);
    } else
    {
      if (matchEye)
      {
        // The '?' becomes the eye character, so an eye of L gives [LABMSX]: the same eye or any of
        // the anaglyph, both, mono, stereo or mixed codes.
        String myStereoWildcard = stereoEyeWildcard.replace('?', filename.charAt(2));
        part_1 = filename.substring(0, 2) + myStereoWildcard;
      } else
      {
        part_1 = filename.substring(0, 2) + anyEyeWildcard;
      }
    }

    // Only field ranges are copied. The special flag at 6, the product type at 12-14, the
    // projection at 24-26 and the version at 38-39 fall in the gaps and are replaced with
    // wildcards. The copied characters are word characters in any formatted name, so they need no
    // regex escaping.
    String part_2 = filename.substring(3, 6);
    String part_3 = filename.substring(7, 12);
    String part_4 = filename.substring(15, 24);
    String part_5 = filename.substring(27, 38);

    // The finished pattern matches any product with the same instrument, color filter, sol, site,
    // drive and processing fields, whatever its type, projection, version or listed extension.
    StringBuffer buffer = new StringBuffer();
    buffer.append(part_1)
        .append(part_2)
        .append(specWildcard)
        .append(part_3)
        .append(typeWildcard)
        .append(part_4)
        .append(projWildcard)
        .append(part_5)
        .append(versionWildcard)
        .append(RE_PERIOD)
        .append(extensionWildcard);

    return buffer.toString();
  }


  /**
   * Builds a pattern that differs from the name only in allowing any two word characters as the
   * version, so getBestRdrs and getEdrThumbnail can find every version of one product.
   */
  protected Pattern createRdrVersionPattern(String filename)
  {
    String part_1;
    filename = extractFilename(filename);

    if (!isProductNameFormatted(filename))
    {
      throw new java.lang.IllegalArgumentException(
          "M20ImageFileFinder::createRdrPattern(): "
              + "File name is not of the correct format.  Cannot continue.  Name: "
              + filename);
    }

    String versionWildcard = "\\w\\w";

    part_1 = filename.substring(0, 38); // everything before the version
    // This tail starts with the character at index 40, usually a period, which is not escaped and
    // so matches any single character.
    String part_2 = filename.substring(40); // everything after the version

    String patStr = part_1 + versionWildcard + part_2;

    return Pattern.compile(patStr);
  }


  /**
   * Maps an instrument to its category first and then asks whether that category is stereo.
   */
  protected boolean isInstrumentStereo(String instrument)
  {
    String cat = _instrumentInfo.getInstrumentCategory(instrument);
    return _instrumentInfo.isCategoryStereo(cat);
  }


  protected List grabMatchingRdrs(String directory, String filename) throws FileFinderException
  {
    return grabMatchingRdr(directory, createRdrPattern(filename));
  }


  protected List grabMatchingRdr(String directory, Pattern pattern) throws FileFinderException
  {
    List paths = new Vector();
    String[] contents = null;
    // The directory is made absolute before the check; the returned paths are still built from the
    // directory string as the caller gave it.
    File dir = new File(directory).getAbsoluteFile();

    pattern.matcher("");
    List<String> matchList = null;

    String regex = pattern.pattern();

    // An unreadable or missing directory fails with code -3011 instead of returning an empty list.
    if (!dir.canRead())
    {
      throw new FileFinderException("Directory '" + directory
          + "' does not exist or is not readable.",
          -3011);
    } else
    {
      // The searcher returns bare file names, so each is joined to the directory and stray
      // duplicate separators are removed.
      matchList = _directorySearcher.searchRegex(dir, regex);

      Iterator<String> it = matchList.iterator();
      while (it.hasNext())
      {
        String filename = it.next();
        String curPath = directory + File.separator + filename;
        curPath = removeRedundantSlashes(curPath);
        paths.add(curPath);
      }

      // Keep only the best version of each product
      paths = getBestRdrs(paths);
    }

    return paths;
  }


  // Interface Methods ---------------------------------------------------------------------
  @Override
  public boolean isThumbnail(String imgFile)
  {
    // M20 mosaic names are never treated as thumbnails by these checks, whatever the name.
    return false;
  }


  @Override
  public boolean isNominal(String imgFile)
  {
    return true;
  }


  @Override
  public boolean isThumbnailType(String type)
  {
    return false;
  }


  @Override
  public String[] getInstrumentTypes()
  {
    return _instrumentInfo.getInstrumentCategories();
  }


  @Override
  public String[] getRdrTypes()
  {
    return new String[]{};
  }


  @Override
  public String[] getCameraEyeTypes()
  {
    // Eight eye codes; the order here is the order callers receive them in.
    return new String[]{EYE_ID_LEFT, EYE_ID_RIGHT, EYE_ID_ANAGLYPH, EYE_ID_MONO,
        EYE_ID_STEREO, EYE_ID_NONE, EYE_ID_MIXED,
        EYE_ID_BOTH};
  }


  @Override
  public String extractImageType(String imgPath, short type)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      throw new java.lang.IllegalArgumentException(
          "M20ImageFileFinder::extractImageType():" + " Filename '"
              + filename + "' is not formatted correctly.");
    }

    // Product type sits at 12-14 in the name layout and is upper-cased before being returned.
    String typeValue = filename.substring(12, 15);

    return typeValue.toUpperCase();
  }


  @Override
  public int extractEyeType(String imgPath, short type)
  {
    int eyeId = 0;
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      throw new java.lang.IllegalArgumentException(
          "M20ImageFileFinder::extractEyeType():" + " Filename '"
              + filename + "' is not formatted correctly.");
    }

    // If the category is null, eyeId stays 0 and eyeValue is never read.
    String eyeValue = EYE_ID_NONE;
    String cat = extractInstrumentCategory(imgPath);
    // Is it possible that a null instrument will have an eye flag other than "N"?
    if (cat == null)
    {
    } else
    {
      if (_instrumentInfo.isCategoryStereo(cat))
      {
        // The eye character at index 2 is only interpreted for stereo categories; isStereoPair
        // treats 1 as left and 2 as right.
        eyeValue = filename.substring(2, 3);
        eyeId = translateEyeStringToType(eyeValue);
      } else
      {
        // Every non-stereo instrument reports 5, whatever its eye character.
        eyeId = 5; // mono
      }
    }

    return eyeId;
  }


  protected List getBestRdrs(List paths)
  {
    Hashtable versionMap;
    Pattern pattern = null;
    List entries;

    // Groups paths by their version-wildcard pattern string, so names that differ only in version
    // share one list.
    versionMap = new Hashtable();
    for (int i = 0; i < paths.size(); i++)
    {
      String filepath = paths.get(i).toString();
      String filename = extractFilename(filepath);

      pattern = createRdrVersionPattern(filename);
      String patString = pattern.pattern();

      entries = null;

      if (versionMap.containsKey(patString))
      {
        entries = (List) versionMap.get(patString);
      } else
      {
        entries = new ArrayList();
        versionMap.put(patString, entries);
      }
      // A path listed twice is kept once, so duplicates never count as extra versions.
      if (!entries.contains(filepath))
      {
        entries.add(filepath);
      }
    }

    List<String> bestPaths = new ArrayList<String>();
    Iterator<String> patIt = versionMap.keySet().iterator();
    String patStr = null;

    while (patIt.hasNext())
    {
      patStr = patIt.next();
      entries = (List) versionMap.get(patStr);

      // A group holds at least one path, so listSize - 1 is a valid index; after sorting, the last
      // entry is the one the comparator ranks highest.
      int listSize = entries.size();
      if (listSize > 1)
      {
        Collections.sort(entries, _comparator);
      }
      bestPaths.add((String) entries.get(listSize - 1));
    }

    // Hashtable key order is not defined, so the winners are sorted again to give the caller a
    // stable order.
    Collections.sort(bestPaths, _comparator);

    return bestPaths;
  }


  @Override
  public boolean isTypeNominal(String type)
  {
    return false;
  }


  @Override
  public boolean isTypeSource(String type)
  {
    // Matching ignores case, and the repeated codes in sourceTypes make no difference; a null type
    // throws NullPointerException.
    type = type.toUpperCase();
    for (int i = 0; i < sourceTypes.length; i++)
    {
      if (type.equalsIgnoreCase(sourceTypes[i]))
      {
        return true;
      }
    }

    return false;
  }


  @Override
  public String getEdrThumbnail(String edrPath, List searchList)
  {
    // Returns null for a missing EDR file; other failures, such as a path shorter than 26
    // characters or a renamed file that no longer fits the format, throw.
    File edrFile = new File(edrPath);
    if (!edrFile.exists())
    {
      return null;
    }

    String fullEdrPath = edrFile.getAbsolutePath();
    File parentDir = edrFile.getParentFile();

    // Replace the character just before the last 25 characters of the path
    int index = fullEdrPath.length() - 25;
    // For a 100-character path, suffix starts at index 75 and prefix holds indices 0-73, so the
    // character at 74, the 26th from the end, is the one replaced.
    String suffix = fullEdrPath.substring(index);
    index--;
    String prefix = fullEdrPath.substring(0, index);

    // First, try with 'T'
    String thumbPath = prefix + COMP_THUMB_STR + suffix;

    // All versions of the candidate name are accepted, and only files in the EDR's own directory
    // are searched.
    Pattern pattern = createRdrVersionPattern(thumbPath);
    PatternFileFilter filter = new PatternFileFilter(pattern);

    File[] files = parentDir.listFiles(filter);
    // A null list means the directory could not be read, and that is handled the same way as
    // finding nothing.
    if ((files == null) || (files.length == 0))
    {
      // Could not find one so try with 'Y'
      thumbPath = prefix + "Y" + suffix;
      pattern = createRdrVersionPattern(thumbPath);
      filter = new PatternFileFilter(pattern);

      files = parentDir.listFiles(filter);
      if ((files == null) || (files.length == 0))
      {
        return null;
      }
    }

    List<File> fileList = new ArrayList<File>();
    for (File file : files)
    {
      fileList.add(file);
    }

    int size = fileList.size();
    if (size > 1)
    {
      // Files sort by abstract pathname. Candidates differ only in the version characters and the
      // character at 40, so the last one has the greatest of those.
      Collections.sort(fileList);
    }

    File bestThumb = fileList.get(size - 1);

    return bestThumb.getAbsolutePath();
  }


  @Override
  public boolean isStereoPair(String left, String right)
  {
    // A pair needs equal product type, instrument category, group id and projection, with the
    // first path reporting eye 1 and the second eye 2, so swapping the arguments gives false.
    boolean isStereo = false;

    String leftType = extractImageType(left, (short) 1);
    String rightType = extractImageType(right, (short) 1);
    String leftInstrCat = extractInstrumentCategory(left);
    String rightInstrCat = extractInstrumentCategory(right);
    int leftEye = extractEyeType(left, (short) 1);
    int rightEye = extractEyeType(right, (short) 1);
    String leftId = getGroupId(left);
    String rightId = getGroupId(right);
    int leftProj = extractProjectionType(left);
    int rightProj = extractProjectionType(right);

    // Eye type 1 is left, 2 is right
    isStereo = leftType.equals(rightType) && leftInstrCat.equals(rightInstrCat)
        && leftId.equals(rightId) && leftProj == rightProj && leftEye == 1
        && rightEye == 2;

    return isStereo;
  }


  @Override
  public String getGroupId(String imagePath)
  {
    return super.getGroupId(imagePath);
  }


  @Override
  public String extractVersion(String imgPath, short type)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // Two characters at 38-39; null rather than an exception for a malformed name.
    return filename.substring(38, 40);
  }


  public String extractGeometry(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      throw new java.lang.IllegalArgumentException(
          "M20ImageFileFinder::extractEyeType():" + " Filename '"
              + filename + "' is not formatted correctly.");
    }

    // After the format check the result is the empty string for every formatted name.
    String geo = "";

    return geo;
  }


  public String extractSample(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // Reads index 23, the same position extractMultidrive reads.
    return filename.charAt(23) + "";
  }


  public String extractGeometricCorrection(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // Index 27 holds the geometric correction character; null for a malformed name.
    return filename.charAt(27) + "";
  }


  public String extractCoordinateFrame(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // Index 28 holds the coordinate frame character.
    return filename.charAt(28) + "";
  }


  public String extractBrightnessCorrection(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // Index 29 holds the brightness correction character.
    return filename.charAt(29) + "";
  }


  public String extractMultidrive(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    return filename.charAt(23) + "";
  }


  public String extractMultisol(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // Index 11 holds the multisol character that follows the four sol characters.
    return filename.charAt(11) + "";
  }


  @Override
  public boolean isProductNameFormatted(String imagePath)
  {
    String filename = extractFilename(imagePath);
    // A null file name gives false instead of throwing.
    if ((filename != null) && (filename.matches(EDR_REGEX)))
    {
      return true;
    }

    return false;
  }


  @Override
  public String extractSclk(String imagePath)
  {
    // The result is null whether or not the name is formatted.
    if (!isProductNameFormatted(imagePath))
    {
      return null;
    }

    return null;
  }


  @Override
  public int extractVisualizationType(String imagePath)
  {
    if (!isProductNameFormatted(imagePath))
    {
      return 0;
    }

    // Returns 0 for a malformed name or a missing extension, 2 for an extension equal to "IV" in
    // any case, and 1 otherwise.
    int vizType = 0;
    String exten = extractExtension(imagePath);

    if (exten == null)
    {
      vizType = 0;
    } else if (exten.equalsIgnoreCase("IV"))
    {
      vizType = 2;
    } else
    {
      vizType = 1;
    }

    return vizType;
  }


  public String extractExtension(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      throw new java.lang.IllegalArgumentException(
          "M20ImageFileFinder::extractInstrument():" + " Filename '"
              + filename + "' is not formatted correctly.");
    }

    // A name ending in a period, or with no period, has no extension and gives null.
    int index = filename.lastIndexOf('.');
    if (index == -1 || index + 1 == filename.length())
    {
      return null;
    }

    String exten = filename.substring(index + 1);

    return exten;
  }


  @Override
  public String extractInstrumentId(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      throw new java.lang.IllegalArgumentException(
          "M20ImageFileFinder::extractInstrument():" + " Filename '"
              + filename + "' is not formatted correctly.");
    }

    // Index 0 is the first instrument character; extractInstrument2 reads index 1.
    String instrValue = filename.substring(0, 1);
    return instrValue;
  }

  public String extractInstrument2(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      throw new java.lang.IllegalArgumentException(
          "M20ImageFileFinder::extractInstrument():" + " Filename '"
              + filename + "' is not formatted correctly.");
    }

    String instrValue = filename.substring(1,2);
    return instrValue;
  }

  protected void sortImageList(List rdrList)
  {
    Collections.sort(rdrList, _comparator);
  }


  @Override
  public int extractGeometryType(String imagePath)
  {
    int geoType = -1;
    // extractGeometry throws IllegalArgumentException for a malformed name; otherwise the result
    // is -1.
    String geo = extractGeometry(imagePath);

    return geoType;
  }


  @Override
  public int extractSizeType(String imagePath)
  {
    // 0 for every input, formatted or not.
    int sizeType = 0;

    return sizeType;
  }


  @Override
  public String getOverlayId(String imagePath)
  {
    // A null id from the superclass passes through, and no suffix is added.
    String overlayId = super.getOverlayId(imagePath);
    if (overlayId == null)
    {
      return null;
    }

    String specialFlag = extractSpecialFlag(imagePath);
    if (specialFlag == null)
    {
      specialFlag = "";
    }

    String geomCorr = extractGeometricCorrection(imagePath);
    if (geomCorr == null)
    {
      geomCorr = "";
    }

    // With a base id of "ID", special flag "0" and geometric correction "G", the result is
    // "ID_0_G". Images that differ only in those two characters therefore get different overlay
    // ids.
    overlayId += "_" + specialFlag + "_" + geomCorr;

    return overlayId;
  }


  @Override
  public MissionSpecUiContext getUIContext()
  {
    return _uiContext;
  }


  @Override
  public MissionSpecInstrumentInfo getInstrumentInfo()
  {
    return _instrumentInfo;
  }


  @Override
  public MissionResultWrapper getResultWrapper()
  {
    return _resultWrapper;
  }


  // Getter methods ---------------------------------------------------------------------------

  /**
   * Extract the description of the M20 file.
   *
   * @param imgPath The M20 image path.
   * @return The description
   */
  public String extractDescription(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      throw new java.lang.IllegalArgumentException(
          "M20ImageFileFinder::extractEyeType():" + " Filename '"
              + filename + "' is not formatted correctly.");
    }

    // The seven description characters at 30-36; the producer character at 37 is not included.
    String sterSeq = filename.substring(30, 37);

    return sterSeq;
  }


  /**
   * Extracts the special informaion.
   *
   * @param imagePath Name of the PIG EDR/RDR file
   * @return The information is found, a null string otherwise
   */
  public String extractSpecialFlag(String imagePath)
  {
    String specialFlag = null;

    String filename = extractFilename(imagePath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // Index 6 holds the special-processing character, which getRegex replaces with a wildcard.
    specialFlag = filename.charAt(6) + "";

    return specialFlag;
  }


  /**
   * Extracts the color filter info.
   *
   * @param imagePath Name of the PIG EDR/RDR file
   * @return The information is found, a null string otherwise
   */
  public String extractColorFilter(String imagePath)
  {
    String config = null;

    String filename = extractFilename(imagePath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // The three color filter characters at 3-5.
    config = filename.substring(3, 6);

    return config;
  }


  /**
   * Extracts the venue string
   *
   * @param imagePath Name of the PIG EDR/RDR file
   * @return The information is found, a null string otherwise
   */
  public String extractVenue(String imagePath)
  {
    String config = null;

    String filename = extractFilename(imagePath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // The single venue character at index 15.
    config = filename.substring(15, 16);

    return config;
  }


  /**
   * Extracts the site string
   *
   * @param imagePath Name of the PIG EDR/RDR file
   * @return The information is found, a null string otherwise
   */
  public String extractSite(String imagePath)
  {
    String config = null;

    String filename = extractFilename(imagePath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // The three site characters at 16-18.
    config = filename.substring(16, 19);

    return config;
  }


  /**
   * Extracts the drive string
   *
   * @param imagePath Name of the PIG EDR/RDR file
   * @return The information is found, a null string otherwise
   */
  public String extractDrive(String imagePath)
  {
    String config = null;

    String filename = extractFilename(imagePath);

    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // The four drive characters at 19-22; the multidrive character at 23 is read separately.
    config = filename.substring(19, 23);

    return config;
  }


  /**
   * Extract the projection value from a M20 file name.
   *
   * @param imgPath A M20 file name.
   */
  public String extractProjection(String imgPath)
  {
    String filename = extractFilename(imgPath);
    if (!isProductNameFormatted(filename))
    {
      return null;
    }

    // The three projection letters at 24-26; null for a malformed name.
    return filename.substring(24, 27);
  }


  /**
   * Extract the projection type from a M20 file name.
   *
   * @param imagePath A M20 file name.
   */
  @Override
  public int extractProjectionType(String imagePath)
  {
    int projType = 0;
    String projStr = extractProjection(imagePath);

    // Comparison ignores case. CYL gives 1, POL 2, CYP 3, ORT 4, ORR 5, VRT 6, PER 7 and SIN 8; an
    // unformatted name or an unlisted code stays 0.
    if (projStr != null)
    {
      if (projStr.equalsIgnoreCase(PROJECTION_ID_CYLINDRICAL))
      {
        projType = 1;
      } else if (projStr.equalsIgnoreCase(PROJECTION_ID_CYLINDRICALPERSPECTIVE))
      {
        projType = 3;
      } else if (projStr.equalsIgnoreCase(PROJECTION_ID_ORTHOGRAPHIC))
      {
        projType = 4;
      } else if (projStr.equalsIgnoreCase(PROJECTION_ID_ORTHORECTIFIED))
      {
        projType = 5;
      } else if (projStr.equalsIgnoreCase(PROJECTION_ID_PERSPECTIVE))
      {
        projType = 7;
      } else if (projStr.equalsIgnoreCase(PROJECTION_ID_POLAR))
      {
        projType = 2;
      } else if (projStr.equalsIgnoreCase(PROJECTION_ID_VERTICAL))
      {
        projType = 6;
      } else if (projStr.equalsIgnoreCase(PROJECTION_ID_SINUSOIDAL))
      {
        projType = 8;
      }
    }
    return projType;
  }

}
