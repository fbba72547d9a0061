package jpl.mipl.mars.viewer.mesh;

import java.util.List;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.util.RdrProductSet;

/**
 * This class holds the collection of mesh nodes as an RdrProductSet.
 *
 */
public class RdrMeshSet implements RdrProductSet  {
    
    PropertyManager _model;
    MarsImageFileFinder _fileFinder;
    int _nodeCount;
    RdrMeshNode[] _meshNodes;
    
    private static int UNIQUE_ID = 0x3fff;
    
    int _requestId;
    int _id;
    
    /*
     * Constructor takes the model and a list of entries, each of which
     * becomes an RdrMeshNode.
     */
    public RdrMeshSet(PropertyManager model, List rdrList) {
    	_model = model;
    	_fileFinder = (MarsImageFileFinder) _model.getProperty("file_finder");
    	_nodeCount = rdrList.size();
    	_meshNodes = new RdrMeshNode[_nodeCount];
    	_requestId = 0;
    	_id = getNextId();
    	    	
    	init(rdrList);
    }
    
    protected void init(List rdrList) {
    	
    	for (int i = 0; i < _nodeCount; i++) {
    		Object obj = rdrList.get(i);
    		RdrMeshNode curNode = new RdrMeshNode(_model, _fileFinder, obj);
    		
    		_meshNodes[i] = curNode;
    	}     	    	
    }
    
    /**
     * Gets the size of the product set.
     */
    @Override
    public int getSize() {
    	return _nodeCount;
    }
    
    /**
     * Gets the type of visualization.
     */
    @Override
    public int getVisualizationType() {
    	return 2;        
    }
    
    /**
     * Gets an integer id to uniquely identify this product set.
     */
    @Override
    public int getId() {
    	return _id;
    }
    
    public RdrMeshNode getNode(int index) {
    	if (index < 0 || index >= _meshNodes.length) {
    		return null;
    	}
    	
    	return _meshNodes[index];
    }
    
    /**
     * Does nothing for mesh nodes.
     */
    @Override
    public void checkPreferences(int index) {
    }
    
    private static synchronized int getNextId() {
		return ++UNIQUE_ID;
	}

	@Override
	public int[] getIndicesForType(String nodeType) {
		return new int[0];
		
	}

	@Override
	public int getGeometryType(int index) {
		return -1;		
	}

	public int requestMeshNode(int index, Object observer) {
		return 0;
	}
	
}
