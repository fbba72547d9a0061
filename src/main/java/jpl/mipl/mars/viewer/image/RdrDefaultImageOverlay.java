package jpl.mipl.mars.viewer.image;

import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;

import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;

/**
 * Default creator for the content overlays.
 * Doesn't do anything.
 */
public class RdrDefaultImageOverlay
   implements RdrImageOverlay {
   private final String __classname = 
      RdrDefaultImageOverlay.class.getName();
   
   /**
    * The model containing the image attributes.
    */
   protected PropertyManager _model = null;
   
   /**
    * The final image to show.
    */
   protected RenderedOp _finalImage;
   
   /**
    * The source image, matching the zoom, etc. of the content image.
    */
   protected RenderedOp _formattedImage;
   
   /**
    * The source's un-reformatted image (ie, as read in from the source image).
    */
   protected RenderedOp _unformattedImage;
   
   /**
    * The source image used to create the overlay.
    */
   protected RenderedOp _sourceImage;
   
   /**
    * SourceImage scaled per zoom factor.
    */
   protected RenderedOp _scaledSourceImage;

   /**
    * The actual zoom factor.
    */
   protected float _scale = 0.0f;
      
   /**
    * The panel with controls for the overlay (NULL).
    */
   protected JPanel _controlPanel = null;
   
   /**
    * The type of image to be shown.
    */
   protected String _type;
      
   /**
    * Constructor of a content overlay that does nothing.
    * Only the formatted image is kept.
    * @param formattedImage : The source image, matching the zoom, etc. of the content image.
    * @param unformattedImage : The source image, not broken down by source.
    * @param sourcePath : The path of the source image (unused).
    * @param model : The property manager.
    * @param imageType : The image type keyword.
    */
   public RdrDefaultImageOverlay(RenderedOp formattedImage, 
                                 RenderedOp unformattedImage, 
                                 String sourcePath,
                                 PropertyManager model, 
                                 String imageType) {
      init(formattedImage, null, null, model, imageType);
   }
   
   /**
    * Constructor of a content overlay that does nothing.
    * Only the formatted image is kept.
    * @param formattedImage : The source image, matching the zoom, etc. of the content image.
    * @param unformattedImage : The source image, not broken down by source.
    * @param sourceImage : The source image.
    * @param model : The property manager.
    * @param imageType : The image type keyword.
    */
   public RdrDefaultImageOverlay(RenderedOp formattedImage, 
                               RenderedOp unformattedImage, 
                               RenderedOp sourceImage, 
                               PropertyManager model, 
                               String imageType) {      
      init(formattedImage, null, null, model, imageType);
   }
   
   /**
    * Initialize the content overlay.
    * @param formattedImage : The source image, matching the zoom, etc. of the content image.
    * @param unformattedImage : The source image without any source data broken out.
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
      
      _scale = _model.getFloatProperty("zoom_factor");

      _model.addPropertyChangeListener(this);
               
      createGraph();
   }
   
   /**
    * Create the JAI graph to handle the overlay behavior.
    */
   protected void createGraph() {
      // The formatted image is shown unchanged.
      _finalImage = _formattedImage;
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
      
      // Track the current zoom factor.
      if (propName.equalsIgnoreCase("zoom_factor")) {
         float newScale = ((Float)pce.getNewValue()).floatValue();
         if (newScale != _scale) {
            _scale = newScale;
         }
      }
   }
   
   /**
    * Set all properties to null.
    */
   public void nullify() {
      if (_model != null) {
         _model.removePropertyChangeListener(this);
      }
      _model = null;
      _controlPanel = null;
      _finalImage = null;
      _formattedImage = null;
      _unformattedImage = null;
      _sourceImage = null;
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
