/*
 * Shows whichever dual-panel view the DualPanelsManager currently supplies, in the center of a
 * BorderLayout. The constructor reads a StereoState from the PropertyManager under
 * "stereo_ui_model", then init wires everything up. A "content_triple" change on the application
 * model pushes the current triple into the active view, and a "zoom_factor" change re-activates it
 * later on the event thread. A "stereo_panels_view_mode" change on the stereo model swaps in the
 * manager's current panel.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class MainView extends JPanel {

	IDualPanels activeView;
	PropertyManager model;
	StereoState stereoModel;
	DualPanelsManager dpManager;
	
	public MainView(PropertyManager model) {
		this.model = model;
		stereoModel = (StereoState)model.getProperty("stereo_ui_model");
		init();	
	}
	
	/**
	 * dpManager must exist before buildUi, because buildUi's first updateActiveView asks the
	 * manager for a panel.
	 */
	protected void init() {
		dpManager = new DualPanelsManager(model);
		buildUi();
		model.addPropertyChangeListener(new MainViewAppListener());
		stereoModel.addPropertyChangeListener(new MainViewStereoUiListener());
	}
	
	protected void buildUi() {
		setLayout(new BorderLayout());
		updateActiveView();
	}
	
	public void refesh() {
		if (activeView != null) {
			activeView.refreshImages();
		}
	}
	
	protected void updateActiveView() {
		IDualPanels panel = dpManager.getPanel();
		// This is an identity check: when the manager returns the same object, nothing is removed,
		// re-added or refreshed.
		if (panel != activeView) {
			JPanel oldView = null;
			if (activeView != null) {
				oldView = activeView.getPanel();
				remove(oldView);
			}
			activeView = panel;
			add(activeView.getPanel(), BorderLayout.CENTER);
			// The new view gets the current triple at once instead of waiting for the next
			// content_triple event.
			refreshImages();
			activeView.getPanel().invalidate();
			activeView.getPanel().revalidate();
			activeView.revalidate();
		}
	}
	
	protected void refreshImages() {
		ContentTriple triple = (ContentTriple)model.getProperty("content_triple");
		// Does nothing when no view is active or the model holds no triple yet.
		if (activeView != null && triple != null) {
			activeView.setImages(triple);
		}	
	}
	
	class MainViewAppListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			if (propName.equalsIgnoreCase("content_triple")) {
				refreshImages();
			} else if (propName.equalsIgnoreCase("zoom_factor")) {
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								// queue activation behind events already pending
								SwingUtilities.invokeLater(
									new Runnable() {
										public void run() {
											if (activeView != null)
											    activeView.activate();
										}
									}
								);

							}
						}
				);
			}
		}	
	}
	
	class MainViewStereoUiListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			if (propName.equalsIgnoreCase("stereo_panels_view_mode")) {
				updateActiveView();
			}
		}
		
	}
}
