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
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * Builds the display image as an IHS merge of three byte bands: intensity from the source
 * converter result, a constant hue scaled by the zoom factor, and saturation from the formatted
 * image. The merge is then converted to sRGB. The object listens to the model until nullify is
 * called.
 */
public class RdrXyzSingleAxisImageOverlay implements RdrImageOverlay
{
	private final String __classname = RdrXyzSingleAxisImageOverlay.class.getName();

	public static final String PREFERNCE_CONTOUR_HUE = "contourHue";

	protected PropertyManager _model = null;
	// one of the following is what the viewer/browser gets to show as the product:
	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	// original image:
	protected RenderedOp _sourceImage = null;

	protected String _type = null; // what type of product is this? Y, Z, YYY etc

	protected JPanel _controlPanel = null;

	protected float _scale = 0;

	protected double _satConstant = 145;
	protected double _hueScaleFactor = (120.0/183.0); // what part of a 0-255 range will be used for the hue, to enhance visibility; total range is 360
	protected byte DEFAULT_HUE = (byte)2;
	protected byte _contourHueValue = DEFAULT_HUE;

	/* for MOF pipeline */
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

	// kludge to assist in the absence of a preprocessed product file
	protected RdrImageContent _sourceContent;
	RdrOverlaySourceConverter _sourceConverter;
	
	// ** start: vestigial code kept around so we can reconstruct the old pipeline
	/* for old CODMAC pipeline */
	protected ParameterBlockJAI _absolutePB;
	protected ParameterBlockJAI _thresholdPB;
	protected ParameterBlockJAI _format2PB;
	protected RenderedOp _absoluteImage;
	protected RenderedOp _thresholdImage;
	protected RenderedOp _format2Image;
	

	protected ParameterBlockJAI _scalePB;
	protected RenderedOp _scaleImage;

	protected ParameterBlockJAI _ihsPB;
	protected RenderedOp _ihsImage;


	protected ParameterBlockJAI _intPB;
	protected RenderedOp _intImage;

	protected ParameterBlockJAI _huePB;
	protected RenderedOp _hueImage;

	protected ParameterBlockJAI _satPB;
	protected RenderedOp _satImage;


	// ** end: vestigial code


	protected ParameterBlockJAI _constantPB;
	protected ParameterBlockJAI _cScalePB;
	protected RenderedOp _constantImage;
	protected RenderedOp _cScaleImage;

	protected ParameterBlockJAI _formatPB;
	protected RenderedOp _formatImage;

	protected ParameterBlockJAI _threshPB;
	protected RenderedOp _threshImage;

	/**
	 * Loads the product from sourcePath and uses its non-rotated image as the source. The loaded
	 * content is owned here and released in nullify.
	 */
	public RdrXyzSingleAxisImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType)
	{
		_sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
		init(formattedImage, unformattedImage,(RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
	}

	public RdrXyzSingleAxisImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model,
		String imageType)
	{
		init(formattedImage, unformattedImage, sourceImage, model, imageType);
	}


	/**
	 * _scale and _sourceConverter must be set before createGraph, because the scale step reads
	 * _scale and the intensity band comes from the converter's result.
	 */
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType)
	{
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = imageType; // this tells us Y, X, etc, so we can make the correct color overlay
		_scale = _model.getFloatProperty("zoom_factor");

		_model.addPropertyChangeListener(this);

		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
		
		createGraph();

		createControl();
	}

	/**
	 * later; we'll do the dialogs, etc needed to control the hue.
	 */
	protected void createControl()
	{
		// do nothing until full-blown dialog comes around
	}


	protected void createGraph()
	{

		      /* ----------------------------------------------- */
		_ihsPB = new ParameterBlockJAI("colorconvert");
		_ihsColorModel = new ComponentColorModel(
			IHSColorSpace.getInstance(),
			new int[]{
			    8, 8, 8},
			false,
			false,
			Transparency.OPAQUE,
			DataBuffer.TYPE_BYTE);


		// The intensity band is the converter's output, not the raw source image.
		_intPrimeImage = _sourceConverter.getResult(); // for the MOF pipeline

		_satPrimeImage = _formattedImage;
		/* ----------------------------------------------- */


		/* create constant image for hue */

		Integer[] bandValues = new Integer[]{ new Integer(DEFAULT_HUE) }; // initial color value; later set from preferences

		// The constant is sized from the unformatted image, then scaled by the zoom factor. A
		// 100x50 image at zoom 2 gives a 200x100 hue band.
		_constantPB = new ParameterBlockJAI("constant");
		_constantPB.setParameter("width", new Float(_unformattedImage.getWidth()));
		_constantPB.setParameter("height", new Float(_unformattedImage.getHeight()));
		_constantPB.setParameter("bandValues", bandValues);


		// The band value is an Integer, so this constant is not byte-typed. The format step below
		// converts it to byte to match the 8-bit IHS model.
		_constantImage = JAI.create("constant", _constantPB);

		_cScalePB = new ParameterBlockJAI("scale");
		_cScalePB.setSource(_constantImage,0);
		_cScalePB.setParameter("xScale", _scale);
		_cScalePB.setParameter("yScale", _scale);

		_cScaleImage = JAI.create("scale", _cScalePB);

		/* convert constant image to byte */

		_formatPB = new ParameterBlockJAI("format");

		_formatPB.setSource(_cScaleImage,0);

		_formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);

		_formatImage = JAI.create("format", _formatPB);

		_huePrimeImage = _formatImage;

/* ----------------------------------------------- */

		/* merge individual bands */

		_ihsLayout = new ImageLayout();

		// The layout hint tags the merged image with the IHS color model, so colorconvert treats
		// its bands as IHS rather than RGB.
		_ihsLayout.setColorModel(_ihsColorModel);

		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		_ihsMergePB = new ParameterBlockJAI("bandmerge");

		// Band indices follow the IHS component order: 0 intensity, 1 hue, 2 saturation. Swapping
		// sources changes the displayed colors.
		_ihsMergePB.setSource(_intPrimeImage,0); // intensity
		_ihsMergePB.setSource(_huePrimeImage,1); // hue
		_ihsMergePB.setSource(_satPrimeImage,2); // saturation


		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, (RenderingHints)_layoutHint);

/* ----------------------------------------------- */
		_rgbPB = new ParameterBlockJAI("colorconvert");

		// convert the IHS image to sRGB for display
		_rgbPB.setParameter("colorModel", 
			new ComponentColorModel(
			  				ColorSpace.getInstance(ColorSpace.CS_sRGB),
			      new int[]{
		       8, 8, 8},
			      false,
			      false,
			      Transparency.OPAQUE,
			      DataBuffer.TYPE_BYTE));

		_rgbPB.setSource(_ihsMergeImage,0);

		_rgbImage = JAI.create("colorconvert", _rgbPB);

		_finalImage = _rgbImage;

	}

	/**
	 * _finalImage is one of so many that are potential live product images,
	 * spanning the spectrum of may not do any image processing; may convert to RGB for colorization;
	 * may have differences in scaling for optimal color view, etc. The browser or viewer
	 * will ask us for what we have. Pick one of them and return it.
	 */
	@Override
	public RenderedImage getImage()
	{
		return _finalImage;
	}

	@Override
	public JPanel getControl()
	{
		return(null); // for now;
	}

	/**
	 * Values outside 0..360 are ignored without notice. A valid value replaces the constant's band
	 * value, and resetting the parameter block makes the format, merge and sRGB steps depend on
	 * the new value.
	 */
	public void setContourHue(int hueValue)
	{
		if(! (hueValue>=0 && hueValue<=360) )
			return;

		byte bValue = (byte)hueValue;

		Integer[] bandValues = new Integer[]{ new Integer(hueValue) };

		_constantPB.setParameter("bandValues", bandValues);
		_constantImage.setParameterBlock(_constantPB);
	}	

	@Override
	public void propertyChange( PropertyChangeEvent pce )
	{
		String propName = pce.getPropertyName( );

		// The property name is matched case-insensitively. The new value must be a Float, or the
		// cast throws ClassCastException.
		if( propName.equalsIgnoreCase("zoom_factor") )
		{
			float newScale = ((Float)pce.getNewValue()).floatValue( );

			// An unchanged zoom leaves the graph alone, so the scale node is not reset.
			if(newScale != _scale)
			{
				_scale = newScale;
				_cScalePB.setParameter("xScale", _scale);
				_cScalePB.setParameter("yScale", _scale);
				// Resetting the parameter block on the scale node changes everything downstream of
				// it.
				_cScaleImage.setParameterBlock(_cScalePB);
			}
		}
	}

	@Override
	public void nullify()
	{
		// The listener is removed first, so no zoom event reaches fields that are being cleared. A
		// second call does nothing more, since each release is guarded by a null check.
		if(_model != null)
		{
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
		_huePrimePB = null;
		_format2Image = null;
		_format2PB = null;
		_thresholdImage = null;
		_thresholdPB = null;
		_absoluteImage = null;
		_absolutePB = null;
		_scaleImage = null;
		_scalePB = null;
		_intPrimeImage = null;
		_intPrimePB = null;
		_sourceImage = null;
		_unformattedImage = null;
		_formattedImage = null;
		if( _sourceConverter != null)
		{
			_sourceConverter.nullify();
			_sourceConverter = null;
		}
		if(_sourceContent != null)
		{
			_sourceContent.nullify();
			_sourceContent = null;
		}
	}

	/**
	 * checks for the current or default value of the specified preferences (that pertain to this type of image, else ignore quietly)
	 * presumes that the preferences have been read from a file or a server
	 * and that the GUI happens to support these:
	 */
	@Override
	public void checkPreferences(ImagePreferenceIdentifier identifier)
	{
		// Returns early after nullify, or when the model disables preferences.
		if(_model == null)
		{
			return;
		}

		int HACK_WARNING_HARDCODED_TYPE_VALUE = 0;

		if(_model.getBooleanProperty("use_preferences") == false)
		{
			return;
		}
		ImagePreferences ip = (ImagePreferences)_model.getProperty("image_preferences");


		// nothing to read yet - just the potential for a contour hue to show elevations.

	}

	/**
	 * this is called by checkPreferences to set up a preference, once it is successfully got
	 */
	@Override
	public void readPreference(ImagePreferenceElement element)
	{
		// Only an Integer value is applied. A missing value or another type leaves the hue
		// unchanged.
		Object contourHueValue = element.getPreference(PREFERNCE_CONTOUR_HUE);

		if( contourHueValue instanceof java.lang.Integer)
		{
			int hueValue = ((Integer)contourHueValue).intValue();
			setContourHue(hueValue);
		}
	}

}
