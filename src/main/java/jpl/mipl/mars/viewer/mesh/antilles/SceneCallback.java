/*
 * Pairs each kind of service request (metadata, model, texture) with a success handler and an
 * error handler. Results arrive keyed by the MeshReference, TileLodInfo or TextureInfo they
 * answer, and each error handler receives the same key together with a message string.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemScene;

/**
 * Scene-side callback for results of the Antilles service.
 * The handlers currently perform no work.
 */
public class SceneCallback implements AntillesServiceAsyncCallback {

    RenderSystem _renderSystem;
    RenderSystemScene _scene;
    
    public SceneCallback(RenderSystem renderSystem) {
    }

    public void metadataReady(MeshReference wedgeRef, MeshInfo wedgeInfo) {

    }

    public void modelReady(TileLodInfo modelInfo, ISceneModel model) {
       
    }

    public void textureReady(TextureInfo texInfo, ISceneTexture texture) {
        texInfo.getId();
    }

    public void metadataError(MeshReference wedgeRef, String errMesg) {

    }

    public void modelError(TileLodInfo modelInfo, String errMesg) {

    }

    public void textureError(TextureInfo texInfo, String errMesg) {

    }

}
