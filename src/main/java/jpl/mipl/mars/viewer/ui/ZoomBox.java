/*
 * Shows and edits a zoom setting held in a ZoomModel through one editable combo box. Data moves
 * both ways: choosing an item, or focus leaving the editor text field, sends the selected string
 * to the model through somethingHappened. When the model reports a change to its current display
 * or its option list, refresh rebuilds the items and the selection from the model. While it
 * rebuilds, refresh switches off the item and focus listeners so that filling the box is not sent
 * back to the model. A static harness shows the box in a frame with fields that echo the zoom
 * factor and mode properties.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.FitToScreenSync;

public class ZoomBox extends JPanel implements PropertyChangeListener
{
    protected JComboBox _comboBox;
    protected ComboBoxModel _comboModel;
    protected JTextField _textField;
    protected float _selectedValue = 100f;
    /**
     * Computed once, at construction, from the default percentage: 100 / 100 gives 1.0. Later
     * changes to _selectedValue do not update it.
     */
    protected float _selectedScaledValue = _selectedValue /100;
    protected PropertyChangeSupport _changes = new PropertyChangeSupport(this);
    protected ZoomActionListener _comboBoxActionListener;
    protected ZoomItemListener _comboBoxItemListener;
    protected NewEntryFocusListener _comboFocusListener;
    
    
    protected FitToScreenSync zoomSync;
    
    protected ZoomModel model;
    
    /**
     * The listener is registered before buildUI runs, and buildUI ends in refresh, which reads
     * options and the current string from the model.
     */
    public ZoomBox(ZoomModel model)
    {
        this.model = model;
        if(this.model != null)
        {
            this.model.addPropertyChangeListener(this);
        }
        buildUI();
    }
    
    protected void buildUI()
    {
    	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        _comboBox = new JComboBox();
        _comboModel = _comboBox.getModel();
        _comboBox.setEditable(true);
        // The editable combo's editor component is cast to JTextField, which is what the default
        // editor supplies. The focus listener is attached to this field, so an entry is sent to
        // the model when the field loses focus.
        _textField = (JTextField)_comboBox.getEditor().getEditorComponent();
        _textField.setColumns(6);
        // BoxLayout grows a component up to its maximum size. Capping the maximum at the preferred
        // size keeps the combo at six columns instead of stretching it across the panel.
        Dimension max = _comboBox.getMaximumSize();
        Dimension pref =_comboBox.getPreferredSize();
        
        max.height = pref.height;
        max.width = pref.width;
        
        _comboBox.setMaximumSize(max);
        
        _comboBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The glue above and below the box centres it vertically within the panel.
        add(Box.createVerticalGlue());
        add(_comboBox);
        add(Box.createVerticalGlue());
        
        _comboBoxItemListener = new ZoomItemListener();
        _comboBox.addItemListener(_comboBoxItemListener);
        _comboFocusListener = new NewEntryFocusListener();
        
        _textField.addFocusListener(_comboFocusListener);
        refresh();
    }
    
    public void setMaximumRowCount(int rowCount)
    {
        _comboBox.setMaximumRowCount(rowCount);
    }
    
    protected void refresh()
    {
        // The previous flags are saved and restored rather than forced back on. An outer caller
        // that switched the listeners off therefore still finds them off after a nested refresh.
        boolean wasItemEnabled = _comboBoxItemListener.isEnabled();
        boolean wasFocusEnabled = _comboFocusListener.isEnabled();
        _comboBoxItemListener.setEnabled(false);
        _comboFocusListener.setEnabled(false);
        // removeAllItems, addItem and setSelectedItem all fire item events. With the listeners
        // switched off, these events do not reach the model.
        _comboBox.removeAllItems();
        
        String[] options = model.getOptions();
        for(int i = 0; i < options.length; i++)
        {
            String entry = options[i];
             _comboBox.addItem(entry);
        }
        String selected = model.getCurrentString();
        _comboBox.setSelectedItem(selected);
        // The editor gives up focus once the model's string has been set as the selection.
        if(_textField.hasFocus())
        {
            _textField.transferFocus();
        }
        _comboBoxItemListener.setEnabled(wasItemEnabled);
        _comboFocusListener.setEnabled(wasFocusEnabled);
    }
    
    /**
     * These getters delegate to zoomSync for the fit-to-screen zoom by area, by width and by
     * height.
     */
    protected float getFitScreenZoomArea()
    {
        return zoomSync.getFitScreenZoomArea();
    }

    protected float getFitScreenZoomWidth()
    {
        return zoomSync.getFitScreenZoomWidth();
    }

    protected float getFitScreenZoomHeight()
    {
        return zoomSync.getFitScreenZoomHeight();
    }

    
    /**
     * Passes action events to somethingHappened unless setEnabled(false) has switched it off.
     */
    class ZoomActionListener implements ActionListener
    {
        protected boolean _isEnabled = true;
        
        public ZoomActionListener()
        {
            
        }
        
        public void setEnabled(boolean flag)
        {
            _isEnabled = flag;
        }
        
        public boolean isEnabled()
        {
            return _isEnabled;
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            if(!_isEnabled)
            {
                return;
            }
            somethingHappened();
        }       
    }
    
    /**
     * A selection change fires both a DESELECTED and a SELECTED event, so somethingHappened can
     * run twice. Each run reads the current selection, so the model receives the same string both
     * times.
     */
    class ZoomItemListener implements ItemListener
    {
        protected boolean _isEnabled = true;
        
        public ZoomItemListener()
        {
            
        }
        
        public void setEnabled(boolean flag)
        {
            _isEnabled = flag;
        }
        
        public boolean isEnabled()
        {
            return _isEnabled;
        }
        
        public void itemStateChanged(ItemEvent e)
        {
            if(!_isEnabled)
            {
                return;
            }
            somethingHappened();
        }
    }
    
    protected void somethingHappened()
    {
        // The selected item is null when nothing is selected; in that case nothing is sent.
        // Otherwise its toString is passed on as is, whether it is one of the model's options or
        // text the user typed.
        Object obj = _comboBox.getSelectedItem();
        if(obj == null)
        {
            return;
        }
        
        model.setSelectedString(obj.toString());
    }
    
    /**
     * Calls somethingHappened when the editor text field loses focus, unless the listener has been
     * switched off.
     */
    class NewEntryFocusListener extends FocusAdapter
    {
        protected boolean enabled = true;
        
        public NewEntryFocusListener()
        {
        }
       
        public void setEnabled(boolean flag)
        {
            enabled = flag;
        }
        
        public boolean isEnabled()
        {
            return enabled;
        }
        
        public void focusLost(FocusEvent ae)
        {
            if(enabled)somethingHappened();
        }
    }
    
    public static void buildAndShowGUI()
    {
        // The view model is registered as the application-wide property manager before ZoomModel
        // is built on top of it.
        PropertyManager appModel = new MarsImageViewModel();
        ApplicationPropertyManager.set(appModel);
        ZoomModel model = new ZoomModel(appModel);
        JFrame frame = new JFrame("Test Window");
        ZoomBox zr = new ZoomBox(model);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(zr, BorderLayout.CENTER);
        JPanel results = new JPanel();
        results.setLayout(new BoxLayout(results, BoxLayout.Y_AXIS));
        final JTextField valField = new JTextField(10);
        final JTextField modeField = new JTextField(10);
        valField.setText("Zoom: " + appModel.getFloatProperty("zoom_factor"));
        modeField.setText("Mode: " + appModel.getIntProperty("zoom_mode"));
        results.add(valField);
        results.add(modeField);
        panel.add(results, BorderLayout.SOUTH);
        
        frame.getContentPane().add(panel);
        // Echoes zoom_factor and zoom_mode changes into the two result fields. Names are matched
        // regardless of case; other properties are ignored.
        appModel.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent pce)
            {
                String propName = pce.getPropertyName();
                if(propName.equalsIgnoreCase("zoom_factor"))
                {
                    valField.setText("Zoom: " + pce.getNewValue());
                }
                else if(propName.equalsIgnoreCase("zoom_mode"))
                {
                    modeField.setText("Mode: " + pce.getNewValue());
                }
            }
        });
        
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
    
    public static void main(String args[])
    {
    	buildAndShowGUI();
    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent pce)
    {
        String propName = pce.getPropertyName();
        // Both the current-display property and the options property lead to a full rebuild. Any
        // other property name is ignored.
        if(propName.equalsIgnoreCase(ZoomModel.ZOOM_CURRENT_DISPLAY))
        {
            refresh();
        }
        else if(propName.equalsIgnoreCase(ZoomModel.ZOOM_CURRENT_OPTIONS))
        {
            refresh();
        }
    }
}
