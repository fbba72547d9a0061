package jpl.mipl.mars.viewer.image;

import java.awt.image.DataBuffer;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
  The RoughImageContent class is a specific implementation of a
 <code>RdrFormatImageContent</code> object.
 The image contains roughness data that is assumed to only be between
 0 and 1.
 */

public class RdrRoughImageContent extends RdrFormatImageContent
{


  private final String __classname =
    jpl.mipl.mars.viewer.image.RdrRoughImageContent.class.getName();

  //"Piecewise" ParameteBlockJAI for computing _piecewiseMaskImage
  ParameterBlockJAI _piecewiseMaskPB;

  //Mask computed from _scaleImage: pixels below NO_DATA_VALUE map to 1,
  //pixels at or above NO_DATA_VALUE map to 0.  After a multiply with
  //_finalImage the valid values are kept and the no-data values are
  //set to 0.
  RenderedOp _piecewiseMaskImage;


  //"multiply" ParameterBlockJAI with _piecewiseMaskImage and _finalImage
  //to make _maskedValueImage.
  ParameterBlockJAI _maskedValuePB;

  //_finalImage with the no-data points set to 0.
  RenderedOp _maskedValueImage;

  /*
   * This "format" Parameter block and image converts
   * to bytes.
   */
   ParameterBlockJAI _formatMaskPB;
   RenderedOp _formatMaskImage;



  /**
    *  Convenience constructor:  see   other constructor.
    */
  public RdrRoughImageContent(String filename,
                              String type,
                              PropertyManager model)
  {
    super(filename, type, model, 0.0, NO_DATA_VALUE);

  }

  /**
    * Convenience constructor:  see   other constructor.
    */
  protected RdrRoughImageContent(String filename,
                                 String type,
                                 PropertyManager model,
                                 double min,
                                 double max)
  {
    super(filename, type, model, min, max);
  }


  /**
    * Convenience constructor:  see   other constructor.
    *
    * @param loadedImage  image that this object will format
    * @param name  used to query <code>DataHandler</code> objects for file info
    * @param type  The image type limits the functionality of this image content.
    *              Choose from <code>RdrImageTypes</code>
    * @param model  property manager that this image content should listen
    */
  public RdrRoughImageContent(RenderedOp loadedImage,
                              String name,
                              String type,
                              PropertyManager model)
  {
    super(loadedImage, name, type, model, 0.0, NO_DATA_VALUE);
  }

  /**
    * Entry point for subclasses rely on this class to create an image.
    *
    * @param loadedImage  image that this object will format
    * @param name  used to query <code>DataHandler</code> objects for file info
    * @param type  product's image type
    * @param model  properties for doing the formatting
    * @param min  minimum value in image
    * @param max  maximum value in image
    */
  public RdrRoughImageContent(RenderedOp loadedImage,
                              String name,
                              String type,
                              PropertyManager model,
                              double min,
                              double max)
  {
    super(loadedImage, name, type, model, min, max);
  }



  /**
    * Returns the names of of all DataNode objects in an array.
    * These names can then be used getDatum().
    *
    * @return string array with all data node names
    */
  protected String[] getDataNodeKeys()
  {

    String[] keys= {"roughness"};
    return keys;
  }


  /**
    * Gets the band count, which is always 1
    *
    * @return  number of bands in image
    */
  public int getBandCount()
  {
    return _bandCount;
  }



  /**
    * Uses 256 bins inside a 0 to <code>NO_DATA_VALUE</code> range.
    */
  protected Histogram createHistogram()
  {
    int[] bins= {256};

    double[] low= {0.0};
    double[] high= {NO_DATA_VALUE};

    return new Histogram(bins, low, high);
  }

  /**
    * Builds the appropriate image-processing operators (<code>PlanarImage</code>s and
    * <code>ParameterBlockJAI</code>s) within <code>RdrImageContent</code>, then
    * masks the no-data values of <code>_finalImage</code> and formats the
    * result to bytes.
    */
  protected void createGraph()
  {
    super.createGraph();

    _piecewiseMaskPB= new ParameterBlockJAI("Piecewise");

    //domain points
    float[][][] breakpoints= new float[1][2][3];
    breakpoints[0][0][0]= 0;
    breakpoints[0][0][1]= (float)(NO_DATA_VALUE - PW_DELTA);
    breakpoints[0][0][2]= (float)NO_DATA_VALUE;

    //mask values at the domain points
    breakpoints[0][1][0]= 1;
    breakpoints[0][1][1]= 1;
    breakpoints[0][1][2]= 0;

    _piecewiseMaskPB.setParameter("breakPoints", breakpoints);
    _piecewiseMaskPB.setSource(_scaleImage, 0);

    _piecewiseMaskImage= JAI.create("Piecewise", _piecewiseMaskPB);

    RenderedOp _maskTarget= _finalImage;

    //multiply final image by _piecewiseMaskImage to zero out the no-data points.
    _maskedValuePB= new ParameterBlockJAI("Multiply");
    _maskedValuePB.setSource(_maskTarget, 0);
    _maskedValuePB.setSource(_piecewiseMaskImage, 1);
    _maskedValueImage= JAI.create("Multiply", _maskedValuePB);


    //make values be byte data type
    _formatMaskPB= new ParameterBlockJAI("format");
    _formatMaskPB.setSource(_maskedValueImage, 0);
    //byte type data
     _formatMaskPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
    _formatMaskImage= JAI.create("format", _formatMaskPB);

    _finalImage= _formatMaskImage;




  }//createGraph

  //number of bands in image; assumed to be 1
  protected static int _bandCount= 1;

  //value marking no data; also the upper histogram bound
  protected static double NO_DATA_VALUE= 0.1;

  //delta to increase and decrease a point's value in PW bounds
  protected static double PW_DELTA= 0.00001;

}
