/*
 * Runs blocking AntillesService calls on two fixed pools: one for metadata, and one shared by
 * model tiles and textures. Each outcome is reported to a single callback. Every submitted request
 * gets a unique id, and its Future is filed under its mesh reference, so cancel can interrupt all
 * outstanding work for one mesh. Workers remove their own entry when they finish. Results pass
 * through small adapter objects that read the current callback at delivery time, so setting it to
 * null drops later results. The futures map is guarded by the instance lock, and the id counter by
 * a static lock shared by all instances.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

/**
 * Simple base implementation for the antilles service api.
 * 
 *
 */
public class AntillesServiceAsyncBase implements AntillesServiceAsync {

    /**
     * At most three metadata calls run at once; further ones queue in the executor.
     */
    protected static final int Metadata_Service_Poolsize = 3;
    /**
     * Model tiles and textures share these three threads, so a long texture download delays tile
     * loads.
     */
    protected static final int Data_Service_Poolsize = 3;
    protected ExecutorService metadataServicePool;
    protected ExecutorService dataServicePool;
    
    
    protected AntillesService _service;
    protected AntillesServiceAsyncCallback _callback;
    /**
     * Each key maps to a Vector of pending requests; the key is removed once removeFutureWithId
     * empties its list.
     */
    protected Map<MeshReference, List<FutureWithId>> futures;
    /**
     * The single-element array serves both as the counter and as its lock; being static, it makes
     * ids unique across all instances.
     */
    private static int []__uniqueId = new int[1];
    
    public AntillesServiceAsyncBase(AntillesService service) {
        this._service = service;
        init();
    }
    
    protected void init() {
        futures = new HashMap<MeshReference, List<FutureWithId>>();
        initServicePools();     
    }
    
    protected void initServicePools() {
        metadataServicePool = Executors.newFixedThreadPool(Metadata_Service_Poolsize);
        dataServicePool = Executors.newFixedThreadPool(Data_Service_Poolsize);
    }
    
    /**
     * Returns the value before incrementing, so the first id is 0; past Integer.MAX_VALUE the int
     * wraps to negative values.
     */
    private static int getNextId() {
        synchronized (__uniqueId) {
            int id = __uniqueId[0];
            __uniqueId[0]++;
            return id;
        }
    }
    
    
    @Override
    public void requestMetadata(MeshReference wedgeRef) {
        long requestId = getNextId();
        
        MetadataWorker worker = new MetadataWorker(wedgeRef, requestId);
        worker.setInterestedParty(new MetadataCalledBack());
        Future future = metadataServicePool.submit(worker);
        FutureWithId futureWithId = new FutureWithId(future, requestId);
   
        addFutureWithId(wedgeRef, futureWithId);
    }

    @Override
    public void requestLodData(TileLodInfo tlInfo) {
        long requestId = getNextId();
        // This is the same key the worker computes for removal, so add and remove address the same
        // list.
        MeshReference wedgeRef = tlInfo.getParent().getParent().getReference();
        
        SceneDataWorker worker = new SceneDataWorker(tlInfo, requestId);
        worker.setInterestedParty(new SceneDataWorkerCalledBack());
        Future future = dataServicePool.submit(worker);
        FutureWithId futureWithId = new FutureWithId(future, requestId);
 
        addFutureWithId(wedgeRef, futureWithId);
    }

    @Override
    public void requestTexture(TextureInfo tInfo) {
        long requestId = getNextId();
        MeshReference wedgeRef = tInfo.getParent().getReference();

        SceneTextureWorker worker = new SceneTextureWorker(tInfo, requestId);
        worker.setInterestedParty(new SceneTextureWorkerCalledBack());
        Future future = dataServicePool.submit(worker);
        FutureWithId futureWithId = new FutureWithId(future, requestId);

        addFutureWithId(wedgeRef, futureWithId);
        
    }

    @Override
    public synchronized void cancel(MeshReference wedgeRef) {
        List<FutureWithId> wedgeFutures = futures.get(wedgeRef);
        if (wedgeFutures != null) {
            for (FutureWithId wedgeFuture : wedgeFutures) {
                wedgeFuture.future.cancel(true);
            }
        }
    }
    
    @Override
    public synchronized void cancelAll() {

        // cancel does not change the map, and the instance lock is reentrant, so iterating the
        // live key set here is consistent.
        Iterator<MeshReference> it = futures.keySet().iterator();

        // for every wedgeRef that we have a request for.
        // cancel the request.
        while (it.hasNext()) {
            MeshReference current = it.next();
            cancel(current);
        }

    }
    
    /**
     * With create false, an unknown reference yields null rather than a new empty list.
     */
    protected synchronized List<FutureWithId> getFuturesForRef(MeshReference wedgeRef, boolean create) {
        List<FutureWithId> wedgeFutures = futures.get(wedgeRef);
        if (wedgeFutures == null && create == true) {
            wedgeFutures = new Vector<FutureWithId>();
            futures.put(wedgeRef, wedgeFutures);
        }
        
        return wedgeFutures;
    }
    
    protected synchronized void addFutureWithId(MeshReference wedgeRef, FutureWithId futId) {
        List<FutureWithId> wedgeFutures = getFuturesForRef(wedgeRef, true);
        if (wedgeFutures != null) {
            wedgeFutures.add(futId);
        }        
    }
    
    /**
     * A linear search stops at the first matching id: for ids [3, 7, 9] and id 7, index 1 is
     * removed, leaving [3, 9].
     */
    protected synchronized void removeFutureWithId(MeshReference wedgeRef, long id) {
        List<FutureWithId> wedgeFutures = getFuturesForRef(wedgeRef, false);
        if (wedgeFutures != null) {
            int indexToRemove = -1;
            // search linearly for an id.
            for (int i = 0; i < wedgeFutures.size() && indexToRemove == -1; i++) {
                FutureWithId cur = wedgeFutures.get(i);
                if (cur.requestId == id) {
                    indexToRemove = i;
                }
            }
            
            if (indexToRemove != -1) {                
                wedgeFutures.remove(indexToRemove);
            }
            
            // if we have no more futures for this key,
            // just remove it from the map.
            if (wedgeFutures.isEmpty()) {
                futures.remove(wedgeRef);
            }
        }
    }

    @Override
    public void setCallback(AntillesServiceAsyncCallback callback) {
        // Setting null makes every adapter below drop results from workers still running.
        this._callback = callback;
    }

    @Override
    public AntillesServiceAsyncCallback getCallback() {
        return _callback;
    }


    class MetadataWorker implements Callable {

        private long requestId;
        private MetadataCallbackInterface interestedParty;
        private MeshReference wedgeReference;
        
        public MetadataWorker(MeshReference wRef, long id) {
            wedgeReference = wRef;
            requestId = id;
        }

        /**
         * Runs on a metadata pool thread and always returns null, so the Future carries no value
         * and serves only for cancellation.
         */
        public Object call() {
            try {

                // blocks until a result returns.
                MeshInfo wInfo = _service.getMetadata(wedgeReference);

                // On success the entry is removed before the result goes out; on failure it is
                // removed after the error is reported.
                removeFutureWithId(wedgeReference, requestId);
                interestedParty.returnResult(wedgeReference, wInfo);


            } catch (Exception ex) {

                ex.printStackTrace(); 
                // Any exception from the service becomes an error report, and its message may be
                // null.
                String errMsg = ex.getMessage();
                interestedParty.reportError(wedgeReference, errMsg);

                removeFutureWithId(wedgeReference, requestId);

            }
            
            return null;
            
        }
        
        public void setInterestedParty(MetadataCallbackInterface party) {
            interestedParty = party;
        }
        
        public MetadataCallbackInterface getEmployer() {
            return interestedParty;
        }
    }

    public interface MetadataCallbackInterface {
        
        public void returnResult(MeshReference wedgeRef, MeshInfo result);
        public void reportError(MeshReference wedgeRef, String error);
    }
    
    /**
     * Forwards worker outcomes to whatever callback is set at delivery time, not at submission.
     */
    public class MetadataCalledBack implements MetadataCallbackInterface {

        Object result;

        
        public void returnResult(MeshReference wedgeRef, MeshInfo result) {
            if (_callback != null) {
                _callback.metadataReady(wedgeRef, result);
            }
        }

        public void reportError(MeshReference wedgeRef, String error) {
            if (_callback != null) {
                _callback.metadataError(wedgeRef,error);
            }
        }
        
    }
    
    
    class SceneDataWorker implements Callable {

        private long requestId;
        private SceneDataWorkerCallbackInterface interestedParty;
        private TileLodInfo tileLodInfo;
        private MeshReference wedgeReference;
        
        public SceneDataWorker(TileLodInfo lodInfo, long id) {
            tileLodInfo = lodInfo;
            requestId = id;
            // The reference is captured at construction so the removal key matches the one used
            // when the future was recorded.
            wedgeReference = tileLodInfo.getParent().getParent().getReference();
        }

        public Object call() {
             try {
                 
                 // Blocks this data pool thread until the service returns the model or throws.
                 ISceneModel model = _service.getTileLodData(tileLodInfo);

                 removeFutureWithId(wedgeReference, requestId);                 
                 interestedParty.returnResult(tileLodInfo, model);
                 
             } catch (Exception ex) {
                 
                 ex.printStackTrace();
                 
                 String errMsg = ex.getMessage();
                 interestedParty.reportError(tileLodInfo, errMsg);
                 
                 removeFutureWithId(wedgeReference, requestId);
                                   
             }
             
            
            return null;

        }

        public void setInterestedParty(SceneDataWorkerCallbackInterface employer) {
                interestedParty = employer;
        }

        public SceneDataWorkerCallbackInterface getInterestedParty() {
                return interestedParty;
        }
    }

    public interface SceneDataWorkerCallbackInterface {
            
            public void returnResult(TileLodInfo tileLodInfo, ISceneModel result);
            public void reportError(TileLodInfo tileLodInfo, String error);
    }
    
    
    /**
     * Forwards model results and errors to the callback's modelReady and modelError, or drops them
     * if no callback is set.
     */
    public class SceneDataWorkerCalledBack implements SceneDataWorkerCallbackInterface {

            Object result;

            @Override
            public void returnResult(TileLodInfo tileLodInfo, ISceneModel result) {
                
                if (_callback != null) {
                    _callback.modelReady(tileLodInfo, result);
                }
            }

            @Override
            public void reportError(TileLodInfo tileLodInfo, String error) {      
                if (_callback != null) {
                    _callback.modelError(tileLodInfo, error);
                }                
            }
    }
    

    
    
    class SceneTextureWorker implements Callable {

        private SceneTextureWorkerCallbackInterface interestedParty;

        private MeshReference wedgeReference;
        private TextureInfo textureInfo;
        private long requestId;
        
        public SceneTextureWorker(TextureInfo texInfo, long id) {
            textureInfo = texInfo;
            requestId = id;
            // A texture reaches its mesh reference in one parent step, matching requestTexture.
            wedgeReference = texInfo.getParent().getReference();
        }

        public Object call() {
            try {
               // Blocks one of the shared data pool threads until the texture arrives or the call
               // throws.
               ISceneTexture texture = _service.getTexture(textureInfo);
               removeFutureWithId(wedgeReference, requestId);
               interestedParty.returnResult(textureInfo, texture);
           } catch (Exception ex) {
               
               ex.printStackTrace();
               String errMsg = ex.getMessage();
               interestedParty.reportError(textureInfo, errMsg);
               removeFutureWithId(wedgeReference, requestId);
            }
            
            return null;
        }

        

        public void setInterestedParty(SceneTextureWorkerCallbackInterface employer) {
                interestedParty = employer;
        }

        public SceneTextureWorkerCallbackInterface getEmployer() {
                return interestedParty;
        }
    }

    public interface SceneTextureWorkerCallbackInterface {
            
            public void returnResult(TextureInfo texInfo, ISceneTexture texture);
            public void reportError(TextureInfo texInfo, String error);
    }
    
    
    /**
     * Forwards texture results and errors to the callback's textureReady and textureError, or
     * drops them if no callback is set.
     */
    public class SceneTextureWorkerCalledBack implements SceneTextureWorkerCallbackInterface {

            Object result;
            
            @Override
            public void returnResult(TextureInfo texInfo, ISceneTexture texture) {
                if (_callback != null) {
                    _callback.textureReady(texInfo, texture);
                }
            }

            @Override
            public void reportError(TextureInfo texInfo, String errMsg) {
                if (_callback != null) {
                    _callback.textureError(texInfo, errMsg);
                }
                
            }
    }

    /**
     * Pairs a Future with its request id, so a finished worker can find its own entry while cancel
     * uses the Future.
     */
    class FutureWithId {
        public Future future;
        public long requestId;
        
        public FutureWithId(Future future, long id) {
            this.future = future;
            this.requestId = id;
        }
    }

}
