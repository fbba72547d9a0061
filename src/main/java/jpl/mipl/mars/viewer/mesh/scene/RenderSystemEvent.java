/*
 * Carries one render-system notification: an integer type, matched against the EVENT_ constants,
 * and optionally the MeshReference the event concerns.
 */
package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.mesh.api.MeshReference;

public class RenderSystemEvent {
    public static final int EVENT_UNDEFINED = 0;
    public static final int EVENT_MESH_DONE = 1;
    public static final int EVENT_MESH_ERROR = 2;
    public static final int EVENT_MESH_CANCELLED = 3;

    protected int eventMode;
    protected MeshReference meshRef;

    /**
     * Leaves eventMode at 0, which equals EVENT_UNDEFINED, and meshRef null.
     */
    public RenderSystemEvent(){
    }

    public RenderSystemEvent(int mode){
        this.eventMode = mode;
    }

    public RenderSystemEvent(int mode, MeshReference ref){
        this.eventMode = mode;
        this.meshRef = ref;
    }

    public int getEventType(){
        return eventMode;
    }

    public MeshReference getReference(){
        return meshRef;
    }

}
