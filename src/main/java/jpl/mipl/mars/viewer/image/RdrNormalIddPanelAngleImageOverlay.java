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
 * The Class RdrNormalIddPanelAngleImageOverlay.
 */
public class RdrNormalIddPanelAngleImageOverlay implements RdrImageOverlay {
	
	/** The __classname. */
	private final String __classname = RdrNormalIddPanelAngleImageOverlay.class.getName();
	
	/** The _model. */
	protected PropertyManager _model=null;
	
	/** The _final image. */
	protected RenderedOp _finalImage=null;
	
	/** The _formatted image. */
	protected RenderedOp _formattedImage=null;
	
	/** The _unformatted image. */
	protected RenderedOp _unformattedImage=null;
	
	/** The _source image. */
	protected RenderedOp _sourceImage=null;
	
	/** The _type. */
	protected String _type;
	
	/** The _control panel. */
	protected JPanel _controlPanel=null;
	
	/** The _scale. */
	protected float _scale = 0.0f;
	
	/** The _sat constant. */
	protected double _satConstant = 175.00;

	/** The _hue min clamp. */
	protected double _hueMinClamp = 0.00;
	
	/** The _hue max clamp. */
	protected double _hueMaxClamp = 169.00;
	
	/** The _hue scale constant. */
	protected double _hueScaleConstant = 0.65;

	/*
	 * IHS (technically HSI) model based overlays use the following components:
	 * Intensity or Brighness being the mono band black/white image (though it may be false colored!) 
	 * Hue being the "Color" of the overlay
	 * Saturation being the "intensity" of the color itself
	 */
	/** The _ihs color model. */
	protected ColorModel _ihsColorModel;
	
	/** The _ihs layout. */
	protected ImageLayout _ihsLayout;
	
	/** The _layout hint. */
	protected RenderingHints _layoutHint;
	
	/** The _ihs merge pb. */
	protected ParameterBlockJAI _ihsMergePB;
	
	/** The _rgb pb. */
	protected ParameterBlockJAI _rgbPB;
	
	/** The _ihs merge image. */
	protected RenderedOp _ihsMergeImage;
	
	/** The _rgb image. */
	protected RenderedOp _rgbImage;
	
	/** The _int prime pb. */
	protected ParameterBlockJAI _intPrimePB;
	
	/** The _hue prime pb. */
	protected ParameterBlockJAI _huePrimePB;
	
	/** The _sat prime pb. */
	protected ParameterBlockJAI _satPrimePB;
	
	/** The _int prime image. */
	protected RenderedOp _intPrimeImage;
	
	/** The _hue prime image. */
	protected RenderedOp _huePrimeImage;
	
	/** The _sat prime image. */
	protected RenderedOp _satPrimeImage;
	
	/** The _source content. */
	protected RdrImageContent _sourceContent;
	
	/** The _source converter. */
	protected RdrOverlaySourceConverter _sourceConverter;
	
	/** The _hue scale pb. */
	protected ParameterBlockJAI _hueScalePB;
	
	/** The _hue scale image. */
	protected RenderedOp _hueScaleImage;
	
	/** The _thresh pb. */
	protected ParameterBlockJAI _threshPB;
	
	/** The _scale pb. */
	protected ParameterBlockJAI _scalePB;
	
	/** The _absolute pb. */
	protected ParameterBlockJAI _absolutePB;
	
	/** The _hue invert pb. */
	protected ParameterBlockJAI _hueInvertPB;
	
	/** The _hue invert image. */
	protected RenderedOp _hueInvertImage;
	
	/** The _absolute image. */
	protected RenderedOp _absoluteImage;
	
	/** The _thresh image. */
	protected RenderedOp _threshImage;
	
	/** The _scale image. */
	protected RenderedOp _scaleImage;

    /**
     * Constructor.
     *
     * @param formattedImage   The formatted image
     * @param unformattedImage The unformatted image
     * @param sourcePath       The path of the source image filename
     * @param model            The PropertyManager
     * @param imageType        The image type
     *
     * @warning none.
     */
    public RdrNormalIddPanelAngleImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType) {
    	
        // load the source product and use its non-rotated image as the source
        _sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
        init(formattedImage, unformattedImage, (RenderedOp) _sourceContent.getNonRotatedImage(), model, imageType);

    }

	
    /**
     * Constructor.
     *
     * @param formattedImage   The formatted image.
     * @param unformattedImage The unformatted image
     * @param sourceImage      The raw source image
     * @param model            The PropertyManager
     * @param imageType        The image type
     *
     */
    public RdrNormalIddPanelAngleImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
    	init(formattedImage, unformattedImage, sourceImage, model, imageType);
    }
	
    /**
     * Initialize.
     *
     * @param formattedImage   The formatted image.
     * @param unformattedImage The unformatted image
     * @param sourceImage      The raw source image
     * @param model            The PropertyManager
     * @param imageType        The image type
     *
     */
    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
		_formattedImage=formattedImage;
		_unformattedImage=unformattedImage;
		_sourceImage=sourceImage;
	    _model=model;
	    _type=imageType;
	    _scale = (float)_model.getFloatProperty("zoom_factor"); //the only property observed
	    _model.addPropertyChangeListener(this);
	    _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
	    createGraph();
    }
    
    /**
     * Creates the graph.
     */
    protected void createGraph(){
    	//global components:
        _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[] {8, 8, 8}, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
        
    	//final goal is to do a ihs image merge: "bandmerge"
        //output image is one image that is then immediately converted to rgb space : "result" [rgb each 8-bit size]
        //intensity from the converted source image
    	_intPrimeImage = _sourceConverter.getResult();
    	
    	//get formatted image and scale to Hue
    	//PB operation: MultiplyConst 	(_formattedImage)

        _hueScalePB = new ParameterBlockJAI("multiplyConst");
        _hueScalePB.setSource(_formattedImage, 0);
        _hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});   
        RenderedOp _hueScaleImage = JAI.create("multiplyConst", _hueScalePB);
        
        
        //operation clamp (_hueScaleImage)
        //limit to the hue range for use in the IHS image
        _huePrimePB = new ParameterBlockJAI("clamp");
        _huePrimePB.setSource(_hueScaleImage, 0);
        _huePrimePB.setParameter("low", new double[]{_hueMinClamp});
        _huePrimePB.setParameter("high", new double[]{_hueMaxClamp});

        _huePrimeImage = JAI.create("clamp", _huePrimePB);
        

        //get unformatted image and turn it into the saturation
    	//1. scale image by the zoom factor
    	//2. apply absolute value image
    	//3. threshold image
        
        _scalePB = new ParameterBlockJAI("scale");
        _scalePB.setSource(_unformattedImage, 0);
        _scalePB.setParameter("xScale",_scale);
        _scalePB.setParameter("yScale",_scale);
        _scaleImage = JAI.create("scale", _scalePB);
        
        _absolutePB = new ParameterBlockJAI("absolute");
        _absolutePB.setSource(_scaleImage,0);
        _absoluteImage = JAI.create("absolute", _absolutePB);
        
        _threshPB = new ParameterBlockJAI("threshold");
        _threshPB.setSource(_absoluteImage, 0);
        _threshPB.setParameter("low", new double[]{.0000001});
        _threshPB.setParameter("high", new double[]{255});
        _threshPB.setParameter("constants", new double[]{_satConstant});
        
        _threshImage = JAI.create("threshold", _threshPB);
        
        //convert the saturation to 8 bit for bandmerge
        _satPrimePB = new ParameterBlockJAI("format");
        _satPrimePB.setSource(_threshImage, 0);
        _satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);

        _satPrimeImage = JAI.create("format", _satPrimePB);
        
        //get something to use for the layout
        _ihsLayout = new ImageLayout();
        _ihsLayout.setColorModel(_ihsColorModel);
        _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
        
        //do the bandmerge
        _ihsMergePB = new ParameterBlockJAI("bandmerge");

        _ihsMergePB.setSource(_intPrimeImage, 0);//intensity/brightness forced to monochrome real image
        _ihsMergePB.setSource(_huePrimeImage, 1);//hue from angles
        _ihsMergePB.setSource(_satPrimeImage, 2);//saturation or intensity of "color hint"
        

        _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);
        
        //get a color model
        _rgbPB = new ParameterBlockJAI("colorconvert");
        _rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] {8, 8, 8}, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE));        
        _rgbPB.setSource(_ihsMergeImage, 0);
        _rgbImage = JAI.create("colorconvert", _rgbPB);
       
        _finalImage = _rgbImage;
        

    }
    /**
     * Returns the final image.
     *
     * @return The final RenderedImage
     * @warning none.
     */
    public RenderedImage getImage() {
    	return _finalImage;
    }
    
    /**
     * show phase angle overlay controls.  NOt implemented.
     *
     * @return The control panel
     * @warning none.
     */
    public JPanel getControl(){
	return null;
    }
    
    //Property listener
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent pce) {
		String propName = pce.getPropertyName();
		if(propName.equalsIgnoreCase("zoom_factor")){
	  		float newScale = (float)((Float)pce.getNewValue());
	  		if (newScale != _scale) {
	  	    	        _scale=newScale;
	     	     	     	_scalePB.setParameter("xScale",_scale);
	     		_scalePB.setParameter("yScale",_scale);
	     		_scaleImage.setParameterBlock(_scalePB);
	  		}
		} 
    }

	/**
	 * Nullify resources.
	 */
  public void nullify() {
	if (_model != null) {
		_model.removePropertyChangeListener(this);
	}
	_model = null;

	_finalImage=null;
	
	_rgbImage = null;
	_rgbPB = null;

	_ihsMergeImage = null;
	_ihsMergePB = null;

	_satPrimeImage = null;
	_satPrimePB = null;

	_threshImage = null;
	_threshPB = null;

	_absoluteImage = null;
	_absolutePB = null;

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
	_formattedImage=null;

	if (_sourceConverter != null) {
	      _sourceConverter.nullify();
	      _sourceConverter=null;
	}
	
	if (_sourceContent != null) {
		_sourceContent.nullify();
		_sourceContent=null;
	}

}

  /**
   * No-op.
   *
   * @param identifier the ImagePreferenceIdentifier
   */
  public void checkPreferences(ImagePreferenceIdentifier identifier) {}
  
/**
 * No-op.
 *
 * @param p ImagePreferenceElement
 */
public void readPreference(ImagePreferenceElement p) {	}

}
