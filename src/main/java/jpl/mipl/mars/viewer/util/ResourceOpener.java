package jpl.mipl.mars.viewer.util;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * Class contains helper methods to open a resource (pointed to by its URL or file path).
 * Use Desktop API to handle browsing and opening of files.
 */
public class ResourceOpener {

	/**
	 * Open the parent of the resource specified by the URL or file-path 'aPath'.
	 */
	public static void openParent(String aPath) {
		String parentPath = null;
		
		if (FileResourceUtils.isLocal(aPath)) {
			File f = new File(aPath);
			File parent = f.getParentFile();
			parentPath = parent.getAbsolutePath();
		} else {
			parentPath = aPath;
		  int index = parentPath.lastIndexOf("/");
		  
		  if (index > 0 && index != parentPath.length() - 1) {
		    parentPath = parentPath.substring(0, index);
		  }
		}
		
		if (parentPath != null) {
		  open(parentPath);
		}
	}
	
	/**
	 * Open the resource specified in the URL or file-path 'aPath'.
	 */
	public static void open(String aPath) {
		
		// Failures are printed to standard error and never thrown to the caller.
		if (FileResourceUtils.isLocal(aPath)) {
			File f = new File(aPath);
			try {
				Desktop.getDesktop().open(f);
			} catch (Exception ex) {
				System.err.println("Could not open resource '" + f + "': " + ex.getMessage());
			}
		} else {
			try {
				URL url = new URL(aPath);
				URI uri = url.toURI();
				Desktop.getDesktop().browse(uri);
			} catch (Exception ex) {
				System.err.println("Could not open resource '" + aPath + "': " + ex.getMessage());
			}
		}
	}
}
