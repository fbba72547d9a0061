/*
 * Image content for a single-band product whose one data node is named dn and whose data range
 * defaults to 0 through 1. Both kinds of constructor pass those bounds to RdrFormatImageContent
 * unless explicit ones are given, and the histogram is fixed here.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrIffImageContent extends RdrFormatImageContent {

    private final String __classname = RdrIffImageContent.class.getName();

    public RdrIffImageContent(String filename, String type, PropertyManager model) {
    	// Passes 0 and 1 straight to the superclass, the same defaults that the image constructor
    	// passes through this.
    	super(filename, type, model, 0.0, 1.0);
    }

    protected RdrIffImageContent(String filename, String type, PropertyManager model, double min, double max) {
    	super(filename, type, model, min, max);
    }

    public RdrIffImageContent(RenderedOp loadedImage,  String name, String type, PropertyManager model) {
    	this(loadedImage, name, type, model, 0.0, 1.0);
    }

    public RdrIffImageContent(RenderedOp loadedImage,  String name, String type, PropertyManager model, double min, double max) {
    	super(loadedImage, name, type, model, min, max);
    }

	@Override
	protected String[] getDataNodeKeys() {
		// A single key, matching the single band.
		String[] keys = {"dn"};
		return keys;
	}

	@Override
	protected Histogram createHistogram() {

		// just use default full range
    	int[] _bins = {256};
    	// 256 bins over [0, 1] make each bin 1/256 wide, about 0.0039, so a value of 0.5 falls in
    	// bin 128.
    	double[] _low = {0.0};
    	double[] _high = {1.0};

		return new Histogram(_bins, _low, _high);
	}
}
