package jpl.mipl.mars.viewer.security;

/**
 * Obtains a credential for a site, e.g. by asking the user and logging in.
 */
public interface CredentialReader {

	/**
	 * @param location site root to log in to
	 * @return the credential, or null when none could be obtained
	 * @throws CredentialException (or CredentialAbortException) on a hard error or abort
	 */
	public SessionCredential getCredential(String location) throws CredentialException;

	/**
	 * As {@link #getCredential(String)}, with the user name and password to start from
	 * (either may be null).
	 */
	public SessionCredential getCredential(String location, String username, String password) throws CredentialException;
}
