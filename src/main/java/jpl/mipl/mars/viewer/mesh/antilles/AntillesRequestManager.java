/*
 * Coordinates mesh loading against one Antilles service. requestMesh registers a progress task per
 * mesh reference, then takes metadata from a cache or asks the dispatcher for it. When metadata
 * arrives through the inner callback, the manager stores it, notifies listeners and requests the
 * tile LODs chosen by the load strategy plus one texture. Each model or texture arrival advances
 * the task, and when the task reports done, listeners get a completion event. setAntillesService
 * must be called before anything is fetched; replacing the service detaches the callback, cancels
 * pending work and clears all tasks.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jpl.mipl.mars.viewer.mesh.antilles.task.TaskManager;
import jpl.mipl.mars.viewer.mesh.antilles.task.TaskPercent;
import jpl.mipl.mars.viewer.mesh.api.LoadStrategy;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.util.LowestLodLoadStrategy;

/**
 * 
 * A request manager for controlling all the lower level requests related to a
 * particular antilles service.  
 * 
 */
public class AntillesRequestManager {

    /**
     * Exists only while a service is set; triggerDataRequest calls it without a null check, so
     * data requests need a service.
     */
    protected AntillesRequestDispatcher _dispatcher;
    /**
     * Turns a mesh's metadata into the list of tile LODs to load; subclasses can override
     * initLoadStrategy to install a different one.
     */
    protected LoadStrategy _loadStrategy;
    /** A cache used to hold on metadata so that it doesn't have to be re-requested.
     *  Keys are the mesh references
     *  Values are wedge metadata.
     */
    protected Map<MeshReference, MeshInfo> _metadataCache;
    /**
     * Holds one progress task per mesh, keyed by getTaskIdForMesh.
     */
    protected TaskManager _taskManager;
    protected AntillesService _service;
    protected AntillesServiceAsync _serviceWrapper;
    /**
     * Created once in init and reused, being attached to each new service wrapper in turn.
     */
    protected AntillesServiceAsyncCallback _serviceCallback;   
    /**
     * A copy-on-write list lets the fire methods iterate a snapshot while listeners are added or
     * removed from other threads.
     */
    protected List<AntillesRequestListener> _listeners;

    /**
     * The number of textures each mesh task is told to expect, alongside the model count from the
     * load strategy.
     */
    protected static final int DEFAULT_TEXTURE_COUNT = 1;

    public AntillesRequestManager() {
        init();
    }

    protected void init() {       
        _listeners = new CopyOnWriteArrayList<AntillesRequestListener>();
        _metadataCache = new HashMap<MeshReference, MeshInfo>();
        _taskManager = new TaskManager();
        
        // Must exist before setAntillesService runs, since that method attaches it to the new
        // wrapper.
        _serviceCallback = new ServiceCallbackImpl();
        initLoadStrategy();
    }

    protected void initLoadStrategy() {
        _loadStrategy = new LowestLodLoadStrategy();
    }
    
    /**
     * Set the antilles service to use.
     * @param service
     */
    public void setAntillesService(AntillesService service) {
        AntillesService _previous = _service;
        // The callback is detached before cancelling, so results that finish while requests are
        // being torn down are not delivered to this manager.
        if (_previous != null) {
            // we are unregistering an existing antilles service.
            
            // tell the wrapper we will need no additional callbacks from this point in time.
            _serviceWrapper.setCallback(null);
            
            // cancel any pending requests
            _serviceWrapper.cancelAll();
            
            // cancel any dispatcher requests
            _dispatcher.cancelRequests();
            
            // clean up task manager
            _taskManager.removeAll();
            
            // remove references
            _dispatcher = null;
            _serviceWrapper = null;
        }
        
        // A null service leaves the manager with no wrapper or dispatcher: requestMesh then only
        // resets tasks and cancelMesh does nothing.
        _service = service;
        if (_service != null) {
            // The wrapper runs requests on its own thread pools and reports back through
            // _serviceCallback, so the callbacks below run on worker threads.
            _serviceWrapper = new AntillesServiceAsyncBase(_service);
            _serviceWrapper.setCallback(_serviceCallback);
            _dispatcher = new AntillesRequestDispatcher(_serviceWrapper);
        }
    }
    
    // For a given mesh ref, get the task object so we can track 
    // progress.
    protected TaskPercent getTaskForMesh(MeshReference meshRef) {
        // The id is the reference's toString, so two references with equal strings share one task.
        String taskId =         
            getTaskIdForMesh(meshRef);

        TaskPercent task =
            _taskManager.getTask(taskId);
        
        return task;
    }
    
    protected String getTaskIdForMesh(MeshReference meshRef) {
        String taskId = meshRef.toString();
        return taskId;
    }
    
    /**
     * Request a mesh.
     * @param wedgeRef
     */
    public void requestMesh(MeshReference wedgeRef) {

        // A null task means the mesh was never registered or has been unregistered; registering
        // creates the task, and it is looked up again.
        TaskPercent activeTask = getTaskForMesh(wedgeRef);
        if (activeTask == null) {
            // register a new mesh
            registerMesh(wedgeRef);
            activeTask = getTaskForMesh(wedgeRef);
        }
        
        if (activeTask != null) {
            // The cache holds null for references that are registered but whose metadata has not
            // yet arrived.
            MeshInfo wedgeInfo = _metadataCache.get(wedgeRef);
            // Resetting before marking metadata as requested restarts progress when the same mesh
            // is requested again.
            activeTask.reset();
            activeTask.metadataRequested();
            // On a cache hit the callback runs at once on the caller's thread, so data requests
            // are issued before requestMesh returns.
            if (wedgeInfo != null) {
                // wedge retrieved from local cache...
    
                // pretend we are getting it because that is, in essence,
                // what we are doing.
                _serviceCallback.metadataReady(wedgeRef, wedgeInfo);
                
            } else if (_dispatcher != null) {
                // Otherwise the metadata is fetched asynchronously; with no dispatcher nothing is
                // sent and the task stays at the metadata-requested stage.
                _dispatcher.requestMetadata(wedgeRef);
            }
        }
    }
    
    /**
     * Cancel a mesh.
     * @param wedgeRef
     */
    public void cancelMesh(MeshReference wedgeRef) {
        // no service: a finder without meshes followed the one that requested it
        if (_serviceWrapper != null && _metadataCache.containsKey(wedgeRef) == true) {
            // containsKey is true even for the null placeholder, so a mesh still waiting for
            // metadata can be cancelled; its task is left in place.
            _serviceWrapper.cancel(wedgeRef);
        }
    }
    
    // start the wedge capture cycle for this ref.
    protected void registerMesh(MeshReference wedgeRef) {
        // The null placeholder marks the reference as registered before any metadata exists.
        _metadataCache.put(wedgeRef, null);
        
        String taskname =
            getTaskIdForMesh(wedgeRef);
        _taskManager.createNewTask(taskname);
    }

    // remove a mesh from cache and cancel and remove its task.
    protected void unregisterMesh(MeshReference wedgeRef) {
        _metadataCache.remove(wedgeRef);
        TaskPercent task = getTaskForMesh(wedgeRef);
        if (task != null) {
            // The task is marked cancelled before removal, so anyone still holding it sees it as
            // done.
            task.cancelled();
            _taskManager.removeTask(task.getId());
        }
    }

    public void cancelAll() {
        // Works on a snapshot of the registered references rather than the live key set.
        List<MeshReference> refList = 
            new ArrayList<MeshReference>(_metadataCache.keySet());
        for (MeshReference ref : refList) {
            cancelMesh(ref);
        }
        
    }
    
    protected void triggerDataRequest(MeshReference wedgeRef, MeshInfo wedgeInfo) {

        // For example, a strategy that returns 4 tile LODs makes the task expect 4 models and 1
        // texture.
        List<MeshWedgeTileLodIdentifier> modelList = 
            _loadStrategy.getLoadList(wedgeInfo);
        
        int modelCount = modelList.size();
        int textureCount = DEFAULT_TEXTURE_COUNT;
        
        TaskPercent task = getTaskForMesh(wedgeRef);
        if (task != null) {

            // skip the request if the task is already done
            // (cancelled or completed).
            if (task.isDone() == false) {
                task.dataRequested(modelCount, textureCount);
                _dispatcher.requestData(wedgeInfo, modelList);
            }
        }
    }
    
    
    public void addListener(AntillesRequestListener listener) {
        // Locking makes the contains-then-add check atomic against removeListener, so a listener
        // is never added twice.
        synchronized (_listeners) {
            if (_listeners.contains(listener) == false) {
                _listeners.add(listener);
            }
        }
    }

    public void removeListener(AntillesRequestListener listener) {
        synchronized (_listeners) {
            if (_listeners.contains(listener) == true) {
                _listeners.remove(listener);
            }
        }
    }
    
    public void fireDoneEvent(MeshReference reference) {
        synchronized (_listeners) {
            // Only this fire method takes the lock; the others rely on the copy-on-write snapshot.
            for (AntillesRequestListener listener : _listeners) {
                listener.meshComplete(reference);
            }
        }
    }
    
    public void fireErrorEvent(MeshReference reference, String error) {
        for (AntillesRequestListener listener : _listeners) {
            listener.meshError(reference, error);
        }
    }
    
    public void fireMetadataEvent(MeshReference reference, MeshInfo info) {
        for (AntillesRequestListener listener : _listeners) {
            listener.metadataReady(info);
        }
    }
    
    public void fireModelEvent(TileLodInfo modelInfo, ISceneModel model) {
        for (AntillesRequestListener listener : _listeners) {
            listener.modelReady(model);
        }
    }
    
    public void fireTextureEvent(TextureInfo textureInfo, ISceneTexture texture) {
        for (AntillesRequestListener listener : _listeners) {
            listener.textureReady(texture);
        }
    }
    
    public void fireProgressEvent(MeshReference reference, double percent, String mesg) {
        for (AntillesRequestListener listener : _listeners) {
            listener.meshProgress(reference, percent, mesg);
        }
    }

    
    
    // Handlers for callbacks.
    class ServiceCallbackImpl implements AntillesServiceAsyncCallback {

        /**
         * Runs on the wrapper's worker threads, or on the caller's thread when requestMesh replays
         * cached metadata.
         */
        public ServiceCallbackImpl() {
        }

        
        @Override
        public void metadataReady(MeshReference wedgeRef, MeshInfo wedgeInfo) {
            // Listeners see the metadata before any model or texture event, because the data
            // request comes last.
            _metadataCache.put(wedgeRef, wedgeInfo);           
            
            TaskPercent task = getTaskForMesh(wedgeRef);
            if (task != null) {
                task.metadataReceived();
            }

            fireMetadataEvent(wedgeRef, wedgeInfo);
            
            // immediately trigger loading of data for this wedge.
            triggerDataRequest(wedgeRef, wedgeInfo);  
        }

        @Override
        public void metadataError(MeshReference wedgeRef, String errMesg) {
            // No data is requested after a metadata error; the task records the error and
            // listeners are told.
            TaskPercent task = getTaskForMesh(wedgeRef);
            if (task != null) {
                task.errorOccurred(errMesg);
            }
            
            fireErrorEvent(wedgeRef, errMesg);
        }

        @Override
        public void modelReady(TileLodInfo modelInfo, ISceneModel model) {
            
            // Two getParent steps lead from the tile LOD to the object that holds the mesh
            // reference.
            MeshReference wedgeRef = modelInfo.getParent().getParent().getReference();
            
            modelInfo.getId();   
            // Listeners receive the model before the task advances, so the done event follows the
            // last model event.
            fireModelEvent(modelInfo, model);
            
            TaskPercent task = getTaskForMesh(wedgeRef);
            if (task != null) {
                task.modelReceived("Received model");
                // Whichever arrival, model or texture, completes the task fires the done event.
                if (task.isDone() == true) {
                    fireDoneEvent(wedgeRef);
                }
            }
        }

        @Override
        public void modelError(TileLodInfo modelInfo, String errMesg) {
            MeshReference wedgeRef = modelInfo.getParent().getParent().getReference();
            
            TaskPercent task = getTaskForMesh(wedgeRef);
            if (task != null) {
                task.errorOccurred(errMesg);
            }
            
            fireErrorEvent(wedgeRef, errMesg);
        }

        @Override
        public void textureReady(TextureInfo texInfo, ISceneTexture texture) {
            // A texture's parent holds the mesh reference directly, one step up instead of two.
            MeshReference wedgeRef = texInfo.getParent().getReference();          
            texInfo.getId();
            
            fireTextureEvent(texInfo, texture);            

            TaskPercent task = getTaskForMesh(wedgeRef);
            if (task != null) {
                task.textureReceived("Received texture");
                if (task.isDone() == true) {
                    fireDoneEvent(wedgeRef);
                }
            }
            
        }

        @Override
        public void textureError(TextureInfo texInfo, String errMesg) {
            MeshReference wedgeRef = texInfo.getParent().getReference();
            
            TaskPercent task = getTaskForMesh(wedgeRef);
            if (task != null) {
                task.errorOccurred(errMesg);
            }
            
            fireErrorEvent(wedgeRef, errMesg);
        }
        
        
    }


    /**
     * Exposes the task manager so callers can watch per-mesh progress.
     */
    public TaskManager getTaskManager() {
        return _taskManager;
    }
}
