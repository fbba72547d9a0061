package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collection of image preferences for various image product types.
 *
 * Contains a hash of product+size+geometry+projection identifiers.
 * Each hash value keys to hash maps that contain default preference properties
 * (key-value pairs) for the defined type.
 *
 */
public class ImagePreferences {
    private final String className_ = "ImagePreferences";
	
	/**
	 * Preference map. Keys are product+size+geometry+projection identifiers.
	 * Values are (key-value) preference maps.
	 */
	protected final Map<ImagePreferenceIdentifier, ImagePreferenceElement> _table  = new Hashtable<ImagePreferenceIdentifier, ImagePreferenceElement>();
	
	/**
	 * Add the given propertyName-propertyValue pair to the list of default/current preferences for
	 * the given product type.  If a value already exists for the preferenceName type then it is replaced.
	 * Returns whether the insertion succeeded.
	 */
	public boolean add(ImagePreferenceIdentifier imageType, String propertyName, Object propertyValue) {
		if( (imageType != null) && (propertyName != null) && (propertyValue != null)) {
			ImagePreferenceElement typePreferences = null;
			if (_table.containsKey(imageType)) {
				typePreferences =  _table.get(imageType);
			} else {
				typePreferences = new ImagePreferenceElement(imageType);
				_table.put(imageType, typePreferences);
			}
			typePreferences.setPreference(propertyName, propertyValue);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Add the given String[] propertyName array and Object[] propertyValue array of objects to the list of default/current preferences for
	 *  the given image product type. This is a bulk operation with the same rules as add() for individual elements.
	 * Returns whether the insertion succeeded for all elements.
	 */
	public boolean addAll(ImagePreferenceIdentifier imageType, String[] propertyNames, Object[] propertyValues) {
		boolean allOk = true;
		if ((imageType != null) && (propertyNames != null) && (propertyValues != null) && (propertyNames.length == propertyValues.length)) {
			for (int i = 0; i < propertyNames.length; i++) {
				boolean ok = add(imageType,propertyNames[i],propertyValues[i]);
				allOk = allOk && ok;
			}
			return allOk;
		}
		return false;
	}
	

	
	/**
	 *  Get the default/current propertyValue value associated with the given key propertyName for the given product type.
	 */
	public Object get(ImagePreferenceIdentifier imageType, String propertyName) {
            Object value = null;
		if( (imageType != null) && (propertyName != null) && (!propertyName.equals(""))) {
			ImagePreferenceElement typePreferences = null;
			if (_table.containsKey(imageType)) {
				typePreferences =  (ImagePreferenceElement)_table.get(imageType);
				value = typePreferences.getPreference(propertyName);
			}
                }
		return value;
	}
	
	/**
	 * Get all the default/current propertyValue values for the given product type.
	 */
	public Map getAll(ImagePreferenceIdentifier imageType) {
            if( (imageType != null) && (!imageType.equals("")) && (imageType != null) ) {
                Map map;
		map = new Hashtable();
		
		ImagePreferenceElement typePreferences = null;
		if (_table.containsKey(imageType)) {
			typePreferences = (ImagePreferenceElement)_table.get(imageType);
			map = typePreferences.getMap();
		}
		
		return map;
            }
            return null;
        }
	
	/**
	 * Get an iterator over the imageTypes as maintained in the ImagePreferences table.
	 */
	public Iterator getIdIterator() {
		List list = new ArrayList(_table.keySet());
		return list.iterator();
	}
	
	/**
	 * Get an iterator over the properties of a given image type.
	 */
	public Iterator propertyIterator(ImagePreferenceIdentifier type) {
		Map map = null;
		ImagePreferenceElement element = (ImagePreferenceElement)_table.get(type);
		if (element != null) {
			map = element.getMap();
		}
		List list;
		if (map != null) {
			list = new ArrayList(map.keySet());
		} else {
			list = new ArrayList();
		}
		return list.iterator();
	}
	
	/** Remove all preferences associated with the given product type.
	 * Returns whether removal succeeded.
	 */
	public boolean removeAll(ImagePreferenceIdentifier imageType) {
            ImagePreferenceElement removedTable = null;
		if (imageType == null) {
			return false;	
		} else if (_table.containsKey(imageType)) {
			removedTable = (ImagePreferenceElement)_table.remove(imageType);
		} 
		if (removedTable != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Remove the default/current preference value defined with the given key name for the given product type.
	 * Returns whether removal succeeded.
	 */
	public boolean remove(ImagePreferenceIdentifier imageType, String propertyName) {
		ImagePreferenceElement typePreferences = null;
		boolean removed = false;
		if( (imageType == null) || (imageType.equals("")) || (propertyName == null) || (propertyName.equals(""))) {
			return false;
		} else if (_table.containsKey(imageType)) {
			typePreferences = (ImagePreferenceElement)_table.get(imageType);
			if (typePreferences.contains(propertyName)) {
				typePreferences.remove(propertyName);
				removed = true;
			}
		}

		return removed;
	}
	
	public void reset() {
		_table.clear();
	}
	
	public boolean contains2(String imageType) {
		if( (imageType == null) || (imageType.equals(""))) {
			return false;
		} 
		return _table.containsKey(imageType);
	}
	
	public boolean contains(ImagePreferenceIdentifier imageType) {
		if (imageType == null) {
			return false;	
		} 
		return _table.containsKey(imageType);
	}
	
	
}
