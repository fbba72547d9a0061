package jpl.mipl.mars.viewer.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.util.FitToScreenSync;

/**
 * This class models the zoom selection. Zoom is a feature that has two important modes: Direct specification of a
 * zoom factor and "fit to screen" (fit the image to the screen by fitting the area, the width or the height).
 *  
 * The GUI allows entry of a direct zoom factor (a percentage value) or one of 3 special values: Fit Width, Fit Height,
 * or Fit Area. The latter 3 modes place the image into a special "fit to screen" mode.
 *   
 * The underlying zoom settings of the application model are represented in 2 properties:
 *  
 * 1. Zoom Factor - This is a float scale value, where 1.0 corresponds to 100% zoom. An image that is 200x200 at 100%
 * would show up as 400 x 400 at 200% zoom.
 * 2. Zoom Mode - This is an integer value: Mode 0 is the normal direct zoom factor mode, modes 1, 2 and 3 are
 * fit area, fit width and fit height.
 */
public class ZoomModel extends PropertyManagerImpl
{
    public static final String ZOOM_CURRENT_DISPLAY = "zoom_display";
    public static final String ZOOM_CURRENT_OPTIONS = "zoom_options";
    
    public static final String FIT_TO_SCREEN_TEXT = "Fit Area";
    public static final String FIT_TO_WIDTH_TEXT = "Fit Width";
    public static final String FIT_TO_HEIGHT_TEXT = "Fit Height";
    
    public static final String FORMAT = "#.#";
    
    protected DecimalFormat _formatter;
    
    public static final String PERCENT_SYMBOL = "%";
    
    final static float[] __defaultValues = { 10, 25, 33, 50, 66, 75, 100, 150, 200, 400, 800, 1600 };
    final static String[] __defaultStrValues = { "10", "25", "33", "50", "66", "75", "100", "150", "200", "400", "800", "1600" };
    
    List<String> _defaultStringOptions;
    protected Map<Float, String> __defaultMap;
    
    protected final float EPSILON = .001f;
    
    protected PropertyManager appModel;
    protected ModelListener modelListener;
    
    protected FitToScreenSync zoomSync;
    
    public ZoomModel(PropertyManager model)
    {
        this.appModel = model;
        init();
    }
    
    public void init()
    {
        _formatter = new DecimalFormat(FORMAT);
        // The display string is computed before the app model listener is registered, so setting
        // up does not trigger handleNewZoom.
        zoomSync = FitToScreenSync.getInstance();

        initDataStructures();
        
        // Establish the initial value.
        float zoom = appModel.getFloatProperty("zoom_factor");

        String display = translateZoomVal(zoom);
        String[] options = getOptions();
        // Options are published before the display string, so a listener on the display can
        // already find its value among the options.
        setProperty(ZOOM_CURRENT_OPTIONS, options);
        setProperty(ZOOM_CURRENT_DISPLAY, display);
        modelListener = new ModelListener();
        appModel.addPropertyChangeListener(modelListener);
    }
    
    protected void initDataStructures()
    {
        _defaultStringOptions = new ArrayList<String>();
        for(int i = 0; i < __defaultValues.length; i++)
        {
            String sVal = __defaultStrValues[i];
            // Each option reads like "100 %", the same form getCurrentString returns in direct
            // mode, so setSelectedString can compare the two.
            sVal = sVal + " " + PERCENT_SYMBOL;
            _defaultStringOptions.add(sVal);
        }
        _defaultStringOptions.add(FIT_TO_SCREEN_TEXT);
        _defaultStringOptions.add(FIT_TO_WIDTH_TEXT);
        _defaultStringOptions.add(FIT_TO_HEIGHT_TEXT);
        
        // The keys are percentages such as 150, not zoom factors such as 1.5.
        __defaultMap = new Hashtable<Float, String>();
        
        for(int i = 0; i < __defaultValues.length; i++)
        {
            Float fVal = __defaultValues[i];
            String sVal = __defaultStrValues[i];
            __defaultMap.put(fVal, sVal);
        }
    }
    
    /**
     *  Returns the "current" string representative of the zoom. In most cases,
     *  the returned string should be the direct zoom "percentage" in the form:
     *  "X %". In the special cases, the returned string should be one of the
     *  special zoom modes (Fit Height, Fit Area, etc...) if one of those modes
     *  is currently selected.
     */
    public String getCurrentString()
    {
        // Mode 0 is direct zoom, 1 fits the area, 2 the width and 3 the height. Any other mode
        // returns null.
        int zoomMode = appModel.getIntProperty("zoom_mode");
        if(zoomMode == 0)
        {
            float zoomVal = appModel.getFloatProperty("zoom_factor");
            String translated = translateZoomVal(zoomVal);
            String returnVal = translated + " " + PERCENT_SYMBOL;
            return returnVal;
        }
        else if(zoomMode == 1)
        {
            return FIT_TO_SCREEN_TEXT;
        }
        else if(zoomMode == 3)
        {
            return FIT_TO_HEIGHT_TEXT;
        }
        else if(zoomMode == 2)
        {
            return FIT_TO_WIDTH_TEXT;
        }       
        return null;
    }
    
    /**
     * A factor close to a default value gives that default's text; other factors are shown as a
     * percentage with one decimal, e.g. 1.234 becomes "123.4".
     */
    protected String translateZoomVal(float zoomval)
    {
        String trans = getZoomDefaultValueString(zoomval);
        if(trans == null)
        {
            float z100Val = zoomval * 100f;
            trans = _formatter.format(z100Val);
        }
        return trans;
    }
    
    protected boolean isZoomDefaultValue(float zoomval)
    {
        if(getZoomDefaultValueString(zoomval) != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * The tolerance is absolute on the factor, 0.001 or a tenth of a percent. So 0.3305 matches
     * "33" but 0.333 does not. The first match in the ascending table wins.
     */
    protected String getZoomDefaultValueString(float zoomval)
    {
        for(int i = 0; i < __defaultValues.length; i++)
        {
            float fVal = __defaultValues[i];
            float f100Val = fVal * 100f;
            if(Math.abs(fVal / 100f - zoomval) < EPSILON)
            {
                return __defaultStrValues[i];
            }
        }
        return null;
    }
    
    /**
     * Return all options available for the zoom combo: the default percentage values
     * followed by the special fit-to-screen options.
     */
    protected String[] getOptions()
    {
        String[] options = new String[0];
        int zoomMode = appModel.getIntProperty("zoom_mode");
        if(zoomMode == 0)
        {
            options = _defaultStringOptions.toArray(options);
        }
        else
        {
            float zoomValue = appModel.getFloatProperty("zoom_factor");
            boolean isDefault = isZoomDefaultValue(zoomValue);
            if(isDefault)
            {
                options = _defaultStringOptions.toArray(options);
            } 
            else
            {
                options = _defaultStringOptions.toArray(options);
            }
        }
        return options;
    }
    
    /**
     * Respond to a new zoom selection from the user.
     * 
     * 1.a = If it is one of the 3 special fit-to-screen values, then set the appModel mode
     *       and also the model value.
     * 1.b = If it is a normal percentage value, then set the direct zoom mode and the zoom factor.
     */
    public void setSelectedString(String selected)
    {
        if(selected == null)
        {
            return;
        }
        // Picking the entry that is already shown changes nothing and sends no property updates.
        if(selected.equals(getCurrentString()))
        {
            return;
        }
        if(selected.equals(FIT_TO_SCREEN_TEXT))
        {
            appModel.setProperty("zoom_mode", 1);
            setProperty(ZOOM_CURRENT_DISPLAY, selected);
        }
        if(selected.equals(FIT_TO_WIDTH_TEXT))
        {
            appModel.setProperty("zoom_mode", 2);
            setProperty(ZOOM_CURRENT_DISPLAY, selected);
        }
        if(selected.equals(FIT_TO_HEIGHT_TEXT))
        {
            appModel.setProperty("zoom_mode", 3);
            setProperty(ZOOM_CURRENT_DISPLAY, selected);
        }
        else
        {
            float translated = translateFromString(selected);
            if(translated != -1)
            {
                // The mode is set before the factor. The display rebuilt on the factor change then
                // already uses direct mode.
                appModel.setProperty("zoom_mode", 0);
                appModel.setProperty("zoom_factor", translated);

                setProperty(ZOOM_CURRENT_DISPLAY, selected);
            }                        
        }
    }
    
    protected float translateFromString(String value)
    {
        if(value == null)
        {
            return -1;
        }
        String work = value;
        // Everything from "%" onward is dropped, so "150 %" and "150" both give 1.5.
        int percIndex = work.indexOf(PERCENT_SYMBOL);
        if(percIndex != -1)
        {
            work = work.substring(0, percIndex).trim();
        }
        float fVal = -1f;
        
        boolean changed = true;
        try
        {
            fVal = Float.parseFloat(work);
        }
        catch(NumberFormatException nfEx)
        {
            changed = false;
            fVal = -1f;
        }
        // Text that does not parse, such as the fit labels, returns -1.
        if(!changed)
        {
            return -1;
        }
        fVal = fVal / 100f;
        // Only factors from 0.02 to 64, meaning 2 % to 6400 %, are accepted. Anything else returns
        // -1, and negative input ends up here too.
        if(fVal < 0.02f)
        {
            return -1f;
        }
        if(fVal > 64f)
        {
            return -1f;
        }
        return fVal;
    }
    
    /**
     * Handle the new zoom from the appModel: refresh the display string
     * from the appModel and send it out.
     */
    protected void handleNewZoom(float zoom)
    {
        // The display is rebuilt from the app model, not from the argument, so mode and factor are
        // read together.
        String displayStr = getCurrentString();
        
        setProperty(ZOOM_CURRENT_DISPLAY, displayStr);
    }
    
    /**
     * The zoom mode has changed: regenerate the display string and send it out.
     */
    protected void handleNewMode(int mode)
    {
        String displayStr = getCurrentString();
        
        setProperty(ZOOM_CURRENT_DISPLAY, displayStr);
    }
    
    
    class ModelListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent pce)
        {
            String propName = pce.getPropertyName();
            if(propName.equals("zoom_factor"))
            {
                // Expects a Float value for zoom_factor and an Integer value for zoom_mode. Other
                // property names are ignored.
                float newZoom = ((Float)pce.getNewValue()).floatValue();
                handleNewZoom(newZoom);
            }
            else if(propName.equals("zoom_mode"))
            {
                int newMode = ((Integer)pce.getNewValue()).intValue();
                handleNewMode(newMode);
            }
        }
    }
    
    public static void main(String args[])
    {
        
    }
}
