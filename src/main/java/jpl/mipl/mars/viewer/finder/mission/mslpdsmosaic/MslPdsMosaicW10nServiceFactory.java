/*
 * Supplies the MslPdsMosaicW10nService used for w10n queries. The class's static initializer reads
 * a system property once to pick the default service type. The public getService passes that
 * default on, but the two-argument overload always builds a
 * MslPdsMosaicW10nSessionFileSystemService whatever type it is given.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import java.net.URL;

public class MslPdsMosaicW10nServiceFactory 
{
	
	public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
	public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
	public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
	/**
	 * Not final, because determineDefault may reassign it when the class loads.
	 */
	public static  int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;

	

	static
	{
		determineDefault();
	}
	
	protected static void determineDefault()
	{
		// When the property is unset, getProperty returns null and the filesystem default stays in
		// place.
		String prop =  System.getProperty(PROPERTY_W10N_QUERY_TYPE);
		if (null == prop)
			return;
		
		if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM))
			PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
		
	}
	
	/**
	 * The type argument is not consulted.
	 */
	protected static MslPdsMosaicW10nService getService(URL location, int type)
	{
		//for now, only had the option of a session w10n fileystem version of the implementation
		return new MslPdsMosaicW10nSessionFileSystemService(location);
	}
	
	public static MslPdsMosaicW10nService getService(URL location)
	{
		return getService(location, PROPERTY_W10N_TYPE_DEFAULT);
	}
	
	
}
