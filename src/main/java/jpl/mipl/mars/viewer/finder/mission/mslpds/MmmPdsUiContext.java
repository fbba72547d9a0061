/*
 * UI context for MMM PDS finders that only passes the finder on to MmmUiContext.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmUiContext;

public class MmmPdsUiContext extends MmmUiContext
{
   public MmmPdsUiContext (MmmV2PdsImageFileFinder info)
   {
      super (info);
   }
}
