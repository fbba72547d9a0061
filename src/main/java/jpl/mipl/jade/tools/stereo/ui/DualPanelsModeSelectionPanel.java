/*
 * Builds a labeled combo box that shows and sets the dual-panel view mode held in the StereoState
 * stored under "stereo_ui_model". A user choice goes through ComboBoxActionListener into
 * updateMode, which writes panel mode, stereo mode and adjacent orientation to the state. Those
 * state changes come back through PropertyManagerSyncListener into updateView, which reselects the
 * matching entry. Both directions first compare against getViewModeFromModel, so an update that
 * already matches does nothing. The hardware entry is offered only if the main frame reports
 * stereo hardware or "hardware_stereo_forced" is true.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class DualPanelsModeSelectionPanel extends JPanel {

	PropertyManager model;
	/**
	 * Must already be in the model when the panel is built, because buildUi registers a listener
	 * on it and updateView reads it.
	 */
	StereoState stereoModel;
	JComboBox viewOptionsBox;

	/**
	 * Used to switch to stereo mode
	 */
	String mode_stereo_gl = "Stereo: Hardware";
	String mode_stereo_ag = "Stereo: Anaglyph";

	String mode_mono_horiz = "Mono: Horizontal";
	String mode_mono_vert = "Mono: Vertical";
    /**
     * The arrays hold the same strings that updateMode and getViewModeFromModel compare against,
     * so editing an entry's text changes both what is shown and how it maps; noGlViewOptions drops
     * the hardware entry, making anaglyph its index 0.
     */
    String[] glViewOptions = { mode_stereo_gl, mode_stereo_ag, mode_mono_horiz, mode_mono_vert };
    
	String[] noGlViewOptions = {mode_stereo_ag, mode_mono_horiz, mode_mono_vert};
	
	public DualPanelsModeSelectionPanel(PropertyManager model) {

		this.model = model;
		init();
	}
	
	protected void init() {

		// Has to run before buildUi, which uses stereoModel.
		stereoModel = (StereoState)model.getProperty("stereo_ui_model");
		buildUi();
	}

	protected void buildUi() {
		
		boolean canViewHardware = false;

		
		JFrame frame = (JFrame)model.getProperty("application_main_frame");
		// A frame that is null or not a StereoJFrame fails instanceof, so hardware stays
		// unavailable unless forced below.
		if (frame instanceof StereoJFrame) {
			StereoJFrame stereoFrame = (StereoJFrame)frame;
			canViewHardware = stereoFrame.isStereoHardwareAvailable();
		}
		
		if ( !canViewHardware && model.getBooleanProperty("hardware_stereo_forced") ) {
			canViewHardware = true;
		}
		
		String[] options = canViewHardware? glViewOptions : noGlViewOptions;
		
		JPanel panel = this;
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		viewOptionsBox = new JComboBox(options);
		// Selected before the action listener is attached, so this does not reach updateMode;
		// updateView at the end moves the box to whatever the state already holds.
		viewOptionsBox.setSelectedIndex(0);
		viewOptionsBox.addActionListener( new ComboBoxActionListener(  ) );
		stereoModel.addPropertyChangeListener(new PropertyManagerSyncListener(viewOptionsBox));
		
		panel.add(new JLabel("View Mode: ") );
		panel.add(viewOptionsBox);
		
		updateView();
		
	}

	/**
	 * Stereo entries set panel mode STEREO plus stereo mode 6 for hardware or 5 for anaglyph; mono
	 * entries set the orientation and then ADJACENT. Each setter runs only when the value differs,
	 * which limits the events fired back here. An unknown string changes nothing.
	 */
	protected void updateMode(String newMode) {

		if ( newMode.equals(mode_stereo_gl) ) {
			if ( stereoModel.getDualPanelViewMode() != StereoState.StereoPanelMode.STEREO ) {
				stereoModel.setDualPanelsViewMode(StereoState.StereoPanelMode.STEREO);
			}
			if ( stereoModel.getStereoMode() != 6 ) {
				stereoModel.setStereoMode(6);
			}
		}
		else if ( newMode.equals(mode_stereo_ag) ) {
			if ( stereoModel.getDualPanelViewMode() != StereoState.StereoPanelMode.STEREO ) {
				stereoModel.setDualPanelsViewMode(StereoState.StereoPanelMode.STEREO);
			}
			if ( stereoModel.getStereoMode() != 5 ) {
				stereoModel.setStereoMode(5);
			}
		}
		else if ( newMode.equals(mode_mono_horiz) ) {
			// Orientation is set before ADJACENT, so when the panel-mode event reaches updateView
			// the orientation is already current.
			if ( stereoModel.getAdjacentOrientation() != StereoState.AdjacentOrientation.HORIZONTAL ) {
				stereoModel.setAdjacentOrientation(StereoState.AdjacentOrientation.HORIZONTAL);
			}
			if ( stereoModel.getDualPanelViewMode() != StereoState.StereoPanelMode.ADJACENT ) {
				stereoModel.setDualPanelsViewMode(StereoState.StereoPanelMode.ADJACENT);
			}
		}
		else if ( newMode.equals(mode_mono_vert) ) {
			if ( stereoModel.getAdjacentOrientation() != StereoState.AdjacentOrientation.VERTICAL ) {
				stereoModel.setAdjacentOrientation(StereoState.AdjacentOrientation.VERTICAL);
			}
			if ( stereoModel.getDualPanelViewMode() != StereoState.StereoPanelMode.ADJACENT ) {
				stereoModel.setDualPanelsViewMode(StereoState.StereoPanelMode.ADJACENT);
			}
		}
	}
	
	protected void updateView() {
		
		String newMode = getViewModeFromModel();
		// Calling setSelectedItem fires the action listener, which then finds box and state equal
		// and writes nothing back; a null mode leaves the box as it is.
		if ( newMode != null && !viewOptionsBox.getSelectedItem().equals(newMode) ) {
			viewOptionsBox.setSelectedItem(newMode);
		}
	}
	
	/**
	 * Example: STEREO with stereo mode 6 gives "Stereo: Hardware", STEREO with any other mode
	 * gives anaglyph, ADJACENT with a non-HORIZONTAL orientation gives vertical, and any other
	 * panel mode gives null.
	 */
	protected String getViewModeFromModel() {

		StereoState.StereoPanelMode panelMode = stereoModel.getDualPanelViewMode();
		int stereoMode = stereoModel.getStereoMode();
		String newMode = null;

		if ( panelMode == StereoState.StereoPanelMode.STEREO ) {
			if ( stereoMode == 6 ) {
				newMode = mode_stereo_gl;
			}
			else {
				newMode = mode_stereo_ag;
			}
		}
		else if ( panelMode == StereoState.StereoPanelMode.ADJACENT ) {
			StereoState.AdjacentOrientation orientMode = stereoModel.getAdjacentOrientation();
			if ( orientMode == StereoState.AdjacentOrientation.HORIZONTAL ) {
				newMode = mode_mono_horiz;
			}
			else {
				newMode = mode_mono_vert;
			}
		}
		
		return newMode;
	}
	
	class PropertyManagerSyncListener implements PropertyChangeListener {

		public PropertyManagerSyncListener( JComboBox box ) {

		}

		public void propertyChange(PropertyChangeEvent pce) {
			
			String propName = pce.getPropertyName();
			// Names are matched case-insensitively and cover the three properties updateMode
			// writes; other properties are ignored.
			if ( propName.equalsIgnoreCase("stereo_panels_view_mode") ) {
				updateView();
			}
			else if ( propName.equalsIgnoreCase("adjacent_orientation") ) {
				updateView();
			}
			else if ( propName.equalsIgnoreCase("stereo_mode") ) {
				updateView();
			}
		}	
	}
	
	class ComboBoxActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			JComboBox cb = (JComboBox)e.getSource();
			String newMode = (String)cb.getSelectedItem();
			String modelMode = getViewModeFromModel();
			// The check against the state stops the selection made in updateView from being
			// written back.
			if ( !newMode.equals(modelMode) ) {
				updateMode( newMode );
			}
		}		
	}
}
