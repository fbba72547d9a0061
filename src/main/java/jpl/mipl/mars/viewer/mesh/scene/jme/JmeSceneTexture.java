/*
 * Pairs a jME texture with its texture metadata. The id is read from that metadata during
 * construction, so the metadata must not be null. getScene, getJmeTexture and getTexture all
 * return the same texture object, and init is an empty hook called last in the constructor.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.texture.Texture;

import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

public class JmeSceneTexture
implements ISceneTexture
{
	protected String id;
	protected Texture texture;
	protected TextureInfo metadata;
	
	public JmeSceneTexture(TextureInfo texInfo, Texture texture)
	{
		this.metadata = texInfo;
		this.texture = texture;
		this.id = texInfo.getId();
		init();
	}
	
	protected void init()
	{
	}


	public Object getScene()
	{
		return texture;
	}

	public
	Texture getJmeTexture()
	{
		return texture;
	}

	@Override
	public String getId()
	{
		return id;
	}

	
	public TextureInfo getMetadata()
	{
		return metadata;
	}

	@Override
	public Texture getTexture()
	{
		return texture;
	}


}
