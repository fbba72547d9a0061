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
 * A RdrImageContent subclass for terrain class confidence images. A filter chain selects a single confidence band
 * (or the maximum over all bands) and formats it to byte data.
 * 
 */
public class RdrTerrainClassV2ConfidenceImageContent extends RdrImageContentBase {
    private final String __classname = RdrTerrainClassV2ConfidenceImageContent.class.getName();

   /** Preference with int[] as source */
    public static final String PREFERENCE_CONFIDENCE_VALUES = "confidenceValues";
    /** Preference with String[] as source */
    public static final String PREFERENCE_CONFIDENCE_NAMES = "confidenceNames";
    /** Default no data value as interpreted by this class, 0 */
    protected static final int DEFAULT_NO_DATA_VALUE = 0;
    /** Default no data name as interpreted by this class, "None" */
    protected static final String DEFAULT_NO_DATA_NAME = "None";
    /** Confidence values are encoded 0-255 */
    protected static final double MAX_VALUE = 0xFF;
    /** Default value array. */
    public static final int DEFAULT_VALUE_ARRAY[]={0,1,2,3,4,5,6};
    /** Default name array. */
    public static final String DEFAULT_NAME_ARRAY[] = {"none","sand", "small rocks", "bedrock", "large rocks", "outcrop", "wheel tracks"};

    public static final String BANDN_LABEL = "confidence";
    public static final float CONFIDENCE_MIN = 0;
    public static final float CONFIDENCE_MAX = 255f;
    /** array of band values. */
    protected int valueArray[]=DEFAULT_VALUE_ARRAY;
    /** array of band names. */
    protected String nameArray[]=DEFAULT_NAME_ARRAY;
    /** map from terrain class value to string name */
    protected Map<Integer, String> valueToTerrainLookup;

    /**
     * The chain used to get band max/min values
     */
    BandMinMaxSubsetter _maxFilterChain;
    /**
     * The image resulting from the max filter chain
     */
    RenderedOp _maxFilterImage;
    /**
     * The currently selected image (single band or band maximum)
     */
    RenderedOp _selectedOpImage;

    protected ParameterBlockJAI _bandSelectPB;
    protected RenderedOp _bandSelectImage;

    /**
     * The parameter block for the lookup image operator
     */
    protected ParameterBlockJAI _lookupPB;
    /**
     * The lookup image operator
     */
    protected RenderedOp _lookupImage;
    /**
     * The format operator parameter block
     */
    protected ParameterBlockJAI _formatLookupPB;

    /**
     * The format image operator
     */
    protected RenderedOp _formatLookupImage;

    /**
     * The image HUE as a PlanarImage
     */
    protected RenderedOp _huePrimeImage;
    /**
     * The saturation value
     */
    protected static final byte _saturationValue=(byte)0x80;

    /**
     * The saturation clamp parameter
     */
    protected static final double _saturationThresholdValue=100d;
    /**
     * The parameter block for scaling the pixels in the image to sub-normalize the saturation range
     */
    protected ParameterBlockJAI _satScalePB;
    /**
     * The image resulting from the scaling
     */
    protected RenderedOp _satScaleImage;
    /**
     * The parameter block for clamping the pixels in the image (used to conditionally scale)
     */
    protected ParameterBlockJAI _satThreshPB;
    /**
     * The image resulting from the clamping
     */
    protected RenderedOp _satThreshImage;
    /**
     * The parameter block for formatting the saturation image data to be unsigned byte
     */
    protected ParameterBlockJAI _satFormatPB;
    /**
     * The unsigned byte byte container formatted saturation results
     */
    protected RenderedOp _satFormatImage;
    /**
     * The final saturation image
     */
    protected RenderedOp _satPrimeImage;
    /**
     * The intensity value
     */
    protected static final byte _intensityValue=(byte)0x80;
    /**
     * The parameter block for making a constant intensity layer
     */
    protected ParameterBlockJAI _intConstantPB;
    /**
     * The resulting constant intensity image
     */
    protected RenderedOp _intConstantImage;
    /**
     * The parameter block for scaling the pixels in the image to sub-normalize the intensity range
     */
    protected ParameterBlockJAI _intScalePB;
    /**
     * The image resulting from the scaling
     */
    protected RenderedOp _intScaleImage;
    /**
     * The final intensity image
     */
    protected RenderedOp _intPrimeImage;
    /**
     * The color model for IHS three band images
     */
    protected ComponentColorModel _ihsColorModel;
    /**
     * The rendering hints for IHS operators
     */
    protected RenderingHints _layoutHint;
    /**
     * The image layout for IHS operators
     */
    protected ImageLayout _ihsLayout;
    /**
     * Paramater Blocks for the IHS merged image
     */
    protected ParameterBlockJAI _ihsMergePB;
    /**
     * The image resulting from the merge of the I,H,S layers, still in IHS space
     */
    protected RenderedOp _ihsMergeImage;
    /**
     * A parameter block for converting the IHS space to RGB
     */
    protected ParameterBlockJAI _rgbPB;
    /**
     * The IHS image converted to RGB space, the result should be a color image
     */
    protected RenderedOp _rgbImage;
    
    TerrainClassConfidenceSelectModel _selectModel;
    TerrainClassConfidenceSelectPanel _selectPanel;
    
    /**
     *
     */
    public RdrTerrainClassV2ConfidenceImageContent(String filename, String type, PropertyManager model) {
        super(filename, type, model);
    }

    /**
     *
     */
    public RdrTerrainClassV2ConfidenceImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model) {
        super(loadedImage, name, type, model);
    }

    protected byte getIntensityValue() {
        return _intensityValue;
    }

    protected byte getSaturationValue() {
        return _saturationValue;
    }
    
	/**
	 * Extracts the data value for numeric format.
	 * 
	 * @return the value string
	 * @param data
	 *            the numeric value
	 */
	protected static String extraDataValue(int data) {
		String value = null;
		value = String.valueOf(data);
		return value;
	}
    
    
    /**
     * Creates the filter chain for the selected confidence image
     */
    @Override
    protected void createGraph() {
        super.createGraph();
        
        int inputBandCount = (_loadImage == null) ? 0 : _loadImage.getNumBands();

        _bandSelectPB = new ParameterBlockJAI("bandcombine");
        double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, inputBandCount);
        _bandSelectPB.setParameter("matrix", bandMatrix);
        // set the source to the scaled image
        _bandSelectPB.setSource(_scaleImage, 0);
        _bandSelectImage = JAI.create("bandcombine", _bandSelectPB);
        
  // setup max value filter chain
        int allBands[] = new int[inputBandCount];
        for (int i=0; i<inputBandCount; i++) {
        	allBands[i] = i;
        }
        _maxFilterChain = new BandMinMaxSubsetter(1, _bandSelectImage);
        _maxFilterChain.setSourceImage(_scaleImage);
        _maxFilterChain.setBandIndices(allBands);
        _maxFilterImage = _maxFilterChain.getFinalImage();
     // initially pass through max filter image
        _selectedOpImage = _maxFilterImage;

        // byte container setup
        _formatLookupPB = new ParameterBlockJAI("format");
        _formatLookupPB.setSource(_selectedOpImage, 0);
        _formatLookupPB.setParameter("dataType", DataBuffer.TYPE_BYTE);

        _formatLookupImage = JAI.create("format", _formatLookupPB);

        _finalImage = _formatLookupImage;
    }

    /**
     * Returns band name or band number if no name is available.
     */
    @Override
    protected String[] getDataNodeKeys() {
    	int numBands = _loadImage.getNumBands();
    	String[] keys = new String[numBands];
    	for (int i=0; i<numBands; i++) {
    		if (nameArray!=null && i < nameArray.length) {
    			keys[i] = nameArray[i];
    		} else {
    			keys[i] = BANDN_LABEL + (i+1);
    		}
    	}
    	return keys;
    }
    
 
    /**
     * Prepares the selection model for the control
     */
    @Override
    protected void prepareControl() {
    	super.prepareControl();
        // Prepare a model for selecting the confidence band to view
        _selectModel = new TerrainClassConfidenceSelectModel();
        _selectModel.addPropertyChangeListener(this);
        _selectModel.setConfidenceSet(nameArray);
    }

    /**
     * Creates the user interface JComponent with the confidence selection panel and a reset button
     */
    @Override
    protected void createControl() {
    	super.createControl();

        // Create a panel for housing the confidence selection control
        _controlPanel = new JPanel();
        _controlPanel.setLayout(new BorderLayout());

        JPanel originalControl = _controlComp;
        
        // Replace the base class control with the selection panel
        _selectPanel = new TerrainClassConfidenceSelectPanel(_selectModel);
        JPanel combinedPanel = new JPanel();
        combinedPanel.setLayout(new BoxLayout(combinedPanel, BoxLayout.Y_AXIS));
        combinedPanel.add(_selectPanel);
        _controlComp = combinedPanel;
        _controlPanel.add(_controlComp, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1,2));

        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent ae) {
                _selectModel.reset();
            }
        });
        buttonPanel.add(resetButton);
         _controlPanel.add(buttonPanel, BorderLayout.SOUTH);
        }
    
    protected String normalizeConfidence(float inValue) {
    	float outValue = inValue;
    	if (outValue < 0) {
    		outValue = 0;
    	}
    	if (outValue > 255f) { 
    		outValue = 255f;
    	}
    	float normValue = outValue / 255f;
        String normStr = String.format("%.3f", normValue);   
    	return normStr;
    }
    
	/**
	 * Extracts the data values at a pixel. Returns a list of Strings, one per band, holding the confidence
	 * normalized to the range 0-1.
	 * 
	 * @param x
	 *            position to grab data at
	 * @param y
	 *            position to grab data at
	 * @return the Strings showing the data values
	 */
	@Override
	public List getPixelData(int x, int y) {
		float[] samples = new float[getBandCount()];
		Raster r = _loadImage.getData(new Rectangle(x, y, 1, 1));
		samples = r.getPixel(x, y, samples);

		// Display each band as normalized confidence string
		List sampleList = new ArrayList();
		for (int i = 0; i < samples.length; i++) {
			String normalizedConfidence = normalizeConfidence(samples[i]);
			sampleList.add(normalizedConfidence);
		}
		return sampleList;
	}

    @Override
	public void setScale(float scale) {
		super.setScale(scale);
	}

    /**
     * Reads the confidence names preference
     */
    @Override
    public void readPreference(ImagePreferenceElement pref) {
    	super.readPreference(pref);
    	Object nameArrayObj = pref.getPreference(PREFERENCE_CONFIDENCE_NAMES);
    	if (nameArrayObj instanceof String[]) {
    		String[] nameStrArray = (String[]) nameArrayObj;
    		if (nameStrArray != null) {
    			nameArray = nameStrArray;
    			try {
    				createDataNode();
    				_selectModel.setConfidenceSet(nameArray);
    			} catch (Exception e) {
    			}
    		}
    	}
    }

    /**
     * Updates the terrainLookup with current name and value arrays
     * 
     */
    protected void updateLookup() {
    	if (nameArray==null || valueArray==null || nameArray.length > valueArray.length) {
    		return; // error 
    	}
        valueToTerrainLookup = new HashMap<Integer, String>();
        valueToTerrainLookup.put(DEFAULT_NO_DATA_VALUE, DEFAULT_NO_DATA_NAME);
        for (int i=0; i < valueArray.length; i++) {
            Integer key = valueArray[i];
            String val = (nameArray.length>i)?nameArray[i]:null;
            if (val==null) {
                val = new StringBuilder("Terrain_").append(i+1).toString();
            }
            valueToTerrainLookup.put(key, val);
        }        
    }

    /**
	 * Call if this image will no longer be used to release resources.
	 */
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
        _satScalePB = null;
        _satScaleImage = null;
        _satThreshPB = null;
        _satThreshImage = null;
        _huePrimeImage = null;
        _formatLookupImage = null;
        _formatLookupPB = null;

        _lookupPB = null;
        _lookupImage = null;

        _bandSelectPB = null;
        _bandSelectImage = null;

		super.nullify();
	}
	
    protected void setSelectedIndex(int index) {
        // Set band combine
        // If no band selected, band select image is band max
        if (index == Integer.MAX_VALUE) {
        	_selectedOpImage = _maxFilterImage;
        } else {
        	int inBandCount = getBandCount();
        	double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(index, inBandCount);
        	_bandSelectPB.setParameter("matrix", bandMatrix);
        	_bandSelectImage.setParameterBlock(_bandSelectPB);
        	_selectedOpImage = _bandSelectImage;
        }
        _formatLookupPB.setSource(_selectedOpImage,0);
        _formatLookupImage.setParameterBlock(_formatLookupPB);
    }

    
	/**
	 * Listens for confidence selection changes and passes event to handler.
	 * 
	 * @param pce
	 *            the generated PropertyChangeEvent
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
        super.propertyChange(pce);
        
        String propName = pce.getPropertyName();
        if (propName.equals("terrainClassConfidenceIndex")) {
            int index = (Integer) pce.getNewValue();
            setSelectedIndex(index);
        }
        
	}
}
