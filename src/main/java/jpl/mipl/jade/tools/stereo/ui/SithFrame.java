package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.tools.stereo.api.ApplicationModel;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.MarsImageViewer;

public class SithFrame {

    String title = "StereoViewer";
    MainPanel panel = null;
    StereoJFrame frame = null;
    ApplicationModel appModel = null;

    public SithFrame() {
        init();
    }

    protected void init() {
        // Create the Sith Application Model and Frame.
        appModel = new ApplicationModel();
        frame = createFrame();

        // Put the frame into the Sith Application Model.
        appModel.setProperty("application_main_frame", frame);

        // Set the Icon for the frame.
        URL iconURL = MarsImageViewer.class.getResource("/jpl/mipl/jade/tools/stereo/resources/sith_logo_sm.png");
        if (iconURL != null) {
            ImageIcon icon = new ImageIcon(iconURL);
            if (icon != null) {
                frame.setIconImage(icon.getImage());
            }
        }

        // Create MainPanel, give the Sith Application Model to it, 
        // and put the MainPanel inside the frame.
        panel = new MainPanel(appModel);
        frame.getContentPane().add(panel, BorderLayout.CENTER);
    }

    /**
     * Creates the JFrame that will contain SITH.
     * 
     * @return the stereo frame, with its stereo mode set
     */
    protected StereoJFrame createFrame() {
        StereoJFrame frame = new StereoJFrame("SITH Viewer v. 1.0.9");
        RepaintManager currentManager = RepaintManager.currentManager(frame);
        currentManager.setDoubleBufferingEnabled(false);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        StereoState stereoModel = (StereoState)appModel.getProperty("stereo_ui_model");
        // 4: no mode requested, 5: anaglyph, 6: hardware stereo
        int stereoMode = 6;
        int stereoModeFromSys = getStereoModeFromSystem();
        if (stereoModeFromSys != 4) {
            stereoMode = stereoModeFromSys;
        }
        if (stereoMode == 6 && 
                frame.isStereoHardwareAvailable() == false) {
            stereoMode = 5;
        }
        if (stereoMode != stereoModel.getStereoMode()) {
            stereoModel.setStereoMode(stereoMode);
        }
        frame.setStereoMode(stereoMode);
        return frame;
    }

    public ApplicationModel getApplicationModel() {
        return appModel;
    }

    public StereoJFrame getApplicationFrame() {
        return frame;
    }

    /**
     * Wakes up the File Selector on the MainPanel.
     */
    public void requestFileSelector() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                panel.showFileSelector();
            }
        });
    }

    protected int getStereoModeFromSystem() {
        int mode = 4;
        String value = System.getProperty("sith.stereo.mode");
        if (value != null) {
            if (value.equalsIgnoreCase("hardware") || value.equalsIgnoreCase("gl")) {
                mode = 6;
            } else if (value.equalsIgnoreCase("anaglyph")) {
                mode = 5;
            }
        }
        return mode;
    }

}
