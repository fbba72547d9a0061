package jpl.mipl.mars.viewer.finder.preset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The file finder presets, in the order of the configuration file, with
 * the preset to start with and whether the finder dialog opens in its
 * simple (presets only) view.
 *
 * @see FinderPresetRegistryBuilder
 */
public class FinderPresetRegistry {

    protected final Map<String, FileFinderPreset> presets = new LinkedHashMap<String, FileFinderPreset>();
    protected String initialPreset;
    protected boolean simpleView;

    void add (FileFinderPreset preset) {
        presets.put(preset.getId(), preset);
    }

    void setInitialPreset (String id) {
        initialPreset = id;
    }

    void setSimpleView (boolean flag) {
        simpleView = flag;
    }

    public int getSize () {
        return presets.size();
    }

    public boolean isSimpleView () {
        return simpleView;
    }

    /** @return the id of the preset to start with, or null */
    public String getInitialPreset () {
        return initialPreset;
    }

    /** @return the names of the presets, as shown to the user */
    public String[] getPresetNames () {
        List<String> names = new ArrayList<String>();
        for (FileFinderPreset preset : presets.values()) {
            names.add(preset.getName());
        }
        return names.toArray(new String[0]);
    }

    /** @return the preset of the id, or null */
    public FileFinderPreset getPresetInfoById (String id) {
        if (id == null) return null;
        return presets.get(id);
    }

    /** @return the preset of the name, or null */
    public FileFinderPreset getPresetInfoByName (String name) {
        for (FileFinderPreset preset : presets.values()) {
            if (preset.getName().equals(name)) {
                return preset;
            }
        }
        return null;
    }
}
