/*
 * Builds w10n search URLs that ask a server for image-file listings of one sol, with the query
 * text Base64-encoded into the URL. The constructor turns the given location into instrument
 * directory paths, which getEdrQueryUrls reads to make one URL per instrument.
 * createSearchLocation normalises a base URL so that it ends in "search/" before query parts are
 * appended. initialize must run before the date formats are set.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

import org.apache.commons.codec.binary.Base64;

public class OpgsW10nSessionSearchService extends W10nServiceBase implements OpgsPdsW10nService {

	public static final String PATH_SEARCH="search";
	public static final String PATH_SEARCH_SLASH=PATH_SEARCH+"/";
	protected URL url;
	
	protected String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
	protected String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";
	
	protected DateFormat dateFormatA;
	protected DateFormat dateFormatB;
	
	protected OpgsPdsInstrumentPaths _instrumentDirs;
	
	
	/**
	 * The sol text goes between these two parts as given, with no padding or formatting, so the
	 * caller must supply it in the form the server's paths use.
	 */
	protected static final String PATH_PREFIX="path:/*/DATA/SOL";
	protected static final String PATH_SUFFIX="/*IMG";
	/**
	 * Asks for JSON results from the first record; the caller appends the limit and then the
	 * encoded query.
	 */
	protected static final String QUERY_PREFIX = "?output=json&start=0&limit=";
	
	protected static boolean printDebug = false;

	public OpgsW10nSessionSearchService(URL location) {
		_instrumentDirs = new OpgsPdsInstrumentPaths(location.toString());
	}

	protected URL createSearchLocation(URL location) {
		URL srchUrl = null;
		if (location==null) return null;
		
		try {
			String urlstr = location.toString();
			
			if (urlstr.endsWith(PATH_SEARCH_SLASH)) {
				srchUrl = location;
			} else if (urlstr.endsWith(PATH_SEARCH)) {
				srchUrl = new URL(location + "/");
			} else if (urlstr.endsWith("/")) {
				srchUrl = new URL(location + PATH_SEARCH_SLASH);
			} else {
				srchUrl = new URL(location + "/" + PATH_SEARCH_SLASH);
			}
		} catch (Exception ex) {
			srchUrl = location;
		}
		
		return srchUrl;
	}

	@Override
	protected void initialize() {
		super.initialize();
		
		// The two patterns differ only in the 'T' between date and time.
		dateFormatA = new SimpleDateFormat(dateFormatStrA);
		dateFormatB = new SimpleDateFormat(dateFormatStrB);
	}
	
	/** Simple test main */
	protected static void main(String[] args) {
		if (args.length!=1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try {
			final URL url = new URL(args[0]);
			final OpgsW10nSessionSearchService test = new OpgsW10nSessionSearchService(null);
			
			final List<FileResource> list = test.queryFiles(url);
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
	public URL[] getEdrQueryUrls(URL inUrl, String sol) {
		URL[] urlArray = new URL[] {};
		List<URL> urlList = new ArrayList<URL>();
		
		// inUrl must not be null: createSearchLocation would return null and the next line would
		// throw.
		URL searchUrl = createSearchLocation(inUrl);
		
		final String urlPrefix = searchUrl.toExternalForm();
		final String[] instrPaths = _instrumentDirs.getEdrSearchPaths();
		
		final String metadataPart = "w10n.type:fs.dir AND type:leaf";
		final String pathPart = PATH_PREFIX + sol + PATH_SUFFIX;
		final String queryString = metadataPart + " AND " + pathPart;
		String base64Query = Base64.encodeBase64URLSafeString(queryString.getBytes());
		byte[] bites = Base64.encodeBase64(queryString.getBytes(), false, true);
		bites = Base64.encodeBase64(queryString.getBytes());
		// Uses standard Base64 with padding, then percent-escapes '+', '/' and '=' so the text
		// survives as a query parameter value.
		base64Query =  new  String(bites).replace("+", "%2B").replace("/", "%2F").replace("=", "%3D");
		final int maxLimit = 500;
		final String urlQueryString = QUERY_PREFIX + maxLimit
				+ "&query=" + base64Query;
		
		if (printDebug) System.out.println("DEBUG::getEdrQueryUrls:: query = "+queryString.toString());
		
		// Any instrument path that makes a malformed URL is skipped, so the array may be shorter
		// than the path list, or empty.
		for (int i=0; i<instrPaths.length; i++) {
			final String instrumentDir = instrPaths[i];
			final String baseUrlStr = urlPrefix + instrumentDir + urlQueryString;
			URL theUrl=null;
			try {
				theUrl = new URL(baseUrlStr);
			} catch (MalformedURLException muEx) {
				muEx.printStackTrace();
				theUrl = null;
			}
			if (theUrl!=null) {
				urlList.add(theUrl);
			}
		}
		
		
		urlArray = urlList.toArray(urlArray);
		return urlArray;
	}


	@Override
	public URL[] getRdrQueryUrls(URL rootUrl, URL fileUrl, String sol, String instrument, String pattern) {
		// TODO: Not working for now
		System.err.println("OpgsW10nSessionSearchService:This ain't implemented cuz there are updates on the back end...(Jan09,2014)");
		
		final String urlPrefix = rootUrl.toExternalForm();
		final String pathUrlPrefix = fileUrl.toExternalForm();
		rootUrl = createSearchLocation(rootUrl);
		
		URL theUrl = null;
		
		final String edrPathPrefix = "path:/*sol/"+sol+"/opgs/edr/"+instrument; 
		final String rdrPathPrefix = "path:/*sol/"+sol+"/opgs/rdr/"+instrument; 
		final String pathSuffix = "/*IMG";
		
		StringBuffer queryBuffer = new StringBuffer();
		// Open the query w10n stuff
		queryBuffer.append("w10n.type:fs.dir AND type:leaf");
		// Append the paths
		queryBuffer.append(" AND (");
		final String[] prefixes = new String[] {edrPathPrefix, rdrPathPrefix};
		for (int i=0; i<prefixes.length; i++) {
			String pref = prefixes[i];
			queryBuffer.append(pref).append(pathSuffix);
			if (i<(prefixes.length-1)) {
				queryBuffer.append(" OR ");
			}
		}
		// Close the path block
		queryBuffer.append(")");
		
		final String queryString = queryBuffer.toString();
		// URL-safe Base64 uses '-' and '_' and drops padding, so no percent-escaping is needed
		// here.
		final String base64Query = Base64.encodeBase64URLSafeString(queryString.getBytes());		
		final int maxLimit = 5000;
		final String urlQueryString = QUERY_PREFIX + maxLimit + "&query="
				+ base64Query;
		
		final String theUrlStr = urlPrefix + urlQueryString;
		try {
			theUrl = new URL(theUrlStr);
			
		} catch (MalformedURLException muEx) {
			muEx.printStackTrace();
			theUrl = null;
		}
		
		
		// Always one element, which is null when the URL was malformed.
		final URL[] theUrls = new URL[] { theUrl };

		return theUrls;
	}

}
