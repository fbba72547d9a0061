/*
 * Implements RenderSystem with no behavior: every setter, listener and lifecycle call returns
 * without effect, and every query returns null or false. Callers can then keep a RenderSystem
 * reference when no jME-backed system could be built.
 */
package jpl.mipl.mars.viewer.mesh.scene;

import java.io.File;

import javax.swing.JPanel;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * @implNote NullObject pattern; every method does nothing.
 */
public class NullRenderSystem implements RenderSystem {
    /**
     * There is no view to embed, so callers that place this panel must handle a null result.
     */
    public JPanel getPanel() {
        return null;
    }

    public void addListener(Object renderSystemListener) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void setFileFinder(MarsImageFileFinder finder) {

    }

    @Override
    public SceneLoader getSceneLoader() {
        return null;
    }

    @Override
    public RenderSystemScene getScene() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Returning false lets RenderSystemFactory record in the property manager that rendering
        // is off.
        return false;
    }

    @Override
    public void setSessionId(String sessionId) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setViewPanelParent(JPanel container) {

    }

    @Override
    public void addErrorHandler(RenderSystemErrorHandler errHandler) {

    }

    @Override
    public void eventOccurred(RenderSystemEvent event) {

    }

    @Override
    public void saveScreenshot(File filelocation, Object observer) {

    }
}
