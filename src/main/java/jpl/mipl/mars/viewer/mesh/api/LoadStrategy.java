package jpl.mipl.mars.viewer.mesh.api;

import java.util.List;

/**
 * Chooses which tile levels of detail of a mesh are loaded, and in what order.
 */
public interface LoadStrategy {
	public List<MeshWedgeTileLodIdentifier> getLoadList(MeshInfo meshInfo);
}
