/*
 * Shows a model's terrain-class confidence choices in a combo box and keeps the selection in step
 * with the model in both directions. List position 0 stands for the model's best-confidence value
 * Integer.MAX_VALUE, and list position i stands for model index i - 1. ConfidenceListener applies
 * model property changes to the box. ConfidenceItemListener sends user picks back to the model.
 * While the panel applies a model-driven change, it switches the item listener off so the change
 * is not echoed back.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TerrainClassConfidenceSelectPanel extends JPanel
{
    private static final long serialVersionUID = 345851218330989104L;
    
    public static final String BEST_CONFIDENCE_TOOLTIP = "Selects the maximum confidence across all terrain types";

    /**
     * Matched against the action command in ConfigButtonActionListener to reset to best
     * confidence.
     */
    protected final String ACTION_COMMAND_RESET_ALL = "Reset";

    protected TerrainClassConfidenceSelectModel model;
    protected List<String> confidenceItems;
    
    // Swing UI Broken out for readability:
    JComboBox comboBox;
    protected JPanel confPanel;
    ConfidenceListener propListener;
    ConfidenceItemListener listListener;

    public TerrainClassConfidenceSelectPanel(TerrainClassConfidenceSelectModel model)
    {
        this.model = model;
        initialize();
    }

    protected void initialize()
    {
        confidenceItems = new Vector<String>();
        String[] confSet = model.getConfidenceSet();
        if(confSet != null)
        {
            // A null set leaves the empty Vector, so the combo box starts with no items.
            confidenceItems = Arrays.asList(confSet);
        }
        buildUI();
        performLayout();
        propListener = new ConfidenceListener();
        model.addPropertyChangeListener(propListener);
    }

    protected void buildUI()
    {
        comboBox = new JComboBox(confidenceItems.toArray());
        
        // Model index -1 leaves the combo box at its default selection. MAX_VALUE selects list
        // entry 0, and any other index is shifted by one, so model index 2 selects list entry 3.
        int indexSelected = model.getConfidenceIndex();
        if(indexSelected != -1)
        {
            if(indexSelected == Integer.MAX_VALUE)
            {
                comboBox.setSelectedIndex(0);
            }
            else
            {
                int listIndex = indexSelected + 1;
                comboBox.setSelectedIndex(listIndex);
            }
        }
        
        // The listener is attached only after the initial selection is made, so building the UI
        // does not write back to the model.
        listListener = new ConfidenceItemListener();
        comboBox.addActionListener(listListener);
        
        confPanel = new JPanel();
        // This does nothing in this class.
        updateToolTip();
    }

    /**
     * Same wrapping as performLayout, but the confidence panel uses GridBagLayout instead of a
     * vertical BoxLayout.
     */
    protected void performLayoutGridbag()
    {
        confPanel.setLayout(new GridBagLayout());
        refreshConfidencePanel();
        confPanel.setBorder(BorderFactory.createTitledBorder("Confidence"));

        JPanel topPanel = new JPanel();
        topPanel.add(Box.createHorizontalStrut(15));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(confPanel);
        topPanel.add(Box.createHorizontalStrut(15));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));
        add(topPanel);
        add(Box.createVerticalStrut(10));
    }

    /**
     * Wraps the titled confidence panel in 15-pixel horizontal and 10-pixel vertical struts.
     */
    protected void performLayout()
    {
        confPanel.setLayout(new BoxLayout(confPanel, BoxLayout.Y_AXIS));
        refreshConfidencePanel();
        confPanel.setBorder(BorderFactory.createTitledBorder("Confidence"));

        JPanel topPanel = new JPanel();
        topPanel.add(Box.createHorizontalStrut(15));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(confPanel);
        topPanel.add(Box.createHorizontalStrut(15));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));
        add(topPanel);
        add(Box.createVerticalStrut(10));
    }
    
    /**
     * Rebuilds the panel around whatever comboBox currently refers to, which is needed after
     * _setConfidenceSet swaps in a new box.
     */
    protected void refreshConfidencePanel()
    {
        confPanel.removeAll();
        confPanel.add(comboBox);
        confPanel.revalidate();
        confPanel.repaint();
    }

    protected void updateToolTip()
    {
    }

    protected void _setConfidenceIndex(int index)
    {
        // Both -1 and MAX_VALUE map to list entry 0. Index 4 maps to entry 5.
        int listIndex = 0;
        if(index == -1)
        {
            index = Integer.MAX_VALUE;
        }
        if(index == Integer.MAX_VALUE)
        {
            listIndex = 0;
        }
        else
        {
            listIndex = index + 1;
        }

        // Turning the listener off keeps the programmatic selection from calling
        // model.setConfidenceIndex again, which would re-fire the property change. The prior state
        // is restored rather than forced to true.
        boolean wasEnabled = listListener.isEnabled();
        listListener.setEnabled(false);
        comboBox.setSelectedIndex(listIndex);
        listListener.setEnabled(wasEnabled);
    }

    protected void _setConfidenceSet(String[] modelSet)
    {
        JComboBox oldBox = comboBox;
        // Moving the single listener from the old box to the new one means only the displayed box
        // drives the model. The new box's default selection is made before the listener is
        // attached, so it sends nothing.
        JComboBox newBox = new JComboBox(modelSet);
        if(oldBox != null)
        {
            oldBox.removeActionListener(listListener);
        }
        newBox.addActionListener(listListener);
        comboBox = newBox;
        refreshConfidencePanel();
    }

    class ConfidenceListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent pce)
        {
            String propName = pce.getPropertyName();
            // The new value is cast to Integer for the index property and to String[] for the
            // available-confidences property. Other property names are ignored.
            if(propName.equals("terrainClassConfidenceIndex"))
            {
                int newIndex = ((Integer) pce.getNewValue()).intValue();
                _setConfidenceIndex(newIndex);
            }
            else if(propName.equals("terrainClassAvailableConfidences"))
            {
                String[] cfgSet = (String[]) pce.getNewValue();
                _setConfidenceSet(cfgSet);
            }
        }
    }

    class ConfigButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            if(ACTION_COMMAND_RESET_ALL.equals(ae.getActionCommand()))
            {
                // Reset selects the best confidence. The model's resulting property change then
                // moves the combo box to entry 0.
                model.setConfidenceIndex(Integer.MAX_VALUE);
            }
        }
    }

    // This class prevents sending an update message when the ListSelected action is routed to model update
    // the view. It contains a boolean flag that indicates whether the change is being performed from a model
    // update or from user selection.
    class ConfidenceItemListener implements ListSelectionListener, ActionListener
    {
        /**
         * The flag is true for user-driven selections and false while a model update is being
         * applied.
         */
        boolean isEnabled = true;

        public ConfidenceItemListener()
        {

        }

        public void setEnabled(boolean flag)
        {
            isEnabled = flag;
        }

        public boolean isEnabled()
        {
            return isEnabled;
        }

        public void valueChanged(ListSelectionEvent e)
        {
            doIt();
        }
        
        protected void doIt()
        {
            if(!isEnabled)
            {
                return;
            }
            int listIndex = comboBox.getSelectedIndex();
            // This is the inverse of the mapping in _setConfidenceIndex. List entry 0 gives
            // MAX_VALUE, and entry 3 gives model index 2.
            int valueIndex = (listIndex == 0) ? Integer.MAX_VALUE : (listIndex - 1);
            model.setConfidenceIndex(valueIndex);
        }

        public void actionPerformed(ActionEvent e)
        {
            doIt();
        }
    }
}
