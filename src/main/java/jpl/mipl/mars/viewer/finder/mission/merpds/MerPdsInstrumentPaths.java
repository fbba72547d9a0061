package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** This class encapsulates the process of calculating and defining all of the unique paths for our
 *  Mars Rover instruments within a class.
*/
public class MerPdsInstrumentPaths {

	/** This defines the separation character between the portions of the subdirectory name of interest. */
	public final static String NAME_SEPARATOR = "_";
	
	/** Instrument code for ECAM. */
	public final static String CODE_ECAM = "do";
	/** Instrument code for the hazard cameras. */
	public final static String CODE_HCAM = "ho";
	/** Instrument code for MCRO. */
	public final static String CODE_MCRO = "mo";
	/** Instrument code for the navigation cameras. */
	public final static String CODE_NCAM = "no";
	/** Instrument code for PCAM. */
	public final static String CODE_PCAM = "po";
	
	/** The name of the Spirit rover. */
	public final static String NAME_SPIRIT = "spirit";
	/** The name of the Opportunity rover. */
	public final static String NAME_OPPORTUNITY = "opportunity";
	/** The prefix for the Spirit mission is MER2.
	 *  <p>
	 *  The Opportunity equivalent is MER1.
	 */
	public final static String PREFIX_SPIRIT = "mer2";
	/** The prefix for the Opportunity mission is MER1. */
	public final static String PREFIX_OPPORTUNITY = "mer1";
	/** The default suffix. */
	public final static String NAME_SUFFIX = "0xxx";
	
	/** The instrument codes, stuck together with the rover prefix and the suffix
	 *  to form the entire path.
	 */
	public final static String[] instruments = {CODE_ECAM, CODE_HCAM, CODE_MCRO, CODE_NCAM, CODE_PCAM};

	
	protected String extractMissionName;
	/** The prefix helps us identify the mission of this repo. */
	protected String prefixName;
	/** Always "_0xxx". */
	protected String suffixName;

	/** This will be the list of paths that we will create, and toss to the outside context as they request it. */
	protected List<String> cachedPaths;
	
	/** This is the path, give or take, where the rover (and hence its instrument) directories will reside. */
	protected String rootLocation;
	List<String> prefixList;
	List<String> suffixList;
	protected final static String REMOTE_SEP = "/";
	protected final static String LOCAL_SEP = File.separator;
	protected String filepathSep = REMOTE_SEP;
	
	
	/**
	 * 
	 * @param rootLocation
	 * @throws IllegalArgumentException
	 */
	public MerPdsInstrumentPaths(String rootLocation) throws IllegalArgumentException {
		
		this.rootLocation = rootLocation;	
		
		initialize();

	} // end: root ctor
	
	
	
	/**
	 * Picks the path separator, the prefixes and the suffixes, then builds the cache.
	 */
	protected void initialize() {
		filepathSep = REMOTE_SEP;
		try {
			File tmp = new File(rootLocation);
			if (tmp.exists()) {
				filepathSep = LOCAL_SEP;
			}
		} catch (Exception ex) {
			filepathSep = REMOTE_SEP;
		}
		
		
		prefixName = extractPrefix();
		suffixName = extractSuffix();

		prefixList = new ArrayList<String>();
		suffixList = new ArrayList<String>();
		
		if (prefixName != null) {
			prefixList.add(prefixName);
		} else {
			prefixList.add(PREFIX_SPIRIT);
			prefixList.add(PREFIX_OPPORTUNITY);
		}

		if (suffixName != null) {
			suffixList.add(suffixName);
		} else {
			suffixList.add(NAME_SEPARATOR + NAME_SUFFIX);
		}


		// Now, with all of the various strings in mind, we'll glue 'em together into a big list.
		initializeCache();

	} // end: initialize() 
	
	
	
	/** 
	 * Once the base components of the path name are figured out, we can derive the
	 * various combinations of instrument paths that we're supposed to have available
	 * in the cache.
	 */
	protected void initializeCache() {
		cachedPaths = new ArrayList<String>();

		for (String curPrefix : prefixList) {
			
			for (String curSuffix : suffixList) {		
			
				for (String instr : instruments) {

					String pathEntry = curPrefix + instr + curSuffix;
					cachedPaths.add(pathEntry);
				}
			}
			
		}
		
		
		
	} // end: initializeCache()



	/**
	 * Provides all of the unique search paths, based on the parameters that were used
	 * to construct the object
	 * 
	 * @return a list of the paths, or just one, or an empty list
	 */
	public String[] getInstrumentPaths() {
		String[] pathArray = new String[0];
		pathArray = cachedPaths.toArray(pathArray);
		return pathArray;
	}


	
	/** Returns the prefix matching the mission name found in the root location,
	 *  or null if there is none.
	 */
	protected String extractPrefix() {
		String prefix = null;
		String missionName = extractMissionName();
		
		if (missionName != null) {
			if (NAME_SPIRIT.equalsIgnoreCase(missionName)) {
				prefix = PREFIX_SPIRIT;
			} else if (NAME_OPPORTUNITY.equalsIgnoreCase(missionName)) {
				prefix = PREFIX_OPPORTUNITY;
			}
		}		
		return prefix;
	} // end: extractPrefix()
	
	
	

	/** Returns the last component of the root location if it is "spirit" or
	 *  "opportunity" (ignoring case and trailing separators), otherwise null.
	 */
	protected String extractMissionName() {
		
		String tmpStr = rootLocation;
		String name = null;
		int len = tmpStr.length();
		
		if (len > 2) {
			if (tmpStr.endsWith(filepathSep)) {
				tmpStr = tmpStr.substring(0, len - 1);
			}
		}
		len = tmpStr.length();
		// Any more, just in case?
		while (len > 2) {
			if (tmpStr.endsWith(filepathSep)) {
				tmpStr = tmpStr.substring(0, len - 1);
			} else {
				break;
			}
			len = tmpStr.length();
		}

		int index = tmpStr.lastIndexOf(filepathSep);
		if (index != -1 && index != tmpStr.length() - 1) {
			String maybeName = tmpStr.substring(index + 1);
			if (maybeName != null && ! maybeName.isEmpty()) {
				if (maybeName.equalsIgnoreCase(NAME_OPPORTUNITY) || maybeName.equalsIgnoreCase(NAME_SPIRIT)) {
					name = maybeName;
				}
			}
		}

		return name;

	} // end: extractMissionName()



	/**
	 * @return the cached prefix
	 */
	protected String getPrefix() {

		return prefixName;

	} // end: getPrefix()


	/** This will be "_0xxx".
	 *  
	 * @return the cached suffix
	 */
	protected String getSuffix() {

		return suffixName;

	} // end: getSuffix()

	
	
	/** Always returns "_0xxx". */
	protected String extractSuffix() {
		String suffix = NAME_SEPARATOR + NAME_SUFFIX;
		return suffix;
	}



	public static void main(String[] args) {		
		
		if (args.length != 1) {
			System.err.println("Expected argument of a root location URL for PDS repo");
			System.exit(1);
		}
		
		String location = args[0];
		MerPdsInstrumentPaths test = new MerPdsInstrumentPaths(location);
		String[] paths = test.getInstrumentPaths();
		
		if (paths == null || paths.length == 0) {
			System.err.println("No path list was returned.  Bummer.");
			System.exit(1);
		}
		
		for (String entry : paths) {
			
			System.out.println("Path entry: " + entry);
			
			
		}
		
		
	}


}
