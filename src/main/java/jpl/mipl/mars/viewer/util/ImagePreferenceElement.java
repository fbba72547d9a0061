package jpl.mipl.mars.viewer.util;

import java.util.Hashtable;
import java.util.Map;

/**
 * Table of preferences for an image type.  Keys are unique for each preference and
 * value is an Object.  This object is for a particular image type.
 * @see ImagePreferences
 */
public class ImagePreferenceElement {
	/**
	 * Identifier for this image preference set
	 */
    ImagePreferenceIdentifier _id;
    /**
     * Table of property maps for identifier
     */
    Map<String, Object> _table;

    /**
     * Create an ImagePreferenceElement with no identifier.
     */
    public ImagePreferenceElement() {
    	init();
    }
    
    /**
     * Create an ImagePreferenceElement for the indicated image type name. The
     * default size,geometry,projection identifiers are used.
     */
    public ImagePreferenceElement(String name) {
    	this(new ImagePreferenceIdentifier(name));
        init();
    }
    
    /**
     * Create an ImagePreferenceElement with the given identifier.
     */
    public ImagePreferenceElement(ImagePreferenceIdentifier id) {
    	_id = id;
    	init();
    }
    
    /**
     * Initialize internal data structures.
     */
    protected void init() {
        _table = new Hashtable<String, Object>();
    }
    
    /**
     * Image identifier associated with this property set.
     */
    public ImagePreferenceIdentifier getId() {
    	return _id;
    }
    
    /**
     * Set the preference with the given name name to the given value value.
     */
    public void setPreference(String name, Object value) {
    	if (name==null) {
    		return;	
    	}
    	if (value != null) {
    		_table.put(name,value);
    	} else {
    		_table.remove(name);
    	}
    }
    
    /**
     * Remove the given preference with the given name name.  If there was no such
     * entry, then nothing is done.
     */
    public void remove(String name) {
    	_table.remove(name);
    }
    
    /**
     * Get the preference value with the given name name.
     */
    public Object getPreference(String name) {
    	return _table.get(name);
    }
    
    /**
     * Indicates whether the given preference with the given named is
     * defined for this type.
     */
    public boolean contains(String name) {
    	return _table.containsKey(name);
    }

    /**
     * Create and return a Hashtable containing the current
     * table of property names and values.
     */
    public Hashtable getMap() {
    	return (Hashtable)((Hashtable)_table).clone();
    }
}
