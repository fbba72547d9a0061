/*
 * Provides a base AntillesService that fetches textures and tile level-of-detail models by
 * delegating to an injected SceneLoader. setSceneLoader must be called before getTexture or
 * getTileLodData, which otherwise throw AntillesException. Any exception from the loader is
 * rethrown as AntillesException carrying only its message. initialize and shutdown do nothing
 * here.
 */
package jpl.mipl.mars.viewer.mesh.antilles.impl;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesException;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;

public abstract class BaseAntillesService implements AntillesService {
	/**
	 * Null until setSceneLoader is called; both fetch methods check it before use.
	 */
	protected SceneLoader sceneLoader = null;
	@Override
	public void initialize() throws AntillesException {

	}

	@Override
	public void shutdown() throws AntillesException {

	}

	@Override
	public void setSceneLoader(SceneLoader loader) {
		this.sceneLoader = loader;
	}
	
	protected boolean hasSceneLoader() {
		if(sceneLoader != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ISceneTexture getTexture(TextureInfo textureInfo) throws AntillesException {
		if(this.sceneLoader == null) {
			throw new AntillesException("Antilles service has null scene loader set");
		}
		ISceneTexture sceneTex = null;
		try {
			sceneTex = sceneLoader.loadTexture(textureInfo);
		} catch(Exception ex) {
			// Only the cause's message survives; its type and stack trace are dropped.
			throw new AntillesException("Could not load texture: " + ex.getMessage());
		}
		return sceneTex;
	}

	@Override
	public ISceneModel getTileLodData(TileLodInfo tileLodInfo) throws AntillesException {
		if(this.sceneLoader == null) {
			throw new AntillesException("Antilles service has no scene loader set");
		}
		
		ISceneModel sceneMod = null;
		try {
			sceneMod = sceneLoader.loadModel(tileLodInfo);
		} catch(Exception ex) {
			throw new AntillesException("Could not load model: " + ex.getMessage());
		}
		return sceneMod;
	}

}
