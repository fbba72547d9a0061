/*
 * Wraps a loaded jME spatial together with the tile LOD metadata it was built from. The id is read
 * from that metadata during construction, so the metadata must not be null. getScene and
 * getJmeSpacial both hand back the same spatial.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.scene.Spatial;

import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;

public class JmeSceneModel
implements ISceneModel
{
	protected String id;
	protected Spatial spatial;
	protected TileLodInfo metadata;
	
	public JmeSceneModel(TileLodInfo lodInfo, Spatial sceneObj)
	{
		this.metadata = lodInfo;
		this.spatial = sceneObj;
		this.id = metadata.getId();
		init();
	}
	
	protected void init()
	{
	}


	@Override
	public Object getScene()
	{
		return spatial;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public TileLodInfo getMetadata()
	{
		return metadata;
	}


	public
	Spatial getJmeSpacial()
	{
		return spatial;
	}

}
