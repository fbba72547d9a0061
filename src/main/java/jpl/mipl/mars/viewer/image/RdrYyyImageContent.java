/*
 * Image content for the Y axis: both constructors pass their arguments unchanged to the
 * single-axis superclass, and this class only supplies "y" as its data node key.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrYyyImageContent extends RdrXyzSingleAxisImageContent 
{
	private final String __classname = RdrYyyImageContent.class.getName();

	public RdrYyyImageContent(String filename, String type, PropertyManager model)
	{
		super(filename, type, model);
	}

	public RdrYyyImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
	{
		super(loadedImage, name, type, model);
	}

	/**
	 * @return - the data node keys for the Y axis
	 */
	@Override
	protected String[] getDataNodeKeys()
	{
		// A new one-element array is built on each call, so callers never share or change one
		// stored array.
		String[] keys = new String[]{"y"};
		return(keys);
	}

}
