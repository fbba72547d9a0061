package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.input.InputManager;
import com.jme3.input.controls.ActionListener;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;

/** Moves the camera's pivot: "setPivotPoint" puts it where the ray from the
 * camera through the cursor first meets the scene, "resetPivotPoint" puts it
 * back at the origin.
 */
public class PickPivotAnalogListener implements ActionListener {
  protected InputManager inputManager;
  protected Camera camera;
  protected Node rootNode;
  protected Node pivot;

  public PickPivotAnalogListener(InputManager inputManager, Camera camera, Node rootNode, Node pivot) {
    this.inputManager = inputManager;
    this.camera = camera;
    this.rootNode = rootNode;
    this.pivot = pivot;
  }

  @Override
  public void onAction(String name, boolean isPressed, float tpf) {
    if (isPressed) {
      return;  // act once, on release
    }
    if (name.equals("resetPivotPoint")) {
      pivot.setLocalTranslation(Vector3f.ZERO);
    } else if (name.equals("setPivotPoint")) {
      Vector2f cursor = inputManager.getCursorPosition();
      Vector3f near = camera.getWorldCoordinates(cursor, 0f);
      Vector3f far = camera.getWorldCoordinates(cursor, 1f);
      Ray ray = new Ray(near, far.subtractLocal(near).normalizeLocal());
      CollisionResults results = new CollisionResults();
      rootNode.collideWith(ray, results);
      for (CollisionResult result : results) {
        // the pivot's own marker hangs under the root too: skip it
        if (!result.getGeometry().hasAncestor(pivot)) {
          pivot.setLocalTranslation(result.getContactPoint());
          break;
        }
      }
    }
  }
}
