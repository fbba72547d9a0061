package jpl.mipl.mars.viewer.ui;

import javax.swing.JFrame;
import javax.swing.RepaintManager;

import jpl.mipl.jade.jadis.StereoJFrame;

/**
 * Because we would like to design the viewer to be able to run in both stereo
 * and non-stereo modes, this factory serves as a common place to construct
 * default frames that can be part of either mode, either stereo or standard
 * depending on what is desired. <p>
 *
 * The mode of operation is controlled by the system property
 * <code>"miv.view.mode"</code>.  This can take values <code>MODE_STEREO</code>
 * or <code>MODE_STANDARD</code>.
 *
 **/
public class FrameFactory {
    // Modes of operation:
    public static final String MODE_STEREO = "stereo";
    public static final String MODE_STANDARD = "mode_standard";
    /** Mode which emphasizes GL-style rendering mode **/
    public static final String MODE_GL = "gl";

    /** Mode which emphasizes use of hardware stereo rendering **/
    public static final String MODE_HARDWARE = "hardware";

    public static final String MODE_ANAGLYPH = "anaglyph";

    private String viewModeProperty = System.getProperty("miv.view.mode");

    private boolean isStereoEnabled;
    private static boolean isHardwareStereoForced, isHardwareStereoForcedBeenChecked=false;



    private static FrameFactory instance;
    private FrameFactory() {
        if (viewModeProperty == null) {
            viewModeProperty = MODE_STANDARD;
        }
        isStereoEnabled = viewModeProperty.equalsIgnoreCase(MODE_STEREO);
    }


    public static FrameFactory getFactory() {
        if (instance == null) {
            instance = new FrameFactory();
        }
        return instance;
    }
    /**
     * Return a JFrame or a derivative, based on the system property
     * miv.view.mode, and then configures it as needed. <p>
     *
     */
    public JFrame createFrame() {

        JFrame frame = null;
        if (isStereoEnabled) {
            frame = createStereoFrame(); 
        }else {
            frame = createStandardFrame();
        }
        if (frame == null) {
            //
            // We always default to standard frame if stereo frame fails
            // creation.
            //
            frame = createStandardFrame();
        }
        if (frame != null) {
            configure(frame);
        }
        return frame;
    }



    /**
     * Creates standard JFrame
     **/
    protected static JFrame createStandardFrame() {

        JFrame frame = new JFrame();
        return frame;
    }

    /** This checks the system properties to determine if we have been
     * asked to "force-on" use of GL-hardware-stereo capabilities.
     * 
     * This is a FORCE override, which means that the software might
     * attempt to use hardware-stereo capabilities even when it appears
     * no capabilities are available.
     **/
    public static boolean isStereoHardwareForced() {
        if (!isHardwareStereoForcedBeenChecked) {
            // We check the system property once, and only once.
            isHardwareStereoForcedBeenChecked = true;
            String val = System.getProperty("miv.hardware.mode.force");
            if (val != null) {
                isHardwareStereoForced = Boolean.parseBoolean(val);
                if (isHardwareStereoForced) {
                    System.out.println (
                    "Warning: Stereo hardware mode was forcibly enabled,\n" +
                    "despite it being supported by your system.  If you see\n" +
                    "repeated 'Error' messages with this enabled, that indicates\n"+
                    "that hardware stereo is unavailable.");
                }
            }
        }
        return isHardwareStereoForced;
    }

    /**
     * Creates a stereo-friendly Jframe.  This defaults to a method with
     * good behavior for using hardware-stereo-modes if available,
     * or "fallback" onto software-emulation stereo if not available.
     **/
    protected static JFrame createStereoFrame() {
        StereoJFrame frame = new StereoJFrame();
        int mode = getStereoMode();
        if (frame.isStereoHardwareAvailable()) {
            // Hardware stereo is available
            mode = 6;
        } else if (isStereoHardwareForced()) {
            mode = 6;
        }
 
        frame.setStereoMode(mode);

        // Turn off double buffering for this frame
        RepaintManager currentManager = RepaintManager.currentManager(frame);
        currentManager.setDoubleBufferingEnabled(false);

        return frame;
    }


    /**
     * Return the stereo mode as defined in the system property "miv.stereo.mode",
     * which would come from invoking the JRE with a specified mode via:
     * -Dmiv.stereo.mode=XXX . <p>
     *
     * The values MODE_GL and MODE_HARDWARE select the hardware stereo mode;
     * any other value, and the default, select the anaglyph mode.
     */
    protected static int getStereoMode() {
        String modeStr = System.getProperty("miv.stereo.mode",
                                                          MODE_ANAGLYPH);
        int mode;
        if (modeStr.equalsIgnoreCase(MODE_GL) || modeStr.equalsIgnoreCase(MODE_HARDWARE)) {
            mode = 6;
        }
        else {
            mode = 5; // default to anaglyph
        }
        return mode;
    }

    /**
     * Carry out any setup code that is peculiar to a particular type of
     * frame that might be needed such as setting preferences and/or
     * properties. This is the place to set properties of menus, etc. <p>
     *
     */
    protected static void configure(JFrame frame) {
    }


    /**
     * Return whether this frame factory is in stereo mode or not.
     */
    public boolean isStereoModeEnabled() {
        return isStereoEnabled;
    }




}
