/*
 * Holds the two boolean logging flags as named properties, both starting true. Afterwards the
 * miv.log.autoshow.disabled system property can turn auto-show off.
 */
package jpl.mipl.mars.viewer.logging;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

public class LogModel extends PropertyManagerImpl {
	
	// Property Names
	public static final String PROPERTY_AUTO_SHOW = "log_model_auto_show";
	
	public static final String PROPERTY_LOGGING_ENABLED = "log_model_logging_enabled";
		
	public LogModel() {
		init();
		checkOverrides();
	}
	
	protected void init() {
		setProperty(PROPERTY_LOGGING_ENABLED, true);
		setProperty(PROPERTY_AUTO_SHOW, true);
	}
	
	protected void checkOverrides() {
		String val = System.getProperty("miv.log.autoshow.disabled");
		if (val != null) {
			boolean defaultValue = Boolean.parseBoolean(val);
			// The property names a disabled state, so its value is inverted: "true" gives
			// auto-show false, while any other value gives true.
			setProperty(PROPERTY_AUTO_SHOW, !defaultValue);
		}		
	}

	public void setLoggingEnabled(boolean flag) {
			setProperty(PROPERTY_LOGGING_ENABLED, flag);
	}

	public boolean isLoggingEnabled() {
			return getBooleanProperty(PROPERTY_LOGGING_ENABLED);
	}
	
	public void setAutoShow(boolean flag) {
			setProperty(PROPERTY_AUTO_SHOW, flag);
	}

	public boolean isAutoShowEnabled() {
			return getBooleanProperty(PROPERTY_AUTO_SHOW);
	}
}
