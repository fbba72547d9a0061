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
 * Overlay handler for depth map images.
 * Merges the converted source as intensity, the scaled and clamped
 * formatted image as hue and a thresholded saturation into an IHS image,
 * which is converted back to RGB.
 */
public class RdrDepthMapImageOverlay
   extends Object
   implements RdrImageOverlay {

   /**
    * For trace messages.
    */
   private final String __classname = 
      RdrDepthMapImageOverlay.class.getName();
      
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
   protected String _type;
      
   /**
    * The panel with controls for the overlay (NULL).
    */
   protected JPanel _controlPanel = null;

   /**
    * The actual zoom factor.
    */
   protected float _scale = 0.0f;
   
   /**
    * The constant for the saturation threshold.
    */
   protected double _satConstant = 175.0;
         
   /**
    * The clamp bounds of the hue band.
    */
   protected double _hueMinClamp = 1.0;
   protected double _hueMaxClamp = 169.0;
   
   /**
    * Constant for multiplying the HUE band.
    */
   protected double _hueScaleConstant = 0.65d;
   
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
    * The parameter blocks and images of the merged prime bands.
    */
   protected ParameterBlockJAI _intPrimePB;
   protected ParameterBlockJAI _huePrimePB;
   protected ParameterBlockJAI _satPrimePB;
   protected RenderedOp _intPrimeImage;
   protected RenderedOp _huePrimeImage;
   protected RenderedOp _satPrimeImage;
   
   /**
    * The image source content, when created from a source path.
    */
   protected RdrImageContent _sourceContent;
   
   /**
    * Converts the source image into the intensity band.
    */
   RdrOverlaySourceConverter _sourceConverter;
   
   /**
    * Threshold function.
    */
   protected ParameterBlockJAI _threshPB;
   
   /**
    * Scales the hue band.
    */
   protected ParameterBlockJAI _hueScalePB;
   
   /**
    * Scale an image to zoom level.
    */
   protected ParameterBlockJAI _scalePB;
   protected RenderedOp _threshImage;
   protected RenderedOp _hueScaleImage;
   protected RenderedOp _scaleImage;

   /**
    * Constructor creating the source content from a path.
    * @param formattedImage : The final formatted image.
    * @param unformattedImage : The shared instance of the unformatted image.
    * @param sourcePath : The name of the source image to read in for the content.
    * @param model : The content's properties.
    * @param imageType : The type of content being passed in.
    */
   public RdrDepthMapImageOverlay(RenderedOp formattedImage,
                                  RenderedOp unformattedImage,
                                  String sourcePath,
                                  PropertyManager model, 
                                  String imageType) {
      
      // The factory reads the source, and this object owns the result, which nullify releases. The
      // cast means the content must supply a RenderedOp.
      _sourceContent = RdrImageContentFactory.
                          createProduct(sourcePath, imageType, model);
      
      init(formattedImage, 
           unformattedImage, 
           (RenderedOp)(_sourceContent.getNonRotatedImage()), 
           model, 
           imageType);
   }
     
   /**
    * Constructor passing in the source image for conversion.
    * @param formattedImage : The final formatted image.
    * @param unformattedImage : Unformatted shared instance.
    * @param sourceImage : used for graphs.
    * @param model : The content's properties.
    * @param imageType : The type of content being passed in.
    */
   public RdrDepthMapImageOverlay(RenderedOp formattedImage,
                                  RenderedOp unformattedImage,
                                  RenderedOp sourceImage,
                                  PropertyManager model, 
                                  String imageType) {
      
      init(formattedImage, unformattedImage, sourceImage, model, imageType);
   }
   
   /**
    * Initialize the content overlay.
    * @param formattedImage : The source image, matching the zoom, etc. of the content image.
    * @param unformattedImage : The source image, not broken down by source.
    * @param sourceImage : The source image.
    * @param model : The property manager.
    * @param imageType : The type of image being passed in.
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
      
      // This is read before createGraph, which passes it to the scale node. The model must be
      // non-null here.
      _scale = _model.getFloatProperty("zoom_factor");
      
      // Registering here lets propertyChange rescale the saturation branch on zoom changes.
      // nullify removes the listener again.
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
      // Color model of the merged IHS image.
      _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
                                               new int[] { 8, 8, 8 }, false, false, 
                                               ComponentColorModel.OPAQUE, 
                                               DataBuffer.TYPE_BYTE);
      
      // Intensity band from the converted source image.
      _intPrimeImage = _sourceConverter.getResult();
      
      // Scale the formatted image by the hue scale constant.
      _hueScalePB = new ParameterBlockJAI("multiplyConst");
      _hueScalePB.setSource(_formattedImage, 0);
      // For example, 0.65 turns a formatted value of 200 into 130 and leaves 0 at 0.
      _hueScalePB.setParameter("constants", new double[] {_hueScaleConstant});
      RenderedOp _hueScaleImage = 
                        JAI.create("multiplyConst", _hueScalePB);            
               
      // Clamp the hue band to the min/max hue values.
      _huePrimePB = new ParameterBlockJAI("clamp");
      _huePrimePB.setSource(_hueScaleImage, 0);
      // Hue stays within [1, 169]. A scaled 0 is raised to 1, and any input above 260 (169 / 0.65)
      // is cut to 169.
      _huePrimePB.setParameter("low", new double[] {_hueMinClamp});
      _huePrimePB.setParameter("high", new double[] {_hueMaxClamp});
      _huePrimeImage = JAI.create("clamp", _huePrimePB);       
      
      // Scale the un-formatted image to the same zoom factor as the final.
      _scalePB = new ParameterBlockJAI("scale");
      _scalePB.setSource(_unformattedImage, 0);
      // The unformatted image is brought to the zoom factor so the saturation band matches the
      // size of the other two merge sources.
      _scalePB.setParameter("xScale", _scale);
      _scalePB.setParameter("yScale", _scale);
      _scaleImage = JAI.create("scale", _scalePB);
      
      // Values within [-1E-7, 255] become the saturation constant.
      _threshPB = new ParameterBlockJAI("threshold");
      _threshPB.setSource(_scaleImage, 0);
      // The threshold op replaces values inside [low, high] with the constant and passes other
      // values through. The slightly negative low bound keeps zero-valued pixels inside the range,
      // so they also get saturation 175.
      _threshPB.setParameter("low", new double[] {-1E-7});
      _threshPB.setParameter("high", new double[] {255.0});
      _threshPB.setParameter("constants", new double[] {_satConstant});
      _threshImage = JAI.create("threshold", _threshPB);
      
      // Format the saturation band as bytes.
      _satPrimePB = new ParameterBlockJAI("format");
      _satPrimePB.setSource(_threshImage, 0);
      // The saturation band is cast to bytes to match the 8-bit IHS color model of the merge.
      _satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
      _satPrimeImage = JAI.create("format", _satPrimePB);
         
      _ihsLayout = new ImageLayout();
      _ihsLayout.setColorModel(_ihsColorModel);
      // The layout hint tags the merge result with the IHS color model. Without it, the
      // colorconvert below would not read the three bands as intensity, hue and saturation.
      _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
      
      // Merge the bands together into the IHS color space.      
      _ihsMergePB = new ParameterBlockJAI("bandmerge");
      // Source order sets band order and must follow IHS: intensity 0, hue 1, saturation 2.
      _ihsMergePB.setSource(_intPrimeImage, 0);
      _ihsMergePB.setSource(_huePrimeImage, 1);
      _ihsMergePB.setSource(_satPrimeImage, 2);
      _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

      // Convert the IHS back to RGB so we can show it in JAI
      _rgbPB = new ParameterBlockJAI("colorconvert");
      // The target is opaque 8-bit sRGB with three components.
      _rgbPB.setParameter("colorModel", 
                          new ComponentColorModel(
                                ColorSpace.getInstance(ColorSpace.CS_sRGB), 
                                   new int[] { 8, 8, 8 }, false, false, 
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
    * Handle property changes -> Rescales on a zoom factor change.
    * Arguments @see PropertyChangeListener.propertyChange.
    */
   public void propertyChange(PropertyChangeEvent pce) {
      String propName = pce.getPropertyName();
      
      if (propName.equalsIgnoreCase("zoom_factor")) {
         // The new value must be a Float; any other type throws ClassCastException.
         float newScale = ((Float)pce.getNewValue()).floatValue();
         // This skips re-rendering when the factor is unchanged.
         if (newScale != _scale) {
        	 _scale = newScale;
        	 _scalePB.setParameter("xScale", _scale);
             _scalePB.setParameter("yScale", _scale);
             // Resetting the block re-renders the scale node and the nodes built on it. Only the
             // saturation branch follows the zoom here.
             _scaleImage.setParameterBlock(_scalePB);
         }
      } 
   }
   
   /**
    * Set all properties to null.
    */
   public void nullify() {
      if (_model != null) {
         // The listener is removed first so no zoom event reaches the graph while it is being
         // cleared.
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
