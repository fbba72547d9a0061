/*
 * Pairs a ready and an error method for each asynchronous request kind: metadata, tile
 * level-of-detail model and texture. Each pair is keyed by the same descriptor type the matching
 * request of AntillesServiceAsync takes: MeshReference, TileLodInfo or TextureInfo.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

/**
 * Receives the results of an asynchronous Antilles service.
 */
public interface AntillesServiceAsyncCallback {
	public void metadataReady(MeshReference wedgeRef, MeshInfo wedgeInfo);

	/**
	 * The error calls pass only a message and no partial result.
	 */
	public void metadataError(MeshReference wedgeRef, String errMesg);

	public void modelReady(TileLodInfo modelInfo, ISceneModel model);

	public void modelError(TileLodInfo modelInfo, String errMesg);

	public void textureReady(TextureInfo texInfo, ISceneTexture texture);

	public void textureError(TextureInfo texInfo, String errMesg);
}
