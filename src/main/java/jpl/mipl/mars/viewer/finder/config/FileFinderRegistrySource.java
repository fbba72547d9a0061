package jpl.mipl.mars.viewer.finder.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jpl.mipl.mars.viewer.api.Configuration;
import jpl.mipl.mars.viewer.api.Constants;

/**
 * Opens the file finder configuration: the file named by the system property
 * file.finder.config when set, else filefinder.xml shipped beside this class.
 */
public class FileFinderRegistrySource {

    /** @return the configuration stream, or null when it can't be opened */
    public InputStream getInputStream () {
        String path = System.getProperty(Configuration.FILE_FINDER_CONFIG_PROPERTY);
        if (path != null && !path.isEmpty()) {
            try {
                return new FileInputStream(path);
            } catch (IOException ioEx) {
                System.err.println("Could not read file finder configuration '" + path + "': " + ioEx.getMessage());
                return null;
            }
        }
        return FileFinderRegistrySource.class.getResourceAsStream(Constants.DEFAULT_FINDER_CONFIG_FILE);
    }
}
