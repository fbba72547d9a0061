package jpl.mipl.mars.viewer.finder.mission.mercombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mer.MerFlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicFlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * This is the class which is responsible for finding MER flat type FILES
 * described by the Mars Image Viewer application.  It dispatches to a
 * MER flat image finder and a MER mosaic flat image finder.
 */
public class MerUberFlatImageFileFinder
             extends AbstractDispatchableImageFileFinder
{
    private final String className_ = "MerUberFlatImageFileFinder";
    
    /**
     * The system properties which can be used to override whether missing directories during search should be reported as an error
     * or allowed to pass as a warning.  It can be overridden by setting it to "true" or "false"
     * in the system properties. The default is "false".
     * 
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mer.flat.failonerror"; //$NON-NLS-1$

    public final static String TYPE_IDENTIFIER = "MER_UBER_FLAT";
    
    protected final String slash = File.separator;
    
    protected boolean _missingDirectoryIsError = false;
    
    /**
     * Constructor.
     * Also initialises the location of the root directory.
     * @param newRoot a newly provided root directory.
     * 
     * @throws FileFinderException
     * if the base class complains.
     */
    public MerUberFlatImageFileFinder(String newRoot) throws FileFinderException {
        
        super(newRoot);
        checkOverrides();
    }

    protected List<MarsImageFileFinder> createFinderList(String root) throws FileFinderException {
        List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
        MerFlatImageFileFinder img  = new MerFlatImageFileFinder(root);
        MerMosaicFlatImageFileFinder mos = new MerMosaicFlatImageFileFinder(root);
        finderList.add(img);
        finderList.add(mos);
        return finderList;
    }
    
    //  ////////////////////////////////////////////////////////////////////
    //      PROTECTED METHODS
    //  ////////////////////////////////////////////////////////////////////
	    
    /**
     * Checks whether any system properties have been provided which override the defaults.
     */
    protected void checkOverrides()
    {
        // Should missing directories raise an error or not?
        String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        if (val != null && !val.equals("")) { //$NON-NLS-1$
	        boolean bVal = Boolean.parseBoolean(val);
	        _missingDirectoryIsError = bVal;
        }
    }

    /**
     * Return the human-readable identifier for this image finder.
     *
     * @return A human-readable String identifier for this instance.
     */
	public String getType() {
        return TYPE_IDENTIFIER;
    }


}
