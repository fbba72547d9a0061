package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.app.Application;
import com.jme3.asset.AssetManager;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

/** Returns the asset manager of a jMonkeyEngine Application (null until
 * the application has made one).
 */
public class AppAssetManagerRef implements AssetManagerRef {
  protected Application app;

  public AppAssetManagerRef(Application app) {
    this.app = app;
  }

  @Override
  public AssetManager get() {
    return (app == null) ? null : app.getAssetManager();
  }
}
