package jpl.mipl.mars.viewer.mesh;

import java.util.HashMap;
import java.util.Map;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;

/**
 * This class should maintain a mapping of MeshReference instances to
 * their MeshInfo metadata.
 *
 */
public class MeshMetadataMap {

	Map<MeshReference, MeshInfo> referenceToInfoMap;

	public MeshMetadataMap() {
		init();		
	}
	
	protected void init() {
		referenceToInfoMap = new HashMap<MeshReference, MeshInfo>();
	}
	
	public void addReference(MeshReference ref) {
		referenceToInfoMap.put(ref, null);
	}
	
	public void addInfo(MeshReference ref, MeshInfo info) {
		if (referenceToInfoMap.containsKey(ref)) {
			referenceToInfoMap.put(ref, info);
		}		
	}
	
	public MeshInfo getInfo(MeshReference ref) {
		return referenceToInfoMap.get(ref);		
	}
	
	public void clear() {
		referenceToInfoMap.clear();
	}

	/*
	 * Returns true if we have a MeshReference registered with the map, 
	 * false if not.
	 */
	public boolean contains(MeshReference wedgeRef) {
		return referenceToInfoMap.containsKey(wedgeRef);
	}
}
