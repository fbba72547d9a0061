/*
 * Wraps two child finders that share one root, a plain NSYT PDS finder and an NSYT mosaic PDS
 * finder, under a single finder with its own type identifier. The inherited dispatch base class
 * receives the children from createFinderList. The constructor passes the root to the base class
 * and then reads an optional system property into the missing-directory flag.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytpdscombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsytpds.NsytPdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsytpdsmosaic.NsytMosaicPdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * NSYT uber parent of pds and mosaic children
 */
public class NsytUberPdsW10nImageFileFinder extends AbstractDispatchableImageFileFinder {
    @SuppressWarnings("unused")
    private final String className_ = "NsytUberPdsW10nImageFileFinder";
    
    /**
     * A non-empty value of this property sets the missing-directory flag via Boolean.parseBoolean.
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.nsyt.pds.failonerror";

    public static final String TYPE_IDENTIFIER = "NSYT_UBER_PDS";
    
    protected final String slash = File.separator;
    
    /**
     * Defaults to false and stays false unless the property override sets it.
     */
    protected boolean _missingDirectoryIsError = false;

   
    public NsytUberPdsW10nImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);
        checkOverrides();    
    }

 

	/* (non-Javadoc)
	 * 
	 * @see jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder#createFinderList(java.lang.String)
	 */
	@Override
	protected List<MarsImageFileFinder> createFinderList(String root) throws FileFinderException {
		// Children are added in a fixed order, plain PDS first and mosaic second, and both get the
		// same root.
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
		NsytPdsW10nImageFileFinder pds = new NsytPdsW10nImageFileFinder(root);
		NsytMosaicPdsW10nImageFileFinder mos = new NsytMosaicPdsW10nImageFileFinder(root);
		finderList.add(pds);
		finderList.add(mos);
		return finderList;
	}



	/**
	 * An unset or empty property keeps the current value. Otherwise only a case-insensitive "true"
	 * gives true, so "TRUE" gives true and "yes" or "1" gives false.
	 */
	protected void checkOverrides() {
        String val = System.getProperty(PROPERTY_FAIL_ON_ERROR); 
        if ((val != null) && (!val.equals(""))) {
            boolean bVal = Boolean.parseBoolean(val);
            _missingDirectoryIsError = bVal;
        }
    }
    
    
    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }



}
