/*
 * Builds the w10n query URLs used to find Mars 2020 PDS products laid out by sol. Per-sol EDR and
 * FDR directories are built for each instrument. Sibling edr, fdr and rdr directories are derived
 * from an existing product URL. A single search URL can carry an optional pattern segment. A
 * static initializer sets the class-wide debug flag from a system property before any instance
 * exists, and main lists the files found at a URL given on the command line.
 */
package jpl.mipl.mars.viewer.finder.mission.m20pds;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.mission.m20.M20W10nService;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

public class M20PdsW10nSessionFileSystemService extends W10nServiceBase
		implements M20W10nService {
	
	protected static final String data_dir = "data";
	protected final static String sol_dir = "sol";
	/**
	 * Path segment that starts every sol-based location; the URL builders below write the same
	 * text out as sol_dir plus "/".
	 */
	protected final static String PATH_ENTRY = sol_dir + "/";
	protected final static String ids_dir = "ids";
	protected final static String edr_dir = "edr";
	protected final static String fdr_dir = "fdr";
	protected final static String rdr_dir = "rdr";
	protected final static boolean RDR_QUERY_USE_PATTERN = false;

	public static final String PROPERTY_PRINT_DEBUG = "miv.m20pdsw10nfsservice.debug.enabled";
	protected static boolean printDebug = false;

	protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
	protected DateFormat dateFormat;

	public M20PdsW10nSessionFileSystemService(URL location) {
		super();
	}

	static {
		// Runs once on class load, so printDebug already reflects the system property when the
		// first instance is built.
		checkForDefaultUseOverride();
	}

	protected static void checkForDefaultUseOverride() {
		// The "false" default keeps propValue non-null; parseBoolean gives true only for "true",
		// in any letter case.
		String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (propValue != null) {
			printDebug = Boolean.parseBoolean(propValue);
		}
	}
    /**
     * Needs exactly one argument; a wrong count or any exception ends the process with status 2.
     * Otherwise it prints each found resource's toString on its own line.
     */
    protected static void main(String[] args) {
    	if (args.length != 1) {
    		System.err.println("Expected a URL!");
    		System.exit(2);
    	}
    	try {
    		URL url = new URL(args[0]);
    		M20PdsW10nSessionFileSystemService test =
    			new M20PdsW10nSessionFileSystemService(null);
    		List<FileResource> list = test.queryFiles(url);
    		for (Iterator<FileResource> it = list.iterator();
    		     it.hasNext();) {
    			String relLocation = it.next().toString();
    			String result = relLocation;
                System.out.println(result);
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		System.exit(2);
    	}
    }
    
    // Note: The corresponding items in the URL arrays returned by these methods
    //       must be kept at the same relative ordering within their arrays
    //       since the components of the returned arrays are sometimes accessed
    //       by index.
    @Override
    public URL[] getEdrQueryUrls(URL url,String sol, String[] instruments) {
    	// An empty typed array passed to toArray lets the list allocate a URL[] of the right size.
    	URL[] urlArray = new URL[0];
        String urlPrefix = url.toExternalForm();
        List<URL> urlList = new ArrayList<URL>();

        String edrPrefix = urlPrefix + sol_dir + "/" + sol + "/"
                + ids_dir + "/" + edr_dir + "/";
        String fdrPrefix = urlPrefix + sol_dir + "/" + sol + "/"
                + ids_dir + "/" + fdr_dir + "/";

        // For instruments {A, B} the list holds A edr, A fdr, B edr, B fdr. Edr sits at index 2i
        // and fdr at 2i+1, unless a malformed URL is dropped, which shifts every later entry.
        for (int i = 0; i < instruments.length; i++) {
            String edrUrlStr = edrPrefix + instruments[i] + "/";
            String fdrUrlStr = fdrPrefix + instruments[i] + "/";
            String[] urlsToTest = {
            	edrUrlStr, fdrUrlStr
            };
            for (String urlToTest : urlsToTest) {
                URL theUrl = null;
            	try {
            		theUrl = new URL(urlToTest);
            	} catch (MalformedURLException muEx) {
            		muEx.printStackTrace();
            		theUrl = null;
            	}
            	if (theUrl != null) {
            		urlList.add(theUrl);
            	}
            }
        }
        urlArray = urlList.toArray(urlArray);
        return (urlArray);
    }

    /**
     * Cuts the last three path segments from fileUrl, so ".../sol/00100/ids/edr/ncam/X.IMG"
     * becomes ".../sol/00100/ids". It then appends edr, fdr and rdr plus the instrument, at
     * indexes 0, 1 and 2.
     */
    @Override
    public URL[] getRdrQueryUrls(URL url, URL fileUrl,String sol,
    		                     String instrument, String pattern) {
    	// Strip the file name and the two directories above it
    	String prefix = fileUrl.toExternalForm();
    	// This logic depends on M20 URL format
    	for (int i = 0; i < 3; i++) {
    	  int index = prefix.lastIndexOf("/");
    	  prefix = prefix.substring(0, index);
    	}
    	URL[] searchBaseArray = new URL[0];
        try {
	        searchBaseArray = new URL[3];
	        String edrUrlStr = prefix + "/" + edr_dir + "/"
	                           + instrument + "/";
	        String fdrUrlStr = prefix + "/" + fdr_dir + "/"
	                           + instrument + "/";
	        String rdrUrlStr = prefix + "/" + rdr_dir + "/"
	                           + instrument + "/";
	        // The pattern is appended only when this constant is true; as it is false, the three
	        // URLs end at the instrument directory.
	        if (RDR_QUERY_USE_PATTERN) {
               String encodedPattern = java.net.URLEncoder.encode(pattern,
						                          "UTF-8");
	            edrUrlStr = possiblyAddPattern(edrUrlStr, pattern);
	            fdrUrlStr = possiblyAddPattern(fdrUrlStr, pattern);
	            rdrUrlStr = possiblyAddPattern(rdrUrlStr, pattern);
	        }
	        searchBaseArray[0] = new URL(edrUrlStr);
	        searchBaseArray[1] = new URL(fdrUrlStr);
	        searchBaseArray[2] = new URL(rdrUrlStr);
        } catch (MalformedURLException muEx) {
        	searchBaseArray = new URL[0];
        } catch (UnsupportedEncodingException ueEx) {
        	ueEx.printStackTrace();
        	searchBaseArray = new URL[0];
        }
        return searchBaseArray;
    }

    
    public URL[] getQueryUrls(URL url, String pattern) {
    	String prefix = url.toExternalForm();
        URL[] searchBaseArray = new URL[0];
        try {
	        searchBaseArray = new URL[1];
	        String searchUrlStr = null;
	        searchUrlStr = prefix + "/";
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
