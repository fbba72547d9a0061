/*
 * Maintains the jME scene for loaded wedge meshes, scene models and textures. Callers add or
 * remove content from any thread: the bookkeeping maps change at once, while each scene-graph
 * change is wrapped in a Callable and enqueued on the jME application to run on its update thread.
 * Wedges are tracked from MeshReference to MeshInfo and from MeshInfo to the built WedgeScene, and
 * a duplicate reference is ignored. initScene must run before setAxisVisible, since it builds the
 * axis marker and the callables that toggle it.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.app.Application;
import com.jme3.bounding.BoundingVolume;
import com.jme3.material.Material;
import com.jme3.scene.Node;
import com.jme3.texture.Texture;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemScene;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.AppAssetManagerRef;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.SceneUtils;

public class JmeRenderSystemScene implements RenderSystemScene {

    protected Node rootNode;
    protected Application jmeApplication;
    /**
     * Keyed by reference so a repeated add of the same mesh is detected. It and sceneMap are
     * updated together in addWedge and removeWedge.
     */
    protected Map<MeshReference, MeshInfo> metadataMap;
    protected Map<MeshInfo, WedgeScene> sceneMap;
    protected WedgeSceneBuilder wedgeSceneBuilder;
    protected SceneUtils sceneUtils;
    protected JmeWedgeSceneGraph sceneGraph;
 
    // material parameter that receives the texture
    public static final String MATERIAL_TEXTURE_PROPERTY_NAME="ColorMap";

    /**
     * Built by checkDebug and reused on every visibility change. Both act on the single axisMarker
     * node.
     */
    protected Callable<Object> addAxisCall;
    protected Callable<Object> removeAxisCall;
    protected Node axisMarker;
    /**
     * Starts false, so the marker is attached only through setAxisVisible(true) or if this is
     * already true when initScene runs.
     */
    protected boolean axisIsVisible=false;

    public JmeRenderSystemScene(Node rootNode, Application jmeApplication){
        this.rootNode = rootNode;
        this.jmeApplication = jmeApplication;
        init();
    }

    protected void init(){
        this.metadataMap = new Hashtable<MeshReference, MeshInfo>();
        this.sceneMap = new Hashtable<MeshInfo, WedgeScene>();
        // The constructor sets rootNode before calling init, so the scene graph wraps the
        // application's node from the start.
        this.sceneGraph = new JmeWedgeSceneGraph(this.rootNode);
        
        AssetManagerRef amRef = new AppAssetManagerRef(this.jmeApplication);
        this.wedgeSceneBuilder = new WedgeSceneBuilder(amRef);
        this.wedgeSceneBuilder.setDefaultMaterialEnabled(true);
        this.sceneUtils = new SceneUtils(amRef);
    }

    /**
     * Check on debug features for the scene
     */
    protected void checkDebug(){
        this.axisMarker = sceneUtils.createAxis();
        this.addAxisCall = 
        new Callable<Object>(){
            @Override
            public Object call() throws Exception {
                rootNode.attachChild(axisMarker);
                return null;
            }
        };
        this.removeAxisCall = 
        new Callable<Object>(){
            @Override
            public Object call() throws Exception {
                rootNode.detachChild(axisMarker);
                return null;
            }
        };
        // Attaches the marker now only if visibility was requested earlier. Otherwise
        // setAxisVisible enqueues the attach later.
        if (this.axisIsVisible){
            this.jmeApplication.enqueue(this.addAxisCall);
        }
    }

    @Override
    public void addWedge(MeshInfo wedgeInfo) {
        MeshReference meshRef = wedgeInfo.getReference();
        // A reference already present is ignored, so adding the same mesh twice builds it only
        // once.
        if (this.metadataMap.containsKey(meshRef)){
            return;
        }

        final WedgeScene wScene = this.wedgeSceneBuilder.build(wedgeInfo);
        // When building fails nothing is recorded, so a later add of the same reference tries
        // again.
        if(wScene==null){
            return; // error
        }

        // The maps change now on the caller thread. The scene graph sees the wedge only when the
        // enqueued call runs, so getChildCount can lag behind.
        this.metadataMap.put(meshRef, wedgeInfo);
        this.sceneMap.put(wedgeInfo, wScene);

        Callable appCall = 
            new Callable<Object>(){
                @Override
                public Object call() throws Exception {
                    sceneGraph.addWedgeScene(wScene);
                    return null;
                }
            };
        runInApp(appCall);
    }

    @Override
    public void addSceneModel(ISceneModel sceneModel) {
        // Only jME models can enter this graph; any other implementation is dropped silently.
        if (!(sceneModel instanceof JmeSceneModel)){
            return;
        }
        final JmeSceneModel jmeSceneModel = (JmeSceneModel)sceneModel;

        Callable appCall = 
            new Callable<Object>(){
                @Override
                public Object call() throws Exception {
                    sceneGraph.addSceneModel(jmeSceneModel);
                    return null;
                }
            };

        runInApp(appCall);
    }

    @Override
    public void addSceneTexture(ISceneTexture sceneTexture){
        
        TextureInfo texInfo = sceneTexture.getMetadata();
        MeshInfo meshInfo = texInfo.getParent();
        String wedgeId = meshInfo.getId();
        String textureId = texInfo.getId();
        // Combines the wedge and texture ids into the key under which the scene graph stores the
        // material, tying the texture to its wedge.
        final String fullTextId = this.wedgeSceneBuilder.buildWedgeTextureId(wedgeId, textureId); 
        MeshReference meshRef = texInfo.getReference();

        if (!(sceneTexture instanceof JmeSceneTexture)){
            return;
        }

        final JmeSceneTexture jmeSceneTexture = (JmeSceneTexture)sceneTexture;
        Texture jmeTexture = jmeSceneTexture.getTexture();

        // A fresh unshaded material is made for each texture. Its ColorMap parameter receives the
        // texture, so scene lighting does not change its colors.
        final Material material = createTexturableMaterial();

        final String propName=MATERIAL_TEXTURE_PROPERTY_NAME;

        material.setTexture(propName, jmeTexture);

        Callable appCall = 
            new Callable<Object>(){
                @Override
                public Object call() throws Exception {
                    sceneGraph.addSceneMaterial(fullTextId, material);
                    return null;
                }
            };

        runInApp(appCall);

    }

    /**
     * enqueue returns at once and defers the call to the jME update loop. Calls run in the order
     * queued, so an add queued before a remove of the same wedge is applied first.
     */
    protected void runInApp(Callable callable){
        this.jmeApplication.enqueue(callable);
    }

    protected Material createTexturableMaterial(){
        Material material = new Material(this.jmeApplication.getAssetManager(), 
        "Common/MatDefs/Misc/Unshaded.j3md");

        return material;
    }

    @Override
    public void removeWedge(MeshReference wedgeRef) {
        MeshInfo wInfo = getInfo(wedgeRef);

        // An unknown reference returns without effect, so removing the same wedge twice does
        // nothing the second time.
        if (!this.metadataMap.containsKey(wedgeRef)){
            return;
        }

        MeshInfo metadata = this.metadataMap.get(wedgeRef);
        if (metadata==null){
            return;
        }

        final WedgeScene wScene = this.sceneMap.get(metadata);
        if (wScene == null){
            return;
        }

        Callable appCall =
            new Callable<Object>(){
                @Override
                public Object call() throws Exception {
                    // Detaches from the graph before clearing the wedge scene, both on the update
                    // thread.
                    sceneGraph.removeWedgeScene(wScene);
                    wScene.clear();
                    return null;
                }
            };

        runInApp(appCall);

        // Entries are dropped now, so the same reference can be added again at once. That new
        // add's enqueued call runs after this removal.
        this.sceneMap.remove(metadata);
        this.metadataMap.remove(wedgeRef);
    }

    @Override
    public void removeAllWedges() {

        // Iterates a copy of the keys because removeWedge deletes from metadataMap during the
        // loop. The live Hashtable key set would throw ConcurrentModificationException.
        List<MeshReference> refList = new ArrayList<MeshReference>(this.metadataMap.keySet());
        Iterator<MeshReference> it = refList.iterator();
        MeshReference currentRef;
        while (it.hasNext()){
            currentRef = it.next();
            removeWedge(currentRef);
        }
    }

    protected MeshInfo getInfo(MeshReference ref){
        MeshInfo wInfo=null;

        return wInfo;
    }

    /**
     * Empties the scene.
     */
    public void reset(){
        removeAllWedges();
    }

    /**
     * Changes the on screen visibility of an axis marker.
     * @param flag
     */
    public void setAxisVisible(boolean flag){
        // Enqueues only on a change of value, so repeated calls with the same flag never attach or
        // detach the marker twice.
        if (flag != this.axisIsVisible){
            this.axisIsVisible = flag;
            boolean addIt = this.axisIsVisible;
            Callable<Object> appCall = addIt ? this.addAxisCall : this.removeAxisCall;
            this.runInApp(appCall);
        }
    }

    public boolean isAxisVisible(){
        return this.axisIsVisible;
    }

    public Node getRootNode(){
        return rootNode;
    }

    @Override
    public void initScene() {
        checkDebug();
    }

    public BoundingVolume getBoundingVolume(){
        // Reads the graph directly rather than through the queue, so adds or removals still
        // pending are not yet reflected.
        if (this.sceneGraph!=null){
            return this.sceneGraph.getBoundingVolume();
        }
        return null;
    }

    public void setWireframeModeEnabled(boolean flag){
        Callable appCall = 
            new Callable<Object>(){
                @Override
                public Object call() throws Exception {
                    // The flag is captured by the callable and applied on the update thread.
                    sceneGraph.setWireframeEnabled(flag);
                    return null;
                }
            };
        this.runInApp(appCall);
    }

    @Override
    public int getChildCount(){
        return this.sceneGraph.getChildCount();
    }
}
