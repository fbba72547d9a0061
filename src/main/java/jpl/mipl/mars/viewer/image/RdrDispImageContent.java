package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Content creator for a disparity/stereo displacement image.
 * Initializes the image using RdrFormatImageContent, 
 * then merges constant zero bands onto the formatted image.
 */
public class RdrDispImageContent
   extends RdrFormatImageContent {

   /**
    * For trace messages.
    */
   private final String __classname = 
      RdrDispImageContent.class.getName();
   
   /**
    * The parameter block for the constant band.
    */
   protected ParameterBlockJAI _constantPB;
   
   /**
    * The parameter block for merging the additional constant band.
    */
   protected ParameterBlockJAI _mergePB;
   
   /**
    * The image for the constant band.
    */
   protected RenderedOp _constantImage;
   
   /**
    * The combined image [format, constant].
    */
   protected RenderedOp _mergeImage;
   
   /**
    * Parameterblock and image for the constant image's scaling.
    */
   protected ParameterBlockJAI _cScalePB;
   protected RenderedOp _cScaleImage;
   
   /**
    * The number of bands for a displacement image, including the constant one.
    */
   protected static int _bandCount = 2;
      
   /**
    * Constructor creates a disparity image from a Disp image filename.
    * @param filename : The name of the image file.
    * @param type : The type of image being passed it.
    * @param model : ImageProperties.
    */
   public RdrDispImageContent(String filename, String type,
                              PropertyManager model) {
      // This defaults the range to [0, 1024], the same bounds the histogram uses.
      this(filename, type, model, 0.0, 1024.0);
   }
   
   /**
    * @param min
    * @param max
    * @see RdrDispImageContent.RdrDispImageContent.
    */
   protected RdrDispImageContent(String filename, String type,
                                 PropertyManager model,
                                 double min, double max) {
      super(filename, type, model, min, max);
   }
   
   /**
    * Constructor passing in a rendered operation to help process an image
    * from a different product or processing, not one right from an annotation.
    * @param loadedImage : A pre-generated loaded RenderedOp.
    * @param name : The name of the item.
    * @param type : The type of image being passed it.
    * @param model : ImageProperties.
    */
   public RdrDispImageContent(RenderedOp loadedImage, String name,
                              String type, PropertyManager model) {
      this(loadedImage, name, type, model, 0.0, 1024.0);
   }
   
   /**
    * @param min
    * @param max
    * @see RdrDispImageContent.RdrDispImageContent.
    */
   public RdrDispImageContent(RenderedOp loadedImage, String name,
                              String type,
                              PropertyManager model,
                              double min, double max) {
      super(loadedImage, name, type, model, min, max);     
   }
      
   /**
    * Set up the JAI graph for the content to be produced.
    */
   protected void createGraph() {
      super.createGraph();
      
      int numBands = _loadImage.getNumBands();
      // Only a one-band load gets a second constant band in the merge below.
      boolean addExtraConstantBand = numBands == 1;
      
      // A Byte value makes the constant image byte-typed, and zero fills the added bands.
      Byte[] bandValues = { new Byte("0") };
      
      // Create a constant zero image in addition to the format one.
      _constantPB = new ParameterBlockJAI("constant");
      // The constant image is built at the loaded image's size, then scaled by the zoom factor so
      // the band merge gets sources of matching size.
      _constantPB.setParameter("width", new Float(_loadImage.getWidth()));
      _constantPB.setParameter("height", new Float(_loadImage.getHeight()));
      _constantPB.setParameter("bandValues", bandValues);
      _constantImage = JAI.create("constant", _constantPB);
      
      // Scale the constant image to the same zoom.
      _cScalePB = new ParameterBlockJAI("scale");
      _cScalePB.setSource(_constantImage, 0);
      _cScalePB.setParameter("xScale", _scale);
      _cScalePB.setParameter("yScale", _scale);
      _cScaleImage = JAI.create("scale", _cScalePB);
      
      // [format, constant], plus a second constant band for single band images.
      _mergePB = new ParameterBlockJAI("bandmerge");
      // Format bands come first and constant bands follow. A one-band load merges the constant
      // image twice.
      _mergePB.setSource(_formatImage, 0);
      _mergePB.setSource(_cScaleImage, 1); 
      if (addExtraConstantBand) {
         _mergePB.setSource(_cScaleImage, 2);
      }
      _mergeImage = JAI.create("bandmerge", _mergePB);

      _finalImage = _mergeImage;
   }
   
   /**
    * Set the zoom scale, also on the constant image.
    * @param newScale : The new zoom factor.
    */
   public void setScale(float newScale) {
      // The superclass scale is updated first. The constant branch only re-renders when its factor
      // actually differs.
      super.setScale(newScale);
      
      if (_cScalePB.getFloatParameter("xScale") != newScale) {
         _cScalePB.setParameter("xScale", newScale);
         _cScalePB.setParameter("yScale", newScale);
         _cScaleImage.setParameterBlock(_cScalePB);
      }
   }  
      
   /**
    * Set all graph objects to null.
    */
   public void nullify() { 
      // Subclass nodes are cleared before the superclass clears its own.
      _mergeImage = null;
      _mergePB = null;
      _cScaleImage = null;
      _cScalePB = null;
      _constantImage = null;
      _constantPB = null;     
      
      super.nullify();
   }
   
   /**
    * Get the special node keywords that may be present for the disparity map.
    * Line and Sample for two bands, Disparity for one band, and numbered
    * Disparity keys otherwise.
    * @return String[] : The keywords of items.
    */
   protected String[] getDataNodeKeys() {
      // This counts loaded bands, not the merged constant ones. With 0 bands the array is empty,
      // since the default loop never runs.
      int numBands = getBandCount();
      
      String[] keys = new String[numBands];
      
      switch (numBands) {
         case 1:
            // Label the Disparity node.
            keys[0] = "Disparity";
            break;
         
         case 2:
            // Label the Line/Samples.
            keys[0] = "Line";
            keys[1] = "Sample";
            break;
         
         default:
            // Number the Disparity nodes.
            for (int i=0; i<numBands; i++) {
               int num = i+1;
               keys[i] = "Disparity" + " " + num;
            }
            break;
      }
      
      return keys;
   }
   
   /**
    * @return int : The number of bands of the loaded image, 0 if none.
    */
   public int getBandCount() {
      // The constant bands added in createGraph are not counted.
      return (_loadImage == null) ? 0 : _loadImage.getNumBands();
   }    
   
   /**
    * Create the histogram: 1024 bins over [0, 1024].
    * @return Histogram : The new histogram.
    */
   protected Histogram createHistogram() {
      // The 1024 bins over [0, 1024) are each 1.0 wide, so a value of 512.3 falls into bin 512.
      // Values at or above 1024 are not counted.
      int[] bins = { 1024 };
      double[] low = { 0.0 };
      double[] high = { 1024.0 };
      return new Histogram(bins, low, high);
   }
}
