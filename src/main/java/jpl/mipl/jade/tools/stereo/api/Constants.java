/*
 * Shared constants for the stereo viewer. They cover window titles and about-box text, classpath
 * locations of logo images, one-letter eye codes, product and view-mode codes, sentinel indices
 * and coordinates, negative status codes, stretch types, default disparities and option key names.
 * The interface extends the viewer's own Constants interface, so any class that implements or
 * references it reaches both sets of names through this one type.
 */
package jpl.mipl.jade.tools.stereo.api;

public interface Constants
  extends jpl.mipl.mars.viewer.api.Constants
{
  public static final String TITLE = "SITH Viewer";
  
  public static final String LONG_TITLE = "Stereo Imaging Tactical Helper (SITH)";
  
  public static final String VERSION = "1.0.9";
  
  /**
   * Composed as TITLE + " v. " + VERSION, giving "SITH Viewer v. 1.0.9". Because it is a
   * compile-time constant, Java inlines it into classes that use it, so those classes must be
   * recompiled when VERSION changes.
   */
  public static final String APP_TITLE = TITLE + " v. " + VERSION;
  
  public static final String LONG_APP_TITLE = LONG_TITLE + " v. " + VERSION;
  
  /**
   * Starts with LONG_APP_TITLE, then a blank line and the group lines, and ends with two newlines
   * so the text that follows stands apart.
   */
  public static final String APP_ABOUT =
  LONG_APP_TITLE + "\n\nJADE Development Group\nMultimission Image Processing Lab\nEmail: support@viewer.example\n\n";
  
  /**
   * The leading slash makes these absolute resource names when passed to Class.getResource, so
   * they resolve from the classpath root rather than from the caller's package.
   */
  public static final String LOGO_LOCATION     = "/jpl/mipl/jade/tools/stereo/resources/sith_logo.png";
  
  public static final String LOGO_SMALL_LOCATION = "/jpl/mipl/jade/tools/stereo/resources/sith_logo_sm.png";
  
  public static final String LOGO_EE_LOCATION = "/jpl/mipl/jade/tools/stereo/resources/sith_logo_ee.png";
  
  public static final String NOT_APPLICABLE = "N/A";
  public static final String NO_FILTER_VALUE = "";
  
  /**
   * Zoom bounds: 0.02 shrinks an image fifty times and 64 enlarges it sixty-four times.
   */
  public static final float MIN_ZOOM_FACTOR =   0.02f;
  public static final float MAX_ZOOM_FACTOR =  64.00f;
  
  /**
   * The single-letter eye codes are all distinct, so one character is enough to tell left, right,
   * anaglyph, mono and none apart.
   */
  public static final String EYE_STRING_LEFT = "L";
  public static final String EYE_STRING_RIGHT = "R";
  public static final String EYE_STRING_ANAGLYPH = "A";
  public static final String EYE_STRING_MONO = "M";
  public static final String EYE_STRING_NONE = "N";

/**
 * Declared as short, so these product codes fit a 16-bit field; EDR is 0 and RDR is 1.
 */
public static final short PRODUCT_TYPE_EDR = 0x0000;
  
  public static final short PRODUCT_TYPE_RDR = 0x0001;
  
  public static final String IMAGE_TYPE_UNKNOWN = "***";
  
  /**
   * Panel layout modes: 0 shows stereo and 1 shows the panels side by side.
   */
  public static final int PANELS_VIEW_MODE_STEREO = 0;
  public static final int PANELS_VIEW_MODE_ADJACENT = 1;
  
  public static final String PARAMETER_SOL = "sol";
  public static final String PARAMETER_FILTER_VERSION = "filterVersions";
  
  public static final String STRING_NULL = "NULL";

  public static final String STRING_EMPTY = "Empty";
  
  /**
   * Both sentinels are negative and differ from each other, so neither can be mistaken for an
   * index of zero or more.
   */
  public static final int ALL_INDICES = -101;
  
  public static final int NULL_INDEX = -1;

  /**
   * Integer.MIN_VALUE has no positive counterpart and negating it overflows back to itself, so
   * test for this sentinel with equality rather than sign or absolute value.
   */
  public static final int NULL_COORDINATE = Integer.MIN_VALUE;

  /**
   * OK is zero and every error code below is negative, covering -3008 through -3019 with no
   * duplicates; they are not declared in numeric order, for example FILE_NOT_FOUND is -3018 but
   * sits before INSTRUMENT_INDETERMINABLE at -3013.
   */
  public static final int OK = 0;
  
  public static final int IO_ERROR = -3008;
  
  public static final int MISSING_PARAMETER = -3009;
  
  public static final int EXCEPTION = -3010;
  
  public static final int DIRECTORY_NOT_FOUND = -3011;
  
  public static final int DIRECTORY_NOT_ACCESSIBLE = -3012;
  
  public static final int FILE_NOT_FOUND = -3018;
  
  public static final int FILE_NOT_ACCESSIBLE = -3019;
  
  public static final int INSTRUMENT_INDETERMINABLE = -3013;
  
  public static final int EYE_INDETERMINABLE = -3014;
  
  public static final int SCLK_INDETERMINABLE = -3015;
  
  public static final int FIELD_INDETERMINABLE = -3016;
  
  public static final int UNKNOWN_TYPE = -3017;

  /**
   * Stretch types are written as hex bit values: none is 0, and extrema and percent each use a
   * separate bit, 1 and 2.
   */
  public static final int STRETCH_NONE = 0x00000000;

  public static final int STRETCH_EXTREMA = 0x00000001;

  public static final int STRETCH_PERCENT = 0x00000002;

  public static final float DEFAULT_LINE_DISPARITY = 0.0f;

  public static final float DEFAULT_SAMPLE_DISPARITY = 0.0f;

  /**
   * DEFAULT_DISPARITY reuses the line default, so all three disparity defaults are 0.0f.
   */
  public static final float DEFAULT_DISPARITY = DEFAULT_LINE_DISPARITY;

  /**
   * The property key and the default configuration path are separate values: one names a setting,
   * the other is a classpath resource.
   */
  public static final String IMAGE_CONFIG_PROPERTY = "sith.image.config";
  public static final String DEFAULT_CONFIG_FILE   = "/jpl/mipl/mars/viewer/image/config/image_config.xml";

  /**
   * PRE is held apart from the bare OPTION_ key names that follow; none of those names includes
   * it.
   */
  public static final String PRE = "mars_stereo_viewer::prop::";
  public static final String OPTION_ZOOM_FACTOR = "zoom_factor";
  public static final String OPTION_ROTATION_ANGLE = "rotation_angle";
  public static final String OPTION_POSITION = "position";
  public static final String OPTION_VIEW_OVERLAYS = "view_overlays_selected";
  public static final String OPTION_VIEW_OVERLAYS_ENABLED = "view_overlays_enabled";
  public static final String OPTION_USE_PREFERENCES = "use_preferences";
  public static final String OPTION_STRETCH_TYPE = "stretch_type";
  public static final String OPTION_PERCENT_STRETCH_MIN = "percent_stretch_min";
  public static final String OPTION_PERCENT_STRETCH_MAX = "percent_stretch_max";
  public static final String OPTION_STATUS_MESSAGE = "status_message";
  public static final String OPTION_LINE_NUMBER = "line_number";
  public static final String OPTION_SAMPLE_NUMBER = "sample_number";
  public static final String OPTION_IMAGE_PREFERENCES = "image_preferences";
  public static final String OPTION_IMAGE_MOUSE_COORDINATES = "image_mouse_coordinates";
  public static final String OPTION_VIEW_CONTROL_WINDOW = "view_control_window";
  public static final String OPTION_VIEW_DN_WINDOW = "view_dn_window";
  public static final String OPTION_VIEW_ROTATION_WINDOW = "view_rotation_window";
  public static final String OPTION_SAVE_DIRECTORY = "save_file_location";
  public static final String OPTION_STEREO_ENABLED = "stereo_enabled";
  public static final String OPTION_FILE_LIST_POPUPS_ENABLED = "list_popups_enabled";
  public static final String OPTION_CONTENT_TRIPLE = "content_triple";
  public static final String OPTION_STEREO_UI_MODEL = "stereo_ui_model";
  public static final String OPTION_IMAGE_TRIPLE = "image_triple";
  public static final String OPTION_CURSOR_LOCKED = "cursor_locked";
  public static final String OPTION_CURSOR_SHOW_SYSTEM = "cursor_show_system";
  public static final String OPTION_LEFT_MOUSE_COORDINATE = "left_mouse_coordinate";
  public static final String OPTION_RIGHT_MOUSE_COORDINATE = "right_mouse_coordinate";
  public static final String OPTION_APPLICATION_FRAME = "application_main_frame";
  public static final String OPTION_IMAGE_PANEL = "application_image_panel";
  public static final String OPTION_IMAGE_DATA_MODEL = "image_data_model";
  public static final String OPTION_IS_HARDWARE_FORCED = "hardware_stereo_forced";
}
