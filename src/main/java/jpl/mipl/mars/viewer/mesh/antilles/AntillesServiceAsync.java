package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/**
 * Asynchronous form of the Antilles service: requests return at once and
 * their results reach the callback.
 */
public interface AntillesServiceAsync {
	public void requestMetadata(MeshReference wedgeRef);

	public void requestLodData(TileLodInfo tlInfo);

	public void requestTexture(TextureInfo tInfo);

	public void cancel(MeshReference wedgeRef);

	public void cancelAll();

	public void setCallback(AntillesServiceAsyncCallback callback);

	public AntillesServiceAsyncCallback getCallback();
}
