/*
 * Attaches a right-click popup menu to a text field holding a file path or URL, with items to copy
 * the text to the system clipboard, open its containing folder and save the product. The menu is
 * built once by init: the Open item exists only when the platform Desktop API is supported, and
 * the Save item only when the application property manager is non-null at construction. On every
 * mouse press and release, the enabled states are recomputed from the field text and the model's
 * "active_image_node" property. The popup is shown when that event is the platform's popup
 * trigger. Each item's inner listener reads the field text at click time.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.awss3.AwsS3ConsoleTranslator;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.ResourceOpener;

public class CopyClipboardMouseListener extends MouseAdapter implements ActionListener
{
	protected JPopupMenu popup;
	protected JTextField target;
	protected JMenuItem copyItem;
	protected JMenuItem openItem;
	protected JMenuItem saveItem;	
	PropertyManager model;

	/**
	 * Null is rejected because init and every handler read target's text without checking it.
	 */
	public CopyClipboardMouseListener(JTextField tf)
	{
		if (tf == null) {
			throw new IllegalArgumentException("Text field parameter cannot be null");
		}
		
		target = tf;
		init();
	}

	protected void init()
	{
		popup = new JPopupMenu();
		
		copyItem = new JMenuItem("Copy");
        copyItem.setToolTipText("Copy the filepath to system clipboard");
        copyItem.addActionListener(new CopyActionListener());  
        popup.add(copyItem);
        
        // When Desktop is unsupported, openItem stays null, so checkEnabledState must null-check
        // it.
        if(Desktop.isDesktopSupported()) {
        	popup.addSeparator(); 
        
	        openItem = new JMenuItem("Open Folder");
	        openItem.setToolTipText("Open the containing folder directory or parent URL");
	        openItem.addActionListener(new OpenActionListener());
	        popup.add(openItem);
        }
        
        // The model is read once here; if it is null, no Save item is created and Save can never
        // be enabled.
        model = ApplicationPropertyManager.get();

        if (model != null) {
	        popup.addSeparator();
	        saveItem = new JMenuItem("Save Product");
	        saveItem.setToolTipText("Save the original product to local disk");
	        saveItem.addActionListener(new SaveActionListener());
	        popup.add(saveItem);
        }
	}

	/**
	 * Both press and release are routed to maybeShowPopup because platforms differ in which of the
	 * two reports isPopupTrigger.
	 */
	public void mousePressed(MouseEvent e)
	{
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e)
	{
		// Enabled states are refreshed on every press and release, even when no popup follows, so
		// the menu reflects the current text before it is shown.
		checkEnabledState();
		
		if (e.isPopupTrigger()) {
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	protected void checkEnabledState()
	{
		boolean isCopyEnabled = false;
		boolean isOpenEnabled = false;
		boolean isSaveEnabled = false;
		
		String val = target.getText();
		
		// Only the trimmed text is compared with the placeholder, so "  No image selected. "
		// disables Copy and Open, while "   " enables both because it is not equal to "".
		if (val != null && !val.equals("") && ! val.trim().equals("No image selected.")) {
			isCopyEnabled = true;
			isOpenEnabled = true;
		}
		
		if (model != null) {
			// The cast assumes the property holds an RdrImageNode; Save needs a node with at least
			// one entry, independent of the field text.
			RdrImageNode node = (RdrImageNode) model.getProperty("active_image_node");
			if (node != null && node.getSize() > 0) {
				isSaveEnabled = true;
			}
		}
		
		copyItem.setEnabled(isCopyEnabled);
		// open and save items only exist when desktop support / a model is available
		if (openItem != null) {
			openItem.setEnabled(isOpenEnabled);
		}
		if (saveItem != null) {
			saveItem.setEnabled(isSaveEnabled);
		}
	}

	/**
	 * Copies the untrimmed field text; the StringSelection is passed as its own clipboard owner,
	 * and clipboard failures are printed rather than propagated.
	 */
	public void actionPerformed(ActionEvent arg0)
	{
		String val = target.getText();
		if (val == null || val.equals(""))
			return;
		StringSelection stsel = new StringSelection(val);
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
	
	/**
	 * Copy handler; it skips an empty field but, unlike Open and Save, still copies the
	 * placeholder text.
	 */
	class CopyActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae) {
			String val = target.getText();
			if (val == null || val.equals("")) return;
			StringSelection stsel = new StringSelection(val);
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
	}
	
	class OpenActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae) {
			String val = target.getText();
			if (val == null || val.equals("")) return;
			if (val.trim().equals("No image selected.")) return;

			// AWS S3 values are turned into a console URL for the parent location; any exception
			// while translating or opening is dropped silently.
			if (FileResourceUtils.isRemoteAwsS3(val))
            {
                AwsS3ConsoleTranslator translator = null;
                try {
                    translator = new AwsS3ConsoleTranslator(val);
                    String consoleUrl = translator.getConsoleParentUrl();
                    ResourceOpener.open(consoleUrl);
                }
                catch (Exception e) {
                    return;
                }
            }
            else {
            	// Non-S3 values go to ResourceOpener, which opens the parent of the given path or
            	// URL.
            	ResourceOpener.openParent(val);
            }
		}
	}
	
	class SaveActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae) {
			String val = target.getText();
			if (val == null || val.equals("")) return;
			if (val.trim().equals("No image selected.")) return;
			
			// The manager is fetched again at click time; the save process receives the text field
			// itself, not the extracted string.
			PropertyManager model = ApplicationPropertyManager.get();
			SaveSourceToFileProcess process = new SaveSourceToFileProcess();
			process.run(model, target);
		}
	}
}
