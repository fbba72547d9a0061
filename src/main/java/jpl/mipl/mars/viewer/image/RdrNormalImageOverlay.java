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
 * The Class RdrNormalImageOverlay.
 */
//THis is the hsi/ihs model
public class RdrNormalImageOverlay implements RdrImageOverlay {

	/** The __classname. */
	private final String __classname = RdrNormalImageOverlay.class.getName();
	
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
	protected String _type=null;
	
	/** The _scale. */
	protected float _scale = 0.0f;
	
	/** The _control panel. */
	protected JPanel _controlPanel=null;
	
	/*
	 * IHS (technically HSI) model based overlays use the following components:
	 * Intensity or Brighness being the mono band black/white image (though it may be false colored!) 
	 * Hue being the "Color" of the overlay
	 * Saturation being the "intensity" of the color itself
	 */
	/** The _ihs color model. */
	protected ColorModel _ihsColorModel;
	
	/** The _ihs pb. */
	protected ParameterBlockJAI _ihsPB;
	
	/** The _ihs image. */
	protected RenderedOp _ihsImage;
	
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
	
	/** The _hue pb. */
	protected ParameterBlockJAI _huePB;
	
	/** The _sat pb. */
	protected ParameterBlockJAI _satPB;
	
	/** The _hue image. */
	protected RenderedOp _hueImage;
	
	/** The _sat image. */
	protected RenderedOp _satImage;
	
	/** The _int prime image. */
	protected RenderedOp _intPrimeImage;
	
	/** The _hue prime image. */
	protected RenderedOp _huePrimeImage;
	
	/** The _sat prime image. */
	protected RenderedOp _satPrimeImage;
	
	/** The _source content. */
	protected RdrImageContent _sourceContent;
	
	/** The _source converter. */
	RdrOverlaySourceConverter _sourceConverter; 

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
    public RdrNormalImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType) {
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
    public RdrNormalImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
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
     * @warning none.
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
 *
 * @warning none.
 */
protected void createGraph() {
	    	//final goal is to do a ihs image merge: "bandmerge"
	        //output image is one image that is then immediately converted to rgb space : "result" [rgb each 8-bit size]

	                //convert the formatted image to IHS to take its hue and saturation bands
	                _ihsPB = new ParameterBlockJAI("colorconvert");
	                _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[] {8, 8, 8}, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
	                _ihsPB.setParameter("colorModel", _ihsColorModel);
	                
	                _ihsPB.setSource(_formattedImage, 0);

	                _ihsImage = JAI.create("colorconvert", _ihsPB);

	                //intensity from the converted source image
	                _intPrimeImage = _sourceConverter.getResult();

	                int numBands = _ihsImage.getNumBands();
	                	                
	                _huePB = new ParameterBlockJAI("bandcombine");

	                //matrx[outbandindex][inband componentindex]
	                double bandMatrix[][] = BandCombineUtil.createBandSelectMatrix(1, numBands);
	                _huePB.setParameter("matrix", bandMatrix);
	                _huePB.setSource(_ihsImage, 0);
	                _hueImage = JAI.create("bandcombine", _huePB);
	                _huePrimeImage = _hueImage;

	                
	                _satPB = new ParameterBlockJAI("bandcombine");
	                bandMatrix = BandCombineUtil.createBandSelectMatrix(2, numBands);
	                _satPB.setParameter("matrix", bandMatrix);
	                _satPB.setSource(_ihsImage, 0);
	                _satImage = JAI.create("bandcombine", _satPB);
	                _satPrimeImage = _satImage;
			

	                _ihsLayout = new ImageLayout();
	                _ihsLayout.setColorModel(_ihsColorModel);

	                _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		                _ihsMergePB = new ParameterBlockJAI("bandmerge");
                    
		                _ihsMergePB.setSource(_intPrimeImage, 0);//intensity/brightness forced to monochrome real image
		                _ihsMergePB.setSource(_huePrimeImage, 1);//hue band of the formatted image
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
     * @return The image RenderedOp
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
