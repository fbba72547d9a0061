package jpl.mipl.mars.viewer.util;

/**
 * A manager that keeps application model properties in step with persisted
 * option preferences.
 * @see OptionPreferencesAbstractManager
 */
public interface OptionPreferencesManagerIf {

	/** Sets the model from the persisted preferences. **/
	public void load();

	/** Restores the model values cached when the manager was created. **/
	public void reset();

	/** Starts (true) or stops (false) tracking model changes. **/
	public void setEnabled(boolean flag);

	/**
	 * True while model changes are tracked, as last set by setEnabled.
	 */
	public boolean isEnabled();
}
