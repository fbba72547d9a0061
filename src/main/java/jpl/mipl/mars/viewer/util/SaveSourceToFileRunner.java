package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.awss3.AwsS3ObjectAccessor;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;

/**
 * Runs in background thread to save image file.
 * Will download image if image is remote.
 */
public class SaveSourceToFileRunner implements Runnable {

    /** File to save image to. */
    protected File file;
    /** Directory of file. */
    protected String directory;
    /** Filename of file. */
    protected String filename;
    /** Location (path or URL) of image to save. */
    protected String location;
    /** Absolute path of the destination file. */
    protected String writeFilename;
    /** Image format (e.g. PNG). Not currently used? */
    protected String format;

    /** Property model holding application state. */
    protected PropertyManager model;
    /** Relative component to anchor any modal dialogs. */
    protected JComponent relativeComp;
    
    /**
     * Convenience ctor for general usage 
     * (doesn't set msg dlg/status model/panel).
     */
    public SaveSourceToFileRunner(final String sourceLocation, final File file) {
        this(sourceLocation, file, null, null);
    }

    /**
     * Standard ctor.
     * 
     * @param sourceLocation location (path or URL) of image to save
     * @param file File to save image to
     * @param model PropertyManager model containing application state
     * @param relativeComponent relative to anchor any modal dialogs
     */
    public SaveSourceToFileRunner(final String sourceLocation, final File file, 
            final PropertyManager model, final JComponent relativeComponent) {
        // The file must not be null; its parent, name and absolute path are all read here, once.
        // Model and component may be null, as the convenience constructor passes.
        this.file = file;
        this.location = sourceLocation;
        this.model = model;
        this.relativeComp = relativeComponent;
        // extract file params
        this.directory = file.getParent(); //TODO what is diff between dir and parent?
        this.filename = file.getName();
        this.writeFilename = file.getAbsolutePath();
    }

    /**
     * Main business method.
     */
    @Override
    public void run() {
        // Any exception from saving, including runtime ones, ends here and is reported by status
        // message and error dialog, not rethrown to the thread.
        try {
            saveFile();
        } catch (Exception ex) {
            // TODO better error handling?
            ex.printStackTrace();
            final String exMesg = ex.getMessage();
            final String msg = "Save error occurred.";
            final String errMsg = "Error occurred while attempting to write image to file.\n\n" +
                    "Error message:\n" + exMesg + "\n\n" +
                    "See stack trace for more information.\n";
            setStatusMessages(msg, errMsg);
        }
    }

    /**
     * Writes location file to disk, downloading it if necessary/possible.
     * Updates status panel/dialog when complete.
     * @throws Exception if writing the file failed for any reason
     */
    protected void saveFile() throws Exception {
        // TODO what about errors?
        boolean success = false;
        if (FileResourceUtils.isLocal(location)) {
            success = copyLocalFile();
        } else {
            success = downloadRemoteFile();
        }
        // On success only the status message is posted; a null error message means no dialog is
        // shown.
        if (success) {
            // success
            setStatusMessages("Save completed.", null);
        } else {
            // failure
            // TODO pass along more details?
            final String msg = "Save error occurred.";
            final String errMsg = "Error - Could not write to '" + file.getName() + "'";
            setStatusMessages(msg, errMsg);
        }
    }

    /**
     * Copies file location to destination file.
     * @return true if successful
     */
    protected boolean copyLocalFile() {
        final File source = new File(location);
        try {
            // Only IOException becomes false. Other exceptions propagate to run(), which shows the
            // exception's own message.
            IOUtils.copyFile(source, file);
            return true;
        } catch (IOException ioEx) {
            System.err.println("Unable to copy from " + 
                    source.getAbsolutePath() + " to " + 
                    file.getAbsolutePath() + ": " + 
                    ioEx.getMessage());
            return false;
        }
    }

    /**
     * Downloads file from location to destination file.
     * @return true if successful
     */
    protected boolean downloadRemoteFile() {
        InputStream is = null;
        if ( FileResourceUtils.isRemoteAwsS3(location) ) {
            is = getRemoteFileAwsS3Stream();
        } else {
            // TODO should we check is a valid remote loc?
            is = getRemoteFileSessionStream();
        }
        // A null stream means opening failed. The getter has already printed the cause, so only
        // the generic write error is shown.
        if (is != null) {
            return downloadStream(is);
        } else {
            return false;
        }
    }

    /**
     * Writes stream to destination file.
     * @return true if successful
     */
    protected boolean downloadStream(final InputStream is) {
        FileOutputStream fos = null;
        try {
            ReadableByteChannel rbc = Channels.newChannel(is);
            fos = new FileOutputStream(file);
            // Position 0 with count Long.MAX_VALUE copies the blocking source until end of stream.
            // The returned byte count is not checked.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
        } catch (Exception ex) {
            // Any failure, including an unwritable or missing destination directory, gives false.
            // The finally block still closes both streams.
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    // Ignore close exceptions.
                }
            }
            try {
                // This method closes the stream it is given, on success and on failure, so callers
                // must not reuse it.
                is.close();
            } catch (IOException ex) {
                // Ignore close exceptions.
            }
        }
        return true;
    }

    /**
     * Gets stream from remote location.
     * @return remote stream or null if failure
     */
    protected InputStream getRemoteFileSessionStream() {
    	InputStream is = null;
    	try {
    		SessionURL sesUrl = new SessionURL(location);
    		SessionUrlResult result = sesUrl.open();
    		// An unsuccessful open returns null before any stream is requested from the result.
    		if (!result.isSuccessful()) {
    			System.err.println("Cannot access location: " + location);
    			System.err.println("Error: " + result.getResultCodeStr());
    			return null;
    		}
    		is = result.getStream();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return is;
    }

    /**
     * Gets stream from S3 location.
     * @return s3 stream or null if failure
     */
    protected InputStream getRemoteFileAwsS3Stream() {
        InputStream is = null;
        AwsS3ObjectAccessor client = null;
        try {
            client = new AwsS3ObjectAccessor(location);
        } catch (Exception ex)  {
            //TODO: display error in statusPanel?  may not have any statusPanel available.
            //      same issue is present in several other places in this file.
            ex.printStackTrace();
        }
        // If construction failed, client is null, so no stream is opened and null is returned.
        try {
            if (client != null) {
                is = client.openStream();
            }
        } catch (Exception ex)  {
            ex.printStackTrace();
        }
        return is;
    }

    /**
     * Updates status panel or displays error dialog (with given relative parent).
     */
    protected void setStatusMessages(final String message, final String errorMessage) {
        // updating swing components must be done on AWT dispatch thread
        SwingUtilities.invokeLater(new Thread() {
            // The anonymous Thread is only used as a Runnable. invokeLater runs it on the event
            // dispatch thread, and it is never started.
            @Override
            public void run() {
                // display status message if any
                if (message != null && model != null) {
                    // Without a model, as with the convenience constructor, the status message is
                    // dropped and only errors are visible.
                    model.setProperty(
                            "status_message",
                            message);
                }
                // pop up error if any
                if (errorMessage != null) {
                    // With a null relativeComp, JOptionPane uses its default frame. The dialog is
                    // modal, so the event dispatch thread waits on it.
                    JOptionPane.showMessageDialog(relativeComp, errorMessage,
                            "Save Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }
}
