package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.net.URL;

/**
 * Creates the query interface classes for MER PDS Mosaic.
 * Currently only generates the file system W10n implementation.
 *
 */
public class MerPdsMosaicW10nServiceFactory
{
	// System property to specify the query interface to use.
	public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
	
	/** The name of the property value that corresponds to the file system query interface service. */
	public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
	
	/** The value that corresponds to the file system query interface service. */
	public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
	
	// Which query interface will the base if you don't specify whatcha like?
	public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM; // initial setting if not expressly set below.
	
	
	// Check to see what our default service type should be.
	static {
		determineDefault();
	}

	
	protected static void determineDefault()
	{
		String prop = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
		
		if (prop != null) {
			if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
				return;
			}
		}
	}
	
	
	/**
	 * Grabs the query interface based on the input type.  The value is determined
	 * by the valeus of the PROPERTY_W10N_*.
	 * @param location	Root of the file access point.
	 * @param type		Type of interface to use.
	 * @return MerPdsMosaicW10nService of the input file access point.
	 */
	protected static MerPdsMosaicW10nService getService(URL location, int type)
	{
		// Only the file system service exists, so the type is not consulted.
		return new MerPdsMosaicW10nSessionFileSystemService(location);
	}

	
	/**
	 * Grabs the query interface (currently just the file system).
	 * @param location	Root of the file access point.
	 * @return MerPdsMosaicW10nService of the input file access point.
	 */
	public static MerPdsMosaicW10nService getService(URL location)
	{
		// Use the type value as setup at start up of this factory class.
		return getService(location, PROPERTY_W10N_TYPE_DEFAULT);
	}
}
