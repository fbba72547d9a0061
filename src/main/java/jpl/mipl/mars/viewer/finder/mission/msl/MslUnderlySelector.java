package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

/**
 * Mission-specific surrogate underlay selector.
 */
public class MslUnderlySelector extends SurrogateUnderlySelector
{
  MslImageFileFinder _mslFinder;

  public MslUnderlySelector(MslImageFileFinder mslFinder)
  {
    super(mslFinder);
    _mslFinder = mslFinder;
  }

  @Override
  protected String getSurrogateOverlayId(Object target)
  {
    String targetStr = target.toString();
    String surrogateOvId = null;
    String targetOverlayId = _mslFinder.getOverlayId(targetStr);
    if (targetOverlayId != null)
    {
      // TODO this is a relatively low level method of finding whether
      // the overlay is an arbitrary pick.
      // Figure out a way to abstract out this detail (and others like it)
      // out to underlying file class.

      String specialFlag = _mslFinder.extractSpecialFlag(targetStr);
      int indexOfInterest = targetOverlayId.length() - 1;
      String specFlagFromOvId = targetOverlayId.substring(indexOfInterest, indexOfInterest + 1);
      if (specFlagFromOvId.equals(specialFlag))
      {
        // This is an arbitrary pick case. Replace the final character
        // of the overlay image ID with '_', keeping the prefix.
        String partA = targetOverlayId.substring(0, indexOfInterest);
        surrogateOvId = partA + "_";
      }
    }

    return surrogateOvId;
  }
}
