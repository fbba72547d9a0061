package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Image content for normal maps with a signed value range (by default -1 to 1).
 * Extends RdrFormatImageContent with modifications to the getDataNodeKeys() and createHistogram() methods.
 *
 * @see RdrFormatImageContent
 */
public class RdrNormalImageContent extends RdrFormatImageContent {
    private final String __classname = RdrNormalImageContent.class.getName();
    protected int _bandCount;
    
	/**
	 * Instantiates a new rdr normal image content.
	 *
	 * @param filename        The file name for the image data
 	 * @param type            The type of the image (ie, "Gray8")
	 * @param model           The property manager
	 */
	public RdrNormalImageContent(String filename, String type, PropertyManager model) {
		super(filename, type, model, -1.0, 1.0);
    }

    /**
     * Instantiates a new RdrNormalImageContent. *
     * @param filename
     * @param type
     * @param model
     * @param min
     * @param max
     */
    protected RdrNormalImageContent(String filename, String type, PropertyManager model, double min, double max) {
    	super(filename, type, model, min, max);
}
	
	/**
	 * Instantiates a new rdr normal image content.
	 *
	 * @param loadedImage     The source RenderedImage
	 * @param name            The name of the image data
	 * @param type            The type of the image
	 * @param model           The property manager
	 */
	public RdrNormalImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model) {
        super(loadedImage, name, type, model, -1.0, 1.0);
	}

    /**
     * Instantiates a new RdrNormalImageContent. *
     * @param loadedImage
     * @param name
     * @param type
     * @param model
     * @param min
     * @param max
     */
    public RdrNormalImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max) {
		super(loadedImage, name, type, model, min, max);
	}

    /**
     * Returns the data node keys based on the band count. "u","v","w" if 3, "normal" if 1, otherwise numbers.
     *
     * @return The keys
     */
    protected String[] getDataNodeKeys() {
        String[] keys = null;
        int bc = getBandCount();
        if (bc == 3) {
            keys =new String[]{"u","v", "w"};
        } else if (bc == 1) {
            keys =new String[]{"normal"};
        } else {
            keys = new String[bc];
            for (int i=0;i<bc;i++) {
                keys[i]="Normal "+(i+1);
            }
        }
        return keys;
    }

    /**
     * Gets the band count.
     *
     * @return The band count of the loaded image
     */
    //get band count based on loaded image
    public int getBandCount() {
        if (_bandCount == 0) {
        _bandCount = _loadImage.getNumBands();
        }
        return _bandCount;
    }

    /**
     * Creates an histogram.
     *
     * @return The Histogram object, covering the range -1 to 1
     * @warning none.
     */
    protected Histogram createHistogram() {
        int[] bins = {256}; 
        //-1 to 1 constant for normal maps
        double[] low = { -1.0 }; 
        double[] high = { 1.0 }; 
        return new Histogram(bins, low, high); 
    }
    
}
