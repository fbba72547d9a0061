package jpl.mipl.mars.viewer.mesh.util;

import java.util.Comparator;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

public class LodSortComparator implements Comparator<MeshWedgeTileLodIdentifier> {
	//	constants
	public static final int MODE_SMALL_LOD_LAST = 1;
	public static final int MODE_SMALL_LOD_FIRST = 0;
	public static final int DEFAULT_MODE = MODE_SMALL_LOD_LAST;

	//	instance variables
	protected MeshInfo meshInfo;
	protected int mode;

	//	constructors
	public LodSortComparator(MeshInfo meshInfo) {
		//	default to small lods last
		this(meshInfo, DEFAULT_MODE);
	}

	public LodSortComparator(MeshInfo meshInfo, int sortMode) {
		//	store mesh
		this.meshInfo = meshInfo;
		//	validate sort mode
		if (sortMode != MODE_SMALL_LOD_FIRST && sortMode != MODE_SMALL_LOD_LAST) sortMode = DEFAULT_MODE;
		mode = sortMode;
	}

	//	comparator interface
	@Override
	public int compare(MeshWedgeTileLodIdentifier id0, MeshWedgeTileLodIdentifier id1) {
		//	get tile info
		TileInfo tile0 = meshInfo.getTileInfo(id0.getTileId());
		TileInfo tile1 = meshInfo.getTileInfo(id1.getTileId());
		//	make sure we have both tiles
		if (tile0 == null || tile1 == null) return 0;
		//	get lod info
		TileLodInfo lod0 = tile0.getLodInfo(id0.getLodId());
		TileLodInfo lod1 = tile1.getLodInfo(id1.getLodId());
		//	compare
		int dist0 = lod0.getLodDistance();
		int dist1 = lod1.getLodDistance();
		int diff = dist0 - dist1;
		//	if mode small lods last
		if (mode == MODE_SMALL_LOD_LAST) diff *= -1;
		//	return
		return (diff);
	}

}
