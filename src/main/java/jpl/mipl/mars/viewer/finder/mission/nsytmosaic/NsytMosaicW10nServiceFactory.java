/*
 * Picks which W10n query service to build, either the search-based one or the filesystem-layout
 * one. A static initializer reads a system property once at class load into a mutable default.
 * getService(URL) uses that default, and the protected overload takes the type explicitly.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.net.URL;

/**
 * Factory class to create a W10n query service, and have the ability to determine type
 * from a System property.
 */
public class NsytMosaicW10nServiceFactory {

    public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type"; //Valid values here are "filesystem" and "search".
    public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
    public static final String PROPERTY_W10N_TYPE_NAME_SEARCH = "search";
    public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
    public static final int PROPERTY_W10N_TYPE_SEARCH = 1;
    
    /**
     * Not final, because determineDefault may replace it while the class initializes.
     */
    public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;

    static {
        determineDefault();
    }

    
    protected static void determineDefault() {
        String prop = System.getProperty(NsytMosaicW10nServiceFactory.PROPERTY_W10N_QUERY_TYPE);
        if (prop != null) {
            // The property value is matched ignoring case; a missing or unrecognized value leaves
            // the filesystem default in place.
            if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_SEARCH)) PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_SEARCH;
            else if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
        }
    }
    
    protected static NsytMosaicW10nService getService(URL location, int type) {
        
        // Any type other than the search constant falls through to the filesystem service.
        if (type == PROPERTY_W10N_TYPE_SEARCH) return new NsytMosaicW10nSessionSearchService(location);
        else return new NsytMosaicW10nSessionFileSystemService(location);
    }
    
    public static NsytMosaicW10nService getService(URL location) {
        return getService(location,PROPERTY_W10N_TYPE_DEFAULT);
    }
    
    
    

}
