/*
 * Shows a titled column of radio buttons, one per band name in the InstrumentBandSelectModel, and
 * keeps them in step with the model both ways. A click turns the button's action command back into
 * its band index and sets it on the model. A change of the model's selected band selects the
 * matching button, and any other model property change rebuilds every button before selecting the
 * model's band again.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Lets the user pick the band of an instrument goodness product to view:
 * one radio button per band name of the InstrumentBandSelectModel, with the
 * band description as its tooltip.
 */
public class InstrumentBandSelectPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected InstrumentBandSelectModel model;
	protected List<JRadioButton> bandButtons;
	protected ButtonGroup buttonGroup;
	protected JPanel buttonPanel;
	protected BandListener buttonListener;

	public InstrumentBandSelectPanel(InstrumentBandSelectModel model) {
		this.model = model;
		buttonListener = new BandListener();
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new JLabel("Select product band:"));
		add(buttonPanel);
		add(Box.createVerticalStrut(5));
		// The buttons are built once here, because the listener added below reacts only to later
		// changes.
		_setBands();
		model.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				String propName = pce.getPropertyName();
				if (propName.equals(InstrumentBandSelectModel.PROPERTY_SELECTED_BAND)) {
					_setBand(((Integer) pce.getNewValue()).intValue());
				} else {
					_setBands();
				}
			}
		});
	}

	/** Rebuilds the buttons from the model's band names and descriptions. **/
	protected void _setBands() {
		String[] names = model.getBandNames();
		String[] descrs = model.getBandDescriptions();
		bandButtons = new Vector<JRadioButton>();
		// A new list and group replace the old ones, so buttons from the previous band names no
		// longer take part in the exclusive selection.
		buttonGroup = new ButtonGroup();
		buttonPanel.removeAll();
		for (int i = 0; i < names.length; i++) {
			JRadioButton button = new JRadioButton(names[i]);
			// The action command holds the band index as text, and BandListener parses it back, so
			// button i stands for band i.
			button.setActionCommand(Integer.toString(i));
			if (descrs != null && i < descrs.length)
				button.setToolTipText(descrs[i]);
			button.addActionListener(buttonListener);
			buttonGroup.add(button);
			bandButtons.add(button);
			buttonPanel.add(button);
		}
		_setBand(model.getSelectedBand());
		buttonPanel.revalidate();
	}

	protected void _setBand(int band) {
		// An index out of range changes nothing, for example 0 when there are no names; a button
		// that is already selected is not set again.
		if (band >= 0 && band < bandButtons.size() && !bandButtons.get(band).isSelected())
			bandButtons.get(band).setSelected(true);
	}

	class BandListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			model.setSelectedBand(Integer.parseInt(ae.getActionCommand()));
		}
	}
}
