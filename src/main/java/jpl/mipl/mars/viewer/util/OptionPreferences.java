package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * A wrapper around the {@link Preferences} class to provide some higher-level functionality in terms of 
 * utility methods.  Automatically loads (retrieves) the default  user {@link Preferences} using the given
 * class.
 * 
 * <p><b>Pre-Registered Preferences</b><br>
 * This class is not intended to be utilized as a general-purpose tool. It hides the type-specific details
 * of the preferences registered with this class. Calling set() for things not registered are skipped.
 * 
 * <p><b>Synch Model</b><br>
 * Calls to set() will update the Preferences immediately on the provided key. flush() is only called by 
 * commit(), and only when commitCallsFlush is set.
 * {@link Preferences} are loaded into {@link PropertyManager}s using the populatePropertyManager() method.
 * 
 * <p><b>Reset Functionality</b><br>
 * Original values can be stored using the cacheOriginalValues() methods and restored using the restoreOriginalValues()
 * methods. 
 * 
 * <p>For more information on PropertyManager, see {@link PropertyManager} and {@link PropertyManagerImpl}. For more
 * information on Preferences, see {@link Preferences}.
 */
public class OptionPreferences {
	protected Preferences prefs;
	protected PropertyManager initialValues;
	protected Class clazz;
	protected List<String> booleanPreferences;
	protected List<String> doublePreferences;
	protected List<String> intPreferences;
	protected List<String> stringPreferences;
	public final static int PREF_TYPE_NONE = -1;
	public final static int PREF_TYPE_BOOLEAN = 0;
	public final static int PREF_TYPE_STRING = 1;
	public final static int PREF_TYPE_DOUBLE = 2;
	public final static int PREF_TYPE_INT = 3;
	protected boolean commitCallsFlush = false;
	
	/**
	 * Builds preferences manager using the default {@link Preferences} object for the given class. See {@link Preferences}
	 * for more information.
	 * 
	 * @param clazz {@link Class} used to request the default {@link Preferences} object.
	 */
	public OptionPreferences(Class clazz) {
		this.clazz = clazz;
		init();
	}
	
	/**
	 * Initialize the instance.
	 */
	protected void init() {
		this.booleanPreferences = new ArrayList<String>();
		this.doublePreferences = new ArrayList<String>();
		this.intPreferences = new ArrayList<String>();
		this.stringPreferences = new ArrayList<String>();
		this.initialValues = new PropertyManagerImpl();
		loadPreferences();
	}
	
	
	/**
	 * Loads the default {@link Preferences} object using the saved {@link Class}. Common implementation in init().
	 */
	protected void loadPreferences() {
		try {
			prefs = Preferences.userNodeForPackage(clazz);
		} catch (NoClassDefFoundError ncdfEr) {
			String errMsg = ncdfEr.getMessage();
			if ( (errMsg == null) || errMsg.isEmpty() ) {
				errMsg = "NoClassDefFoundError";
			}
			System.err.println("Warning: Attempted to load session preferences failed with following error: " + errMsg);
			ncdfEr.printStackTrace();
			prefs = null;
		} catch (Exception ex) {
			String errMsg = ex.getMessage();
			if ( (errMsg == null) || errMsg.isEmpty() ) {
				errMsg = ex.getClass().toString();
			}
			System.err.println("Warning: Attempted to load session preferences failed with following error: " + errMsg);
			ex.printStackTrace();
			prefs = null;
		}
		if ( prefs == null ) {
			System.err.println("Warning: Preferences will be disabled for this session.");
		}
	}
	
	/**
	 * Designates the given key as being a managed preference. Unregistered keys will not be recognized in
	 * setPreference() methods and will be silently ignored.
	 * 
	 * @param name Key.
	 * @param type Data type: BOOLEAN, INT, DOUBLE or STRING. See PREF_TYPE_* constants.
	 */
	public void registerPreference(String name, int type) {
		if ( name == null ) return;
		
		List<String> list = null;
		
		switch ( type ) {
		case PREF_TYPE_BOOLEAN:
			list = this.booleanPreferences;
			break;
		case PREF_TYPE_STRING:
			list = this.stringPreferences;
			break;
		case PREF_TYPE_DOUBLE:
			list = this.doublePreferences;
			break;
		case PREF_TYPE_INT:
			list = this.intPreferences;
			break;
		default:
			list = null;
			break;
		}
		if ( (list != null) && !list.contains(name) ) {
			list.add(name);
		}
	}

	

	/**
	 * Sets preference for the given registered name with the new boolean value. 
	 * 
	 * @param name Registered name (key) for the preference.
	 * @param value New value.
	 */
	public void setPreference(String name, boolean value) {
		if ( prefs == null ) return;
		
		if ( name == null ) return;

		// validate key as a boolean preference 
		if ( getPreferenceType(name) == PREF_TYPE_BOOLEAN ) {
			prefs.putBoolean(name, value);
		} else {
			// unregistered key - silently ignore
		}
	}

	
	/**
	 * Sets preference for the given registered name with the new String value. If the value of the String parameter is null, 
	 * the preference with the name will be removed. 
	 * 
	 * @param name Registered name (key) for the preference.
	 * @param value New value.
	 */
	public void setPreference(String name, String value) {
		if ( prefs == null ) return;
		
		if ( name == null ) return;

		if ( getPreferenceType(name) == PREF_TYPE_STRING ) {
			if ( value != null ) {
				prefs.put(name, value);
			} else {
				prefs.remove(name);
			}
		} else {
			// unregistered key - silently ignore
		}
	}
	
	
	/**
	 * Sets preference for the given registered name with the new integer value. 
	 * 
	 * @param name Registered name (key) for the preference.
	 * @param value New value.
	 */
	public void setPreference(String name, int value) {
		if ( prefs == null ) return;
		
		if ( name == null ) return;

		if ( getPreferenceType(name) == PREF_TYPE_INT ) {
			prefs.putInt(name, value);
		} else {
			// unregistered key - silently ignore
		}
	}
	
	
	/**
	 * Sets preference for the given registered name with the new double value. 
	 * 
	 * @param name Registered name (key) for the preference.
	 * @param value New value.
	 */
	public void setPreference(String name, double value) {
		if ( prefs == null ) return;
		
		if ( name == null ) return;

		if ( getPreferenceType(name) == PREF_TYPE_DOUBLE ) {
			prefs.putDouble(name, value);
		} else {
			// unregistered key - silently ignore
		}
	}
	
	
	/**
	 * Returns an integer representing the preference name. PREF_TYPE_* constants provide possible return
	 * values. PREF_TYPE_NONE indicates that the preference name is not registered and not associated
	 * with a data type.
	 * 
	 * @param prefName Preference name.
	 * 
	 * @return Integer one of PREF_TYPE_* constants.
	 */
	public int getPreferenceType(String prefName) {
		if ( prefName == null ) return PREF_TYPE_NONE;
		
		int type = PREF_TYPE_NONE;
		
		if ( this.booleanPreferences.contains(prefName) ) {
			type = PREF_TYPE_BOOLEAN;
		} else if ( this.stringPreferences.contains(prefName) ) {
			type = PREF_TYPE_STRING;
		} else if ( this.intPreferences.contains(prefName) ) {
			type = PREF_TYPE_INT;
		} else if ( this.doublePreferences.contains(prefName) ) {
			type = PREF_TYPE_DOUBLE;
		}
		
		return type;
	}
	
	
	/**
	 * Sets the given PropertyManager's properties to the values in the persisted preferences. Any existing values
	 * will be overwritten. 
	 * 
	 * @param propModel PropertyManager model to populate.
	 */
	public void populatePropertyManager(PropertyManager propModel) {
		if ( prefs == null ) return;
		
		try {
			prefs.sync();
		} catch (BackingStoreException bsEx) {
			System.err.println("Error occurred while calling sync() on preferences.");
			bsEx.printStackTrace();
		}
		String [] keys = null;
		try {
			keys = prefs.keys();
		} catch (BackingStoreException bsEx) {
			System.err.println("Error occurred while retrieving keys from preferences.");
			bsEx.printStackTrace();
			keys = null;
		}
		if ( keys != null ) {
			for ( String key : keys ) {
				updateManagerProperty(propModel, key);
			}
		}		
	}	

	
	/**
	 * Copies existing registered preference values from the PropertyManager that are set to a new buffer. This buffer
	 * used as a backup for original values when resetting.
	 * 
	 * @param propModel PropertyManager model containing existing preferences.
	 */
	public void cacheOriginalValues(PropertyManager propModel) {
		if ( propModel == null ) return;
		
		copyRegPropsBetweenPropManagers(propModel, initialValues);
	}


	/**
	 * Copies backed up preference values from the backup PropertyManager to the provided PropertyManager. It is in this 
	 * manner that the restore is made possible.
	 * 
	 * @param propModel PropertyManager to set preferences on.
	 */
	public void restoreOriginalValues(PropertyManager propModel) {
		if ( propModel == null ) return;
		
		copyRegPropsBetweenPropManagers(initialValues, propModel);
	}


	/**
	 * Common implementation to copy registered preferences from one PropertyManager to another. Values are copied if
	 * possible between the specified types to the target (if the source has the value set).
	 * 
	 * @param source Source for properties.
	 * @param target Target for properties.
	 */
	protected void copyRegPropsBetweenPropManagers(PropertyManager source, PropertyManager target) {
		if ( (source == null) || (target == null) ) return;
		
		Iterator<String> it = null;
		String prop = null;
		it = booleanPreferences.iterator();
		while ( it.hasNext() ) {
			prop = it.next();
			if ( source.isPropertySet(prop) ) {
				target.setProperty(prop, source.getBooleanProperty(prop));
			}
		}
		it = stringPreferences.iterator();
		while ( it.hasNext() ) {
			prop = it.next();
			if ( source.isPropertySet(prop) ) {
				target.setProperty(prop, source.getStringProperty(prop));
			}
		}
		it = intPreferences.iterator();
		while ( it.hasNext() ) {
			prop = it.next();
			if ( source.isPropertySet(prop) ) {
				target.setProperty(prop, source.getIntProperty(prop));
			}
		}
		it = doublePreferences.iterator();
		while ( it.hasNext() ) {
			prop = it.next();
			if ( source.isPropertySet(prop) ) {
				target.setProperty(prop, source.getDoubleProperty(prop));
			}
		}
	}

	
	/**
	 * Sets the requested key on the PropertyManager from the preferences. If the preference value does not exist in the
	 * {@link Preferences} object it will be left as is.
	 * 
	 * @param propModel PropertyManager to update.
	 * @param propName Key (i.e., preference) name to check against the PropertyManager.
	 */
	protected void updateManagerProperty(PropertyManager propModel, String propName) {
		if ( prefs == null ) return;
		
		if (propName == null) return;
		
		int prefType = getPreferenceType(propName);
		
		boolean bOld;
		boolean bNew;
		String sOld;
		String sNew;
		double dOld;
		double dNew;
		int iOld;
		int iNew;
		
		switch ( prefType ) {
		case PREF_TYPE_BOOLEAN:
			bOld = propModel.getBooleanProperty(propName);
			bNew = prefs.getBoolean(propName, bOld);
			propModel.setProperty(propName, bNew);
			break;
		case PREF_TYPE_STRING:
			sOld = propModel.getStringProperty(propName);
			sNew = prefs.get(propName, sOld);
			propModel.setProperty(propName, sNew);
			break;
		case PREF_TYPE_DOUBLE:
			dOld = propModel.getDoubleProperty(propName);
			dNew = prefs.getDouble(propName, dOld);
			propModel.setProperty(propName, dNew);
			break;
		case PREF_TYPE_INT:
			iOld = propModel.getIntProperty(propName);
			iNew = prefs.getInt(propName, iOld);
			propModel.setProperty(propName, iNew);
			break;
		case PREF_TYPE_NONE:
			// skip
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * Flushes the preferences so that their changes become persistent, if commitCallsFlush is set.
	 */
	public void commit() {
		if ( prefs == null ) return;
		
		if ( commitCallsFlush ) {
			try {
				prefs.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
	}
}
