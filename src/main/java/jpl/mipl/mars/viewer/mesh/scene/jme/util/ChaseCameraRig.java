package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.app.Application;
import com.jme3.asset.AssetManager;
import com.jme3.bounding.BoundingVolume;
import com.jme3.input.ChaseCamera;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;

import java.util.concurrent.Callable;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

/** ChaseCameraRig encapsulates the ChaseCamera class, so that it can be "enqueued".
 * If someone asks for the Camera to be Chased, then he/she may turn around and
 * slap an ActionListener or AnalogListener on it and be offline from the
 * editing thread (such as in an Enqueue).
 * <p>
 * This class works with a "pivot" point. It seems useful, if only because we can
 * otherwise only get at the chase camera's *pivotPoint* within an Analog
 * listener.  This class also supports keys for placing and resetting the pivotPoint.
 * 
 *
 */
public class ChaseCameraRig {
  Node pivot;
  InputManager inputManager;
  Node rootNode;
  AssetManager assMan;
  KeyInput keyInput;
  Camera camera;
  ChaseCamera chaseCamera;
  PickPivotAnalogListener pickList;
  Application jmeApplication;
  
  /** whether the pivot point should be visible  */ 
  protected boolean pivotIsVisible;
  protected Node pivotMarker;
  protected SceneUtils sceneUtils;
  protected Callable<Object> addCall, removeCall;
  protected boolean _printCameraStuff = false;
  
  /** Base speeds for translation, zoom and rotation; scaled by setInputSpeed(). */
  final float translateSpeedPrime = 2f, zoomSpeedPrime = 1f, rotateSpeedPrime = 2f;
  
  /** This multiplier controls keyboard translation of the pivot.
   * It can be set via setInputSpeed(). */
  protected float translateSpeedMultiplier = 1f;
  
  /** Creates ChaseCameraRig and initializes it.
   * @param jmeApp the application used to enqueue scene changes
   * @param camera the jME Camera to use
   * @param pivot the point (node) the camera will orbit
   */
  public ChaseCameraRig(Application jmeApp, InputManager inputManager, KeyInput keyInput, AssetManager assMan,
      Camera camera, Node rootNode, Node pivot) {
    jmeApplication = jmeApp;
    this.pivot = pivot;
    this.inputManager = inputManager;
    this.camera = camera;
    this.rootNode = rootNode;
    this.assMan = assMan;
    this.keyInput = keyInput;
    init();
  }
  protected void init() {
    initCamera();
    initListeners();
    registerInput();
    setupScene();
  }
  
  /** Set the visibility of the bullseye (visual indication of 'the pivot point').
   * 
   * @param flag whether or not the pivot point should be visible.
   */
  public void setPivotVisible(boolean flag) {
    if (flag != pivotIsVisible) {
      pivotIsVisible = flag;
      boolean addIt = pivotIsVisible;
      Callable<Object> appCall = addIt ? addCall : removeCall;
      jmeApplication.enqueue(appCall);
    }
  }
  
  /** Sets pivot location to be at the origin.     */
  public void setPivotToOrigin() {
    pivot.setLocalTranslation(Vector3f.ZERO);
  }
  
  /** is pivot point visible?
   * @return whether the pivot point is visible
   */
  public boolean isPivotVisible() {
    return pivotIsVisible;
  }
  
  
  /** Sets up the chaseCamera, using "existing" values in passed-in camera.
   * Calculates fovy from frustum bounds and uses a fixed 4:3 aspect ratio.
   * Invokes cacheInitialState() which *should* store these values in perhaps
   * x,y,z yaw,pitch... TODO.
   */
  protected void initCamera() {
    chaseCamera = new ChaseCamera(camera, pivot, inputManager);
    
    cacheInitialState();
    
    if (_printCameraStuff) {
      System.out.println("DEBUG::ChaseCameraRig: Near "+camera.getFrustumNear()+
          " Far: "+ camera.getFrustumFar());
      System.out.println("DEBUG::ChaseCameraRig: Left "+camera.getFrustumLeft()+
          " Right: "+ camera.getFrustumRight());
      System.out.println("DEBUG::ChaseCameraRig: Top  "+camera.getFrustumTop()+
          " Bottom: "+ camera.getFrustumBottom());
    }
    
    float fN = camera.getFrustumNear();
    float fF = camera.getFrustumFar();
    float fL = camera.getFrustumLeft();
    float fR = camera.getFrustumRight();
    float fT = camera.getFrustumTop();
    float fB = camera.getFrustumBottom();
    float w = fR;
    float h = fT;
    float aspect = 4f/3f;
  
    // A perspective frustum has top = near * tan(fovY / 2),
    // so reverse the fov from the top and near values:
    float magic = h/fN;
    float foyY = (FastMath.atan(magic)*2)/ FastMath.DEG_TO_RAD;
    
    if (_printCameraStuff) {
      System.out.println("DEBUG::ChaseCameraRig: Calculated fovY: "+foyY);
    }
    float newFN = .1f;
    camera.setFrustumPerspective(foyY, aspect, newFN, fF);
    
    if (_printCameraStuff) {
      System.out.println("DEBUG::ChaseCameraRig: Near "+camera.getFrustumNear()+
          " Far: "+ camera.getFrustumFar());
      System.out.println("DEBUG::ChaseCameraRig: Left "+camera.getFrustumLeft()+
          " Right: "+ camera.getFrustumRight());
      System.out.println("DEBUG::ChaseCameraRig: Top  "+camera.getFrustumTop()+
          " Bottom: "+ camera.getFrustumBottom());
    }
    
    chaseCamera.setInvertVerticalAxis(true);
    
    // TODO: tie this to modelRadius ?
    chaseCamera.setMinDistance(.1f);
    chaseCamera.setMaxDistance(80f);
    chaseCamera.setZoomSensitivity(zoomSpeedPrime);
  }
  
  /** Override me to cache the state of the camera or whatever.
   * This call completes before initCamera() is finished, so just slap it in with the rest of the camera setup.
   */
  protected void cacheInitialState() {
    
  }
  
  /** Sets up the pivot bull's eye.
   * 
   * TODO: actually this is a valid pickle too: if the AssetManager isn't readily available, perhaps we need to wait around a while for it to be avail?
   */
  protected void setupScene() {
    AssetManagerRef assManRef = new EchoAssetManagerRef(assMan);
    sceneUtils = new SceneUtils(assManRef);
    // pivot indicator
    pivotIsVisible = false;
    pivotMarker = new Node();
    pivotMarker.attachChild(sceneUtils.createWireSphere(ColorRGBA.White));
    addCall = new Callable<Object>(){
      public Object call() throws Exception {
        pivot.attachChild(pivotMarker);
        return null;
      }
    };
    removeCall = new Callable<Object>(){
      public Object call() throws Exception {
        pivot.detachChild(pivotMarker);
        return null;
      }
    };
    if (pivotIsVisible) {
      jmeApplication.enqueue(addCall);
    }
  }
  /** Creates InputListener classes.    */
  protected void initListeners() {
    
    pickList = new PickPivotAnalogListener(inputManager, camera, rootNode, pivot);
  }
  
  /** Links key inputs with Keyboard listeners
   * Interpreted as 2D navigation bindings: W or Up for forward, S or Down for backward,
   * A or Left for left, and D or Right for right. The letter Q moves up, Z moves down.
   */
  public void registerInput() {
    CameraPivotInputListener camPivotListener = new CameraPivotInputListener();
    
    inputManager.addMapping("moveForward", new KeyTrigger(KeyInput.KEY_UP),
        new KeyTrigger(KeyInput.KEY_W));
    inputManager.addMapping("moveBackward", new KeyTrigger(KeyInput.KEY_DOWN),
        new KeyTrigger(KeyInput.KEY_S));
    inputManager.addMapping("moveRight", new KeyTrigger(KeyInput.KEY_RIGHT),
        new KeyTrigger(KeyInput.KEY_D));
    inputManager.addMapping("moveLeft", new KeyTrigger(KeyInput.KEY_LEFT),
        new KeyTrigger(KeyInput.KEY_A));
    inputManager.addMapping("moveUp", new KeyTrigger(KeyInput.KEY_Q));
    inputManager.addMapping("moveDown", new KeyTrigger(KeyInput.KEY_Z));
    
    inputManager.addMapping("displayPosition",  new KeyTrigger(KeyInput.KEY_P));
    
    inputManager.addListener(camPivotListener, new String[] { "moveForward",
        "moveBackward", "moveRight", "moveLeft", "moveDown", "moveUp",
        "resetCamera"});
    inputManager.addListener(camPivotListener, new String[] {"displayPosition"});
    
    // picking pivotPoint
    inputManager.addMapping("setPivotPoint", new KeyTrigger(KeyInput.KEY_F));
    inputManager.addMapping("resetPivotPoint", new KeyTrigger(KeyInput.KEY_O));
    inputManager.addListener(pickList, new String[] {"setPivotPoint", "resetPivotPoint"});
    
  }
  
  class CameraPivotInputListener implements AnalogListener, ActionListener {
    @Override
    public void onAnalog(String name, float value, float tpf) {
      // TODO: access Camera Up/Left?  Camera Up > globe N?
      if (name.startsWith("move")) {
        tpf = 0.05f; // fixed step instead of the frame time
        float scale = translateSpeedMultiplier;
        float motion = tpf*scale;
        Vector3f toMove = null;
        float x = 0f, y = 0f, z = 0f;
        // Moves are given in camera space and rotated into world space below.
        
        Vector3f direction = camera.getDirection();
        Vector3f left = camera.getLeft();
        direction.normalize();
        Quaternion quat = camera.getRotation();
        if (name.equals("moveForward")) {
          toMove = new Vector3f(0,0,motion);
        }
        if (name.equals("moveBackward")) {
          toMove = new Vector3f(0,0,-motion);
        }
        if (name.equals("moveRight")) {
          toMove = new Vector3f(-motion,0,0);
        }
        if (name.equals("moveLeft")) {
          toMove = new Vector3f(motion,0,0);
        }
        if (name.equals("moveUp")) {
          toMove = new Vector3f(0,motion,0);
        }
        if (name.equals("moveDown")) {
          toMove = new Vector3f(0,-motion,0);
        }
        if (toMove != null) {
          // use the camera rotation (quaternion) to apply the motion vector:
          Vector3f rotToMove = quat.mult(toMove);
          pivot.move(rotToMove);
        }
      }
    }
    @Override
    public void onAction(String name, boolean isPressed, float tpf) {
      // TODO: (Keyboard) move the camera rig in principal directions
    }
  }
  
  /** Moves the pivot to the center of the volume.
   * NOTE: this is not thread safe, as it can only access Application thread.
   * @param volume the volume to center on
   */
  public void viewVolume(BoundingVolume volume) {
    if (volume != null) {
      Vector3f center = volume.getCenter();
      if (center != null) {
        pivot.setLocalTranslation(volume.getCenter());
      }
    }
  }
  
  /** Get the chasecamera. Sometimes we need this for place and orient
   * 
   * @return the chase camera
   */
  public ChaseCamera getChaseCamera() {
    return chaseCamera;
  }
  
  /** Return the Camera attached to the ChaseCamera: jME may replace it!
   * @return the camera
   */
  public Camera getCamera() {
    return camera;
  }
  
  /** 
   * Set the "input speed" of translation, zoom and rotation to a value between
   *        0 and 1, exclusive.
   *        
   * @param ratio the speed ratio
   */
  public void setInputSpeed(float ratio) {    
    float ratioFactor = ratio * ratio * ratio; // cube it!

    translateSpeedMultiplier = ratioFactor*translateSpeedPrime;
    chaseCamera.setZoomSensitivity(ratioFactor*zoomSpeedPrime);
    chaseCamera.setRotationSensitivity(ratioFactor*rotateSpeedPrime);
  }
}
