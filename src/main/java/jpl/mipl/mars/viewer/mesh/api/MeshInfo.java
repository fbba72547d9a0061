/*
 * Holds one mesh's id, its MeshReference, optional texture info and its tiles. Tiles are indexed
 * by tile id in a map, while a parallel list keeps the order they were added. Its identifier fills
 * both the mesh and wedge parts with the id and leaves tile and lod null.
 */
package jpl.mipl.mars.viewer.mesh.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeshInfo {
	protected String id;
	protected List<String> tileIds;
	protected Map<String,TileInfo> tileMap;
	protected TextureInfo textureInfo;
	MeshReference wedgeRef;
	protected MeshWedgeTileLodIdentifier identifer;
	
	public MeshInfo( MeshReference ref, String id ) {
		wedgeRef = ref;
		this.id = id;
		// With tile and lod null, the unified id for an id m is m, tab, m, tab, tab.
		identifer = new MeshWedgeTileLodIdentifier(id,id,null,null);

		tileMap = new HashMap<String,TileInfo>();
		tileIds = new ArrayList<String>();
	}
	
	public String getId() {
		return id;
	}
	
	public MeshReference getReference(){
		return wedgeRef;
	}
	
	public void addTileInfo( TileInfo tileInfo ){
		if( tileInfo == null ){
			return;
		}
		String tileInfoId = tileInfo.getId();
		// Tiles without an id are dropped; a repeated id replaces the map entry but is listed
		// again in tileIds.
		if( tileInfoId != null ){
			tileMap.put( tileInfoId, tileInfo );
			tileIds.add( tileInfoId );
		}
	}
	
	public void setTextureInfo(TextureInfo texInfo) {
		textureInfo = texInfo;
	}
	
	public TextureInfo getTextureInfo(){
		return textureInfo;
	}
	
	public TileInfo getTileInfo(String id) {
		if( id == null ){
			return null;
		}
		TileInfo val = tileMap.get(id);
		return val;
	}
	
	public String[] getTileInfoIds() {
		String[] rVal = new String[0];
		rVal = tileIds.toArray(rVal);
		return rVal;
	}
	
	public MeshWedgeTileLodIdentifier getIdentifier(){
		if( identifer == null ){
			identifer = new MeshWedgeTileLodIdentifier(id,id, null, null );
		}
		return identifer;
	}
}
