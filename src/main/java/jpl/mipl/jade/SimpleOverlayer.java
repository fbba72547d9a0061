package jpl.mipl.jade;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.RenderedOp;
import javax.swing.JOptionPane;

import jpl.mipl.jade.viewer.SimpleImageFileFinder;
import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.ImagePreferencesParseUtil;
import jpl.mipl.mars.viewer.util.SaveImageToFileRunner;

/**
 * This program takes an input image, along with its type, and overlays it onto
 * a background image of the same geometry. The resulting image is then
 * written to disk. <br>
 * <br>
 * Preference properties can be specified on the command line to guide the
 * generation of the overlay. <br>
 * <br>
 * Use the stretching options from the command-line parameters to indicate
 * which stretch method should be applied to the background image.
 * <br><br>The following stretch options are supported:<ul>
 *   <li> Auto </li>
 *   <li> Percent </li>
 *   <li> None - no stretching is applied. </li></ul>
 */
public class SimpleOverlayer {

    /**
     * The name of this application.
     */
    private final String __classname = "SimpleOverlayer";

    /**
     * Program version.
     */
    private final String __version = "1.7";

    /**
     * Date of most recent change to code.
     */
    private final String __modDate = "08/31/2015";

    /**
     * Holds program information.
     */
    private final String __appInfo = __classname + " v" + __version + "  "
            + "Modified " + __modDate;

    /**
     * The resulting image that represents the overlaid background and input
     * images.
     */
    protected RenderedOp _finalImage = null;

    /**
     * Name of the input file that holds the image being overlaid.
     */
    protected String _inFilepath = null;

    /**
     * File format type of the input file.
     */
    protected String _inFiletype = null;

    /**
     * Name of the file containing the background image.
     */
    protected String _bgFilepath = null;

    /**
     * File format type of the background file.
     */
    protected String _bgFiletype = "EDR";

    /**
     * Name of file to which output is written/saved.
     */
    protected String _outFilepath = null;

    /**
     * Indicates that processing steps should display information.
     */
    protected boolean _verbose = false;

    /**
     * Displays the control associated with a content image.
     */
    protected boolean _showControls = false;

    /**
     * The scaling value to be applied to the content image.
     * Null if not specified on command line. Otherwise, set as a factor to
     * apply. This value is set into the "zoom_factor" property.
     */
    protected Double _scaleFactor = null;
    
    /**
     * Defines the type of stretching to apply to the background image.
     * The mode can be one of the following:
     * <ul>
     * <li>0 - none. No stretching.</li>
     * <li>1 - auto.</li>
     * <li>2 - percent.</li>
     * </ul>
     */
    protected int _stretchMode = 0;

    /**
     * Configuration settings for the product model content.
     */
    protected PropertyManager _model;

    /**
     * Will contain the default preference settings
     * pertinent to the content of the product model.
     */
    protected ImagePreferences _imagePrefs;

    /**
     * Parsing utility for processing content properties
     * that are specified from the command line.
     */
    protected ImagePreferencesParseUtil _imagePrefsUtil;

    /**
     * Used during command line parsing for temporarily storing property
     * parameter values (i.e. those given with <code>-p</code> or
     * <code>-pref</code>). These values are later processed by the
     * appropriate parsing utility.
     */
    protected List _imagePrefsEntries;

    /**
     * Closest file match finder, which can be useful when a file is not found.
     */
    protected SimpleImageFileFinder _fileFinder;

    /**
     * Flag that indicates that help should be displayed.
     */
    protected boolean _printHelp = false;

    
    /**
     * Default constructor.
     */
    public SimpleOverlayer() {
        //  Configure object for use.
        init();
    }

    /**
     * Main method invocation.
     *
     * @param args command-line parameters.
     * @see parseArguments
     */
    public void run(String[] args) {

        //  Check command-line parameters.
        boolean parseSuccess = parseArguments(args);
        // Exit status is 0 when help is shown and 1 for any parse error.
        if (!parseSuccess) {
            if (_printHelp) {
                printHelp(System.out);
                // Exits here, so none of the later processing steps run.
                System.exit(0);
            }
            else {
                System.err.println(__classname + "::"
                        + " Could not parse command-line arguments.");
                System.err.println(__classname + "::"
                        + " Use -help option for help.");
                System.err.println(__classname + "::"
                        + " Exiting...\n");
                System.exit(1);
            }
        }

        //  Print program header.
        if (_verbose) {
            System.out.println("\n" + __appInfo + "\n");
        }

        //  Prepare overrides.
        try {
            prepareOverlay();
        }
        catch (Exception ex) {
            System.err.println(
                    "Error occurred while attempting to parse image content "
                    + "properties. Check that arguments are well-formed " 
                    + "(type:name=value)");
            ex.printStackTrace();
            System.err.println(__classname + "::"
                    + " Exiting...\n");
            System.exit(1);            
        }

        //  Apply the overlay to the background.
        try {
            overlay();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(__classname + "::"
                    + " Error occurred during conversion.");
            System.err.println(__classname + "::"
                    + " Exiting...\n");
            System.exit(1);
        }

        //  Write out the overlay image.
        if (_verbose) {
            System.out.print("Writing overlay to file...");
        }

        try {
            writeImage();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // In verbose mode "Writing overlay to file..." is printed without a newline, so this
            // message starts with "error." to finish that line.
            System.err.println("error.\n" + __classname + "::"
                    + " Error occurred during image write.");
            System.err.println(__classname + "::"
                    + " Exiting...\n");
            System.exit(1);
        }

        if (_verbose) {
            System.out.println("done.");
        }

        //  Indicate end of main process.
        if (_verbose) {
            System.out.println("Processing complete.\n");
        }

        //  Exit explicitly.
        System.exit(0);

    }

    /**
     * Configures parameters used for overlay.
     */
    protected void init() {

        //  Create the model holding the configuration settings.
        _model = new MarsImageViewModel();

        //  Register the model as the application-wide property manager.
        ApplicationPropertyManager.set(_model);

        //  Preload default settings from preference files.
        _model.setProperty("use_preferences", true);

        //  Grab the state of the preferences.
        _imagePrefs = (ImagePreferences) _model.getProperty("image_preferences");

        //  Create a parser for handling command-line attributes related to properties.
        _imagePrefsUtil = new ImagePreferencesParseUtil();

        //  Structure to hold content-specific command-line arguments.
        _imagePrefsEntries = new ArrayList();

        //  Establish tool for retrieving a closest match file.
        _fileFinder = new SimpleImageFileFinder();
        // The finder is registered on the model as "file_finder" so it can be looked up through
        // the model's properties.
        _model.setProperty("file_finder", _fileFinder);

    }

    
    /**
     * Sets up configurations and parameters established by command-line input.
     *
     * @throws Exception
     */
    protected void prepareOverlay() throws Exception {

        //  Set the zoom_factor (if specified).
        if (_scaleFactor != null) {
            // -z is applied before the -p entries below, so a -p setting that also sets
            // zoom_factor overrides the -z value. The Double is narrowed to float for the
            // property.
            _model.setProperty("zoom_factor", _scaleFactor.floatValue());
            if (_verbose) {
                System.out.println("Scaling factor set to "
                        + _scaleFactor.floatValue() + ".");
            }
        }

        //  Set any content-specific attribute arguments (can also
        //  change zoom_factor).
        if (!_imagePrefsEntries.isEmpty()) {

            // A zero-length array makes toArray return a new String array sized to the list.
            // Entries keep their command-line order.
            String[] args = new String[0];
            args = (String[]) (String[]) _imagePrefsEntries.toArray(args);
            // An exception thrown here, such as one caused by a malformed type:name=value entry,
            // propagates to run(), which reports it and exits with status 1.
            _imagePrefsUtil.filterAndProcessArguments(args, _imagePrefs);

            if (_verbose) {
                System.out.println("Property overrides cached.");
            }

        }

    }

    /**
     * Prints program usage to the specified output stream.
     *
     * @param os stream to which help is printed.
     */
    public void printUsage(OutputStream os) {

        //  Simple usage.
        StringBuffer buf = new StringBuffer("\n");
        buf.append("  Usage:  java ")
                .append("jpl.mipl.jade.SimpleOverlayer")
                .append(" [parameters]\n");

        //  Send to output stream.
        try {
            // getBytes() uses the platform default charset.
            os.write(buf.toString().getBytes());
        } catch (IOException ioEx) {
            System.err.println(__classname + "::printUsage(): "
                    + "Could not write to output stream.\n"
                    + "Error: " + ioEx.getMessage());
        }

        //  Done.
    }

    /**
     * Prints complete program information to the specified output stream.
     *
     * @param os stream to which help is printed.
     */
    public void printHelp(OutputStream os) {

        //  Describe the purpose of this program.
        StringBuffer buf = new StringBuffer("\n" + __appInfo + "\n");
        buf.append("\n")
                .append("  Purpose:\n\n")
                .append("    Simple overlay program that accepts an image with type\n")
                .append("    and associated background image with same geometry,\n")
                .append("    constructs an overlay product based on type,\n")
                .append("    and writes results to file.\n")
                .append("\n");

        //  Describe how to invoke this program.
        buf.append("  Usage:\n\n")
                .append("    java ")
                .append("jpl.mipl.jade.SimpleOverlayer")
                .append(" [parameters]\n");

        //  Describe the parameters.
        buf.append("\n");
        buf.append("  Parameters:\n\n")
                .append("     + File Specification (Required):\n")
                .append("        - Input. Specify the following options:\n")
                .append("          (1)  -i  image_file   }- overlay image file\n")
                .append("          (2)  -t  image_type   }- overlay image type\n")
                .append("          (3)  -b  bg_file      }- background image file\n")
                .append("\n")
                .append("        - Output. Specify filename to which result is written:\n")
                .append("          (1)  -o output_file      }- output file name\n")
                .append("\n")
                .append("     + Optional flags:\n")
                .append("          (1)  -v                  }- enables verbose output\n")
                .append("          (2)  -h                  }- prints this message\n")
                .append("          (3)  -c                  }- enables operator control\n")
                .append("          (4)  -p type:name=value  }- sets operator setting\n")
                .append("          (5)  -z scaleValue       }- Sets scale ('1.0' = full)\n")
                .append("          (6)  -g bg_type          }- background image type (default: EDR)\n")
                .append("          (7)  -s stretch_mode     }- background image stretch mode. Can be one\n")
                .append("                                      of {none, auto, percent}  (default: none)\n")
                .append("\n");

        //  Send to output stream.
        try {
            // getBytes() uses the platform default charset. A write failure is only reported, so
            // help output can be lost while run() still exits with status 0.
            os.write(buf.toString().getBytes());
        } catch (IOException ioEx) {
            System.err.println(__classname + "::printHelp(): "
                    + "Could not write to output stream.\n"
                    + "Error: " + ioEx.getMessage());
        }

        //  Done.
    }

    /**
     * Checks input arguments and sets internal parameters.
     *
     * @param args program arguments.
     *
     * @return <b>true</b> if no errors and valid input. Otherwise, <b>false</b>
     */
    protected boolean parseArguments(String[] args) {

        //  Indicate help and exit if no arguments were given.
        if (args.length == 0) {
            // No arguments at all is treated as a help request, so run() prints help and exits 0
            // rather than 1.
            _printHelp = true;
            return false;
        }

        // Value-taking options advance i inside their branch to consume the next token. That token
        // is taken as it is, even if it looks like an option: "-o -v" names the output file "-v"
        // and does not turn on verbose mode. Arguments are handled left to right, and the first
        // error returns false.
        for (int i = 0; i < args.length; i++) {

            String argKey = args[i];

            //  ----------------------
            //  Specification of image file(s).
            //  ----------------------
            if ((argKey.equalsIgnoreCase("-file"))
                    || (argKey.equalsIgnoreCase("-f"))
                    || (argKey.equalsIgnoreCase("-i"))
                    || (argKey.equalsIgnoreCase("-input"))
                    || (argKey.equalsIgnoreCase("-in"))) {

                //  Check for duplication.
                if (_inFilepath != null) {
                    System.err.println(__classname + "::"
                            + "parseArguments()" + ": "
                            + "*** Multiple instances of the input file parameter.");
                    return false;
                }

                //  Grab the name of the file.
                i++;
                if (i < args.length) {

                    //  Save the name of the valid file.
                    String argValue = args[i];
                    // The input file must exist when the arguments are parsed. The path is stored
                    // in the form returned by getFullpath, not as typed.
                    if (FileResourceUtils.resourceExists(argValue)) {
                        _inFilepath = FileResourceUtils.getFullpath(argValue);
                    } else {
                        System.err.println(__classname + "::"
                                + "parseArguments(): "
                                + "*** Image file '" + argValue + "' \n"
                                + "does not exist or is not readable.");
                        return false;
                    }

                } else {
                    System.err.println(__classname + "::"
                            + "parseArguments(): "
                            + "*** Missing image file parameter value");
                    return false;
                }

            }
            //  ----------------------
            //  Specification of background file(s).
            //  ----------------------
            else if ((argKey.equalsIgnoreCase("-back"))
                    || (argKey.equalsIgnoreCase("-b"))
                    || (argKey.equalsIgnoreCase("-bg"))
                    || (argKey.equalsIgnoreCase("-background"))) {

                //  Check for duplication.
                if (_bgFilepath != null) {
                    System.err.println(__classname + "::"
                            + "parseArguments()" + ": "
                            + "*** Multiple instances of the background file parameter.");
                    return false;
                }

                //  Grab the name of the file.
                i++;
                if (i < args.length) {

                    //  Save the name of the valid file.
                    String argValue = args[i];
                    if (FileResourceUtils.resourceExists(argValue)) {
                        // The same existence rule applies to the background file. Unlike the
                        // background type, it may be given only once.
                        _bgFilepath = FileResourceUtils.getFullpath(argValue);
                    } else {
                        System.err.println(__classname + "::"
                                + "parseArguments(): "
                                + "*** Image file '" + argValue + "' \n"
                                + "does not exist or is not readable.");
                        return false;
                    }

                } else {
                    System.err.println(__classname + "::"
                            + "parseArguments(): "
                            + "*** Missing background file parameter value");
                    return false;
                }

            } //  ----------------------
            //  Specification of image file type.
            //  ----------------------
            else if ((argKey.equalsIgnoreCase("-type"))
                    || (argKey.equalsIgnoreCase("-t"))
                    || (argKey.equalsIgnoreCase("-image_type"))
                    || (argKey.equalsIgnoreCase("-imageType"))) {

                //  Check for duplication.
                if (_inFiletype != null) {
                    System.err.println(__classname + "::"
                            + "parseArguments()" + ": "
                            + "*** Multiple instances of the input file type parameter.");
                    return false;
                }

                //  Grab the file type.
                i++;
                if (i < args.length) {
                    String argValue = args[i];
                    _inFiletype = argValue;
                } else {
                    System.err.println(__classname + "::"
                            + "parseArguments(): "
                            + "*** Missing image filetype parameter value");
                    return false;
                }

            } //  ----------------------
            //  Specification of background file type.
            //  ----------------------
            else if ((argKey.equalsIgnoreCase("-bgtype"))
                    || (argKey.equalsIgnoreCase("-g"))
                    || (argKey.equalsIgnoreCase("-bg_type"))
                    || (argKey.equalsIgnoreCase("-background_type")
                    || (argKey.equalsIgnoreCase("-backgroundType")))) {

                //  Grab the file type.
                i++;
                // -g has no duplicate check, so the last value given wins. If -g is never given,
                // "EDR" stays in place.
                if (i < args.length) {
                    String argValue = args[i];
                    _bgFiletype = argValue;
                } else {
                    System.err.println(__classname + "::"
                            + "parseArguments(): "
                            + "*** Missing background filetype parameter value");
                    return false;
                }

            } //   ----------------
            //  Output file.
            //   ----------------
            else if ((argKey.equalsIgnoreCase("-output_file"))
                    || (argKey.equalsIgnoreCase("-output"))
                    || (argKey.equalsIgnoreCase("-out"))
                    || (argKey.equalsIgnoreCase("-o"))) {

                //  Name of output file.
                i++;
                if (i < args.length) {
                    String argValue = args[i];

                    // The duplicate check runs only after the value has been read. "-o a -o b"
                    // fails on the second -o, but a trailing "-o" with no value reports a missing
                    // value instead.
                    if (_outFilepath != null) {
                        System.err.println(__classname + "::"
                                + "parseArguments(): "
                                + "*** Duplicate " + argKey + " parameter encountered.");
                        return false;
                    }

                    //  Set as absolute path.
                    File tmpFile = new File(argValue);
                    // A relative name is resolved against the current working directory. Nothing
                    // here checks whether that location can be written to.
                    _outFilepath = tmpFile.getAbsolutePath();
                } else {
                    System.err.println(__classname + "::"
                            + "parseArguments(): "
                            + "*** Missing output file parameter value");
                    return false;
                }

            } //  ----------------
            //  Help
            //  ----------------
            else if ((args[i].equalsIgnoreCase("-help"))
                    || (args[i].equalsIgnoreCase("-h"))
                    || (args[i].equalsIgnoreCase("-?"))) {
                // Help returns immediately without checking required parameters. "-h" after valid
                // arguments still prints help and exits 0, but an error in an earlier argument
                // returns first and exits 1.
                _printHelp = true;
                return false;
            } //  ----------------
            //  Verbose mode.
            //  ----------------
            else if ((args[i].equalsIgnoreCase("-v"))
                    || (args[i].equalsIgnoreCase("-verbose"))) {
                _verbose = true;
            } //  ----------------
            //  Activate controls.
            //  ----------------
            else if ((args[i].equalsIgnoreCase("-c"))
                    || (args[i].equalsIgnoreCase("-control"))) {
                _showControls = true;
            } //  ----------------------
            //  Specification of alternate properties.
            //  ----------------------
            else if ((argKey.equalsIgnoreCase("-p"))
                    || (argKey.equalsIgnoreCase("-property"))
                    || (argKey.equalsIgnoreCase("-pref"))
                    || (argKey.equalsIgnoreCase("-preference"))) {

                //  Grab the property argument.
                i++;
                if (i < args.length) {

                    String argValue = args[i];
                    _imagePrefsEntries.add(argValue);

                } else {
                    System.err.println(__classname + "::"
                            + "parseArguments(): "
                            + "*** Missing content property parameter value");
                    return false;
                }

            } //  ----------------------
            //  Specification of scale.
            //  ----------------------
            else if ((argKey.equalsIgnoreCase("-z"))
                    || (argKey.equalsIgnoreCase("-zoom"))) {

                //  Grab the scaling value.
                i++;
                if (i < args.length) {

                    String argValue = args[i];

                    //  Convert and check range.
                    double zoomValue = 0.0;
                    try {
                        zoomValue = Double.parseDouble(argValue);
                    } catch (NumberFormatException nfEx) {
                        System.err.println(__classname + "::"
                                + "parseArguments(): "
                                + "*** Incorrect zoom format.  Should be a double value.");
                        return false;
                    }
                    // Accepted range is inclusive [0.02, 64.0]. For example, 0.5 and 64 are
                    // accepted and 64.1 is rejected. Per the help text, 1.0 is full size.
                    if ((zoomValue > 64.0) || (zoomValue < 0.02f)) {
                        System.err.println(__classname + "::"
                                + "parseArguments(): "
                                + "*** Zoom value exceeds range [0.02, 64.0]");
                        return false;
                    } else {
                        _scaleFactor = new Double(zoomValue);
                    }

                } else {
                    System.err.println(__classname + "::"
                            + "parseArguments(): "
                            + "*** Missing zoom factor value");
                    return false;
                }

            } //  ----------------------
            //  Specification of stretch mode.
            //  ----------------------
            else if ((argKey.equalsIgnoreCase("-s"))
                || (argKey.equalsIgnoreCase("-stretch"))) {

                //  Grab the stretch mode.
                i++;
                if (i < args.length) {

                    int stretchValue = 0;
                    
                    String argValue = args[i];
                    
                    if (argValue.equalsIgnoreCase("none")) {
                        stretchValue = 0;
                    }
                    else if (argValue.equalsIgnoreCase("auto")) {
                        stretchValue = 1;
                    }
                    else if (argValue.equalsIgnoreCase("percent")) {
                        stretchValue = 2;
                    }
                    else {
                        System.err.println(__classname + "::"
                                + "parseArguments(): "
                                + "*** Incorrect stretch mode.  "
                                + "Should be one of (none,auto,percent)");
                        return false;                        
                    }

                    // Reached only for none, auto or percent, so _stretchMode is always 0, 1 or 2.
                    // A repeated -s overwrites the earlier value.
                    _stretchMode = stretchValue;
                    
                } else {
                    System.err.println(__classname + "::"
                            + "parseArguments(): "
                            + "*** Missing stretch mode value");
                    return false;
                }

            } //  ----------------------
            //  Unknown key.
            //  ----------------------
            else {

                System.err.println(__classname + "::"
                        + "parseArguments(): "
                        + "*** Unrecognized argument keyword: "
                        + argKey);
                return false;

            }

        }

        //  Check for required parameters and report that which is missing
        //  or invalid.
        if (_inFilepath == null) {
            System.err.println(__classname + "::"
                    + "parseArguments(): "
                    + "*** No input image filename specified.");
            return false;
        }

        // A missing type is only reported. Parsing still returns true, and the null type is passed
        // to createProduct in overlay(), where any exception ends the run with status 1.
        if (_inFiletype == null) {
            System.err.println(__classname + "::"
                    + "parseArguments(): "
                    + "*** No image filetype specified.");
            //  Not treated as fatal.
        }

        // A missing background path is also non-fatal here. It reaches createProduct as null, and
        // any exception from it goes to the same exit path.
        if (_bgFilepath == null) {
            System.err.println(__classname + "::"
                    + "parseArguments(): "
                    + "*** No background image filename specified.");
            //  Not treated as fatal.
        }

        // Output is required because writeImage builds the file from _outFilepath.
        if (_outFilepath == null) {
            System.err.println(__classname + "::"
                    + "parseArguments(): "
                    + "*** No output image filename specified.");
            return false;
        }

        //  Done.
        return true;
    }

    /**
     * Produces an overlay image.
     */
    protected void overlay() {

        //  Signal start.
        if (_verbose) {
            System.out.println("Overlay processing initiated.");
        }
        
        //  Instantiate the image that will be overlaid onto the background.
        if (_verbose) {
            System.out.print("Loading overlay image...");
        }

        RdrImageContent imgCtnt;
        try {
            // Both contents are built with the shared _model, so settings made there before and
            // after construction reach both images.
            imgCtnt = RdrImageContentFactory.createProduct(
                    _inFilepath, _inFiletype, _model);
            if (_verbose) {
                System.out.println("done.");
            }
        } catch (Exception ex) {

            //  Report error and abort.
            ex.printStackTrace();
            System.out.println("Unable to construct a content image. "
                    + "Error message: \n" + ex.getMessage());
            // The failure is printed to standard output, then rethrown so run() also prints it to
            // standard error and exits with status 1.
            throw new IllegalStateException(ex.getMessage(), ex);

        }

        //  Instantiate the background image.
        if (_verbose) {
            System.out.print("Loading background image...");
        }

        RdrImageContent bgCtnt;
        try {
            bgCtnt = RdrImageContentFactory.createProduct(
                    _bgFilepath, _bgFiletype, _model);
            if (_verbose) {
                System.out.println("done.");
            }
        } catch (Exception ex) {

            //  Report error and abort.
            ex.printStackTrace();
            System.out.println("Unable to construct a background content image.  "
                    + "Error message: \n" + ex.getMessage());
            // This path is the same as for the input image: the message goes to standard output,
            // then the exception is rethrown to run().
            throw new IllegalStateException(ex.getMessage(), ex);

        }

        if (_verbose) {
            System.out.print("Applying overlay to background image...");
        }

        //  Set the background image into the active content image.
        imgCtnt.setSourceImage((RenderedOp) bgCtnt.getNonRotatedImage());

        //  Enable overlay mode.
        imgCtnt.enableOverlayMode(true);

        //  Apply stretch type to the model (0 = none, 1 = auto, 2 = percent).
        _model.setProperty("stretch_type", 0);
        // stretch_type is first reset to 0, so any value other than 1 or 2 leaves no stretch. It
        // has to be set before the checkPreferences calls below for the change to take effect.
        if (_stretchMode == 1) {
            _model.setProperty("stretch_type", 1);
        }
        else if (_stretchMode == 2) {
            _model.setProperty("stretch_type", 2);
        }
        
        //  Activate use of the added property settings.
        imgCtnt.checkPreferences();
        // Both contents are refreshed because the background was loaded before stretch_type was
        // set.
        bgCtnt.checkPreferences();

        if (_verbose) {
            System.out.println("done.");
        }

        //  Display control if requested.
        if (_showControls) {
            // The dialogs are modal, so _finalImage is not captured until both are dismissed.
            // Without -c no Swing window is opened.
            displayControls(imgCtnt, bgCtnt);
        }

        //  Grab the final image product for later write.
        _finalImage = (RenderedOp) imgCtnt.getImage();

    }

    /**
     * Writes out the overlay image.
     */
    protected void writeImage() {
        writeImage(_finalImage, _outFilepath);
    }

    /**
     * Writes out the given image to the given file.
     */
    protected void writeImage(RenderedOp image, String filepath) {

        //  Force an extension if none is set.
        int index = filepath.indexOf(".");
        if (index == -1) {
            // Only paths with no dot anywhere get ".IMG". The check covers the whole absolute
            // path, so a dot in a directory name also counts: "/data/out" becomes "/data/out.IMG",
            // while "/data/v1.2/out" and "/data/out.png" are left as they are.
            filepath += ".IMG";
        }

        File outFile = new File(filepath);

        // Errors from the runner are otherwise only reported as status messages. Rethrowing any
        // non-null error message makes a failed save reach the catch in run() and exit with status
        // 1. Non-null normal messages are dropped.
        SaveImageToFileRunner saveRunner =
                new SaveImageToFileRunner(image, outFile) {
                    protected void setStatusMessages(String message, String errorMessage) {
                        if (errorMessage != null) throw new RuntimeException(errorMessage);
                    }
                };
        // run() is called directly, so the save finishes, or throws, on this thread before
        // writeImage returns.
        saveRunner.run();

    }

    /**
     * Displays the controls associated with the content image and its
     * background image, if available.
     *
     * @param imgCtnt the entry content image.
     * @param bgCtnt the background content image.
     */
    protected void displayControls(RdrImageContent imgCtnt,
            RdrImageContent bgCtnt) {

        //  Signal start.
        if (_verbose) {
            System.out.println("Retrieving operator controls for display...done");
        }

        //  Show the image overlay operator controls, if available.
        String noControl = "No control available";
        Object message = imgCtnt.getControl();
        // getControl may return null. In that case a plain text message is shown instead, so a
        // dialog always appears.
        if (message == null) {
            message = noControl;
        }

        if (_verbose) {
            System.out.print("Displaying overlay image control...");
        }

        // A null parent centres the dialog on the screen. The call blocks until the user closes
        // it.
        JOptionPane.showMessageDialog(null, message,
                "Overlay Image",
                JOptionPane.QUESTION_MESSAGE);

        if (_verbose) {
            System.out.println("done.");
        }

        //  Show the background image controls, if available.
        message = bgCtnt.getControl();
        if (message == null) {
            message = noControl;
        }

        if (_verbose) {
            System.out.print("Displaying overlay image control...");
        }

        // The background control is shown only after the overlay dialog has been closed.
        JOptionPane.showMessageDialog(null, message,
                "Background Image",
                JOptionPane.QUESTION_MESSAGE);

        if (_verbose) {
            System.out.println("done.");
        }

    }

    /**
     * Program entry point.
     *
     * @param args command-line parameters.
     */
    public static void main(String[] args) {

        //  Instantiate a conversion object.
        SimpleOverlayer overlayer = new SimpleOverlayer();

        //  Run the main conversion method.
        overlayer.run(args);

    }

}
