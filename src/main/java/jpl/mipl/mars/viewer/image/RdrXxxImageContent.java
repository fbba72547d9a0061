/*
 * Specializes the single-axis image content to the "x" axis by supplying "x" as its only data node
 * key, while both constructors pass their arguments unchanged to the parent.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrXxxImageContent extends RdrXyzSingleAxisImageContent {

	private final String __classname = RdrXxxImageContent.class.getName();

	public RdrXxxImageContent(String filename, String type, PropertyManager model) {
		super(filename, type, model);
	}

	public RdrXxxImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model) {
		super(loadedImage, name, type, model);
	}
	
	@Override
	protected String[] getDataNodeKeys() {
		// A new one-element array is built on each call.
		String[] keys = { "x" } ;
		return keys;
	}
	
}
