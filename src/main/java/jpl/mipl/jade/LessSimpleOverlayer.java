/*
 * Loads a typed image product, optionally places it over a background image of the same geometry,
 * and writes the result as a PNG. The background is either loaded from a file or generated as a
 * flat gray constant. run drives a fixed sequence: parseArguments fills the option fields,
 * prepareOverlay pushes zoom and preference overrides into the shared property model and resolves
 * the image type, overlay builds the rendered product, and writeImage saves it. The constructor's
 * init creates that model and registers it application-wide, so content objects built later read
 * settings such as zoom_factor and stretch_type from it. In alpha mode a binary data mask becomes
 * the transparency channel and is also saved beside the output.
 */
package jpl.mipl.jade;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.BandSelectDescriptor;
import javax.media.jai.operator.BinarizeDescriptor;
import javax.swing.JOptionPane;

import jpl.mipl.jade.viewer.SimpleImageFileFinder;
import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.BandCombineUtil;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.ImagePreferencesParseUtil;

/**
 * Simple overlay program that accepts an image with type and associated
 * background image with same geometry, constructs overlay product based
 * on type, and writes results to file.
 * If no background image is supplied, one will be created with default
 * DN value.
 */
public class LessSimpleOverlayer {
  private final String __classname = "LessSimpleOverlayer";
  private final String __version   = "1.7";
  private final String __modDate   = "09/01/2015";
  /**
   * Banner built once from the three fields above; it is printed in verbose mode and at the top of
   * the help text.
   */
  private final String __appInfo   = __classname +" v" +__version +
                                     "  Modified " +__modDate;

  /**
   * Rendered product taken from the primary content object at the end of overlay; goAlpha reads
   * it, so overlay must set it first.
   */
  protected RenderedOp _finalImage = null;
  protected RenderedOp _backImage = null;
  /**
   * What writeImage saves: the RGBA composite from goAlpha in alpha mode, otherwise the plain
   * buffered copy of _finalImage.
   */
  protected BufferedImage _alphaBufImage = null;
  protected String _inFilepath  = null;
  protected String _inProducttype = null;
  protected String _inNamespace  = null;
  protected String _inImagetype = null;
  protected String _bgFilepath  = null;
  /**
   * Type handed to the content factory for the background file; -g replaces it, and a repeated -g
   * simply overwrites the earlier value.
   */
  protected String _bgFiletype  = "EDR";
  protected String _outFilepath = null;
  protected boolean _verbose = false;
  protected boolean _showControls = false;
  /**
   * Null means no -z was given: prepareOverlay then leaves zoom_factor untouched and a generated
   * background is built at scale 1.0.
   */
  protected Double _scaleFactor = null;
  protected boolean _createAlpha = false;
  // stretch mode: 0 = none, 1 = auto, 2 = percent
  protected int _stretchMode = 2;

  /**
   * Shared property model created in init; this class and the content objects exchange settings
   * such as zoom_factor and stretch_type through its properties.
   */
  protected PropertyManager _model;
  protected ImagePreferences _imagePrefs;
  protected ImagePreferencesParseUtil _imagePrefsUtil;
  /**
   * Raw -P strings in command-line order, held until prepareOverlay replays them into _imagePrefs.
   */
  protected List _imagePrefsEntries;
  protected SimpleImageFileFinder _fileFinder;
  protected ImageConfiguration _imageConfig;

  protected boolean _printHelp = false;
  /**
   * 0x80 is DN 128, the mid-gray fill used when no background file is given and -d is absent.
   */
  protected final static short DEFAULT_BG_COLOR = 0x80;
  protected short _bgColor = DEFAULT_BG_COLOR;
  /**
   * Alpha given to data pixels: a mask bit of 1 times 0xDC gives 220 of 255, so data stays
   * slightly see-through while no-data pixels get 0.
   */
  protected final static short DEFAULT_ALPHA_DATA_COLOR = 0xDC;
  protected short _dataAlphaColor = DEFAULT_ALPHA_DATA_COLOR;
  /**
   * Passed to goAlpha as the no-data value for building the mask.
   */
  protected final static double DEFAULT_BAD_DATA_VALUE = 0.0;
  protected double _badDataValue = DEFAULT_BAD_DATA_VALUE;
  /**
   * Set by -N; overlay then renders the primary content alone, without a background source and
   * without enabling overlay mode.
   */
  protected boolean _skipOverlyMode = false;

  /**
   * Constructor.
   */
  public LessSimpleOverlayer() {
    // Builds the model before any argument is parsed, so every later step can rely on _model,
    // _imagePrefs, _fileFinder and _imageConfig being in place.
    init();
  }
  
  /**
   * Creates an image from the arguments supplied.
   * @param args command line arguments
   */
  public int run(String[] args) {

    // parse arguments
    boolean parseSuccess = parseArguments(args);
    // A false result covers both errors and help requests; _printHelp tells them apart, so help
    // exits with 0 and a real error with 1.
    if (!parseSuccess) {
      if (_printHelp) {
        printHelp(System.out);
        return 0;
      } else {
        System.err.println(__classname +":: Could not parse command-line arguments.");
        System.err.println(__classname +":: Use -help option for help.");
        System.err.println(__classname +":: Exiting...\n");
        return 1;
      }
    }

    if (_verbose) System.out.println("\n"+__appInfo+"\n");

    // apply property overrides
    try {
      // Any exception here, including an unknown product type, is reported with the property-parse
      // message and ends the run with 1.
      prepareOverlay();
    } catch (Exception ex) {
      System.err.println("Error occurred while attempting to parse image content properties. "+
                         "Check that arguments are well-formed (type:name=value)");
      ex.printStackTrace();
      System.err.println(__classname +":: Exiting...\n");
      return 1;
    }

    // create overlay
    try {
      // Failures inside overlay that are only printed do not reach this catch; they surface later
      // when writing the missing result.
      overlay();
    } catch (Exception ex) {
      ex.printStackTrace();
      System.err.println(__classname +":: Error occurred during conversion.");
      System.err.println(__classname +":: Exiting...\n");
      return 1;
    }

    // write image
    if (_verbose) System.out.print("Writing overlay to file...");
    try {
      // writeImage wraps I/O failures in a RuntimeException, which is caught here and turned into
      // exit code 1.
      writeImage();
    } catch (Exception ex) {
      ex.printStackTrace();
      System.err.println("error.\n" +__classname +":: Error occurred during image write.");
      System.err.println(__classname +":: Exiting...\n");
      return 1;
    }
    if (_verbose) System.out.println("done.");

    if (_verbose) System.out.println("Processing complete.\n");
    return 0;
  }

  /**
   * Initialization.
   */
  protected void init() {
    // Registers the model through ApplicationPropertyManager.set and turns on use_preferences
    // before reading image_preferences; the object read here is the one that -P overrides edit
    // later.
    _model = new MarsImageViewModel();
    ApplicationPropertyManager.set(_model);
    _model.setProperty("use_preferences", true);
    _imagePrefs = (ImagePreferences)_model.getProperty("image_preferences");
    _imagePrefsUtil = new ImagePreferencesParseUtil();
    _imagePrefsEntries = new ArrayList();
    _fileFinder = new SimpleImageFileFinder();
    // The same finder is also stored on the model under file_finder.
    _model.setProperty("file_finder", _fileFinder);
    _imageConfig = ImageConfigurationSingleton.getConfiguration();
  }

  /**
   * Must run after parseArguments and before overlay. It applies the zoom factor, replays cached
   * -P entries into _imagePrefs, and, when only -p was given, resolves the image type from the
   * namespace and product type. If no type is found it throws; the message names the product type,
   * prefixed by the mission and a colon when -m was given.
   */
  protected void prepareOverlay() throws Exception {
    // set zoom factor, if set
    if (_scaleFactor != null) {
      _model.setProperty("zoom_factor", _scaleFactor.floatValue());
      if (_verbose) System.out.println("Scaling factor set to " +_scaleFactor.floatValue() +".");
    }

    // set image preferences/property overrides, if any
    if (!_imagePrefsEntries.isEmpty()) {
      // toArray with an empty array returns a new String array sized to the list, which the
      // preference parser then filters.
      String[] args = new String[0];
      args = (String[]) _imagePrefsEntries.toArray(args);
      _imagePrefsUtil.filterAndProcessArguments(args, _imagePrefs);
      if (_verbose) System.out.println("Property overrides cached.");
    }

    // An explicit -t always wins; the configuration lookup only runs when no image type was given.
    if ((_inImagetype == null) && (_inProducttype != null)) {
      String imageTypeId = null;
      try {
        ImageConfiguration ic = ImageConfigurationSingleton.getConfiguration();
        imageTypeId = ic.getImageTypeId(_inNamespace, _inProducttype);
      } catch (ImageTypeLookupException itlEx) {
        System.err.println("Error occured during image lookup: " +itlEx.getMessage());
        imageTypeId = null;
      }

      if (imageTypeId == null) {
        String mission = (_inNamespace == null ? "" : _inNamespace +":");
        String fullProdType = mission +_inProducttype;
        String errMsg = "Could not find image type configuration information for " +fullProdType;
        System.out.println("Error prepareOverlay():" +errMsg);
        throw new Exception(errMsg);
      } else {
        _inImagetype = imageTypeId;
      }
    }
  }

  /**
   * Prints usage statement to the specified output stream
   * (e.g. System.out).
   * @param os OutputStream for writing usage statement
   */
  public void printUsage(OutputStream os) {
    // Writes a short usage line; a write error is printed rather than thrown.
    StringBuffer buf = new StringBuffer("\n");
    buf.append("  Usage:  java jpl.mipl.jade.SimpleOverlayer ")
       .append("[parameters]\n");

    try {
      os.write(buf.toString().getBytes());
    } catch (IOException ioEx) {
      System.err.println(__classname +"::printUsage(): Could not write to output stream.\n"+
                         "Error: " +ioEx.getMessage());
    }
  }

  /**
   * Prints usage help to the specified output stream
   * (e.g. System.out).
   * @param os OutputStream for writing usage help
   */
  public void printHelp(OutputStream os) {
    // Full help text, shown for -h, -help, -? or an empty argument list; run returns 0 after
    // printing it.
    StringBuffer buf = new StringBuffer("\n"+__appInfo+"\n");
    buf.append("\n")
       .append("  Purpose:\n\n")
       .append("    Simple overlay program that accepts an image with type\n")
       .append("    and associated background image with same geometry,\n")
       .append("    constructs an overlay product based on type,\n")
       .append("    and writes results to file.\n")
       .append("    If no background image is supplied, one will be created\n")
       .append("    with default DN value - which can also be overriden.\n")
       .append("\n");
    buf.append("  Usage:\n\n")
       .append("    java jpl.mipl.jade.SimpleOverlayer [parameters]\n");
    buf.append("\n")
       .append("  Parameters:\n\n")
       .append("     + File Specification (Required):\n")
       .append("        - Input. Specify the following options:\n")
       .append("          (1)  -i  image_file    }- overlay image file\n")
       .append("          (2)  -p  product_type  }- product type id\n")
       .append("               -m  namespace     }- mission id id\n")
       .append("                   OR       ")
       .append("          (2)  -t  image_type    }- image type id\n")
       .append("\n")
       .append("        - Output. Specify filename to which result is written:\n")
       .append("          (1)  -o output_file      }- output file name\n")
       .append("\n")
       .append("     + Optional flags:\n")
       .append("          (1)  -b bg_file                  }- background image file\n")
       .append("          (2)  -g bg_type                  }- background image type (default: EDR)\n")
       .append("          (3)  -d bg_color                 }- background color (0-255), when no image used\n")
       .append("          (4)  -N                          }- do not enable overlay mode\n")
       .append("          (5)  -v                          }- enables verbose output\n")
       .append("          (6)  -c                          }- enables operator control\n")
       .append("          (7)  -P product_type:name=value  }- sets operator setting\n")
       .append("          (8)  -z scaleValue               }- sets scale ('1.0' = full)\n")
       .append("          (9)  -a                          }- alpha mode, includes transparency\n")
       .append("         (10)  -h                          }- prints this message\n")
       .append("\n");

    // As in printUsage, a failed write is only reported on stderr.
    try {
      os.write(buf.toString().getBytes());
    } catch (IOException ioEx) {
      System.err.println(__classname +"::printHelp(): Could not write to output stream.\n"+
                         "Error: " +ioEx.getMessage());
    }
  }

  /**
   * Parses the arguments to this program, stores values into internal
   * variables, and returns a boolean value indicating error status.
   * True indicates that all required arguments were found and parsed
   * correctly, false indicates an error.
   * @param args array of command line arguments
   * @return true if parsing successful, false otherwise
   */
  protected boolean parseArguments(String[] args) {
    // first check that it has any arguments
    if (args.length == 0) {
      // With no arguments the help text is shown and run returns 0 instead of an error.
      _printHelp = true;
      return false;
    }

    // Options that take a value advance i past it, so each value is consumed once; a value-taking
    // option as the last argument fails the parse.
    for (int i=0; i<args.length; i++) {
      String argKey = args[i];
      String argValue = null;

      // parse filenames
      if (argKey.equalsIgnoreCase("-input") || argKey.equals("-i")) {
        // A second -i is rejected rather than overriding the first.
        if (_inFilepath != null) {
          System.err.println(__classname +"::parseArguments(): *** Multiple instances of "+
                             "the input file parameter.");
          return false;
        }
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing image file parameter value");
          return false;
        }
        argValue = args[i];

        // Existence is checked while parsing, so a bad path fails before any image work; the
        // stored form is the full path from FileResourceUtils.
        if (!FileResourceUtils.resourceExists(argValue)) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Image file '" +argValue +"' \n"+
                             "does not exist or is not readable.");
          return false;
        } else {
          _inFilepath = FileResourceUtils.getFullpath(argValue);
        }
      } else if (argKey.equalsIgnoreCase("-back") || argKey.equals("-b") ||
                 argKey.equalsIgnoreCase("-bg") || argKey.equalsIgnoreCase("-background")) {
        // The background file follows the same rules as the input: one occurrence only, and it
        // must exist.
        if (_bgFilepath != null) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Multiple instances of the background file parameter.");
          return false;
        }
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing background file parameter value");
          return false;
        }
        argValue = args[i];
        
        if (!FileResourceUtils.resourceExists(argValue)) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Image file '" +argValue +"' \n"+
                             "does not exist or is not readable.");
          return false;
        } else {
          _bgFilepath = FileResourceUtils.getFullpath(argValue);
        }
      } else if (argKey.equalsIgnoreCase("-type") || argKey.equals("-t") ||
                 argKey.equalsIgnoreCase("-image_type") || argKey.equalsIgnoreCase("-imageType")) {
        // -t is rejected when -p appeared earlier; the -p branch itself does not check for a prior
        // -t.
        if (_inImagetype != null) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Multiple instances of the input file type parameter.");
          return false;
        }
        if (_inProducttype != null) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Please specify either product type OR image type.");
          return false;
        }
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing image filetype parameter value");
          return false;
        }
        argValue = args[i];
        _inImagetype = argValue;
      } else if (argKey.equalsIgnoreCase("-producttype") || argKey.equals("-p") ||
                 argKey.equalsIgnoreCase("-product_type")) {
        if (_inProducttype != null) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Multiple instances of the input file type parameter.");
          return false;
        }
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing image filetype parameter value");
          return false;
        }
        argValue = args[i];
        _inProducttype = argValue;
      } else if (argKey.equalsIgnoreCase("-mission") || argKey.equals("-m")) {
        // A second -m is rejected; the namespace feeds both the type lookup and the background
        // product factory.
        if (_inNamespace != null) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Multiple instances of the mission name parameter.");
          return false;
        }
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing mission name value");
          return false;
        }
        argValue = args[i];
        _inNamespace = argValue;
      } else if (argKey.equalsIgnoreCase("-bgtype") || argKey.equals("-g") ||
                 argKey.equalsIgnoreCase("-bg_type") || argKey.equalsIgnoreCase("-background_type")
                 || argKey.equalsIgnoreCase("-backgroundType")) {
        // No duplicate check here: the last -g wins.
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing background filetype parameter value");
          return false;
        }
        argValue = args[i];
        _bgFiletype = argValue;
      } else if (argKey.equalsIgnoreCase("-bgcolor") || argKey.equals("-d") ||
                 argKey.equalsIgnoreCase("-bg_color") || argKey.equalsIgnoreCase("-background_color")) {
        // parse background color
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing background color parameter value");
          return false;
        }
        argValue = args[i];

        // Parses as short, then range-checks: "128" is stored, "300" parses but falls outside
        // 0..255, "-1" is below range, and "abc" or "70000" throw NumberFormatException; all but
        // the first fail the parse.
        try {
          short temp = Short.parseShort(argValue);

          if (!((temp >= 0) && (temp <= 255))) {
            System.err.println(__classname +"::parseArguments(): *** "+
                               "Background color parameter value outside of legal range [0,255]");
            return false;
          }

          // store
          _bgColor = temp;
        } catch (NumberFormatException nfEx) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Background color parameter value could not be parsed as value from [0,255]: "+
                             argValue);
          return false;
        }
      } else if ((argKey.equalsIgnoreCase("-output_file") ||
                  argKey.equalsIgnoreCase("-output") ||
                  argKey.equalsIgnoreCase("-out") ||
                  argKey.equals("-o"))) {
        // parse output filename
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing output file parameter value");
          return false;
        }
        argValue = args[i];
        // The duplicate check comes after the value is consumed, so the error names the repeated
        // keyword.
        if (_outFilepath != null) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Duplicate " +argKey +" parameter encountered.");
          return false;
        }
        // store output filename
        File tmpFile = new File(argValue);
        // Only resolves an absolute path; existence is not checked because the file is created on
        // write.
        _outFilepath = tmpFile.getAbsolutePath();
      // other options
      } else if (args[i].equalsIgnoreCase("-help") ||
                 args[i].equalsIgnoreCase("-h") ||
                 args[i].equalsIgnoreCase("-?")) {
        // Help stops parsing at once, so options after it are ignored and required-argument checks
        // are skipped.
        _printHelp = true;
        return false;
      } else if (args[i].equalsIgnoreCase("-v") ||
                 args[i].equalsIgnoreCase("-verbose")) {
        _verbose = true;
      } else if (args[i].equals("-a") ||
                 args[i].equalsIgnoreCase("-alpha")) {
        _createAlpha = true;
      } else if (args[i].equalsIgnoreCase("-c") ||
                 args[i].equalsIgnoreCase("-control")) {
        _showControls = true;
      } else if (argKey.equals("-P")    ||
                 argKey.equalsIgnoreCase("-property") ||
                 argKey.equalsIgnoreCase("-pref") ||
                 argKey.equalsIgnoreCase("-preference")) {
        // parse
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing content property parameter value");
          return false;
        }
        argValue = args[i];

        // store content properties until after fully-initialized
        _imagePrefsEntries.add(argValue);
      } else if (argKey.equalsIgnoreCase("-z") ||
                 argKey.equalsIgnoreCase("-zoom")) {
        // parse
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing zoom factor value");
          return false;
        }
        argValue = args[i];

        // try to parse as double, or error
        double zoomValue = 1.0;
        try {
          zoomValue = Double.parseDouble(argValue);
        } catch (NumberFormatException nfEx) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Incorrect zoom format.  Should be a double value.");
          return false;
        }
        
        // check zoom (-z) factor range
        if (zoomValue > 64.0 || zoomValue < 0.02f) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Zoom value exceeds range [0.02, 64.0]");
          return false;
        }

        // store
        _scaleFactor = new Double(zoomValue);
      } else if (argKey.equals("-N")    ||
                 argKey.equalsIgnoreCase("-nooverlay")) {
        _skipOverlyMode = true;
      } else if (argKey.equalsIgnoreCase("-s") ||
                 argKey.equalsIgnoreCase("-stretch")) {
        // parse
        i++;
        if (i >= args.length) {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Missing stretch mode value");
          return false;
        }
        argValue = args[i];

        // parse
        // check legal values
        int stretchValue;
        // Maps the word to the stored code: auto is 1, percent is 2, none is 0; overlay applies it
        // only after the images are loaded.
        if (argValue.equalsIgnoreCase("auto")) {
          stretchValue = 1;
        } else if (argValue.equalsIgnoreCase("percent")) {
          stretchValue = 2;
        } else if (argValue.equalsIgnoreCase("none")) {
          stretchValue = 0;
        } else {
          System.err.println(__classname +"::parseArguments(): *** "+
                             "Incorrect stretch mode.  Should be one of (none,auto,percent)");
          return false;
        }

        // store
        _stretchMode = stretchValue;
      } else {
        System.err.println(__classname +"::parseArguments(): *** "+
                           "Unrecognized argument keyword: " +argKey);
        return false;
      }
    }

    // check for missing arguments
    if (_inFilepath == null) {
      System.err.println(__classname +"::parseArguments(): *** "+
                         "No input image filename specified.");
      return false;
    }
    if ((_inProducttype == null) && (_inImagetype == null)) {
      System.err.println(__classname +"::parseArguments(): *** "+
                         "No image product type NOR image type specified!");
    }
    if (_outFilepath == null) {
      System.err.println(__classname +"::parseArguments(): *** "+
                         "No output image filename specified.");
      return false;
    }

    // done
    return true;
  }

  /**
   * Prints without a newline so callers can append "done." on the same line.
   */
  protected void logMessage(String message) {
    if (_verbose) System.out.print(message);
  }

  /**
   * Constructs an image container for the main image.
   */
  protected RdrImageContent getPrimaryContent() {
    RdrImageContent imgCtnt;

    logMessage("Loading overlay image...");
    try {
      // The image type is passed both as the type and as the following argument. Any exception is
      // printed and becomes null, which makes overlay stop without building a result.
      imgCtnt = RdrImageContentFactory.createImage(_inFilepath, _inImagetype, _inImagetype, _model);
      logMessage("done.\n");
    } catch (RuntimeException rEx) {
      rEx.printStackTrace();
      Throwable t = rEx.getCause();
      if (t != null) t.printStackTrace();
      System.out.println("Unable to construct a content image. Runtime Error message: \n" +rEx.getMessage());
      return null;
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Unable to construct a content image. Error message: \n" +ex.getMessage());
      return null;
    }

    // apply settings, if any
    if (imgCtnt != null) {
      // Applies cached preference overrides to this content before its image is requested.
      imgCtnt.checkPreferences();

      // With -c, blocks on a modal dialog until the operator closes it.
      if (_showControls) displayControls(imgCtnt, "Overlay Image");
    }

    return imgCtnt;
  }

  /**
   * Constructs an image container for the background image.
   */
  protected RdrImageContent getBackgroundContent() {
    RdrImageContent bgCtnt;

    logMessage("Loading background image...");
    try {
      // Unlike the primary image, the background goes through createProduct with the mission
      // namespace and the -g type, EDR by default.
      bgCtnt = RdrImageContentFactory.createProduct(_bgFilepath, _inNamespace, _bgFiletype, _model);
      logMessage("done.\n");
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Unable to construct a background content image.  Error message: \n" + ex.getMessage());
      return null;
    }

    // apply settings, if any
    bgCtnt.checkPreferences();

    if (_showControls) {
      displayControls(bgCtnt, "Background Image");
    }

    return bgCtnt;
  }

  /**
   * Returns the background file's non-rotated image when -b was given, otherwise a generated
   * constant image sized to rect; returns null when the file cannot be loaded.
   */
  protected RenderedOp getBackgroundImage(Rectangle rect) {
    // if _bgFile is specified, load that, else, create one based on geometry settings
    if (_bgFilepath != null) {
      RdrImageContent bgCtnt = getBackgroundContent();

      if (bgCtnt != null) {
        return (RenderedOp)bgCtnt.getNonRotatedImage();
      } else {
        return null;
      }
    } else {
      // A generated background is scaled by the same factor given to zoom_factor, or 1.0 when -z
      // was absent.
      return createImage(rect, (_scaleFactor == null ? 1.0: _scaleFactor.doubleValue()));
    }
  }

  /**
   * Builds a one-band byte constant of the given size filled with _bgColor, then scales it.
   * Example: 1000x800 with scale 0.5 gives 500x400 pixels of DN 128. The short is narrowed to
   * byte, and JAI reads byte data as unsigned, so 200 stays 200.
   */
  protected RenderedOp createImage(Rectangle dim, double scale) {
    // create constant
    ParameterBlockJAI constPB = new ParameterBlockJAI("constant");
    constPB.setParameter("width", new Float(dim.getWidth()));
    constPB.setParameter("height", new Float(dim.getHeight()));
    Byte[] bandValues = new Byte[1];
    bandValues[0] = new Byte((byte)_bgColor);
    constPB.setParameter("bandValues", bandValues);

    RenderedOp constImage = JAI.create("constant", constPB);

    // create scale image
    ParameterBlockJAI scalePB = new ParameterBlockJAI("scale");
    // JAI scale takes float parameters, hence the casts from double.
    scalePB.setParameter("xScale", (float)scale);
    scalePB.setParameter("yScale", (float)scale);
    scalePB.setSource(constImage, 0);

    RenderedOp scaleImage = JAI.create("scale", scalePB);

    return scaleImage;
  }

  /**
   * Constructs overlay.
   */
  protected void overlay() {
    // no stretch while loading
    _model.setProperty("stretch_type", 0);

    // Stretch type 0 is set before loading so both contents are built unstretched; the chosen mode
    // is set only after loading, and mode 0 leaves it at 0.
    logMessage("Overlay processing initiated.\n");

    RdrImageContent imgCtnt = getPrimaryContent();
    // On this early return neither _finalImage nor _alphaBufImage is set; the later PNG write then
    // fails, and run reports exit code 1.
    if (imgCtnt == null) return;

    // create background image
    Rectangle rect = getDimensions(imgCtnt);

    // The background becomes the content's source image, and overlay mode is then enabled so that
    // getImage returns the combined product.
    if (!_skipOverlyMode) {
      RenderedOp bgImg = getBackgroundImage(rect);
      // A background file that fails to load ends processing without a result, as a failed primary
      // image does.
      if (bgImg == null) return;

      // apply geometry settings
      logMessage("Applying overlay to background image...");
      imgCtnt.setSourceImage(bgImg);
      imgCtnt.enableOverlayMode(true);
    }

    if (_stretchMode == 2) {
      _model.setProperty("stretch_type", 2);
    }
    if (_stretchMode == 1) {
      _model.setProperty("stretch_type", 1);
    }

    logMessage("done.\n");

    // extract final image
    _finalImage = (RenderedOp)imgCtnt.getImage();

    // The mask is built from the load image rather than the rendered product, so transparency
    // follows the raw data values.
    if (_createAlpha) {
      _alphaBufImage = goAlpha(imgCtnt.getLoadImage(), _badDataValue);
    } else {
      _alphaBufImage = _finalImage.getAsBufferedImage();
    }
  }

  /**
   * Requires _finalImage to be set. Writes the mask to the output path plus ".alpha.png" (out.png
   * gives out.png.alpha.png) before the main output exists, then copies the rendered product into
   * an ARGB image and replaces its alpha with the scaled mask.
   */
  protected BufferedImage goAlpha(RenderedImage input, double noData) {
    // create alpha channel image
    RenderedOp alphaRO = createAlphaImage(input, noData);

    // write alpha mask to file
    BufferedImage alphaImage = alphaRO.getAsBufferedImage();
    writeImage(alphaImage, _outFilepath +".alpha.png");

    // get image
    BufferedImage overlayImage = _finalImage.getAsBufferedImage();

    // create RGBA image from RGB image
    BufferedImage rgbaImage = new BufferedImage(overlayImage.getWidth(), 
                                                overlayImage.getHeight(), 
                                                BufferedImage.TYPE_INT_ARGB);

    // copy image to RGBA image
    Graphics g = rgbaImage.getGraphics();
    // drawImage copies the colors; the alpha band filled by this copy is then overwritten pixel by
    // pixel below.
    g.drawImage(overlayImage, 0, 0, null);

    // copy alpha mask to RGBA image
    Raster sourceAlphaRaster = alphaImage.getRaster();
    // For TYPE_INT_ARGB the alpha raster is a one-band view of the alpha channel, so band 0 here
    // is alpha.
    WritableRaster rgaAlphaRaster = rgbaImage.getAlphaRaster();
    int alphaSample;
    // Mask samples are 0 or 1, so with the default _dataAlphaColor each alpha becomes 0 or 220.
    // The loops walk the mask's extent, so the mask must be no larger than the RGBA image.
    for (int i=0; i<sourceAlphaRaster.getWidth(); i++) {
      for (int j=0; j<sourceAlphaRaster.getHeight(); j++) {
        alphaSample = sourceAlphaRaster.getSample(i,j,0);
        rgaAlphaRaster.setSample(i, j, 0, alphaSample * _dataAlphaColor);
      }
    }

    return rgbaImage;
  }

  /**
   * Returns bounding rectangle of specified image.
   * @return bounding rectangle of specified image.
   */
  protected Rectangle getDimensions(RdrImageContent content) {
    // A null content or a null load image both yield null.
    if (content == null) return null;

    RenderedImage image = content.getLoadImage();
    
    if (image == null) return null;

    // Size comes from the load image, not the final rendered image.
    int w = image.getWidth(), h = image.getHeight();
    Rectangle rect = new Rectangle(w,h);
    return rect;
  }

  /**
   * Writes the resulting image as PNG to the output file.
   */
  protected void writeImage() {
    // Saves whichever image overlay stored, plain or RGBA, as PNG at the -o path.
    writeImage(_alphaBufImage, _outFilepath);
  }

  /**
   * Builds a bilevel mask. In the band branch it combines bands with a BandCombineUtil matrix,
   * takes absolute values, and binarizes at 1e-5, so a pixel is 1 when its magnitude is at least
   * 1e-5 and 0 otherwise: -3.2 gives 1, 0 gives 0. badValue only selects the branch; when
   * constAlpha holds, the mask is all ones.
   */
  protected RenderedOp createAlphaImage(RenderedImage image, double badValue) {
    double DELTA = 1.0E-5;
    boolean constAlpha = (badValue == new Double(Double.NaN));

    RenderedOp byteImage = null;

    Rectangle dim = new Rectangle(image.getWidth(), image.getHeight());

    if (!constAlpha) {
      // get number of bands
      SampleModel sm = image.getSampleModel();
      int numBands = sm.getNumBands();

      // extract one band for further processing
      ParameterBlockJAI extractBandPB = new ParameterBlockJAI("bandcombine");
      double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, numBands);
      extractBandPB.setParameter("matrix", bandMatrix);
      extractBandPB.setSource(image, 0);
      RenderedOp extractBandImage = JAI.create("bandcombine", extractBandPB);
  
      // create new image with abs of extracted band (selects + and - data)
      ParameterBlockJAI absPB = new ParameterBlockJAI("absolute");
      absPB.setSource(extractBandImage, 0);
      // Taking absolute values first lets negative data count as valid, just as positive data
      // does.
      RenderedOp absImage = JAI.create("absolute", absPB);
  
      // binarize image to change value != 0 to maximum
      ParameterBlockJAI binarizePB = new ParameterBlockJAI("binarize");
      binarizePB.setSource(absImage, 0);
      binarizePB.setParameter("threshold", DELTA);
      RenderedOp binarizeImage = JAI.create("binarize", binarizePB);
      byteImage = binarizeImage;
    } else {
      // create constant value image
      ParameterBlockJAI constPB = new ParameterBlockJAI("constant");
      constPB.setParameter("width", new Float(dim.getWidth()));
      constPB.setParameter("height", new Float(dim.getHeight()));
      Byte[] bandValues = new Byte[1];
      // A constant of 1 marks every pixel as data, giving a uniform alpha of _dataAlphaColor.
      bandValues[0] = new Byte((byte)1);
      constPB.setParameter("bandValues", bandValues);

      RenderedOp constImage = JAI.create("constant", constPB);

      byteImage = constImage;
    }

    return byteImage;
  }

  /**
   * Variant mask: selects band 0 with BandSelect and binarizes it directly at DELTA, with no
   * absolute-value step, so negative samples map to 0.
   */
  protected RenderedOp createAlphaImageNew(RenderedImage image, double badValue) {
    double DELTA = 1.0E-5;
    boolean constAlpha = (badValue == new Double(Double.NaN));

    SampleModel sm = image.getSampleModel();
    int numBands = sm.getNumBands();

    int[] bandMatrix = new int[] {0} ;
    RenderedOp op = BandSelectDescriptor.create(image, bandMatrix, null);

    return BinarizeDescriptor.create(op, DELTA, null);
  }

  public byte getAlphaValue(int x, int y, double noValue) {
    return (byte)0;
  }

  /**
   * Always writes PNG to the absolute form of the path. An IOException is printed, then rethrown
   * wrapped in a RuntimeException with the original as its cause.
   */
  protected void writeImage(BufferedImage image, String filepath) {
    String formatname = "png";
    File outFile = new File(filepath);
    outFile = outFile.getAbsoluteFile();

    try {
      ImageIO.write(image, formatname, outFile);
    } catch (IOException ioEx) {
      System.err.println("Bugger!!  Could not write to image " +filepath);
      throw new RuntimeException("Could not write to image " +filepath, ioEx);
    }
  }

  /**
   * Displays operator controls, if available, for
   * both overlay and background image.
   */
  protected void displayControls(RdrImageContent imgCtnt, RdrImageContent bgCtnt) {
    // main image
    //
    logMessage("Retrieving operator controls for display...done\n");

    // Shows two modal dialogs in turn, overlay then background, and substitutes fixed text when a
    // content offers no control.
    String noControl = "No control available";
    Object message = imgCtnt.getControl();
    if (message == null) message = noControl;

    logMessage("Displaying overlay image control...");
    JOptionPane.showMessageDialog(null, message, "Overlay Image",
                                  JOptionPane.INFORMATION_MESSAGE);
    logMessage("done.\n");

    message = bgCtnt.getControl();
    if (message == null) message = noControl;

    logMessage("Displaying overlay image control...");
    JOptionPane.showMessageDialog(null, message, "Background Image",
                                  JOptionPane.INFORMATION_MESSAGE);
    logMessage("done.\n");
  }

  /**
   * Displays the operator control, if available, for
   * the given image under the given title.
   */
  protected void displayControls(RdrImageContent imgCtnt, String title) {
    // Used by getPrimaryContent and getBackgroundContent with their own titles; it blocks until
    // the dialog is closed and, like the other version, needs a display.
    logMessage("Retrieving operator controls for display...done\n");

    String noControl = "No control available";
    Object message = imgCtnt.getControl();
    if (message == null) message = noControl;

    logMessage("Displaying overlay image control...");
    JOptionPane.showMessageDialog(null, message, title,
                                  JOptionPane.INFORMATION_MESSAGE);
    logMessage("done.\n");
  }


  //--------------------------------------
  //
  //    main
  //
  //--------------------------------------
  public static void main(String[] args) {
    // The process exit status is run's result: 0 for success or help, 1 for any failure.
    LessSimpleOverlayer overlayer = new LessSimpleOverlayer();
    int exitCode = overlayer.run(args);
    System.exit(exitCode);
  }

  
}
