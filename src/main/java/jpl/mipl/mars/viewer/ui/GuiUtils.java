package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Window;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A class of UI related utility methods.
 * 
 */
public class GuiUtils
{
    static String logo_location = null;
    
    /**
     * Create a panel containing a label.
     * 
     * @param message
     * @return
     */
    public static JPanel createMessagePanel(String message)
    {
        JPanel panel = new JPanel();
        JLabel label = new JLabel(message);
        label.setHorizontalAlignment(JLabel.CENTER);
        panel.setLayout(new BorderLayout());
        panel.add(label, BorderLayout.CENTER);
        
        return panel;
    }

    
    /**
     * Given a JPanel, return a new JPanel that contains the
     * specified panel as a child and is shorter so as not to
     * stretch the contents panel vertically.
     * 
     * This method is typically used to prevent panels from stretching
     * in BoxLayout.Y_AXIS mode.
     * 
     * @param panel
     * @return
     */
    public static JPanel shrinkPanelVertical(JPanel panel)
    {
        JPanel newPanel = new JPanel();
        newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
    
        newPanel.add(panel);
        
        // keep panel at its preferred height
        panel.setMaximumSize(panel.getPreferredSize());
 
        // if there is excess space, it will all end up below the provided panel
        newPanel.add(Box.createVerticalGlue());

        return newPanel;
    }
    
    /**
     * Equivalent method for shrinking horizontally.
     * 
     * This method is typically used to prevent panels from stretching
     * in BoxLayout.X_AXIS mode.
     * 
     * @param panel
     * @return
     */
    public static JPanel shrinkPanelHorizontal(JPanel panel)
    {
        JPanel newPanel = new JPanel();
        newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.X_AXIS));
    
        newPanel.add(panel);
        
        // keep panel at its preferred width
        panel.setMaximumSize(panel.getPreferredSize());
 
        // if there is excess space, it will all end up to the right of the provided panel
        newPanel.add(Box.createHorizontalGlue());

        return newPanel;
    }
    
    /**
     * Sets the specified window to use the configured logo icon,
     * or the default miv logo icon if none is configured.
     */
    public static void setWindowIcon(Window w)
    {
        String location = logo_location;
        if (location == null)
            location = "/jpl/mipl/mars/viewer/resources/miv_logo_sm.png";
        setWindowIcon(w, location);
    }
    
    /**
     * Sets the specified window to use the specified logo icon.
     */
    public static void setWindowIcon(Window w, String iconLocation)
    {
        // load the icon file
        URL iconURL = GuiUtils.class.getResource(iconLocation);
        
        if(iconURL != null)
        {
            ImageIcon icon = new ImageIcon(iconURL);
            
            //only proceed if the icon loaded
            if(icon != null)
            {
                w.setIconImage(icon.getImage());
            }
        }
    }

    /**
     * Set the resource location of the logo icon.
     */
    public static void setWindowIcons(String logoLocation) {
        logo_location = logoLocation;
    }

    /**
     * Change all of the current Windows to the given ImageIcon.
     */
    public static void applyIconToAllWindows(ImageIcon newIcon)
    {
        if (newIcon == null && logo_location != null) { // Switch back to logo.
            try {
                URL iconURL = GuiUtils.class.getResource(logo_location);
                if (iconURL != null) {
                    newIcon = new ImageIcon(iconURL);
                }
            } catch (Exception ex) {
                newIcon = null;
            }
        }
        
        Image image = newIcon == null ? null : newIcon.getImage();
        
        if(image != null)
        {
            Window[] allWindows = null;
            try {
                allWindows = Window.getWindows();
            } catch (Exception ex) {
                allWindows = new Window[0]; // don't let a failure here affect anything
            }

            for(Window curWindow: allWindows)
            {
                try {
                    curWindow.setIconImage(image);
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
        
        // Apply to dialogs (but don't let this part destroy the part above).
        if(image != null)
        {
            Window[] allWindows = null;
            try {
                allWindows = JDialog.getWindows();
            } catch (Exception ex) {
                allWindows = new Window[0]; // don't let a failure here affect anything
            }

            for(Window curWindow: allWindows)
            {
                try {
                    curWindow.setIconImage(image);
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }

}
