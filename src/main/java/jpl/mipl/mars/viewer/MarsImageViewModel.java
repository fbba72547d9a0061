/*
 * Holds the viewer's shared option state as named entries in the inherited option map, with typed
 * getters and setters over those entries, and an inner listener that reacts to changes.
 * Construction runs in a fixed order: defaults, then persisted options, then system property
 * overrides, then the sub-model hook. Only after all that is the listener registered, so none of
 * the setup produces status messages or side effects. After construction, change events for
 * watched keys reach the listener. It posts status text, keeps the active image and mesh
 * selections exclusive, converts line and sample numbers for display, and, when the file finder
 * changes, resets the RDRs, mission filter, sol range, metadata cache and mesh service.
 */
package jpl.mipl.mars.viewer;

import java.awt.Component;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingConstants;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationLoader;
import jpl.mipl.mars.viewer.mesh.MeshManager;
import jpl.mipl.mars.viewer.mesh.RdrMeshNode;
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.ui.GeometrySelectModel;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.ui.MissionFilterSelectModel;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;
import jpl.mipl.mars.viewer.ui.StageSelectModel;
import jpl.mipl.mars.viewer.util.FileResourceMetadataCache;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.LineSampleDisplayConverter;
import jpl.mipl.mars.viewer.util.LineSampleDisplayConverterFactory;
import jpl.mipl.mars.viewer.util.OptionPreferencesManager;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.SolUpdateStrategy;

/**
 * Every option is addressed by a plain string key that appears in setDefaults, in the typed
 * accessors and in the listener's branches. Renaming a key means changing every one of those
 * places, or the listener silently stops reacting to it.
 */
public class MarsImageViewModel extends PropertyManagerImpl {

    private final String className_ = "MarsImageViewModel";

    /**
     * No file finder is set here, so "file_finder" stays absent until setFileFinder is called. The
     * listener is attached after initState, so defaults, persisted values and overrides are all in
     * place before any change handling can run.
     */
    public MarsImageViewModel() {
        super();

        initState();

        //setup the listener
        this.addPropertyChangeListener(new PropertyUpdateListener());
    }

    /**
     * The null check runs before any state is built. The finder is stored only after the listener
     * is attached, so the listener's file_finder branch runs once during construction. That branch
     * records the default root and type, empties the RDRs, updates the mission filter and sol
     * range, clears the metadata cache and informs the mesh service. A finder root that fails
     * setDefaultRoot's existence check therefore makes this constructor throw.
     */
    public MarsImageViewModel(MarsImageFileFinder fileFinder) {
        super();

        if (fileFinder == null)
            throw new IllegalArgumentException("MarsImageViewModel::constructor: fileFinder parameter cannot be null.");

        initState();

        //setup the listener
        this.addPropertyChangeListener(new PropertyUpdateListener());

        setProperty("file_finder", fileFinder);
    }

    /**
     * Writes directly into the option map rather than through setProperty, so these values never
     * reach the listener and produce no status messages. Later steps in initState may overwrite
     * any of them.
     */
    protected void setDefaults() {
        // sets image default view (not filtered by edr type, instrument, or eye)
        _optionsMap.put("view_thumbnails", Boolean.TRUE);
        _optionsMap.put("view_overlays", Boolean.FALSE);
        _optionsMap.put("filter_instrument", "");
        _optionsMap.put("filter_filetype", "");
        _optionsMap.put("filter_eye", "");
        _optionsMap.put("zoom_factor", new Float(1.0f));
        _optionsMap.put("position", new Point(0, 0));
        _optionsMap.put("status_message", "");

        // Line and sample start at Integer.MIN_VALUE rather than 0, so the start value is distinct
        // from pixel 0. Because they are written directly, the displayed_* entries below are
        // seeded with the same value rather than being derived by the listener.
        _optionsMap.put("line_number", Integer.MIN_VALUE);
        _optionsMap.put("sample_number", Integer.MIN_VALUE);

        // set pristine/factory defaults for other view instances
        _optionsMap.put("status_message", "");
        _optionsMap.put("use_preferences", Boolean.TRUE);
        _optionsMap.put("image_preferences", new ImagePreferences());
        _optionsMap.put("stretch_type", new Integer(2));
        _optionsMap.put("percent_stretch_min", new Double(.5));
        _optionsMap.put("percent_stretch_max", new Double(.5));
        // The cutoff starts at construction time in epoch milliseconds, the same unit that
        // setLastModificationCutoff requires. The key keeps its existing spelling, and the getter
        // and setter use that exact string.
        _optionsMap.put("last_modiciation_time", new Long(System.currentTimeMillis()));
        _optionsMap.put("use_recent_data_indicator", Boolean.TRUE);
        _optionsMap.put("use_thumbnail_quickview", Boolean.FALSE);
        _optionsMap.put("thumbnail_orientation", new Integer(SwingConstants.HORIZONTAL));
        _optionsMap.put("group_edrs_by_id", Boolean.TRUE);
        _optionsMap.put("save_file_location", System.getProperty("user.dir"));
        // Stereo is on only when the miv.view.mode system property equals "stereo", ignoring case.
        // A missing property reads as "", which gives false. This value is read before persisted
        // options load, so any persisted stereo value loaded afterwards takes precedence.
        _optionsMap.put("stereo_enabled", new Boolean(
                System.getProperty("miv.view.mode", "").equalsIgnoreCase("stereo")));

        _optionsMap.put("list_popups_enabled", Boolean.TRUE);
        _optionsMap.put("wildcard_filter_enabled", Boolean.FALSE);
        _optionsMap.put("wildcard_expression", "*");
        _optionsMap.put("geometry_select_model", new GeometrySelectModel());
        _optionsMap.put("mission_filter_select_model",
                new MissionFilterSelectModel());

        _optionsMap.put("stage_select_model", new StageSelectModel());
        _optionsMap.put("image_data_model", new ImageDataModel());

        _optionsMap.put("edr_version_filtering_enabled", Boolean.TRUE);
        _optionsMap.put("eester_ehg_enabled", Boolean.TRUE);
        _optionsMap.put("edr_list_sort_mode", new Integer(0));
        _optionsMap.put("edr_refresh_rdrs_link", Boolean.TRUE);
        _optionsMap.put("stage_coding_enabled", Boolean.TRUE);
        _optionsMap.put("control_panel_ontop", Boolean.FALSE);
        _optionsMap.put("dn_panel_ontop", Boolean.FALSE);
        _optionsMap.put("when_filter_ensure_underlay", Boolean.TRUE);
        // Stored as an Integer mode, not a Boolean. setPreferencePersistanceMode accepts only 0, 1
        // or 2.
        _optionsMap.put("preferences_persist_enable", new Integer(1));
        _optionsMap.put("image_mouse_coordinates_adjustment",
                        Boolean.TRUE);

        _optionsMap.put("rdrview_maintain_settype", Boolean.TRUE);
        _optionsMap.put("rdrview_maintain_settype_model",
                new RetainResultKeyModel());

        _optionsMap.put("imgctnt_error_show_dialog",
                        Boolean.TRUE);
        _optionsMap.put("file_finder_history_text", "");
        _optionsMap.put("zoom_mode", new Short((short) 0));
        _optionsMap.put("zoom_fit_thumbnails", Boolean.FALSE);
        _optionsMap.put("headless_mode", Boolean.FALSE);

        _optionsMap.put("product_tooltip_verbose", Boolean.TRUE);

        // This converter is what getImageCoordConverter returns to the line and sample branches of
        // the listener. Those branches fall back to copying the raw value when it is null.
        _optionsMap.put("image_coordinate_displayer_converter", 
                LineSampleDisplayConverterFactory.get());

        _optionsMap.put("displayed_line_number", Integer.MIN_VALUE);
        _optionsMap.put("displayed_sample_number", Integer.MIN_VALUE);

        _optionsMap.put("image_configuration",
            new ImageConfigurationLoader().getImageConfiguration());

        // Clear out crucial startup entries that should never be part
        // of the master list of defaults:
        _optionsMap.remove("sol");
        _optionsMap.remove("edr_group");
        _optionsMap.remove("file_finder_root");
        _optionsMap.remove("active_image_node");
        _optionsMap.remove("rdr_views");

    }

    /**
     * Each step builds on the previous one. Persisted values replace defaults, system properties
     * replace persisted values, and sub-models are built from the result. Moving a step changes
     * which source wins.
     */
    protected void initState() {
        setDefaults();
        checkPersistedOptions();     // overrides defaults with persisted entries

        checkSystemPropertyOverrides(); // manage system properties

        // NOTE: this needs to go after persistence and system property overrides in order
        // to operate as final model (e.g., refelct persistence etc).
        buildSubModels(); // manage any sub-ordinate models.

    }

    /**
     * The manager receives this model so that its load can write entries back into it. It runs
     * after setDefaults, so keys it does not load keep their default values.
     */
    protected void checkPersistedOptions() {

        // Option persistence is delegated to OptionPreferencesManager.
        OptionPreferencesManager magic = new OptionPreferencesManager(this);
        magic.load();
    }

    /**
     * Every override here applies only when its system property is present. Absent properties
     * leave the current value untouched.
     */
    @Override
    protected void checkSystemPropertyOverrides() {

        // Check command-line system property for overrides (these will 
        // override any preference-set values, if applicable):
        String value = null;

        //
        // Group IDs by file stem setting value checking and assignment
        //
        value = System.getProperty("miv.group.ids.enable");
        if (value != null) {
            boolean enabled = Boolean.parseBoolean(value);
            _optionsMap.put("group_edrs_by_id", new Boolean(enabled));
        }

        //
        // EE-HG Overlay
        //
        // NOTE: don't need a special boolean parser here given the double negation:
        value = System.getProperty("miv.disable.ee");
        if (value != null) {
            boolean disabled = Boolean.parseBoolean(value);
            boolean enabled = !disabled;
            _optionsMap.put("eester_ehg_enabled", new Boolean(enabled));
        }

        //
        // (initial) EDR List Sorting Control
        //
        value = System.getProperty("miv.edr.sort.mode");
        if (value != null) {
            int mode = getEdrSortMode(); // default is the current setting
            if (value.equalsIgnoreCase("mod") || value.equalsIgnoreCase("modtime")) {
                mode = 1;
            } else if (value.equalsIgnoreCase("sclk")) {
                mode = 2;
            } else if (value.equalsIgnoreCase("name") || value.equalsIgnoreCase("filename")) {
                mode = 0;
            } else if (value.equalsIgnoreCase("none") || value.equalsIgnoreCase("off")) {
                mode = -1;
            }
            // This goes through setProperty, but the listener is not attached yet during
            // construction, so no "sorted by" status message appears.
            setEdrSortMode(mode);
        }

        //
        // RDR Refresh links in list
        //
        value = System.getProperty("miv.edr.refresh.rdrs");
        if (value != null) {
            boolean enabled = Boolean.parseBoolean(value);
            _optionsMap.put("edr_refresh_rdrs_link", new Boolean(enabled));
        }

        //
        // ZOOM Fit thumbnails property
        //
        value = System.getProperty("miv.zoom.fit.thumbnails");
        if (value != null) {
            boolean enabled = Boolean.parseBoolean(value);
            _optionsMap.put("zoom_fit_thumbnails", new Boolean(enabled));
        }


        //
        // Stretch Type
        //
        value = System.getProperty("miv.stretch.type");
        if ( value != null ) {
            int mode = getStretchType();
            if ( value.equalsIgnoreCase("none")) {
                mode = 0;
            } else if (value.equalsIgnoreCase("range")) {
                mode = 1;
            } else if (value.equalsIgnoreCase("percent")) {
                mode = 2;
            }
            setStretchType(mode);
        }

    }

    /**
     * Empty hook, run last in initState so that subclasses building derived models see the final
     * defaults, persisted values and overrides.
     */
    protected void buildSubModels() {
    }
    // //////////////////////////////////////////////////////////////////////////////
    protected void updateViaMissionUiContext(MarsImageFileFinder finder) {
        // mutable model type data -  refresh this guys data in place:
        MissionSpecUiContext uiContext = null;
        MissionFilterSelectModel filterModel = this.getSpecialFlagSelectModel();

        if (finder != null)
            uiContext = finder.getUIContext();

        if (uiContext != null) {
            filterModel.setFilterName(uiContext.getFilterName());
        } else {
            // mission agnostic:
            filterModel.setFilterName(null);
        }

    }
    /**
     * Handles updating the MeshManager with new finder.
     */
    protected void updateMeshService(MarsImageFileFinder finder) {
        // MeshManager.getInstance may return null, in which case nothing happens. Otherwise the
        // finder is passed on whether or not the mesh manager is enabled, including a null finder.
        MeshManager meshManager = MeshManager.getInstance();
        if ( meshManager != null ) {
            meshManager.setFileFinder( finder );
        }
    }
    /**
     * Handles call down to the MeshManager instance about new images.
     */
    protected void updateMeshService() {
        // Wedges are reset only when a mesh manager exists and reports itself enabled. This
        // overload is driven by the listener's rdr_views branch.
        MeshManager meshManager = MeshManager.getInstance();
        if ( meshManager != null && meshManager.isEnabled() ) {
            meshManager.resetWedges();
        }
    }

    // //////////////////////////////////////////////////////////////
    // public setters and getters
    // //////////////////////////////////////////////////////////////

    public void setViewThumbnails(boolean viewThumbs) {
        setProperty("view_thumbnails", (viewThumbs));
    }

    public boolean getViewThumbnails() {
        return getBooleanProperty("view_thumbnails");
    }

    public void setInstrumentNameFilter(String filter) {
        setProperty("filter_instrument", filter);
    }

    public String getInstrumentNameFilter() {
        return getStringProperty("filter_instrument");
    }

    public void setEdrFileTypeFilter(String filter) {
        setProperty("filter_filetype", filter);
    }

    public String getEdrFileTypeFilter() {
        return getStringProperty("filter_filetype");
    }

    public void setCameraEyeFilter(String filter) {
        setProperty("filter_eye", filter);
    }

    public String getCameraEyeFilter() {
        return getStringProperty("filter_eye");
    }

    /**
     * Zero and negative factors are rejected with an exception. Accepted values reach the
     * listener, which posts the factor as a status message.
     */
    public void setZoomFactor(float zoom) {
        if (zoom <= 0) {
            throw new IllegalArgumentException("MarsImageViewModel::setZoomFactor():" + "Zoom factors must be a positive float value.  "
                            + "Parameter value was: " + zoom);
        }
        setProperty("zoom_factor", new Float(zoom));
    }

    public float getZoomFactor() {
        return getFloatProperty("zoom_factor");
    }

    /**
     * Only modes 0 through 3 are accepted; anything else throws. The value is stored as an
     * Integer, while the default in setDefaults is a Short.
     */
    public void setZoomMode(int zoomMode) {
        if ((zoomMode != 1) 
            && (zoomMode != 2)
            && (zoomMode != 3)
            && (zoomMode != 0))       {

            throw new IllegalArgumentException("MarsImageViewModel::" +
                           "setZoomMode():" +
                           "Zoom mode not a legal value: " + 
                           zoomMode);
        }

        setProperty("zoom_mode",  Integer.valueOf(zoomMode));
    }

    public int getZoomMode() {
        return getIntProperty("zoom_mode");
    }

    /**
     * Angles outside [-pi, pi] are folded back into that range. For example, 4 rad: 4 % 6.2832 =
     * 4, which is greater than pi, so the result is 4 - 6.2832 = -2.2832. Java's % keeps the sign
     * of the dividend, so -7 rad gives -0.7168, which is already in range. Angles already inside
     * the range are stored unchanged.
     */
    public void setRotationAngle(float angle) {
        float pi = (float) Math.PI;
        if (Math.abs(angle) > pi) {
            float piX2 = 2.f * pi;
            angle = angle % piX2;
            if (angle < -1.f * pi) {
                angle += piX2;
            } else if (angle > pi) {
                angle -= piX2;
            }
        }
        setProperty("rotation_angle", new Float(angle));
    }

    public float getRotationAngle() {
        return getFloatProperty("rotation_angle");
    }

    /**
     * Changing "rdr_views" reaches the listener, which calls updateMeshService() to reset mesh
     * wedges when the mesh manager is enabled.
     */
    public void setRdrs(RdrResult newRdrs) {
        setProperty("rdr_views", newRdrs);
    }

    public RdrResult getRdrs() {
        return (RdrResult) getProperty("rdr_views");
    }

    public void setSelectedEdrGroup(EdrGroup edrGroup) {
        setProperty("edr_group", edrGroup);
    }

    public EdrGroup getSelectedEdrGroup() {
        return (EdrGroup) getProperty("edr_group");
    }

    public void setPosition(Point newPosition) {
        setProperty("position", newPosition);
    }

    public Point getPosition() {
        return (Point) getProperty("position");
    }

    /**
     * This is the heaviest change in the model. The listener's file_finder branch checks and
     * records the finder's root, clears the RDRs and metadata cache, and pushes the finder's sol
     * range and UI context into the dependent models.
     */
    public void setFileFinder(MarsImageFileFinder newFinder) {
        setProperty("file_finder", newFinder);
    }

    public MarsImageFileFinder getFileFinder() {
        return (MarsImageFileFinder) getProperty("file_finder");
    }

    /**
     * The value is boxed into an Integer. The listener answers with a "SOL (solar day) set to"
     * status message.
     */
    public void setSol(int newSol) {
        setProperty("sol", new Integer(newSol));
    }

    public int getSol() {
        return getIntProperty("sol");
    }

    /**
     * An unreadable or missing location throws and leaves the stored root unchanged. Because the
     * file_finder branch calls this, such a root aborts that branch before the default type, RDRs
     * and sol range are updated.
     */
    public void setDefaultRoot(String defRoot) {

        if (!FileResourceUtils.resourceExists(defRoot)) {

            // exercises the usual file/http checking code:
            throw new IllegalArgumentException("MarsImageViewModel::setDefaultRoot():" + " The following location cannot be read or does not exist: " + defRoot);
        } else {
            setProperty("default_file_finder_root", defRoot);
        }
    }

    public String getDefaultRoot() {
        return getStringProperty("default_file_finder_root");
    }

    // UI facing setters for file finder type:

    public void setDefaultFinderType(String defType) {
        setProperty("default_file_finder_type", defType);
    }

    public String getDefaultFinderType() {
        return getStringProperty("default_file_finder_type");
    }

    public void setViewOverlays(boolean viewOverlays) {
        setProperty("view_overlays", Boolean.valueOf(viewOverlays));
    }

    public boolean getViewOverlays() {
        return getBooleanProperty("view_overlays");
    }

    /**
     * Null is stored as the empty string, so getStatusMessage never returns null after a set. The
     * listener returns early on this key, which prevents its own status updates from re-entering
     * it.
     */
    public void setStatusMessage(String statMsg) {
        if (statMsg == null) {
            statMsg = "";
        }
        setProperty("status_message", statMsg);
    }

    public String getStatusMessage() {
        return getStringProperty("status_message");
    }

    /**
     * The raw image line is stored here. The listener then derives "displayed_line_number" from it
     * through the coordinate converter.
     */
    public void setLineNumber(int l_num) {
        setProperty("line_number", Integer.valueOf(l_num));
    }

    public int getLineNumber() {
        return getIntProperty("line_number");
    }

    /**
     * The raw image sample is stored here. The listener derives "displayed_sample_number" from it
     * in the same way as the line.
     */
    public void setSampleNumber(int s_num) {
        setProperty("sample_number", Integer.valueOf(s_num));
    }

    public int getSampleNumber() {
        return getIntProperty("sample_number");
    }

    /**
     * A non-null node makes the listener clear the active mesh node, so an image and a mesh are
     * never both active after a change settles.
     */
    public void setActiveImageNode(RdrImageNode contentNode) {
        setProperty("active_image_node", contentNode);
    }

    public RdrImageNode getActiveImageNode() {
        return (RdrImageNode) getProperty("active_image_node");
    }

    /**
     * A non-null node makes the listener clear both the active image node and
     * "active_image_display".
     */
    public void setActiveMeshNode(RdrMeshNode contentNode) {
        setProperty("active_mesh_node", contentNode);
    }

    public RdrMeshNode getActiveMeshNode() {
        return (RdrMeshNode) getProperty("active_mesh_node");
    }

    public ImagePreferences getPreferenceRegistry() {
        return (ImagePreferences) getProperty("image_preferences");
    }

    public ImageConfiguration getImageConfiguration() {
        return (ImageConfiguration) getProperty("image_configuration");
    }

    public String getFilterWildcardExpression() {
        return getStringProperty("wildcard_expression");
    }

    public void setFilterWildcardExpression(String expr) {
        setProperty("wildcard_expression", expr);
    }

    public boolean isFilterWildcardEnabled() {
        return getBooleanProperty("wildcard_filter_enabled");
    }

    public void setFilterWildcardEnabled(boolean flag) {
        setProperty("wildcard_filter_enabled", Boolean.valueOf(flag));
    }

    public void setUsePreferences(boolean usePreferences) {
        setProperty("use_preferences", Boolean.valueOf(usePreferences));
    }

    public boolean getUsePreferences() {
        return getBooleanProperty("use_preferences");
    }

    public void setEeEnabled(boolean flag) {
        setProperty("eester_ehg_enabled", Boolean.valueOf(flag));
    }

    public boolean getEeEnabled() {
        return getBooleanProperty("eester_ehg_enabled");
    }

    /**
     * Only values 0 through 3 are accepted. Unlike setEdrSortMode, an invalid value throws instead
     * of being ignored.
     */
    public void setStretchType(int stretchType) {
        if ((stretchType != 0)
                && (stretchType != 1)
                && (stretchType != 2)
                && (stretchType != 3)) {
            throw new IllegalArgumentException(
                            "MarsImageViewModel::"
                                            + "setStretchType():"
                                            + " Unrecognized stretchType parameter: "
                                            + stretchType
                                            + "\n Must be one of STRETCH_NONE, STRETCH_EXTREMA,"
                                            + " STRETCH_PERCENT, or STRETCH_RESET"
                                            + " as defined in Constants.");
        }
        setProperty("stretch_type", new Integer(stretchType));
    }

    public int getStretchType() {
        return getIntProperty("stretch_type");
    }

    public void setPercentStretchMin(double min) {
        setProperty("percent_stretch_min", new Double(min));
    }

    /**
     * The double is autoboxed to a Double, the same type setPercentStretchMin stores explicitly,
     * so getDoubleProperty reads both alike.
     */
    @SuppressWarnings("boxing")
    public void setPercentStretchMax(double max) {
        setProperty("percent_stretch_max", max);
    }

    public double getPercentStretchMin() {
        return getDoubleProperty("percent_stretch_min");
    }

    public double getPercentStretchMax() {
        return getDoubleProperty("percent_stretch_max");
    }

    /**
     * The cutoff is a count of milliseconds since the epoch. Negative values throw, and zero is
     * allowed.
     */
    public void setLastModificationCutoff(long newDate) {
        if (newDate < 0) {
            throw new IllegalArgumentException(
                    "MarsImageViewModel::setLastModicationCutoff()::"
                            + " Date parameter must be non-negative, \n"
                            + "representing the date as the number of milliseconds from the\n"
                            + " epoch (00:00:00 GMT, Jan 1, 1970). Recvd: "
                            + newDate);
        }
        this.setProperty("last_modiciation_time", newDate);
    }

    public long getLastModificationCutoff() {
        return this.getLongProperty("last_modiciation_time");
    }

    public void enableRecentDataIndicator(boolean enableFlag) {
        setProperty("use_recent_data_indicator", enableFlag);
    }

    public boolean isRecentDataIndicatorEnabled() {
        return getBooleanProperty("use_recent_data_indicator");
    }

    public void enableEdrThumbnailView(boolean enableFlag) {
        setProperty("use_thumbnail_quickview", enableFlag);
    }

    public boolean isEdrThumbnailViewEnabled() {
        return getBooleanProperty("use_thumbnail_quickview");
    }

    /**
     * Only SwingConstants.HORIZONTAL or VERTICAL are accepted. Any other id throws and leaves the
     * stored orientation unchanged.
     */
    public void setEdrThumbnailOrientation(int orientationId) {
        if ((orientationId == SwingConstants.HORIZONTAL)
                || (orientationId == SwingConstants.VERTICAL) ){
            setProperty("thumbnail_orientation", orientationId);
        } else {
            throw new IllegalArgumentException( "MarsImageViewModel::" +
                            "setEdrThumbnailOrientation():" +
                            " Unrecognized orientationId.  Choose one of HORIZONTAL or VERTICAL from SwingConstants.");
        }
    }

    public int getEdrThumbnailOrientation() {
        return getIntProperty("thumbnail_orientation");
    }
    
    @SuppressWarnings("boxing")
    public void setGroupEdrsByIdEnabled(boolean flag) {
        setProperty("group_edrs_by_id", flag);
    }

    @SuppressWarnings("boxing")
    public boolean isGroupEdrsByIdEnabled() {
        return getBooleanProperty("group_edrs_by_id");
    }
    
    @SuppressWarnings("boxing")
    public boolean isFileListPopupsEnabled () {
    	return getBooleanProperty("list_popups_enabled");
    }

    @SuppressWarnings("boxing")
    public void setStereoEnabled(boolean flag) {
        setProperty("stereo_enabled", flag);
    }

    @SuppressWarnings("boxing")
    public boolean isStereoEnabled() {
        return getBooleanProperty("stereo_enabled");
    }

    @SuppressWarnings("boxing")
    public void setFileListPopupsEnabled(boolean flag) {
    	this.setProperty("list_popups_enabled", flag);
    }

    @SuppressWarnings("boxing")
    public boolean isRdrViewMaintainSetEnabled () {
    	return getBooleanProperty("rdrview_maintain_settype");
    }

    @SuppressWarnings("boxing")
    public void setRdrViewMaintainSetEnabled(boolean flag) {
    	this.setProperty("rdrview_maintain_settype", flag);
    }

    @SuppressWarnings("boxing")
    public int getEdrSortMode () {
    	return getIntProperty("edr_list_sort_mode");
    }

    /**
     * Values other than -1, 0, 1 and 2 are dropped silently, with no exception and no change
     * event. In the listener, -1 is reported as a reset.
     */
    @SuppressWarnings("boxing")
    public void setEdrSortMode(int mode) {
        if(! ((mode == -1) ||
              (mode == 0) ||
              (mode == 2) ||
              (mode == 1)) ) {

        	return;
        }
    	this.setProperty("edr_list_sort_mode", mode);
    }

    public GeometrySelectModel getGeometrySelectModel() {
    	return (GeometrySelectModel) this.getProperty("geometry_select_model");
    }

    /**
     * Returns the model stored under "mission_filter_select_model", the same instance that
     * updateViaMissionUiContext changes in place.
     */
    public MissionFilterSelectModel getSpecialFlagSelectModel() {
    	return (MissionFilterSelectModel) this.getProperty("mission_filter_select_model");
    }

    public StageSelectModel getStageSelectModel() {
    	return (StageSelectModel) this.getProperty("stage_select_model");
    }
    
    public void setEdrVersionFilteringEnabled(boolean flag) {
    	this.setProperty("edr_version_filtering_enabled", flag);
    }
    
    public boolean isEdrVersionFilteringEnabled() {
    	return this.getBooleanProperty("edr_version_filtering_enabled");
    }

    public void setStageCodingEnabled(boolean flag) {
    	this.setProperty("stage_coding_enabled", flag);
    }

    public boolean isStageCodingEnabled() {
    	return this.getBooleanProperty("stage_coding_enabled");
    }

    /**
     * Property to turn product tooltip info verbosity on or off.
     * @param flag
     */
    public void setProductTooltipsVerbose(boolean flag) {
    	this.setProperty("product_tooltip_verbose", flag);
    }

    /**
     * Property to turn product tooltip info verbosity on or off.
     */
    public boolean isProductTooltipsVerbose () {
    	return this.getBooleanProperty("product_tooltip_verbose");
    }


    @SuppressWarnings("boxing")
    public void setControlPanelOnTopEnabled(boolean flag) {
    	setProperty("control_panel_ontop", flag);
    }

    @SuppressWarnings("boxing")
    public boolean isControlPanelOnTopEnabled () {
    	return getBooleanProperty("control_panel_ontop");
    }

    public boolean isHeadless() {
        return getBooleanProperty("headless_mode");
    }


    public void setHeadless(boolean flag) {
        setProperty("headless_mode", Boolean.valueOf(flag));
    }

    @SuppressWarnings("boxing")
    public void setDnPanelOnTopEnabled(boolean flag) {
    	setProperty("dn_panel_ontop", flag);
    }

    @SuppressWarnings("boxing")
    public boolean isDnPanelOnTopEnabled () {
    	return getBooleanProperty("dn_panel_ontop");
    }

    @SuppressWarnings("boxing")
    public void setFilterRetainsUnderlayEnabled(boolean flag) {
    	setProperty("when_filter_ensure_underlay", flag);
    }

    @SuppressWarnings("boxing")
    public boolean isFilterRetainsUnderlayEnabled () {
    	return getBooleanProperty("when_filter_ensure_underlay");
    }

    /**
     * Values outside 0 to 2 are ignored silently, leaving the current mode and firing no change.
     */
    public void setPreferencePersistanceMode(int mode) {
        if(! ((mode == 0) ||
              (mode == 1) ||
              (mode == 2)) )   {
        	return;
        }
    	this.setProperty("preferences_persist_enable", mode);
    }

    public int getPreferencePersistanceMode() {
        return getIntProperty("preferences_persist_enable");
    }

    public RetainResultKeyModel getRetainResultModel() {
        return (RetainResultKeyModel)getProperty("rdrview_maintain_settype_model");
    }

    // //////////////////////////////////////////////////////////////
    // propertyListener code
    // //////////////////////////////////////////////////////////////

    @SuppressWarnings("boxing")
    class PropertyUpdateListener implements PropertyChangeListener {

        /**
         * Dispatches on the property name. Most branches only post a status message, but the
         * file_finder, node, credential, rdr_views, line and sample branches change other state.
         * Several branches call setters on this model, which feeds new events back into this same
         * method.
         */
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();

            // Every setStatusMessage call made below fires a "status_message" change. Returning
            // here stops that event from being handled again, which would otherwise repeat the
            // cascade.
            if (propName.equals("status_message")) {
                return; // just bawk if we enter into the following switches!!

            }
            if (propName.equals("view_thumbnails")) {
                boolean viewThumbs = ((Boolean) pce.getNewValue()).booleanValue();
                setStatusMessage(
                        "Thumbnail view " + (viewThumbs ? "enabled." : "disabled."));
            } else if (propName.equals("filter_filetype")) {
                // toString on the new value means a null filter would throw here. The setters pass
                // filter strings through unchanged.
                String filter = pce.getNewValue().toString();
                setStatusMessage("EDR file type filter set to " + filter);
            } else if (propName.equals("filter_eye")) {
                String filter = pce.getNewValue().toString();
                setStatusMessage("Camera eye filter set to " + filter + ".");
            } else if (propName.equals("zoom_factor")) {
                String zoom = pce.getNewValue().toString();
                setStatusMessage("Zoom factor set to " + (zoom));
            } else if (propName.equals("rotation_angle")) {
                setStatusMessage("Image(s) rotated.");
            } else if (propName.equals("file_finder")) {
                // The finder may be null, in which case root and type are null and the default
                // root and type are left as they were. The remaining steps still run with a null
                // finder.
                MarsImageFileFinder finder = (MarsImageFileFinder) pce.getNewValue();
                String defaultRoot = ((finder == null)? null: finder.getRoot());
                String defaultType = ((finder == null)? null: finder.getType());
                if (defaultRoot != null) {
                    setDefaultRoot(defaultRoot);
                    setDefaultFinderType(defaultType);
                }

                // blast the RDRs too - we don't yet know what we're looking at
                RdrResult nullResult = new RdrResultBase((MarsImageFileFinder) null);
                setRdrs(nullResult);

                // update related models with data via finder if possible:
                updateViaMissionUiContext(finder);

                // Set the SolRange
                SolRange solRange = null;
                // With no finder, the sol range passed on is null, and SolUpdateStrategy decides
                // how the model reacts to that.
                solRange = ((finder == null) ? null : finder.getSolRange());
                SolUpdateStrategy.updateModel(
                    MarsImageViewModel.this, solRange);

                // Cached file metadata describes resources from the previous finder, so the cache
                // is emptied before the mesh service is pointed at the new one.
                FileResourceMetadataCache cache = FileResourceMetadataCache.getInstance();
                cache.clear();

                // give another subsystem a look-in
                updateMeshService(finder);

            } else if (propName.equals("sol")) {
                MarsImageViewModel.this.setStatusMessage("SOL (solar day) set to "
                        + pce.getNewValue().toString());
            } else if (propName.equals("view_overlays")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                MarsImageViewModel.this.setStatusMessage("Overlay mode "
                        + (flag ? "enabled." : "disabled."));
            } else if (propName.equals("use_preferences")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                MarsImageViewModel.this.setStatusMessage("Preferences persistance "
                        + (flag ? "enabled." : "disabled."));
            } else if (propName.equals("stereo_enabled")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                MarsImageViewModel.this.setStatusMessage("Stereo viewing "
                        + (flag ? "enabled." : "disabled."));
            } else if (propName.equals("list_popups_enabled")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                MarsImageViewModel.this.setStatusMessage("File list entry popups "
                        + (flag ? "enabled." : "disabled."));
            } else if (propName.equals("edr_list_sort_mode")) {
        		// Mode -1, or any value other than 0 to 2, falls to the default case, whose null
        		// name gives "File list sort mode was reset." For example, mode 2 gives "File list
        		// sorted by SCLK".
        		int mode = ( (Integer) pce.getNewValue()).intValue();
        		String modeStr = "";
        		switch (mode) {
        		case 0:
        			modeStr = "filename";
        			break;
        		case 1:
        			modeStr = "modification time.";
        			break;
        		case 2:
        			modeStr = "SCLK";
        			break;
        		default:
        			modeStr = null;
        		}
        		if (modeStr == null)
        			MarsImageViewModel.this.setStatusMessage("File list sort mode was reset.");
        		else
                    MarsImageViewModel.this.setStatusMessage("File list sorted by " + modeStr);
            } else if (propName.equals("active_image_node")) {

                // Clearing the mesh node fires "active_mesh_node" with null. The mesh branch
                // ignores null values, so the exchange ends after one round.
                RdrImageNode node = (RdrImageNode) pce.getNewValue();
                if (node != null) {
                    // Turn off mesh selection when 
                    // image is selected.
                    setActiveMeshNode(null);
                }
            } else if (propName.equals("active_mesh_node")) {
                RdrMeshNode node = 
                    (RdrMeshNode) pce.getNewValue();
                if (node != null) {
                    // Turn off image selection when 
                    // mesh is selected.
                    setActiveImageNode(null);

                    // Set alongside clearing the image node so that no image display stays marked
                    // active while a mesh is selected.
                    setProperty("active_image_display", null);
                }
                
            } else if (propName.equals("resource_user_credential")) {
                // session credential.  Generically used setter in case more
                // than one action depends on password.
                SessionCredential cred = (SessionCredential) pce.getNewValue();
                // Forwards the session credential to the shared CredentialManager, so code that
                // reads credentials from that manager picks up the new one.
                CredentialManager.getManager().setCredential(cred);
            } else if (propName.equals("rdr_views")) {
                updateMeshService();
            } else if (propName.equals("sample_number")) {
                // update displayed sample number:
                int imgSamp = (Integer) pce.getNewValue();

                LineSampleDisplayConverter converter = getImageCoordConverter();

                if (converter == null)
                    setProperty("displayed_sample_number", imgSamp);
                else {
                    int dispSamp = converter.getSampleFromImageToDisplay(imgSamp);
                    setProperty("displayed_sample_number", dispSamp);
                }

            } else if (propName.equals("line_number")) {
                // Same path as the sample branch. The image line is converted for display when a
                // converter exists, or copied as-is when it does not.
                int imgLine = (Integer) pce.getNewValue();

                LineSampleDisplayConverter converter = getImageCoordConverter();

                if (converter == null)
                    setProperty("displayed_line_number", imgLine);
                else {
                    int dispLine = converter.getLineFromImageToDisplay(imgLine);
                    setProperty("displayed_line_number", dispLine);
                }

            }

        }
    }

    /**
     * Reads the converter stored at setDefaults time, or whatever replaced it later. The line and
     * sample branches handle a null result.
     */
    protected LineSampleDisplayConverter getImageCoordConverter() {
        return (LineSampleDisplayConverter)
            getProperty("image_coordinate_displayer_converter");
    }

    /**
     * The component is stored under "main_application_component" and returned by getMainComponent,
     * cast back to Component.
     */
    public void setMainComponent( Component c ) {
        setProperty("main_application_component", c);
    }

    public Component getMainComponent() {
        return (Component)getProperty("main_application_component");
    }
}
