/*
 * Holds one level of detail of a tile as a chain of three nodes (root, pivot, model parent), with
 * at most one model spatial hung under the model parent. The LOD's material is stored separately.
 * It is applied to the spatial whenever either the model or the material is set, so the two may
 * arrive in either order. A blue default material is created at construction when the active scene
 * loader is the jME loader and has an asset manager.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystemFactory;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.JmeUtil;

public class LodScene
{
	protected static String PIVOT_SUFFIX = "_pivot";
	protected static String MODEL_PARENT_SUFFIX = "_model_parent";

	protected TileScene parent;
	protected String id;
	protected int distance;
	protected Node rootNode;
	protected Node pivotNode;
	protected Node modelParent;
	
	protected Material material;
	protected Spatial modelSpatial;
	
	protected boolean detachFromParentWhenCleared = true;
	
	public LodScene(String lodId, int distance, TileScene parent)
	{
		this.id = lodId;
		this.distance = distance;
		this.parent = parent;
		init();
	}

	protected void init()
	{
		String rootName = JmeUtil.toNodeName(id);
		rootNode = new Node(rootName);
		
		pivotNode = new Node(rootName + PIVOT_SUFFIX);
		modelParent = new Node(rootName + MODEL_PARENT_SUFFIX);
		
		rootNode.attachChild(pivotNode);
		pivotNode.attachChild(modelParent);
		initDebug();
	}
	
	// Gives the LOD a plain blue material until a real one is set.
	protected void initDebug()
	{
		SceneLoader loader = RenderSystemFactory.getSceneLoader();
		if (loader instanceof JmeSceneLoader)
		{
			JmeSceneLoader jmeLoader = (JmeSceneLoader)loader;
			AssetManager assetManager = jmeLoader.getAssetManager();
			if (assetManager != null)
			{
				Material mat = new Material(assetManager, JmeSceneLoader.MATERIAL_BASE);
				mat.setColor("Color", ColorRGBA.Blue);
				material = mat;
			}
		}
	}
	
	protected
	Node getModelParent()
	{
		return modelParent;
	}
	
	public
	Node getScene()
	{
		return rootNode;
	}
	
	public
	void setModel(JmeSceneModel sceneModel)
	{
		// Clearing first keeps the model parent down to a single child even when setModel is
		// called again.
		modelParent.detachAllChildren();		// paranoid
		modelSpatial = sceneModel.getJmeSpacial();
		modelParent.attachChild(modelSpatial);
		if (material != null)
		{
			modelSpatial.setMaterial(material);
		}
	}
	
	public
	void clear()
	{
		if (modelSpatial != null)
		{
			// The material is taken off the spatial before the nodes are detached. The stored
			// material is then dropped too, so a later model gets none until setMaterial is
			// called.
			modelSpatial.setMaterial(null);
		}
		modelParent.detachAllChildren();
		pivotNode.detachAllChildren();
		rootNode.detachAllChildren();
		
		rootNode.detachAllChildren();
		material = null;
	}
	
	
	public
	void setMaterial(Material material)
	{
		this.material = material;
		if (modelSpatial != null)
		{
			modelSpatial.setMaterial(this.material);
		}
	}

	/*
	 * true if the model spatial is not null
	 */
	public
	boolean isActive()
	{
		if (modelSpatial != null)
		{
			return true;
		}
		return false;
	}
	
}
