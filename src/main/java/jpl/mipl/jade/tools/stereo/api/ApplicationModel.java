package jpl.mipl.jade.tools.stereo.api;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JFrame;

import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.tools.stereo.util.ContentTripleBuilder;
import jpl.mipl.jade.tools.stereo.util.StereoPositionManager;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.util.ImagePreferences;

/**
 * Defines and supports a model for collection of applicationshell state properties.
 *
 */
@SuppressWarnings({"unchecked", "serial"})
public class ApplicationModel extends PropertyManagerImpl
{

    private final String className_ = "ApplicationModel";

    PropertyUpdateListener _internalPropertyListener;
    StereoPropertyUpdateListener _stereoPropertyListener;
    StereoPositionManager _optimus;

    /**
     * Construct a new instance of the default ApplicationModel as used by Sith.
     * This constructor will also ensure that the model is properly registered
     * with the overall application property manager (ApplicationPropertyManager).
     *
     * Because this constructor does the registration as described above, the caller or
     * client code does not have to do this separately.
     *
     * An internal property listener will be registered to ensure that many internal
     * application-wide requirements will be enforced. Note, however, that any listeners
     * added by users of this class directly (i.e. external property listeners) will be
     * added AFTER the internal listener. This means the internal property handler have
     * already been invoked by the time any external ones are called.
     */
    public ApplicationModel()
    {
        initState();
        ApplicationPropertyManager.set( this );
        _internalPropertyListener = new PropertyUpdateListener();
        addPropertyChangeListener( _internalPropertyListener );
        // The stereo listener is used to listen for events related to to basic stereo functionality.
        _stereoPropertyListener = new StereoPropertyUpdateListener();
        StereoState state = getStereoUiModel();
        if(state != null)
        {
            state.addPropertyChangeListener( _stereoPropertyListener );
        }
        _optimus = new StereoPositionManager(this);
    }

    /** Initialize the shell's state entries. */
    protected void initState()
    {
        _optionsMap.put( "view_thumbnails", Boolean.TRUE );
        _optionsMap.put( "view_overlays_selected", Boolean.FALSE );
        _optionsMap.put( "view_overlays_enabled", Boolean.FALSE );
        _optionsMap.put( "filter_instrument", "" );
        _optionsMap.put( "filter_filetype", "" );
        _optionsMap.put( "filter_eye", "" );
        _optionsMap.put( "zoom_factor", new Float( 1.0f ) );
        _optionsMap.put( "rdr_views", new Vector() );
        _optionsMap.put( "position", new Point( 0, 0 ) );
        _optionsMap.put( "status_message", "" );
        _optionsMap.put( "rdr_views", new Vector() );
        _optionsMap.put( "line_number", "" );
        _optionsMap.put( "sample_number", "" );
        _optionsMap.put( "status_message", "" );
        _optionsMap.put( "use_preferences", Boolean.TRUE );
        _optionsMap.put( "image_preferences", new ImagePreferences() );
        _optionsMap.put( "stretch_type", new Integer( 0 ) );
        _optionsMap.put( "percent_stretch_min", new Double( 0.5D ) );
        _optionsMap.put( "percent_stretch_max", new Double( 0.5D ) );
        _optionsMap.put( "last_modiciation_time", new Long( System.currentTimeMillis() ) );
        _optionsMap.put( "use_recent_data_indicator", Boolean.TRUE );
        _optionsMap.put( "use_thumbnail_quickview", Boolean.FALSE );
        _optionsMap.put( "thumbnail_orientation", new Integer( 0 ) );
        _optionsMap.put( "group_edrs_by_id", Boolean.TRUE );
        _optionsMap.put( "save_file_location", System.getProperty( "user.dir" ) );
        // Stereo viewing starts enabled when the "sith.view.mode" system property is "stereo".
        _optionsMap.put( "stereo_enabled", new Boolean(System.getProperty("sith.view.mode", "").equalsIgnoreCase("stereo")) );
        _optionsMap.put("list_popups_enabled", Boolean.TRUE);
        _optionsMap.put( "stereo_ui_model", new StereoState());
        _optionsMap.put("cursor_locked", false);
        _optionsMap.put("cursor_show_system", false);
        _optionsMap.put("image_data_model", new ImageDataModel());
        _optionsMap.put("zoom_mode", (short) 0);
        _optionsMap.put("hardware_stereo_forced", Boolean.FALSE);

        // The following are unnecessary entries to remove if present.
        _optionsMap.remove("sol");
        _optionsMap.remove("edr_group");
        _optionsMap.remove("file_finder_root");
        _optionsMap.remove("active_image_node");

        checkSystemPropertyOverrides();
    }

    /**
     * Checks system properties that may change the defaults or behavior.
     * (This overrides the same method in the parent implementation).
     */
    @Override
    protected void checkSystemPropertyOverrides() {
        String value = null;
        value = System.getProperty("sith.force.hardware");
        if(value != null) {
            boolean forceHardware = Boolean.parseBoolean(value);
            if(forceHardware) {
                System.out.println("Warning: I see that hardware mode was *forcibly* enabled,\n" +
                        "even if the underlying graphics config says it shouldn't be. \n"+
                        "So while it may be an option, hardware stereo mode \n"+
                        "MAY/MAY-NOT work. (if you switch to hardware and repeated\n" +
                        "'Error' messages, that would indicate hardware does NOT work.");                
            }
            _optionsMap.put("hardware_stereo_forced",
                    new Boolean(forceHardware) );
        }
    }

    /**
     * Sets the magnification value for current images being displayed.
     * @param zoom float greater than zero, for magnigying by factor parameter value.
     * @throws IllegalArgumentException if zoom factor &le 0.
     */
    public void setZoomFactor( float zoom )
    {
        if ( zoom <= 0.0f )
            throw new IllegalArgumentException(
                    "ApplicationModel::setZoomFactor():" +
                    "Zoom factors must be a positive float value." +
                    "  Parameter value was: " + zoom );
        this.setProperty( "zoom_factor", zoom );
    }

    /**
     * Gets the magnification value for current images being displayed.
     * @return zoom magnification factor.
     */
    public float getZoomFactor()
    {
        return getFloatProperty( "zoom_factor" );
    }

    /**
     * Sets the image display clockwise rotation angle, in radians.
     * @param angle new value in radians.
     */
    public void setRotationAngle( float angle )
    {
        final float pi = (float)Math.PI;
        if ( Math.abs( angle ) > pi )
        {
            final float piX2 = 2.0f * pi;
            angle = angle%piX2;
            if ( angle < -1.0 * pi )  // put into [-pi,+pi] coord system.
                angle += piX2;
            else if ( angle > pi )
                angle -= piX2;
        }
        this.setProperty( "rotation_angle", angle );
    }

    /**
     * Gets the image display clockwise rotation angle.
     * @return ccw rotation angle, in radians.
     */
    public float getRotationAngle()
    {
        return getFloatProperty( "rotation_angle" );
    }

    /**
     * Sets the image triple to be displayed.
     * @param triple
     */
    public void setImageTriple(ImageTriple triple)
    {
        setProperty( "image_triple", triple );
    }

    /**
     * Gets the image triple that is being used in the image display window.
     * @return the image triple
     */
    public ImageTriple getImageTriple()
    {
        return (ImageTriple)this.getProperty( "image_triple" );
    }

    /**
     * Sets the point (x,y) in image coordinates of the image corresponding to
     * the upper left hand corner of the view window displaying the image.
     *
     * @param newPosition point at or near the upper left hand corner of view for
     * an image.
     */
    public void setPosition( Point newPosition )
    {
        setProperty( "position", newPosition );
    }

    /**
     * Gets the image coordinates (x,y) of the upper left corner of the image view
     * window.  This is the display coordinate position corresponding to the
     * upper left hand corner of the view window displaying the image.
     *
     * @return point in image coordinates at or near the upper left hand corner
     * of view for an image.
     */
    public Point getPosition()
    {
        return (Point)getProperty( "position" );
    }

    /** Determine if hardware stereo is an option (and thus should be available to user).
     * @return true if stereo hardware is supported or forced. Returns false if the
     * hardware does not support it and it was not forced.
     */
    public boolean isHardwareStereoAnOption() {
        boolean canViewHardware = false;
        JFrame frame = (JFrame) getProperty("application_main_frame");
        if(frame instanceof StereoJFrame) {
            StereoJFrame stereoFrame = (StereoJFrame) frame;
            canViewHardware = stereoFrame.isStereoHardwareAvailable();
        }
        if(getBooleanProperty("hardware_stereo_forced")) {
            canViewHardware = true;
        }

        return canViewHardware;
    }
    /**
     * Indicates if overlay graphics are to be included in the displayed image.
     *
     * @param viewOverlays true if overlays are entered; false otherwise.
     */
    public void setViewOverlays( boolean viewOverlays )
    {
        setProperty( "view_overlays_selected", viewOverlays );
    }

    /**
     * Indicates if overlay graphics, if they exist for current content, are
     * to be viewed by user.
     *
     * @return true if overlays are to be displayed.
     */
    public boolean getViewOverlays()
    {
        return getBooleanProperty( "view_overlays_selected" );
    }

    /**
     * Indicates if overlay graphics can be viewed or not. For example, if the
     * graphics file was not found or successfully loaded, they cannot be viewed.
     *
     * @param viewOverlays true if overlays are entered; false otherwise.
     */
    public void setViewOverlaysEnabled( boolean viewOverlays )
    {
        setProperty( "view_overlays_enabled", viewOverlays );
    }

    /**
     * Indicates if overlay graphics can possibly be viewed; for example, if current
     * graphics have been loaded, this will be true.
     * @return true if can be displayed, false otherwise.
     */
    public boolean getViewOverlaysEnabled()
    {
        return getBooleanProperty( "view_overlays_enabled" );
    }

    /**
     *  Sets the application status message.
     * @param statMsg new status string, may be null or empty.
     */
    public void setStatusMessage( String statMsg )
    {
        if ( statMsg==null )
            statMsg = "";
        setProperty( "status_message", statMsg );
    }

    /**
     * Gets the current value of the application status message string.
     * @return string that was annotated.
     */
    public String getStatusMessage()
    {
        return getStringProperty( "status_message" );
    }

    /**
     *  Sets image viewer line number string.
     * @param l_num string line number. If not in integer form, throws exception.
     * Passing empty or null cause empty string to be set.
     * @throws IllegalArgumentException if parameter contains non-numeric characters.
     */
    public void setLineNumber( String l_num )
    {
        if ( l_num==null ) // null or empty anowed - will set to empty string.
            l_num = "";
        if ( !l_num.equals( "" ) ) //then be sure string parses to int fine.
        {
            try
            {
                Integer.parseInt( l_num );
            }
            catch ( NumberFormatException nfEx )
            {
                throw new IllegalArgumentException(
                        "ApplicationModel::setLineNumber():  " +
                        "Argument must be string of integer format.\n" +
                        "or empty string.  Received: " + l_num );
            }
        }
        setProperty( "line_number", l_num );
    }

    /**
     * Gets the currently set line number identifier for display.
     * @return string that was annotated.
     */
    public String getLineNumber()
    {
        return getStringProperty( "line_number" );
    }

    /**
     *  Sets image viewer sample number string.
     * @param s_num string sample number. If not in integer form, throws exception.
     * Passing empty or null cause empty string to be set.
     * @throws IllegalArgumentException if parameter contains non-numeric characters.
     */
    public void setSampleNumber( String s_num )
    {
        if ( s_num==null ) // null or empty anowed - will set to empty string.
            s_num = "";
        if ( !s_num.equals( "" ) ) //then be sure string parses to int fine.
        {
            try
            {
                Integer.parseInt( s_num );
            }
            catch ( NumberFormatException nfEx )
            {
                throw new IllegalArgumentException(
                        "ApplicationModel::setSampleNumber():  " +
                        "Argument must be string of integer format.\n" +
                        "or empty string.  Received: " + s_num );
            }
        }
        setProperty( "sample_number", s_num );
    }

    /**
     * Gets the currently set sample number identifier for display.
     * @return string that was annotated.
     */
    public String getSampleNumber()
    {
        return getStringProperty( "sample_number" );
    }

//////  Preferences related ////////////////////////////////////////////////////////////

    /**
     * Gets the preference registry.
     * @return registry container for user preferences.
     */
    public ImagePreferences getPreferenceRegistry()
    {
        return (ImagePreferences)getProperty( "image_preferences" );
    }

    /**
     * Enables or disables usage of user registered preferences.
     * @param usePreferences despires usage if true; disables usage if false.
     */
    public void setUsePreferences( boolean usePreferences )
    {
        setProperty( "use_preferences", usePreferences );
    }

    /**
     * Attempts to use registered preferences if set, or else set if not there.
     * @return if can attempt to use the current values; false otherwise.
     */
    public boolean getUsePreferences()
    {
        return getBooleanProperty( "use_preferences" );
    }

    public void setStretchType( int stretchType )
    {
        // Accepted values: 0 (none), 1 (extrema), 2 (percent).
        if ( stretchType == 0 ||
                stretchType == 1 ||
                stretchType == 2 )
            setProperty( "stretch_type", stretchType );
        else
            throw new IllegalArgumentException(
                    "ApplicationModel::setStretchType(): " +
                    "Unrecognized stretchType parameter: " + stretchType +
                    "\n Must be one of STRETCH_NONE, STRETCH_EXTREMA, or " +
                    "STRETCH_PERCENT as defined in MarsImageViewModel."
                    );
    }

    public int getStretchType()
    {
        return getIntProperty( "stretch_type" );
    }

    /**
     * Signals to use Percent stretch with an indicator for starting fraction -
     * Percent([0.0, 1.0])
     * @param min float value in interval [0,1]
     */
    public void setPercentStretchMin( double min )
    {
        setProperty( "percent_stretch_min", min );
    }


    /**
     * Signals to use Percent stretch with an indicator for starting fraction -
     * Percent([0.0, 1.0])
     * @param max float value in interval [0,1]
     */
    public void setPercentStretchMax( double max )
    {
        setProperty( "percent_stretch_max", max );
    }

    /**
     * Get the percent to be used at beginning of stretching method.
     * @return float value - percent in interval [0.0, 1.0]
     */
    public double getPercentStretchMin()
    {
        return getDoubleProperty( "percent_stretch_min" );
    }

    /**
     * Get the percent to be used at end of stretching method.
     * @return float value - percent in interval [0.0, 1.0]
     */
    public double getPercentStretchMax()
    {
        return getDoubleProperty( "percent_stretch_max" );
    }



    /**
     * Turn on or off the ability to view the content in stereo. The content must
     * be present (i.e. there must be a valid ContenetTriple built) in order to view
     * said content in stereo.
     *
     * @param flag if true, turn on and keep stereo feature on. If false, turn off stereo.
     *
     */
    public void setStereoEnabled(boolean flag)
    {
        setProperty("stereo_enabled", flag);
    }

    /**
     * Get toggle that tells whether stereo viewing of appropriate content is supported or not.
     * That is whether user has turned on this feature GUI side (or other means) or not. It
     * does NOT indicate whether image triple used to build content triple is going to
     * be present or not. If that is not present, then it obviously supersedes
     * true or false values of this flag, in that stereo cannot be viewed.
     *
     * @return true if stereo viewing has been enabled, false if it has been turned off.
     */
    public boolean isStereoEnabled()
    {
        return getBooleanProperty("stereo_enabled");
    }

    /**
     *
     * @param stereoModel
     */
    public void setStereoUiModel(StereoState stereoModel)
    {
        setProperty( "stereo_ui_model", stereoModel );
    }

    public StereoState getStereoUiModel()
    {
        return (StereoState)this.getProperty( "stereo_ui_model" );
    }

    protected void scaleStereoSettings(float ratio)  {
        StereoState stereoModel = this.getStereoUiModel();
        Point2D rightOffset = stereoModel.getRightOffset();
        Point2D newOffset =
                new Point2D.Double(rightOffset.getX()*ratio,
                    rightOffset.getY()*ratio);
        stereoModel.setRightOffset(newOffset);
    }
    /**
     * Class used as a central location to receive and deal with ALL events relating to
     * any change in the application shell model.
     */
    class PropertyUpdateListener implements PropertyChangeListener
    {

        public void propertyChange( PropertyChangeEvent pce )
        {
            String propName = pce.getPropertyName();


            if ( propName.equals( "status_message" ) )
            {
                // Equivalent to "set nothing."
                return;
            }

            if ( propName.equals( "zoom_factor" ) )
            {
                String zoom = pce.getNewValue().toString();
                setStatusMessage( "Zoom factor set to " + zoom );
                float newValue = ((Float)pce.getNewValue()).floatValue();
                float oldValue = ((Float)pce.getOldValue()).floatValue();
                float ratio = newValue/oldValue;
                scaleStereoSettings(ratio);
            } else if ( propName.equals( "rotation_angle" ) )
            {
                setStatusMessage( "Image(s) rotated." );
            } else if ( propName.equals( "view_overlays_selected" ) )
            {
                boolean flag = (Boolean)pce.getNewValue();
                setStatusMessage( "Overlay mode " + ( flag ? "enabled." : "disabled." ) );
            } else if ( propName.equals( "use_preferences" ) )
            {
                boolean flag = (Boolean)pce.getNewValue();
                setStatusMessage( "Preferences persistance " + ( flag ? "enabled." : "disabled." ) );
            } else if ( propName.equals( "stereo_enabled" ) )
            {
                boolean flag = (Boolean)pce.getNewValue();
                setStatusMessage( "Stereo viewing " + ( flag ? "enabled." : "disabled." ) );
            } else if (propName.equals("content_triple")) {
                StereoState sState = getStereoUiModel();
                sState.setSharedOffset(new Point());
                sState.setRightOffset(new Point());
            } else if(propName.equals("image_triple")) {
                handleNewImageTriple();
            } else if(propName.equals( "stereo_ui_model" ) ) {
                // Add/remove a property change listener to receive stereo events from the model.
                StereoState oldValue = (StereoState)pce.getOldValue();
                if(oldValue != null) {
                    oldValue.removePropertyChangeListener(_stereoPropertyListener);
                }
                StereoState newValue = (StereoState)pce.getNewValue();
                if(newValue != null) {
                    newValue.addPropertyChangeListener( _stereoPropertyListener );
                }
            }
        }
    }


    /**
     * Defines a property change listener to receive property changes in the StereoState
     * model.  This allows ApplicationModel to act upon changes to certain properties that
     * are not in ApplicationModel itself, but in StereoState.
     */
    class StereoPropertyUpdateListener implements PropertyChangeListener {
        /**
         * Consumes a property change event from a StereoState model.
         * @param pce a Stereo mode event.
         */
        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            if( propName.equals("grid_overlay_selected") ) {
                boolean enabled = (Boolean) pce.getNewValue();
                //
                // If we change the selected property of the grid view, then the
                // current content, if stereo, has its virtual grid overlay change accordingly.
                //
                ContentTriple contentTrip = (ContentTriple)getProperty("content_triple");
                if(contentTrip != null && contentTrip instanceof GridableContentTriple) {
                    ((GridableContentTriple)contentTrip).setGridEnabled(enabled);
                }
            } else if(propName.equals("stereo_mode")) {
                //
                // Handle changes in stereo mode to be correctly reflected
                // in application shell frame (JFrame or StereoJFrame)
                //
                refreshStereoMode();
            }
        }

        /**
         * Helper to adjust app shell frame's stereo mode based on changes to model.
         * This method looks for changes in the stereo model for mode, and applies the same
         * to the application shell frame. This may be a StereoJFrame. If it is NOT,
         * then nothing is changed on the frame.
         */
        protected void refreshStereoMode() {
            StereoState stereoModel = getStereoUiModel();
            int stereoMode = stereoModel.getStereoMode();
            JFrame frame = (JFrame)getProperty("application_main_frame");
            if(frame instanceof StereoJFrame) {
                StereoJFrame stereoFrame = (StereoJFrame) frame;
                if(stereoFrame.getStereoMode() != stereoMode) {
                    //
                    // Hardware mode (6) was requested: it is only applied if the user
                    // forced the hardware option or the frame reports hardware stereo
                    // as available.
                    //
                    if(stereoMode == 6) {
                        if(!isStereoHardwareOptionForced() && !stereoFrame.isStereoHardwareAvailable()) {
                            // Revert the model to mode 5 instead.
                            stereoModel.setStereoMode(5);
                            return;
                        }
                    }
                    stereoFrame.setStereoMode(stereoMode);
                }
            } else {
                // The frame is not a StereoJFrame instance, so nothing is done to the
                // frame, even if the stereo ui model asks for it.
            }
        }
    }

    /**
     * Helper method to determine if Sith USER HAS requested stereo hardware option be viewable in
     * the GUI. That is, they have requested to know (or rather believe it is valid)
     * that stereo hardware can be supported.
     *
     * @return true if user has forced the use of hardware. False if it is either unknown (meaning
     * that a default of false was put into the model) or they have overtly
     * said (note the default is false unless forced otherwise) they don't wish to try it.
     */
    public boolean isStereoHardwareOptionForced() {
        return getBooleanProperty("hardware_stereo_forced");
    }

    protected void handleNewImageTriple()
    {
        ImageTriple imageTriple = null;
        imageTriple = getImageTriple();
        boolean disparityIsVirtual = false;
        if(imageTriple != null) {
            disparityIsVirtual = imageTriple.isDisparityVirtual();
        }
        ContentTripleBuilder baseBuilder = new ContentTripleBuilder(this);
        ContentTriple baseTriple = baseBuilder.create(imageTriple);
        if(disparityIsVirtual) {
            StereoState stereomodel = getStereoUiModel();
            // If the triple doesn't provide a disparity we cannot show a grid.
            if(stereomodel != null && stereomodel.isGridViewEnabled()) {
                stereomodel.setGridViewEnabled(false);
            }
            setProperty("content_triple", baseTriple);
        } else if(baseTriple != null) {
            GridableContentTriple gridTriple =
                    new GridableContentTriple(baseTriple, this);
            // If we went away and came back from a triple with no disparity, we must
            // restore the grid.
            StereoState stereomodel = getStereoUiModel();
            if(stereomodel != null && stereomodel.isGridViewEnabled()) {
                gridTriple.setGridEnabled(true);
            }
                    setProperty("content_triple", gridTriple);
        }
    }

    protected void handleOverlayEnabled() {
        boolean enabled = getBooleanProperty( "view_overlays_selected" );
        StereoState stereomodel = getStereoUiModel();
        if(stereomodel != null) {
            stereomodel.setGridViewEnabled(enabled);
        }
    }
}
