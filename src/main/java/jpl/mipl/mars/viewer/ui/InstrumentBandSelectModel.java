package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * Holds the band names and descriptions of an instrument goodness product and
 * which of them is shown: band 0 is the combined state, band i the value
 * band i.  Fires "instrument_selected_band", "instrument_band_names" and
 * "instrument_band_descriptions".
 */
public class InstrumentBandSelectModel
	extends PropertyManagerImpl
{
	public static final String PROPERTY_SELECTED_BAND = "instrument_selected_band";
	public static final String PROPERTY_BAND_NAMES = "instrument_band_names";
	public static final String PROPERTY_BAND_DESCRIPTIONS = "instrument_band_descriptions";

	public InstrumentBandSelectModel() {
		super();
		setBandNames(null);
		setBandDescriptions(null);
		setSelectedBand(0);
	}

	public void setBandNames(String[] names) {
		setProperty(PROPERTY_BAND_NAMES, (names == null) ? new String[0] : names);
	}

	public String[] getBandNames() {
		return (String[]) getProperty(PROPERTY_BAND_NAMES);
	}

	public void setBandDescriptions(String[] descriptions) {
		setProperty(PROPERTY_BAND_DESCRIPTIONS, (descriptions == null) ? new String[0] : descriptions);
	}

	public String[] getBandDescriptions() {
		return (String[]) getProperty(PROPERTY_BAND_DESCRIPTIONS);
	}

	public void setSelectedBand(int band) {
		setProperty(PROPERTY_SELECTED_BAND, band);
	}

	public int getSelectedBand() {
		return getIntProperty(PROPERTY_SELECTED_BAND);
	}

	/** Selects the combined state band again. **/
	public void reset() {
		setSelectedBand(0);
	}
}
