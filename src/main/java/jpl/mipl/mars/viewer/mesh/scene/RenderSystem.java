package jpl.mipl.mars.viewer.mesh.scene;

import java.io.File;

import javax.swing.JPanel;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * A system that renders mesh scenes into a Swing panel.
 */
public interface RenderSystem {
	public void initialize();

	public boolean isEnabled();

	public JPanel getPanel();

	/** Moves the render panel into the given container (none: out of any). */
	public void setViewPanelParent(JPanel container);

	public void setFileFinder(MarsImageFileFinder finder);

	public void setSessionId(String sessionId);

	public SceneLoader getSceneLoader();

	public RenderSystemScene getScene();

	public void reset();

	public void addErrorHandler(RenderSystemErrorHandler errHandler);

	public void eventOccurred(RenderSystemEvent event);

	public void saveScreenshot(File filelocation, Object observer);
}
