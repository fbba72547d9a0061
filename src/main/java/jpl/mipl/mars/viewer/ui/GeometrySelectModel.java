package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.util.TypeIdToName;

/**
 * This class contains and manages geometry selection options data.
 * Modes: -1 all, 0 raw, 1 nominal, 2 actual, 3 trapezoid.
 *
 */
public class GeometrySelectModel extends PropertyManagerImpl
{
    
    // Option labels
    /**
     * The geometry property use to indicate the selected geometry.
     */
    public static final String OPTION_SELECTED_GEOMETRY = "geo_model_selected_geometry";
    
    /**
     * The default geometry if available property.
     * 
     */
    public static final String OPTION_DEFAULT_GEOMETRY = "geo_model_default_geometry";
    
    /**
     * Always available (not settable).
     */
    public static final String OPTION_ENABLED_ALL = "geo_model_all_enabled";
    
    /**
     * Updated in tandem with available options.
     */
    public static final String OPTION_ENABLED_RAW = "geo_model_raw_enabled";
    
    /**
     * Updated in tandem with available options.
     */
    public static final String OPTION_ENABLED_NOMINAL = "geo_model_nominal_enabled";
    
    /**
     * Updated in tandem with available options.
     */
    public static final String OPTION_ENABLED_ACTUAL = "geo_model_actual_enabled";
    
    /**
     * Updated in tandem with available options.
     */
    public static final String OPTION_ENABLED_TRAPEZOID = "geo_model_trapezoid_enabled";
    
    
    /**
     * Create a GeometrySelectModel using the default geometry selection of "ALL".
     */
    public GeometrySelectModel()
    {
        init();
    }
    
    /**
     * The default initialization. (Called by the constructor).
     */
    protected void init()
    {
        setMode(-1);
        setDefaultMode(-1);
        setAvailable(false, false, false, false);

        checkSystemPropertyOverrides();
    }
    
    /**
     * Allow system properties to override defaults if provided.
     */
    @Override
    protected void checkSystemPropertyOverrides()
    {
        String propValue = System.getProperty("miv.geometry.select.default");
        if(propValue != null)
        {
            int value = TypeIdToName.getGeometryType(propValue.toLowerCase());
            setDefaultMode(value);
        }
    }
    
    
    
    /**
     * UI elements for this option are always available
     * so this is hard-coded to return true.
     * 
     * @return true
     */
    public boolean isAllEnabled()
    {
        return true;
    }
    
    /**
     * Check if the Raw option is available.
     * @return
     */
    public boolean isRawEnabled()
    {
        return getBooleanProperty(OPTION_ENABLED_RAW);
    }
    
    /**
     * Check if the Nominal option is available.
     * @return
     */
    public boolean isNominalEnabled()
    {
        return getBooleanProperty(OPTION_ENABLED_NOMINAL);
    }
    
    /**
     * Check if the Actual option is available.
     * @return
     */
    public boolean isActualEnabled()
    {
        return getBooleanProperty(OPTION_ENABLED_ACTUAL);
    }
    
    /**
     * Check if the Trapezoid option is available.
     * @return
     */
    public boolean isTrapezoidEnabled()
    {
        return getBooleanProperty(OPTION_ENABLED_TRAPEZOID);
    }
    
    
    /**
     * Determine if the All geometries option is selected.
     * 
     * @return
     */
    public boolean isAllSelected()
    {
        if(getMode() == -1)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Determine if the Raw geometries option is selected.
     * 
     * @return
     */
    public boolean isRawSelected()
    {
        if(getMode() == 0)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Determine if the Nominal geometries option is selected.
     * 
     * @return
     */
    public boolean isNominalSelected()
    {
        if(getMode() == 1)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Determine if the Actual geometries option is selected.
     * 
     * @return
     */
    public boolean isActualSelected()
    {
        if(getMode() == 2)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Determine if the Trapezoid geometry option is selected.
     * 
     * @return
     */
    public boolean isTrapezoidSelected()
    {
        if(getMode() == 3)
        {
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Set the geometry selection mode to one of the predetermined modes.
     * If an invalid mode is specified, the request is ignored.
     * 
     * @param mode
     */
    public void setMode(int mode)
    {
        if( mode != -1 && 
            mode != 0 &&
            mode != 2 &&
            mode != 1 &&
            mode != 3)
        {
            return;
        }
        
        setProperty(OPTION_SELECTED_GEOMETRY, mode);
    }
    
    /**
     * Get the geometry selection mode that is currently set.
     * 
     * @return The geometry select mode (-1 for all geometries).
     */
    public int getMode()
    {
        return getIntProperty(OPTION_SELECTED_GEOMETRY);
        
    }
    
    
    public void setDefaultMode(int mode)
    {
        if( mode != -1 && 
            mode != 0 &&
            mode != 2 &&
            mode != 1 &&
            mode != 3)
        {
            return;
        }
        
        setProperty(OPTION_DEFAULT_GEOMETRY, mode);  // triggers change event
    }
    
    public int getDefaultMode()
    {
        return getIntProperty(OPTION_DEFAULT_GEOMETRY);
    }
    
    /**
     * Set the value of which options are available. If a selected option is determined
     * unavailable, the selected option is reset to ALL.
     *
     * @param raw
     * @param nominal
     * @param actual
     * @param trapezoid
     */
    public void setAvailable(boolean raw, boolean nominal, boolean actual, boolean trapezoid)
    {
        // check if current option needs to be switched to ALL
        int mode = getMode();
        
        if(mode != -1)
        {
            boolean resetToAll = false;
            if( (mode == 0) && !raw )
            {
                resetToAll = true;
            }
            else if( (mode == 1) && !nominal )
            {
                resetToAll = true;
            }
            else if( (mode == 2) && !actual )
            {
                resetToAll = true;
            }
            else if( (mode == 3) && !trapezoid )
            {
                resetToAll = true;
            }
            
            if(resetToAll)
            {
                setMode(-1);
            }
        }

        
        // set the other options
        setProperty(OPTION_ENABLED_RAW, raw);
        setProperty(OPTION_ENABLED_NOMINAL, nominal);
        setProperty(OPTION_ENABLED_ACTUAL, actual);
        setProperty(OPTION_ENABLED_TRAPEZOID, trapezoid);
        
        checkDefaultGeometryStage();
        
    }
    
    /**
     * Set the current geometry option to correspond to the default if that option
     * is currently available. Defer to the current selection if the default is unavailable.
     */
    protected void checkDefaultGeometryStage()
    {
        int defaultGeo = getDefaultMode();
        if(defaultGeo != -1)
        {
            if(defaultGeo == 0)
            {
                if(isRawEnabled())
                {
                    setMode(0);
                }
            }
            else if(defaultGeo == 1)
            {
                if(isNominalEnabled())
                {
                    setMode(1);
                }
            }
            else if(defaultGeo == 2)
            {
                if(isActualEnabled())
                {
                    setMode(2);
                }
            }
            else if(defaultGeo == 3)
            {
                if(isTrapezoidEnabled())
                {
                    setMode(3);
                }
            }
        }
    }

   

}
