package jpl.mipl.mars.viewer.api;

/**
 * Configuration keywords that map to system (or application) properties and
 * control various application behaviors.
 */
public interface Configuration
{

    /**
     * When the application starts it tries to set the look and feel to the
     * look and feel of the underlying OS. This property allows the user
     * to override the behavior and set a look and feel (cross platform
     * or otherwise). Calling ImageViewer.main(String[]) with the command
     * line arguments "-lf" or "-lnf" will override this property.
     */
    public final static String LOOK_AND_FEEL = "miv.ui.lnf";

    /**
     * When MIV starts in stereo mode this property instructs it to start in either anaglyph
     * or stereo mode.
     */
    public final static String VIEW_MODE = "miv.view.mode";

    /**
     * This property determines which type of stereo (hardware or color) to use when viewing
     * stereo views.
     */
    public final static String STEREO_MODE = "miv.stereo.mode";

    /**
     * This property forces the use of a specific hardware stereo mode.
     */
    public final static String STEREO_HARDWARE_FORCE_MODE = "miv.hardware.mode.force";

    ////////////////////////////////////////////////
    // SOL file resource properties
    ////////////////////////////////////////////////
    /**
     * If a filename or image title begins with a parameter in the form of
     * solNNNNN-, a group name is assigned. The group name is of the same value as the parameter.
     * This allows for resource management for a SOL of images.
     */
    public final static String ENABLE_GROUP_ID = "miv.group.ids.enable";

    /**
     * The IDDView can either be labeled at all times or labeled based on
     * its 'selected' state. Setting this value to "true" (all lower case)
     * will always show the label of the IDDView. Otherwise the label of the
     * IDDView will only be displayed when selected.
     */
    public final static String IDD_ALWAYS_LABEL = "miv.idd.always.label";

    /**
     * The ArmReachView can either be labeled at all times or labeled based on
     * its 'selected' state. Setting this value to "true" (all lower case)
     * will always show the label of the ArmReachView. Otherwise the label of
     * the ArmReachView will only be displayed when selected.
     */
    public final static String ARMREACH_ALWAYS_LABEL = "miv.armreach.always.label";

    /**
     * The ArmPreloadView can either be labeled at all times or labeled based on
     * its 'selected' state. Setting this value to "true" (all lower case)
     * will always show the label of the ArmPreloadView. Otherwise the label
     * of the ArmPreloadView will only be displayed when selected.
     */
    public final static String ARMPRELOAD_ALWAYS_LABEL = "miv.armpreload.always.label";

    ////////////////////////////////////////////////
    // Repaint and other system properties
    ////////////////////////////////////////////////
    /**
     * Jade has the ability to repaint threads in an efficient manner.
     * Setting this property will tell jade to immediately repaint
     * so the tile is rendered have been rendered, whether or not there
     * are other threads waiting to get run.
     */
    public final static String REPAINT_IMMEDIATE = "jade.repaint.immediate";

    /**
     * Adjusts the repaint mode as a system property.
     * Information on all the various repaint modes is
     * shared in the RepaintManagerX class.
     */
    public final static String REPAINT_MODE = "jade.repaint.mode";

    ////////////////////////////////////////////////
    // Easter egg properties
    ////////////////////////////////////////////////
    /**
     * Disables the easter eggs.
     */
    public final static String DISABLE_EE = "miv.disable.ee";

    /**
     * Adjusts the mode in terms of sorting the EDR list.
     * Refeer to the Constants file for valid sorting mode
     * values.
     */
    public final static String EDR_SORT_MODE = "miv.edr.sort.mode";

    ////////////////////////////////////////////////
    // Popup menu properties
    ////////////////////////////////////////////////
    /**
     * Controls the value of the weight lightweight argument for
     * popup menus.
     */
    public final static String POPUPMENU_LIGHTWEIGHT = "miv.popupmenu.lightweight";

    ////////////////////////////////////////////////
    // EDR refresh RDRs link properties
    ////////////////////////////////////////////////
    /**
     * Determines whether or not the link to access the RDRs
     * within the label window is enabed or disabled.
     */
    public final static String EDR_REFRESH_RDRS = "miv.edr.refresh.rdrs";

    ////////////////////////////////////////////////
    // Preference persistance
    ////////////////////////////////////////////////
    /**
     * Determines whether or not preference persistance is
     * disabled before or after issuing the exit command
     * for MIV.
     */
    public final static String PREFERENCES_MODE_OFF = "miv.prefs.off";


    /**
     * Determines whether MIV preferences will be disabled.
     * If this is set to true no preferences files will be
     * accessed at start up and all preference setters
     * will not affect an MIV instance's environment.
     */
    public final static String PREFERENCES_DISABLED = "miv.disable.prefs";

    /**
     * Determines the location to look for MIV local
     * documents in case the default location is not
     * used.
     */
    public final static String DOCUMENTATION_LOCATION = "miv.documentation.location";

    /**
     * Determines whether MIV will try to find and use a documentaion
     * directory during runtime.
     */
    public final static String DOCUMENTATION_DISABLED = "miv.documentation.disabled";

    /**
     * Determines whether we need to check if connecting to a 
     * securely hosted resource's certificate has expired.
     */
    public final static String HTTPS_CHECK_DISABLED = "miv.https.check.disabled";

    /**
     * Sets the initial root to display in miv
     */
    public final static String INITIAL_ROOT = "miv.initial.root";

    /**
     * Sets the type of finder associated with INITIAL_ROOT
     */
    public final static String INITIAL_TYPE = "miv.initial.type";

    /**
     * If thi property is set, MIV will include the user information
     * portion of a http url being handled by a SessionURLImageContent
     * in the log output.
     */
    public final static String SESSIONURL_DEBUG = "miv.sessionurl.debug.enabled";

    /**
     * When set, will cause all bytes read to be output to a temp file in SessionURLImageContent. 
     */
    public final static String SESSIONURL_DUMP = "miv.sessionurl.dumpstream.enabled";

    /**
     * When set, will cause all bytes read to be output to a temp file by the image loader. 
     */
    public final static String IMAGELOADER_DUMP = "miv.imageloader.dumpstream.enabled";

    /**
     * Allows for redirecting stdout and stderr to a log
     */
    public final static String REDIRECT_IO = "miv.io.redirect";


    /**
     * Sets the zoom setting to fit to window for all intial thumbnails
     */
    public final static String ZOOM_FIT_THUMBNAILS = "miv.zoom.fit.thumbnails";


    /**
     * Supplants the default m_window to not resize thus becoming floating windows
     */
    public final static String LABEL_WINDOW_RESIZE_ALWAYS = "miv.label.view.resize.always";


    /**
     * If set we attempt to slow down the number of zoom fit to window operations.
     * We perform them after a certain number of updates.
     */
    public final static String ZOOM_FIT_SWINGONCE = "miv.zoom.fit.swingonce";

    /**
     * If set, allows image sets to udpate asynchronously e.g. for 3d mouse movement
     */
    public final static String IMAGESET_ASYNC_UPDATE_MOUSE = "miv.imageset.async.mouseupdate";

    /**
     * Sets the image configuration filename to look for.
     * If this property is not set, the image_config.xml
     * description file that is located in the image.config
     * directory within the jar file is used.
     *
     * Note that using this property could result in loss
     * of functionality if the file being pointed to does
     * not follow the previously mentioned description file.
     */
    public final static String IMAGE_CONFIG_PROPERTY = "miv.image.config";

    /**
     * Sets the file to look for a list of file finder configurations in,
     * if this property is not set, we use the default Constants.DEFAULT_FINDER_CONFIG_FILE
     */
    public final static String FILE_FINDER_CONFIG_PROPERTY = "file.finder.config";

    /**
     * Sets the filename to look for the preset list in, if this property
     * is not set, we use the default Constants.DEFAULT_PRESET_CONFIG_FILE
     */
    public final static String FINDER_PRESET_CONFIG_PROPERTY = "finder.preset.config";

    /**
     * Setting this parameter will reinstate the "Open" button that allows the user
     * to "open" a directory from the file finder.  It is disabled by default, since the
     * user can now "single click" to open a folder like a Unix File Chooser would.
     */
    public final static String FILE_FINDER_DIALOG_OK_ENALBED = "finder.dialog.ok.enabled"; 

    /**
     * Does the MarsDocumentViewer pop up pop up an error when there is a problem loading a src URL?
     * Valid values: true, false (default)
     */
    public final static String CONTENT_FACTORY_SHOW_EXCEPTION = "contentfactory.show.exception";

    /**
     * Does the MarsDocumentViewer pop up pop up an error when there is a problem loading a server vector or URL?
     * Valid values: true, false (default)
     */
    public final static String OVERLAY_FACTORY_SHOW_EXCEPTION = "overlayfactory.show.exception";

    /**
     * Sets the filename to look for the extension list in, if this property
     * is not set, we use the default Constants.DEFAULT_HELPEXT_CONFIG_FILE
     */    
    public final static String HELP_EXTENSION_CONFIG_PROPERTY = "help.extension.config";

    /**
     * By default if the application encounters some errors the log viewer
     * user interface is automatically displayed. If this property is set
     * to true, then this is prevented.
     */
    public final static String LOG_AUTOSHOW_DISABLED = "miv.log.autoshow.disabled";

    /**
     * Sets the phoenix imageid file, otherwise use Constants.DEFAULT_PHOENIX_IMAGE_ID_FILE.
     */
    public final static String PHOENIX_IMAGE_ID_FILE = "miv.phx.imageid.file";

    /**
     * If set to any value of 0,1,2,3, will set the image stretch to none,extrema,percent,reset
     */
    public final static String STRETCH_TYPE = "miv.stretch.type";

    /**
     * The normal file finder dialog has advanced options that are enabled by default. Setting this
     * property will disable these options
     */
    public final static String FILE_FINDER_DIALOG_ADVANCED_DISABLED = "miv.finder.dialog.disabled";

    /**
     * Sets the default file extension used by the save image dialog.
     */
    public final static String SAVE_IMAGE_DEFAULT_EXTENSION = "miv.save.default.extension";

    /**
     * Turns on debugging when we are switching between thumbnail view and canvas view
     */
    public final static String THUMBNAIL_LOADER_DEBUG_ENABLED = "miv.thumbnailloader.debug.enabled";

    /**
     * Sets the image description filename to look for.
     * If this property is not set, the image_descriptions.xml
     * description file that is located in the image.desc
     * directory within the jar file is used.
     *
     * Note that using this property could result in loss
     * of functionality if the file being pointed to does
     * not follow the previously mentioned description file.
     */
    public final static String IMAGE_DESCR_PROPERTY = "miv.image.description.config";

    /**
     * Sets the stage select evaluator.
     */
    public final static String STAGE_SELECT_DEFAULT = "miv.stage.select.default";

    /**
     * Sets the geometry select evaluator.
     */
    public final static String GEOMETRY_SELECT_DEFAULT = "miv.geometry.select.default";

    /**
     *	Use millis for modtime, otherwise use date
     */
    public final static String SHOW_MODTIME_AS_MILLIS = "miv.modtime.millis";

    /**
     *	msl finder will let you choose the mesh
     */
    public final static String MSL_FINDER_FORCE_INCLUDE_MESHES = "miv.msl.force.include.meshes";

    /**
     *	turns on the terminal window printouts of the task percent status updates
     */
    public final static String TASK_PERCENT_DEBUG_ENABLED = "miv.taskpercent.debug.enabled";

    /**
     *	sets the ssl context protocol version e.g. TLS, TLSv1.2
     */
    public final static String SSL_CONTEXT_VERSION = "miv.ssl.context.protocol";

    /**
     *	allows the use of the JAI mediaLib native library
     */
    public final static String ALLOW_JAI_MEDIALIB = "miv.allow.jai.medialib";

    /**
     *	JAI system property that disables the mediaLib native library
     */
    public final static String COM_SUN_MEDIA_JAI_DISABLEMEDIALIB = "com.sun.media.jai.disableMediaLib";

    /**
     *	m20 mesh browser will let you choose the meshes 
     */
    public final static String M20_FINDER_FORCE_INCLUDE_MESHES = "miv.m20.force.include.meshes";

    /**
     *	sets the aws signed url expiration in minutes
     */
    public final static String AWS_S3_SIGNED_URL_EXPIRATION_MIN = "miv.aws.s3.signedurl.expiration";

    /**
     *	do not substitute apache logging in place of slf4j
     */
    public final static String ALLOW_APACHE_COMMONS_LOGGING = "miv.allow.apache.logging";
}
