package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;

/**
 * Handles registration of set retain keys. Simple keys are used for each type/method preference, which hold
 * values stored in the retain model.
 */
public class OptionPreferencesSetRetainSetManager extends OptionPreferencesAbstractManager {
	protected RetainResultKeyModel appModel;
	
	public OptionPreferencesSetRetainSetManager(RetainResultKeyModel appModel) {
		super(appModel);
		this.appModel = appModel;
	}


	/**
	 * @see OptionPreferencesAbstractManager#registerPreferences()
	 */
	@Override
	protected void registerPreferences() {

		int currentType = OptionPreferences.PREF_TYPE_BOOLEAN;
		this.prefs.registerPreference("retain_result_key_model_eye_selected", currentType);
		this.prefs.registerPreference("retain_result_key_model_geo_selected", 	currentType);
		this.prefs.registerPreference("retain_result_key_model_proj_selected", 	currentType);
		this.prefs.registerPreference("retain_result_key_model_size_selected", 	currentType);
		this.prefs.registerPreference("retain_result_key_model_viztype_selected", 	currentType);
		this.prefs.registerPreference("retain_result_key_model_all_enabled", 	currentType);
	}
	
}
