package jpl.mipl.jade.viewer;

import jpl.mipl.mars.viewer.MarsImageViewModel;

/**
 * Property model of the JADE Image Viewer (<code>ImageViewPanel</code>).
 * The viewer shows its images through the MIV views and menu, so its model
 * holds the same state entries as the MIV model; the viewer puts a
 * <code>SimpleImageFileFinder</code> in it as "file_finder".
 */
public class ImageViewModel extends MarsImageViewModel {

	public ImageViewModel() {
		super();
	}
}
