/*
 * Builds a "Fit Image to" Swing menu whose four items write a zoom choice into the shared
 * PropertyManager, and keeps the menu's enabled state in step with the model's active image node
 * and display. The constructor stores the model and then runs init, which sets the starting
 * enabled state, creates the items and registers the listeners. A ModelListener re-checks the
 * enabled state whenever either active property changes. A single MenuActionListener maps each
 * item's action command to a "zoom_mode" value, and Original Size also sets "zoom_factor".
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.RdrImageNode;

public class FitToScreenMenu extends JMenu {


	private static final long serialVersionUID = -9118426412137151533L;

	/** Reference to the model, which tells whether an image is loaded **/
    protected PropertyManager appModel; 
    
    JMenuItem _fitToAreaItem;
    JMenuItem _fitToWidthItem;
    JMenuItem _fitToHeightItem;
    JMenuItem _fitToOriginalItem;
    
    protected static final String TITLE = "Fit Image to ... ";
    protected static final String TITLE_AREA = "Display Area";    
    protected static final String TITLE_WIDTH = "Display Width";    
    protected static final String TITLE_HEIGHT = "Display Height"; 
    protected static final String TITLE_RESET = "Original Size";
    protected static final String TOOLTIP_AREA = "Fit current image to display area.";
    protected static final String TOOLTIP_WIDTH = "Fit current image to display width.";
    protected static final String TOOLTIP_HEIGHT = "Fit current image to display height.";
    protected static final String TOOLTIP_RESET = "Resets zoom to 100%";    
    protected static final String TOOLTIP = "Fit current image to display.";

	public FitToScreenMenu(PropertyManager appModel)
	{
	    super(TITLE);
        this.appModel = appModel;
	    // Runs after appModel is assigned, because init reads the model through getActiveNode and
	    // getActiveDisplay.
	    init();
	}
	
	protected void init() {
        setToolTipText(TOOLTIP);
        
        //
        // Initialize the space based on model's value
        //
        if (!shouldBeEnabled(getActiveNode(),getActiveDisplay())) {
            // Only disables, since a new JMenu starts enabled; later changes come from
            // ModelListener.refreshEnabled.
            setEnabled(false);
        }

        // buildUI must run before attachListeners, which dereferences the item fields and would
        // throw a NullPointerException if they were still null.
        buildUI();
        attachListeners();

	}
	
    protected void buildUI(){
        _fitToAreaItem = new JMenuItem(TITLE_AREA);
        _fitToWidthItem = new JMenuItem(TITLE_WIDTH);
        _fitToHeightItem = new JMenuItem(TITLE_HEIGHT);
        _fitToOriginalItem = new JMenuItem(TITLE_RESET);
        

        // Each action command equals its item's title, so MenuActionListener can tell the items
        // apart by comparing against the same constants.
        _fitToAreaItem.setActionCommand(TITLE_AREA);
        _fitToWidthItem.setActionCommand(TITLE_WIDTH);
        _fitToHeightItem.setActionCommand(TITLE_HEIGHT);
        _fitToOriginalItem.setActionCommand(TITLE_RESET);
        
        _fitToAreaItem.setToolTipText(TOOLTIP_AREA);
        _fitToWidthItem.setToolTipText(TOOLTIP_WIDTH);
        _fitToHeightItem.setToolTipText(TOOLTIP_HEIGHT);
        _fitToOriginalItem.setToolTipText(TOOLTIP_RESET);

        add(_fitToAreaItem);
        add(_fitToWidthItem);
        add(_fitToHeightItem);
        add(_fitToOriginalItem);
    }


	protected void attachListeners() {
        // One listener instance serves all four items and branches on the action command.
        MenuActionListener listener = new MenuActionListener();
        _fitToAreaItem.addActionListener(listener);
        _fitToWidthItem.addActionListener(listener);
        _fitToHeightItem.addActionListener(listener);
        _fitToOriginalItem.addActionListener(listener);

        appModel.addPropertyChangeListener( new ModelListener() );
	}
	
	/**
	 * Whether this menu should be enabled: requires a non-empty active node
	 * and an active display.
	 */
	protected boolean shouldBeEnabled(RdrImageNode node, IJadePanel panel ) {
	    // Any one of a null node, an empty node or a null panel disables the menu; for example, a
	    // node whose getSize() is 0 keeps it disabled even when a display is present.
	    if (node == null) {
	        return false;
	    }
	    if (node.getSize() == 0){
	    	return false;
	    }
	    if (panel == null) {
	        return false;
	    }
	    return true;
	}
	
    /** Fetches the active node from the model **/
    protected RdrImageNode getActiveNode() {
        // The cast throws ClassCastException if the model holds a value of another type under this
        // key.
        RdrImageNode node = (RdrImageNode)appModel.getProperty("active_image_node");
        return node;
    }
    /** Fetches the active display from the model **/
    protected IJadePanel getActiveDisplay() {
        IJadePanel display = (IJadePanel)appModel.getProperty("active_image_display");
        return display;
    }	

	/**
	 * listens for changes to the "active_image_node" and "active_image_display" properties
	 */
	class ModelListener implements PropertyChangeListener {
	    @Override
	    public void propertyChange(PropertyChangeEvent pce) {
	        String propName = pce.getPropertyName();
	        // Changes to any other property are ignored.
	        if (propName.equals("active_image_node")) {
	            refreshEnabled();
	        } else if (propName.equals("active_image_display")) {
	        	refreshEnabled();
	        }
	    }

	    protected void refreshEnabled() {
	        RdrImageNode node = getActiveNode();
	        IJadePanel display = getActiveDisplay();
	        boolean shouldBeEnabled = shouldBeEnabled(node,display);
            // Calls setEnabled on the enclosing menu, so all four items are greyed out or restored
            // together.
            setEnabled(shouldBeEnabled);
	    }
	}

	
	/**
	 * listens for selection of menu items
	 */
	class MenuActionListener implements ActionListener {

	    @Override
	    public void actionPerformed(ActionEvent ae){

	        String actCmd = ae.getActionCommand();
	        // A null command is ignored instead of failing in the equals comparisons below.
	        if (actCmd == null) {
	            return;
	        }
	        
	        // Zoom modes: 0 = original size, 1 = area, 2 = width, 3 = height
	        if(actCmd.equals(TITLE_AREA)){
	        	// Passes the mode with a third argument of 2, the same value used for every item.
	        	appModel.setProperty(
	        			"zoom_mode"
	        			,new Integer(1)
	        			,2);
	        	return;
	        }
	        else if(actCmd.equals(TITLE_WIDTH)){
	        	appModel.setProperty(
	        			"zoom_mode"
	        			,new Integer(2)
	        			,2);
	        	return;
	        }
	        else if(actCmd.equals(TITLE_HEIGHT)){
	        	appModel.setProperty(
	        			"zoom_mode"
	        			,new Integer(3)
	        			,2);
	        	return;
	        }
	        else if(actCmd.equals(TITLE_RESET )){
	        	appModel.setProperty(
	        			"zoom_mode"
	        			,new Integer(0)
	        			,2);

                // Reset also returns the zoom factor to 1.0 after setting mode 0, so the image
                // goes back to 100%. A command that matches none of the four titles changes
                // nothing.
                appModel.setProperty(
                        "zoom_factor",
                        (float)1.0
                );
	        	return;
	        }
	    }
	}
}
