package jpl.mipl.mars.viewer.ui;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Provide native system launch of a document in its viewer. 
 */
public class ShowDocumentationMenuItem extends JMenuItem {


    private static final long serialVersionUID = 4793022694116360870L;

    protected URI targetUri;
    protected boolean canLoadDocument;
    protected boolean isDocumentationEnabled;

    // Lazy copy of document from jar,  if not using system property/local file.
    protected File temporaryFile;

    // If using jar.. not a local file. Copy bytes to a lazy temporary
    // file. (Launch on that.)
    protected boolean useTemporaryFile;


    //~ Constructors .............................................................

    /** Constructor does call 'init', basically usually  
     * the first method queued for command.
     */
    public ShowDocumentationMenuItem(String title) {
        super(title);
        init();
    }

    //~ Methods ..................................................................

    protected void init() {
        this.temporaryFile = null;
        this.useTemporaryFile = false;

        checkDocumentationEnabled();

        if (this.isDocumentationEnabled) {
            this.canLoadDocument = false;

            URI documentUri = getDocumentUri();

            if (documentUri != null) {
                this.targetUri = documentUri;
                this.canLoadDocument = true;
            }

            if (this.canLoadDocument) {
                buildUI();
            }
        }
    }

    protected void checkDocumentationEnabled() {
        this.isDocumentationEnabled = true;

        String sysValue = System.getProperty("miv.documentation.disabled");
        if (sysValue != null) {
            this.isDocumentationEnabled = !Boolean.parseBoolean(sysValue);
        }
    }


    protected URI getDocumentUri() {
        URI theUri = null;

        // If user supplies non null miv.documentation.location system property
        String sysValue = System.getProperty("miv.documentation.location");
        if (sysValue != null) {
            if (FileResourceUtils.isLocal(sysValue)) {
                File file = new File(sysValue);
                if (file.exists() && file.isFile() && file.canRead()) {
                    theUri = file.toURI();
                }
                else {
                    // Do an info/warning msg. Unable to access file from property:
                    System.err.println("Warning: Document location '" +
                            sysValue + "' is not accessible.");

                    theUri = null;
                }
            }
            else {
                try {
                    URL url = new URL(sysValue);
                    theUri = url.toURI();
                }
                catch (Exception ex) {
                    // Do an info/warning msg. Unable to access file from property:
                    System.err.println("Warning: Document location '" +
                            sysValue + "' is not accessible.");
                    theUri = null;
                }
            }
        }

        // Otherwise default loc. e.g.
        // need to detect it is in the jar and do a write to temporary
        if (theUri == null) {
            URL documentUrl = getClass().getResource("/jpl/mipl/mars/viewer/resources/userguide.pdf");
            if (documentUrl != null) {
                URI documentUri = null;

                try {
                    theUri = documentUrl.toURI();

                    // If not local... must then copy to temporary.
                    if (documentUrl.getProtocol().equals("jar")) {
                        this.useTemporaryFile = true;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    theUri = null;
                }
            }
        }

        return theUri;
    }

    protected void buildUI() {
        setToolTipText("<HTML>Will attempt to load the User Guide in native viewer</HTML>");

        addActionListener(new MyActionListener());
    }

    public boolean isDocumentReachable() {
        return this.canLoadDocument;
    }


    protected boolean copyToTemporaryFile() {
        boolean success = true;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        // To achieve this, we are going to copy the contents of the
        // resource to a temporary file that will be erased on an exit from
        // the JVM.
        try {
            this.temporaryFile = 
                File.createTempFile(
                    "mivuserguide", 
                    ".pdf");
            this.temporaryFile.deleteOnExit();

            inputStream = this.targetUri.toURL().openStream();
            outputStream = new FileOutputStream(this.temporaryFile);
            copyFile(inputStream, outputStream);
        }
        catch (IOException ioEx) {
            System.err.println(
                "Error occurred while copying User Guide to temporary location. " +
                "Cannot open.  Reason: " + ioEx.getMessage());

            success = false;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {}
            }
        }

        return success;
    }

    /* Copies all bytes from the input stream to the output stream. */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }


    protected void showTemporaryFile() { 
        if (this.temporaryFile == null) {
            copyToTemporaryFile();
        }

        if (this.temporaryFile == null) {
            String mesg = "Unable to view document as temporary file.";
            JOptionPane.showMessageDialog(
                null,
                mesg,
                "Load Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (System.getProperty("miv.help.debug") != null) {
            JOptionPane.showMessageDialog(
                null,
                "Gonna open local temp file at "+this.temporaryFile.getAbsolutePath(),
                "DEBUG",
                JOptionPane.INFORMATION_MESSAGE);
        }

        URI uri = this.temporaryFile.toURI();
        showUri(uri);
    }

    protected void showUri(URI uri) {
        try {
            Desktop.getDesktop().browse(uri);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            String mesg = "Unable to open user guide. Reason: " + ex.getMessage();
            JOptionPane.showMessageDialog(
                null,
                mesg,
                "Load Error",
                JOptionPane.ERROR_MESSAGE);

            if (System.getProperty("miv.help.debug") != null) {
                ex.printStackTrace();
            }
        }
    }

    class MyActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            if (ShowDocumentationMenuItem.this.useTemporaryFile) {
                showTemporaryFile();
            }
            else {
                showUri(ShowDocumentationMenuItem.this.targetUri);
            }
        }
    }

}
