/*
 * Reports on a mesh's requests. The four mesh calls (complete, cancelled, progress, error) are
 * keyed by the MeshReference, while metadataReady, modelReady and textureReady hand over each
 * loaded part with no reference attached.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

/**
 * Told by the request manager how the requests of a mesh proceed.
 */
public interface AntillesRequestListener {
	public void meshComplete(MeshReference reference);

	public void meshCancelled(MeshReference reference);

	/**
	 * percent and mesg report how far the mesh's requests have got; meshComplete, meshCancelled or
	 * meshError ends the run.
	 */
	public void meshProgress(MeshReference reference, double percent, String mesg);

	public void meshError(MeshReference reference, String errMsg);

	public void metadataReady(MeshInfo metadata);

	public void modelReady(ISceneModel model);

	public void textureReady(ISceneTexture texture);
}
