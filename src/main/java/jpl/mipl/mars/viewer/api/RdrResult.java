package jpl.mipl.mars.viewer.api;

import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * The RDR products found for an RdrQuery: a list of keys (EDR paths, or the
 * keys a wrapping result makes of them), each with its list of RDR paths.
 */
public interface RdrResult {

	public RdrQuery getRequest();
	public MarsImageFileFinder getFileFinder();

	public Iterator getKeys();
	public List getKeyList();
	public List getKeyListAll();
	public int getKeyCount();
	public String getKeyAt(int index);

	public List getRdrsFor(String key);
	public int getTotalCount();

	public RdrResultKeyParser getKeyParser();
}
