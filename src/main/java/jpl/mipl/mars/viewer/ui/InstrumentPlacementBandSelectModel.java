package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * Holds which band of an instrument placement product (arm roughness, NSYT
 * roughness or tilt) is shown: band 0 is the state/goodness band, the others
 * are value bands.  Fires "instrument_selected_band" and "instrument_band_count".
 */
public class InstrumentPlacementBandSelectModel
	extends PropertyManagerImpl
{
	public static final String PROPERTY_SELECTED_BAND = "instrument_selected_band";
	public static final String PROPERTY_BAND_COUNT = "instrument_band_count";

	public InstrumentPlacementBandSelectModel() {
		super();
		setBandCount(0);
		setSelectedBand(getDefaultBand());
	}

	public void setBandCount(int bandCount) {
		setProperty(PROPERTY_BAND_COUNT, bandCount);
	}

	public int getBandCount() {
		return getIntProperty(PROPERTY_BAND_COUNT);
	}

	public void setSelectedBand(int band) {
		setProperty(PROPERTY_SELECTED_BAND, band);
	}

	public int getSelectedBand() {
		return getIntProperty(PROPERTY_SELECTED_BAND);
	}

	/** The state band is shown by default. **/
	public int getDefaultBand() {
		return 0;
	}

	/** Selects the default band again. **/
	public void reset() {
		setSelectedBand(getDefaultBand());
	}
}
