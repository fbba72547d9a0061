package jpl.mipl.mars.viewer.finder.mission.mslcombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.msl.MslOdsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmOdsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicOdsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * Provides capability to find MSL images from ODS (Operational Data Store).
 * Logically combines MSL, MMM and MSL mosaics. In other words, any files
 * that match {@link <a href='MslOdsImageFileFinder.html'>MslOdsImageFileFinder</a>},
 * {@link <a href='MmmOdsImageFileFinder.html'>MmmOdsImageFileFinder</a>} or
 * {@link <a href='MslMosaicOdsImageFileFinder.html'>MslMosaicOdsImageFileFinder</a>} are brought together.
 * <p>
 * The dispatching capability as result of extension from 
 * {@link jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder} 
 * is leveraged by assigning the root directory to each of them.
 */
public class MslUberOdsImageFileFinder extends AbstractDispatchableImageFileFinder {

    private final String className_ = "MslUberOdsImageFileFinder";
    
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
    public static final String TYPE_IDENTIFIER = "MSL_UBER_ODS";
    
    protected final String slash = File.separator;
    
    protected boolean _missingDirectoryIsError = false;
    
    
    /**
     * Construct a file finder using the given path as the root directory.
     * 
     * @param newRoot The root path in which to search for files
     * of interest.
     */
    public MslUberOdsImageFileFinder(String newRoot) throws FileFinderException {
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
     * @throws FileFinderException triggered from underlying file finders
     */
    @Override
    protected List<MarsImageFileFinder> createFinderList(String root) 
                                        throws FileFinderException {
        List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();

        MslOdsImageFileFinder ods = new MslOdsImageFileFinder(root);
        
        MmmOdsImageFileFinder mmm = new MmmOdsImageFileFinder(root);
        
        MslMosaicOdsImageFileFinder mos = new MslMosaicOdsImageFileFinder(root);
        mos.setMissingDirectoryError(false);
        
        finderList.add(ods);
        finderList.add(mmm);
        finderList.add(mos);
        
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
