package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;

/**
 * PhxImageFileFinder is the super-class for the different mission specific
 * implementations.  This class implements the functions that are common
 * to the diffent input oragnizations used by the mission.
 */
public abstract class PhxImageFileFinder extends AbstractMarsImageFileFinder
{
    private final String className_ = "PhxImageFileFinder";
    
    //////////////////////////////////////////////////////////////////////////
    // Instance Data
    //////////////////////////////////////////////////////////////////////////
    /**
     * Pattern used to grab the EDRs.
     */
    protected Pattern _edrPattern = null;
    
    /**
     * Formatter for turning integers into three digit strings.
     */
    protected DecimalFormat _solFormatter = null;
    
    /**
     * Provides the UI upper level information specific to the mission interface.
     */
    MissionSpecUiContext _uiContext;
    
    /**
     * Provides the UI results information specific to the mission interface.
     */
    MissionResultWrapper _resultWrapper;

    /**
     * When set, filenames are expected to have the eye and filter
     * positions swapped.
     */
    protected boolean _eyeAndFilterTransposed = false;
    
    //////////////////////////////////////////////////////////////////////////
    // Class Constants
    //////////////////////////////////////////////////////////////////////////
    /**
     * Used to indicate LEFT eye.
     */
    public static final String EYE_ID_LEFT = "L";

    /**
     * Used to indicate RIGHT eye.
     */
    public static final String EYE_ID_RIGHT = "R";
    
    /**
     * Used to indicate eye-less anaglyph.
     */
    public static final String EYE_ID_ANAGLYPH = "A";
    
    /**
     * Used to indicate eye-less monochrome.
     */
    public static final String EYE_ID_MONO = "M";

    /**
     * Used to indication no eye.
     */
    public static final String EYE_ID_NONE = "N";
    
    /**
     * Max Sol alllowed.
     */
    public static final int SOL_MAX = 999;
    
    /**
     * Sol value used during cruise.
     */
    public static final String SOL_CRUISE = "_C_";

    /**
     * Special value to indicate unspecified SOL.
     */
    public static final String SOL_UNKNOWN = "UNK";
    
    /**
     * Default EDR naming scheme.  An alternative naming scheme, in which
     * the filter and eye positions are transposed, is enabled by setting
     * the system property "phx.eye.filter.transpose".
     */
    public static final String EDR_REGEX =
      "^[A-Z][A-Z][0-9_C]{3}\\p{Alpha}{3}[0-9]{9}\\p{Graph}\\p{Alnum}{4}"
      + "\\p{Alnum}[A-Z]\\p{Alnum}\\p{Alnum}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img))$";

    public static final String EDR_REGEX_OLD =
      "^[A-Z][A-Z][0-9_C]{3}\\p{Alpha}{3}[0-9]{9}\\p{Alnum}{4}"
        + "\\p{Alnum}\\p{Graph}[A-Z]\\p{Alnum}\\p{Alnum}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img))$";

    /**
     * Same layout as EDR_REGEX, except that index 23 is any alphanumeric and index 24 is the
     * upper-case eye letter.
     */
    public static final String EDR_REGEX_EYE_FILT_TRANSPOSE =
      "^[A-Z][A-Z][0-9_C]{3}\\p{Alpha}{3}[0-9]{9}\\p{Graph}\\p{Alnum}{4}"
      + "\\p{Alnum}\\p{Alnum}[A-Z]\\p{Alnum}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img))$";

    
    //////////////////////////////////////////////////////////////////////////
    // Class Data
    //////////////////////////////////////////////////////////////////////////
    /**
     * Defines the list of image types that are considered thumbnails.
     */
    protected static String[] thumbnailTypes = {
      "ETH",
      "THN",
      "RAT",
      "RAN",
      "RFT",
      "RFN",
      "DIT",
      "DIN",
      "DST",
      "DSN",
      "DLT",
      "DLN",
      "XYT",
      "XYN",
      "XXT",
      "XXN",
      "XAT",
      "XAN",
      "YYT",
      "YYN",
      "YAT",
      "YAN",
      "ZZT",
      "ZZN",
      "ZAT",
      "ZAN",
      "RNT",
      "RNN",
      "ART",
      "ARN",
      "UVT",
      "UVN",
      "UUT",
      "UUN",
      "VVT",
      "VVN",
      "WWT",
      "WWN",
      "AUT",
      "AUN",
      "RUT",
      "RUN",
      "IDT",
      "IDN",
      "VIT",
      "VIN",
      "AST",
      "ASN",
      "MST",
      "MSN",
      "ITH",
      "IHN",
      "RST",
      "RSN",
      "SET",
      "SEN",
      "IET",
      "IEN",
      "AET",
      "AEN",
      "SLT",
      "SLN",
      "SRT",
      "SRN",
      "SMT",
      "SMN",
      "SHT",
      "SHN",
    };

    /**
     * These are the three letter codes for the types of products that
     * are considered source products.
     */
    protected static String[] sourceTypes = {
      "EFF",
      "FFL",
      "ESF",
      "SFL",
      "EDN",
      "DNL",
      "EDK",
      "DKL",
      "ERP",
      "ERL"
    };

    
    //////////////////////////////////////////////////////////////////////////
    //
	//////////////////////////////////////////////////////////////////////////
    /**
     * Creates and returns a PhxImageFileFinder object.  Assumes the directory
     * is the top level directory, not a sub directory.
     *
     * @param root the top level directory for which to find Phoenix images.
     * @throws FileFinderException
     */
    public PhxImageFileFinder(String root) throws FileFinderException
    {
        super(root);
        
        _productNamespace = "PHX";
        
        // Only the property's presence is tested, so any value selects the transposed scheme.
        if(System.getProperty("phx.eye.filter.transpose") != null)
        {
            // Must be set before getEdrRegex is called below and before the helpers that receive
            // this object are built.
            _eyeAndFilterTransposed = true;
            System.out.println("Phoenix file finder using transposed eye/filter filename");
        }

        // The comparator, group identifier and UI context receive a reference to this object while
        // it is still being constructed.
        _comparator = new PhxImageComparator(this);
        
        // Try to create the pattern for identifying the EDRs at least once.
        String edrRegex = getEdrRegex();
        // Compiled once here. Overrides of getEdrRegex run during this constructor, before any
        // subclass field initialisers.
        _edrPattern = Pattern.compile(edrRegex);
        
        _groupIdentifier = new PhxTieredGroupIdentifier(this);
        _instrumentInfo = new PhxSpecInstrumentInfo();
        _uiContext = new PhxUiContext(this);
        _resultWrapper = new EyeSizeResultWrapper();
    }

    
    /**
     * Will return one of the defined static EDR_REGEX* constants that
     * match the naming scheme being used.  This provides the controlled
     * switching between filename schemes.
     */
    protected String getEdrRegex()
    {
        // The default (current) filename scheme...
        String regex = EDR_REGEX;
        if(_eyeAndFilterTransposed)
        {
            regex = EDR_REGEX_EYE_FILT_TRANSPOSE;
        }
        return regex;
    }

    /**
	 * Create a pattern to match the rdr files using the identifier information
	 * directly from the edr filename.
     * @param filename the edr filename from which to create rdr pattern.
     */
	protected Pattern createRdrPattern(String filename)
	{
	    return this.createRdrPattern(filename, true);
	}
		
	/**
	 * Create a pattern to match the rdr files using the identifier information
	 * directly from the edr filename.
     * @param filename the edr filename from which to create rdr pattern.
     * @param matchEye whether the eye of the edr filename must also match.
	 */
	protected Pattern createRdrPattern(String filename, boolean matchEye)
	{
        String regexStr = getRegex(filename, matchEye);
        Pattern pat = Pattern.compile(regexStr);
        return pat;
	}
	
	public String getRegex(String filename, boolean matchEye)
	{
	    // Work with the file name only.
	    filename = extractFilename(filename);
	    
        // 31 is the full length of a name matching the EDR regex: 27 characters, a separator and a
        // three-letter extension. The fixed substring positions below rely on this.
        if (filename.length() < 31)
        {
            throw new IllegalArgumentException(
                "PhxImageFileFinder::createRdrPattern(): "
              + "File name is not of the write format.  "
              + "Cannot continue.");
        }
        
        String typeWildcard = "\\p{Alpha}{3}";
        String eyeWildcard = "\\p{Alpha}";
        String whoWildcard = "\\p{Alpha}";
        String versionWildcard = "\\p{Alnum}";
        String sclkWildcard = "\\p{Digit}{9}";
        String extensionWildcard = "((VIC)|(IMG)|(vic)|(img))";
        
        // Layout by index: 0-4 kept, 5-7 product type (wildcarded), 8-16 sclk, 17-22 kept, 23-24
        // eye and filter, 25 and 26 wildcarded, 27 separator, 28-30 extension.
        String part_1 = filename.substring(0,5);
        String part_2 = filename.substring(8,17);
        String part_3 = filename.substring(17,23);
        String part_4 = null;
        if(matchEye)
        {
            part_4 = filename.substring(23,25);
        }
        else
        {
            // Only the eye character is freed. The filter at index 24 must still match.
            part_4 = eyeWildcard + filename.substring(24,25);
            if(_eyeAndFilterTransposed)
            {
                // In the transposed naming scheme the filter number
                // precedes the eye letter.
                part_4 = filename.substring(23,24) + eyeWildcard;
            }
        }
        
        String patStr = part_1 
                + typeWildcard 
                + part_2
                + part_3
                + part_4
                + whoWildcard
                + versionWildcard
                + "."
                + extensionWildcard;

        return patStr;
    }

	protected List grabMatchingRdrs(String directory, String filename)
	throws FileFinderException
	{
	    // The pattern built here requires the eye to match as well.
	    return grabMatchingRdr(directory, createRdrPattern(filename));
	}
	
	/**
	 * Searches for files with names that match the given pattern in 
	 * the given directory.
     * @param pattern the pattern for which to grab the rdr files.
     */
	protected List grabMatchingRdr(String directory, Pattern pattern)
	throws FileFinderException
	{
		List<String> paths = new Vector<String>();
		String[] contents = null;
		
		// Build file objects from strings.		
        File dir = new File(directory).getAbsoluteFile();
        // One matcher is reused for every entry through reset.
        Matcher matcher = pattern.matcher("");
		       
	    if(!dir.canRead())
	    {
	        throw new FileFinderException("Directory '"
	            + directory
	            + "' does not exist or is not readable.",
		        -3011);
	    }
	    
	    // Grab the file listing.		    
		contents = dir.list();
 
		// Test each file name against the criteria.
		// If we have a match add it to the vector.
	    for (int i = 0; i < contents.length; i++)
	    {
	        String filename = contents[i];
	        
			matcher.reset(filename);
			
			if (matcher.matches())
			{
	            // Paths are built from the directory string as given, not the absolute form used
	            // for the readability check.
	            paths.add(directory + File.separator + filename);
			}
	    }
	    
	    // Older versions are dropped. The list returned is this same Vector, now sorted.
	    return extractLatestProducts(paths);
	}
	    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#isThumbnail(java.lang.String)
     */
    public boolean isThumbnail(String imgFile)
    {
        return isThumbnailType
            (extractImageType(imgFile, (short) 1));
    }

    /**
     * Mission rules for determining if it is a nominal product
     */
    public boolean isNominal(String imgFile)
    {
        return isTypeNominal
            (extractImageType(imgFile, (short) 1));
    }

    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#isThumbnailType(java.lang.String)
     */
    public boolean isThumbnailType(String type)
    {
        type = type.toUpperCase();
        if( type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN") )
        {
            return false;
        }
        // Apart from the EDN and INN exceptions above, the decision rests on the last letter
        // alone: any type ending in T or N is a thumbnail.
        if( type.endsWith("T") || type.endsWith("N") )
        {
            return true;
        }
        // ETH and ITH end in H, so the suffix rule above misses them.
        if( type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ITH") )
        {
            return true;
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#getInstruments()
     */
    public String[] getInstrumentTypes()
    {
        return _instrumentInfo.getInstrumentCategories();
    }
    
    public String[] getRdrTypes()
    {
        String[] rdr = 
        {
            "rad",
            "disp",
            "xyz",
            "range",
            "reach",
            "normal",
            "rough"
        };
        return rdr;
    }
    
    public String[] getCameraEyeTypes()
    {
        // A new array is built on each call, so callers may modify it.
        String[] eyes =
        {
          EYE_ID_LEFT, // 0
          EYE_ID_RIGHT, // 1
          EYE_ID_ANAGLYPH, // 2
          EYE_ID_MONO, // 3
          EYE_ID_NONE  // 4
        };
        return eyes;
    }
    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#extractImageType(java.lang.String, int)
     */
    public String extractImageType(String imgPath, short type)
    {
        String filename = extractFilename(imgPath);
        
        // Throws IllegalArgumentException, so isThumbnail, isNominal and isStereoPair also throw
        // on badly formatted names.
        if(!isProductNameFormatted(filename))
        {
            throw new IllegalArgumentException(
                "PhxImageFileFinder::extractImageType(): "
                + "Filename '"
                + filename
                + "' is not formatted correctly.");
        }
        
        // Characters 5-7 hold the three-letter product type. The result is upper-cased so it
        // compares directly with the upper-case codes.
        String typeValue = filename.substring(5, 8);
        
        return typeValue.toUpperCase();
    }

    public int extractEyeType(String imgPath, short type)
    {
        String filename = extractFilename(imgPath);
        
        if(!isProductNameFormatted(filename))
        {
            throw new IllegalArgumentException(
                "PhxImageFileFinder::extractEyeType(): "
                + "Filename '"
                + filename
                + "' is not formatted correctly.");
        }
        // Index 23 holds the eye in the default scheme and index 24 in the transposed one.
        // getRegex and the regex constants use the same positions.
        String eyeStr = filename.substring(23, 24);
        if(_eyeAndFilterTransposed)
        {
            eyeStr = filename.substring(24, 25);
        }
        
        int eyeType = translateEyeStringToType(eyeStr);
        return eyeType;
    }
    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#formatSol(int)
     */
    public String formatSol(int sol)
    {
        // Special value for a sol that is not available.
        if(sol == Integer.MIN_VALUE)
        {
            return "N/A";
        }
        
        // Special value for an unknown sol.
        if(sol == -1)
        {
            return SOL_UNKNOWN;
        }
        
        if(_solFormatter == null)
        {
            // Created on first use and reused afterwards.
            _solFormatter = new DecimalFormat("000");
        }
            
        // Pads to at least three digits without truncating: 7 gives "007", 1234 gives "1234", and
        // -5 gives "-005".
        String formattedSol = _solFormatter.format(sol);
        return formattedSol.toUpperCase();
    }
    
    /**
     * Extracts the latest products from a list of paths specifically for
     * PHX file naming schemes.  This locates any products that are
     * all of the same type and parameters except the version character
     * and eliminates the older products from the list.
     * @param paths the list of products paths represented by
     * Strings.
     * @return list the reduced list of products paths.
     */
    protected List extractLatestProducts(List<String> paths)
    {
        // Invariant: preIndex is always curIndex - 1. Removing the older entry at preIndex shifts
        // the list left, so curIndex then already names the next unchecked path and preIndex names
        // the survivor.
        int curIndex = 1;
        int preIndex = 0;
        boolean done = false;
        String curPath = null;
        String prePath = null;
        Pattern pattern = null;
        Matcher matcher = null;
        
        // Sort the paths so that versions of the same product are
        // adjacent in the list.
        Collections.sort(paths);
        
        // Fewer than two products?  Nothing to reduce.
        if(paths.size() < 2)
        {
            // The list has already been sorted in place even when it is returned here.
            return paths;
        }
        
        // The list was sorted in place, the caller's list included. Versions of one product differ
        // only at index 26, so ascending order puts the greater version character last, e.g.
        // "...1.IMG" before "...2.IMG", and digits before letters. The last of each run is the one
        // kept.
        while(!done)
        {
            curPath = extractFilename((String)paths.get(curIndex));
            prePath = extractFilename((String)paths.get(preIndex));
            
            // The current filename with only the version character at index 26 widened to any
            // alphanumeric. The extension stays literal, so IMG and VIC copies of one product are
            // both kept. Names shorter than 27 characters throw StringIndexOutOfBoundsException.
            pattern = Pattern.compile(
                curPath.substring(0,26)
              + "\\p{Alnum}"
              + curPath.substring(27));
            
            matcher = pattern.matcher(prePath);
            
            // If the pattern matches the preIndex's product
            // then remove that, since the curIndex product is a
            // newer product (don't advance the preIndex marker).
            // Otherwise, the preIndex marker will also have to
            // advance, since the previous product was not an old
            // version of the current product.
            if(matcher.matches())
            {
                // The preceding entry is an older version of the current one. Drop it and keep
                // comparing against the current product, which now sits at preIndex.
                paths.remove(preIndex);
            }
            else
            {
                preIndex = curIndex;
                curIndex++;
            }
            
            // The list shrinks on removal, so the end test uses the current size.
            if(curIndex >= paths.size())
            {
                // Curindex is past the end of the list, so
                // we're done.
                done = true;
            }
        }
        return paths;
    }

    /**
     * Mission rules for determining if it is a nominal product
     */
    public boolean isTypeNominal(String type)
    {
        type = type.toUpperCase();
        // EDN and IDN end in N yet count as nominal, so they are checked before the suffix rule.
        if( type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("IDN") )
        {
            return true;
        }
        
        // Types ending in L or N are not nominal. Everything else, thumbnails ending in T
        // included, is nominal.
        if( type.endsWith("L") || type.endsWith("l") ||
          type.endsWith("N") || type.endsWith("n") )
        {
            return false;
        }
        return true;    
    }

    /**
     * Mission rules for determining if it is a source type product
     */
    public boolean isTypeSource(String type)
    {
        type = type.toUpperCase();
        
        for(int i=0; i<sourceTypes.length; i++)
        {
            if(type.equalsIgnoreCase(sourceTypes[i]))
            {
                return true;
            }
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#getEdrThumbnail(java.lang.String, java.util.List)
     */
    public String getEdrThumbnail(String edrPath, List searchList)
    {
        File file = new File(edrPath);
        // Returns null when the EDR itself is missing, even if a thumbnail exists.
        if (!file.exists())
            return null;
        
        String thumbPath = file.getAbsolutePath();
        
        // The last 23 characters are shared with the thumbnail name.
        int index = thumbPath.length() - 23;
        // For a 31-character name, the last 23 characters start at the sclk (index 8). The prefix
        // below ends before index 5, so only the product type at 5-7 is replaced. Paths shorter
        // than 26 characters throw.
        String suffix = thumbPath.substring(index);
        
        // Drop the three letters which identify the product type.
        index -= 3;
        String prefix = thumbPath.substring(0, index);

        thumbPath = prefix + "ETH" + suffix;
        file = new File(thumbPath);
        if (file.canRead())
            return file.getAbsolutePath();
        
        // Only the type code's case is varied. The rest of the name keeps the EDR's case.
        thumbPath = prefix + "eth" + suffix;  // might be case issues too
        file = new File(thumbPath);
        if (file.canRead())
            return file.getAbsolutePath();

        return null;
    }
    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#isStereoPair(java.lang.String, java.lang.String)
     */
    public boolean isStereoPair(String left, String right)
    {
        boolean isStereo = false;

        String leftType = extractImageType(left, (short) 1);
        String rightType = extractImageType(right, (short) 1);
        
        String leftInstr = extractInstrument(left, (short) 1);
        String rightInstr = extractInstrument(right, (short) 1);
        
        // Argument order matters: with left and right swapped the eye test fails.
        int leftEye = extractEyeType(left, (short) 1);
        int rightEye = extractEyeType(right, (short) 1);
        
        int leftProjection = extractProjectionType(left);
        int rightProjection = extractProjectionType(right);
        
        // getGroupId returns null for non-SSI instruments, so such images are never a stereo pair.
        String leftId = getGroupId(left);
        String rightId = getGroupId(right);
        
        // Left eye is 1, right eye is 2.
        isStereo = leftType.equals(rightType)
          && leftInstr.equals(rightInstr)
          && leftId != null && leftId.equals(rightId)
          && leftEye == 1
          && rightEye == 2;
        
        return isStereo;
    }

    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#getGroupId(java.lang.String)
     */
    public String getGroupId(String imagePath)
    {
        String instrument = extractInstrument(imagePath, (short) 0);
        // The comparison ignores case. For any other instrument, or a null one, there is no group
        // id.
        if(instrument != null
          && instrument.equalsIgnoreCase("ssi"))
        {
            return super.getGroupId(imagePath);
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#extractVersion(java.lang.String, int)
     */
    public String extractVersion(String imgPath, short type)
    {
        String filename = extractFilename(imgPath);
        
        // Returns null rather than throwing for a badly formatted name. Otherwise the result is
        // the version character at index 26.
        if(!isProductNameFormatted(filename))
        {
            return null;
        }

        // Extract the version character.
        return new StringBuilder(String.valueOf(filename.charAt(26))).toString();
    } 
    
    public boolean isProductNameFormatted(String imagePath)
    {
        String filename = extractFilename(imagePath);
        
        // Uses the regex of the active naming scheme, so a name in the other scheme is rejected.
        // The regex is compiled again on every call.
        if(filename != null && filename.matches(getEdrRegex()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#extractSclk(java.lang.String)
     */
    public String extractSclk(String imagePath)
    {
        // Returns null instead of throwing. Otherwise the result is the nine digits at indices
        // 8-16.
        if(!isProductNameFormatted(imagePath))
        {
            return null;
        }
        
        // Take the sclk from the filename.
        String filename = extractFilename(imagePath);
        String sclk = filename.substring(8, 17);
        return sclk;
    }

    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#sortImageList(java.util.List)
     */
    protected void sortImageList(List rdrList)
    {
        Collections.sort(rdrList, _comparator);
    }
    
    /**
     * Extract the instrument ID of the product.
     * @param imgPath the pathname of the image that contains the mission
     * instrument identifier.
     * @return returns the first character of the filename.
     * @throws IllegalArgumentException the filename is not formatted
     * correctly.
     */
    public String extractInstrumentId(String imgPath)
    {
        String filename = extractFilename(imgPath);
        
        if(!isProductNameFormatted(filename))
        {
            throw new IllegalArgumentException(
              "PhxImageFileFinder::extractInstrument(): "
              + "Filename '"
              + filename
              + "' is not formatted correctly.");
        }
        // The leading upper-case letter of the name.
        String instrValue = filename.substring(0, 1);
        
        return instrValue;
    }

    /**
     * Given an image path, this function determines what type of geometry
     * data must be used to provided accurate geometry information.
     * 
     * @param imagePath the path to the image to analyze.
     */
    public int extractGeometryType(String imagePath)
    {
        int geoType = -1;

        String type = extractImageType(imagePath, (short) 1);
        
        // Same partition as isTypeNominal: nominal types get geometry 0 and the rest get 1. These
        // match the values listed in getGeometryTypes.
        if( type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("IDN") )
        {
            geoType = 0;
        }
        
        else if( type.endsWith("L") || type.endsWith("l") ||
            type.endsWith("N") || type.endsWith("n") )
        {
            geoType = 1;
        }
        else
        {
            geoType = 0;
        }
        
        return geoType;
    }

    /**
     * Given an image path, this function determines what type of size info
     * must be used to provided accurate geometry information.
     * 
     * @param imagePath the path to the image to analyze.
     */
    public int extractSizeType(String imagePath)
    {
        // Thumbnails => 1  ---  everything else => 0
        int sizeType = 0;

        String type = extractImageType(imagePath, (short) 1);

      // Gives the same answer as isThumbnailType: 1 for thumbnails, 0 otherwise.
      if( type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN") )
      {
          sizeType = 0;
      }

      else if( type.endsWith("T") || type.endsWith("N") )
      {
          sizeType = 1;
      }
      
      // Runs even when an earlier branch matched, so it decides ETH and ITH.
      if( type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ITH") )
      {
          sizeType = 1;
      }

      return sizeType;
    }
    
    /**
     * Return interface information for the UI.
     */
    public MissionSpecUiContext getUIContext()
    {
        return _uiContext;
    }
    
    /**
     * Return the object that will wrap the search results.
     */
    public MissionResultWrapper getResultWrapper()
    {
        return _resultWrapper;
    }

    /**
     * Returns the MissionSpecInstrumentInfo instance.
     */
    public MissionSpecInstrumentInfo getInstrumentInfo()
    {
        return _instrumentInfo;
    }
    
    /**
     * Expected list of supportable image projections.
     * 
     * @return if no projection, returns an empty array, otherwise it returns
     * the list of supported types.
     */
    public int[] getProjectionTypes()
    {
        // Phx doesn't use projections.
        final int[] projections =
        {
          // An empty array like this will indicate no projection is
          // necessary.
        };
        // An empty array means no projection is needed.
        return projections;
    }
    
    /**
     * Expected list of supportable image geometry types.
     * 
     * @return if no geometry, returns an array with only a <code>zero
     * </code> value, otherwise it returns the list of supported types.
     */
    public int[] getGeometryTypes()
    {
        final int[] geometries =
        {
            0, // No geometry
            1
        };
        return geometries;
    }



}
