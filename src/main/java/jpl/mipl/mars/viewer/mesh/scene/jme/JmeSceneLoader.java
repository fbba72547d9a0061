/*
 * Loads tile models and textures into jME objects through an ExternalLoader built from the asset
 * manager held in an AssetManagerRef. Each load picks a file or URL path from its location string
 * and wraps the result with its describing info in a JmeSceneModel or JmeSceneTexture. The loader
 * is built in the constructor when a manager is available, otherwise on first use. Materials are
 * made from the unshaded definition.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.ExternalLoader;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * 
 * Loads models and textures from local files or URLs into jME objects.
 * 
 *
 */
public class JmeSceneLoader
implements SceneLoader
{
	/**
	 * Stays null until the referenced asset manager is non-null; while it is null, both load
	 * methods throw IOException.
	 */
	protected ExternalLoader _extLoader = null;

	protected AssetManagerRef assetManagerRef;
	protected boolean cachingEnabled = false;
	protected Map<String,ISceneModel> modelCache;
	protected Map<String,ISceneTexture> textureCache;

	public static final String MATERIAL_BASE = "Common/MatDefs/Misc/Unshaded.j3md";

		
	/**
	 * 
	 * @param assManRef Reference container for persistant asset manager
	 */
	public JmeSceneLoader(AssetManagerRef assManRef)
	{
		this.assetManagerRef = assManRef;
		init();
	}

	protected void init()
	{
		if (assetManagerRef != null)
		{
			AssetManager assMan = assetManagerRef.get();
			if (assMan != null)
			{
				_extLoader = new ExternalLoader(assMan);		
			}
		}
	}

	protected
	synchronized
	ExternalLoader getLoader()
	{
		// Retries creation on each call, so a manager that was null at construction can still
		// serve later loads; synchronized stops concurrent callers from each building a loader.
		if (_extLoader == null && assetManagerRef != null)
		{
			AssetManager assMan = assetManagerRef.get();
			
			if (assMan != null)
				_extLoader = new ExternalLoader(assMan);
		}
		return _extLoader;
	}
	
	/**
	 * @see SceneLoader#loadModel(TileLodInfo)
	 */
	@Override
	public ISceneModel loadModel(TileLodInfo lodInfo)
	throws IOException
	{
		ISceneModel model = null;
		String location = lodInfo.getLocation();

		Spatial spatial = null;
		
		ExternalLoader loader = getLoader();
		if (loader == null) throw new IOException("Cannot load model.  Underlying asset manager is null.");
		// A location judged local is opened as a file; anything else must parse as a URL, or new
		// URL throws MalformedURLException, itself an IOException.
		if (FileResourceUtils.isLocal(location))
		{
			File file = new File(location);
			spatial = loader.loadModel(file);
		}
		else
		{
			URL url = new URL(location);
			spatial = loader.loadModel(url);
		}
		model = new JmeSceneModel(lodInfo, spatial);
		return model;
	}

	
	@Override
	public ISceneTexture loadTexture(TextureInfo texInfo)
			throws IOException
	{
		ISceneTexture sceneTexture = null;
		Texture texture = null;
		String location = texInfo.getLocation();
				
		ExternalLoader loader = getLoader();
		if (loader == null) throw new IOException("Cannot load model.  Underlying asset manager is null.");

		if (FileResourceUtils.isLocal(location))
		{
			File file = new File(location);
			texture = loader.loadTexture(file);
		}
		else
		{
			URL url = new URL(location);
			texture = loader.loadTexture(url);
		}

		// A null texture from the loader gives a null result rather than an exception.
		if (texture != null)
		{
			sceneTexture = new JmeSceneTexture(texInfo, texture);
		}
		return sceneTexture;				
	}

	public
	Material createMaterial()
	{
		AssetManager assMan = getAssetManager();
		// Gives null instead of throwing when no asset manager can be reached.
		Material mat = assMan == null 
					 ? null 
					 : new Material(assMan, JmeSceneLoader.MATERIAL_BASE);
		return mat;
	}

	public
	AssetManager getAssetManager()
	{
		AssetManager assMan = assetManagerRef == null ? null : assetManagerRef.get();
		return assMan;
	}

}
