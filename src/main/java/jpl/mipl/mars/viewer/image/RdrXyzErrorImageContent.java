/*
 * Uncertainty image content that sets a default display range and names the bands of a three-band
 * product by axis.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Reduced resolution uncertainty image product.
 */

public class RdrXyzErrorImageContent extends RdrErrorImageContent
{
    private final String __classname = RdrXyzErrorImageContent.class.getName();
    protected int _bandCount;
    /**
     * Uses the default range 0.0 to 0.1, passed to the parent as min and max.
     */
    public RdrXyzErrorImageContent(String filename, String type, PropertyManager model)
    {
        super(filename, type, model, 0.0, 0.1);
    }    

    protected RdrXyzErrorImageContent(String filename, String type, PropertyManager model, double min, double max)
    {
        super(filename, type, model, min, max);
    }

        public RdrXyzErrorImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
    {
        super(loadedImage, name, type, model, 0.0, 0.1);
    }

    public RdrXyzErrorImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max)
    {
        super(loadedImage, name, type, model, min, max);
    }

    @Override
    protected String[] getBandNames()
    {
        // Exactly three bands get X, Y and Z labels in band order; any other count, such as a
        // single band, falls back to the parent's names.
        if (getBandCount() == 3)
        {
            String[] names = {"X Error", "Y Error", "Z Error"};
            return names;
        }
        return super.getBandNames();
    }
}
