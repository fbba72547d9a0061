package jpl.mipl.mars.viewer.security;

/**
 * Holds the credential currently in use by the application; remote
 * accesses (SessionURL) use it when none is given to them.
 */
public class CredentialManager {

	protected static CredentialManager manager = new CredentialManager();

	protected SessionCredential credential;

	public static CredentialManager getManager() {
		return manager;
	}

	public synchronized SessionCredential getCredential() {
		return credential;
	}

	public synchronized void setCredential(SessionCredential credential) {
		this.credential = credential;
	}
}
