package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

public class RdrTerrainClassV2ImageContent extends RdrValueHueMapImageContent {
	private final String __classname = RdrTerrainClassV2ImageContent.class.getName();
	
	/** Value map: value-to-index(hue) */
	public static final int[] valueArray = {0,1,2,3,4,5,6};
	public static final int[] hueArray     = {0,85,155,43,21,1,128};
	public static final int[] hueArray360  = {0,120, 215,60, 30, 1, 180};
	public static final String[] nameArray =
		{"None", "Sand", "Small rocks",  "Bedrock", "Large Rocks", "Outcrop", "Wheel Tracks" };
	
	public static final String BAND0_LABEL = "terrain";
	public static final String BANDN_LABEL = "confidence";
	public static final float CONFIDENCE_MIN = 0;
	public static final float CONFIDENCE_MAX = 255;
	
	public RdrTerrainClassV2ImageContent(String filename, String type, PropertyManager model) {
		super(filename, type, model);
	}

	/**
	 * @param max
	 * @param min
	 */
	protected RdrTerrainClassV2ImageContent(String filename, String type, PropertyManager model,
			double min, double max) {
		super(filename, type, model, min, max);
	}

	/**
	 * @param lockStretchMode
	 * @param max
	 * @param min
	 */
	protected RdrTerrainClassV2ImageContent(String filename, String type, PropertyManager model,
			double min, double max, boolean lockStretchMode) {
		super(filename, type, model, min, max, lockStretchMode);
	}

	public RdrTerrainClassV2ImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model) {
		super(loadedImage, name, type, model);
	}

	/**
	 * @param loadedImage
	 * @param name
	 * @param model
	 * @param max
	 * @param min
	 */
	protected RdrTerrainClassV2ImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model, double min, double max) {
		super(loadedImage, name, type, model, min, max);
	}

	/**
	 * @param loadedImage
	 * @param name
	 * @param model
	 * @param lockStretchMode
	 * @param max
	 * @param min
	 */
	protected RdrTerrainClassV2ImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model, double min, double max,
			boolean lockStretchMode) {
		super(loadedImage, name, type, model, min, max, lockStretchMode);
	}
	
	// Create the graph for image data -- calls super but does not alter
	protected void createGraph() {
		super.createGraph();
	}


	// Create the list of data node keys -- that is,
	// the MosaicDataNode name for each band.
	protected String[] getDataNodeKeys() {
		int numBands = _loadImage.getNumBands();
		String[] keys = new String[numBands];
		if(numBands > 0) {
			keys[0] = BAND0_LABEL;
		}
		if(numBands == 2) {
			keys[1] = BANDN_LABEL;
		} else if(numBands > 2) {
			for(int i = 1; i < numBands; i++) {
				keys[i] = BANDN_LABEL + i; // e.g. confidence1, confidence2
			}
			return keys;
		}
		return keys;
	}

	// Create the UI
	protected void createControl() {
		super.createControl();
	}

	/**
	 * Utility to convert the possible input confidence value to floating point
	 * value from 0 to 1 (after clipping to 0 to 255).
	 * @param inValue
	 * @returns string representation of normalized confidence value,
	 *    so that client may be consistent with this normalization.
	 */
	protected String normalizeConfidence(float inValue) {
		if(inValue < CONFIDENCE_MIN) {
			inValue = CONFIDENCE_MIN;
		}
		if(inValue > CONFIDENCE_MAX) {
			inValue = CONFIDENCE_MAX;
		}
		float normValue = inValue / CONFIDENCE_MAX;
		String normStr = String.format("%.3f", normValue);
		return normStr;
	}
	
	@Override
	protected String formatBandSample(int bandIndex, float sampleValue) {
		// for confidence value, we normalize to 0 - 1 so user doesn't have
		// to know the implementation bits allocated (e.g. 1 or 8)
		if(bandIndex > 0) {
			String normalizedConfidence = normalizeConfidence(sampleValue);
			return normalizedConfidence;
		} else {
			// for first band, call superclass
			return super.formatBandSample(bandIndex, sampleValue);
		}
	}


	public void setScale(float scale) {
		super.setScale(scale);
	}

	public void readPreference(ImagePreferenceElement pref) {
		super.readPreference(pref);
	}

	// Call to properly dispose of image and associated resources
	public void nullify() {
		super.nullify();
	}
}
