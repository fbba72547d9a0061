/*
 * Keeps named property values in a map and reports changes to registered listeners through
 * PropertyChangeSupport. Every setter ends in the three-argument setProperty. That method compares
 * the old and new values to decide whether to store, remove or skip the value, and whether to fire
 * an event. The typed getters read the same map and fall back to a default when the value is
 * missing or of another type.
 */
package jpl.mipl.mars.viewer.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class PropertyManagerImpl implements PropertyManager {

    /**
     * A Hashtable forbids null keys and values, so setting a property to null is done by removing
     * its entry.
     */
    protected final Map<String, Object> _optionsMap = new Hashtable<String, Object>();
    protected PropertyChangeSupport _changes = new PropertyChangeSupport(this);
    
    /**
     * Does nothing.  Override in subclass if needed to integrate with a 
     * system properties file.
     *
     */
    protected void checkSystemPropertyOverrides() {
    	
    }
    
    
 	public void addPropertyChangeListener(PropertyChangeListener l) {
 		_changes.addPropertyChangeListener(l);
 	}
 	
 	
	public void removePropertyChangeListener(PropertyChangeListener l) {
 		_changes.removePropertyChangeListener(l);
 	}

    
    public void setProperty(String propertyId, Object newValue) {
    	setProperty(propertyId, newValue, 0);
    }
    
    // triggerMode: 2 = force notification, 1 = set quietly, otherwise notify on change
    public void setProperty(String propertyId, Object newValue, int triggerMode) {
        // Null old and new values, or equal values, count as no change. In any mode other than 2,
        // the call returns at that point and no event fires.
        Object oldValue = _optionsMap.get(propertyId);
        boolean areBothNullOrEqual = false;
        if(oldValue == null && newValue == null) {
        	areBothNullOrEqual = true;
        }
        if((newValue != null) && (newValue.equals(oldValue))) {	// covers equal (not same) instance scenario   
        	areBothNullOrEqual = true;
        }
        
        boolean force = triggerMode == 2;
        boolean quiet = triggerMode == 1;
        if(areBothNullOrEqual && !force) {	// ignore event if doesn't change

            return;
        }
        if(!areBothNullOrEqual) {
            if (newValue != null) {
                _optionsMap.put(propertyId, newValue);
            } else {
                _optionsMap.remove(propertyId);
            }
        } else {	// clean up event (if old and new values are equal)
            // For a forced event on an unchanged value, the old value is passed as null, because
            // PropertyChangeSupport drops events whose old and new values are equal and non-null.
            // For example, a forced set of 5 over 5 fires with old null and new 5.
            oldValue = null;
        }
        
        // Mode 1 still stores a real change but sends no event, so listeners learn of it only
        // through a later notified set.
        if(!quiet) {
        	_changes.firePropertyChange(propertyId, oldValue, newValue);
        }
    }

    public Object getProperty(String propertyId) {
        return _optionsMap.get(propertyId);
    }

    public boolean isPropertySet(String propertyId) {
    	return (_optionsMap.containsKey(propertyId));
    }
    
    public boolean getBooleanProperty(String propertyId) {
        boolean bValue = false;
        Object value = _optionsMap.get(propertyId);
        // There is no conversion between types: a stored Integer gives false here, and so does a
        // missing id.
        if ((value != null) && (value instanceof Boolean)) {
            bValue = ((Boolean) value).booleanValue();
        }
        return bValue;
    }

    
    public double getDoubleProperty(String propertyId) {
        double dValue = 0;
        Object value = _optionsMap.get(propertyId);
        // An Integer 3 stored under the id yields 0.0 here, not 3.0, because only a Double is
        // read.
        if ((value != null) && (value instanceof Double)) {
            dValue = ((Double) value).doubleValue();
        }
        return dValue;
    }

    
    public int getIntProperty(String propertyId) {
        int iValue = 0;
        Object value = _optionsMap.get(propertyId);
        if ((value != null) && (value instanceof Integer)) {
            iValue = ((Integer)value).intValue();
        }
        return iValue;
    }
    

    public float getFloatProperty(String propertyId) {
        float fValue = 0;
        Object value = _optionsMap.get(propertyId);
        if ((value != null) && (value instanceof Float)) {
            fValue = ((Float)value).floatValue();
        }
        return fValue;
    }
    

    public String getStringProperty(String propertyId) {
        String sValue = null;
        Object value = _optionsMap.get(propertyId);
        if ((value != null) && (value instanceof String)) {
            sValue = ((String)value);
        }
        return sValue;
    }

    public long getLongProperty(String propertyId) {
        long lValue = 0;
        Object value = _optionsMap.get(propertyId);
        if ((value != null) && (value instanceof Long)) {
        	lValue = ((Long)value).longValue();
        }
        return lValue;
    }

    
    /**
     * The typed setters box the value and use mode 0, so they notify only when the value changes.
     */
    public void setProperty(String propertyId, boolean value) {
        setProperty(propertyId, new Boolean(value));
    }
    
    public void setProperty(String propertyId, int value) {
        setProperty(propertyId, new Integer(value));
    }
    
    public void setProperty(String propertyId, float value) {
        setProperty(propertyId, new Float(value));
    }
    
    public void setProperty(String propertyId, double value) {
        setProperty(propertyId, new Double(value));
    }
    
    public void setProperty(String propertyId, long value) {
        setProperty(propertyId, new Long(value));
    }
    
	public String[] getPropertyNames() {
		// Returns a snapshot array, which is empty when no property is set.
		String[] propertyNames = new String[0];
		Set<String> propNameSet = _optionsMap.keySet();
		propertyNames = propNameSet.toArray(propertyNames);
		return propertyNames;
	}
	
    
}
