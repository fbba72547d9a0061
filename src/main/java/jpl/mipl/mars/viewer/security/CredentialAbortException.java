package jpl.mipl.mars.viewer.security;

/**
 * Exception to indicate that the user clicked the 'cancel' button that would normally imply starting over 
 * with a new set of credential information but not rising up to a hard error from the system.
 */
public class CredentialAbortException extends CredentialException {

	private static final long serialVersionUID = -4649584452868968263L;

	public CredentialAbortException(String message) {
		super(message);
	}
}
