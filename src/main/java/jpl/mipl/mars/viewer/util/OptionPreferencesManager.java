package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;

/**
 * Provides functionality to track changes to an<em> application model</em> and synch them with the appropriate
 * preference values.
 * 
 * <p>Only <b>registered preferences</b> are processed, containing the set of property names to save when persisting 
 * the state of the model. Unregistered properties are ignored. For more information on the registered set, see
 * {@link OptionPreferences}.
 * 
 * <p>Sub-managers (such as the one for the retain set type model) receive the load(), reset() and setEnabled()
 * calls made on this instance.
 * 
 * <h3>Enabling/Disabling Preferences Persistence</h3>
 * Preference persistence follows the app model's persistence mode ("preferences_persist_enable" property):
 * mode 1 enables it, mode 2 resets the model to the cached values and disables it, any other mode disables it.
 * If the "miv.prefs.off" system property is true, an enabled mode is switched to 0 at start-up.
 */
public class OptionPreferencesManager extends OptionPreferencesAbstractManager {
	protected EnableListener enableListener;
	MarsImageViewModel appModel;
	protected List<OptionPreferencesManagerIf> subManagers;
	
	
	public OptionPreferencesManager(MarsImageViewModel appModel) {
		super(appModel);
		this.appModel = appModel;
		initSubManagers();
		setupEnabledState();
	}

	
	/**
	 * Add sub-managers to this instance.
	 */
	protected void initSubManagers() {
		this.subManagers = new ArrayList<OptionPreferencesManagerIf>();
		OptionPreferencesManagerIf subManager = null;
		// Add retain set type sub manager
		RetainResultKeyModel keyModel = null;
		keyModel = (RetainResultKeyModel)model.getProperty("rdrview_maintain_settype_model");
		if ( keyModel != null ) {
			subManager = new OptionPreferencesSetRetainSetManager(keyModel);
			this.subManagers.add(subManager);
		}
	}


	protected void setupEnabledState() {
		// initial setting based on the model's persistence mode
		boolean modelEnables = (appModel.getPreferencePersistanceMode() == 1);
		boolean overrideEnables = true;
		String value = System.getProperty("miv.prefs.off");
		if ( value != null ) {
			overrideEnables = !Boolean.parseBoolean(value);
		}
		
		if ( !overrideEnables && modelEnables ) {
			// turn persistence off
			appModel.setPreferencePersistanceMode(0);
		}
		
		// enabled only when the model's persistence mode is on
		this.isEnabled = appModel.getPreferencePersistanceMode() == 1;
		
		enableListener = new EnableListener();
		appModel.addPropertyChangeListener(enableListener);
	}
	
	/**
	 * @see OptionPreferencesAbstractManager#load()
	 */
	@Override
	public void load() {
		super.load();
		if ( subManagers != null ) {
			for ( OptionPreferencesManagerIf cur : subManagers ) {
				cur.load();
			}
		}
	}
	
	
	/**
	 * @see OptionPreferencesAbstractManager#reset()
	 */
	@Override
	public void reset() {
		super.reset();
		if ( subManagers != null ) {
			for ( OptionPreferencesManagerIf cur : subManagers ) {
				cur.reset();
			}
		}
	}
		

	/**
	 * @see OptionPreferencesAbstractManager#registerPreferences()
	 */
	@Override
	protected void registerPreferences() {
		
		int currentType = OptionPreferences.PREF_TYPE_BOOLEAN;
		
		this.prefs.registerPreference("view_thumbnails",
				currentType);
		this.prefs.registerPreference("use_preferences", 	
				currentType);
		this.prefs.registerPreference("use_recent_data_indicator", 
				currentType);
		this.prefs.registerPreference("use_thumbnail_quickview", 
				currentType);
		this.prefs.registerPreference("group_edrs_by_id", 	
				currentType);
		this.prefs.registerPreference("stereo_enabled", 
				currentType);
		this.prefs.registerPreference("list_popups_enabled", 
				currentType);
		this.prefs.registerPreference("wildcard_filter_enabled", 
				currentType);
		this.prefs.registerPreference("edr_version_filtering_enabled", 
				currentType);
		this.prefs.registerPreference("eester_ehg_enabled",    
				currentType);
		this.prefs.registerPreference("edr_refresh_rdrs_link", 
				currentType);
		this.prefs.registerPreference("stage_coding_enabled",
				currentType);
		this.prefs.registerPreference("control_panel_ontop",
				currentType);
		this.prefs.registerPreference("dn_panel_ontop",
				currentType);
		this.prefs.registerPreference("when_filter_ensure_underlay", 
				currentType);
		this.prefs.registerPreference("image_mouse_coordinates_adjustment", 
				currentType);
		this.prefs.registerPreference("rdrview_maintain_settype", 
				currentType);
		this.prefs.registerPreference("imgctnt_error_show_dialog", 
				currentType);
		this.prefs.registerPreference("zoom_fit_thumbnails", 
				currentType);
		this.prefs.registerPreference("product_tooltip_verbose", 
				currentType);
		
		
		currentType = OptionPreferences.PREF_TYPE_STRING;
		
		this.prefs.registerPreference("wildcard_expression", 
				currentType);
		this.prefs.registerPreference("default_file_finder_root", 
				currentType);
		this.prefs.registerPreference("default_file_finder_type", 
				currentType);
		this.prefs.registerPreference("file_finder_history_text", 
				currentType);

		currentType = OptionPreferences.PREF_TYPE_INT;
		
		this.prefs.registerPreference("stretch_type", 
				currentType);
		this.prefs.registerPreference("thumbnail_orientation", 
				currentType);
		this.prefs.registerPreference("edr_list_sort_mode", 
				currentType);
		this.prefs.registerPreference("overlay_mouse_cursor_id", 
				currentType);
		
		
		currentType = OptionPreferences.PREF_TYPE_DOUBLE;
		
		this.prefs.registerPreference("percent_stretch_min", 
				currentType);
		this.prefs.registerPreference("percent_stretch_max", 
				currentType);
		
	}

	
	/**
	 * @see OptionPreferencesAbstractManager#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		
		// forward on to all managers
		for ( OptionPreferencesManagerIf man : this.subManagers ) {
			man.setEnabled(flag);
		}
	}


	/**
	 * @see OptionPreferencesAbstractManager#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return this.isEnabled;
	}

	/**
	 * Handles user modified persistence enablement. Mode 1 enables persistence, mode 2 resets the model to the
	 * cached values and disables persistence, any other mode disables it.
	 */
	class EnableListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			if ( propName.equalsIgnoreCase("preferences_persist_enable") ) {
				int mode = (Integer)pce.getNewValue();
				boolean flag = (mode == 1);
				boolean reset = (mode == 2);
				if ( reset ) {
					// reset stored preferences
					reset();
				}
				// update enable flag for this manager instance
				setEnabled(flag);
			} else {
				// ignore other messages and properties
			}
		}
	}

}
