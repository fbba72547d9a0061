/*
 * Builds the image viewer's menu bar and turns menu actions into writes of named properties on a
 * shared PropertyManager, which other parts of the viewer observe and act on. The bar also listens
 * to that model, enabling the save items when a non-empty image node becomes active and keeping
 * the stretch and overlay check boxes matched to the model's values. The build steps must run in
 * their fixed order, because the Image menu reuses items created while building the File and
 * Options menus. Nested classes hold the item listeners, a dialog for the percent-stretch bounds,
 * and a runner that writes an image to disk with the JAI "encode" operation.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.RandomAccessFile;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import jpl.mipl.io.streams.RandomAccessFileOutputStream;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.desc.DescriptionBasicDialog;
import jpl.mipl.mars.viewer.logging.LogManager;
import jpl.mipl.mars.viewer.ui.CopyImagePathMenuItem;
import jpl.mipl.mars.viewer.ui.FitToScreenMenu;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.OpenImageFolderMenuItem;
import jpl.mipl.mars.viewer.ui.SaveImageToFileProcess;
import jpl.mipl.mars.viewer.ui.SaveSourceToFileProcess;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.xten.help.HelpExtensionMenuBuilder;

/**
* Used to create the menu bar of the image viewer.
*/
public class MarsImageViewMenu extends JMenuBar implements
        PropertyChangeListener {
    private final String className_ = "MarsImageViewMenu";

    /**
     * Placement codes accepted by insertMenuItem; any other value makes it throw
     * IllegalArgumentException.
     */
    public static final int INSERT_AT_BEGINNING = 1;
    public static final int INSERT_AT_END = 2;
    /**
     * Menu ids accepted by insertMenuItem, each mapped by its switch to one of the five top-level
     * JMenu fields.
     */
    public static final int FILE_MENU = 0;
    public static final int OPTIONS_MENU = 1;
    public static final int IMAGE_MENU = 2;
    public static final int WINDOW_MENU = 3;
    public static final int HELP_MENU = 4;
    
    // Main components.
    protected PropertyManager _model;
    /**
     * Used as the parent component for the confirm, About and save-error dialogs, and passed to
     * the save processes and the description dialog.
     */
    protected JPanel _viewPanel;
    /**
     * Made visible by both the "View Label" and "Label Display" items; this class never hides it.
     */
    protected JFrame _labelFrame;
    protected String _aboutString;
    
    // Dialogs.
    protected JDialog _percentDialog = null;
    protected JDialog _rotateDialog = null;
    
    // File menu.
    protected JMenu main_menu;
    protected JMenuItem main_finder_item;
    protected JMenuItem main_save_img_item;
    protected JMenuItem main_save_src_item;
    protected JMenuItem main_label_list_item;
    protected JMenuItem main_exit_item;
    
    // Help menu
    protected JMenu help_menu;
    protected JMenuItem help_help_item;
    protected JMenuItem help_about_item;
    
    // Options menu.
    protected JMenu options_menu;
    protected JMenu options_stretch_menu;
    protected JMenuItem options_rotate_item;
    protected JMenu options_preferences_menu;
    protected JCheckBoxMenuItem enable_preferences_item;
    protected JMenuItem reset_preferences_item;
   
    protected JCheckBoxMenuItem stretch_use_extrema_item;
    protected JCheckBoxMenuItem stretch_use_percent_item;
    protected JMenuItem stretch_percent_param_item;
    protected JMenuItem stretch_reset_item;

    // Window menu.
    protected JMenu window_menu;
    protected JMenuItem window_operator_control_window_item;
    protected JMenuItem window_dn_window_item;
    protected JMenuItem window_rotate_window_item;
    protected JMenuItem window_label_window_item;
    protected JMenuItem window_log_window_item;
    
    // Image menu
    protected JMenu image_menu;
    protected JCheckBoxMenuItem image_view_overlays_item;
    protected JMenuItem image_copy_path_item;
    protected JMenuItem image_open_folder_item;
    protected JMenu image_zoom_menu;
    protected JMenu image_zoom_fit_menu;
    protected JCheckBoxMenuItem image_zoom_thumbnails_item;
    protected JMenuItem view_image_info_list_item;
    
    // RDR specific.
    protected JMenu rdr_options_menu;
    protected JMenuItem use_next_mouse;

    /**
     * Icon shown in the About message dialog; may be null, in which case JOptionPane shows its
     * default information icon.
     */
    protected ImageIcon _icon = null;
    /**
     * Created in buildUI after the menus exist; updated with the active image's type id by
     * reactToNode and shown by the "View Image Description" item.
     */
    DescriptionBasicDialog _descriptionDialog;

    /**
    * Builds menu.
    */
    public MarsImageViewMenu(PropertyManager model, 
                              JPanel view_panel,
                              JFrame label_frame,
                              String about_string,
                              ImageIcon icon) {
        // The model is the channel between this menu and the rest of the viewer: listeners below
        // write properties into it, and propertyChange reads changes back out of it.
        _model = model;
        _viewPanel = view_panel;
        _labelFrame = label_frame;
        _aboutString = about_string;
        _icon = icon;
        
        _model.addPropertyChangeListener(this);
        buildUI();
    }
    
    /**
     * The description dialog is created after buildMenu, so no menu code may touch
     * _descriptionDialog during the build.
     */
    protected void buildUI() {
        buildMenu();
        _descriptionDialog = new DescriptionBasicDialog(_viewPanel, false);
    }
 
    /**
     * The order matters: buildImageMenu adds the stretch, rotate and zoom items made by
     * buildOptionsMenu and the label and description items made by buildFileMenu, so it must run
     * after both or it would add null references. The order of the add calls also sets the
     * left-to-right order of the menus on the bar.
     */
    protected void buildMenu() {
        // File menu.
        buildFileMenu();
       
        // Options menu
        buildOptionsMenu();
        
        // Image menu
        buildImageMenu();
        
        // Window menu
        buildWindowMenu();
        
        // Help menu
        buildHelpMenu();
    }
    
    /**
     * Only the save and exit items are placed in the File menu here; the "View Label" and "View
     * Image Description" items are created here but added to the Image menu later.
     */
    protected void buildFileMenu() {
        // File menu.
        main_menu = new JMenu("File");
        add(main_menu);
        main_menu.setMnemonic(KeyEvent.VK_F);
        
        // Save image.
        main_save_img_item = new JMenuItem("Save Image");
        main_save_img_item.setToolTipText("Saves displayed image to file.");
        main_save_img_item.setMnemonic(KeyEvent.VK_S);
        main_save_img_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
        SaveImageActionListener lw_al = new SaveImageActionListener();
        main_save_img_item.addActionListener(lw_al);
        // Both save items start disabled and are toggled by propertyChange when
        // "active_image_node" changes, so saving is offered only while a non-empty node is active.
        main_save_img_item.setEnabled(false);
        main_menu.add(main_save_img_item);
        main_menu.addSeparator();
        
        //Save source product.
        main_save_src_item = new JMenuItem("Save Source"); 
        main_save_src_item.setToolTipText("Saves source product to file.");
        main_save_src_item.setMnemonic(KeyEvent.VK_U);
        SaveSourceActionListener ssal = new SaveSourceActionListener();
        main_save_src_item.addActionListener(ssal);
        main_save_src_item.setEnabled(false);
        main_menu.add(main_save_src_item);
        main_menu.addSeparator();
        
        //View label.
        main_label_list_item = new JMenuItem("View Label");
        main_label_list_item.setToolTipText("Displays label view windows.");
        main_label_list_item.setMnemonic(KeyEvent.VK_L);
        main_label_list_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.ALT_MASK)); 
        
        // Each menu item gets its own listener instance; the Window menu's "Label Display" item
        // creates a second ViewLabelActionListener for the same frame.
        ViewLabelActionListener svlal = new ViewLabelActionListener();
        main_label_list_item.addActionListener(svlal);
        //Image description item.
        view_image_info_list_item = new JMenuItem("View Image Description");
        view_image_info_list_item.setToolTipText("Displays image and product type information.");
        view_image_info_list_item.setMnemonic(KeyEvent.VK_L);
        view_image_info_list_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.ALT_MASK));       
        ViewImageInfoActionListener vial = new ViewImageInfoActionListener();
        view_image_info_list_item.addActionListener(vial);
        
        //EXIT sub menu
        main_exit_item = new JMenuItem("Exit");
        main_exit_item.setToolTipText("Quits application.");
        main_exit_item.setMnemonic(KeyEvent.VK_X);
        main_exit_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK));
        ExitActionListener lw_el = new ExitActionListener();
        main_exit_item.addActionListener(lw_el);
        main_menu.add(main_exit_item);
     }
          
     /**
      * The Options menu itself ends up holding just the "Preference Options" submenu; the stretch
      * submenu, rotate item and zoom submenu built here are later placed in the Image menu
      * instead.
      */
     protected void buildOptionsMenu() {
        // Options menu.
        options_menu = new JMenu("Options");
        options_menu.setMnemonic(KeyEvent.VK_O);
        add(options_menu);
        
        // Options menu, Preferences sub
        options_preferences_menu = new JMenu("Preference Options");
        options_menu.add(options_preferences_menu);
        // Preference persistence counts as enabled only when the model's integer is exactly 1; 0,
        // or the value 2 used briefly during a reset, both leave the box unchecked.
        boolean prefEnabled = (_model.getIntProperty("preferences_persist_enable") == 1);
        enable_preferences_item = new JCheckBoxMenuItem("Enable Preferences", prefEnabled);
        enable_preferences_item.setToolTipText("Enable/disable preference persistence");
        ResetPreferencesItemListener lw_rpil2 = new ResetPreferencesItemListener();
        enable_preferences_item.addItemListener(lw_rpil2);
        options_preferences_menu.add(enable_preferences_item);
        
        reset_preferences_item = new JMenuItem("Reset All");
        reset_preferences_item.setToolTipText("Restore initial option state");
        ResetPreferencesItemListener lw_rpil = new ResetPreferencesItemListener();
        reset_preferences_item.addActionListener(lw_rpil);
        options_preferences_menu.add(reset_preferences_item);
 
        // Options menu, Stretch sub
        options_stretch_menu = new JMenu("Stretch Options");
        // Stretch type codes as used throughout this class: 0 is no stretch, 1 is auto data range,
        // 2 is percent stretch, and 3 is the reset signal sent by ResetStretchActionListener. For
        // example, a stored 2 checks only "Percent Stretch".
        int curStretch = _model.getIntProperty("stretch_type");
        stretch_use_extrema_item = new JCheckBoxMenuItem("Auto Data Range", false);
        stretch_use_extrema_item.setSelected(curStretch == 1);
        stretch_use_extrema_item.setToolTipText("Enable/disable auto data range (Increases load time when active)");
        StretchWithExtremaItemListener swail = new StretchWithExtremaItemListener();
        stretch_use_extrema_item.addItemListener(swail);
        options_stretch_menu.add(stretch_use_extrema_item);
        options_stretch_menu.addSeparator();
        
        stretch_use_percent_item = new JCheckBoxMenuItem("Percent Stretch", false);
        stretch_use_percent_item.setSelected(curStretch == 2);
        stretch_use_percent_item.setToolTipText("Enable/disable percent stretch (Increases load time when active)");
        StretchWithPercentItemListener swpil = new StretchWithPercentItemListener();
        stretch_use_percent_item.addItemListener(swpil);
        options_stretch_menu.add(stretch_use_percent_item);
        
        stretch_percent_param_item = new JMenuItem("Percent Stretch Options");
        PercentStretchOptionsActionListener psoal = new PercentStretchOptionsActionListener();
        stretch_percent_param_item.addActionListener(psoal);
        stretch_percent_param_item.setToolTipText("Specify min/max for percent stretch");
        options_stretch_menu.add(stretch_percent_param_item);        
        options_stretch_menu.addSeparator();
        
        stretch_reset_item = new JMenuItem("Reset Stretch");
        stretch_reset_item.setToolTipText("Disable all stretch modes and reset to default ranges.");
        ResetStretchActionListener rsal = new ResetStretchActionListener();
        stretch_reset_item.addActionListener(rsal);
        options_stretch_menu.add(stretch_reset_item);        
 
        // Options menu, rotate image menu item.
        options_rotate_item = new JMenuItem("Rotate Images");
        options_rotate_item.setToolTipText("Rotate images in degrees/radians");
        options_rotate_item.setMnemonic(KeyEvent.VK_R);
        // This item is added to the Image menu in buildImageMenu, not to the Options menu.
        RotateImageActionListener lw_ril = new RotateImageActionListener();
        options_rotate_item.addActionListener(lw_ril);

        // Options menu, Zoom sub
        image_zoom_menu = new JMenu("Zoom Options");
        // FitToScreenMenu is given the model directly and manages its own items and property
        // writes.
        image_zoom_fit_menu = new FitToScreenMenu(_model);
        image_zoom_menu.add(image_zoom_fit_menu);
        
        // Options menu, Fit thumbnails option.
        image_zoom_thumbnails_item = new JCheckBoxMenuItem("Fit-Zoom Thumbnails", 
                                    _model.getBooleanProperty("zoom_fit_thumbnails"));
        image_zoom_thumbnails_item.setToolTipText(
                "Enable/disable zoom-fit operations for thumbnail images");
        ZoomFitItemListener zfil = new ZoomFitItemListener();
        image_zoom_thumbnails_item.addItemListener(zfil);
        image_zoom_menu.add(image_zoom_thumbnails_item);
 
        // RDR options menu, next mouse sub menu item.
        rdr_options_menu = new JMenu("RDR Pane Options");
        // Selecting this item increments the model's "overlay_mouse_cursor_id" by one; see
        // NextMouseCursorActionListener.
        use_next_mouse = new JMenuItem("Next Mouse Cursor");
        use_next_mouse.setToolTipText("Selects the next available mouse cursor");
        use_next_mouse.setMnemonic(KeyEvent.VK_M);
        NextMouseCursorActionListener nmcal = new NextMouseCursorActionListener();
        use_next_mouse.addActionListener(nmcal);
        rdr_options_menu.add(use_next_mouse);        
        
    }
     
    /**
     * Builds the Image menu mostly from components already made by the other build methods, so it
     * depends on their fields being set first.
     */
    protected void buildImageMenu() {
        image_menu = new JMenu("Image");
        image_menu.setMnemonic(KeyEvent.VK_I);
        add(image_menu);
        
        // Image menu, contains all the options
        image_menu.add(options_stretch_menu);
        // A Swing component can have only one parent, so these items appear solely in the Image
        // menu.
        image_menu.add(options_rotate_item);
        image_menu.addSeparator();
        image_menu.add(image_zoom_menu);
        image_menu.addSeparator();
 
        // Image menu, view overlays option.
        image_view_overlays_item = new JCheckBoxMenuItem("View Overlays", _model.getBooleanProperty("view_overlays"));
        // The check box starts from the model's "view_overlays" value and is kept in step by the
        // "view_overlays" branch of propertyChange.
        ViewOverlaysItemListener voil = new ViewOverlaysItemListener();
        image_view_overlays_item.addItemListener(voil);
        image_menu.add(image_view_overlays_item);
        image_menu.addSeparator();
        
        // Image menu, copy path menu items
        image_copy_path_item = new CopyImagePathMenuItem(_model);
        // CopyImagePathMenuItem and OpenImageFolderMenuItem receive the model and handle their own
        // actions.
        image_menu.add(image_copy_path_item);
        image_open_folder_item = new OpenImageFolderMenuItem(_model);
        image_menu.add(image_open_folder_item);
        image_menu.addSeparator();
        
        //Add label view menu item to the image menu bar
        image_menu.add(main_label_list_item);
        // The label and description items were created in buildFileMenu; both were given the same
        // Alt+L accelerator there.
        image_menu.add(view_image_info_list_item);
    }
    
     /**
      * Every item here opens a window, either by setting a "view_*_window" property on the model
      * or, for the error log, by asking LogManager directly.
      */
     protected void buildWindowMenu() {
        // Main menu, window sub menu items
        window_menu = new JMenu("Window");
        window_menu.setMnemonic(KeyEvent.VK_W);
        add(window_menu);

        // operator control window
        window_operator_control_window_item = new JMenuItem("Operator Controls");
        window_operator_control_window_item.setToolTipText("Open operator control window");
        window_operator_control_window_item.setMnemonic(KeyEvent.VK_O);
        ViewControlWindowActionListener control_al = new ViewControlWindowActionListener();
        window_operator_control_window_item.addActionListener(control_al);
        window_menu.add(window_operator_control_window_item);
 
        // DN report window
        window_dn_window_item = new JMenuItem("DN Report");
        window_dn_window_item.setToolTipText("Open DN report window");
        window_dn_window_item.setMnemonic(KeyEvent.VK_D);
        ViewDNWindowActionListener dn_al = new ViewDNWindowActionListener();
        window_dn_window_item.addActionListener(dn_al);
        window_menu.add(window_dn_window_item);
        
        // Rotate window
        window_rotate_window_item = new JMenuItem("Rotation Controls");
        window_rotate_window_item.setToolTipText("Open Rotate window");
        window_rotate_window_item.setMnemonic(KeyEvent.VK_R);
        ViewRotateWindowActionListener rotate_al = new ViewRotateWindowActionListener();
        window_rotate_window_item.addActionListener(rotate_al);
        window_menu.add(window_rotate_window_item);     
  
        // View labels menu
        window_label_window_item = new JMenuItem("Label Display");
        window_label_window_item.setToolTipText("Displays label view windows.");
        // A separate listener instance; it shows the same label frame as the Image menu's "View
        // Label" item.
        ViewLabelActionListener window_label_al = new ViewLabelActionListener();
        window_label_window_item.addActionListener(window_label_al);
        window_menu.add(window_label_window_item);
        
        // Error log window
        window_log_window_item = new JMenuItem("Error Log Window");
        window_log_window_item.setToolTipText("Displays error log window.");
        ViewLogWindowActionListener lwal = new ViewLogWindowActionListener();
        window_log_window_item.addActionListener(lwal);
        window_menu.add(window_log_window_item);
    }    
 
    protected void buildHelpMenu() {
        help_menu = new JMenu("Help");
        help_menu.setMnemonic(KeyEvent.VK_H);
        add(help_menu);
        
        // Help menu, about sub menu items.
        add(Box.createHorizontalGlue());
        // The glue absorbs the bar's spare width, so any component added to the bar after it sits
        // at the right edge, held 20 pixels from the end by this strut; the Help menu itself was
        // added before the glue and stays on the left.
        add(Box.createHorizontalStrut(20));
        help_about_item = new JMenuItem("About");
        help_about_item.setToolTipText("Viewer Info");
        help_about_item.setMnemonic(KeyEvent.VK_A);
        AboutActionListener lw_al2 = new AboutActionListener();
        help_about_item.addActionListener(lw_al2);
        help_menu.add(help_about_item);
        
        // External menu extensions for the help menu
        buildHelpMenuExtensions();
    }
    
    /**
     * Help items supplied by HelpExtensionMenuBuilder are appended after "About", bracketed by one
     * separator above and one below. When the builder returns null or an empty array, the method
     * returns early and no separators are added.
     */
    protected void buildHelpMenuExtensions() {
        // Add in any menu extensions
        HelpExtensionMenuBuilder heMenuBldr = new HelpExtensionMenuBuilder();
        JMenuItem[] newItems = heMenuBldr.getMenuItems();
        // The early return keeps the menu from showing two separators with nothing between them.
        if (newItems == null || newItems.length == 0) {
            // Nothing to add
            return;
        }
        // Add a separator
        help_menu.addSeparator();
        // Add each item at the end, with no additional separators
        for (JMenuItem newItem : newItems) {
            help_menu.add(newItem);
        }
        // Add a separator
        help_menu.addSeparator();
    }

    /**
     * Adds the menu item to the given menu specified by menuId, with
     * or without separators.  placement level can be MarsImageViewMenu.INSERT_AT_BEGINNING 
     * or MarsImageViewMenu.INSERT_AT_END (beginning/end are relative to other sub items
     * of the menu, not as top-level menu items).
     * 
     * @param menuId     ID of menu to insert new menu item into (MarsImageViewMenu.FILE_MENU, 
     *                   MarsImageViewMenu.OPTIONS_MENU, MarsImageViewMenu.IMAGE_MENU,
     *                   MarsImageViewMenu.WINDOW_MENU or MarsImageViewMenu.HELP_MENU).
     * @param newMenuItem The Component object representing the menu item to insert. 
     * @param separate   If true, the menu item is separated from its new neighbors
     *                   with separators.  If false, the menu item is simply added to
     *                   the menu at the given location, with no separator bars.
     * @param placement  Specifies where to put the new menu item, relative
     *                   to the other menu items; 
     */
    public void insertMenuItem(int menuId, Component newMenuItem, boolean separate, int placement) {
        // Get the menu specified via the menuId
        JMenu menu = null;
        // Position in the menu where the new item goes; JMenu counts separators as items, so
        // indexes include them.
        int index = 0;
        boolean topSeparator = false;
        boolean botSeparator = false;
        // An unknown menu id fails before the placement is checked, so neither argument is acted
        // on unless both are valid.
        switch(menuId) {
            case FILE_MENU:
                menu = main_menu;
                break;
            case OPTIONS_MENU:
                menu = options_menu;
                break;
            case IMAGE_MENU:
                menu = image_menu;
                break;
            case WINDOW_MENU:
                menu = window_menu;
                break;
            case HELP_MENU:
                menu = help_menu;
                break;
            default:
                throw new IllegalArgumentException("MarsImageViewMenu::insertMenuItem(): " +
                        "Unrecognized menu id: " + menuId);
        }
        // Use placement to figure out the index, when menu item is inserted, with
        // or without separator.
        switch(placement) {
            // At the start, a separator goes below the item to divide it from the old first entry;
            // nothing is needed above it.
            case INSERT_AT_BEGINNING:
                index = 0;
                if(separate) botSeparator = true;
                break;
            case INSERT_AT_END:
                // At the end, the separator goes above the item to divide it from the old last
                // entry. Example: with 5 existing entries and separate true, the separator is
                // inserted at index 5, index becomes 6, and the item is added at 6, giving 7
                // entries.
                index = menu.getItemCount();
                if(separate) topSeparator = true;
                break;
            default:
                throw new IllegalArgumentException("MarsImageViewMenu::insertMenuItem(): " +
                        "Unrecognized placement: " + placement);
        }
        // Use the index and top/bottom separators (being top/bottom may depend on
        // where in the menu the menu item is being inserted).
        if(topSeparator) {
            // The separator takes the slot at index, so index is moved one on to place the item
            // just after it.
            menu.insertSeparator(index);
            index++;
        }
        // JMenu.add(Component, int) inserts at that position, shifting later entries down.
        menu.add(newMenuItem, index);
        if(botSeparator) {
            // At the beginning the item now sits at 0, so the separator goes to 1, directly below
            // it.
            index++;
            menu.insertSeparator(index);
        }
    }
    
    /**
     * Looks at the node's first image content; when the node or that content is null the dialog is
     * still updated, with a null type id.
     */
    protected void reactToNode(RdrImageNode node) {
        String imageTypeId = null;
        String prodType = null;
        if (node != null) {
            // Index 0 is read without a size check here; propertyChange calls this only after
            // confirming node.getSize() is greater than 0.
            RdrImageContent content = node.getImageContent(0);
            if (content != null) {
                prodType = content.getType();
                imageTypeId = content.getImageTypeId();
            }
        }
        _descriptionDialog.setData(imageTypeId);
    }
  
    /**
     * Matches property names without regard to case and ignores any name not listed below. The new
     * values are cast to Integer, Float or Boolean, so the model must deliver these wrapper types
     * for the named properties.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        if(propName.equalsIgnoreCase("active_image_node")) {
            // Disable/enable various menu items depending
            // on if an image has just been loaded or not.
            RdrImageNode node = (RdrImageNode)pce.getNewValue();
            // A null node and a node of size 0 are handled alike: both save items become disabled
            // and the description dialog is left as it was.
            if((node != null) && (node.getSize() > 0)) {
                main_save_img_item.setEnabled(true);
                main_save_src_item.setEnabled(true);
                reactToNode(node);
            }
            else {
                main_save_img_item.setEnabled(false);
                main_save_src_item.setEnabled(false);
            }
        }
        // Update stretch options corresponding to shared model.
        else if(propName.equalsIgnoreCase("stretch_type")) {
            // Moves the two stretch check boxes to match the model's code; any code other than 0,
            // 1, 2 or 3 leaves both boxes unchanged.
            int type = ((Integer)pce.getNewValue()).intValue();
            // Both 0 (no stretch) and 3 (the reset signal) clear both boxes.
            if((type == 0) || (type == 3)) {
                stretch_use_extrema_item.setSelected(false);
                stretch_use_percent_item.setSelected(false);
            }
            else if(type == 1) {
                stretch_use_percent_item.setSelected(false);
                stretch_use_extrema_item.setSelected(true);
            }
            else if(type == 2) {
                stretch_use_extrema_item.setSelected(false);
                stretch_use_percent_item.setSelected(true);
            }
        }
        // Rotation amount changed; keep the model's angle in step.
        else if (propName.equalsIgnoreCase("rotation_angle")) {
            // Compares the event's new angle with what the model reports now, and writes the new
            // angle into the model only if the two differ.
            float newAngle = ((Float)pce.getNewValue()).floatValue();
            float oldAngle = _model.getFloatProperty("rotation_angle");
            if (newAngle != oldAngle) {
                _model.setProperty("rotation_angle", newAngle);
            }
        }
        // Keep the overlay check box in step with the model.
        else if(propName.equalsIgnoreCase("view_overlays")) {
            // setSelected on a check box fires its item listener when the state actually changes,
            // so this can reach ViewOverlaysItemListener, which writes the same value back to the
            // model.
            boolean flag = ((Boolean)pce.getNewValue()).booleanValue();
             image_view_overlays_item.setSelected(flag);
        }
    }

    /**
     * Dialog for editing the percent-stretch bounds, kept in step with the model's
     * "percent_stretch_min" and "percent_stretch_max" in both directions. Edits reach the model
     * through applyValues and the setters; model changes made elsewhere come back through
     * propertyChange, which updates the local copy and the text field.
     */
    class PercentStretchDialog extends JDialog implements
            PropertyChangeListener {
        /**
         * Local copies of the bounds; setMinValue and setMaxValue compare against them to skip
         * redundant updates.
         */
        protected double _minVal;
        protected double _maxVal;
        protected PropertyManager _model;
        protected JTextField _minField;
        protected JTextField _maxField;
        protected JButton _okButton;
        protected JButton _applyButton;
        protected JButton _cancelButton;

        /**
         * Reads the current bounds before buildGui, because the text fields are created with these
         * values.
         */
        public PercentStretchDialog(PropertyManager model) {
            setTitle("Percent Stretch");
            _model = model;
            _minVal = model.getDoubleProperty("percent_stretch_min");
            _maxVal = model.getDoubleProperty("percent_stretch_max");
            // The dialog stays registered with the model after it is hidden, so its fields keep
            // following model changes.
            _model.addPropertyChangeListener(this);
            buildGui();
        }

        /**
         * Lays out two labelled text rows above a row of OK, Apply and Cancel buttons, then packs
         * the window to fit them.
         */
        protected void buildGui() {
            // Build gui items.
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());
            JPanel centralPanel = new JPanel();
            centralPanel.setLayout(new BoxLayout(centralPanel, BoxLayout.Y_AXIS));
            // Fields are five columns wide and start with the double's string form, for example
            // "0.0" for zero.
            _minField = new JTextField("" + _minVal, 5);
            _maxField = new JTextField("" + _maxVal, 5);

            centralPanel.add(Box.createVerticalStrut(5));
            JPanel tmpPanel = new JPanel();
            tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));
            tmpPanel.add(Box.createHorizontalStrut(5));
            JLabel tmpLabel = new JLabel("Percent Stretch Minimum : ");

            Font f1 = tmpPanel.getFont();
            // The labels use a bold monospaced font one point larger than the panel's; with a
            // 12-point panel font the labels are 13 point.
            Font f2 = new Font(Font.MONOSPACED, Font.BOLD, f1.getSize()+1);
            tmpLabel.setFont(f2);

            
            tmpPanel.add(tmpLabel);
            tmpPanel.add(Box.createHorizontalStrut(20));
            tmpPanel.add(_minField);
            tmpPanel.add(Box.createHorizontalStrut(5));
            centralPanel.add(tmpPanel);
            centralPanel.add(Box.createVerticalStrut(5));
            tmpPanel = new JPanel();
            tmpPanel.setFont(f2);
            tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));
            tmpPanel.add(Box.createHorizontalStrut(5));
            tmpLabel = new JLabel("Percent Stretch Maximum : ");
            tmpPanel.add(tmpLabel);
            tmpLabel.setFont(f2);
            tmpPanel.add(Box.createHorizontalStrut(20));
            tmpPanel.add(_maxField);
            tmpPanel.add(Box.createHorizontalStrut(5));
            centralPanel.add(tmpPanel);
            centralPanel.add(Box.createVerticalStrut(5));

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridLayout(1, 3));
            _okButton = new JButton("OK");
            _okButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            // OK hides the dialog only when applyValues accepts both fields; on
                            // invalid input an error is shown and the dialog stays open.
                            if(applyValues()) hide();
                        }
                    }
            );
            _applyButton = new JButton("Apply");
            _applyButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            applyValues();
                        }
                    }
            );
            _cancelButton = new JButton("Cancel");
            _cancelButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            // Cancel discards unapplied edits by reloading the text fields from
                            // the model's current values before hiding.
                            String min = _model.getProperty("percent_stretch_min").toString();
                            String max = _model.getProperty("percent_stretch_max").toString();
                            _minField.setText(min);
                            _maxField.setText(max);
                            hide();
                        }
                    }
            );
            buttonPanel.add(_okButton);
            buttonPanel.add(_applyButton);
            buttonPanel.add(_cancelButton);
            
            mainPanel.add(centralPanel, "Center");
            mainPanel.add(buttonPanel, "South");

            // Add them to the content pane.
            getContentPane().add(mainPanel);
            // Packing happens before the text-field listeners are added; those listeners do not
            // affect the size.
            pack();

            // Set action listeners for text fields (apply button press when
            // <enter> key press detected).
            _minField.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            _applyButton.doClick();
                        }
                    }
            );
            _maxField.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            _applyButton.doClick();
                        }
                    }
            );
            
            // GuiUtils sets this dialog's window icon.
            GuiUtils.setWindowIcon(this);
        }

        /**
         * The local value is updated before the model is set, so when the model echoes the change
         * back through propertyChange the values already match and nothing is written again, which
         * ends the cycle.
         */
        public void setMinValue(double newValue) {
            if(_minVal != newValue) {
                _minVal = newValue;
                _minField.setText("" + _minVal);
                _model.setProperty("percent_stretch_min", _minVal);
            }
        }

        public double getMinValue() {
            return _minVal;
        }

        /**
         * Same pattern as setMinValue: the local copy changes first, then the field, then the
         * model, so the model's echo is ignored.
         */
        public void setMaxValue(double newValue) {
            if(_maxVal != newValue) {
                _maxVal = newValue;
                _maxField.setText("" + _maxVal);
                _model.setProperty("percent_stretch_max", _maxVal);
            }
        }

        public double getMaxValue() {
            return _maxVal;
        }

        /**
         * Returns true only if both fields parse as non-negative doubles and their sum is below
         * 100. The values are then written through the setters. On any failure an error dialog is
         * shown, false is returned, and nothing is changed.
         */
        protected boolean applyValues() {
            String minStr = _minField.getText();
            String maxStr = _maxField.getText();
            double newMin;
            try {
                newMin = Double.parseDouble(minStr);
                // A negative value is treated like a parse failure by throwing into the same
                // catch, which gives one error message for both cases.
                if(newMin < 0) throw new Exception();
            }
            catch(Exception ex) {
                JOptionPane.showMessageDialog(this,
                    "Value of min field is not valid.  Please enter a non-negative real.",
                    "Number Format Error",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }

            double newMax;
            try {
                newMax = Double.parseDouble(maxStr);
                if(newMax < 0) throw new Exception();
            }
            catch(Exception ex) {
                JOptionPane.showMessageDialog(this,
                    "Value of max field is not valid.  Please enter a non-negative real.",
                    "Number Format Error",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // The check is the same as min + max >= 100. Example: min 2 and max 98 give 2 >= 2,
            // which is rejected; min 2 and max 5 give 2 >= 95, which is false, so they are
            // accepted.
            if(newMin >= (100.0 - newMax)) {
                JOptionPane.showMessageDialog(this, 
                    "Bounds exceeded.  Verify that min and max do not intersect.", 
                    "Percent Stretch Error", 
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // The min bound is written before the max bound, so observers of the model see two
            // separate changes.
            setMinValue(newMin);
            setMaxValue(newMax);
            return true;
        }

        /**
         * Sets both bounds to 0 through the setters, so the fields and the model are updated as
         * well, but only for a bound that is not already 0.
         */
        public void reset() {
            setMinValue(0);
            setMaxValue(0);
        }

        /**
         * The model must send Double values for these two properties, since they are cast
         * directly.
         */
        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            if(propName.equalsIgnoreCase("percent_stretch_min")) {
                // The inequality check skips the echo of this dialog's own setter calls.
                double newVal = ((Double)pce.getNewValue()).doubleValue();
                if(_minVal != newVal) setMinValue(newVal);
            }
            else if(propName.equalsIgnoreCase("percent_stretch_max")) {
                double newVal = ((Double)pce.getNewValue()).doubleValue();
                if(_maxVal != newVal) setMaxValue(newVal);
            }
        }
    }

    /**
     * Each click makes a new SaveImageToFileProcess and runs it with the model and the view panel.
     */
    class SaveImageActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            SaveImageToFileProcess process = new SaveImageToFileProcess();
            process.run(_model, _viewPanel);
        }  
     }
    
    /**
     * Works like SaveImageActionListener but uses SaveSourceToFileProcess for the source product.
     */
    class SaveSourceActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            SaveSourceToFileProcess process = new SaveSourceToFileProcess();
            process.run(_model, _viewPanel);
        }
    }

     /**
      * Shared by both the "View Label" and "Label Display" items.
      */
     class ViewLabelActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            _labelFrame.setVisible(true);
        }  
     }
     
     /**
      * _descriptionDialog holds the data last passed in by reactToNode.
      */
     class ViewImageInfoActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            _descriptionDialog.showMe();
        }
    }
     
    /**
     * Asks for confirmation first; closing the dialog or choosing No leaves the application
     * running.
     */
    class ExitActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            int n = JOptionPane.showConfirmDialog(_viewPanel, "Exit application?", "Quiting...", 
                                          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Only YES_OPTION ends the JVM, with status 0.
            if(n == JOptionPane.YES_OPTION) System.exit(0);
        }  
    }

    /**
     * Checking the box sets stretch type 1 and unchecking sets 0, each with a status message.
     * Because propertyChange also calls setSelected on these boxes, changes to "stretch_type" from
     * the model can trigger this listener as well.
     */
    class StretchWithExtremaItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            if(ie.getStateChange() == ItemEvent.SELECTED) {
                // The stretch type is set before the status message, so observers see the mode
                // change first.
                _model.setProperty("stretch_type", 1);
                _model.setProperty("status_message", "Auto Data Range enabled.");
            }
            else if(ie.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("stretch_type", 0);
                _model.setProperty("status_message", "Auto Data Range disabled.");
            }
        }
    } 
    
    /**
     * Writes the check box state into "zoom_fit_thumbnails" as a Boolean.
     */
    class ZoomFitItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            if(ie.getStateChange() == ItemEvent.SELECTED) {
                _model.setProperty("zoom_fit_thumbnails", Boolean.TRUE);
            }
            else if(ie.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("zoom_fit_thumbnails", Boolean.FALSE);
            }
        }
    }
    
    /**
     * Serves both preference items: as an ActionListener for "Reset All" and as an ItemListener
     * for the "Enable Preferences" check box.
     */
    class ResetPreferencesItemListener implements ActionListener, ItemListener {
        public void actionPerformed(ActionEvent ae) {
            // Set the reset mode, then restore the previous mode.
            int oldMode = _model.getIntProperty("preferences_persist_enable");
            _model.setProperty("preferences_persist_enable", 2);
            _model.setProperty("preferences_persist_enable", oldMode);
        }

        /**
         * Checked maps to 1 and unchecked to 0, the same encoding buildOptionsMenu reads when
         * setting the initial check state.
         */
        public void itemStateChanged(ItemEvent ie) {
            if(ie.getStateChange() == ItemEvent.SELECTED) {
                _model.setProperty("preferences_persist_enable", 1);
                _model.setProperty("status_message", "Preferences enabled.");
            }
            else if(ie.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("preferences_persist_enable", 0);
                _model.setProperty("status_message", "Preferences disabled.");
            }
        }
    }
    
    /**
     * Writes the check box state to "view_overlays"; propertyChange moves the box back to match
     * when the model changes that property.
     */
    class ViewOverlaysItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            if(ie.getStateChange() == ItemEvent.SELECTED) {
                _model.setProperty("view_overlays", true);
                _model.setProperty("status_message", "Overlays enabled.");
            }
            else if(ie.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("view_overlays", false);
                _model.setProperty("status_message", "Overlays disabled.");
            }
        }
    }
    
    /**
     * Checking sets stretch type 2 and unchecking sets 0; unchecking this box turns off stretching
     * even if another mode was chosen.
     */
    class StretchWithPercentItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            if(ie.getStateChange() == ItemEvent.SELECTED) {
                _model.setProperty("stretch_type", 2);
                _model.setProperty("status_message", "Percent Stretch enabled.");
            }
            else if(ie.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("stretch_type", 0);
                _model.setProperty("status_message", "Percent Stretch disabled.");
            }
        }
    } 

    /**
     * Writing 3 and then 0 lets observers react to the reset code, and leaves the model at no
     * stretch. propertyChange clears both stretch check boxes for each of the two values.
     */
    class ResetStretchActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Signal a reset, then return to no stretch.
            _model.setProperty("stretch_type", 3);
            _model.setProperty("stretch_type", 0);
        }
    } 
    
    /**
     * Opens the percent-stretch dialog, creating it on the first use.
     */
    class PercentStretchOptionsActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // The dialog is created once and reused, so its position is set relative to the view
            // panel only on first creation; after that it reopens wherever it was last left.
            if(_percentDialog == null) {
                _percentDialog = new PercentStretchDialog(_model);
                _percentDialog.setLocationRelativeTo(_viewPanel);
            }

            _percentDialog.setVisible(true);
       }
    }

    /**
     * Requests the rotation window through the "view_rotation_window" property rather than opening
     * a dialog here.
     */
    class RotateImageActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Clear first so that setting true always notifies listeners.
            _model.setProperty("view_rotation_window",null);
            _model.setProperty("view_rotation_window",true);
       }
    }   
    
    /**
     * The next cursor id is the current one plus one; for example 2 becomes 3. Any wrapping of the
     * id is left to whatever observes the property.
     */
    class NextMouseCursorActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            int index = _model.getIntProperty("overlay_mouse_cursor_id");
            index++;
            _model.setProperty("overlay_mouse_cursor_id", index);
        }
    } 

    /**
     * Shows the about string given to the constructor, with the optional icon, as a modal message
     * over the view panel.
     */
    class AboutActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            JOptionPane.showMessageDialog(_viewPanel,
                    _aboutString, "About...",
                    JOptionPane.INFORMATION_MESSAGE, _icon);
		  }  
    }
    
    /**
     * Listener for the "Operator Controls" menu item.
     */
    class ViewControlWindowActionListener implements ActionListener {
        /**
         * Uses the three-argument setProperty with 2 as the extra argument, like the DN and
         * rotation window listeners below.
         */
        public void actionPerformed(ActionEvent ae) {
            _model.setProperty("view_control_window", Boolean.valueOf(true), 2);
        }
    }
    
    /**
     * Listener for the "DN Report" menu item.
     */
    class ViewDNWindowActionListener implements ActionListener {
    	/**
    	 * Requests the DN report window through the model, the same way the control window is
    	 * requested.
    	 */
    	public void actionPerformed(ActionEvent ae) {
    		_model.setProperty("view_dn_window", Boolean.valueOf(true), 2);
    	}
    }
    
    /**
     * Listener for the "Rotation Controls" menu item.
     */
    class ViewRotateWindowActionListener implements ActionListener {
        /**
         * Sets the same "view_rotation_window" property as RotateImageActionListener, but with the
         * three-argument setProperty and without clearing it first.
         */
        public void actionPerformed(ActionEvent ae) {
        	_model.setProperty("view_rotation_window", Boolean.valueOf(true), 2);
        }
    }
    
    /**
     * Listener for the "Error Log Window" menu item.
     */
    class ViewLogWindowActionListener implements ActionListener {
        /**
         * Opens the log dialog held by the LogManager singleton.
         */
        public void actionPerformed(ActionEvent ae) {
            LogManager logMan = LogManager.getInstance();
            logMan.showDialog();
        }
    }    
    
    /**
     * Writes a JAI image to a file through the "encode" operation and reports the result on the
     * Swing event thread. It is meant to run off the event thread: it does file work in run and
     * sends every model change and dialog through SwingUtilities.invokeLater.
     */
    class SaveImageFileRunnerOld implements Runnable {
        protected File file;
        protected String directory;
        protected String filename;
        protected RenderedOp image;
        protected String writeFilename;
        protected String format;
        

        /**
         * The output format comes from the file name's extension, worked out once here before any
         * writing happens.
         */
        public SaveImageFileRunnerOld(RenderedOp image, File file) {
            this.file = file;
            this.image = image;
            directory = file.getParent();
            filename = file.getName();
            format = getImageFormat(filename);        
            writeFilename = file.getAbsolutePath();        
        }
    
        /**
         * Any exception from saveFile, including one thrown while the file is opened, is printed
         * and then reported to the user on the event thread with the exception's message.
         */
        public void run() {
            try {
                saveFile();
            }
            catch(Exception ex) {
                ex.printStackTrace();
                final String exMesg = ex.getMessage();
                // The message is copied into a final local so the Runnable posted to the event
                // thread can use it.
                SwingUtilities.invokeLater( new Thread() {
                    public void run() {
                        _model.setProperty("status_message", "Save error occurred.");
                        JOptionPane.showMessageDialog(_viewPanel,
                            "Error occurred while attempting to write image to file.\n\n" +
                            "Error message:\n" + exMesg + "\n\n" +
                            "See stack trace for more information.\n",
                            "Save Error", JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }

        /**
         * Opens the target for read and write through RandomAccessFile and wraps it as an output
         * stream for the JAI "encode" operation, giving it the image as source and the format from
         * the extension. A non-null result counts as success; a null result reports a write error
         * for the file name.
         */
        protected void saveFile() throws Exception {
            
            // RandomAccessFile in "rw" mode creates the file if it is missing and does not
            // truncate an existing one.
            RandomAccessFile raFile = new RandomAccessFile(writeFilename, "rw");
            RandomAccessFileOutputStream os = new RandomAccessFileOutputStream(raFile);
            ParameterBlockJAI pb = new ParameterBlockJAI("encode");                     
            pb.setSource(image, 0);
            pb.setParameter("stream", os);
            pb.setParameter("format", format);

            // JAI.create may throw if the format is unsupported; that exception is caught in run.
            RenderedOp writeOp = JAI.create("encode", pb);                     
            if(writeOp != null) { // remove sink and close and garbage collect
                // Detaching the encode node from the source's sink list, closing the stream and
                // then the file, and clearing the references releases the write resources before
                // the success message is posted.
                image.removeSink(writeOp);
                os.close();
                os = null;
                raFile.close();
                raFile = null;
                writeOp = null;
                System.gc();
                SwingUtilities.invokeLater( new Thread() {
                    public void run() {
                        _model.setProperty("status_message", "Save completed.");
                    }
                });
                return;
            }
           
            // had an error write out
            SwingUtilities.invokeLater( new Thread() {
                public void run() {
                    _model.setProperty("status_message", "Save error occurred.");
                    JOptionPane.showMessageDialog(_viewPanel,
                    "Error - Could not write to '" + file.getName() + "'",
                    "Save Error", JOptionPane.ERROR_MESSAGE);
                }
                });
            
            return;
        }
    
        /**
         * Maps the extension, in upper case, to a codec name, defaulting to "TIFF". Examples:
         * "a.jpg" gives "JPEG", "a.tif" gives "TIFF", "a.img" gives "pds", "a.vic" gives "vicar",
         * "a.png" gives "PNG", and "scan" or "scan." gives "TIFF".
         */
        protected String getImageFormat(String filename) {
            // pull suffix off end of filename.
            String value = "TIFF";
            // lastIndexOf finds the final dot, so "a.b.jpg" uses "jpg".
            int index = filename.lastIndexOf(".");
            // No dot, or a dot as the last character, leaves no extension to read, so the TIFF
            // default is returned.
            if((index == -1) || (index == filename.length()-1)) {
                return value;
            }
            
            // Upper-casing makes the match ignore case, so "JPG", "jpg" and "Jpg" all become
            // "JPEG"; an unlisted extension is returned in upper case as given.
            value = filename.substring(index+1).toUpperCase();
            if(value.equals("JPG")) value = "JPEG";
            else if(value.equals("TIF")) value = "TIFF";
            else if(value.equals("IMG")) value = "pds";
            else if(value.equals("VIC")) value = "vicar";
            return value;
        }
    }

}
