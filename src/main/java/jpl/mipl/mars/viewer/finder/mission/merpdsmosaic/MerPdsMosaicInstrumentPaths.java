package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MerPdsMosaicInstrumentPaths {

	public static final String NAME_SEPARATOR = "_";
	public static final String CODE_MOSAIC = "om";
	public static final String CODE_HAZCAM = "hazcam";
	public static final String CODE_NAVCAM = "navcam";
	public static final String CODE_MICROI = "mi";
	public static final String CODE_PANCAM = "pancam";
	public static final String NAME_SPIRIT = "spirit";
	public static final String NAME_OPPORTUNITY = "opportunity";
	public static final String PREFIX_SPIRIT = "mer2";
	public static final String PREFIX_OPPORTUNITY = "mer1";
	public static final String NAME_SUFFIX = "0xxx";
	public static final String PATH_PART_DATA = "data";
    
    public static final String[] instruments = {
		CODE_HAZCAM, CODE_MICROI, CODE_NAVCAM, CODE_PANCAM
	};
    
	protected String extractMissionName;
    protected String prefixName;
    protected String suffixName;
    List<String> prefixList;
    List<String> suffixList;
    protected List<String> cachedPaths;
    protected String rootLocation; // top-level PDS directory
    protected static final String REMOTE_SEP = "/";
    protected static final String LOCAL_SEP = File.separator;
    protected String filepathSep = REMOTE_SEP;
    		    
    /**
     * Creates the instrument path set for the given root location.
     * @param rootLocation  The top-level PDS directory or URL.
     */
	public MerPdsMosaicInstrumentPaths(String rootLocation) throws IllegalArgumentException {
		this.rootLocation = rootLocation;
	
		initialize();
	}
	
	protected void initialize() {
		
		// Determine current separator
		filepathSep = REMOTE_SEP;
		try {
			File tmp = new File(rootLocation);
			if (tmp.exists()) {
				filepathSep = LOCAL_SEP;
			}
		} catch (Exception ex) {
			filepathSep = REMOTE_SEP; // presume a remote path
		}
		
		prefixList = new ArrayList<String>();
		suffixList = new ArrayList<String>();
		prefixName = extractPrefix();
		suffixName = extractSuffix();
		if (prefixName != null) {
			prefixList.add(prefixName);
		}
		else { // not specified
			prefixList.add(PREFIX_SPIRIT);
			prefixList.add(PREFIX_OPPORTUNITY);
		}
		if (suffixName != null) {
			suffixList.add(suffixName);
		}
		else { // not specified
			suffixList.add(NAME_SEPARATOR + NAME_SUFFIX);
		}
		initializeCache(); // compute the instrument paths		
	}
	
	
	/**
	 * Compute the instrument paths for every combination of prefix, suffix
	 * and instrument.
	 */
	protected void initializeCache() {
		
		cachedPaths = new ArrayList<String>();
		for (String curPrefix: prefixList) {
			for (String curSuffix: suffixList) {
				for (String instr : instruments) {
					String pathEntry = curPrefix + CODE_MOSAIC + curSuffix;
					String tmpPath = filepathSep + PATH_PART_DATA + filepathSep;
					pathEntry += tmpPath + instr;
					cachedPaths.add(pathEntry);
				}
			}
		}
	}
	
	
	/**
	 * Get the file paths expected to hold the four instrument 
	 * sub-directories for this PDS or local mission tree.
	 * 
	 * @return {@code String} array containing the paths
	 */
	public String[] getInstrumentPaths() {
		String[] pathArray = new String[0];
		pathArray = cachedPaths.toArray(pathArray);
		
		return pathArray;
	}
	
	
	protected String extractPrefix() {	
		String prefix = null;
		
		String missionName = extractMissionName();
		if (missionName != null) {
			if (NAME_SPIRIT.equalsIgnoreCase(missionName)) {
				prefix = PREFIX_SPIRIT;
			}
			else if (NAME_OPPORTUNITY.equalsIgnoreCase(missionName)) {
				prefix = PREFIX_OPPORTUNITY;
			}
		}

		return prefix;
	}
	
	
	protected String extractMissionName() {
		String tmpStr = rootLocation;
		String name = null;
		
		// Strip trailing separators
		int len = tmpStr.length();
		if (len > 2) {
			if (tmpStr.endsWith(filepathSep)) {
				tmpStr = tmpStr.substring(0, len-1);
			}
		}
		
		// loop in case we have more than one trailing separator
		len = tmpStr.length();
		while (len > 2) {
			if (!tmpStr.endsWith(filepathSep)) break;
			tmpStr = tmpStr.substring(0, len-1);
			len = tmpStr.length();
		}
		
		int index = tmpStr.lastIndexOf(filepathSep);
		
		if (index != -1 && index != tmpStr.length()-1) {
			String maybeName = tmpStr.substring(index+1);
			
			if (maybeName != null && !maybeName.isEmpty()) {
				if (maybeName.equalsIgnoreCase(NAME_OPPORTUNITY) ||
				    maybeName.equalsIgnoreCase(NAME_SPIRIT)) {
				    name = maybeName;
				}
			}
		}	
		return name;
	}
	
	
	/**
	 * Get the mission scid (e.g. mer1, mer2) prefix for this instrument path set.
	 * 
	 * @return prefix  E.g. mer1, mer2, or null if not determined
	 */
	protected String getPrefix() {
		return prefixName;
	}
	
	/**
	 * Get the mission dataset suffix for this instrument path set.
	 * 
	 * @return suffix E.g. _0xxx
	 */
	protected String getSuffix() {
		return suffixName;
	}
	
	
	protected String extractSuffix() {
		String suffix = "_0xxx";
		return suffix;
	}



	public static void main(String[] args) {
		
		if (args.length != 1) {
			System.err.println("Expected argument of a root location URL for PDS repo");
			System.exit(1);
		}
		String location = args[0];
		MerPdsMosaicInstrumentPaths test = new MerPdsMosaicInstrumentPaths(location);
		String[] paths = test.getInstrumentPaths();
		if (paths == null || paths.length == 0) {
			System.err.println("No path list was returned.  Bummer.");
			System.exit(1);
		}
		for (String entry: paths) {
			System.out.println("Path entry: " + entry);
		}
	}
}
