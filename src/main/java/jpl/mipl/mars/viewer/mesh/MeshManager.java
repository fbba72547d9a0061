package jpl.mipl.mars.viewer.mesh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesObserver;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesRequestListener;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesRequestManager;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;
import jpl.mipl.mars.viewer.mesh.antilles.task.TaskManager;
import jpl.mipl.mars.viewer.mesh.api.DefaultMeshFramework;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemErrorHandler;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemFactory;

/**
 * This class is the central manager of the interaction between the MARS
 * Viewer and the MARS Mesh plugin of the viewer.
 *
 */
public class MeshManager {

        /**
         * A one-element array serves as both the counter and the lock. Ids start at 0 and wrap to
         * negative values after Integer.MAX_VALUE.
         */
        private static int[] __uniqueId = new int[1];

        
	protected MarsImageFileFinder _finder;
	
	protected RenderSystemFactory  _renderSystemFactory;
	protected RenderSystem    _renderSystem;
	protected RenderSystemErrorHandler   _renderSystemErrHandler;
	
	protected AntillesService      _antillesService;
	protected AntillesRequestManager _requestManager;
	protected AntillesRequestListener _requestListener;
	protected AntillesObserver    observer;
	
	
	protected boolean _isRenderSystemEnabled;
	protected boolean _isAntillesServiceEnabled;
	
	/* Creates this class via the singleton method */
	protected static MeshManager _INSTANCE;

        protected MeshMetadataMap _meshMap;
        /**
         * Membership relies on the equals and hashCode of MeshReference.
         */
        protected Set<MeshReference> _activeWedges;
        
        
        // change this to false when you want to allow multiple wedges to be supported;
        // for now only one active wedge is supported at a time
        protected boolean thereCanBeOnlyOne = true;
        
	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static MeshManager getInstance() {
		if (_INSTANCE == null) {
			synchronized(MeshManager.class) {				
				if (_INSTANCE == null) {
					_INSTANCE = new MeshManager();					
				}				
			}			
		}
		
		return _INSTANCE;
	}
	
	protected MeshManager() {
		init();
	}

	protected void init() {
		_meshMap = new MeshMetadataMap();
		_activeWedges = new HashSet<MeshReference>();
		_requestManager = null;
		
		_renderSystem   = null;
		
		// The listener is registered before any service exists. reactToNewFinder attaches the
		// service later.
		_requestListener = new RenderSceneAntillesListener();
		
		_requestManager = new AntillesRequestManager();
		_requestManager.addListener(_requestListener);
	}
		
	protected void initRenderSystem() {
		// The factory is assigned before the load is attempted, so loading runs only once. A
		// failed load is not retried on later finder changes, and _isRenderSystemEnabled then
		// stays false.
		if (_renderSystemFactory == null) {
			_renderSystemFactory = new RenderSystemFactory();					
						
			RenderSystem rs = null;
			try {
				rs = RenderSystemFactory.getRenderSystem();				
			}
			catch (Exception ex) {
				System.err.println("Unable to load mesh rendering system: " + ex.getMessage());
				rs = null;
			}
			
			if (rs != null) {
				_renderSystemErrHandler = new RenderSystemErrHandlerImpl();
				_renderSystem = rs;
				_renderSystem.addErrorHandler(_renderSystemErrHandler);
				_isRenderSystemEnabled = true;
			}
		}

	}
	
	/* 
	 * The file finder is referenced in order to get the mesh framework -- this
	 * is all that is needed, as the mesh framework is designed for this 
	 * purpose.
	 */
	public void setFileFinder(MarsImageFileFinder finder) {
		// Every call purges the current state, even if the same finder is passed again.
		_finder = finder; 
		
		reactToNewFinder();
	}
	
	protected void reactToNewFinder() {
		/*
		 * When the file finder changes, this could represent the changing
		 * of an entire dataset, so completely purge everything before
		 * setting up the new mesh framework.
		 */
		purge();
		
		// Get mesh framework -- if nothing is provided, then this is assumed 
		// to be a non-mesh dataset
		MeshFramework newFramework = null;		
		// A null finder, or a finder without a framework, falls back to the default framework. Its
		// isEnabled result then decides whether the service is set up.
		if (_finder == null) {
			newFramework = new DefaultMeshFramework();
		}
		else {
			newFramework = _finder.getMeshFramework();
			if (newFramework == null) {
				newFramework = new DefaultMeshFramework();
			}			
		}

		
		boolean isEnabled = newFramework.isEnabled();
		
		if (isEnabled) {
			initRenderSystem();
			_antillesService = newFramework.getAntillesService();
			// The scene loader is null when no render system could be loaded.
			_antillesService.setSceneLoader(_renderSystem != null ? _renderSystem.getSceneLoader() : null);
		}
		else {
			_antillesService = null;
		}

		_isAntillesServiceEnabled = isEnabled;
		
		// When the framework is disabled, the request manager receives a null service.
		_requestManager.setAntillesService(_antillesService);
		
	}
	
	protected void purge() {
		if (_requestManager != null) {
			// cancels any in-progress or queued tasks
			_requestManager.cancelAll();
		}
		
		if (_renderSystem != null) {			
			_renderSystem.reset();
		}
		
		// Clear out the scene loader -- only one is in use at a time
		if (_antillesService != null) {
			_antillesService.setSceneLoader(null);
		}		
		
		_activeWedges.clear();		
	}
	
	/* 
	 * Activates the given mesh. When only one wedge is allowed, every other
	 * active wedge is disabled first. A mesh that is not already active is
	 * marked active and requested from the request manager.
	 */
	public void enableWedge(MeshReference reference) {
	        boolean alreadyRunning = false;
	        if (thereCanBeOnlyOne) {
        	        // Iterate over a copy, because disableWedge removes entries from _activeWedges
        	        // and changing the live set during the loop would throw
        	        // ConcurrentModificationException.
        	        List<MeshReference> toBeRemoved = new ArrayList<MeshReference>(_activeWedges);
        	        for(MeshReference ref : toBeRemoved) {
        	                if (reference.equals(ref)) {
        	                        alreadyRunning = true;
        	                }
        	                else {
        	                        disableWedge(ref);
        	                }
        	        }
	        }
	        
		// A reference that is already active is neither requested again nor re-added, so enabling
		// the same wedge twice issues only one request.
		if (!alreadyRunning){
	                _activeWedges.add(reference);
        		_requestManager.requestMesh(reference);
		}
	}
	
	/*
	 * Deactivates the mesh, cancels its request and removes it from the scene.
	 */
	public void disableWedge(MeshReference reference) {
		_activeWedges.remove(reference);
	        _requestManager.cancelMesh(reference);
                _renderSystem.getScene().removeWedge(reference);
	}
	
	/* Resets the scene to the empty state */
	public void resetWedges() {
		// Unlike purge, this keeps the Antilles service and its scene loader in place.
		if (_activeWedges != null) {
			_activeWedges.clear();
		}

		if (_requestManager != null) {
			_requestManager.cancelAll();
		}
		
		if (_renderSystem != null) {
			_renderSystem.reset();
		}
	}
	
	/*
	 * Looks up an active mesh reference whose string form equals the given
	 * id and sends it to disableWedge if one is found.
	 */
	public void disableWedge(String wedgeId) {
		MeshReference meshRef = getReferenceForId(wedgeId);
		
		if (meshRef != null) {
			disableWedge(meshRef);
		}		
	}
	
	/**
	 * Matches by the string form of each active reference, not by equals. Returns null when
	 * nothing matches, including for a null id. The set has no order, so if two references share a
	 * string form, either may be returned.
	 */
	protected MeshReference getReferenceForId(String meshId) {
		MeshReference ref = null;
		
		Iterator<MeshReference> it = _activeWedges.iterator();
		while(it.hasNext() && ref == null) {
			MeshReference curRef = it.next();
			String curId = curRef.toString();
						
			if (curId.equals(meshId)) {
				ref = curRef;
			}
		}
		
		return ref;
		
	}
	
	protected boolean isWedgeActive(MeshReference wedgeReference) {
		return _activeWedges.contains(wedgeReference);
	}

	private static int getNextId(){
		int id;
		synchronized(__uniqueId){
			id = (int)__uniqueId[0];
			__uniqueId[0] += 1;
		}
		return id;
	}

	/**
	 * Both flags must hold. The render flag is cleared by the error handler and never set again,
	 * because initRenderSystem runs its body only once.
	 */
	public boolean isEnabled() {
		if (_isAntillesServiceEnabled && _isRenderSystemEnabled) {
			return true;
		}
		else {
			return false;
		}
	}
	
	class RenderSceneAntillesListener implements AntillesRequestListener {
		@Override
		public void meshComplete(MeshReference reference) {
			RenderSystemEvent event = new RenderSystemEvent(1);
			_renderSystem.eventOccurred(event);
		}
		
		@Override
		public void meshCancelled(MeshReference reference) {
            RenderSystemEvent event = new RenderSystemEvent(3, reference);
            _renderSystem.eventOccurred(event);
		}
		
		@Override
		public void meshProgress(MeshReference reference, double percent, String mesg) {
			System.out.println("Progress on " + reference.getLocation() + " " + percent + ": " + mesg);
		}
		
		@Override
		public void meshError(MeshReference reference, String errMsg) {
			if (_renderSystem != null) {
				_renderSystem.getScene().removeWedge(reference);
			}
			RenderSystemEvent event = new RenderSystemEvent(2, reference);
			_renderSystem.eventOccurred(event);			
		}
		
		@Override
		public void metadataReady(MeshInfo metadata) {
			// Results can arrive after a wedge was disabled or cancelled. Only wedges still in the
			// active set are added to the scene, and the rest are dropped.
			MeshReference wedgeRef = metadata.getReference();
			
			boolean isActive = isWedgeActive(wedgeRef);
			
			if (isActive && _renderSystem != null) {
				_renderSystem.getScene().addWedge(metadata);				
			}			
		}
		
		@Override
		public void modelReady(ISceneModel model) {
			MeshReference wedgeRef = model.getMetadata().getReference();
			
			boolean isActive = isWedgeActive(wedgeRef);
			
			if (isActive && _renderSystem != null) {
				_renderSystem.getScene().addSceneModel(model);				
			}			
		}
		
		@Override
		public void textureReady(ISceneTexture texture) {
			MeshReference wedgeRef = texture.getMetadata().getReference();
			
			boolean isActive = isWedgeActive(wedgeRef);
			
			if (isActive && _renderSystem != null) {
				_renderSystem.getScene().addSceneTexture(texture);				
			}						
		}		
	}
	public TaskManager getTaskManager() {
	    return _requestManager.getTaskManager();
	}
	
	/**
	 * This only clears the enabled flag. The render system itself is not reset or removed.
	 */
	class RenderSystemErrHandlerImpl implements RenderSystemErrorHandler {
		@Override
		public void handleError(String errMesg, Throwable t) {
			// Mark the render system as in the bad state.
			_isRenderSystemEnabled = false;
		}
	}
	
}
