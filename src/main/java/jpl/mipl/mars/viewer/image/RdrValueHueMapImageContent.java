/*
 * Renders an integer-valued image as colour, one hue per data value. The first-band value picks a
 * hue through a 256-entry lookup table. Saturation is a constant except where the pixel equals a
 * defined no-data value, and intensity is fixed. The three bands are merged as IHS and converted
 * to sRGB. createGraph builds the JAI chain and keeps each parameter block and op in fields, so
 * readPreference and setScale can edit a block and reset it on its op without rebuilding. Pixel
 * queries report the name mapped to the first-band value.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

public class RdrValueHueMapImageContent extends RdrFormatImageContent {

	private final String __classname = RdrValueHueMapImageContent.class.getName();

	public static final String PREFERENCE_DATA_VALUES = "dataValues";
	public static final String PREFERENCE_VALUE_NAMES = "valueNames";
	public static final String PREFERENCE_VALUE_HUES = "valueHues";
	public static final String PREFERENCE_SATURATION_VALUE = "hueSaturation";
	public static final String PREFERENCE_DATA_LABEL = "dataLabel";
	public static final String PREFERENCE_NODATA_DEFINED = "nodataDefined";
	public static final String PREFERENCE_NODATA_VALUE = "nodataValue";
	public static final String PREFERENCE_AUTO_COLOR_WIDTH = "hueAutoColorWidth";
	
	/**
	 * Length of the hue lookup table, one entry per possible byte value of the lookup input;
	 * updateHueLookup rejects any data value at or above it.
	 */
	protected static final int MAX_ARRAY_SIZE = 256;
	protected static final double MAX_VALUE = 255.0;
	
	protected final double DEFAULT_NODATA_VALUE = 0.0;
	protected final boolean DEFAULT_NODATA_VALUE_DEFINED = false;
	
	/**
	 * Built lazily by getValueNameLookup and keyed by data value; updateNameLookup refills it and
	 * convertToName reads it.
	 */
	protected Map valueToNameMap;	
	protected Map valueToHueMap;

	/**
	 * Paired by index with defaultHueArray. There are 16 values but 15 hues, and the pairing uses
	 * the shorter length, so value 15 keeps its raw lookup entry.
	 */
	public static final int[] defaultDataValueArray =
	{
		0,
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		9,
		10,
		11,
		12,
		13,
		14,
		15
	}
	
	;
	
	public static final int[] defaultHueArray =
	{
		0,
		85,
		155,
		43,
		21,
		1,
		128,
		33,
		63,
		95,
		105,
		240,
		220,
		210,
		190
	}
	
	;
	
	public static final String[] defaultNameArray = new String[0];
	public static final String defaultBandLabel = "value";
	public static final double defaultHueSaturation = 120;
	public static final int defaultHueAutoColorWidth = 1;

	/**
	 * Parallel arrays: entry i of dataValueArray pairs with entry i of hueArray and of nameArray.
	 * readPreference replaces these references with the preference arrays.
	 */
	protected int[] dataValueArray = defaultDataValueArray;
	protected int[] hueArray = defaultHueArray;
	protected String[] nameArray = defaultNameArray;
	protected String bandLabel = defaultBandLabel;
	/**
	 * Both fields feed the saturation branch: noDataValue is subtracted from each pixel, and
	 * noDataDefined sets the threshold's lower bound.
	 */
	protected double noDataValue = DEFAULT_NODATA_VALUE;
	protected boolean noDataDefined = DEFAULT_NODATA_VALUE_DEFINED;

	/**
	 * readPreference only accepts values in the range (0, SATURATION_MAX].
	 */
	protected double hueSaturation = defaultHueSaturation;
	protected int hueAutoColorWidth = defaultHueAutoColorWidth;

	/**
	 * Created lazily by getRawHueLookupArray. It is then changed in place by
	 * updateRawHueLookupArray and updateHueLookup, and wrapped into a JAI table by
	 * createLookupTable.
	 */
	protected int[] rawValHueLookupArray = null;
	
	public RdrValueHueMapImageContent(String filename, String type, PropertyManager model) {
		super(filename, type, model);
	}
	
	protected RdrValueHueMapImageContent(String filename, String type, PropertyManager model, double min, double max) {
		super(filename, type, model, min, max);
	}
	
	protected RdrValueHueMapImageContent(String filename, String type, PropertyManager model, double min, double max, boolean lockStretchMode) {
		super(filename, type, model, min, max, lockStretchMode);
	}
	
	public RdrValueHueMapImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model) {
		super(loadedImage, name, type, model);
	}
	
	protected RdrValueHueMapImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max) {
		super(loadedImage, name, type, model, min, max);
	}
	
	protected RdrValueHueMapImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max, boolean lockStretchMode) {
		super(loadedImage, name, type, model, min, max, lockStretchMode);
	}

	/**
	 * The cast makes this negative as a Java byte, but samples of a TYPE_BYTE image are read
	 * unsigned, so it gives a mid-high intensity.
	 */
	protected byte getIntensityValue() {
		return (byte) 0x9e;
	}
	
	protected double getSaturationValue() {
		return hueSaturation;
	}
	
	/**
	 * Builds the graph: hue comes from a lookup on the first band, saturation from a
	 * threshold against the no-data value, intensity is constant. The three bands are
	 * merged as IHS and converted to sRGB.
	 */
	@Override
	protected void createGraph() {
		
		// The chain below reads _loadImage, _scaleImage and _scale, so the superclass graph must
		// be built first.
		super.createGraph();
		
		// A missing load image gives a band count of zero here; the intensity branch still
		// dereferences _loadImage further down.
		int inputBandCount = _loadImage == null ? 0 : _loadImage.getNumBands();
		
		_bandSelectPB = new ParameterBlockJAI("bandcombine");
		// The bandcombine output of the scaled image is the shared source for both the hue branch
		// and the saturation branch.
		double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, inputBandCount);
		_bandSelectPB.setParameter("matrix", bandMatrix);
		_bandSelectPB.setSource(_scaleImage, 0);
		_bandSelectImage = JAI.create("bandcombine", _bandSelectPB);
		
		// Byte samples run from 0 to 255, so each one indexes the 256-entry lookup table directly.
		ParameterBlockJAI _preformatLookupPB  = new ParameterBlockJAI("format");
		_preformatLookupPB.setSource(_bandSelectImage, 0);
		_preformatLookupPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        RenderedOp _preformatLookupImage = JAI.create("format", _preformatLookupPB);
		

		// The block is kept in a field so reactToHueLookupUpdate can swap in a new table on the
		// same op.
		_lookupPB = new ParameterBlockJAI("lookup");
		LookupTableJAI lookupTable = createLookupTable();
		_lookupPB.setParameter("table", lookupTable);
		_lookupPB.setSource(_preformatLookupImage, 0);
		_lookupImage = JAI.create("lookup", _lookupPB);

		// A LookupTableJAI built from an int array yields int samples, so they are formatted back
		// to byte to fit the 8-bit IHS colour model.
		_formatLookupPB  = new ParameterBlockJAI("format");
		_formatLookupPB.setSource(_lookupImage, 0);
		_formatLookupPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        _formatLookupImage = JAI.create("format", _formatLookupPB);

		_huePrimeImage = _formatLookupImage;

		// saturation band
		double[] satArray = { defaultHueSaturation };
		
		// Working in int lets the subtraction below go negative before the absolute step. For
		// example, 3 minus a no-data value of 5 gives -2 and then 2.
		ParameterBlockJAI _formatToIntPB = new ParameterBlockJAI("format");
		_formatToIntPB.setSource(_bandSelectImage, 0);
		_formatToIntPB.setParameter("dataType", DataBuffer.TYPE_INT);
		RenderedOp _formatToIntImage = JAI.create("format", _formatToIntPB);

		// With no-data undefined, 0 is subtracted, so the absolute value is just the pixel value.
		double constToSubtract = noDataDefined ? noDataValue : DEFAULT_NODATA_VALUE;
		
		_subConstPB = new ParameterBlockJAI("subtractconst");
		_subConstPB.setSource(_formatToIntImage, 0);
		double[] subFromConstants = { constToSubtract };
		_subConstPB.setParameter("constants", subFromConstants);
		_subConstImage = JAI.create("subtractconst", _subConstPB);
		
		
		
		_satAbsolutePB = new ParameterBlockJAI("absolute");
		_satAbsolutePB.setSource(_subConstImage, 0);
		_satAbsoluteImage = JAI.create("absolute", _satAbsolutePB);
		
		
		// JAI threshold replaces samples inside [low, high] with the constant and leaves others
		// unchanged. Take no-data 5 as defined: pixel 5 gives 0, below low 1, and stays 0, which
		// is zero saturation and shows grey. Pixel 7 gives 2 and gets the saturation constant.
		// When undefined, low is 0, so every difference from 0 to 255 is saturated.
		double threshMin = noDataDefined ? 1 : 0;
		double threshMax = 255;
		_satThreshPB = new ParameterBlockJAI("threshold");
		_satThreshPB.setSource(_satAbsoluteImage, 0);
		_satThreshPB.setParameter("low", new double[] { threshMin });
		_satThreshPB.setParameter("high", new double[] { threshMax });
		_satThreshPB.setParameter("constants", satArray);
		_satThreshImage = JAI.create("threshold", _satThreshPB);

		// Back to byte so the saturation band matches the other two 8-bit bands in the merge.
		_satFormatPB = new ParameterBlockJAI("format");
		_satFormatPB.setSource(_satThreshImage, 0);
		_satFormatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_satFormatImage = JAI.create("format", _satFormatPB);

		_satPrimeImage = _satFormatImage;

		// constant intensity band
		Byte[] intBandValues = new Byte[1];
		byte intVal = getIntensityValue();
		intBandValues[0] = new Byte(intVal);

		// The constant is built at the unscaled image size and then scaled by the same factor
		// _scale. This keeps its size in step with the hue and saturation bands, which come from
		// _scaleImage.
		_intConstantPB = new ParameterBlockJAI("constant");
		_intConstantPB.setParameter("width", new Float(_loadImage.getWidth()));
		_intConstantPB.setParameter("height", new Float(_loadImage.getHeight()));
		_intConstantPB.setParameter("bandValues", intBandValues);
		_intConstantImage  = JAI.create("constant", _intConstantPB);
		
		_intScalePB = new ParameterBlockJAI("scale");
		_intScalePB.setSource(_intConstantImage, 0);
		_intScalePB.setParameter("xScale", _scale);
		_intScalePB.setParameter("yScale", _scale);
		_intScaleImage = JAI.create("scale", _intScalePB);

		_intPrimeImage = _intScaleImage;

		// The layout hint tags the merged bands with the IHS colour space, so colorconvert knows
		// which space it is converting from.
		_ihsColorModel =
		new ComponentColorModel(
			IHSColorSpace.getInstance(),
			new int[] { 8, 8, 8 },
			false,
			false,
			Transparency.OPAQUE,
			DataBuffer.TYPE_BYTE);
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
		
		// The source order intensity, hue, saturation follows the component order of
		// IHSColorSpace.
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		
		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter(
			"colorModel",
			new ComponentColorModel(
				ColorSpace.getInstance(ColorSpace.CS_sRGB),
				new int[] { 8, 8, 8 },
				false,
				false,
				Transparency.OPAQUE,
				DataBuffer.TYPE_BYTE));
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);
		
		_finalImage = _rgbImage;
	}
	
	/**
	 * Lazily creates an identity table, so value 7 maps to hue 7, until per-value hues or the
	 * auto-colour width rewrite entries.
	 */
	protected int[] getRawHueLookupArray() {
		if (rawValHueLookupArray == null) {
			rawValHueLookupArray = new int[MAX_ARRAY_SIZE];
			// by default, 1-to-1 lookup
			for (int i = 0; i < rawValHueLookupArray.length; i++) {
				rawValHueLookupArray[i] = i;
			}
		}
		return rawValHueLookupArray;
	}
	
	/**
	 * Returns early when the table has not been created yet. The table is rebuilt in
	 * hueAutoColorWidth interleaved phases. With width 3, phasemax is 85, so entries 0, 1, 2, 3, 4
	 * become 0, 85, 170, 1, 86, and neighbouring values get distant hues. Width 1 gives the
	 * identity. This overwrites any per-value hues, so callers reapply them with updateHueLookup.
	 */
	protected void updateRawHueLookupArray() {
		if (rawValHueLookupArray == null) { return; }
		// spread consecutive values across hueAutoColorWidth phases of the hue range
		int magicValue = hueAutoColorWidth > 0 ? hueAutoColorWidth : 1;
		int phasemax = 255 / magicValue;
		for (int i = 0; i < rawValHueLookupArray.length; i++) {
			int mod = i % magicValue;
			int div = i / magicValue;
			int value = (mod * phasemax) + (div);
			rawValHueLookupArray[i] = value;
		}
		
	}
	
	/**
	 * Returns null for a missing or empty array; reactToHueLookupUpdate then leaves the current
	 * table in place.
	 */
	protected LookupTableJAI createLookupTable() {
		LookupTableJAI table = null;
		int[] lookupArray = getRawHueLookupArray();
		if (lookupArray != null && lookupArray.length > 0) {
			table = new LookupTableJAI(lookupArray);
		}
		return table;
	}

	protected Map<Integer, String> getValueNameLookup() {
		if (valueToNameMap == null) {
			valueToNameMap = new HashMap<Integer, String>();
		}
		return valueToNameMap;
	}
	
	/**
	 * Returns the decimal text of data, so 12 gives "12".
	 */
	protected static String extraDataValue(int data) {
		String value = null;
		value = "" + data;
		return value;
	}

	@Override
	protected String[] getDataNodeKeys() {
		int numBands = _loadImage.getNumBands();
		String[] keys = new String[numBands];
		// if just one band, use the band label as is
		if (numBands == 1) { 
			keys[0] = bandLabel;
			return keys;
		}
		// otherwise, append the band index to the label
		for (int i = 0; i < numBands; i++) {
			keys[i] = bandLabel + i;
		}
		return keys;
	}

	@Override
	public List getPixelData(int x, int y) {
		// Reads one pixel of the unscaled load image in image coordinates. Band 0 is reported as a
		// name, and the other bands go through formatBandSample.
		float[] samples = new float[getBandCount()]; // containing entry for each band
		Raster r = _loadImage.getData(new Rectangle(x, y, 1, 1));
		samples = r.getPixel(x, y, samples);
		String name = convertToName(samples);
		// convertToName as written never returns null, but an override may, so "N/A" stands in.
		if (name == null) { name = "N/A"; } 
		List sampleList = new ArrayList();
		sampleList.add(name);
		for (int i = 1; i < samples.length; i++) {
			String curValue = formatBandSample(i, samples[i]);
			sampleList.add(curValue);
		}
		return sampleList;
	}
	
	/**
	 * A hook for subclasses; the default prints the float as is, so 3 becomes "3.0".
	 */
	protected String formatBandSample(int bandIndex, float sampleValue) {
		return "" + sampleValue;
	}
	
	/**
	 * Truncates the first band to an int key. If 4.0 is mapped to "Rock", the result is "Rock
	 * (4)"; an unmapped 9 gives just "9".
	 */
	protected String convertToName(float[] floatData) {
		if (floatData == null || floatData.length == 0) { return "N/A"; }
		float firstValue = floatData[0];
		int intDatum = (int) firstValue;
		Integer key = intDatum;
		Map<Integer, String> lookup = getValueNameLookup();
		String name = lookup.get(key);
		if (name == null) {
			name = key.toString();
		}
		else {
			name = name + " (" + key + ")";
		}
		return name;
	}
	
	@Override
	public void setScale(float scale) {

		super.setScale(scale);
		
		// The superclass has already handled the scale; a non-positive value is not passed on to
		// the intensity branch.
		if (scale <= 0.0) { return; }
		// These fields are null until createGraph runs, so an early call only updates the
		// superclass.
		if (_intScalePB != null && _intScaleImage != null) {
			_intScalePB.setParameter("xScale", scale);
			_intScalePB.setParameter("yScale", scale);
			_intScaleImage.setParameterBlock(_intScalePB);
		}
		
	}
	
	/**
	 * Wraps the shared raw array in a new table and resets the parameter block, so the lookup op
	 * takes up the changed entries.
	 */
	protected void reactToHueLookupUpdate() {
		LookupTableJAI lookupTable = createLookupTable();
		if (lookupTable != null) {
			_lookupPB.setParameter("table", lookupTable);
			_lookupImage.setParameterBlock(_lookupPB);
		}
	}
	
	@Override
	protected void createControl() {
		super.createControl();
		_controlBuilt = true;
		_controlPanel = null;
	}
	
	@Override
	public void readPreference(ImagePreferenceElement pref) {
		super.readPreference(pref);

		Object valueArrayObj = pref.getPreference(PREFERENCE_DATA_VALUES);
		if (valueArrayObj instanceof int[]) {
			int[] valueIntArray = (int[]) valueArrayObj;
			// don't update unless it's non-null and has at least one value
			if (valueIntArray != null && valueIntArray.length > 0) {
				dataValueArray = valueIntArray;
				updateHueLookup();
				updateNameLookup();
			}
		}
		
		Object hueArrayObj = pref.getPreference(PREFERENCE_VALUE_HUES);
		if (hueArrayObj instanceof int[]) {
			int[] hueIntArray = (int[]) hueArrayObj;
			// don't update unless it's non-null and has at least one value
			if (hueIntArray != null && hueIntArray.length > 0) {
				hueArray = hueIntArray;
				updateHueLookup();
			}
		}
		
		Object autoColorNum = pref.getPreference(PREFERENCE_AUTO_COLOR_WIDTH);
		if (autoColorNum instanceof Integer) {
			Integer maxAutoVal = (Integer) autoColorNum;
			// Only widths from 1 to 31 are accepted; at 31, phasemax is 8.
			if (maxAutoVal > 0 && maxAutoVal < 32) {
				hueAutoColorWidth = maxAutoVal;
				updateRawHueLookupArray();
				updateHueLookup();
			}
		}

		
		Object nameArrayObj = pref.getPreference(PREFERENCE_VALUE_NAMES);
		if (nameArrayObj instanceof String[]) {
			// A shorter or empty name array is accepted here; updateNameLookup clears the map
			// first, so an empty array removes all names.
			String[] nameStrArray = (String[]) nameArrayObj;
			nameArray = nameStrArray;
			updateNameLookup();
		}
		
		Object noDataValueObj = pref.getPreference(PREFERENCE_NODATA_VALUE);
		if (noDataValueObj instanceof Double) {
			noDataValue = ((Double) noDataValueObj).doubleValue();
			reactToNoDataValueChange();
		}
		
		Object noDataDefinedObj = pref.getPreference(PREFERENCE_NODATA_DEFINED);
		if (noDataDefinedObj instanceof Boolean) {
			noDataDefined = ((Boolean)(noDataDefinedObj)).booleanValue();
			reactToNoDataDefinedChange();
		}

		Object dataLabelObj = pref.getPreference(PREFERENCE_DATA_LABEL);
		if (dataLabelObj instanceof String) {
			String labelString = (String) dataLabelObj;
			bandLabel = labelString;
			// getDataNodeKeys builds its keys from bandLabel, so the data node is recreated after
			// the label changes.
			createDataNode();
		}
		
		Object satHueObj = pref.getPreference(PREFERENCE_SATURATION_VALUE);
		if (satHueObj instanceof Double) {
			double satHueDouble = ((Double) satHueObj).doubleValue();
			// Accepts a saturation in the range (0, SATURATION_MAX].
			if (satHueDouble > 0 && satHueDouble <= SATURATION_MAX) {
				hueSaturation = satHueDouble;
				reactToHueSaturationChange();
			}
		}
	}

	/**
	 * Using the data value and hue arrays, update the internal lookup table used by the
	 * image processing graph. For duplicate data values the LAST one in the array wins.
	 */
	protected void updateHueLookup() {
		// Pairs values with hues up to the shorter array length, writes each hue at its value's
		// index in the raw table, and pushes the table to the graph. With values {2, 5} and hues
		// {40, 90}, entry 2 becomes 40 and entry 5 becomes 90; other entries keep their raw or
		// earlier hues.
		if (hueArray == null || hueArray.length == 0) { return; }
		if (dataValueArray == null || dataValueArray.length == 0) { return; }
		
		int minArraySize = Math.min(dataValueArray.length, hueArray.length);
		
		int maxDataValue = dataValueArray[0];
		for (int i = 0; i < dataValueArray.length; i++) {
			if (dataValueArray[i] > maxDataValue) { maxDataValue = dataValueArray[i]; }
		}
		// If any value is too large for the 256-entry table, the whole update is skipped, so no
		// partial write happens.
		if (maxDataValue >= MAX_ARRAY_SIZE) { return; }
		
		int[] lookupArray = getRawHueLookupArray();

		if (lookupArray == null) {
			minArraySize = 0;
		}
		else if (lookupArray.length < minArraySize) {
			minArraySize = lookupArray.length;
		}
		
		// Duplicates are resolved in array order: values {3, 3} with hues {10, 20} leave entry 3
		// at 20.
		for (int i = 0; i < minArraySize; i++) {
			int index = dataValueArray[i];
			int hue = hueArray[i];
			lookupArray[index] = hue;
		}
		
		reactToHueLookupUpdate();
		
	}
	
	/**
	 * Clearing first drops names for values no longer listed. A value listed twice keeps the later
	 * name, because put overwrites.
	 */
	protected void updateNameLookup() {
		Map<Integer, String> currentMap = getValueNameLookup();
		currentMap.clear();
		
		if (nameArray == null || nameArray.length == 0) { return; }
		if (dataValueArray == null || dataValueArray.length == 0) { return; }

		int minArraySize = Math.min(dataValueArray.length, nameArray.length);
		
		for (int i = 0; i < minArraySize; i++) {
			int index = dataValueArray[i];
			String name = nameArray[i];
			currentMap.put(index, name);
		}
		
	}

	/**
	 * Sets the threshold's lower bound to 1 when no-data is defined, so a zero difference keeps
	 * saturation 0. The bound is 0 otherwise, so every pixel is saturated.
	 */
	protected void reactToNoDataDefinedChange() {
		int thresholdMin = noDataDefined == true ? 1 : 0;
		double[] lowArray = { thresholdMin };
		_satThreshPB.setParameter("low", lowArray);
		_satThreshImage.setParameterBlock(_satThreshPB);
	}
	
	/**
	 * Replaces the subtracted constant, so the zero difference moves to the new no-data value.
	 */
	protected void reactToNoDataValueChange() {
		double[] subFromConstants = { noDataValue };
		_subConstPB.setParameter("constants", subFromConstants);
		_subConstImage.setParameterBlock(_subConstPB);
	}

	/**
	 * Installs the current saturation as the threshold's replacement constant.
	 */
	protected void reactToHueSaturationChange() {
		double[] satArray = new double[1];
		satArray[0] = getSaturationValue();
		_satThreshPB.setParameter("constants", satArray);
		_satThreshImage.setParameterBlock(_satThreshPB);
	}

	protected static final byte _intensityValue = (byte)0x9e;

	protected ParameterBlockJAI _bandSelectPB;
	protected RenderedOp _bandSelectImage;
	protected ParameterBlockJAI _lookupPB;
	protected RenderedOp _lookupImage;
	protected ParameterBlockJAI _formatLookupPB;
	protected RenderedOp _formatLookupImage;
	protected RenderedOp _huePrimeImage;

	protected ParameterBlockJAI _satScalePB;
	protected RenderedOp _satScaleImage;
	protected ParameterBlockJAI _formatToIntPB;
	protected RenderedOp _formatToIntImage;
	protected ParameterBlockJAI _subConstPB;
	protected RenderedOp _subConstImage;
	protected ParameterBlockJAI _satAbsolutePB;
	protected RenderedOp _satAbsoluteImage;
	protected ParameterBlockJAI _satThreshPB;
	protected RenderedOp _satThreshImage;
	protected ParameterBlockJAI _satFormatPB;
	protected RenderedOp _satFormatImage;
	protected RenderedOp _satPrimeImage;

	protected ParameterBlockJAI _intConstantPB;
	protected RenderedOp _intConstantImage;
	protected ParameterBlockJAI _intScalePB;
	protected RenderedOp _intScaleImage;
	protected RenderedOp _intPrimeImage;

	protected ComponentColorModel _ihsColorModel;
	protected RenderingHints _layoutHint;
	protected ImageLayout _ihsLayout;
	protected ParameterBlockJAI _ihsMergePB;
	protected RenderedOp _ihsMergeImage;

	protected ParameterBlockJAI _rgbPB;
	protected RenderedOp _rgbImage;

	public static final float VALUE_MIN = 0.0f;
	public static final float VALUE_MAX = 255.0f;
	public static final float SATURATION_MIN = 0.0f;
	public static final float SATURATION_MAX = 255.0f;

	
	@Override
	public void nullify() {
		_rgbPB = null;
		_rgbImage = null;
		_ihsLayout = null;
		_layoutHint = null;
		_ihsMergePB = null;
		_ihsMergeImage = null;
		_ihsColorModel = null;

		_intPrimeImage = null;
		_intScalePB = null;
		_intScaleImage = null;
		_intConstantPB = null;
		_intConstantImage = null;

		_satPrimeImage = null;
		_satFormatPB = null;
		_satFormatImage = null;
		_satThreshPB = null;
		_satThreshImage = null;
		_satAbsoluteImage = null;
		_satAbsoluteImage = null;
		_subConstImage = null;
		_subConstPB = null;
		_formatToIntImage = null;
		_formatToIntPB = null;

		_huePrimeImage = null;
		_formatLookupImage = null;
		_formatLookupPB = null;
		_lookupPB = null;
		_lookupImage = null;
		_bandSelectPB = null;
		_bandSelectImage = null;

		super.nullify();
	}

}
