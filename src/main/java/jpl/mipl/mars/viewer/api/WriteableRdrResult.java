package jpl.mipl.mars.viewer.api;

import java.util.List;

/**
 * An RdrResult that finders fill in.
 */
public interface WriteableRdrResult extends RdrResult {

	/**
	 * Adds the RDR paths under the key; a key not yet in the result is
	 * created only when createFlag is set.
	 */
	public void addAllRdrs(String key, List rdrPaths, boolean createFlag);
}
