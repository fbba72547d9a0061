package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.app.Application;
import com.jme3.asset.AssetManager;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

/** A class that returns a jMonkeyEngine AssetManager, first looking in the 
 * jMonkeyEngine Application for its asset manager.
 * If this 'fails' we then look locally, in JmeSystem.newAssetManager.
 * 
 * This is an object so that AssetManager state (such as directory ROOT) can be shared
 * if appropriate.
 *
 */
public class AppThenDefaultAssetManagerRef implements AssetManagerRef {
  protected AssetManagerRef appRef, defRef;
  
  public AppThenDefaultAssetManagerRef(Application app) {
    appRef = new AppAssetManagerRef(app);
    defRef = new DefaultDesktopAssetManagerRef();
  }
  
  @Override
  public AssetManager get() {
    AssetManager assMan = appRef.get();  // first look into the application
    if (assMan == null) {
      assMan = defRef.get();  // next look locally ... 
    }
    return assMan;
  }
  
}
