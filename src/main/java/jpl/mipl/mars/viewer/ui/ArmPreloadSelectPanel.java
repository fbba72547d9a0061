/*
 * Shows one checkbox per configuration name from an ArmReachSelectModel, plus "All" and "None"
 * checkboxes, and keeps them in step with the model in both directions. A click goes to
 * ConfigItemListener, which builds a full boolean array and hands it to
 * model.setConfigurationIndices. The model's change events come back through ArmPropListner, which
 * either resets the checkbox states or rebuilds the checkboxes when the name set changes. While
 * model values are being applied, the item listener is switched off so that the setSelected calls
 * do not feed back into the model. Checkbox i always stands for model configuration index i.
 */
package jpl.mipl.mars.viewer.ui;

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
 * Shows GUI to allow user to select configurations to display. This allows the user to select multiple 
 * configurations, which will show in combination in other widgets. 
 *
 */
public class ArmPreloadSelectPanel extends JPanel {

	
	private static final long serialVersionUID = 6279788932738239863L;
	
	public static final String BEST_CONFIGRAUTION_ENTRY = "Best Configuration";
	public static final String BEST_CONFIGURATION_TOOLTIP = "Combines all configurations and displays highest value";
	
	
	// Action commands used by JButtons so the listener knows what action took place.
	protected final String ACTION_COMMAND_RESET_ALL = "Reset";
	protected final String ACTION_COMMAND_ENABLE_ALL = "EnableAll";
	
	
	protected ArmReachSelectModel model;
	
	
	/**
	 * Kept in the same order as the model's configuration set; _setConfigurationSet swaps in a new
	 * list instead of editing this one.
	 */
	protected List<JCheckBox> cfgButtons;
	
	protected JCheckBox cfgsAllBox;
	
	protected JCheckBox cfgsNoneBox;
	
	protected JButton cfgActiveAllButton; // not added to the layout
	protected JButton cfgResetAllButton; // not added to the layout
	
	/** Contains CFG UI: checkboxes. */
	protected JPanel cfgPanel;
	
	ArmPropListner propListener;
	
	ConfigItemListener cfgItemListener;
	
	public ArmPreloadSelectPanel(ArmReachSelectModel model) {
		this.model = model;		
		initialize();
	}

	protected void initialize() {
		cfgButtons = new Vector<JCheckBox>();
		buildUI();
		performLayout();
		
		propListener = new ArmPropListner();
		model.addPropertyChangeListener(propListener);
	}
	
	protected void buildUI() {
		
		String [] cfgSet = model.getConfigurationSet();
		for (String cfgEntry : cfgSet) {
			JCheckBox checkBox = new JCheckBox(cfgEntry);
			cfgButtons.add(checkBox);
		}
		
		
		cfgActiveAllButton = new JButton("All");
		cfgResetAllButton = new JButton("Reset");
		cfgActiveAllButton.setActionCommand(ACTION_COMMAND_ENABLE_ALL);
		cfgResetAllButton.setActionCommand(ACTION_COMMAND_RESET_ALL);
		
		cfgsAllBox = new JCheckBox("All");
		cfgsNoneBox = new JCheckBox("None");
		
		
		
		
		boolean [] cfgSelected = model.getConfigurationIndices();
		int itCount;
		
		if (cfgSelected != null) {
			boolean [] checkBoxFlagOrder = cfgSelected;
			// Copies only as many flags as both arrays hold: with 3 flags and 5 names, the first
			// three boxes get the flags and the last two stay unchecked.
			itCount = Math.min(cfgSelected.length, cfgSet.length);
			for(int i = 0; i < itCount; i ++){
				
				cfgButtons.get(i).setSelected(checkBoxFlagOrder[i]);
			}
		}
		
		// Listeners are attached only after the initial states are set, so those setSelected calls
		// do not push values back into the model.
		cfgItemListener = new ConfigItemListener(); 
		
		
		// attach same listeners
		
		for (JCheckBox jcb: cfgButtons) {
			jcb.addItemListener(cfgItemListener);
		}
		cfgsAllBox.addItemListener(cfgItemListener);
		cfgsNoneBox.addItemListener(cfgItemListener);
		
		
		// Created empty here and filled by refreshCfgPanel during layout, so layout must run after
		// buildUI.
		cfgPanel =  new JPanel();
		
		updateToolTip();
	}
	
	/**
	 * Same outer wrapping as performLayout, but with a GridBagLayout for the checkbox panel;
	 * initialize uses performLayout.
	 */
	protected void performLayoutGridbag() {
		GridBagLayout gpl = new GridBagLayout();
		cfgPanel.setLayout(gpl);
		refreshCfgPanel();
		cfgPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
			
		JPanel topPanel = new JPanel();
		topPanel.add(Box.createHorizontalStrut(15));
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		
		topPanel.add(cfgPanel);
		topPanel.add(Box.createHorizontalStrut(15));
		
		
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(10));
		add(topPanel);
		add(Box.createVerticalStrut(10));
	
	}
	
	protected void performLayout() {
		
		BoxLayout pl = new BoxLayout(cfgPanel, BoxLayout.Y_AXIS); 
		cfgPanel.setLayout(pl);
		refreshCfgPanel();
		cfgPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
			
		JPanel topPanel = new JPanel();
		topPanel.add(Box.createHorizontalStrut(15));
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		
		topPanel.add(cfgPanel);
		topPanel.add(Box.createHorizontalStrut(15));
		
		
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(10));
		add(topPanel);
		add(Box.createVerticalStrut(10));
	}
	
	
	protected void refreshArmPanel() {
		;
	}
	
	/**
	 * Clearing first lets this run again after the set changes without leaving old checkboxes
	 * behind; the glue separates the names from the All/None pair.
	 */
	protected void refreshCfgPanel() {
		cfgPanel.removeAll();
		
		
		for (JCheckBox jcb : cfgButtons) {
			cfgPanel.add(jcb);
		}
		cfgPanel.add(Box.createVerticalGlue());
		cfgPanel.add(cfgsAllBox);
		cfgPanel.add(cfgsNoneBox);
		
	}
	
	
	/**
	 * A null array is treated as all false. Extra flags are ignored, and boxes without a flag are
	 * unchecked. For example, with 3 boxes and {true, false}, box 0 is checked, boxes 1 and 2 are
	 * not, trueCount is 1, and neither All nor None is checked. With zero boxes, trueCount equals
	 * the size, so both All and None end up checked.
	 */
	protected void _setConfigurations(boolean [] cfgs){
		int trueCount = 0;
		int itCount = 0;
		
		// The earlier enabled state is restored at the end instead of forcing true, so a caller
		// that had already switched the listener off keeps it off.
		boolean wasEnabled = cfgItemListener.isEnabled();
		cfgItemListener.setEnabled(false);
		if (cfgs == null){
			cfgs = new boolean[this.cfgButtons.size()];
			for (int i = 0; i < cfgs.length; i ++) {
				cfgs[i] = false;
			}
		}
		
		boolean [] checkBoxFlagOrder = cfgs;
		
		itCount = Math.min(cfgs.length, cfgButtons.size());
		
		
		
		for(int i = 0; i< itCount; i++){
			cfgButtons.get(i).setSelected(checkBoxFlagOrder[i]);
			if (cfgs[i])
				trueCount ++;
		}
		if (itCount < cfgButtons.size()) {
			for (int i= itCount; i < cfgButtons.size(); i ++ ) {
				cfgButtons.get(i).setSelected(false);
			}
		}
		cfgsAllBox.setSelected(trueCount == cfgButtons.size());
		cfgsNoneBox.setSelected(trueCount == 0);
		cfgItemListener.setEnabled(wasEnabled);
		
	}
	
	protected void updateToolTip() {
	}
	
	/**
	 * The new checkboxes start unchecked; their states are left to a later PROPERTY_CONFIG_INDICES
	 * event. A null set gives an empty panel.
	 */
	protected void _setConfigurationSet(String [] cfgSet){
		
		if (cfgSet == null) {
			cfgSet = new String [0];
		}
		
		boolean wasEnabled = cfgItemListener.isEnabled();
		cfgItemListener.setEnabled(false);
		List<JCheckBox> oldList = this.cfgButtons;
		List<JCheckBox> newList = new Vector<JCheckBox>();
		for (String cfgEntry : cfgSet) {
			JCheckBox checkBox = new JCheckBox(cfgEntry);
			checkBox.addItemListener(cfgItemListener);
			newList.add(checkBox);
		}
		this.cfgButtons = newList;
		
		this.refreshCfgPanel();
		cfgPanel.revalidate();
		cfgPanel.repaint();
		oldList.clear();
		cfgItemListener.setEnabled(wasEnabled);
	}
	
	class ArmPropListner implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			// Arm properties and any other names are ignored here.
			if (propName.equals(ArmReachSelectModel.PROPERTY_CONFIG_INDICES)) {
				boolean [] newCfgs = (boolean [])pce.getNewValue();
				_setConfigurations(newCfgs);
			} else if (propName.equals(ArmReachSelectModel.PROPERTY_CONFIG_SET)) {
				String [] cfgSet = (String []) pce.getNewValue();
				_setConfigurationSet(cfgSet);
			}
		}
		
	} // end prop listener
	
	
	class ConfigItemListener implements ItemListener {
		
		public ConfigItemListener() {
			
		}
		
		boolean isEnabled = true;
		
		public void setEnabled(boolean flag) { this.isEnabled = flag; }
		
		public boolean isEnabled() { return this.isEnabled; }
		
		/**
		 * Any state change on the All box, whether checking or unchecking it, sends all true; the
		 * None box likewise sends all false. The model's echo then resets All/None through
		 * _setConfigurations.
		 */
		public void itemStateChanged(ItemEvent ie) {
			if (!isEnabled) { return; }
			
			boolean [] newCfgs = new boolean[cfgButtons.size()];
			if (ie.getSource() == cfgsAllBox) {
				for (int i = 0; i < newCfgs.length; i ++) {
					newCfgs[i] = true;
				}
			} else if (ie.getSource() == cfgsNoneBox){
				for (int i = 0; i < newCfgs.length; i ++) {
					newCfgs[i] = false;
				}
			} else {
				for (int i = 0; i < newCfgs.length; i ++) {
					newCfgs[i] =  cfgButtons.get(i).isSelected();
				}
			}
			model.setConfigurationIndices(newCfgs);
		}
	}
	
	class ConfigButtonActionListener implements ActionListener{

		public void actionPerformed(ActionEvent ae) {
			boolean [] newCfgs;
			if (ACTION_COMMAND_ENABLE_ALL.equals(ae.getActionCommand())) {
				newCfgs = new boolean[cfgButtons.size()];
				for (int i = 0; i < newCfgs.length; i ++) {
					newCfgs[i] = true;
				}
				model.setConfigurationIndices(newCfgs);
				
			} else if (ACTION_COMMAND_RESET_ALL.equals(ae.getActionCommand())) {
				newCfgs = new boolean[cfgButtons.size()];
				// Reset keeps only the first configuration; with no configurations, indexing
				// element 0 throws ArrayIndexOutOfBoundsException.
				newCfgs[0] = true;
				model.setConfigurationIndices(newCfgs);
			}
		} // end actionPerformed
	} // end inner class
}
