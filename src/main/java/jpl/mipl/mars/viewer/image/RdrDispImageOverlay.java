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
 * Overlay handler for DISP images.
 * Merges the converted source as intensity, the shifted hue of the formatted
 * image and a thresholded saturation into an IHS image, which is converted
 * back to RGB.
 */
public class RdrDispImageOverlay
   implements RdrImageOverlay {

   /**
    * For trace messages.
    */
   private final String __classname = 
      RdrDispImageOverlay.class.getName();
   
   /**
    * The model containing the image attributes.
    */
   protected PropertyManager _model = null;
   
   /**
    * The final image to show.
    */
   protected RenderedOp _finalImage = null;
   
   /**
    * The source image, matching the zoom, etc. of the content image.
    */
   protected RenderedOp _formattedImage = null;
   
   /**
    * The source's un-reformatted image (ie, as read in from the source image).
    */
   protected RenderedOp _unformattedImage = null;
   
   /**
    * The source image.
    */
   protected RenderedOp _sourceImage = null;
   
   /**
    * The type of image to be shown.
    */
   protected String _type = null;
      
   /**
    * The actual zoom factor.
    */
   protected float _scale = 0.0f;
   
   /**
    * The constant for the hue.
    */
   protected byte _hueConstant = 32;
   
   /**
    * The constant for the saturation threshold.
    */
   protected double _satConstant = 170.0;
   
   /**
    * Converts the source image into the intensity band.
    */
   RdrOverlaySourceConverter _sourceConverter;
   
   /**
    * The panel with controls for the overlay (NULL).
    */
   protected JPanel _controlPanel = null;

   /**
    * The parameter blocks to scale the images to the proper size.
    */
   protected ParameterBlockJAI _constPB;
   protected RenderedOp _constImage;
   protected ParameterBlockJAI _scalePB;
   protected RenderedOp _scaleImage;
      
   /**
    * Overall composite color model.
    */
   protected ColorModel _ihsColorModel;
   
   /**
    * Overall composite color image layout.
    */
   protected ImageLayout _ihsLayout;
   protected RenderingHints _layoutHint;
      
   /**
    * The IHS band merge and the conversion back to RGB.
    */
   protected ParameterBlockJAI _ihsMergePB;
   protected ParameterBlockJAI _rgbPB;
   protected RenderedOp _ihsMergeImage;
   protected RenderedOp _rgbImage;
   
   /**
    * The parameter blocks to split the bands of the generated
    * IHS image.
    */
   protected ParameterBlockJAI _ihsPB;
   protected RenderedOp _ihsImage;
   protected ParameterBlockJAI _huePB;
   protected RenderedOp _hueImage;
   protected ParameterBlockJAI _intPB;
   protected RenderedOp _intImage;
      
   /**
    * The parameter blocks and images of the merged prime bands.
    */
   protected ParameterBlockJAI _intPrimePB;
   protected ParameterBlockJAI _huePrimePB;
   protected ParameterBlockJAI _satPrimePB;
   protected RenderedOp _intPrimeImage;
   protected RenderedOp _huePrimeImage;
   protected RenderedOp _satPrimeImage;
   
   /**
    * The extracting bands parameter block -- not used!
    */
   protected ParameterBlockJAI _extractBandPB;
   protected RenderedOp _extractBandImage;   
   
   /**
    * The image source content, when created from a source path.
    */
   protected RdrImageContent _sourceContent;
   
   /**
    * Constructor creating the source content from a path.
    * @param formattedImage : The final formatted image.
    * @param unformattedImage : The shared instance of the unformatted image.
    * @param sourcePath : The name of the source image to read in for the content.
    * @param model : The content's properties.
    * @param imageType : Type keyword.
    */
   public RdrDispImageOverlay(RenderedOp formattedImage,
                              RenderedOp unformattedImage,
                              String sourcePath,
                              PropertyManager model, 
                              String imageType) {
      
      // The factory reads the source, and this object owns the result, which nullify releases. The
      // cast means the content must supply a RenderedOp.
      _sourceContent = RdrImageContentFactory.
                          createProduct(sourcePath, imageType, model);
      
      init(formattedImage, unformattedImage, 
           (RenderedOp)(_sourceContent.getNonRotatedImage()),
           model, imageType);
   }
   
   /**
    * Constructor passing in the source image for conversion.
    * @param formattedImage : The final formatted image.
    * @param unformattedImage : Unformatted shared instance.
    * @param sourceImage : used for graphs.
    * @param model : The content's properties.
    * @param imageType : Type keyword.
    */
   public RdrDispImageOverlay(RenderedOp formattedImage, 
                              RenderedOp unformattedImage, 
                              RenderedOp sourceImage,
                              PropertyManager model, 
                              String imageType) {      
      init(formattedImage, unformattedImage, sourceImage, model, imageType);
   }
   
   /**
    * Initialize the content overlay.
    * @param formattedImage : The source image, matching the zoom, etc. of the content image.
    * @param unformattedImage : Unformatted shared instance.
    * @param sourceImage : The source image.
    * @param model : The property manager.
    * @param imageType : The image type keyword.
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
      
      // This is read from the model, which must be non-null here.
      _scale = _model.getFloatProperty("zoom_factor");

      // nullify removes this listener again.
      _model.addPropertyChangeListener(this);
            
      // The converter's result becomes the intensity band in createGraph, so the converter must
      // exist before the graph is built.
      _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
      
      createGraph();
   }
   
   /**
    * Create the JAI graph to handle the overlay behavior.
    */
   protected void createGraph() {
      // Convert the formatted image to IHS -> Intensity, Hue, Saturation,
      // split out the intensity and hue bands, then merge the converted
      // source, the shifted hue and the thresholded intensity back together.
      _ihsPB = new ParameterBlockJAI("colorconvert");
      // This 8-bit, three-component IHS model is also used as the color model of the band merge
      // below.
      _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), 
            new int[] { 8, 8, 8 }, false, false, ComponentColorModel.OPAQUE, 
            DataBuffer.TYPE_BYTE);
      _ihsPB.setParameter("colorModel", _ihsColorModel);
      _ihsPB.setSource(_formattedImage, 0);
      // The formatted image is converted only so its intensity and hue can be read; its own
      // saturation is replaced later.
      _ihsImage = JAI.create("colorconvert", _ihsPB);
      
      // This is three for the IHS model. It is passed so the select matrix covers every source
      // band.
      int numBands = _ihsImage.getNumBands();
      
      // Use bandcombine with a band select matrix.
      // Separate out the intensity band.
      _intPB = new ParameterBlockJAI("bandcombine");
      // Index 0 is intensity in IHS band order.
      double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, numBands);
      _intPB.setParameter("matrix", bandMatrix);
      _intPB.setSource(_ihsImage, 0);
      _intImage = JAI.create("bandcombine", _intPB);
      
      // Separate out the hue band.
      _huePB = new ParameterBlockJAI("bandcombine");
      // Index 1 is hue in IHS band order.
      bandMatrix = BandCombineUtil.createBandSelectMatrix(1, numBands);
      _huePB.setParameter("matrix", bandMatrix);
      _huePB.setSource(_ihsImage, 0);
      _hueImage = JAI.create("bandcombine", _huePB);
      
      // Add 1 to the hue band.
      _huePrimePB = new ParameterBlockJAI("addconst");
      _huePrimePB.setSource(_hueImage, 0);
      // This shifts hue by 1, so a hue of 0 becomes 1. Byte results saturate at 255.
      _huePrimePB.setParameter("constants", new double[] { 1.0 } );
      
      // Intensity values within [1E-7, 255] become the saturation constant.
      _satPrimePB = new ParameterBlockJAI("threshold");
      _satPrimePB.setSource(_intImage, 0);
      // Unlike the depth map overlay, the low bound is above zero. Pixels whose formatted
      // intensity is 0 keep saturation 0 and show no color, and all others get 170.
      _satPrimePB.setParameter("low", new double[] {0.0000001});
      _satPrimePB.setParameter("high", new double[] {255.0});
      _satPrimePB.setParameter("constants", new double[] {_satConstant});
      
      // The merged intensity comes from the converted source, not from the formatted image. The
      // formatted image only drives hue and saturation.
      _intPrimeImage = _sourceConverter.getResult();
      _huePrimeImage = JAI.create("addconst", _huePrimePB);
      _satPrimeImage = JAI.create("threshold", _satPrimePB);

      
      _ihsLayout = new ImageLayout();
      _ihsLayout.setColorModel(_ihsColorModel);
      // The layout hint tags the merge result with the IHS color model. Without it, the
      // colorconvert below would not read the bands as intensity, hue and saturation.
      _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
            
      _ihsMergePB = new ParameterBlockJAI("bandmerge");
      // Source order sets band order and must follow IHS: intensity 0, hue 1, saturation 2.
      _ihsMergePB.setSource(_intPrimeImage, 0);
      _ihsMergePB.setSource(_huePrimeImage, 1);
      _ihsMergePB.setSource(_satPrimeImage, 2);
      _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);      
			 	  
      _rgbPB = new ParameterBlockJAI("colorconvert");
      // Specify the RGB colorModel explicitly.
      _rgbPB.setParameter("colorModel",
                          new ComponentColorModel(
                                ColorSpace.getInstance(ColorSpace.CS_sRGB),
                                    new int[] { 8, 8, 8 },
                                    false, false,
                                    ComponentColorModel.OPAQUE, 
                                    DataBuffer.TYPE_BYTE));
      _rgbPB.setSource(_ihsMergeImage, 0);
      _rgbImage = JAI.create("colorconvert", _rgbPB);
      _finalImage = _rgbImage;
   }
   
   /**
    * Get the image to show.
    * @return : _finalImage
    */
   public RenderedImage getImage() {
      return _finalImage;   
   }
   
   /**
    * Get the control panel with GUI controls for the overlay.
    * @return : null, there are no controls.
    */
   public JPanel getControl() {
      return null;   
   }
      
   /**
    * Handle property changes.
    * Arguments @see PropertyChangeListener.propertyChange.
    */
   public void propertyChange(PropertyChangeEvent pce) {
      String propName = pce.getPropertyName();
      
      // Zoom factor changes need no handling here.
      if (propName.equalsIgnoreCase("zoom_factor")) { }
   }
   
   /**
    * Set all properties to null.
    */
   public void nullify() {
      if (_model != null) {
         // The listener is removed first so no event reaches the graph while it is being cleared.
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
      _extractBandImage = null;
      _extractBandPB = null;
      _huePrimeImage = null;
      _intPrimeImage = null;
      _intImage = null;
      _intPB = null;
      _hueImage = null;
      _huePB = null;
      _ihsImage = null;
      _ihsPB = null;
      _sourceImage = null;
      _unformattedImage = null;
      // The formatted and unformatted images are shared, so only the references are dropped; they
      // are not nullified.
      _formattedImage = null;
      
      if (_sourceConverter != null) {
         // The converter and the source content belong to this object and are released here. The
         // content is null when the source image was passed in directly.
         _sourceConverter.nullify();
         _sourceConverter = null;
      }
      
      if (_sourceContent != null) {
         _sourceContent.nullify();
         _sourceContent = null;
      }
   }
                           
   /**
    * @see RdrImageContent.checkPreferences.
    */
   public void checkPreferences(ImagePreferenceIdentifier identifier) { 
      
   }
   
   /**
    * @see RdrImageContent.readPreference.
    */
   public void readPreference(ImagePreferenceElement p) {
      
   }
}
