package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.asset.AssetManager;

/** A reference to a jMonkeyEngine AssetManager, which may only become
 * available later (e.g. once the application has started).
 */
public interface AssetManagerRef {
  /** @return the asset manager, or null if none is available (yet) */
  public AssetManager get();
}
