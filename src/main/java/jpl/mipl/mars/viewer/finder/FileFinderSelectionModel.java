package jpl.mipl.mars.viewer.finder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.finder.preset.FileFinderPreset;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistry;
import jpl.mipl.mars.viewer.finder.util.FileFinderHistory;
import jpl.mipl.mars.viewer.finder.util.FinderNamePrefixes;
import jpl.mipl.mars.viewer.finder.util.HistoryModelSync;

/* This is the data (selection predicates) wrt what we have and have selected for the selector dialog.
 * This is a stand-alone model for the selector dialogs so we need to add listeners to keep things in sync.
 * See below.
 *
 */
public class FileFinderSelectionModel extends PropertyManagerImpl  {
    public static final String FINDER_MISSION = "finder_mission";
    public static final String FINDER_TYPE = "finder_type";
    public static final String FINDER_ROOT = "finder_root";
    public static final String FINDER_PRESET = "finder_preset";

    public static final String FINDER_MISSIONS = "finder_missions";
    public static final String FINDER_TYPES = "finder_types";
    public static final String FINDER_ROOTS = "finder_roots";
    public static final String FINDER_PRESETS = "finder_presets";

    public static final String FINDER_INITIAL_TYPE = "finder_initial_type";
    public static final String FINDER_INITIAL_ROOT = "finder_initial_root";

    protected List<String>         finderTypes;
    protected List<String>         finderRoots;
    protected List<String>         finderPresets;
    protected List<String>         finderPrefixes;
    protected String               activePreset;
    protected String               activeType;
    protected String               activeRoot;

    protected String               initialFinderType;
    protected String               initialFinderRoot;

    public static final String FORCE_SIMPLEVIEW_DISABLED   = "do_things_harder_way";
    public static final String ADVANCED_DIALOG_ENABLED   = "do_things_harder_way";
    public static final String SHOW_PRESET_PANEL   = "show_preset_panel";
    public static final String SHOW_FINDER_PANEL   = "show_finder_panel";
    public static final String SHOW_ADVANCED_BUTTON   = "show_advanced_button";
    public static final String SHOW_APPLY_PRESET_BUTTON   = "show_apply_preset_button";

    FileFinderRegistry          finderRegistry;
    FinderPresetRegistry        presetRegistry;
    FinderNamePrefixes          finderNamePrefixes;
    HistoryModelSync            finderHistorySync;

    ModelSync                   modelListener;

    public FileFinderSelectionModel (FileFinderRegistry finderRegistry, FinderPresetRegistry presetRegistry) {
        this(finderRegistry, presetRegistry, null, null);
    }

    /** the reason for the presence of these types/roots is that you may want the dialog to start with a particular pair
        even tho you know there are presets, because at runtime it might be better to start with the thing you're looking at
     */
    public FileFinderSelectionModel (FileFinderRegistry finderRegistry, FinderPresetRegistry presetRegistry, String initialType, String initialRoot) {
        this.finderRegistry = finderRegistry;
        this.presetRegistry = presetRegistry;
        this.initialFinderType = (isValidType(finderRegistry, initialType) ? initialType : null);
        this.initialFinderRoot = initialRoot;
        init();
    }

    protected static boolean isValidType (FileFinderRegistry finderRegistry, String type) {
        if (finderRegistry == null || type == null || type.isEmpty()) return false;
        FileFinderInfo info = finderRegistry.getFileFinderInfo(type);
        if (info == null) {
            return false;
        }
        return true;
    }


    /**
     * This allows the initial selections to be reset, and processed,
     * after the object has been constructed.
     * @param preset initial preset
     * @param mission initial mission
     * @param finderType initial qualified type
     * @param finderRoot initial root location
     */
    public void setInitialValues(String preset, String mission, String finderType, String finderRoot)
    {
        if (preset != null) {
            setPreset(preset);
        }
        if (mission != null) {
            setMission(mission);
        }
        if (finderType != null) {
            setType(finderType);
        }
        if (finderRoot != null) {
            setRoot(finderRoot);
        }
    }
    

    protected void init () {
        checkProperties();
        extractData();
        processData();
        determineDisplay();

        modelListener = new ModelSync();
        addPropertyChangeListener(modelListener);

    }

    protected void checkProperties () {
        String value = System.getProperty("miv.finder.dialog.disabled");
        if (value != null) {
            boolean doThingsSameWayForAll = Boolean.parseBoolean(value);
            setProperty(FORCE_SIMPLEVIEW_DISABLED, doThingsSameWayForAll);
        }
    }
    
    protected void determineDisplay () {
        boolean isAdvancedDialogDisabled = this.getBooleanProperty(FORCE_SIMPLEVIEW_DISABLED);

        boolean shouldShowPresetPanel = false;
        boolean shouldShowFinderPanel = false;
        boolean shouldShowSelectButton = false;
        boolean shouldShowAdvancedButton = false;
        boolean shouldUseSimpleView = false;

        boolean presetsExist = (presetRegistry.getSize() > 0);
        boolean requestsSimpleView =  presetRegistry.isSimpleView();
        shouldUseSimpleView = (!isAdvancedDialogDisabled) && presetsExist && requestsSimpleView;        
        // convenience variables in case the logic gets changed and one simple variable assignment is no longer correct
        shouldShowPresetPanel = presetsExist;
        shouldShowAdvancedButton = shouldUseSimpleView;
        shouldShowSelectButton = false;                      // always false
        shouldShowFinderPanel = ! shouldUseSimpleView;
        
        setProperty(SHOW_PRESET_PANEL, shouldShowPresetPanel);
        setProperty(SHOW_FINDER_PANEL, shouldShowFinderPanel);
        setProperty(SHOW_ADVANCED_BUTTON, shouldShowAdvancedButton);
        setProperty(SHOW_APPLY_PRESET_BUTTON, shouldShowSelectButton);
        
    }

    protected void extractData () {
        String[]                    finderNameArray = this.finderRegistry.getFileFinderNames();
        this.finderTypes = new ArrayList(Arrays.asList(finderNameArray));

        this.finderNamePrefixes = new  FinderNamePrefixes(finderNameArray);
        String[]                    prefixOptions = finderNamePrefixes.getPrefixOptions();
        finderPrefixes = new ArrayList(Arrays.asList(prefixOptions));
        
        finderHistorySync = HistoryModelSync.getInstance();
        FileFinderHistory           finderHistory = finderHistorySync.getHistory();
        this.finderRoots = finderHistory.getRecentRoots();
                
        String[]                presets = presetRegistry.getPresetNames();
        this.finderPresets = new ArrayList(Arrays.asList(presets));
    }

    /* could be simpler but this keeps initialize logic in single place
    */
    protected void processData () {
        String                  initPreset    = this.presetRegistry.getInitialPreset();
        String                  initMission   = null;
        String                  initType      = this.getNextSelection(null, this.finderTypes);
        String                  initRoot      = this.getNextSelection(null, this.finderRoots);


        if (initRoot == null) {
            initRoot      = System.getProperty("user.dir");
        }
        if (initialFinderRoot != null)  {
            /* If present than starts with this value. */
            initPreset = null;
            initRoot = initialFinderRoot;
            if (initialFinderType != null) {
                initType = initialFinderType;
                initMission = finderNamePrefixes.getPrefixFor(initType);
            }
        } 
        /* Otherwise, make sure root and type match preset values.  */
        else if (initPreset != null) {
            FileFinderPreset presetInfo = presetRegistry.getPresetInfoById(initPreset);
            initType = presetInfo.getFinderType();
            initRoot = presetInfo.getFinderLocation();
            initMission = finderNamePrefixes.getPrefixFor(initType);
        }
        /* No preset and no custom values. So use the None selections. Note than mission can be null  here. */

        if (initMission != null) {
            /* update 'types', given new mission value */
            String[] newTypeArray = finderNamePrefixes.getNamesWithPrefix(initMission);
            finderTypes = new ArrayList(Arrays.asList(newTypeArray));
        }

        setProperty(FINDER_PRESETS, finderPresets);
        setProperty(FINDER_MISSIONS, finderPrefixes);
        setProperty(FINDER_TYPES, finderTypes);
        setProperty(FINDER_ROOTS, finderRoots);
        setProperty(FINDER_PRESET, initPreset);
        // 'mission' is selected based on the preset's specific value, when one exists, so it is determined above before being set
        setProperty(FINDER_MISSION, initMission);
        setProperty(FINDER_TYPE, initType);
        setProperty(FINDER_ROOT, initRoot);
        
    }

    /* The registries are valid before calling init() */
    public FileFinderRegistry getFinderRegistry () { return this.finderRegistry; }
    public FinderPresetRegistry getPresetRegistry () { return this.presetRegistry; }
    public FinderNamePrefixes getPrefixes () { return this.finderNamePrefixes;  }

    /*  isDisplayed is a (settable) callback predicate indicating if presets panel is being shown at all
        (determined by number of completed presets and the simple menu flag)
     */
    public boolean isPresetsDisplayed () { return getBooleanProperty(SHOW_PRESET_PANEL); }
    public boolean isFinderDisplayed () { return getBooleanProperty(SHOW_FINDER_PANEL); }
    public boolean isAdvancedDialog () { return getBooleanProperty(FORCE_SIMPLEVIEW_DISABLED); }
    public boolean isSelectPresetDisplayed () { return getBooleanProperty(SHOW_APPLY_PRESET_BUTTON); }
    public boolean isShowAdvancedDisplayed () { return getBooleanProperty(SHOW_ADVANCED_BUTTON); }

    public void setFinderDisplayed (boolean flag) {  setProperty(SHOW_FINDER_PANEL, flag);  }
    
    public void setType (String type) {
        boolean isValid = isValidType(this.finderRegistry, type);
        if (isValid) {
            setProperty(FINDER_TYPE, type);
        } }

    public void setRoot (String root) { setProperty(FINDER_ROOT, root); }
    public void setPreset (String preset) { setProperty(FINDER_PRESET, preset); }
    public void setMission (String mission) { setProperty(FINDER_MISSION, mission); }

    public String getType () { return getStringProperty(FINDER_TYPE); }
    public String getRoot () { return getStringProperty(FINDER_ROOT); }
    public String getPreset () { return getStringProperty(FINDER_PRESET); }
    public String getMission () { return getStringProperty(FINDER_MISSION); }

    public List<String> getTypes () { return (List<String>) getProperty(FINDER_TYPES); }
    public List<String> getRoots () { return (List<String>)getProperty(FINDER_ROOTS); }
    public List<String> getPresets () { return (List<String>)getProperty(FINDER_PRESETS); }
    public List<String> getMissions () { return (List<String>)getProperty(FINDER_MISSIONS); }

    // try to retain the last current selection if still valid
    // if current sel no longer in list use first item of the list
    protected String getNextSelection (String current, List<String>  availableSet) {
        if (availableSet == null || availableSet.isEmpty())  return null;
        if (current != null && availableSet.contains(current)) { return current; }        // just return current sel...
        return availableSet.get(0);
    }


    /*  Changing the preset should first cause mission value to change, then the remaining attributes.
     *  Changing the mission means we should modify the type-array to just those with matching mission prefix, and reset the type to be in that set.
     * NOTE: one thing missing in this?  if we need to reset the mission-type to special 'None' setting?
     */
    class ModelSync implements PropertyChangeListener {
        public void propertyChange (PropertyChangeEvent pce) {
            String		propName = pce.getPropertyName();
            if (propName.equalsIgnoreCase(FINDER_PRESET)) 	{
                String		    preset = getStringProperty(FINDER_PRESET);
                                    handleNewPreset(preset);
            }
            if (propName.equalsIgnoreCase(FINDER_MISSION))  {
                String		    mission = getStringProperty(FINDER_MISSION);
                                    handleNewMission(mission);
            }
        }

        protected void handleNewPreset (String preset) {
            if (preset == null) return;
            FileFinderPreset                  presetInfo = presetRegistry.getPresetInfoById(preset);
            String                          type = presetInfo.getFinderType(),
                                            root = presetInfo.getFinderLocation();
            String                          mission = finderNamePrefixes.getPrefixFor(type);
            setMission(mission);        // this will cause the other callback, to reset types, which will reset selected type
            setType(type);              // so we set it again here
            setRoot(root);
        }
        protected void handleNewMission (String mission) {
            String[]                        newTypeArray = finderNamePrefixes.getNamesWithPrefix(mission);
            List<String>                    newTypeList = new ArrayList(Arrays.asList(newTypeArray));
            String                          curSelection = getType();
            String                          newSelection = getNextSelection(curSelection, newTypeList);

            setProperty(FINDER_TYPES, newTypeList);
            setProperty(FINDER_TYPE, newSelection);
        }
    }





    public static void main (String[] args) {
    }




}
