/*
 * Builds a JAI operation chain that colors a goodness layer. Intensity comes from an
 * RdrOverlaySourceConverter over the source image. Hue comes from the formatted image, scaled and
 * then clamped to a maximum hue. Saturation comes from the unformatted image, zoomed and then
 * thresholded to a fixed value. The three bands are merged under an IHS color model and converted
 * to 8-bit sRGB, which getImage returns. After construction, zoom events from the PropertyManager
 * and the no-data and maximum-hue preferences retune the existing parameter blocks in place
 * instead of rebuilding the chain, and nullify unregisters the listener and drops the ops.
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

public class RdrGoodnessImageOverlay implements RdrImageOverlay {

    private final String __classname = RdrGoodnessImageOverlay.class.getName();
    /**
     * Preference key read by readPreference; a Boolean stored under it chooses whether pixels of
     * value 0 receive the saturation constant.
     */
    public static final String PREFERENCE_FILTER_NO_DATA =
	"filterNoData";
    /**
     * Preference key read by readPreference; a Double stored under it becomes the hue clamp and
     * sets the hue scale constant.
     */
    public static final String PREFERENCE_MAX_HUE =
	"maxHue";
    /**
     * Low bound of the saturation threshold. At 0, pixels of value 0 fall inside the replaced
     * range and get _satConstant; at 1, they keep 0.
     */
    protected static final int SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA = 0;
    protected static final int SATURATION_LOW_THRESH_VALUE_REMOVE_NODATA = 1;
    protected static final int SATURATION_LOW_THRESH_VALUE_DEFAULT = SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA;
    /**
     * Full hue circle in degrees; it is the upper limit accepted by setMaxHue and
     * getHueScaleConstant.
     */
    protected static final double HUE_MAXIMUM = 360.0;
    protected static final double DEFAULT_MAXIMUM_HUE_CLAMP = 120.0; // green
    protected PropertyManager _model = null;
    protected RenderedOp _finalImage = null;
    protected RenderedOp _formattedImage = null;
    protected RenderedOp _unformattedImage = null;
    protected RenderedOp _sourceImage = null;
    protected String _type = null;
    protected JPanel _controlPanel = null;
    /**
     * Zoom factor for both axes of the saturation scale op; it starts from the model's zoom_factor
     * and follows its changes.
     */
    protected float _scale = 0.0f;
    /**
     * Saturation written into every pixel of the zoomed unformatted image whose value lies in the
     * threshold range.
     */
    protected double _satConstant = 175.0;
    protected double _hueMinClamp = 0;
    protected double _hueMaxClamp = DEFAULT_MAXIMUM_HUE_CLAMP; // green
    /**
     * Maximum hue divided by 360, so 120/360 = 1/3 for the default clamp.
     */
    protected double _hueScaleConstant = getHueScaleConstant(_hueMaxClamp);

    // create IHS colormodel
    protected ColorModel _ihsColorModel;
    protected ImageLayout _ihsLayout;
    protected RenderingHints _layoutHint;

    // images and parameter blocks for IHS-RGB conversion
    protected ParameterBlockJAI _ihsMergePB;
    protected ParameterBlockJAI _rgbPB;
    protected RenderedOp _ihsMergeImage;
    protected RenderedOp _rgbImage;

    // images and parameter blocks for Intensity, Hue, and Saturation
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
    //-----------------------------------------------------
    public RdrGoodnessImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType) {
		// Loads the product from the path through the factory and keeps it in _sourceContent so
		// nullify can release it; the other constructor leaves _sourceContent null.
		_sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
		init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
	}

    public RdrGoodnessImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage,
	    PropertyManager model, String imageType) {
	init(formattedImage, unformattedImage, sourceImage, model, imageType);
    }

    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage,
	    PropertyManager model, String imageType) {
	_formattedImage = formattedImage;
	_unformattedImage = unformattedImage;
	_sourceImage = sourceImage;
	_model = model;
	_type = imageType;
	// Read before createGraph, so the scale op starts at the current zoom; the model must not be
	// null.
	_scale = _model.getFloatProperty("zoom_factor");
	_model.addPropertyChangeListener(this);
	// Must exist before createGraph, which takes the converter's result as the intensity band.
	_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
	createGraph();
    }

    /**
     * Builds the graph once; later changes are made by resetting the parameter blocks of these ops
     * rather than by creating new ones.
     */
    protected void createGraph() {

    	// Resets the clamp to the green default, so a maximum hue set before a rebuild is lost and
    	// setMaxHue has to be applied again afterwards.
    	_hueMaxClamp = DEFAULT_MAXIMUM_HUE_CLAMP;
    	_hueScaleConstant = getHueScaleConstant(_hueMaxClamp);
 	// Filtered IHS

	// IHS color model
	_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
		new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE,
		DataBuffer.TYPE_BYTE);

	_intPrimeImage = _sourceConverter.getResult();

	// IHS hue prime pb
	_hueScalePB = new ParameterBlockJAI("multiplyConst");
	// Multiplies each formatted pixel by the hue scale constant; for example, 255 × 120/360 = 85
	// with the default clamp.
	_hueScalePB.setSource(_formattedImage, 0);
	_hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});
	_hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

	// Clamps the scaled hue to [_hueMinClamp, _hueMaxClamp], which is [0, 120] by default.
	_huePrimePB = new ParameterBlockJAI("clamp");
	_huePrimePB.setSource(_hueScaleImage, 0);
	_huePrimePB.setParameter("low", new double[]{_hueMinClamp});
	_huePrimePB.setParameter("high", new double[]{_hueMaxClamp});
	_huePrimeImage = JAI.create("clamp", _huePrimePB);

	_scalePB = new ParameterBlockJAI("scale");
	_scalePB.setSource(_unformattedImage, 0);
	// Both axes use the same factor; propertyChange replaces the pair together when the zoom
	// changes.
	_scalePB.setParameter("xScale", _scale);
	_scalePB.setParameter("yScale", _scale);
	_scaleImage = JAI.create("scale", _scalePB);

	// IHS filtered sat prime pb
	_threshPB = new ParameterBlockJAI("threshold");
	// The JAI threshold op replaces pixels within [low, high] by the constant. With low 0, every
	// value from 0 to 255 becomes 175, and values outside that range keep their own value.
	_threshPB.setSource(_scaleImage,0);
	_threshPB.setParameter("low", new double[]{0});
	_threshPB.setParameter("high", new double[]{255});
	_threshPB.setParameter("constants", new double[]{_satConstant});
	_threshImage = JAI.create("threshold",_threshPB);

	_satPrimePB = new ParameterBlockJAI("format");
	_satPrimePB.setSource(_threshImage, 0);
	// Casts the threshold result to bytes so that it joins the 8-bit IHS merge.
	_satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
	_satPrimeImage = JAI.create("format", _satPrimePB);

	_ihsLayout = new ImageLayout();
	// The layout hint gives the merged image the IHS color model, which tells colorconvert how to
	// read its three bands.
	_ihsLayout.setColorModel(_ihsColorModel);
	_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

	_ihsMergePB = new ParameterBlockJAI("bandmerge");
	// Source order fixes band order: intensity 0, hue 1, saturation 2, as the IHS color space
	// expects.
	_ihsMergePB.setSource(_intPrimeImage, 0);
	_ihsMergePB.setSource(_huePrimeImage, 1);
	_ihsMergePB.setSource(_satPrimeImage, 2);
	_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

	// IHS to RGB conversion pb
	_rgbPB = new ParameterBlockJAI("colorconvert");
	// Converts to opaque 8-bit sRGB; the result is the image handed out by getImage.
	_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace
		.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 }, false,
		false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
	_rgbPB.setSource(_ihsMergeImage, 0);
	_rgbImage = JAI.create("colorconvert", _rgbPB);

    _finalImage = _rgbImage;
    }
	protected double getHueScaleConstant(double huwMax) {
		// Returns huwMax/360 when huwMax lies in [0, 360], otherwise 1.0; for example, 90 gives
		// 0.25 and 400 gives 1.0.
		if (huwMax<0 || huwMax > HUE_MAXIMUM) {
			return 1.0;
		}
		double ratio = huwMax/HUE_MAXIMUM;
		return ratio;
	}
    public RenderedImage getImage() {
	return _finalImage;
    }

    /**
     * No control panel is offered; callers get null.
     */
    public JPanel getControl() {
	return null;
    }

    // property listener
    public void propertyChange(PropertyChangeEvent pce) {
		// Only zoom_factor events are handled, and their new value must be a Float or the cast
		// throws.
		String propName = pce.getPropertyName();
		if (propName.equalsIgnoreCase("zoom_factor") ) {
		    float newScale = ((Float) pce.getNewValue()).floatValue();
		    _scalePB.getFloatParameter("xScale");
		    // An unchanged factor skips the update. Otherwise, setting the block on the existing
		    // scale op makes everything downstream of it recompute at the new size.
		    if (newScale != _scale) { // only update changed zoom factor
		    	_scale = newScale;
			   	_scalePB.setParameter("xScale", _scale);
			   	_scalePB.setParameter("yScale", _scale);
			   	_scaleImage.setParameterBlock(_scalePB);
		    }
		}
    }

    //-----------------------------------------------------
    public void nullify() {
    	// Unregistering first stops zoom events from reaching ops that are about to be dropped;
    	// nulling _model makes a second call skip the removal.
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
	    _intPrimeImage = null;
	    _intPrimePB = null;
	    _sourceImage = null;
	    _unformattedImage = null;
	    _formattedImage = null;
	    // The converter and any owned content are released through their own nullify; the null
	    // checks allow nullify to be called again.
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
	 * Nothing is checked here.
	 */
	public void checkPreferences(ImagePreferenceIdentifier identifier){

	}

	/**
	 * Values of the wrong type, including absent ones, are ignored and leave the current settings.
	 * For example, a Double 60.0 under maxHue sets the clamp to 60 and the scale constant to 1/6.
	 */
	public void readPreference(ImagePreferenceElement p){
		// check filter no data
		Object filterNoDataValue = p.getPreference(PREFERENCE_FILTER_NO_DATA);
		if (filterNoDataValue instanceof Boolean) {
			boolean filterNoData = (Boolean) filterNoDataValue;
			setFilterNoData(filterNoData);
		}
		Object maxHueValue = p.getPreference(PREFERENCE_MAX_HUE);
		if (maxHueValue instanceof Double) {
			Double maxHue = (Double)maxHueValue;
			setMaxHue(maxHue);
		}
	}
	/**
	 * True raises the threshold's low bound to 1, so pixels of value 0 fall outside the replaced
	 * range and keep saturation 0; false puts them back in range. createGraph must already have
	 * run.
	 */
	protected void setFilterNoData(boolean flag) {
		int filterMinVal = flag?
				SATURATION_LOW_THRESH_VALUE_REMOVE_NODATA:
					SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA;
		_threshPB.setParameter("low",new double[]{filterMinVal});
		_threshImage.setParameterBlock(_threshPB);

	}
	/**
	 * Values outside [0, 360] are ignored. Otherwise both the clamp and the multiplier follow the
	 * new maximum; for example, 240 gives a clamp of 240 and a constant of 2/3, so a formatted 255
	 * becomes 170.
	 */
	protected void setMaxHue(double maxHue) {
		if ((maxHue < 0.0) || (maxHue > HUE_MAXIMUM))
			return;
		_hueMaxClamp = maxHue;
		_hueScaleConstant = getHueScaleConstant(_hueMaxClamp);
		// Pushing each changed block back into its existing op is what makes the chain re-render
		// with the new hue range.
		_huePrimePB.setParameter("high", new double[]{_hueMaxClamp});
		_huePrimeImage.setParameterBlock(_huePrimePB);
		_hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});
		_hueScaleImage.setParameterBlock(_hueScalePB);
	}
}
