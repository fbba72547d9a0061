/*
 * Builds directory URLs on a w10n data store for Phoenix PDS products, one per instrument path, by
 * joining a base URL, the instrument path, "/data/sol", the sol value and a trailing slash. The
 * EDR and RDR methods produce URLs of the same shape. A static initializer sets the debug flag
 * from a system property when the class loads, and main prints each file returned by the inherited
 * queryFiles for one URL.
 */
package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * This class is a client proxy to a w10n data store for Phoenix PDS products.
 */
public class PhxW10nSessionFileSystemService extends W10nServiceBase implements PhxW10nService {
	protected URL url;
	
	protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
	protected DateFormat dateFormat;
	
	protected static final String sol_dir = "sol";
	protected static final String data_dir = "data";
	
	protected static final boolean RDR_QUERY_USE_PATTERN = true;
	
	/**
	 * Construct a client interface to a w10n data store.
	 *  
	 * @param location The base URL of the w10n data store
	 * 
	 **/
	public PhxW10nSessionFileSystemService(URL location) {
	}
	
	public static final String PROPERTY_PRINT_DEBUG = "miv.mhxw10nfsservice.debug.enabled";
	protected static boolean printDebug = false;
	
	static {
		// Runs once at class load, so printDebug already reflects the property before any instance
		// exists.
		checkForDefaultUseOverride();
	}
	
	protected static void checkForDefaultUseOverride() {
		// With the "false" default, propValue is never null here. parseBoolean gives true only for
		// "true" in any case, so "TRUE" gives true and "yes" gives false.
		String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");

		if (propValue != null) {
			printDebug = Boolean.parseBoolean(propValue);
		}

	}
	
	protected static void main(String[] args) {
		// Exit code 2 covers both a wrong argument count and any exception thrown below.
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}

		try {
			URL url = new URL(args[0]);
			PhxW10nSessionFileSystemService test = new PhxW10nSessionFileSystemService(null);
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
	
	// Session not need, use given URL
	public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments) {
		URL[] urlArray = new URL[0];
		String urlPrefix = url.toExternalForm(); // base URL used
		URL theUrl = null;
		List<URL> urlList = new ArrayList<URL>();
		String data_sol_path = "/data/sol";

		for (int i = 0; i < instruments.length; i++) { // Instruments
			String theUrlStr = urlPrefix + instruments[i]
					+ data_sol_path + sol + "/";

			try {
				theUrl = new URL(theUrlStr);
			} catch (MalformedURLException muEx) {
				muEx.printStackTrace();
				theUrl = null;
			}

			// A malformed URL is dropped, so the result can be shorter than instruments. An empty
			// instruments array gives an empty result.
			if (theUrl != null) urlList.add(theUrl);
		}

		urlArray = urlList.toArray(urlArray);
		return urlArray;
	}
	
	// Session not need, use given URL
	public URL[] getRdrQueryUrls(URL url, URL fileUrl, String[] instrPaths, String sol, String instrument, String pattern) {
		URL[] urlArray = new URL[0];
		URL theUrl = null;
		List<URL> urlList = new ArrayList<URL>();
		String data_sol_path = "/data/sol";

		for (int i = 0; i < instrPaths.length; i++) { // Instruments
			// String concatenation uses URL.toString, which yields the same text as
			// toExternalForm, so these URLs match the EDR form.
			String theUrlStr = url + instrPaths[i] + data_sol_path + sol + "/";

			try {
				theUrl = new URL(theUrlStr);
			} catch (MalformedURLException muEx) {
				muEx.printStackTrace();
				theUrl = null;
			}

			if (theUrl != null) urlList.add(theUrl);
		}

		urlArray = urlList.toArray(urlArray);
		return urlArray;
	}
	
}
