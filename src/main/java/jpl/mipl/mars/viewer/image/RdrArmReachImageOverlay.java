/*
 * Builds a false-colour overlay image as a JAI operation chain and hands it out as an sRGB image.
 * Intensity comes from an RdrOverlaySourceConverter built over the source and formatted images.
 * Hue and saturation are both derived from the formatted image's pixel values. The three bands are
 * merged under an IHS colour model and then converted to RGB. init must run first, which it does
 * from both constructors. After that, getImage returns the chain's end, and nullify releases
 * everything and detaches from the property manager.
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

public class RdrArmReachImageOverlay implements RdrImageOverlay {
	private final String __classname = RdrArmReachImageOverlay.class.getName();

	protected PropertyManager _model = null;

	protected RenderedOp _finalImage = null;

	protected RenderedOp _formattedImage = null;

	protected RenderedOp _unformattedImage = null;

	protected RenderedOp _sourceImage = null;

	protected String _type;

	protected JPanel _controlPanel = null;

	protected float _scale = 0;

	protected ParameterBlockJAI _scaledSourcePB;

	protected RenderedOp _scaledSourceImage;

	float _xSourceScale;

	float _ySourceScale;

	protected ColorModel _ihsColorModel;

	protected ParameterBlockJAI _ihsPB;

	protected RenderedOp _ihsImage;

	protected ImageLayout _ihsLayout;

	protected RenderingHints _layoutHint;

	protected ParameterBlockJAI _ihsMergePB;

	protected ParameterBlockJAI _rgbPB;

	protected RenderedOp _ihsMergeImage;

	protected RenderedOp _rgbImage; 

	protected double _satConstant = 120.0d;

	protected ParameterBlockJAI _satPrimePB;

	protected ParameterBlockJAI _hueScalePB;

	protected RenderedOp _hueScaleImage;
	
	protected static double _hueScaleConstant = 0.28d;

	ParameterBlockJAI _hueThreshRedPB;

	RenderedOp _hueThreshRedImage;

	ParameterBlockJAI _hueThreshYellowPB;

	RenderedOp _hueThreshYellowImage;

	protected RenderedOp _intPrimeImage;

	protected RenderedOp _huePrimeImage;

	protected RenderedOp _satPrimeImage;

	protected RdrImageContent _sourceContent;

	protected RdrOverlaySourceConverter _sourceConverter;

	/**
	 * Builds the source content from a path through the factory and uses its non-rotated image as
	 * the source for the overlay.
	 */
	public RdrArmReachImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType) {
		_sourceContent = RdrImageContentFactory.createProduct(sourcePath,
				imageType, model);
		init(formattedImage, unformattedImage, (RenderedOp) _sourceContent
				.getNonRotatedImage(), model, imageType);
	}
	
	public RdrArmReachImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
		init(formattedImage, unformattedImage, sourceImage, model, imageType);
	}
	
	
	/**
	 * The assignments must come before the converter and createGraph, since both read _sourceImage
	 * and _formattedImage. The zoom factor is read once here; later property events do not refresh
	 * it, because propertyChange is empty.
	 */
	protected void init(RenderedOp formattedImage,
			RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = imageType;
		_model.addPropertyChangeListener(this);
		_scale = _model.getFloatProperty("zoom_factor");
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage,
				_formattedImage);
		createGraph();
	}

	public RenderedImage getImage() {
		return _finalImage;
	}

	/**
	 * This overlay offers no control panel, so callers get null.
	 */
	public JPanel getControl() {
		return null;
	}

	protected void createGraph() {
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
				new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE,
				DataBuffer.TYPE_BYTE);

		// The converter's result becomes the intensity band of the IHS merge.
		_intPrimeImage = _sourceConverter.getResult();

		// JAI threshold replaces values inside the inclusive range with the constant. Formatted
		// values 75 to 95 become 15, and all other values pass through unchanged.
		_hueThreshRedPB = new ParameterBlockJAI("threshold");
		_hueThreshRedPB.setSource(_formattedImage, 0);
		_hueThreshRedPB.setParameter("low", new double[] { 75.0d });
		_hueThreshRedPB.setParameter("high", new double[] { 95.0d });
		_hueThreshRedPB.setParameter("constants", new double[] { 15.0d });
		_hueThreshRedImage = JAI.create("threshold", _hueThreshRedPB);

		// This step runs on the red-mapped output, so a value already set to 15 stays 15. Values
		// 160 to 190 become 130.
		_hueThreshYellowPB = new ParameterBlockJAI("threshold");
		_hueThreshYellowPB.setSource(_hueThreshRedImage, 0);
		_hueThreshYellowPB.setParameter("low", new double[] { 160.0d });
		_hueThreshYellowPB.setParameter("high", new double[] { 190.0d });
		_hueThreshYellowPB.setParameter("constants", new double[] { 130.0d });
		_hueThreshYellowImage = JAI.create("threshold", _hueThreshYellowPB);

		// Scales the hue band. For example, a pixel of 80 becomes 15 and then about 4.2. A pixel
		// of 170 becomes 130 and then about 36.4. An unmapped 100 becomes about 28.
		_hueScalePB = new ParameterBlockJAI("multiplyConst");
		_hueScalePB.setSource(_hueThreshYellowImage, 0);
		_hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });
		_hueScaleImage = JAI.create("multiplyConst", _hueScalePB);
		_huePrimeImage = _hueScaleImage;

		// Every nonzero formatted pixel (1 to 255) gets saturation 120. A zero pixel keeps
		// saturation 0, which leaves it without colour after conversion.
		_satPrimePB = new ParameterBlockJAI("threshold");
		_satPrimePB.setSource(_formattedImage, 0);
		_satPrimePB.setParameter("low", new double[] { 1.0d });
		_satPrimePB.setParameter("high", new double[] { 255.0d });
		_satPrimePB.setParameter("constants", new double[] { _satConstant });
		_satPrimeImage = JAI.create("threshold", _satPrimePB);

		// The layout hint makes bandmerge tag its three-band output with the IHS colour model, so
		// that colorconvert knows the source colour space.
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		// The band order fixes the meaning of each band under the IHS model: band 0 is intensity,
		// band 1 is hue and band 2 is saturation.
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);

		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		// The target is 8-bit opaque sRGB, which converts the merged IHS pixels into displayable
		// RGB.
		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace
				.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 }, false,
				false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));

		_rgbPB.setSource(_ihsMergeImage, 0);

		_rgbImage = JAI.create("colorconvert", _rgbPB);

		_finalImage = _rgbImage;

	}

	public void propertyChange(PropertyChangeEvent pce) {
	}

	/**
	 * The listener is removed before _model is cleared, because afterwards there is no reference
	 * left to remove it from. The converter and the source content are told to nullify before
	 * being dropped, and the null checks let repeated calls pass.
	 */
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
		_huePrimeImage = null;
		_hueScaleImage = null;
		_hueScalePB = null;
		_intPrimeImage = null;
		_hueThreshYellowImage = null;
		_hueThreshYellowPB = null;
		_hueThreshRedImage = null;
		_hueThreshRedPB = null;
		_ihsImage = null;
		_ihsPB = null;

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
	 * Preferences are neither checked nor read by this overlay.
	 */
	public void checkPreferences(ImagePreferenceIdentifier identifier) {
	}

	public void readPreference(ImagePreferenceElement preference) {
	}

}
