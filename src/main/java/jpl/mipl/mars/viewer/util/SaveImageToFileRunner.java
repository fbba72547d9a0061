/*
 * Writes a JAI RenderedOp to a file through the JAI "encode" operation, picking the codec name
 * from the file's extension. run() calls saveFile() and turns any exception into a status message
 * and an error dialog. Both kinds of feedback are posted to the Swing event thread by
 * setStatusMessages.
 */
package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.RandomAccessFile;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jpl.mipl.io.streams.RandomAccessFileOutputStream;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 *	Class that saves a RenderedOp image to file.
 *
 */
public class SaveImageToFileRunner implements Runnable {

	protected File file;
	protected String directory;
	protected String filename;
	protected RenderedOp roImage;
	protected String writeFilename;
	protected String format;
	protected PropertyManager model;
	protected JComponent relativeComp;
			
	/**
	 * With no model and no component, success leaves no status message, and an error dialog opens
	 * with no parent component.
	 */
	public SaveImageToFileRunner(RenderedOp image, File file) {
		this(image, file, null, null);
	}
	
	public SaveImageToFileRunner(RenderedOp image, File file,
															PropertyManager model, JComponent relativeComponent) {
		this.file = file;
		this.roImage = image;
		this.model = model;
		this.relativeComp = relativeComponent;
		this.directory = file.getParent();
		this.filename = file.getName();
		
		// The codec name comes from the extension: "pan.jpg" gives "JPEG", "pan.vic" gives
		// "vicar", and a name with no dot keeps the "TIFF" default.
		this.format = getImageFormat(filename);
    this.writeFilename = file.getAbsolutePath();
	}
	
	public void run() {
		try {
			saveFile();
		} catch (Exception ex) {
			ex.printStackTrace();
			
			String exMesg = ex.getMessage();
			String msg = "Save error occurred.";
			String errMsg = "Error occurred while attempting to write image to file.\n\n" +
												"Error message:\n" + exMesg + "\n\n" +
												"See stack trace for more information.\n";
			setStatusMessages(msg, errMsg);
		}
	}
	
	protected void saveFile() throws Exception {
		RandomAccessFile raFile = new RandomAccessFile(writeFilename, "rw");
		// Truncating first keeps bytes of an older, longer file from lingering after the newly
		// encoded data.
		raFile.setLength(0);
		RandomAccessFileOutputStream os = new RandomAccessFileOutputStream(raFile);
		
		ParameterBlockJAI pb = new ParameterBlockJAI("encode");
		pb.setSource(roImage, 0);
		pb.setParameter("stream", os);
		pb.setParameter("format", format);

		RenderedOp writeOp = JAI.create("encode", pb);
		
		if (writeOp != null) {
			if (roImage != null) {
				// Detaching the encode node from the source's sink list drops the source's
				// reference to it before the stream and file are closed.
				roImage.removeSink(writeOp);
			}
			
			os.close();
			os = null;
			raFile.close();
			raFile = null;
			writeOp = null;
			
			System.gc();
			
			setStatusMessages("Save completed.", null);
		} else {
			String msg = "Save error occurred.";
			String errMsg = "Error - Could not write to '" + file.getName() + "'";
			setStatusMessages(msg, errMsg);
		}
	}

	protected String getImageFormat(String filename) {
		String value = "TIFF";
		
		int index = filename.lastIndexOf(".");
		
		// A trailing dot, as in "pan.", also keeps "TIFF". Upper-casing lets "Tif" or "jpg" match
		// the mappings below.
		if (index != -1 && index != filename.length() - 1) {
			value = filename.substring(index + 1).toUpperCase();
			
			if (value.equals("JPG"))
				value = "JPEG";
			
			else if (value.equals("TIF"))
				value = "TIFF";
			
			else if (value.equals("IMG"))
				value = "pds";
			
			else if (value.equals("VIC"))
				value = "vicar";
		} 
		
		return value;
	}
	
	/**
	 * Either argument may be null: a null message skips the status property, and a null error
	 * message skips the dialog.
	 */
	protected void setStatusMessages(final String message, final String errorMessage) {
		SwingUtilities.invokeLater(new Thread() {
			public void run() {
				if (message != null && model != null) {
					model.setProperty("status_message", message);
				}
				
				if (errorMessage != null) {
					JOptionPane.showMessageDialog(relativeComp, errorMessage, "Save Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}	
}
