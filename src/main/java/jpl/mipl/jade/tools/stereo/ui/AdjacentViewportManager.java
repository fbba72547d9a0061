/*
 * Keeps the viewports of two scroll panes in step through a shared property model. Scrolling the
 * left viewport stores its position as "shared_offset", and scrolling the right one stores its
 * offset from the left as "right_offset". When either property changes, propertyChange repositions
 * both viewports from those two values. Viewports are only tracked after setScrollPanes, and
 * nullify detaches this object from the model.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class AdjacentViewportManager implements ChangeListener, PropertyChangeListener
{
    protected JScrollPane[] panes;
    protected JViewport[] ports;
    protected PropertyManager model;
    /**
     * This only gates stateChanged, so viewport moves no longer reach the model; changes from the
     * model still reposition the viewports.
     */
    protected boolean enabled = true;
    
    /** Creates a new AdjacentViewportManager. */
    public AdjacentViewportManager(PropertyManager model)
    {
        this.model = model;
        
        // Index 0 is always the left pane and index 1 the right one.
        int size = 2;
        panes = new JScrollPane[size];
        ports = new JViewport[size];
        
        // At this point the arrays are new and empty, so reset only clears them.
        reset();
        
        this.model.addPropertyChangeListener(this);
    }
    
    public AdjacentViewportManager(PropertyManager model, JScrollPane left, JScrollPane right)
    {
        this(model);
        setScrollPanes(left,right);
    }

    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    /**
     * After this call, neither the model nor any viewport notifies this object, and both panes are
     * dropped.
     */
    public void nullify()
    {
        reset();
        
        model.removePropertyChangeListener(this);
    }
    
    public void reset()
    {
        for(int i=0;i<panes.length;i++)
        {
            if(ports[i] != null)
                ports[i].removeChangeListener(this);
            ports[i] = null;
            panes[i] = null;
        }
    }
    
    public void setScrollPanes(JScrollPane left, JScrollPane right)
    {
        // Removes this listener from the previous viewports first, so old panes stop writing into
        // the model.
        reset();
        panes[0] = left;
        panes[1] = right;
        ports[0] = (left == null) ? null : left.getViewport();
        ports[1] = (right == null) ? null : right.getViewport();
        
        for(int i=0;i<ports.length;i++)
        {
            if(ports[i] != null)
                ports[i].addChangeListener(this);
        }
    }
    
    /**
     * Each viewport's change listener lands here; events from viewports other than the two tracked
     * ones fall through and do nothing.
     */
    public void stateChanged(ChangeEvent ce)
    {
        if(!enabled)
            return;
        
        try
        {
            if(!(ce.getSource() instanceof JViewport))
                return;
        
            JViewport eventSource = (JViewport) ce.getSource();
            Point newPoint = eventSource.getViewPosition();
            
            Point2D sharedPoint;
            Point2D deltaPoint;
            Point refPoint;
            
            if(eventSource == ports[0])
            {
                sharedPoint = new Point2D.Double(newPoint.x,newPoint.y);
                
                model.setProperty("shared_offset",sharedPoint);
                
                return;
            }
            else if(eventSource == ports[1])
            {
                refPoint = ports[0].getViewPosition();
                // For example, left at (100,40) and right scrolled to (130,40) gives a
                // right_offset of (30,0).
                deltaPoint = new Point2D.Double(newPoint.x - refPoint.x,newPoint.y - refPoint.y);
        
                double dx = deltaPoint.getX();
                double dy = deltaPoint.getY();
        
                // the right offset is only stored when it changes
                if(deltaPoint.equals(model.getProperty("right_offset")))
                    return;
                
                model.setProperty("right_offset",deltaPoint);
            
                return;
            }
        }
        catch(Exception ex)
        {
            // Exceptions are printed rather than rethrown, so the Swing event that triggered the
            // handler still completes.
            ex.printStackTrace();
        }
    }
    
    public void refresh()
    {
        updateViewportsFromModel();
    }
    
    protected void updateViewportsFromModel()
    {
        Point2D shared = (Point2D) model.getProperty("shared_offset");
        Point2D rDelta = (Point2D) model.getProperty("right_offset");
        
        // Nothing moves until both properties have values.
        if(shared == null || rDelta == null)
        {
            return;
        }
        
        if(ports[0] == null || ports[1] == null)
        {
            return;
        }
        
        // Casting to int truncates, so a shared offset of (10.7,5.2) places the left view at
        // (10,5).
        Point lp = new Point((int) shared.getX(),(int) shared.getY());
        // For example, shared (100,40) with delta (30,-5) places the right view at (130,35).
        Point rp = new Point((int) (shared.getX() + rDelta.getX()),(int) (shared.getY() + rDelta.getY()));
        
        updateViewport(ports[0],lp);
        updateViewport(ports[1],rp);
    }
    
    public void propertyChange(PropertyChangeEvent pce)
    {
        String propName = pce.getPropertyName();
        
        if(propName.equals("shared_offset") || propName.equals("right_offset"))
        {
            updateViewportsFromModel();
        }
    }

    protected void updateViewport(JViewport vp, Point position)
    {
        // detach while moving so the move is not written back into the model
        vp.removeChangeListener(this);
        vp.setViewPosition(position);
        // The listener is re-added afterwards, so later scrolling by the user is tracked again.
        vp.addChangeListener(this);
    }
}
