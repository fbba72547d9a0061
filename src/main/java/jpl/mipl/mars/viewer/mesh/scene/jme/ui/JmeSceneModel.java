package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * JmeSceneModel stores simple persistant properties for the indiviudal 3D jME
 * scene displays.
 *
 *
 */
public class JmeSceneModel extends PropertyManagerImpl {

    List<EventListener> eventListeners;

    /**
     * Creates a new instance of JmeSceneModel and initializes the default
     * settings.
     */
    public JmeSceneModel() {
        super();
        init();
    }

    protected void init() {
        eventListeners = new Vector<EventListener>();
        initState();
    }

    /**
     * Initializes the default settings for this model.
     */
    protected void initState() {
        setDefaults();
        checkSystemPropertyOverrides();
    }

    /**
     * Initializes the registry with the default values.
     */
    protected void setDefaults() {
        _optionsMap.put("jme_scene_prop_origin_axis_enabled", Boolean.FALSE);
        _optionsMap.put("jme_scene_prop_camera_pivot_displayed", Boolean.FALSE);
        _optionsMap.put("jme_scene_wireframe_enabled", Boolean.FALSE);
        _optionsMap.put("jme_scene_speed_value", new Integer(SPEED_MED));
        _optionsMap.put("jme_scene_reset_cam_when_new_model", Boolean.FALSE);
    }

    public void addEventListener(EventListener l) {
        synchronized (eventListeners) {
            if (eventListeners.contains(l) == false) {
                eventListeners.add(l);
            }
        }
    }

    public void removeEventListener(EventListener l) {
        synchronized (eventListeners) {
            if (eventListeners.contains(l)) {
                eventListeners.remove(l);
            }//end if list contains
        }
    }

    /**
     * Sends the specified event to all registered listeners.
     *
     * @param event Event
     */
    protected void fireEvent(Event event) {
        synchronized (eventListeners) {
            Iterator<EventListener> it = eventListeners.iterator();
            while (it.hasNext()) {
                EventListener curListen = it.next();
                curListen.onEvent(event);
            }//end loop listeners
        }//end synch
    }

    /**
     *
     * @return boolean flag indicating the current setting for display the
     * origin axis
     */
    public boolean isOriginAxisDisplayEnabled() {
        return getBooleanProperty("jme_scene_prop_origin_axis_enabled");
    }

    /**
     *
     * @param flag boolean flag which when <code>true</code> indicates that the
     * origin axis will be displayed.
     */
    public void setOriginAxisDisplayEnabled(boolean flag) {
        setProperty("jme_scene_prop_origin_axis_enabled", flag);
    }

    /**
     *
     * @return boolean flag indicating the current setting for displaying the
     * camera's pivot.
     */
    public boolean isCameraPivotDisplayEnabled() {
        return getBooleanProperty("jme_scene_prop_camera_pivot_displayed");
    }

    /**
     *
     * @param flag boolean flag which when <code>true</code> indicates that the
     * camera's pivot will be displayed.
     */
    public void setCameraPivotDisplayEnabled(boolean flag) {
        setProperty("jme_scene_prop_camera_pivot_displayed", flag);
    }

    /**
     *
     * @return boolean flag indicating the current setting of wireframe display.
     */
    public boolean isWireFrameModeEnabled() {
        return getBooleanProperty("jme_scene_wireframe_enabled");
    }

    /**
     *
     * @param flag boolean flag which when <code>true</code> indicates that the
     * display should be rendered in wireframe mode.
     */
    public void setWireFrameModeEnabled(boolean flag) {
        setProperty("jme_scene_wireframe_enabled", flag);
    }

    /**
     * The slow speed value.
     */
    public static final int SPEED_MIN = 1;

    /**
     * The medium speed value.
     */
    public static final int SPEED_MED = 2;

    /**
     * The maximum speed value.
     */
    public static final int SPEED_MAX = 3;

    /**
     * Sets the speed value used to map the mouse controls to the camera
     * movement.
     *
     * @param speed float The speed ratio
     */
    public void setInputSpeed(float speed) {
        setProperty("jme_scene_speed_value", speed);
    }

    /**
     *
     * @return float the current speed ratio
     */
    public float getInputSpeedRatio() {
        return getFloatProperty("jme_scene_speed_value");
    }

    public void requestCameraReset(){
        Event event = new Event("jme_scene_event_reset_camera");
        fireEvent(event);
    }

    public void requestCameraCentroid(){
        Event event = new Event("jme_scene_event_camera_view_all");
        fireEvent(event);
    }

    public int getSpeedMinimum(){
        return SPEED_MIN;
    }

    public int getSpeedMaximum(){
        return SPEED_MAX;
    }

    public int getSpeedMedium(){
        return SPEED_MED;
    }

    public boolean isResetCamWhenNewDataEnabled(){
        return getBooleanProperty("jme_scene_reset_cam_when_new_model");
    }

    public void setResetCamWhenNewDataEnabled(boolean flag){
        setProperty("jme_scene_reset_cam_when_new_model", flag);
    }
}
