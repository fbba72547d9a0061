/*
 * Loads an image configuration once and caches it, picking the input stream by falling back in
 * turn through the constructor's file, the path in the "miv.image.config" system property, and a
 * configuration bundled on the classpath. The first call to getImageConfiguration runs load, which
 * parses the stream with ImageConfigurationBuilder. Load marks itself done even after a failure,
 * so later calls return the cached result, possibly null, without trying again.
 */
package jpl.mipl.mars.viewer.image.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageConfigurationLoader {

	protected File _fileToLoad = null;
	protected boolean _loaded = false;
	protected ImageConfiguration _info = null;
	
	public ImageConfigurationLoader() {
		this(null);
	}
	
	public ImageConfigurationLoader(File file) {
		super();
		
		_fileToLoad = file;
	}

	public ImageConfiguration getImageConfiguration() {
		// Because load sets _loaded on every path, a failed load is never retried and null keeps
		// being returned.
		if (!_loaded) {
			load();
		}
		
		return(_info);
	}
	
	protected void load() {
		InputStream is = loadConfigurationStream();
		
		if (is != null) {
			
			ImageConfigurationBuilder builder = ImageConfigurationBuilder.builder();
			try {
				builder.build(is);
				_info = builder.getImageInfo();
			} catch (Exception ex) {
				System.err.println("Warning - Error occurred while loading configuration file.  Using default behavior.");
				System.err.println("Error message: " + ex.getMessage());
				// A parse failure leaves the configuration null, which callers take to mean
				// default behavior.
				_info = null;
			}
						
		} else {
			System.err.println("Warning - All attempts to load image configuration failed. None will be loaded.");
		}
		
		_loaded = true;
	}
	
	protected InputStream loadConfigurationStream() {
		
		InputStream is = null;
		
		// if created with imbedded File object, use it.
		if (_fileToLoad != null) {

			try {
				is = new FileInputStream(_fileToLoad);
			} catch (IOException ioEx) {
				System.err.println("Warning - could not load config file \"" + _fileToLoad.getAbsolutePath() + "\". Checking system property value.");
				// try other means below.
			}
		}
		
		// try system property
		if (is == null) {
					
			// This property is read only when no file was given or the given file could not be
			// opened.
			String configPath = System.getProperty("miv.image.config");
	
			if (configPath != null) {
				File configFile = new File(configPath);
	
				try {
					
					is = new FileInputStream(configFile);
				} catch (FileNotFoundException fnfEx) {
					System.err.println("Warning - could not locate config file \"" + configFile.getAbsolutePath() + "\". Using default.");
					is = null; // try local config, via resource
				}
	
			}
		}
		
		// getResourceAsStream returns null if the bundled resource is absent, and load then
		// reports that every attempt failed.
		if (is == null) {
			// fall back to the configuration bundled as a classpath resource
			is = ImageConfigurationLoader.class.getResourceAsStream("/jpl/mipl/mars/viewer/image/config/image_config.xml");
		}
		
		return(is);
	}
	
}
