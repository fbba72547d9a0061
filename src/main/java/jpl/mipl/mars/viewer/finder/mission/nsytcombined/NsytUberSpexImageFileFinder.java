/*
 * Groups the NSYT SPEX single-camera finder and the NSYT mosaic SPEX finder under a dispatching
 * base class, which gets both from createFinderList on one shared root. After construction, a
 * system property may set the missing-directory flag. getType returns the identifier that selects
 * this finder.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytcombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsyt.NsytSpexImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsytmosaic.NsytMosaicSpexImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class NsytUberSpexImageFileFinder
extends AbstractDispatchableImageFileFinder {

    private final String className_
      = "NsytUberSpexImageFileFinder";

    public static final String PROPERTY_FAIL_ON_ERROR
      = "miv.nsyt.spex.failonerror";

    /**
     * Magic string that identifies this type of
     * MarsImageFileFinder.
     * Supports FileFinderManager modularity.
     */
    public static final String TYPE_IDENTIFIER
      = "NSYT_UBER_SPEX";

    /**
     * "/" under Unix or "\" under Windows OS.
     */
    protected final String slash
      = File.separator;

    protected boolean _missingDirectoryIsError = false;

    public NsytUberSpexImageFileFinder(String newRoot)
      throws FileFinderException {
      super(newRoot);

      // Called after super because field initializers run only once super returns, and they would
      // reset the flag to false.
      checkOverrides();
    }

    @Override
    protected List<MarsImageFileFinder> createFinderList(String root)
      throws FileFinderException {

      List<MarsImageFileFinder> finderList
        = new ArrayList<MarsImageFileFinder>();

      MarsImageFileFinder cam = new NsytSpexImageFileFinder(root);
      MarsImageFileFinder mos = new NsytMosaicSpexImageFileFinder(root);

      // The camera finder goes in first, then the mosaic finder, and both share the same root.
      finderList.add(cam);
      finderList.add(mos);

      return finderList;
    }

    protected void checkOverrides() {
      String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);

      // An absent or empty value keeps the flag false; otherwise parseBoolean yields true only for
      // "true" in any case, so "yes" or "1" give false.
      if (val != null && !val.equals("")) {
        boolean bVal = Boolean.parseBoolean(val);
        _missingDirectoryIsError = bVal;
      }
    }

    @Override
    public String getType() {
      return(TYPE_IDENTIFIER);
    }

}
