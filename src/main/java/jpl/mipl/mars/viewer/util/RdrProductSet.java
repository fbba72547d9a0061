package jpl.mipl.mars.viewer.util;

/**
 * A set of RDR product nodes found for one EDR, shown either as images
 * (visualization type 1, RdrImageSet) or as meshes (type 2, RdrMeshSet).
 */
public interface RdrProductSet {

	/** @return the number of nodes in the set. **/
	public int getSize();

	/** @return 1 for an image set, 2 for a mesh set. **/
	public int getVisualizationType();

	/** @return an id unique to this set. **/
	public int getId();

	/** Applies the stored image preferences to the node at index (RdrImageSet.ALL_INDICES: all). **/
	public void checkPreferences(int index);

	/** @return the indices of the nodes of the given product type. **/
	public int[] getIndicesForType(String nodeType);

	/** @return the geometry type of the node at index. **/
	public int getGeometryType(int index);
}
