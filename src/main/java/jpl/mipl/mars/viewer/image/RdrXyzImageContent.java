package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Reduced resolution XYZ product class.
 */

public class RdrXyzImageContent extends RdrContourStretchImageContent
{
    private final String __classname = RdrXyzImageContent.class.getName();
    protected static int _bandCount;
    static {
	_bandCount = 3;
    }

    public RdrXyzImageContent(String filename, String type, PropertyManager model)
    {
	super(filename, type, model);
    }

    @Override
    public int getBandCount()
    {
	return _bandCount;
    }

    public RdrXyzImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
    {
        super(loadedImage, name, type, model);
    }

    @Override
    protected String[] getDataNodeKeys()
    {
	String[] keys = {"x", "y", "z"};
	return keys;
    }

    /**
     * Return a list of Float values of the corresponding x, y position in the underlying image.
     *
     * @param x - the x coordinate of the point
     * @param y - the y coordinate of the point
     * @return the vector of pixel values as Floats indexed by the band
     */
    @Override
    public List getPixelData(int x, int y)
    {
        float[] samples = new float[getBandCount()];
	// read only the single pixel's area
        Raster r = _loadImage.getData(new Rectangle(x, y, 1, 1));
        samples = r.getPixel(x, y, samples);
        // put them into a method-returnable list
        List sampleList = new ArrayList();
        for (int i = 0; i < samples.length; i++)
        {
            sampleList.add(new Float(samples[i]));
        }
        return sampleList;
    }

}
