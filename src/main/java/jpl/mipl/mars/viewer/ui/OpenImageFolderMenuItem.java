package jpl.mipl.mars.viewer.ui;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JMenuItem;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.ResourceOpener;

/**
 * Menu for browsing to the location of an image file.
 */
public class OpenImageFolderMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1541813109480633607L;

	protected PropertyManager appModel;
	
	/** Indicates whether the capability is supported on the current system */
	protected boolean supported = false;
	
	protected static final String TITLE = "Open Folder";
	protected static final String TOOLTIP = "Open folder containing image.";
	
	/**
	 * Constructor
	 * @param appModel   Application model whose property "active_image_node" is the
	 *                   focus for the command.
	 */
	public OpenImageFolderMenuItem(PropertyManager appModel) {
		super(TITLE);
		this.appModel = appModel;
		init();
	}
	
	/**
	 * Sets up the UI properties
	 */
	protected void init() {
		setToolTipText(TOOLTIP);
		
		supported = false;
		if (Desktop.isDesktopSupported()) {
			supported = true;
		}
		
		if (!supported) {
			setEnabled(false);
			setToolTipText("Operation not supported in current environment");
			return;
		}
		
		if (!shouldBeEnabled(getActiveNode())) {
			setEnabled(false);
		}
		
		attachListeners();
	}
		
	/**
	 * Makes connections for UI listeners
	 */
	protected void attachListeners() {
		this.addActionListener(new MenuActionListener());
		appModel.addPropertyChangeListener(new ModelListener());
	}

	/**
	 * Browses to the location of the current image set.
	 */
	protected void openImageFolder() {
		RdrImageNode node = getActiveNode();
		if (node == null) {
			return;
		}
		
		int count = node.getSize();
		if (count == 0) {
			return;
		}
		
		//
		// If we have a valid path to the first slice in the image set, 
		// then browse to the parent folder containing that file.
		//
		String path = null;
		try {
			path = node.getFilepath(0);
		} catch (Exception ex) {
			path = null;
		}
		
		if ((path == null)||(path.length() == 0)) {
			return;
		}
		
		ResourceOpener.openParent(path);
	}
	
	/**
	 * Generic action to open a system folder
	 * @param folder
	 */
	protected void openFolder(File folder) {
		try {
			Desktop.getDesktop().open(folder);
		} catch (Exception ex) {
			System.err.println("Could not open folder '" + folder + "': " + ex.getMessage());
		}
	}
	
	/**
	 * @return true if capability is supported by current system.
	 */
	public boolean isSupported() {
		return supported;
	}
	
	/**
	 * @param node
	 * @return true if operation can be enabled for the given image node.
	 */
	protected boolean shouldBeEnabled(RdrImageNode node) {
		if (node == null) {
			return false;
		}
		if (node.getSize() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return Active image node defining focus for command.
	 */
	protected RdrImageNode getActiveNode() {
		RdrImageNode node = (RdrImageNode) appModel.getProperty("active_image_node");
		return node;
	}
	
	/**
	 * Responds to property changes in the application model
	 */
	class ModelListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			if (propName.equals("active_image_node")) {
				RdrImageNode node = (RdrImageNode) pce.getNewValue();
				boolean shouldBeEnabled = shouldBeEnabled(node);
				setEnabled(shouldBeEnabled);
			}
		}		
	}
	
	/**
	 * Command receiver
	 */
	class MenuActionListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			openImageFolder();
		}
	}

}
