package jpl.mipl.mars.viewer.mesh.util;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.mesh.api.LoadStrategy;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

public class LowestLodLoadStrategy implements LoadStrategy {
	//constants
	public static int MODE_CLOSEST_LOD = 0;
	public static int MODE_FURTHEST_LOD = 1;
	public static int MODE_DEFAULT = MODE_FURTHEST_LOD;
	public static final int DEFAULT_VALUE = Integer.MIN_VALUE;


	//instance variables
	protected int comparisonMode;


	//	constructors
	public LowestLodLoadStrategy() {
		this(MODE_DEFAULT);
	}

	public LowestLodLoadStrategy(int mode) {
		if (mode != MODE_FURTHEST_LOD && mode != MODE_CLOSEST_LOD)
			mode = MODE_DEFAULT;
		comparisonMode = mode;
	}

	//	load interface methods
	public List<MeshWedgeTileLodIdentifier> getLoadList(MeshInfo meshInfo) {
		//	return value
		List<MeshWedgeTileLodIdentifier> results = new ArrayList<MeshWedgeTileLodIdentifier>();
		//	get mesh id
		String wedgeId = meshInfo.getId();
		//	get all tile ids
		String[] tileIds = meshInfo.getTileInfoIds();
		//	cheap way of tracking Lod extremes
		String targetLodId = null;
		int targetLodDistance = DEFAULT_VALUE;


		for (String tileId : tileIds) {
			//	get the info for the tile
			TileInfo tileInfo = meshInfo.getTileInfo(tileId);
			//	get an array of all lod ids
			String[] lodIds = tileInfo.getLodIds();

			// "current closest lod" and "current farthest lod" trackers
			targetLodId = null;
			targetLodDistance = DEFAULT_VALUE;


			//	array of all lod ids
			for (String lodId : lodIds) {
				TileLodInfo lodInfo = tileInfo.getLodInfo(lodId);
				//get the distance from the given lod info
				int curDistance = lodInfo.getLodDistance();

				//	we don't have a target yet so assign one.
				if (targetLodId == null) {
					targetLodId = lodId;
					targetLodDistance = curDistance;
				} else if (ifCurrentDistanceIsBetter(curDistance, targetLodDistance)) {
					//	if the current distance is better than the target distance,
					//	make the current lod the target
					targetLodId = lodId;
					targetLodDistance = curDistance;
				}
			}

			//	paranoid check, just in case there is a flaw in the logic above
			if (targetLodId != null) {

				MeshWedgeTileLodIdentifier longId = new MeshWedgeTileLodIdentifier(wedgeId, wedgeId, tileId, targetLodId);
				results.add(longId);
			}

		}

		return (results);
	}


	//	overridable comparison method
	protected boolean ifCurrentDistanceIsBetter(int current, int reference) {
		boolean isBetter = false;
		//checks if the current default value can be updated
		if (reference == DEFAULT_VALUE && current != DEFAULT_VALUE)
			return true;

		if (comparisonMode == MODE_CLOSEST_LOD)
			isBetter = (current < reference);
		if (comparisonMode == MODE_FURTHEST_LOD)
			isBetter = (current > reference);

		return isBetter;
	}
}
