package jpl.mipl.mars.viewer.mesh.api;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;

/**
 * Mesh framework of a dataset without meshes: no service, never enabled.
 */
public class DefaultMeshFramework implements MeshFramework {
	/**
	 * No service, so mesh requests get nothing.
	 */
	@Override
	public AntillesService getAntillesService() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
