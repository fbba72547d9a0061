package jpl.mipl.mars.viewer.security;

import java.io.IOException;

/**
 * Opens a URL with a session credential, and gives the authenticator
 * that logs in to the sites it reads.
 */
public interface SessionUrlAccessor {

	public SessionUrlResult open(String urlstr, SessionCredential credential, String charset) throws IOException;

	/**
	 * @param attemptAutoReauthentication when true, a timed-out session is renewed and the access repeated
	 */
	public SessionUrlResult open(String urlstr, SessionCredential credential, String charset,
			boolean attemptAutoReauthentication) throws IOException;

	public Authenticator getAuthenticator();
}
