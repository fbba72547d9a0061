/*
 * Base for the viewer's JME applications: it records render errors and passes them to registered
 * handlers, replaces the fly camera with a ChaseCameraRig turning around a pivot node, and
 * initialises the render system's scene at start-up. setRenderSystem must be given a
 * JmeRenderSystem before simpleInitApp runs, and subclasses call that method first, then
 * setupCamera. The handler list is guarded by its own lock for adding, removing and firing.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.app;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.scene.Node;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemErrorHandler;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemScene;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.ChaseCameraRig;

public abstract class MivSimpleApplication extends SimpleApplication
{
	private	Node flyCameraPivot;
	private ChaseCameraRig	chaseCamRig;
	private boolean	_errorOccurred = false;
	protected List<RenderSystemErrorHandler> _errorHandlers = new Vector<RenderSystemErrorHandler>();
	
	protected JmeRenderSystem renderSystem;

	public abstract Component getViewComponent();
	public abstract void setViewComponent(Component comp);
	
	@Override
	public void handleError(String errMsg, Throwable t)
	{
		// The flag is set before handlers run, so a handler calling didErrorOccur already sees
		// true; afterwards the standard SimpleApplication error handling still runs.
		_errorOccurred = true;
		fireErrorEvent(errMsg, t);
		super.handleError(errMsg, t);
	}
	
	public boolean didErrorOccur()
	{
		return this._errorOccurred;
	}
	
	/**
	 * Needs flyCam, inputManager and cam, which SimpleApplication creates before simpleInitApp, so
	 * this belongs inside that method.
	 */
	protected void setupCamera()
	{
		// the fly cam is disabled; the chase camera rig drives the camera around a pivot node
		flyCameraPivot = new Node();
		rootNode.attachChild(flyCameraPivot);
		flyCam.setEnabled(false);
		
		chaseCamRig = new ChaseCameraRig(this, inputManager, keyInput, assetManager, cam, rootNode, flyCameraPivot);
	}
	
	public ChaseCameraRig getCameraRig()
	{
		return this.chaseCamRig;
	}
	
	public void clearCache()
	{
		// Only a DesktopAssetManager offers clearCache; any other asset manager keeps its cache.
		if (assetManager instanceof DesktopAssetManager == true)
		{
			DesktopAssetManager dam = (DesktopAssetManager)assetManager;
			dam.clearCache();
		}
	}
	
	
	public void addErrorHandler(RenderSystemErrorHandler errHandler)
	{
		synchronized (_errorHandlers)
		{
			// Duplicate registrations are ignored, so each handler hears an error once.
			if (_errorHandlers.contains(errHandler) == false)
			{
				_errorHandlers.add(errHandler);
			}
		}
	}
	
	public void removeErrorHandler(RenderSystemErrorHandler errHandler)
	{
		synchronized (_errorHandlers)
		{
			if (_errorHandlers.contains(errHandler) == true)
			{
				_errorHandlers.remove(errHandler);
			}
		}		
	}
	
	
	protected void fireErrorEvent(String errMsg, Throwable t)
	{
		// The lock is held while handlers run, so other threads cannot change the list during
		// delivery.
		synchronized (_errorHandlers)
		{
			Iterator<RenderSystemErrorHandler> it = _errorHandlers.iterator();
			while (it.hasNext() == true)
			{
				it.next().handleError(errMsg, t);
			}
		}
	}
	
	public void setRenderSystem(RenderSystem renderSystem)
	{
		// A non-JME render system is ignored and any earlier one stays in place.
		if (renderSystem instanceof JmeRenderSystem == true)
		{
			this.renderSystem = (JmeRenderSystem)renderSystem;
		}
	}
	
	@Override
	public void simpleInitApp()
	{
		// Fails unless a JmeRenderSystem was set first, because the scene is read from it.
		RenderSystemScene scene = this.renderSystem.getScene();
		scene.initScene();
		// name the root node after the application class
		String rootName = this.getClass().getName() + "_ROOT_NODE";
		rootNode.setName(rootName);
	}
	
	public abstract void eventOccurred(RenderSystemEvent event);
}
