package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.texture.Image;
import com.jme3.texture.Texture2D;
import com.jme3.texture.plugins.AWTLoader;

import java.awt.image.BufferedImage;

/** A functional home for loading images into an AssetManager, then associate with 
 * materials. 
 * <p>
 * Note that the BufferedImage may be one of an MSI set.
 * TODO: this needs to throw JmeException or something?
 * <p>
 * This class assumes usage of a "Unshaded" meterial 
 * <i>"Common/MatDefs/Misc/Unshaded.j3md"</i>.
 * When one calls {@linkplain #createMaterial(java.awt.image.BufferedImage) createMaterial()},
 * one effectively slaps a Texture into the ColorMap of the unshaded material.
 * 
 * TODO: ImageLoader should be generalized to work with any material definition.
 * For instance, if we could parameterize this class, rather than using
 * {@link #createMaterial(java.awt.image.BufferedImage) } we could call
 * createMaterial(String materialLocation).
 * 
 */
public class ImageLoader {

  AssetManager assetManager;
  
  public static final String INITIAL_MATERIAL_PATH = "Common/MatDefs/Misc/Unshaded.j3md";

  /** Whether or not to flip on y, so that (0,0) is upper left .. unfortunately this is game dev.
   */
  public static final boolean DEFAULT_FLIP_Y = true;
  
  public ImageLoader(AssetManager assetManager) {
    this.assetManager = assetManager;
  }
  
  /** Load the buffered image into the image for use in a texture.
   * TODO: should we throw an exception
   * This is suitable for loading images from MSI sets.  TODO
   * @param bufImage
   * @return the image
   */
  public Image loadImage(BufferedImage bufImage, boolean flipY) {
    AWTLoader loader = new AWTLoader();  // TODO: try the JmeAssetManager approach
    Image image = loader.load(bufImage, flipY);

    return image;
  }
  
  /** Load the buffered image into the image for use in a texture, using the 
   * DEFAULT_FLIP_Y boolean to decide whether to flip in y before conversion
   * to a jMonkeyEngine 3 Image.
   * @param bufImage
   * @return the converted image
   */
  public Image loadImage(BufferedImage bufImage) {
    return loadImage(bufImage, DEFAULT_FLIP_Y);
  }
  
  /** Load the buffered image into the image for use in a texture,
   * then create a texture and return it.
   * @param bufImage the image to be Texture-ized
   * @return the texture
   */
  public Texture2D loadTexture(BufferedImage bufImage) {
    Image image = loadImage(bufImage);

    Texture2D texture = new Texture2D(image);
    return texture;
  }
  
  /**
   * Load the BufferedImage into a texture, associate with an 
   * unshaded material, and return the material.  This material can
   * then be assigned to a geometry.
   * 
   * TODO: this is assuming an unshaded material.  
   * @param bufImage
   * @return the material with texture applied
   */
  public Material createMaterial(BufferedImage bufImage) {
    Texture2D texture = loadTexture(bufImage);
    Material material = new Material(assetManager, INITIAL_MATERIAL_PATH);
    material.setTexture("ColorMap", texture);
    return material;
  }
  
}
