/*
 * A labelled combo box choosing which product stage the StageSelectModel selects. Its entries are
 * "ALL" followed by whichever of Primary, Secondary and Special the model reports as enabled, and
 * ModelListener rebuilds them whenever an enabled flag changes. Choosing an entry calls
 * model.setMode with 0, 1 or 2, while "ALL" or any other text gives -1. A
 * "stage_model_selected_stage" change moves the selection to the matching entry. The item listener
 * is detached while entries are rebuilt or set through setSelected, so those changes do not reach
 * the model.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StageSelectComboPanel extends JPanel {
	
	//==================================
	// Variables
	//----------------------------------
	private static final long serialVersionUID = -5976264549409033836L;

	/**
	 * Always the first entry, whatever the list; it maps to mode -1.
	 */
	public static final String DEFAULT_ENTRY = "ALL";
	public static final String DEFAULT_NAME = "Stage:";
	/**
	 * SelectItemListener compares the selected text with equals against these names, and
	 * ModelListener adds exactly these strings.
	 */
	public static final String STAGE_NAME_PRIMARY = "Primary";
	public static final String STAGE_NAME_SECONDARY = "Secondary";
	public static final String STAGE_NAME_SPECIAL = "Special";
	
	protected JLabel label;
	protected JComboBox<String> comboBox;
	protected JPanel subPanel;
	
	protected StageSelectModel model;
	protected SelectItemListener itemListener;
	protected ModelListener modelListener;
	
	//----------------------------------

	public StageSelectComboPanel(StageSelectModel model) {
		this.model = model;
		
		init();
	}
	
	//----------------------------------
	protected void init() {
		// Created before buildUI, because the setEntries call made there attaches itemListener.
		itemListener = new SelectItemListener();
		modelListener = new ModelListener();
		buildUI();
		applyLayout();
		
		attachModelListener();
		attachItemListener();
	}
	
	protected void buildUI() {
		label = new JLabel(DEFAULT_NAME);
		comboBox = new JComboBox<String>();
		JTextField textField = (JTextField)comboBox.getEditor().getEditorComponent();
		textField.setColumns(10);
		Dimension max = comboBox.getMaximumSize();
		Dimension pref = comboBox.getPreferredSize();
		// Caps the height at the preferred height so the vertical BoxLayout cannot stretch the
		// combo, and the width at four times preferred; a preferred 60×24 gives a maximum of
		// 240×24.
		max.height = pref.height;
		max.width = pref.width * 4;
		comboBox.setMaximumSize(max);
		comboBox.setToolTipText("Select from product stage entries");
		subPanel = new JPanel();
		comboBox.setEditable(false);
		// Starts with only "ALL" and a disabled combo; no earlier selection exists yet, so the
		// model is not touched.
		setEntries(null);
	}
	
	protected void applyLayout() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
		subPanel.add(Box.createHorizontalStrut(3));
		subPanel.add(label);
		subPanel.add(Box.createHorizontalStrut(10));
		subPanel.add(comboBox);
		subPanel.add(Box.createHorizontalStrut(3));
		// Glue above and below centres the row vertically.
		add(Box.createVerticalGlue());
		add(subPanel);
		add(Box.createVerticalGlue());
	}
	
	protected void setEntries(List list) {
		// Read before removeAllItems clears the selection, so it can be restored afterwards.
		Object selected = comboBox.getSelectedItem();
		// Adding and removing items fires item events; detaching keeps them from reaching the
		// model.
		detachItemListener();
		comboBox.removeAllItems();
		if ((list == null) || list.isEmpty()) {
			comboBox.addItem(DEFAULT_ENTRY);
			// A disabled combo also makes SelectItemListener ignore its events.
			setFilterEnabled(false);
		} else {
			String item = null;
			comboBox.addItem(DEFAULT_ENTRY);
			Iterator it = list.iterator();
			while (it.hasNext()) {
				item = (String)it.next();
				comboBox.addItem(item);
			}
			setFilterEnabled(true);
		}
		if (selected != null) {
			// This combo is not editable, so an item missing from the new list is not selected and
			// the first entry "ALL" stays chosen, which resets the mode to -1. Example:
			// "Secondary" was chosen and is no longer enabled; the list becomes ALL, Primary, the
			// selection stays ALL and setMode(-1) is called.
			comboBox.setSelectedItem(selected);
			if (!selected.equals(comboBox.getSelectedItem())) {
				model.setMode(-1);
			}
		}
		attachItemListener();
	}
	
	protected void setFilterEnabled(boolean flag) {
		comboBox.setEnabled(flag);
	}
	
	protected void attachItemListener() {
		if (itemListener != null) {
			// Removing first keeps a single registration across repeated calls; init calls this
			// after setEntries has already attached the listener.
			comboBox.removeItemListener(itemListener);
			comboBox.addItemListener(itemListener);
		}
	}
	
	protected void detachItemListener() {
		if (itemListener != null) {
			comboBox.removeItemListener(itemListener);
		}
	}
	
	protected void setSelected(String entry) {
		detachItemListener();
		
		if (entry == null) {
			entry = DEFAULT_ENTRY;
		}
		// With the listener detached, this selection is not passed to the model.
		comboBox.setSelectedItem(entry);
		
		attachItemListener();
	}

	protected void setFilterName(String name) {
		// Example: "Stage" gives the label "Stage:" and tooltip "Select from stage entries"; null
		// gives the label "Stage:" and the tooltip "Select from stage: entries".
		String tip = getToolTip(name);
     	if (name == null) {
     		name = DEFAULT_NAME;
     	}
		setToolTipText(tip);
        comboBox.setToolTipText(tip);
        subPanel.setToolTipText(tip);
        label.setToolTipText(tip);
        
        if (! name.endsWith(":")) {
        	name = name+":";
        }
        // Skips setText and invalidate when the label already shows this text.
        if (label.getText().equals(name)) {
        	return;
        }
        label.setText(name);
        // Marks the label for a new layout, since a new text may change its width.
        label.invalidate();
	}
	
	protected void attachModelListener() {
		model.addPropertyChangeListener(modelListener);
	}
	
	protected void detachModelListener() {
		model.removePropertyChangeListener(modelListener);
	}
	
	protected String getToolTip(String name) {
		if (name == null) {
			name = DEFAULT_NAME;
		}
		String tt = "Select from "+name.toLowerCase()+" entries";
		return tt;
	}
	//===========================================
	// Listeners
	//-------------------------------------
	class SelectItemListener implements ItemListener {

		public void itemStateChanged(ItemEvent ie) {
			// Only SELECTED events count, so the DESELECTED event that comes with each change is
			// ignored, as is every event while the combo is disabled.
			if (comboBox.isEnabled() && ie.getStateChange() == ItemEvent.SELECTED) {
				String item = ie.getItem().toString();
				// Pick out the type
				if (item == null) {
					model.setMode(-1);
				} else if (item.equals(STAGE_NAME_PRIMARY)) {
					model.setMode(0);
				} else if (item.equals(STAGE_NAME_SECONDARY)) {
					model.setMode(1);
				} else if (item.equals(STAGE_NAME_SPECIAL)) {
					model.setMode(2);
				} else {
					// "ALL" and any unrecognised entry end here.
					model.setMode(-1);
				}
			}
		}
	}
	
	class ModelListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			// Allowed changed
			if (propName.equals("stage_model_all_enabled") ||
				propName.equals("stage_model_primary_enabled") ||
				propName.equals("stage_model_secondary_enabled") ||
				propName.equals("stage_model_special_enabled")) {
				// Rebuilt from the model's current flags rather than the event value; the "all"
				// flag adds no entry because "ALL" is always present.
				List<String> newEntries = new ArrayList<String>();
				if (model.isPrimaryEnabled()) {
					newEntries.add(STAGE_NAME_PRIMARY);
				}
				if (model.isSecondaryEnabled()) {
					newEntries.add(STAGE_NAME_SECONDARY);
				}
				if (model.isSpecialEnabled()) {
					newEntries.add(STAGE_NAME_SPECIAL);
				}

				setEntries(newEntries);
			} else if (propName.equals("stage_model_selected_stage")) {
				int value = ((Integer)pce.getNewValue()).intValue();
				// Update the selected entry
				if (value == -1) {
					// The item listener stays attached here, so while the combo is enabled the new
					// selection is passed to model.setMode; a value outside -1 to 2, or an entry
					// not in the list, leaves the selection unchanged.
					comboBox.setSelectedItem(DEFAULT_ENTRY);
				}
				if (value == 0) {
					comboBox.setSelectedItem(STAGE_NAME_PRIMARY);
				}
				if (value == 1) {
					comboBox.setSelectedItem(STAGE_NAME_SECONDARY);
				}
				if (value == 2) {
					comboBox.setSelectedItem(STAGE_NAME_SPECIAL);
				}
			}
		}
		
	}
	
}
