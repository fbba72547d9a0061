package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.jade.controls.ContourStretchModel;
import jpl.mipl.jade.controls.ContourStretchPropertyAdapter;
import jpl.mipl.jade.controls.ContourStretchView;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

/**
 * Image content that adds a contour stretch after the base processing chain and keeps its settings
 * in the image preferences.
 */
public class RdrContourStretchImageContent extends RdrImageContentBase
{
 /**
  * Class name for display purposes.
  */
 private final String __classname = RdrContourStretchImageContent.class.getName();

  /**
   * Keys used both to read saved preferences and, in checkPreferences, to look up values in the
   * stored map.
   */
  public static final String PREFERENCE_CONTOUR_WIDTH = "contourWidth";
  public static final String PREFERENCE_CONTOUR_INTERVAL= "contourInterval";
  public static final String PREFERENCE_CONTOUR_OFFSET = "contourOffset";
  public static final String PREFERENCE_MAJOR_CONTOUR_FACTOR = "majorContourFactor";
  public static final String PREFERENCE_INVALID_VALUE = "invalidValue";
  public static final String PREFERENCE_BACKGROUND_DN = "backgroundDn";
  public static final String PREFERENCE_AXIS_DN = "axisDn";
  public static final String PREFERENCE_MAJOR_CONTOUR_DN = "majorContourDn";
  public static final String PREFERENCE_MINOR_CONTOUR_DN = "minorContourDn";
  public static final String PREFERENCE_INVALID_DN = "invalidDn";

  /* Fields for contour stretch image processing chain. */
  /** Source for creation of a contour stretched image (histogram contour). */
  protected ParameterBlockJAI _contourPB;
  /** Histogram contour representation of the source image. */
  protected RenderedOp _contourImage;

  /** Adjustable variables for the control panel. */
  protected ContourStretchModel _controlModel;

  // Constructors

 /**
  * Constructor.
  *
  * @param filename Path of the image file to be loaded.
  * @param type Product type to identify the product as an engineering or image
  *             product.
  * @param model Reference to the application-wide property manager.
  */
 public RdrContourStretchImageContent(String filename, String type,
     PropertyManager model) {
   super(filename, type, model);
 }

 /**
  * Constructor.
  *
  * @param loadedImage Image that has already been loaded.
  * @param name Name of the loaded image.
  * @param type Product type to identify the product as an engineering or image
  *             product.
  * @param model Reference to the application-wide property manager.
  */
 public RdrContourStretchImageContent(RenderedOp loadedImage, String name, String type,
     PropertyManager model) {
   super(loadedImage, name, type, model);
 }

 /**
  * Builds a JAI image operator graph used to process the image, first with
  * bands selected, then with the selected stretch.
  */
 protected void createGraph() {
   super.createGraph();

   // The contour operation takes the base chain's output as its source, so super.createGraph()
   // must run first to set _finalImage.
   _contourPB = new ParameterBlockJAI("ContourStretch");
   _contourPB.setSource(_finalImage, 0);
   _contourImage = JAI.create("ContourStretch", _contourPB);
   // Prepare the remaining variables for access by the Color Model.
   _finalImage = _contourImage;
 }

 /**
  * Prepares a control object and a control panel to adjust processing on the
  * image.
  */
 protected void prepareControl() {
   super.prepareControl();

     // The adapter is bound to _contourPB and _contourImage as they are now, so createGraph must
     // already have built them.
     _controlModel = new ContourStretchModel();
     _controlModel.addPropertyChangeListener(new ContourStretchPropertyAdapter(
         _contourPB, _contourImage));

     // Set the "invalid" DN so that created images display properly.
     _controlModel.setInvalidDn(1);
 }

 /**
  * Produces a control panel to adjust processing on the image.
  */
 protected void createControl() {
   _controlPanel = new JPanel();
   _controlPanel.setLayout(new BorderLayout());

   // Create the control panel that will alter the color models
   // that are to be applied to the image.
   _controlComp = new ContourStretchView(_controlModel);
   _controlPanel.add(_controlComp, BorderLayout.CENTER);

   JButton resetButton = new JButton("Reset");
   resetButton.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent ae) {
       // Reset restores the model's own defaults, so the invalid DN is applied again afterwards.
       _controlModel.reset();

       // Set the "invalid" DN so that created images display properly.
       _controlModel.setInvalidDn(1);
     }
   });
   _controlPanel.add(resetButton, BorderLayout.SOUTH);
 }

  /**
   * Reads preferences from image.
   */
  public void readPreference(ImagePreferenceElement prefs) {
    // Each setting is applied only when present; absent keys leave the model's current value.
    Object contourWidth = prefs.getPreference(PREFERENCE_CONTOUR_WIDTH);
    Object contourInterval = prefs.getPreference(PREFERENCE_CONTOUR_INTERVAL);
    Object contourOffset = prefs.getPreference(PREFERENCE_CONTOUR_OFFSET);
    Object majorContourFactor =
        prefs.getPreference(PREFERENCE_MAJOR_CONTOUR_FACTOR);
    Object invalidValue = prefs.getPreference(PREFERENCE_INVALID_VALUE);
    Object backgroundDn = prefs.getPreference(PREFERENCE_BACKGROUND_DN);
    Object axisDn = prefs.getPreference(PREFERENCE_AXIS_DN);
    Object majorContourDn = prefs.getPreference(PREFERENCE_MAJOR_CONTOUR_DN);
    Object minorContourDn = prefs.getPreference(PREFERENCE_MINOR_CONTOUR_DN);
    Object invalidDn = prefs.getPreference(PREFERENCE_INVALID_DN);

    // Array settings with any other stored type are skipped without error.
    if (contourWidth instanceof double[]) {
      double[] doubleArray = (double[]) contourWidth;
      _controlModel.setContourWidth(doubleArray);
    }
    if (contourInterval instanceof double[]) {
      double[] doubleArray = (double[]) contourInterval;
      _controlModel.setContourInterval(doubleArray);
    }
    if (contourOffset instanceof double[]) {
      double[] doubleArray = (double[]) contourOffset;
      _controlModel.setContourOffset(doubleArray);
    }
    if (majorContourFactor instanceof int[]) {
      int[] intArray = (int[]) majorContourFactor;
      _controlModel.setMajorContourFactor(intArray);
    }
    if (invalidValue instanceof double[]) {
      double[] doubleArray = (double[]) invalidValue;
      _controlModel.setInvalidValue(doubleArray);
    }
    // Only the background DN is type-checked; the other DN values are cast directly and must be
    // stored as Integer.
    if (backgroundDn instanceof Integer) {
      Integer iValue = (Integer) backgroundDn;
      _controlModel.setBackgroundDn(iValue);
    }
    if (axisDn != null) {
      Integer iValue = (Integer) axisDn;
      _controlModel.setAxisDn(iValue);
    }
    if (majorContourDn != null) {
      Integer iValue = (Integer) majorContourDn;
      _controlModel.setMajorContourDn(iValue);
    }
    if (minorContourDn != null) {
      Integer iValue = (Integer) minorContourDn;
      _controlModel.setMinorContourDn(iValue);
    }
    if (invalidDn != null) {
      Integer iValue = (Integer) invalidDn;
      _controlModel.setInvalidDn(iValue);
    }
  }

  /**
   * Checks preferences for image.
   */
  public void checkPreferences() {
    // With preferences off, nothing is loaded and no listener is added, so control changes are not
    // saved.
    boolean prefsOn = _model.getBooleanProperty("use_preferences");
    if (! prefsOn) {
      return;
    }
    super.checkPreferences();
    ImagePreferences imgPrefs = (ImagePreferences) _model.getProperty("image_preferences");
    // Preferences are keyed by product, size, geometry and projection type together; a match needs
    // all four.
    ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier(
        _productType, _sizeType, _geometryType, _projectionType
    );
    if (imgPrefs.contains(prefId)) {
      Map prefs = imgPrefs.getAll(prefId);
      // Each map value is cast to the type its setter expects: double[] for widths, intervals,
      // offsets and invalid values, int[] for the major factor, Integer for DNs.
      double[] tempDoubArr = null;
      int [] tempIntArr = null;
      Integer tempInteger = null;
      tempDoubArr = (double[]) prefs.get(PREFERENCE_CONTOUR_WIDTH);
      if (tempDoubArr != null) {
        _controlModel.setContourWidth(tempDoubArr);
      }
      tempDoubArr = (double[]) prefs.get(PREFERENCE_CONTOUR_INTERVAL);
      if (tempDoubArr != null) {
        _controlModel.setContourInterval(tempDoubArr);
      }
      tempDoubArr = (double[]) prefs.get(PREFERENCE_CONTOUR_OFFSET);
      if (tempDoubArr != null) {
        _controlModel.setContourOffset(tempDoubArr);
      }
      tempIntArr = (int[]) prefs.get(PREFERENCE_MAJOR_CONTOUR_FACTOR);
      if (tempIntArr != null) {
        _controlModel.setMajorContourFactor(tempIntArr);
      }
      tempDoubArr = (double[]) prefs.get(PREFERENCE_INVALID_VALUE);
      if (tempDoubArr != null) {
        _controlModel.setInvalidValue(tempDoubArr);
      }
      tempInteger = (Integer) prefs.get(PREFERENCE_BACKGROUND_DN);
      if (tempInteger != null) {
        _controlModel.setBackgroundDn(tempInteger);
      }
      tempInteger = (Integer) prefs.get(PREFERENCE_AXIS_DN);
      if (tempInteger != null) {
        _controlModel.setAxisDn(tempInteger);
      }
      tempInteger = (Integer) prefs.get(PREFERENCE_MAJOR_CONTOUR_DN);
      if (tempInteger != null) {
        _controlModel.setMajorContourDn(tempInteger);
      }
      tempInteger = (Integer) prefs.get(PREFERENCE_MINOR_CONTOUR_DN);
      if (tempInteger != null) {
        _controlModel.setMinorContourDn(tempInteger);
      }
      tempInteger = (Integer) prefs.get(PREFERENCE_INVALID_DN);
      if (tempInteger != null) {
        _controlModel.setInvalidDn(tempInteger);
      }
    }
    // Each call registers one more listener on the same model.
    _controlModel.addPropertyChangeListener(new PropertyChangeListener() {
      /**
       * Stores each changed control setting in the image preferences.
       */
      public void propertyChange(PropertyChangeEvent pce) {
        // The identifier is rebuilt on every event, so it uses the type fields as they are when
        // the change happens.
        ImagePreferences imgPrefs = (ImagePreferences)
            _model.getProperty("image_preferences");
        ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier(
            _productType, _sizeType, _geometryType, _projectionType
        );
        // The value is saved under the event's property name; it is read back only where that name
        // equals one of the PREFERENCE_ keys.
        imgPrefs.add(prefId, pce.getPropertyName(), pce.getNewValue());
      }
    });
  }

  /**
   * Drops this class's references to the contour chain and model before the base class clears its
   * own.
   */
  public void nullify() {
    _contourImage = null;
    _contourPB = null;
    _controlModel = null;
    super.nullify();
  }
}
