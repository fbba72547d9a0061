/*
 * Groups the non-empty product lists of an RdrResult into an indexed array of product sets, one
 * per key, and builds each as an image set or a mesh set from the key parser's visualization code.
 * Callers reach sets by index. The image-only operations (rotation, scale, stretch, translation,
 * overlay) go to one image set, or to every image set when the index is -101. nullifyDifference
 * tears the matrix down: each image set drops contents missing from another collection, then the
 * matrix empties itself and releases the property manager. Ids come from a synchronized static
 * counter, so instances get distinct ids starting at 1.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.mesh.RdrMeshSet;

public class RdrProductMatrix {
    
    /**
     * Shared by all instances and pre-incremented in getNextId, so the first id handed out is 1.
     */
    private static int UNIQUE_ID = 0;
    /**
     * Holds one slot per non-empty key, in the order the result's key iterator gave them.
     */
    protected RdrProductSet[] _productSets;
    protected RdrResult _result;
    protected PropertyManager _appModel;
    /**
     * Count of valid slots and the bound every index accessor checks; nullifyDifference resets it
     * to 0.
     */
    protected int _setCount;
    /**
     * Becomes true only in nullifyDifference, after the sets are cleared.
     */
    protected boolean _isNullified = false;
    protected final int _id;
    protected RdrResultKeyParser _resultKeyParser;
    
    public RdrProductMatrix(PropertyManager model, RdrResult result) {
      _appModel = model;
      _result = result;
      _id = getNextId();
      // init reads _result and _appModel, so both must be assigned before this call.
      init();
    }
    
    protected void init() {
       List nonEmptyFilesetList = new ArrayList();

       RdrResultKeyParser keyParser = null;
       // A null result leaves the matrix with zero sets rather than failing.
       if (_result != null) {
         Iterator it = _result.getKeys();

         while (it.hasNext()) {
           String key = it.next().toString();

           // Empty keys are skipped, so indices are dense: keys A (2 products), B (0), C (1) give
           // index 0 for A and index 1 for C.
           if (_result.getRdrsFor(key).size() > 0) {
             nonEmptyFilesetList.add(key);
           }
         }
         
         keyParser = _result.getKeyParser();
       }
       
       _setCount = nonEmptyFilesetList.size();
       // The array is sized after filtering, so populateProductSet visits every slot exactly once.
       _productSets = new RdrProductSet[_setCount];

       for (int i = 0; i < _setCount; i++) {
         
         String key = nonEmptyFilesetList.get(i).toString();
         populateProductSet(i, key);
            
       }
    }
    
    // visualization types: 0 = unknown, 1 = image, 2 = mesh
    protected void populateProductSet(int index, String key) {
      List curList = _result.getRdrsFor(key);
      RdrResultKeyParser keyParser = _result.getKeyParser();
      // A missing parser gives 0, which the next step turns into an image.
      int vizType = keyParser == null ? 0 :
        keyParser.getKeyVisualization(key);
      
      if (vizType == 0) {
        // anything unknown just punt by assume it's an image
        vizType = 1;
      }
      // A code other than 0, 1 or 2 leaves this slot null, and the getters then return null or 0
      // for it.
      RdrProductSet newSet = null;
      if (vizType == 1) {
        newSet = new RdrImageSet(_appModel, curList);
      }
      else if (vizType == 2) {
        newSet = new RdrMeshSet(_appModel, curList);
      }
      
      _productSets[index] = newSet;
      
    }
    
    public int getSize() {
      return _setCount;
    }
    
    public RdrResult getResult() {
      return _result;
    }
    
    public RdrImageSet getImageSet(int index) {
      RdrImageSet imageSet = null;
      RdrProductSet prodSet = getProductSet(index);
      // The type is checked before the cast, so asking for an image at a mesh index returns null
      // instead of throwing ClassCastException.
      if (prodSet != null && prodSet.getVisualizationType() == 1) {
        imageSet = (RdrImageSet) prodSet;
      }
      return imageSet;
    }
    
    public RdrMeshSet getMeshSet(int index) {
      RdrMeshSet meshSet = null;
      RdrProductSet prodSet = getProductSet(index);
      if (prodSet != null && prodSet.getVisualizationType() == 2) {
        meshSet = (RdrMeshSet) prodSet;
      }
      return meshSet;
    }
    
    public RdrProductSet getProductSet(int index) {
      RdrProductSet prodSet = null;
      // Out-of-range indices, including every index after nullifyDifference, return null instead
      // of throwing.
      if ((index >= 0) & (index < _setCount)) {
        prodSet = _productSets[index];
      }
      return prodSet;
    }
    
    public int getVisualizationType(int index) {
      // The result is 0 both for a bad index and for a null slot, the same value as an unknown
      // type.
      int vizType = 0;
      RdrProductSet prodSet = null;
      if ((index >= 0) & (index < _setCount)) {
        prodSet = _productSets[index];
      }
      if (prodSet != null) {
        vizType = prodSet.getVisualizationType();
      }
      return vizType;
    }
    
    /**
     * Collects the contents of all image sets; other product sets are ignored.
     * @return
     */
    public Set getAllContents() {
      // A HashSet is used, so contents shared by several image sets appear once in the result.
      Set contents = new HashSet();
      for (int i = 0; i < _setCount; i++) {
        RdrProductSet prodSet = _productSets[i];
        if (prodSet != null && prodSet.getVisualizationType() == 1) {
          RdrImageSet imageSet = (RdrImageSet) prodSet;
          Set set = imageSet.getAllContents();
          contents.addAll(set);
        }
      }
      return contents;
    }
    
    public void nullify() {
      // Passes an empty collection, so nothing survives as common to another matrix.
      nullifyDifference((RdrProductMatrix) null);
    }
    
    public void nullifyDifference(RdrProductMatrix other) {
      // Only the other matrix's image contents count, because getAllContents skips mesh sets.
      Set listOfOther = other == null ? new HashSet() : other.getAllContents();
      nullifyDifference(listOfOther);
    }
    
    public void nullifyDifference(Collection otherContents) {
      // This loop must run before _setCount is reset, since both the loop and getImageSet are
      // bounded by it.
      for (int i = 0; i < _setCount; i++) {
        RdrImageSet curSet = getImageSet(i);
        if (curSet != null) {
          curSet.nullifyDifference(otherContents);
        }
      }
      _setCount = 0;
      _isNullified = true;
      _appModel = null;
      // The new array is empty because _setCount was just set to 0.
      _productSets = new RdrImageSet[_setCount];
    }
    
    public int getId() {
      return _id;
    }
    
    // index -101 selects all image sets
    protected List<RdrImageSet> getImageSetList(int index) {
      List<RdrImageSet> list = new ArrayList<RdrImageSet>();
      // -101 selects every image set in slot order, and mesh slots are left out.
      if (index == -101) {
        for (int i = 0; i < _setCount; i++) {
          if (_productSets[i].getVisualizationType() == 1)
             list.add((RdrImageSet) _productSets[i]);
        }
        return list;
      }
      else if (!indexOutOfBounds(index) && _productSets[index].getVisualizationType() == 1) {
        list.add((RdrImageSet) _productSets[index]);
      }
      return list;
    }
    
    protected boolean indexOutOfBounds(int index) {
      if (index < 0 | index >= _setCount) {
        return true;
      }
      return false;
    }
    
    public void setRotationAngle(int index, float newAngle) {
      // A bad index or a mesh index gives an empty list, so the call changes nothing.
      List sets = getImageSetList(index);
      for (Iterator it = sets.iterator(); it.hasNext();) {
        RdrImageSet set = (RdrImageSet)it.next();
        if (set != null) {
          // Passes -101, the value this class itself treats as selecting everything.
          set.setRotationAngle(-101, newAngle);
        }
      }
    }
    
    public void setScale(int index, float scale) {
      // Same selection rule as setRotationAngle.
      List sets = getImageSetList(index);
      for (Iterator it = sets.iterator(); it.hasNext();) {
        RdrImageSet set = (RdrImageSet)it.next();
        if (set != null) {
          set.setScale(-101, scale);
        }
      }
    }
    
    public void setStretchType(int index, int stretchType) {
      List sets = getImageSetList(index);
      for (Iterator it = sets.iterator(); it.hasNext();) {
        RdrImageSet set = (RdrImageSet)it.next();
        if (set != null) {
          set.setStretchType(-101, stretchType);
        }
      }
    }
    
    public void setTranslation(int index, float xTrans, float yTrans) {
      // Sets both offsets at once; the two methods that follow set one axis each.
      List sets = getImageSetList(index);
      for (Iterator it = sets.iterator(); it.hasNext();) {
        RdrImageSet set = (RdrImageSet)it.next();
        if (set != null) {
          set.setTranslation(-101, xTrans, yTrans);
        }
      }
    }
    
    public void setXTranslation(int index, float xTrans) {
      List sets = getImageSetList(index);
      for (Iterator it = sets.iterator(); it.hasNext();) {
        RdrImageSet set = (RdrImageSet)it.next();
        if (set != null) {
          set.setXTranslation(-101, xTrans);
        }
      }
    }
    
    public void setYTranslation(int index, float yTrans) {
      List sets = getImageSetList(index);
      for (Iterator it = sets.iterator(); it.hasNext();) {
        RdrImageSet set = (RdrImageSet)it.next();
        if (set != null) {
          set.setYTranslation(-101, yTrans);
        }
      }
    }
    
    
    public void enableOverlayMode(int index, boolean enableFlag) {
      // The generic list avoids the casts the other setters use.
      List<RdrImageSet> sets = getImageSetList(index);
      for (Iterator<RdrImageSet> it = sets.iterator(); it.hasNext();) {
        RdrImageSet imageSet = it.next();
        if (imageSet != null) {
          imageSet.enableOverlayMode(-101, enableFlag);
        }
      }
    }

    /**
     * It is synchronized so that matrices built on different threads never get the same id.
     */
    private static synchronized int getNextId() {
      return ++UNIQUE_ID;
    }
    
    
}
