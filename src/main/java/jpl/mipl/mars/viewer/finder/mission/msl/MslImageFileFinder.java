package jpl.mipl.mars.viewer.finder.mission.msl;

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
import jpl.mipl.mars.viewer.finder.util.EyeSizeMeshResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

public abstract class MslImageFileFinder extends AbstractMarsImageFileFinder {

    private final String className_ = "MslImageFileFinder";

    protected Pattern  _edrPattern__ = null;
    
    protected Map _geoemtryGroupMap = null;

    MissionSpecUiContext _uiContext = null;
    
    MissionResultWrapper _resultWrapper = null;

    /**
     * These are the instrument eye types
     */
    public static final String EYE_ID_LEFT      = "L";
    public static final String EYE_ID_RIGHT     = "R";
	public static final String EYE_ID_STEREO    = "S";
	public static final String EYE_ID_ANAGLYPH  = "A";
    public static final String EYE_ID_NONE      = "N";
    public static final String EYE_ID_MONO      = "M";
    

    /**
     * Sol limit and the marker for an unknown sol
     */
    public static final int SOL_MAX     = 99999;
    public static final String SOL_UNKNOWN = "UNK";

    /**
     * this is a default special flag value
     */
    public static final String DEFAULT_SPECIAL_FLAG = "_";

    /**
     * This regular expression representation is used to include all MSL image file
     * extensions in regular expressions.
     */
    public static final String EXTENSION_REGEX_V1 = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg))";
    public static final String EXTENSION_REGEX_V2 = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png))";
    public static final String EXTENSION_REGEX_V2_IV = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(iv)|(IV))";
    public static final String EXTENSION_REGEX_V3 = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(iv)|(IV))";




    /**
     * This represents the EDR filename without its extension
     */
	public static final String EDR_REGEX_ROOT = "[A-Z]{2}\\p{Alnum}\\w\\p{Alnum}{9}[A-Z]{3}\\w[A-Z]\\w{7}\\w{9}[A-Z]\\w.";
	
    /**
     * This represents EDR pattern matching, including the filename extension.
     */
	protected String instanceEdrExtensionRegex = null;
    protected String instanceEdrRegex = null;
    protected Pattern instanceEdrPattern = null;

	
    protected static String[] sourceTypes = { "EDR", "LIN", "BAY", "ILC", "ILP", "RAD", "RAS", "RAF", "RIE", "RIF", "IOI", "IOF", "ILT", "EDM", 
        "EVD", "EZS", "ERD"};

	
	
	/**
	 * @param root
	 * @throws FileFinderException
	 */
	public MslImageFileFinder(String root) throws FileFinderException {
	    super(root);
		_productNamespace = "MSL";

		_comparator = new MslImageComparator(this);
		_groupIdentifier = new MslGroupIdentifier(this);
		_instrumentInfo = new MslSpecInstrumentInfo();
		initGeometryGroupMap();
        _uiContext = new MslUiContext(this);
        _resultWrapper = new EyeSizeMeshResultWrapper();
        _underlySelector = new MslUnderlySelector(this);
	}

	public String getEdrRegex() {
        if(instanceEdrRegex == null) {
    	    String extensionRegex = getEdrExtensionRegex();
    	    instanceEdrRegex = EDR_REGEX_ROOT + extensionRegex;
	    }

	    return(instanceEdrRegex);
	}
   
	/**
	 * Retrieves the extension regex for the EDR image filename.
	 * @return String
	 */
	protected String getEdrExtensionRegex() {
	    //inject System property "miv.msl.force.include.meshes=true" to have it work
	    
	    if(instanceEdrExtensionRegex == null) {
    	    boolean iHandleMeshes = false;
    	    
    	    //if the filefinder was configured with a meshFramework, then handle meshes
    	    iHandleMeshes = this._meshFramework == null ? false : this._meshFramework.isEnabled();
    	    
    	    String propVal = System.getProperty("miv.msl.force.include.meshes");
    	    if(propVal != null) {
    	        boolean includeMeshesNoMatterWhat = false;
    	        includeMeshesNoMatterWhat = Boolean.parseBoolean(propVal);
    	        if(includeMeshesNoMatterWhat) {
    	            iHandleMeshes = true;
    	        }
    	    }
    	    
    	    String extensionRegex = iHandleMeshes ? EXTENSION_REGEX_V3 : EXTENSION_REGEX_V2;
    	    
    	    instanceEdrExtensionRegex = extensionRegex;
	    }
	    
	    return(instanceEdrExtensionRegex);

	}
    
	/**
	 * Retrieves the pattern matcher for the EDR image filename.
	 * @return Pattern
	 */
	protected Pattern getEdrPattern() {

        if(instanceEdrPattern == null) {
            String edrRegex = getEdrRegex();
            instanceEdrPattern = Pattern.compile(edrRegex);
        }

        return(instanceEdrPattern);
    }
	
	protected Pattern createRdrPattern(String filename) {
		return createRdrPattern(filename, true);
	}
	
    /**
     * Creates a pattern matching for RDR for the input filename
     * 
     * @param filename
     * @param matchEye 
     * @return
     */
	protected Pattern createRdrPattern(String filename, boolean matchEye) {
		String regexStr = getRegex(filename, matchEye);
		return Pattern.compile(regexStr);

	}
	
	@Override
	public String getRegex(String filename, boolean matchEye) {
    	String part_1 = null;
        String part_2 = null;
        String part_3 = null;
        
		filename = extractFilename(filename);
		if (!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException(className_
					+ "::createRdrPattern(): File name "
					+ "is not of the correct format.  Cannot continue.");
		}

		String instrumentCat = extractInstrumentCategory(filename);
		boolean isInstrumentStereo = _instrumentInfo
				.isCategoryStereo(instrumentCat);
		boolean startsWithDifferentLetter = (instrumentCat == "mhli");

		String configWildcard = "\\p{Alnum}";
		String specWildcard = "\\w";
		String typeWildcard = "\\p{Alpha}{3}";
		String geomWildcard = "\\w";
		String sampleWildcard = "[FSDTBY]";
		String eyeWildcard = "[LRASG]";
		String stereoWildcard = "[?ASG]";
		String whoWildcard = "\\p{Alpha}";
		String versionWildcard = "\\w";
		String extensionWildcard = getEdrExtensionRegex();
		
		String geo = extractGeometry(filename);
		String geoList = combineGeometryGroup(geo);
		geomWildcard = "[" + geoList + "]";
		
		boolean preserveEye = (matchEye || !isInstrumentStereo)
				&& !startsWithDifferentLetter;
		

		if (!isInstrumentStereo) {
			part_1 = filename.substring(0, 2);
		} else {
			if (startsWithDifferentLetter) {
				part_1 = "((MH)|(HG)|(HA)|(HS))";
			}

			else if (matchEye) {
			    String myStereoWildcard = stereoWildcard.replace('?', filename.charAt(1));
				part_1 = filename.substring(0, 1);
				part_1 += myStereoWildcard;
			} 
			
			else {
				// change stereo eye to wildcard character so that
				// it will match pan and hazcam stereo images
				// recalling, pan is S and hazcam is ASG
				part_1 = filename.substring(0, 1);
				part_1 += eyeWildcard;
			}
		}

		part_2 = filename.substring(4, 13);
		part_3 = filename.substring(17, 34);

		/**
		 * Create the pattern, ending with the file extension.
		 */
		StringBuffer buffer = new StringBuffer();
		buffer.append(part_1).append(configWildcard).append(specWildcard)
				  .append(part_2).append(typeWildcard).append(geomWildcard)
				  .append(part_3).append(whoWildcard).append(versionWildcard)
				  .append(".").append(extensionWildcard);

		return buffer.toString();
	}
	
    /**
     * Method createRdrVersionPattern
     *
     * @param   filename                    
     *
     * @return  Pattern
     *
     */
    protected Pattern createRdrVersionPattern( String filename)
    {

        String    versionWildcard = "\\w";
        String    patStr          = null;

        filename = extractFilename(filename);
        if (! isProductNameFormatted(filename))
        {
            throw new IllegalArgumentException(
                className_ + "::createRdrPattern(): File name " +
                    "is not of the correct format.  Cannot continue.  Name: "  + filename);

        }

        String part_1        = filename.substring(0, 35);
        String part_2        = filename.substring(36);
        
        patStr = part_1 + versionWildcard + part_2;

        return  Pattern.compile(patStr);

    }  // end method createRdrVersionPattern
	
	protected boolean isInstrumentStereo(String instrument) {
		String cat = _instrumentInfo.getInstrumentCategory(instrument);
		return (_instrumentInfo.isCategoryStereo(cat));
	}
	
	
    protected List grabMatchingRdrs(String directory, String filename)
            throws FileFinderException {

        return grabMatchingRdr(directory, createRdrPattern(filename));
    }
	
    /**
     * Retrieves a list containing the best versions of all matching RDRs
     * located within the specified directory.  The resulting list contains
     * file paths as string objects.
     * 
     * @param directory        Parent directory to search
     * @param pattern          Pattern the RDR filenames must match
     * @return List
     */
    protected List grabMatchingRdr(String directory, Pattern pattern) 
        throws FileFinderException { 

        List paths = new Vector();
        String[] contents = null;
        File dir = new File(directory);
		    dir = dir.getAbsoluteFile();  // not canonical .. "a/.." not resolved
        Matcher matcher = pattern.matcher("");
        List matchList = null;

        String regex = pattern.pattern();

        if(!dir.canRead()) {
	        throw new FileFinderException("Directory '" + directory + "' does not exist or is not readable.", -3011);         
        }
        else {
            matchList = _directorySearcher.searchRegex(dir, regex);
        	    
        	Iterator it = matchList.iterator(); 
        	while(it.hasNext()) {
        		String filename = (String)it.next();
        		String curPath = directory+File.separator+filename;
        		curPath = removeRedundantSlashes(curPath);
        		paths.add(curPath);
			}
        }
        
        List bestRdrs = getBestRdrs(paths);
        
        return (bestRdrs);
    }
    

	@Override
    public boolean isThumbnail(String imgFile) {
        String sample = extractSample(imgFile);
        boolean isThumb = sample.equalsIgnoreCase("T") || sample.equalsIgnoreCase("Y");
        return(isThumb);
    }

    @Override
    public boolean isNominal(String imgFile) {
    	String geo = extractGeometry(imgFile);
    	boolean isNom = false;
    	if (geo.equals("_")) {
    		isNom = true;
    	} else {
    		try {
    			Integer.parseInt(geo);
    			isNom = true;
    		} catch (NumberFormatException nfEx) {
    			isNom = false;
    		}
    	}
    	
    	return isNom;
    }

	@Override
    public boolean isThumbnailType(String type) {
    	// technically, type is not persent int these
    	// filenames..
    	// this filefinder stores type as part of geometry
        return(false);
    }

    @Override
    public String[] getInstrumentTypes() {
    	return _instrumentInfo.getInstrumentCategories();
    }
    
    @Override
    public String[] getRdrTypes() {
        return new String[] {"rad","disp","xyz","range","reach","normal","rough"};
    }
    

    @Override
    public String[] getCameraEyeTypes() {
    	return new String[]{"L","R", "M", "S", "A", "N"};
    }

    @Override
    public String extractImageType(String imgPath, short type) {
    	String filename = extractFilename(imgPath);
    	
        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException(className_ + "::extractImageType(): Filename '"
                + filename + "' is not formatted correctly.");
        }
        
        String typeValue = filename.substring(13, 16).toUpperCase();
        return(typeValue);
    }
    
    @Override
	public int extractEyeType(String imgPath, short type) {
		int eyeId = 0;
		
        String filename = extractFilename(imgPath);
        if(!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException(className_ + "::extractEyeType(): Filename '"
                    + filename + "' is not formatted correctly.");
        }
        
        String eyeValue = EYE_ID_NONE;
        String cat = extractInstrumentCategory(imgPath);
        
        // eye id depends on camera category
        // for instance, stereo - second char,
        // mono - no eye
        if (cat != null) {
	        if (_instrumentInfo.isCategoryStereo(cat)) {
	        	// stereo instrument, where second char is eye id
	        	eyeValue = filename.substring(1, 2);
	        	eyeId = translateEyeStringToType(eyeValue);
	        } else if (cat.equals("mhli")) {
	        	// mhli names starting with H carry an eye id,
	        	// anything else is treated as mono
	        	if (filename.startsWith("H")) {
	        		eyeValue = filename.substring(1, 2);
	        		eyeId = translateEyeStringToType(eyeValue);
	        	} else {
	        		eyeId = 5;
	        	}
	        } else {
	        	// mono sensors have no eye
	        	eyeId = 5;
	        }         
        }
        
        return eyeId;
	}
    
    
    /**
     * Identifies redundant EDR image files in a list and removes
     * all except for the best version.
     * 
     * @param paths    List of EDR file paths
     * 
     * @return List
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
        
        if (paths.size() < 2) {
            return paths;
        }
        
        while (!done) {

            curPath = extractFilename((String) paths.get(curIndex));
            prePath = extractFilename((String) paths.get(preIndex));

            pattern = createRdrVersionPattern(curPath);
            matcher = pattern.matcher(prePath);
            if (matcher.matches()) {
                 paths.remove(preIndex);

            }
            else {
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
     * Identifies redundant EDR image files in a list and removes
     * all except for the best version.
     * 
     * @param paths    List of EDR file paths
     * 
     * @return List
     */
    protected List getBestRdrs(List paths) {
        int curIndex = 1;
        int preIndex = 0;
        boolean done = false;
        String curPath = null;
        String prePath = null;
        Pattern pattern = null;
        Matcher matcher = null;

        Map<String, List<String>> versionMap = new Hashtable<String, List<String>>();
        //build map to deal with redundants
        for(int i = 0; i < paths.size(); i++) {
        	String filepath = paths.get(i).toString();
        	String filename = extractFilename(filepath);
        	pattern = createRdrVersionPattern(filename);
        	String patString = pattern.pattern();
        	
        	List<String> list = null;
        	if(versionMap.containsKey(patString)) {
        		list = versionMap.get(patString);
        	}
        	else {
        		list = new ArrayList<String>();
        		versionMap.put(patString, list);
        	}
        	
        	if(!list.contains(filepath)) {
        		list.add(filepath);
        	}
        }

        List<String> bestPaths = new ArrayList<String>();
        Iterator<String> patIt = versionMap.keySet().iterator();
        while(patIt.hasNext()) {
        	String patStr = (String)patIt.next();
        	List<String> entries = (List<String>)versionMap.get(patStr);
        	int listSize = entries.size();
        	if(listSize > 1) {
        		Collections.sort(entries, _comparator);
        	}
        	
        	bestPaths.add(entries.get(listSize-1));
        }
        
        Collections.sort(bestPaths, _comparator);

        return bestPaths;

    }
    
    @Override
    public boolean isTypeNominal(String type) {
        return false;
    }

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
    
    @Override
	public String getEdrThumbnail(String edrPath, List searchList) {
    	File edrFile = new File(edrPath);
    	if(!edrFile.exists()) {
    		return(null);
    	}

    	String fullEdrPath = edrFile.getAbsolutePath();
    	File parentDir = edrFile.getParentFile();
    	
    	/**
    	 * get version
    	 */
    	int index = fullEdrPath.length()-22;
    	String suffix = fullEdrPath.substring(index);
    	index -= 1;
    	String prefix = fullEdrPath.substring(0, index);
    	String thumbPath = prefix + "T" + suffix;

    	Pattern pattern = createRdrVersionPattern(thumbPath);
    	PatternFileFilter filter = new PatternFileFilter(pattern);
    	File[] files = parentDir.listFiles(filter);
    	if(files == null || files.length == 0) {
    		thumbPath = prefix + "Y" + suffix;
        	pattern = createRdrVersionPattern(thumbPath);
        	filter = new PatternFileFilter(pattern);
        	files = parentDir.listFiles(filter);
        	if(files == null || files.length == 0) {
        		return(null);
        	}
    	}
    	
    	List<File> fileList = new ArrayList<File>();
    	for(File file : files) {
    		fileList.add(file);
    	}
    	
    	
    	int size = fileList.size();
    	if(size > 1) {
    		Collections.sort(fileList);
    	}
    	
    	File bestThumb = fileList.get(size-1);
    	return(bestThumb.getAbsolutePath());
    
    }


    /**
     * Retrieves the EDR product's thumbnail image filename.
     * 
     * @param edrPath     EDR filepath
     * 
     * @return   String
     */
    public String getEdrThumbnailOrig(String edrPath) {
    	File file = new File(edrPath);
    	if(!file.exists()) {
    		return(null);
    	}
    	
    	String fullPath = file.getAbsolutePath();
    	
    	/**
    	 * get version
    	 */
    	int index = fullPath.length()-22;
    	String suffix = fullPath.substring(index);
    	
    	index -= 1;
    	String prefix = fullPath.substring(0, index);
    	/**
    	 * Check for thumbnails
    	 */
    	String thumbPath = prefix+"T"+suffix;
    	file = new File(thumbPath);
    	if(file.canRead()) {
    		return(file.getAbsolutePath());
    	}
    	
    	thumbPath = prefix+"Y"+suffix;
    	file = new File(thumbPath);
    	if(file.canRead()) {
    		return(file.getAbsolutePath());
    	}
    	
    	return(null);
    	
    }
    
    @Override 
    public boolean isStereoPair(String left, String right) {
        boolean isStereo = false;
        
        String leftType = extractImageType(left, (short)1);
        String rightType = extractImageType(right,(short)1);
        
        String leftInstrCat = extractInstrumentCategory(left);
        String rightInstrCat = extractInstrumentCategory(right);

        int leftEye = extractEyeType(left,(short)1);
        int rightEye = extractEyeType(right,(short)1);
        
        String leftId = getGroupId(left);
        String rightId = getGroupId(right);
        
        int leftProj = extractProjectionType(left);
        int rightProj = extractProjectionType(right);
        // if any of the above does not match, cannot be 
        // a stereo pair
        isStereo = 
        	   leftType.equals(rightType) &&
        	   leftInstrCat.equals(rightInstrCat) &&
        	   leftId.equals(rightId) &&
        	   leftProj == rightProj &&
        	   leftEye == 1 &&
        	   rightEye == 2;
        
        return isStereo;
    }
    
    @Override
    public String getGroupId(String imagePath) {
        return(super.getGroupId(imagePath));
    }
       
    /**
     * Retrieves the version character.
     * @return String
     */
    @Override
    public String extractVersion(String imgPath, short type) {
        String filename = extractFilename(imgPath);
     if (!isProductNameFormatted(filename)) {
         return(null);
     }
     return(filename.charAt(35)+"");
    }


    /**
     * Retrieves the geometry string.
     * 
     * @return String
     */
    public String extractGeometry(String imgPath) {
        String filename = extractFilename(imgPath);
     if (!isProductNameFormatted(filename)) {
         return(null);
     }
     return(filename.charAt(16)+"");
    }


    /**
     * Retrieves the sample character for this product.
     * 
     * @return String
     */
    public String extractSample(String imgPath) {
        String filename = extractFilename(imgPath);
     if (!isProductNameFormatted(filename)) {
         return(null);
     }
     return(filename.charAt(17)+"");
    }


    /**
     * Indicates if the product name follows the rules associated with
     * the mission product namespace.
     * 
     * @return boolean
     */
    @Override
    public boolean  isProductNameFormatted(String imagePath) {
    
        boolean matches = false;
        
        String filename = extractFilename(imagePath);
        
        String edrRegex = getEdrRegex();
        
        if((filename == null) || !filename.matches(edrRegex)) {
            matches = false;
        }
        else {
            matches = true;
        }

        return(matches);
    }
    
    /**
     * This method returns the SCLK value from the filename.
     * 
     * @param  imagePath image filename
     * @return SCLK value (String) on success, null on failure.
     */
    @Override
    public String extractSclk(String imagePath) {
        if(!isProductNameFormatted(imagePath)) {
            return(null);
        }

        String filename = extractFilename(imagePath);
        String sclk = filename.substring(4, 13);
        return(sclk);
    }

    /**
     * Transfers duty to {@link #extractExtension(String)}.
     * 
     * @param  imagePath file path
     * @return visualization type value, image type by default
     */
    @Override
    public int extractVisualizationType(String imagePath) {
        if (!isProductNameFormatted(imagePath)) {
            return (0);
        }
        
        int vizType = 0;
        
        String exten = extractExtension(imagePath);
    
        if (exten == null) {
            vizType = 0;
        }
        else if (exten.equalsIgnoreCase("IV")) {
            vizType = 2;
        }
        else {
            vizType = 1;
        }
    
        return (vizType);
    }
    
    /**
     * Retrieves the filename extension from the file path.  In particular
     * the extension of the substring between the last period (.) and the
     * end of the string is returned by this method.
     * 
     * @return String
     */
    public String extractExtension(String imgPath) {
        String filename = extractFilename(imgPath);
        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException(className_
                    + "::extractInstrument(): Filename '" + filename
                    + "' is not formatted correctly.");
        }
    
        int index = filename.lastIndexOf('.');
        if(index == -1 || (index+1) == filename.length()) {
            return(null);
        }
        
        String exten = filename.substring(index+1);
        return(exten);

    }
    
    @Override 
	/**
     * Identifies the instrument which produced the EDR image file.  The
     * first two characters of the filename are returned.
     *
     * @return String
     */
    public String extractInstrumentId(String imgPath) {
		String filename = extractFilename(imgPath);
        if(!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException(className_+ "::extractInstrument(): Filename '"
                   + filename + "' is not formatted correctly.");
        }
        
        String instrValue = filename.substring(0, 2);
        return (instrValue);
    }

    protected void sortImageList(List imgList) {
    	Collections.sort(imgList, _comparator);
    }
   
    protected void initGeometryGroupMap() {
    	_geoemtryGroupMap = new Hashtable();
    	String[][] curGroupArray = new String[11][];
		curGroupArray[0] = new String[]{"_","L","A"};
    	curGroupArray[1] = new String[]{"1","M","B"};
    	curGroupArray[2] = new String[]{"2","N","C"};
    	curGroupArray[3] = new String[]{"3","O","D"};
    	curGroupArray[4] = new String[]{"4","P","E"};
    	curGroupArray[5] = new String[]{"5","Q","F"};
    	curGroupArray[6] = new String[]{"6","R","G"};
    	curGroupArray[7] = new String[]{"7","S","H"};
    	curGroupArray[8] = new String[]{"8","T","I"};
    	curGroupArray[9] = new String[]{"9","U","J"};
    	curGroupArray[10] = new String[]{"0","V","K"};
    	
    	for (int i = 0; i < curGroupArray.length; i++) {
			String[] curArr = curGroupArray[i];
			for (int j = 0; j < curArr.length; j++) {
				String entry = curArr[j];
				_geoemtryGroupMap.put(entry, curArr);
			}
		}
    }
    
    /**
     * retrieves a group of geometry types
     * that are equal. For instance,
     * 'full' 2 channel nav has same sizes as
     * left/right eye pair. So, it fits in the
     * same group.
     * @param geo
     * @return
     */
    protected String[] getGeometryGroup(String geo) {
    	if (geo == null)
    		return null;
    	
    	String[] group = (String[])_geoemtryGroupMap.get(geo);
    	return group;
    }
    
    /**
     * Concatenates all members of the geometry group of geo,
     * for use inside a regex character class.
     * @param geo geometry we wish to use to control what shows up as an overlay
     * @return combined group, for instance, '_' returns '_LA'; empty if geo has no group
     */
    protected String combineGeometryGroup(String geo) {
    	String combined = "";
    	String[] group = getGeometryGroup(geo);
    	
    	if (group != null) {
    		for (int i = 0; i < group.length; i++) {
    			combined += group[i];
			}
    		return combined;
    	} else {
    		return combined;
    	}
    }
    
    @Override 
    /**
     * Return the geometry type of the image, depending on
     * the geometry char.
     * <blockquote><pre>
     * if geometry is '_' or 0-9, return 0
     * if geometry is A-K, return 2
     * if geometry is any other char, return 1
     * </pre></blockquote>
     * @param imagePath
     * @return geometry type of the image
     */
    public int extractGeometryType(String imagePath) {
    	int geoType = -1;
    	String geoStr = extractGeometry(imagePath);
    	
    	if (geoStr.equals("_")) {
    		geoType = 0;
    	} else {
    		char geoChar = geoStr.charAt(0);
    		// if between 0 and 9
    		if (geoChar >= 48 && geoChar <= 57) {
    			geoType = 0;
    		} else if (geoChar >= 65 && geoChar <= 75) {
    			// if between A and K
    			geoType = 2;
    		} else {
    			geoType = 1;
    		}
    	}
    	
    	return geoType;
    }

    
    /**
     *  Transfers call to {@link #extractSample(String)}.
     *  <p>WARNING: extractSample may not return the right thing
     *  for this method.
     */
    @Override
    public int extractSizeType(String imagePath)
    {
        int sizeType = 0;

        String sample = extractSample(imagePath);
        
        if (sample.equalsIgnoreCase("T") || sample.equalsIgnoreCase("Y"))
        {
            sizeType = 1;
        }

        return  sizeType;
    }
    

    @Override
    public String getOverlayId(String imagePath) {
    	String overlayId = super.getOverlayId(imagePath);
    	
    	if (overlayId == null) {
    		return null;
    	}
    	
    	String specialFlag = extractSpecialFlag(imagePath);
    	if (specialFlag != null) {
    		overlayId += "_"+specialFlag;
    	}
    	
    	return(overlayId);
    }
    
    @Override
    public MissionSpecUiContext getUIContext() {
        return _uiContext;
    }

    @Override
    public MissionSpecInstrumentInfo getInstrumentInfo() {
        return _instrumentInfo;
    }

    @Override
    public MissionResultWrapper getResultWrapper() {
        return _resultWrapper;
    }
    
    /**
     * Getter method for "specialFlag"
     */
    public String extractSpecialFlag(String imagePath) {
    	String specialFlag= null;
    	String filename = extractFilename(imagePath);
        if(!isProductNameFormatted(filename)) {
            return(null);
        }
        
        specialFlag = filename.charAt(3)+"";
        
        return specialFlag;
    }
    
    public String extractConfig(String imagePath) {
    	String config = null;
    	String filename = extractFilename(imagePath);
    	if(!isProductNameFormatted(filename)) {
    		return null;
    	}
    	
    	config = filename.charAt(2) + "";
    	
    	return config;
    }

	@Override
	public int[] getProjectionTypes() {
		return new int[0];
	}    
    
    
}
