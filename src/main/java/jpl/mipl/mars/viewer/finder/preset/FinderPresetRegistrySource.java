package jpl.mipl.mars.viewer.finder.preset;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jpl.mipl.mars.viewer.api.Configuration;
import jpl.mipl.mars.viewer.api.Constants;

/**
 * Opens the preset configuration: the file named by the system property
 * finder.preset.config when set, else finderpreset.xml shipped beside this class.
 */
public class FinderPresetRegistrySource {

    /** @return the configuration stream, or null when it can't be opened */
    public InputStream getInputStream () {
        String path = System.getProperty(Configuration.FINDER_PRESET_CONFIG_PROPERTY);
        if (path != null && !path.isEmpty()) {
            try {
                return new FileInputStream(path);
            } catch (IOException ioEx) {
                System.err.println("Could not read finder preset configuration '" + path + "': " + ioEx.getMessage());
                return null;
            }
        }
        return FinderPresetRegistrySource.class.getResourceAsStream(Constants.DEFAULT_PRESET_CONFIG_FILE);
    }
}
