/*
 * A Swing menu of five mutually exclusive radio items, plus a default-geometry submenu, both shows
 * and drives the geometry filter mode held by a GeometrySelectModel. Construction builds the items
 * and takes their selected and enabled states from the model. It then registers one action
 * listener on the items and one property listener on the model. A click becomes a mode number
 * passed to model.setMode. Model property events either toggle one item's enabled state or re-read
 * every selection, with item listeners removed during the re-read.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

/**
 *
 * UI menu to offer options for selecting the stage of a stereo image pair to display.
 * 
 */
public class GeometrySelectMenu extends JMenu
{
    private static final long serialVersionUID = -1869538717359975203L;
    
    public static final int LAYOUT_CONTROL_PANEL = 0;
    public static final int LAYOUT_MENU = 1;
    
    
    
    /**
     * Labels for the options when presented as radio buttons.
     */
    protected String _allText = "All";
    protected String _rawText = "Raw";
    protected String _nominalText = "Nominal Linearized";
    protected String _actualText = "Actual Linearized";
    protected String _trapText = "Trapezoid";
    
    // radio buttons
    JRadioButtonMenuItem  _allBox;
    JRadioButtonMenuItem _rawBox;
    JRadioButtonMenuItem _nominalBox;
    JRadioButtonMenuItem _actualBox;
    JRadioButtonMenuItem _trapBox;
    
    /**
     * Submenu built from the same model as this menu; it is placed below a separator after the
     * five radio items.
     */
    JMenu _defaultGeoMenu;
    
    // Model Manager (acts as model in the case of this menu)
    GeometrySelectModel model;
    
    // event handling
    ActionListener actListener;
    PropertyChangeListener propListener;
    
    /**
     * Create a GeometrySelectMenu linked to a model.
     * 
     * @param model
     */
    public GeometrySelectMenu(GeometrySelectModel model)
    {
        // The string passed to super is the menu's visible title in its parent menu bar.
        super("Geometry Filter");
        
        this.model = model;
        
        // Must follow the model assignment because buildButtons and refreshEnabled query the model
        // immediately; a null model fails here.
        init();
    }
    
    protected void init()
    {
        // The UI has to be built first: attachActionListener dereferences the five item fields,
        // which are null until buildButtons runs.
        buildUI();
        
        propListener = new MyPropListener();
        actListener = new MyActListener();
        attachActionListener();
        attachPropertyListener();
    }
    
    protected void buildUI()
    {
        buildButtons();
        buildPanel();
    }
    
    /**
     * Build the radio buttons.
     * 
     * TODO add option to feed through arguments to show/hide specific options (i.e. mainly hide Raw)?
     */
    protected void buildButtons()
    {
        _allBox = new JRadioButtonMenuItem(_allText);
        _rawBox = new JRadioButtonMenuItem(_rawText);
        _nominalBox = new JRadioButtonMenuItem(_nominalText);
        _actualBox = new JRadioButtonMenuItem(_actualText);
        _trapBox = new JRadioButtonMenuItem(_trapText);
        
        _allBox.setToolTipText("No geometry filtering");
        _rawBox.setToolTipText("Raw geometry only");
        _nominalBox.setToolTipText("Nominal linearized only");
        _actualBox.setToolTipText("Actual linearized only");
        _trapBox.setToolTipText("Trapezoid only");
    
        // load all the buttons in a group
        ButtonGroup group = new ButtonGroup();
        // Grouping makes selection exclusive, so selecting one item deselects the one previously
        // selected.
        group.add(_allBox);
        group.add(_rawBox);
        group.add(_nominalBox);
        group.add(_actualBox);
        group.add(_trapBox);
        
        // set initial mode
        _allBox.setSelected(model.isAllSelected());
        _rawBox.setSelected(model.isRawSelected());
        _nominalBox.setSelected(model.isNominalSelected());
        _actualBox.setSelected(model.isActualSelected());
        _trapBox.setSelected(model.isTrapezoidSelected());
        
        // The submenu receives the same model, so its choices and this menu's choices share one
        // source of state.
        _defaultGeoMenu = new GeometrySelectByDefaultMenu(model);
        _defaultGeoMenu.setToolTipText("Designate default geometry selection (when available)");
        
        // Enabled state is applied after creation so that options the model reports as unavailable
        // start greyed out.
        refreshEnabled();
        
    }
    
    /**
     * Assemble the menu from the radio buttons.
     * (currently there is only one layout but this is set up to allow alternate layouts)
     */
    protected void buildPanel()
    {
        performPanelLayout(); 
    }
    
    /**
     * Adds the items in the order All, Raw, Nominal, Actual, Trapezoid, which sets their
     * top-to-bottom order in the menu, then appends the separator and submenu.
     */
    protected void performPanelLayout()
    {
        add(_allBox);
        add(_rawBox);
        add(_nominalBox);
        add(_actualBox);
        add(_trapBox);
        
        setToolTipText("Geometry select panel");
        
        add(new JSeparator());
        add(_defaultGeoMenu);
    }
    
    /**
     * Set the enabled state of the buttons from the model.
     */
    protected void refreshEnabled()
    {
        // Reads each option's availability from the model; selection is not touched, so a disabled
        // item can still appear selected.
        _allBox.setEnabled(model.isAllEnabled());
        _rawBox.setEnabled(model.isRawEnabled());
        _nominalBox.setEnabled(model.isNominalEnabled());
        _actualBox.setEnabled(model.isActualEnabled());
        _trapBox.setEnabled(model.isTrapezoidEnabled());
    }
    
    /**
     * Sets the button in the menu to correspond with the state
     * in the model.
     */
    protected void refreshSelected()
    {
        // remove listeners (so actionPerformed() isn't triggered)
        detachActionListener();
        
        // Selection is copied from the model rather than from the event, so one selection event
        // brings all five items back in line with the model.
        _allBox.setSelected(model.isAllSelected());
        _rawBox.setSelected(model.isRawSelected());
        _nominalBox.setSelected(model.isNominalSelected());
        _actualBox.setSelected(model.isActualSelected());
        _trapBox.setSelected(model.isTrapezoidSelected());
        
        // restore listeners
        attachActionListener();
    }
 
    
     /**
      * Adding the same listener twice would make each click call setMode twice, so attach and
      * detach calls must stay paired; refreshSelected assumes the listener is attached exactly
      * once when it starts.
      */
     protected void attachActionListener()
    {
        _allBox.addActionListener(actListener);
        _rawBox.addActionListener(actListener);
        _nominalBox.addActionListener(actListener);
        _actualBox.addActionListener(actListener);
        _trapBox.addActionListener(actListener);
    }
    
    protected void detachActionListener()
    {
        _allBox.removeActionListener(actListener);
        _rawBox.removeActionListener(actListener);
        _nominalBox.removeActionListener(actListener);
        _actualBox.removeActionListener(actListener);
        _trapBox.removeActionListener(actListener);
    }
    
    protected void attachPropertyListener()
    {
        // The menu stays registered with the model until detachPropertyListener is called.
        model.addPropertyChangeListener(propListener);
    }
    
    protected void detachPropertyListener()
    {
        model.removePropertyChangeListener(propListener);
    }
    
    class MyActListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // The source is compared by identity against the five item fields; an event from any
            // other source changes nothing.
            Object source = ae.getSource();
            
            // modes: -1 all, 0 raw, 1 nominal, 2 actual, 3 trapezoid
            if(source == _allBox)
            {
                model.setMode(-1);
            }
            else if(source == _rawBox)
            {
                model.setMode(0);
            }
            else if(source == _nominalBox)
            {
                model.setMode(1);
            }
            else if(source == _actualBox)
            {
                model.setMode(2);
            }
            else if(source == _trapBox)
            {
                model.setMode(3);
            }
            
        }
    }
    

    class MyPropListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent pce)
        {
            // The property name must not be null, because equals is called on it; names that match
            // no branch are ignored.
            String propName = pce.getPropertyName();
            
            if(propName.equals(GeometrySelectModel.OPTION_ENABLED_ALL))
            {
                // The new value is unboxed from Boolean, so an enabled-state event has to carry a
                // non-null Boolean.
                boolean enabled = (Boolean)pce.getNewValue();
                _allBox.setEnabled(enabled);
            }
            else if(propName.equals(GeometrySelectModel.OPTION_ENABLED_RAW))
            {
                boolean enabled = (Boolean)pce.getNewValue();
                _rawBox.setEnabled(enabled);
            }
            else if(propName.equals(GeometrySelectModel.OPTION_ENABLED_NOMINAL))
            {
                boolean enabled = (Boolean)pce.getNewValue();
                _nominalBox.setEnabled(enabled);
            }
            else if(propName.equals(GeometrySelectModel.OPTION_ENABLED_ACTUAL))
            {
                boolean enabled = (Boolean)pce.getNewValue();
                _actualBox.setEnabled(enabled);
            }
            else if(propName.equals(GeometrySelectModel.OPTION_ENABLED_TRAPEZOID))
            {
                boolean enabled = (Boolean)pce.getNewValue();
                _trapBox.setEnabled(enabled);
            }
            else if(propName.equals(GeometrySelectModel.OPTION_SELECTED_GEOMETRY))
            {
                // Selection changes are not applied one item at a time. Every item is re-synced
                // from the model, which also keeps the action listener from sending the change
                // back to the model.
                refreshSelected();
            }
        }
    }

}
