package jpl.mipl.mars.viewer.finder.util;

/**
 * Gives the id of the group (products of the same observation) that a
 * product file belongs to.
 */
public interface GroupIdentifier {

	/**
	 * @return the group id, or null if it can't be told
	 */
	public String getGroupId(String file) throws GroupIdentifierException;
}
