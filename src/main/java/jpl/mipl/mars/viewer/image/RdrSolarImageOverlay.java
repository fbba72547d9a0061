/*
 * Builds an RGB overlay with a JAI operation chain: three bands are composed in IHS space and then
 * converted to sRGB. The constructor stores the inputs, reads the zoom factor from the
 * PropertyManager and registers for its change events, then calls createGraph once; getImage
 * returns the chain's last node. Intensity comes from RdrOverlaySourceConverter. Hue is the
 * formatted image scaled and clamped. Saturation is the zoom-scaled unformatted image, thresholded
 * to a constant. A zoom change updates only the scale node, and nullify detaches the listener and
 * drops the chain.
 */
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

public class RdrSolarImageOverlay implements RdrImageOverlay {
    private final String __classname =  RdrSolarImageOverlay.class.getName();

    protected PropertyManager _model = null;
    protected RenderedOp _finalImage = null;

    protected RenderedOp _formattedImage = null;
    protected RenderedOp _unformattedImage = null;
    
    protected RenderedOp _sourceImage = null;
    protected String _type;


    protected JPanel _controlPanel = null;

	/**
	 * Current zoom factor applied to the unformatted image; init replaces this 0 with the model's
	 * value, and zoom events update it after that.
	 */
	protected float _scale = 0f;
	/**
	 * Saturation given to each pixel whose unformatted value falls inside the threshold range;
	 * pixels at zero get saturation 0 and so render without colour.
	 */
	protected double _satConstant = 175;
	/**
	 * Hue is formatted * _hueScaleConstant, limited to the range [_hueMinClamp, _hueMaxClamp].
	 */
	protected double _hueMinClamp = 0;
	protected double _hueMaxClamp = 169;
	protected double _hueScaleConstant = 0.65;
	
	protected ColorModel _ihsColorModel;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;
	protected ParameterBlockJAI _ihsMergePB;
	protected ParameterBlockJAI _rgbPB;

	protected RenderedOp _ihsMergeImage;
	protected RenderedOp _rgbImage;
	
	
	protected ParameterBlockJAI _intPrimePB;
	protected ParameterBlockJAI _huePrimePB;
	protected ParameterBlockJAI _satPrimePB;
	
	protected RenderedOp _intPrimeImage;
	protected RenderedOp _huePrimeImage;
	protected RenderedOp _satPrimeImage;	
	
	protected RdrImageContent _sourceContent;
	RdrOverlaySourceConverter _sourceConverter;
	
	protected ParameterBlockJAI _threshPB;
	protected ParameterBlockJAI _hueScalePB;
	protected ParameterBlockJAI _scalePB;
	protected RenderedOp _threshImage;
	protected RenderedOp _hueScaleImage;

	protected RenderedOp _scaleImage;

    
	/**
	 * Loads the source product from the path through RdrImageContentFactory and uses its
	 * non-rotated image as the intensity source. Only this constructor sets _sourceContent, which
	 * nullify later disposes.
	 */
	public RdrSolarImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType){
		_sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
		init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
    }
    /**
     * Uses a source image that is already loaded, so _sourceContent stays null.
     */
    public RdrSolarImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage,
            RenderedOp sourceImage, PropertyManager model, String imageType){
    	init(formattedImage, unformattedImage, sourceImage, model, imageType);
    }
    
    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage,
    		RenderedOp sourceImage, PropertyManager model, String imageType){
    	_formattedImage = formattedImage;
    	_unformattedImage = unformattedImage;
    	_sourceImage = sourceImage;
    	_model = model;
    	_type = imageType;
    	// The model must be non-null; its zoom factor has to be set before createGraph passes
    	// _scale to the scale node.
    	_scale = _model.getFloatProperty("zoom_factor");    	
    	_model.addPropertyChangeListener(this);
    	
    	// The converter must exist before createGraph, which takes its result as the intensity
    	// band.
    	_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
  	
    	createGraph();

    }
    
    /**
     * Builds an IHS image (intensity from the source image, hue from the
     * formatted image, saturation from the thresholded unformatted image)
     * and converts it to RGB.
     */
    protected void createGraph(){

	    	// Three 8-bit bands in IHS order. It is attached as the bandmerge layout, so the
	    	// merged bands are read as intensity, hue and saturation.
	    	_ihsColorModel = new ComponentColorModel(
	    			IHSColorSpace.getInstance(),
	    	        new int[] {8, 8, 8},
	    	        false,
	    	        false,
                    ComponentColorModel.OPAQUE,
	    	        DataBuffer.TYPE_BYTE);
	    	
	    	_intPrimeImage = _sourceConverter.getResult();
		
			// Hue path without inversion: a formatted value of 100 times 0.65 gives 65, which lies
			// inside [0, 169] and passes the clamp unchanged.
			_hueScalePB = new ParameterBlockJAI("multiplyConst");
			

			_hueScalePB.setSource(_formattedImage, 0);
			
			_hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});

			
			RenderedOp _hueScaleImage = JAI.create("multiplyConst", _hueScalePB);
			
			_huePrimePB = new ParameterBlockJAI("clamp");
			
			_huePrimePB.setSource(_hueScaleImage, 0);
			
			_huePrimePB.setParameter("low", new double[]{_hueMinClamp});				
			_huePrimePB.setParameter("high", new double[]{_hueMaxClamp});
			
			_huePrimeImage = JAI.create("clamp", _huePrimePB);
			
	    	// The saturation path scales the unformatted image by the zoom factor. The node is
	    	// kept in a field so propertyChange can update it alone.
	    	_scalePB = new ParameterBlockJAI("scale");
	    	_scalePB.setSource(_unformattedImage, 0);
			_scalePB.setParameter("xScale", _scale);
			_scalePB.setParameter("yScale", _scale);
	    	
	    	_scaleImage = JAI.create("scale", _scalePB);
	    	
	    	// Values in [1e-7, 255] become 175. Zero stays 0, and with no absolute step negative
	    	// values fall outside the range and pass through unchanged to the format step.
	    	_threshPB = new ParameterBlockJAI("threshold");
	    	_threshPB.setSource(_scaleImage, 0);
			_threshPB.setParameter("low", new double[]{0.0000001});	
			_threshPB.setParameter("high", new double[]{255.0});	
			_threshPB.setParameter("constants", new double[]{_satConstant});
			_threshImage = JAI.create("threshold", _threshPB);
			
			_satPrimePB = new ParameterBlockJAI("format");
			
			_satPrimePB.setSource(_threshImage, 0);
			// Data type 0 is DataBuffer.TYPE_BYTE, which matches the 8-bit IHS bands.
			_satPrimePB.setParameter("dataType", 0);

			
			_satPrimeImage = JAI.create("format", _satPrimePB);
	    	
	    	_ihsLayout = new ImageLayout();
	    	_ihsLayout.setColorModel(_ihsColorModel);

			_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
			
	    	_ihsMergePB = new ParameterBlockJAI("bandmerge");
	    	
	    	// The source index sets the band order (intensity, hue, saturation), which is the
	    	// component order IHSColorSpace uses.
	    	_ihsMergePB.setSource(_intPrimeImage, 0);
	    	_ihsMergePB.setSource(_huePrimeImage, 1);
	    	_ihsMergePB.setSource(_satPrimeImage , 2);
	    	
			_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);
	    	
			// Converts the IHS-tagged merge into the opaque 8-bit sRGB image that getImage
			// returns.
			_rgbPB = new ParameterBlockJAI("colorconvert");
			
			_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace
					.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 },
					false, false, ComponentColorModel.OPAQUE,
					DataBuffer.TYPE_BYTE));
			_rgbPB.setSource(_ihsMergeImage, 0);
			
			_rgbImage = JAI.create("colorconvert", _rgbPB);

			_finalImage = _rgbImage;
    }
    
    
    
	@Override
	public RenderedImage getImage() {
		return _finalImage;
	}


	@Override
	public JPanel getControl() {
		return null;
	}


	@Override
	public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        // Only zoom events are handled, and their new value must be a Float. An equal value is
        // skipped to avoid re-rendering.
        if (propName.equalsIgnoreCase("zoom_factor")) {
        	float newScale = ((Float)pce.getNewValue()).floatValue();
        	if(newScale != _scale){
	        	_scale = newScale;
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				// Setting the new parameter block on the existing node keeps the downstream chain
				// attached, so nothing has to be rebuilt.
				_scaleImage.setParameterBlock(_scalePB);
        	}
        }
    }


	/**
	 * @see jpl.mipl.mars.viewer.image.RdrImageOverlay#nullify()
	 */
	@Override
	public void nullify() {
		// The listener is removed before _scalePB is nulled so propertyChange cannot run against
		// it.
		if(_model!=null)
			_model.removePropertyChangeListener(this);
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
		_huePrimePB = null;
		_hueScaleImage = null;
		_hueScalePB = null;
		_intPrimeImage = null;
		_intPrimePB = null;
		_sourceImage = null;
		_unformattedImage = null;
		_formattedImage = null;
		
		// The null checks make a repeat call do nothing more. _sourceContent exists only when the
		// path constructor was used.
		if(_sourceConverter != null){
			_sourceConverter.nullify();
			_sourceConverter = null;
		}
		if(_sourceContent != null){
			_sourceContent.nullify();
			_sourceContent = null;
		}
	}
  
    
    /**
     * No preferences affect this overlay; does nothing.
     * 
     * @param identifier the identifier of the preferences that may have changed
     */
    @Override
    public void checkPreferences( ImagePreferenceIdentifier identifier ) {
    	
    }

    /**
     * No preferences are read by this overlay; does nothing.
     * 
     * @param p the identification of which preferences to read
     */
    @Override
    public void readPreference( ImagePreferenceElement p ) {
       
    }

}
