/*
 * Extends the stereo RDR result with three lists of mesh products, one each for the left, right
 * and mono eyes, exposed under the keys L-Mesh, R-Mesh and M-Mesh. partitionResults fills these
 * lists after the parent's own partitioning, and initMap adds them to the shared key map.
 * getPopulatedKeys reports which keys from a fixed list have any products. An inner parser turns
 * each key back into the eye, size and visualization codes that describe it.
 */
package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.util.TypeIdToName;

public class MeshStereoRdrResult extends StereoRdrResult {
    
    public static final String KEY_3D = "3D";
    public static final String KEY_MESH = "Mesh";
    public static final String KEY_LEFT_MESH = "L-Mesh";
    public static final String KEY_RIGHT_MESH = "R-Mesh";
    public static final String KEY_MONO_MESH = "M-Mesh";
    
    protected List _leftMeshList;
    protected List _rightMeshList;   
    protected List _monoMeshList;   
    
    /**
     * Key list used when stereo is off. It differs from the stereo list only by lacking S-Full and
     * S-Thumb.
     */
    protected static final List _MESH_KEYS_LIST;
	protected static final List _MESH_SKEYS_LIST =
    	Arrays.asList(new String[] { 
            "L-Full",
            "R-Full",
            "S-Full",
            "M-Full",
            "A-Full",
            "G-Full",
             
            "L-Thumb",
            "R-Thumb",
            "S-Thumb",
            "M-Thumb",
            "A-Thumb",
            "G-Thumb",
             
            KEY_LEFT_MESH,
            KEY_RIGHT_MESH,
            KEY_MONO_MESH,
    });
    
    
    static {
        _MESH_KEYS_LIST =
        	Arrays.asList(new String[] { 
        		"L-Full",
        		"R-Full",
                "M-Full",
                "A-Full",
                "G-Full",
                
        		"L-Thumb",
                "R-Thumb",
                "M-Thumb",
                "A-Thumb",
                "G-Thumb",
                
                KEY_LEFT_MESH,
                KEY_RIGHT_MESH,
                KEY_MONO_MESH,
        });
        
    }
    
	
	public MeshStereoRdrResult(RdrResult target) {
		this(target, true);
	}
	
    public MeshStereoRdrResult(RdrResult target, boolean stereoEnabled) {
        super(target, stereoEnabled);
    }

    
    @Override
    protected void createKeyParser() {
        // Makes _keyParser the inner parser, which reads the mesh key names.
        _keyParser = new InternalRdrResultKeyParser();
    }
    
    @Override
    protected void partitionResults() {
        super.partitionResults();
        
        // Each mesh list uses type 0 and visualization 2, the code getKeyVisualization gives for
        // keys ending in Mesh. The eye codes 1, 2 and 5 are those getKeyEye gives for L, R and M.
        int simpleType = 0;
        int meshVizType = 2;
        // eyes: 1 = left, 2 = right, 5 = mono
        _leftMeshList = extractImages(1, simpleType, meshVizType);
        _rightMeshList = extractImages(2, simpleType, meshVizType);
        _monoMeshList = extractImages(5, simpleType, meshVizType);
        
    }

    @Override
    protected void initMap() {
        // Reads the lists built in partitionResults, so it relies on that method having run first.
        super.initMap();
        _map.put(KEY_LEFT_MESH, _leftMeshList);
        _map.put(KEY_RIGHT_MESH, _rightMeshList);
        _map.put(KEY_MONO_MESH, _monoMeshList);
        
    }

    
    @Override
    protected List getPopulatedKeys() {
    	List list = new ArrayList<String>();
    	// Keys are tested in list order, so the result keeps that order. Any key whose product
    	// list is null or empty is left out.
    	Iterator allKeys = ((_stereoEnabled) ? _MESH_SKEYS_LIST.iterator() : _MESH_KEYS_LIST.iterator());
    	while(allKeys.hasNext()) {
    		String key = allKeys.next().toString();
    		List rdrsForKey = getRdrsFor(key);
    		if((rdrsForKey != null) && (!rdrsForKey.isEmpty())) {
    			list.add(key);
    		}
    	}
    	return list;
    }
    
    
    public int getTotalCount() {
        int dadsSize = super.getTotalCount();
        // Adds the three mesh lists to the parent's count.
        int mySize = _leftMeshList.size() + _rightMeshList.size() + _monoMeshList.size();
        int totalSize = dadsSize + mySize;
        return totalSize;
    }

    
    public RdrResultKeyParser getKeyParser() {
        return _keyParser;
    }
    
    public List getKeyListAll() {
        return null;
    }
    

    
    class InternalRdrResultKeyParser implements RdrResultKeyParser {

        public int getKeyGeometry(String key) {
            return -1;
        }

        // 0 = full size, 1 = thumbnail, 2 = unknown
        public int getKeySize(String key) {
            // Reads everything after the two-character eye prefix: L-Full gives Full and 0,
            // R-Thumb gives Thumb and 1, and L-Mesh gives Mesh and 2. A key shorter than two
            // characters makes substring throw.
            String sizeStr = key.substring(2);
            if(sizeStr.equals("Full")) {
                return 0;
            }
            if(sizeStr.equals("Thumb")) {
                return 1;
            } 
            return 2;
        }

        public int getKeyProjection(String key) {
            return 0;
        }

        public int getKeyEye(String key) {
            // Only the first character counts: L gives 1, R 2, A 3, S 4, M 5, G 7, and anything
            // else 0. An empty key makes substring throw.
            String eyeStr = key.substring(0, 1);
            if(eyeStr.equals("L")) {
                return 1;
            }
            if(eyeStr.equals("R")) {
                return 2;
            }
            if(eyeStr.equals("S")) {
                return 4;
            }
            if(eyeStr.equals("M")) {
                return 5;
            }
            if(eyeStr.equals("A")) {
                return 3;
            }
            if(eyeStr.equals("G")) {
                return 7;
            }
            return 0;
        }

        // 2 = mesh (3D), 1 = 2D
        public int getKeyVisualization(String key) {
            // L-Mesh ends with Mesh and gives 2; L-Full and every other key give 1.
            if(key.endsWith(KEY_MESH)) {
                return 2;
            }
            return 1;
        }

        public String getKeyDescription(String key) {
        	String desc = "";
        	int size = getKeySize(key);
        	int eye = getKeyEye(key);
        	int viz = getKeyVisualization(key);
        	
        	String eyeStr = TypeIdToName.getEyeName(eye);
        	String sizeStr = TypeIdToName.getSizeName(size);
        	String vizStr = TypeIdToName.getVisualizationName(viz);
        	
        	eyeStr = ((eyeStr == null) ? "Unknown Eye" : eyeStr );
        	sizeStr = ((sizeStr == null) ? "Unknown Size" : sizeStr );

        	// For example, L-Mesh gives the eye name for 1 and the visualization name for 2, while
        	// L-Thumb gives the eye name for 1 and the size name for 1.
        	if(viz == 2) {	// skip size for mesh
        		desc = eyeStr + ", " + vizStr ;
        	} else {
        		desc = eyeStr + ", " + sizeStr ;
        	}
        	
        	return desc;
        }
        
    }
}
