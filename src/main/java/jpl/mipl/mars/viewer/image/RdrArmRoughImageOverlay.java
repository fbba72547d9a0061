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

public class RdrArmRoughImageOverlay implements RdrImageOverlay
{

  private final String __classname = RdrArmRoughImageOverlay.class.getName();
  /** Model containing for data property management. */
  protected PropertyManager _model = null;
  /** Final image to be displayed. Everything feeds here. */
  protected RenderedOp _finalImage = null;
  
  /** Formatted image being observed. */
  protected RenderedOp _formattedImage = null;
  /** Original image just loaded. */
  protected RenderedOp _unformattedImage = null;
  /** Source image for the overlay. */
  protected RenderedOp _sourceImage = null;
  /** Type of image to be processed. */
  protected String _type;
  /** Control panel for overlay adjustments. */
  protected JPanel _controlPanel = null;
  /** Scale of this overlay, taken from the model's zoom factor. */
  protected float _scale = 0;
    /** Scaling operator for the source. */
  protected ParameterBlockJAI _scaledSourcePB;
  /** Source resized to the output image size. */
  protected RenderedOp _scaledSourceImage;
  /** Amount of scale needed to apply to source image to convert it to the output
   *  image size (along X). */
  float _xSourceScale;
  /** Amount of scale needed to apply to source image to convert it to the output
   *  image size (along Y). */
  float _ySourceScale;
  /** Color model in IHS color space used for the merged image. */
  protected ColorModel _ihsColorModel;
  /** Parameter Block for conversion to IHS color space model. */
  protected ParameterBlockJAI _ihsPB;
  /** Image re-modeled in IHS color space. */
  protected RenderedOp _ihsImage;
  /** Parameter Block used to recast image from IHS color space back to RGB. */
  protected ParameterBlockJAI _rgbPB;
  /** Image converted to RGB color model. */
  protected RenderedOp _rgbImage;
  /** Layout option for merge operation. */
  protected ImageLayout _ihsLayout;
  /** Rendering hint for merge operation. */
  protected RenderingHints _layoutHint;
  /** Parameter Block used to combine intensity, hue, and saturation images. */
  protected ParameterBlockJAI _ihsMergePB;
  /** Image of merged intensity, hue, and saturation images. */
  protected RenderedOp _ihsMergeImage;
  /** Constant for saturation primary image creation. */
  protected double _satConstant = 125.0;
  /** Parameter Block for creation of saturation primary image. */
  protected ParameterBlockJAI _satPrimePB;
  /** Parameter Block for rescaling of hue primary image. */
  protected ParameterBlockJAI _hueScalePB;
  /** Rescaled hue primary image. */
  protected RenderedOp _hueScaleImage;
  /**
   * Amount used to scale the inverted hue image.
   */
  protected static double _hueScaleConstant = (90/150.0);
  /** Parameter Block for creation of hue secondary image. */
  ParameterBlockJAI _hueSubtractPB;
  /** Hue secondary image being subtracted from hue primary image. */
  RenderedOp _hueSubtractImage;
  /** Amount that hue secondary image is subtracted from hue primary image. */
  protected static double _hueSubtractConstant = 70.0;
  ParameterBlockJAI _hueThreshRedPB;
  RenderedOp _hueThreshRedImage;
  ParameterBlockJAI _hueThreshOrangePB;
  RenderedOp _hueThreshOrangeImage;
  ParameterBlockJAI _hueThreshYellowPB;
  RenderedOp _hueThreshYellowImage;
  ParameterBlockJAI _hueThreshGreenPB;
  RenderedOp _hueThreshGreenImage;
  ParameterBlockJAI _hueFinalPB;
  RenderedOp _hueFinalImage;
  
  ParameterBlockJAI _hueInvertPB;
  RenderedOp _hueInvertImage;
  
  /** Image representing intensity (primary intensity) from overlay. */
  protected RenderedOp _intPrimeImage;
  /** Image representing hue (primary color) from overlay. */
  protected RenderedOp _huePrimeImage;
  /** Image representing saturation from overlay. */
  protected RenderedOp _satPrimeImage;

  protected RdrImageContent _sourceContent;
  protected RdrOverlaySourceConverter _sourceConverter;
  
   /**
	 * Constructor needs RenderedOps that are scaled to the output image and
	 * a PropertyManager from which to cull instrument type and range
	 * conditionals.
	 * 
	 * @param formattedImage Source image to have overlay applied, scaled to
	 * 						 output image size.
	 * @param unformattedImage Source image to have overlay applied, not scaled
	 * 						   to output image.
   * @param sourcePath File name of image to be used for overlay.
	 * @param model Repository for property updates and management.
	 * @param imageType Type of image to which this overlay is applied. 
	 */
	public RdrArmRoughImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType) {
    _sourceContent = RdrImageContentFactory.createProduct(sourcePath,
									imageType, model);
    init(formattedImage, unformattedImage,
			(RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
  }

	/**
	 * Constructor needs RenderedOps that are scaled to the output image and
	 * a PropertyManager from which to cull instrument type and range
	 * conditionals.
	 * 
	 * @param formattedImage Source image to have overlay applied, scaled to
	 * 						 output image size.
	 * @param unformattedImage Source image to have overlay applied, not scaled
	 * 						   to output image.
   * @param sourceImage Image to be used for overlay data.
	 * @param model Repository for property updates and management.
	 * @param imageType Type of image to which this overlay is applied. 
	 */
	public RdrArmRoughImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model,
			String imageType) {
    init(formattedImage, unformattedImage, sourceImage, model, imageType);
	}

	/** Stores the inputs and builds the operator chain. */
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage,
			RenderedOp sourceImage, PropertyManager model, String imageType) {

		// Lead variables' feeds to local storage.
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
    _sourceImage = sourceImage;
		_model = model;
		_type = imageType;
		_model.addPropertyChangeListener(this);
		_scale = _model.getFloatProperty("zoom_factor"); 

    _sourceConverter = new RdrOverlaySourceConverter(_sourceImage,
			_formattedImage);

    // Build operator chain.
		createGraph();
	}
	
   /** Returns image with overlay applied. */
	public RenderedImage getImage() {
		return _finalImage;
	}
	
	/** Returns control panel for image overlay, null if no control panel. */
	public JPanel getControl() {
    return null; // No controls for this one.
	}
	
	protected void createGraph()
	{
    _ihsColorModel=new ComponentColorModel(IHSColorSpace.getInstance(),
		 new int[] {8, 8, 8}, false, false, Transparency.OPAQUE,
		 DataBuffer.TYPE_BYTE);

    // Extract prime intensity from source content.
    _intPrimeImage = _sourceConverter.getResult();

    // Invert the formatted image.
    _hueInvertPB = new ParameterBlockJAI("invert");
    _hueInvertPB.setSource(_formattedImage, 0);
    _hueInvertImage = JAI.create("invert", _hueInvertPB);

    // Extract hue values from source pixels; a two-band unformatted image
    // holds good/bad/nothing data.
    boolean dataIsGoodBadOrNothing = (_unformattedImage.getNumBands()==2);

    if(dataIsGoodBadOrNothing)
    {
      // Set pixels in good range to first state.
      _hueThreshRedPB = new ParameterBlockJAI("threshold");
      _hueThreshRedPB.setSource(_formattedImage, 0);
      _hueThreshRedPB.setParameter("low", new double[]{115});
      _hueThreshRedPB.setParameter("high", new double[]{135});
      _hueThreshRedPB.setParameter("constants", new double[]{0});
      _hueThreshRedImage = JAI.create("threshold", _hueThreshRedPB);
      // Set pixels near center of good range to second state.
      _hueThreshGreenPB = new ParameterBlockJAI("threshold");
      _hueThreshGreenPB.setSource(_hueThreshRedImage, 0);
      _hueThreshGreenPB.setParameter("low", new double[]{230});
      _hueThreshGreenPB.setParameter("high", new double[]{260});
      _hueThreshGreenPB.setParameter("constants", new double[]{90});
      _hueThreshGreenImage = JAI.create("threshold", _hueThreshGreenPB);
    }
    else
    {
      // Set pixels within slope range to first state.
      _hueThreshRedPB = new ParameterBlockJAI("threshold");
      _hueThreshRedPB.setSource(_formattedImage, 0);
      _hueThreshRedPB.setParameter("low", new double[]{50});
      _hueThreshRedPB.setParameter("high", new double[]{75});
      _hueThreshRedPB.setParameter("constants", new double[]{0});
      _hueThreshRedImage = JAI.create("threshold", _hueThreshRedPB);
      // Set pixels slighly beyond slope range to second state.
      _hueThreshOrangePB = new ParameterBlockJAI("threshold");
      _hueThreshOrangePB.setSource(_hueThreshRedImage, 0);
      _hueThreshOrangePB.setParameter("low", new double[]{115});
      _hueThreshOrangePB.setParameter("high", new double[]{135});
      _hueThreshOrangePB.setParameter("constants", new double[]{20});
      _hueThreshOrangeImage = JAI.create("threshold", _hueThreshOrangePB);
      // Set pixels near slope range to third state.
      _hueThreshYellowPB = new ParameterBlockJAI("threshold");
      _hueThreshYellowPB.setSource(_hueThreshOrangeImage, 0);
      _hueThreshYellowPB.setParameter("low", new double[]{175});
      _hueThreshYellowPB.setParameter("high", new double[]{195});
      _hueThreshYellowPB.setParameter("constants", new double[]{50});
      _hueThreshYellowImage = JAI.create("threshold", _hueThreshYellowPB);
      // Set pixels far outside slope range to center of good range to fourth
      //   state.
      _hueThreshGreenPB = new ParameterBlockJAI("threshold");
      _hueThreshGreenPB.setSource(_hueThreshYellowImage, 0);
      _hueThreshGreenPB.setParameter("low", new double[]{230});
      _hueThreshGreenPB.setParameter("high", new double[]{260});
      _hueThreshGreenPB.setParameter("constants", new double[]{90});
      _hueThreshGreenImage = JAI.create("threshold", _hueThreshGreenPB);
    }

    // Scale the inverted image to the hue range used for continuous display.
    _hueScalePB = new ParameterBlockJAI("multiplyConst");
    _hueScalePB.setSource(_hueInvertImage, 0);
    _hueScalePB.setParameter("constants", new double[] {_hueScaleConstant});
    _hueScaleImage = JAI.create("multiplyConst", _hueScalePB);
    // Start with the thresholded hue; propertyChange switches to the scaled
    //   hue when another band is selected.
      _hueFinalPB = new ParameterBlockJAI("scale");
      _hueFinalPB.setSource(_hueThreshGreenImage, 0);
      _huePrimeImage = JAI.create("scale", _hueFinalPB);

    // Create threshold image for saturation prime. Pixels from 1 to 255 get
    //   the saturation constant.
    _satPrimePB = new ParameterBlockJAI("threshold");
    _satPrimePB.setSource(_formattedImage, 0);
    _satPrimePB.setParameter("low", new double[] {1});
    _satPrimePB.setParameter("high", new double[] {255});
    _satPrimePB.setParameter("constants", new double[] {_satConstant});
    _satPrimeImage = JAI.create("threshold", _satPrimePB);

    // Setup for preservation of non-band-flushed images during band merge
    //   operation.
    _ihsLayout = new ImageLayout();
    _ihsLayout.setColorModel(_ihsColorModel);
    _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
    // Combine intensity, hue, and saturation images.
    _ihsMergePB = new ParameterBlockJAI("bandmerge");
    _ihsMergePB.setSource(_intPrimeImage, 0);
    _ihsMergePB.setSource(_huePrimeImage, 1);
    _ihsMergePB.setSource(_satPrimeImage, 2);
    _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);
    // Create RGB color model.
    _rgbPB = new ParameterBlockJAI("colorconvert");
    _rgbPB.setParameter("colorModel",
			new ComponentColorModel(
      ColorSpace.getInstance(ColorSpace.CS_sRGB),
			new int[] {8, 8, 8}, false, false,
			Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
    // Convert IHS image to RGB color model.
    _rgbPB.setSource(_ihsMergeImage, 0);
    _rgbImage = JAI.create("colorconvert", _rgbPB);
    _finalImage = _rgbImage;
	}
	
	/**
	 * Reacts to changes in the property manager. Switches the hue source when
	 * the selected instrument band changes.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		String propName = pce.getPropertyName();
    if(propName.equalsIgnoreCase("instrument_selected_band"))
    {
      int newMode = ((Integer)pce.getNewValue()).intValue();
      if(newMode==0)
      {
         _hueFinalPB.setSource(_hueThreshGreenImage, 0);
         _huePrimeImage.setParameterBlock(_hueFinalPB);
      }
      else
      {
         _hueFinalPB.setSource(_hueScaleImage, 0);
         _huePrimeImage.setParameterBlock(_hueFinalPB);
      }
    }
	}
	
	/** Empties variables held by this class. */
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

	/** Checks preferences for image. Does nothing for this overlay. */
  public void checkPreferences(ImagePreferenceIdentifier identifier)
  {
     
  }

	/** Reads preferences from image. Does nothing for this overlay. */
  public void readPreference(ImagePreferenceElement p)
  {
     
  }

}
