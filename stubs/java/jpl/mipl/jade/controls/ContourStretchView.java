/*
 * Stand-in for JPL's JADE display library
 * (jpl.mipl.jade.controls.ContourStretchView): written from this project's
 * callers.
 */
package jpl.mipl.jade.controls;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Controls of a {@link ContourStretchModel}: a field per per-band setting
 * (values separated by commas, one per band; Enter or leaving the field sets
 * it) and a spinner per DN. The controls follow the model when it changes
 * elsewhere (e.g. a reset).
 */
public class ContourStretchView extends JPanel implements PropertyChangeListener {

	protected ContourStretchModel _model;
	protected JTextField _width, _interval, _offset, _factor, _invalidValue;
	protected JSpinner _backgroundDn, _axisDn, _majorDn, _minorDn, _invalidDn;
	protected boolean _updating;

	public ContourStretchView(ContourStretchModel model) {
		_model = model;
		setLayout(new GridLayout(10, 2, 4, 2));
		_interval = field("Contour interval:");
		_width = field("Contour width:");
		_offset = field("Contour offset:");
		_factor = field("Major contour factor:");
		_invalidValue = field("Invalid value:");
		_backgroundDn = spinner("Background DN:");
		_axisDn = spinner("Axis DN:");
		_majorDn = spinner("Major contour DN:");
		_minorDn = spinner("Minor contour DN:");
		_invalidDn = spinner("Invalid DN:");
		refresh();
		_model.addPropertyChangeListener(this);
	}

	protected JTextField field(String label) {
		final JTextField field = new JTextField(12);
		ActionListener apply = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				apply(field);
			}
		};
		field.addActionListener(apply);
		field.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				apply(field);
			}
		});
		add(new JLabel(label));
		add(field);
		return field;
	}

	protected JSpinner spinner(String label) {
		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				apply(spinner);
			}
		});
		add(new JLabel(label));
		add(spinner);
		return spinner;
	}

	/** Sets the model from a control (a field that doesn't parse is shown again from the model). */
	protected void apply(Object control) {
		if (_updating)
			return;
		try {
			if (control instanceof JTextField) {
				double[] d = parse(((JTextField) control).getText());
				if (control == _width && !Arrays.equals(d, _model.getContourWidth()))
					_model.setContourWidth(d);
				else if (control == _interval && !Arrays.equals(d, _model.getContourInterval()))
					_model.setContourInterval(d);
				else if (control == _offset && !Arrays.equals(d, _model.getContourOffset()))
					_model.setContourOffset(d);
				else if (control == _invalidValue && !Arrays.equals(d, _model.getInvalidValue()))
					_model.setInvalidValue(d);
				else if (control == _factor) {
					int[] f = new int[d.length];
					for (int i = 0; i < d.length; i++)
						f[i] = (int) Math.round(d[i]);
					if (!Arrays.equals(f, _model.getMajorContourFactor()))
						_model.setMajorContourFactor(f);
				}
			} else if (control instanceof JSpinner) {
				int dn = ((Number) ((JSpinner) control).getValue()).intValue();
				if (control == _backgroundDn && dn != _model.getBackgroundDn())
					_model.setBackgroundDn(dn);
				else if (control == _axisDn && dn != _model.getAxisDn())
					_model.setAxisDn(dn);
				else if (control == _majorDn && dn != _model.getMajorContourDn())
					_model.setMajorContourDn(dn);
				else if (control == _minorDn && dn != _model.getMinorContourDn())
					_model.setMinorContourDn(dn);
				else if (control == _invalidDn && dn != _model.getInvalidDn())
					_model.setInvalidDn(dn);
			}
		} catch (NumberFormatException ex) {
			refresh();
		}
	}

	/** Parses "a, b, c" into numbers (at least one). */
	protected static double[] parse(String text) {
		String[] parts = text.trim().split("[,\\s]+");
		double[] values = new double[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Double.parseDouble(parts[i]);
		return values;
	}

	protected static String format(double[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(", ");
			double v = values[i];
			sb.append(v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
		}
		return sb.toString();
	}

	/** Shows the model's settings. */
	protected void refresh() {
		_updating = true;
		try {
			_width.setText(format(_model.getContourWidth()));
			_interval.setText(format(_model.getContourInterval()));
			_offset.setText(format(_model.getContourOffset()));
			_invalidValue.setText(format(_model.getInvalidValue()));
			int[] f = _model.getMajorContourFactor();
			double[] d = new double[f.length];
			for (int i = 0; i < f.length; i++)
				d[i] = f[i];
			_factor.setText(format(d));
			_backgroundDn.setValue(clamp(_model.getBackgroundDn()));
			_axisDn.setValue(clamp(_model.getAxisDn()));
			_majorDn.setValue(clamp(_model.getMajorContourDn()));
			_minorDn.setValue(clamp(_model.getMinorContourDn()));
			_invalidDn.setValue(clamp(_model.getInvalidDn()));
		} finally {
			_updating = false;
		}
	}

	protected static int clamp(int dn) {
		return Math.max(0, Math.min(255, dn));
	}

	public void propertyChange(PropertyChangeEvent pce) {
		refresh();
	}
}
