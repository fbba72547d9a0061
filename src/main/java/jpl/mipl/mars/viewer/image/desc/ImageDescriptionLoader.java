/*
 * Lazily loads the image-description configuration once and caches the result. The first
 * getImageDescriptions call runs load, which takes a stream from the constructor file, then the
 * miv.image.description.config system property, then a classpath resource, and parses it with
 * ImageDescriptionBuilder. Failures go to standard error and leave the result null; either way the
 * loader is marked loaded, so later calls return the cached value, null included.
 */
package jpl.mipl.mars.viewer.image.desc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageDescriptionLoader {
	
	protected File _fileToLoad = null;
	protected boolean _loaded = false;
	protected ImageDescriptions _info = null;
	
	
	/**
	 * With no file given, loading starts at the system property.
	 */
	public ImageDescriptionLoader(){
		this(null);
	}

	public ImageDescriptionLoader(File file){
		_fileToLoad = file;
	}
	
	/**
	 * Returns null when no source could be opened or parsing failed.
	 */
	public ImageDescriptions getImageDescriptions(){
		if(!_loaded){
			load();
		}
		
		return _info;
	}

	protected void load(){
		
		InputStream is = loadConfigurationStream();
		if(is == null){
			System.err.println("Warning - All attempts to load description configuration failed. None will be loaded.");
		} else {
			// Load the config
			ImageDescriptionBuilder builder = ImageDescriptionBuilder.builder();
			try {
				builder.build(is);
				_info = builder.getImageDescriptions();
			} catch(Exception ex){
				// All bets are off, print a warning
				System.err.println("Warning - Error occurred while loading configuration file.  Using default behavior.");
				System.err.println("Error message: " + ex.getMessage());
				// Nullify
				_info = null;
			}
		}
		
		// Set even after a failure, so a bad configuration is not read again on later calls.
		_loaded = true;
		
	}
	
	/**
	 * Returns the first stream that opens: a missing constructor file falls through to the
	 * property, a missing property file to the classpath resource, and null results only if that
	 * resource is also absent.
	 */
	protected InputStream loadConfigurationStream(){
		InputStream is = null;
		// Try to load from file
		if(_fileToLoad != null){
			try { is = new FileInputStream(_fileToLoad); } catch(IOException ioEx) {
				// Print message
				System.err.println("Warning - could not load config file \"" + _fileToLoad.getAbsolutePath() + "\". Checking system " +
						"property value.");
			}
		}
		
		// Try to load via system property (-D) as a file
		if(is == null){
			String configPath = System.getProperty("miv.image.description.config");
			if(configPath != null){
				File configFile = new File(configPath);
				try { is = new FileInputStream(configFile); } catch(FileNotFoundException fnfEx){
					System.err.println("Warning - could not locate config file \"" + configFile.getAbsolutePath() + "\". Using default.");
					is = null;
				}
			}
		}
		
		// All else failed - load the classpath default.
		if(is == null){
			is = ImageDescriptionLoader.class.getResourceAsStream("/jpl/mipl/mars/viewer/image/desc/image_descriptions.xml");
		}
		
		
		
		return is;
		
	}
}
