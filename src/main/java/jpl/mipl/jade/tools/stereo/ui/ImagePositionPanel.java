/*
 * Shows the left, right and disparity positions from a StereoState as line and sample pairs in
 * read-only fields, laid out in three grid rows. init builds the components and then registers the
 * panel on the state. On each "stereo_image_coordinates" event, the panel fetches
 * getStereoImagePosition and rewrites all six fields through updateValues. main drives the panel
 * with random positions once a second for manual checking.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;

public class ImagePositionPanel extends JPanel implements PropertyChangeListener {

	/**
	 * Must be non-null, because init registers the panel on it.
	 */
	StereoState model;
	JTextField _leftSampleField;
	JTextField _leftLineField;
	JTextField _rightSampleField;
	JTextField _rightLineField;
	JTextField _dispSampleField;
	JTextField _dispLineField;
	/**
	 * Shown only until the first update, since updateValues writes empty strings for undefined
	 * positions instead.
	 */
	String defaultText = "N/A";
	/**
	 * Column count for every field, sizing each to about five characters.
	 */
	int defaultFieldSize = 5;

	public ImagePositionPanel(StereoState model) {

		this.model = model;
		init();
	}
	
	public void init() {

		
		buildUi();

		model.addPropertyChangeListener( this );
	}


	/**
	 * Row 0 gives no gridx or gridy, so each component is placed to the right of the previous one.
	 * Rows 1 and 2 set explicit cells that repeat the same five columns: side label, Line label,
	 * line field, Sample label, sample field.
	 */
	private void initComponents() {

        java.awt.GridBagConstraints gridBagConstraints;

        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        _leftLineField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
        _leftSampleField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel4 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel5 = new javax.swing.JLabel();
        _rightLineField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel6 = new javax.swing.JLabel();
        _rightSampleField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel7 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel8 = new javax.swing.JLabel();
        _dispLineField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel9 = new javax.swing.JLabel();
        _dispSampleField = new javax.swing.JTextField();

        setLayout(new java.awt.GridBagLayout());

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel1.setText("LEFT");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabel1, gridBagConstraints);

        jLabel2.setText("Line");
        gridBagConstraints = new java.awt.GridBagConstraints();
        // The left inset of 10 separates each pair from the previous column, and the right inset
        // of 5 keeps the label off its field.
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(jLabel2, gridBagConstraints);

        _leftLineField.setColumns(defaultFieldSize);
        _leftLineField.setText(defaultText);
        add(_leftLineField, new java.awt.GridBagConstraints());

        jLabel3.setText("Sample");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(jLabel3, gridBagConstraints);

        _leftSampleField.setColumns(defaultFieldSize);
        _leftSampleField.setText(defaultText);
        add(_leftSampleField, new java.awt.GridBagConstraints());

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel4.setText("RIGHT");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabel4, gridBagConstraints);

        jLabel5.setText("Line");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(jLabel5, gridBagConstraints);

        _rightLineField.setColumns(defaultFieldSize);
        _rightLineField.setText(defaultText);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        add(_rightLineField, gridBagConstraints);

        jLabel6.setText("Sample");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(jLabel6, gridBagConstraints);

        _rightSampleField.setColumns(defaultFieldSize);
        _rightSampleField.setText(defaultText);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        add(_rightSampleField, gridBagConstraints);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel7.setText("DISPARITY");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabel7, gridBagConstraints);

        jLabel8.setText("Line");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(jLabel8, gridBagConstraints);

        _dispLineField.setColumns(defaultFieldSize);
        _dispLineField.setText(defaultText);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        add(_dispLineField, gridBagConstraints);

        jLabel9.setText("Sample");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(jLabel9, gridBagConstraints);

        _dispSampleField.setColumns(defaultFieldSize);
        _dispSampleField.setText(defaultText);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        add(_dispSampleField, gridBagConstraints);
	}
	
	protected void buildUi() {
		
		initComponents();

		_leftLineField.setEditable(false);
		_leftSampleField.setEditable(false);

		_rightLineField.setEditable(false);
		_rightSampleField.setEditable(false);

		_dispLineField.setEditable(false);
		_dispSampleField.setEditable(false);
	}
	
	/**
	 * All six fields are rewritten on each call; a null positions object or an undefined side
	 * leaves empty strings, so stale values are cleared. X goes to Sample and Y to Line: a left
	 * point (120.0, 45.0) shows Line "45.0" and Sample "120.0".
	 */
	protected void updateValues(StereoDispPosition positions) {
		
		Point2D point;		
		String ds = "";
		String dl = "";
		String rs = "";
		String rl = "";
		String ls = "";
		String ll = "";
		
		if ( positions != null ) {
			if ( positions.isLeftPositionDefined() ) {
				point = positions.getLeftPosition();
				ls = point.getX() + "";
				ll = point.getY() + "";
			}
			
			if ( positions.isRightPositionDefined() ) {
				point = positions.getRightPosition();
				rs = point.getX() + "";
				rl = point.getY() + "";
			}
			
			// Each side is read only when its defined flag is true, so getter results for
			// undefined sides are never shown.
			if ( positions.isDispairtyPositionDefined() ) {
				point = positions.getDisparityPosition();
				ds = point.getX() + "";
				dl = point.getY() + "";
			}	
		}
		
		
        _leftLineField.setText(ll);
        _leftSampleField.setText(ls);
        _rightLineField.setText(rl);
        _rightSampleField.setText(rs);
        _dispLineField.setText(dl);
        _dispSampleField.setText(ds);
	}
	
	public void propertyChange(PropertyChangeEvent pce) {
		
		String propName = pce.getPropertyName();

        // Check to see if we should update the image coordinates
		if (propName.equalsIgnoreCase("stereo_image_coordinates") ) {
			// The position is read from the state at handling time rather than from the event's
			// value.
			StereoDispPosition data = model.getStereoImagePosition();
			updateValues(data);
		}
	}
	
	 /**
	  * Manual test harness that opens the panel in a frame and keeps feeding it random positions.
	  */
	 public static void main(String[] args) {
			
		 
		 JFrame frame = new JFrame("test");

		// Declared final so the Runnable created in each pass can use it.
		final StereoState state = new StereoState();
			ImagePositionPanel panel = new ImagePositionPanel(state);

			
			frame.getContentPane().add(panel);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
			
			final Random random = new Random(System.currentTimeMillis());
			
			// This loop runs on the main thread and stops once the frame is no longer visible;
			// closing the frame also exits the process through EXIT_ON_CLOSE.
			while ( frame.isVisible() ) {
				
				try {
					Thread.sleep(1000);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				
				// Each coordinate is a whole number stored as a double, in 0 to 249 for X and 0 to
				// 149 for Y, so the fields show values such as "137.0".
				Point2D l = new Point2D.Double((int)(random.nextDouble() * 250), (int)(random.nextDouble() * 150));
				Point2D r = new Point2D.Double((int)(random.nextDouble() * 250), (int)(random.nextDouble() * 150));
				Point2D d = new Point2D.Double((int)(random.nextDouble() * 250), (int)(random.nextDouble() * 150));
				final StereoDispPosition data = new StereoDispPosition( l, r, d );
				
				// The update is handed to invokeLater so that setStereoImagePosition, and the
				// field changes it triggers through propertyChange, run on the Swing event thread
				// rather than the main thread.
				SwingUtilities.invokeLater( new Runnable() {

					public void run() {

						
			state.setStereoImagePosition(data);

					}
				});
				
			}
		}

}
