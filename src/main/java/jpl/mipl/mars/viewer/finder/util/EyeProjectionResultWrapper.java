package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.api.ProjectedStereoRdrResult;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;

/**
 * Wraps results as ProjectedStereoRdrResult, with stereo enabled according
 * to the "stereo_enabled" property of the model.
 *
 */
public class EyeProjectionResultWrapper implements MissionResultWrapper {

    /* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionResultWrapper#wrapResult(jpl.mipl.mars.viewer.api.RdrResult, jpl.mipl.mars.viewer.api.PropertyManager)
	 */
    public RdrResult wrapResult(RdrResult target, PropertyManager model) {
        boolean stereoEnabled = (model == null ? false : model.getBooleanProperty("stereo_enabled"));
        RdrResult wrapped = new ProjectedStereoRdrResult(target, stereoEnabled);
        return wrapped;
    }
}
