package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class EdrGroupUtil {

    /**
	 * Divides the EdrGroup into subgroups based on their {@link MarsImageFileFinder#getOverlayId(String)} values,
	 * and returns a Map indexed by those ids (encountered corresponding to the elements of the EdrGroup, 
	 * not the set of all possible values of the id). 
	 *  
	 * @param edrGrp is not null or empty.
	 * @return A non-null (but possibly empty) Map represents the grouping of the values by their respective 
	 * overlayids, with each key being the overlayId and values are
	 * List of Strings (never null or empty) representing the contents of the keys. 
	 */
    public static Map<String, List<String>> partitionByOverlayId(EdrGroup edrGrp) {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        MarsImageFileFinder finder = edrGrp.getFileFinder();
        Iterator it = edrGrp.iterator();
        while (it.hasNext()) {
            String edrFile = it.next().toString();
            String selectorId = finder.getOverlayId(edrFile);
            if (!result.containsKey(selectorId)) {
                result.put(selectorId, new ArrayList<String>());
            }
            List<String> list = result.get(selectorId);
            list.add(edrFile);
        }
        return result;
    }

    public static Map<String, List<String>> partitionByGroupId(EdrGroup edrGrp) {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        MarsImageFileFinder finder = edrGrp.getFileFinder();
        Iterator it = edrGrp.iterator();
        while (it.hasNext()) {
            String edrFile = it.next().toString();
            String selectorId = finder.getGroupId(edrFile);
            if (!result.containsKey(selectorId)) {
                result.put(selectorId, new ArrayList<String>());
            }
            List<String> list = result.get(selectorId);
            list.add(edrFile);
        }
        return result;
    }

    public static Map<String, List<String>> partitionByRegex(EdrGroup edrGrp) {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        MarsImageFileFinder finder = edrGrp.getFileFinder();
        Iterator it = edrGrp.iterator();
        while (it.hasNext()) {
            String edrFile = it.next().toString();
            String selectorId = finder.getRegex(edrFile, true);
            if (!result.containsKey(selectorId)) {
                result.put(selectorId, new ArrayList<String>());
            }
            List<String> list = result.get(selectorId);
            list.add(edrFile);
        }
        return result;
    }
}
