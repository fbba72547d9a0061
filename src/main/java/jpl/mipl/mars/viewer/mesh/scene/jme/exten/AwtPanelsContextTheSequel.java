package jpl.mipl.mars.viewer.mesh.scene.jme.exten;

import com.jme3.system.AppSettings;
import com.jme3.system.awt.AwtPanelsContext;

/**
 * Input panel context for JME Awt Panel display.
 * Of course like other JME contexts, "must be manually instantiated 
 * and then injected into your application. Do NOT use this method of 
 * instantiating the application, instead just instantiate it normally 
 * (MyApplication app = new MyApplication();)."
 * 
 *
 */
public class AwtPanelsContextTheSequel extends AwtPanelsContext
{
	public static final int RENDERER_NONE = 0;
	public static final int RENDERER_OPENGL1 = 1;
	public static final int RENDERER_OPENGL2 = 2;
	public static final int RENDERER_OPENGL_ANY = 3;
	public static final int RENDERER_DEFAULT = RENDERER_OPENGL2;
	
	// values accepted by the miv.mesh.jme.custom.renderer system property
	public static final String RENDERER_NONE_STR = "none";
	public static final String RENDERER_OPENGL1_STR = "opengl1";
	public static final String RENDERER_OPENGL2_STR = "opengl2";
	public static final String RENDERER_OPENGL_ANY_STR = "openglany";
	
	
	protected int forceOpenGlMode = RENDERER_DEFAULT;
	
	public AwtPanelsContextTheSequel()
	{
		super();
		
		// check for renderer overrides
		this.checkOverrides();
	}
	
	protected void checkOverrides()
	{
		String propVal = System.getProperty("miv.mesh.jme.custom.renderer");
		if (propVal != null)
		{
			if (propVal.equals(RENDERER_NONE_STR) == true)
			{
				this.forceOpenGlMode = RENDERER_NONE;
			}
			else if (propVal.equals(RENDERER_OPENGL1_STR) == true)
			{
				this.forceOpenGlMode = RENDERER_OPENGL1;
			}
			else if (propVal.equals(RENDERER_OPENGL2_STR) == true)
			{
				this.forceOpenGlMode = RENDERER_OPENGL2;
			}
			else if (propVal.equals(RENDERER_OPENGL_ANY_STR) == true)
			{
				this.forceOpenGlMode = RENDERER_OPENGL_ANY;
			}
		}
	}
	
	@Override
	public void setSettings( AppSettings settings )
	{
		// copy into our own settings, then apply the forced renderer
		this.settings.copyFrom(settings);
		if (this.forceOpenGlMode == RENDERER_OPENGL1)
		{
			this.settings.setRenderer("LWJGL-OPENGL1");
		}
		if (this.forceOpenGlMode == RENDERER_OPENGL2)
		{
			this.settings.setRenderer("LWJGL-OpenGL2");
		}
		if (this.forceOpenGlMode == RENDERER_OPENGL_ANY)
		{
			this.settings.setRenderer("LWJGL-OpenGL-Any");
		}		
		if (this.actualContext != null)
		{
			this.actualContext.setSettings(settings);
		}		
	}
}
