package jpl.mipl.mars.viewer.finder;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;

/**
 * Wraps a finder's RdrResult into the form the mission shows it in
 * (e.g. by eye and size), per the model's settings.
 */
public interface MissionResultWrapper {

	public RdrResult wrapResult(RdrResult target, PropertyManager model);
}
