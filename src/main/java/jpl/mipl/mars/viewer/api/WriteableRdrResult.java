package jpl.mipl.mars.viewer.api;

import java.util.List;

/**
 * An RdrResult that finders fill in.
 */
public interface WriteableRdrResult extends RdrResult {

	/**
	 * Adds an RDR under the key; a key not yet in the result is
	 * created only when createFlag is set.
	 */
	public void addRdr(String key, Object rdrObject, boolean createFlag);
	public void addAllRdrs(String key, List rdrPaths, boolean createFlag);
	public void setKeyParser(RdrResultKeyParser parser);
}
