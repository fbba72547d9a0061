package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class RdrResultBase
implements WriteableRdrResult {

    ///////////////////////////////////////////////////////////////////////////
    //                        Properties                                     //
    ///////////////////////////////////////////////////////////////////////////
	protected RdrQuery _request;
	protected EdrGroup _edrGroup;
	protected Map _map; // Hashtable<String, List>
	protected MarsImageFileFinder _fileFinder;
	
	protected List _keys;
	protected int  _totalCount;
	protected int _keyCount;
	
	protected RdrResultKeyParser _keyParser;	

    ///////////////////////////////////////////////////////////////////////////
    //                        Constructors                                   //
    ///////////////////////////////////////////////////////////////////////////
	public RdrResultBase(RdrQuery request) {
		// populate map using the request
		_request = request;
		_edrGroup = _request.getEdrGroup();
		_fileFinder = _edrGroup.getFileFinder();
		
		_map = new Hashtable();
		_keys = new Vector();
		_totalCount = 0;
		_keyCount = 0;
		
		createKeyParser();
		populateKeysFromGroup();
	}

	public RdrResultBase(MarsImageFileFinder fileFinder) {
		_request = null;
		_edrGroup = null;
		_fileFinder = fileFinder;
		
		_map = new Hashtable();
		_keys = new Vector();
		_totalCount = 0;
		_keyCount = 0;
		
		createKeyParser();
		populateKeysDefault();
	}

    ///////////////////////////////////////////////////////////////////////////
    //                        Creation/Initiallization                       //
    ///////////////////////////////////////////////////////////////////////////

	protected void createKeyParser() {
		_keyParser = new InternalRdrResultKeyParser();
	}
	
	/**
	 * Populates the keys from the query's edr group
	 */
	protected void populateKeysFromGroup() {
		Iterator it = _edrGroup.iterator();
		String edrFilename;
		
		while(it.hasNext()) {
			edrFilename = it.next().toString();
			_keys.add( edrFilename );
			_map.put(edrFilename, new Vector());
			_keyCount++;
		}
	}
	
	protected void populateKeysDefault() {
	}

    ///////////////////////////////////////////////////////////////////////////
    //                        Access                                         //
    ///////////////////////////////////////////////////////////////////////////	

	/**
	 * Given a particular key, return the list of associated RDR names
	 * 
	 * @param key
	 * @return List of RDR file names
	 */
	public List getRdrsFor(String key) {
		List list = null;
		
		if( _map.containsKey(key) ) {
			list = (List)_map.get(key);
		}
		
		return list;
	}

	/**
	 * Returns the RdrQuery used to get thie result
	 * @return the request
	 */
	public RdrQuery getRequest() {
		return _request;
	}
	
	/**
	 * Return the keys associated with this result.
	 * @return the keys
	 */
	public Iterator getKeys() {
		return _keys.iterator();
	}
	
	/**
	 * Return the keys associated with this result as a List
	 * @return List of keys
	 */
	public List getKeyList() {
		List returnedList = getKeyListAll();
		return returnedList;
	}

	/**
	 * Returns the associated file finder.
	 */
	public MarsImageFileFinder getFileFinder() {
		return _fileFinder;
	}
	
    ///////////////////////////////////////////////////////////////////////////
    //                        Mutation                                       //
    ///////////////////////////////////////////////////////////////////////////	

	
	/**
	 * @param  key
	 * @param  rdrObject
	 * @param  createFlag
	 */
	public void addRdr(String key, Object rdrObject, boolean createFlag) {
		List list = (List)_map.get(key);
		
		// If the list is null, then create list only if the flag is set
		if(list == null) {
			if(createFlag) {
				list = new Vector();
				_keys.add(key);
				_map.put(key, list);
				_keyCount++;
			} else {
				return;
			}
		}

		if( ! list.contains(rdrObject) ) {
			list.add(rdrObject);
			_totalCount++;
		}
	}

	/**
	 * Add all rdr file names from rdrPaths into the key
	 * @param  key
	 * @param  rdrPaths
	 * @param  createFlag
	 */
	public void addAllRdrs(String key, List rdrPaths, boolean createFlag) {
		Iterator it = rdrPaths.iterator();
		
		while(it.hasNext()) {
			  addRdr(key, it.next(), createFlag);
		}
	}
	
	/**
	 * Returns the total number of Rdrs in this result
	 * @return the total number of rdrs
	 */
	public int getTotalCount() {
		return _totalCount;
	}
	
	/**
	 * Returns the total number of Keys in this result
	 * @return the total number of keys
	 */
	public int getKeyCount() { return _keyCount; }
	
	/**
	 * Gets the key at the n-th position (0 <= n < getKeyCount() )
	 * 
	 * @param index
	 * @return the key at the index or null
	 */
	public String getKeyAt(int index) {
		if( (index < 0) || (index >= _keys.size()) )
			return null;
		
		return (String)_keys.get(index);
	}
	
	/**
	 * Returns the RdrResultKeyParser associated with this result
	 * @return the parser
	 */
	public RdrResultKeyParser getKeyParser() {
		return _keyParser;
	}
	
	/**
	 * Sets the RdrResultKeyParser to be associated with this result
	 * @param parser
	 */
	public void setKeyParser(RdrResultKeyParser parser) {
		_keyParser = parser;
	}

	/**
	 * Generate a String representation of all the keys and their associations
	 * 
	 */	
	public String toString() {
		String str = "RdrResult[finderType=" + _fileFinder.getType() + "] >>";
		String key;
		List values;
		String line;
		
		Iterator it = getKeys();
		
		while(it.hasNext()){
			key = it.next().toString();
			values = getRdrsFor(key);
			line = "\nKey:" + key + " ValueCount = " + values.size() + "; Values={ ";
			
			for(Object value : values) {
				line += value.toString() + ", ";
			}
			
			line += " }";
			str += line;
		}
		
		return str;
	}

	/**
	 * Default key parser
	 */
	class InternalRdrResultKeyParser
	implements RdrResultKeyParser {
		public int getKeyGeometry(String key){ return -1; }
		public int getKeySize(String key){ return 2; }
		public int getKeyProjection(String key){ return 0; }
		public int getKeyEye(String key){ return 0; }
		public String getKeyDescription(String key){ return null; }
		public int getKeyVisualization(String key){ return 1; }
	}

	public List getKeyListAll() {
		List returnedList = new ArrayList(_keys);
		return returnedList;
	}

}
