/*
 * Manages the levels of detail of one tile. Each LOD id gets a LodScene, recorded by id and by its
 * distance value. In the selecting modes, at most one LOD scene hangs under the LOD parent node at
 * a time. addLod must be called for an id before models for it arrive, because addSceneModel drops
 * models whose LOD id is unknown. When a model lands, refreshLodSelector picks the LOD to show
 * according to lodMode, which defaults to closest. The tile's material is stored and passed to
 * each LOD, including LODs added later.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.material.Material;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.JmeUtil;

public class TileScene
{
	public static final boolean MATERIAL_IS_SHARED = true;

	
	public static final int LOD_MODE_DISTANCE_CONTROL 	= 0;
	public static final int LOD_MODE_CLOSET				= 1;
	public static final int LOD_MODE_MOST_RECENT		= 2;


	class LodStructComparator
	implements Comparator<LodStruct>
	{
		/*
		 * @return  a negative integer, zero, or a positive integer as this object
	     *		is less than, equal to, or greater than the specified object.
		 */
		@Override
		public int compare(LodStruct arg0, LodStruct arg1)
		{
			// Null entries compare as equal. Otherwise LODs sort by ascending distance, so the
			// smallest distance comes first.
			if (arg0 == null || arg1 == null) return 0;
			int dist0 = arg0.distance;
			int dist1 = arg1.distance;
			return dist0 - dist1;
		}
	}


	protected static String PIVOT_SUFFIX = "_pivot";
	protected static String LOD_PARENT_SUFFIX = "_lod_parent";
	
	// Jme specific
	protected static String MATERIAL_TEXTURE_NAME = "ColorMap";
	
	protected int lodMode = LOD_MODE_CLOSET;
	
	protected String parentId;
	protected String id;
	protected Node rootNode;
	protected Node pivotNode;
	protected Node lodParentNode;

	protected WedgeScene parentScene;

	protected Material material;

	/**
	 * Holds the smallest distance shown so far in closest mode. Starting at the largest int lets
	 * the first LOD that has a model be shown, and the value only ever moves downwards.
	 */
	protected int lowestLodDistance = Integer.MAX_VALUE;
	protected String lastSeenLodId = null;
	
	protected Map<String, LodScene> lodIdToSceneMap;
	protected Map<Integer,String> lodDistToIdMap;
	protected Map<String, LodStruct> lodIdToDatastructMap;
	
	protected boolean detachFromParentWhenCleared = true;
	
	 protected
	 LodStructComparator comparator;
	
	public TileScene(String tileId, WedgeScene parent)
	{
		id = tileId;
		parentScene = parent;
		init();
	}
	
	protected
	void init()
	{		
		lodIdToSceneMap = new HashMap<String, LodScene>();

		lodDistToIdMap = new HashMap<Integer,String>();	
		lodIdToDatastructMap = new HashMap<String, LodStruct>();
		comparator = new LodStructComparator();
		
		String rootName = JmeUtil.toNodeName(this.id);
		rootNode = new Node(rootName);
		
		pivotNode = new Node(rootName + PIVOT_SUFFIX);

		createLodParent();
		
		rootNode.attachChild(pivotNode);
		pivotNode.attachChild(lodParentNode);
	}

	protected
	void createLodParent()
	{
		if (lodParentNode == null)
		{
			String rootName = JmeUtil.toNodeName(this.id);
			if (lodMode != LOD_MODE_DISTANCE_CONTROL)
			{
				lodParentNode = new Node(rootName + LOD_PARENT_SUFFIX);
			}

		}
	}
	
	public
	Node getScene()
	{
		return rootNode;
	}
	
	public 
	void addLod(String lodId, int lodDistance)
	{
		// A repeated id is ignored and keeps its first distance. A new LOD receives the tile's
		// current material; if that is still null, it replaces the LOD's blue default.
		LodScene lodScene = lodIdToSceneMap.get(lodId);
		if (lodScene == null)
		{
			lodScene = new LodScene(lodId, lodDistance, this);
			lodScene.setMaterial(material);
			lodIdToSceneMap.put(lodId, lodScene);
			
			LodStruct struct = new LodStruct(lodId, lodDistance);
			
			lodDistToIdMap.put(lodDistance, lodId);
			lodIdToDatastructMap.put(lodId, struct);
			
			if (lodMode == LOD_MODE_DISTANCE_CONTROL)
			{
				// Controlled by rendersize
				lodParentNode.attachChild(lodScene.getScene());
			}
		}		
	}
	
	
	public
	void clear()
	{
		Iterator<LodScene> nodes = lodIdToSceneMap.values().iterator();
		
		while (nodes.hasNext())
		{
			LodScene lodScene = nodes.next();
			lodScene.clear();
		}

		lodIdToSceneMap.clear();

		lodParentNode.detachAllChildren();
		rootNode.detachAllChildren();

		if (detachFromParentWhenCleared)
		{
			Node parent = rootNode.getParent();
			if (parent != null)
			{
				parent.detachChild(rootNode);
			}
		}
	}


	public 
	void addSceneModel(JmeSceneModel sceneModel)
	{
		TileLodInfo lodInfo = sceneModel.getMetadata();
		MeshWedgeTileLodIdentifier identifier = lodInfo.getIdentifier();
		
		String lodId = identifier.getLodId();
		// The id is recorded before the lookup, so even a model for an unknown LOD becomes the
		// most recent id. Most-recent mode then finds no struct for it and changes nothing.
		lastSeenLodId = lodId;
		LodScene lodScene = lodIdToSceneMap.get(lodId);

		if (lodScene == null) return;
		lodScene.setModel(sceneModel);
		refreshLodSelector();
	}

	protected
	void refreshLodSelector()
	{
		if (lodMode == LOD_MODE_DISTANCE_CONTROL) return;		// RenderSize LOD

		LodScene sceneToBeLoneChild = null;

		if (lodMode == LOD_MODE_CLOSET)
		{
			List<LodStruct> activeList = getSortedActiveSceneIds();			
			
			LodStruct closest = activeList.isEmpty() ? null : activeList.get(0);
			
			// Example: take LODs at distances 100 and 50. A model for 100 arrives first and is
			// shown, and the lowest becomes 100. Then 50 arrives and replaces it, and the lowest
			// becomes 50. A later reload of 100 leaves 50 in place, because 50 is not below 50.
			boolean shouldAddClosest = closest != null && closest.distance < lowestLodDistance;

			if (shouldAddClosest)
			{
				lowestLodDistance = closest.distance;
				sceneToBeLoneChild = lodIdToSceneMap.get(closest.id);
			}
		}

		if (lodMode == LOD_MODE_MOST_RECENT)
		{
			String mostRecent = lastSeenLodId;
			LodStruct struct = lodIdToDatastructMap.get(mostRecent);			
			// Most-recent mode shows the LOD of the last arriving model, but only if that LOD is
			// known and already has a model.
			if (struct == null) return;			
			LodScene lodScene = lodIdToSceneMap.get(mostRecent);			
			if (lodScene == null) return;			
			if (lodScene.isActive() == false) return;			
			sceneToBeLoneChild = lodScene;						
		}

		if (sceneToBeLoneChild != null)
		{
			// Detaching everything first keeps a single LOD under the parent. When nothing was
			// chosen, the current child stays.
			lodParentNode.detachAllChildren();
			lodParentNode.attachChild(sceneToBeLoneChild.getScene());
		}
	}

	protected
	List<LodStruct> getSortedActiveSceneIds()
	{		
		List<LodStruct> sortedActiveList = new ArrayList<LodStruct>();

		List<LodStruct> structList = new ArrayList<LodStruct>(lodIdToDatastructMap.values());
		
		// Sorting all structs and then filtering keeps the ascending distance order in the result.
		// Every struct has a matching LodScene because addLod fills both maps together.
		Collections.sort(structList, comparator);

		Iterator<LodStruct> structIt = structList.iterator();
		while (structIt.hasNext())
		{
			LodStruct struct = structIt.next();				
			LodScene scene = lodIdToSceneMap.get(struct.id);
			if (scene.isActive())
			{
				sortedActiveList.add(struct);
			}
		}		
				
		return sortedActiveList;
	}
	
	public
	void setMaterial(Material material)
	{
		this.material = material;		
		// The material goes on each LOD, not on the root (scene) node.
		
		Iterator<LodScene> lodIt = lodIdToSceneMap.values().iterator();
		
		while (lodIt.hasNext())
		{
			LodScene lodScene = lodIt.next();
			lodScene.setMaterial(material);
		}
	}
	
	
	class LodStruct
	{
		public String id;
		public int distance;
		
		public LodStruct(String id, int distance)
		{
			this.id = id;
			this.distance = distance;
		}
	}
	
}
