package jpl.mipl.mars.viewer.mesh.scene;

/**
 * Told when the render system fails.
 */
public interface RenderSystemErrorHandler {
	public void handleError(String errMesg, Throwable t);
}
