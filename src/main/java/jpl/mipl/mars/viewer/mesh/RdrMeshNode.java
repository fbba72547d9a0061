package jpl.mipl.mars.viewer.mesh;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;

/**
 * This class encapsulates a mesh location -- look at it kind of like a node
 * of a tree.
 *
 */
public class RdrMeshNode {

	MarsImageFileFinder _finder;
	AntillesService _meshService;
	PropertyManager _model;
	
	Object _entry;   // this can either be a MeshReference or a String
	String _entryStr;	
	MeshReference _wedgeReference;
	
	public RdrMeshNode(PropertyManager model, MarsImageFileFinder finder, Object entry) {
		_model = model;
		_finder = finder;
		_entry = entry;
		init();
	}
	
	/*
	 * Resolves the file finder from the model if none was given, and builds
	 * the mesh reference from the entry, which is either a MeshReference
	 * or a String location.
	 */
	protected void init() {
		
		if (_finder == null) {
			_finder = (_model == null) ? null : (MarsImageFileFinder) _model.getProperty("file_finder");  
		}
		
		if (_entry instanceof MeshReference) {
			_wedgeReference = (MeshReference) _entry;
		}
		else if (_entry instanceof String) {			
			_wedgeReference = new MeshReference(_finder, _entry.toString());
		}
	}
	
	public MeshReference getReference() {
		return _wedgeReference;
	}
	
	/*
	 * Returns the location of the referenced mesh.
	 */
	public String getPath() {
		return _wedgeReference.getLocation();
	}
	
	public void requestActivation() {
		MeshManager mm = MeshManager.getInstance();			
		if (mm != null && mm.isEnabled()) {
			mm.enableWedge(_wedgeReference);
		}
	}
	
	public void requestDeactivation() {
		MeshManager mm = MeshManager.getInstance();
		
		if (mm != null && mm.isEnabled()) {			
			mm.disableWedge(_wedgeReference);
		}
	}
		
}
