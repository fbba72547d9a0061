/*
 * Shows one image type's description as read-only text in a dialog, which is modal unless the
 * caller says otherwise. The constructor gets the shared image configuration, its type lookup and
 * the shared description set, then builds the UI. setData turns an image id into a display name
 * and an entry, formats the entry with DescriptionBasicFormatter and resizes the dialog to fit.
 * showMe makes the dialog visible.
 */
package jpl.mipl.mars.viewer.image.desc;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;

public class DescriptionBasicDialog extends JDialog
{
   
	JTextArea area;
    DescriptionFormatter formatter;
    ImageConfiguration imageConfig;
    ImageDescriptions imageDescs;
    ImageTypeLookup imageLookup;
    protected Component relativeTo;
    protected boolean makeModal;
    
   
	/**
	 * Delegates with modal set to true.
	 */
	public DescriptionBasicDialog(Component relativeTo) {
	    this(relativeTo, true);
	}

	public DescriptionBasicDialog(Component relativeTo, boolean modal) {
		this.relativeTo = relativeTo;
        makeModal = modal;
		imageConfig = ImageConfigurationSingleton.getConfiguration();
        imageLookup = imageConfig.getImageLookup();
		imageDescs = ImageDescriptionsSingleton.getInstance();
        formatter = new DescriptionBasicFormatter();
        buildUI();
	}
    
    protected void buildUI() {
        setModal(makeModal);
        setLocationRelativeTo(relativeTo);
        area = new JTextArea();
        area.setEditable(false);
        this.getContentPane().add(area);
    }
    
    public void setData(String imageid) {
        String imageName = null;
        ImageDescriptionEntry entry = null;
        // A null id skips both lookups, so the title becomes "About (none)" and the body shows the
        // no-description text.
        if (imageid != null) {
            imageName = imageLookup.getImageName(imageid);
            entry = imageDescs.getImageDescription(imageid);
        }
        setData(imageName, entry);
    }
    
    protected void setData(String name, ImageDescriptionEntry entry) {
        if (name == null) {
            name = "(none)";
        }
        setTitle("About " + name);
        String text = "";
        if (entry != null) {
            String formatted = formatter.format(entry);
            text = "Image type: " + name + "\n\n" + formatted;
        } else {
            text = "Image type: " + name + "\n\n" + "No description available.";
        }
        area.setText(text);
        // Packing after setText resizes the dialog to fit the new text.
        pack();
    }

    public void showMe() {
        pack();
        this.setVisible(true);
    }
    
}
