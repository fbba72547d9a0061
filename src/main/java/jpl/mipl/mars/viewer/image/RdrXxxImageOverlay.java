/*
 * Builds a JAI chain that renders an overlay as intensity, hue and saturation bands and converts
 * it to sRGB for display. init stores the formatted, unformatted and source images, registers with
 * the model and makes the source converter, and only then calls createGraph, which reads all of
 * these. The converter's result is the intensity band. A constant band of value _hueConstant,
 * sized to the unformatted image and scaled by zoom, is the hue band, and the formatted image is
 * the saturation band. Zoom changes from the model re-parameterize the scale node in place, and
 * nullify detaches the listener and drops the chain.
 */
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
 * Image overlay that shows the source data as intensity under a constant hue.
 */


public class RdrXxxImageOverlay implements RdrImageOverlay
{
    private final String __classname = RdrXxxImageOverlay.class.getName();
    // model
    protected PropertyManager _model = null;
    // the image to be displayed
    protected RenderedOp _finalImage = null;
    // formatted image
    protected RenderedOp _formattedImage = null;
    // unformatted image
    protected RenderedOp _unformattedImage = null;
    // original image
    protected RenderedOp _sourceImage = null;
    // image type
    protected String _type;
    // control panel
    protected JPanel _controlPanel = null;

    // scale
    protected float _scale = 1.0f;
    // hue of the overlay
    protected byte _hueConstant = 0;

    // to construct the hue band
    protected ParameterBlockJAI _constPB;
    protected RenderedOp _constImage;

    // to scale it
    protected ParameterBlockJAI _scalePB;
    protected RenderedOp _scaleImage;

    // color space
    protected ColorModel _rgbColorModel;
    protected ColorModel _ihsColorModel;

    // final RGB conversion
    protected ParameterBlockJAI _ihsPB;
    protected RenderedOp _ihsImage;
    protected ImageLayout _ihsLayout;
    protected RenderingHints _ihsLayoutHint;
    protected ParameterBlockJAI _ihsMergePB;
    protected ParameterBlockJAI _rgbPB;
    protected RenderedOp _ihsMergeImage;
    protected RenderedOp _rgbImage;

    // final IHS merges
    protected ParameterBlockJAI _intPrimePB;
    protected ParameterBlockJAI _huePrimePB;
    protected ParameterBlockJAI _satPrimePB;
    protected RenderedOp _intPrimeImage;
    protected RenderedOp _huePrimeImage;
    protected RenderedOp _satPrimeImage;

    protected RdrImageContent _sourceContent;
    RdrOverlaySourceConverter _sourceConverter;

    // saturation threshold
    protected double _satThresh = 64.0;

    /**
     * Loads the source as a product through the factory and uses its non-rotated image as the
     * source; only this path sets _sourceContent, which nullify then releases.
     */
    public RdrXxxImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType)
    {
	_sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
	init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
    }
    /**
     * Uses an already loaded source image, so _sourceContent stays null.
     */
    public RdrXxxImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType)
    {
	init(formattedImage, unformattedImage, sourceImage, model, imageType);
    }
    
    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType)
    {
	_formattedImage = formattedImage;
	_unformattedImage = unformattedImage;
	_sourceImage = sourceImage;
	_model = model;
	_type = imageType;
	// The model holds this overlay as a listener until nullify removes it.
	_model.addPropertyChangeListener(this);
	// createGraph takes its intensity band from this converter, so the converter must exist before
	// the graph is built.
	_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
	createGraph();
    }

    protected void createGraph()
    {
	// Three 8-bit byte components with no alpha, opaque, matching the three merged bands.
	_rgbColorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
						 new int[] {8, 8, 8},
						 false,
						 false,
						 Transparency.OPAQUE,
						 DataBuffer.TYPE_BYTE);
	// Same layout but tagged as IHS; attached to the merged image so colorconvert reads its bands
	// as intensity, hue and saturation.
	_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
						 new int[] {8, 8, 8},
						 false,
						 false,
						 Transparency.OPAQUE,
						 DataBuffer.TYPE_BYTE);
	_intPrimeImage = _sourceConverter.getResult();

	// build the hue band
	_constPB = new ParameterBlockJAI("constant");
	// The constant op takes float sizes; before zoom the band matches the unformatted image.
	_constPB.setParameter("width", new Float(_unformattedImage.getWidth()));
	_constPB.setParameter("height", new Float(_unformattedImage.getHeight()));
	Byte[] bandValues = new Byte[1];
	// With _hueConstant at 0, every pixel of the hue band is 0.
	bandValues[0] = new Byte(_hueConstant);
	_constPB.setParameter("bandValues", bandValues);
	_constImage = JAI.create("constant", _constPB);

	// scale it
	_scalePB = new ParameterBlockJAI("scale");
	_scalePB.setSource(_constImage, 0);
	// The size of the hue band follows the current zoom, so 512 by 512 at zoom 2 gives about 1024
	// by 1024.
	_scalePB.setParameter("xScale", _scale);
	_scalePB.setParameter("yScale", _scale);
	_scalePB.setParameter("xTrans", 0.0f);
	_scalePB.setParameter("yTrans", 0.0f);
	// Nearest neighbour copies the constant value without blending neighbours.
	_scalePB.setParameter("interpolation", new InterpolationNearest());
	_scaleImage = JAI.create("scale", _scalePB, null);
	_huePrimeImage = _scaleImage;

	_satThresh = 255.0;
	_satPrimePB = new ParameterBlockJAI("threshold");
	_satPrimePB.setSource(_formattedImage, 0);
	_satPrimePB.setParameter("low", new double[] {1.0});
	_satPrimePB.setParameter("high", new double[] {255.0});
	_satPrimePB.setParameter("constants", new double[] {_satThresh});
	_satPrimeImage = JAI.create("threshold", _satPrimePB);
	_satPrimeImage = _formattedImage;
	
	// merge
	_ihsLayout = new ImageLayout();
	_ihsLayout.setColorModel(_ihsColorModel);
	_ihsLayoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
	_ihsMergePB = new ParameterBlockJAI("bandmerge");
	_ihsMergePB.setSource(_intPrimeImage, 0);
	_ihsMergePB.setSource(_huePrimeImage, 1);
	_ihsMergePB.setSource(_satPrimeImage, 2);
	// The layout hint tags the merged bands with the IHS color model; sources 0, 1 and 2 must stay
	// in intensity, hue, saturation order to match that space.
	_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _ihsLayoutHint);

	// convert
	_rgbPB = new ParameterBlockJAI("colorconvert");
	_rgbPB.setParameter("colorModel", _rgbColorModel);
	_rgbPB.setSource(_ihsMergeImage, 0);
	// This sRGB result is what getImage hands out.
	_rgbImage = JAI.create("colorconvert", _rgbPB);
	_finalImage = _rgbImage;
    }

    @Override
    public RenderedImage getImage()
    {
	return _finalImage;
    }
    @Override
    public JPanel getControl()
    {
	// No control panel is offered; callers get null.
	return null;
    }
    @Override
    public void propertyChange(PropertyChangeEvent pce) 
    {
        String propName = pce.getPropertyName();       
        if (propName.equalsIgnoreCase("zoom_factor"))
	{
	    // The zoom_factor value is cast to Float, so any other value type throws
	    // ClassCastException.
	    float newScale = ((Float)pce.getNewValue()).floatValue();
	    // An unchanged zoom skips re-rendering.
	    if (newScale != _scale)
	    {
		_scale = newScale;
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);
		// Replacing the block on the existing node lets JAI re-render the hue band and the merge
		// and conversion built on it without rebuilding the graph.
		_scaleImage.setParameterBlock(_scalePB);
	    }
        }
    }

    @Override
    public void nullify()
    {
	// The model is null after an earlier nullify, so a second call skips the removal.
	if (_model != null)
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
	// Both helpers are nullified before their references are dropped; _sourceContent exists only
	// when the overlay was built from a path.
	if (_sourceConverter != null)
	{
	    _sourceConverter.nullify();
	    _sourceConverter = null;
	}
        if (_sourceContent != null)
        {
            _sourceContent.nullify();
            _sourceContent = null;
        }
    }

    /**
     * Do nothing.
     */
    @Override
    public void checkPreferences(ImagePreferenceIdentifier identifier)
    {
    }


    /**
     * Do nothing.
     */
    @Override
    public void readPreference(ImagePreferenceElement p)
    {
    }

}
