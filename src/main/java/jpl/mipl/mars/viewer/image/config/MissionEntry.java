package jpl.mipl.mars.viewer.image.config;

/**
 * One &lt;mission&gt; entry of the image configuration: ties a mission
 * namespace to the id of the product context that maps its product types
 * to image types.
 */
public class MissionEntry {
	protected String _namespace;
	protected String _productTypesId;

	public MissionEntry(String namespace, String productTypesId) {
		_namespace = namespace;
		_productTypesId = productTypesId;
	}

	/** @return the mission namespace. **/
	public String getNamespace() {
		return _namespace;
	}

	/** @return the id of the product context used for this mission. **/
	public String getProductTypesId() {
		return _productTypesId;
	}
}
