/*
 * Turns a mesh description into a WedgeScene holding one tile entry per non-null tile id, each
 * with its levels of detail and their switch distances, plus a texture id made by joining the
 * wedge and texture ids. A default material from SceneUtils is attached only if it was enabled
 * through the setter before build is called.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.material.Material;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.SceneUtils;

public class WedgeSceneBuilder
{
	protected AssetManagerRef		assetManagerRef;
	/**
	 * Off by default; read at the end of each build, so changing it affects only scenes built
	 * afterwards.
	 */
	protected boolean				assignDefaultMaterial = false;
	protected SceneUtils			sceneUtils;
	
	public WedgeSceneBuilder(AssetManagerRef assetManagerRef)
	{
		this.assetManagerRef = assetManagerRef;
		this.sceneUtils = new SceneUtils(this.assetManagerRef);
	}
	
	
	public void setDefaultMaterialEnabled(boolean flag)
	{
		this.assignDefaultMaterial = flag;
	}
	
	public boolean isDefaultMaterialEnabled()
	{
		return this.assignDefaultMaterial;
	}
	
	public WedgeScene build(MeshInfo wedgeInfo)
	{
		String wedgeId = wedgeInfo.getId();
		WedgeScene wScene = new WedgeScene(wedgeId);
		
		TextureInfo textInfo = wedgeInfo.getTextureInfo();
		String textureId = textInfo.getId();
		// For wedge id "W1" and texture id "T2" the stored texture id is "W1T2".
		String fullTextId = buildWedgeTextureId(wedgeId, textureId);
		wScene.setTextureId(fullTextId);
		
		String[] tileIds = wedgeInfo.getTileInfoIds();
		for (String tileId : tileIds)
		{
			if (tileId != null)
			{
				wScene.addTile(tileId);
				
				// The tile scene is looked up after addTile and checked, so a tile the wedge scene
				// did not register gets no levels of detail.
				TileScene tileScene = wScene.getTileScene(tileId);
				if (tileScene != null)
				{
					TileInfo tileInfo = wedgeInfo.getTileInfo(tileId);
					
					String[] lodIds = tileInfo.getLodIds();
					for (int j = 0; j < lodIds.length; j++)
					{
						String lodId = lodIds[j];
						TileLodInfo lodInfo = tileInfo.getLodInfo(lodId);
						// Level ids the tile cannot resolve are skipped rather than added without
						// a distance.
						if (lodInfo != null)
						{
							tileScene.addLod(lodId, lodInfo.getLodDistance());
						}
					}
					
				}
			}
		}
		
		assignDefaultSettings(wScene);
		return wScene;
	}
	
	protected void assignDefaultSettings(WedgeScene wScene)
	{
		if (assignDefaultMaterial == true)
		{
			// Each built scene gets the result of its own createDefaultMaterial call.
			Material mat = sceneUtils.createDefaultMaterial();
			wScene.setMaterial(mat);
		}
	}
	
	public String buildWedgeTextureId(String wedgeId, String textureId)
	{
		// Either id being null yields a null texture id instead of a string containing "null".
		if (wedgeId == null || textureId == null) return null;
		
		String combined = wedgeId + textureId;
		return combined;
	}
}
