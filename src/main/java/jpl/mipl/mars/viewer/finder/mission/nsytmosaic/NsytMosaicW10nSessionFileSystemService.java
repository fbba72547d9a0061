/*
 * Builds W10n query URLs from the directory layout instead of a search service. EDR queries point
 * at the sol's mipl/rdr/mosaic directory under the base URL. RDR queries point at the directory
 * holding a given file, with the glob pattern optionally added as one encoded segment. Both
 * methods return an empty array instead of throwing when a URL cannot be formed. A debug flag is
 * read from a system property at class load, and main prints each resource that the inherited
 * queryFiles returns.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;
import jpl.mipl.mars.viewer.security.SessionURL;

/**
 * W10n query service that builds query URLs from the filesystem directory layout
 * rather than using the W10n search service.
 */
public class NsytMosaicW10nSessionFileSystemService extends W10nServiceBase implements NsytMosaicW10nService {

SessionURL client;
protected URL url;

protected final static String mipl_dir = "mipl";
protected final static String rdr_dir = "rdr";
protected final static String mosaic_dir = "mosaic";

/**
 * Compile-time switch that decides whether getRdrQueryUrls appends the pattern segment.
 */
protected final static boolean RDR_QUERY_USE_PATTERN = true;

public final static String PROPERTY_PRINT_DEBUG = "miv.nsytw10nfsservice.debug.enabled";
protected static boolean printDebug = false;


static {
    checkForDefaultUseOverride();
}


public NsytMosaicW10nSessionFileSystemService(URL location) {
}


protected static void checkForDefaultUseOverride() {
    // The "false" default means parseBoolean never sees null; it yields true only for "true" in
    // any case.
    String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
    if (propValue != null) {
        printDebug = Boolean.parseBoolean(propValue);
    }
}


protected static void main(String [] args) {
	// Exits with status 2 on a wrong argument count or any failure.
	if (args.length != 1) {
		System.err.println("Expected a URL!");
		System.exit(2);
	}
	try {
		URL url = new URL(args[0]);
		NsytMosaicW10nSessionFileSystemService test = new NsytMosaicW10nSessionFileSystemService(null);
		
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
public URL[] getEdrQueryUrls(URL url, String sol) {
	URL [] urlArray = new URL [0];
	
	
	String urlPrefix = url.toExternalForm();
	URL theUrl = null;
	List<URL> urlList = new ArrayList<URL>();
	
	String miplRdrMosaicDir = "/" + mipl_dir + "/" + rdr_dir + "/" + mosaic_dir + "/";
	String theUrlStr = urlPrefix + sol + miplRdrMosaicDir;
	
	try {
		theUrl = new URL(theUrlStr);
	}
	catch (MalformedURLException muEx) {
		muEx.printStackTrace();
		theUrl=null;
	}
	
	// A malformed URL leaves the list empty, so the caller gets a zero-length array.
	if (theUrl != null) {
		urlList.add(theUrl);
	}
	urlArray = urlList.toArray(urlArray);
	return urlArray;
}


@Override
public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {
	//Strip the file name to get the parent directory of the file
	String prefix = fileUrl.toExternalForm();
	for (int i=0; i< 1; i++) {
		int index = prefix.lastIndexOf("/");
		prefix = prefix.substring(0,index);
	}
	
	URL [] searchBaseArray = new URL [0];
	try {
		searchBaseArray = new URL [1];
		
		//URL-encode the glob pattern and append it as a path segment
		String rdrUrlStr = prefix + "/";
		if (RDR_QUERY_USE_PATTERN && (pattern != null)) {
		    // Encoding turns '/' into %2F and a space into '+', so the pattern stays one path
		    // segment.
		    String encodedPattern = URLEncoder.encode(pattern, "UTF-8");
		    rdrUrlStr = rdrUrlStr + encodedPattern + "/";
		}
		searchBaseArray[0] = new URL (rdrUrlStr);
	}
	catch (java.net.MalformedURLException muEx) {
		// A malformed result is reported as an empty array rather than an exception.
		searchBaseArray = new URL [0];
	}
    catch (UnsupportedEncodingException ueEx) {
        ueEx.printStackTrace();
        searchBaseArray = new URL [0];
    }
	return searchBaseArray;
}

}
