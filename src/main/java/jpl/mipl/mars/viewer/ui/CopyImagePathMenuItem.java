/*
 * Provides a menu item that copies the file paths of the model's active image node to the system
 * clipboard, one per line. At construction it reads "active_image_node" from the PropertyManager
 * to set its initial enabled state, and a property listener then keeps that state in step with
 * later changes. A click walks every index of the current node, joins the paths it can read, and
 * hands the result to the clipboard.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.RdrImageNode;

public class CopyImagePathMenuItem extends JMenuItem
{
	private static final long serialVersionUID = 2453615116322569632L;
	protected PropertyManager appModel;
	protected static final String TITLE = "Copy Path";
	protected static final String TOOLTIP = "Copy current image path to system clipboard.";
	
	/**
	 * appModel must not be null: init reads a property from it and registers a listener on it.
	 */
	public CopyImagePathMenuItem(PropertyManager appModel)
	{
		super(TITLE);
		this.appModel = appModel;
		init();
	}
	
	protected void init()
	{
		setToolTipText(TOOLTIP);
		// Only disabling is needed here, since a new JMenuItem starts enabled.
		if (! shouldBeEnabled(getActiveNode())) {
			setEnabled(false);
		}
		attachListeners();
	}
	
	protected void attachListeners()
	{
		addActionListener(new MenuActionListener());
		appModel.addPropertyChangeListener(new ModelListener());
	}
	
	protected void copyFilepathItem()
	{
		RdrImageNode node = getActiveNode();
		if (node == null) return;
		int count = node.getSize();
		if (count == 0) return;
		StringBuffer buffer = new StringBuffer();
		// Null or failing paths are skipped, but the newline is decided by index, so paths "a",
		// "b" and a failing third give "a\nb\n" with a trailing newline.
		for (int i=0; i<count; i++) {
			String path = null;
			try {
				path = node.getFilepath(i);
			}
			catch (Exception ex) {
				path = null;
			}
			if (path != null) {
				buffer.append(path);
				if (i < count-1) {
					buffer.append("\n");
				}
			}
		}
		
		String selection = buffer.toString();
		// The text is empty when no path could be read, and nothing is copied then.
		if (selection == null || selection.equals("")) return;
		
		copyToClipboard(selection);
	}
	
	protected void copyToClipboard(String text)
	{
		StringSelection stsel = new StringSelection(text);
		try {
			Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
			if (system != null) {
				system.setContents(stsel, stsel);
			}
		} catch (Exception ex) {
			System.err.print("Error occured while copying contents to clipboard");
			ex.printStackTrace();
		}
	}
	
	protected boolean shouldBeEnabled(RdrImageNode node)
	{
		if (node == null) return false;
		if (node.getSize() == 0) {
			return false;
		}
		return true;
	}
	
	protected RdrImageNode getActiveNode()
	{
		RdrImageNode node = (RdrImageNode) appModel.getProperty("active_image_node");
		return node;
	}
	
	class ModelListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			if (propName.equals("active_image_node")) {
				// The new value is cast directly; a null node or one with size 0 disables the
				// item.
				RdrImageNode node = (RdrImageNode) pce.getNewValue();
				boolean shouldBeEnabled = shouldBeEnabled(node);
				setEnabled(shouldBeEnabled);
			}
		}
	}
	
	class MenuActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae) {
			copyFilepathItem();
		}
	}

}
