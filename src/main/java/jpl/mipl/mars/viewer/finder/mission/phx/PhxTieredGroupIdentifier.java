/*
 * Looks up an image file's group id by trying up to three identifier back-ends in a fixed order:
 * an id-file lookup, then a database lookup, then label data, stopping at the first non-null
 * answer. Each back-end is built once when the object is constructed, all sharing the same finder;
 * one whose construction throws stays null and is skipped on every lookup. A
 * GroupIdentifierException from any back-end that is tried propagates at once instead of falling
 * through to the next. The main method runs one lookup for a path given on the command line.
 */
package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;

/**
 * Support both file- and db-based lookups at the same time so the most 
 * appropriate source is used at any given moment.  This will fall back to
 * the label data when the other sources don't answer.<br />
 * Enable Debug print-outs by setting the system property:<br />
 * <code>phx.group.id.debug=true</code>
 */
public class PhxTieredGroupIdentifier implements GroupIdentifier {
        
    GroupIdentifier target;
    
    MarsImageFileFinder finder;
    
    /**
     * First tier consulted by getGroupId; null when its constructor threw.
     */
    GroupIdentifier fileTarget;

    GroupIdentifier dbTarget;
    
    GroupIdentifier labelTarget;
    
    /** Turn on debugging print outs with this property: <code>phx.group.id.debug=true</code> */
    public static String DEBUG_PROPERTY = "phx.group.id.debug";
    
    /** true if debug messages should be printed to stderr. */
    boolean print_debug_messages = false;

    public PhxTieredGroupIdentifier(MarsImageFileFinder finder) {
        this.finder = finder;
        init();
    }
        
    /**
     * Any value of the debug property, not only "true", turns printing on, because only its
     * presence is checked.
     */
    protected void init() {
        loadFileImplementation();
        loadDbImplementation();
        loadLabelImplementation();
        if (System.getProperty(DEBUG_PROPERTY) != null) {
            print_debug_messages = true;
        }
    }
    
    protected void loadDbImplementation() {
        try {
            PhxDBGroupIdentifier dbImpl = new PhxDBGroupIdentifier(finder);
            dbTarget = dbImpl;
        } catch (Exception ex) {
            // Leaving the field null is what makes getGroupId skip the database tier.
            dbTarget = null;
        }
    }
    
    protected void loadFileImplementation() {
        try {
            PhxIdFileGroupIdentifier fileImpl = new PhxIdFileGroupIdentifier(finder);
            fileTarget = fileImpl;
        } catch (Exception ex) {
            fileTarget = null;
        }
    }
    
    /**
     * Unlike the other two loaders, a failure here leaves labelTarget at its default null without
     * assigning it.
     */
    protected void loadLabelImplementation() {
        try {
            PhxLabelGroupIdentifier labelImpl = new PhxLabelGroupIdentifier(finder);
            labelTarget = labelImpl;
        } catch (Exception e) {
        }
    }

    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.util.GroupIdentifier#getGroupId(java.lang.String)
     */
    public String getGroupId(String file) throws GroupIdentifierException {
        // Because groupId starts null, the first tier always runs if it exists; each later tier
        // runs only while every earlier one has returned null.
        String groupId = null;
        if (groupId == null && fileTarget != null) {
            try {
                groupId = fileTarget.getGroupId(file);
                printDebugMessage("File", file, groupId);
            } catch (GroupIdentifierException giEx) {
                // Rethrowing ends the whole lookup, so a tier that fails with an exception never
                // falls back to the later tiers.
                throw giEx;
            }
        }
        if (groupId == null && dbTarget != null) {
            try {
                groupId = dbTarget.getGroupId(file);
                printDebugMessage("Database", file, groupId);
            } catch (GroupIdentifierException giEx) {
                throw giEx;
            }
        }
        if (groupId == null && labelTarget != null) {
            try {
                groupId = labelTarget.getGroupId(file);
                printDebugMessage("Label", file, groupId);
            }catch (GroupIdentifierException giEx) {
                throw giEx;
            }
        }
        // Null when no back-end could be constructed or every tried back-end returned null.
        return groupId;
    }
    
    /**
     * print out message about group id.<br>
     * if groupId is null, nothing will be printed.
     * @param source
     * @param key
     * @param groupId
     */
    protected void printDebugMessage(String source, String key, String groupId) {
        if (! print_debug_messages) {
            return;
        }
        // Null results are skipped, so with debugging on only the tier that actually supplied the
        // id is reported.
        if (groupId == null) {
            return;
        }
        System.err.print("DEBUG::PhxGroupId> PHX Group Id from " + source);
        System.err.print(" for " + key);
        System.err.println(" was " + groupId);
    }
    
    public static void main(String[] args) {
        // Expects one argument, a path to an image file; with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        String filename = args[0];
        File file = new File(filename);
        file.canRead();
        MarsImageFileFinder finder = null;
        try {
            // The finder is rooted at the file's parent directory; for a bare file name getParent
            // returns null.
            finder = new PhxFlatImageFileFinder(file.getParent());
        } catch (FileFinderException ffEx) {
            ffEx.printStackTrace();
            System.exit(1);
        }
        GroupIdentifier identifier = null;
        try {
            identifier = new PhxTieredGroupIdentifier(finder);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        String groupId = null;
        try {
            groupId = identifier.getGroupId(file.getAbsolutePath());
        } catch (GroupIdentifierException giEx) {
            giEx.printStackTrace();
            System.exit(1);
        }
        // Prints "Group Id = null" when no tier produced an id.
        System.out.println("Group Id = " + groupId);
    }

}
