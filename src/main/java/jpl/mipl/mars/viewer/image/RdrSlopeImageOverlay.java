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
 * Renders the slope overlay image.
 */
public class RdrSlopeImageOverlay implements RdrImageOverlay {

    // The class name.    
    private final String __classname = RdrSlopeImageOverlay.class.getName();

    /***********************************************************************
     * USER PROPERTY MODEL.
     ***********************************************************************/
    protected PropertyManager _model = null; // The user preference model.

    /***********************************************************************
     * GUI COMPONENT ATTRIBUTES.
     ***********************************************************************/
    protected RenderedOp _finalImage = null; // The final RGB image.
    protected RenderedOp _formattedImage = null; // The formatted image.
    protected RenderedOp _unformattedImage = null; // The slope image.
    protected RenderedOp _sourceImage = null; // The intensity mosaic.
    protected String _type; // The image type.
    protected JPanel _controlPanel = null; // Control panel, not used.
    protected float _scale = 0.0f; // The current scale factor.

    protected double _satConstant = 175; // The constant to use for the threshold in saturation computation.

    protected double _hueMinClamp = 0; // The lower clamp bound of the hue channel.
    protected double _hueMaxClamp = 169; // The upper clamp bound of the hue channel.
    protected double _hueScaleConstant = 0.65; // The constant the inverted hue is multiplied by.

    /***********************************************************************
     * IHS MERGE GRAPH ATTRIBUTES.
     ***********************************************************************/
    protected ColorModel _ihsColorModel; // The IHS color model - used in many ops.
    protected ImageLayout _ihsLayout; // The layout used to merge in IHS mode.
    protected RenderingHints _layoutHint; // The image layout hint.

    protected ParameterBlockJAI _ihsMergePB; // Merges the bands in IHS mode.
    protected ParameterBlockJAI _rgbPB; // Remaps color model to RGB space.
    protected RenderedOp _ihsMergeImage; // Merged image.
    protected RenderedOp _rgbImage; // The merged image in RGB space.

    // The intensity image - copy of the intensity operation chain.
    protected ParameterBlockJAI _intPrimePB; // Creates intermediate intensity image.

    // Parameter block members containing hue image preprocessing operations.
    protected ParameterBlockJAI _huePrimePB; // Creates clamped hue image.
    protected ParameterBlockJAI _satPrimePB; // Converts the saturation image to bytes.
    protected ParameterBlockJAI _hueScalePB; // Scales the inverted hue image.

    protected RenderedOp _hueScaleImage;
    protected RenderedOp _intPrimeImage; // The intermediate intensity image.
    protected RenderedOp _huePrimeImage; // The intermediate hue image.
    protected RenderedOp _satPrimeImage; // The intermediate saturation image.

    protected RdrImageContent _sourceContent;
    RdrOverlaySourceConverter _sourceConverter;

    // Inverts the formatted image for the hue channel.
    protected ParameterBlockJAI _hueInvertPB;
    protected RenderedOp _hueInvertImage;

    protected ParameterBlockJAI _threshPB; // PB for the thresholding op.
    protected ParameterBlockJAI _scalePB; // Parameters for scale operator.
    protected RenderedOp _threshImage; // The threshold image used for saturation.
    protected RenderedOp _scaleImage; // The scaled image used for saturation.

    /*******************************************************
     * Public Constructor. Create the overlay, loading the
     * source image from the given path.
     * <br/>
     * @param formattedImage - formatted source image.
     * @param unformattedImage - unformatted source image.
     * @param sourcePath - source image path.
     * @param model The model for preferences.
     *******************************************************/
    public RdrSlopeImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage,
            String sourcePath, PropertyManager model, String imageType) {

        _sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
        init(formattedImage, unformattedImage, (RenderedOp) _sourceContent.getNonRotatedImage(), model, imageType);
    }

    /*******************************************************
     * Public Constructor. Create the overlay from the
     * given source image.
     * <br/>
     * @param formattedImage - formatted source image.
     * @param unformattedImage - unformatted source image.
     * @param sourceImage - source image.
     * @param model The model for preferences.
     *******************************************************/
    public RdrSlopeImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage,
            RenderedOp sourceImage, PropertyManager model, String imageType) {

        init(formattedImage, unformattedImage, sourceImage, model, imageType);
    }

    /**************************************************
     * Initialize global variables.
     * <br/>
     * @param formattedImage The formatted rendered op.
     * @param unformattedImage The slope rendered op.
     * @param sourceImage The source rendered op.
     * @param model The preference model.
     **************************************************/
    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage,
            RenderedOp sourceImage, PropertyManager model, String imageType) {

        _formattedImage = formattedImage;
        _unformattedImage = unformattedImage;
        _sourceImage = sourceImage;
        _model = model;
        _type = imageType;
        _scale = _model.getFloatProperty("zoom_factor");

        // Listen for zoom factor changes.
        _model.addPropertyChangeListener(this);

        // Create the intensity source converter.
        _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

        // Create the initial implementation.
        createGraph();

    }

    /************************************************
     * Creates image by assembling the graph.
     ************************************************/
    protected void createGraph() {

        // Create IHS color space image layout.
        _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[]{8, 8, 8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

        // intPrimeImage - intensity from the source converter.
        _intPrimeImage = _sourceConverter.getResult();

        // Invert the formatted image for the hue channel.
        _hueInvertPB = new ParameterBlockJAI("invert");
        _hueInvertPB.setSource(_formattedImage, 0);
        _hueInvertImage = JAI.create("invert", _hueInvertPB);

        // Multiply the inverted hue by the scale constant.
        _hueScalePB = new ParameterBlockJAI("multiplyConst");

        _hueScalePB.setSource(_hueInvertImage, 0);
        _hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});
        RenderedOp _hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

        // huePrimeImage - clamp the scaled hue.
        _huePrimePB = new ParameterBlockJAI("clamp");

        // Set the image source.
        _huePrimePB.setSource(_hueScaleImage, 0);
        // Set the clamp bounds.
        _huePrimePB.setParameter("low", new double[]{_hueMinClamp});
        _huePrimePB.setParameter("high", new double[]{_hueMaxClamp});

        // Create the hue prime image.
        _huePrimeImage = JAI.create("clamp", _huePrimePB);

        // Create the operator block for the scale operator.
        _scalePB = new ParameterBlockJAI("scale");

        // Set the image source.
        _scalePB.setSource(_unformattedImage, 0);
        // Set the scale factors.
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        // Create the scale image.
        _scaleImage = JAI.create("scale", _scalePB);

        // satPrimeImage - values in the threshold range are set to the saturation constant.
        _threshPB = new ParameterBlockJAI("threshold");

        // Set the image source.
        _threshPB.setSource(_scaleImage, 0);
        // Use full range, change the constant.
        _threshPB.setParameter("low", new double[]{0.0000001});
        _threshPB.setParameter("high", new double[]{255});
        _threshPB.setParameter("constants", new double[]{_satConstant});
        // Create the saturation image.
        _threshImage = JAI.create("threshold", _threshPB);

        // Convert to byte format.
        _satPrimePB = new ParameterBlockJAI("format");

        // Set the image source.
        _satPrimePB.setSource(_threshImage, 0);
        _satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        // Create the saturation prime image.
        _satPrimeImage = JAI.create("format", _satPrimePB);

        // Create the image layout.
        _ihsLayout = new ImageLayout();
        _ihsLayout.setColorModel(_ihsColorModel);
        _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

        // bandmerge the IHS image together.
        _ihsMergePB = new ParameterBlockJAI("bandmerge");
        // Set the image sources.
        _ihsMergePB.setSource(_intPrimeImage, 0);
        _ihsMergePB.setSource(_huePrimeImage, 1);
        _ihsMergePB.setSource(_satPrimeImage, 2);
        _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

        // ColorConvert image back to RGB space.
        _rgbPB = new ParameterBlockJAI("colorconvert");
        // Set parameters for RGB image conversion.
        // Set the color model parameter.
        _rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[]{8, 8, 8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
        // Set the source image.
        _rgbPB.setSource(_ihsMergeImage, 0);
        // ColorConvert image RGB image.
        _rgbImage = JAI.create("colorconvert", _rgbPB);

        _finalImage = _rgbImage;
    }

    /**
     * Return the image.
     * <br>
     * @return RenderedImage the rendered image.
     */
    public RenderedImage getImage() {

        return _finalImage;

    }

    /**
     * Returns the UI control panel for this object.
     * <br>
     * @return null, no control panel is provided.
     */
    public JPanel getControl() {
        return null;
    }

    /**************************************************
     * Receives new scale factor, if any.
     * <br/>
     * @param pce The property change event.
     **************************************************/
    @Override
    public void propertyChange(PropertyChangeEvent pce) {

        String propName = pce.getPropertyName();

        // Only use new scale when using new zoom factor.
        if (propName.equalsIgnoreCase("zoom_factor") == true) {

            // Get value of new scale factor.
            float newScale = (Float) pce.getNewValue();

            // Update parameter block for new event.
            if (newScale != _scale) {
                _scale = newScale; // Update our scale
                _scalePB.setParameter("xScale", _scale);
                _scalePB.setParameter("yScale", _scale);

                // Update our image to the new scale value
                _scaleImage.setParameterBlock(_scalePB);

            }
        }

    }

    /***************************************************
     * Allow object to release its resources.
     ***************************************************/
    public void nullify() {

        // Remove as our model listener first.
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
        _huePrimePB = null;
        _hueScaleImage = null;
        _hueScalePB = null;

        _hueInvertImage = null;
        _hueInvertPB = null;
        _intPrimeImage = null;
        _intPrimePB = null;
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

    /**
     * @param identifier The identifier used to adjust the preferences.
     **/
    @Override
    public void checkPreferences(ImagePreferenceIdentifier identifier) {
    }

    /**
     * A preference element object can be passed to this method so that this
     * copy of the preference information can be changed. For example, the
     * preference information for lookup tables or the active palette might
     * be changed by another object.
     *
     * @param p Preference element.
     */
    @Override
    public void readPreference(ImagePreferenceElement p) {
    }
}
