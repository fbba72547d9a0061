package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;

/**
 * a decorator of sorts that takes results and perhaps alters the outcomes
 * to make sense for this mission.
 */

public class DefaultResultWrapper implements MissionResultWrapper {

	public RdrResult wrapResult(RdrResult target, PropertyManager model) {
		return target;
	}

}
