/*
 * Keeps a row of five radio buttons in step with a GeometrySelectModel in both directions. The
 * constructor stores the model and layout id, then init builds the buttons, copies their selection
 * and enabled state from the model, lays them out and attaches the listeners. A click goes through
 * MyActListener to model.setMode with the codes -1 (all) to 3 (trapezoid). Property change events
 * from the model come back through MyPropListener, which enables or disables a single button or
 * resyncs the whole selection. While the selection is resynced, the action listener is detached
 * from the buttons and then reattached.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *
 * UI Panel for to offer options for selecting the stage of a stereo image pair to display.
 * 
 */
public class GeometrySelectPanel extends JPanel
{
    private static final long serialVersionUID = -1869538717359975203L;
    
    /**
     * buildPanel only tests for LAYOUT_MENU, so any other id, including an unknown one, gets the
     * control panel layout.
     */
    public static final int LAYOUT_CONTROL_PANEL = 0;
    public static final int LAYOUT_MENU = 1;
    
    
    /**
     * Labels for the options when presented as radio buttons.
     */
    protected String _allText = "All";
    /**
     * These are read once, in buildButtons, so changing them after construction does not relabel
     * the existing buttons.
     */
    protected String _rawText = "Raw";
    protected String _nominalText = "Nominal Lin";
    protected String _actualText = "Actual Lin";
    protected String _trapText = "Trapezoid";
    // Note: These labels ONLY apply when this is used as a radio panel
    
    // radio buttons
    JRadioButton _allBox;
    /**
     * MyActListener tells which option was clicked by comparing the event source to these fields
     * by reference.
     */
    JRadioButton _rawBox;
    JRadioButton _nominalBox;
    JRadioButton _actualBox;
    JRadioButton _trapBox;
    
    // Model Manager (acts as model in the case of this panel)
    GeometrySelectModel model;
    
    // event handling
    ActionListener actListener;
    /**
     * Both listeners are created once and reused, so each remove call finds the same instance that
     * was added.
     */
    PropertyChangeListener propListener;

    /**
     * Read only by buildPanel while the panel is built; changing it later has no effect on the
     * layout.
     */
    protected int layoutId = 0;
    
    /**
     * Create a GeometrySelectPanel linked to a model,
     * using the LAYOUT_CONTROL_PANEL layout.
     * 
     * @param model
     */
    public GeometrySelectPanel(GeometrySelectModel model)
    {
        this(model, LAYOUT_CONTROL_PANEL);
    }
    
    /**
     * Create a GeometrySelectPanel with a specified layout and linked to a model.
     * 
     * @param model
     * @param layoutId
     */
    public GeometrySelectPanel(GeometrySelectModel model, int layoutId)
    {    
        // The model must be non-null, because buildButtons and refreshEnabled call into it during
        // init.
        this.model = model;
        this.layoutId = layoutId;
        
        // This runs from the constructor, so a subclass override of these hooks runs before the
        // subclass's own fields are initialized.
        init();
    }
    
    protected void init()
    {
        // The buttons must exist before the listeners are attached to them, so buildUI comes
        // first.
        buildUI();
        
        propListener = new MyPropListener();
        actListener = new MyActListener();
        // The listeners are attached after buildUI, so setting the initial selection in
        // buildButtons happens while no action listener is on the buttons.
        attachActionListener();
        // The model changes are only heard from here on; earlier state reaches the panel through
        // the copy made in buildButtons.
        attachPropertyListener();
    }
    
    protected void buildUI()
    {
        // buildPanel adds the button fields to containers, so they must be built first.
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
        _allBox = new JRadioButton(_allText);
        _rawBox = new JRadioButton(_rawText);
        _nominalBox = new JRadioButton(_nominalText);
        _actualBox = new JRadioButton(_actualText);
        _trapBox = new JRadioButton(_trapText);
        
        _allBox.setToolTipText("No geometry filtering");
        _rawBox.setToolTipText("Raw geoemtry only");
        _nominalBox.setToolTipText("Nominal linearized only");
        _actualBox.setToolTipText("Actual linearized only");
        _trapBox.setToolTipText("Trapezoid only");
    
        // load all the buttons in a group
        ButtonGroup group = new ButtonGroup();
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
        
        // With a freshly initialized model, all four options are unavailable, so only All is
        // enabled and selected.
        refreshEnabled();
        
    }
    
    /**
     * Assemble the panel from the radio buttons.
     * (currently there is only one layout but this is set up to allow alternate layouts)
     */
    protected void buildPanel()
    {
        // With the default id 0, this takes the control panel branch.
        if(layoutId == LAYOUT_MENU)
        {
            performMenuLayout();
        }
        else // LAYOUT_CONTROL_PANEL
        {
            performPanelLayout();
        }
    }
    
    protected void performPanelLayout()
    {
        // Two vertical columns side by side: the label, All and Raw on the left, and Nominal,
        // Actual and Trapezoid on the right. They are separated by struts of 2, 9 and 2 pixels.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    
        JPanel col0 = new JPanel();
        JPanel col1 = new JPanel();
        
        col0.setLayout(new BoxLayout(col0, BoxLayout.Y_AXIS));
        col1.setLayout(new BoxLayout(col1, BoxLayout.Y_AXIS));
        
        JLabel mainLabel = new JLabel("Geometry:");
        
        col0.add(mainLabel);
        col0.add(_allBox);
        col0.add(_rawBox);
        col1.add(_nominalBox);
        col1.add(_actualBox);
        col1.add(_trapBox);
        
        
        
        add(Box.createHorizontalStrut(2));
        add(col0);
        add(Box.createHorizontalStrut(9));
        add(col1);
        add(Box.createHorizontalStrut(2));
        setToolTipText("Geometry select panel");
    
    }
    
    /**
     * A three-column variant: the label alone, then All and Raw, then the linearized and trapezoid
     * options, with an extra 7 pixel strut between the second and third columns.
     */
    protected void performPanelLayoutOrig()
    {
        // hard coded layout
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    
        JPanel col0 = new JPanel();
        JPanel col1 = new JPanel();
        JPanel col2 = new JPanel();
        
        col0.setLayout(new BoxLayout(col0, BoxLayout.Y_AXIS));
        col1.setLayout(new BoxLayout(col1, BoxLayout.Y_AXIS));
        col2.setLayout(new BoxLayout(col2, BoxLayout.Y_AXIS));
        
        JLabel mainLabel = new JLabel("Geometry:");
        
        col0.add(mainLabel);
        col1.add(_allBox);
        col1.add(_rawBox);
        col2.add(_nominalBox);
        col2.add(_actualBox);
        col2.add(_trapBox);
        
        add(Box.createHorizontalStrut(2));
        add(col0);
        add(Box.createHorizontalStrut(9));
        add(col1);
        add(Box.createHorizontalStrut(7));
        add(col2);
        add(Box.createHorizontalStrut(2));
        setToolTipText("Geometry select panel");
    }
    
    protected void performMenuLayout()
    {
        // menu layout not implemented
    }
    
    /**
     * Set the enabled state of the buttons from the model.
     */
    protected void refreshEnabled()
    {
        // The model hard-codes All as enabled, so this button can never be disabled through this
        // method.
        _allBox.setEnabled(model.isAllEnabled());
        _rawBox.setEnabled(model.isRawEnabled());
        _nominalBox.setEnabled(model.isNominalEnabled());
        _actualBox.setEnabled(model.isActualEnabled());
        _trapBox.setEnabled(model.isTrapezoidEnabled());
    }
    
    /**
     * Sets the button in the panel to correspond with the state
     * in the model.
     */
    protected void refreshSelected()
    {
        // remove listeners (so actionPerformed() isn't triggered)
        detachActionListener();
        
        // The model holds one integer mode, so at most one of these calls passes true; the
        // ButtonGroup keeps the others cleared.
        _allBox.setSelected(model.isAllSelected());
        _rawBox.setSelected(model.isRawSelected());
        _nominalBox.setSelected(model.isNominalSelected());
        _actualBox.setSelected(model.isActualSelected());
        _trapBox.setSelected(model.isTrapezoidSelected());
        
        // restore listeners
        attachActionListener();
    }
 
    
     /**
      * This and detachActionListener must stay paired. refreshSelected detaches before
      * reattaching, so each button keeps exactly one registration of actListener.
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
        // detachPropertyListener is the only counterpart; without it, the model keeps a reference
        // to this panel through propListener.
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
            // The codes below must match the modes setMode accepts. Clicking Nominal calls
            // setMode(1); the model then reports OPTION_SELECTED_GEOMETRY, which reaches
            // refreshSelected.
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
            // Each enabled property toggles only its own button, while a selection change
            // refreshes all five buttons.
            String propName = pce.getPropertyName();
            
            if(propName.equals(GeometrySelectModel.OPTION_ENABLED_ALL))
            {
                // The model stores the enabled flags as booleans, so the new value is cast to
                // Boolean and unboxed.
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
                // All five buttons are refreshed because the previously selected one must also
                // clear. For example, when setAvailable drops a selected Raw, the mode resets to
                // -1 and All becomes selected.
                refreshSelected();
            }
        }
    }

}
