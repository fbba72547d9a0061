/*
 * A Swing panel whose three mutually exclusive radio buttons both show and set the selected band
 * of an InstrumentPlacementBandSelectModel. A button click maps its action command to a band index
 * from 0 to 2 and writes that index to the model. The model's property change events for the
 * selected band and the band count come back through a listener that updates which button is
 * selected and which are enabled.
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

public class ArmRoughnessSelectPanel
    extends JPanel
{
    
    private static final long serialVersionUID = -6170578822092487049L;

    /**
     * These are the action commands the button listener checks: State maps to band 0, Overall to
     * band 1 and Ring to band 2.
     */
    protected static final String COMMAND_STATE = "State";
    protected static final String COMMAND_OVERALL = "Overall";
    protected static final String COMMAND_RING = "Ring";
    
    protected InstrumentPlacementBandSelectModel model;
    
    protected JRadioButton stateButton;
    protected JRadioButton overallButton;
    protected JRadioButton ringButton;
    protected ButtonGroup buttonGroup;
    
    protected ArmPropListner propListener;
    protected RoughListener buttonListener;

    public ArmRoughnessSelectPanel(InstrumentPlacementBandSelectModel model)
    {
        this.model = model;
        initialize();
    }
    
    
    
    /**
     * buildUI must run before performLayout, because the layout adds the buttons that buildUI
     * creates. The model listener is added last, so no event can reach the buttons before they
     * exist.
     */
    protected void initialize()
    {
        buildUI();
        performLayout();
        propListener = new ArmPropListner();
        model.addPropertyChangeListener(propListener);
    }
    
    protected void buildUI()
    {
        stateButton = new JRadioButton("State");
        overallButton = new JRadioButton("Overall");
        ringButton = new JRadioButton("Ring");
        
        stateButton.setActionCommand(COMMAND_STATE);
        overallButton.setActionCommand(COMMAND_OVERALL);
        ringButton.setActionCommand(COMMAND_RING);
        
        stateButton.setToolTipText("Indicates flag values for solutions");
        overallButton.setToolTipText("Overall delta-h, in m");
        ringButton.setToolTipText("Ring delta-h, in m");
        
        buttonGroup = new ButtonGroup();
        buttonGroup.add(stateButton);
        buttonGroup.add(overallButton);
        buttonGroup.add(ringButton);
        
        // The starting selection copies the model's band. Any value other than 0, 1 or 2 leaves no
        // button selected.
        int band = model.getSelectedBand();
        
        if(band == 0)
        {
            stateButton.setSelected(true);
        }
        else if(band == 1)
        {
            overallButton.setSelected(true);
        }
        else if(band == 2)
        {
            ringButton.setSelected(true);
        }
        
        // At construction only Ring depends on the band count. State and Overall stay enabled
        // until an instrument_band_count event calls _setBandCount.
        if(model.getBandCount() < 3)
        {
            ringButton.setEnabled(false);
        }
        
        buttonListener = new RoughListener();
        stateButton.addActionListener(buttonListener);
        overallButton.addActionListener(buttonListener);
        ringButton.addActionListener(buttonListener);
    }
    
   
    protected void performLayout()
    {
        JLabel label = new JLabel("Select roughness product band:");
        
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(stateButton);
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(overallButton);
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(ringButton);
        buttonPanel.add(Box.createVerticalStrut(5));
        
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // In this vertical box, the horizontal struts add 10 pixels of minimum width rather than
        // vertical gaps.
        add(Box.createHorizontalStrut(10));
        add(label);
        add(Box.createHorizontalStrut(10));
        add(buttonPanel);
        add(Box.createHorizontalStrut(10));
    }
    
    /**
     * Out-of-range bands become -1, which matches no branch, so the current selection is kept
     * rather than cleared. For example, band 2 with a band count of 2 becomes -1 and changes
     * nothing. Because the buttons share a ButtonGroup, selecting one deselects the others.
     */
    protected void _setBand(int band)
    {
        // out-of-range bands are treated as no selection
        if(band < -1
            || band >= model.getBandCount())
        {
            band = -1;
        }
        
        if(band == 0)
        {
            if(stateButton.isSelected() == false)
            {
                stateButton.setSelected(true);
            }
        }
        else if(band == 1)
        {
            if(overallButton.isSelected() == false)
            {
                overallButton.setSelected(true);
            }
        }
        else if(band == 2)
        {
            if(ringButton.isSelected() == false)
            {
                ringButton.setSelected(true);
            }
        }
    }
    
    /**
     * Each button is enabled only if its index is below the count. For example, a count of 2
     * enables State and Overall and disables Ring. The selection is not changed, so a disabled
     * button can stay selected.
     */
    protected void _setBandCount(int bandCount)
    {
        stateButton.setEnabled((bandCount > 0));
        overallButton.setEnabled((bandCount > 1));
        ringButton.setEnabled((bandCount > 2));
    }
    
    
    class ArmPropListner 
        implements PropertyChangeListener
    {

        /**
         * Property names other than these two are ignored. The new value is cast and unboxed, so
         * it must be a non-null Integer.
         */
        public void propertyChange(PropertyChangeEvent pce)
        {
            String propName = pce.getPropertyName();
            
            if(propName.equals("instrument_selected_band"))
            {
                int newBand = (Integer)pce.getNewValue();
                _setBand(newBand);
            }
            else if(propName.equals("instrument_band_count"))
            {
                int newCount = (Integer)pce.getNewValue();
                _setBandCount(newCount);
            }
        }
        
    }
    
    
    
    class RoughListener
        implements ActionListener
    {
        /**
         * If the model answers with an instrument_selected_band event, _setBand finds the clicked
         * button already selected and changes nothing.
         */
        public void actionPerformed(ActionEvent ae)
        {
            String cmd = ae.getActionCommand();
            if(cmd != null)
            {
                if(cmd.equals(COMMAND_STATE))
                {
                    model.setSelectedBand(0);
                }
                else if(cmd.equals(COMMAND_OVERALL))
                {
                    model.setSelectedBand(1);
                }
                else if(cmd.equals(COMMAND_RING))
                {
                    model.setSelectedBand(2);
                }
            }
        }
        
    }
    
}
