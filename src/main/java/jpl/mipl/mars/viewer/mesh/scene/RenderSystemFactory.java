/*
 * Lazily creates one process-wide RenderSystem. It prefers the jME-backed system from
 * JmeRenderSystemBuilder and falls back to a NullRenderSystem when building throws or yields null.
 * getRenderSystem guards creation with a class-level lock. The chosen system's enabled flag and
 * class name are published to the application property manager under the two PROP_NAME constants.
 */
package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystemBuilder;

/**
 * Mostly has factory methods to create the RenderSystem; only static methods.
 */
public class RenderSystemFactory {

    private static RenderSystem __RS_INSTANCE=null;
    private static final boolean _RenderSystemActivated=true;

    public static final String PROP_NAME_RS_ENABLED="Prop__RenderSystem__isEnabled";
    public static final String PROP_NAME_RS_CLASSNAME="Prop__RenderSystem__classname";

    public static RenderSystem getRenderSystem(){
        // The second null check inside the lock stops two threads that both saw null from creating
        // twice. After creation the field is never null again, because a failure still installs a
        // NullRenderSystem.
        if (__RS_INSTANCE == null) {
            synchronized(RenderSystemFactory.class) {
                if (__RS_INSTANCE == null) {
                    createRenderSystem();
                }
            }
        }
        return __RS_INSTANCE;
    }

    protected static void createRenderSystem(){
        try { // to safely catch errors when creating/building/loading/etc of the real RenderSystem
            // see jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystemBuilder#getRenderSystem
            __RS_INSTANCE = JmeRenderSystemBuilder.getRenderSystem();
        } catch(Exception ex){
            ex.printStackTrace();
            System.err.println("Using default render system (which does nothing)");
            __RS_INSTANCE=null; // to make sure
        }
        // Covers both a thrown exception and a builder that returned null without throwing.
        if (__RS_INSTANCE==null){
            __RS_INSTANCE = new NullRenderSystem();
        }

        // register this fact in ApplicationPropertyManager for access
        PropertyManager propMan = ApplicationPropertyManager.get();
        // Without a property manager the publication step is skipped, but the render system is
        // still kept and returned.
        if (propMan != null){
            boolean isEnabled = __RS_INSTANCE.isEnabled();
            String rendSysClass = __RS_INSTANCE.getClass().getName();
            propMan.setProperty(PROP_NAME_RS_ENABLED, isEnabled);
            propMan.setProperty(PROP_NAME_RS_CLASSNAME, rendSysClass);
        }
    }

    public static SceneLoader getSceneLoader(){
        RenderSystem rs = getRenderSystem();
        if (rs!=null){
            return rs.getSceneLoader();
        } else {
            return null;
        }
    }


}
