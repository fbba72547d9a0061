/*
 * A menu of four radio items for the model's default stage mode: -1 for none, 0 primary, 1
 * secondary and 2 special. Picking an item calls setDefaultMode on the StageSelectModel. A
 * "stage_model_default_stage" property change from the model reselects the matching item. The
 * initial selection is made in buildButtons before any listener exists, and refreshSelected
 * removes the action listeners while it selects, so model-driven updates are not sent back.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class StageSelectByDefaultMenu extends JMenu {
	//==========================================
	// Variables
	//------------------------------
	public static final int LAYOUT_CONTROL_PANEL = 0;
	public static final int LAYOUT_MENU = 1;
	
	//------------------------------------------
	private static final long serialVersionUID = -1869538717359975203L;

	/**
	 * Item labels; "None" stands for mode -1.
	 */
	protected String _allText = "None";
	protected String _primaryText = "Primary";
	protected String _secondaryText = "Secondary";
	protected String _specialText = "Special";
	
	/**
	 * Also used as identities: MyActListener compares each event source against them with ==.
	 */
	JRadioButtonMenuItem _allBox;
	JRadioButtonMenuItem _primaryBox;
	JRadioButtonMenuItem _secondaryBox;
	JRadioButtonMenuItem _specialBox;
	
	StageSelectModel model;
	
	ActionListener actListener;
	PropertyChangeListener propListener;

	//==========================================
	public StageSelectByDefaultMenu(StageSelectModel model) {
		super("Select Stage When Available...");
		
		this.model = model;
		
		// Initialize
		init();
	}
	
	//------------------------------------------
	protected void init() {
		// Build GUI
		buildUI();
		
		// Create listeners
		propListener = new MyPropListener();
		// Created only after buildUI, so the initial selection made there reaches no listener.
		actListener = new MyActListener();
		
		//Attach
		//Action listeners will be attached after initial value set
		attachActionListener();
		// Registered last, once all four items exist.
		attachPropertyListener();
	}
	
	protected void buildUI() {
		buildButtons();
		buildPanel();
	}
	
	protected void buildButtons() {
		_allBox = new JRadioButtonMenuItem(_allText);
		_primaryBox = new JRadioButtonMenuItem(_primaryText);
		_secondaryBox = new JRadioButtonMenuItem(_secondaryText);
		_specialBox = new JRadioButtonMenuItem(_specialText);
		_allBox.setToolTipText("No default select");
		_primaryBox.setToolTipText("Select primary stage when available");
		_secondaryBox.setToolTipText("Select secondary stage when available");
		_specialBox.setToolTipText("Special stage only");
		
		
		// Selecting one item in the group deselects the others, so at most one mode shows as
		// chosen.
		ButtonGroup group = new ButtonGroup();
		group.add(_allBox);
		group.add(_primaryBox);
		group.add(_secondaryBox);
		group.add(_specialBox);

		// Default mode determine selected state
		int defMode = model.getDefaultMode();
		// Modes -1 to 2 select exactly one item; on this first pass any other value leaves all
		// four unselected.
		_allBox.setSelected(defMode == -1);
		_primaryBox.setSelected(defMode == 0);
		_secondaryBox.setSelected(defMode == 1);
		_specialBox.setSelected(defMode == 2);
		
		// All four are enabled unconditionally; no model state is read.
		refreshEnabled();
	}
	
	protected void buildPanel() {
		performPanelLayout();
	}

	protected void performPanelLayout() {
		add(_allBox);
		add(_primaryBox);
		add(_secondaryBox);
		add(_specialBox);

		setToolTipText("Default stage select panel");
	}
	
	protected void refreshEnabled() {
		_allBox.setEnabled(true);
		_primaryBox.setEnabled(true);
		_secondaryBox.setEnabled(true);
		_specialBox.setEnabled(true);
	}
	
	protected void refreshSelected() {
		// Listeners come off before the selection changes and go back on after, so these
		// setSelected calls cannot reach setDefaultMode.
		detachActionListener();
		
		// Default mode determine selected state
		int defMode = model.getDefaultMode();
		// ButtonGroup ignores setSelected(false) on its current item, so only the true call moves
		// the selection; a mode outside -1 to 2 leaves the earlier item chosen.
		_allBox.setSelected(defMode == -1);
		_primaryBox.setSelected(defMode == 0);
		_secondaryBox.setSelected(defMode == 1);
		_specialBox.setSelected(defMode == 2);
		
		attachActionListener();
	}
	
	protected void attachActionListener() {
		_allBox.addActionListener(actListener);
		_primaryBox.addActionListener(actListener);
		_secondaryBox.addActionListener(actListener);
		_specialBox.addActionListener(actListener);
	}

	protected void detachActionListener() {
		_allBox.removeActionListener(actListener);
		_primaryBox.removeActionListener(actListener);
		_secondaryBox.removeActionListener(actListener);
		_specialBox.removeActionListener(actListener);
	}
	
	protected void attachPropertyListener() {
		model.addPropertyChangeListener(propListener);
	}
	
	protected void detachPropertyListener() {
		model.removePropertyChangeListener(propListener);
	}
	
//=================================
// Actions
	class MyActListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			Object source = ae.getSource();
			// Sources other than the four items are ignored.
			if (source == _allBox) {
				model.setDefaultMode(-1);
			} else if (source == _primaryBox) {
				model.setDefaultMode(0);
			} else if (source == _secondaryBox) {
				model.setDefaultMode(1);
			} else if (source == _specialBox) {
				model.setDefaultMode(2);
			} 
		}	
	}
	
	class MyPropListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent pce) {
			// The default stage was changed
			String propName = pce.getPropertyName();
			// The event's new value is not used; refreshSelected reads the mode from the model
			// again, and other property names are ignored.
			if (propName.equals("stage_model_default_stage")) {
				refreshSelected();
			}
		}
	}
	
}
