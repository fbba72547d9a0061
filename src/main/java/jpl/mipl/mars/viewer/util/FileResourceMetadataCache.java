package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.FileResource;

public class FileResourceMetadataCache {
  public static final long NO_VALUE = -1L;
  public static final int MAX_SIZE = 8 * 1024;
  public static final double CLEAN_RATIO = 0.10;

  protected int maxSize = MAX_SIZE;
  protected Map<String, FileResource> lookup;
  // Action: On put(K,V), if key exists, remove it explicitly then re-add
  // Result: This adjusts the ordering for the iteration.
  protected boolean removeBeforePut = true;
  protected int numberOfItemsToClean;
  private static FileResourceMetadataCache _instance = null;
  private static Object mutex = new Object();

  public static FileResourceMetadataCache getInstance() {
    if(_instance == null) {
      synchronized(mutex) {
        if(_instance == null) {
          _instance = new FileResourceMetadataCache();
        }
      }
    }

    return(_instance);
  }

  protected FileResourceMetadataCache() {
    this(MAX_SIZE);
  }

  public FileResourceMetadataCache(int maxSize) {
    this.maxSize = maxSize;
    init();
  }

  protected void init() {
    numberOfItemsToClean = (int)(((double)maxSize * CLEAN_RATIO));

    // Insertion order is used, not access order.
    final boolean accessOrderIsPutAndGet = false;
    int defaultCapacity = 256;  // Default size (assumed for load factor)
    float loadFactor = 0.75f;   // Default load factor
    lookup = new LinkedHashMap<String, FileResource>(defaultCapacity, loadFactor, accessOrderIsPutAndGet);
  }

  public synchronized void addEntry(FileResource newResource) {
    FileResource resourceToAdd = newResource;

    String key = newResource.getLocation();
    FileResource existing = lookup.get(key);

    if(existing != null) {
      if(removeBeforePut) {
        lookup.remove(key);
      }

      // Existing
      if(newResource.isModificationTimeSet() == false ||
          newResource.isSizeSet() == false) {

        // Weak impl for "merge"
        resourceToAdd = existing;
      }
    }

    lookup.put(key, resourceToAdd);
// TODO Consider asynchronous implementation to improve performance,
// depends on whether both methods are used
    checkSpace();
  }

  public synchronized long getModificationTime(String key) {
    long modTime = NO_VALUE;

    if(lookup.containsKey(key)) {
      FileResource resource = lookup.get(key);
      if(resource != null) {
        modTime = resource.getModificationTime();
      }
    }

    return(modTime);
  }

  public synchronized long getFilesize(String key) {
    long fileSize = NO_VALUE;

    if(lookup.containsKey(key)) {
      FileResource resource = lookup.get(key);
      if(resource != null) {
        fileSize = resource.getSize();
      }
    }

    return(fileSize);
  }

  protected synchronized void checkSpace() {
    if(lookup.size() > maxSize) {
      performCleanup();
    }
  }

  /**
   * Removes the oldest entries from the cache.
   */
  protected synchronized void performCleanup()  {
    Iterator<String> it = lookup.keySet().iterator();
    List<String> keysToDelete = new ArrayList<String>();
    for(int tempIndex=0;
      (it.hasNext()) && (tempIndex<numberOfItemsToClean); tempIndex++) {
        // Obtain next key, add to delete list and loop.
        String curKey = it.next();
        keysToDelete.add(curKey);
      }

    // Now loop through all data, remove from cache
    for(String keyToDelete : keysToDelete) {
      lookup.remove(keyToDelete);
    }
  }

  public synchronized void clear() {
    lookup.clear();
  }
}
