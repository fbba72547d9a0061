/*
 * Shows the left, right and disparity image paths of the model's "content_triple" in read-only
 * fields, with a disabled checkbox showing whether the disparity is relative. init builds the
 * components and then registers on the PropertyManager. Each "content_triple" change re-reads the
 * property and passes its ImageTriple, or null, to updateValues. updateValues falls back to
 * placeholder text for any missing value.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class ImagePathPanel extends JPanel implements PropertyChangeListener {

	PropertyManager model;
	JTextField _leftField;
	JTextField _rightField;
	JTextField _dispField;
	JCheckBox _dispRelativeBox;
	/**
	 * Shown before the first triple arrives and afterwards for any null path.
	 */
	String defaultText = "(no image)";
	
	int defaultFieldSize = 5;

	public ImagePathPanel(PropertyManager model) {

		this.model = model;
		init();
	}
	
	public void init() {

		
		buildUi();

		// Registered after buildUi so the fields exist before any event can reach updateValues.
		model.addPropertyChangeListener( this );
	}


	protected void buildUi() {
		
		initComponents();
		
		// These are display-only; their contents change only through updateValues.
		_leftField.setEditable(false);
		_rightField.setEditable(false);
		_dispField.setEditable(false);
		_dispRelativeBox.setEnabled(false);
	}
	
	 /**
     * Initializes the components
     */
    protected void initComponents() {
    	
        java.awt.GridBagConstraints gridBagConstraints;

        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        _leftField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        _rightField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
        _dispField = new javax.swing.JTextField();
        _dispRelativeBox = new javax.swing.JCheckBox();


        setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("LEFT");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 2);
        add(jLabel1, gridBagConstraints);

        _leftField.setText(defaultText);
        gridBagConstraints = new java.awt.GridBagConstraints();
        // REMAINDER ends row 0 after the left field; the later rows place their cells with
        // explicit gridx and gridy.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(_leftField, gridBagConstraints);

        jLabel2.setText("RIGHT");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 2);
        add(jLabel2, gridBagConstraints);

        _rightField.setText(defaultText);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(_rightField, gridBagConstraints);

        jLabel3.setText("DISPARITY");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 2);
        add(jLabel3, gridBagConstraints);

        _dispField.setText(defaultText);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        // RELATIVE leaves the last cell of row 2 for the Relative checkbox at gridx 2. This
        // field's weightx of 1.0 is the only horizontal weight in the panel, so column 1 takes any
        // extra width.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(_dispField, gridBagConstraints);

        _dispRelativeBox.setText("Relative");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(_dispRelativeBox, gridBagConstraints);
    }
	
	/**
	 * Rewrites every field on each call so values from an earlier triple never linger, and a null
	 * triple gives all placeholders and an unchecked box. Example: left "a.img", right null,
	 * disparity null and virtual true show "a.img", "(no image)", "(virtual disparity product)".
	 */
	protected void updateValues(ImageTriple data) {
		
		String value;
		boolean isRelative = false;
		String defaultText = this.defaultText;
		String dPath = defaultText;
		String rPath = defaultText;
		String lPath = defaultText;
		if ( data != null ) {
			
			value = data.getLeftImage();
			if ( value != null ) {
				lPath = value;
			}

			value = data.getRightImage();
			if ( value != null ) {
				rPath = value;
			}

			value = data.getDisparityImage();
			if ( value != null ) {
				dPath = value;
			}
			else if ( data.isDisparityVirtual() ) {
				dPath = "(virtual disparity product)";
			}
			
			isRelative = data.isDisparityRelative();
		}
		
		_leftField.setText(lPath);
		_rightField.setText(rPath);
		_dispField.setText(dPath);

		_dispRelativeBox.setSelected(isRelative);
}
	
	public void propertyChange(PropertyChangeEvent pce) {
		
		String propName = pce.getPropertyName();

        // Check to see if we should update any of the image triple info
		if (propName.equalsIgnoreCase("content_triple") ) {
			// The triple is read back from the model rather than from the event's value, and a
			// null ContentTriple is handled as no data.
			ContentTriple contentTriple = (ContentTriple)model.getProperty("content_triple");
			ImageTriple imageData = null;
			if ( contentTriple != null ) {
				imageData = contentTriple.getImageTriple();
			}
			updateValues(imageData);
		}
	}
}
