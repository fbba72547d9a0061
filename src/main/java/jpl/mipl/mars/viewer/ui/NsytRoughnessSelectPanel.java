/*
 * Offers three radio buttons that choose a band index in an InstrumentPlacementBandSelectModel:
 * goodness, body or feet. A click goes through RoughListener to model.setSelectedBand. Model
 * events come back through ArmPropListner, which updates the selected button and which buttons are
 * enabled. The ButtonGroup allows at most one button to be selected at a time.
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

public class NsytRoughnessSelectPanel extends JPanel {
	
	private static final long serialVersionUID = -6170578822092487049L;

	
	/**
	 * Each string is used both as a button label and as the action command that RoughListener
	 * matches.
	 */
	protected static final String COMMAND_GOODNESS = "Goodness";
	protected static final String COMMAND_BODY = "Body";
	protected static final String COMMAND_FEET = "Feet";

	protected InstrumentPlacementBandSelectModel model;

	protected JRadioButton goodnessButton;
	protected JRadioButton bodyButton;
	protected JRadioButton feetButton;

	/** The button group for the radio buttons */
	protected ButtonGroup buttonGroup;

	protected ArmPropListner propListener;
	protected RoughListener buttonListener;

	public NsytRoughnessSelectPanel(InstrumentPlacementBandSelectModel model) {
		this.model = model;
		initialize();
	}

	protected void initialize() {
		buildUI();
		performLayout();

		propListener = new ArmPropListner();
		model.addPropertyChangeListener(propListener);
	}


	protected void buildUI() {

		goodnessButton = new JRadioButton(COMMAND_GOODNESS);
		bodyButton = new JRadioButton(COMMAND_BODY);
		feetButton = new JRadioButton(COMMAND_FEET);

		goodnessButton.setActionCommand(COMMAND_GOODNESS);
		bodyButton.setActionCommand(COMMAND_BODY);
		feetButton.setActionCommand(COMMAND_FEET);

		goodnessButton.setToolTipText("Indicates goodness values for solutions");
		bodyButton.setToolTipText("Area under instrument body");
		feetButton.setToolTipText("Area under instrument body and feet area");

		buttonGroup = new ButtonGroup();
		buttonGroup.add(goodnessButton);
		buttonGroup.add(bodyButton);
		buttonGroup.add(feetButton);

		// Band indices: 0 = goodness, 1 = body, 2 = feet
		int band = model.getSelectedBand();
		// A starting band outside 0 to 2 leaves every button unselected. Buttons start enabled,
		// and only an instrument_band_count event changes that.
		if (band == 0) {
			goodnessButton.setSelected(true);
		} else if (band == 1) {
			bodyButton.setSelected(true);
		} else if (band == 2) {
			feetButton.setSelected(true);
		}

		buttonListener = new RoughListener();
		
		goodnessButton.addActionListener(buttonListener);
		bodyButton.addActionListener(buttonListener);
		feetButton.addActionListener(buttonListener);
	}


	protected void performLayout() {
		JLabel label = new JLabel("Select roughness product band:");

		JPanel buttonPanel = new JPanel();

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(goodnessButton);

		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(bodyButton);

		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(feetButton);

		buttonPanel.add(Box.createVerticalStrut(5));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createHorizontalStrut(10));
		add(label);
		add(Box.createHorizontalStrut(10));
		add(buttonPanel);
		add(Box.createHorizontalStrut(10));
	}

	/**
	 * Bands below -1 or at or above the model's band count become -1. That value matches no
	 * branch, so the current button stays selected. With a band count of 2, band 2 becomes -1 and
	 * nothing changes. Calling setSelected in code fires no ActionEvent, so this does not loop
	 * back into the model.
	 */
	protected void _setBand(int band) {
		// Out-of-range bands map to the undefined index (-1)
		if ((band < -1) 
				|| (band >= model.getBandCount())) {
			band = -1;
		}

		if (band == 0) {
			if (!goodnessButton.isSelected()) {
				goodnessButton.setSelected(true);
			}
		} else if (band == 1) {
			if (!bodyButton.isSelected()) {
				bodyButton.setSelected(true);
			}
		} else if (band == 2) {
			if (!feetButton.isSelected()) {
				feetButton.setSelected(true);
			}
		}
	}

	/**
	 * Enables each button whose index is below the count. A count of 2 enables goodness and body
	 * and disables feet, and a count of 0 disables all three.
	 */
	protected void _setBandCount(int bandCount) {
		goodnessButton.setEnabled(bandCount > 0);
		bodyButton.setEnabled(bandCount > 1);
		feetButton.setEnabled(bandCount > 2);
	}

	/**
	 * Reads new values as Integer and ignores other property names.
	 */
	class ArmPropListner implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			if (propName.equals("instrument_selected_band")) {
				int newBand = ((Integer) pce.getNewValue()).intValue();
				_setBand(newBand);
			} else if (propName.equals("instrument_band_count")) {
				int newCount = ((Integer) pce.getNewValue()).intValue();
				_setBandCount(newCount);
			}
		}
	}

	class RoughListener implements ActionListener {

		/**
		 * Maps the command to band 0, 1 or 2. If the model then reports that band back, _setBand
		 * finds the button already selected and does nothing.
		 */
		public void actionPerformed(ActionEvent ae) {
			String cmd = ae.getActionCommand();
			if (cmd != null) {
				if (cmd.equals(COMMAND_GOODNESS)) {
					model.setSelectedBand(0);
				} else if (cmd.equals(COMMAND_BODY)) {
					model.setSelectedBand(1);
				} else if (cmd.equals(COMMAND_FEET)) {
					model.setSelectedBand(2);
				}
			}
		}
	}

}
