/*
 * Maps an image file name to a group id through a lookup table loaded once when the object is
 * built. The constructor runs init, which picks a source (a file named by the miv.phx.imageid.file
 * property, otherwise a bundled resource) and reads it into the lookup. getGroupId strips the
 * path, upper-cases the name and queries that table. A command-line entry prints the group id a
 * flat image finder reports for one file path.
 */
package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.phxutil.PhoenixIdLookup;
import jpl.mipl.mars.viewer.finder.mission.phxutil.PhoenixImageIdLookupReader;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;

public class PhxIdFileGroupIdentifier implements GroupIdentifier {

	protected PhoenixIdLookup lookup;
	MarsImageFileFinder finder;
	protected String mapFile;
	protected InputStream is;

	public PhxIdFileGroupIdentifier(MarsImageFileFinder finder) throws Exception {
		this.finder = finder;

		init();
	}


	protected void init() throws Exception {

		// Must run before readFile, which reads only the mapFile and is fields set here.
		loadInputSource();

		readFile();
	}
												
	
	/**
	 * Use the lookup file named by a system property, or the bundled lookup resource if none is given.
	 */
	protected void loadInputSource() {
		
		String lookupFile = System.getProperty("miv.phx.imageid.file");
		
		// If the property names a missing path or a directory, neither source is set, so no lookup
		// is built.
		if (lookupFile != null) {
			File file = new File(lookupFile);
			if (file.exists() && file.isFile()) {
				mapFile = file.getAbsolutePath();
			}
		}
		else {
			is = getClass().getResourceAsStream("/jpl/mipl/mars/viewer/finder/mission/phx/phxgroupids.txt");
		}

		
	}
	
	protected void readFile() throws IOException {
		
		PhoenixImageIdLookupReader reader = null;
		if (mapFile != null) {
			reader = new PhoenixImageIdLookupReader(mapFile);
		}
		else if (is != null) {
			reader = new PhoenixImageIdLookupReader(is);
		}
		else {
			reader = null;
		}
		
		if (reader != null) {
			lookup = reader.getLookup();
		}
	}	
	/**
	 * Get the group id for the file.
	 */
	@Override
	public String getGroupId(String filename) throws GroupIdentifierException {
		String key;

		// With no lookup loaded, every name resolves to null rather than failing.
		if (lookup == null) {
			return null;
		}
		
		// the lookup is keyed by the upper-case filename only, not the full path.
		key = finder.extractFilename(filename);
		if (key == null) {
			return null;
		}

		// A path ending in img.dat becomes the key IMG.DAT.
		key = key.toUpperCase();

		return lookup.get(key);
	}
	
	
	
	public void close() throws GroupIdentifierException {
	}
	
	
	public static void main (String[] args) {
		
		// Expects one argument, a path whose parent directory is handed to the finder.
		String filename = args[0];
		File file = new File(filename);
		file.canRead();
		
		MarsImageFileFinder finder = null;
		try {
			finder = new PhxFlatImageFileFinder(file.getParent());
		}
		catch(FileFinderException ffEx) {
			ffEx.printStackTrace();
			System.exit(1);
		}
		String groupId = finder.getGroupId(file.getAbsolutePath());

		System.out.println("Group Id = " + groupId);
		
	}	

}
