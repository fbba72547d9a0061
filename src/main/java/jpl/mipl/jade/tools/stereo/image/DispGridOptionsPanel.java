/*
 * Swing form for editing grid extraction parameters: an integer period pair, an integer offset
 * pair, a decimal invalid value and a draw-lines flag. Edits flow out through per-field listeners,
 * which check the committed text, update the panel's cached values and fire a property change
 * named by a GridExtractionParameters key. Values flow in through propertyChange and setProperty,
 * which touch the cache and widgets only when the value differs. Link check boxes make each Y
 * field mirror its X field and disable it. init must set the cached values before building
 * widgets, and listeners are attached last.
 */
package jpl.mipl.jade.tools.stereo.image;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DispGridOptionsPanel extends JPanel implements
		PropertyChangeListener {

	/**
	 * Text put back into an integer field that is left empty or holds non-integer text.
	 */
	public static final String DEFAULT_NUMERIC_VALUE = "0";
	protected JCheckBox _drawLinesBox;
	protected JCheckBox _periodLinkBox;
	protected JCheckBox _offsetLinkBox;

	/**
	 * The four integer fields share _numberFormat; the invalid-value field gets a general number
	 * format so it accepts decimals.
	 */
	protected JFormattedTextField _invalidValueField, _offsetXField,
			_offsetYField, _periodXField, _periodYField;

	/**
	 * Each holds {x, y}. The listeners replace the array instead of writing into it, so the old
	 * array sent with a change event keeps the previous values.
	 */
	int[] periodPoint;
	int[] offsetPoint;
	double invalidValue;
	/**
	 * Cached check box states; periodLinked and offsetLinked are only read when the widgets are
	 * built, to set the initial box selection.
	 */
	boolean linesEnabled, periodLinked, offsetLinked;
	NumberFormat _numberFormat;
	String _numberFormatPattern;

	/** Creates new form DispGridOptionsPanel */
	public DispGridOptionsPanel() {
		super();

		init();
	}

	/**
	 * Order matters: the defaults must exist before initComponents copies them into the widgets,
	 * and addListeners must follow. That way each field listener records the field's starting
	 * text, and each link listener sees its box already selected.
	 */
	protected void init() {
		periodPoint = new int[] { 0, 0 };
		offsetPoint = new int[] { 0, 0 };
		invalidValue = 0;
		linesEnabled = true;
		periodLinked = true;
		offsetLinked = true;

		_numberFormatPattern = "0";
		_numberFormat = NumberFormat.getIntegerInstance();

		initComponents();
		addListeners();
	}

	protected void initComponents()// GEN-BEGIN:initComponents
	{
		java.awt.GridBagConstraints gridBagConstraints;

		JLabel jLabel1 = new JLabel();
		_periodXField = new JFormattedTextField(_numberFormat);
		// With COMMIT_OR_REVERT, leaving a field commits valid text, which changes its value
		// property and so triggers the field listeners; text that does not parse is reverted.
		_periodXField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		_periodXField.setColumns(4);
		JLabel jLabel2 = new JLabel();
		_offsetXField = new JFormattedTextField(_numberFormat);
		_offsetXField.setColumns(4);
		JLabel jLabel3 = new JLabel();
		_invalidValueField = new JFormattedTextField(NumberFormat
				.getNumberInstance());
		_invalidValueField.setColumns(4);
		_periodYField = new JFormattedTextField(_numberFormat);

		_periodYField.setColumns(4);
		_offsetYField = new JFormattedTextField(_numberFormat);
		_offsetYField.setColumns(4);
		JLabel jLabel4 = new JLabel();
		JLabel jLabel5 = new JLabel();
		_drawLinesBox = new JCheckBox();
		JLabel jLabel6 = new JLabel();
		JLabel jLabel7 = new JLabel();
		_periodLinkBox = new JCheckBox();
		JLabel jLabel8 = new JLabel();
		_offsetLinkBox = new JCheckBox();

		_periodXField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

		_periodYField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

		_offsetXField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

		_offsetYField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

		_invalidValueField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

		// Grid columns are 0 for labels, 1 for the X field, 2 for the comma, 3 for the Y field, 4
		// for the link box and 5 for the "Link" label. Rows are 0 for period, 1 for offset, 2 for
		// the invalid value and 3 for draw lines.
		setLayout(new GridBagLayout());

		jLabel1.setText("Period (X,Y)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 12);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(jLabel1, gridBagConstraints);

		_periodXField.setText(periodPoint[0] + "");
		// Default constraints place the component relative to the previous one, so this field
		// lands right after its label in row 0.
		add(_periodXField, new GridBagConstraints());

		jLabel2.setText("Offset (X,Y)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 12);
		add(jLabel2, gridBagConstraints);

		_offsetXField.setText(offsetPoint[0] + "");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		add(_offsetXField, gridBagConstraints);

		jLabel3.setText("Invalid Value");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 12);
		add(jLabel3, gridBagConstraints);

		// Appending a double to a string gives "0.0" for the default, the same text the
		// invalid-value listener resets to.
		_invalidValueField.setText(invalidValue + "");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		add(_invalidValueField, gridBagConstraints);

		_periodYField.setText(periodPoint[1] + "");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		add(_periodYField, gridBagConstraints);

		_offsetYField.setText(offsetPoint[1] + "");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		add(_offsetYField, gridBagConstraints);

		jLabel4.setText(",");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
		add(jLabel4, gridBagConstraints);

		jLabel5.setText(",");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
		add(jLabel5, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;

		_drawLinesBox.setSelected(linesEnabled);
		add(_drawLinesBox, gridBagConstraints);

		jLabel6.setText("Draw Lines");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 12);
		add(jLabel6, gridBagConstraints);

		jLabel7.setText("Link");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		add(jLabel7, gridBagConstraints);
		_periodLinkBox.setSelected(periodLinked);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(_periodLinkBox, gridBagConstraints);

		jLabel8.setText("Link");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		add(jLabel8, gridBagConstraints);
		_offsetLinkBox.setSelected(offsetLinked);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(_offsetLinkBox, gridBagConstraints);

		// Setting each minimum to the preferred size keeps GridBagLayout from shrinking these
		// narrow fields toward zero width when the panel has too little room.
		_periodXField.setMinimumSize(_periodXField.getPreferredSize());
		_periodYField.setMinimumSize(_periodYField.getPreferredSize());

		_offsetXField.setMinimumSize(_offsetXField.getPreferredSize());
		_offsetYField.setMinimumSize(_offsetYField.getPreferredSize());
		_invalidValueField.setMinimumSize(_invalidValueField.getPreferredSize());

		_periodXField.setHorizontalAlignment(JTextField.RIGHT);
		_periodYField.setHorizontalAlignment(JTextField.RIGHT);

		_offsetXField.setHorizontalAlignment(JTextField.RIGHT);
		_offsetYField.setHorizontalAlignment(JTextField.RIGHT);
		_invalidValueField.setHorizontalAlignment(JTextField.RIGHT);
	}// GEN-END:initComponents

	/**
	 * Each field gets its own listener instance, which keeps that field's last-seen text. The link
	 * listeners only enable or disable and copy on a box toggle; copying X into Y after an edit is
	 * done by the X field listeners.
	 */
	protected void addListeners() {
		_periodXField.addPropertyChangeListener(new PeriodFieldListener(
				_periodXField));
		_periodYField.addPropertyChangeListener(new PeriodFieldListener(
				_periodYField));
		// Built while the box is already selected, so the constructor copies the X text into Y and
		// disables Y at once.
		TextFieldLinkListener periodLink = new TextFieldLinkListener(
				_periodXField, _periodYField, _periodLinkBox);
		_periodLinkBox.addChangeListener(periodLink);

		_offsetXField.addPropertyChangeListener(new OffsetFieldListener(
				_offsetXField));
		_offsetYField.addPropertyChangeListener(new OffsetFieldListener(
				_offsetYField));
		TextFieldLinkListener offsetLink = new TextFieldLinkListener(
				_offsetXField, _offsetYField, _offsetLinkBox);
		_offsetLinkBox.addChangeListener(offsetLink);

		_invalidValueField.addPropertyChangeListener(new InvalidValueChangeListener(
				_invalidValueField));

		_drawLinesBox.addChangeListener(new DrawLinesListener(_drawLinesBox));

	}

	/**
	 * Applies an incoming value to the cache and widgets; the inequality checks keep a matching
	 * value from rewriting the fields. Names match ignoring case, and unknown names are ignored.
	 * The value must be a Boolean, a Double or an int array of at least two entries for its key,
	 * or the cast or the indexing throws.
	 */
	public void setProperty(String propertyName, Object value) {
		if (propertyName
				.equalsIgnoreCase(GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED)) {
			boolean enabled = ((Boolean) value).booleanValue();

			if (linesEnabled != enabled) {
				linesEnabled = enabled;
				_drawLinesBox.setSelected(linesEnabled);
			}
		} else if (propertyName
				.equalsIgnoreCase(GridExtractionParameters.PROPERTY_INVALID_VALUE)) {
			double dValue = ((Double) value).doubleValue();

			if (invalidValue != dValue) {
				invalidValue = dValue;
				_invalidValueField.setText(invalidValue + "");
			}
		} else if (propertyName
				.equalsIgnoreCase(GridExtractionParameters.PROPERTY_OFFSET_XY)) {
			int[] offset = (int[]) ((int[]) value);

			if ((offsetPoint[0] != offset[0]) || (offsetPoint[1] != offset[1])) {
				// Keeps the caller's array itself; the listeners never write into it because they
				// always build a new one.
				offsetPoint = offset;
				_offsetXField.setText(offsetPoint[0] + "");
				_offsetYField.setText(offsetPoint[1] + "");
			}
		} else if (propertyName
				.equalsIgnoreCase(GridExtractionParameters.PROPERTY_PERIOD_XY)) {
			int[] period = (int[]) ((int[]) value);

			if ((periodPoint[0] != period[0]) || (periodPoint[1] != period[1])) {
				periodPoint = period;
				_periodXField.setText(periodPoint[0] + "");
				_periodYField.setText(periodPoint[1] + "");
			}
		}
	}

	class PeriodFieldListener implements PropertyChangeListener {
		JTextField comp;
		String previousValue;

		PeriodFieldListener(JTextField source) {
			comp = source;
			previousValue = comp.getText();
		}

		public void handleTheEvent() {
			// Handle if they've entered something other than a number in the
			// text box
			// i.e. the period text boxes only accept pure numerics
			String xStr = comp.getText();

			boolean abort = false;

			// First, make sure that they've entered something as opposed to
			// nothing/empty string
			// and then reset the text in the box to be the default value
			if ((xStr == null) || xStr.matches("\\s*")) {
				comp.setText(DEFAULT_NUMERIC_VALUE);
				abort = true;
			}

			// The comparison is on raw text, so committing the same digits again does nothing,
			// while "05" after "5" passes and fires an event even though the number is the same.
			if (xStr.equals(previousValue)) {
				abort = true;
			}

			// Set whether or not we need to abort, or continue
			// (i.e. if we set some text value, then we know something
			// has changed)
			if (abort) {
				return;
			}

			previousValue = xStr;

			// Not default numeric value, so we have to check to make sure it
			// was numeric
			int x = 0;
			try {
				x = Integer.parseInt(xStr);
			} catch (Exception ex) {
				comp.setText(DEFAULT_NUMERIC_VALUE);
				return;
			}

			// Kept as the event's old value. Because a new array is always built below, old and
			// new are never the same object and are not equal, so the event always fires.
			int[] previous = periodPoint;

			if (comp == _periodXField) {
				periodPoint = new int[] { x, periodPoint[1] };
			} else if (comp == _periodYField) {
				// A user can only edit this field while the link box is clear, since the link
				// listener disables it otherwise.
				periodPoint = new int[] { periodPoint[0], x };

			}

			// If the link box is selected, and the x field is the component
			// then set the y field to be the same as the x field
			if (_periodLinkBox.isSelected() && (comp == _periodXField)) {
				_periodYField.setText(x + "");
				// For example, with period {3,7} and the link on, committing 5 in X sets the Y
				// text to "5" and fires old {3,7}, new {5,5}.
				periodPoint = new int[] { x, x };
			}

			notifyPropertyChange(GridExtractionParameters.PROPERTY_PERIOD_XY,
					previous, periodPoint);
		}

		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();

			// Reacts only to the field's value property, which changes on commit, not on each
			// keystroke.
			if (propertyName.equals("value")) {
				handleTheEvent();
			}

		}

	}

	/**
	 * Follows the same steps as PeriodFieldListener for the offset pair and PROPERTY_OFFSET_XY.
	 * Integer.parseInt accepts a leading minus, so offsets can be negative.
	 */
	class OffsetFieldListener implements PropertyChangeListener {
		JTextField comp;
		String previousValue;

		OffsetFieldListener(JTextField source) {
			comp = source;
			previousValue = comp.getText();
		}

		public void handleTheEvent() {
			String xStr = comp.getText();
			boolean abort = false;

			// If the string is empty, reset it to be the default
			if ((xStr == null) || xStr.matches("\\s*")) {
				comp.setText(DEFAULT_NUMERIC_VALUE);
				abort = true;
			}

			// If it is the same, just abort and do nothing
			// e.g. ("5" and "-5") would not be the same
			if (xStr.equals(previousValue)) {
				abort = true;
			}

			// Set whether or not we need to abort, or continue
			// (i.e. if we set some text value, then we know something
			// has changed)
			if (abort) {
				return;
			}

			previousValue = xStr;

			int x = 0;
			try {
				x = Integer.parseInt(xStr);
			} catch (Exception ex) {
				comp.setText(DEFAULT_NUMERIC_VALUE);
				return;
			}

			int[] previous = offsetPoint;

			if (comp == _offsetXField) {
				offsetPoint = new int[] { x, offsetPoint[1] };
			} else if (comp == _offsetYField) {
				offsetPoint = new int[] { offsetPoint[0], x };
			}

			// If the link box is selected, and the x field is the component
			// then set the y field to be the same as the x field
			if (_offsetLinkBox.isSelected() && (comp == _offsetXField)) {
				_offsetYField.setText(x + "");
				// For example, with offset {0,0} and the link on, committing -2 in X gives
				// {-2,-2}.
				offsetPoint = new int[] { x, x };
			}

			notifyPropertyChange(GridExtractionParameters.PROPERTY_OFFSET_XY,
					previous, offsetPoint);
		}

		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();

			if (propertyName.equals("value")) {
				handleTheEvent();
			}
		}
	}

	/**
	 * Makes the same text checks as the integer listeners but parses a double and resets to "0.0".
	 * The event carries Double objects, so going from "5" to "5.0" passes the text check and
	 * updates invalidValue, but fires nothing because old and new are equal.
	 */
	class InvalidValueChangeListener implements PropertyChangeListener {
		JTextField comp;
		String previousValue;

		InvalidValueChangeListener(JTextField source) {
			comp = source;
			previousValue = comp.getText();
		}

		public void handleTheEvent() {
			String xStr = comp.getText();
			boolean abort = false;

			if ((xStr == null) || xStr.matches("\\s*")) {
				comp.setText("0.0");
				abort = true;
			}

			if (xStr.equals(previousValue)) {
				abort = true;
			}

			if (abort) {
				return;
			}

			previousValue = xStr;

			double x = 0;
			try {
				x = Double.parseDouble(xStr);
			} catch (Exception ex) {
				comp.setText("0.0");
				return;
			}

			double previous = invalidValue;
			invalidValue = x;
			notifyPropertyChange(GridExtractionParameters.PROPERTY_INVALID_VALUE,
					new Double(previous), new Double(invalidValue));
		}

		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();

			if (propertyName.equals("value")) {
				handleTheEvent();
			}
		}
	}

	/**
	 * A check box's ChangeListener also fires on arming, pressing and rollover. wasSelected
	 * screens those out, so only a real change in selection fires PROPERTY_DRAW_LINES_ENABLED,
	 * with the old value taken as the opposite of the new.
	 */
	class DrawLinesListener implements ChangeListener {
		JCheckBox source;
		boolean wasSelected;

		public DrawLinesListener(JCheckBox source) {
			this.source = source;
			wasSelected = source.isSelected();
		}

		public void stateChanged(ChangeEvent ce) {
			boolean enabled = _drawLinesBox.isSelected();

			if (enabled != wasSelected) {
				wasSelected = enabled;
				notifyPropertyChange(GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED,
						!enabled, enabled);
			}
		}
	}

	/**
	 * Ties a secondary field to a primary one while the box is selected; box toggles also reach
	 * this listener on rollover and press, and re-applying the same state repeats the same copy.
	 */
	class TextFieldLinkListener implements ChangeListener {
		JFormattedTextField primary;
		JFormattedTextField secondary;
		JCheckBox box;

		public TextFieldLinkListener(JFormattedTextField primary,
				JFormattedTextField secondary, JCheckBox box) {
			this.primary = primary;
			this.secondary = secondary;
			this.box = box;

			if (box.isSelected()) {
				String text = this.primary.getText();

				if ((text != null) && !text.equals("")) {
					this.secondary.setText(this.primary.getText());
				}
				this.secondary.setEnabled(false);
			}
		}

		public void stateChanged(ChangeEvent ce) {
			boolean enabled = box.isSelected();

			if (enabled) {
				// Copies both text and value so that the secondary's committed value matches.
				// Setting the value can fire the secondary's value property, so its own field
				// listener may run and send an event for the copied number.
				secondary.setText(primary.getText());
				secondary.setValue(primary.getValue());
				secondary.setEnabled(false);
			} else {
				// Unlinking only re-enables the field; it keeps the number copied while it was
				// linked.
				secondary.setEnabled(true);
			}
		}
	}

	/**
	 * Every outgoing event passes through here to JComponent's firePropertyChange, which drops it
	 * when the old and new values are non-null and equal.
	 */
	protected void notifyPropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Lets the panel listen to another bean whose event names match the GridExtractionParameters
	 * keys; the new value goes to setProperty, and names it does not know are ignored.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		String prop = pce.getPropertyName();
		Object value = pce.getNewValue();
		setProperty(prop, value);
	}

	/**
	 * Shows the panel in a frame and prints each property change it fires, so the form can be
	 * tried by hand.
	 */
	public static void main(String[] args) {
            final JFrame frame = new JFrame("test");	
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final JPanel panel = new DispGridOptionsPanel();
		frame.getContentPane().add(panel);
		frame.pack();

		panel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				System.out.println("PROP = " + pce.getPropertyName()
						+ ", Value = " + pce.getNewValue() + ", Old = "
						+ pce.getOldValue());
			}
		});

		frame.setVisible(true);
	}

}
