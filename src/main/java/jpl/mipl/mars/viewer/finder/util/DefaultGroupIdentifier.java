package jpl.mipl.mars.viewer.finder.util;

/**
 * a default group identifier that says not able to identify the group for
 * anything.
 */

public class DefaultGroupIdentifier implements GroupIdentifier {

	public String getGroupId(String file) throws GroupIdentifierException {
		return null;
	}

}
