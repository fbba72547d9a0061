package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.asset.AssetManager;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.asset.plugins.UrlLocator;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/** A functional home for loading external objects (models & textures)
 * to an AssetManager.
 * TODO: this needs to throw JmeException or something?
 * 
 * On the JMonkeyEngine thread, load external objects into the AssetManager.
 * <p>
 * Unfortunately, this requires utilizing locator classes such as FileLocator
 * for files when loaded via an "absolute path", on the filesystem, and UrlLocator
 * when loaded as a URL, or via a web server.
 * <p>
 * Optionally a default material is applied onto whatever Spatial results.
 * <p><b>It is unfortunate that this class must carefully ask for materials
 * and/or textures once a model has already been allocated. This prevents cloners
 * of the imported object from specifying a material of their choosing.</b>
 * 
 */
public class ExternalLoader {

  AssetManager assetManager;
  
  /** If true when creating new assets, assign a default material
   * (see defaultMatLocation) to the loaded model.
   */
  boolean useDefaultMaterial = false;
  Material defaultMaterial = null;

  protected String defaultMatLocation = "Common/MatDefs/Misc/Unshaded.j3md";

  public ExternalLoader(AssetManager assetManager) {
    this.assetManager = assetManager;
    init();
  }
  
  protected void init() {
    if (useDefaultMaterial) {
      defaultMaterial = new Material(assetManager, defaultMatLocation);
    }
  }
  
  /** Load the model into the assetManager, as a File.
   * Works via FileLocator, so the model and any dependent assets (textures, etc)
   * must be on the filesystem.
   * <p>
   * TODO: handle both local and global paths for textures .. cuz textures can be local...
   * 
   * @param file the model to load
   * @return the "loaded" model
   */
  public Spatial loadModel(File file) throws IOException {
    Spatial model = null;
    String path = file.getParent();
    String locatorPath = path;
    Class locatorClass = FileLocator.class;

    String filename = file.getName();
    model = loadExternalModel(filename, locatorPath, locatorClass);

    return model;
  }
  
  /** Load the model into the assetManager, as a URL parameterized object.
   * Works via a UrlLocator: can be the filesystem (for locally downloaded
   * files) or a top level directory on a web server (textures must go 
   * to the same web server).  <b>This URL class must be fully associated with the
   * model.</b>
   * <p>TODO: handle same-level dependent assets
   * @param url the model to load
   * @return the model load, or null if the URL is not a valid URI
   */
  public Spatial loadModel(URL url) throws IOException {
    Spatial model = null;
    String locatorPath = null;
    Class locatorClass = UrlLocator.class;
    String filename = url.getFile();
    try {
      URI uri = url.toURI();
      // The locator root is the parent "directory" of the URL.
      URI parentUri = uri.getPath().endsWith("/")? uri.resolve("..") : uri.resolve(".");
      
      locatorPath = parentUri.toString();
    } catch (URISyntaxException usEx) {
      usEx.printStackTrace();
      return null;
    }
    model = loadExternalModel(filename, locatorPath, locatorClass);

    return model;
  }
  
  /** Load the image into the assetManager, as a File.
   * Works via FileLocator, so the file must be on the filesystem.
   * <p>
   * @param file the image to load
   * @return the "loaded" image
   */
  public Texture loadTexture(File file) throws IOException {
    Texture texture = null;
    String path = file.getParent();
    String locatorPath = path;
    Class locatorClass = FileLocator.class;

    String filename = file.getName();
    texture = loadExternalTexture(filename, locatorPath, locatorClass);

    return texture;
  }
  
  /** Load the image into the assetManager, as a URL parameterized object.
   * Works via a UrlLocator: can be the filesystem (for locally downloaded
   * files) or a top level directory on a web server.
   * @param url the texture to load
   * @return the texture load, or null if the URL is not a valid URI
   */
  public Texture loadTexture(URL url) throws IOException {
    Texture texture = null;
    String locatorPath = null;
    Class locatorClass = UrlLocator.class;
    String filename = url.getFile();
    try {
      URI uri = url.toURI();
      // The locator root is the parent "directory" of the URL.
      URI parentUri = uri.getPath().endsWith("/")? uri.resolve("..") : uri.resolve(".");
      
      locatorPath = parentUri.toString();
    } catch (URISyntaxException usEx) {
      usEx.printStackTrace();
      return null;
    }
    texture = loadExternalTexture(filename, locatorPath, locatorClass);

    return texture;
  }
  
  /** Load the asset externally, into the assetManager.  Works via the locator system:
   * can be the filesystem (for locally downloaded
   * files) or a top level directory on a web server (textures must go 
   * to the same web server). 
   * @param filename the asset filename, to be used in an <code>assetManager.loadModel()</code> call
   * @param locatorPath the prefix to filename necessary for the locator to find the filename.
   * @param locatorClass the locator class to register for the load
   * @return the loaded model
   */
  // synchronized: unregistering a locator drops every registration of its path, the other loads' too
  protected synchronized Spatial loadExternalModel(String filename, String locatorPath, Class locatorClass) {
    Spatial model;
    assetManager.registerLocator(locatorPath, locatorClass);
    // TODO: what about assetManager.addAssetListener(
    model = (Spatial) assetManager.loadModel(filename);
    model.setLocalTranslation(Vector3f.ZERO);
    if (defaultMaterial != null) {
      model.setMaterial(defaultMaterial);
    }
    assetManager.unregisterLocator(locatorPath, locatorClass);
    return model;
  }
  
  /** Load the texture externally, into the assetManager.  Works via the locator system:
   * can be the filesystem (for locally downloaded
   * files) or a top level directory on a web server. 
   * @param filename the asset filename, to be used in an <code>assetManager.loadTexture()</code> call
   * @param locatorPath the prefix to filename necessary for the locator to find the filename.
   * @param locatorClass the locator class to register for the load
   * @return the loaded texture
   */
  protected synchronized Texture loadExternalTexture(String filename, String locatorPath, Class locatorClass) {
    Texture texture;
    assetManager.registerLocator(locatorPath, locatorClass);
    // TODO: what about assetManager.addAssetListener(
    texture = (Texture) assetManager.loadTexture(filename);  // no material
    assetManager.unregisterLocator(locatorPath, locatorClass);
    return texture;
  }

}
