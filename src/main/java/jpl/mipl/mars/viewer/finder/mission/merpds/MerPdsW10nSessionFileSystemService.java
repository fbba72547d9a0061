package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

public class MerPdsW10nSessionFileSystemService extends W10nServiceBase implements MerPdsW10nService {
    
	protected final static String sol_dir = "sol";
	protected final static String edr_dir = "edr";
	protected final static String rdr_dir = "rdr";
	
	protected final static boolean RDR_QUERY_USE_PATTERN = false;
	
    
    /**
     * Property for printing debug information on internal activities of this class.
     * <code>"miv.merpdsw10nfsservice.debug.enabled"</code>
     */
    public static final String PROPERTY_PRINT_DEBUG = "miv.merpdsw10nfsservice.debug.enabled";
    protected static boolean printDebug = false;
    static { checkForDefaultUseOverride(); }
    
    
    public MerPdsW10nSessionFileSystemService(URL location) {
    	super();
    }

    /**
     * Check for default overrides to private class properties.  Currently, only the default printDebug value
     * can be overridden via the static PROPERTY_PRINT_DEBUG string identifier.
     */
    protected static void checkForDefaultUseOverride() {
    	String propVal = System.getProperty(PROPERTY_PRINT_DEBUG,"false");
    	if (propVal != null) {
    		printDebug = Boolean.parseBoolean(propVal);
    	}
		
	}

	@Override
	public URL[] getEdrQueryUrls(URL baseLocation, String sol,
			String[] instruments) {

		URL urlArray[] = new URL[0];
		String urlPrefix = baseLocation.toExternalForm();

		// need to remove ending slash.
		urlPrefix = UrlUtils.removeEndingSlash(urlPrefix);

		URL theUrl = null;
		List<URL> urlList = new ArrayList<URL>();
		for (int i=0; i<instruments.length; i++) {
			String instrEnty = instruments[i];		

			// We are trying to form paths of the general pattern:
            // @BASE@/@INSTRUMENT@/data/sol@SOL@/edr
			String theUrlStr = urlPrefix + "/" + instrEnty + "/data/" + sol_dir + sol + "/" + edr_dir;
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
		urlArray = (URL[])urlList.toArray(urlArray);
		return urlArray;
	}

	@Override
	public URL[] getRdrQueryUrls(URL baseLocation, URL edrUrl, String sol,
			String instrument, String pattern) {
		/*
		 * The query prefix is the parent of the EDR file's directory;
		 * the sub directories /edr and /rdr below it are queried.
		 */

		String urlPrefix = edrUrl.toExternalForm();
		// Need to remove <slash>/edr/@file or <slash>/rdr/@file then the trailing slash.
		for (int i=0; i<2; i++) {
			urlPrefix = UrlUtils.getParentUrl(urlPrefix);
		}
		// need to remove ending slash.
		urlPrefix = UrlUtils.removeEndingSlash(urlPrefix);
		
		URL searchBaseArray[] = new URL[0];
		try {
			searchBaseArray = new URL[2];
			String edrUrlStr = urlPrefix + "/" + edr_dir + "/"; 
			String rdrUrlStr = urlPrefix + "/" + rdr_dir + "/";
			searchBaseArray[0] = new URL(edrUrlStr);
			searchBaseArray[1] = new URL(rdrUrlStr);
		} catch (MalformedURLException muEx) {
			searchBaseArray = new URL[0];
		}
		return searchBaseArray;

	}
	
	
	
	public static void main(String[] args) {
	
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}		
		try {
			URL url = new URL(args[0]);
			MerPdsW10nSessionFileSystemService test = new MerPdsW10nSessionFileSystemService(null); 
			List<FileResource> list = test.queryFiles(url);
			Iterator<FileResource> it = list.iterator();
			while (it.hasNext()) {
				// get the file resource as a string.
				String relLocation = it.next().toString();
				String result = relLocation;
				System.out.println(result);
			}
	
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(2);
		}

	}

 
}
