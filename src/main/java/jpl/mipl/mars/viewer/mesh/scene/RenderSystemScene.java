package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;

/**
 * The scene of a render system: the meshes (wedges) shown, with their models
 * and textures.
 */
public interface RenderSystemScene {
	public void initScene();

	public void addWedge(MeshInfo wedgeInfo);

	public void addSceneModel(ISceneModel sceneModel);

	public void addSceneTexture(ISceneTexture sceneTexture);

	public void removeWedge(MeshReference wedgeRef);

	public void removeAllWedges();

	public int getChildCount();
}
