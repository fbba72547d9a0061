package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.net.URL;

/**
 * Factory to create MmmW10nService
 **/
public class MmmW10nServiceFactory {
	
	public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
	public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
	public static final String PROPERTY_W10N_TYPE_NAME_SEARCH = "search";
	
	public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
	public static final int PROPERTY_W10N_TYPE_SEARCH = 1;
	public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
	
	static {
		determineDefault();
	}
	
	/**
	 * Override the default service type from the PROPERTY_W10N_QUERY_TYPE
	 * system property, if it is set.
	 */
	protected static void determineDefault() {
		String prop = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
		if (prop != null) {
			if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_SEARCH)) {
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_SEARCH;
			}
			else if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
			}
		}
	}
	
	protected static MmmW10nService getService(URL location, int type) {
		MmmW10nService service = null;
		
		if (type == PROPERTY_W10N_TYPE_SEARCH) {
			service = new MmmW10nSessionSearchService(location);
		}
		else {
			service = new MmmW10nSessionFileSystemService(location);
		}
		
		return service;
	}
	
	/**
	 * Get a service based on the PROPERTY_W10N_QUERY_TYPE value
	 * @param location URL of W10n service
	 * @return The service
	 */
	public static MmmW10nService getService(URL location) {
		return getService(location, PROPERTY_W10N_TYPE_DEFAULT);
	}
}
