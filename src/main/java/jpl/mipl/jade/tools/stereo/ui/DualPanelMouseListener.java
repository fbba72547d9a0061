package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JViewport;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.mars.viewer.api.PropertyManager;

/** 
 * Encapsulation of mouse listening capabilities for the dual panel case.
 * <p>
 * Be warned: this object <em>must</em> be used to re-dispatch MouseEvents
 * through {@link DualPanelMouseListener#redispatch(MouseEvent)} if it registers
 * itself by implementing one of the mouse listener 
 * interfaces ({@link java.awt.event.MouseListener}, {@link MouseMotionListener}, etc).
 */
public class DualPanelMouseListener extends MouseAdapter implements 
                                MouseMotionListener,
                                PropertyChangeListener                                
{

    /** Whether the cursor tool is enabled. */
    boolean enabled;
    /** Property model. */
    PropertyManager model;
    /** Image display. */
    JadeDisplay display;
    /** Window viewport. */
    JViewport viewport;
    /** Mouse location property name. */
    String propertyName;

    /**
     * Create the dual panel mouse listener.    
     *
     * @param viewport JViewport of the display.
     * @param display JadeDisplay of the window.
     * @param model The property manager.
     * @param propertyName Internal property name location of the mouse.
     */
    public DualPanelMouseListener(JViewport viewport,
                                  JadeDisplay display,
                                  PropertyManager model,
                                  String propertyName) 
    {
        this.viewport = viewport;
        this.display = display;
        this.model = model;
        this.propertyName = propertyName;        
        init();
    }

    /**
     * Initialize.
     */
    protected void init() {
        enabled = !model.getBooleanProperty("cursor_locked");
        model.addPropertyChangeListener(this);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (enabled) {
            updateCoordinates(Integer.MIN_VALUE, Integer.MIN_VALUE);        
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        redispatch(e);
        if (enabled) {
            reactMouseMove(x, y);
        }
    }
    
    protected void reactMouseMove(int x, int y) {
        if (display.getImage() == null) {
            return;
        }
        Point vp = viewport.getViewPosition();
        x += vp.x;
        y += vp.y;
        if (enabled) {
            updateCoordinates(x, y);
        }
    }
    
    protected void togglePlanted() {
        boolean locked = model.getBooleanProperty("cursor_locked");
        model.setProperty("cursor_locked", !locked);
    }

    protected void toggleAlwaysShow() {
        boolean show = model.getBooleanProperty("cursor_show_system");
        model.setProperty("cursor_show_system", !show);        
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        redispatch(e);
        if (e.getButton() == MouseEvent.BUTTON1 &&
                    e.isControlDown() &&
                        !e.isShiftDown()) 
        {

            togglePlanted();
            if(enabled) reactMouseMove(e.getX(), e.getY());
        }
        else if (e.getButton() == MouseEvent.BUTTON1 && e.isControlDown()) {
            toggleAlwaysShow();
        }
    }
    @Override
    public void mouseDragged(MouseEvent me) {
        redispatch(me);
    }
    public void redispatch(MouseEvent e) {
        Point origin = e.getComponent().getLocation();
        e.translatePoint(origin.x, origin.y);
        e.getComponent().getParent().dispatchEvent(e);
        e.translatePoint(-1 * origin.x, -1 * origin.y);
    }   

    /**
     * Reset.
     */
    public void reset() {
        enabled = true;
        updateCoordinates(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Set values into the property manager.
     *
     * @param x X position of the mouse.
     * @param y Y position of the mouse.
     */
    protected void updateCoordinates(int x, int y) {
        Point point = null;
        if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE) {
            point = new Point(x, y);
        }
        model.setProperty(propertyName, point);
    }
    
    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        if (propName.equalsIgnoreCase("cursor_locked")) {
            boolean locked = (Boolean)pce.getNewValue();
            enabled = !locked;
        }
        else if (propName.equalsIgnoreCase("cursor_show_system")) {
            boolean show = (Boolean)pce.getNewValue();
            
        }
    }
    
}
