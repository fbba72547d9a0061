/*
 * Turns a mesh's metadata into calls on an asynchronous service. requestData asks for the mesh
 * texture first, then sends one LOD request per tile/LOD identifier. Exceptions thrown by these
 * service calls are printed and skipped, so later requests still go out. requestMetadata and
 * cancelRequests pass straight through to the same service. The no-argument constructor leaves
 * requestService null, so the request methods need it set first.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import java.util.List;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/**
 * Forwards metadata, texture and model requests to an asynchronous Antilles service.
 */
public class AntillesRequestDispatcher {

    protected AntillesServiceAsync requestService;

    public AntillesRequestDispatcher(AntillesServiceAsync service) {
        this.requestService = service;
        // Runs after the service field is assigned, so an overriding init can use it; as with any
        // call from a constructor, a subclass override runs before that subclass's own field
        // initializers.
        init();
    }

    public AntillesRequestDispatcher() {
        this(null);        
    }
    
    protected void init() {
    }
    
    public void requestMetadata(MeshReference wedgeRef) {
        requestService.requestMetadata(wedgeRef);
    }
    
    public long requestData(MeshInfo wInfo, List<MeshWedgeTileLodIdentifier> idsToLoad) {
        
        // Retrieve texture.
        try {
            // A failure while getting or requesting the texture is only printed, and model loading
            // below proceeds anyway.
            TextureInfo tInfo = wInfo.getTextureInfo();
            requestService.requestTexture(tInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // Retrieve model.
        for (MeshWedgeTileLodIdentifier idToLoad : idsToLoad) {
            String tileId = idToLoad.getTileId();
            String lodId = idToLoad.getLodId();
            // These lookups sit outside the try, so an exception from getTileInfo or getLodInfo
            // ends the loop and skips the remaining identifiers.
            TileInfo tInfo = wInfo.getTileInfo(tileId);
            TileLodInfo lInfo = tInfo.getLodInfo(lodId);
            try {
                requestService.requestLodData(lInfo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }        
        
        // Always -1, whatever was requested.
        return -1;
    }
    
    
    public void cancelRequests() {
        requestService.cancelAll();
    }
        
}
