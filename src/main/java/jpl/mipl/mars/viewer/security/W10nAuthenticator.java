package jpl.mipl.mars.viewer.security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Logs in to a W10n site by servlet form login: a plain GET picks up the session cookie, then the
 * user name and password are posted to the security check location.
 */
public class W10nAuthenticator {
	/** Key location used by a server to set and receive cookies */
	public final static String HEADER_NAME = "Cookie";
	/** Default charset to pass to servers. */
	public final static String default_charset = "UTF-8";
	/** Header used by servers when setting cookies */
	public final static String RESPONSE_HEADER_COOKIE = "Set-Cookie";
	/** Header used by the client to pass cookies to servers */
	public final static String REQUEST_HEADER_COOKIE = "Cookie";

	public final static String AUTH_LOCATION = "/j_security_check";

	public final static String AUTH_USERNAME = "j_username";

	public final static String AUTH_PASSWORD = "j_password";

	public final static String HEADER_SESSION_ID = "JSESSIONID";

	public final static String HEADER_LOCATION_ID = "Location";

	public static final String PROTOCOL_HTTPS = "https";
	
	public static final boolean DEFAULT_WRAP_HTTP_CLIENT = true;

	
	public static final boolean USE_FULL_SESSION_ID = false;
	
	/** 
	 * If true, the DefaultHttpClient is wrapped by
	 * SessionUrlApacheAccessor.wrapClient before use.
	 */
	protected static boolean WRAP_HTTP_CLIENT = DEFAULT_WRAP_HTTP_CLIENT;
	
	/**
	 * Returns true and stores the JSESSIONID value in cred when the login POST answers with a
	 * Location header and the first GET set a cookie; otherwise clears cred's session id and
	 * returns false. Request errors propagate, but the connections are shut down first.
	 */
	public boolean authenticate(String urlstr, SessionCredential cred)
			throws Exception {
		String sessionId = null;

		AbstractHttpClient httpclient = new DefaultHttpClient();
		
		
		if (WRAP_HTTP_CLIENT) {
			httpclient = SessionUrlApacheAccessor.wrapClient(httpclient);
		}
		
		String url = null;
		HttpGet httpget = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		
		try {

			/* 0) init
			 * request the url unauthenticated to pick up the cookie header
			 */
			
			url = urlstr;
			System.out.println("====> init: "+url);
			httpget = new HttpGet(url);
			
			response = httpclient.execute(httpget);
			// Only the first Set-Cookie header is kept; the session id is read from it after the
			// login succeeds.
			Header cooHeader = response.getFirstHeader(RESPONSE_HEADER_COOKIE);
			
			entity = response.getEntity();
			// Reading the whole body frees the client's connection for the login POST that
			// follows.
			System.out.println("entity:\n" + EntityUtils.toString(response.getEntity()));

			/* 1) login.
			 * post the credentials to the security check location
			 */

			url = urlstr + AUTH_LOCATION;
			System.out.println("====> auth: "+url);
			HttpPost httppost = new HttpPost(url);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair(AUTH_USERNAME, cred.getUsername()));
			nvps.add(new BasicNameValuePair(AUTH_PASSWORD, cred.getPassword()));

			httppost.setEntity(new UrlEncodedFormEntity(nvps, default_charset));

			response = httpclient.execute(httppost);			
			entity = response.getEntity();
			
			Header locHeader = response.getFirstHeader(HEADER_LOCATION_ID);

			
			
			// a redirect plus the earlier cookie means the login was accepted
			if (locHeader != null && cooHeader != null) {
				HeaderElement[] elements = cooHeader.getElements();
				// If the header holds more than one JSESSIONID element, the last one wins.
				for (int i = 0; i < elements.length; i++) {
					HeaderElement element = elements[i];
					if (element.getName().equals(HEADER_SESSION_ID)) {
						System.out.println("Session header:" + element.getName());
						sessionId = element.getValue();
					}
				}
			}		
			response.getAllHeaders();
			System.out.println("Login form get: " + response.getStatusLine());
			
			
			
			// Frees the login response's connection before the manager is shut down.
			EntityUtils.consume(entity);

		} finally { // release the client's connections
			httpclient.getConnectionManager().shutdown();
		}

		System.out.println("DEBUG:: SessionURLUtil::authenticateSessionHttpClient: ses id found = "+(sessionId != null));
		if (sessionId != null) {
			
			cred.setSessionId(sessionId);
			return true;
		}

		// A failed login also clears any id left in cred from an earlier session.
		cred.setSessionId(null);
		return false;
	}
}
