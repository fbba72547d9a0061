/*
 * Chooses which NSYT W10n service implementation to build for a location. The default type is set
 * once, when the class loads, from the w10n.query.service.type system property: "search" or
 * "filesystem" in any case selects a type, and any other value keeps the filesystem default.
 */
package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.net.URL;

public class NsytW10nServiceFactory {
	
	public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
	
	public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
	public static final String PROPERTY_W10N_TYPE_NAME_SEARCH = "search";
	
	public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
	public static final int PROPERTY_W10N_TYPE_SEARCH = 1;
	
	public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;

	static {
		determineDefault();
	}
	
	// Sets the default service type from the system property, if present
	protected static void determineDefault() {
		String prop = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
		if (prop != null) {
			if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_SEARCH)) {
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_SEARCH;				
			} else if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;				
			}
		}
	}
	
	protected static NsytW10nService getService(URL location, int type) {
		
		// Any type other than the search constant, including unknown values, yields the filesystem
		// service.
		if (type == PROPERTY_W10N_TYPE_SEARCH) {
			return new NsytW10nSessionSearchService(location);
		}
		
		return new NsytW10nSessionFileSystemService(location);
	}
	
	/**
	 * Uses the default fixed at class load, so setting the property later has no effect unless
	 * determineDefault runs again.
	 */
	public static NsytW10nService getService(URL location) {
		return getService(location, PROPERTY_W10N_TYPE_DEFAULT);
	}
	
}
