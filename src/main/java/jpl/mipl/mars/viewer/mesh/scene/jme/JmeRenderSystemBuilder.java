/*
 * Builds the single jME-backed JmeRenderSystem. getRenderSystem lazily calls build under a class
 * lock, and build asks getApplication for a MivSimpleApplication and wraps it. The application is
 * instantiated by reflection from a class name, then started either as a jME canvas or inside an
 * AWT panel context, depending on that name. Failures print a stack trace and give null, which
 * callers treat as no render system. Two system properties change behavior: one keeps jME logging,
 * and one forces an OpenGL 1 renderer on the canvas path.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.app.Application;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeCanvasContext;
import com.jme3.system.JmeContext;
import com.jme3.system.awt.AwtPanel;
import com.jme3.system.awt.AwtPanelsContext;
import com.jme3.system.awt.PaintMode;

import java.awt.Canvas;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.mesh.scene.jme.app.MivSimpleApplication;
import jpl.mipl.mars.viewer.mesh.scene.jme.exten.AwtPanelsContextTheSequel;

public class JmeRenderSystemBuilder {

    public static final String DEFAULT_APP_CLASSNAME ="jpl.mipl.mars.viewer.mesh.scene.jme.app.MivMeshAppV1";

    /**
     * Cached result of build. If building failed it stays null, so the next getRenderSystem call
     * tries again.
     */
    static JmeRenderSystem _INSTANCE;

    /**
     * To cleanly disable certain logging messages, call this prior to other stuff.
     */
    protected static void checkSettings(){

        String propName="miv.mesh.jme.logging.debug";
        String propVal = System.getProperty(propName);
        // Unless the property parses as true, the root java.util.logging logger is raised to
        // SEVERE, which hides info and warning output process-wide.
        if (propVal == null || !Boolean.parseBoolean(propVal)) {
            Logger.getLogger("").setLevel(Level.SEVERE);
        }
    }

    public static JmeRenderSystem getRenderSystem(){

        if (_INSTANCE == null){
            synchronized(JmeRenderSystemBuilder.class){
                // Runs before build, so jME start-up messages are already filtered.
                checkSettings();
                if (_INSTANCE == null) {
                    try {
                        _INSTANCE = build();
                    } catch (Exception ex) {
                        // Exceptions from build stop here, including the missing-context
                        // RuntimeException from createCanvasAwtPanel. _INSTANCE remains null, so a
                        // later call retries.
                        ex.printStackTrace();
                        _INSTANCE = null;
                    }
                }
            }
        }
        return _INSTANCE;
    }

    protected static JmeRenderSystem build(){
        JmeRenderSystem rs = null;
        MivSimpleApplication app = getApplication();
        // A null application (class not found, not instantiable, or not a MivSimpleApplication)
        // makes build return null instead of throwing.
        if (app!=null){
            rs = new JmeRenderSystem(app);
        }

        return rs;
    }

    protected static MivSimpleApplication getApplication(){
        String appClassname = getAppClassname();
        MivSimpleApplication app=null;

        // Only this exact class name takes the canvas path. Any other name, including the one
        // getAppClassname returns, goes through createCanvasAwtPanel.
        if ("jpl.mipl.mars.viewer.mesh.scene.jme.app.MivMeshAppJmeV1".equals(appClassname)) {
            app = createCanvasJme(appClassname);
        } else {
            app = createCanvasAwtPanel(appClassname);
        }

        return app;
    }

    /**
     * Get the Application classname to use
     * @return the fully qualified Application classname
     */
    protected static String getAppClassname(){
        return "jpl.mipl.mars.viewer.mesh.scene.jme.app.MivMeshAppV1";
    }

    /**
     * Instantiates appClass through its no-argument constructor and returns it only if it is a
     * MivSimpleApplication. Class-loading and instantiation failures print a stack trace and give
     * null.
     */
    public static MivSimpleApplication loadFromClassname(String appClass){
        Application app=null;
        try {
            Class<? extends Application> clazz = (Class<? extends Application>)Class.forName(appClass);
            app = clazz.newInstance();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }

        if (app == null){
            return null;
        }

        if (app instanceof MivSimpleApplication){
            return (MivSimpleApplication)app;
        } else {
            return null;
        }
    }

    public static MivSimpleApplication createCanvasJme(String appClass){
        MivSimpleApplication app = loadFromClassname(appClass);
        if (app ==null) {
            return null;
        }

        // Settings start from loaded defaults. The 640 by 320 size set here is also applied to the
        // AWT canvas after initialization.
        AppSettings settings = new AppSettings(true);
        settings.setGammaCorrection(false); // jME 3.6 defaults it on: textures would draw darker
        settings.setWidth(640);
        settings.setHeight(320);

        String propCheck="miv.mesh.opengl1.force";
        String propCheckVal = System.getProperty(propCheck);
        // Boolean.parseBoolean accepts only "true", ignoring case, so any other value or an unset
        // property keeps the default renderer.
        if (propCheckVal != null && Boolean.parseBoolean(propCheckVal) ){
            settings.setRenderer("LWJGL-OPENGL1");
        }

        // Keeps the update loop running when the embedding window loses focus.
        app.setPauseOnLostFocus(false);

        app.setSettings(settings);

        // createCanvas, startCanvas and initialize run in this order. Only afterwards is the
        // context cast to JmeCanvasContext to reach its Canvas.
        app.createCanvas(); // create canvas but don't start it yet

        app.startCanvas(); // starts the canvas rendering

        // initializes input, and creates a viewPort to render into, et al
        app.initialize();

        JmeCanvasContext context = (JmeCanvasContext) app.getContext();
        Canvas canvas = context.getCanvas();
        // brings the center of the app to the center of the stored view component
        canvas.setSize(settings.getWidth(), settings.getHeight());

        return app;
    }

    /**
     * Creates the AWT panel UI object.
     * @return the started application, or null if it could not be loaded
     */
    public static MivSimpleApplication createCanvasAwtPanel(String appClass){
        MivSimpleApplication app = loadFromClassname(appClass);
        if (app ==null) {
            return null;
        }

        AppSettings settings = new AppSettings(true);
        settings.setGammaCorrection(false); // jME 3.6 defaults it on: textures would draw darker

        // Routes context creation to AwtPanelsContextTheSequel. The Runnable below casts the
        // context to AwtPanelsContext, so this class must be one.
        settings.setCustomRenderer(AwtPanelsContextTheSequel.class);
        settings.setFrameRate(60);

        app.setPauseOnLostFocus(false);
        app.setSettings(settings);
        app.setShowSettings(false);
        // If start leaves no context, the check below throws. getRenderSystem catches that and
        // turns it into a null instance.
        app.start();

        JmeContext jmeContext = app.getContext();
        if (jmeContext == null){
            throw new RuntimeException("JME app initialization failed, no context available");
        }

        // Panel creation is deferred to the Swing event thread, so the returned application has no
        // view component until this Runnable runs. The Runnable also makes the panel the input
        // source and the application the system listener.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                final JmeContext jmeContext = app.getContext();
                AwtPanelsContext awtCtxt = (AwtPanelsContext)jmeContext;
                AwtPanel awtPanel = awtCtxt.createPanel(PaintMode.Accelerated);
                awtCtxt.setInputSource(awtPanel);
                awtCtxt.setSystemListener(app);
                app.setViewComponent(awtPanel);
            }
        });

        return app;
    }

}
