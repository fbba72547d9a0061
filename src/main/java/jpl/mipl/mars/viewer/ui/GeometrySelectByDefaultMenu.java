package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * User-interface component which allows a user to select which geometry mode
 * (ie. RAW, or NOMINAL LINEAR,ACTUAL LINEAR) to use (perferrably) when
 * included in a RdrImageNode / StereoPair.
 *
 * As the user selects a default, then the image geometry selects the
 * default (if available) upon viewing & lable set.
 **/
public class GeometrySelectByDefaultMenu extends JMenu {
	public static final int LAYOUT_CONTROL_PANEL = 0;
	public static final int LAYOUT_MENU = 1;


	private static final long serialVersionUID = -1869538717359975203L;
	protected String _allText = "None";
	protected String _rawText = "Raw";
	protected String _nominalText = "Nominal Linearized";
	protected String _actualText = "Actual Linearized";
	protected String	_trapezoidText = "Trapezoid";

	protected JRadioButtonMenuItem _allBox, _rawBox, _nominalBox,
	_actualBox,_trapezoidBox;
	
	protected GeometrySelectModel model;
	protected ActionListener actListener;
	protected PropertyChangeListener propListener;

	/**
	 * Creates a new instance.
	 * @param model Geometry selection model. */
	public GeometrySelectByDefaultMenu(
			GeometrySelectModel model) {
		super("Select Geometry When Available...");
		this.model = model;
		init();
	}

	protected void init() {
		buildUI();

		//
		// Add listeners
		//
		propListener = new MyPropListener();
		actListener = new MyActListener();

		attachActionListener();
		attachPropertyListener();
	}


	protected void buildUI() {
		buildButtons();
		buildPanel();
	}

	protected void buildButtons() {
		_allBox = new JRadioButtonMenuItem(_allText);
		_rawBox = new JRadioButtonMenuItem(_rawText);
		_nominalBox = new JRadioButtonMenuItem(_nominalText);
		_actualBox = new JRadioButtonMenuItem(_actualText);
		_trapezoidBox = new JRadioButtonMenuItem(_trapezoidText);

		_allBox.setToolTipText( "No default geometry selection" );
		_rawBox.setToolTipText( "Select raw geometry when available" );
		_nominalBox.setToolTipText( "Select nominal linearized when available" );
		_actualBox.setToolTipText( "Select actual linearized when available" );
		_trapezoidBox.setToolTipText( "Select trapezoid when available" );


		ButtonGroup group = new ButtonGroup();
		group.add(_allBox);
		group.add(_rawBox);
		group.add(_nominalBox);
		group.add(_actualBox);
		group.add(_trapezoidBox);

		// Default modes: -1 none, 0 raw, 1 nominal, 2 actual, 3 trapezoid
		int mode = model.getDefaultMode();

		_allBox.setSelected(mode == -1 );
		_rawBox.setSelected( mode==0 );
		_nominalBox.setSelected( mode==1 );
		_actualBox.setSelected( mode==2 );
		_trapezoidBox.setSelected( mode==3 );

		refreshEnabled();
	}

	protected void buildPanel(){
		performPanelLayout();
	}

	protected void performPanelLayout(){
		this.add(_allBox);
		this.add(_rawBox);
		this.add(_nominalBox);
		this.add(_actualBox);
		this.add(_trapezoidBox);
		this.setToolTipText("Geometry select panel");
	}


	protected void refreshEnabled() {
		_allBox.setEnabled(true);
		_rawBox.setEnabled(true);
		_nominalBox.setEnabled(true);
		_actualBox.setEnabled(true);
		_trapezoidBox.setEnabled(true);
	}

	/** Updates selected state of GUI components when driven by property-events. */
	protected void refreshSelected() {
		detachActionListener();

		int mode  =  model.getDefaultMode();
		_allBox.setSelected(mode == -1 );
		_rawBox.setSelected( mode==0 );
		_nominalBox.setSelected( mode==1 );
		_actualBox.setSelected( mode==2 );
		_trapezoidBox.setSelected( mode==3 );

		attachActionListener();
	}

	protected void attachActionListener() {

		_allBox.addActionListener( actListener );
		_rawBox.addActionListener( actListener );
		_nominalBox.addActionListener( actListener );
		_actualBox.addActionListener( actListener );
		_trapezoidBox.addActionListener( actListener );
	}

	protected void detachActionListener() {

		_allBox.removeActionListener( actListener );
		_rawBox.removeActionListener( actListener );
		_nominalBox.removeActionListener( actListener );
		_actualBox.removeActionListener( actListener );
		_trapezoidBox.removeActionListener( actListener );
	}

	protected void attachPropertyListener() {
		model.addPropertyChangeListener( propListener );
	}

	protected void detachPropertyListener() {
		model.removePropertyChangeListener( propListener );
	}



	/** Listener class for property-changes */
	class MyPropListener  implements PropertyChangeListener{
		/**
		 * Handles events from the geometry select model and refreshes the selected stuff
		 * @param pce the event
		 */
		@Override
		public void propertyChange(PropertyChangeEvent pce){
			String propName = pce.getPropertyName();
			if (propName.equals("geo_model_default_geometry")) {
				refreshSelected();
			}
		}
	}

	class MyActListener implements ActionListener {
		/**
		 * Handles listening events from the buttons
		 * @param ae the event
		 */
		@Override
		public void actionPerformed(ActionEvent ae){
			Object source = ae.getSource();
			// User selection
			if ( source == _allBox ) {
				model.setDefaultMode( -1 );
			} else if ( source == _rawBox ) {
				model.setDefaultMode( 0 );
			} else if ( source == _nominalBox ) {
				model.setDefaultMode( 1 );
			} else if ( source == _actualBox ) {
				model.setDefaultMode( 2 );
			} else if ( source == _trapezoidBox ) {
				model.setDefaultMode( 3 );
			}

		}

	}

}
