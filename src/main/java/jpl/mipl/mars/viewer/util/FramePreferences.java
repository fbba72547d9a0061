package jpl.mipl.mars.viewer.util;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

public class FramePreferences {
	
	protected static String pathName = "jpl/mipl/mars/viewer/util";

	public static synchronized void savePreferences(String packageId, Frame frame) {
		// Calculate path name based on package.
		String path = packageToPath(packageId);
		try{
			Preferences node = getPreferences(path, true);

			Rectangle bounds = frame.getBounds();
			String boundsString = bounds.x+","+bounds.y+","+bounds.width+","+bounds.height;
			String dimString = frame.getWidth()+","+frame.getHeight();

			// Only save window stuff if the preferences node is available.
			/////////////////////////////////////////
			if (node != null) {
				node.put("frame.bounds", boundsString);
				node.put("frame.dimensions", dimString);
			}

			// sync the o.s. cache (node specific).
			node.sync();
		} catch (Exception e) {
			System.err.println("Error occurred while caching application bound preferences");
			e.printStackTrace();
		}
	} // end savePreferences method.


	public static synchronized void applyPreferences(String packageId, Frame frame) {
		// Calculate path name based on package.
		String path = packageToPath(packageId);
		try{
			Preferences node = getPreferences(path, false);

			// Only configure window if we actually have some cached
			// bounds information.
			/////////////////////////////////////////
			if (node == null) {
				return;
			}
			
			String boundsString = node.get("frame.bounds",null);
			
			// Only configure window stuff if bounds were cached.
			/////////////////////////////////////////
			if (boundsString != null) {
				String[] bounds = explode(boundsString,",");
				try {
					int x = Integer.parseInt(bounds[0]);
					int y = Integer.parseInt(bounds[1]);
					int w = Integer.parseInt(bounds[2]);
					int h = Integer.parseInt(bounds[3]);
					if ((w > 5000) || (h > 5000)) {
						throw new NumberFormatException();
					}
					if ((w < 250) || (h < 250)) {
						throw new NumberFormatException();
					}
					frame.setBounds(x, y, w, h);
				} catch (NumberFormatException ex) {
					// Failures are not end of the world.
					///////////////////////////////////////
				}
			}

		} catch (Exception e) {
			System.err.println("Error occurred while loading application bound preferences");
			e.printStackTrace();
		}
	} // end applyPreferences method.

	
	protected static Preferences getPreferences(String path, boolean createFlag) {
		if (path == null) {
			path = pathName;
		}
		Preferences prefs = null;
		try {
			Preferences root = Preferences.userRoot();
			if ((root.nodeExists(path)) || (createFlag)) {
				prefs = root.node(path);
			}
		} catch (Exception ex) {
			System.err.println("Error occurred while loading application preferences");
			ex.printStackTrace();
			prefs = null;
		}
		return prefs;
	} // end getPreferences method.
	
	
	private static String[] explode(String str, String separators) {
		  StringTokenizer tokenizer = new StringTokenizer(str, separators);
		  int ct = tokenizer.countTokens();
		  String[] tokens = new String[ct];
		  for (int i = 0; i < ct; i++) {
		    tokens[i] = tokenizer.nextToken();
		  }
		  return tokens;
	} // end explode method. 

	protected static String packageToPath(String packageName) {
		String returnValue = packageName.replaceAll("\\.","/");
		return returnValue;
	} // end packageToPath method.
	
} // end FramePreferences class.
