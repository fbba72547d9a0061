package jpl.mipl.mars.viewer.mesh.api;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Reference to a mesh product: its location, and the file finder that
 * found it.  Two references to the same location are equal, so a reference
 * can be used as a map key by the request manager and the scene.
 */
public class MeshReference {
	protected MarsImageFileFinder finder;
	protected String location;

	public MeshReference( MarsImageFileFinder finder, String location ) {
		this.finder = finder;
		this.location = location;
	}

	public MarsImageFileFinder getFileFinder() {
		return finder;
	}

	public String getLocation() {
		return location;
	}

	@Override
	public boolean equals( Object obj ) {
		if( !(obj instanceof MeshReference) ) {
			return false;
		}
		String other = ((MeshReference) obj).location;
		return location == null ? other == null : location.equals(other);
	}

	@Override
	public int hashCode() {
		return location == null ? 0 : location.hashCode();
	}

	@Override
	public String toString() {
		return location;
	}
}
