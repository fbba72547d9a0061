/*
 * W10N service client that lists the folders under a root URL once, at construction. It keeps the
 * names that fit MALIN_FOLDER_REGEX for getSearchPaths to return. A malformed URL or an I/O
 * failure gives an empty list instead of an exception. Both query URL methods return null. main
 * prints the folders found for a given or default location.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * MmmV2PdsInstrumentPaths queries for the appropriate folders.
 * 
 *
 */
public class MmmV2PdsInstrumentPaths extends W10nServiceBase {
	public static final String NAME_SEPARATOR = "_";
	public static final String CODE_MAHLI = "MSLMHL";
	public static final String CODE_MARDI = "MSLMRD";
	public static final String CODE_MASTCAM = "MSLMST";
	
	public static final String[] instruments = new String[] {
		CODE_MAHLI, CODE_MARDI, CODE_MASTCAM
	};
	
	protected List<String> cachedPaths;
	protected String rootLocation;
	/**
	 * The pattern is "MSLM", one of H, R or S, one of L, D or T, an underscore and 4 digits.
	 * MSLMHL_0001 and MSLMST_0123 match. The two letter sets are independent, so MSLMHD_0001 also
	 * matches.
	 */
	public static final String MALIN_FOLDER_REGEX = "MSLM[HRS][LDT]_\\p{Digit}{4}";
	protected Pattern folderPattern;

	public MmmV2PdsInstrumentPaths(String rootLocation) throws IllegalArgumentException {
		super();
		this.rootLocation = rootLocation;
		initializeCache();
	}

	protected void initializeCache() {
		// The pattern must be compiled before getFolders runs, because getFolders matches each
		// name against it.
		folderPattern = Pattern.compile(MALIN_FOLDER_REGEX);
		cachedPaths = getFolders();
	}
	protected List<String> getFolders() {
		List<String> results = new ArrayList<String>();
		URL rootURL = null;
		try {
			rootURL = new URL(rootLocation);
		}catch (MalformedURLException muEx) {
			rootURL = null;
		}
		// A root that is not a valid URL yields no folders.
		if (rootURL == null) return results;
		
		List<FileResource> list = null;
		try {
			list = queryFolders(rootURL);
		}catch (IOException ioEx) {
			list = null;
		}
		// A failed or null query also yields an empty list, so callers never get null.
		if (list == null) return results;
		
		for (FileResource fileRes : list) {
			String name = fileRes.getName();
			Matcher matcher = folderPattern.matcher(name);
			// The whole name must match, so a name such as MSLMHL_0001x is skipped.
			if (matcher.matches()) {
				results.add(name);
			}
		}
		
		return results;
	}
	
	public String[] getSearchPaths() {
		String[] pathArray = new String[0];
		// The zero-length array makes toArray allocate a new array of the right size. Changes the
		// caller makes to it do not touch the cache.
		pathArray = cachedPaths.toArray(pathArray);
		return pathArray;
	}

	public static void main(String[] args) {
		String location = null;
		if (args.length == 1) {
			location = args[0];
		}else {
			location = "http://archive.example:8080/pds/imaging/msl/";
		}

		MmmV2PdsInstrumentPaths test = new MmmV2PdsInstrumentPaths(location);
		String[] paths = test.getSearchPaths();
		// Exits with status 1 when the lookup found no folders.
		if (paths == null || paths.length == 0) {
			System.err.println("No path list was returned.  Bummer.");
			System.exit(1);
		}
		for (String entry : paths) {
			System.out.println("Path entry: " + entry);
		}
	}
	
	@Override
	public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments) {
		return null;
	}

	@Override
	public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol,
			String instrument, String pattern) {
		return null;
	}

	
}
