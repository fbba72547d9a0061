/*
 * Shares one ImageConfiguration across the process, built on the first call by a loader created
 * without a file. The method is synchronized, so concurrent first calls trigger only one load.
 */
package jpl.mipl.mars.viewer.image.config;

public class ImageConfigurationSingleton {
	private static ImageConfigurationLoader _loader;
	private static ImageConfiguration _instance;
	
	private static boolean _inited = false;
	
	public synchronized static ImageConfiguration getConfiguration() {
		if (!_inited) {
			// This flag is set before loading, so a failed attempt is never repeated and _instance
			// stays null.
			_inited = true;
			
			try {					
				_loader = new ImageConfigurationLoader();
				_instance = _loader.getImageConfiguration();
			} catch (Exception ex) {
				System.err.println("Error occured while loading image configuration: " + ex.getMessage());
				ex.printStackTrace();
			
			}
		}
		
		return(_instance);
	}
}
