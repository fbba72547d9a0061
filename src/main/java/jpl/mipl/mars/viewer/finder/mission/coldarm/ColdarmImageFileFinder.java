package jpl.mipl.mars.viewer.finder.mission.coldarm;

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
import jpl.mipl.mars.viewer.finder.BestOfKeyGenerator;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public abstract class ColdarmImageFileFinder extends AbstractMarsImageFileFinder
{
  private final String className_ = "ColdarmImageFileFinder";

  protected Pattern _edrPattern = null;

  protected DecimalFormat _solFormatter = null;

  protected MissionSpecUiContext _uiContext;
  protected MissionResultWrapper _resultWrapper;

  protected BestOfKeyGenerator _bestOfKeyGen;

  public static final String EYE_ID_LEFT = "L";
  public static final String EYE_ID_RIGHT = "R";
  public static final String EYE_ID_ANAGLYPH = "A";
  public static final String EYE_ID_MONO = "M";
  public static final String EYE_ID_NONE = "N";
  public static final String EYE_ID_STEREO = "S";
  public static final String EYE_ID_BOTH = "B";

  public static final String VENUE_ID_FLIGHT = "F";
  public static final String VENUE_ID_TESTBED = "T";

  public static final String WHO_ID_MIPLOPGSJPL = "M";
  public static final String WHO_ID_UNDEFINED = "_";

  public static final String DEFAULT_SPECIAL_FLAG = "_";

  public static final String STEREO_SEQ_MONO = "000";

  /**
   * The file extensions that we handle: IMG, VIC, TIF, JPG and PNG, in either
   * upper or lower case, combined into a single string for regex here.
   */
  public static final String EXTENSION_PDS = "IMG";
  public static final String EXTENSION_VICAR = "VIC";
  public static final String EXTENSION_JPG = "JPG";
  public static final String EXTENSION_TIF = "TIF";
  public static final String EXTENSION_PNG = "PNG";
  public static final String EXTENSION_REGEX = "((" + EXTENSION_PDS + ")|(" +
      EXTENSION_PDS.toLowerCase() + ")|(" + EXTENSION_VICAR + ")|(" + EXTENSION_VICAR.toLowerCase() +
      ")|(" + EXTENSION_TIF + ")|(" + EXTENSION_TIF.toLowerCase() + ")|(" +
      EXTENSION_PNG + ")|(" + EXTENSION_PNG.toLowerCase() + ")|(" +
      EXTENSION_JPG + ")|(" + EXTENSION_JPG.toLowerCase() +"))";

  public static final int SOL_MAX = 9999;
  public static final String SOL_UNKNOWN = "UNK";
  public static final String SOL_PATTERN_STR = "0000";
  public static final String SOL_PATTERN_DOY_STR = "000";

  protected static final String DOY_PATTERN_STR = "\\p{Digit}{4}";

  protected String solPatternUsed = null;

  public static final String INSTRUMENT_NAME_CONTEXT_CAM = "ccam";
  public static final String INSTRUMENT_ID_CONTEXT_CAM = "C";

  protected static final String RE_VENUE = "\\w";
  protected static final String RE_EYE = "\\w";
  protected static final String RE_FILTER = "\\w";
  protected static final String RE_ILLUM = "\\w";
  protected static final String RE_SPEC_FLAG = "\\w";
  protected static final String RE_YEAR = "\\w";
  protected static final String RE_DOY = "\\p{Digit}{3}";
  protected static final String RE_SEP = "_";
  protected static final String RE_SCLK = "\\w{10}";
  protected static final String RE_MSEC = "\\w{3}";
  protected static final String RE_PRODUCT_TYPE = "[A-Z]{3}";
  protected static final String RE_GEOM = "\\w";
  protected static final String RE_DOWNSAMPLE = "\\p{Digit}";
  protected static final String RE_BOOT_CTR = "\\p{Alnum}{3}";
  protected static final String RE_STEREO_ID = "\\p{Alnum}{5}";
  protected static final String RE_ACTIVITY_ID = "\\w{8}";
  protected static final String RE_PRODUCER = "\\w";
  protected static final String RE_VERSION = "\\w";
  protected static final String RE_PERIOD = ".";

  /**
   * A stem for the EDR_REGEX, the latter adding the extension.
   */
  public static final String EDR_REGEX_ROOT = RE_VENUE + RE_EYE + RE_FILTER + RE_ILLUM +
      RE_SPEC_FLAG + RE_YEAR + RE_DOY + RE_SEP + RE_SCLK + RE_SEP + RE_MSEC + RE_SEP +
      RE_PRODUCT_TYPE + RE_GEOM + RE_DOWNSAMPLE + RE_BOOT_CTR + RE_STEREO_ID + RE_ACTIVITY_ID +
      RE_PRODUCER + RE_VERSION + RE_PERIOD;

  public static final String EDR_REGEX = "^" + EDR_REGEX_ROOT + EXTENSION_REGEX + "$";

  protected static String[] sourceTypes = { "FDR", "EDR", "LIN", "BAY",
      "ILT", "RAD", "RAS", "RAF", "ECM" };

  /**
   * Constructs a <code>ColdarmImageFileFinder</code> instance.
   *
   * @param root  the path to the root of the image file tree.
   * @exception FileFinderException if an error occurs during initialization
   */
  public ColdarmImageFileFinder(String root) throws FileFinderException
  {
    super(root);
    _productNamespace = "COLDARM";
    _comparator = new ColdarmImageComparator(this);
    _edrPattern = Pattern.compile(EDR_REGEX);
    _groupIdentifier = new ColdarmGroupIdentifier(this);
    _instrumentInfo = new ColdarmSpecInstrumentInfo();
    _uiContext = new ColdarmUiContext(this);
    _resultWrapper = new EyeSizeResultWrapper();
    _underlySelector = new ColdarmUnderlySelector(this);
    _bestOfKeyGen = new ColdarmBestOfKeyGenerator(this);
  }

  protected Pattern createRdrPattern(String filename)
  {
    return createRdrPattern(filename, true);
  }

  protected Pattern createRdrPattern(String filename, boolean matchEye)
  {
    String regexStr = getRegex(filename, matchEye);
    return Pattern.compile(regexStr);
  }

  @Override
  public String getRegex(String filename, boolean matchEye)
  {
    filename = extractFilename(filename);

    String instrumentCat = extractInstrumentCategory(filename);

    boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);

    if(!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException("ColdarmImageFileFinder::createRdrPattern(): " +
        "File name is not of the write format.  Cannot continue.");
    }

    String anyEyeWildcard = "\\p{Alpha}";

    String filterWildcard = "[A-Z_]";
    String typeWildcard = "\\p{Alpha}{3}";
    String geoWildcard = "[A-Z_]";

    String whoWildcard = "\\p{Alnum}";
    String versionWildcard = "\\p{Alnum}";
    String extensionWildcard = EXTENSION_REGEX;

    String stereoEyeWildcard = "[?ABMS]";

    String part_1;
    if(!isInstrumentStereo)
    {
      part_1 = filename.substring(0, 2);
    }
    else if(matchEye)
    {
      String myStereoWildcard = stereoEyeWildcard.replace('?', filename.charAt(1));
      part_1 = filename.substring(0,1) + myStereoWildcard;
    }
    else
    {
      part_1 = filename.substring(0,1) + anyEyeWildcard;
    }

    String part_2 = filename.substring(3,25);

    String part_3 = filename.substring(29,46);

    String patStr = part_1 + filterWildcard+ part_2 +
      typeWildcard + geoWildcard + part_3 +
      whoWildcard + versionWildcard + "." + extensionWildcard;
    return patStr;
  }

  protected List grabMatchingRdrs(String directory, String filename)
    throws FileFinderException
  {
    return grabMatchingRdr(directory, createRdrPattern(filename));
  }

  protected List grabMatchingRdr(String directory, Pattern pattern)
    throws FileFinderException
  {
    List paths = new Vector();
    String[] contents = null;
    File dir = new File(directory).getAbsoluteFile();
    String filename = null;
    Matcher matcher = pattern.matcher("");

    if(dir.canRead())
    {
      contents = dir.list();

      for(int i = 0; i < contents.length; i++)
      {
        filename = contents[i];
        matcher.reset(filename);

        if(matcher.matches())
        {
          paths.add(directory + File.separator + filename);
        }
      }
    }
    else
    {
      // Provide a message if the directory does not exist or is
      // not readable.
      throw new FileFinderException("Directory '"+directory+
          "' does not exist or is not readable.", -3011);
    }

    return getBestRdrs(paths);
  }

  /**
   * Method to test whether or not an image file is a thumbnail.  Thumbnail images
   * are not displayable and passes back a value of <code>false</code> always.
   *
   * @param   imgFile   the full path to the image file.
   * @return  <code>false</code>; thumbnails have no fixed pattern per mission, and
   *           none have been identified or seen to speak of thus far.
   */
  @Override
  public boolean isThumbnail(String imgFile)
  {
    return false;
  }

  /**
   * Method to test whether or not an image file is a nominal.
   * This depends on the geometry type of the image, which is nominal
   * when the geometry character of the filename is 'L'.
   *
   * @param   imgFile   a string representing the full path to an image file.
   * @return  <code>true</code> if the image is a nominal type; <code>false</code>
   *          if not.
   */
  @Override
  public boolean isNominal(String imgFile)
  {
    int geom = extractGeometryType(imgFile);

    if(geom == 1)
    {
      return true;
    }

    return false;
  }

  /**
   * Method to test whether or not an image type is a thumbnail.
   * Thumbnails are invalid for this mission.  Passes back a value of <code>false</code>
   * always.
   *
   * @param   type   the value denoting the image type from characters 25-27 (zero-based)
   *                 of the filename.
   * @return  <code>false</code>, since thumbnails are not valid for this mode.
   */
  @Override
  public boolean isThumbnailType(String type)
  {
    return false;
  }

  /**
   * Method to get an array of Strings for all
   * possible supported instruments for this finder.
   *
   * @return  an array of <code>String</code>s enumerating all supported instruments
   *          for the particular mission.
   */
  @Override
  public String[] getInstrumentTypes()
  {
    return _instrumentInfo.getInstrumentCategories();
  }

  /**
   * Method to get an array of Strings for all
   * possible supported RDR image types for this finder.  This set is determined
   * by the finder.
   * All possible values in the array are <i>always</i> expressed in upper-case format.
   *
   * @return  an array of enumerative values corresponding to the possible types of RDR images
   *          supported for the project.
   */
  @Override
  public String[] getRdrTypes()
  {
    return new String[0];
  }

  /**
   * Method to get an array of the possible eye types for
   * this camera.
   * This is different than the eye <b>position</b>, which is the hardware
   * position of the optics (i.e., L/Left, R/Right, B/Both) and their absence (N/Neither)
   *
   * @return  an array of <code>String</code> values corresponding to the possible
   *          <i>eye types</i> supported by the mission and camera.
   */
  @Override
  public String[] getCameraEyeTypes()
  {
    return new String[] {
        // Left
        "L",
        // Right
        "R",
        // Anaglyph
        "A",
        // Monocular
        "M",
        // Stereocular
        "S",
        // None/Neither
        "N",
        // Both
        "B"
    };
  }

  /**
   * Method to extract the image type from the image file name.
   * The format of the actual image filename differs per mission.  Usually, there is a specific
   * token within the whole string that denotes the image type.  This is what is extracted
   * and returned as a string.  Throws an <i>IllegalArgumentException</i> if the image file
   * name is malformed or otherwise unsuitable for extraction.
   *
   * @param   imgPath    the full path to the image file name or just the file name.
   * @param   type  the type of the image; this is usually an enumeration, but may be
   *                a string value.  Its purpose is used in conjunction with the
   *                mission key or ID to determine where to look in the image file
   *                name for the value.
   * @return  a string denoting the image type.  At this juncture, all return values
   *          for the type identifier are upper-case.
   */
  @Override
  public String extractImageType(String imgPath, short type)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException("ColdarmImageFileFinder::extractImageType(): " +
          "Filename '" + filename + "' is not formatted correctly.");
    }
    String typeValue = filename.substring(25,28);
    return typeValue.toUpperCase();
  }

  /**
   * Method to extract the <i>eye type</i> from the image file
   * name.
   *
   * @param   imgPath    the full path to the image file or just the file name.
   * @param   type  the type of the image; this is usually an enumeration, but may be
   *                a string value.  Its purpose is used in conjunction with the
   *                mission key or ID to determine where to look in the image file
   *                name for the value.
   * @return  the <i>eye type</i>, which is (depending on the finder implementation)
   *          the type of the eye as defined in the image file name or an enumeration
   *          corresponding to the same.
   */
  @Override
  public int extractEyeType(String imgPath, short type)
  {
    String eyeStr = extractEye(imgPath);
    int eyeId = translateEyeStringToType(eyeStr);
    return eyeId;
  }

  /**
   * Returns the eye type (see EYE_ID_LEFT, etc. above).
   *
   * @param imgPath the path to the particular image.
   * @return a string denoting the eye type.
   */
  public String extractEye(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException("ColdarmImageFileFinder::extractEye(): " +
          "Filename '" + filename + "' is not formatted correctly.");
    }

    String eyeStr = filename.substring(1, 2).toUpperCase();
    return eyeStr;
  }

  /**
   * Extracts and returns from the passed filename the boot counter specified in the
   * filename.
   *
   * @param imgPath the path to the image.
   * @return the boot counter, or <code>null</code> if the name is not formatted.
   */
  public String extractBootCounter(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      return null;
    }

    String sterSeq = filename.substring(30, 33);

    return sterSeq;
  }

  public String extractIllumination(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      return null;
    }

    String illum = filename.substring(3, 4);

    return illum;
  }

  public String extractStereoId(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      return null;
    }

    String stereoId = filename.substring(33, 38);

    return stereoId;
  }

  public String extractActivityId(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      return null;
    }

    String activityId = filename.substring(38, 46);

    return activityId;
  }

  public String extractGeometry(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException("ColdarmImageFileFinder::extractGeometry(): " +
          "Filename '" + filename + "' is not formatted correctly.");
    }

    String geom = filename.substring(28, 29);

    return geom;
  }


  public String extractSpecialFlag(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException("ColdarmImageFileFinder::extractSpecialFlag(): " +
          "Filename '" + filename + "' is not formatted correctly.");
    }

    String specFlag = filename.substring(4, 5);

    return specFlag;
  }

  public String extractColorFilter(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException("ColdarmImageFileFinder::extractEyeType(): " +
          "Filename '" + filename + "' is not formatted correctly.");
    }

    String colorFilt = filename.substring(2, 3);

    return colorFilt;
  }

  @Override
  public String formatSol(int sol)
  {
    if(_solFormatter == null)
    {
      String solFormatStr = getSolFormatString();
      _solFormatter = new DecimalFormat(solFormatStr);
    }

    if(sol == Integer.MIN_VALUE)
    {
      return "N/A";
    }

    if(sol == -1)
    {
      return "UNK";
    }

    String formattedSol = _solFormatter.format(sol);
    formattedSol = formattedSol.toUpperCase();
    return formattedSol;
  }

  protected String getSolFormatString()
  {
    if(solPatternUsed == null)
    {
      solPatternUsed = SOL_PATTERN_STR;

      String dirName = null;

      // Get the tail.
      if(!FileResourceUtils.isLocal(_treeRootStr))
      {
        String path = _treeRootStr;
        int index = -1;

        while(path.endsWith("/"))
        {
          path = path.substring(0, (path.length() - 1));
        }

        index = path.lastIndexOf("/");

        if(index != -1)
        {
          dirName = path.substring(index + 1);
        }
      }
      else
      {
        File tmpFile = new File(_treeRootStr);

        if(tmpFile.isDirectory())
        {
          dirName = tmpFile.getName();
        }
      }

      if((dirName != null) && dirName.matches(DOY_PATTERN_STR))
      {
        solPatternUsed = SOL_PATTERN_DOY_STR;
      }
    }

    return solPatternUsed;
  }

  /**
   * Older filtering of the paths: of each set of paths that differ only in
   * character 34 of the file name, all but the last (in sorted order) are removed.
   */
  protected List getBestRdrsOldWays(List paths)
  {
    String path = null;
    String name = null;
    String nameNoVer = null;
    String pathParent = null;

    Map versionMap = new Hashtable();
    List nameList = null;
    List keyList = new ArrayList();
    int nameLen = -1;
    int parPathLen = -1;
    int pathLen = -1;

    Collections.sort(paths);

    for(Iterator it = paths.iterator(); it.hasNext();)
    {
      path = (String)it.next();
      name = extractFilename(path);

      nameNoVer = name.substring(0, 34) + name.substring(35);

      nameLen = name.length();
      pathLen = path.length();

      parPathLen = pathLen - nameLen;

      pathParent = path.substring(0, parPathLen);

      String key = pathParent + nameNoVer;

      nameList = (List)versionMap.get(key);

      if(nameList == null)
      {
        nameList = new ArrayList();

        versionMap.put(key, nameList);

        keyList.add(key);
      }

      nameList.add(path);
    }

    nameList = null;

    List toBeRemovedList = new ArrayList();

    for(Iterator it0 = keyList.iterator(); it0.hasNext();)
    {
      String key = (String)it0.next();

      nameList = (List)versionMap.get(key);

      Collections.sort(nameList);

      // Add all but the last one to the removal list, since the last one will be the
      // best of the lot
      for(int i = 0; i < (nameList.size() - 1); i++)
      {
        String toBeRemoved = (String)nameList.get(i);
        toBeRemovedList.add(toBeRemoved);
      }
    }

    for(Iterator it1 = toBeRemovedList.iterator(); it1.hasNext();)
    {
      String removeMe = (String)it1.next();
      paths.remove(removeMe);
    }

    return paths;
  }

  protected List getBestRdrs(List paths)
  {
    // Get the best product names and corresponding paths and filter out
    // the remaining duplicates.
    String bestOfKey = null;

    Map versionMap = new Hashtable();

    for(int i = 0; i < paths.size(); i++)
    {
      String filepath = paths.get(i).toString();
      String filename = extractFilename(filepath);

      bestOfKey = _bestOfKeyGen.getBestOfKey(filename);

      List list = null;

      if(versionMap.containsKey(bestOfKey))
      {
        list = (List)versionMap.get(bestOfKey);
      }
      else
      {
        list = new ArrayList();
        versionMap.put(bestOfKey, list);
      }

      if(!list.contains(filepath))
      {
        list.add(filepath);
      }
    }

    List bestPaths = new ArrayList();
    Iterator patIt = versionMap.keySet().iterator();
    int listSize = 0;
    List entries = null;

    while(patIt.hasNext())
    {
      String patStr = (String)patIt.next();
      entries = (List)versionMap.get(patStr);
      listSize = entries.size();

      // Should only sort if more than one entry.
      if(listSize > 1)
      {
        Collections.sort(entries);
      }

      String bestOfProduct = (String)entries.get(listSize - 1);
      bestPaths.add(bestOfProduct);
    }

    Collections.sort(bestPaths, _comparator);

    return bestPaths;
  }

  /**
   * Method to indicate if the specified type is a source image type.  The
   * meaning of this depends on the mission.
   * The accepted types for this implementation are
   * <code>new String[] { "FDR", "EDR", "LIN", "BAY", "ILT", "RAD", "RAS", "RAF", "ECM" }</code>,
   * compared without regard to case.
   *
   * @param   type  the string denoting the type to be tested for being a <i>source</i> type
   *                or likewise (see above example).
   * @return  <code>true</code> if the specified type is a source type for this
   *          fider; <code>false</code> if not.
   */
  @Override
  public boolean isTypeSource(String type)
  {
    type = type.toUpperCase();

    for(int i = 0; i < sourceTypes.length; i++)
    {
      if(type.equalsIgnoreCase(sourceTypes[i]))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Method to indicate if the specified type is a nominal image type.  The
   * meaning of this depends on the mission.
   *
   * @param   type  the string denoting the type to be tested for being a nominal type.
   * @return  <code>false</code> always; no type is nominal for this mission.
   */
  @Override
  public boolean isTypeNominal(String type)
  {
    return false;
  }

  /**
   * Method to get the EDR thumbnail matching the passed EDR.  This implementation
   * passes back <code>null</code> always, for as there is no regeular pattern thus far
   * for associating a thumbnail with an EDR.
   */
  @Override
  public String getEdrThumbnail(String edrPath, java.util.List searchList)
  {
    return null;
  }

  /**
   * Method to ascertain if two images are a stereo pair.  The parameters passed in
   * can be anything that uniquely identifies a rover image:
   * <ul>
   * <li>a url or string representing the full path to an image file</li>
   * <li>an URL object</li>
   * </ul>
   * For this implementation, the above images comprise a stereo pair if
   * they are of the same type, from the same instrument and group, of the same
   * projection and geometry, and the first is the left and the second the right eye.
   *
   * @param   left    one image of the pair; must be the left eye.
   * @param   right   one image of the pair; must be the right eye.
   * @return  <code>true</code> if the specified images comprise a stereo pair;
   *          <code>false</code> if not.
   */
  @Override
  public boolean isStereoPair(String left, String right)
  {
    boolean isStereo = false;

    String leftType = extractImageType(left, (short) 1);
    String rightType = extractImageType(right, (short) 1);

    String leftInstr = extractInstrument(left, (short) 1);
    String rightInstr = extractInstrument(right, (short) 1);

    int leftEye = extractEyeType(left, (short) 1);
    int rightEye = extractEyeType(right, (short) 1);

    int leftProj = extractProjectionType(left);
    int rightProj = extractProjectionType(right);

    int leftGeo = extractGeometryType(left);
    int rightGeo = extractGeometryType(right);

    String leftId = getGroupId(left);
    String rightId = getGroupId(right);

    isStereo = (leftType.equals(rightType) &&
      leftInstr.equals(rightInstr) &&
      leftId.equals(rightId) &&
      leftProj == rightProj &&
      leftGeo == rightGeo &&
      // Left-Right
      (leftEye == 1 && rightEye == 2));

    return isStereo;
  }

  @Override
  public String getGroupId(String imagePath)
  {
    return super.getGroupId(imagePath);
  }

  @Override
  public String getOverlayId(String imagePath)
  {
    // Get the base overlay id, then append the special flag and downsample
    String overlayId = super.getOverlayId(imagePath);

    if(overlayId == null)
    {
      return null;
    }

    String specialFlag = extractSpecialFlag(imagePath);
    if(specialFlag == null)
    {
      specialFlag = "";
    }
    String downsample = extractDownsample(imagePath);
    if(downsample == null)
    {
      downsample = "";
    }
    String extenId = "_" + specialFlag + "_" + downsample;

    overlayId = overlayId + extenId;

    return overlayId;
  }


  /**
   * Returns the version number.
   * This is a character.
   *
   * @param imgPath the path to the particular image.
   * @param type the type argument.
   * @return a string denoting the version number.
   */
  @Override
  public String extractVersion(String imgPath, short type)
  {
    String filename = extractFilename(imgPath);

    if(!isProductNameFormatted(filename))
    {
      return null;
    }
    return new StringBuilder().append(filename.charAt(47)).toString();
  }
  
  /**
   * Method to test if the full path to the image contains a filename
   * which is formatted in the manner of those created in MIPL software.  For now, this
   * is a naming structure.
   */
  @Override
  public boolean isProductNameFormatted(String imagePath)
  {
    String filename = extractFilename(imagePath);

    if(filename == null || !filename.matches(EDR_REGEX))
    {
      return false;
    }
    return true;
  }

  /**
   * Since we have no id here, use SCLK for uniqueness.
   */
  @Override
  public String extractSclk(String imagePath)
  {
    if(!isProductNameFormatted(imagePath))
    {
      return null;
    }

    String filename = extractFilename(imagePath);
    String sclk = filename.substring(10, 20);

    return sclk;
  }

  public String extractSclkMsec(String imagePath)
  {
    if(!isProductNameFormatted(imagePath))
    {
      return null;
    }

    String filename = extractFilename(imagePath);
    String msec = filename.substring(21, 24);

    return msec;
  }

  public String extractYear(String imagePath)
  {
    if(!isProductNameFormatted(imagePath))
    {
      return null;
    }

    String filename = extractFilename(imagePath);
    String year = filename.substring(5, 6);

    return year;
  }

  public String extractDoySol(String imagePath)
  {
    String filename = extractFilename(imagePath);

    if(!isProductNameFormatted(filename))
    {
      return null;
    }

    String doysol = filename.substring(6, 9);

    return doysol;
  }

  public String extractDownsample(String imgPath)
  {
    String filename = extractFilename(imgPath);
    if(!isProductNameFormatted(filename))
    {
      return null;
    }
    char digit = filename.charAt(29);
    return new StringBuilder().append(digit).toString();
  }

  @Override
  public String extractInstrumentId(String imgPath)
  {
    String filename = extractFilename(imgPath);
    if(!isProductNameFormatted(filename))
    {
      return null;
    }
    return INSTRUMENT_ID_CONTEXT_CAM;
  }

  @Override
  public int extractGeometryType(String imagePath)
  {
    int geoType = -1;
    String imgStr = extractImageType(imagePath, (short) 0);
    String geoStr = extractGeometry(imagePath);

    if(imgStr.equalsIgnoreCase("EJP"))
    {
      geoType = -1;
    }
    else if(geoStr.equalsIgnoreCase("L"))
    {
      geoType = 1;
    }
    else
    {
      geoType = 0;
    }

    return geoType;
  }

  public String extractWhoField(String imagePath)
  {
    String whoField = null;
    String filename = extractFilename(imagePath);
    if(!isProductNameFormatted(filename))
    {
      return null;
    }
    char digit = filename.charAt(46);
    whoField = new StringBuilder().append(digit).toString();
    return whoField;
  }

  @Override
  public int extractSizeType(String imagePath)
  {
    int sizeType = 0;
    return sizeType;
  }

  @Override
  public MissionSpecUiContext getUIContext()
  {
    return _uiContext;
  }

  @Override
  public MissionResultWrapper getResultWrapper()
  {
    return _resultWrapper;
  }

  @Override
  public MissionSpecInstrumentInfo getInstrumentInfo()
  {
    return _instrumentInfo;
  }

  protected void sortImageList(List rdrList)
  {
    Collections.sort(rdrList, _comparator);
  }

  @Override
  public int[] getProjectionTypes()
  {
    return new int[] {
    };
  }

  @Override
  public int[] getGeometryTypes()
  {
    return new int[] {
        0,
        1
    };
  }

  @Override
  public int[] getEyeTypes()
  {
    return new int[] {
        1,
        2,
        3,
        5,
    };
  }

}
