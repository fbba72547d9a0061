/*
 * Builds directory URLs under which an NSYT W10n filesystem service lists EDR and RDR products.
 * The URLs are made by joining strings onto a base URL. EDR lookups go to
 * sol/mipl/edr/instrument/. RDR lookups climb from a known file URL back to its mipl directory,
 * then descend into edr and rdr for the same instrument. A malformed result gives a skipped entry
 * or an empty array rather than an exception, and the debug flag comes from a system property read
 * once at class load.
 */
package jpl.mipl.mars.viewer.finder.mission.nsyt;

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
 * A W10n service for accessing a filesystem through directory URLs.
 */
public class NsytW10nSessionFileSystemService extends W10nServiceBase implements NsytW10nService {

	SessionURL client;
	protected URL url;

	protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
	protected DateFormat dateFormat;

	
	protected static final String mipl_dir = "mipl";
	protected static final String edr_dir = "edr";
	protected static final String rdr_dir = "rdr";

	protected static final boolean RDR_QUERY_USE_PATTERN = true;

	public static final String PROPERTY_PRINT_DEBUG = "miv.nsytw10nfsservice.debug.enabled";
	protected static boolean printDebug = false;

	static {
		checkForDefaultUseOverride();
	}

	public NsytW10nSessionFileSystemService(URL location) {
	}

	protected static void checkForDefaultUseOverride() {
		// The "false" default means the value is never null here; only "true", in any case, turns
		// debugging on.
		String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (propValue != null) printDebug = Boolean.parseBoolean(propValue);

	}

	protected static void main(String args[]) {
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}

		try {
			URL url = new URL(args[0]);

			NsytW10nSessionFileSystemService test = new NsytW10nSessionFileSystemService(null);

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

	@Override
	public URL[] getEdrQueryUrls(URL url, String sol, String [] instruments) {
		URL[] urlArray = new URL[0];

		String urlPrefix = url.toExternalForm();
		URL theUrl = null;
		
		List<URL> urlList = new ArrayList<URL>();
		String opgsEdr = "/mipl/edr/";
		for (int i=0; i<instruments.length; i++) {
			// The sol is appended straight after the prefix, so the base URL needs a trailing
			// slash: prefix ".../" with sol "0100" and instrument "icc" gives
			// ".../0100/mipl/edr/icc/". Instruments whose URL fails to parse are left out, so the
			// array can be shorter than the input.
			String theUrlStr = urlPrefix + sol + opgsEdr + instruments[i] + "/";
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

	@Override
	public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {
	    String prefix = fileUrl.toExternalForm();
	    
	    // Cut off the last 3 path components of the file URL
	    for (int i=0; i<3; i++) {
	        // For ".../0100/mipl/edr/icc/X.IMG" this leaves ".../0100/mipl"; with fewer than three
	        // slashes, lastIndexOf returns -1 and substring throws.
	        int index = prefix.lastIndexOf("/");
	        prefix = prefix.substring(0, index);
	    }
	    
	    URL[] searchBaseArray = new URL[0];
	    try {
    	    String edrUrlStr;
    	    String rdrUrlStr;

    	    searchBaseArray = new URL[2];
    	    edrUrlStr = prefix + "/" + edr_dir + "/" + instrument + "/";
    	    rdrUrlStr = prefix + "/" + rdr_dir + "/" + instrument + "/";
	    
            if (pattern != null) {
    	    	String encodedPattern;
    	    	
                // The pattern is URL-encoded as a single path segment and appended to both the EDR
                // and RDR URLs.
                encodedPattern = URLEncoder.encode(pattern, "UTF-8");
                edrUrlStr += encodedPattern + "/";
                rdrUrlStr += encodedPattern + "/";
            }
            searchBaseArray[0] = new URL(edrUrlStr);
            searchBaseArray[1] = new URL(rdrUrlStr);
	    }  catch (MalformedURLException muEx) {
            // In theory we shouldn't run into this error; we just try to build on a valid URL
			searchBaseArray = new URL[0];
		} catch (UnsupportedEncodingException ueEx) {
		    // Problem with converting the name
		    ueEx.printStackTrace();
		    searchBaseArray = new URL[0];
		}

	    return searchBaseArray;
	}
	
	public URL[] getQueryUrls(URL url, String pattern) {
	    String prefix = url.toExternalForm();
	    URL[] searchBaseArray = new URL[0];
	    
	    try {
	    	String searchUrlStr;
	    	
    	    searchBaseArray = new URL[1];
    	    searchUrlStr = prefix + "/";
            if (pattern != null) {
            	// Here the pattern is appended as given, without the encoding used in
            	// getRdrQueryUrls.
            	searchUrlStr += pattern + "/";
            }
    	    searchBaseArray[0] = new URL(searchUrlStr);
	    }  catch (MalformedURLException muEx) {
			searchBaseArray = new URL[0];
		}
	    
	    return searchBaseArray;
	}
	
}
