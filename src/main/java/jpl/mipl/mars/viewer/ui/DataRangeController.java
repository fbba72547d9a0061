/*
 * Builds a titled panel with Min and Max text fields that edit a DataRangeModel and stay in sync
 * with it both ways. An edit is committed when Enter is pressed or the field loses focus: the text
 * is parsed as a double and passed to the model's setter. Unparsable text is replaced by the
 * model's current value. A listener on the model writes "dataRangeMin" and "dataRangeMax" changes
 * back into the fields.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DataRangeController extends JPanel
{
	protected DataRangeModel _model = null;
	protected JTextField _minField = null;
	protected JTextField _maxField = null;
	
	public DataRangeController(DataRangeModel model)
	{
		super();
		_model = model;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder( BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Data Range") );
		
		JPanel min_panel = new JPanel();
		min_panel.add(new JLabel("Min"));
		// The initial text is the model's current minimum converted by string concatenation; 10 is
		// the column width.
		_minField = new JTextField(""+_model.getDataRangeMin(), 10);
		_minField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Double.parseDouble trims surrounding whitespace and accepts exponents, so "
					// 1e3 " sets 1000.0, while "abc" throws and the field reverts to the model's
					// minimum.
					double value = Double.parseDouble(_minField.getText());
					_model.setDataRangeMin(value);
				} catch (NumberFormatException nfEx) {
					_minField.setText( _model.getDataRangeMin() + "");
				}
			}
		});
		// Committing on focus loss applies an edit when the user tabs away without pressing Enter;
		// after Enter, leaving the field commits the same value again.
		_minField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				try {
					double value = Double.parseDouble(_minField.getText());
					_model.setDataRangeMin(value);
				} catch (NumberFormatException nfEx) {
					_minField.setText( _model.getDataRangeMin() + "");
				}
			}
		});
		min_panel.add(_minField);
		
		JPanel max_panel = new JPanel();
		max_panel.add(new JLabel("Max"));
		// Same setup as the minimum field, against the model's maximum.
		_maxField = new JTextField(""+_model.getDataRangeMax(), 10);
		_maxField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					double value = Double.parseDouble(_maxField.getText());
					_model.setDataRangeMax(value);
				} catch (NumberFormatException nfEx) {
					_maxField.setText( _model.getDataRangeMax() + "");
				}
			}
		});
		_maxField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				try {
					double value = Double.parseDouble(_maxField.getText());
					_model.setDataRangeMax(value);
				} catch (NumberFormatException nfEx) {
					_maxField.setText( _model.getDataRangeMax() + "");
				}
			}
		});
		max_panel.add(_maxField);
		
		add(min_panel);
		add(max_panel);
		
		// The field is rewritten only when the text differs, so a user's own matching text is left
		// alone; if the event carries a Double, typing "5" is rewritten to "5.0".
		_model.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				// Only care about the two range fields:
				if ( pce.getPropertyName().equals("dataRangeMax") ) {
					// getNewValue is assumed non-null for these two properties.
					String value = pce.getNewValue().toString();
					if ( !value.equals( _maxField.getText()) )
						_maxField.setText(value);
				}
				else if ( pce.getPropertyName().equals("dataRangeMin") ) {
					String value = pce.getNewValue().toString();
					if ( !value.equals( _minField.getText()) )
						_minField.setText(value);
				}
			}
		});
	}
	
	public DataRangeModel getModel() { return _model; }

    /** Reset to the default values**/
    public void reset(){_model.reset();}
}
