package jpl.mipl.mars.viewer.api;

/**
 * Contains common variables and mappings used within and across all
 * components of the Viewer.
 */
public interface Constants
{

    /**
     * Application title
     */
    public final static String TITLE = "Mars Image Viewer";

    /**
     * Version number.
     */
    public final static String VERSION = "3.7.3_pre1";

    /**
     * Full name of the Application Title.
     */
    public final static String APP_TITLE = TITLE + " v. " + VERSION;

    /**
     * Generate the text that shows in the 'About' dialog.
     */
    public final static String APP_ABOUT = TITLE + " v. " + VERSION + "\n\n" +
                                           "Example Software Team\n" +
                                           "Example Imaging Office\n" +
                                           "Email: jane.doe@mail.example\n\n";

    /**
     * The userSupport E-mail address.
     */
    public final static String MAIL_RECEIPIENT = "support@mail.example";

    /**
     * Location of the large application logo.
     */
    public final static String LOGO_LOCATION = "/jpl/mipl/mars/viewer/resources/miv_logo.png";

    /**
     * Location of the small application logo.
     */
    public final static String LOGO_SMALL_LOCATION = "/jpl/mipl/mars/viewer/resources/miv_logo_sm.png";

    /**
     * Location of the loading.gif logo.
     */
    public final static String LOGO_LOADING_LOCATION = "/jpl/mipl/mars/viewer/resources/loading.gif";

    /**
     * Location of the M.I.V. APPLICATION Easter Egg graphic.
     */
    public final static String EE_MIV_LOCATION = "/jpl/mipl/mars/viewer/resources/miv_ee.jpg";

    /**
     * Location of the JADE Easter Egg graphic.
     */
    public final static String EE_JADE_LOCATION = "/jpl/mipl/mars/viewer/resources/jade_ee.jpg";

    /**
     * Location of the JadeImageDisplay Easter Egg graphic.
     */
    public final static String EE_JADIS_LOCATION = "/jpl/mipl/mars/viewer/resources/jadis_ee.jpg";

    /**
     * Location of the Spirit/Opportunity Easter Egg graphic.
     */
    public final static String EE_ELEFSEE_LOCATION = "/jpl/mipl/mars/viewer/resources/elefsee_ee.gif";

    /**
     * Location of the Curiosity Easter Egg graphic.
     */
    public final static String EE_ELEFCEE_LOCATION = "/jpl/mipl/mars/viewer/resources/elefcee_ee.png";

    /**
     * Location of the Surface WORKS Easter Egg graphic.
     */
    public final static String EE_SW_LOCATION = "/jpl/mipl/mars/viewer/resources/sw_ee.png";

    /**
     * Location of the SPICE Toolkit Easter Egg graphic.
     */
    public final static String EE_ST_LOCATION = "/jpl/mipl/mars/viewer/resources/st_ee.gif";

    /**
     * Location of the Terrain Relative Navigation Easter Egg graphic.
     */
    public final static String EE_TRN_LOCATION = "/jpl/mipl/mars/viewer/resources/trn_ee.png";

    /**
     * Location of the Mars MIPL Easter Egg graphic.
     */
    public final static String EE_MIPL_LOCATION = "/jpl/mipl/mars/viewer/resources/marsmipl_ee.jpg";

    /**
     * Location of the M.I.V. User Guide.
     */
    public final static String USER_GUIDE_LOCATION = "/jpl/mipl/mars/viewer/resources/userguide.pdf";

    /**
     * If any of these arguments are encountered, the application
     * prints out the version number and then exits.
     */
    public final static String[] VERSION_ARGUMENTS =  {"-v","-version", "--v", "--version"};



    ////////////////////////////////////////////////
    // Common value types
    ////////////////////////////////////////////////
    /**
     * To determine if a value is N/A.
     */
    public final static String NOT_APPLICABLE = "N/A";

    /**
     * Special value used when used as a parameter to filters. 
     * Is a workaround to pass to filtering a value not used for filtering, 
     * but must be non-null since it still acts as a filter.
     */
    public final static String NO_FILTER_VALUE = "";

    /**
     * The default/minmum/maximum zoom factor
     */
    public final static float ZOOM_FACTOR_NULL = -1f;
    public final static float ZOOM_FACTOR_DEFAULT = 1f;
    public final static float ZOOM_FACTOR_MAX = 64f;
    public final static float ZOOM_FACTOR_MIN = .02f;

    /**
     * The possible eye values.
     */
    public final static int EYE_TYPE_NONE = 0;
    public final static int EYE_TYPE_LEFT = 1;
    public final static int EYE_TYPE_RIGHT = 2;
    public final static int EYE_TYPE_ANAGLYPH = 3;
    public final static int EYE_TYPE_STEREO = 4;
    public final static int EYE_TYPE_MONO = 5;
    /**
     * color stereo is a special case of anaglyph
     */
    public final static int EYE_TYPE_COLORSTEREO = 6;
    public final static int EYE_TYPE_COLORGLYPH = 7;
    /**
     * mixed eye is used if displaying both left and right eye images.
     */
    public final static int EYE_TYPE_MIXED = 8;

    /**
     * The possible geometry values.
     */
    public final static int GEOMETRY_TYPE_NONE = -1;
    public final static int GEOMETRY_TYPE_RAW = 0;
    public final static int GEOMETRY_TYPE_NOMINAL = 1;
    public final static int GEOMETRY_TYPE_ACTUAL = 2;
    public final static int GEOMETRY_TYPE_TRAPEZOID = 3;

    /**
     * An enumerated list used by Products to signify the different size types.s
     */
    public final static int SIZE_TYPE_FULL = 0;
    public final static int SIZE_TYPE_THUMBNAIL = 1;
    public final static int SIZE_TYPE_NONE = 2;

    /**
     * Used by Mars Products to specify the source stage.
     */
    public final static int STAGE_TYPE_NONE = -1;
    public final static int STAGE_TYPE_PRIMARY = 0;
    public final static int STAGE_TYPE_SECONDARY = 1;
    public final static int STAGE_TYPE_SPECIAL = 2;

    /**
     * Used by Mars Products to specify the source projection type.
     */
    public final static int PROJECTION_TYPE_NONE = 0;
    public final static int PROJECTION_TYPE_CYLINDRICAL = 1;
    public final static int PROJECTION_TYPE_POLAR = 2;
    public final static int PROJECTION_TYPE_CYLINDRICALPERSPECTIVE = 3;
    public final static int PROJECTION_TYPE_ORTHOGRAPHIC = 4;
    public final static int PROJECTION_TYPE_ORTHORECTIFIED = 5;
    public final static int PROJECTION_TYPE_VERTICAL = 6;
    public final static int PROJECTION_TYPE_PERSPECTIVE = 7;
    public final static int PROJECTION_TYPE_SINUSOIDAL = 8;

    /**
     * The possible product types of the images being loaded into
     * the overlay objects.
     */
    public final static short PRODUCT_TYPE_EDR = 0;
    public final static short PRODUCT_TYPE_RDR = 1;

    /**
     * The possible product visualization types.
     */
    public final static int VISUALIZATION_TYPE_NONE = 0;
    public final static int VISUALIZATION_TYPE_IMAGE = 1;
    public final static int VISUALIZATION_TYPE_MESH = 2;

    /**
     * The possible product geometry types.
     */
    public final static int GEOMETRY3D_TYPE_NONE = 0;
    public final static int GEOMETRY3D_TYPE_XYZ = 1;
    public final static int GEOMETRY3D_TYPE_RANGE = 2;
    public final static int GEOMETRY3D_TYPE_NORMAL = 3;
    public final static int GEOMETRY3D_TYPE_XYZ_X = 4;
    public final static int GEOMETRY3D_TYPE_XYZ_Y = 5;
    public final static int GEOMETRY3D_TYPE_XYZ_Z = 6;
    public final static int GEOMETRY3D_TYPE_NORMAL_U = 7;
    public final static int GEOMETRY3D_TYPE_NORMAL_V = 8;
    public final static int GEOMETRY3D_TYPE_NORMAL_W = 9;

    /**
     * An enumerated list used by ImageMouseAdapter
     */
    public final static short ZOOM_MODE_MANUAL = 0;
    public final static short ZOOM_MODE_AREA = 1;
    public final static short ZOOM_MODE_WIDTH = 2;
    public final static short ZOOM_MODE_HEIGHT = 3;

    /**
     * The marker for products to be ignored when sorting them into groups
     * for side by side display in MDVF
     */
    public final static String IMAGE_TYPE_UNKNOWN = "***";
    public final static String MESSAGE_NO_IMAGE_SELECTED = "No image selected.";

    /**
     * The possible sort modes.
     */
    public final static int SORT_MODE_NONE = -1;
    public final static int SORT_MODE_NAME = 0;
    public final static int SORT_MODE_MODTIME = 1;
    public final static int SORT_MODE_SCLK = 2;

    /**
     * The possible repaint modes.
     */
    public final static String REPAINT_MODE_STRING_IMMEDIATE = "immediate";
    /**
     * Careless use of this leaves text and cartesian undrawn for periods while the user is panning
     */
    public final static String REPAINT_MODE_STRING_CACHE = "cache";
    public final static String REPAINT_MODE_STRING_DEFERRED = "deferred";

    ////////////////////////////////////////////////
    // Command line parameter values
    ////////////////////////////////////////////////
    public final static String PARAMETER_SOL = "sol";
    public final static String PARAMETER_FILTER_VERSION = "filterVersions";

    ////////////////////////////////////////////////
    // Various values out of Image properties.
    ////////////////////////////////////////////////
    public final static String STRING_NULL = "NULL";
    public final static String STRING_EMPTY = "Empty";

    /**
     * Denotes either a irrelevant selected index or unselected index.
     */
    public final static int ALL_INDICES = -101;
    public final static int NULL_INDEX = -1;
    public final static int NULL_COORDINATE = Integer.MIN_VALUE;

    ////////////////////////////////////////////////
    // Namespace separator (for version units)
    ////////////////////////////////////////////////
    public final static String NAMESPACE_SEPARATOR = ",";

    ////////////////////////////////////////////////
    // Component Return Status codes
    ////////////////////////////////////////////////
    /**
     * Expected return type.
     */
    public final static int OK = 0;

    /**
     * Input/Output error.
     */
    public final static int IO_ERROR = -3008;

    /**
     * Missing/illegal parameter(s).
     */
    public final static int MISSING_PARAMETER = -3009;

    /**
     * Unexpected error/exception.
     */
    public final static int EXCEPTION = -3010;

    /**
     * Directory access error, either not found or not accessible.
     * Note that this tends to be a security error in networked environments.
     */
    public final static int DIRECTORY_NOT_FOUND = -3011;
    public final static int DIRECTORY_NOT_ACCESSIBLE = -3012;

    /**
     * File access error, either not found or not accessible.
     * Note that this tends to be a security error in networked environments.
     */
    public final static int FILE_NOT_FOUND = -3018;
    public final static int FILE_NOT_ACCESSIBLE = -3019;

    /**
     * Error if a connection to a URL fails.
     */
    public final static int URL_NOT_FOUND = -3024;
    public final static int URL_NOT_ACCESSIBLE = -3025;
    public final static int NOT_AUTHENTICATED = -3026;

    /**
     * Invalid paramter (or unable to parse).
     */
    public final static int INVALID_PARAMETER = -3027;

    /*
     * The following error codes are related to MDVF (i.e. Actions only)
     */
    public final static int INSTRUMENT_INDETERMINABLE = -3013;
    public final static int EYE_INDETERMINABLE = -3014;
    public final static int SCLK_INDETERMINABLE = -3015;
    public final static int FIELD_INDETERMINABLE = -3016;

    public final static int UNKNOWN_TYPE = -3017;

    ////////////////////////////////////////////////
    // Stretch types
    ////////////////////////////////////////////////
    public final static int STRETCH_NONE = 0;
    public final static int STRETCH_EXTREMA = 1;
    public final static int STRETCH_PERCENT = 2;
    public final static int STRETCH_RESET = 3;

    ////////////////////////////////////////////////
    // Preference mode types
    ////////////////////////////////////////////////
    public final static int PREFERENCE_PERSISTANCE_MODE_OFF = 0;
    public final static int PREFERENCE_PERSISTANCE_MODE_ON = 1;
    public final static int PREFERENCE_PERSISTANCE_MODE_RESET = 2;

    ////////////////////////////////////////////////
    // Default file location configurations
    ////////////////////////////////////////////////
    public final static String DEFAULT_IMAGE_CONFIG_FILE = "/jpl/mipl/mars/viewer/image/config/image_config.xml";
    public final static String DEFAULT_FINDER_CONFIG_FILE = "/jpl/mipl/mars/viewer/finder/config/filefinder.xml";
    public final static String DEFAULT_PRESET_CONFIG_FILE = "/jpl/mipl/mars/viewer/finder/preset/finderpreset.xml";
    /*
     * Get this extension list from helpextensions.xml in the help extension directory.
     */
    public final static String DEFAULT_HELPEXT_CONFIG_FILE = "/jpl/mipl/mars/viewer/xten/help/helpextensions.xml";
    public final static String DEFAULT_IMAGE_DESCR_FILE = "/jpl/mipl/mars/viewer/image/desc/image_descriptions.xml";
    public final static String DEFAULT_PHOENIX_IMAGE_ID_FILE = "/jpl/mipl/mars/viewer/finder/mission/phx/phxgroupids.txt";

    ////////////////////////////////////////////////
    // System property keywords
    ////////////////////////////////////////////////
    /**
     * Everything is prepended with MIV in case of collision.
     */
    public final static String PRE = "mars_image_viewer::prop::";

    /**
     * Normally just the thumbnails can be turned on and off.
     */
    public final static String OPTION_VIEW_THUMBNAILS = "view_thumbnails";

    /**
     * Expression filtering by instrument.
     */
    public final static String OPTION_FILTER_INSTRUMENT = "filter_instrument";

    /**
     * Expression filtering by eye.
     */
    public final static String OPTION_FILTER_EYE = "filter_eye";

    /**
     * Expression filtering by filetype.
     */
    public final static String OPTION_FILTER_FILETYPE = "filter_filetype";

    /**
     * The current zoom factor.
     */
    public final static String OPTION_ZOOM_FACTOR = "zoom_factor";

    /**
     * The zoom adjustment mode.
     */
    public final static String OPTION_ZOOM_MODE = "zoom_mode";

    /**
     * The image rotation type.
     */
    public final static String OPTION_ROTATION_ANGLE = "rotation_angle";

    /**
     * The onsite sol parameter.
     */
    public final static String OPTION_SOL = "sol";

    /**
     * The view controls for matching rdr views
     */
    public final static String OPTION_RDR_VIEWS = "rdr_views";

    /**
     * The last EDR directory location as selected by the user.
     */
    public final static String OPTION_EDR_GROUP = "edr_group";

    /**
     * The file finder default root
     */
    public final static String OPTION_DEFAULT_ROOT = "default_file_finder_root";

    /**
     * The default file finder type.
     */
    public final static String OPTION_DEFAULT_FINDER_TYPE = "default_file_finder_type";

    /**
     * The last position of the application on the screen.
     */
    public final static String OPTION_POSITION = "position";

    /**
     * The current root directory.
     */
    public final static String OPTION_FILEFINDER_ROOT = "file_finder_root";

    /**
     * Whether or not the overlays are displayed.
     */
    public final static String OPTION_VIEW_OVERLAYS = "view_overlays";

    /**
     * Whether or not preferences are used/applied.
     */
    public final static String OPTION_USE_PREFERENCES = "use_preferences";

    /**
     * The stretch type to use.
     */
    public final static String OPTION_STRETCH_TYPE = "stretch_type";

    /**
     * Raw pixel stretch min/max.
     */
    public final static String OPTION_PERCENT_STRETCH_MIN = "percent_stretch_min";
    public final static String OPTION_PERCENT_STRETCH_MAX = "percent_stretch_max";

    /**
     * The user/default last modification time cutoff.
     */
    public final static String OPTION_LAST_MODIFICATION_CUTOFF = "last_modiciation_time";

    /**
     * The option to use the recent data indicator on or off.
     */
    public final static String OPTION_USE_RECENT_DATA_INDICTATOR = "use_recent_data_indicator";

    /**
     * The option to mouse-over a thumbnail to show an instant preview
     */
    public final static String OPTION_THUMBNAIL_QUICKVIEW = "use_thumbnail_quickview";

    /**
     * Set the order of the thumbnails (either row or column wise)
     */
    public final static String OPTION_THUMBNAIL_ORIENTATION = "thumbnail_orientation";

    /**
     * Group EDRs together in the FileFinder.
     */
    public final static String OPTION_GROUP_EDRS_BY_ID = "group_edrs_by_id";

    /**
     * The current FileFinder to display.
     */
    public final static String OPTION_FILE_FINDER = "file_finder";

    /**
     * The current status message.
     */
    public final static String OPTION_STATUS_MESSAGE = "status_message";

    /**
     * The active image node.
     */
    public final static String OPTION_ACTIVE_IMAGE_NODE = "active_image_node";

    /**
     * The active image's display.
     */
    public final static String OPTION_ACTIVE_IMAGE_DISPLAY = "active_image_display";

    /**
     * The active mesh node.
     */
    public final static String OPTION_ACTIVE_MESH_NODE = "active_mesh_node";

    /**
     * The line number if applicable.
     */
    public final static String OPTION_LINE_NUMBER = "line_number";

    /**
     * The sample number if applicable.
     */
    public final static String OPTION_SAMPLE_NUMBER = "sample_number";

    /**
     * The image preferences entry.
     */
    public final static String OPTION_IMAGE_PREFERENCES = "image_preferences";

    /**
     * The last recorded image mouse coordinates.
     */
    public final static String OPTION_IMAGE_MOUSE_COORDINATES = "image_mouse_coordinates";

    /**
     * The last recorded image mouse coordinates adjustment.
     */
    public final static String OPTION_IMAGE_MOUSE_COORDINATE_ADJUST  = "image_mouse_coordinates_adjustment";

    /**
     * The control window's state.
     */
    public final static String OPTION_VIEW_CONTROL_WINDOW = "view_control_window";

    /**
     * The DN window's state.
     */
    public final static String OPTION_VIEW_DN_WINDOW = "view_dn_window";

    /**
     * The log window's state.
     */
    public final static String OPTION_VIEW_LOG_WINDOW = "view_log_window";

    /**
     * The Rotation window's state.
     */
    public final static String OPTION_VIEW_ROTATION_WINDOW = "view_rotation_window";

    /**
     * The last save to directory location.
     */
    public final static String OPTION_SAVE_DIRECTORY = "save_file_location";

    /**
     * Indicates whether or not stereo is enabled.
     */
    public final static String OPTION_STEREO_ENABLED = "stereo_enabled";

    /**
     * Indicates whether or not file list popups are enabled or not.
     */
    public final static String OPTION_FILE_LIST_POPUPS_ENABLED = "list_popups_enabled";

    /**
     * Indicates whether or not the link to display the list of rdrs
     * is enabled or not.
     */
    public final static String OPTION_REFRESH_RDRS_ENABLED = "edr_refresh_rdrs_link";

    /**
     * Indicates the image type information linked to a specific image.
     */
    public final static String OPTION_IMAGE_TYPE_INFO = "image_type_info";

    /**
     * Whether or not a specific image configuration is known for the application.
     */
    public final static String OPTION_IMAGE_CONFIGURATION = "image_configuration";

    /**
     * The active. expression to be used as a wildcard
     */
    public final static String OPTION_FILTER_WILDCARD_EXPR = "wildcard_expression";

    /**
     * Whether or not wildcard filtering is enabled.
     */
    public final static String OPTION_FILTER_WILDCARD_ENABLED = "wildcard_filter_enabled";

    /**
     * The geometry select model.
     */
    public final static String OPTION_GEOMETRY_SELECT_MODEL = "geometry_select_model";

    /**
     * The mission filter select model.
     */
    public final static String OPTION_MISSION_FILTER_SELECT_MODEL = "mission_filter_select_model";

    /**
     * The stage selection model.
     */
    public final static String OPTION_STAGE_SELECT_MODEL = "stage_select_model";

    /**
     * The stage selection enabled.
     */
    public final static String OPTION_STAGE_CODING_ENABLED = "stage_coding_enabled";

    /**
     * The control panel is on top or not.
     */
    public final static String OPTION_CONTROL_PANEL_ONTOP = "control_panel_ontop";

    /**
     * The DN panel is on top or not.
     */
    public final static String OPTION_DN_PANEL_ONTOP = "dn_panel_ontop";

    /**
     * When no active products are known after filtering, choose a default one.
     */
    public final static String OPTION_FILTER_RETAIN_UNDERLAY = "when_filter_ensure_underlay";

    /**
     * The overall ImageDataModel.
     */
    public final static String OPTION_IMAGE_DATA_MODEL = "image_data_model";

    /**
     * Whether or not to filter edrs by highest version or not.
     */
    public final static String OPTION_EDR_VERSION_FILTERING = "edr_version_filtering_enabled";

    /**
     * Whether or not the easter eggs are enabled.
     */
    public final static String OPTION_EE_ENABLED = "eester_ehg_enabled";

    /**
     * Mouse Icon
     */
    public final static String OPTION_MOUSE_ICON_ID = "overlay_mouse_cursor_id";

    /**
     * Used to control the particular mode of the sorting.
     */
    public final static String OPTION_EDR_SORT_MODE = "edr_list_sort_mode";

    /**
     * The current state of the preference persistance.
     */
    public final static String OPTION_PREFERENCES_PERSIST_MODE = "preferences_persist_enable";

    /**
     * The user's credentials for authenticated URL connections.
     */
    public final static String OPTION_RESOURCE_CREDENTIAL = "resource_user_credential";

    /**
     * User specific NASA PDS ODL metadata for a specific mission.
     */
    public final static String OPTION_MISSION_METADATA = "mission_product_metadata";

    /** 
     * The option to filter RDRs based on the click of a view.
     */
    public final static String OPTION_RDR_VIEW_MAINTAIN_SET_TYPE = "rdrview_maintain_settype";

    /** 
     * The model used mainly for menu options related to OPTION_RDR_VIEW_MAINTAIN_SET_TYPE.
     */
    public final static String OPTION_RDR_VIEW_MAINTAIN_SET_MODEL = "rdrview_maintain_settype_model";

    /**
     * Specifies whether the image content shows dialog errors or not.
     */
    public final static String OPTION_IMAGECONTENT_ERROR_SHOWDIALOG = "imgctnt_error_show_dialog";


    /**
     * File Finder history
     */
    public final static String OPTION_FILE_FINDER_HISTORY = "file_finder_history_text";

    /**
     * Zoom to fit whenever thumbnails are loaded
     */
    public final static String OPTION_ZOOM_FIT_THUMBMNAILS = "zoom_fit_thumbnails";

    /**
     * Runtime Headless Mode
     */
    public final static String OPTION_HEADLESS = "headless_mode";

    /**
     * Show really verbose product tooltips.
     */
    public final static String OPTION_PRODUCT_TOOLTIP_VERBOSE = "product_tooltip_verbose";

    /**
     * Converter singleton instance.
     */
    public final static String OPTION_IMAGE_COORD_DISPLAY_CONVERTER = "image_coordinate_displayer_converter";

    /**
     * Line number as displayed when flipping an image.
     */
    public final static String OPTION_LINE_NUMBER_DISPLAYED = "displayed_line_number";

    /**
     * Sample number as displayed when flipping an image.
     */
    public final static String OPTION_SAMPLE_NUMBER_DISPLAYED = "displayed_sample_number";

    /**
     * The one main component of the application.
     */
    public final static String OPTION_MAIN_COMPONENT = "main_application_component";
}
