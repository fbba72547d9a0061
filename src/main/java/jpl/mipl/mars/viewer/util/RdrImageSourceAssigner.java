package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.UnderlySelector;

/**
 * Assigns SelectableUnderlySet products to Overlayable RdrImageNodes
 * 
 */
public class RdrImageSourceAssigner {
  // if true, create a surrogate source product for overlayables
  // missing a source product
  protected boolean findSurrogateSources = true;

  /**
   * If set to true, if for any overlays that have no corresponding source, we deploy the
   * default (first in sorted order) source for all "surrogate" overlays. This allows these 
   * overlays to optionally be visible with some source.
   * 
   * @param toggle
   */
  public void setSurrogateSourcesEnabled(boolean toggle) {
    findSurrogateSources = toggle;
  }
  
  public boolean isSurrogateSourcesEnabled() {
    return findSurrogateSources;
  }
  
  public Map<String, RdrImageNode> createMap(RdrImageNode[] imageNodes, MarsImageFileFinder finder) {
    Map<String, RdrImageNode> hashMap = new HashMap<String, RdrImageNode>();
    final int nodeCount = imageNodes.length;
    
    Map<String, List<Integer>> overlayIdToIndexMap = new Hashtable<String, List<Integer>>();
    Set<String> witnessedOverlayIds = new TreeSet<String>();
    Map<String, Integer> sourceProductsAndIdMap = new Hashtable<String, Integer>();
      for (int i = nodeCount-1; i >= 0; i--) {
        RdrImageNode curNode = imageNodes[i];
        String overlayId = curNode.getOverlayId();
        if (overlayId == null) {
          continue;
        }
        witnessedOverlayIds.add(overlayId); 
        // we always pick all_sources, but deploy underlying source selector as below
        if (curNode.isAllSources() && overlayId != null) {
          List<Integer> list = overlayIdToIndexMap.get(overlayId);
          if (list == null) {
            list = new ArrayList<Integer>();
            overlayIdToIndexMap.put(overlayId, list);
          }
          list.add(0, i);
          String sourceFilepath = curNode.getFilepath(0);
          if (!sourceProductsAndIdMap.containsKey(sourceFilepath)) {
            sourceProductsAndIdMap.put(sourceFilepath, i);
          }
        }
      }
      
      UnderlySelector selector = finder.getUnderlySelector();
      if (selector != null) {
        Iterator<String> ids = overlayIdToIndexMap.keySet().iterator();
        // this loop maps overlays to the sources chosen
        // by the finder's underly selector
        while (ids.hasNext()) {
          String curOverlayId = ids.next();
          List<Integer> indices = overlayIdToIndexMap.get(curOverlayId);
          List<Object> filepaths = new ArrayList<Object>();
          for (Integer index : indices) {
            RdrImageNode curNode = imageNodes[index];
            String filepath = curNode.getFilepath(0);
            filepaths.add(filepath);
          }
          Object selection = selector.select(filepaths);
          if (selection != null) {
            int listIndex = filepaths.indexOf(selection);
            int nodeIndex = indices.get(listIndex);
            RdrImageNode node = imageNodes[nodeIndex];
            hashMap.put(curOverlayId, node);
          }
        }
        
        if (findSurrogateSources) {
          List<String> overIdsMissingSources = new ArrayList<String>();
          for (String overlayId : witnessedOverlayIds) {
            if (!hashMap.containsKey(overlayId)) {
              overIdsMissingSources.add(overlayId);
            }
          }
          if (!overIdsMissingSources.isEmpty()) { // we found at least one overlay without a source

            Comparator imgComp = finder.getImageComparator();
            List<Object> sourceProducts = new ArrayList<Object>();
            sourceProducts.addAll(sourceProductsAndIdMap.keySet());
            Collections.sort(sourceProducts, imgComp);

            for (Iterator<String> it = overIdsMissingSources.iterator(); it.hasNext();) {
              String missingOverlayId = it.next();
              String exampleOverlayable = null;
              
              for (int i = 0; i < nodeCount && exampleOverlayable == null; i++) {
                RdrImageNode curImgNode = imageNodes[i];
                String currentOvId = curImgNode.getOverlayId();
                if (missingOverlayId.equals(currentOvId)) {
                  String curImageFilename = curImgNode.getFilepath(0);
                  exampleOverlayable = curImageFilename;
                }
              }
              if (exampleOverlayable != null) {
                Object defaultSelection =
                  selector.select(sourceProducts, exampleOverlayable);
                if (defaultSelection != null) {
                  Integer indexOfDefault = sourceProductsAndIdMap.get(defaultSelection);
                  if (indexOfDefault != null) {
                    RdrImageNode node = imageNodes[indexOfDefault];
                    for (String curOverlayId : overIdsMissingSources) {
                      hashMap.put(curOverlayId, node);
                    }
                  }
                }
              }
            }
            
          } // end if at least one overlay without source
          
        } // end if(findSurrogateSources)

      } // end if(selector != null)
      
      return hashMap;
        
  }

}
