package jpl.mipl.mars.viewer.finder;

import java.util.List;

/**
 * Selects, among the EDR paths of a product group, the one to show under
 * the RDRs layered over it.
 */
public interface UnderlySelector {

	public Object select(List<Object> edrPaths);

	/**
	 * @param refSrcType the source type preferred by the caller
	 */
	public Object select(List<Object> edrPaths, Object refSrcType);
}
