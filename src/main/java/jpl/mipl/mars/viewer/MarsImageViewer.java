package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jpl.mipl.mars.viewer.api.Configuration;
import jpl.mipl.mars.viewer.logging.LogManager;
import jpl.mipl.mars.viewer.ui.FrameFactory;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.util.FramePreferences;

/**
 * Starts the Mars Image Viewer (MIV): sets the look and feel, starts the
 * error log, and opens the frame (a stereo frame when miv.view.mode=stereo)
 * holding a MarsImageViewPanel with its menu bar.
 * <p>
 * Usage: <code>MarsImageViewer [-lf|-lnf &lt;lookAndFeel&gt;] [&lt;root&gt; [&lt;finderType&gt;]]</code>
 * <p>
 * Without arguments, the settings miv.initial.root and miv.initial.type
 * give the root and finder type; without those, the file finder chooser
 * opens.  miv.ui.lnf sets the look and feel (a class name, the name of an
 * installed look and feel, "system" or "cross"), which -lf/-lnf override.
 * With miv.disable.prefs=true, no saved preferences are read or written.
 */
public class MarsImageViewer {

    public static final String TITLE = "Mars Image Viewer";

    protected static final String USAGE =
        "Usage:\n" +
        "   java jpl.mipl.mars.viewer.MarsImageViewer [-lf|-lnf <lookAndFeel>] [<root> [<finderType>]]\n\n" +
        "   <root>        - root location of the file finder\n" +
        "   <finderType>  - type of the file finder (e.g. MSL_FLAT)\n" +
        "   <lookAndFeel> - look and feel class or name, 'system' or 'cross'\n";

    public static void main(String[] args) {
        String lnf = System.getProperty(Configuration.LOOK_AND_FEEL);
        List<String> params = new ArrayList<String>();

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("-lf") || arg.equals("-lnf")) {
                if (i + 1 == args.length) {
                    System.err.println("MarsImageViewer: missing value of " + arg + "\n\n" + USAGE);
                    System.exit(1);
                }
                lnf = args[++i];
            } else if (arg.equals("-h") || arg.equals("-help") || arg.equals("--help")) {
                System.out.println(USAGE);
                return;
            } else {
                params.add(arg);
            }
        }
        if (params.size() > 2) {
            System.err.println("MarsImageViewer: too many arguments.\n\n" + USAGE);
            System.exit(1);
        }

        final String root = params.size() > 0 ? params.get(0)
                : System.getProperty(Configuration.INITIAL_ROOT);
        final String type = params.size() > 1 ? params.get(1)
                : params.isEmpty() ? System.getProperty(Configuration.INITIAL_TYPE) : null;
        final String lookAndFeel = lnf;
        final boolean usePrefs = !Boolean.parseBoolean(
                System.getProperty(Configuration.PREFERENCES_DISABLED));

        if (!usePrefs)
            disablePreferences();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                start(root, type, lookAndFeel, usePrefs);
            }
        });
    }

    /**
     * Creates and shows the frame and the viewer panel.
     */
    protected static void start(String root, String type, String lookAndFeel, boolean usePrefs) {
        setLookAndFeel(lookAndFeel);
        LogManager.initialize();

        final JFrame frame = FrameFactory.getFactory().createFrame();
        frame.setTitle(TITLE);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        MarsImageViewPanel panel;
        if (root == null || root.length() == 0)
            panel = new MarsImageViewPanel();
        else if (type == null || type.length() == 0)
            panel = new MarsImageViewPanel(root);
        else
            panel = new MarsImageViewPanel(root, type);

        frame.getContentPane().add(panel, BorderLayout.CENTER);
        GuiUtils.setWindowIcon(frame);
        frame.pack();
        frame.setSize(1200, 900);

        if (usePrefs) {
            final String packageName = MarsImageViewer.class.getPackage().getName();
            FramePreferences.applyPreferences(packageName, frame);
            frame.addComponentListener(new ComponentAdapter() {
                public void componentMoved(ComponentEvent e) {
                    FramePreferences.savePreferences(packageName, frame);
                }

                public void componentResized(ComponentEvent e) {
                    FramePreferences.savePreferences(packageName, frame);
                }
            });
        }
        frame.setVisible(true);
    }

    /**
     * Sets the look and feel: a class name, the name of an installed look
     * and feel, "cross", or (default) "system".
     */
    protected static void setLookAndFeel(String lookAndFeel) {
        String className = UIManager.getSystemLookAndFeelClassName();
        if (lookAndFeel != null && !lookAndFeel.equalsIgnoreCase("system")) {
            className = lookAndFeel;
            if (lookAndFeel.equalsIgnoreCase("cross"))
                className = UIManager.getCrossPlatformLookAndFeelClassName();
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if (info.getName().equalsIgnoreCase(lookAndFeel))
                    className = info.getClassName();
            }
        }
        try {
            UIManager.setLookAndFeel(className);
        } catch (Exception ex) {
            System.err.println("MarsImageViewer: cannot set look and feel " + className +
                               ": " + ex);
        }
    }

    /**
     * Keeps the saved preferences out of this session: nothing is written
     * (miv.prefs.off) and the preference store is an empty temporary one.
     */
    protected static void disablePreferences() {
        System.setProperty(Configuration.PREFERENCES_MODE_OFF, "true");
        try {
            System.setProperty("java.util.prefs.userRoot",
                    Files.createTempDirectory("miv-prefs").toString());
        } catch (Exception ex) {
            System.err.println("MarsImageViewer: cannot create a temporary preference store: " + ex);
        }
    }
}
