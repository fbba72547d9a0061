package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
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

public class RdrArmPreloadImageOverlay implements RdrImageOverlay {
	private final String __classname = RdrArmPreloadImageOverlay.class.getName();
	
	protected PropertyManager _model = null;

	// the final chain operation
	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
    protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String _type = null;
	
	protected float _scale = 0;

	protected double _satConstant   = 175.0;
	protected double _hueMinClamp   = 0.000;
	protected double _hueMaxClamp   = 169.0;
	protected double _hueScaleConstant = 65.0/100;
	protected byte  _hueConstant   = 32;  // 45 degree rotation 1/8

    // The panel for any GUI components
    protected javax.swing.JPanel _controlPanel   = null;

	protected ParameterBlockJAI _constPB;
	protected RenderedOp _constImage;

	protected ParameterBlockJAI _scalePB;
	protected RenderedOp _scaleImage;

    RdrOverlaySourceConverter _sourceConverter;
	protected ColorModel _ihsColorModel;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;

    // final color merging outputs
	protected ParameterBlockJAI _ihsMergePB;
	protected ParameterBlockJAI _rgbPB;
    
    protected RenderedOp _ihsMergeImage;
    protected RenderedOp _rgbImage;
    
    // JAI operations for the intensity, hue and saturation bands
    protected ParameterBlockJAI _intPrimePB;
	protected ParameterBlockJAI _huePrimePB;
	protected ParameterBlockJAI _satPrimePB;
	
	protected RenderedOp _intPrimeImage;
	protected RenderedOp _huePrimeImage;
	protected RenderedOp _satPrimeImage;
	
	protected RdrImageContent _sourceContent;

	protected ParameterBlockJAI _threshPB;
	protected ParameterBlockJAI _hueScalePB;

	protected RenderedOp _threshImage;
	protected RenderedOp _hueScaleImage;

	public RdrArmPreloadImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType) { 
	    _sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
	    RenderedOp sourceImage = (RenderedOp) _sourceContent.getNonRotatedImage();
	    init(formattedImage, unformattedImage, sourceImage, model, imageType);
	}
    
	public RdrArmPreloadImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) { 
	    init(formattedImage, unformattedImage, sourceImage, model, imageType);
	}

	/**
	 * 
	 * @param formattedImage the formatted image for the overlay
     * @param unformattedImage the unformatted image for the overlay
	 * @param sourceImage the original image to be combined with the formattedImage.
	 */
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
	    // the original image source
	    _formattedImage = formattedImage;
        _unformattedImage = unformattedImage;
	    _sourceImage = sourceImage;

        // set the defaults
        _model = model;
        _type = imageType;
        _scale = model.getFloatProperty("zoom_factor");
      
        // add this as a listener to the model
        _model.addPropertyChangeListener(this);
        
        _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

        // now the graph
        createGraph();
	}
	
    /**
     * This can be overridden for a more particular end.
     * The base class builds the overlay from the source intensity, a scaled hue and a thresholded saturation.
     */

	protected void createGraph() {
        // the colour conversion stuff
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
	              new int[] {8, 8, 8}, false, false,
	              ComponentColorModel.OPAQUE,
	              DataBuffer.TYPE_BYTE);
	      
        // the intensity band from the source image
        _intPrimeImage = _sourceConverter.getResult();
        
        // convert the formatted image to hue
        _hueScalePB = new ParameterBlockJAI("MultiplyConst");
        _hueScalePB.setSource(_formattedImage,0);
        _hueScalePB.setParameter("constants", new double[] {_hueScaleConstant});
        RenderedOp _hueScaleImage = JAI.create("MultiplyConst",_hueScalePB);

        // clamp it
        _huePrimePB = new ParameterBlockJAI("Clamp");
        _huePrimePB.setSource(_hueScaleImage,0);
        _huePrimePB.setParameter("low",new double[] {_hueMinClamp});
        _huePrimePB.setParameter("high",new double[] {_hueMaxClamp});
        _huePrimeImage = JAI.create("Clamp",_huePrimePB);

	    // threshold the formatted image data for building the saturation
	    _threshPB = new ParameterBlockJAI("Threshold");
	    _threshPB.setSource(_formattedImage,0);
	    _threshPB.setParameter("low",new double[]{1.0e-6});
	    _threshPB.setParameter("high",new double[]{255.0});
	    _threshPB.setParameter("constants",new double[]{_satConstant});
	    _threshImage = JAI.create("Threshold",_threshPB);
	    
	    // format the saturation as bytes
	    _satPrimePB = new ParameterBlockJAI("Format");
	    _satPrimePB.setSource(_threshImage,0);
	    _satPrimePB.setParameter("dataType",DataBuffer.TYPE_BYTE);
	    _satPrimeImage = JAI.create("Format",_satPrimePB);
   
	    _ihsLayout = new ImageLayout();
	    _ihsLayout.setColorModel(_ihsColorModel);
	    _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,_ihsLayout);

	    _ihsMergePB = new ParameterBlockJAI("BandMerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);		
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		_ihsMergeImage =  JAI.create("BandMerge",_ihsMergePB,_layoutHint);
	      
		// convert to the final display, make the color model the RGB format
		_rgbPB = new ParameterBlockJAI ("colorconvert");
	    _rgbPB.setParameter("colorModel" , new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] {8, 8, 8}, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE));
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create ("colorconvert", _rgbPB);
	      
	      _finalImage = _rgbImage;
	}

	/**
	 * Return the final overlay image.
	 */
	public RenderedImage getImage() {
		return _finalImage;
	}
	

	/**
     * No control panel is provided for this overlay.
	 */
	public JPanel getControl() {
		return null;
	}

	/**
	 * react to the broadcast message from the model that the zoom factor has changed
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		String propName = pce.getPropertyName();

		if (propName.equalsIgnoreCase("zoom_factor")) {
			float newScale = ((Float)pce.getNewValue()).floatValue();
			if(newScale != _scale) {
				_scale = newScale;
			}
		} 
	}


    /**
     * nullify is added at this level so that a user of this overlay can always nullify the thing-a-ma-jig, and
     * have it die gracefully.
     */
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
	
		_huePrimeImage = null;


		_scaleImage = null;

		_scalePB = null;

		_intPrimeImage = null;

		_sourceConverter.nullify();
		
		_sourceImage = null;

        _unformattedImage = null;
		_formattedImage = null;

        // release the converter and any source content loaded from a path
        if (_sourceConverter != null) {
            _sourceConverter.nullify();
            _sourceConverter = null;
        }
        
        if (_sourceContent != null) {
            _sourceContent.nullify();
            _sourceContent = null;
        }
	}

	public void checkPreferences(ImagePreferenceIdentifier identifier) {
	}

	public void readPreference(ImagePreferenceElement p) {
	}
}
