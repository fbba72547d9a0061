/*
 * Moves the image cursor coordinate held in the shared PropertyManager by one pixel in response to
 * arrow keys. The enabled flag is read from the "image_mouse_coordinates_adjustment" property at
 * construction and kept in step through propertyChange. Raw key events via keyPressed or keyTyped,
 * and Alt+arrow bindings installed by linkToComponent, all reach the same move methods. Each move
 * method reads "image_mouse_coordinates", builds a neighbouring Point and writes it back to the
 * model.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * creates the line sample adjustment via arrow keys
 */
public class LineSampleAdjustmentListener implements PropertyChangeListener {
    /**
     * Command names join the InputMap keystrokes to the ActionMap actions in linkToComponent; each
     * arrow key and its keypad variant map to the same name.
     */
    protected static String COMMAND_STR_UP = "cursor_up";
    protected static String COMMAND_STR_DOWN = "cursor_down";
    protected static String COMMAND_STR_LEFT = "cursor_left";
    protected static String COMMAND_STR_RIGHT = "cursor_right";

    /**
     * Gates every move, from both key events and bound actions.
     */
    protected boolean _isEnabled;
    PropertyManager _model;

    /**
     * creates an instance of the listener and register to the model
     *
     * @param model PropertyManager object for the image viewer
     */
    public LineSampleAdjustmentListener(PropertyManager model) {
        _model = model;
        _isEnabled = _model.getBooleanProperty("image_mouse_coordinates_adjustment");
        // Registers for all property changes; propertyChange filters out the ones it does not
        // need.
        _model.addPropertyChangeListener(this);
    }//constructor

    /**
     * sets the _isEnabled flag to flag
     * @param flag
     */
    protected void setEnabled(boolean flag) {
        _isEnabled = flag;
    }//setEnabled

    public void keyPressed(KeyEvent e) {
        reactToKeyEvent(e);
    }//keypressed

    public void keyTyped(KeyEvent e) {
        reactToKeyEvent(e);
    }//keytyped

    /**
     * Keys other than the four arrows and their keypad variants fall through with no change.
     */
    protected void reactToKeyEvent(KeyEvent e) {
        if (!_isEnabled) {
            return;//do nothing
        }
        
        if (e.getKeyCode() == KeyEvent.VK_DOWN ||
            e.getKeyCode() == KeyEvent.VK_KP_DOWN) {
          //increase y
          moveDown();
        } else 
        if (e.getKeyCode() == KeyEvent.VK_UP ||
                  e.getKeyCode() == KeyEvent.VK_KP_UP) {
          //decrease y
        	moveUp();
        } else
        if (e.getKeyCode() == KeyEvent.VK_LEFT ||
            e.getKeyCode() == KeyEvent.VK_KP_LEFT) {

            //decrease x
        	moveLeft();
        } else
        if (e.getKeyCode() == KeyEvent.VK_RIGHT ||
                e.getKeyCode() == KeyEvent.VK_KP_RIGHT) {
              //increase x
        	moveRight();
        }

    }//reactToKeyEvent

 
    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        // The property name is compared without regard to case.
        if (propName.equalsIgnoreCase
            ("image_mouse_coordinates_adjustment")) {
            // The new value is unboxed as a Boolean, so this property must carry Boolean values.
            boolean newState = ((Boolean) pce.getNewValue()).booleanValue();
            setEnabled(newState);
        }
    }

    protected void moveUp() {
    	Point p = getCoordinate();
        // A missing coordinate, or Integer.MIN_VALUE in y, leaves the model untouched.
        if (p == null || p.y == Integer.MIN_VALUE) {
        	return;
        }
        Point newPt = new Point(p.x, p.y -1);
        // Keeps y non-negative: from (5,0) the candidate (5,-1) is dropped, so the cursor stays on
        // the top row.
        if (newPt.y >= 0) {
        	setCoordinate(newPt);
        }
    }
    
    protected void moveDown() {
    	Point p = getCoordinate();
        if (p == null || p.y == Integer.MIN_VALUE) {
        	return;
        }
        // No upper limit is applied here; (5,9) simply becomes (5,10).
        Point newPt = new Point(p.x, p.y +1);
        setCoordinate(newPt);
    }
    
    protected void moveLeft() {
    	Point p = getCoordinate();
        if (p == null || p.x == Integer.MIN_VALUE) {
        	return;
        }
        Point newPt = new Point(p.x -1, p.y);
        // Keeps x non-negative: from (0,7) the candidate (-1,7) is dropped.
        if (newPt.x >= 0) {
        	setCoordinate(newPt);
        }
    }
    protected void moveRight() {
    	Point p = getCoordinate();
        if (p == null || p.x == Integer.MIN_VALUE) {
        	return;
        }
        Point newPt = new Point(p.x +1, p.y);
        // As in moveDown, x grows with no cap: (9,7) becomes (10,7).
        setCoordinate(newPt);
    }
    
    protected Point getCoordinate() {
        // The property value is cast to Point, so it must hold a Point or null.
        Point p = (Point)_model.getProperty("image_mouse_coordinates");
        return p;
    }
    
    protected void setCoordinate(Point point) {
        // Writing through the model lets other listeners on this property see the new position.
        _model.setProperty("image_mouse_coordinates", point);
    }

    public void linkToComponent(JComponent comp) {
	    // With this condition, the bindings fire while comp or any component inside it has focus.
	    InputMap iMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	    ActionMap aMap = comp.getActionMap();

	    // Alt is required, so plain arrow keys stay free for other bindings on the component.
	    int mask = InputEvent.ALT_DOWN_MASK;
	    
	    iMap.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_UP, mask), COMMAND_STR_UP);
	    iMap.put(KeyStroke.getKeyStroke(
                KeyEvent.VK_KP_UP, mask), COMMAND_STR_UP);
	    iMap.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_DOWN, mask), COMMAND_STR_DOWN);
	    iMap.put(KeyStroke.getKeyStroke(
                KeyEvent.VK_KP_DOWN, mask), COMMAND_STR_DOWN);
	    iMap.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_LEFT, mask), COMMAND_STR_LEFT);
	    iMap.put(KeyStroke.getKeyStroke(
                KeyEvent.VK_KP_LEFT, mask), COMMAND_STR_LEFT);
	    iMap.put(KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, mask), COMMAND_STR_RIGHT);
        iMap.put(KeyStroke.getKeyStroke(
                KeyEvent.VK_KP_RIGHT, mask), COMMAND_STR_RIGHT);

	    aMap.put(COMMAND_STR_UP, new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	            // The bindings stay installed when disabled, so each action checks the flag again
	            // before moving.
	            if (_isEnabled)
	                moveUp();
	        }     
	    });
	    aMap.put(COMMAND_STR_DOWN, new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	            if (_isEnabled)
	                moveDown();
	        }     
	    });
	    aMap.put(COMMAND_STR_LEFT, new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	            if (_isEnabled)
	                moveLeft();
	        }     
	    });
	    aMap.put(COMMAND_STR_RIGHT, new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	            if (_isEnabled)
	                moveRight();
	        }     
	    });
	}

}//class
