package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.io.DirectorySearchFactory;
import jpl.mipl.mars.viewer.finder.io.IDirectorySearch;

/**
 * Retrieves the actual names of the folders associated with the MAHLI,
 * MARDI and Mastcam instruments from MSL PDS.
 *
 */
public class MmmV2PdsLocalInstrumentPaths {

	public static final String NAME_SEPARATOR = "_";
	
	// The three PDS project codes for MSL instruments
	public static final String CODE_MAHLI = "MSLMHL";
	public static final String CODE_MARDI = "MSLMRD";
	public static final String CODE_MASTCAM = "MSLMST";
		
	public static final String[] instruments = { CODE_MAHLI, CODE_MARDI,
			CODE_MASTCAM };

	protected List<String> cachedPaths;

	protected String rootLocation;

	public static final String MALIN_FOLDER_REGEX = CODE_MAHLI.substring(0, 4) + "[HRS][LDT]" +
			NAME_SEPARATOR + "\\p{Digit}{4}";
	
	protected Pattern folderPattern;

	/**
	 * Creates an instance and caches the instrument folders found under the
	 * given root.
	 * 
	 * @param rootLocation
	 *            path of the directory holding the instrument folders.
	 */
	public MmmV2PdsLocalInstrumentPaths(String rootLocation)
			throws IllegalArgumentException {
		this.rootLocation = rootLocation;
		initializeCache();
	}

	protected void initializeCache() {
		folderPattern = Pattern.compile(MALIN_FOLDER_REGEX);
		cachedPaths = getFolders();
	}

	/**
	 * Returns the names of the instrument-specific directories. There
	 * is one directory for each of the instruments or instrument pairs. This
	 * method provides a way of accessing this pathname information without
	 * encoding it in multiple locations.
	 * 
	 * @return A list of the names of the directories containing
	 *         instrument-related data. Will return an empty list rather than
	 *         null if no instrument directories were found.
	 */
	protected List<String> getFolders() {

		List<String> results = new ArrayList<String>();
		File rootFile = new File(rootLocation);

		if (rootFile.isDirectory()) {
			IDirectorySearch dirSrch = DirectorySearchFactory.get();
			List<String> dirs = dirSrch.searchRegex(rootFile, MALIN_FOLDER_REGEX);
			
			for (String dir : dirs) {
				File dirFile = new File(rootLocation + File.separator + dir);
				if (dirFile.isDirectory()) {
					results.add(dir);
				}				
			}
			return results;
		} else {
			return results;
		}
	}

	/**
	 * Returns the names of the instrument-specific directories. There
	 * is one directory for each of the instruments or instrument pairs. This
	 * method provides a way of accessing this pathname information without
	 * encoding it in multiple locations.
	 * 
	 * @return The names of the directories containing instrument-related
	 *         data. Will return an empty array rather than null if no
	 *         instrument directories were found.
	 */
	public String[] getSearchPaths() {

		String[] pathArray = new String[0];
		pathArray = (String[]) cachedPaths.toArray(pathArray);
		return pathArray;
	}
	
}
