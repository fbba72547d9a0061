/*
 * Checked exception type that carries a message, a wrapped cause, or both, handing each straight
 * to Exception.
 */
package jpl.mipl.mars.viewer.finder.util;

public class GroupIdentifierException extends Exception {

	public GroupIdentifierException(String message) {
		super(message);
	}

	public GroupIdentifierException(String message, Throwable cause) {
		super(message, cause);
	}

	public GroupIdentifierException(Throwable cause) {
		super(cause);
	}

}
