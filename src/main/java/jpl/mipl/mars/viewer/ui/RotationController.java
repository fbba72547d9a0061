package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Designed as an interface between a rotation model and a graphical ui to
 * alter, set, and view a simple rotation value.
 * <p>
 * This class listens for angle property changes events
 * ("rotation_angle") and will alter the gui fields to reflect the new value.
 */
public class RotationController extends JPanel implements PropertyChangeListener {

	private final String className_ = "RotationController";

	/** The model being used to get/set values */
	protected RotationModel _model;

	/** Adjusts the angle in degrees and sets it on the model. */
	protected JSlider _slider;

	/** Enter angle in radians. */
	protected JTextField _radiansField;

	/** Enter angle in degrees. */
	protected JTextField _degreesField;

	/** Resets angle size to 0 */
	protected JButton _resetButton;

	protected JRadioButton _resetRadio;

	protected JRadioButton _rotateLeftRadio;

	protected JRadioButton _rotateRightRadio;

	protected JRadioButton _flipRadio;

	/** Value of 90 degrees in float */
	protected float rotate90 = 90.0f;

	protected ButtonGroup _radiGroup;

	/**
	 * Creates the controller with a new rotation model.
	 */
	public RotationController() {
		_model = new RotationModel();
		_model.addPropertyChangeListener(this);
		buildGui();
		// This must follow buildGui because it writes to the fields and buttons that buildGui
		// creates.
		updateFields();
	}

	/**
	 * Creates the controller with a given rotation model.
	 */
	public RotationController(RotationModel model) {
		// A null model fails here with a NullPointerException, whereas setModel rejects null
		// explicitly.
		_model = model;
		_model.addPropertyChangeListener(this);
		buildGui();
		updateFields();
	}

	protected void buildGui() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		JPanel panel1 = null;
		JPanel panel2 = null;
		JLabel tmpLabel = null;
		Font oldFont = null;
		Font newFont = null;

		panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Angle"));

		panel2 = new JPanel();
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
		panel2.setToolTipText("Read / Enter angle as radians.");
		tmpLabel = new JLabel("Radians : ");
		oldFont = tmpLabel.getFont();
		newFont = new Font(Font.MONOSPACED, Font.BOLD, (oldFont.getSize() + 1));
		tmpLabel.setFont(newFont);
		panel2.add(Box.createHorizontalStrut(5));
		panel2.add(tmpLabel);
		panel2.add(Box.createHorizontalStrut(20));

		_radiansField = new JTextField(8);
		_radiansField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				float newValue = 0;
				String entry = _radiansField.getText();

				// An empty entry restores the model's value instead of leaving the field blank.
				if ((entry == null) || (entry.equals(""))) {
					// reset to default
					_radiansField.setText("" + _model.getRadians());
					return;
				}

				// parse and fail if necessary
				try {
					newValue = Float.parseFloat(entry);
				} catch (NumberFormatException nfEx) {
					JOptionPane.showMessageDialog(RotationController.this, "Radians entry must be a real number.\n"
							+ "Cannot parse: " + entry, "Parse/Format Error", JOptionPane.ERROR_MESSAGE);
					// reset to default
					_radiansField.setText("" + _model.getRadians());
					return;
				}

				// The true flag treats the value as radians, matching the equalWithinDelta call
				// and setRadians below.
				newValue = RotationModel.enforceAngleRange(newValue, true);

				// Re-entering the value already shown sets nothing, so no change event is fired.
				if (!_model.equalWithinDelta(newValue, true)) {
					// the value is different from the model, so reset the
					// model's angle
					_model.setRadians(newValue);
				}
			}
		});
		panel2.add(_radiansField);
		panel2.add(Box.createHorizontalStrut(5));
		panel1.add(panel2);
		panel1.add(Box.createVerticalStrut(3));

		panel2 = new JPanel();
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
		panel2.setToolTipText("Read / Enter angle as degrees.");
		tmpLabel = new JLabel("Degrees : ");
		// The degrees label reuses the bold monospaced font built for the radians label, so the
		// two labels match.
		tmpLabel.setFont(newFont);
		panel2.add(Box.createHorizontalStrut(5));
		panel2.add(tmpLabel);
		panel2.add(Box.createHorizontalStrut(20));

		_degreesField = new JTextField(8);
		_degreesField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				float newValue = 0;
				String entry = _degreesField.getText();

				if ((entry == null) || (entry.equals(""))) {
					// reset to default
					_degreesField.setText("" + _model.getDegrees());
					return;
				}

				// parse and fail if necessary
				try {
					newValue = Float.parseFloat(entry);
				} catch (NumberFormatException nfEx) {
					JOptionPane.showMessageDialog(RotationController.this, "Degrees entry must be a real number.\n"
							+ "Cannot parse: " + entry, "Parse/Format Error", JOptionPane.ERROR_MESSAGE);
					// reset to default
					_degreesField.setText("" + _model.getDegrees());
					return;
				}

				// The false flag treats the value as degrees, matching equalWithinDelta and
				// setDegrees.
				newValue = RotationModel.enforceAngleRange(newValue, false);

				if (!_model.equalWithinDelta(newValue, false)) {
					// the value is different from the model, so reset the
					// model's angle
					_model.setDegrees(newValue);
				}
			}
		});
		panel2.add(_degreesField);
		panel2.add(Box.createHorizontalStrut(5));
		panel1.add(panel2);
		panel1.add(Box.createVerticalStrut(3));

		mainPanel.add(panel1);

		// radio radios
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new GridLayout(1, 4));

		_resetRadio = new JRadioButton("0");
		_rotateRightRadio = new JRadioButton("90");
		_flipRadio = new JRadioButton("180");
		_rotateLeftRadio = new JRadioButton("-90");
		_radiGroup = new ButtonGroup();
		_radiGroup.add(_rotateLeftRadio);
		_radiGroup.add(_resetRadio);
		_radiGroup.add(_rotateRightRadio);
		_radiGroup.add(_flipRadio);

		RadioListener radioListener = new RadioListener();

		_resetRadio.setActionCommand("resetcmd");
		_rotateRightRadio.setActionCommand("rotrightcmd");
		_flipRadio.setActionCommand("flipcmd");
		_rotateLeftRadio.setActionCommand("rotleftcmd");

		_resetRadio.addActionListener(radioListener);
		_rotateRightRadio.addActionListener(radioListener);
		_flipRadio.addActionListener(radioListener);
		_rotateLeftRadio.addActionListener(radioListener);

		radioPanel.add(_rotateLeftRadio);
		radioPanel.add(_resetRadio);
		radioPanel.add(_rotateRightRadio);
		radioPanel.add(_flipRadio);

		mainPanel.add(radioPanel);

		// create the slider
		panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());
		panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Slider"));
		panel1.setToolTipText("Adjust degrees using slider bar");

		// Values outside -180..180 are clamped by the slider model when set.
		_slider = new JSlider(JSlider.HORIZONTAL, -180, 180, 0);

		_slider.setMinorTickSpacing(15);
		_slider.setMajorTickSpacing(90);
		_slider.setPaintTicks(true);
		_slider.setPaintLabels(true);
		_slider.setToolTipText("Adjust degrees using slider bar");
		_slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Only the final position of a drag is applied to the model, not every step along
				// the way.
				if (!_slider.getValueIsAdjusting()) {
					float angle = _slider.getValue();
					float oldDg = _model.getDegrees();

					// Writing back only when the model differs by more than half a degree stops
					// the rounded slider value from overwriting a fractional angle. For example, a
					// model at 45.3 shows 45 on the slider, and the 0.3 gap leaves 45.3 unchanged.
					if (!_model.equalWithinDelta(angle, false) && (Math.abs(oldDg - angle) > .5f)) {
						_model.setDegrees(angle);
					}
				}
			}
		});

		panel1.add(_slider, BorderLayout.CENTER);

		mainPanel.add(panel1);

		// create the reset button
		panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());

		_resetButton = new JButton("Reset");
		_resetButton.setToolTipText("Resets degrees to initial value (0)");
		_resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				reset();
			}
		});

		panel1.add(_resetButton, BorderLayout.CENTER);
		mainPanel.add(Box.createVerticalStrut(3));
		mainPanel.add(panel1);

		this.add(mainPanel);

		return;
	}

	/**
	 * Use this to set a new model. Throws an IllegalArgumentException if an
	 * attempt is made to set the model to null.
	 */
	public void setModel(RotationModel model) {
		if (model == null) {
			throw new IllegalArgumentException("RotationController::setModel(): Cannot set model to null.");
		}

		// Detach from the old model first so it no longer updates this view.
		_model.removePropertyChangeListener(this);
		_model = model;
		_model.addPropertyChangeListener(this);
		updateFields();
	}

	/** Get the current model in use. */
	public RotationModel getModel() {
		return _model;
	}

	/**
	 * Resets model angle value to default by calling the model's reset().
	 */
	public void reset() {
		_model.reset();
		return;
	}

	/*
	 * Listener Methods
	 */

	public void propertyChange(PropertyChangeEvent pce) {
		String propName = pce.getPropertyName();

		if (propName.equalsIgnoreCase("rotation_angle")) {
			// The new value is expected to be a Float. Any other type throws ClassCastException
			// here.
			float newAngle = ((Float) pce.getNewValue()).floatValue();
			String newValue = new StringBuilder(String.valueOf(newAngle)).toString();
			String curValue = _radiansField.getText();

			// Only the radians text is compared. If it already matches the new angle, the degrees
			// field and the slider are not refreshed.
			if ((curValue != null) && (!curValue.equals("")) && (curValue.equals(newValue))) {
				// nothing to change, so ignore
				return;
			} else
			// the value is different than the current, so show it
			{
				updateFields();

				return;
			}
		}
	}

	/** Synchronize the GUI fields with the model. */
	protected void updateFields() {
		float radVal = _model.getRadians();
		float degVal = _model.getDegrees();
		// add constant for rounding
		int sliderVal = (int) (degVal + .5f);
		// truncation moves negative values up, so step back down
		if (sliderVal > degVal + .5f) {
			sliderVal = sliderVal - 1;
		}

		_radiansField.setText("" + radVal);
		_degreesField.setText("" + degVal);
		_slider.setValue(sliderVal);

		// A grouped radio cannot be turned off with setSelected(false), so the group is cleared
		// first. Without this, an angle such as 45 would keep the last preset shown as selected.
		_radiGroup.clearSelection();
		_resetRadio.setSelected(degVal == 0);
		// These are exact float compares, so 90.0001 selects none of the presets.
		_rotateLeftRadio.setSelected(degVal == (-1 * rotate90));
		_rotateRightRadio.setSelected(degVal == (rotate90));
		_flipRadio.setSelected(degVal == (2 * rotate90));

		return;
	}

	/*
	 * Additional Component Classes
	 */
	/**
	 * Simple action listener designed to wait for button clicks and preform
	 * the appropriate action.
	 */
	class RadioListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			String cmd = ae.getActionCommand();

			if (cmd.equals(_resetRadio.getActionCommand())) {
				// The model is changed only when the clicked radio ends up selected.
				if (_resetRadio.isSelected()) {
					_model.setDegrees(0);
				}
			} else if (cmd.equals(_rotateLeftRadio.getActionCommand())) {
				if (_rotateLeftRadio.isSelected()) {
					_model.setDegrees(-1 * rotate90);
				}
			} else if (cmd.equals(_rotateRightRadio.getActionCommand())) {
				if (_rotateRightRadio.isSelected()) {
					_model.setDegrees(rotate90);
				}
			} else if (cmd.equals(_flipRadio.getActionCommand())) {
				if (_flipRadio.isSelected()) {
					_model.setDegrees(2 * rotate90);
				}
			}
		}
	}

	/**
	 * test
	 */
	static public void main(String[] argv) {
		JFrame frame = new JFrame("Unit Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel panel = new RotationController();
		frame.getContentPane().add(panel);
		frame.pack();
		frame.show();
	}
}
