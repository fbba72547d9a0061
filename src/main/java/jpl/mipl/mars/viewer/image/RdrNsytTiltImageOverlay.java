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
 * Overlay that merges a base image with a false-color overlay in IHS
 * space: the intensity comes from the base image, the hue from the
 * false color overlay, and the saturation from the thresholded
 * unformatted overlay. The result is converted to RGB.
 */
public class RdrNsytTiltImageOverlay implements RdrImageOverlay {

	private final String __classname = RdrNsytTiltImageOverlay.class.getName();

	protected PropertyManager _model = null;

	// The final image for this overlay
	protected RenderedOp _finalImage = null;

	// The formatted false-color overlay for this pair
	protected RenderedOp _formattedImage = null;

	// The unformatted false-color overlay for this pair
	protected RenderedOp _unformattedImage = null;

	// The base image under the false color overlay
	protected RenderedOp _sourceImage = null;

	// The image type
	protected String _type = null;

	protected double _satConstant = 255 - 80;

	protected double _hueMinClamp = 0.0D;
	protected double _hueMaxClamp = 169.0D;
	
	// Scale applied to the hue before clamping
	protected double _hueScaleConstant = 0.28D;

	protected JPanel _controlPanel = null;
	
	protected ParameterBlockJAI _constPB;

	protected RenderedOp _constImage;
	
	/*
	 * ParameterBlock for scaled unformatted image
	 */
	protected ParameterBlockJAI _scaleUnformattedPB;
		
	/*
	 * Scaled unformatted image is the output
	 */
	protected RenderedOp _scaleUnformattedImage;
	
	/*
	 * ParameterBlock for unformatted band select image
	 */
	protected ParameterBlockJAI _bandSelectUnformattedPB;
	
	/*
	 * Band selected unformatted image is the output
	 */
	protected RenderedOp _bandSelectUnformattedImage;

    /*
     * Converts the source image to match the overlay.
     */
    RdrOverlaySourceConverter _sourceConverter;
    
    
    /*
     * This is the image layout, as a color model and all that.
     */
    protected ColorModel _ihsColorModel;
    protected ImageLayout _ihsLayout;
    protected RenderingHints _layoutHint;
    
    /*
     * IHS band mergers 
     */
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

    /**
     * Content created from the source path, providing the image
     * that this overlay is sitting on top of.
     */
    protected RdrImageContent _sourceContent;
    
	// Threshold machine
	protected ParameterBlockJAI _threshPB;
	protected ParameterBlockJAI _hueScalePB;

	/*
	 * Threshold image and hue scale image together are
     * the inputs of the saturation and hue bands.
     */
	protected RenderedOp _threshImage;	
	protected RenderedOp _hueScaleImage;
	
	ParameterBlockJAI _hueInvertPB;
	RenderedOp _hueInvertImage;

	/**
	 * Constructor that creates the source content from the
	 * given source path.
	 */
	public RdrNsytTiltImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage,
			String sourcePath, PropertyManager model, String imageType) {
		_sourceContent = RdrImageContentFactory.createProduct(sourcePath, 
				imageType, model);
		init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), 
				model, imageType);

	}

	/**
	 * Overloaded constructor for when all of the underlying content
	 * is handed to us in the form of RenderedOps.
	 */
	public RdrNsytTiltImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, 
			RenderedOp sourceImage,
			PropertyManager model, String imageType) {
		init(formattedImage, unformattedImage, sourceImage, model, imageType);

	}

	/**
	 * Routine to initialize the various checkpoints of information.
	 * Calls to create the rest of the RenderedImages.
	 */
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, 
			RenderedOp sourceImage,
			PropertyManager model, String imageType) {
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = imageType;
		
		// For changes with "zoom factor".
		_model.addPropertyChangeListener(this);
		
    	// Instead of using the source image directly, the converter
    	// returns a version of it that matches the overlay.
    	_sourceConverter =
            new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
    	
		createGraph();
	}

	/**
	 * Builds the IHS merge of intensity, hue and saturation and
	 * converts it to RGB.
	 */
	protected void createGraph() {
		_ihsColorModel =
            new ComponentColorModel(IHSColorSpace.getInstance(),
					    new int[] { 8, 8, 8 },
            false, false,
            ComponentColorModel.OPAQUE,
            DataBuffer.TYPE_BYTE);

        // The intensity is the converted source image.
        _intPrimeImage = _sourceConverter.getResult();

		// Hue: the overlay (inverted when a band is selected),
		// scaled and clamped.
		_hueInvertPB = new ParameterBlockJAI("invert");
		_hueInvertPB.setSource(_formattedImage, 0);
		_hueInvertImage = JAI.create("invert", _hueInvertPB);

		_hueScalePB = new ParameterBlockJAI("multiplyConst");
		_hueScalePB.setSource(_formattedImage, 0);
		_hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });
		_hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

		_huePrimePB = new ParameterBlockJAI("clamp");
		_huePrimePB.setSource(_hueScaleImage, 0);
		_huePrimePB.setParameter("low", new double[] { _hueMinClamp });
		_huePrimePB.setParameter("high", new double[] { _hueMaxClamp });
		_huePrimeImage = JAI.create("clamp", _huePrimePB);
		
        // The first band of the unformatted image is used for the saturation.
		int bandCount = _unformattedImage.getNumBands();
		double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, bandCount);

        _bandSelectUnformattedPB = new ParameterBlockJAI("bandcombine");
        _bandSelectUnformattedPB.setParameter("matrix", bandMatrix);
        	
        _bandSelectUnformattedPB.setSource(_unformattedImage, 0);
        _bandSelectUnformattedImage = JAI.create("bandcombine", _bandSelectUnformattedPB);  

		float initScale =
			(_model == null) ? 1.0f : _model.getFloatProperty("zoom_factor");
		
        _scaleUnformattedPB = new ParameterBlockJAI("scale");
        _scaleUnformattedPB.setSource(_bandSelectUnformattedImage, 0);
        _scaleUnformattedPB.setParameter("xScale", initScale);
        _scaleUnformattedPB.setParameter("yScale", initScale);
        _scaleUnformattedImage = JAI.create("scale", _scaleUnformattedPB);
		
        _threshPB = new ParameterBlockJAI("threshold");
        _threshPB.setSource(_scaleUnformattedImage,0);
        _threshPB.setParameter("low", new double[]{0.000001});
        _threshPB.setParameter("high", new double[]{255.0});
        _threshPB.setParameter("constants", new double[]{_satConstant});
        _threshImage = JAI.create("threshold", _threshPB);

        _satPrimePB = new ParameterBlockJAI("format");
        _satPrimePB.setSource(_threshImage, 0);
        _satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);

        _satPrimeImage = JAI.create("format", _satPrimePB);
        
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);

		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		_ihsMergePB = new ParameterBlockJAI("bandmerge");  
		_ihsMergePB.setSource(_intPrimeImage, 0);  
		_ihsMergePB.setSource(_huePrimeImage, 1);  
		_ihsMergePB.setSource(_satPrimeImage, 2);

		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		// Then we do the ColorConvert thing to turn the IHS image
        // to RGB.
		_rgbPB = new ParameterBlockJAI("colorconvert");  
		_rgbPB.setParameter("colorModel",  
		    new ComponentColorModel(  
			ColorSpace.getInstance(ColorSpace.CS_sRGB),  
			new int[] { 8, 8, 8 }, false, false,  
			Transparency.OPAQUE,  
			DataBuffer.TYPE_BYTE) );  
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);

		_finalImage = _rgbImage;
	}
	
	/**
	 * Gets the final RGB image of this overlay.
	 */
	@Override
	public RenderedImage getImage() {
		return _finalImage;
	}
	
	
	/**
	 * @return control panel of this overlay; there is none.
	 */
	@Override
	public JPanel getControl() {
		return null;
	}
	
	/**
	 * Method called when a property is changed.
	 * @param pce the information about the change event
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		String propertyName = pce.getPropertyName();
		
		if (propertyName.equalsIgnoreCase("instrument_selected_band")) {
			int newMode = ((Integer)pce.getNewValue()).intValue();
			if (newMode == 0) {
				_hueScalePB.setSource(_formattedImage, 0);
				_hueScaleImage.setParameterBlock(_hueScalePB);
			} else {
				_hueScalePB.setSource(_hueInvertImage, 0);
				_hueScaleImage.setParameterBlock(_hueScalePB);
			}
		} else if (propertyName.equalsIgnoreCase("zoom_factor")) {
			float newScale = ((Float) pce.getNewValue()).floatValue();
			if (_scaleUnformattedImage != null) {
				_scaleUnformattedPB.setParameter("xScale", newScale);
				_scaleUnformattedPB.setParameter("yScale", newScale);
				_scaleUnformattedImage.setParameterBlock(_scaleUnformattedPB);
			}
		}
	}

	/**
	 * Method to dispose the parameter block and the remaining 
	 * rendered operations for this RdrImageOverlay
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
		_huePrimeImage = null;
    	_hueScalePB = null;
		_hueScaleImage = null;
		_hueInvertPB = null;
		_hueInvertImage = null;
		_scaleUnformattedImage = null;
		_scaleUnformattedPB = null;
		_intPrimeImage = null;

		_sourceImage = null;
		_unformattedImage = null;
		_formattedImage = null;

		if (_sourceConverter != null) {
		    _sourceConverter.nullify();
		    _sourceConverter = null;
		}
		if (_sourceContent != null) {
		    _sourceContent.nullify();
		    _sourceContent = null;
		}
		

	}

	@Override
	public void checkPreferences(ImagePreferenceIdentifier identifier) {
		
	}

	@Override
	public void readPreference(ImagePreferenceElement p) {
		
	}

}
