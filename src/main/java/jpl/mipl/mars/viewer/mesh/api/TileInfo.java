package jpl.mipl.mars.viewer.mesh.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileInfo {
	public static final double NO_VALUE = Double.MIN_VALUE;
	protected String id;
	protected List<String> lodIds;
	protected Map<String,TileLodInfo> lodMap;
	double[] centroid;
	protected List<Integer> distanceSet;
	protected Map<Integer,String> distanceToIdMap;
	protected MeshInfo parent;
	MeshWedgeTileLodIdentifier identifier;
	
	public TileInfo( String id, MeshInfo parent ) {
		this.id = id;
		this.parent = parent;
		init();
	}
	
	protected void init(){
		lodMap = new HashMap<String,TileLodInfo>();
		lodIds = new ArrayList<String>();
		centroid = new double[]{NO_VALUE,NO_VALUE,NO_VALUE};
		distanceSet = new ArrayList<Integer>();
		distanceToIdMap = new HashMap<Integer,String>();
	}
	
	public String getId() {
		return id;
	}
	
	public void addLodInfo( TileLodInfo lodInfo ){
		if( lodInfo == null ){
			return;
		}
		String lodInfoId = lodInfo.getId();
		int lodDist = lodInfo.getLodDistance();
		if( lodInfoId != null ){
			lodMap.put( lodInfoId, lodInfo );
			if( !lodIds.contains(lodInfoId) )  {
				lodIds.add( lodInfoId );
			}
			distanceToIdMap.put(lodDist,lodInfoId);
			distanceSet.add(lodDist);
			Collections.sort( distanceSet );
		}
	}

	public double[] getCentroid(){
		return centroid;
	}
	
	public void setCentroid( double[] center ){
		if( center == null || center.length == 0 ){
			centroid[0] = NO_VALUE;
			centroid[1] = NO_VALUE;
			centroid[2] = NO_VALUE;
		} else if(  center.length == 3 ){
			centroid[0] = center[0];
			centroid[1] = center[1];
			centroid[2] = center[2];
		}
	}

	public boolean isCentroidDefined(){
		boolean notDefd = (centroid[0] == NO_VALUE);
		return !notDefd;
	}
	
	public int getLodCount(){
		return lodMap.size();
	}
	
	/**
	 * distance set is in sorted ascending order.  We iterate through the distances in that order
	 * and stop at the first one that is lower than the passed in distance.
	 * If all are equal or higher, we simply take the last LOD.
	 * @param distance the distance from the tile centroid; negative values yield null
	 * @return the id of the selected LOD, or null if there is none
	 */
	protected String getLodIdForDistance(int distance){
		if( distance < 0 ) { return null; }
		String lodId = null;
		int lodIndex = 0;
		int count = distanceSet.size();
		int foundIndex = -1;
		for( int curDist : distanceSet ){
			if (foundIndex != -1 ) {
				break;
			}
			if( lodIndex == 0 ){
				if( distance > curDist ) { foundIndex = lodIndex; }
			} else {
				if( distance > curDist ) { foundIndex = lodIndex - 1; }
			}
			lodIndex++;
		}
		// Didn't find one, so return the last LOD.
		if( foundIndex == -1 && count > 0 ) { foundIndex = count - 1; }
		if( foundIndex != -1 ){
			Integer lodValue = distanceSet.get(foundIndex);
			lodId = distanceToIdMap.get(lodValue);
		}

		return lodId;
	}
	
	protected String getLodIdForLocation(double[] location){
		if( location == null || location.length != 3 ) { return null; }
		// Can't know LOD yet, so return.
		if( !isCentroidDefined() ) { return null; }
		// Calculate distance from center.
		double sqSum = 0.0;
		for( int i = 0 ; i < 3 ; i++ ){
			double diff = location[i] - centroid[i];
			sqSum += ( diff * diff );
		}
		int distance = (int) Math.sqrt(sqSum);
		return getLodIdForDistance(distance);
	}
	
	public TileLodInfo getLodInfo(String id) {
		if( id == null ){
			return null;
		}
		TileLodInfo val = lodMap.get(id);
		return val;
	}
	
	public String[] getLodIds() {
		String[] rVal = new String[0];
		rVal = lodIds.toArray(rVal);
		return rVal;
	}
	
	public MeshInfo getParent(){
		return parent;
	}
	
	public MeshReference getReference(){
		if( parent != null ){
			return parent.getReference();
		}
		return null;
	}
	
	public MeshWedgeTileLodIdentifier getIdentifier(){
		if( identifier == null ){
			MeshWedgeTileLodIdentifier parentsIdent = parent.getIdentifier();
			identifier = new MeshWedgeTileLodIdentifier(parentsIdent.getMeshId(), parentsIdent.getWedgeId(), id, null );
		}
		return identifier;
	}
}
