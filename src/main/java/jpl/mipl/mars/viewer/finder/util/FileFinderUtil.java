package jpl.mipl.mars.viewer.finder.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;

public class FileFinderUtil {
	/**
	 * testFileFinderRoot examines the given root parameter (assuming it is 
	 * associated with the given finder's root.
	 * @param info
	 * @param root
	 * @return the absolute path or external URL form of the root if the test has passed.  throw Exception if it fails.
	 * @throws FileFinderException the thrown exception will indicate what failed.
	 */
	public static String testFileFinderRoot(FileFinderInfo info, String root) throws FileFinderException {
		String err = null;
		String fullRoot = null;
		
		if ( root == null || root.equals("") ) {
			err = "Please select a root location for the finder.";
			throw new FileFinderException(err, -3009);
		}
		
		if ( info.isLocal() ) {
			File file = new File(root);
			file = file.getAbsoluteFile();

			if ( !file.isDirectory() ) {
				err = "Selected directory could not be found.  Select a valid directory.";
				throw new FileFinderException(err, -3011);
			}		

			fullRoot = file.getAbsolutePath();
		} else {
			URL url = null;
			try {
				url = new URL(root);
				url.toURI();
			} catch ( MalformedURLException muEx ) {
				err = "Selected URL is malformed. Enter a valid URL. ";
				throw new FileFinderException(err, -3024);
			} catch ( URISyntaxException usEx ) {
				err = "Selected URL is malformed. Enter a valid URL. ";
				throw new FileFinderException(err, -3024);
			}

			fullRoot = url.toExternalForm();
		}
		
		return fullRoot;
	}
}
