/*
 * Supplies a StretchManager's offset array as JAI deferred data, fetching it only when requested.
 * It stays cached until the manager reports a change to one of the stretch-related properties.
 */
package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.media.jai.DeferredData;

public class DeferredOffset extends DeferredData implements PropertyChangeListener {
  private final String className_ = "DeferredOffset";
  StretchManager _manager;
  boolean _managerChanged = false;

  public DeferredOffset(StretchManager manager) {
    super(double[].class);
    if (manager == null) {
      throw new IllegalArgumentException(className_ + "::constructor: StretchManager parameter is null.");
    }
    _manager = manager;
    _manager.addPropertyChangeListener(this);
  }

  public boolean isValid() {
    if (_managerChanged) {
      return false;
    }
    else {
      return super.isValid();
    }
  }

  /**
   * Runs when the cached value is invalid, reading the manager's current offset array.
   */
  protected Object computeData() {
    _managerChanged = false;
    double offset[] = _manager.getOffset();
		return offset;
  }
  public void propertyChange(PropertyChangeEvent pce) {
    String propName = pce.getPropertyName();
    // Changes to any other property name leave the cached offset untouched.
    if (propName.equals("image") ||
        propName.equals("histogram") ||
        propName.equals("dataRangeMin") ||
        propName.equals("dataRangeMax") ||
        propName.equals("stretchMode") ||
        propName.equals("percentMin") ||
        propName.equals("percentMax")) {
        // Clearing the data marks it invalid, so the next getData calls computeData again.
        setData(null);
    }
  }

}
