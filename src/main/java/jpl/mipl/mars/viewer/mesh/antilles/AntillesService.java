package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;

/**
 * Service that delivers meshes: a mesh's metadata, then the models of its
 * tile levels of detail and its texture, loaded through the scene loader.
 * Calls block until the result is there.
 */
public interface AntillesService {
	public void initialize() throws AntillesException;

	public void shutdown() throws AntillesException;

	public boolean isEnabled();

	public void setSceneLoader(SceneLoader loader);

	public MeshInfo getMetadata(MeshReference wedge) throws AntillesException;

	public ISceneModel getTileLodData(TileLodInfo tileLodInfo) throws AntillesException;

	public ISceneTexture getTexture(TextureInfo textureInfo) throws AntillesException;
}
