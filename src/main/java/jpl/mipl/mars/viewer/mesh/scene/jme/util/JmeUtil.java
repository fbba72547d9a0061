package jpl.mipl.mars.viewer.mesh.scene.jme.util;

/** Small jME helper methods.
 * 
 */
public class JmeUtil {
  
  /** Convert the name to a name that can be jme "Node"-concatenatable...
   * Currently the name is returned unchanged.
   * @param name
   * @return the name converted
   */
  public static String toNodeName(String name) {
    // Identity mapping, so a null name comes back as null.
    return name;
  }
}
