/*
 * Gives callers one lasting object for thumbnail icons while the ThumbnailLoader behind it is
 * replaced whenever the file finder or image list changes. assignLoader builds a new loader only
 * when both are set. It reuses the old loader's state when the new list contains every old image
 * under the same finder. It then nullifies the old loader, registers the manager as a listener on
 * the new one and hands it the current loading flag. Thumbnail-ready callbacks are forwarded to
 * ThumbnailManagerListener instances. When no icon is loaded, getIconOrDefaultFor returns a
 * solid-colour placeholder whose size and colour can be set.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class ThumbnailManager implements ThumbnailLoader.ThumbnailLoaderListener {
	
	/**
	 * Also the box that ThumbnailLoader scales loaded thumbnails into.
	 */
	public static final float DEFAULT_WIDTH = 64.0f;
    public static final float DEFAULT_HEIGHT = 64.0f;
    
    public static final int DEFAULT_RED_BAND = 43;
    public static final int DEFAULT_GREEN_BAND = 228;
    public static final int DEFAULT_BLUE_BAND = 128;

    protected ThumbnailLoader _loader;
    
    protected MarsImageFileFinder _fileFinder;
    protected List _edrList; 
	
    protected final List _listeners;
    
	protected boolean _loadingEnabled;

	/**
	 * Guards replacement of _loader and every read of it.
	 */
	private final Object _syncLock = new Object();
	
	protected ImageIcon _defaultIcon = null;

	protected float _thumbWidth = ThumbnailManager.DEFAULT_WIDTH;
	protected float _thumbHeight = ThumbnailManager.DEFAULT_HEIGHT;

	protected int _redBand;
	protected int _greenBand;
	protected int _blueBand;
	
	public ThumbnailManager() {
		_fileFinder = null;
		_edrList = null;
		_listeners = new Vector();
		_loadingEnabled = false;
		_thumbWidth = ThumbnailManager.DEFAULT_WIDTH;
		_thumbHeight = ThumbnailManager.DEFAULT_HEIGHT;
		_redBand = ThumbnailManager.DEFAULT_RED_BAND;
		_greenBand = ThumbnailManager.DEFAULT_GREEN_BAND;
		_blueBand = ThumbnailManager.DEFAULT_BLUE_BAND;
		
		// Builds the placeholder on a low-priority thread so the constructor does not wait on JAI;
		// getIconOrDefaultFor builds it itself if it is still null.
		preGenerateDefaultIcon();
	}
    
	protected void preGenerateDefaultIcon() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                generateDefaultIcon();
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
	
    public void addThumbnailManagerListener(ThumbnailManagerListener l) {
		synchronized (_listeners) {
			if(!_listeners.contains(l)) {
				_listeners.add(l);
			}
		}
	}
	
	public void removeThumbnailManagerListener(ThumbnailManagerListener l) {
		synchronized (_listeners) {
			if(_listeners.contains(l)) {
				_listeners.remove(l);
			}
		}
	}
	
	protected void notifyListeners(String thumbnail) {
		synchronized (_listeners) {
			Iterator it = _listeners.iterator();
			while(it.hasNext()) {
				ThumbnailManagerListener l = (ThumbnailManagerListener)it.next();
				l.thumbnailAvailable(thumbnail);
			}
		}
	}
	
	/**
	 * The flag is stored even when there is no loader, so assignLoader passes it to the next
	 * loader.
	 */
	public void enableLoading(boolean flag) {
		if(flag != _loadingEnabled) {
			_loadingEnabled = flag;
			synchronized(_syncLock) {
				if(_loader != null) {
					_loader.enableLoading(_loadingEnabled);
				}
			}
		}
	}
	
	public boolean isLoadingEnabled() {
		return _loadingEnabled;
	}
	
	public ImageIcon getIconFor(String edr) {
		ImageIcon icon = null;
		synchronized(_syncLock) {
			if(_loader != null) {
				icon = _loader.getIconFor(edr);
			}
		}
		return icon;
	}
	
	public void setFileFinder(MarsImageFileFinder finder) {
		// Identity comparison. A new finder clears the image list, so assignLoader sets _loader to
		// null until setImageList supplies a list.
		if(_fileFinder == finder) {
			return;
		}
		synchronized(_syncLock) {
			_fileFinder = finder;
			_edrList = null;
			assignLoader();
		}
	}
	
	public void setImageList(List images) {
		// Identity comparison, so passing the same list object again after changing its contents
		// does not rebuild the loader.
		if(images == _edrList) {
			return;
		}
		synchronized(_syncLock) {
			_edrList = images;
			assignLoader();
		}
	}
	
	protected void assignLoader() {
		ThumbnailLoader oldLoader = _loader;
		ThumbnailLoader newLoader = null;
		boolean shouldNullifyOldLoader = false;
		boolean isOldSubsetOfNew = false;
		boolean shouldCreateNewLoader = false;
		
		synchronized(_syncLock) {
			shouldCreateNewLoader = 	(_fileFinder != null) 
										&&
										(_edrList != null);
			shouldNullifyOldLoader = 	(_fileFinder != null) 
										&&
										(_edrList != null)
										&&
										(oldLoader != null);
			// Example: the old loader covers [a, b] and the new list is [a, b, c] with the same
			// finder; the copy constructor keeps a's and b's thumbnail paths and icons, so only c
			// goes to the finder.
			isOldSubsetOfNew = 	shouldCreateNewLoader
								&&
								(oldLoader != null)
								&&
								(oldLoader.getFileFinder() == _fileFinder)
								&&
								_edrList.containsAll(oldLoader.getEdrList());
								
			
			if(shouldCreateNewLoader) {
				if(isOldSubsetOfNew) {
					newLoader = new ThumbnailLoader(_edrList, oldLoader);
				} else {
					newLoader = new ThumbnailLoader(_edrList, _fileFinder);
				}
			}
			// Runs after the copy constructor, so the copies are taken before nullify clears the
			// old loader's icon map and listeners.
			if(shouldNullifyOldLoader) {
				oldLoader.nullify();
			}
			if(newLoader != null) {
				newLoader.addThumbnailLoaderListener(this);
			}
			_loader = newLoader;
			if(_loader != null) {
				// A new loader starts with loading off, so this starts its thread only when the
				// manager's flag is true.
				_loader.enableLoading(_loadingEnabled);
			}
		}
		
	}
	
	public void setDefaultColor(int r, int g, int b) {
		// Out-of-range values are ignored without any signal.
		if(r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
			return;
		}
		if((_redBand != r)||(_greenBand != g)||(_blueBand != b)) {
			_redBand = r;
			_greenBand = g;
			_blueBand = b;
			// Rebuilt only if a placeholder already exists; otherwise it is built on first use.
			if(_defaultIcon != null) {
				generateDefaultIcon();
			}
		}
	}
	
	public void setDefaultDimensions(float width, float height) {
		if((width < 1.0f)||(height < 1.0f)) {
			return;
		}
		if((_thumbWidth != width)||(_thumbHeight != height)) {
			_thumbWidth = width;
			_thumbHeight = height;
			// Same rule as the colour change: only an existing placeholder is rebuilt.
			if(_defaultIcon != null) {
				generateDefaultIcon();
			}
		}
	}
	
	public boolean thumbnailExistsFor(String edrPath) {
		synchronized(_syncLock) {
			// False when there is no loader; otherwise the loader's answer, which is true for
			// every path while its search is still running.
			if((edrPath == null)||(_loader == null)) {
				return false;
			} 
			return _loader.thumbnailExistsFor(edrPath);
		}
	}
	
	public ImageIcon getIconOrDefaultFor(String edrPath) {
		ImageIcon icon = getIconFor(edrPath);
		if(icon == null) {
			if(_defaultIcon == null) {
				generateDefaultIcon();
			}
			icon = _defaultIcon;	
		}
		return icon;
	} 
	
	protected void generateDefaultIcon() {
		ParameterBlockJAI constPB = new ParameterBlockJAI("constant");
		constPB.setParameter("width", new Float(_thumbWidth));
		constPB.setParameter("height", new Float(_thumbHeight));
		// Byte values make the constant image byte-typed; the cast keeps the low 8 bits, so every
		// 0 to 255 value that setDefaultColor accepts keeps its bit pattern.
		Byte[] bandValues = new Byte[3];
		bandValues[0] = new Byte((byte)_redBand);
		bandValues[1] = new Byte((byte)_greenBand);
		bandValues[2] = new Byte((byte)_blueBand);
		constPB.setParameter("bandValues", bandValues);
		RenderedImage dummy = JAI.create("constant", constPB);
		BufferedImage bi = ((PlanarImage) dummy).getAsBufferedImage();
		_defaultIcon = new ImageIcon(bi);		
	}
	
	/**
	 * Called on the loader thread; passes the thumbnail path on unchanged.
	 */
	public void thumbnailReady(String thumbPath) {
		notifyListeners(thumbPath);
	}

}
