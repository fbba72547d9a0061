package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/**
 * Loads models and textures into the render system's scene form.
 */
public interface SceneLoader {
	public ISceneModel loadModel(TileLodInfo lodInfo) throws Exception;

	public ISceneTexture loadTexture(TextureInfo texInfo) throws Exception;
}
