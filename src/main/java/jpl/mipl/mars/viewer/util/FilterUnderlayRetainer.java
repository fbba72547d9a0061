package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
* Ensures that the filter retains an Image that is the source
* for the target when source type chosen as filter parameter.
*/
public class FilterUnderlayRetainer {

  /**
   * Ensures that the return list includes a source image file
   * for each target image file. This logic is used to handle
   * filtration where a plane type is excluded but source types
   * may still be desired.
   */
  public List ensureSourceTypeIncludes(MarsImageFileFinder finder,
    List sourceList, List targetList) {

    List newList = new ArrayList();
    newList.addAll(targetList);

    ensureLists(finder, sourceList, newList);

    return(newList);
  }

  protected void ensureLists(MarsImageFileFinder finder, List source,
    List target) {

    // 1. Get target geometries
    // 2. Get source geometry for EACH target
    // 3. IF IDX=-1 THEN add source at IDX to target
    getGeoTypes(finder, source);
    List<Integer> targetGeos = getGeoTypes(finder, target);

    for(Integer geoKey : targetGeos) {
      // Detect - For source that matches geo, check if index is found
      //   If index not found, then need to ensure retained
      //   Append to source found at related index
      int targetGeoSrcIndex = getIndexForGeoSource(finder, target, geoKey);
      if(targetGeoSrcIndex == -1) {
        int sourceGeoSrcIndex = getIndexForGeoSource(finder, source, geoKey);
        if(sourceGeoSrcIndex != -1) {
          Object requiredSrc = source.get(sourceGeoSrcIndex);
          target.add(requiredSrc);
        }
      }
    }
  }

  /**
   * Returns the index of the first source entry with the given geometry,
   * or -1 if none is found.
   */
  protected int getIndexForGeoSource(MarsImageFileFinder finder, List list,
  int targetGeo) {

    int index = -1;

    for(int i = list.size() - 1; i >= 0; i--) {
      Object obj = list.get(i);
      if(obj instanceof String) {
        String entry = (String)obj;
        String prodType = finder.extractImageType(entry, (short) 1);
        int geoType = finder.extractGeometryType(entry);

        boolean isSource = finder.isTypeSource(prodType);
        if(isSource && geoType == targetGeo) {
          // TODO TASK 1 : Check for multiple entries/geo, pick latest
          // HINT: Extract site, match with site as well, etc. etc.
          index = i;
        }
      }
    }

    return(index);
  }

  protected List<Integer> getGeoTypes(MarsImageFileFinder finder, List list) {
    List<Integer> geoTypes = new ArrayList<Integer>();

    for(int i = list.size() - 1; i >= 0; i--) {
      Object obj = list.get(i);
      if(obj instanceof String) {
        String entry = (String)obj;
        int geoType = finder.extractGeometryType(entry);

        Integer keyInt = new Integer(geoType);
        if(geoTypes.contains(keyInt) == false) {
          geoTypes.add(keyInt);
        }
      }
    }

    return(geoTypes);
  }
}
