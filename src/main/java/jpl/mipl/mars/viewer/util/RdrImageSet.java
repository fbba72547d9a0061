/*
 * Holds one RdrImageNode per entry of the given list and forwards view changes to one node or to
 * every node. Scale, translation, rotation, stretch, overlay mode and coordinates all follow this
 * path. Overlay sources are resolved through RdrImageSourceAssigner into a map from overlay id to
 * source node, and every node receives the whole map. Each set gets an id from a synchronized
 * static counter. Requests for image contents run on a SwingWorker and report back to an observer.
 * nullify and nullifyDifference release the nodes and leave the set empty.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.ui.SwingWorker;

public class RdrImageSet implements RdrProductSet
{
	/**
	 * A negative sentinel, so it never collides with a real array index. The set also passes it
	 * down to its nodes.
	 */
	public final static int ALL_INDICES = -101;
	private static int UNIQUE_ID = 0;
	/**
	 * Marks the four source indices as unassigned. This class sets them only in the constructor.
	 */
	protected final static int NULL_INDEX = -1;
	
	protected int _id;
	protected int _requestId;
	protected int _nodeCount;
	protected RdrImageNode[] _imageNodes;
	
	protected PropertyManager _model = null;
	protected MarsImageFileFinder _fileFinder = null;
	
	/**
	 * Set true by assignSources, which the constructor runs through init.
	 */
	protected boolean _sourcesAssigned;
	protected int _rawSourceIndex;
	protected int _nominalLinearSourceIndex;
	protected int _actualLinearSourceIndex;
	protected int _noneGeoSourceIndex;
	
	//map of overlay id's to their source image nodes
	protected Map<String,RdrImageNode> _sourceMap;
	
	protected boolean _nullified;
	protected RdrImageSourceAssigner _sourceAssigner;
	
	public RdrImageSet(PropertyManager model, List rdrList)
	{
		_model = model;
		// The model must hold a "file_finder" property that casts to MarsImageFileFinder.
		_fileFinder = (MarsImageFileFinder)_model.getProperty("file_finder");

		_nodeCount = rdrList.size();
		_imageNodes = new RdrImageNode[_nodeCount];
		_sourcesAssigned = false;

		_rawSourceIndex = NULL_INDEX;
		_nominalLinearSourceIndex = NULL_INDEX;
		_actualLinearSourceIndex = NULL_INDEX;
		_noneGeoSourceIndex = NULL_INDEX;
		
		_nullified = false;
		
		_requestId = 0;
		_id = getNextId();
		_sourceMap = new HashMap<String,RdrImageNode>();
		// Must exist before init, because init calls assignSources.
		_sourceAssigner = new RdrImageSourceAssigner();
		init(rdrList);
	}
	
	protected void init(List rdrList)
	{
		for (int i = 0; i < _nodeCount; i++)
		{
			Object rdrListEntry = rdrList.get(i);
			
			_imageNodes[i] = new RdrImageNode(_model, rdrListEntry);
		}
		_model.getBooleanProperty("view_overlays");
		
		// sources are assigned regardless of the overlay setting
		assignSources();
	}
	
	public void assignSources()
	{ 
		// When createMap returns null, no node is updated, but the set is still marked as
		// assigned.
		_sourceMap = _sourceAssigner.createMap(_imageNodes, _fileFinder);
		if (_sourceMap != null){
		    Iterator<String> overlayIdIt = _sourceMap.keySet().iterator();
		    while (overlayIdIt.hasNext())
		    {
		    	String curOverlayId = overlayIdIt.next();
		    	RdrImageNode curSrcNode = _sourceMap.get(curOverlayId);
		    	// Every node receives the source for every overlay id, so 2 overlay ids and 3
		    	// nodes make 6 calls.
		    	for (int i = 0; i < _nodeCount; i++)
		    	{
			    	// every node gets the source for each overlay id
			    	_imageNodes[i].setSourceImageByOverlayId(curSrcNode, curOverlayId);
		    	}
		    }
		}
		_sourcesAssigned = true;
	}
	
	protected boolean indexOutOfBounds(int index)
	{
		if ((index < 0) || (index >= _nodeCount))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * ALL_INDICES yields every node in order, and a valid index yields one node. Any other value
	 * yields an empty list, so callers do nothing.
	 */
	protected List getNodeList(int index)
	{
		List list = new ArrayList();
		if (index == ALL_INDICES)
		{
			for (int i = 0; i < _nodeCount; i++)
			{
				list.add(_imageNodes[i]);
			}
			return list;
		}
		if (!indexOutOfBounds(index))
		{
			list.add(_imageNodes[index]);
		}
		return list;
	}
	
	@Override
	public int getId()
	{
		return _id;
	}

	/**
	 * Returns null instead of throwing for an index outside 0 to _nodeCount - 1.
	 */
	protected RdrImageNode getNodeAt(int index)
	{
		if (indexOutOfBounds(index))
		{
			return null;
		}
		return _imageNodes[index];
	}
	
	public RdrImageNode getNode(int index)
	{
		return getNodeAt(index);
	}

	@Override
	public int getSize()
	{
		return _nodeCount;
	}
	
	public RdrImageNode getSourceNodeForOverlayId(String overlayId){
	    if (overlayId == null)
	    {
	    	return null;
	    }
		if (!_sourcesAssigned)
		{
			assignSources();
		}
		RdrImageNode node = _sourceMap.get(overlayId);
		return node;
	}

	
	@Override
	public void checkPreferences(int index)
	{
		// Each chosen node gets ALL_INDICES, so it applies the change to all of its own entries.
		// The setters below follow the same pattern.
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.checkPreferences(ALL_INDICES);
			}
		}
	}
	
	public void setScale(int index, float scale)
	{
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.setScale(ALL_INDICES, scale);
			}
		}
	}
	
	public void setTranslation(int index, float xTrans, float yTrans)
	{
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.setTranslation(ALL_INDICES, xTrans, yTrans);
			}
		}
	}
	
	public void setXTranslation(int index, float xTrans)
	{
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.setXTranslation(ALL_INDICES, xTrans);
			}
		}
	}
	
	public void setYTranslation(int index, float yTrans)
	{
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.setYTranslation(ALL_INDICES, yTrans);
			}
		}
	}
	
	public void setRotationAngle(int index, float newAngle)
	{
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.setRotationAngle(ALL_INDICES, newAngle);
			}
		}
	}
	
	public int getSizeType(int index)  
	{
		RdrImageNode node = getNodeAt(index);
		if (node == null)
		{
			// A missing node gives a fixed fallback: 2 here, null, -1, 0 or false in the getters
			// that follow.
			return 2;
		}
		return node.getSizeType();
	}
	
	public String getType(int index)
	{
		RdrImageNode node = getNodeAt(index);
		if (node == null)
		{
			return null;
		}
		return node.getType();
	}
	
	@Override
	public int getGeometryType(int index)  
	{
		RdrImageNode node = getNodeAt(index);
		if (node == null)
		{
			return -1;
		}
		return node.getGeometryType();
	}
	
	public int getProjectionType(int index)
	{
		RdrImageNode node = getNodeAt(index);
		if (node == null)
		{
			return 0;
		}
		return node.getProjectionType();
	}
	
	public boolean isAllSource(int index)
	{
		RdrImageNode node = getNodeAt(index);
		if (node == null)
		{
			return false;
		}
		return node.isAllSources();
	}
	
	public void nullify(int index)
	{
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.nullify();
			}
		}
	}
	
	public void nullify()
	{
		nullify(ALL_INDICES);
		// Nodes are released first. The empty array then makes getSize return 0, and later
		// ALL_INDICES calls find no nodes.
		_nodeCount = 0;
		_imageNodes = new RdrImageNode[_nodeCount];
		_model = null;
		_fileFinder = null;
		_nullified = true;
		_sourceMap.clear();
	}
	
	public Set getAllContents()
	{
		Set contentSet = new HashSet();
		
		List nodes = getNodeList(ALL_INDICES);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				Set curSet = node.getAllContents();
				contentSet.addAll(curSet);
			}
		}
		
		return contentSet;
	}

	public void nullifyDifference(RdrImageSet other)
	{
		// A null set becomes an empty collection, so each node is passed nothing to keep.
		Set otherList = (other == null) ? new HashSet() : other.getAllContents();
		nullifyDifference(otherList);		
	}
	
	public void nullifyDifference(Collection otherContents)
	{
		for (int i = 0; i < _nodeCount; i++)
		{
			// Each node is handed the other set's contents so it can release whatever that set
			// does not also hold.
			RdrImageNode node = getNodeAt(i);
			if (node != null)
			{
				node.nullifyDifference(otherContents);
			}
		}
		// same steps as nullify(), except the source map is kept
		_nodeCount = 0;
		_imageNodes = new RdrImageNode[_nodeCount];
		_model = null;
		_fileFinder = null;
		_nullified = true;
	}
	
	public boolean isNullified()
	{
		return _nullified;
	}
	
	@Override
	public int[] getIndicesForType(String type)
	{
		List list = new ArrayList<Integer>();
		for (int i = 0; i < _nodeCount; i++)
		{
			String nodeType = _imageNodes[i].getType();
			if (nodeType != null)
			{
				// A node with a null type is skipped, so it never matches, even when type is null.
				if (nodeType.equals(type))
				{
					list.add(new Integer(i));
				}
			}
		}
		return listToIntArray(list);
	}
	
	public int[] getIndicesForGeometry(int geoType)
	{
		List list = new ArrayList();
		for (int i = 0; i < _nodeCount; i++)
		{
			// Relies on init having filled every array slot.
			if (geoType == _imageNodes[i].getGeometryType())
			{
				list.add(new Integer(i));
			}
		}
		return listToIntArray(list);
	}
	
	protected int[] listToIntArray(List list)
	{
		// Every list element must be an Integer, or the cast fails.
		int[] indices = new int[list.size()];
		for (int i = 0; i < indices.length; i++)
		{
			indices[i] = ((Integer)list.get(i)).intValue();
		}
		return indices;
	}	
	
	public void enableOverlayMode(int index, boolean enableFlag)
	{
		// Sources are assigned here only when enabling overlay mode.
		if (enableFlag && !_sourcesAssigned)
		{
			assignSources();
		}
		
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.enableOverlayMode(ALL_INDICES, enableFlag);
			}
		}
	}
	
	public void updateCoordinate(int index, int x, int y, int geoType, int sizeType, int projType, String type)
	{
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.updateCoordinate(ALL_INDICES, x, y, geoType, sizeType, projType, type);
			}
		}
	}

	public void setStretchType(int index, int stretchType)
	{
		List nodes = getNodeList(index);
		Iterator it = nodes.iterator();
		while (it.hasNext())
		{
			RdrImageNode node = (RdrImageNode)it.next();
			if (node != null)
			{
				node.setStretchType(ALL_INDICES, stretchType);
			}
		}
	}
	
	public synchronized int requestImageNode(final int index, final ImageContentObserver observer)
	{
		// The id is the counter before its increment, times 31, plus this set's id. For example,
		// _id 3 and _requestId 2 give 2 * 31 + 3 = 65. The method is synchronized so concurrent
		// callers each read a distinct counter value.
		int temp = _requestId++;
		temp *= 31;
		temp += _id;
		final int requestId = temp;
		SwingWorker worker = new SwingWorker()
	    {
	        @Override
	        public Object construct()
	        {
	        	// Runs in the worker. It loads all contents of the node at index, and its return
	        	// value is not used by finished.
	        	RdrImageNode node = getNodeAt(index);
	            return node.getAllImageContents();
	        }

	        @Override
	        public void finished()
	        {
	        	// The observer gets the same id this method returns, so it can match the callback
	        	// to its request.
	        	observer.imageReady(requestId, _id, index);
	        }
	    };
	    worker.start();
	    
	    return requestId;
	}
	
	public void imageReady(int requestId, int sourceId, int index)
	{
		
	}
	
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(super.toString());
		for (int i = 0; i < _nodeCount; i++)
		{
			// Each node adds one line in the form "i >>> node".
			buffer.append("\n" + i + " >>> " + _imageNodes[i].toString());
		}
		
		return buffer.toString();
	}
	
	@Override
	public int getVisualizationType() {
		return 1;
	}
	
	private synchronized static int getNextId()
	{
		// Pre-increment makes ids start at 1. The method is static and synchronized, so each set
		// gets its own id even when sets are built at the same time.
		return ++UNIQUE_ID;
	}
}
