/*
 * Shows a sol selector made of an "UNK" check box, a label and a spinner that uses the SolModel's
 * spinner model, and keeps it in step with that model in both directions. SolModelListener turns
 * model property changes into widget updates. SpinnerListener and CheckboxListener send user edits
 * back through model.setSolValue, with -1 standing for the unknown sol. Pressing Enter while the
 * spinner has focus forwards the event to each ActionListener registered through addActionListner.
 * The constructor needs a non-null model, because init registers a listener on it and
 * buildComponents reads its spinner model and check box state.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SolPanel extends JPanel {
	//==============================
	// Implementation
	//-----------------------------------------------
	private static final long serialVersionUID = 5742550079052999722L;
	
	protected SolModel model;
	protected SolModelListener modelListener;
	protected JSpinner spinner;
	protected JCheckBox unkBox;
	protected JLabel label;
	
	protected SpinnerListener spinnerListener;
	protected CheckboxListener checkboxListener;
	/**
	 * Text of the check box, also built into the tooltips set in buildComponents and setSolLabel.
	 */
	final protected String UNKNOWN_TEXT = "UNK";
	final protected String UNKNOWN_TIP = "Special value that captures unknown sol products";
	/**
	 * Key that links the Enter keystroke in the spinner's InputMap to the action in its ActionMap;
	 * both maps must use the same string.
	 */
	final protected String COMMAND_STR_ENTER = "ENTER_COMMAND";
	
	/**
	 * A Vector, so add, remove and toArray each lock the list; registration also holds the panel's
	 * monitor so that the contains check and the add or remove happen together.
	 */
	protected List<ActionListener> actionListeners;
	//-----------------------------------------------
	
	public SolPanel(SolModel model) {
		this.model = model;
		init();
	}
	
	//----------------------------------------------------
	protected void init() {
		// Instantiate listeners
		modelListener = new SolModelListener();
		
		// Initialize model
		model.addPropertyChangeListener(modelListener);
		
		actionListeners = new Vector<ActionListener>();
		
		// Build UI
		buildUI();
	}
	
	protected void buildUI() {
		buildComponents();
		performLayout();
		attachListeners();
	}
	
	protected void buildComponents() {
		// The spinner shares the model's SpinnerModel object, so a value set through either side
		// is seen by the other.
		spinner = new JSpinner(model.getSpinModel());
		spinner.setToolTipText("Select SOL value");
		
		// Kept so setSpinnerModel can put this editor back when the model later supplies a
		// non-numeric spinner model.
		originalEditor = (JSpinner.DefaultEditor)spinner.getEditor();
		JFormattedTextField tf = originalEditor.getTextField();
		tf.setColumns(5);
		
		unkBox = new JCheckBox(UNKNOWN_TEXT);
		unkBox.setToolTipText("Select the "+UNKNOWN_TEXT+" sol value");
		// The initial check box state is copied from the model; later changes arrive through
		// SolModelListener.
		unkBox.setEnabled(model.isUnknownBoxEnabled());
		unkBox.setSelected(model.isUnknownBoxSelected());
		
		label = new JLabel("SOL:");
		label.setToolTipText("Select SOL value");
	}
	
	protected void performLayout() {
		JPanel panel = this;
		BoxLayout layout = new BoxLayout(panel, BoxLayout.X_AXIS);
		panel.setLayout(layout);
		// Glue on both sides centres the check box, label and spinner when the panel is wider than
		// they need; the two 15-pixel struts give a 30-pixel gap between check box and label.
		panel.add(Box.createHorizontalStrut(5));
		panel.add(Box.createHorizontalGlue());
		panel.add(unkBox);
		panel.add(Box.createHorizontalStrut(15));
		panel.add(Box.createHorizontalStrut(15));
		panel.add(label);
		panel.add(Box.createHorizontalStrut(4));
		panel.add(spinner);
		panel.add(Box.createHorizontalGlue());
		panel.add(Box.createHorizontalStrut(5));
	}
	
	protected void attachListeners() {
		spinnerListener = new SpinnerListener();
		checkboxListener = new CheckboxListener();
		
		spinner.addChangeListener(spinnerListener);
		unkBox.addChangeListener(checkboxListener);
		
		// Only the spinner gets the Enter binding, not the check box.
		linkEnterKeyActionToComponent(spinner);
	}
	
	public void linkEnterKeyActionToComponent(JComponent comp) {
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding fire when focus is in a child, such
		// as the spinner's text field, not only on the spinner itself.
		InputMap iMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap aMap = comp.getActionMap();
		// No modifier keys, so only a plain Enter matches; Shift+Enter or Ctrl+Enter do not.
		int mask = 0;
		
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,  mask), COMMAND_STR_ENTER);
		aMap.put(COMMAND_STR_ENTER, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				fireActionEvent(ae);
			}
			
		});
	}
	
	protected void setSpinnerModel(SpinnerModel spinModel) {
		// Saved before the swap and restored at the end, so this method leaves the listener's flag
		// as it found it.
		boolean wasEnabled = spinnerListener.isEnabled();
		spinner.setModel(spinModel);
		
		// Reset the editor for the spinner model type (numeric vs other)
		JFormattedTextField ftf = null;
		if (spinModel instanceof SpinnerNumberModel) {
			// The "#" pattern shows whole numbers without grouping separators, for example 1234
			// rather than 1,234.
			spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
			ftf = ((JSpinner.NumberEditor)spinner.getEditor()).getTextField();
			ftf.setHorizontalAlignment(JTextField.RIGHT);
			spinner.setEnabled(true);
			label.setEnabled(true);
		} else {
			// A non-numeric model has no sol to edit, so the spinner and label are disabled and
			// the editor saved in buildComponents is put back.
			spinner.setEnabled(false);
			label.setEnabled(false);
			spinner.setEditor(originalEditor);
			ftf = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
			ftf.setHorizontalAlignment(JTextField.CENTER);
			
		}
		// Both branches end with a five-column text field, the same width buildComponents set.
		ftf.setColumns(5);
		
		spinnerListener.setEnabled(wasEnabled);
	}
	
	protected void setSolValue(int sol) {
		// Remember listener states to restore afterwards
		boolean wasCbEnabled = checkboxListener.isEnabled();
		boolean wasSpEnabled = spinnerListener.isEnabled();
		// CheckboxListener returns early while its flag is off, so the check box changes made
		// below are not written back into the model; both flags return to their earlier values at
		// the end.
		checkboxListener.setEnabled(false);
		spinnerListener.setEnabled(false);
		
		// -1: unknown sol, select checkbox and disable spinner
		// MIN_VALUE: no value, disable everything
		// Otherwise show the value from the model
		
		if (sol == -1) {
			// Unknown sol: the spinner keeps its last number but cannot be edited.
			unkBox.setSelected(true);
			spinner.setEnabled(false);
			label.setEnabled(false);
		} else if (sol == Integer.MIN_VALUE) {
			unkBox.setSelected(false);
			// Only this branch changes the check box's enabled state; the other branches do not
			// re-enable it, which happens only through the "unknown_box_enabled" property.
			unkBox.setEnabled(false);
			spinner.setEnabled(false);
			label.setEnabled(false);
		} else {
			unkBox.setSelected(false);
			spinner.setEnabled(true);
			label.setEnabled(true);
			// Takes effect only when the spinner's model is a SpinnerNumberModel; with any other
			// model the value is dropped.
			setNumericSpinnerValue(sol);
		}
		checkboxListener.setEnabled(wasCbEnabled);
		spinnerListener.setEnabled(wasSpEnabled);
	}
	
	protected void setSolLabel(String name) {
		// Example: name "Sol" gives the label "Sol:" and the tooltip "Select Sol value".
		label.setText(name+":");
		label.setToolTipText("Select "+name+" value");
		spinner.setToolTipText("Select "+name+" value");
		unkBox.setToolTipText("Select the "+UNKNOWN_TEXT+" "+
			name+" value");
	}
	
	protected void setSolTooltip(String desc) {
		label.setToolTipText(desc);
		spinner.setToolTipText(desc);
		unkBox.setToolTipText(desc);
	}
	
	//------------------------------------------------
	protected void triggerEnterKey(KeyEvent ke) {
		// Hands the given event to each KeyListener registered on the panel itself, through
		// keyTyped, whatever key the event carries.
		KeyListener[] keyListeners = getKeyListeners();
		for (KeyListener kl : keyListeners) {
			kl.keyTyped(ke);
		}
	}
	
	protected void setNumericSpinnerValue(int value) {
		SpinnerModel spinModel = spinner.getModel();
		if (spinModel instanceof SpinnerNumberModel) {
			SpinnerNumberModel snm = (SpinnerNumberModel)spinModel;
			snm.setValue(Integer.valueOf(value));
		}
	}
	
	protected int getNumericSpinnerValue() {
		// Integer.MIN_VALUE is returned when the spinner model is not numeric; setSolValue treats
		// the same value as no value.
		int value = Integer.MIN_VALUE;
		SpinnerModel spinModel = spinner.getModel();
		if (spinModel instanceof SpinnerNumberModel) {
			SpinnerNumberModel snm = (SpinnerNumberModel)spinModel;
			Number n = snm.getNumber();
			// intValue drops any fraction, so 12.7 becomes 12.
			value = ((Number)n).intValue();
		}
		return value;
	}
	
	//------------------------------------------------
	public void addActionListner(ActionListener aListener) {
		synchronized(this) {
			// Duplicates are ignored, so a listener added twice is still called once per event and
			// is removed by a single call.
			if (! actionListeners.contains(aListener)) {
				actionListeners.add(aListener);
			}
		}
	}
	
	public void removeActionListner(ActionListener aListener) {
		synchronized(this) {
			if (actionListeners.contains(aListener)) {
				actionListeners.remove(aListener);
			}
		}
	}
	
	public ActionListener[] getActionListeners() {
		// toArray with a zero-length array returns a new array sized to the list, so the caller
		// gets a snapshot that is separate from the registered list.
		ActionListener[] array = new ActionListener[0];
		array = actionListeners.toArray(array);
		return array;
	}
	
	protected void fireActionEvent(ActionEvent ae) {
		// Loops over the snapshot, so a listener that adds or removes listeners during the call
		// does not disturb this loop; every listener receives the same event object.
		ActionListener[] listeners = getActionListeners();
		for (ActionListener listener : listeners) {
			listener.actionPerformed(ae);
		}
	}

	//================================================
	// Implementation classes
	// JSpinner value edit
	// -------------------------------------------------------
	JSpinner.DefaultEditor originalEditor = null;
	JSpinner.NumberEditor numericEditor = null;
	
	// -------------------------------------------------------
	// Respond to model changes
	class SolModelListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			// Names are matched exactly and unknown names are ignored; each branch casts the new
			// value to the type it expects, so a value of another type throws ClassCastException.
			if (propName.equals("sol_range_is_enabled")) {
				boolean flag = ((Boolean)pce.getNewValue()).booleanValue();
				// Only the spinner follows this flag; the label keeps its enabled state.
				spinner.setEnabled(flag);
			} else if (propName.equals("unknown_box_enabled")) {
				boolean flag = ((Boolean)pce.getNewValue()).booleanValue();
				unkBox.setEnabled(flag);
			} else if (propName.equals("unknown_box_selected")) {
				boolean flag = ((Boolean)pce.getNewValue()).booleanValue();
				unkBox.setSelected(flag);
			} else if (propName.equals("sol_range_spinner_model")) {
				SpinnerModel sModel = (SpinnerModel)pce.getNewValue();
				// setSpinnerModel also picks the editor and the enabled state from the model's
				// type.
				setSpinnerModel(sModel);
			} else if (propName.equals("sol_range_is_value")) {
				int sol = ((Integer)pce.getNewValue()).intValue();
				setSolValue(sol);
			} else if (propName.equals("sol_label_string")) {
				String name = (String)pce.getNewValue();
				setSolLabel(name);
			} else if (propName.equals("sol_label_description")) {
				String desc = (String)pce.getNewValue();
				setSolTooltip(desc);
			}
		}
	}

	//----------------------------------------
	// GUI component listeners
	// Spinner changes
	class SpinnerListener implements ChangeListener {
		/**
		 * Starts false; setSpinnerModel and setSolValue save and restore it, while stateChanged
		 * below does not read it.
		 */
		protected boolean isEnabled;
		
		public void stateChanged(ChangeEvent evt) {
			int newSol = getNumericSpinnerValue();
			// A non-numeric spinner model sends Integer.MIN_VALUE.
			model.setSolValue(newSol);
		}
		
		public boolean isEnabled() {
			return isEnabled;
		}
		
		public void setEnabled(boolean flag) {
			isEnabled = flag;
		}
	}
	
	// Check box changes
	class CheckboxListener implements ChangeListener {
		/**
		 * Starts true, so user clicks reach the model from construction on; setSolValue clears it
		 * only while it updates the widgets.
		 */
		protected boolean isEnabled = true;
		
		public void stateChanged(ChangeEvent evt) {
			// A check box also fires ChangeEvents for press and rollover, not just for selection,
			// so one click can send the same value to the model several times.
			if (! isEnabled) {
				return;
			}
			boolean selected = unkBox.isSelected();
			boolean enabled = unkBox.isEnabled();
			// A selected but disabled box counts as unselected. Example: selected and enabled
			// sends -1; once unchecked, the spinner's current number, say 42, is sent instead.
			boolean allOn = selected && enabled;
			if (allOn) {
				model.setSolValue(-1);
			} else {
				int newSol = getNumericSpinnerValue();
				model.setSolValue(newSol);
			}
		}
		
		public boolean isEnabled() {
			return isEnabled;
		}
		
		public void setEnabled(boolean flag) {
			isEnabled = flag;
		}
	}
}
