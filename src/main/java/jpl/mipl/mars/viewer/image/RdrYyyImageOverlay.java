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
import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * Same IHS-to-sRGB overlay as the single-axis variant, but the hue is fixed at _hueConstant.
 */
public class RdrYyyImageOverlay implements RdrImageOverlay
{
	private final String __classname = RdrYyyImageOverlay.class.getName();

	protected PropertyManager _model = null;
	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;

	protected RenderedOp _sourceImage = null; // original image

	protected String _type = null; // what type of product is this? Y, Z, YYY etc

	protected JPanel _controlPanel = null;

	/**
	 * The scale starts at 1.0 instead of being read from the model. The hue band stays unscaled
	 * until the first zoom_factor change event arrives.
	 */
	protected float _scale = 1.0f;

	protected byte _hueConstant = 0x55; // constant hue used for the overlay
	protected ParameterBlockJAI _constPB;
	protected RenderedOp _constImage;

	protected ParameterBlockJAI _scalePB;
	protected RenderedOp _scaleImage;

	protected ColorModel _rgbColorModel;
	protected ColorModel _ihsColorModel;
	protected ParameterBlockJAI _ihsPB;
	protected RenderedOp _ihsImage;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _ihsLayoutHint;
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

	/**
	 * YYY set their saturation low, so requires a threshold higher than Z
	 */
	protected double _satThresh = 64;; // 255/4:

	/**
	 * Loads the product from sourcePath and uses its non-rotated image as the source. The loaded
	 * content is owned here and released in nullify.
	 */
	public RdrYyyImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType)
	{
		_sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
		init(formattedImage, unformattedImage,(RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
	}

	public RdrYyyImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model,
		String imageType)
	{
		init(formattedImage, unformattedImage, sourceImage, model, imageType);
	}

	/**
	 * _sourceConverter must exist before createGraph, because the intensity band is taken from its
	 * result.
	 */
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType)
	{
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = imageType; // this tells us Y, X, etc, so we can make the correct color overlay
		_model.addPropertyChangeListener(this);

		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

		createGraph();
	}


	protected void createGraph()
	{

		_rgbColorModel = new ComponentColorModel(
			ColorSpace.getInstance(ColorSpace.CS_sRGB),
			new int[]{
		       8, 8, 8},
			false,
			false,
			Transparency.OPAQUE,
			DataBuffer.TYPE_BYTE);

		_ihsColorModel = new ComponentColorModel(
			IHSColorSpace.getInstance(),
			new int[]{
			    8, 8, 8},
			false,
			false,
			Transparency.OPAQUE,
			DataBuffer.TYPE_BYTE);

		_intPrimeImage = _sourceImage; // for the MOF pipeline
		// This second assignment decides the intensity band: the converter's result, not
		// _sourceImage.
		_intPrimeImage = _sourceConverter.getResult(); // for the MOF pipeline

		/* create constant image for hue: */

		_constPB = new ParameterBlockJAI("constant");
		_constPB.setParameter("width", new Float(_unformattedImage.getWidth()));
		_constPB.setParameter("height", new Float(_unformattedImage.getHeight()));

		// A Byte band value makes the constant byte-typed, so no format step is needed before the
		// merge.
		Byte[] bandValues = new Byte[]{ new Byte(_hueConstant) };
		_constPB.setParameter("bandValues", bandValues);
		_constImage = JAI.create("constant", _constPB);


		/* create scale operator; what is actually used: */
		_scalePB = new ParameterBlockJAI("scale");
		_scalePB.setSource(_constImage,0);
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);
		_scalePB.setParameter("xTrans", 0.0f);
		_scalePB.setParameter("yTrans", 0.0f);
		// Nearest-neighbour interpolation keeps every scaled pixel at exactly the constant hue,
		// with no translation applied.
		Interpolation interpolation = new InterpolationNearest();
		_scalePB.setParameter("interpolation", interpolation);
		_scaleImage = JAI.create("scale", _scalePB, null);

		_huePrimeImage = _scaleImage;


		_satThresh = 0xff;

		// Maps pixels in 1..255 to _satThresh (here 255) and leaves 0 unchanged.
		_satPrimePB = new ParameterBlockJAI("threshold");
		_satPrimePB.setSource(_formattedImage,0);
		_satPrimePB.setParameter("low", new double[]{1} );
		_satPrimePB.setParameter("high", new double[]{ 0xff });
		_satPrimePB.setParameter("constants", new double[]{ _satThresh });
		_satPrimeImage = JAI.create("threshold", _satPrimePB);


		// the threshold result is not used; saturation comes straight from the formatted image
		_satPrimeImage = _formattedImage;
		
		_ihsLayout = new ImageLayout();

		_ihsLayout.setColorModel(_ihsColorModel);

		// The layout hint tags the merged image with the IHS color model, so colorconvert reads
		// its bands as IHS.
		_ihsLayoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		_ihsMergePB = new ParameterBlockJAI("bandmerge");

		// Band indices follow the IHS component order: 0 intensity, 1 hue, 2 saturation.
		// Reordering changes the displayed colors.
		_ihsMergePB.setSource(_intPrimeImage,0); // intensity
		_ihsMergePB.setSource(_huePrimeImage,1); // hue
		_ihsMergePB.setSource(_satPrimeImage,2); // saturation


		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, (RenderingHints)_ihsLayoutHint);

		_rgbPB = new ParameterBlockJAI("colorconvert");

		// convert the IHS image to sRGB for display
		_rgbPB.setParameter("colorModel", _rgbColorModel);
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

	@Override
	public void propertyChange( PropertyChangeEvent pce )
	{
		String propName = pce.getPropertyName( );

		if( propName.equalsIgnoreCase("zoom_factor") )
		{
			// The property name is matched case-insensitively. The new value must be a Float, or
			// the cast throws ClassCastException.
			float newScale = ((Float)pce.getNewValue()).floatValue( );

			// An unchanged zoom skips resetting the scale node. A changed one makes the merge and
			// sRGB steps depend on the new scale.
			if(newScale != _scale)
			{
				_scale = newScale;
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				_scaleImage.setParameterBlock(_scalePB);
			}
		}
	}

	@Override
	public void nullify()
	{
		// The listener is removed first, so no zoom event reaches fields that are being cleared.
		// Repeated calls do nothing more, since each release is guarded by a null check.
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
		_huePrimeImage = null;
		_intPrimeImage = null;
		_huePrimePB = null;
		_satPrimePB = null;
		_scaleImage = null;
		_scalePB = null;
		_constImage = null;
		_constPB = null;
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
		// in which, we have no preferences that affect us
	}

	/**
	 * this is called by checkPreferences to set up a preference, once it is successfully got
	 */
	@Override
	public void readPreference(ImagePreferenceElement element)
	{
	}

}
