package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.TerrainClassConfidenceSelectModel;
import jpl.mipl.mars.viewer.ui.TerrainClassConfidenceSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

/**
 * Viewer to show each of the terrain confidence bands separately, and offer option to show max of them or to choose specific band.
 */
public class RdrTerrainClassV2_1ConfidenceImageContent
extends RdrImageContentBase {
	
	private final String __classname = RdrTerrainClassV2_1ConfidenceImageContent.class.getName();

	public static final String PREFERENCE_CONFIDENCE_VALUES = "confidenceValues";
	public static final String PREFERENCE_CONFIDENCE_NAMES = "confidenceNames";

	/** data value for no-data in data band (nominally 0)*/
	protected static final int DEFAULT_NO_DATA_VALUE = 0;

	/** name for no-data value  (nominally "None") */
	protected static final String DEFAULT_NO_DATA_NAME = "None";

	protected static final double MAX_VALUE = 255.0; // max value for data nodes

	/** Value map: value-to-name */
	public static final int[] v2_1ValueArray = {0,1,2,3,255,   4,5,6};
	/**
	 * Pairs by index with v2_1ValueArray, so 255 maps to "None" and 4..6 map to the unknown names.
	 */
	public static final String[] v2_1NameArray = {"Soil","Bedrock","Sand","Big rock","None",   "unknown_4","unknown_5","unknown_6"};

	public static final String BANDN_LABEL = "confidence";
	public static final float CONFIDENCE_MIN = 0;
	public static final float CONFIDENCE_MAX = 255;
	
	/**
	 * These are defaults, replaced by label contents in updateViaLabel or by the names preference
	 * in readPreference.
	 */
	protected int[] valueArray = v2_1ValueArray;
	protected String[] nameArray = v2_1NameArray;
	
	/** Mapping is used use for text display */
	protected Map<Integer,String> valueToTerrainLookup;
	

	/////////////////////////////////////////////////////
	BandMinMaxSubsetter _maxFilterChain;
	RenderedOp _maxFilterImage;
	RenderedOp _selectedOpImage;					// current selected operation (max, or particular band)
	
	// Data: band select
	protected ParameterBlockJAI _bandSelectPB;
	protected RenderedOp _bandSelectImage;

	// Data: lookup
	protected ParameterBlockJAI _lookupPB;
	protected RenderedOp _lookupImage;
	
	// Data: Prime image after translation to byte
	protected ParameterBlockJAI _formatLookupPB;
	protected RenderedOp _formatLookupImage;

	// *Image represents a graph step, with subsequent *PBs, are
	// used to create the next Image, and are
	// maintained to simplify updating.
	
	// Hue band
	protected RenderedOp _huePrimeImage;

	// Saturation band
	protected static final byte _saturationValue = (byte)0x80;
	protected static final double _saturationThresholdValue = 100.0;
	protected ParameterBlockJAI _satScalePB;
	protected RenderedOp _satScaleImage;
	protected ParameterBlockJAI _satThreshPB;
	protected RenderedOp _satThreshImage;
	protected ParameterBlockJAI _satFormatPB;
	protected RenderedOp _satFormatImage;
	protected RenderedOp _satPrimeImage;
	
	// Intensity band
	protected static final byte _intensityValue = (byte)0x80; // 50%
	protected ParameterBlockJAI _intConstantPB;
	protected RenderedOp _intConstantImage;
	protected ParameterBlockJAI _intScalePB;
	protected RenderedOp _intScaleImage;
	protected RenderedOp _intPrimeImage;
	
	// Image for displaying single-value images
	protected ComponentColorModel _ihsColorModel;
	protected RenderingHints _layoutHint;
	protected ImageLayout _ihsLayout;
	protected ParameterBlockJAI _ihsMergePB;
	protected RenderedOp _ihsMergeImage;
	protected ParameterBlockJAI _rgbPB;
	protected RenderedOp _rgbImage;
	
	public RdrTerrainClassV2_1ConfidenceImageContent(String filename, String type, PropertyManager model) {
		super(filename, type, model);
	}

	public RdrTerrainClassV2_1ConfidenceImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model) {
		super(loadedImage, name, type, model);
	}

	/////////////////////////////////////////////////////
	
	/**
	 * Returns the intensity value, which
	 * may be overridden for different masks and colors
	 */
	protected byte getIntensityValue(){
		return _intensityValue;
	}

	/**
	 * Returns the saturation value, which
	 * may be overridden for different masks and colors
	 */
	protected byte getSaturationValue(){
		return _saturationValue;
	}

	// Create the graph for image data;
	// generates an image that will be cached via tiled image.
	protected void createGraph() {
		super.createGraph();
		
		// select a single band into a full image.
		int inputBandCount = _loadImage == null ? 0 : _loadImage.getNumBands();
		_bandSelectPB = new ParameterBlockJAI("bandcombine");
		// Band 0 is the initial single-band selection. inputBandCount is 0 when no image is
		// loaded.
		double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, inputBandCount);
		_bandSelectPB.setParameter("matrix", bandMatrix);
		_bandSelectPB.setSource(_scaleImage, 0);
		_bandSelectImage = JAI.create("bandcombine", _bandSelectPB);
		
		// apply filter to it; collapse multi-band image to one band, with highest valued pixel;
		// down-stream imageops use this image only if Max is selected by user
		int[] allBands = new int[inputBandCount];
		for(int i = 0; i < inputBandCount; i++) {
			allBands[i] = i;
		}
		// TODO: could iterate thru each of these one band, instead of over all.
		_maxFilterChain = new BandMinMaxSubsetter(1, _bandSelectImage);
		// allBands lists every index 0..N-1 of _scaleImage, so the max chain spans all confidence
		// bands rather than only the one picked by _bandSelectImage.
		_maxFilterChain.setSourceImage(_scaleImage);
		_maxFilterChain.setBandIndices(allBands);
		_maxFilterImage = (RenderedOp) _maxFilterChain.getFinalImage();
		
		// initially we use the Max chain
		_selectedOpImage = _maxFilterImage;
		
		_formatLookupPB = new ParameterBlockJAI("format");
		_formatLookupPB.setSource(_selectedOpImage, 0); // choose max or specific band
		_formatLookupPB.setParameter("dataType", DataBuffer.TYPE_BYTE); // convert to byte
		_formatLookupImage = JAI.create("format", _formatLookupPB);
		
		// Exceptions are swallowed inside updateViaLabel, so graph building continues with
		// whatever names and values were already set.
		updateViaLabel();
		_finalImage = _formatLookupImage;

	}		

	/**
	 * Gives the plain decimal text of the value, e.g. 255 becomes "255".
	 */
	protected static String extraDataValue(int data) {
		String value = null;
		value = data + "";
		return value;
	}

	// Create the list of data node keys -- that is,
	// the MosaicDataNode name for each band.
	protected String[] getDataNodeKeys() {
		int numBands = _loadImage.getNumBands();
		String[] keys = new String[numBands];
		for(int i = 0; i < numBands; i++) {
			// Bands beyond the name array get a one-based generic key. For example, 4 bands and 3
			// names make the fourth key "confidence4".
			if(nameArray != null && i < nameArray.length) {
				keys[i] = nameArray[i];
			} else {
				keys[i] = BANDN_LABEL + (i+1); // e.g. confidence1, confidence2, ...
			}
		}
		  
		return keys;
	}

	protected void prepareControl() {
		super.prepareControl();
		
		// reset the selection model
		_selectModel = new TerrainClassConfidenceSelectModel();
		_selectModel.addPropertyChangeListener(this);
		_selectModel.setConfidenceSet(nameArray);
	}

	TerrainClassConfidenceSelectModel _selectModel;
	TerrainClassConfidenceSelectPanel _selectPanel;
	
	// Create the UI
	protected void createControl() {
		super.createControl();
		
		// rebuild the control panel around the select panel
		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());
		
		JPanel originalControl = _controlComp;
		_selectPanel = new TerrainClassConfidenceSelectPanel(_selectModel);

		JPanel combinedPanel = new JPanel();
		// package select panel into box layout heading
		combinedPanel.setLayout(new BoxLayout(combinedPanel, BoxLayout.Y_AXIS));
		
		// our own additions
		combinedPanel.add(_selectPanel);
		
		// combined panel becomes the control component
		_controlComp = combinedPanel;
		_controlPanel.add(_controlComp, BorderLayout.CENTER);
		
		// now add our own controls on our own panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				_selectModel.reset();
			}
		});
		buttonPanel.add(resetButton);
		_controlPanel.add(buttonPanel, BorderLayout.SOUTH);
		
	}

	/**
	 * Utility to convert the possible input confidence value to floating point
	 * value from 0 to 1 (after clipping to 0 to 255).
	 * @param inValue
	 * @returns string representation of normalized confidence value,
	 *    so that client may be consistent with this normalization.
	 */
	protected String normalizeConfidence(float inValue) {
		// The input is clamped to 0..255 and then divided by 255. For example, 128 gives "0.502",
		// 300 gives "1.000" and -5 gives "0.000".
		if(inValue < CONFIDENCE_MIN) {
			inValue = CONFIDENCE_MIN;
		}
		if(inValue > CONFIDENCE_MAX) {
			inValue = CONFIDENCE_MAX;
		}
		float normValue = inValue / CONFIDENCE_MAX;
		// String.format uses the default locale, so the decimal separator can differ from '.'.
		String normStr = String.format("%.3f", normValue);
		return normStr;
	}
	/**
	 * @see jpl.mipl.mars.viewer.api.ImageContentInterface#getPixelData(int, int)
	 */
	public List getPixelData(int x, int y){
		float[] samples = new float[getBandCount()];
		// The raster keeps image coordinates, so the pixel is read at (x, y), not at (0, 0).
		Raster r = _loadImage.getData(new Rectangle(x, y, 1, 1));
		samples = r.getPixel(x, y, samples);
		List sampleList = new ArrayList();
		
		for(int i=0; i<samples.length; i++){
			// for confidence value, we normalize to 0 - 1 so user doesn't have
			// to know the implementation bits allocated (e.g. 1 or 8)
			String normalizedConfidence = normalizeConfidence(samples[i]);
			sampleList.add(normalizedConfidence);
		}
		return sampleList;
	}
	

	public void setScale(float scale) {
		super.setScale(scale);
	}

	public void readPreference(ImagePreferenceElement pref) {
		super.readPreference(pref);
		
		// if user has explicitly set confidence names, use them.
		
		Object nameArrayObj = pref.getPreference(PREFERENCE_CONFIDENCE_NAMES);
		// Only a String[] preference is applied; a missing value or any other type leaves the
		// current names in place.
		if(nameArrayObj instanceof String[]) {
			String[] nameStrArray = (String[])nameArrayObj;
			if(nameStrArray != null) {
				nameArray = nameStrArray;
				try {
					createDataNode();
					// The new names are kept even if rebuilding the data node or the select model
					// fails, because the exception is discarded.
					_selectModel.setConfidenceSet(nameArray);
				} catch (Exception e) {
					; // do nothing
				}
			}
		}		
		
	}

	/**
	 * Read data from labels,and reissue data nodes (band change would trigger this)
	 */
	protected void updateViaLabel() {
		try {
			TerrainLabelSettingsExtractor labelInfo = new TerrainLabelSettingsExtractor(
					_loadImage, _imageFilepath, TerrainLabelSettingsExtractor.TERRAIN_FILE_MODE_TERRAIN_CONFIDENCE);
			String[] names = labelInfo.getNameArray();
			int[] values = labelInfo.getValueArray();
			// If either array is missing, both revert to defaults together, so values and names
			// stay paired by index.
			if(names == null || values == null) {
				// pick default values
				valueArray = v2_1ValueArray;
				nameArray = v2_1NameArray;
			} else {
				valueArray = values;
				nameArray = names;
			}
			
			try {
				createDataNode();
				_selectModel.setConfidenceSet(nameArray);
			} catch (Exception e) {
				; // do nothing
			}
		} catch (Exception ex) {
			// don't update
		}
	}
	
	/**
	 * Build the value-to-name lookup from the value and name arrays.
	 */
	protected void updateLookup() {
		// When there are more names than values, the previous lookup is kept unchanged rather than
		// cleared.
		if(nameArray == null ||
				valueArray == null ||
				nameArray.length > valueArray.length) {
			return;
		}
	
		
		// name lookup: value-to-name by iterating over name array
		valueToTerrainLookup  = new HashMap<Integer,String>();
		// Inserted before the loop so that a label value of 0 overwrites it. With the default
		// arrays, 0 maps to "Soil" rather than "None".
		valueToTerrainLookup.put(DEFAULT_NO_DATA_VALUE, DEFAULT_NO_DATA_NAME);
		for(int i=0; i<valueArray.length; i++) {
			Integer key = valueArray[i];
			// Values beyond the end of the name array get a one-based generated name. For example,
			// 5 values and 3 names give "Terrain_4" and "Terrain_5".
			String val = (nameArray.length) > i ? nameArray[i] : null;
			if(val == null) {
				val = "Terrain_"+(i+1);
			}
			valueToTerrainLookup.put(key, val);
		}

	}

	// Call to properly dispose of image and associated resources
	public void nullify() {

		// total confidence image ops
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
		_satScalePB = null;
		_satScaleImage = null;
		_satThreshPB = null;
		_satThreshImage = null;
		_huePrimeImage = null;

		// data stretch ops
		_formatLookupImage = null;
		_formatLookupPB = null;
		_lookupPB = null;
		_lookupImage = null;
		
		_bandSelectPB = null;
		_bandSelectImage = null;
		
		super.nullify();
	}
	
	//---------------------------------------------
	// Property Change support
	//---------------------------------------------

	/**
	 * @param index confidence band to return, or Integer.MAX_VALUE if max band is desired
	 *        (used by TerrainClassConfidenceSelectModel)
	 */
	protected void setSelectedIndex(int index) {
		// Integer.MAX_VALUE is the sentinel for the max-of-bands view. Any other value is taken as
		// a band index.
		if(index == Integer.MAX_VALUE) {
			_selectedOpImage = _maxFilterImage;
		} else {
			int inBandCount = getBandCount();
			double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(index, inBandCount);
			// The band-select node is reused in place. Only its matrix changes, so the format node
			// downstream can switch back to it without a rebuild.
			_bandSelectPB.setParameter("matrix", bandMatrix);
			_bandSelectImage.setParameterBlock(_bandSelectPB);
			_selectedOpImage = _bandSelectImage;
		}
		// attach click-selected chain to down-stream (in particular, our format op)
		_formatLookupPB.setSource(_selectedOpImage, 0); // choose max or specific band
		_formatLookupImage.setParameterBlock(_formatLookupPB);
	}

	/**
	 * Be notified when user selects different band/max of confidence values.
	 */
	public void propertyChange(PropertyChangeEvent pce){
		super.propertyChange(pce);
		String propName = pce.getPropertyName();

		if(propName.equals("terrainClassConfidenceIndex")){
			// Unboxing fails if the new value is null or not an Integer.
			int index = (Integer)pce.getNewValue(); // Integer.MAX_VALUE: max, 0...N-1: specific ground band
			setSelectedIndex(index);
		}
	}

}
