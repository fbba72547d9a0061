package jpl.mipl.mars.viewer.ui;

import javax.swing.JLabel;

/**
 * Lets the user pick the band of an NSYT tilt product to view: the goodness
 * (state) band, the minimum or the maximum tilt. The bands are laid out as
 * those of a roughness product, whose bands 1 and 2 are here the minimum and
 * the maximum tilt.
 */
public class NsytTiltSelectPanel extends NsytRoughnessSelectPanel {

	private static final long serialVersionUID = 1L;

	public NsytTiltSelectPanel(InstrumentPlacementBandSelectModel model) {
		super(model);
	}

	@Override
	protected void buildUI() {
		super.buildUI();
		bodyButton.setText("Minimum");
		bodyButton.setToolTipText("Minimum tilt, in degrees");
		feetButton.setText("Maximum");
		feetButton.setToolTipText("Maximum tilt, in degrees");
	}

	@Override
	protected void performLayout() {
		super.performLayout();
		// the title label follows the leading strut
		((JLabel) getComponent(1)).setText("Select tilt product band:");
	}
}
