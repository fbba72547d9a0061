package jpl.mipl.mars.viewer.api;

/**
 * Interprets the keys of an RdrResult (geometry, size, projection, eye,
 * visualization and a readable description of what the key stands for).
 */
public interface RdrResultKeyParser {

	public int getKeyGeometry(String key);
	public int getKeySize(String key);
	public int getKeyProjection(String key);
	public int getKeyEye(String key);
	public int getKeyVisualization(String key);
	public String getKeyDescription(String key);
}
