package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.asset.AssetManager;
import com.jme3.system.JmeSystem;

import java.net.URL;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

/** Returns the default Desktop asset manager.
 */
public class DefaultDesktopAssetManagerRef implements AssetManagerRef {

  AssetManager assetManager;
  
  /** boolean to signal that we tried once and failed */
  private boolean attemptedLoad = false;
  
  /** Classpath location of the desktop asset manager configuration. */
  public static final String CONFIG_LOCATION = "com/jme3/asset/Desktop.cfg";
  
  public DefaultDesktopAssetManagerRef() {
    assetManager = null;
  }
  
  @Override
  public synchronized AssetManager get() {
    if (assetManager == null) {
      loadAssetManager();
    }
    return assetManager;
  }
  
  private void loadAssetManager() {
    // Only one load attempt is made per instance, so after a failed load get() keeps returning
    // null and never retries.
    if (attemptedLoad) {
      return; // already tried once...
    }

    if (assetManager == null) {
      synchronized (this) {
        if (assetManager == null) {
          attemptedLoad = true;
          ClassLoader clsLoader = Thread.currentThread().getContextClassLoader();
          // If the config is not found through the context class loader, no manager is created and
          // get() returns null.
          URL resourceUrl = clsLoader.getResource(CONFIG_LOCATION);
          if (resourceUrl != null) {
            try {
              assetManager = JmeSystem.newAssetManager(resourceUrl);
            } catch (Exception ex) {
              assetManager = null;  // not sure this ever happens
            }
          }
        }
      }
    }
  }
  
}
