/*
 * Keeps a registry of wedge scenes by id and makes a wedge visible by attaching its root under one
 * guardian node, which sits under the root node passed to the constructor. Incoming scene models
 * are routed to the wedge named by their mesh id, and that wedge passes them down to its tiles and
 * LODs. Materials go to every wedge whose texture id matches. One wireframe flag is held here and
 * pushed into each wedge both when the wedge is added and whenever the flag changes.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.bounding.BoundingVolume;
import com.jme3.material.Material;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

public class JmeWedgeSceneGraph
{
	public static final String GUARDIAN_NODE_NAME = "NotSureWhyIAmCalledTheGuardian";
	
	protected Node rootNode;
	protected Node guardianNode;				// If a wedge is visable it is attached to me. 
	/**
	 * This is a Hashtable, so wedge ids used as keys must not be null. A second wedge with the
	 * same id replaces the first one in the map.
	 */
	protected Map<String,WedgeScene> wedgeLookup;
	protected boolean wireframeModeActive = false;

	public JmeWedgeSceneGraph(Node rootNode)
	{
		this.rootNode = rootNode;
		init();
	}
	
	protected void init()
	{
		wedgeLookup = new Hashtable<String,WedgeScene>();
		guardianNode = new Node(GUARDIAN_NODE_NAME);
		rootNode.attachChild(guardianNode);
	}
	
	
	public
	void addWedgeScene(WedgeScene wScene)
	{
		String id = wScene.getId();
		Node sceneRoot = wScene.getJmeScene();
		
		Node guardian = getGuardian();
		
		// The wireframe state is applied before attaching, so a newly added wedge already matches
		// the current mode.
		massageScene(wScene);
		
		wedgeLookup.put(id, wScene);
		
		guardian.attachChild(sceneRoot);
	}
	
	protected
	void massageScene(WedgeScene wScene)
	{
		wScene.setWireframeModeEnabled(wireframeModeActive);
	}

	public
	void setWedgeSceneVisible(String scenceId, boolean flag)
	{
		WedgeScene wScene = wedgeLookup.get(scenceId);
		Node sceneRoot = wScene.getJmeScene();

		if (sceneRoot == null) return;
		
		Node guardian = getGuardian();
		// Showing and hiding only attach or detach the wedge root under the guardian, and the
		// wedge stays registered. The hasChild checks turn repeated calls with the same flag into
		// no-ops.
		if (flag)
		{
			if (guardian.hasChild(sceneRoot) == false)
			{
				guardian.attachChild(sceneRoot);
			}
		}
		else if (guardian.hasChild(sceneRoot))
		{
			guardian.detachChild(sceneRoot);
		}		
	}
	
	public
	boolean isWedgeSceneVisible(String sceneId)
	{
		WedgeScene wScene = wedgeLookup.get(sceneId);
		Node sceneRoot = wScene.getJmeScene();

		if (sceneRoot == null) return false;
		
		Node guardian = getGuardian();
		boolean isVisble = guardian.hasChild(sceneRoot);
		return isVisble;
	}

	
	protected 
	Node getGuardian()
	{
		return guardianNode;
	}


	public
	void addSceneModel(JmeSceneModel sceneModel)
	{

		TileLodInfo lodInfo = sceneModel.getMetadata();
		MeshWedgeTileLodIdentifier identifier = lodInfo.getIdentifier();
		
		String wedgeId = identifier.getMeshId();
		WedgeScene wedgeScene = wedgeLookup.get(wedgeId);
		
		// Models whose mesh id has no registered wedge are dropped silently.
		if (wedgeScene == null) return;
		wedgeScene.addSceneModel(sceneModel);		
	}
	

	
	// Applies the material to every wedge that uses the given texture id.
	public
	void addSceneMaterial(String textureId, Material material)
	{

		List<WedgeScene> scenes = getWedgeScenesWithTextureId(textureId);

		for (WedgeScene scene : scenes)
		{
			scene.setMaterial(material);
		}
	}
	 
	protected 
	WedgeScene getWedgeScene(String lookup)
	{
		WedgeScene scene = null;
		if (wedgeLookup.containsKey(lookup))
		{
			scene = wedgeLookup.get(lookup);
		}
		return scene;
	}
	
	
	protected 
	List<WedgeScene> getWedgeScenesWithTextureId(String textureId)
	{		
		List<WedgeScene> matches = new ArrayList<WedgeScene>();
		
		Iterator<WedgeScene> wedgeSceneIt = wedgeLookup.values().iterator();
		
		while (wedgeSceneIt.hasNext())
		{
			WedgeScene wedgeScene = wedgeSceneIt.next();
			String wedgeTextureId = wedgeScene.getTextureId();
			if (textureId.equals(wedgeTextureId))
			{
				matches.add(wedgeScene);
			}
		}				
		return matches;
	}

	public
	void removeWedgeScene(WedgeScene wScene)
	{
		
		String wId = wScene.getId();
		Node nodeToRemove = wScene.getJmeScene();

		if (nodeToRemove == null) return;

		Node guardian = getGuardian();
		guardian.detachChild(nodeToRemove);
	
		wedgeLookup.remove(wId);
	
	}
	
	public
	void setWireframeEnabled(boolean flag)
	{
		// The wedges are walked only on a real change of state. The new value is also kept, so
		// wedges added later pick it up in massageScene.
		if (wireframeModeActive != flag)
		{
			wireframeModeActive = flag;
			Iterator<WedgeScene> it = wedgeLookup.values().iterator();
			while (it.hasNext())
			{
				WedgeScene wScene = it.next();
				wScene.setWireframeModeEnabled(flag);
			}
		}
	}
	
	public
	BoundingVolume getBoundingVolume()
	{
		BoundingVolume boundVol = null;
		Node guardian = getGuardian();
		if (guardian != null)
		{
			// This is the guardian's world bound, so it covers only the wedges currently attached;
			// hidden wedges do not count.
			boundVol = guardian.getWorldBound();
		}
		return boundVol;
	}

	public
	int getChildCount()
	{
		Node guardian = getGuardian();
		if (guardian == null) return 0;
		// Only visible wedges are children of the guardian, so this counts the wedges currently
		// shown.
		return guardian.getQuantity();
	}
	
}
