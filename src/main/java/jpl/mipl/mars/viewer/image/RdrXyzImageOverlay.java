/*
 * Builds a JAI operation chain that overlays source data onto a formatted image and exposes the
 * result through getImage. The formatted image is converted to IHS and split into intensity, hue
 * and saturation bands. Intensity is summed with the image that the source converter derives from
 * the source and formatted images, hue is offset by a constant, and saturation passes through. The
 * bands are then merged under the IHS color model and converted to sRGB. Both constructors funnel
 * into init, which registers this object as a model listener, so nullify must be called to
 * unregister it and release the chain.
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
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * Image overlay that adds the source data to the intensity band of the formatted image.
 */


public class RdrXyzImageOverlay implements RdrImageOverlay
{
    private final String __classname = RdrXyzImageOverlay.class.getName();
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
    protected float _scale = 0.0f;

    // color space
    protected ColorModel _ihsColorModel;

    // final RGB conversion
    protected ParameterBlockJAI _ihsPB;
    protected RenderedOp _ihsImage;
    protected ImageLayout _ihsLayout;
    protected RenderingHints _layoutHint;
    protected ParameterBlockJAI _ihsMergePB;
    protected ParameterBlockJAI _rgbPB;
    protected RenderedOp _ihsMergeImage;
    protected RenderedOp _rgbImage;

    // extract the bands
    protected ParameterBlockJAI _intPB;
    protected ParameterBlockJAI _huePB;
    protected ParameterBlockJAI _satPB;
    protected RenderedOp _intImage;
    protected RenderedOp _hueImage;
    protected RenderedOp _satImage;

    // final IHS merges
    protected ParameterBlockJAI _intPrimePB;
    protected ParameterBlockJAI _huePrimePB;
    protected ParameterBlockJAI _satPrimePB;
    protected RenderedOp _intPrimeImage;
    protected RenderedOp _huePrimeImage;
    protected RenderedOp _satPrimeImage;

    protected RdrImageContent _sourceContent;
    RdrOverlaySourceConverter _sourceConverter;

    /**
     * Builds the source content from the path with the factory and uses its non-rotated image as
     * the source; the content is kept in a field so that nullify can release it.
     */
    public RdrXyzImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath,  PropertyManager model, String imageType)
    {
	_sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
	init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
    }


    /**
     * Uses the given source image directly, so _sourceContent stays null and nullify skips it.
     */
    public RdrXyzImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType)
    {
	init(formattedImage, unformattedImage, sourceImage, model, imageType);
    }
    
    /**
     * The fields must be assigned before the converter is built and createGraph runs, since both
     * read _sourceImage and _formattedImage; a null model fails on the listener registration.
     */
    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType)
    {
	_formattedImage = formattedImage;
	_unformattedImage = unformattedImage;
	_sourceImage = sourceImage;
	_model = model;
	_type = imageType;
	_model.addPropertyChangeListener(this);
	_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
	createGraph();
    }

    protected void createGraph()
    {
	// separate IHS bands
	_ihsPB = new ParameterBlockJAI("colorconvert");
	// Opaque, three 8-bit byte bands with no alpha; the same model is reused as the layout color
	// model for the merged image, so the bandmerge result is read as IHS before the final
	// conversion.
	_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
						 new int[] {8, 8, 8},
						 false,
						 false,
						 Transparency.OPAQUE,
						 DataBuffer.TYPE_BYTE);
	_ihsPB.setParameter("colorModel", _ihsColorModel);
	_ihsPB.setSource(_formattedImage, 0);
	_ihsImage = JAI.create("colorconvert", _ihsPB);
	int numBands = _ihsImage.getNumBands();
	// extract the bands
	_intPB = new ParameterBlockJAI("bandcombine");
	// Index 0 selects intensity, 1 hue and 2 saturation, following the component order of
	// IHSColorSpace; numBands comes from the converted image so each matrix matches its width.
	double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, numBands);
	_intPB.setParameter("matrix", bandMatrix);
	_intPB.setSource(_ihsImage, 0);
	_intImage = JAI.create("bandcombine", _intPB);
	_huePB = new ParameterBlockJAI("bandcombine");
	bandMatrix = BandCombineUtil.createBandSelectMatrix(1, numBands);
	_huePB.setParameter("matrix", bandMatrix);
	_huePB.setSource(_ihsImage, 0);
	_hueImage = JAI.create("bandcombine", _huePB);
	_satPB = new ParameterBlockJAI("bandcombine");
	bandMatrix = BandCombineUtil.createBandSelectMatrix(2, numBands);
	_satPB.setParameter("matrix", bandMatrix);
	_satPB.setSource(_ihsImage, 0);
	_satImage = JAI.create("bandcombine", _satPB);
	_intPrimePB = new ParameterBlockJAI("add");
	// Pixelwise sum of the converted source data and the intensity band, so the source shows up as
	// brightness in the final image.
	_intPrimePB.setSource(_sourceConverter.getResult(), 0);
	_intPrimePB.setSource(_intImage, 1);
	_huePrimePB = new ParameterBlockJAI("addconst");
	_huePrimePB.setSource(_hueImage, 0);
	// Every hue sample is raised by 1.0.
	_huePrimePB.setParameter("constants", new double[] {1.0});
	_intPrimeImage = JAI.create("add", _intPrimePB);
	_huePrimeImage = JAI.create("addconst", _huePrimePB);
	// Saturation is used unchanged, with no extra operation.
	_satPrimeImage = _satImage;
	// merge
	_ihsLayout = new ImageLayout();
	_ihsLayout.setColorModel(_ihsColorModel);
	_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
	_ihsMergePB = new ParameterBlockJAI("bandmerge");
	_ihsMergePB.setSource(_intPrimeImage, 0);
	_ihsMergePB.setSource(_huePrimeImage, 1);
	_ihsMergePB.setSource(_satPrimeImage, 2);
	// Merge order intensity, hue, saturation matches the IHS component order; the layout hint
	// attaches the IHS color model to the merged image.
	_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);
	// convert
	_rgbPB = new ParameterBlockJAI("colorconvert");
	_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
						 new int[] {8, 8, 8},
						 false,
						 false,
						 Transparency.OPAQUE,
						 DataBuffer.TYPE_BYTE));
	_rgbPB.setSource(_ihsMergeImage, 0);
	_rgbImage = JAI.create("colorconvert", _rgbPB);
	// getImage returns this node, the end of the chain.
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
	// No control panel exists for this overlay, so callers get null.
	return null;
    }
    @Override
    public void propertyChange(PropertyChangeEvent pce) 
    {
        String propName = pce.getPropertyName();       
        // The property name is matched case-insensitively, and the new value must be a Float or
        // the cast throws a ClassCastException.
        if (propName.equalsIgnoreCase("zoom_factor"))
	{
	    float newScale = ((Float)pce.getNewValue()).floatValue();
	    if (newScale != _scale)
	    {
		// The stored scale is not read by the operation chain, so a zoom change does not rebuild
		// the image.
		_scale = newScale;
	    }
        }
    }

    @Override
    public void nullify()
    {
	// The listener is removed before the model is cleared; the null checks here and below make a
	// second call to nullify do nothing further.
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
	_intPrimePB = null;
	_satImage = null;
	_satPB = null;
	_hueImage = null;
	_huePB = null;
	_intImage = null;
	_intPB = null;
	_ihsImage = null;	
	_ihsPB = null;
	_sourceImage = null;
	_unformattedImage = null;
	_formattedImage = null;
	// The converter and the source content are released here; the source content exists only when
	// the path constructor built it.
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
