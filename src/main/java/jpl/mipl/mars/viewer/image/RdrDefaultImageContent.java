package jpl.mipl.mars.viewer.image;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Default image content, built on RdrFormatImageContent.
 *
 * @see jpl.mipl.mars.viewer.image.RdrImageContent
 */
public class RdrDefaultImageContent extends RdrFormatImageContent
{

  /**
   * Class name for display purposes.
   */
  private final String __classname = RdrDefaultImageContent.class.getName();

  // Fields

  protected int _bandCount;


  // Constructors

 /**
  * Constructor.
  *
  * @param filename Path of the image file to be loaded.
  * @param type Product type to identify the product as an engineering or image
  *             product.
  * @param model Reference to the application-wide property manager.
  */
	public RdrDefaultImageContent(String filename, String type,
			PropertyManager model) {
    this(filename, type, model, 0, 4095, false);
  }

 /**
  * Constructor for derived classes, which can reset stretch limits.
  *
  * @param filename Path of the image file to be loaded.
  * @param type Product type to identify the product as an engineering or image
  *             product.
  * @param model Reference to the application-wide property manager.
  * @param minContrast Minumum contrast setting.
  * @param maxContrast Maximum contrast setting.
  */
  protected RdrDefaultImageContent(String filename, String type,
			PropertyManager model, double minContrast, double maxContrast) {
    this(filename, type, model, minContrast, maxContrast, false);
  }

 /**
  * Constructor for derived classes, which can reset stretch limits.
  *
  * @param filename Path of the image file to be loaded.
  * @param type Product type to identify the product as an engineering or image
  *             product.
  * @param model Reference to the application-wide property manager.
  * @param minContrast Minumum contrast setting.
  * @param maxContrast Maximum contrast setting.
  * @param lockStretchMode If <code>true</code>, the stretch mode is locked and
  *                        not changed by the control panel controls.
  */
  protected RdrDefaultImageContent(String filename, String type,
			PropertyManager model, double minContrast, double maxContrast,
			boolean lockStretchMode) {
    super(filename, type, model, minContrast, maxContrast, lockStretchMode);
  }

 /**
  * Constructor.
  *
  * @param loadedImage Product that will be loaded from a file.
  * @param name Path of the image file that was loaded.
  * @param type Product type to identify the product as an engineering or image
  *             product.
  * @param model Reference to the application-wide property manager.
  */
  public RdrDefaultImageContent(RenderedOp loadedImage, String name,
      String type, PropertyManager model) {
    this(loadedImage, name, type, model, 0, 4095, false);
  }

 /**
  * Constructor for derived classes, which can reset stretch limits.
  *
  * @param loadedImage Product that will be loaded from a file.
  * @param name Path of the image file that was loaded.
  * @param type Product type to identify the product as an engineering or image
  *             product.
  * @param model Reference to the application-wide property manager.
  * @param minContrast Minumum contrast setting.
  * @param maxContrast Maximum contrast setting.
  */
  protected RdrDefaultImageContent(RenderedOp loadedImage, String name,
      String type, PropertyManager model, double minContrast,
      double maxContrast) {
    this(loadedImage, name, type, model, minContrast, maxContrast, false);
  }

 /**
  * Constructor for derived classes, which can reset stretch limits.
  *
  * @param loadedImage Product that will be loaded from a file.
  * @param name Path of the image file that was loaded.
  * @param type Product type to identify the product as an engineering or image
  *             product.
  * @param model Reference to the application-wide property manager.
  * @param minContrast Minumum contrast setting.
  * @param maxContrast Maximum contrast setting.
  * @param lockStretchMode If <code>true</code>, the stretch mode is locked and
  *                        not changed by the control panel controls.
  */
  protected RdrDefaultImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model, double minContrast,
			double maxContrast, boolean lockStretchMode) {
    super(loadedImage, name, type, model, minContrast, maxContrast,
    	lockStretchMode);
  }

  protected Histogram createHistogram() {
    // Return Histogram object reflecting the detail of the interpreted data.
    // The data type is fixed to short, so the short range is always used.
    double loVal;
    double hiVal;
    int binSize;

    int data_type = DataBuffer.TYPE_SHORT;
    switch (data_type) {
      case DataBuffer.TYPE_USHORT:
      case DataBuffer.TYPE_INT:
      case DataBuffer.TYPE_SHORT: {
        loVal = 0;
        hiVal = 32767;
        binSize = 8192;
        break;
      }
      case DataBuffer.TYPE_DOUBLE:        // Scaling requires allowances for
      case DataBuffer.TYPE_FLOAT: {       // fit in 0.0->1.0 range.
        loVal = 0;
        hiVal = 1;
        binSize = 255;
        break;
      }
      case DataBuffer.TYPE_UNDEFINED:     // Unsigned Byte for all other
      case DataBuffer.TYPE_BYTE:          // data types.
      default: {
        loVal = 0;
        hiVal = 255;
        binSize = 256;
        break;
      }


    }
    int[] bins = { binSize };
    double[] low = { loVal };
    double[] high = { hiVal };

    // Return Histogram object reflecting the detail of interpreted data.
    return new Histogram(bins, low, high);
  }

 /**
  * Extracts keys for the tree view data nodes.
  *
  * @return  All data band names.
  */
	protected String[] getDataNodeKeys() {
    String[] keys = null;

    try {
      _bandCount = _loadImage.getSampleModel().getNumBands();
    } catch(Exception ex) {
      ex.printStackTrace();
      _bandCount = 1;
    }
    keys = new String[_bandCount];

    if (_bandCount != 1) {
      // Name the multiple bands.
      for (int i = 0;i < _bandCount;i++) {
        int index_id = i + 1;
        keys[i] = "Band " + index_id;
      }

      return keys;
    }

    // Only one band. Name it, pass reference up the chain.
    keys[0] = "dn";
    return keys;
  }

  public int getBandCount() {
    return _loadImage.getNumBands();
  }

 /**
  * Prepares a control panel to adjust processing on the image.
  */
	protected void createControl() {
    super.createControl();
    // Size type 1 always uses stretch mode 1.
    if (_sizeType != 1) {
      _stretchManager.setStretchMode(_stretchType);
    } else {
      _stretchManager.setStretchMode(1);
    }
  }

  public static RenderedImage loadImage(String imageFilepath) {
    return RdrFormatImageContent.loadImage(imageFilepath);
  }

}
