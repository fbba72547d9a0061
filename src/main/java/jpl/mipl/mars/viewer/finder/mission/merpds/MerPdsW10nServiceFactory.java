package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.net.URL;

public class MerPdsW10nServiceFactory {

    /**
     * The property for selecting the W10N query service to use.
     * "w10n.query.service.type"
     */
    public static final String PROPERTY_W10N_QUERY_TYPE ="w10n.query.service.type";
    public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
    public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;


    public static int PROPERTY_W10N_TYPE_DEFAULT = 0;    
    static { determineDefault(); }
    
    
    protected static void determineDefault() {
    	String prop = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
    	if (prop != null) {
    		if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
    			PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
    		}
    	}
    }
    
    protected static MerPdsW10nService getService(URL location, int type) {
    	MerPdsW10nService service = null;
    	switch (type) {
    	case PROPERTY_W10N_TYPE_FILESYSTEM:
    	default : 
    		service = new MerPdsW10nSessionFileSystemService(location);
    		break;
    	}  // end switch

    	return service;
    }

    /**
     * Get the service as indicated by the W10N service property.
     * @return MerPdsW10nService A MerPdsW10nService.
     */
    public static MerPdsW10nService getService(URL location) {
    	return getService(location, PROPERTY_W10N_TYPE_DEFAULT);
    }

}
