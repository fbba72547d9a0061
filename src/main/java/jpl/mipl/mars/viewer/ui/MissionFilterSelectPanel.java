/*
 * Shows a label and a non-editable combo box that mirror a MissionFilterSelectModel and send the
 * user's choice back to it. Model property changes reach setFilterName, setEntries and setSelected
 * through ModelListener. Combo box item events reach the model through SelectItemListener. The
 * listener's enabled flag is turned off while the panel changes the combo box itself, so updates
 * that come from the model do not go back to it as new selections. init creates both listeners
 * before buildUI because setEntries reads itemListener.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MissionFilterSelectPanel extends JPanel {
   
	private static final long serialVersionUID = -5976264549409033836L;
	
	/**
	 * This is always the first combo item. Choosing it calls model.resetSelection instead of
	 * setting a filter.
	 */
	public static final String DEFAULT_ENTRY = "ALL";
	
	/**
	 * Fallback label text when the model gives no name. A colon is added when it is shown, giving
	 * "Filter:".
	 */
	public static final String DEFAULT_NAME = "Filter";

	// Components
	
	protected JLabel label;
	protected JComboBox comboBox;
	protected JPanel subPanel;
	
	/** The underlying data model */
	protected MissionFilterSelectModel model;
	
	protected SelectItemListener itemListener;
	
	/** Responds to "something" changed in the model */
	protected ModelListener modelListener;
	
	public MissionFilterSelectPanel(MissionFilterSelectModel model) {
		this.model = model;
		init();
	}
	
	protected void init() {
		itemListener = new SelectItemListener();
		modelListener = new ModelListener();
		buildUI();
		applyLayout();
		
		attachModelListener();
		attachItemListener();
	}
	
	protected void buildUI() {
		label = new JLabel(DEFAULT_NAME);
		
		comboBox = new JComboBox();
		JTextField textField = (JTextField) comboBox.getEditor().getEditorComponent();
		textField.setColumns(6);
		Dimension max = comboBox.getMaximumSize();
		Dimension pref = comboBox.getPreferredSize();
		// BoxLayout stretches a child up to its maximum size. Capping the maximum at the preferred
		// height and twice the preferred width stops the combo box from filling the whole row.
		max.height = pref.height;
		max.width = pref.width*2;
		comboBox.setMaximumSize(max);
		comboBox.setToolTipText("Select from filter entries");
		
		subPanel = new JPanel();
		
		comboBox.setEditable(false);
		
		// Installs the defaults: label "Filter:", matching tooltips, and a single disabled "ALL"
		// entry.
		setFilterName(null);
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
		
		add(Box.createVerticalGlue());
		add(subPanel);
		add(Box.createVerticalGlue());
		
	}
	
	/**
	 * Rebuilds the items as "ALL" followed by each entry in list order, so ["A","B"] gives ALL, A,
	 * B. Entries are cast to String. A null or empty list leaves only "ALL" and disables the combo
	 * box. Notifications are muted first so the selection changes caused by removeAllItems and
	 * addItem do not reach the model. After the rebuild, the model's current filter is selected
	 * again if it has one.
	 */
	protected void setEntries(List entries) {
		boolean wasEnabled = itemListener.isEnabled();
		itemListener.setEnabled(false);  // Disables all notifications
		
		comboBox.removeAllItems();
		if ((entries == null)||(entries.isEmpty()) ) {
			comboBox.addItem(DEFAULT_ENTRY);
			setFilterEnabled(false);
		} else {
			comboBox.addItem(DEFAULT_ENTRY);
			Iterator it = entries.iterator();
			while (it.hasNext()) {
				String item = (String) it.next();
				comboBox.addItem(item);
			}
			boolean restoreCurrentModelSelection = true;
			if (restoreCurrentModelSelection) {
				String curSelect = model.getSelectedFilter();
				if (curSelect != null) {
					comboBox.setSelectedItem(curSelect);
				}
			}
			setFilterEnabled(true);
		}
		
		// Restores the earlier flag instead of forcing true, so a caller that had muted
		// notifications keeps them muted.
		itemListener.setEnabled(wasEnabled); // Restore enabling of notifications
	}
	
	protected void setFilterEnabled(boolean flag) {
		comboBox.setEnabled(flag);
	}
	
	protected void attachItemListener() {
		if (itemListener != null) {
			comboBox.addItemListener(itemListener);
		}
	}
	
	protected void detachItemListener() {
		if (itemListener != null) {
			comboBox.removeItemListener(itemListener);
		}
	}
	
	/**
	 * Applies a selection that came from the model without reporting it back. The listener is both
	 * detached and muted while the item is set. A null entry selects "ALL".
	 */
	protected void setSelected(String entry) {
		detachItemListener();
		
		boolean wasEnabled = itemListener.isEnabled();
		itemListener.setEnabled(false);
		
		if (entry == null) {
			entry = DEFAULT_ENTRY;
		}
		comboBox.setSelectedItem(entry);
		
		itemListener.setEnabled(wasEnabled);
		
		attachItemListener();
	}
	
	protected void setFilterName(String name) {
		// The tooltip is built from the raw name, and getToolTip applies the same default. A name
		// of "Camera" gives the label "Camera:" and the tooltip "Select from camera entries".
		String tip = getToolTip(name);
		
		if (name == null) {
			name = DEFAULT_NAME;
		}
		setToolTipText(tip);
		comboBox.setToolTipText(tip);
		subPanel.setToolTipText(tip);
		label.setToolTipText(tip);
		if (!name.endsWith(":")) {
			name = name + ":";
		}
		
		if (label.getText().equals(name)) {
			return;  // Text has not changed...no need to invalidate/revalidate
		}
		
		label.setText(name);
		label.invalidate();
	}
	
	/** Attaches the model listener to the underlying model */
	protected void attachModelListener() {
		model.addPropertyChangeListener(modelListener);
	}
	
	protected void detachModelListener() {
		model.removePropertyChangeListener(modelListener);
	}
	
	//
	// Tool tip
	// -----------------------------------------------------
	
	protected String getToolTip(String name) {
		if (name == null) {
			name = DEFAULT_NAME;
		}
		
		String tt = "Select from " + name.toLowerCase() + " entries";
		
		return tt;
	}
	
	/**
	 * Sends user selections to the model. It ignores events while muted, while the combo box is
	 * disabled (as it is with an empty list), and DESELECTED events, because JComboBox fires a
	 * DESELECTED event for the old item as well as a SELECTED event for the new one.
	 */
	class SelectItemListener implements ItemListener {
		
		boolean isEnabled = true;
		
		public void setEnabled(boolean flag) {
			isEnabled = flag;
		}
		
		public boolean isEnabled() {
			return isEnabled;
		}
		
		public void itemStateChanged(ItemEvent ie) {
			
			if (!isEnabled) {
				return;
			}
			
			if (!comboBox.isEnabled()) {
				return;
			}
			
			if (ie.getStateChange() != ItemEvent.SELECTED) {
				return;
			}
			
			String item = (String) ie.getItem().toString();
			if (item == null) {
				model.setSelectedFilter(null);
			} else {
				// "ALL" clears the model's selection, and any other text becomes the selected
				// filter.
				if (item.equals(DEFAULT_ENTRY)) {
					model.resetSelection();
				} else {
					model.setSelectedFilter(item);
				}
			}
		}		
	}  // SelectItemListener
	
	/**
	 * Dispatches on the property name: the model name goes to the label, the filter list to the
	 * entries, and the selected value to the combo box. Other names are ignored. New values are
	 * cast, so they must be a String, a List and a String.
	 */
	class ModelListener implements PropertyChangeListener {
		
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			if (propName.equals("mission_filter_model_name")) {
				String name = (String) pce.getNewValue();
				setFilterName(name);
			} else if (propName.equals("mission_filter_model_filter_list")) {
				List entries = (List) pce.getNewValue();
				setEntries(entries);
			} else if (propName.equals("mission_filter_model_selected")) {
				String entry = (String) pce.getNewValue();
				setSelected(entry);
			}
		}
	}

}
