/*
 * Builds the relative path list for MSL PDS mosaic data under a root location, which here is a
 * single entry naming the MSLMOS_1XXX data directory. The constructor stores the root and calls
 * initialize, which picks the path separator and then fills the cache that getInstrumentPaths
 * copies out.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MslPdsMosaicInstrumentPaths {
	public static final String NAME_SEPARATOR = "_";
	public static final String NAME_PREFIX = "MSLMOS";
	public static final String NAME_SUFFIX = "1XXX";
	public static final String PATH_PART_DATA = "DATA";
	protected List<String> cachedPaths;
	protected String rootLocation;
	protected static final String REMOTE_SEP = "/";
	protected static final String LOCAL_SEP = File.separator;
	/**
	 * Defaults to "/" and is reset by initialize before the cache is built, so the cached path
	 * always uses the separator chosen there.
	 */
	protected String filepathSep = REMOTE_SEP;
	public MslPdsMosaicInstrumentPaths(String rootLocation) throws IllegalArgumentException {
		
		this.rootLocation = rootLocation;
		
		initialize();
	}
	
	/**
	 * A root that exists as a local file or directory gets File.separator; anything else, such as
	 * a URL, keeps "/", and an exception while checking falls back to "/" too.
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
		initializeCache();		
	}
	
	protected void initializeCache() {
		cachedPaths = new ArrayList<String>();
		//MSLMOS_1XXX
		String onlyPathThereIs = NAME_PREFIX + NAME_SEPARATOR + NAME_SUFFIX + filepathSep + PATH_PART_DATA + filepathSep;
		cachedPaths.add(onlyPathThereIs);
	}
	
	public String[] getInstrumentPaths() {
		String [] pathArray = new String[0];
		// Passing a zero-length array makes toArray allocate a new array sized to the list.
		pathArray = cachedPaths.toArray(pathArray);
		return pathArray;
	}

	/**
	 * Prints the cached paths for the given root, exiting with status 1 unless exactly one
	 * argument is given.
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Expected argument of a root location URL for PDS repo");
			System.exit(1);
		}
		String location = args[0];
		MslPdsMosaicInstrumentPaths test = new MslPdsMosaicInstrumentPaths(location);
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
