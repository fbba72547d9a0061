/*
 * Stand-in for JPL's JADE display library
 * (jpl.mipl.jade.controls.TriBandSelectView): written from this project's
 * callers.
 */
package jpl.mipl.jade.controls;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Three lists (red, green, blue) to pick a band for each color of a
 * {@link TriBandSelectModel}; the first entry, "None", selects no band (-1).
 * The lists follow the model when it changes elsewhere.
 */
public class TriBandSelectView extends JPanel implements PropertyChangeListener {

	protected static final String[] LABELS = { "Red", "Green", "Blue" };
	protected static final String NONE = "None";

	protected TriBandSelectModel _model;
	protected JComboBox<String>[] _boxes;

	@SuppressWarnings("unchecked")
	public TriBandSelectView(TriBandSelectModel model, List<String> bandNames) {
		_model = model;
		Vector<String> items = new Vector<String>();
		items.add(NONE);
		items.addAll(bandNames);
		setLayout(new GridLayout(3, 2, 4, 4));
		_boxes = new JComboBox[3];
		for (int i = 0; i < 3; i++) {
			final int index = i;
			_boxes[i] = new JComboBox<String>(new Vector<String>(items));
			_boxes[i].setSelectedIndex(Math.min(items.size() - 1, _model.getBand(i) + 1));
			_boxes[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					int band = _boxes[index].getSelectedIndex() - 1;
					if (band != _model.getBand(index))
						_model.setBand(index, band);
				}
			});
			add(new JLabel(LABELS[i] + ":"));
			add(_boxes[i]);
		}
		_model.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent pce) {
		for (int i = 0; i < 3; i++) {
			int selected = _model.getBand(i) + 1;
			if (selected < _boxes[i].getItemCount() && _boxes[i].getSelectedIndex() != selected)
				_boxes[i].setSelectedIndex(selected);
		}
	}
}
