/*
 * Finds the thumbnail product for an EDR path by searching a list for a name with size type 1 and
 * the same group id. Results are cached per group id in an insertion-ordered map that is trimmed
 * from its oldest end. All cache access goes through synchronized methods on the instance.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class RemoteThumbnailSelector implements ThumbnailSelector {
	protected Map<String,String> cache;
	
	
	public RemoteThumbnailSelector() {
		cache = new LinkedHashMap<String,String>();
	}
	
	protected synchronized String queryCache(String key) {
		String value = null;
		value = cache.get(key);
		
		return value;
	}
	
	protected synchronized void addToCache(String key, String value) {
		cache.put(key, value);
		checkCacheSize();
	}
	
	/**
	 * Trimming starts once the cache holds more than MAX_SIZE entries.
	 */
	public static final int MAX_SIZE = 1024;
	public static final double REMOVE_RATIO = 0.20;
	/**
	 * 0.20 * 1024 = 204.8, so the loop bound i < 204.8 removes 205 keys and leaves 1025 - 205 =
	 * 820.
	 */
	public static final double REMOVE_COUNT = REMOVE_RATIO * (double)MAX_SIZE; 
	
	protected synchronized void checkCacheSize() {
		if ( cache.size() > MAX_SIZE ) {
			//drop the oldest entries (insertion order of the LinkedHashMap)
			Iterator<String> keyIt = cache.keySet().iterator();
			List<String> toBeRemoved = new ArrayList<String>();
			String key;
			
			for ( int i = 0; keyIt.hasNext() && i < REMOVE_COUNT; i++ ) {
				key = keyIt.next();
				toBeRemoved.add(key);
			}
			
			keyIt = toBeRemoved.iterator();
			while ( keyIt.hasNext() ) {
				key = keyIt.next();
				cache.remove(key);
			}
		}
	}

	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.util.ThumbnailSelector#getEdrThumbnail(jpl.mipl.mars.viewer.finder.MarsImageFileFinder, java.lang.String, java.util.List)
	 */
	@Override
	public String getEdrThumbnail(MarsImageFileFinder finder, String edrPath, List searchList) { 
		String thumbCandidate = null;		
		String groupId = finder.getGroupId(edrPath);
		finder.getOverlayId(edrPath);
		// A cache hit returns at once without scanning searchList.
		String cacheValue = queryCache(groupId);
		
		if ( cacheValue != null ) {
			return cacheValue;
		}
		
		List thumbSearchList = new ArrayList();
		String current;
		
		Iterator it = searchList.iterator();
		while ( it.hasNext() ) {
			current = it.next().toString();
			// Names the finder does not recognise as product names are skipped before their size
			// type is read.
			if ( !finder.isProductNameFormatted(current) ) {
				continue;
			}
			
			int sizeType = finder.extractSizeType(current);
			if ( sizeType == 1 ) {
				thumbSearchList.add(current);
			}
		}
		
		// A null group id finds nothing, so the result is null and nothing is cached.
		if ( groupId != null ) {
			String curGrp;
			it = thumbSearchList.iterator();			
			while ( it.hasNext() && thumbCandidate == null ) {
				current = it.next().toString();
				curGrp = finder.getGroupId(current);
				
				if ( groupId.equals(curGrp) ) {
					thumbCandidate = current;
				}
			}
		}
		
		// Only hits are cached, so a group with no thumbnail is searched again on every call.
		if ( thumbCandidate != null ) {
			addToCache(groupId, thumbCandidate);
		}
		
		return thumbCandidate;
	}
}
