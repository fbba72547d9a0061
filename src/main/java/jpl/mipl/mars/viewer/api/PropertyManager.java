package jpl.mipl.mars.viewer.api;

import java.beans.PropertyChangeListener;

/**
 * A store of named application properties (options, state) whose changes are
 * reported to PropertyChangeListeners.  The application model
 * (MarsImageViewModel, SITH's ApplicationModel) is one.
 *
 * @see PropertyManagerImpl
 */
public interface PropertyManager {

	public void addPropertyChangeListener(PropertyChangeListener l);
	public void removePropertyChangeListener(PropertyChangeListener l);

	public void setProperty(String propertyId, Object newValue);

	/**
	 * @param triggerMode 2 = always notify, 1 = set quietly, otherwise notify on change
	 */
	public void setProperty(String propertyId, Object newValue, int triggerMode);
	public void setProperty(String propertyId, boolean value);
	public void setProperty(String propertyId, int value);
	public void setProperty(String propertyId, float value);
	public void setProperty(String propertyId, double value);
	public void setProperty(String propertyId, long value);

	public Object getProperty(String propertyId);
	public boolean isPropertySet(String propertyId);
	public boolean getBooleanProperty(String propertyId);
	public double getDoubleProperty(String propertyId);
	public int getIntProperty(String propertyId);
	public float getFloatProperty(String propertyId);
	public String getStringProperty(String propertyId);

	public String[] getPropertyNames();
}
