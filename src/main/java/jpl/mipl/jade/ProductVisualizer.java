package jpl.mipl.jade;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances of this class create visualization image files for .IMG files
 * using Jade. The default options are used.
 */
public class ProductVisualizer {
	
	/**
	 * Default gray value to be used when no DN given for either alpha
	 * value.
	 */
	public static final int DEFAULT_GRAY_DN = 100;

	protected static final boolean setHeadless = true;
	
	public ProductVisualizer() {
		if (setHeadless) {
			System.setProperty("java.awt.headless", "true");
		}
	}


	/**
	 * Writes a visualization image to output.png, using the alphaMode and the
	 * type-identifier specified. Note that the imageLocation designates the
	 * original IMG image file, not the destination file.
	 * 
	 * @param imageLocation String with full pathname of IMG image.
	 * @param imageTypeId String with image type identifier.
	 * @param alphaMode "alpha" to include alpha; any other value excludes it.
	 */
	public void visualize(String imageLocation, String imageTypeId, final String alphaMode) {
			boolean includeAlpha = false;
			if ((imageLocation == null) || (imageLocation.isEmpty())) {
				System.err.println("Missing image location argument.");
			}
			if ((imageTypeId == null) || (imageTypeId.isEmpty())) {
				System.err.println("Missing image type id argument.");
			}
			includeAlpha = "alpha".equals(alphaMode);
			String[] args = buildArgs(imageLocation, imageTypeId, includeAlpha);
			LessSimpleOverlayer target = new LessSimpleOverlayer();
			target.run(args);
	}
	
	protected String[] buildArgs(String location, String type, boolean alphaMode) {
		List<String> argList = new ArrayList<String>();
		argList.add("-i");
		argList.add(location);
		argList.add("-t");
		argList.add(type);
		argList.add("-d");
		argList.add("100");
		argList.add("-o");
		argList.add("output.png");
		argList.add("-v");
		argList.add("-s");
		argList.add("percent");
		if (alphaMode) {
			argList.add("-a");
		}
		String[] args = new String[0];
		args = argList.toArray(args);
		return args;
	}

}
