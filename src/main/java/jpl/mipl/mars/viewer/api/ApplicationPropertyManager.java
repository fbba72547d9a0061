package jpl.mipl.mars.viewer.api;

/**
 * Holds the application's PropertyManager (its model) so that objects
 * created deep inside the application can read its settings at construct time.
 */
public class ApplicationPropertyManager {

	private static PropertyManager _manager = null;

	private ApplicationPropertyManager() {}

	public static synchronized void set(PropertyManager manager)
	{
		_manager = manager;
	}

	/**
	 * @return the registered manager, or null if none was set
	 */
	public static synchronized PropertyManager get()
	{
		return _manager;
	}
}
