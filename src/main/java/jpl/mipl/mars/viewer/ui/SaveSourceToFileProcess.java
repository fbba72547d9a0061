package jpl.mipl.mars.viewer.ui;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.SaveSourceToFileRunner;

/**
 * Here:
 * <ul>
 * <li>Pop up a file chooser, suggesting a file based on the active
 * image content's source file.</li>
 * <li>Launch a one-off worker thread for getting the file saved in its
 * own thread, thereby avoiding GUI freeze.</li>
 * </ul>
 *
 * @see SaveImageToFileProcess
 */
public class SaveSourceToFileProcess {


    protected static final int MAX_CHECK_ITERATIONS = 100;


    //~ Constructors .............................................................

    /** Constructor does call 'init', basically usually
     * the first method queued for command.
     */
    public SaveSourceToFileProcess() {
        init();
    }


    //~ Methods ..................................................................

    protected void init() {
    }


    /** Pops up a file chooser.  If a user picks a file, the copy of the
     *  source product is pushed off to a one-off background thread.
     */
    public void run(final PropertyManager model, JComponent parentComponent) {

        // 1st.get app obj's activeImageNode
        RdrImageNode node = 
            (RdrImageNode)model.getProperty("active_image_node");

        // 2nd.get its active content
        RdrImageContent content = (node == null) ? null : node.getImageContent(0);
        if (content == null) {  // sanity check
            JOptionPane.showMessageDialog(
                parentComponent,
                "Error - Cannot save image as none is selected.",
                "Save Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // 3rd.
        // Get the image content object's filename.
        // Later we'll help suggest an extension for the user to use.
        String ctntFilename = content.getFilename();
        String ctntFilepath = content.getFilepath(); // full path used
                                                     // for system copy
                                                     // op.

        // 4th.
        // Pop up the file saver.  Pre-select a placeholder filename based on
        // the source filename.
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle("Save Source Product As...");

        // Make sure start dir is as the user wants.
        String startDir = model.getStringProperty("save_file_location");
        if (startDir != null) {
            File curDir = new File(startDir);
            if (curDir.isDirectory()) {
                chooser.setCurrentDirectory(curDir);
            }
        }

        // Suggest a file from the source filename, the chooser's
        // current directory and the source file's extension.
        String argFilename = ctntFilename;
        File argDirectory = chooser.getCurrentDirectory();
        String argExtension = FileResourceUtils.getExtension(argFilename);

        File suggestedFile = 
            FileResourceUtils.getSuggestedSaveFile(
                argFilename, 
                argDirectory, 
                argExtension);

        if (suggestedFile != null) {
            chooser.setSelectedFile(suggestedFile);
        }


        // Keep asking until the user picks a file, confirms an overwrite
        // or cancels.
        boolean contAskingForFile = true;
        File fileToSave = null;
        while (contAskingForFile) {
            int rtn = chooser.showSaveDialog(parentComponent);

            if (rtn == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile().getAbsoluteFile();

                // default is write a NEW file.  Check if it already exists.
                if (file.exists()) {
                    int reply = JOptionPane.showConfirmDialog(
                        parentComponent,
                        "File " + file.getAbsolutePath() + " exists.  Overwrite?",
                        "Overwrite File?",
                        JOptionPane.YES_NO_CANCEL_OPTION);

                    if (reply == JOptionPane.YES_OPTION) {
                        fileToSave = file;
                        contAskingForFile = false;
                    } else if (reply == JOptionPane.NO_OPTION) {
                        // ask again, starting in the same directory
                        fileToSave = null;
                        contAskingForFile = true;
                        File directory = file.getParentFile();
                        chooser.setCurrentDirectory(directory);
                        model.setProperty(
                            "save_file_location",
                            directory.getAbsolutePath());
                    }
                    // cancel option
                    else {
                        fileToSave = null;
                        contAskingForFile = false;
                    }
                } else {
                    // didn't exist to overwrite, so save it - done
                    fileToSave = file;
                    contAskingForFile = false;
                }
            }
            // cancel
            else {
                fileToSave = null;
                contAskingForFile = false;
            }
        }

        // Now save the image into the file.
        if (fileToSave != null) {
            File file = fileToSave;
            String filename = file.getName();
            String dir = file.getParent();
            String exten = FileResourceUtils.getExtension(filename);  // no dot
            model.setProperty("save_file_location", dir);

            // The status message shows an 'img' extension when none
            // was given; the file itself is saved as chosen.
            if (filename.indexOf(".") == -1) {
                exten = "img";  // no dot
                filename = filename + "." + exten;
            }

            SaveSourceToFileRunner runner = 
                new SaveSourceToFileRunner(ctntFilepath, file, model, parentComponent);
        
            Thread saveThread = new Thread(runner);
            saveThread.setName("Thread_SaveImage_" + file.getName());
            model.setProperty("status_message", "Writing " + filename + "...");
            saveThread.start();
        }
        else {
            // No file specified.
            model.setProperty("status_message", "Image save cancelled.");
        }
    }

}  // class
