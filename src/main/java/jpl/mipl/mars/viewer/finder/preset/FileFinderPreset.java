package jpl.mipl.mars.viewer.finder.preset;

/**
 * A named pair of file finder type and location that the finder dialog
 * offers ready-made.
 */
public class FileFinderPreset {

    protected String id;
    protected String name;
    protected String description;
    protected String finderType;
    protected String finderLocation;

    public FileFinderPreset (String id, String name, String description, String finderType, String finderLocation) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.finderType = finderType;
        this.finderLocation = finderLocation;
    }

    public String getId () { return id; }
    public String getName () { return name; }
    public String getDescription () { return description; }

    /** @return the file finder type, as named in the finder registry */
    public String getFinderType () { return finderType; }

    /** @return the finder root: a directory or a URL */
    public String getFinderLocation () { return finderLocation; }
}
