/*
 * Wraps a range image for the viewer, loaded from a file or an existing RenderedOp, using
 * RdrContourStretchImageContent, and reports the single data node key "range" and one band.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrRangeImageContent extends RdrContourStretchImageContent
{
    private final String __classname = RdrRangeImageContent.class.getName();


	/**
	 * Static, so every instance shares this count, and a change here alters what getBandCount
	 * returns for all of them.
	 */
	protected static int _bandCount = 1;


    public RdrRangeImageContent(String filename, String type,
							  PropertyManager model)
    {
		super(filename, type, model);
    }


	public RdrRangeImageContent(RenderedOp loadedImage, String name,
							  String type, PropertyManager model)
	{
		super(loadedImage, name, type, model);
	}


	protected String[] getDataNodeKeys()
	{
		String[] keys = {"range"};
		return keys;
	}


	public int getBandCount()
	{
		return _bandCount;
	}
}
