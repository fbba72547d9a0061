package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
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
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * <pre>
 * Provides methods for abstracting Insight specific details in order to perform file finding on a directory
 * tree of Insight products.
 * </pre>
 */
public abstract class NsytImageFileFinder extends AbstractMarsImageFileFinder
{
  /***************************************************************************/
  /* Class Instance Variables                                                */
  /***************************************************************************/
  private final String className_ = "NsytImageFileFinder";

  protected Pattern _edrPattern = null;

  protected DecimalFormat _solFormatter = null;

  protected MissionSpecUiContext _uiContext;

  protected MissionResultWrapper _resultWrapper;

  /**
   * Indicates an eye of "LEFT".
   */
  public final static String EYE_ID_LEFT = "L";

  /**
   * Indicates an eye of "RIGHT".
   */
  public final static String EYE_ID_RIGHT = "R";
  
  /**
   * Indicates an eye of "ANAGLYPH".
   */
  public final static String EYE_ID_ANAGLYPH = "A";
  
  /**
   * Indicates an eye of "MONO".
   */
  public final static String EYE_ID_MONO = "M";
  
  /**
   * Indicates an eye of "NONE".
   */
  public final static String EYE_ID_NONE = "N";

  /**
   * Indicates an eye of "STEREO".
   */
  public final static String EYE_ID_STEREO = "S";
  
  /**
   * Indicates an eye of "BOTH".
   */
  public final static String EYE_ID_BOTH = "B";
  
  /**
   * A who id that indicates MIPL/OPGS as the source of an EDR file
   */
  public static final String WHO_ID_MIPLOPGSJPL = "M";
  public static final String WHO_ID_UNDEFINED = "_";
  
  public static final String DEFAULT_SPECIAL_FLAG = "_";
  
  public static final String STEREO_SEQ_MONO = "000";
  /**
   * PDS labels for instrument file products have a file extension
   * of "IMG".  This is an alias constant for that file extension.
   */
  public static final String EXTENSION_PDS = "IMG";

  /**
   * PDS versions of instrument file products are VICAR files so
   * they will also have a file extension of "VIC".
   */
  public static final String EXTENSION_VICAR = "VIC";

  /**
   * En lieu of the actual VICAR files, we will also find support
   * quality JPG files that will also be used as channel image files.
   */
  public static final String EXTENSION_JPG = "JPG";
  /**
   * Match pattern for the file extensions that are possible
   * for channel images
   *
   */
  public static final String EXTENSION_REGEX =
    "((" + EXTENSION_PDS + ")|(" +
    EXTENSION_PDS.toLowerCase() + ")|(" +
    EXTENSION_VICAR + ")|(" +
    EXTENSION_VICAR.toLowerCase() + ")|(" +
    EXTENSION_JPG + ")|(" +
    EXTENSION_JPG.toLowerCase() + "))";

  public final static int SOL_MAX = 9999;

  /**
   * An sol value value used to indicate an error value
   * for conversion.
   */
  public final static String SOL_UNKNOWN = "UNK";
  
  /** 
   * A sol string representing the general case 
   */
  public final static String SOL_PATTERN_STR = "0000";
  public final static String SOL_PATTERN_DOY_STR = "000";
  /**
   * A parse pattern for evaluating the 4 digit date of the DOY
   */
  protected final static String DOY_PATTERN_STR = "\\p{Digit}{4}";
  /**
   * Captures the pattern indicating the user of a four digit sol or a three digit day of year
   */
  protected String solPatternUsed = null;   
  
  /**
   * A name of the Insight instrument devices that is the
   * acronym for something else (uses caps).
   */
  public final static String INSTRUMENT_NAME_HP3 = "hp3";
  
  public final static String INSTRUMENT_NAME_SEIS = "seis";
  
  public final static String INSTRUMENT_NAME_WTS = "wts";
  
  /**
   * EDR file pattern for the October 2014 file name structure.
   */
  public final static String EDR_REGEX_OCT_2014 =
      "^\\p{Alpha}" +                  // instrument letter
      "[0-9]{3}" +                     // stereo id
      "\\p{Alpha}" +                   // eye
      "[0-9]{4}" +                     // sol
      "[A-Z_][0-9]{9}" +               // epoch and sclk
      "\\p{Alpha}{3}" +                // product type (letters only)
      "[A-Z_]" +                       // Geometry Id
      "[A-Z_]" +                       // filter letter
      "[0-9]{4}" +                     // mesh and mosaic id
      "[A-Z_]" +                       // special flag
      "[0-9]{4}" +                     // sequence identification number
      "[A-Z_]" +                       // who field
      "\\p{Alnum}" +                   // 1 digit file version
      "." + EXTENSION_REGEX + "$";

  /*
  * Regex for the current EDR file name structure.  Stereo id, mesh/mosaic id
  * and sequence id may be alphanumeric.
  */
  public final static String EDR_REGEX =
            "^\\p{Alpha}"                +   // instrument letter
            "\\p{Alnum}{3}"              +   // stereo id
            "\\p{Alpha}"                 +   // eye
            "[0-9]{4}"                   +   // sol
            "[A-Z_]"                     +   // epoch
            "[0-9]{9}"                   +   // sclk
            "\\p{Alpha}{3}"              +   // product type
            "[A-Z_]"                     +   // geometry
            "[A-Z_]"                     +   // color filter
            "\\p{Alnum}{4}"              +   // mesh and mosaic id
            "[A-Z_]"                     +   // special flag
            "\\p{Alnum}{4}"              +   // sequence id
            "[A-Z_]"                     +   // who field
            "\\p{Alnum}."                +   // 1 digit file version (including the dot)
            EXTENSION_REGEX                  + // vic
            "$";

  /** 
   * Product types treated as source products.
   */
  protected static String[] sourceTypes =
  {
    "EDR", "LIN", "BAY", "ILT", "RAD", "RAS", "RAF"
  };

  /**
   * Creates a new instance of this class.
   *
   * @param root A string specifying the pathname for which to use as the
   * root of a directory tree of products.
   * @throws FileFinderException If path for root of tree is null.
   */
  public NsytImageFileFinder( String root )
    throws FileFinderException
  {
    super(root);
    _productNamespace = "NSYT";
    _comparator = new NsytImageComparator( this );
    _edrPattern = Pattern.compile(EDR_REGEX);
    _groupIdentifier = new NsytGroupIdentifier(this);
    _instrumentInfo = new NsytSpecInstrumentInfo();
    _uiContext = new NsytUiContext( this );
    _resultWrapper = new EyeSizeResultWrapper();
    _underlySelector = new NsytUnderlySelector( this );
  }

  /**
   * Returns pattern.
   *
   * @param filename A string specifying a full pathname for an EDR image file.
   * @return The regular expression.
   */
  protected Pattern createRdrPattern( String filename )
  {
    return createRdrPattern(filename, true);
  }

  /**
   * Returns pattern.
   *
   * @param filename A string specifying a full pathname for an EDR image file.
   * @param matchEye A boolean specifying to match on the eye of the given file.
   * @return The regular expression.
   */
  protected Pattern createRdrPattern( String filename,
                                      boolean matchEye )
  {
    String regexStr = getRegex(filename, matchEye);
    return  Pattern.compile(regexStr);
  }
  
	@Override
	public String getRegex( String filename, boolean matchEye ) {
		filename = extractFilename(filename);
		String instrumentCat = extractInstrumentCategory(filename);
		boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);

		if (!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_ + "::createRdrPattern(): " + "File name is not of the write format.  Cannot continue.");
		}

		String anyEyeWildcard = "[A-Za-z]",
				typeWildcard = "\\p{Alpha}{3}",
				geoWildcard = "[A-Z_]",
				filterWildcard = "[A-Z_]",
				specialWildcard = "[A-Z0-9_]",
				whoWildcard = "\\p{Alnum}",
				versionWildcard = "\\p{Alnum}",
				extensionWildcard = EXTENSION_REGEX,
				stereoEyeWildcard = "[?ABMS]", // A-anaglyph, B-both, M-mono, S-stereo, ?-eye of the given file
		 part_1, // instr, sterSeq, eye
		 part_2, // sol, epoch, sclk
		 part_3, // mesh, mosaic
		 part_4; // sequence

		if (!isInstrumentStereo)// mono instruments match on the exact eye
			part_1 = filename.substring(0, 5);
		else // derive stereo version
			if (matchEye) {//for finding a stereo pair search
				// specific stereo sequence and cam
				String myStereoWildcard = stereoEyeWildcard.replace('?', filename.charAt(4));
				part_1 = filename.substring(0, 4) + myStereoWildcard;
			} else
				// on the first match we need to grab the information for all eye types
				// to config the UI correctly
				part_1 = filename.substring(0, 4) + anyEyeWildcard;

		// sol through sclk
		part_2 = filename.substring(5, 19);
		// mesh mosaic instead of pos info
		part_3 = filename.substring(24, 28);
		// seq number
		part_4 = filename.substring(29, 33);

		String patStr = part_1 + part_2
				+ typeWildcard + geoWildcard + filterWildcard + part_3 
				+ specialWildcard + part_4 + whoWildcard + versionWildcard + "." + extensionWildcard;

		return patStr;
	}
  /** 
   * Return a List containing the paths to the RDR files in the directory that 
   * match the given EDR 
   * @param directory The EDR's directory
   * @param filename The EDR's filename
   * @return A list of matching RDRs filepaths for the given EDR file
   * @throws FileFinderException 
   */
  protected List grabMatchingRdrs( String directory, String filename )
  	throws FileFinderException {

  	// Grab all rdrs that match the criteria
  	List matchingRdrsList = grabMatchingRdr(directory, createRdrPattern( filename ) );
  	return matchingRdrsList;
  }
  
/**
 * Searches a directory for files that match the given regex pattern
 * @param directory            A string specifying a pathname of the directory to search.
 * @param pattern              The pattern to use to collect files.
 * @return The latest versions of the matching file paths
 */
 protected List grabMatchingRdr( String directory,
                                 Pattern pattern )
    throws FileFinderException
  {
    List paths = new Vector();
    String[] contents = null;
    File dir = new File(directory).getAbsoluteFile();
    Matcher matcher = pattern.matcher("");

    if (! dir.canRead())
    {
      throw new FileFinderException("Directory '" + directory
                                    + "' does not exist or is not readable.",
                                    -3011);
    }
    
    contents = dir.list();
    for (int i = 0; i < contents.length; i++)
    {
      String filename = contents[i];
      matcher.reset(filename);

      if (matcher.matches())
      {
        paths.add( directory + File.separator + filename ); 
      }
    }
    return getBestRdrs(paths);
  }
  
  
  /* (non-Javadoc)
   * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#isThumbnail(java.lang.String)
   */
  @Override
  public boolean isThumbnail(String imgFile)
  {
    return false;
  }
  
  /* (non-Javadoc)
   * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#isNominal(java.lang.String)
   */
  @Override
  public boolean isNominal(String imgFile)
  {
      return isTypeNominal( extractImageType( imgFile, (short) 1 ));
  }

  /**
   * Tests the given string containing a product type, if it indicates a
   * non-projected data.
   * @param type A string specifying requested type for evaluation.
   * @return A boolean.
   */
  @Override
  public boolean isThumbnailType(String type)
  {
    return false;
  }

  /**
   * Returns names for all the instruments which take images.
   *
   * @return The list of instrument categories.
   */
  @Override
  public String[] getInstrumentTypes()
  {
    return _instrumentInfo.getInstrumentCategories();
  }
  
  @Override
  public String[] getRdrTypes()
  {
    return new String[0];
  }

  /**
   * Returns all the types of eye files.
   *
   * @return The list of eye types.
   */
  @Override
  public String[] getCameraEyeTypes()
  {
    // TODO - Don't hardcode these.  Put in the INSTRUMENT properties file
    return (new String[] {EYE_ID_LEFT,
                          EYE_ID_RIGHT,
                          EYE_ID_ANAGLYPH,
                          EYE_ID_MONO,
                          EYE_ID_STEREO,
                          EYE_ID_NONE,
                          EYE_ID_BOTH});
  }

  /**
   * Returns the production type indicated by the given image path.
   *
   * VICAR product types can be items like "EDR", "RZM", "TIM", etc.
   *
   * @param imgPath A string specifying the complete pathname to an image.
   * @param type The type of image to get the product from.
   * @return A string.
   * @throws IllegalArgumentException When the image pathname is not compatible.
   */
  @Override
  public String extractImageType(String imgPath,
                                  short type)
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractImageType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }
    
    // Grab the product type
    String typeValue = filename.substring( 19, 22 );

    // And capitalize it in uppercase if necessary
    return typeValue.toUpperCase();
  }
  
  /**
   * Returns the eye type associated with the file specified by the given image path.
   *
   *
   * @param imgPath A string specifying the complete pathname to an image.
   * @param type The type of image to get the product from.
   * @return An integer.
   */
  @Override
  public int extractEyeType( String imgPath,
                             short type )
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab the camera eye - uppercase it in case file is lowercase
    String eyeStr = filename.substring( 4, 5 ).toUpperCase();
    int eyeId = translateEyeStringToType( eyeStr );

    return eyeId;
  }
  
  public String extractEye( String imgPath )
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab the camera eye - uppercase it in case file is lowercase
    String eyeStr = filename.substring( 4, 5 ).toUpperCase();

    return eyeStr;
  }

  
  public String extractStereoId( String imgPath ) 
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab  sterseq content
    String sterSeq = filename.substring( 1, 4 );

    return sterSeq;
  }
  

  /* 
   * Returns the sequence id value of the file name.
   */
  public String extractSequenceId( String imgPath ) 
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab  sequence id content
    String sterSeq = filename.substring( 29, 33 );

    return sterSeq;
  }
  
  public String extractMeshId( String imgPath ) 
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab  mesh id content
    String sterSeq = filename.substring( 24, 26 );

    return sterSeq;
  }
  
  public String extractMosaicId( String imgPath ) 
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab  mosaic id content
    String sterSeq = filename.substring( 26, 28 );

    return sterSeq;
  }
  
  public String extractEpoch( String imgPath ) 
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab  epoch content
    String sterSeq = filename.substring( 9, 10 );

    return sterSeq;
  }

  
  public String extractGeometry( String imgPath ) 
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab  geometry content
    String sterSeq = filename.substring( 22, 23 );

    return sterSeq;
  }
  
  public String extractSpecialFlag( String imgPath ) 
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab  special flag content
    String specFlag = filename.substring( 28, 29 );

    return specFlag;
  }
  
  public String extractColorFilter( String imgPath ) 
  {
    String filename = extractFilename( imgPath );
    
    if ( !isProductNameFormatted(filename) )
    {
      throw new IllegalArgumentException( className_ + "::extractEyeType(): "
                                          + "Filename '" + filename
                                          + "' is not formatted correctly.");
    }

    // Grab  color filter content
    String colorFilt = filename.substring( 23, 24 );

    return colorFilt;
  }
  

  /**
   * Returns the string produced for the given "sol" value.
   * <p>
   * Note: This method is used when identifying items by sol 
   *       in the user interface.  It is not used for getting a
   *       specific file using the given sol.
   *       
   * @param sol An integer value indicating the sol number.
   * @return A string of the of the given sol.
   */
  @Override
  public String formatSol( int sol )
  {
    if ( _solFormatter == null )
    {
      String solFormatStr = getSolFormatString();
      _solFormatter = new DecimalFormat( solFormatStr );
    }
    
    if ( sol == Integer.MIN_VALUE )
    {
      return "N/A";
    }
    
    if ( sol == -1 )
    {
      return SOL_UNKNOWN;
    }
    
    String formattedSol = _solFormatter.format( sol );

    // Return all uppercase for consistent message user interface messages.
    return formattedSol.toUpperCase();
  }

  /** 
   * Returns a String indicating the format to use the appropriate sol to the user what means to them
   * @return whether to use an integer sequence for a day of year or a sol
   */
  protected String getSolFormatString(){
	if( solPatternUsed == null ){
		solPatternUsed = SOL_PATTERN_STR;

		String dirName = null;
		if (FileResourceUtils.isLocal(_treeRootStr)) {
			File tmpFile = new File(_treeRootStr);
			if (tmpFile.isDirectory()) {
				dirName = tmpFile.getName();
			}
		} else { // it's remote
			String path = _treeRootStr;
			while (path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			int index = path.lastIndexOf("/");
			if (index != -1) {
				dirName = path.substring(index + 1);
			}
		}

		// A four digit root directory name indicates a day of year
		if (dirName != null && dirName.matches(DOY_PATTERN_STR)) {
			solPatternUsed = SOL_PATTERN_DOY_STR ;
		}
	}
    return solPatternUsed;
  }
  
  /**
   * Method to remove an lower version files in the incoming list and
   * leave only the latest version
   */
  protected List getBestRdrs(List paths)
  {
    // Map 'original EDR filename' (with the version field removed)
    //  to the set of rdr files associated with it
    Map<String, List<String>> versionMap = new Hashtable<>();
    // Use keyList to maintain the order of keys as they are
    //  added to the map
    List<String> keyList = new ArrayList<>();
    Collections.sort(paths);
    
    for ( Object pathObj : paths )
    {
      String path = (String) pathObj;
      String name = extractFilename(path);
      String nameNoVer = name.substring(0, 34) + name.substring(35);
      int nameLen = name.length();
      int pathLen = path.length();
      int parPathLen = pathLen - nameLen;
      String pathParent = path.substring(0, parPathLen);
      
      String key = pathParent + nameNoVer;
      List<String> list = versionMap.get( key );
      // This is the first occurrence of the key
      if ( list == null )
      {
        list = new ArrayList<>();
        versionMap.put( key, list );
        keyList.add( key );
      }
      list.add( path );
    }
    
    List<String> toBeRemovedList = new ArrayList<>();
    for ( String key : keyList )
    {
      List<String> names = versionMap.get( key );
      // Remove the rdr files with a lower version
      Collections.sort( names );
      for (int j = 0; j < names.size() - 1; j++)
      {
        String toBeRemoved = names.get( j );
        toBeRemovedList.add( toBeRemoved );
      }
    }
    
    // Remove the lower versioned rdr files from the final set of
    //  paths that will be returned
    for ( String removeMe : toBeRemovedList )
    {
      paths.remove( removeMe );
    }
    return paths;
  }
  
  /**
   * Indicates whether the given image type is one for a
   * source product.  Source images are used to generate
   * other (i.e., destination, virtual) products.
   *
   * @param type A string specifying the type of a product.
   * @return \c true If type is one of the source product types, 
   *         \c false otherwise.
   */
  @Override
  public boolean isTypeSource( String type )
  {
    type = type.toUpperCase();
    for ( int i = 0; i < sourceTypes.length; i++ )
    {
      if ( type.equalsIgnoreCase( sourceTypes[i] ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests whether the given type of either a nominal or non-projected
   * type.
   * @param type A string specifying the type of a product.
   * @return A boolean.
   */
  @Override
  public boolean isTypeNominal(String type)
  {
    return false;
  }
  
  /* (non-Javadoc)
   * @see jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder#getEdrThumbnail(java.lang.String, java.util.List)
   */
  @Override
  public String getEdrThumbnail(String edrPath,
                                List searchList)
  {
    return null;
  }
  
  /** Overriding "isStereoPair" to support Mono and Stereo products.
   */
  @Override
  public boolean isStereoPair(String left,
                              String right)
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
    // Note - group Ids contain the camera eye
    String leftId = getGroupId( left );
    String rightId = getGroupId( right );
    
    isStereo = leftType.equals(rightType) 
                 && leftInstr.equals(rightInstr)
                 && leftId.equals(rightId)
                 && leftProj == rightProj
                 && leftGeo == rightGeo
                 && leftEye == 1 
                 && rightEye == 2;
    
    return isStereo;
  }
  
  /* (non-Javadoc)
   * @see jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder#getGroupId(java.lang.String)
   */
  @Override
  public String getGroupId(String imagePath)
  {
    return super.getGroupId( imagePath );
  }
  
  /**
   * Overriding to include the who field in the overlayId string
   * @param imagePath A string containing the complete image pathname.
   * @return The overlay id, or null if there is none.
   */
  @Override
  public String getOverlayId( String imagePath )
  {
    String overlayId = super.getOverlayId(imagePath);
    if(overlayId == null)
    {
      return null;
    }
    // If there is a who field then include it in the overlay id
    String whoField = extractWhoField(imagePath);
    if(whoField != null)
    {
        overlayId += "_" + whoField;
    }
    return overlayId;
  }

  /**
   * Returns the version as the character at index 34 of the file name
   * @see jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder#extractVersion(java.lang.String, short)
   */
  @Override
  public String extractVersion(String imgPath,
                               short type)
  {
    String filename = extractFilename( imgPath );
    if ( !isProductNameFormatted( filename ) ) {
      return null;
    }
    return filename.charAt(34) + "";
  }

  /**
   * Tests whether the given image path corresponds to an image that has
   * not be labeled, not similar to the prescribed standard. If the file label does
   * not conform to the standard, this method returns \c false.
   *
   * @param imagePath A string containing the complete image pathname.
   * @return A boolean.
   */
  @Override
  public boolean isProductNameFormatted(String imagePath)
  {
    String filename = extractFilename( imagePath );
    if ( filename != null && filename.matches(EDR_REGEX) )
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the SCLK value from the file name.
   * @see jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder#extractSclk(java.lang.String)
   */
  @Override
  public String extractSclk(String imagePath)
  {
    if ( !isProductNameFormatted( imagePath ) )
    {
      return null;
    }
    
    String filename = extractFilename( imagePath );

    //SCLK values are the 10th to 18th elements i.e. 9 digits
    String sclk = filename.substring(10,19);

    return sclk;
  }
  
  public String extractSol( String imagePath )
  {
    if ( !isProductNameFormatted( imagePath ) )
    {
      return null;
    }
    
    String filename = extractFilename( imagePath );

    // sol digits are the 5th to 8th elements
    String sclk = filename.substring(5,9);

    return sclk;
  }

  /**
   * Returns the placement instrument that produced the given image file.
   *
   * @param imgPath A string specifying the complete pathname to an image.
   * @return A string.
   */
  public String extractPlacementInstrumentId( String imgPath )
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException(className_
          + "::extractPlacementInstrumentId(): "
          + "Filename '" + filename
          + "' is not formatted correctly.");
    }

    String prodType = extractImageType(imgPath, (short) 0);
    prodType = prodType.toUpperCase();
    String placeInstr = null;
    
    if(prodType.startsWith("GU") || // guH, guS, guW
       prodType.startsWith("RU") || // ruH, ruS, ruW
       prodType.startsWith("TF") || // tfW
       prodType.startsWith("WS") || // wsW
       prodType.startsWith("TDS"))
    {
        String thirdChar = prodType.substring(2);	// get third char
        if(thirdChar.equalsIgnoreCase("H")){
            placeInstr = INSTRUMENT_NAME_HP3;
        }
        else if(thirdChar.equalsIgnoreCase("S")){
            placeInstr = INSTRUMENT_NAME_SEIS;
        }
        else if(thirdChar.equalsIgnoreCase("W")){
            placeInstr = INSTRUMENT_NAME_WTS;
        }
    }
    return placeInstr;
    
  }
  
  /**
   * Returns the letter of the camera as the first character of the file name
   * @see jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder#extractInstrumentId(java.lang.String)
   */
  @Override
  public String extractInstrumentId(String imgPath)
  {
    String filename = extractFilename(imgPath);

    if (!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException(className_
          + "::extractInstrument(): "
          + "Filename '" + filename
          + "' is not formatted correctly.");
    }

    // Grab instrument id
    String instrId = filename.substring( 0, 1 );

    return instrId;
  }

  /* (non-Javadoc)
   * @see jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder#extractGeometryType(java.lang.String)
   */
  @Override
  public int extractGeometryType(String imagePath)
  {
    // -1 unknown, 1 linear, 0 otherwise
    int geoType = -1;
    extractFilename(imagePath);
    String imgStr = extractImageType(imagePath, (short) 0);
    String geoStr = extractGeometry(imagePath);
    
    if (imgStr.equalsIgnoreCase("EJP")) {
      geoType = -1;
    }
    else if (geoStr.equalsIgnoreCase(EYE_ID_LEFT)) {
    	geoType = 1;
    }
    else {
    	geoType = 0;
    }
    return geoType;
  }

  /**
   * Returns the who field
   */
  public String extractWhoField(String imagePath)
  {
      String whoField = null;
      String filename = extractFilename(imagePath);
        //who field is the char at index 33
      whoField = filename.charAt(33) + "";
      
      return whoField;
  }

  /* (non-Javadoc)
   * @see jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder#extractSizeType(java.lang.String)
   */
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
        int[] types = new int[] {} ;
        return types;
	}

	@Override
	public int[] getGeometryTypes()
    {
        int[] types = new int[] {0, 1};
        return types;
	}

	/** In Insight mono and stereo data is combined so define L,R,A,M types. */
	@Override
	public int[] getEyeTypes()
    {
        int[] types = new int[] {1,
        		                  2,
                                3,
                                5 };

        return types;
	}

}
