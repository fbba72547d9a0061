/*
 * Image content for the Z axis: both constructors pass their arguments unchanged to the
 * single-axis superclass, and this class only supplies "z" as its data node key.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrZzzImageContent extends RdrXyzSingleAxisImageContent 
{
	private final String __classname = RdrZzzImageContent.class.getName();

	public RdrZzzImageContent(String filename, String type, PropertyManager model)
	{
		super(filename, type, model);
	}

	public RdrZzzImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
	{
		super(loadedImage, name, type, model);
	}

	/**
	 * @return - the data node keys for the Z axis
	 */
	@Override
	protected String[] getDataNodeKeys()
	{
		// A new one-element array is built on each call, so callers never share or change one
		// stored array.
		String[] keys = new String[]{ "z" };
		return(keys);
	}

}
