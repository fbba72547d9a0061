/*
 * Shows one titled column of check boxes for arm instruments and one for configurations, each
 * followed by All and None boxes, and keeps them in two-way sync with an ArmReachSelectModel.
 * Construction reads the model's name sets and selection flags to create and pre-select the boxes,
 * then registers a property listener so later model changes rebuild or re-select them. User clicks
 * go the other way: the item listeners gather the current box states into a fresh flag array and
 * hand it to the model. Each item listener has an enabled flag that the model-to-panel methods
 * switch off around their setSelected calls, so programmatic updates do not echo back as model
 * writes. Configuration flags are reversed between model order and box order in both directions.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A GUI panel which provides check boxes for selecting
 * and de-selecting the arm instruments for reach computation,
 * and optionally the associated nominal configurations.
 */
public class ArmReachSelectPanel
    extends JPanel
{
    private static final long serialVersionUID = 7139054820384348229L;
    
    /**
     * Public label and tooltip text for a combined configuration entry.
     */
    public static final String BEST_CONFIGRAUTION_ENTRY
        = "Best Configuration";
    
    public static final String BEST_CONFIGURATION_TOOLTIP
        = "Combines all configurations and displays highest value";
    
    /**
     * The arm and configuration buttons share these two commands, so the listener class handling
     * the event, not the command, decides which model list is changed.
     */
    protected final String ACTION_COMMAND_RESET_ALL = "Reset";
    protected final String ACTION_COMMAND_ENABLE_ALL = "EnableAll";
    
    
    /**
     * The single source of truth: boxes are filled from it, and user changes are written back to
     * it rather than kept only in the panel.
     */
    protected ArmReachSelectModel model;
    
    /**
     * Arm boxes index-match the model's arm flags directly; configuration boxes index-match the
     * model's configuration flags only after reversal.
     */
    protected List<JCheckBox> armButtons;
    protected List<JCheckBox> cfgButtons;
    /**
     * The All/None boxes are recomputed from selection counts whenever the model pushes flags, and
     * a user change to one sends an all-true or all-false array.
     */
    protected JCheckBox armsAllBox;
    protected JCheckBox armsNoneBox;
    protected JCheckBox cfgsAllBox;
    protected JCheckBox cfgsNoneBox;
    
    protected JButton armActiveAllButton;
    protected JButton armResetAllButton;
    protected JButton cfgActiveAllButton;
    protected JButton cfgResetAllButton;
    
    protected JPanel armPanel;
    protected JPanel cfgPanel;
    
    ArmPropListner propListener;
    
    /**
     * Each listener is shared by every box in its group, including All and None, and tells them
     * apart by event source.
     */
    ArmItemListener armItemListener;
    ConfigItemListener cfgItemListener;
    
    
    public ArmReachSelectPanel(ArmReachSelectModel model)
    {
        this.model = model;
        initialize();
    }
    
    
    
    /**
     * Order matters: the lists must exist before buildUI fills them, buildUI must create armPanel
     * and cfgPanel before performLayout uses them, and the model listener is added last so no
     * model event arrives before the boxes exist.
     */
    protected void initialize()
    {
        armButtons = new Vector<JCheckBox>();
        cfgButtons = new Vector<JCheckBox>();
        buildUI();
        performLayout();
        propListener = new ArmPropListner();
        model.addPropertyChangeListener(propListener);
    }
    
    protected void buildUI()
    {
        // Boxes are created in the order of the model's arm names.
        String[] armSet = model.getArmSet();
        
        
        for(String armEntry : armSet)
        {
            JCheckBox checkBox = new JCheckBox(armEntry);
            armButtons.add(checkBox);
        }
        
        armActiveAllButton = new JButton("All");
        armResetAllButton = new JButton("Reset");
        
        armActiveAllButton.setActionCommand(ACTION_COMMAND_ENABLE_ALL);
        armResetAllButton.setActionCommand(ACTION_COMMAND_RESET_ALL);
        
        armActiveAllButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        armResetAllButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        armsAllBox = new JCheckBox("All");
        armsNoneBox = new JCheckBox("None");
        
        
        
        String[] cfgSet = model.getConfigurationSet();        
        
        for(String cfgEntry : cfgSet)
        {
            JCheckBox checkBox = new JCheckBox(cfgEntry);
            cfgButtons.add(checkBox);
        }
        cfgActiveAllButton = new JButton("All");
        cfgResetAllButton = new JButton("Reset");
        
        cfgActiveAllButton.setActionCommand(ACTION_COMMAND_ENABLE_ALL);
        cfgResetAllButton.setActionCommand(ACTION_COMMAND_RESET_ALL);
        
        cfgsAllBox = new JCheckBox("All");
        cfgsNoneBox = new JCheckBox("None");
        
        // A null flag array leaves every arm box unselected.
        boolean[] armSelected = model.getArmIndices();
        
        if(armSelected != null)
        {
            // Clamping to the shorter length avoids an index error: with 4 model flags and 3 arm
            // names only the first 3 flags are applied, and with 2 flags the third box stays
            // unselected.
            int itCount = Math.min(armSelected.length, armSet.length);
            for(int i=0; i<itCount; i++)
            {
                armButtons.get(i).setSelected(armSelected[i]);
            }
        }
        
        boolean[] cfgSelected = model.getConfigurationIndices();
        // check boxes list configurations in reverse of the model's order
        boolean[] cfgButtonSelected 
            = ArmReachSelectModel.reverseBoolArray(cfgSelected);
        
        
        if(cfgSelected != null)
        {
            int itCount = Math.min(cfgSelected.length, cfgSet.length);
            for(int i=0; i<itCount; i++)
            {
                cfgButtons.get(i).setSelected(cfgButtonSelected[i]);
            }
        }
        
        // Listeners are attached only after the initial setSelected calls, so seeding the boxes
        // from the model raises no item events that would write straight back to the model.
        armItemListener = new ArmItemListener();
        cfgItemListener = new ConfigItemListener();
        
        for(JCheckBox jcb : armButtons)
        {
            jcb.addItemListener(armItemListener);
        }
        
        for(JCheckBox jcb : cfgButtons)
        {
            jcb.addItemListener(cfgItemListener);
        }
        
        armsAllBox.addItemListener(armItemListener);
        armsNoneBox.addItemListener(armItemListener);
        
        cfgsAllBox.addItemListener(cfgItemListener);
        cfgsNoneBox.addItemListener(cfgItemListener);
        
        // Created empty here; performLayout sets their layout and fills them through the refresh
        // methods.
        armPanel = new JPanel();
        
        cfgPanel = new JPanel();
        
        updateToolTip();
    }
    
    /**
     * Alternative to performLayout that gives the two group panels GridBagLayout; the refresh
     * methods add the boxes without constraints, so each falls back to default grid bag placement.
     */
    protected void performLayoutGridbag()
    {
        armPanel.setLayout(new GridBagLayout());
        refreshArmPanel();
        
        
        cfgPanel.setLayout(new GridBagLayout());

        refreshCfgPanel();
        
        armPanel.setBorder(BorderFactory.createTitledBorder("Instrument"));
        cfgPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
        
        JPanel topPanel = new JPanel();
        topPanel.add(Box.createHorizontalStrut(15));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(armPanel);
        topPanel.add(Box.createHorizontalStrut(25));
        topPanel.add(cfgPanel);
        topPanel.add(Box.createHorizontalStrut(15));
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));
        add(topPanel);
        add(Box.createVerticalStrut(10));
    }
    
    /**
     * Stacks each group's boxes vertically under a titled border, sets the two groups side by side
     * with 15 and 25 pixel struts, and pads the row above and below with 10 pixel struts.
     */
    protected void performLayout()
    {
        armPanel.setLayout(new BoxLayout(armPanel, BoxLayout.Y_AXIS));
        refreshArmPanel();
        
        
        cfgPanel.setLayout(new BoxLayout(cfgPanel, BoxLayout.Y_AXIS));

        refreshCfgPanel();
        
        armPanel.setBorder(BorderFactory.createTitledBorder("Instrument"));
        cfgPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
        
        JPanel topPanel = new JPanel();
        topPanel.add(Box.createHorizontalStrut(15));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(armPanel);
        topPanel.add(Box.createHorizontalStrut(25));
        topPanel.add(cfgPanel);
        topPanel.add(Box.createHorizontalStrut(15));
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));
        add(topPanel);
        add(Box.createVerticalStrut(10));
    }
    
    
    protected void refreshArmPanel()
    {
        // Clearing first lets this be rerun after the name set changes without leaving old boxes
        // or adding duplicates.
        armPanel.removeAll();
        
        for(JCheckBox jcb : armButtons)
        {
            armPanel.add(jcb);
        }

        // The glue takes any extra height, pushing All and None to the bottom of the column.
        armPanel.add(Box.createVerticalGlue());
        armPanel.add(armsAllBox);
        armPanel.add(armsNoneBox);
    }
    
    protected void refreshCfgPanel()
    {
        cfgPanel.removeAll();
        
        for(JCheckBox jcb : cfgButtons)
        {
            cfgPanel.add(jcb);
        }

        cfgPanel.add(Box.createVerticalGlue());
        cfgPanel.add(cfgsAllBox);
        cfgPanel.add(cfgsNoneBox);
    }
   
    
    /**
     * Applies model flags to the arm boxes; a null array is treated as all false.
     */
    protected void _setArms(boolean[] arms)
    {
        int trueCount = 0;
        
        // The previous state is restored afterwards rather than forced on, so a caller that
        // already disabled the listener keeps it disabled.
        boolean wasEnabled = armItemListener.isEnabled();
        
        // Without this, every setSelected below would fire an item event that sends a half-updated
        // array to the model.
        armItemListener.setEnabled(false);        
        if(arms == null)
        {
            arms = new boolean[armButtons.size()];
            for(int i=0; i<arms.length; i++)
            {
                arms[i] = false;
            }
        }
        
        int itCount = Math.min(arms.length, armButtons.size());
        for(int i=0; i<itCount; i++)
        {
            armButtons.get(i).setSelected(arms[i]);
            
            if(arms[i])
            {
                trueCount++;
            }
        }
        
        // Boxes beyond the end of the flag array are cleared, so a short array deselects the rest.
        if(itCount < armButtons.size())
        {
            for(int i=itCount; i<armButtons.size(); i++)
            {
                armButtons.get(i).setSelected(false);
            }
        }
        
        // Example: flags {true,false,true} on 3 boxes give trueCount 2, so neither All nor None is
        // checked; with no boxes, 0 equals both size and zero, so both get checked.
        armsAllBox.setSelected(trueCount == armButtons.size());
        armsNoneBox.setSelected(trueCount == 0);
        
        armItemListener.setEnabled(wasEnabled);
    }
    
    /**
     * Same as _setArms for configurations, except that model flags are reversed into box order
     * before being applied.
     */
    protected void _setConfigurations(boolean[] cfgs)
    {
        int trueCount = 0;
        
        boolean wasEnabled = cfgItemListener.isEnabled();
        
        cfgItemListener.setEnabled(false);        
        if(cfgs == null)
        {
            cfgs = new boolean[cfgButtons.size()];
            for(int i=0; i<cfgs.length; i++)
            {
                cfgs[i] = false;
            }
        }
        
        // Example: model flags {true,false,false} become {false,false,true}, so the last box is
        // checked.
        boolean[] checkBoxFlagOrder = ArmReachSelectModel.reverseBoolArray(cfgs);
        int itCount = Math.min(cfgs.length, cfgButtons.size());
        for(int i=0; i<itCount; i++)
        {
            cfgButtons.get(i).setSelected(checkBoxFlagOrder[i]);
            if(cfgs[i])
            {
                trueCount++;
            }
        }
        
        if(itCount < cfgButtons.size())
        {
            for(int i=itCount; i<cfgButtons.size(); i++)
            {
                cfgButtons.get(i).setSelected(false);
            }
        }
        
        cfgsAllBox.setSelected(trueCount == cfgButtons.size());
        cfgsNoneBox.setSelected(trueCount == 0);
        
        cfgItemListener.setEnabled(wasEnabled);
    }
    
    /**
     * Replaces the arm boxes with one new box per name; a null set becomes empty, and the new
     * boxes start unselected until _setArms applies flags.
     */
    protected void _setArmSet(String[] armSet)
    {
        if(armSet == null)
        {
            armSet = new String[0];
        }
        
        boolean wasEnabled = armItemListener.isEnabled();
        armItemListener.setEnabled(false);
        

        List<JCheckBox> oldList = armButtons;
        
        List<JCheckBox> newList = new Vector<JCheckBox>();
        for(String armEntry : armSet)
        {
            JCheckBox checkBox = new JCheckBox(armEntry);
            checkBox.addItemListener(armItemListener);
            newList.add(checkBox);
        }
        
        // Assigned before refreshArmPanel because that method reads the armButtons field to fill
        // the panel.
        armButtons = newList;
        
        refreshArmPanel();
        
        // The old boxes were already removed from armPanel by the refresh, so emptying this list
        // drops the panel's remaining reference to them.
        oldList.clear();
        
        armItemListener.setEnabled(wasEnabled);
    }
    
    
    protected void _setConfigurationSet(String[] cfgSet)
    {
        if(cfgSet == null)
        {
            cfgSet = new String[0];
        }
        
        boolean wasEnabled = cfgItemListener.isEnabled();
        
        cfgItemListener.setEnabled(false);
        
        List<JCheckBox> oldList = cfgButtons;
        
        List<JCheckBox> newList = new Vector<JCheckBox>();
        for(String cfgEntry : cfgSet)
        {
            JCheckBox checkBox = new JCheckBox(cfgEntry);
            checkBox.addItemListener(cfgItemListener);
            newList.add(checkBox);
        }
        
        cfgButtons = newList;
        
        refreshCfgPanel();
        // The panel may already be on screen, so after removeAll and add it must be told to re-lay
        // out and redraw.
        cfgPanel.revalidate();
        cfgPanel.repaint();
        
        oldList.clear();
        
        cfgItemListener.setEnabled(wasEnabled);
    }
    
    /**
     * Called once at the end of buildUI; the body is empty, so no tooltip is set here.
     */
    protected void updateToolTip()
    {
    }
    
    
    /**
     * Routes model property events by name: selection flag events re-select existing boxes, while
     * name set events rebuild them. Each new value is cast to boolean[] or String[] to match its
     * property.
     */
    class ArmPropListner
        implements PropertyChangeListener
    {

        @Override
        public void propertyChange(PropertyChangeEvent pce)
        {
            String propName = pce.getPropertyName();
            if(propName.equals("armReachArmIndices"))
            {
                boolean[] newArms = (boolean[])pce.getNewValue();
                _setArms(newArms);
            }
            else if(propName.equals("armReachConfigIndices"))
            {
                boolean[] newCfgs = (boolean[])pce.getNewValue();
                _setConfigurations(newCfgs);
            }
            else if(propName.equals("armReachAvailableConfigs"))
            {
                String[] cfgSet = (String[])pce.getNewValue();
                _setConfigurationSet(cfgSet);
            }
            else if(propName.equals("armReachAvailableArms"))
            {
                String[] armSet = (String[])pce.getNewValue();
                _setArmSet(armSet);
            }
        }  
    }
    
    
    class ArmItemListener
        implements ItemListener
    {
        boolean isEnabled = true;
        public ArmItemListener()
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

        /**
         * Sends the whole group state, not just the toggled box, sizing a fresh array to the
         * current box count.
         */
        public void itemStateChanged(ItemEvent ie)
        {
            if(isEnabled == false)
            {
                return;
            }
            
            boolean[] newArms = new boolean[armButtons.size()];
            
            // The All and None boxes override individual states: any event from them sends all
            // true or all false regardless of the other boxes.
            if(ie.getSource() == armsAllBox)
            {
                for(int i=0; i<newArms.length; i++)
                {
                    newArms[i] = true;
                }
            }
            else if(ie.getSource() == armsNoneBox)
            {
                for(int i=0; i<newArms.length; i++)
                {
                    newArms[i] = false;
                }
            }
            else
            {
                for(int i=0; i<newArms.length; i++)
                {
                    newArms[i] = armButtons.get(i).isSelected();
                }
            }
            
            // If the model reports this change back, _setArms runs with this listener disabled, so
            // the echo does not re-enter this method.
            model.setArmIndices(newArms);
        }
        
    }
    
    class ConfigItemListener
        implements ItemListener
    {
        boolean isEnabled = true;
        public ConfigItemListener()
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

        /**
         * Mirrors the arm listener but converts box order back to model order before writing.
         */
        public void itemStateChanged(ItemEvent ie)
        {
            if(isEnabled == false)
            {
                return;
            }
            
            boolean[] newCfgs = new boolean[cfgButtons.size()];
            
            if(ie.getSource() == cfgsAllBox)
            {
                for(int i=0; i<newCfgs.length; i++)
                {
                    newCfgs[i] = true;
                }
            }
            else if(ie.getSource() == cfgsNoneBox)
            {
                for(int i=0; i<newCfgs.length; i++)
                {
                    newCfgs[i] = false;
                }
            }
            else
            {
                for(int i=0; i<newCfgs.length; i++)
                {
                    newCfgs[i] = cfgButtons.get(i).isSelected();
                }
                // Example: boxes read {true,false,false} become model flags {false,false,true}.
                newCfgs = ArmReachSelectModel.reverseBoolArray(newCfgs);
            }

            model.setConfigurationIndices(newCfgs);
        }
        
    }
    
    /**
     * Handles the All and Reset commands for arms: All marks every arm selected, Reset sends an
     * array with only the first arm selected.
     */
    class ArmButtonActionListener
        implements ActionListener
    {

        public void actionPerformed(ActionEvent ae)
        {
            if(ACTION_COMMAND_ENABLE_ALL.equals(ae.getActionCommand()))
            {
                boolean[] newArms = new boolean[armButtons.size()];
                for(int i=0; i<newArms.length; i++)
                {
                    newArms[i] = true;
                }
                model.setArmIndices(newArms);
            }
            else if(ACTION_COMMAND_RESET_ALL.equals(ae.getActionCommand()))
            {
                boolean[] newArms = new boolean[armButtons.size()];
                // The new array is all false by default, so setting index 0 leaves exactly one arm
                // selected.
                newArms[0] = true;
                model.setArmIndices(newArms);
            }
        }        
    }
    
    /**
     * Same commands for configurations; because box order is reversed, Reset's model index 0
     * corresponds to the last configuration box in the panel.
     */
    class ConfigButtonActionListener
        implements ActionListener
    {

        public void actionPerformed(ActionEvent ae)
        {
            if(ACTION_COMMAND_ENABLE_ALL.equals(ae.getActionCommand()))
            {
                boolean[] newCfgs = new boolean[cfgButtons.size()];
                for(int i=0; i<newCfgs.length; i++)
                {
                    newCfgs[i] = true;
                }
                model.setConfigurationIndices(newCfgs);
            }
            else if(ACTION_COMMAND_RESET_ALL.equals(ae.getActionCommand()))
            {
                boolean[] newCfgs = new boolean[cfgButtons.size()];
                newCfgs[0] = true;
                model.setConfigurationIndices(newCfgs);
            }
        }        
    }
    
}
