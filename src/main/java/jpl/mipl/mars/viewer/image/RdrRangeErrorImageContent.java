/*
 * Wraps a range-error image for the viewer, loaded from a file or an existing RenderedOp, and
 * gives its bands readable labels. Constructors without bounds pass a min of 0.0 and a max of 0.1
 * to RdrErrorImageContent.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrRangeErrorImageContent extends RdrErrorImageContent {
	private final String __classname = RdrRangeErrorImageContent.class
			.getName();

	protected int _bandCount;

	public RdrRangeErrorImageContent(String filename, String type,
			PropertyManager model) {
		super(filename, type, model, 0.0, 0.1);
	}

	protected RdrRangeErrorImageContent(String filename, String type,
			PropertyManager model, double min, double max) {
		super(filename, type, model, min, max);
	}

	public RdrRangeErrorImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model) {
		super(loadedImage, name, type, model, 0.0, 0.1);
	}

	public RdrRangeErrorImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model, double min, double max) {
		super(loadedImage, name, type, model, min, max);
	}

	/**
	 * With exactly 3 bands, returns fixed downrange and crossrange labels padded to one width; any
	 * other count, such as 1, uses the superclass names.
	 */
	protected String[] getBandNames() {
		int bandCount = getBandCount();

		if (bandCount == 3) {
			String[] names = { "Downrange Error   ", "Crossrange-H Error",
					"Crossrange-V Error" };
			return names;
		} else {
			return super.getBandNames();
		}
	}
}
