package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 The RgbImageContent is instantiated when a color image
 (the number of bands is greater than 1) is read in.  The image is
 assumed to be a RGB image.
 */

public class RdrRgbImageContent extends RdrDefaultImageContent {


  private final String __classname = RdrRgbImageContent.class.getName();

  //number of bands in image, read from the loaded image's sample model
  protected int _bandCount;

  //maximum possible value of pixels in the image
  protected static final double MAX_VALUE = 255.0;


  /**
   * Convenience constructor:  see other constructor.
   */
  public RdrRgbImageContent(String filename, String type, PropertyManager model) {
    // Defaults to the full 0..255 range with lockStretchMode false, so the stretch mode is forced
    // to MinMax.
    this(filename, type, model, 0.0, MAX_VALUE, false);
  }


  /**
   * Convenience constructor:  see other constructor.
   */
  protected RdrRgbImageContent(String filename, String type, PropertyManager model, double min, double max) {
    this(filename, type, model, min, max, false);
  }

  /**
   * Reads in the image data from a file, and then calls the superclass constructor to perform its processing.
   *
   * @param filename  Name of a file that contains the image data
   * @param type  The image type limits the functionality of this image content.
   *              Choose from <code>RdrImageTypes</code>
   * @param model  properties for creating the source image
   *
   * @param min  minimum value in image
   * @param max  maximum value in image
   *
   * @param lockStretchMode  True: keep the stretch mode going on in PropertyManager
   *                          and don't force it to be MinMax.
   *                        False: set the stretch mode to be MinMax.
   *
   */
  protected RdrRgbImageContent(String filename, String type, PropertyManager model, double min, double max, boolean lockStretchMode) {
    super(filename, type, model, min, max, lockStretchMode);
  }


  /**
   * Convenience constructor:  see other constructor.
   */
  public RdrRgbImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model) {
    this(loadedImage, name, type, model, 0.0, MAX_VALUE, false);
  }


  /**
   * Convenience constructor:  see other constructor.
   */
  protected RdrRgbImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max) {
    this(loadedImage, name, type, model, min, max, false);
  }

  /**
   * Entry point for subclasses rely on this class to create an image.
   *
   * @param loadedImage  image that this object will format
   * @param name  used to query <code>DataHandler</code> objects for file info
   * @param type  product's image type
   * @param model  properties for doing the formatting
   *
   * @param min  minimum value in image
   * @param max  maximum value in image
   *
   * @param lockStretchMode  True: keep the stretch mode going on in PropertyManager
   *                          and don't force it to be MinMax.
   *                        False: set the stretch mode to be MinMax.
   *
   */
  protected RdrRgbImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max, boolean lockStretchMode) {
    super(loadedImage, name, type, model, min, max, lockStretchMode);
  }

  /**
   * A histogram with 256 bins across [0:255] is always used for
   * image stretch purposes.   That is, the data values are not used to
   * determine the histogram.
   */
  protected Histogram createHistogram() {
    double loVal = 0.0;
    // The upper bound is exclusive, so 256 keeps 255 in range. 256 bins over [0, 256) give a width
    // of (256 - 0) / 256 = 1.0, so each integer value 0..255 gets its own bin.
    double hiVal = 256.0;
    int binSize = 256;
    int data_type = 2;

    //make a histogram with 256 bins across [0:255]
    int[] bins = {binSize};
    double[] low = {loVal};
    double[] high = {hiVal};

    return new Histogram(bins, low, high);
  }


  /**
   * Gets the names of the bands or channels that make up this data product.
   * A 3-band image returns "Red", "Green" and "Blue", a single-band image
   * returns "dn", and any other band count returns "Band 1", "Band 2", ...
   *
   * @return  keys for the data nodes, one per band
   */
  protected String[] getDataNodeKeys() {
    String[] keys;
    try {
      // This also stores the band count in _bandCount as a side effect of building the keys.
      _bandCount = _loadImage.getSampleModel().getNumBands();
    } catch (Exception ex) {
      // If the sample model can't be read, the image is treated as single-band, so the result is
      // {"dn"}.
      _bandCount = 1;
    }
    keys = new String[_bandCount];
    if (_bandCount == 3) {
      // Red and Blue are padded with trailing spaces to the five-character width of "Green".
      keys[0] = "Red  ";
      keys[1] = "Green";
      keys[2] = "Blue ";
    } else if (_bandCount == 1) {
      keys[0] = "dn";
    } else {
      // Labels are 1-based, so 2 bands give "Band 1" and "Band 2". A count of 0 yields an empty
      // array.
      for (int i = 0; i < _bandCount; i++) {
        int index_id = i + 1;
        keys[i] = "Band " + index_id;
      }
      return keys;
    }
    return keys;
  }

  /**
   * Passes the stretch type on to the superclass.
   */
  public void setStretchType(int stretchType) {
    super.setStretchType(stretchType);
  }

}
