/*
 * Wraps an asset manager already at hand as an asset manager reference, returning it unchanged.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.asset.AssetManager;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

/** Returns the asset manager it was given.
 */
public class EchoAssetManagerRef implements AssetManagerRef {
  protected AssetManager assetManager;

  public EchoAssetManagerRef(AssetManager assetManager) {
    // Stored as given; null is kept.
    this.assetManager = assetManager;
  }

  @Override
  public AssetManager get() {
    return assetManager;
  }
}
