package jpl.mipl.mars.viewer.security;

/**
 * Exception to indicate problems during the creation of a credential - either the attempt to set up
 * credentials have aborted or failed.
 */
public class CredentialException extends Exception {

	private static final long serialVersionUID = -4649584452868968263L;

	public CredentialException(String message) {
		super(message);
	}
}
