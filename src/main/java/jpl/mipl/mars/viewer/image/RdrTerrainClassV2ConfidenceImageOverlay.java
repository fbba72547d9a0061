package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * A RdrTerrainClassV2ConfidenceImageOverlay class is a specialized RdrImageOverlay which shows confidence as hue
 * over the intensity of the source image.
 * 
 */
public class RdrTerrainClassV2ConfidenceImageOverlay implements RdrImageOverlay {
    private final String __classname=RdrTerrainClassV2ConfidenceImageOverlay.class.getName();

    /** Preference with Boolean value indicating whether to filter out pixels with value 0 */
    public static final String PREFERENCE_FILTER_NO_DATA = "filterNoData";
    /** Preference with Double value giving the maximum hue */
    public static final String PREFERENCE_MAX_HUE="maxHue";
    /** Threshold for saturation with no data included, intensity is drawn from background (value 0) */
    protected static final int SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA = 0;
    /** Threshold for saturation with no data removed, background is reverse intensity */
    protected static final int SATURATION_LOW_THRESH_VALUE_REMOVE_NODATA = 1;
    /** Default threshold for saturation = include nodata (transparent mask is background */
    protected static final int SATURATION_LOW_THRESH_VALUE_DEFAULT = SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA;
    
     protected PropertyManager _model = null;
    /**
     * The current buffered image
     */
    protected RenderedOp _finalImage = null;
	/**
	 * The current buffered image formatted
	 */
    protected RenderedOp _formattedImage = null;
    /**
     * The current buffered image not formatted
     */
    protected RenderedOp _unformattedImage = null;
    /**
     * The current buffered image not formatted OR rotated
     */
    protected RenderedOp _sourceImage = null;
    protected String _type;

    /**
     * The current control panel
     */
    protected JPanel _controlPanel = null;
    /**
     * Store for the zoom factor
     */
    protected float _scale = 0.0f;

    // saturation and hue settings
    protected double _satConstant=175d;
    protected double _hueMinClamp = 0;
    protected static final double HUE_MAXIMUM = 360d;
    protected static final double DEFAULT_MAXIMUM_HUE_CLAMP = 120d;
    protected double _hueMaxClamp = DEFAULT_MAXIMUM_HUE_CLAMP;
    protected double _hueScaleConstant = getHueScaleConstant(_hueMaxClamp);

    /**
     * The color model for IHS three band images
     */
    protected ColorModel _ihsColorModel;
    /**
     * The image layout for IHS operators
     */
    protected ImageLayout _ihsLayout;
    /**
     * The rendering hints for IHS operators
     */
    protected RenderingHints _layoutHint;
    /**
     * Paramater Blocks for the IHS merged image
     */
    protected ParameterBlockJAI _ihsMergePB;
    /**
     * A parameter block for converting the IHS space to RGB
     */
    protected ParameterBlockJAI _rgbPB;
    /**
     * The image resulting from the merge of the I,H,S layers, still in IHS space
     */
    protected RenderedOp _ihsMergeImage;
    /**
     * The IHS image converted to RGB space, the result should be a color image
     */
    protected RenderedOp _rgbImage;
    /**
     * The parameter block for the intensity layer
     */
    protected ParameterBlockJAI _intPrimePB;
    /**
     * The parameter block for clamping the hue layer
     */
    protected ParameterBlockJAI _huePrimePB;
    /**
     * The parameter block for formatting the saturation layer
     */
    protected ParameterBlockJAI _satPrimePB;
    /**
     * The final intensity image
     */
    protected RenderedOp _intPrimeImage;
    /**
     * The image HUE as a planar image
     */
    protected RenderedOp _huePrimeImage;
    /**
     * The final saturation image
     */
    protected RenderedOp _satPrimeImage;
    protected RdrImageContent _sourceContent;
    RdrOverlaySourceConverter _sourceConverter;
    protected ParameterBlockJAI _threshPB;
    /**
     * The parameter block for scaling the pixels in the image to the hue range
     */
    protected ParameterBlockJAI _hueScalePB;
    /**
     * The parameter block for scaling the image by the zoom factor
     */
    protected ParameterBlockJAI _scalePB;
    /**
     * The image resulting from the threshold
     */
    protected RenderedOp _threshImage;
    /**
     * The image resulting from the hue scaling
     */
    protected RenderedOp _hueScaleImage;
    /**
     * The image resulting from the scaling
     */
    protected RenderedOp _scaleImage;

    /**
     * Create an image overlay object.
     */
    public RdrTerrainClassV2ConfidenceImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcename, PropertyManager model, String typeName) {
        _sourceContent = RdrImageContentFactory.createProduct(sourcename, typeName, model);
    	init(formattedImage, unformattedImage, (RenderedOp) _sourceContent.getNonRotatedImage(), model, typeName);
    }

    /**
     * Constructor
     */
    public RdrTerrainClassV2ConfidenceImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String typeName) {
    	init(formattedImage, unformattedImage, sourceImage, model, typeName);
    }
    
    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String typeName) {
        
        _formattedImage = formattedImage;
        _unformattedImage = unformattedImage;
        _sourceImage = sourceImage;
        
        _model = model;
        _type = typeName;
        _scale =  _model.getFloatProperty("zoom_factor");
        
        _model.addPropertyChangeListener(this);
        
        _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

        createGraph();
    }

    /**
     * Creates the command chain for the IHS overlay image
     */
    protected void createGraph() {

        // reset hue clamp and scale constant to defaults
        _hueMaxClamp = DEFAULT_MAXIMUM_HUE_CLAMP;
        _hueScaleConstant = getHueScaleConstant(_hueMaxClamp);
        
        // intensity layer comes from the source image
        _intPrimeImage = _sourceConverter.getResult();

        // hue layer: scale data by the hue scale constant
        _hueScalePB = new ParameterBlockJAI("MultiplyConst");
        _hueScalePB.setSource(_formattedImage, 0);
        _hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});
        _hueScaleImage = JAI.create("MultiplyConst", _hueScalePB);

        // clamp hue to the configured range
        _huePrimePB = new ParameterBlockJAI("Clamp");
        _huePrimePB.setSource(_hueScaleImage, 0);
        _huePrimePB.setParameter("low", new double[]{_hueMinClamp});
        _huePrimePB.setParameter("high", new double[]{_hueMaxClamp});
        _huePrimeImage = JAI.create("Clamp", _huePrimePB);

	  // build up the saturation layer by thresholding
        _threshPB = new ParameterBlockJAI("Threshold");
        // request the formatted image as data source
        _threshPB.setSource(_formattedImage, 0);
        // set the low threshold
        _threshPB.setParameter("low", new double[]{0d});
        // set the high threshold
        _threshPB.setParameter("high", new double[]{255d});
        _threshPB.setParameter("constants", new double[]{_satConstant});
        _threshImage = JAI.create("Threshold", _threshPB);
        
        // setup saturation as formatted threshold image
        _satPrimePB = new ParameterBlockJAI("Format");
        // set threshold image as source
        _satPrimePB.setSource(_threshImage, 0);
        // set type as unsigned byte to get results between 0 and 255
        _satPrimePB.setParameter("dataType", new Integer(DataBuffer.TYPE_BYTE));
        // do it
        _satPrimeImage = JAI.create("Format", _satPrimePB);

        // merge all three bands as IHS
        // set the color model for IHS operators
        _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
                new int[]{8, 8, 8},
                false,
                false,
                Transparency.OPAQUE,
                DataBuffer.TYPE_BYTE);

        // set the image layout for IHS ops
        _ihsLayout = new ImageLayout();
        _ihsLayout.setColorModel(_ihsColorModel);
        
        // build rendering hints for ihs ops
        _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

        // merge layers into IHS image
        // band merge operation
        _ihsMergePB = new ParameterBlockJAI("BandMerge");
        _ihsMergePB.setSource(_intPrimeImage, 0);
        _ihsMergePB.setSource(_huePrimeImage, 1);
        _ihsMergePB.setSource(_satPrimeImage, 2);
        _ihsMergeImage = JAI.create("BandMerge", _ihsMergePB, _layoutHint);

        // build an rgb image from the ihs in 3x8 bit
        // convert the ihs image to rgb (still 3x8bit)
        _rgbPB = new ParameterBlockJAI("ColorConvert");
        _rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                new int[]{8, 8, 8},
                false,
                false,
                Transparency.OPAQUE,
                DataBuffer.TYPE_BYTE));
        _rgbPB.setSource(_ihsMergeImage, 0);        
        _rgbImage = JAI.create("ColorConvert", _rgbPB);
        
        // set as return image
        _finalImage = _rgbImage;
    }

    protected double getHueScaleConstant(double huwMax) {
    	// not applicable below 0 or above max;
    	if (huwMax < 0d || huwMax > HUE_MAXIMUM) {
    		return 1d;
    	}
    	double ratio = huwMax / HUE_MAXIMUM;
    	return ratio;
    }
    
    /**
     * Return the image operator piece.
     */
    @Override
    public RenderedImage getImage() {
        return _finalImage;
    }

    /**
     * This operator does not have a control, returns null
     * 
     */
    @Override
    public JPanel getControl() {
        return null;
    }

    /**
     * Looks for property change events so it can execute the change to the zoom factor.
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        if (propName.equalsIgnoreCase("zoom_factor")) {
            float newScale = (Float) pce.getNewValue();
            if (newScale != _scale) {
                if ((_scalePB != null) && (_scaleImage != null)) {
                    // change what we are storing
                    _scale = newScale;
                    // set new scale values int the parameter block
                    _scalePB.setParameter("xScale", _scale);
                    _scalePB.setParameter("yScale", _scale);
                    // specify the operation and do it 
                    _scaleImage.setParameterBlock(_scalePB);         
                }
            }
        }
    }

    /**
     * Call if this image will no longer be used to release resources.
     */
    @Override
    public void nullify() {
        if (_model != null) {
            _model.removePropertyChangeListener(this);
        }
        
        _model = null;

		_finalImage = null;
	    _rgbImage = null;
	    _rgbPB = null;
	    _ihsMergeImage = null;
	    _ihsMergePB = null;
	    _satPrimeImage = null;
	    _satPrimePB = null;
	    _threshImage = null;
	    _threshPB = null;
	    _scaleImage = null;
	    _scalePB = null;
	    _huePrimeImage = null;
	    _huePrimePB= null;
	    _hueScaleImage = null;
	    _hueScalePB = null;
	    _intPrimeImage = null;
	    _intPrimePB= null;
	    _sourceImage= null;
	    _unformattedImage = null;
	    _formattedImage = null;
	    if (_sourceConverter!=null) {
	    	_sourceConverter.nullify();
	    	_sourceConverter=null;
	    }
       if (_sourceContent!=null) {
    	   _sourceContent.nullify();
    	   _sourceContent = null;
        
       }
    }
        
	@Override
	public void checkPreferences(ImagePreferenceIdentifier identifier) {
	}
    /**
     * Applies preference list to this class
     * @param p
     */
    @Override
    public void readPreference(ImagePreferenceElement p) {
    	Object filterNoDataValue = p.getPreference(PREFERENCE_FILTER_NO_DATA);
    	if (filterNoDataValue instanceof Boolean) {
    		boolean filterNoData = ((Boolean) filterNoDataValue).booleanValue();
    		setFilterNoData(filterNoData);
    	}

    	Object maxHueValue = p.getPreference(PREFERENCE_MAX_HUE);
    	if (maxHueValue instanceof Double) {
    		Double maxHue = (Double) maxHueValue;
    		setMaxHue(maxHue.doubleValue());
    	}
    }
    
    /**
     * Sets whether to filter out no data
     * @param flag filter no data flag
     */
    protected void setFilterNoData(boolean flag) {   
    	int filterMinVal = flag ? SATURATION_LOW_THRESH_VALUE_REMOVE_NODATA : SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA;
    	_threshPB.setParameter("low", new double[]{filterMinVal});
    	_threshImage.setParameterBlock(_threshPB);                      
    }
    
    /**
     * Sets maximum hue value
     * @param paramMax Maximum value to map hue range to
     */
    protected void setMaxHue(double paramMax) {
    	if (paramMax < 0d || paramMax > HUE_MAXIMUM) {
    		return;
    	}
    	_hueMaxClamp = paramMax;
    	_hueScaleConstant = getHueScaleConstant(_hueMaxClamp);
    	
    	_huePrimePB.setParameter("high", new double[]{_hueMaxClamp});
    	_huePrimeImage.setParameterBlock(_huePrimePB);
    	_hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});
    	_hueScaleImage.setParameterBlock(_hueScalePB);
    }

}
