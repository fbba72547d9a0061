/*
 * Describes one level of detail of a tile: its lod id, distance, optional location and owning
 * TileInfo. From that tile it borrows the mesh reference and the mesh, wedge and tile parts of its
 * identifier.
 */
package jpl.mipl.mars.viewer.mesh.api;

public class TileLodInfo {
	String lodId;
	int lodDistance;
	String location;
	TileInfo parent;
	MeshWedgeTileLodIdentifier identifier;
	
	public TileLodInfo( String id, int lodDistance, TileInfo parent ) {
		lodId = id;
		this.lodDistance = lodDistance;
		this.parent = parent;
	}
	
	public String getId() {
		return lodId;
	}

	/**
	 * @return the lodDistance
	 */
	public int getLodDistance() {
		return lodDistance;
	}
	
	public String getLocation(){
		return location;
	}
	
	public void setLocation( String location ){
		this.location = location;
	}
	
	public TileInfo getParent(){
		return parent;
	}
	
	public MeshReference getReference(){
		// Returns null unless both the tile and the tile's own parent are set.
		if( parent != null && parent.getParent() != null ){
			return parent.getParent().getReference();
		}
		return null;
	}
	
	public MeshWedgeTileLodIdentifier getIdentifier(){
		// Built once on the first call, which needs a non-null parent; later calls return the
		// cached identifier.
		if( identifier == null ){
			MeshWedgeTileLodIdentifier parentsIdent = parent.getIdentifier();
			identifier = new MeshWedgeTileLodIdentifier(parentsIdent.getMeshId(), parentsIdent.getWedgeId(), parentsIdent.getTileId(), lodId );
		}
		return identifier;
	}
}
