package jpl.mipl.mars.viewer.mesh.api;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;

/**
 * A file finder's mesh support: the Antilles service that delivers its meshes.
 */
public interface MeshFramework {
	/** The service, or null when meshes are not supported. */
	public AntillesService getAntillesService();

	/**
	 * DefaultMeshFramework always answers false.
	 */
	public boolean isEnabled();
}
