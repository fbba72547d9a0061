/*
 * Builds w10n search URLs that find IMG files for a sol. Each query method first turns the given
 * location into a search endpoint with createSearchLocation. It then builds a boolean query over
 * sol and instrument path globs, base64-encodes it, and appends it with JSON output, start and
 * limit parameters. The result is a one-element URL array whose entry is null when the URL cannot
 * be formed. initialize runs the parent setup before building two date formats for JSON
 * timestamps.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

import org.apache.commons.codec.binary.Base64;

public class MmmW10nSessionSearchService extends W10nServiceBase implements MmmW10nService {

	//--------------------------------------------------------------------------
	// constants
	
	// url markers
	public static final String  PATH_SEARCH = "search";
	/**
	 * Both forms count as an already-terminated search endpoint in createSearchLocation.
	 */
	public static final String  PATH_SEARCH_SLASH = "search/";
	
	// result props
	public static final String  KEY_TOTAL = "total";
    public static final String  KEY_RESULT = "result";
    public static final String  KEY_NAME = "name";
    public static final String  KEY_MODIFIED = "mtime";             // time_t
    public static final String  KEY_SIZE = "size";                  // in bytes
    public static final String  KEY_PATH = "path";
    
	//--------------------------------------------------------------------------
	// Attributes and accessors
	protected URL url = null;
	
	/** format of type a dates in json */
	protected final static String  dateFormatStrA  = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Differs from format A only by the literal 'T' between date and time.
	 */
	protected final static String  dateFormatStrB  = "yyyy-MM-dd'T'HH:mm:ss";

	protected DateFormat dateFormatA = null;
	protected DateFormat dateFormatB = null;
	
	// debug flag
	protected static boolean printDebug = false;
	
	//--------------------------------------------------------------------------
	// Constructors
	
	public MmmW10nSessionSearchService(URL location) {
	}
	
	protected static URL createSearchLocation(URL location) {
		
		URL srchUrl = null;
		if (location==null) {
			return null;
		}
		try {
			String urlstr = location.toString();
			if (urlstr.endsWith(PATH_SEARCH)  ||  urlstr.endsWith(PATH_SEARCH_SLASH)) {
				srchUrl = location;
			}
			else {
				if (urlstr.endsWith("/")) {
					srchUrl = new URL(location + PATH_SEARCH_SLASH);
				}
				else {
					srchUrl = new URL(location + "/" + PATH_SEARCH_SLASH);
				}
			}
		}
		catch (Exception ex) {
			srchUrl = location;
		}
		return srchUrl;
	}

	protected void initialize() {
		super.initialize();
		dateFormatA = new SimpleDateFormat(dateFormatStrA);
		dateFormatB = new SimpleDateFormat(dateFormatStrB);
	}
	
	//--------------------------------------------------------------------------
	// main class for minor local testing
	
	protected static void main(String[] args) {

		// Exactly one argument is accepted; a wrong count or any failure below exits with status
		// 2.
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try  {
			URL url = new URL(args[0]);
			MmmW10nSessionSearchService test = new MmmW10nSessionSearchService(null);
			List<FileResource> list = test.queryFiles(url);
			Iterator<FileResource> it = list.iterator();
			while (it.hasNext()) {
				String relLocation = it.next().toString();
				String result = relLocation;
				System.out.println(result);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.exit(2);
		}
	}
	
	//--------------------------------------------------------------------------
	// interface MmmW10nService methods

	@Override
	public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments) {
		
		url = createSearchLocation(url);

		// test a single ids query first
		URL theUrl = null;
		String urlPrefix = url.toExternalForm();
		String pathPrefix = "path:/*sol/" + sol + "/soas/edr/";  
		
		String pathSuffix = "/*IMG";  
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append("w10n.type:fs.dir AND type:leaf");
		queryBuffer.append(" AND (");
		// Terms are joined with OR, with no trailing OR after the last; an empty instruments array
		// leaves an empty group "( ) ".
		for (int i=0; i<instruments.length; ++i) {
			queryBuffer.append(pathPrefix).append(instruments[i]).append(pathSuffix);
			if (i<(instruments.length-1)) {
				queryBuffer.append(" OR ");
			}
		}
		queryBuffer.append(" ) ");
		
		String queryString = queryBuffer.toString();

		if (printDebug) {
			System.out.println("DEBUG::getEdrQueryUrls:: query = " + queryString.toString());
		}
		
		// encode as base64 to make http acceptable
		String base64Query = Base64.encodeBase64URLSafeString(queryString.getBytes());

		// may need to convert to true base64 encoding, do we?
		byte[] bites = org.apache.commons.codec.binary.Base64.encodeBase64(queryString.getBytes(), false, true);
		bites = org.apache.commons.codec.binary.Base64.encodeBase64(queryString.getBytes());
		// The standard base64 alphabet is used, and its +, / and = characters are percent-escaped
		// so the query survives as a URL parameter.
		base64Query = new String(bites).replace("+", "%2B").replace("/", "%2F").replace("=", "%3D");
		
		// format the query parms
		int maxLimit = 500;
		// Only the first 500 hits from offset 0 are requested.
		String urlQueryString = "?output=json&start=0&limit=" + maxLimit + "&query=" + base64Query;
		
		// concat the url with the query string
		String theUrlStr = urlPrefix + urlQueryString;
		
		// convert to url, if we can
		try {
			theUrl = new URL(theUrlStr);
		}
		catch (MalformedURLException muEx) {
			// not ready for this yet.
			muEx.printStackTrace();
			// A malformed URL does not throw to the caller; the returned array then holds a single
			// null.
			theUrl = null;
		}

		URL[] theUrls = {theUrl};
		
		return theUrls;
	}

	@Override
	public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {

		url = createSearchLocation(url);

		// test a single ids query first
		URL theUrl = null;
		String urlPrefix = null;
		String urlQueryString = null;
		
		urlPrefix = url.toExternalForm();
		fileUrl.toExternalForm();
		// EDR and RDR globs for the same sol and instrument are ORed, so one query returns both
		// product kinds.
		String edrPathPrefix = "path:/*sol/" + sol + "/soas/edr/" + instrument;  
		String rdrPathPrefix = "path:/*sol/" + sol + "/soas/rdr/" + instrument;  
		String pathSuffix = "/*IMG";  
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append("w10n.type:fs.dir AND type:leaf");
		queryBuffer.append(" AND (");
		String[] prefixes = {edrPathPrefix, rdrPathPrefix};
		for (int i=0; i<prefixes.length; ++i) {
			String pref = prefixes[i];
			queryBuffer.append(pref).append(pathSuffix);
			if (i<(prefixes.length-1)) {
				queryBuffer.append(" OR ");
			}
		}
		queryBuffer.append(")");
		String queryString = queryBuffer.toString();
		
		// encode as base64 to make http acceptable
		String base64Query = Base64.encodeBase64URLSafeString(queryString.getBytes());

		// format the query parms
		int maxLimit = 5000;
		// Unlike getEdrQueryUrls, this query uses URL-safe unpadded base64 with no
		// percent-escaping, and allows up to 5000 hits.
		urlQueryString = "?output=json&start=0&limit=" + maxLimit + "&query=" + base64Query;
		
		// concat the url with the query string
		String theUrlStr = urlPrefix + urlQueryString;
		
		// convert to url, if we can
		try {
			theUrl = new URL(theUrlStr);
		}
		catch (MalformedURLException muEx) {
			// not ready for this yet.
			muEx.printStackTrace();
			theUrl = null;
		}

		// As with EDR queries, the array always has exactly one entry, which may be null.
		URL[] theUrls = {theUrl};
		
		return theUrls;
	}
    
}
