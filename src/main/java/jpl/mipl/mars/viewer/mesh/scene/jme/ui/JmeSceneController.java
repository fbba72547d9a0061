/*
 * Connects a JmeSceneModel to the running jME application. At construction it fetches the
 * application from the render system and registers one event listener and one property-change
 * listener on the model. Property changes for pivot visibility, origin axis, wireframe and input
 * speed are applied straight to the camera rig or scene on the thread that fires them. Reset and
 * view-all events are instead wrapped in Callables and passed to the application's enqueue through
 * runInApp, which drops them when no application is held. The jME scene is looked up lazily and
 * cached once found.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

import com.jme3.bounding.BoundingVolume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Callable;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystemScene;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystemScene;
import jpl.mipl.mars.viewer.mesh.scene.jme.app.MivSimpleApplication;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.ChaseCameraRig;

/**
 * JmeSceneController conducts the connections between the JmeSceneModel and the
 * corresponding jMonkey3 engine instances for display preferences of the 3D
 * scene. Changes are implemented as Callables that are enqueued to the
 * application for execution.
 *
 *
 */
public class JmeSceneController {

    protected JmeSceneModel model;
    protected JmeRenderSystem renderSystem;
    /**
     * Starts null and is filled by getScene the first time the render system returns a jME scene.
     */
    protected JmeRenderSystemScene renderScene;
    protected MivSimpleApplication app;
    protected EventListenerImpl eventListener;
    protected PropertyChangeListenerImpl propListener;

    /**
     * Creates a new instance of JmeSceneController associated with a provided
     * JmeSceneModel and the JmeRenderSystem system for the 3D scene.
     *
     * @param model SceneModel the model containing scene parameters
     * @param renderSystem JmeRenderSystem the scene and rendering system for the
     * 3D scene
     */
    public JmeSceneController(JmeSceneModel model, JmeRenderSystem renderSystem) {
        // Both fields must be set before init, which reads renderSystem and registers on model.
        this.model = model;
        this.renderSystem = renderSystem;
        init();
    }

    protected void init() {
        // Captured once; later calls use this application and never ask the render system again.
        app = renderSystem.getApplication();
        initListeners();
    }

    /**
     * If the render system has no scene yet, or a non-jME one, this returns null and retries on
     * the next call; once cached, the scene is never looked up again.
     */
    protected JmeRenderSystemScene getScene() {
        if (renderScene == null) {
            RenderSystemScene genericScene = renderSystem.getScene();
            if (genericScene instanceof JmeRenderSystemScene) {
                renderScene = (JmeRenderSystemScene) renderSystem.getScene();
            }
        }
        return renderScene;
    }

    protected void initListeners() {
        eventListener = new EventListenerImpl();
        propListener = new PropertyChangeListenerImpl();
        model.addEventListener(eventListener);
        model.addPropertyChangeListener(propListener);
    }

    protected void resetCamera() {
        // The rig is fetched on the calling thread and captured for the Callable; if none exists,
        // nothing is enqueued.
        final ChaseCameraRig camRig = app.getCameraRig();
        if (camRig != null) {
            java.util.concurrent.Callable appCall = new java.util.concurrent.Callable() {
                public java.lang.Object call() throws java.lang.Exception {
                    camRig.setPivotToOrigin();
                    return null;
                }
            };
            runInApp(appCall);
        }
    }

    protected void viewCameraAll() {
        // Both the scene and the rig must exist before anything is enqueued; otherwise the request
        // is silently dropped.
        final JmeRenderSystemScene scene = getScene();
        if (scene == null) {
            return;
        }
        final ChaseCameraRig camRig = app.getCameraRig();
        if (camRig == null){
            return;
        }
        java.util.concurrent.Callable appCall = new java.util.concurrent.Callable() {
            public java.lang.Object call() throws java.lang.Exception {
                // The bounding volume is read when the Callable runs, so it reflects the scene at
                // execution time, not at request time.
                BoundingVolume volume = scene.getBoundingVolume();
                // An empty or unbounded scene gives no volume, and the camera is left where it is.
                if (volume == null) {
                    return null;
                }
                camRig.viewVolume(volume);
                return null;
            }
        };
        runInApp(appCall);
    }

    /**
     * Each property name must match the string the model fires; unknown names are ignored. Boolean
     * and Float new values are cast and unboxed, so a null or wrongly typed value throws.
     */
    class PropertyChangeListenerImpl implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            if (propName.equals("jme_scene_prop_camera_pivot_displayed")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                ChaseCameraRig camRig = app.getCameraRig();
                if (camRig != null) {
                    camRig.setPivotVisible(flag);
                }
            }
            else if (propName.equals("jme_scene_prop_origin_axis_enabled")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                // Unlike the other branches, this asks the render system directly instead of going
                // through the getScene cache.
                RenderSystemScene scene = renderSystem.getScene();
                if (scene instanceof JmeRenderSystemScene) {
                    ((JmeRenderSystemScene) scene).setAxisVisible(flag);
                }
            }
            else if (propName.equals("jme_scene_wireframe_enabled")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                JmeRenderSystemScene scene = getScene();
                if (scene != null) {
                    scene.setWireframeModeEnabled(flag);
                }
            }
            else if (propName.equals("jme_scene_speed_value")) {
                // Speed arrives as a Float, matching the ratio the control panel passes to
                // setInputSpeed.
                float value = ((Float) pce.getNewValue()).floatValue();
                ChaseCameraRig camRig = app.getCameraRig();
                if (camRig != null) {
                    camRig.setInputSpeed(value);
                }
            }
        }
    }

    /**
     * Dispatches model events by id to the camera methods; any other id is ignored.
     */
    class EventListenerImpl implements EventListener {

        public void onEvent(Event event) {
            String eventId = event.getId();
            if (eventId.equals("jme_scene_event_reset_camera")) {
                resetCamera();
            } else if (eventId.equals("jme_scene_event_camera_view_all")) {
                viewCameraAll();
            }
        }
    }

    /**
     * Enqueuing hands the Callable to the application, so reset and view-all are run by the
     * application rather than on the thread that raised the event.
     */
    protected void runInApp(Callable callable) {
        if (app != null) {
            app.enqueue(callable);
        }
    }
}
