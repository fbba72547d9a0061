/*
 * JME application that shows an AwtPanel rendering view inside a Swing panel, with a scene control
 * panel on its east side. Giving it a JmeRenderSystem builds a model shared by a controller and
 * the control panel, and giving it an AwtPanel swaps that view in; both paths end in updateUI, so
 * either order gives the same layout. simpleInitApp attaches the main viewport to the panel, so
 * the panel has to be set before the app starts.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.app;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.awt.AwtPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;
import jpl.mipl.mars.viewer.mesh.scene.jme.ui.JmeSceneControlPanel;
import jpl.mipl.mars.viewer.mesh.scene.jme.ui.JmeSceneController;
import jpl.mipl.mars.viewer.mesh.scene.jme.ui.JmeSceneModel;

public class MivMeshAppV1 extends MivSimpleApplication
{
	AwtPanel				_awtPanel;
	JmeSceneController		_controller;
	JmeSceneControlPanel	_controlPanel;
	JmeSceneModel			_model;
	JPanel					viewPanel;
	
	public MivMeshAppV1()
	{
		init();	
	}
	
	protected void init()
	{
		// container panel for the view and the controls
		viewPanel = new JPanel();
		viewPanel.setLayout(new BorderLayout());
	}
	
	@Override
	public void setRenderSystem(RenderSystem renderSystem)
	{
		super.setRenderSystem(renderSystem);
		
		// This checks the field kept by the superclass, so a non-JME argument leaves any earlier
		// system in place and the world is rebuilt against it.
		if (this.renderSystem != null)
		{
			this.createControlledWorld();
		}
	}
	
	protected void createControlledWorld()
	{
		// controller and control panel share the model
		this._model = new JmeSceneModel();
		this._controller = new JmeSceneController(this._model, this.renderSystem);
		this._controlPanel = new JmeSceneControlPanel(this._model);
		
		this.updateUI();
	}
	
	protected void updateUI()
	{
		// The panel is emptied and refilled on every call, so repeated calls never stack duplicate
		// children.
		viewPanel.removeAll();
		viewPanel.setLayout(new BorderLayout());
		if (_awtPanel != null)
		{
			viewPanel.add(_awtPanel, BorderLayout.CENTER);
			// The control panel is placed only next to a view; with no AwtPanel yet the container
			// stays empty.
			if (this._controlPanel != null)
			{
				viewPanel.add(this._controlPanel, BorderLayout.EAST);
			}
		}
	}
	
	@Override
	public void simpleInitApp()
	{
		// important to call this first!
		super.simpleInitApp();

		flyCam.setDragToRotate(true);
		
		this.setupCamera();
	
		// set default background on viewport
		viewPort.setBackgroundColor(ColorRGBA.Gray);
		// RGB 0.6, 0.5, 0.4 with full alpha replaces the gray set on the line above.
		ColorRGBA backgroundColor = new ColorRGBA(0.6f, 0.5f, 0.4f, 1f);
		viewPort.setBackgroundColor(backgroundColor);
		
		// the panel shows viewPort only; the GUI viewport, drawn last to the hidden
		// window, would leave its size to the panel's read-back (LWJGL 3), shearing it
		guiViewPort.setEnabled(false);

		// With no AwtPanel given before start-up, the main viewport is never attached to any
		// panel.
		if (this._awtPanel != null)
		{
			// true to auto register for input on the newly added viewport
			_awtPanel.attachTo(true, viewPort);
		}
	}
	
	protected void addDefaultGeometry()
	{
		// Extents of 1 in each direction give a 2 by 2 by 2 cube centred on the origin.
		Box b = new Box(Vector3f.ZERO, 1,1,1);
		Geometry geom = new Geometry("Box", b);

		Material mat = new Material(this.assetManager, 
				"Common/MatDefs/Misc/Unshaded.j3md");
		mat.setTexture("ColorMap", this.assetManager.loadTexture(
				"Interface/Logo/Monkey.jpg"));
		geom.setMaterial(mat);
		
		rootNode.attachChild(geom);
	}
	
	@Override
	public Component getViewComponent()
	{
		return this.viewPanel;
	}

	@Override
	public void setViewComponent(Component comp)
	{
		// Any other component type is ignored and the current view is kept.
		if (comp instanceof AwtPanel == true)
		{
			this._awtPanel = (AwtPanel)comp;
			this.updateUI();
		}
	}
	
	@Override
	public void eventOccurred(RenderSystemEvent event)
	{
		if (event == null) return;
		
		int eventType = event.getEventType();
		if (eventType == 1)
		{
			// _model exists only after a JME render system has been set, so type 1 events must not
			// arrive before that.
			if (this._model.isResetCamWhenNewDataEnabled() == true)
			{
				// The request is queued on the Swing event thread rather than run on the thread
				// that delivered the event.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run()
					{
						_model.requestCameraCentroid();
					}
				});
			}
		}
	}
}
