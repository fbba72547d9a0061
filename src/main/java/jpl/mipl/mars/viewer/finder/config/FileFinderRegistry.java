package jpl.mipl.mars.viewer.finder.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file finder types that can be chosen, in the order of the
 * configuration file.
 *
 * @see FileFinderRegistryBuilder
 */
public class FileFinderRegistry {

    protected final Map<String, FileFinderInfo> infos = new LinkedHashMap<String, FileFinderInfo>();

    void add (FileFinderInfo info) {
        infos.put(info.getName(), info);
    }

    /** @return the entry of the type, or null for an unknown type */
    public FileFinderInfo getFileFinderInfo (String type) {
        if (type == null) return null;
        return infos.get(type);
    }

    /** @return the finder types */
    public String[] getFileFinderNames () {
        return infos.keySet().toArray(new String[0]);
    }
}
