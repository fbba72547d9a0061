package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.StereoRdrResult;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;

/**
 * Wraps results as StereoRdrResult, with stereo enabled according to the
 * "stereo_enabled" property of the model.
 * 
 *
 */
public class EyeSizeResultWrapper implements MissionResultWrapper {

    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionResultWrapper#wrapResult(jpl.mipl.mars.viewer.api.RdrResult, jpl.mipl.mars.viewer.api.PropertyManager)
	 */
    public RdrResult wrapResult(RdrResult target, PropertyManager model) {
        boolean stereoEnabled = (model == null ? false : model.getBooleanProperty("stereo_enabled"));
        RdrResult wrapped = new StereoRdrResult(target, stereoEnabled);
        return wrapped;
    }
}
