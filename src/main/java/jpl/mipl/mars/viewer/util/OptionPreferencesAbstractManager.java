package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Support for common implementation of OptionPreferencesManagerIf. The values of the registered preferences
 * that are set in the model are cached on construction so that <code>reset()</code> can restore them, and
 * <code>load()</code> sets the model from the persisted preferences.
 * 
 * <h3>Persisting Preferences</h3>
 * Updates to the managed application model are tracked and a delegate {@link OptionPreferences} is built to
 * help synch properties between the update and the persisted preference import/export. Only registered preferences
 * are considered by the {@link OptionPreferences}.
 * 
 * <h3>Enabling/Disabling</h3>
 * While the instance is disabled (see <code>setEnabled()</code>), model updates are not written to the preferences.
 */

public abstract class OptionPreferencesAbstractManager implements OptionPreferencesManagerIf {
	protected OptionPreferences prefs;
	protected PropertyManager model;
	protected ModelListener modelListener;
	protected PropertyManager initialValues;
	protected boolean isEnabled;
	
	
	public OptionPreferencesAbstractManager(PropertyManager appModel) {
		this.model = appModel;
		init();
	}

	
	/**
	 * Common initialization for this and subclasses.
	 */
	protected void init() {
		this.isEnabled = true;
		buildPreferences();
		registerPreferences();
		cachePreferenceValues();
		registerModelListener();
	}


	/**
	 * Copies any preferences being tracked and are currently set in the held PropertyManager.
	 */
	protected void cachePreferenceValues() {
		if ( prefs != null ) {
			this.prefs.cacheOriginalValues(model);
		}
	}


	/**
	 * Loads the persisted preferences into the model by setting each property so that they match the
	 * preference for the given key. If <em>model</em> had previously set values for these properties, they
	 * will be replaced with values from the persisted preferences.
	 */
	@Override
	public void load() {
		if ( prefs != null ) {
			this.prefs.populatePropertyManager(this.model);
		}
	}
	
	/**
	 * Resets the application model values to the values of the registered preferences that were cached when
	 * this instance was created.
	 */
	@Override
	public void reset() {
		if ( prefs != null ) {
			this.prefs.restoreOriginalValues(model);
		}
	}
	
	
	/**
	 * Builds the delegate OptionPreferences for the model's class.
	 */
	protected void buildPreferences() {
		this.prefs = new OptionPreferences(model.getClass());
	}
	
	
	/**
	 * Tracks preference updates.
	 */
	protected void registerModelListener() {
		modelListener = new ModelListener();
		model.addPropertyChangeListener(modelListener);
	}


	/**
	 * Registers preference names (keys) with the helper OptionPreferences class. Any properties set on the application 
	 * model will be checked against these names using their type.
	 */
	protected abstract void registerPreferences();
	
	
	/**
	 * Allows other managers to control whether or not this preference controller will continue to track the state of the 
	 * application model. Setting true will cause the instance to track changes, while false will cause the instance to
	 * not track changes.
	 * 
	 * @param flag True to track changes, false to un-track changes.
	 */
	@Override
	public void setEnabled(boolean flag) {
		if ( flag == this.isEnabled ) {
			// no state change
		} else if ( flag ) {
			// enable
			this.isEnabled = true;
		} else {
			// disable
			this.isEnabled = false;
		}
	}
	
	
	@Override
	public boolean isEnabled() {
		return this.isEnabled;
	}
	
	
	/**
	 * Follows the model's preference persistence mode: mode 1 enables, mode 2 disables and resets the model to the
	 * cached values, any other mode disables.
	 */
	class EnableListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			if ( propName.equalsIgnoreCase("preferences_persist_enable") ) {
				int mode = (Integer)pce.getNewValue();
				boolean flag = (mode == 1);
				boolean reset = (mode == 2);
				setEnabled(flag);
				if ( reset ) {
					reset();
				}
			}
		}
	}
	
	
	/**
	 * Catches updates to the application model properties and tracks them through the appropriate 
	 * OptionPreferences instance.
	 */
	
	class ModelListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			if ( !isEnabled ) return; 
			
			String propName = pce.getPropertyName();
			
			int dataType = prefs.getPreferenceType(propName);
			if ( dataType == OptionPreferences.PREF_TYPE_NONE ) {
				// unregistered key - silently ignore
				return;
			}

			boolean bVal;
			String sVal;
			int iVal;
			double dVal;

			switch ( dataType ) {
			case OptionPreferences.PREF_TYPE_BOOLEAN:
				bVal = (Boolean)pce.getNewValue();
				prefs.setPreference(propName, bVal);
				break;
			case OptionPreferences.PREF_TYPE_DOUBLE:
				dVal = (Double)pce.getNewValue();
				prefs.setPreference(propName, dVal);
				break;
			case OptionPreferences.PREF_TYPE_INT:
				iVal = (Integer)pce.getNewValue();
				prefs.setPreference(propName, iVal);
				break;
			case OptionPreferences.PREF_TYPE_STRING:
				sVal = (String)pce.getNewValue();
				prefs.setPreference(propName, sVal);
				break;
			default:
				// other types ignored
				break;
			}

			prefs.commit();
		}
	}
}
