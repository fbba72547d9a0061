package jpl.mipl.mars.viewer.finder.mission.phx;

import jpl.mipl.mars.viewer.finder.util.DefaultUiContext;

/**
 * UI texts for Phoenix products: the product type, no extra filter.
 */
public class PhxUiContext extends DefaultUiContext
{
    public PhxUiContext(PhxImageFileFinder info)
    {
        super(info);
    }
}
