/*
 * Picks a mesh service from the system property "msl.mesh.framework" and sets it up once, from the
 * constructor. "debug" builds a DebugMeshService, "opgsops" builds an MslOpgsIv2ObjSimpleService,
 * and any other value builds none. The new service is kept only if initialize succeeds and it then
 * reports itself enabled. isEnabled and getAntillesService just read that stored field.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesException;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;
import jpl.mipl.mars.viewer.mesh.antilles.impl.DebugMeshService;
import jpl.mipl.mars.viewer.mesh.antilles.impl.MslOpgsIv2ObjSimpleService;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;

public class MslOpgsMeshFramework implements MeshFramework
{
	/**
	 * Stays null unless init stored a service that initialized and reported itself enabled;
	 * isEnabled depends on this.
	 */
	AntillesService service;
	/**
	 * Governs only stack traces from service construction; initialize failures are always printed.
	 */
	protected boolean dumpStackTrace = true;

	public MslOpgsMeshFramework()
	{
		init();
	}


	protected void init()
	{
		String classname = null;
		AntillesService theService = null;

		// Matching ignores case; with the property unset, the default "none" falls through to the
		// no-service branch.
		String propVal = System.getProperty("msl.mesh.framework", "none");
		if(propVal.equalsIgnoreCase("debug"))
		{
			try
			{
				// classname is kept only for the error message if initialize fails.
				classname = jpl.mipl.mars.viewer.mesh.antilles.impl.DebugMeshService.class.getName();
				theService = new DebugMeshService();
			}
			catch(Exception ex)
			{
				if(dumpStackTrace)
				{
					ex.printStackTrace();
				}
			}
		}
		else if(propVal.equalsIgnoreCase("opgsops"))
		{
			try
			{
				classname = jpl.mipl.mars.viewer.mesh.antilles.impl.MslOpgsIv2ObjSimpleService.class.getName();
				theService = new MslOpgsIv2ObjSimpleService();
			}
			catch(AntillesException aEx)
			{
				if(dumpStackTrace)
				{
					aEx.printStackTrace();
				}
			}
		}
		else
		{
			theService = null;
		}

		// A failed or skipped construction leaves theService null, so initialize is never called.
		if(theService != null)
		{
			try
			{
				theService.initialize();
				// A service that initializes but reports disabled is dropped, leaving service
				// null.
				if(theService.isEnabled())
				{
					service = theService;
				}
			}
			catch(AntillesException aEx)
			{
				System.err.println("Unable to initialize Antilles service (" + classname + ")");
				aEx.printStackTrace();
			}
		}

	}  // end of init()

	/**
	 * If not null and the service creation and initialization is successful,
	 * it will be enabled.
	 */
	public AntillesService getAntillesService()
	{
		return(service);
	}


	public boolean isEnabled()
	{
		boolean result = false;
		// True exactly when init stored a service.
		if(service != null)
		{
			result = true;
		}

		return(result);
	}



}
