/*
 * Finds a thumbnail file for each image path in a list, then loads those thumbnails as scaled
 * Swing icons on a low-priority background thread. Each thread first runs a search pass, which
 * fills an image-to-thumbnail map through the file finder. It then runs a load pass, which turns
 * each thumbnail path in that map into an icon, stores the icon in a second map and passes the
 * path to registered listeners. Loading starts only when enableLoading(true) is called on a loader
 * that has not been nullified, and the load loop stops before the next thumbnail once loading is
 * disabled or the loader is nullified. A second constructor seeds a new loader with another
 * loader's maps and listeners so earlier work is reused.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrDefaultImageContent;

public class ThumbnailLoader implements Runnable {
	
	/**
	 * Callback that receives the thumbnail path, not the image path, once that thumbnail's icon
	 * has been stored.
	 */
	interface ThumbnailLoaderListener {
		public void thumbnailReady(String thumbPath);
	}

	protected final MarsImageFileFinder _fileFinder;
	protected final List _edrList; 
	protected boolean _enableLoading;
	protected boolean _isDestroyed;
	
	protected boolean _isActive;
	protected boolean _searchComplete;
	
	protected boolean _debugLoadTime = false;
	
	protected final List _listeners;
	/**
	 * Image path to thumbnail path, filled only during the search pass; images whose thumbnail the
	 * finder could not locate get no entry.
	 */
	protected final Map _edrToThumbnailMap;
	/**
	 * Thumbnail path to icon; an entry is added only after createIcon succeeds, so a failed
	 * thumbnail is tried again on the next load pass.
	 */
	protected final Map _thumbnailToIconMap;
	
	/**
	 * Taken from a static counter and used only to give each loader's thread a distinct name.
	 */
	private final int _id;
	
	public ThumbnailLoader(List edrs, MarsImageFileFinder finder) {
		_edrList = edrs;
		_fileFinder = finder;
		_listeners = new Vector();
		_edrToThumbnailMap = new Hashtable();
		_thumbnailToIconMap = new Hashtable();
		_isDestroyed = false;
		_enableLoading = false;
		_searchComplete = false;
		_id = getNextId();
		init();
	}
	
	/**
	 * Copies the list, maps and listeners instead of sharing them, because nullify on the other
	 * loader clears its icon map and listener list. Search runs again here, but images already in
	 * the copied map are not sent to the finder.
	 */
	public ThumbnailLoader(List edrs, ThumbnailLoader subsetLoader) {
		_edrList = new Vector(edrs);
		_fileFinder = subsetLoader._fileFinder;
		_listeners = new Vector(subsetLoader._listeners);
		_edrToThumbnailMap = new Hashtable(subsetLoader._edrToThumbnailMap);
		_thumbnailToIconMap = new Hashtable(subsetLoader._thumbnailToIconMap);
		_isDestroyed = false;
		_enableLoading = false;
		_searchComplete = false;
		_id = getNextId();
		init();
	}
	
	protected void init() {
		// Boolean.valueOf gives true only for "true" in any letter case; when set, each icon load
		// prints its time to stderr.
		String propValue = System.getProperty("miv.thumbnailloader.debug.enabled");
		if(propValue != null) {
			boolean val = Boolean.valueOf(propValue).booleanValue();
			_debugLoadTime = val;
		}
	}
	
	public boolean thumbnailExistsFor(String edr) {
		// Until the search pass ends, every input, null included, gets true, so callers treat "not
		// known yet" as "exists".
		if(!_searchComplete) {
			//just say yes since it's a flag that the loading is still active.
			return true;
		}

		if(edr != null) {
			return _edrToThumbnailMap.containsKey(edr);
		 }
		
		return false;
	}
	
	/**
	 * Each call starts a new thread running run(); because loadThumbnails is synchronized, load
	 * passes from overlapping threads run one after another.
	 */
	public void activate() {
		Thread myThread = new Thread(this);

        int priority = Thread.MIN_PRIORITY;
        
        myThread.setPriority(priority);
        myThread.setName(this.getClass().getName()+"_Thread_"+_id);
        myThread.start();
	}
	
	public void addThumbnailLoaderListener(ThumbnailLoaderListener l) {
		synchronized(_listeners) {
			if(!_listeners.contains(l)) {
				_listeners.add(l);
			}
		}
	}
	
	public void removeThumbnailLoaderListener(ThumbnailLoaderListener l) {
		synchronized(_listeners) {
			if(_listeners.contains(l)) {
				_listeners.remove(l);
			}
		}
	}
    
    /**
     * Returns a snapshot array, or an empty array when there are no listeners.
     */
    public ThumbnailLoaderListener[] getListeners() {
    		ThumbnailLoaderListener[] tdls = new ThumbnailLoaderListener[0];
    		synchronized(_listeners) {
    			if(!_listeners.isEmpty()) {
    				tdls = (ThumbnailLoaderListener[])_listeners.toArray(tdls);
    			}
    		}
		return tdls;
    }
    
    public List getEdrList() {
        return _edrList;
    }
    
    public MarsImageFileFinder getFileFinder() {
    		return _fileFinder;
    }
    
    public int getId() {
    		return _id;
    }
    
    /**
     * Runs on the loader thread while holding the listener lock, so callbacks run off the Swing
     * event thread.
     */
    protected void notifyListeners(String thumbnail) {
        synchronized(_listeners) {
    		Iterator it = _listeners.iterator();
    		while(it.hasNext()) {
    			ThumbnailLoaderListener l = (ThumbnailLoaderListener)it.next();
    			l.thumbnailReady(thumbnail);
    		}
        }
    }

	/**
	 * Two-step lookup that returns null when the image has no thumbnail entry yet or its icon has
	 * not been loaded.
	 */
	public ImageIcon getIconFor(String edrPath) {
		ImageIcon icon = null;
		String thumbName = (String)_edrToThumbnailMap.get(edrPath);
		if(thumbName != null) {
			icon = (ImageIcon)_thumbnailToIconMap.get(thumbName);
		}
		return icon;
	}
	
	protected ImageIcon createIcon(String thumbnailPath) {
		if(thumbnailPath == null) {
			return null;
		}
		try {
			// A result that is not a PlanarImage throws ClassCastException at the cast below; that
			// exception is printed, like any other, and null is returned.
			RenderedImage thumbImage = RdrDefaultImageContent.loadImage(thumbnailPath);
			if(thumbImage == null) {
				return null;
			}
			BufferedImage bi = ((PlanarImage) thumbImage).getAsBufferedImage();
			Dimension d = getScaleDimensions(bi);
			ImageIcon thumbnail = new ImageIcon( bi.getScaledInstance( d.width, d.height, Image.SCALE_DEFAULT ));
			return thumbnail;
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public boolean isLoadingEnabled() {
		return _enableLoading;
	}
	
	/**
	 * Only a change of value has an effect. Turning loading on for a destroyed loader sets the
	 * flag but starts no thread. Turning it off only clears the flag, which the load loop checks
	 * before each thumbnail.
	 */
	public void enableLoading(boolean flag) {
		if(flag != _enableLoading) {
			_enableLoading = flag;
			if(_enableLoading) {
				if(!_isDestroyed) {
					activate();
				}
			}
		}
	}
	
	/**
	 * Loading is disabled first so a running load pass exits; the lock on this then waits for that
	 * pass to release it before the icon map is cleared. The image-to-thumbnail map is kept.
	 */
	public void nullify() {
		if(!_isDestroyed) {
			enableLoading(false);
			synchronized(this) {
				_thumbnailToIconMap.clear();
				_listeners.clear();
			}
			_isDestroyed = true;
		}
	}
	
	protected void loadThumbnail(String thumbnailPath) {
		if(_thumbnailToIconMap.get(thumbnailPath) != null) {
			return;
		}
		long debugTimeStart = System.currentTimeMillis();
		ImageIcon thumbIcon = createIcon(thumbnailPath);
		long debugTimeEnd = System.currentTimeMillis();
		long debugTimeDiff = (debugTimeEnd - debugTimeStart);
		if(_debugLoadTime) {
			System.err.println("DEBUG::Loaded thumbnail "+thumbnailPath+" in "+debugTimeDiff+" milliseconds");
		}
		if(thumbIcon == null) {
			return;
		}
		_thumbnailToIconMap.put(thumbnailPath, thumbIcon);
		notifyListeners(thumbnailPath);
	}
	
	/**
	 * Holds the lock on this for the whole pass, the same lock nullify takes before clearing the
	 * maps.
	 */
	protected synchronized void loadThumbnails() {
		_isActive = true;
		Iterator it = _edrToThumbnailMap.values().iterator();
		while(it.hasNext() && !_isDestroyed && _enableLoading) {
			String curThumb = (String)it.next();
			if(!_thumbnailToIconMap.containsKey(curThumb)) {
				loadThumbnail(curThumb);
			}
		}
		_isActive = false;
	}
	
	public void run() {
		searchThumbnails();
		// Search must come first, because the load pass iterates only the thumbnail paths that
		// search put in the map.
		loadThumbnails();
	}
	
	protected void searchThumbnails() {
		// A second thread on the same loader skips straight to loading.
		if(_searchComplete) {
			return;
		}
		
		Iterator it = _edrList.iterator();
		while(it.hasNext()) {
			String curEdr = (String)it.next();
			String thumbPath = (String)_edrToThumbnailMap.get(curEdr);
			if(thumbPath == null) {
				thumbPath = _fileFinder.getEdrThumbnail(curEdr, _edrList);
				if(thumbPath != null) {
					_edrToThumbnailMap.put(curEdr, thumbPath);
				}
			}
		}
		_searchComplete = true;
	}
	
	/**
	 * Locks the static array so that constructors running at the same time get distinct ids,
	 * counting up from 0.
	 */
	private static int getNextId() {
	   	 	synchronized(__uniqueId) {
	   	 		int id = __uniqueId[0];
	   	 		__uniqueId[0]++;
	   	 		return id;
	   	 	}	   	 	
    }

	private static int[] __uniqueId = new int[1];
    
    /**
     * Computes the icon dimensions for a given image, keeping its aspect
     * ratio within DEFAULT_WIDTH x DEFAULT_HEIGHT.
     * 
     * @param image
     *            the image to be scaled
     */
    private Dimension getScaleDimensions(java.awt.Image image) {
    		// Uses ThumbnailManager's constants, not a manager's configurable size. Example: a
    		// 128x64 image has aspect 2.0; the else branch inverts it to 0.5, giving 64x32. A
    		// 32x64 image has aspect 0.5, giving 32x64. Square and zero-sized images get the full
    		// 64x64.
    		Dimension d = new Dimension((int) ThumbnailManager.DEFAULT_WIDTH,(int) ThumbnailManager.DEFAULT_HEIGHT);
        int iWidth = image.getWidth(null);
        int iHeight = image.getHeight(null);
        // We don't scale square images;
        if (iWidth == 0 || iHeight == 0 || iWidth == iHeight) {
            return d;
        }
        float aspect = (float) iWidth / (float) iHeight;
        if (aspect < 1.0f) {
            // We compute the scale factor using the width
            d = new Dimension((int) (aspect*ThumbnailManager.DEFAULT_WIDTH), (int) ThumbnailManager.DEFAULT_HEIGHT);
        }
        else {
            // We compute the scale factor using the height
            aspect = 1.0f/aspect;
            d = new Dimension((int) ThumbnailManager.DEFAULT_WIDTH, (int)(aspect*ThumbnailManager.DEFAULT_HEIGHT));
        }
        return d;
    }
}
