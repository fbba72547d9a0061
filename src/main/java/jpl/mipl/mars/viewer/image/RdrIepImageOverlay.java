/*
 * Builds a JAI chain that recolors the formatted image. The image is converted to IHS and split
 * into bands: its hue is kept as is, and its intensity band is thresholded into a fixed
 * saturation. The intensity shown comes from an RdrOverlaySourceConverter over the source image.
 * The three bands are merged under an IHS color model and converted to 8-bit sRGB for getImage.
 * The graph is built once in init; preferences are not read, zoom changes are only recorded, and
 * nullify unregisters the listener and releases the converter.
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

public class RdrIepImageOverlay implements RdrImageOverlay {

    private final String __classname = RdrIepImageOverlay.class.getName();
    protected PropertyManager _model = null;
    protected RenderedOp _finalImage = null;
    protected RenderedOp _formattedImage = null;
    protected RenderedOp _unformattedImage = null;
    protected RenderedOp _sourceImage = null;
    protected String _type = null;
    protected float _scale = 0.0f;
    protected JPanel _controlPanel = null;

    // create IHS colormodel
    protected ColorModel _ihsColorModel;
    protected ParameterBlockJAI _ihsPB;
    protected RenderedOp _ihsImage;
    protected ImageLayout _ihsLayout;
    protected RenderingHints _layoutHint;

    // images and parameter blocks for IHS-RGB conversion
    protected ParameterBlockJAI _ihsMergePB;
    protected ParameterBlockJAI _rgbPB;
    protected RenderedOp _ihsMergeImage;
    protected RenderedOp _rgbImage;

    // images and parameter blocks for Intensity, Hue, and Saturation
    protected ParameterBlockJAI _huePB;
    protected ParameterBlockJAI _intPB;
    protected ParameterBlockJAI _satPB;
    protected RenderedOp _hueImage;
    protected RenderedOp _intImage;
    protected RenderedOp _satImage;
    protected RenderedOp _intPrimeImage;
    protected RenderedOp _huePrimeImage;
    protected RenderedOp _satPrimeImage;
    protected RdrImageContent _sourceContent;
    RdrOverlaySourceConverter _sourceConverter;
    protected ParameterBlockJAI _satThreshPB;
    protected RenderedOp _satThreshImage;
    //-----------------------------------------------------
    public RdrIepImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
	// Takes already-loaded images; the model must not be null, since init reads zoom_factor from
	// it and registers this overlay as a listener.
	init(formattedImage, unformattedImage, sourceImage, model, imageType);
    }

    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
	_formattedImage = formattedImage;
	_unformattedImage = unformattedImage;
	_sourceImage = sourceImage;
	_model = model;
	_type = imageType;
	_scale = _model.getFloatProperty("zoom_factor");
	_model.addPropertyChangeListener(this);
	// Built before createGraph, which uses the converter's result as the intensity band.
	_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
	createGraph();
    }

    protected void createGraph() {
	// create IHS from RGB image
	_ihsPB = new ParameterBlockJAI("colorconvert");
	// Three unsigned 8-bit components in the IHS color space. colorconvert turns the formatted
	// image into it, and the same model later labels the merged bands.
	_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
		new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE,
		DataBuffer.TYPE_BYTE);
	_ihsPB.setParameter("colorModel", _ihsColorModel);
	_ihsPB.setSource(_formattedImage, 0);
	_ihsImage = JAI.create("colorconvert", _ihsPB);

	// The displayed intensity is the converter's result, not band 0 of the converted image.
	_intPrimeImage = _sourceConverter.getResult();

	// IHS hue pb
	int numBands = _ihsImage.getNumBands();

	// The matrix from BandCombineUtil is built for band 1 of numBands; in IHS order, band 1 is
	// hue.
	_huePB = new ParameterBlockJAI("bandcombine");
	double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(1, numBands);
	_huePB.setParameter("matrix", bandMatrix);
	_huePB.setSource(_ihsImage, 0);
	_hueImage = JAI.create("bandcombine", _huePB);
	// Hue passes through to the merge unchanged.
	_huePrimeImage = _hueImage;

	// IHS sat pb
	_satPB = new ParameterBlockJAI("bandcombine");
	// Band 2 of the converted image, which is its saturation.
	bandMatrix = BandCombineUtil.createBandSelectMatrix(
		2, numBands);
	_satPB.setParameter("matrix", bandMatrix);
	_satPB.setSource(_ihsImage, 0);
	_satImage = JAI.create("bandcombine", _satPB);

	// IHS int pb
	_intPB = new ParameterBlockJAI("bandcombine");
	// Band 0, intensity; it feeds the saturation threshold below.
	bandMatrix = BandCombineUtil.createBandSelectMatrix(
		0, numBands);
	_intPB.setParameter("matrix", bandMatrix);
	_intPB.setSource(_ihsImage, 0);
	_intImage = JAI.create("bandcombine", _intPB);

	// IHS noised sat prime pb
	_satThreshPB = new ParameterBlockJAI("threshold");
	// Pixels with intensity from 1 to 255 become saturation 128, while intensity 0 lies outside
	// the range and stays 0, so black pixels end up with no saturation.
	_satThreshPB.setSource(_intImage,0);
	_satThreshPB.setParameter("constants",new double[]{128.0});
	_satThreshPB.setParameter("low",new double[]{1.0});
	_satThreshPB.setParameter("high",new double[]{255.0});
	_satThreshImage = JAI.create("threshold",_satThreshPB);
	_satPrimeImage = _satThreshImage;

	// IHS & RGB related
	_ihsLayout = new ImageLayout();
	// The layout hint makes bandmerge tag its output with the IHS color model, so colorconvert
	// reads the bands as intensity, hue and saturation.
	_ihsLayout.setColorModel(_ihsColorModel);
	_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

	_ihsMergePB = new ParameterBlockJAI("bandmerge");
	// Source order fixes band order: intensity 0, hue 1, saturation 2.
	_ihsMergePB.setSource(_intPrimeImage, 0);
	_ihsMergePB.setSource(_huePrimeImage, 1);
	_ihsMergePB.setSource(_satPrimeImage, 2);
	_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

	// IHS to RGB conversion pb
	_rgbPB = new ParameterBlockJAI("colorconvert");
	// The output is opaque 8-bit sRGB, which getImage returns.
	_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace
		.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 }, false,
		false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
	_rgbPB.setSource(_ihsMergeImage, 0);
	_rgbImage = JAI.create("colorconvert", _rgbPB);

	_finalImage = _rgbImage;
    }

    public RenderedImage getImage() {
		return _finalImage;
    }

    /**
     * No controls are offered; null is returned.
     */
    public JPanel getControl() {
	return null;
    }

    // property listener
    public void propertyChange(PropertyChangeEvent pce) {
	// Handles only zoom_factor, whose new value must be a Float. The value is stored, but no op in
	// this graph reads it, so nothing is recomputed.
	String propName = pce.getPropertyName();
	if (propName.equalsIgnoreCase("zoom_factor")) {
	    float newScale = ((Float) pce.getNewValue()).floatValue();
	    if (newScale != _scale) { // only update changed zoom factor
		_scale = newScale;
	    }
	}
    }

    //-----------------------------------------------------
    public void nullify() {
    	// Unregisters before dropping references; nulling _model makes a repeated call skip the
    	// removal.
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
	    _satThreshImage = null;
	    _satThreshPB = null;
	    _satImage = null;
	    _satPB = null;
	    _huePrimeImage = null;
	    _hueImage = null;
	    _huePB = null;
	    _intPrimeImage = null;
	    _ihsImage = null;
	    _ihsPB = null;
	    _sourceImage = null;
	    _unformattedImage = null;
	    _formattedImage = null;
	    // The converter and any content are released through their own nullify; the null checks
	    // allow repeated calls.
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
	 * No preferences are applied.
	 */
	public void readPreference(ImagePreferenceElement p){

	}
	public void checkPreferences(ImagePreferenceIdentifier identifier){

	}

}
