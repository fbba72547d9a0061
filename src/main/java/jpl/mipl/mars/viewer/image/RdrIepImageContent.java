/*
 * Image content for a three-band product whose data range defaults to 0 through π. Both the file
 * and image constructors pass those bounds to RdrFormatImageContent unless explicit ones are
 * given, while the band keys and histogram are fixed here.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrIepImageContent extends RdrFormatImageContent {
    private final String __classname = RdrIepImageContent.class.getName();


    /**
     * Static and shared by all instances; it matches the three keys returned by getDataNodeKeys.
     */
    protected static int _bandCount = 3;

    public RdrIepImageContent(String filename, String type, PropertyManager model) {
    	this(filename, type, model, 0.0, Math.PI);
    }

    protected RdrIepImageContent(String filename, String type, PropertyManager model, double min, double max) {
    	super(filename, type, model, min, max);
    }
    public RdrIepImageContent(RenderedOp loadedImage,  String name, String type, PropertyManager model) {
    	this(loadedImage, name, type, model, 0.0, Math.PI);
    }

    public RdrIepImageContent(RenderedOp loadedImage,  String name, String type, PropertyManager model, double min, double max) {
    	super(loadedImage, name, type, model, min, max);
    }

	@Override
	protected String[] getDataNodeKeys() {
		String[] keys = {"Band 1", "Band 2", "Band 3"};
		return keys;
	}

	public int getBandCount() {
		return _bandCount;
	}

	@Override
	protected Histogram createHistogram() {

		// just use default full range
		int[] _bins = {256};
		// 256 bins over [0, π] make each bin π/256 wide, about 0.0123, so a value of π/2 falls in
		// bin 128.
		double[] _low = {0.0};
		double[] _high = {Math.PI};

		return new Histogram(_bins, _low, _high);
	}
}
