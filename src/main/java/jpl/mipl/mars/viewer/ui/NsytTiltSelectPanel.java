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

/**
 * Lets the user pick the band of an NSYT tilt product to view:
 * the goodness (state) band, the minimum or the maximum tilt.
 */
public class NsytTiltSelectPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;

	
	protected static final String COMMAND_GOODNESS = "Goodness";
	protected static final String COMMAND_MIN = "Minimum";
	protected static final String COMMAND_MAX = "Maximum";

	protected InstrumentPlacementBandSelectModel model;

	protected JRadioButton goodnessButton;
	protected JRadioButton minButton;
	protected JRadioButton maxButton;

	/** The button group for the radio buttons */
	protected ButtonGroup buttonGroup;

	protected TiltPropListener propListener;
	protected TiltListener buttonListener;

	public NsytTiltSelectPanel(InstrumentPlacementBandSelectModel model) {
		this.model = model;
		initialize();
	}

	protected void initialize() {
		buildUI();
		performLayout();

		propListener = new TiltPropListener();
		model.addPropertyChangeListener(propListener);
	}


	protected void buildUI() {

		goodnessButton = new JRadioButton(COMMAND_GOODNESS);
		minButton = new JRadioButton(COMMAND_MIN);
		maxButton = new JRadioButton(COMMAND_MAX);

		goodnessButton.setActionCommand(COMMAND_GOODNESS);
		minButton.setActionCommand(COMMAND_MIN);
		maxButton.setActionCommand(COMMAND_MAX);

		goodnessButton.setToolTipText("Indicates goodness values for solutions");
		minButton.setToolTipText("Minimum tilt, in degrees");
		maxButton.setToolTipText("Maximum tilt, in degrees");

		buttonGroup = new ButtonGroup();
		buttonGroup.add(goodnessButton);
		buttonGroup.add(minButton);
		buttonGroup.add(maxButton);

		// Band indices: 0 = goodness, 1 = minimum, 2 = maximum
		int band = model.getSelectedBand();
		if (band == 0) {
			goodnessButton.setSelected(true);
		} else if (band == 1) {
			minButton.setSelected(true);
		} else if (band == 2) {
			maxButton.setSelected(true);
		}

		buttonListener = new TiltListener();
		
		goodnessButton.addActionListener(buttonListener);
		minButton.addActionListener(buttonListener);
		maxButton.addActionListener(buttonListener);
	}


	protected void performLayout() {
		JLabel label = new JLabel("Select tilt product band:");

		JPanel buttonPanel = new JPanel();

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(goodnessButton);

		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(minButton);

		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(maxButton);

		buttonPanel.add(Box.createVerticalStrut(5));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createHorizontalStrut(10));
		add(label);
		add(Box.createHorizontalStrut(10));
		add(buttonPanel);
		add(Box.createHorizontalStrut(10));
	}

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
			if (!minButton.isSelected()) {
				minButton.setSelected(true);
			}
		} else if (band == 2) {
			if (!maxButton.isSelected()) {
				maxButton.setSelected(true);
			}
		}
	}

	protected void _setBandCount(int bandCount) {
		goodnessButton.setEnabled(bandCount > 0);
		minButton.setEnabled(bandCount > 1);
		maxButton.setEnabled(bandCount > 2);
	}

	class TiltPropListener implements PropertyChangeListener {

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

	class TiltListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			String cmd = ae.getActionCommand();
			if (cmd != null) {
				if (cmd.equals(COMMAND_GOODNESS)) {
					model.setSelectedBand(0);
				} else if (cmd.equals(COMMAND_MIN)) {
					model.setSelectedBand(1);
				} else if (cmd.equals(COMMAND_MAX)) {
					model.setSelectedBand(2);
				}
			}
		}
	}

}
