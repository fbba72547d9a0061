/*
 * Forwards cursor settings from the application model to one mouse tracker overlay. It registers
 * itself on the model when constructed. Each property change whose name matches a known cursor
 * key, ignoring case, is answered by reading the current value back from the model and applying it
 * to the tracker. Other property names are ignored.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Pushes cursor related properties of the application model into a mouse tracker.
 */
public class ModelToMouseTrackerSync implements PropertyChangeListener {

    protected PropertyManager model;
    protected DualPanelMouseTrackOverlay tracker;

    public ModelToMouseTrackerSync(PropertyManager model, DualPanelMouseTrackOverlay tracker) {
        this.model = model;
        this.tracker = tracker;
        init();
    }

    protected void init() {
        model.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        // The event's new value is not used. The model is queried again, so the tracker always
        // gets the model's current value for that key.
        if (propName.equalsIgnoreCase("cursor_locked")) {
            boolean locked = model.getBooleanProperty("cursor_locked");
            tracker.setCursorPlanted(locked);
        } else if (propName.equalsIgnoreCase("cursor_show_system")) {
            boolean show = model.getBooleanProperty("cursor_show_system");
            tracker.setCursorAlwaysVisible(show);
        } else if (propName.equalsIgnoreCase("NOT_YET_DEFINED_CURSOR_SCALE")) {
            double scale = model.getDoubleProperty("NOT_YET_DEFINED_CURSOR_SCALE");
            tracker.setCursorScale(scale);
        } else if (propName.equalsIgnoreCase("NOT_YET_DEFINED_CURSOR_SIZE")) {
            int size = model.getIntProperty("NOT_YET_DEFINED_CURSOR_SIZE");
            tracker.setCursorSize(size);
        }
    }

}
