package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * The service interface for MER PDS Mosaic W10n.  This particular version builds
 * the query URLs directly from the file layout on the system.
 */
public class MerPdsMosaicW10nSessionFileSystemService extends W10nServiceBase
	implements MerPdsMosaicW10nService
{
	
	// Static Constants

	
	// Constants for static use.
	/** Name of the Sol directory make up. */
	protected static final String sol_dir = "sol";
	
	/** Name of the edr directory on web server. */
	protected static final String edr_dir = "edr";
	
	/** Name of the rdr directory on web server. */
	protected static final String rdr_dir = "rdr";
	
	/** Use pattern matching for RDR query. */
	protected static final boolean RDR_QUERY_USE_PATTERN = false;
	
	// For debug related option.
	/** Whether debug messages are printed to the system console. */
	public static final String PROPERTY_PRINT_DEBUG = "miv.merpdsmosaicw10nfsservice.debug.enabled";
	
	/** Whether debug messages are printed. */
	protected static boolean printDebug = false;
	
	
	// Static Initialize
	
	
	// Block for static initialization of class members.
	static {
		// Checks whether debug printing is turned on.
		checkForDefaultUseOverride();
	}
	
	
	// Instance Members
	
	
	/**
	 * Creates the service.  The location is not used.
	 */
	public MerPdsMosaicW10nSessionFileSystemService(URL location)
	{
		
	}
	
	/**
	 * Checks for the override property of whether debug messages should be printed.
	 *
	 */
	protected static void checkForDefaultUseOverride()
	{
		String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (propValue != null) {
			printDebug = Boolean.parseBoolean(propValue);
		}
	}	
	
	
	/**
	 * Generates the query urls for EDRs on the web server to be searched using the input sol.
	 * @param url				The URL to use as the starting point for the service query generation.
	 * @param sol				The sol to query EDRs for.
	 * @param instruments		The URL directories of the instruments to search.
	 * @return URL arrays of the URLs to search based on the parameters generated.
	 */
	public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments)
	{
		URL[] urlArray = new URL[0];
		
		String urlPrefix = url.toExternalForm();
		
		// Get as URL popped off the traling slash.
		urlPrefix = UrlUtils.removeEndingSlash(urlPrefix);
		
		URL theUrl = null;
		List<URL> urlList = new ArrayList<URL>();
		
		for (int i = 0; i < instruments.length; i++) {
			String instrEnty = instruments[i];
			String theUrlStr = urlPrefix + "/" + instrEnty + "/" + "site" + sol + "/";
		        
	        try {
	        	theUrl = new URL(theUrlStr);
	        } catch (MalformedURLException muEx) {
	        	muEx.printStackTrace();
	        	theUrl = null;
	        }
	        
	        if (theUrl != null) {
	        	urlList.add(theUrl);
	        }
		}
		
		urlArray = urlList.toArray(urlArray);
		
		return urlArray;
	}
	
	
	
	/**
	 * Generates the RDR query url, which is the directory holding the given EDR file.
	 * @param url				The URL to use as the starting point for the service query generation.
	 * @param fileUrl			The URL of the edr file to base grabbing  the RDRs regex on
	 * @return URL arrays of the URLs to search based on the parameters generated.
	 */
	public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern)
	{
		// Start with the root.
		String prefix = fileUrl.toExternalForm();
		
		// Strip the file name to get its directory.
		for (int i = 0; i < 1; i++) {
			prefix = UrlUtils.getParentUrl(prefix);
		}
		
		// Get as URL popped off the traling slash.
		prefix = UrlUtils.removeEndingSlash(prefix);

		URL[] searchBaseArray = new URL[0];
		try {
			searchBaseArray = new URL[1];

			// Add the trailing slash back on.
			String rdrUrlStr = prefix + "/";
	
			searchBaseArray[0] = new URL(rdrUrlStr);
		} catch (MalformedURLException muEx) {
			searchBaseArray = new URL[0];

		}
		
		return searchBaseArray;
	}
	
	
	/**
	 * Test module.
	 * @param args	Pass in args as URL for starter dir.
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try {
			URL url = new URL(args[0]);
			
			MerPdsMosaicW10nSessionFileSystemService test = null;
			test = new MerPdsMosaicW10nSessionFileSystemService(null);
			
			List<FileResource> list = test.queryFiles(url);
			Iterator<FileResource> it = list.iterator();
			while (it.hasNext()) {
				String relLocation = it.next().toString();
				
				String result = relLocation;
				System.out.println(result);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(2);
		}
	}
	
} // end class MerPdsMosaicW10nSessionFileSystemService
