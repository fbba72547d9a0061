package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * Provides capability to find MSL images from ODS (Operational Data Store).
 * Logically combines MMM v1.x.x and 2.x.x.W10n. In other words, any files
 * that match {@link <a href='MmmV1OdsW10nImageFileFinder.html'>MmmV1OdsW10nImageFileFinder</a>} or 
 * {@link <a href='MmmV2OdsW10nImageFileFinder.html'>MmmV2OdsW10nImageFileFinder</a>} are brought together.
 * <p>
 * The dispatching capability as result of extension from 
 * {@link jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder} 
 * is leveraged by assigning the root directory to both.
 */
public class MmmOdsW10nImageFileFinder extends AbstractDispatchableImageFileFinder {

    private final String className_ = "MmmOdsW10nImageFileFinder";
    
    /**
     * A system property which indicates whether a failure to access
     * the "products" ODS subdirectory should be treated as a fatal error.
     * The property can have values of true or false.
     * It is parsed via {@link java.lang.Boolean.parseBoolean}.  
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";

    /**
     * Unique identifier for this type of finder.
     */
    public static final String TYPE_IDENTIFIER = "MSL_MMM_ODS_W10N";
    
    protected final String slash = File.separator;
    
    protected boolean _missingDirectoryIsError = false;
    
    
    /**
     * Construct a file finder using the given path as the root directory.
     * 
     * @param newRoot The root path in which to search for files
     * of interest.
     */
    public MmmOdsW10nImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);
        
        checkOverrides();
        
    }

    /**
     * Provides a list of finders to be dispatched to.
     * The results will be accumulated accordingly. 
     * 
     * @param root Root for searches.
     * 
     * @return List of finders for identifiers.
     * 
     * @throws FileFinderException triggered from underlying file finder for MMM
     */
    @Override
    protected List<MarsImageFileFinder> createFinderList(String root) 
                                        throws FileFinderException {
        List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();

        MmmV1OdsW10nImageFileFinder v1 = new MmmV1OdsW10nImageFileFinder(root);
        
        MmmV2OdsW10nImageFileFinder v2 = new MmmV2OdsW10nImageFileFinder(root);
        
        finderList.add(v1);
        finderList.add(v2);
        
        return finderList;
    }
    
    /**
     * Check for any property or environment settings that will modify
     * default behaviors.
     */
    protected void checkOverrides() {
        String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        if((val != null) && !val.equals("")) {
            boolean bVal = Boolean.parseBoolean(val);
            _missingDirectoryIsError = bVal;
        }
    }

    /**
     * Retrieve a unique identifier for this type of finder.
     * 
     * @return String containing the type identifier.
     */
    @Override public String getType() {
        return TYPE_IDENTIFIER;
    }

}
