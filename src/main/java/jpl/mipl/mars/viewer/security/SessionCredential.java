package jpl.mipl.mars.viewer.security;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * The credential of a user's session at a remote site: the user name and
 * password entered, the site (location) they were given for, and what the
 * site's login handed back - the session ID and the cookies shared with it.
 */
public class SessionCredential {

	protected String username;
	protected String password;
	protected String location;
	protected String sessionId;
	protected List<Cookie> sharedCookies;

	public SessionCredential(String username, String password, String location) {
		this.username = username;
		this.password = password;
		this.location = location;
	}

	public String getUsername() { return username; }

	public String getPassword() { return password; }

	/** @return the site root the credential was obtained for */
	public String getLocation() { return location; }

	public String getSessionId() { return sessionId; }

	public void setSessionId(String sessionId) { this.sessionId = sessionId; }

	public List<Cookie> getSharedCookies() { return sharedCookies; }

	public void setSharedCookies(List<Cookie> cookies) { this.sharedCookies = cookies; }

	/**
	 * @return true when a login has set a session on this credential
	 */
	public boolean isSet() {
		return username != null && sessionId != null;
	}
}
