package jpl.mipl.mars.viewer.image.desc;

/**
 * This class contains the ImageDescription single instance
 *
 */
public class ImageDescriptionsSingleton {

	private static ImageDescriptionLoader _loader;
	private static ImageDescriptions _instance;
	private static Object mutex = new Object();
	
	/**
	 * 
	 * @return a single instance of 
	 * 			ImageDescriptions
	 */
	public static ImageDescriptions getInstance() {
		if(_instance == null) {
			synchronized(mutex) {
				if(_instance == null) {
					try {
						_loader = new ImageDescriptionLoader();
						_instance = _loader.getImageDescriptions();
					} catch (Exception ex) {
						System.err.println("Error occured while loading image configuration: " + ex.getMessage());
						ex.printStackTrace();
					}
				}
			}
		}
		
		return _instance;
		
	}//end getInstance
	
}
