package jpl.mipl.mars.viewer.mesh.api;

/**
 * Metadata of a mesh texture: its id, the location of the image and the
 * mesh it belongs to.
 */
public class TextureInfo {
	protected String id;
	protected String location;
	protected MeshInfo parent;

	public TextureInfo( String id, String location, MeshInfo parent ) {
		this.id = id;
		this.location = location;
		this.parent = parent;
	}

	public String getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public MeshInfo getParent() {
		return parent;
	}

	public MeshReference getReference() {
		return parent == null ? null : parent.getReference();
	}
}
