/*
 * Lets the user pick left, right and optional disparity images and publishes the choice as an
 * ImageTriple under the model's "image_triple" property. Each action event reuses one dialog,
 * created on first use and pre-filled from any triple already in the model. On OK it checks that
 * the chosen files can be read, reporting an error and stopping if any cannot. On cancel it posts
 * a status message instead.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.viewer.ImageViewFileSelectDialog;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Shows the image selection dialog and kicks off the load of the
 * selected images.
 *
 */
public class OpenFileSelectorAction implements ActionListener {

    /**
     * Reference to the Sith application model.
     */
    PropertyManager model;

    JComponent parent;

    /**
     * Dialog used to select the left, right and disparity images.
     */
    ImageTripleDialog fileOpenDialog;

    public OpenFileSelectorAction(PropertyManager model, JComponent parent) {
        this.model = model;
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent ae) {
        run();
    }

    public void run() {
        // Reusing one dialog keeps its fields between invocations. The pre-filling below then
        // overwrites them with the current triple, if there is one.
        if (fileOpenDialog == null) {
            fileOpenDialog = new ImageTripleDialog();
        }
        ImageTriple iTriple = (ImageTriple)model.getProperty("image_triple");
        if (iTriple != null) {
        	fileOpenDialog.populateFields(iTriple.getLeftImage(), iTriple.getRightImage(), iTriple.getDisparityImage(),
        			iTriple.isDisparityRelative(), iTriple.isDisparityVirtual(), 
        			iTriple.getLineDisparity(), iTriple.getSampleDisparity());
        }
        if (parent != null) {
            fileOpenDialog.setLocationRelativeTo(parent);
        }
        fileOpenDialog.setVisible(true);
        // The status is read once setVisible returns. Any value other than OK or CANCEL leaves the
        // model untouched.
        int rVal = fileOpenDialog.getReturnStatus();
        if (rVal == ImageViewFileSelectDialog.OK_OPTION) {
        	String leftPath = fileOpenDialog.getLeftImage();
        	String rightPath = fileOpenDialog.getRightImage();
        	String disparityPath = fileOpenDialog.getDisparityImage();
        	boolean isRelative = fileOpenDialog.isDisparityRelative();
            boolean isVirtual = fileOpenDialog.isDisparityVirtual();
             float lineDisp = fileOpenDialog.getLineDisparity();
            float sampDisp = fileOpenDialog.getSampleDisparity();

            File left = new File(leftPath);
            File right = new File(rightPath);
            File disparity = null;
            // A virtual disparity has no file, and a null or empty path means no disparity image,
            // so only the remaining case creates a disparity file to check.
            if (!isVirtual && disparityPath != null && !disparityPath.isEmpty()) {
            	disparity = new File(disparityPath);
            }
            String errMsg = null;
            // The checks run in order and each overwrites errMsg, so when several files are
            // unreadable the message of the last failing check is the one shown.
            if (!left.canRead()) { errMsg = "Cannot read left image, aborting initial load"; }
            if (!right.canRead()) { errMsg = "Cannot read right image, aborting initial load"; }
            if (disparity != null && !disparity.canRead()) { errMsg = "Cannot read disparity image, aborting initial load"; }
            if (errMsg != null) {
            	JOptionPane.showMessageDialog(parent, errMsg, "Error",
                        JOptionPane.ERROR_MESSAGE);
            	return;
            }
            ImageTriple triple = null;
            // The virtual form carries the constant line and sample disparities instead of a
            // disparity path. Paths are made absolute so the triple does not depend on the working
            // directory.
            if (isVirtual) {
                triple = new ImageTriple(left.getAbsolutePath(), right.getAbsolutePath(), 
                		lineDisp, sampDisp);
            } else {
                triple = new ImageTriple(left.getAbsolutePath(), right.getAbsolutePath(), 
                        disparity == null ? null : disparity.getAbsolutePath(), isRelative);
            }
            model.setProperty("image_triple", triple);
        } else if (rVal == ImageViewFileSelectDialog.CANCEL_OPTION) {
            model.setProperty("status_message", "Image load cancelled.");
        }
    }

}
