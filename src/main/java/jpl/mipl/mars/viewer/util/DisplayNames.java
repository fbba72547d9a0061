/*
 * Picks a short display label for an image's type, using the finder's mission UI context when
 * there is one and the placeholder "???" when no usable label results.
 */
package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;

public class DisplayNames {
	public static final String TYPE_UNKNOWN = "???";
	public static String getDisplayName(String imagePath, MarsImageFileFinder finder) {
		return getDisplayName(imagePath, TYPE_UNKNOWN, finder);
	}
	/**
	 * The given type is only a default: when a UI context exists, its answer replaces it even if
	 * that answer is null, and a null or empty result ends as "???"; for example, a null finder
	 * with type "EDR" gives "EDR", and type "" gives "???".
	 */
	public static String getDisplayName(String imagePath, String type, MarsImageFileFinder fileFinder) {
  	String displayName = type;
  	if (fileFinder != null) {
  		MissionSpecUiContext uiCtx = fileFinder.getUIContext();
  		if (uiCtx != null) {
  			displayName = uiCtx.getTypeShortDisplay(imagePath);
  		}
  	}
  	if ((displayName == null) || (displayName.equals(""))) {
  		displayName = TYPE_UNKNOWN;
  	}
		return displayName;
	}
}
