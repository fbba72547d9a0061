package jpl.mipl.mars.viewer.mesh.antilles;

/**
 * Observer of the Antilles requests that the mesh manager holds.
 */
public interface AntillesObserver {
}
