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
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * Creates an overlay of a reachability image on a source image, colored
 * through an IHS conversion.
 */
public class RdrReachImageOverlay implements RdrImageOverlay {
    private final String __classname = RdrReachImageOverlay.class.getName();
    protected PropertyManager _model = null;

    /* basic image objects */
    protected RenderedOp _finalImage = null;
    protected RenderedOp _formattedImage = null;
    protected RenderedOp _unformattedImage = null;
    protected RenderedOp _sourceImage = null;
    protected String _type;

    protected JPanel _controlPanel = null;

    protected float _scale = 0.0F;
    protected int _threshValue = 1;

    /* threshold components */
    protected ParameterBlockJAI _threshPB;
    protected RenderedOp  _threshImage;

    /* color convert IHS components */
    protected ColorModel _ihsColorModel;

    protected ParameterBlockJAI _ihsPB;
    protected RenderedOp  _ihsImage;

    /* ihs merge components */
    protected ImageLayout _ihsLayout;
    protected RenderingHints _layoutHint;

    protected ParameterBlockJAI _ihsMergePB;    
    protected ParameterBlockJAI _rgbPB;    

    protected RenderedOp  _ihsMergeImage;
    protected RenderedOp  _rgbImage;

    /* band select of IHS for I, H and S */
    protected ParameterBlockJAI _intPB;
    protected ParameterBlockJAI _huePB;
    protected ParameterBlockJAI _satPB;

    protected RenderedOp  _intImage;
    protected RenderedOp  _hueImage;
    protected RenderedOp  _satImage;

    /* divide the saturation by constant to get a nice full range of 
       saturation levels */
    protected ParameterBlockJAI _divideConstPB;
    protected RenderedOp  _divideConstImage;
    protected double _divisor = 3.5;

    /* threshold the intensity values in order to create a bright
       overlay */
    protected ParameterBlockJAI _intThreshPB;
    protected RenderedOp  _intThreshImage;

    protected ParameterBlockJAI _intAddPB;
    protected RenderedOp  _intAddImage;

    protected double _intThreshValue = 256.0 / 4;

    /* add a constant to the hue image - to offset it */
    ParameterBlockJAI _addConstPB;

    /* replacements for the original bandMap images */
    protected RenderedOp  _intPrimeImage;
    protected RenderedOp  _huePrimeImage;
    protected RenderedOp  _satPrimeImage;

    protected RdrImageContent _sourceContent;

    RdrOverlaySourceConverter _sourceConverter;

    /**
     * Create the image content for the object to be overlaid.
     * This will not be referenced again.
     * @param formattedImage The formatted version of the arm image.
     * @param unformattedImage The unformatted version of the arm image.
     * @param sourcePath The filename of the image product to be overlaid.
     * @param model The image viewer model.
     * @param imageType The type of image product
     */
     public RdrReachImageOverlay(RenderedOp formattedImage, 
				 RenderedOp unformattedImage,
				 String sourcePath,
				 PropertyManager model,
				 String imageType) {
	     _sourceContent = RdrImageContentFactory.createProduct(sourcePath, 
								   imageType, 
								   model);
	     init(formattedImage, 
		  unformattedImage, 
		  (RenderedOp)_sourceContent.getNonRotatedImage(), 
		  model, 
		  imageType);
     }

    /**
     * Create the image for the object to be overlaid.
     * This will not be referenced again.
     * @param formattedImage The formatted version of the arm image.
     * @param unformattedImage The unformatted version of the arm image.
     * @param sourceImage The image to be overlaid.
     * @param model The image viewer model.
     * @param imageType The type of image product
     */
    public RdrReachImageOverlay(RenderedOp formattedImage, 
				RenderedOp unformattedImage,
				RenderedOp sourceImage,
				PropertyManager model,
				String imageType) {
	init(formattedImage, 
	     unformattedImage, 
	     sourceImage, 
	     model,
	     imageType);
	    
    }

    /**
     * Initializes the image.
     * @param formattedImage The formatted version of the arm image.
     * @param unformattedImage The unformatted version of the arm image.
     * @param sourceImage The image to be overlaid.
     * @param model The image viewer model.
     * @param imageType The type of image product
     */
     protected void init(RenderedOp formattedImage, 
			 RenderedOp unformattedImage,
			 RenderedOp sourceImage,
			 PropertyManager model,
			 String imageType) {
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

    /**
     * Get the final image to overlay on the content image.
     * This may be bilevel, or of the same type as the content.
     * @return The image to overlay over the content.
     */
    @Override
    public RenderedImage getImage() {
        return _finalImage;
    }

    /**
     * Get the overlay control panel for the UInterface.  This may return
     * null if there are no controls.
     * @return The overlay control panel.
     */
    @Override
    public JPanel getControl() {
        return null;
    }

    /**
     * Creates the graph, by creating the image features and merging as
     * required.
     */
    protected void createGraph() {

        // create arm image processing graph

        /* THRESHOLD */

        // threshold input image
        _threshPB = new ParameterBlockJAI("threshold");
        _threshPB.setSource(_formattedImage, 0);
        _threshPB.setParameter("low", new double[] {0});
        _threshPB.setParameter("high", new double[] {0});
        _threshPB.setParameter("constants", new double[] {_threshValue, _threshValue, _threshValue});

        _threshImage = JAI.create("threshold", _threshPB);

        /* END THRESHOLD */

        /* COLOR CONVERT IHS */

        // color convert to IHS
        _ihsPB = new ParameterBlockJAI("colorconvert");
        _ihsColorModel =  new ComponentColorModel(IHSColorSpace.getInstance(),
                                                  new int [] {8, 8, 8},
                                                  false, 
                                                  false,
                                                  ColorModel.OPAQUE,
                                                  DataBuffer.TYPE_BYTE);

        _ihsPB.setParameter("colorModel", _ihsColorModel);
        _ihsPB.setSource(_threshImage, 0);

        _ihsImage = JAI.create("colorconvert", _ihsPB);

        /* END COLOR CONVERT IHS */

        /* DIVIDE OUT IHS FOR MANIPULATION
         * also merge back into same image as bandcombine does not preserve order
         */

        // divide the IHS into 3 separate images for manipulation
        // as band combine does not preserve bands order, need to merge back into
        // composite as soon as possible
        int numBands = _ihsImage.getNumBands();
        double[][] bandMatrix = null;

        // intensity image
        _intPB = new ParameterBlockJAI("bandcombine");
        bandMatrix = BandCombineUtil.createBandSelectMatrix(0, numBands);
        _intPB.setParameter("matrix", bandMatrix);
        _intPB.setSource(_ihsImage, 0);
        _intImage = JAI.create("bandcombine", _intPB);

        /* 
         * set intensity pixels between the threshold value and 255 to the
         * threshold value
         */

        _intThreshPB = new ParameterBlockJAI("threshold");
        _intThreshPB.setSource(_intImage, 0);
        _intThreshPB.setParameter("constants", new double [] {_intThreshValue});
        _intThreshPB.setParameter("low", new double [] {_intThreshValue});
        _intThreshPB.setParameter("high", new double [] {255.0});

        _intThreshImage = JAI.create("threshold", _intThreshPB);

        /* ADD THRESHOLDED INTENSITY TO SOURCE IMAGE */

	// texture image to overlay
        _intAddPB = new ParameterBlockJAI("add");
        _intAddPB.setSource(_sourceConverter.getResult(), 0);
        _intAddPB.setSource(_intThreshImage, 1);

        // _Add image
        _intAddImage  = JAI.create("add", _intAddPB);

        // additional overlay operations will the use _intPrimeImage
        _intPrimeImage = _intAddImage;

        /* END TO INTENSITY IMAGE */

        /* FOR HUE */

        // the image is already of type HUE so do not need to convert to that
        _huePB = new ParameterBlockJAI("bandcombine");
        bandMatrix = BandCombineUtil.createBandSelectMatrix(1, numBands);
        _huePB.setParameter("matrix",bandMatrix);
        _huePB.setSource(_ihsImage, 0);
        _hueImage = JAI.create("bandcombine", _huePB);

        // add a constant to the hue image
        _addConstPB = new ParameterBlockJAI("addconst");
        _addConstPB.setSource(_hueImage, 0);
        _addConstPB.setParameter("constants", new double [] {1.0});
        _huePrimeImage = JAI.create("addconst", _addConstPB);

        /* END FOR HUE */

        /* FOR SATURATION */

        _satPB = new ParameterBlockJAI("bandcombine");
        bandMatrix = BandCombineUtil.createBandSelectMatrix(2, numBands);
        _satPB.setParameter("matrix",bandMatrix);
        _satPB.setSource(_ihsImage, 0);
        _satImage = JAI.create("bandcombine", _satPB);

        // need to divide by constant to get bright saturation not so much oranges
        _divideConstPB = new ParameterBlockJAI("dividebyconst");
        _divideConstPB.setSource(_satImage, 0);
        _divideConstPB.setParameter("constants", new double [] {_divisor});
        _divideConstImage = JAI.create("dividebyconst", _divideConstPB);

        _satPrimeImage = _divideConstImage;

        /* END FOR SATURATION */

        // merge three bands back into composite
        _ihsLayout = new ImageLayout();
        _ihsLayout.setColorModel(_ihsColorModel);
        _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
        
        _ihsMergePB = new ParameterBlockJAI("bandmerge");
        _ihsMergePB.setSource(_intPrimeImage, 0);
        _ihsMergePB.setSource(_huePrimeImage, 1);
        _ihsMergePB.setSource(_satPrimeImage, 2);

        _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

        // COLOR CONVERT MERGED IHS TO RGB
        _rgbPB = new ParameterBlockJAI("colorconvert");
        _rgbPB.setParameter("colorModel", new ComponentColorModel(
		 ColorSpace.getInstance(ColorSpace.CS_sRGB),
                 new int [] {8, 8, 8},
                 false, 
                 false,
                 ColorModel.OPAQUE,
                 DataBuffer.TYPE_BYTE));

        _rgbPB.setSource(_ihsMergeImage, 0);

        _rgbImage = JAI.create("colorconvert", _rgbPB);

        _finalImage = _rgbImage;
    }

    /**
     * Act on a property change in the RdrImageContent.
     * @param pce Property change event
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
    }

    /**
     * Release the references held by this component.  De-register this from
     * the PropertyManager.
     */
    @Override
    public void nullify() {
        if (_model != null) {
            _model.removePropertyChangeListener(this);
        }
        _model = null;

        // basic image objects 
        _finalImage = null;
        _rgbImage = null;
        _rgbPB = null;
        _ihsMergeImage = null;
        _ihsMergePB = null;
        _satPrimeImage = null;
        _divideConstImage = null;
        _divideConstPB = null;
        _satImage = null;
        _satPB = null;
        _huePrimeImage = null;
        _addConstPB = null;
        _hueImage = null;
        _huePB = null;
        _intPrimeImage = null;
        _intAddImage = null;
        _intAddPB = null;
        _intThreshImage = null;
        _intThreshPB = null;
        _intImage = null;
        _intPB = null;
        _ihsImage = null;
        _ihsPB = null;
        _threshImage = null;
        _threshPB = null;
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
     * Checks the preferences given by the specified identifier.
     * @param identifier The identifier for the preferences to be applied.
     */
    @Override
    public void checkPreferences(ImagePreferenceIdentifier identifier) {
    }

    /**
     * Read preference from an ImagePreferenceElement.
     * @param p The element to read from.
     */
    @Override
    public void readPreference(ImagePreferenceElement p) {
    }
}
