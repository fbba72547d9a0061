/*
 * Holds one choice per image attribute (eye, size, geometry, projection, viz type) as boolean
 * properties in the inherited property manager, stored under the fixed string keys declared here.
 * Each getter and setter reads or writes exactly one of those keys, so panels sharing one instance
 * see each other's changes.
 */
package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * Used by UI panels to denote the attributes on which to retain an image set.
 */
public class RetainResultKeyModel extends PropertyManagerImpl {

	/**
	 * Key behind isEnabled and setEnabled.
	 */
	public static final String OPTION_ENABLED_ALL = "retain_result_key_model_all_enabled";

	public static final String OPTION_ENABLED_NONE = "retain_result_key_model_none_enabled";

	public static final String OPTION_ENABLED_EYE = "retain_result_key_model_eye_enabled";

	public static final String OPTION_ENABLED_SIZE = "retain_result_key_model_size_enabled";

	public static final String OPTION_ENABLED_GEOMETRY = "retain_result_key_model_geo_enabled";

	public static final String OPTION_ENABLED_PROJECTION = "retain_result_key_model_proj_enabled";

	public static final String OPTION_ENABLED_VIZTYPE = "retain_result_key_model_viz_enabled";

	/**
	 * The selected keys are stored apart from the enabled keys, so setEnabled leaves every
	 * selected flag unchanged.
	 */
	public static final String OPTION_SELECTED_ALL = "retain_result_key_model_all_selected";

	public static final String OPTION_SELECTED_NONE = "retain_result_key_model_none_selected";

	public static final String OPTION_SELECTED_EYE = "retain_result_key_model_eye_selected";

	public static final String OPTION_SELECTED_SIZE = "retain_result_key_model_size_selected";

	public static final String OPTION_SELECTED_GEOMETRY = "retain_result_key_model_geo_selected";

	public static final String OPTION_SELECTED_PROJECTION = "retain_result_key_model_proj_selected";

	public static final String OPTION_SELECTED_VIZTYPE = "retain_result_key_model_viztype_selected";

	// delegates

	public boolean isEyeSelected() {
		// Each getter reads its key through the inherited getBooleanProperty, so the result for a
		// key never set comes from that inherited method.
		return getBooleanProperty(OPTION_SELECTED_EYE);
	}

	public boolean isSizeSelected() {
		return getBooleanProperty(OPTION_SELECTED_SIZE);
	}

	public boolean isGeometrySelected() {
		return getBooleanProperty(OPTION_SELECTED_GEOMETRY);
	}

	public boolean isProjectionSelected() {
		return getBooleanProperty(OPTION_SELECTED_PROJECTION);
	}

	public boolean isVizTypeSelected() {
		return getBooleanProperty(OPTION_SELECTED_VIZTYPE);
	}

	public boolean isEnabled() {
		return getBooleanProperty(OPTION_ENABLED_ALL);
	}

	// delegates

	public void setEyeSelected(boolean flag) {
		// Each setter writes the same key its getter reads; the key strings differ between groups,
		// e.g. "viztype" in the selected key but "viz" in the enabled key, so they must not be
		// swapped.
		setProperty(OPTION_SELECTED_EYE, flag);
	}

	public void setSizeSelected(boolean flag) {
		setProperty(OPTION_SELECTED_SIZE, flag);
	}

	public void setGeometrySelected(boolean flag) {
		setProperty(OPTION_SELECTED_GEOMETRY, flag);
	}

	public void setProjectionSelected(boolean flag) {
		setProperty(OPTION_SELECTED_PROJECTION, flag);
	}

	public void setVizTypeSelected(boolean flag) {
		setProperty(OPTION_SELECTED_VIZTYPE, flag);
	}

	public void setEnabled(boolean flag) {
		setProperty(OPTION_ENABLED_ALL, flag);
	}

}
