/*
 * Builds w10n query URLs for NSYT mosaic products laid out under data/sol/<sol>/. EDR queries
 * point at the sol's mipl/rdr/mosaic directory. RDR queries use the directory holding a given
 * file, optionally followed by a URL-encoded pattern segment. A static debug flag is read once
 * from a system property when the class loads. The main method lists the results of queryFiles for
 * one URL given on the command line.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytpdsmosaic;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.mission.nsytmosaic.NsytMosaicW10nService;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * See {@link jpl.mipl.mars.viewer.finder.MarsImageFileFinder}.
 * 
 * <P>See {@link jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase}
 * for additional information about the WEb10n services in use, and their interfaces.
 * <p>
 * <p>
 * This is an implementation of the {@link jpl.mipl.mars.viewer.finder.mission.nsytmosaic.NsytMosaicW10nService} interface
 * which builds query URLs from the tree structure supplied to the file finder,
 * with some hard coded portions built in to it
 * <p>
 */
public class NsytMosaicPdsW10nSessionFileSystemService extends W10nServiceBase implements NsytMosaicW10nService {

    protected static final String data_dir = "data";
    protected static final String sol_dir = "sol";
    /**
     * Resolves to "data/sol/". It has no leading slash, so the service URL passed to the query
     * methods must end with "/".
     */
    protected static final String PATH_ENTRY = data_dir + "/" + sol_dir + "/";   
    protected static final String mipl_dir = "mipl";
    protected static final String edr_dir = "edr";
    protected static final String rdr_dir = "rdr";
    protected static final String mosaic_dir = "mosaic";

    protected static final boolean RDR_QUERY_USE_PATTERN = true;
    
    
    public static final String PROPERTY_PRINT_DEBUG = "miv.nsytpdsfsservice.debug.enabled";
    protected static boolean printDebug = false;
	static {
        // Runs once at class load, so later changes to the property have no effect.
        checkForDefaultUseOverride();
    }
	
	
    public NsytMosaicPdsW10nSessionFileSystemService(URL location) {
	}


	protected static void checkForDefaultUseOverride() {
        // A missing property falls back to "false", which leaves debug output off.
        String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
        if (propValue != null) {
        	printDebug = Boolean.parseBoolean(propValue);
        }
    }
    
    /**
     * Needs exactly one argument. A wrong count or any failure while querying exits with status 2.
     */
    static protected void main(String[] args) {
    	   	
    	if (args.length != 1) {
    		System.err.println("Expected a URL!");
    		System.exit(2);
    	}
    	try {
	    	URL url = new URL(args[0]);
	    	NsytMosaicPdsW10nSessionFileSystemService test = new NsytMosaicPdsW10nSessionFileSystemService(null);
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
	public URL[] getEdrQueryUrls(URL url, String sol) {
		// Passed to toArray, which allocates an array of the right length. A malformed URL
		// therefore yields an empty array instead of null.
		URL[] urlArray = new URL[0];
		
		String urlPrefix = url.toExternalForm();
		
		URL theUrl = null;
		
		List<URL> urlList = new ArrayList<URL>();
		
		String miplRdrMosaicDir = "/mipl/rdr/mosaic/";
		
		String mosaicQueryDir = miplRdrMosaicDir;
		
		String theUrlStr = urlPrefix + PATH_ENTRY + sol + mosaicQueryDir;
			try {
				theUrl = new URL(theUrlStr);
			} catch (MalformedURLException muEx) {
				muEx.printStackTrace();
				theUrl = null;
				
			}
			
			if (theUrl != null) {
				urlList.add(theUrl );
			}
		urlArray = urlList.toArray(urlArray);
		
		return urlArray;
	}



	/**
	 * Uses the directory containing the given file plus the encoded pattern.
	 * <p>
	 * Url 0: parent directory of fileUrl + "/" + encoded pattern + "/"
	 * <P>
	 */
	@Override
	public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {
		String prefix = fileUrl.toExternalForm();
		
		for (int i = 0; i < 1; i++) {
			int index = prefix.lastIndexOf("/");
			prefix = prefix.substring(0, index);
		}
		
		URL[] searchBaseArray = new URL[0];
		
		try {
			searchBaseArray = new URL[1];
			String rdrUrlStr = prefix + "/";
			
			// Without a pattern, the query URL is just the parent directory with a trailing slash.
			if (pattern != null) {
				// URLEncoder uses form encoding, so "a b" becomes "a+b" and "/" becomes "%2F".
				String encodedPattern = URLEncoder.encode(pattern, "UTF-8");
				rdrUrlStr += encodedPattern + "/";
			}
			
			searchBaseArray[0] = new URL(rdrUrlStr);
		} catch (MalformedURLException muEx) {
			// Any URL or encoding failure returns an empty array, which callers receive as no
			// search bases.
			searchBaseArray = new URL[0];
		} catch (UnsupportedEncodingException ueEx) {
			ueEx.printStackTrace();
			searchBaseArray = new URL[0];		
		}

		return searchBaseArray;
	}

}
