/*
 * Builds w10n search URLs for MSL image products. A base service URL is first normalized to end in
 * a search path. A boolean query over product paths is then assembled, Base64-encoded and appended
 * as the query parameter, together with JSON output and paging values. Each query method returns a
 * one-element array whose entry is null when the final URL cannot be built.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>
 * 	A w10n search service that builds search query URLs for given MSL product query constraints.
 * </p>
 */
public class MslW10nSessionSearchService extends W10nServiceBase implements MslW10nService {

	public final static String PATH_SEARCH="search";
	public final static String PATH_SEARCH_SLASH="search/";

	protected URL url;
	
	protected final static String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
	protected final static String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";
	
	protected DateFormat dateFormatA;
	protected DateFormat dateFormatB;
	
	protected static boolean printDebug = false;
	
	public MslW10nSessionSearchService(final URL url) {
	    
	}

	
	protected URL createSearchLocation(URL location)
	{
		URL srchUrl=null;
		
		if (location == null) {
			return null;
		}
		
		try {
			String urlstr = location.toString();
			if (urlstr.endsWith(PATH_SEARCH) || urlstr.endsWith(PATH_SEARCH_SLASH)) {
				srchUrl = location;
			} else {
				// we need to append a search location. 
				if (urlstr.endsWith("/")) {
					srchUrl = new URL(location + PATH_SEARCH_SLASH);
				} else {
					srchUrl = new URL(location +"/"+PATH_SEARCH_SLASH);
				}
			}
		} catch (Exception ex){
			srchUrl = location;
		}
		
		return srchUrl;
	}
	
	
	/**
	 * Runs the base setup first, then creates both formatters. Pattern A separates date and time
	 * with a space, while pattern B uses a literal T.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		dateFormatA = new  SimpleDateFormat(dateFormatStrA);
		dateFormatB = new  SimpleDateFormat(dateFormatStrB);		
	}

	/**
	 * Expects exactly one argument, which is parsed as a URL and passed to queryFiles; each
	 * resulting resource is printed on its own line. A wrong argument count or any exception exits
	 * with status 2.
	 */
	protected static void main(String[] args) {
		
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try {
			URL url = new URL(args[0]);
			MslW10nSessionSearchService test = new MslW10nSessionSearchService(null); 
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

		url = createSearchLocation(url);

		URL theUrl = null;

		String urlPrefix = url.toExternalForm();
		String pathPrefix = "path:/*sol/" + sol + "/opgs/edr/";
		String pathSuffix = "/*IMG";
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append("w10n.type:fs.dir AND type:leaf");
		queryBuffer.append(" AND (");   
		for(int i=0; i<instruments.length; i++) {
			queryBuffer.append(pathPrefix).append(instruments[i]).append(pathSuffix);
			if (i < instruments.length -1) {
			    queryBuffer.append(" OR ");
			}
		}
		queryBuffer.append(" ) ");
		String queryString = queryBuffer.toString();
		if (printDebug) {
			System.out.println("DEBUG::getEdrQueryUrls:: query = " + queryString.toString());
		}
		String base64Query = Base64.encodeBase64URLSafeString(queryString.getBytes());
		byte[] bites = Base64.encodeBase64(queryString.getBytes(), false, true);
		bites = Base64.encodeBase64(queryString.getBytes());
		// Uses standard padded Base64, then percent-encodes +, / and = so the value survives as a
		// URL query parameter.
		base64Query = new String(bites).replace("+", "%2B").replace("/", "%2F").replace("=", "%3D");
		// Results are requested as JSON starting at offset 0, with at most 500 per request.
		int maxLimit=500;
		String urlQueryString = "?output=json&start=0"+"&limit="+maxLimit+"&query="+base64Query;
		String theUrlStr = urlPrefix + urlQueryString;

		try {
			theUrl = new URL(theUrlStr);
		} catch (MalformedURLException muEx) {
			muEx.printStackTrace();
			theUrl = null;
		}
		// The array always holds exactly one entry, which is null if the URL was malformed.
		URL[] theUrls = {theUrl};
		return theUrls;

	}

	/**
	 * Matches IMG leaves under both the edr and rdr directories of a single instrument for the
	 * sol, joined with OR, with a limit of 5000. Unlike the EDR query, this one uses URL-safe
	 * Base64 without padding, so no percent-encoding step follows. Both url and fileUrl must be
	 * non-null, since toExternalForm is called on each.
	 */
	@Override
	public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument,
			String pattern) {

		url = createSearchLocation(url);

		URL theUrl = null;

		String urlPrefix = url.toExternalForm();
		String edrUrlStr = fileUrl.toExternalForm();
		String edrPathPrefix = "path:/*sol/" + sol + "/opgs/edr/" + instrument;
		String rdrPathPrefix = "path:/*sol/" + sol + "/opgs/rdr/"+instrument;
		String pathSuffix = "/*IMG";
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append("w10n.type:fs.dir AND type:leaf");
		queryBuffer.append(" AND (");
		String[] prefixes = new String[] { edrPathPrefix, rdrPathPrefix };
		for(int i=0; i<prefixes.length; i++) {
			String pref = prefixes[i];
			queryBuffer.append(pref).append(pathSuffix);
			if (i < prefixes.length -1) {
			    queryBuffer.append(" OR ");
			}
		}
		queryBuffer.append(")");
		String queryString = queryBuffer.toString();
		String base64Query = Base64.encodeBase64URLSafeString(queryString.getBytes());

		int maxLimit=5000;
		String urlQueryString = "?output=json&start=0"+"&limit="+maxLimit+"&query="+base64Query;
		String theUrlStr = urlPrefix + urlQueryString;

		try {
			theUrl = new URL(theUrlStr);
		} catch (MalformedURLException muEx) {
			muEx.printStackTrace();
			theUrl = null;
		}
		URL[] theUrls = {theUrl};
		return theUrls;
	}
}
