package jpl.mipl.mars.viewer.xten.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** Source class which knows where to find help extension configuration files.
 * First it tries to get a java system property. If none is found, it uses
 * the default file in its local directory. 
 * 
 * <p> Description: Source class which knows where to find help extension 
 * configuration files. First it tries to get a java system property. 
 * If none is found, it uses the default file in its local directory. </p>
 *
 */
public class HelpExtensionRegistrySource {

	/** Get an input stream from a known config file location. */
	public InputStream getInputStream() {
		InputStream is = null;
		
		// Look for config path property
		String configPath = null;
		configPath = System.getProperty(PROPERTY_HELP_EXTENSION_CONFIG_PATH);
		if (configPath != null) {
			File configFile = new File(configPath);
			try {
				is = new FileInputStream(configFile);
			}
			catch (FileNotFoundException fnfEx) {
				System.err.println("Warning - could not locate help extension config file \"" +
						configFile.getAbsolutePath() + "\". Using default.");
				is = null;
			}
		}
		
		// If nothing passed in, use local directory
		if (is == null) {
			is = HelpExtensionRegistrySource.class.
					getResourceAsStream(DEFAULT_CONFIG_FILE);
		}
		
		return is;
	}
	
	public static final String PROPERTY_HELP_EXTENSION_CONFIG_PATH = 
		"help.extension.config";
	
	/* Stay in same directory as this class is */
	public static final String DEFAULT_CONFIG_FILE = 
		"/jpl/mipl/mars/viewer/xten/help/helpextensions.xml";
}
