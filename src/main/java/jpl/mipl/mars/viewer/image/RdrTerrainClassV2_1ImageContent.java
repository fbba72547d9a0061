package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

public class RdrTerrainClassV2_1ImageContent extends RdrValueHueMapImageContent {
	private final String __classname = RdrTerrainClassV2_1ImageContent.class.getName();

	public static final int[] v2_1ValueArray     = {0     ,1        ,2     ,3    ,255    ,4          ,5          ,6			};
	public static final int[] v2_1HueArray       = {161,     42,     191,    243,   0,   4,5,6};
	public static final String[] v2_1NameArray =
		{"Soil", "Bedrock", "Sand",  "Big rock","None",   "unknown_4","unknown_5","unknown_6" };
	
	public static final String BAND0_LABEL = "terrain";
	public static final String BANDN_LABEL = "confidence";
	public static final float CONFIDENCE_MIN = 0;
	public static final float CONFIDENCE_MAX = 255;
	
	public RdrTerrainClassV2_1ImageContent(String filename, String type, PropertyManager model) {
		super(filename, type, model);
	}

	/**
	 * @param max
	 * @param min
	 */
	protected RdrTerrainClassV2_1ImageContent(String filename, String type, PropertyManager model,
			double min, double max) {
		super(filename, type, model, min, max);
	}

	/**
	 * @param lockStretchMode
	 * @param max
	 * @param min
	 */
	protected RdrTerrainClassV2_1ImageContent(String filename, String type, PropertyManager model,
			double min, double max, boolean lockStretchMode) {
		super(filename, type, model, min, max, lockStretchMode);
	}

	public RdrTerrainClassV2_1ImageContent(RenderedOp loadedImage, String name,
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
	protected RdrTerrainClassV2_1ImageContent(RenderedOp loadedImage, String name,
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
	protected RdrTerrainClassV2_1ImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model, double min, double max,
			boolean lockStretchMode) {
		super(loadedImage, name, type, model, min, max, lockStretchMode);
	}
	
	// Create the graph for image data -- calls super, then applies label settings
	protected void createGraph() {
		super.createGraph();
		updateViaLabel();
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
	 * Read data from labels,and reissue data nodes (band change would trigger this)
	 */
	protected void updateViaLabel() {
		try {
			TerrainLabelSettingsExtractor labelInfo = new TerrainLabelSettingsExtractor(
					_loadImage, _imageFilepath, TerrainLabelSettingsExtractor.TERRAIN_FILE_MODE_TERRAIN_CLASS );
			// pull out label info into temps so we can validate them
			String version = labelInfo.getClassifierVersion();
			String[] names = labelInfo.getNameArray();
			int[] values = labelInfo.getValueArray();
			int[] hues = labelInfo.getHueArray();
			if( version == null || names == null || values == null || hues == null)  {
				// pick default values
				dataValueArray = v2_1ValueArray;
				hueArray = v2_1HueArray;
				nameArray = v2_1NameArray;
			} else {
				// only after validation
				dataValueArray = values;
				hueArray = hues;
				nameArray = names;
			}
			updateHueLookup(); // adjust hue lookup-map
			updateNameLookup(); // build reverse map for display
		} catch (Exception ex) {
			ex.printStackTrace();
		}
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
