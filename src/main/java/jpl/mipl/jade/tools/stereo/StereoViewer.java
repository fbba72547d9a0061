/*
 * Starts the stereo viewer from the command line. main picks a constructor by argument count, and
 * each constructor then calls init, run and a final step in that order. init builds the SithFrame,
 * and run sizes it, applies saved window preferences and shows it. The final step either opens the
 * file selector or queues a check-and-load of the given paths on the Swing event thread. run and
 * the later steps all read sithFrame, so init must come first.
 */
package jpl.mipl.jade.tools.stereo;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.tools.stereo.api.ApplicationModel;
import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.tools.stereo.ui.SithFrame;
import jpl.mipl.mars.viewer.util.FramePreferences;

public class StereoViewer {

    String title = "StereoViewer";
    protected String left, right, disparity;
    protected boolean isRelative;
    /**
     * Set only by init; it stays null until init has run, and every other instance method
     * dereferences it.
     */
    SithFrame sithFrame;

    /**
     * Used when no paths are given: shows the frame first, then asks it for its file selector.
     */
    public StereoViewer() {
        init();
        run();
        showFileSelectorLater();
    }

    /**
     *
     * @param leftImage left image filename
     * @param rightImage right image filename
     */
    public StereoViewer(String leftImage, String rightImage) {
        // No disparity image and relative mode off.
        this(leftImage, rightImage, null, false);
    }

    /**
     *
     * @param leftImage String file path (see api) to source left product label
     * @param rightImage String file path (see api) to source right product label
     * @param disparityImage String file path (see api) to source disparity product label
     */
    public StereoViewer(String leftImage, String rightImage,
            String disparityImage) {
        this(leftImage, rightImage, disparityImage, false);
    }

    /**
     *
     * @param leftImage String file path (see api) to source left product label
     * @param rightImage String file path (see api) to source right product label
     * @param disparityImage String file path (see api) to source disparity product label
     * @param isRelative indicates if the disparity is considered relative. (See API)
     */
    public StereoViewer(final String leftImage, final String rightImage,
            final String disparityImage, final boolean isRelative) {
        // Same order as the no-argument constructor, except that the last step loads the given
        // images instead of opening the file selector.
        init();
        run();
        openInitialImagesLater(leftImage, rightImage, disparityImage, isRelative);
    }

    protected void openInitialImagesLater(final String leftImage, final String rightImage,
            final String disparityImage, final boolean isRelative) {
        // Queued with invokeLater, so the readability checks and model update run on the event
        // thread after the constructor returns and the frame is visible.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                File left = new File(leftImage);
                File right = new File(rightImage);
                File disp;
                // A null disparity path means no disparity file, so only the left and right files
                // are checked.
                if (disparityImage != null) {
                    disp = new File(disparityImage);
                } else {
                    disp = null;
                }
                String errMsg = null;
                // Each failed check overwrites errMsg, so the last failure wins: if both left and
                // right are unreadable, only the right-image message is shown.
                if (!left.canRead()) {
                    errMsg = "Cannot read left image, aborting initial load";
                }
                if (!right.canRead()) {
                    errMsg = "Cannot read right image, aborting initial load";
                }
                if (disp != null && !disp.canRead()) {
                    errMsg = "Cannot read disparity image, aborting initial load";
                }
                // Any failure shows a dialog over the application frame and loads nothing into the
                // model.
                if (errMsg != null) {
                    JOptionPane.showMessageDialog(sithFrame.getApplicationFrame(),
                            errMsg, "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Paths are made absolute here, so the triple does not depend on the working
                // directory; the disparity entry stays null when absent.
                ImageTriple triple =
                        new ImageTriple(left.getAbsolutePath(), right.getAbsolutePath(), disp == null ? null : disp.getAbsolutePath(), isRelative);
                ApplicationModel model = sithFrame.getApplicationModel();
                model.setImageTriple(triple);
            }
        });
    }

    protected void showFileSelectorLater() {
        sithFrame.requestFileSelector();
    }

    protected void init() {
        sithFrame = new SithFrame();
    }

    protected void handlePreferences() {
        // The runtime class's package name is the preferences key, so a subclass in another
        // package stores and restores its own window settings.
        String packageName = this.getClass().getPackage().getName();
        final JFrame myFrame = sithFrame.getApplicationFrame();
        FramePreferences.applyPreferences(packageName, myFrame);
        myFrame.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentMoved(ComponentEvent e) {
                if (e.getComponent() == myFrame) {
                }
                // Each move or resize event writes the frame's current settings back under the
                // same key.
                FramePreferences.savePreferences(packageName, myFrame);
            }

            @Override
            public void componentResized(ComponentEvent e) {

                if (e.getComponent() == myFrame) {
                }
                FramePreferences.savePreferences(packageName, myFrame);
            }
        });
    }

    protected void run() {
        JFrame frame = sithFrame.getApplicationFrame();
        frame.pack();
        // The fixed 860x740 size replaces the packed size as the default. handlePreferences then
        // applies saved settings before the frame becomes visible.
        frame.setSize(860, 740);
        handlePreferences();
        frame.setVisible(true);
    }

    /** Helper method to determine if "help" keyword was used. */
    protected static boolean helpKeywordFound(String[] args) {
        boolean helpRequested = false;

        // Every argument is scanned, so a help word in any position triggers help; null entries
        // are skipped. Case is ignored except for "?" forms.
        for (int i = 0; i < args.length; i++) {
            String param = args[i];
            if (param != null && (param.equalsIgnoreCase("help") || param.equalsIgnoreCase("h")
                    || param.equalsIgnoreCase("-help") || param.equalsIgnoreCase("-h")
                    || param.equals("-?") || param.equals("?"))) {
                helpRequested = true;
            }

        }
        return helpRequested;
    }

    /** Helper method to determine if "relative disparity mode" keyword was used. */
    protected static boolean relativeDisparityKeywordFound(String arg) {
        // Only the listed words match, with or without a leading dash and ignoring case; null or
        // any other text yields false.
        boolean isRelative = false;
        if (arg == null) {
            return false;
        }
        if (arg.equalsIgnoreCase("dispRelative") || arg.equalsIgnoreCase("relative") || arg.equalsIgnoreCase("disparityrelative") || arg.equalsIgnoreCase("isrelative") || arg.equalsIgnoreCase("-dispRelative") || arg.equalsIgnoreCase("-relative") || arg.equalsIgnoreCase("-disparityrelative") || arg.equalsIgnoreCase("-isrelative")) {
            isRelative = true;
        }
        return isRelative;
    }

    public static void main(String[] args) {
        String usage =
                "Usage: \n\n" +
                "   java jpl.mipl.jade.tools.stereo.StereoViewer\n" +
                "   java jpl.mipl.jade.tools.stereo.StereoViewer [<left>] [<right>] [<disp>]\n" +
                "   java jpl.mipl.jade.tools.stereo.StereoViewer [<left>] [<right>] [<disp>] [relative]\n" +
                " \nParameters: \n\n" +
                "   <leftImage>   - left image product path\n" +
                "   <rightImage>  - right image product path\n" +
                "   <dispImage>   - disparity image product path\n" +
                "   relative      - indicates disparity is relative. (See API)\n";

        if (helpKeywordFound(args)) {
            System.err.println("\n" + usage);
            System.exit(0);
        }
        // A 256 KB reserve is held here and released in the out-of-memory handler, so collection
        // can free room for printing the error messages.
        byte[] spareMemory = new byte[256 * 1024];
        try {
            // Dispatches on argument count: 0, 2, 3 or 4 are accepted, and 1 or more than 4 print
            // usage and exit with status 1. A fourth argument that is not a relative keyword gives
            // false rather than an error.
            if (args.length == 0) {
                new StereoViewer();
            } else if (args.length == 2) {
                new StereoViewer(args[0], args[1]);
            } else if (args.length == 3) {
                new StereoViewer(args[0], args[1], args[2]);
            } else if (args.length == 4) {
                boolean isRelative = relativeDisparityKeywordFound(args[3]);
                new StereoViewer(args[0], args[1], args[2], isRelative);
            } else {
                System.err.println();
                System.err.println("StereoViewer::main: *** Error - incorrect usage.\n" + usage);
                System.exit(1);
            }
        } catch (OutOfMemoryError memErr) {
            spareMemory = null;
            System.gc();
            System.err.println("\nError:\tOut of memory.  Current limit is " + Runtime.getRuntime().maxMemory() + " bytes.");
            System.err.println("\tIncrease limit with Java option -mx<###>M, where\n" +
                    "\t<###> is the number of megabytes.");
            System.err.println("\tExample: java -mx512M jpl.mipl.jade.stereo.tools.StereoViewer ...");
            System.err.println("\nApplication exiting...\n");
            System.exit(1);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Exception occurred! Application exiting...");
            System.exit(1);
        }
    }
}
