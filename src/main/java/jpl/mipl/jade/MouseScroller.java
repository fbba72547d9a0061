/*
 * Pans a viewport's view by mouse drag. A press records the pointer position, and each later drag
 * shifts the view by the opposite of the pointer's motion, clamped within the view size.
 */
package jpl.mipl.jade;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;

public
class MouseScroller
extends MouseInputAdapter
{
        protected JViewport _viewport;
        protected int _mouseX;
        protected int _mouseY;


        public
MouseScroller(JViewport viewport)
{
        super();
        _viewport = viewport;
        // Registering here means callers only need to construct the object.
        _viewport.addMouseListener(this);
        _viewport.addMouseMotionListener(this);
}

public
void
mousePressed(MouseEvent me)
{
        _mouseX = me.getX();
        _mouseY = me.getY();
}

public
void
mouseDragged(MouseEvent me)
{
        int x = me.getX();
        int y = me.getY();

        if (x == _mouseX && y == _mouseY)
                return;

        // Dragging right by 10 pixels gives delta_x of -10, so the view moves left and the content
        // follows the pointer.
        int delta_x = _mouseX - x;
        int delta_y = _mouseY - y;

        Point p = _viewport.getViewPosition();
        p.translate(delta_x, delta_y);

        Dimension d = _viewport.getViewSize();

        int w = _viewport.getWidth();
        if (p.x + w > d.width)
                p.x = d.width - w;

        int h = _viewport.getHeight();
        if (p.y + h > d.height)
                p.y = d.height - h;

        // Clamping to zero last keeps the origin at zero when the view is smaller than the
        // viewport.
        if (p.x < 0) p.x = 0;
        if (p.y < 0) p.y = 0;

        _viewport.setViewPosition(p);

        // Saving this point makes the next drag relative to it.
        _mouseX = x;
        _mouseY = y;
}


}
