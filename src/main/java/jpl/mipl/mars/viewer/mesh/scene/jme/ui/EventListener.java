package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

/**
 * Told of the scene model's events (reset camera, view all, ...).
 */
public interface EventListener {
    public void onEvent(Event event);
}
