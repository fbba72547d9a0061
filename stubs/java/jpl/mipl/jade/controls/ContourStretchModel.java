/*
 * Stand-in for JPL's JADE display library
 * (jpl.mipl.jade.controls.ContourStretchModel): written from this project's
 * callers.
 */
package jpl.mipl.jade.controls;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Settings of a contour stretch ("ContourStretch" operation): contour lines
 * every contourInterval from contourOffset, contourWidth wide, every
 * majorContourFactor-th one a major contour; pixels equal to invalidValue are
 * invalid. The arrays hold a value per band. The DNs are those painted for the
 * background, the axis (the contour at the offset), major and minor contours,
 * and invalid pixels. Each change is told to listeners as a property of the
 * same name as the operation's parameter ("contourWidth", ..., "invalidDn").
 */
public class ContourStretchModel {

	public static final String CONTOUR_WIDTH = "contourWidth";
	public static final String CONTOUR_INTERVAL = "contourInterval";
	public static final String CONTOUR_OFFSET = "contourOffset";
	public static final String MAJOR_CONTOUR_FACTOR = "majorContourFactor";
	public static final String INVALID_VALUE = "invalidValue";
	public static final String BACKGROUND_DN = "backgroundDn";
	public static final String AXIS_DN = "axisDn";
	public static final String MAJOR_CONTOUR_DN = "majorContourDn";
	public static final String MINOR_CONTOUR_DN = "minorContourDn";
	public static final String INVALID_DN = "invalidDn";

	protected double[] _contourWidth, _contourInterval, _contourOffset, _invalidValue;
	protected int[] _majorContourFactor;
	protected int _backgroundDn, _axisDn, _majorContourDn, _minorContourDn, _invalidDn;
	protected PropertyChangeSupport _support = new PropertyChangeSupport(this);

	/** Starts with the operation's defaults. */
	public ContourStretchModel() {
		reset();
	}

	/** Back to the defaults: width 1, interval 10, offset 0, factor 5, invalid value 0, DNs 0/255/255/128/0. */
	public void reset() {
		setContourWidth(new double[] { 1 });
		setContourInterval(new double[] { 10 });
		setContourOffset(new double[] { 0 });
		setMajorContourFactor(new int[] { 5 });
		setInvalidValue(new double[] { 0 });
		setBackgroundDn(0);
		setAxisDn(255);
		setMajorContourDn(255);
		setMinorContourDn(128);
		setInvalidDn(0);
	}

	public double[] getContourWidth() { return _contourWidth.clone(); }
	public double[] getContourInterval() { return _contourInterval.clone(); }
	public double[] getContourOffset() { return _contourOffset.clone(); }
	public int[] getMajorContourFactor() { return _majorContourFactor.clone(); }
	public double[] getInvalidValue() { return _invalidValue.clone(); }
	public int getBackgroundDn() { return _backgroundDn; }
	public int getAxisDn() { return _axisDn; }
	public int getMajorContourDn() { return _majorContourDn; }
	public int getMinorContourDn() { return _minorContourDn; }
	public int getInvalidDn() { return _invalidDn; }

	public void setContourWidth(double[] v) {
		Object old = _contourWidth;
		_contourWidth = v.clone();
		_support.firePropertyChange(CONTOUR_WIDTH, old, v.clone());
	}

	public void setContourInterval(double[] v) {
		Object old = _contourInterval;
		_contourInterval = v.clone();
		_support.firePropertyChange(CONTOUR_INTERVAL, old, v.clone());
	}

	public void setContourOffset(double[] v) {
		Object old = _contourOffset;
		_contourOffset = v.clone();
		_support.firePropertyChange(CONTOUR_OFFSET, old, v.clone());
	}

	public void setMajorContourFactor(int[] v) {
		Object old = _majorContourFactor;
		_majorContourFactor = v.clone();
		_support.firePropertyChange(MAJOR_CONTOUR_FACTOR, old, v.clone());
	}

	public void setInvalidValue(double[] v) {
		Object old = _invalidValue;
		_invalidValue = v.clone();
		_support.firePropertyChange(INVALID_VALUE, old, v.clone());
	}

	public void setBackgroundDn(int dn) {
		int old = _backgroundDn;
		_backgroundDn = dn;
		_support.firePropertyChange(BACKGROUND_DN, old, dn);
	}

	public void setAxisDn(int dn) {
		int old = _axisDn;
		_axisDn = dn;
		_support.firePropertyChange(AXIS_DN, old, dn);
	}

	public void setMajorContourDn(int dn) {
		int old = _majorContourDn;
		_majorContourDn = dn;
		_support.firePropertyChange(MAJOR_CONTOUR_DN, old, dn);
	}

	public void setMinorContourDn(int dn) {
		int old = _minorContourDn;
		_minorContourDn = dn;
		_support.firePropertyChange(MINOR_CONTOUR_DN, old, dn);
	}

	public void setInvalidDn(int dn) {
		int old = _invalidDn;
		_invalidDn = dn;
		_support.firePropertyChange(INVALID_DN, old, dn);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		_support.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		_support.removePropertyChangeListener(l);
	}
}
