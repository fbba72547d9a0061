/*
 * Stand-in for JPL's JADE display library
 * (jpl.mipl.jade.controls.TriBandSelectModel): written from this project's
 * callers.
 */
package jpl.mipl.jade.controls;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The three bands shown as red, green and blue. A band is a 0-based band
 * index, or -1 for none (a constant image). Changes are told to listeners as
 * the properties "redBand", "greenBand" and "blueBand" (Integer values).
 * The bands start as 0, 1, 2.
 */
public class TriBandSelectModel {

	public static final String[] PROPERTY_NAMES = { "redBand", "greenBand", "blueBand" };

	protected int[] _bands = { 0, 1, 2 };
	protected PropertyChangeSupport _support = new PropertyChangeSupport(this);

	public TriBandSelectModel() {
	}

	/**
	 * Sets the band of a color.
	 *
	 * @param index 0 red, 1 green, 2 blue
	 * @param band band index, or -1 for none
	 */
	public void setBand(int index, int band) {
		int old = _bands[index];
		_bands[index] = band;
		_support.firePropertyChange(PROPERTY_NAMES[index], Integer.valueOf(old), Integer.valueOf(band));
	}

	/** Band of a color (0 red, 1 green, 2 blue), or -1 for none. */
	public int getBand(int index) {
		return _bands[index];
	}

	/** Back to bands 0, 1, 2. */
	public void reset() {
		for (int i = 0; i < 3; i++)
			setBand(i, i);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		_support.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		_support.removePropertyChangeListener(l);
	}
}
