package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/**
 * A loaded model of one tile level of detail, in the render system's own
 * scene form.
 */
public interface ISceneModel {
	/** The render system's scene object (e.g. a jME Spatial). */
	public Object getScene();

	public String getId();

	public TileLodInfo getMetadata();
}
