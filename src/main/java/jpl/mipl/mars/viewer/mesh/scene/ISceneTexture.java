package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.mesh.api.TextureInfo;

/**
 * A loaded mesh texture, in the render system's own form.
 */
public interface ISceneTexture {
	public String getId();

	public TextureInfo getMetadata();

	/** The render system's texture object (e.g. a jME Texture). */
	public Object getTexture();
}
