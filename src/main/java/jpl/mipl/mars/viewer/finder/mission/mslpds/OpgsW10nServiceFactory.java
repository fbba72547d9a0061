package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.URL;

public class OpgsW10nServiceFactory {

    public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
    /**
     * The property value that selects the filesystem service type.
     */
    public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";

    public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
    public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;

    static {
        determineDefault();
    }

    /**
     * Check the property list to see if the default type has been overridden.
     */
    protected static void determineDefault() {
        String prop = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
        if (prop != null) {
            if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
                PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
            }
        }
    }

    protected static OpgsPdsW10nService getService(URL location, int type) {
        OpgsPdsW10nService service;
        // For now, we only implement using the filesystem. Implementation classes can be added here.
        service = new OpgsW10nSessionFileSystemService(location);
        return service;
    }

    public static OpgsPdsW10nService getService(URL location) {
        return getService(location, PROPERTY_W10N_TYPE_DEFAULT);
    }

}
