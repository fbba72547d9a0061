/*
 * Names a mesh, wedge, tile and level of detail as one tab-joined unified string, built in the
 * constructor, which alone decides equality and hashing. toUnified builds that string and
 * fromUnified parses it back into a new identifier.
 */
package jpl.mipl.mars.viewer.mesh.api;

public class MeshWedgeTileLodIdentifier {
	public String meshId;
	public String wedgeId;
	public String tileId;
	public String lodId;
	public String unifiedId;
	
	public static final String delimiter = "\t";
	public static final String delimiterRegex = "\\t";

	public MeshWedgeTileLodIdentifier( String mesh, String wedge, String tile, String lod ){
		meshId = mesh;
		wedgeId = wedge;
		tileId = tile;
		lodId = lod;
		unifiedId = toUnified( mesh, wedge, tile, lod );
	}
	
	/**
	 * @return the meshId
	 */
	public String getMeshId() {
		return meshId;
	}

	/**
	 * @return the wedgeId
	 */
	public String getWedgeId() {
		return wedgeId;
	}

	/**
	 * @return the tileId
	 */
	public String getTileId() {
		return tileId;
	}

	/**
	 * @return the lodId
	 */
	public String getLodId() {
		return lodId;
	}
	
	public String getUnifiedId() {
		return unifiedId;
	}

	/**
	 * Parts after the first null are left empty: mesh m, wedge w and tile null give m, tab, w,
	 * tab, tab. A null mesh yields null, so ids that differ only after a null part compare equal.
	 */
	public static String toUnified( String mesh, String wedge, String tile, String lod ){
		String unif = null;
		if( mesh != null ){
			if( wedge != null ){
				if( tile != null ){
					if( lod != null ){
						unif = mesh + delimiter + wedge + delimiter + tile + delimiter + lod;
					} else {
						unif = mesh + delimiter + wedge + delimiter + tile + delimiter;
					}
				} else {
					unif = mesh + delimiter + wedge + delimiter + delimiter;
				}
			} else {
				unif = mesh + delimiter + delimiter + delimiter;
			}
		} else {
			unif = null;
		}
		return unif;
	}
	
	public static MeshWedgeTileLodIdentifier fromUnified( String unified ){
		// split drops trailing empty strings, so only a string with a non-empty lod part yields
		// four parts, and a partial id such as m, tab, w, tab, tab gives null here; unified must
		// be non-null.
		String[] parts = unified.split( delimiterRegex );
		if( parts == null || parts.length != 4 ){
			return null;
		}
		MeshWedgeTileLodIdentifier id = new MeshWedgeTileLodIdentifier(parts[0],parts[1],parts[2],parts[3] );
		return id;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		if ( !(object instanceof MeshWedgeTileLodIdentifier)){
			return false;
		}
		MeshWedgeTileLodIdentifier other = (MeshWedgeTileLodIdentifier)object;
		String thisUnified = this.getUnifiedId();
		String otherUnified = other.getUnifiedId();
		// Two ids whose unified id is null, from a null mesh, count as equal.
		if( !stringsAreEqual(thisUnified, otherUnified) ) { return false; }
		return true;
	}
	
	protected boolean stringsAreEqual(String str1, String str2) {
		if( str1 == null && str2 == null ) return true;
		if( str1 == null || str2 == null ) return false;
		if( str1.equals(str2) ) return true;
		return false;
	}



	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		String unified = this.getUnifiedId();
		if( unified != null ){
			// Hashes the same string that equals compares, so equal ids share a hash; a null
			// unified id hashes to 0.
			return 37 * unified.hashCode();
		}
		return 0;
	}
}
