/*
 * Supplies the query service used to list MSL PDS product directories for a base URL. A static
 * initializer reads a system property to pick the default service type. The one-argument
 * getService passes that default to the two-argument form, which ignores the type and always
 * builds a file-system service.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.URL;

public class MmmW10nServiceFactory {

  public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
  public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";

  static public final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
  
  static public int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;

  static {
    determineDefault();
  }
  
  
  /**
   * The property is matched ignoring case, so "FileSystem" selects type 0; an absent or different
   * value leaves the default as it was.
   */
  static protected void determineDefault() {
    String prop = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
    if (prop != null &&
        prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
      PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
    }
  }
  
  
  
  
  static protected MmmPdsW10nService getService(URL location, int type) {

    // The file system service is the only available type.
    MmmPdsW10nService service = new MmmW10nSessionFileSystemService(location);

    return service;
  }
  
  
  /**
   * Callers outside this package use this form, since the typed variant is protected.
   */
  static public MmmPdsW10nService getService(URL location) {
    MmmPdsW10nService service = getService(location, PROPERTY_W10N_TYPE_DEFAULT);
      
    return service;
  }
  
  
}
