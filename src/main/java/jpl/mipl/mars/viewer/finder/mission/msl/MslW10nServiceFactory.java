/*
 * Picks which w10n query implementation callers get. The system property w10n.query.service.type
 * is read once when the class loads and, ignoring case, sets the default to search or filesystem.
 * getService then builds the matching session service for a location.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.net.URL;

public class MslW10nServiceFactory
{

    public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";

    public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
    public static final String PROPERTY_W10N_TYPE_NAME_SEARCH = "search";

    public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
    public static final int PROPERTY_W10N_TYPE_SEARCH = 1;

    /**
     * Stays filesystem when the property is absent or holds any other value; calling
     * determineDefault again rereads it.
     */
    public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;

    static {
        determineDefault();
    }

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

    /**
     * Any type other than PROPERTY_W10N_TYPE_SEARCH, unknown numbers included, yields the
     * file-system service.
     */
    protected static MslW10nService getService(URL location, int type) {
        if (type == PROPERTY_W10N_TYPE_SEARCH) {
            return new MslW10nSessionSearchService(location);
        } else {
            return new MslW10nSessionFileSystemService(location);
        }
    }


    public static MslW10nService getService(URL location) {
        return getService(location, PROPERTY_W10N_TYPE_DEFAULT);
    }

}
