/*
 * Groups the tiles of one wedge under a chain of root, pivot and tile parent nodes, creating one
 * TileScene per tile id on demand. Scene models are routed to the tile named by their tile id. A
 * material set here is pushed to every existing tile and carries the wedge's wireframe setting.
 * The texture id is only stored, for callers that match materials to wedges by it.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.material.Material;
import com.jme3.scene.Node;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.JmeUtil;

public class WedgeScene
{

	String id;
	protected Node rootNode;
	protected Node pivotNode;
	protected Node tileParentNode;
	
	protected String textureId;
	
	protected Material material;

	protected static String TILE_PARENT_SUFFIX = "_tile_parent";
	protected static String PIVOT_SUFFIX = "_pivot";

	protected Map<String,TileScene> tileIdMap;
	protected TreeMap<Integer,String> lodDistMap;
	
	protected boolean wireFrameEnabled = false;

	
	public WedgeScene(String wedgeId)
	{
		id = wedgeId;
		init();
	}
	
	protected
	void init()
	{
		
		tileIdMap = new HashMap<String,TileScene>();
		
		String rootNodeName = JmeUtil.toNodeName(id);
		rootNode = new Node(rootNodeName);
		
		pivotNode = new Node(rootNodeName + PIVOT_SUFFIX);
		tileParentNode = new Node(rootNodeName + TILE_PARENT_SUFFIX);
		
		
		rootNode.attachChild(pivotNode);
		pivotNode.attachChild(tileParentNode);
	}
	
	public
	void setTextureId(String textureId)
	{
		this.textureId = textureId;
	}
	
	public
	String getTextureId()
	{
		return textureId;
	}
	
	public
	TileScene getTileScene(String tileId)
	{
		TileScene tileScene = tileIdMap.get(tileId);
		return tileScene;
	}
	
	public
	void addTile(String tileId)
	{
		// Null ids are ignored and an existing tile is kept, so repeated calls attach only one
		// node per tile.
		if (tileId == null) return;
		
		TileScene tileScene = tileIdMap.get(tileId);
		if (tileScene == null)
		{
			tileScene = new TileScene(tileId, this);
			tileIdMap.put(tileId, tileScene);
			
			Node tileSceneRoot = tileScene.getScene();
			tileParentNode.attachChild(tileSceneRoot);
		}
		
	}
	
	public
	String getId()
	{
		return id;
	}
	
	public 
	Object getScene()
	{
		return rootNode;
	}

	public 
	Node getJmeScene()
	{
		return rootNode;
	}

	
	public 
	void addSceneModel(JmeSceneModel sceneModel)
	{

		TileLodInfo lodInfo = sceneModel.getMetadata();
		MeshWedgeTileLodIdentifier identifier = lodInfo.getIdentifier();
		
		String tileId = identifier.getTileId();
		
		TileScene tileScene = tileIdMap.get(tileId);
		// Models for tiles that were never added through addTile are dropped.
		if (tileScene == null) return;
		tileScene.addSceneModel(sceneModel);		
	}
		
	public
	void setMaterial(Material material)
	{
		this.material = material;
		
		if (this.material != null)
		{
			// The wireframe flag lives in the material's render state, so a newly set material is
			// brought in line with the current flag.
			this.material.getAdditionalRenderState().setWireframe(wireFrameEnabled);
		}
		
		// Tiles added after this call do not receive the material, because addTile does not pass
		// it on.
		Iterator<TileScene> tileIt = tileIdMap.values().iterator();
		
		while (tileIt.hasNext())
		{
			TileScene tile = tileIt.next();
			tile.setMaterial(material);
		}
	}

	public
	void setWireframeModeEnabled(boolean flag)
	{
		// Without a material the flag is only stored. It takes effect when setMaterial is next
		// called.
		if (flag != this.wireFrameEnabled)
		{
			wireFrameEnabled = flag;
			if (this.material != null)
			{
				this.material.getAdditionalRenderState().setWireframe(wireFrameEnabled);
			}			
		}
	}

	
	public
	void clear()
	{
		// Each tile clears and detaches itself before the wedge's own node chain is taken apart.
		Iterator<TileScene> it = tileIdMap.values().iterator();
		while (it.hasNext())
		{
			TileScene current = it.next();
			current.clear();
		}

		material = null;
		tileParentNode.detachAllChildren();
		pivotNode.detachAllChildren();
		rootNode.detachAllChildren();
	}
	
}
