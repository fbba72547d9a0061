package jpl.mipl.mars.viewer.security;

import java.net.MalformedURLException;
import java.net.URL;

import jpl.mipl.mars.viewer.finder.config.AuthenticatorInfo;

public class SessionUrlUtil {

	/**
	 * This just does a quick cred/url check. 
	 * Only need username, password, and url.
	 * 
	 * @param rootURL
	 * @param username
	 * @param password
	 * @return the authenticated credential, or null if the url is malformed
	 *         or authentication failed.
	 */
	public static SessionCredential testCredentials(String rootURL,
			String username, String password) {

		String authLocation = rootURL;
		AuthenticatorInfo authInfo = null;
		URL url = null;
		SessionCredential credential = null;

		try { // if you cant make a URL, just return null
			url = new URL(authLocation);
		} catch (MalformedURLException muEx) {
			return null;
		}
		
		try {
			
			SessionURL sesUrl = new SessionURL(rootURL);
			credential = sesUrl.authenticateSession(username, password);
			
		} catch (Exception ex) {
			credential = null;
		}
		
		return credential;
	}
}
