package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.debug.Grid;
import com.jme3.scene.debug.WireSphere;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

/**
 * Helpers for building simple debug shapes (axes, grids, wire spheres).
 */
public class SceneUtils {

  AssetManagerRef assManRef;

  public SceneUtils(AssetManagerRef amRef) {
    assManRef = amRef;
  }

  protected AssetManager getAssetManager() {
    return assManRef.get();
  }

  /**
   * Attach helpful visual coordinates to the root node, so y is "up"... 
   * Adds coordinate axes and a white wire sphere.
   *
   * @param root
   */
  public void attachDebugShapes(Node root) {
    attachCoordinateAxes(root);
    Geometry sphere = createWireSphere(ColorRGBA.White);
    root.attachChild(sphere);
  }

  /**
   * Attaches coordinate axes to the node, centered about the origin. The axes
   * have a length of 1 [m].
   *
   * @param root
   */
  public void attachCoordinateAxes(Node root) {
    Node axisNode = createAxis();
    root.attachChild(axisNode);
  }

  public Node createAxis() {
    Node axisNode = new Node();
    axisNode.setName("AXIS_" + System.currentTimeMillis());

    Arrow arrow;

    arrow = new Arrow(Vector3f.UNIT_X);
    arrow.setLineWidth(4);
    putShape(axisNode, arrow, ColorRGBA.Red);

    arrow = new Arrow(Vector3f.UNIT_Y);
    arrow.setLineWidth(4); // make it wider
    putShape(axisNode, arrow, ColorRGBA.Green);

    arrow = new Arrow(Vector3f.UNIT_Z);
    arrow.setLineWidth(4);
    putShape(axisNode, arrow, ColorRGBA.Blue);

    return axisNode;
  }

  /**
   * Creates a visual Grid node. The grid includes cell
   * sizes of 1 [m] and is centered about the origin
   *
   * @param dim - number of rows/columns (dimensions)
   * @param color - color of the grid
   */
  public Node createGrid(ColorRGBA color, int dim) {
    AssetManager assMan = getAssetManager();
    if (assMan == null) {
      return null; // cannot "do anything" here
    }
    if (color == null) {
      color = ColorRGBA.White;
    }
    if (dim <= 0) {
      dim = 10;
    }
    int spacing = 1;

    Node gridNode = new Node();
    gridNode.setName("GRID_" + System.currentTimeMillis());

    Grid grid = new Grid(dim, dim, spacing);
    grid.setMode(Mesh.Mode.Lines);

    Geometry gridGeo = new Geometry("grid", grid);
    Material mat = new Material(assMan, "Common/MatDefs/Misc/Unshaded.j3md");
    mat.getAdditionalRenderState().setWireframe(true);
    mat.setColor("Color", color);
    gridGeo.setMaterial(mat);

    gridNode.attachChild(gridGeo);
    float halfDim = (dim - 1f) / 2f;
    gridNode.move(-halfDim, 0, -halfDim);

    return gridNode;
  }

  /**
   * Creates a simple wireframe sphere of the specified color with radius 0.5,
   * centered at the origin.
   *
   * @param color
   */
  public Geometry createWireSphere(ColorRGBA color) {
    float unitSphereRadius = .5f;
    return createWireSphere(null, unitSphereRadius, color);
  }
  
  /**
   * Creates a simple wireframe of the specified color of the radius. The sphere
   * is centered at the specified vector.
   * 
   * @param pos the position of the target geometry
   * @param size the size of the target geometry
   * @param color
   */
  public Geometry createWireSphere(Vector3f pos, float size, ColorRGBA color) {
    AssetManager assMan = getAssetManager();
    if (assMan == null) {
      return null; // cannot "do anything" here
    }
    if (color == null) {
      color = ColorRGBA.White;
    }

    Geometry g = new Geometry("wireframe sphere", new WireSphere(size));
    Material mat = new Material(assMan, "Common/MatDefs/Misc/Unshaded.j3md");
    mat.getAdditionalRenderState().setWireframe(true);
    mat.setColor("Color", color);
    g.setMaterial(mat);
    if (pos != null) {
      g.setLocalTranslation(pos);
    }
    return g;

  }

  /**
   * Attaches coordinate axes to the node, placed at the given position. The axes
   * have a length of 1 [m].
   *
   * @param root
   */
  public void attachCoordinateAxes(Node root, Vector3f pos) {
    Arrow arrow = new Arrow(Vector3f.UNIT_X);
    arrow.setLineWidth(4); // make arrow thicker
    putShape(root, arrow, ColorRGBA.Red).setLocalTranslation(pos);

    arrow = new Arrow(Vector3f.UNIT_Y);
    arrow.setLineWidth(4); // make arrow thicker
    putShape(root, arrow, ColorRGBA.Green).setLocalTranslation(pos);

    arrow = new Arrow(Vector3f.UNIT_Z);
    arrow.setLineWidth(4); // make arrow thicker
    putShape(root, arrow, ColorRGBA.Blue).setLocalTranslation(pos);
  }

  public Geometry putShape(Node root, Mesh shape, ColorRGBA color) {
    AssetManager assMan = getAssetManager();
    if (assMan == null) {
      return null; // cannot "do anything" here
    }
    Geometry g = new Geometry("coordinate axis", shape);
    Material mat = new Material(assMan, "Common/MatDefs/Misc/Unshaded.j3md");
    mat.getAdditionalRenderState().setWireframe(true);
    mat.setColor("Color", color);
    g.setMaterial(mat);
    root.attachChild(g);
    return g;
  }

  public Material createDefaultMaterial() {
    AssetManager assMan = getAssetManager();
    if (assMan == null) {
      return null; // cannot "do anything" here
    }
    Material mat = new Material(assMan, "Common/MatDefs/Misc/Unshaded.j3md");
    mat.setColor("Color", ColorRGBA.Gray);
    return mat;
  }
}
