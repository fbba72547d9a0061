/*
 * Minimal JME application whose view is only the canvas of its canvas context; scene setup, view
 * replacement and render events are left empty.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.app;

import com.jme3.system.JmeCanvasContext;

import java.awt.Canvas;
import java.awt.Component;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;

/**
 * Simple jme app consisting of only a view comp (the jme canvas)
 * 
 *
 */
public class MivMeshAppJmeV1 extends MivSimpleApplication
{
	protected Canvas canvasComp;
	
	public MivMeshAppJmeV1()
	{
		
	}
	
	@Override
	public void simpleInitApp()
	{
	}

	@Override
	public Component getViewComponent()
	{
		// The canvas is fetched once and cached; the context must be a JmeCanvasContext, and
		// registering this app as its system listener gives the app the context's initialize and
		// update callbacks.
		if (canvasComp == null)
		{
			JmeCanvasContext ctx = (JmeCanvasContext)this.getContext();
			if (ctx == null)
			{
				throw new IllegalArgumentException("JME application was created without a canvas context, poor form!");
			}
			ctx.setSystemListener(this); // IMPORTANT!!!
			
			this.canvasComp = ctx.getCanvas();
		}
		return this.canvasComp;
	}

	@Override
	public void setViewComponent(Component comp)
	{
		
	}

	@Override
	public void eventOccurred(RenderSystemEvent event)
	{
		
	}
}
