/*
 * Turns the image file names in an EdrResult into an array of EdrGroup objects. getGroups copies
 * the result's file list and drops every name that any registered ImageFilter rejects. It then
 * buckets the remaining names by the group id that the result's MarsImageFileFinder reports, or
 * gives each name its own bucket when grouping by id is off. Each bucket is sorted with the
 * finder's image comparator and wrapped in an EdrGroup. The filters and the per-image group ids
 * live in maps that persist between calls; nullify empties both and detaches the result, after
 * which getGroups returns an empty array.
 */
package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.util.ImageFilter;

public class EdrGroupGenerator {
    protected EdrResult _edrResult;
    protected MarsImageFileFinder  _fileFinder;
    protected final Map<String, ImageFilter> _filters;
    protected boolean _groupResultsById = true;
    /**
     * Maps each image name to its group key. The entries persist across getGroups calls, so the
     * finder is asked at most once per image until nullify clears the map.
     */
    protected final Map<String, String> _groupCacheMap;
    
    public EdrGroupGenerator(EdrResult result) {
        _edrResult = result;
        // A null result leaves the finder null. getGroups then does no work, because it checks the
        // result first.
        _fileFinder = (_edrResult == null ? null : _edrResult.getFileFinder());
        _filters = new Hashtable<String, ImageFilter>();
        _groupCacheMap = new Hashtable<String, String>();
    }
    
    /**
     * A null filter removes the entry for that name, since a Hashtable cannot store null values. A
     * null name is ignored.
     */
    public void setFilter(String filterName, ImageFilter filter) {
        if(filterName == null) return;
        if(filter == null) {
            _filters.remove(filterName);
        } else {
            _filters.put(filterName, filter);
        }
        
    }
    
    public ImageFilter getFilter(String filterName) {
        ImageFilter filter = null;
        if((filterName != null) && (_filters.containsKey(filterName))) {
            filter = (ImageFilter)_filters.get(filterName);
        }
        return filter;
    }
    

    /**
     * Copies the filters into an array in the Hashtable's iteration order. Changing the array does
     * not change the registered filters.
     */
    protected ImageFilter[] getFilters() {
    	int size = _filters.size();
    	ImageFilter[] filters = new ImageFilter[size];
    	Iterator it = _filters.values().iterator();
    	int index = 0;
    	while(it.hasNext()) {
    		filters[index] = (ImageFilter)it.next();
    		index++;
    	}
    	return filters;
    }

    protected String[] getFilterNames() {
    	int size = _filters.size();
    	String[] filters = new String[size];
    	Iterator it = _filters.keySet().iterator();
    	int index = 0;
    	while(it.hasNext()) {
    		filters[index] = (String)it.next();
    		index++;
    	}
    	return filters;
    }


    public EdrGroup[] getGroups() {
        EdrGroup[] groups = new EdrGroup[0];
        if(_edrResult != null) {
            List filteredImages = getFilteredImages();
            groups = formGroups(filteredImages);
        }
        return groups;
    }
    
    public boolean isGroupByIdEnabled() {
        return _groupResultsById;
    }
    
    public void setGroupByIdEnabled(boolean flag) {
        _groupResultsById = flag;
    }
    
    // Removes every image rejected by any of the registered filters
    protected List getFilteredImages() {
		// Works on a copy, so the EdrResult's own list is not altered.
		List passingFiles = new ArrayList<String>(_edrResult.getFiles());
		ImageFilter[] filters = getFilters();

		for (int i = 0; i < filters.length; i++) {
		    ImageFilter currentFilter = filters[i];
		    // Walks backwards so that remove(j) shifts only elements already visited. For example,
		    // removing index 2 of 4 makes index 1 the next one examined, and it has not been seen
		    // yet.
		    for (int j = passingFiles.size() - 1; j >= 0; j--) {
			String currentImage = passingFiles.get(j).toString();
			if (!currentFilter.accept(_fileFinder, currentImage)) {
			    passingFiles.remove(j);
			}
		    }
		}
		return passingFiles;
    }
    
    // Groups images by their group id (cached), or one group per image when grouping by id is off
    protected EdrGroup[] formGroups(List images) {
		EdrGroup[] results = new EdrGroup[0];
		Comparator comparator = _fileFinder.getImageComparator();
		Map map = new Hashtable<String, List>();
		List resultsList = new ArrayList<EdrGroup>();

		String curKey, curImage;
		boolean groupResultsById = _groupResultsById;
		for (Iterator it = images.iterator(); it.hasNext();) {
		    curImage = it.next().toString();
		    curKey = null;
		    if (groupResultsById) {
				curKey = _groupCacheMap.get(curImage);
				if (curKey == null) {
				    curKey = _fileFinder.getGroupId(curImage);
				    // When the finder gives no group id, the image becomes its own key. For
				    // example, names a and b with id g1 and c with none give the groups [a, b] and
				    // [c].
				    if (curKey == null) {
						curKey = curImage;
				    }
					_groupCacheMap.put(curImage, curKey);
				}
		    } else {
		    	curKey = curImage;
		    }
		    List curList;
		    if (!map.containsKey(curKey)) {
			curList = new ArrayList<String>();
			map.put(curKey, curList);
		    } else {
			curList = (List) map.get(curKey);
		    }
		    // A name that appears twice in the input appears once in its group.
		    if (!curList.contains(curImage)) {
				curList.add(curImage);
		    }
		}

		// Groups come out in the Hashtable's iteration order, which is not sorted. Only the names
		// within each group are sorted.
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
		    curKey = it.next().toString();
		    List curList = (List) map.get(curKey);
		    Collections.sort(curList, comparator);

		    EdrGroup result = new EdrGroup(_fileFinder, curList);
		    resultsList.add(result);
		}

		results = new EdrGroup[resultsList.size()];
		for (int i = 0; i < results.length; i++) {
		    results[i] = (EdrGroup) resultsList.get(i);
		}
		return results;
    } 
    
    public void nullify() {
    	_groupCacheMap.clear();
    	_filters.clear();
    	_edrResult = null;
    	_fileFinder = null;
    	
    }
    
}
