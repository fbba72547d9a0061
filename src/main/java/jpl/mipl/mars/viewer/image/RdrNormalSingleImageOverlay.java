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
 * RGB image representing merged hue and intensity components.
 */
public class RdrNormalSingleImageOverlay implements RdrImageOverlay {

	/**
	 * Overlay that builds an IHS image from the source intensity, the inverted formatted image as
	 * hue and a constant saturation wherever the scaled unformatted image is nonzero, then
	 * converts it to RGB for display.
	 */
	private final String __classname = RdrNormalSingleImageOverlay.class.getName();




	protected PropertyManager _model = null;

	// most down processed/overlaid image
	protected RenderedOp _finalImage = null;

	// formatted, possibly rotated, input for most up processed image (could be considered the parent image)
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;

	protected RenderedOp _sourceImage = null;
	protected String _type = null;

	// current zoom factor
	protected float _scale = 0;

	// TODO: should this return just the designated(instance/active) part of the control, or the whole thing?
	protected JPanel _controlPanel = null;

	protected ColorModel _ihsColorModel;
   	protected ParameterBlockJAI _ihsPB;
   	protected RenderedOp _ihsImage;
   	protected ImageLayout _ihsLayout;
   	protected RenderingHints _layoutHint;

   	protected ParameterBlockJAI _ihsMergePB;
   	protected ParameterBlockJAI _rgbPB;

   	/// merged intensity, hue and saturation images
   	protected RenderedOp _ihsMergeImage;
   	/// merged image converted to the RGB colorspace
   	protected RenderedOp _rgbImage;

	protected ParameterBlockJAI _huePB;
	protected ParameterBlockJAI _satPB ;

	protected RenderedOp _hueImage;

	protected RenderedOp _satImage;




	/**
	 * Parameters inverting the formatted image, used as the hue component.
	 */
	protected ParameterBlockJAI _hueInvertPB;

	/** Inverted formatted image (above). */
	protected RenderedOp _hueInvertImage;


	/**
	 * Parameters scaling the unformatted image by the zoom factor
	 */
	protected ParameterBlockJAI _scalePB;

	/** Unformatted image scaled by the zoom factor (above). */
	protected RenderedOp _scaleImage;
	protected ParameterBlockJAI _absolutePB;
	protected RenderedOp _absoluteImage;
	protected ParameterBlockJAI _threshPB;
	protected RenderedOp _threshImage;
	protected ParameterBlockJAI _hueScalePB;
	protected ParameterBlockJAI _huePrimePB;

	protected double _satConstant = 125;
	protected double _hueMinClamp = 0;
	protected double _hueMaxClamp = 169;
	protected double _hueScaleConstant = 0.65;

	protected ParameterBlockJAI _satPrimePB;
	protected RenderedOp _intPrimeImage;
	protected RenderedOp _huePrimeImage;
	protected RenderedOp _satPrimeImage;



	
	protected RdrImageContent _sourceContent;

	
	
	RdrOverlaySourceConverter _sourceConverter ;

	
	// TODO: make this figure out who it's parent image is? (finalImage...although finalImage
	// might not be the right way to store it.
	public RdrNormalSingleImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage,
			String sourcePath, PropertyManager model, String imageType) {
		// The content created here belongs to this overlay and is released in nullify; the other
		// constructor leaves it null.
		_sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
		init(formattedImage, unformattedImage,
				(RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
	}

	// TODO: make this figure out who it's parent image is? (finalImage...although finalImage
	// might not be the right way to store it.
	public RdrNormalSingleImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage,
			RenderedOp sourceImage, PropertyManager model, String imageType) {

		init(formattedImage, unformattedImage, sourceImage,model, imageType);
	}


	/**
	 * Set locals, update image, etc.
	 */
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage,
			RenderedOp sourceImage, PropertyManager model, String imageType) {
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = imageType;

		// The zoom is read before the listener is added, so the first scale node starts at the
		// current zoom.
		_scale = _model.getFloatProperty("zoom_factor");
		_model.addPropertyChangeListener(this);
		
		// The converter must exist before createGraph, which takes the intensity band from it.
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);


		createGraph();
	}



	protected void createGraph() {



		// Three 8-bit byte bands, so every bandmerge source must be byte data.
		_ihsColorModel = new ComponentColorModel(
		        IHSColorSpace.getInstance(),
	            new int[] {8, 8,  8},    // bits
	             false,                         // hasAlpha
	            false,                         // isAlphaPremultiplied
	            Transparency.OPAQUE,           // transparency
	            DataBuffer.TYPE_BYTE);


		/* get intensity component from source image. if source is color, converts to grayscale 
		 * also converts range to 0..255*/
		_intPrimeImage = _sourceConverter.getResult();



		/* filter out intervals and scale */

		// invert to change values set to the IN interval (0) to out interval (255)
		_hueInvertPB = new ParameterBlockJAI("invert");
		// For byte data a formatted 0 becomes 255 and 255 becomes 0.
		_hueInvertPB.setSource(_formattedImage, 0);
		_hueInvertImage = JAI.create("invert", _hueInvertPB);

		_huePrimeImage = _hueInvertImage;

		
		_hueScalePB= new ParameterBlockJAI("multiplyConst");
		_hueScalePB.setSource(_hueInvertImage, 0);
		// Worked example: inverted 255 times 0.65 gives 165.75, and inverted 100 gives 65; the
		// clamp then keeps the hue within 0..169.
		_hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });
		RenderedOp _hueScaleImage = JAI.create("multiplyConst", _hueScalePB);
		

		_huePrimePB= new ParameterBlockJAI("clamp");
		_huePrimePB.setSource(_hueScaleImage, 0);
		_huePrimePB.setParameter("low", new double[] { _hueMinClamp });
		_huePrimePB.setParameter("high", new double[] { _hueMaxClamp});
		_huePrimeImage = JAI.create("clamp", _huePrimePB);
		


        _scalePB = new ParameterBlockJAI("scale");
        _scalePB.setSource(_unformattedImage, 0);
        // propertyChange updates only these two parameters, so saturation follows later zoom
        // changes.
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        _scaleImage = JAI.create("scale", _scalePB);

         
        // Absolute value makes negative inputs count as nonzero for the threshold below.
        _absolutePB = new ParameterBlockJAI("absolute");
        _absolutePB.setSource(_scaleImage, 0);
        _absoluteImage = JAI.create("absolute", _absolutePB);
        

        
        // any nonzero value becomes the constant saturation
        _threshPB = new ParameterBlockJAI("threshold");
        _threshPB.setSource(_absoluteImage, 0);
        // Only exact zeros fall below low and stay 0; values from 1e-7 to 255 become 125, and
        // values above 255 pass through unchanged.
        _threshPB.setParameter("low", new double[] {0.0000001} );
        _threshPB.setParameter("high", new double[] { 255.0} );
        _threshPB.setParameter("constants", new double[] { _satConstant });

        _threshImage = JAI.create("threshold", _threshPB);
        
        
        _satPrimePB = new ParameterBlockJAI("format");
        _satPrimePB.setSource(_threshImage, 0);
        // Byte output matches the 8-bit IHS color model used by the merge.
        _satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        _satPrimeImage = JAI.create("format", _satPrimePB);
        
        

		/* create the final image */

		// no need to explicitly normalize here, since JAI.create("bandmerge"...) takes care of it


		_ihsLayout = new ImageLayout();
		// Without this hint the merged bands would not be read as IHS by the colorconvert step.
		_ihsLayout.setColorModel(_ihsColorModel);
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);


		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		// The source order must be intensity, hue, saturation, the band order of the IHS color
		// space.
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);

		_ihsMergeImage =
			JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		_rgbPB= new ParameterBlockJAI("colorconvert");
        _rgbPB.setParameter("colorModel", new ComponentColorModel(
                        ColorSpace.getInstance(ColorSpace.CS_sRGB),
                            new int[] {8, 8,  8},    // bits
                             false,                         // hasAlpha
                            false,                         // isAlphaPremultiplied
                            Transparency.OPAQUE,           // transparency
                            DataBuffer.TYPE_BYTE));

		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);

		

		_finalImage = _rgbImage;

	}


	public RenderedImage getImage() {
		return _finalImage;
	}


	// returns a control which affects this overlay
	public JPanel getControl() {
		return null;



	}



	public void propertyChange(PropertyChangeEvent pce) {
		String propName = pce.getPropertyName();
		// The new value must be a Float, or the cast throws.
		if(propName.equalsIgnoreCase("zoom_factor")) {
			float newScale = ((Float)pce.getNewValue()).floatValue();
			if(newScale != _scale) {
				_scale = newScale;
				// Resetting the block on the existing node lets downstream nodes, up to
				// _finalImage, pick up the new zoom without rebuilding the graph.
				if (_scalePB != null && _scaleImage != null) {
					_scalePB.setParameter("xScale", _scale);
					_scalePB.setParameter("yScale", _scale);
					_scaleImage.setParameterBlock(_scalePB);
				}
			}
		}
	}

	/**
	 * The listener is removed first so no zoom event reaches the graph while it is being cleared.
	 */
	public void nullify() {
		if (_model != null) {
			_model.removePropertyChangeListener(this);
		}

		_model = null;

		_finalImage = null;

		_rgbImage= null;
		_rgbPB= null;
		_ihsMergeImage= null;
		_ihsMergePB= null;
		_satPrimeImage= null;
		_satImage= null;
		_satPB= null;
		_huePrimeImage= null;
		_hueImage= null;
		_huePB= null;
		_intPrimeImage= null;
		_ihsImage= null;
		_ihsPB= null;
		_sourceImage= null;
		_unformattedImage= null;
		_formattedImage= null;

		if (_sourceConverter != null) {
			_sourceConverter.nullify();
			_sourceConverter = null;
		}
		// Non-null only when the path constructor created the content.
		if (_sourceContent != null) {
			_sourceContent.nullify();
			_sourceContent = null;
		}
	}



	public void checkPreferences(ImagePreferenceIdentifier identifier) {
		// do nothing
	}


	public void readPreference(ImagePreferenceElement prefEle) {
		// do nothing
	}

}
