package jpl.mipl.mars.viewer.security;

/**
 * Logs a user in to a site and tells whether a response shows that the
 * session has to be authenticated again.
 */
public interface Authenticator {

	/**
	 * @return the session credential, or null when the login was refused
	 */
	public SessionCredential authenticate(String location, String user, String pass) throws CredentialException;

	/**
	 * @param responseObject the response of an access made with the credential
	 */
	public boolean isAuthenticationRequired(SessionCredential credential, Object responseObject) throws CredentialException;
}
