/*
 * Builds one two-tile mesh description and checks the order in which two load strategies list tile
 * and level pairs. Each pair is rendered as a "tile/lod" string for the comparison.
 */
package jpl.mipl.mars.viewer.mesh.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

public class LoadStrategyTest
{
	/** Two tiles: tile_a with levels at distances 10, 1000, 100; tile_b with one at 50. */
	protected MeshInfo mesh()
	{
		MeshInfo info = new MeshInfo(new MeshReference(null, "/data/wedge.iv"), "wedge");
		TileInfo a = new TileInfo("tile_a", info);
		// Levels are added out of distance order (10, 1000, 100), so a strategy must compare
		// distances rather than take the first or last level added.
		a.addLodInfo(new TileLodInfo("near", 10, a));
		a.addLodInfo(new TileLodInfo("far", 1000, a));
		a.addLodInfo(new TileLodInfo("mid", 100, a));
		TileInfo b = new TileInfo("tile_b", info);
		b.addLodInfo(new TileLodInfo("only", 50, b));
		// The expected lists put tile_a before tile_b.
		info.addTileInfo(a);
		info.addTileInfo(b);
		return info;
	}

	protected List<String> lods(List<MeshWedgeTileLodIdentifier> ids)
	{
		List<String> out = new ArrayList<String>();
		for (MeshWedgeTileLodIdentifier id : ids)
		{
			out.add(id.getTileId() + "/" + id.getLodId());
		}
		return out;
	}

	@Test
	public void furthestAndClosestLevelPerTile()
	{
		// The default mode picks each tile's largest distance (far, 1000) and the closest mode the
		// smallest (near, 10). tile_b's single level is chosen either way.
		assertEquals(List.of("tile_a/far", "tile_b/only"), lods(new LowestLodLoadStrategy().getLoadList(mesh())));
		assertEquals(List.of("tile_a/near", "tile_b/only"),
				lods(new LowestLodLoadStrategy(LowestLodLoadStrategy.MODE_CLOSEST_LOD).getLoadList(mesh())));
	}

	@Test
	public void lowestThenHighestLoadsCoarseFirstWithoutRepeats()
	{
		// The coarse level of every tile comes first, then tile_a's closest level. tile_b's only
		// level is already listed, so it is not repeated.
		assertEquals(List.of("tile_a/far", "tile_b/only", "tile_a/near"),
				lods(new LowestThenHighestLodLoadStrategy().getLoadList(mesh())));
	}
}
