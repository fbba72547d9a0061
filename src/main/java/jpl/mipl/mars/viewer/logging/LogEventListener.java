package jpl.mipl.mars.viewer.logging;

/**
 * <p>Notified by a MessageConsole each time a message is logged.</p>
 */
public interface LogEventListener {

	/** A message was written to the log. */
	public void logEventOccured();
}
