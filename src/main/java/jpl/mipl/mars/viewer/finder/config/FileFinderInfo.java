package jpl.mipl.mars.viewer.finder.config;

/**
 * One entry of the file finder registry: a finder type, the class that
 * implements it (created with its root as only argument), and what the
 * finder dialog shows and asks for it.
 */
public class FileFinderInfo {

    protected String type;
    protected String finderClass;
    protected String description;
    protected String rootHint;
    protected boolean local;
    protected boolean secure;

    public FileFinderInfo (String type, String finderClass, String description, String rootHint,
                           boolean local, boolean secure) {
        this.type = type;
        this.finderClass = finderClass;
        this.description = description;
        this.rootHint = rootHint;
        this.local = local;
        this.secure = secure;
    }

    /** @return the finder type name, e.g. MSL_FLAT */
    public String getName () { return type; }

    /** @return the fully qualified name of the finder class */
    public String getFileFinderClass () { return finderClass; }

    public String getDescription () { return description; }

    /** @return what the root should look like, shown beside the root field */
    public String getRootHint () { return rootHint; }

    /** @return true when the root is a local directory, false for a URL */
    public boolean isLocal () { return local; }

    /** @return true when the finder's server asks for a sign-in */
    public boolean isSecure () { return secure; }
}
