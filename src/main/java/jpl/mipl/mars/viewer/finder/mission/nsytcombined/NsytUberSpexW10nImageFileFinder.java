/*
 * Groups the NSYT SPEX W10n single-camera finder and its mosaic counterpart under a dispatching
 * base class, which gets both from createFinderList on one root. The constructor then reads the
 * same system property key as NsytUberSpexImageFileFinder, so one setting drives the
 * missing-directory flag in both. getType returns this finder's own identifier.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytcombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsyt.NsytSpexW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsytmosaic.NsytMosaicSpexW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class NsytUberSpexW10nImageFileFinder
extends AbstractDispatchableImageFileFinder {

    private final String className_
      = "NsytUberSpexW10nImageFileFinder";

    public static final String PROPERTY_FAIL_ON_ERROR
      = "miv.nsyt.spex.failonerror";

    /**
     * Magic string that identifies this type of
     * MarsImageFileFinder.
     * Supports FileFinderManager modularity.
     */
    public static final String TYPE_IDENTIFIER
      = "NSYT_UBER_SPEX_W10N";

    /**
     * "/" under Unix or "\" under Windows OS.
     */
    protected final String slash
      = File.separator;

    protected boolean _missingDirectoryIsError = false;

    public NsytUberSpexW10nImageFileFinder(String newRoot)
      throws FileFinderException {
      super(newRoot);

      // Must follow super: the flag's false initializer runs once super returns, which would
      // overwrite an earlier setting.
      checkOverrides();
    }

    @Override
    protected List<MarsImageFileFinder> createFinderList(String root)
      throws FileFinderException {

      List<MarsImageFileFinder> finderList
        = new ArrayList<MarsImageFileFinder>();

      MarsImageFileFinder spx = new NsytSpexW10nImageFileFinder(root);
      MarsImageFileFinder mos = new NsytMosaicSpexW10nImageFileFinder(root);

      // The SPEX finder goes in ahead of the mosaic finder.
      finderList.add(spx);
      finderList.add(mos);

      return finderList;
    }

    protected void checkOverrides() {
      String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);

      // For example, "True" sets the flag, while "no" or "0" clear it; an unset or empty property
      // leaves it as it was.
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
