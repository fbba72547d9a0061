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
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

public class RdrMaskImageOverlay implements RdrImageOverlay {
	private final String __classname = RdrMaskImageOverlay.class.getName();

	/** 
	 * Determines the hue of the overlay
	 */
	public static final String PREFERNCE_MASK_HUE = "maskHue";
	/**
	 * On the 0-255 hue scale, this is about 135 degrees on the 0-360 scale that setMaskHue takes.
	 */
	public static final byte DEFAULT_HUE_CONSTANT = 96;

	protected PropertyManager _model = null;

	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String _type = null;
	

	protected float _scale = 0.0f;

	protected byte _hueConstant = DEFAULT_HUE_CONSTANT; //hue value, from 0-255 

	protected JPanel _controlPanel = null;

	protected ParameterBlockJAI _constPB;
	protected RenderedOp _constImage;
	protected ParameterBlockJAI _scalePB;
	protected RenderedOp _scaleImage;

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

	protected ParameterBlockJAI _extractBandPB;
	protected RenderedOp _extractBandImage;
 
	/**
	 * Read only when the graph is built; changing it later has no effect.
	 */
	protected double _satThresh = 64;
	
	protected RdrImageContent _sourceContent;

	RdrOverlaySourceConverter _sourceConverter;
	/**
	 * Create the overlay, loading its source content from a file.
	 * 
	 * @param formattedImage Source of pixels for the intensity prime
	 * @param unformattedImage Dimensions for the hue prime
	 * @param sourcePath the filename for the source of the overlay info
	 * @param model
	 */
	public RdrMaskImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, 
			String sourcePath,
			PropertyManager model, String imageType){

		_sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);

		// getNonRotatedImage must return a RenderedOp, or the cast throws.
		init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
	}

	/**
	 * Create the overlay from an already loaded source image.
	 * 
	 * @param formattedImage Source of pixels for the intensity prime
	 * @param unformattedImage Dimensions for the hue prime
	 * @param sourceImage Source of pixels for the saturation prime
	 * @param model
	 */
	public RdrMaskImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage,
			RenderedOp sourceImage,
			PropertyManager model, String imageType){

		init(formattedImage, unformattedImage, sourceImage, model, imageType);
	}

	/*
	 * Initialize the image graph.
	 * 
	 * @param formattedImage RenderedOp
	 * @param unformattedImage RenderedOp
	 * @param sourceImage Source PDS image
	 * @param model PropertyManager
	 */
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage,
			PropertyManager model, String imageType) {

		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		
		_model = model;
		_type = imageType;
		// Must be read before createGraph, which passes it to the scale node.
		_scale = _model.getFloatProperty("zoom_factor");
		_model.addPropertyChangeListener(this);

		//allow source converter to create the intensity prime
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

		createGraph();
	}

	/*
	 * Instantiate the JAI graph which resolves into the
	 * displayed image
	 */
	protected void createGraph() {
		_ihsColorModel = new ComponentColorModel(
				IHSColorSpace.getInstance(),
				new int[] {8,8,8}, 
				false,				//no alpha
				false,              //not alpha pre-multiplied
				ComponentColorModel.OPAQUE,
				DataBuffer.TYPE_BYTE
		);

		_intPrimeImage = _sourceConverter.getResult();		

		_constPB = new ParameterBlockJAI("constant");
		// The hue plane is sized from the unformatted image, then scaled by the zoom factor.
		// Bandmerge keeps only the area all its sources share, so a size mismatch crops the
		// result.
		_constPB.setParameter("width",  new Float(_unformattedImage.getWidth()));
		_constPB.setParameter("height",  new Float(_unformattedImage.getHeight()));
		Byte[] bandValues = new Byte[1];
		bandValues[0] = new Byte(_hueConstant);
		_constPB.setParameter("bandValues",  bandValues);
		_constImage = JAI.create("constant", _constPB);
		_scalePB = new ParameterBlockJAI("scale");
		_scalePB.setSource(_constImage, 0);
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);
		_scalePB.setParameter("xTrans", 0.0f);
		_scalePB.setParameter("yTrans", 0.0f);
		// Nearest interpolation keeps every scaled pixel at exactly the hue constant.
		_scalePB.setParameter("interpolation", new InterpolationNearest());
		_scaleImage = JAI.create("scale", _scalePB, null);

		_huePrimeImage = _scaleImage;

		_satPrimePB = new ParameterBlockJAI("threshold");
		_satPrimePB.setSource(_formattedImage, 0);
		// Pixels from 1 to 255 become the saturation constant. A 0 pixel keeps 0, so it shows as
		// gray with no mask hue.
		_satPrimePB.setParameter("low",  new double[]{1});
		_satPrimePB.setParameter("high",  new double[]{255});
		_satPrimePB.setParameter("constants",  new double[]{_satThresh});
		_satPrimeImage = JAI.create("threshold", _satPrimePB);



		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
		// The layout hint tags the merged bands with the IHS color model, so colorconvert converts
		// them from IHS to sRGB rather than reading them as RGB.
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		// Band order must stay intensity, hue, saturation, the component order of IHSColorSpace.
		// Swapping sources changes the colors produced.
		_ihsMergePB.setSource(_satPrimeImage, 2);

		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint); 
		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter("colorModel",
				new ComponentColorModel(
						ColorSpace.getInstance(ColorSpace.CS_sRGB),
						new int[] {8,8,8}, 
						false,				//no alpha
						false,              //not alpha pre-multiplied
						ComponentColorModel.OPAQUE,
						DataBuffer.TYPE_BYTE
				));
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);    


		_finalImage = _rgbImage;
	}

	/**
	 * Get the image resulting from this
	 * operator
	 * 
	 * @return
	 */
	public RenderedImage getImage() {
		return _finalImage;
	}

	public JPanel getControl(){
		return null;
	}

	/**
	 * Listen for zoom factor changes from the
	 * PropertyManager and rescale the hue prime.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		String propName = pce.getPropertyName();

		if (propName.equalsIgnoreCase("zoom_factor")) {

			// The new value must be a Float, or the cast throws.
			float newScale = ((Float)pce.getNewValue()).floatValue();
			// Skips re-rendering when the zoom is unchanged.
			if (newScale != _scale) {
				_scale = newScale;
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				// Editing the existing node keeps the merge and colorconvert nodes wired to it
				// instead of rebuilding the graph.
				_scaleImage.setParameterBlock(_scalePB);
			}
		}
	}
	/**
	 * @param maskHue range 0-360
	 */
	public void setMaskHue(int maskHue){
		// Out-of-range values are ignored and the current hue stays.
		if (maskHue < 0 || maskHue > 360) {
			return;
		}
		
		Byte[] bandValues = new Byte[1];
		// Maps degrees onto the 0-255 byte scale with integer division: 120 gives 30600/360 = 85,
		// and 360 gives 255. The cast keeps the low 8 bits, which a byte image reads back
		// unsigned.
		bandValues[0] = new Byte((byte)(maskHue * 255 / 360));
		// _hueConstant is left unchanged; only the constant node gets the new hue.
		_constPB.setParameter("bandValues",  bandValues);
		_constImage.setParameterBlock(_constPB);
 	}

	/** 
	 * Set a suite of variables to null, allowing them to be
	 * garbage collected.
	 */
	public void nullify() {
		// The listener is removed first so no later zoom event reaches the cleared parameter
		// blocks. After this, setMaskHue throws because _constPB is null.
		if (_model != null)
			_model.removePropertyChangeListener(this);

		_model = null;

		_finalImage = null;
		_rgbImage = null;
		_rgbPB = null;
		_ihsMergeImage = null;
		_ihsMergePB = null;
		_satPrimeImage = null;
		_satPrimePB = null;
		_extractBandImage = null;
		_extractBandPB = null;
		_huePrimeImage = null;
		_huePrimePB = null;
		_scaleImage = null;
		_scalePB = null;
		_constImage = null;
		_constPB = null;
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

	//TODO -- process preferences
	public void checkPreferences(ImagePreferenceIdentifier identifier){}

	/**
	 * Check properties for "maskHue", then set the overlay
	 * to it (constrained to 0-360 range). 
	 * 
	 * @param p
	 */
	public void readPreference(ImagePreferenceElement p){
		Object maskHueValue = p.getPreference(PREFERNCE_MASK_HUE);
		// Values that are not Integers are ignored.
		if(maskHueValue instanceof Integer) {
			int hueValue = ((Integer)maskHueValue).intValue();
			setMaskHue(hueValue);
		}
	}

}
