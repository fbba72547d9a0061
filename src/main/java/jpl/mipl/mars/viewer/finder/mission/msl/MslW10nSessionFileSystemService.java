/*
 * Builds w10n query URLs for MSL product searches by joining a base URL string with fixed
 * directory names (sol, opgs, edr, rdr), an instrument id and an optional pattern. Each builder
 * turns a string that will not parse as a URL into an omitted entry or an empty array rather than
 * an exception. A static block sets the debug flag from a system property when the class loads.
 * The main method sends one URL given on the command line to the inherited queryFiles and prints
 * each result.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;
import jpl.mipl.mars.viewer.security.SessionURL;

/**
 * <p>
 * 	A w10n file system service that builds query URLs for given MSL product query constraints.
 * </p>
 */
public class MslW10nSessionFileSystemService extends W10nServiceBase implements MslW10nService {

	SessionURL client;
	protected URL url;
	
	protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
	protected DateFormat dateFormat;
	
	protected final static String sol_dir = "sol";
	protected final static String opgs_dir = "opgs";
	protected final static String edr_dir = "edr";
	protected final static String rdr_dir = "rdr";
	
	// when set, RDR queries are limited to the instrument directories and the pattern
	protected final static boolean RDR_QUERY_USE_PATTERN = true;
	
	public final static String PROPERTY_PRINT_DEBUG = "miv.mslw10nfsservice.debug.enabled";
	/**
	 * Only the text "true", in any letter case, makes this true; any other value leaves it false.
	 */
	protected static boolean printDebug = false;
	
	static{
		checkForDefaultUseOverride();
	}
	
	public MslW10nSessionFileSystemService(final URL url) {
	    
	}
	
	protected static void checkForDefaultUseOverride() {

		String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");

		if (propValue != null) {
			printDebug = Boolean.parseBoolean(propValue);

		}

		return;
	}

	/**
	 * Exits with status 2 unless given exactly one argument, or when parsing or querying fails.
	 */
	protected static void main(String[] args) {
		
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try {
			URL url = new URL(args[0]);
			MslW10nSessionFileSystemService test = new MslW10nSessionFileSystemService(null); 
			List<FileResource> list = test.queryFiles(url);
			Iterator<FileResource> it = list.iterator();
			while(it.hasNext()) {
				String relLocation = it.next().toString();
				String result = relLocation;
				System.out.println(result);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(2);
		}
	}


	@Override
	public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments) {
		URL[] urlArray = new URL[0];
		
		String urlPrefix = url.toExternalForm();
		URL theUrl = null;
		String theUrlStr = null;
		
		List<URL> urlList = new ArrayList<URL>();
		String opgsEdr = "/" + opgs_dir + "/" + edr_dir + "/";

		for(int i=0; i<instruments.length; i++) {
			theUrlStr = urlPrefix + sol_dir + "/" + sol + opgsEdr + instruments[i] + "/";		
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
		
		
		urlArray = (URL[]) urlList.toArray(urlArray);
		return urlArray;

	}

	@Override
	public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument,
			String pattern) {
		
		// need to strip off the last 3 relative url Elements
		String prefix = fileUrl.toExternalForm();
		
		for(int i=0; i<3; i++) {		
			int index=prefix.lastIndexOf("/");
			prefix = prefix.substring(0, index);
		}
		
		URL[] searchBaseArray = new URL[0];
		try {
			// Index 0 holds the EDR search URL and index 1 the RDR one. Either exception below
			// replaces them with an empty array.
			searchBaseArray = new URL[2]; 
			String edrUrlStr=null;
			String rdrUrlStr=null;
			if (RDR_QUERY_USE_PATTERN) {
				edrUrlStr = prefix + "/" + edr_dir + "/" + instrument + "/";
				rdrUrlStr = prefix + "/" + rdr_dir + "/" + instrument + "/";
				if (pattern != null) {
					// The pattern is URL-encoded as UTF-8 so it forms a single path segment.
					String encodedPattern = URLEncoder.encode(pattern, "UTF-8");
					edrUrlStr += encodedPattern + "/";
					rdrUrlStr += encodedPattern + "/";
				}		
			} else {
				edrUrlStr = prefix + "/";
				rdrUrlStr = prefix + "/";
			}
		
			searchBaseArray[0] = new URL(edrUrlStr);
			searchBaseArray[1] = new URL(rdrUrlStr);
		} catch (MalformedURLException muEx) {
			searchBaseArray = new URL[0];
		} catch (UnsupportedEncodingException ueEx) {
			ueEx.printStackTrace();
			searchBaseArray = new URL[0];
		}
		return searchBaseArray;
	}

	/**
	 * Returns one URL, prefix + "/" + pattern + "/", or prefix + "/" when pattern is null. Unlike
	 * the RDR builder it does not encode the pattern. A malformed result gives an empty array.
	 */
	public URL[] getQueryUrls(URL url, String pattern) {
		
		String prefix = url.toExternalForm();
	
		URL[] searchBaseArray = new URL[0];
		try {
			searchBaseArray = new URL[1]; 
			String searchUrlStr = prefix + "/";
			if (pattern != null) {
				searchUrlStr += pattern + "/";
			}		
		
			searchBaseArray[0] = new URL(searchUrlStr);
		} catch (MalformedURLException muEx) {
			searchBaseArray = new URL[0];
		}
		return searchBaseArray;
	}
}
