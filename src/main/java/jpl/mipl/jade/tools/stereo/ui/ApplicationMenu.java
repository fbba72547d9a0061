package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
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
import jpl.mipl.mars.viewer.ui.SaveImageToFileProcess;
import jpl.mipl.mars.viewer.util.RdrImageNode;

/**
 *  Class to build and handle the menu for the stereo viewer application.  Builds default menus.
 *  Exit menu item available via ALT+F+X or ALT+X, new options can be
 *  added via the class methods.
 */
public class ApplicationMenu extends JMenuBar implements PropertyChangeListener   {
    private final String className_ = "ApplicationMenu";

    /** Flag that new menu item should be inserted at begining of menu */
    public static final int INSERT_AT_BEGINNING = 1;
    /** Flag that new menu item should be inserted at end of menu */
    public static final int INSERT_AT_END = 2;

    /** Flag that new menu item should be inserted into the Application File menu */
    public static final int FILE_MENU = 0;
    /** Flag that new menu item should be inserted into the Application Options menu */
    public static final int OPTIONS_MENU = 1;
    /** Flag that new menu item should be inserted into the Application Help menu */
    public static final int HELP_MENU = 2;

    /** Property Manager object that contains properties for viewer */
    protected PropertyManager _model;
    /** Main panel of viewer, used as parent of JOptionPane dialogs */
    protected JPanel _viewPanel;
    /** Frame to turn visible for viewing image labels */
    protected JFrame _labelFrame;
    /** String of about information */
    protected String _aboutString;

    /** Dialog for setting percent stretch values */
    protected JDialog _percentDialog = null;
    /** Dialog for setting image rotation values */
    protected JDialog _rotateDialog = null;

    /** Main menu for viewer */
    protected JMenu main_menu;
    /** Main menu item */
    protected JMenuItem main_finder_item;
    /** Main menu item */
    protected JMenuItem main_open_item;
    /** Main menu item */
    protected JMenuItem main_label_list_item;
    /** Main menu item */
    protected JMenuItem main_exit_item;

    /** Help menu for viewer */
    protected JMenu help_menu;
    /** Help menu item */
    protected JMenuItem help_help_item;
    /** Help menu item */
    protected JMenuItem help_about_item;

    /** Options menu for viewer */
    protected JMenu options_menu;
    /** Stretch Options menu */
    protected JMenu options_stretch_menu;
    /** Rotate Images menu item */
    protected JMenuItem options_rotate_item;
    /** Stretch with extrema menu item */
    protected JCheckBoxMenuItem stretch_use_extrema_item;
    /** Stretch with percent cut off menu item */
    protected JCheckBoxMenuItem stretch_use_percent_item;
    /** Options to set percent stretch values */
    protected JMenuItem stretch_percent_param_item;


    /** Icon for viewer.  Used in message boxes. */
    protected ImageIcon _icon = null;

    /**
     *  Constructor for main menu
     * @param model Property Manager object containing properties for the viewer
     * @param view_panel Main panel of viewer, used in JOptionPane displays
     */
    public ApplicationMenu(PropertyManager model, JPanel view_panel, JFrame label_frame,
                              String about_string, ImageIcon icon)
    {
        _model = model;
        _viewPanel = view_panel;
        _labelFrame = label_frame;
        _aboutString = about_string;
        _icon = icon;
        // Registered on the model so the menu items follow stretch_type and rotation_angle changes
        // made elsewhere.
        _model.addPropertyChangeListener(this);
        buildMenu();
    }

    /**
     *  Method that builds default menu items
     */
    protected void buildMenu()
    {
        // Build file menu
        main_menu = new JMenu("File");
        add(main_menu);
        main_menu.setMnemonic(KeyEvent.VK_F);

        main_open_item = new JMenuItem("Open Images");
        main_open_item.setToolTipText("Opens image triple to be displayed.");
        main_open_item.setMnemonic(KeyEvent.VK_O);
        main_open_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.ALT_MASK));
        OpenFileSelectorAction openAction = new OpenFileSelectorAction(_model, _viewPanel);
        main_open_item.addActionListener(openAction);
        main_open_item.setEnabled(true);
        main_menu.add(main_open_item);

        JMenuItem main_save_item = new JMenuItem("Save Image");
        main_save_item.setToolTipText("Saves displayed image to file.");
        main_save_item.addActionListener(new SaveImageActionListener());
        main_menu.add(main_save_item);

        main_menu.addSeparator();

        main_exit_item = new JMenuItem("Exit");
        main_exit_item.setToolTipText("Quits application.");
        main_exit_item.setMnemonic(KeyEvent.VK_X);
        main_exit_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.ALT_MASK));
        main_exit_item.addActionListener(new ExitActionListener());
        main_menu.add(main_exit_item);

        options_menu = new JMenu("Options");
        options_menu.setMnemonic(KeyEvent.VK_O);
        add(options_menu);

        options_stretch_menu = new JMenu("Stretch Options");
        options_menu.add(options_stretch_menu);

        // stretch_type values used here are 0 for none, 1 for Auto Data Range and 2 for Percent
        // Stretch.
        int curStretch = _model.getIntProperty("stretch_type");
        stretch_use_extrema_item = new JCheckBoxMenuItem("Auto Data Range", false);
        // The initial state is set before the listener is attached, so building the menu writes
        // nothing back to stretch_type.
        stretch_use_extrema_item.setSelected(curStretch == 1 );
                stretch_use_extrema_item.setToolTipText("Enable/disable auto data range (Increases load time when active)");
        stretch_use_extrema_item.addItemListener(new StretchWithExtremaItemListener());
        options_stretch_menu.add(stretch_use_extrema_item);

        options_stretch_menu.addSeparator();

        stretch_use_percent_item = new JCheckBoxMenuItem("Percent Stretch", false);
        stretch_use_percent_item.setSelected(curStretch == 2 );
        stretch_use_percent_item.setToolTipText("Enable/disable percent stretch (Increases load time when active)");
        stretch_use_percent_item.addItemListener(new StretchWithPercentItemListener());
        options_stretch_menu.add(stretch_use_percent_item);

        stretch_percent_param_item = new JMenuItem("Percent Stretch Options");
        stretch_percent_param_item.addActionListener(new PercentStretchOptionsActionListener());
        stretch_percent_param_item.setToolTipText("Specify min/max for percent stretch");
        options_stretch_menu.add(stretch_percent_param_item);

        options_rotate_item = new JMenuItem("Rotate Images");
        options_rotate_item.setToolTipText("Rotate images in degrees/radians");
        options_rotate_item.setMnemonic(KeyEvent.VK_R);
        options_rotate_item.addActionListener(new RotateImageActionListener());
        options_menu.add(options_rotate_item);

        help_menu = new JMenu("Help");
        help_menu.setMnemonic(KeyEvent.VK_H);

        // The glue takes up the spare width so Help sits at the right edge. The strut keeps it 20
        // pixels from the border.
        add(Box.
                createHorizontalGlue());
        add(help_menu);
        add(Box.createHorizontalStrut(20));

        help_about_item = new JMenuItem("About");
        help_about_item.setToolTipText("Viewer Info");
        help_about_item.setMnemonic(KeyEvent.VK_A);
        help_about_item.addActionListener(new AboutActionListener());
        help_menu.add(help_about_item);
    }


    /**
     *  Method that inserts the input menu item into the specified menu
     * @param menuId Flag indicating which main menu to insert into (FILE_MENU, OPTIONS_MENU,
     *                  or HELP_MENU)
     * @param newMenuItem Menu item to add to specified menu
     * @param separate Flag indicating whether to place separator line between the input
     *                  menu item and the rest of the menu
     * @param placement Flag indicating whether menu item should be placed at beginning or end
     *                  of menu
     */
    public void insertMenuItem(int menuId, Component newMenuItem, boolean separate, int placement)
    {
        JMenu menu = null;
        int index = 0;
        boolean topSeparator = false;
        boolean botSeparator = false;

        // Determine which menu to add item to
        switch (menuId) {
            case FILE_MENU :
                menu = main_menu;
                break;
            case OPTIONS_MENU :
                menu = options_menu;
                break;
            case HELP_MENU :
                menu = help_menu;
                break;
            default:
                // Unknown menu ids and placements throw before anything is inserted, so the menus
                // are never partly changed.
                throw new IllegalArgumentException(className_ + "::insertMenuItem(): Unrecognized "
                        + "menu id: " + menuId);
        }

        // Determine index to insert item
        switch (placement) {
            case INSERT_AT_BEGINNING :
                index = 0;
                if (separate) {
                    botSeparator = true;
                }
                break;
            case INSERT_AT_END :
                // This count includes separators, so the end index lands after every existing
                // entry.
                index = menu.getItemCount();
                if (separate) {
                    topSeparator = true;
                }
                break;
            default :
                throw new IllegalArgumentException(className_ + "::insertMenuItem(): Unrecognized "
                        + "placement: " + placement);
        }

        // Insert menu items
        if (topSeparator) {
            // With a separator at the end, the separator takes the old end slot and the item goes
            // after it. For a menu holding 3 entries, the separator goes at index 3 and the item
            // at 4.
            menu.insertSeparator(index);
            ++index;
        }
        menu.add(newMenuItem, index);
        if (botSeparator) {
            // With a separator at the beginning, the item stays at 0 and the separator goes at 1,
            // between it and the old first entry.
            ++index;
            menu.insertSeparator(index);
        }
    }


    /**
     *  Method that responds to property changes
     * @param pce Property change event to check
     */
    public void propertyChange(PropertyChangeEvent pce)
    {
        String propName = pce.getPropertyName();
        if (propName.equalsIgnoreCase("active_image_node")) {
            RdrImageNode node = (RdrImageNode)pce.getNewValue();
            // Either way the Open item ends up enabled.
            if (node != null && node.getSize() > 0) {
                main_open_item.setEnabled(true);
            }
            else {
                main_open_item.setEnabled(true);
            }
        }
        else if (propName.equalsIgnoreCase("stretch_type")) {
            // The event must carry a non-null Integer. Values other than 0, 1 and 2 leave both
            // items unchanged.
            int type = (Integer)pce.getNewValue();
            if (type == 0) {
                stretch_use_extrema_item.setSelected(false);
                stretch_use_percent_item.setSelected(false);
            }
            else if (type == 1) {
                // As below, the other item is cleared first so its DESELECTED handling runs before
                // this item is selected.
                stretch_use_percent_item.setSelected(false);
                stretch_use_extrema_item.setSelected(true);
            }
            else if (type == 2) {
                // The other item is cleared before this one is selected. Clearing it fires that
                // item's DESELECTED listener, which writes stretch_type 0, and that must happen
                // before the select so the final state matches the event.
                stretch_use_extrema_item.setSelected(false);
                stretch_use_percent_item.setSelected(true);
            }
        }
        // Update model property
        else if (propName.equalsIgnoreCase("rotation_angle")) {
            float newAngle = (Float)pce.getNewValue();
            float oldAngle = _model.getFloatProperty("rotation_angle");
            // The model is written only when its stored angle differs from the event's value, so
            // an update the model already holds is not written again.
            if (newAngle != oldAngle) {
                _model.setProperty("rotation_angle", newAngle);
            }
        }
    }


    /**
     *  Class to display write values for percent stretch options.  These values determine what
     *  pixels will be excluded during automatic image stretch contrast technique using a
     *  percent threshold.
     */
    class PercentStretchDialog extends JDialog implements PropertyChangeListener
    {
        /** Minimum percent to trim off data histogram */
        protected double _minVal;
        /** Maximum percent to trim off data histogram */
        protected double _maxVal;

        /** Property Manager object containing viewer properties */
        protected PropertyManager _model;
        /** Text field for minimum percent value */
        protected JTextField _minField;
        /** Text field for maximum percent value */
        protected JTextField _maxField;

        /** Ok button */
        protected JButton _okButton;
        /** Apply button */
        protected JButton _applyButton;
        /** Cancel button */
        protected JButton _cancelButton;


        /**
         *  Constructor, sets title and calls buildGui to init panel/components
         * @param model Property Manager object used for viewer
         */
        public PercentStretchDialog(PropertyManager model) {
            setTitle("Percent Stretch");
            _model = model;
            _minVal = model.getDoubleProperty("percent_stretch_min");
            _maxVal = model.getDoubleProperty("percent_stretch_max");
            // The dialog also listens to the model so its fields follow percent changes made
            // elsewhere.
            _model.addPropertyChangeListener(this);
            buildGui();
        }


        /**
         *  Initializes and builds gui panel
         */
        protected void buildGui()
        {
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());

            JPanel centralPanel = new JPanel();
            centralPanel.setLayout(new BoxLayout(centralPanel, BoxLayout.Y_AXIS));

            // Fields start from the model's stored percentages and are 5 columns wide.
            _minField = new JTextField("" + _minVal, 5);
            _maxField = new JTextField("" + _maxVal, 5);

            centralPanel.add(Box.createVerticalStrut(5));
            JPanel tmpPanel = new JPanel();
            tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));

            tmpPanel.add(Box.createHorizontalStrut(5));
            JLabel tmpLabel = new JLabel("Percent Stretch Minimum : ");
            // Make font bold
            Font oldFont = tmpPanel.getFont();
            // The bold monospaced font is one point larger than the panel's default and is shared
            // by both labels so they line up.
            Font newFont = new Font("Monospaced", Font.BOLD, oldFont.getSize() + 1);
            tmpLabel.setFont(newFont);
            tmpPanel.add(tmpLabel);
            tmpPanel.add(Box.createHorizontalStrut(20));
            tmpPanel.add(_minField);
            tmpPanel.add(Box.createHorizontalStrut(5));
            centralPanel.add(tmpPanel);

            centralPanel.add(Box.createVerticalStrut(5));
            tmpPanel = new JPanel();
            tmpPanel.setFont(newFont);
            tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));
            tmpPanel.add(Box.createHorizontalStrut(5));
            tmpLabel = new JLabel("Percent Stretch Maximum : ");
            tmpPanel.add(tmpLabel);
            tmpLabel.setFont(newFont);
            tmpPanel.add(Box.createHorizontalStrut(20));
            tmpPanel.add(_maxField);
            tmpPanel.add(Box.createHorizontalStrut(5));
            centralPanel.add(tmpPanel);
            centralPanel.add(Box.createVerticalStrut(5));

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridLayout(1, 3));

            _okButton = new JButton("OK");
            _okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // The dialog closes only when the values pass validation. On a rejected value
                    // it stays open with the error shown.
                    if (applyValues())  hide();
                }
            });
            _applyButton = new JButton("Apply");
            _applyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    applyValues();
                }
            });
            _cancelButton = new JButton("Cancel");
            _cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Cancel reloads the fields from the model, discarding unapplied edits so the
                    // next opening shows the stored values.
                    String min = _model.getProperty("percent_stretch_min")
                                .toString();
                    String max = _model.getProperty("percent_stretch_max")
                                .toString();
                    _minField.setText(min);
                    _maxField.setText(max);
                    hide();
                }
            });
            buttonPanel.add(_okButton);
            buttonPanel.add(_applyButton);
            buttonPanel.add(_cancelButton);

            mainPanel.add(centralPanel, BorderLayout.CENTER);
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);
            this.getContentPane().add(mainPanel);
            pack();

            _minField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Pressing Enter in either field runs the same validation and apply as the
                    // Apply button.
                    _applyButton.doClick();
                }
            });
            _maxField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    _applyButton.doClick();
                }
            });
        }


        /**
         *  Method that sets the minimum percent stretch value
         * @param newValue New value for mimimum percent used in automatic image stretch contrast
         */
        public void setMinValue(double newValue)
        {
            if (_minVal != newValue) {
                // The field is updated before the model is written. When the model echoes the
                // change back, propertyChange finds the values equal and does not call this again.
                _minVal = newValue;
                _minField.setText(_minVal + "");
                _model.setProperty("percent_stretch_min", _minVal);
            }
        }

        /**
         *  Method that returns the minimum percent stretch value
         * @return Minimum percent stretch value
         */
        public double getMinValue()
        {
            return _minVal;
        }


        /**
         *  Method that sets the maximum percent stretch value
         * @param newValue New value for maximum percent used in automatic image stretch contrast
         */
        public void setMaxValue(double newValue)
        {
            if (_maxVal != newValue) {
                // The field is updated before the model is written, so the echoed property change
                // stops at the equality check.
                _maxVal = newValue;
                _maxField.setText(_maxVal + "");
                _model.setProperty("percent_stretch_max", _maxVal);
            }
        }

        /**
         *  Method that returns the maximum percent stretch value
         * @return Maximum percent stretch value
         */
        public double getMaxValue()
        {
            return _maxVal;
        }


        /**
         *  Method that applies the data from the input fields.
         * @return Flag indicating if values set correctly (true) or not (false)
         */
        protected boolean applyValues()
        {
            String minStr = _minField.getText();
            String maxStr = _maxField.getText();

            // Check min value
            double newMin;
            try {
                newMin = Double.parseDouble(minStr);
                // A negative value is sent to the same handler as a parse failure, so both show
                // one message and the model is left unchanged.
                if (newMin < 0.0) throw new Exception();
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Value of min field is not valid." +
                        "  Please enter a non-negative real.",
                        "Number Format Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Check max value
            double newMax;
            try {
                newMax = Double.parseDouble(maxStr);
                if (newMax < 0.0) throw new Exception();
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Value of max field is not valid.  " +
                        "Please enter a non-negative real.",
                        "Number Format Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Check that numbers do not exceed bounds
            if (newMin >= 100 - newMax) {
                JOptionPane.showMessageDialog(this, "Bounds exceeded.  Verify that " +
                        "min and max do not intersect.",
                        "Percent Stretch Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            setMinValue(newMin);
            setMaxValue(newMax);
            return true;
        }


        /**
         *  Method to reset all values to the defaults (zero)
         */
        public void reset()
        {
            // Zero for both means nothing is trimmed. Each setter writes to the model only if its
            // value actually changes.
            setMinValue(0);
            setMaxValue(0);
        }


        /**
         *  Method that responds to property changes.  Ensure that values properly set.
         * @param pce Property change event to check
         */
        public void propertyChange(PropertyChangeEvent pce)
        {
            String propName = pce.getPropertyName();
            // Update model property
            if (propName.equalsIgnoreCase("percent_stretch_min")) {
                double newVal = (Double)pce.getNewValue();
                // This only forwards values that differ from the dialog's own, so changes that
                // came from this dialog end here.
                if (_minVal != newVal) setMinValue(newVal);
            }
            else if (propName.equalsIgnoreCase("percent_stretch_max")) {
                double newVal = (Double)pce.getNewValue();
                if (_maxVal != newVal) setMaxValue(newVal);
            }
        }
    }


    /**
     *  Action class that handles the saving the displayed images to file
     */
    class SaveImageActionListener implements ActionListener   {
        public void actionPerformed(ActionEvent ae)
        {
            SaveImageToFileProcess process = new SaveImageToFileProcess();
            process.run(_model, _viewPanel);
        }
    };

    /**
     * Action Class that brings the label metadata frame into focus.
     */
    class ViewLabelActionListener implements ActionListener   {
        public void actionPerformed(ActionEvent ae)
        {
            _labelFrame.setVisible(true);
        }
    };


    /**
     * Action Class that exit the application safely.
     */
    class ExitActionListener implements ActionListener   {
        public void actionPerformed(ActionEvent ae)
        {
            int n = JOptionPane.showConfirmDialog(_viewPanel, "Exit application?",
                "Quiting...", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Exits with status 0 only on Yes. Any other answer, including closing the dialog,
            // leaves the application running.
            if (n == JOptionPane.YES_OPTION)  System.exit(0);
        }
    };

    /**
     *  Action class that handles automatic image stretch contrast technique that uses the
     *  image data extrema to determine minimum and maximum data levels
     */
    class StretchWithExtremaItemListener implements ItemListener   {
        public void itemStateChanged(ItemEvent ie)
        {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                // Enable stretch with extrema
                _model.setProperty("stretch_type", 1 );
                _model.setProperty("status_message", "Auto Data Range enabled.");
            }
            else if (ie.getStateChange() == ItemEvent.DESELECTED) {
                // Disable stretch with extrema
                _model.setProperty("stretch_type", 0 );
                _model.setProperty("status_message", "Auto Data Range disabled.");
            }
        }
    }

    /**
     *  Action class that handles automatic image stretch contrast technique that uses a
     *  percent threshold to determine minimum and maximum data levels
     */
    class StretchWithPercentItemListener implements ItemListener   {
        public void itemStateChanged(ItemEvent ie)
        {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                // Enable stretch with percent
                _model.setProperty("stretch_type", 2 );
                _model.setProperty("status_message", "Percent Stretch enabled.");
            }
            else if (ie.getStateChange() == ItemEvent.DESELECTED) {
                // Disable stretch with percent
                _model.setProperty("stretch_type", 0 );
                _model.setProperty("status_message", "Percent Stretch disabled.");
            }
        }
    };


    /**
     *  Class to present dialog to enter img min/max values that determine which pixel values
     *  will be removed during the percent contrast stretch
     */
    class PercentStretchOptionsActionListener implements ActionListener   {
        public void actionPerformed(ActionEvent ae)
        {
            // The dialog is built once and reused, so it is positioned beside the view panel only
            // on first opening. Later openings keep wherever it was left.
            if (_percentDialog == null) {
                _percentDialog = new PercentStretchDialog(_model);
                _percentDialog.setLocationRelativeTo(_viewPanel);
            }
            _percentDialog.setVisible(true);
        }
    };

    /**
     *  Action class that handles the rotation of the image using dialog for input
     */
    class RotateImageActionListener implements ActionListener   {
        public void actionPerformed(ActionEvent ae)
        {
            // Reset first so that listeners see a change every time
            _model.setProperty("view_rotation_window", null);
            // Setting null first makes the following true a real change even when the property
            // already holds true, so the rotation window opens on every click.
            _model.setProperty("view_rotation_window", true);
        }
    }

    /**
     * Action Class that brings the about window into focus.
     */
    class AboutActionListener implements ActionListener   {
        public void actionPerformed(ActionEvent ae)
        {
            JOptionPane.showMessageDialog(_viewPanel,
                _aboutString,
                "About...",
                JOptionPane.INFORMATION_MESSAGE, _icon);
        }
    };



    /**
     *  Threaded class for saving the displayed image to local file.
     */
    class SaveImageFileRunnerOld implements Runnable   {
        protected File file;
        protected String directory;
        protected String filename;
        protected RenderedOp image;
        protected String writeFilename;
        protected String format;

        public SaveImageFileRunnerOld(RenderedOp image, File file)
        {
            this.file = file;
            this.image = image;
            this.directory = file.getParent();
            this.filename = file.getName();
            this.format = getImageFormat(this.filename);

            // The absolute path is used so the write does not depend on the working directory.
            writeFilename = file.getAbsolutePath();
        }

        public void run()
        {
            try {
                saveFile();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                final String exMesg = ex.getMessage();
                // run() executes off the event dispatch thread, so the status update and error
                // dialog are handed to invokeLater.
                SwingUtilities.invokeLater(new Thread() {
                    public void run()
                    {
                        _model.setProperty("status_message", "Save error occurred.");
                        JOptionPane.showMessageDialog(_viewPanel,
                            "Error occurred while attempting to write image to file.\n\nError message:\n"
                                + exMesg + "\n\nSee stack trace for more information.\n",
                            "Save Error",
                            JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }

        protected void saveFile()  throws Exception
        {
            RandomAccessFile raFile = new RandomAccessFile(writeFilename, "rw");
            RandomAccessFileOutputStream os = new RandomAccessFileOutputStream(raFile);

            ParameterBlockJAI pb = new ParameterBlockJAI("encode");
            pb.setSource(image, 0);
            pb.setParameter("stream", os);
            pb.setParameter("format", format);
            RenderedOp writeOp = JAI.create("encode", pb);

            if (writeOp != null) {
                // This is reached only after create has returned with the encoded data. The op is
                // detached from the source image before the stream and file are closed.
                image.removeSink(writeOp);
                os.close();
                os = null;
                raFile.close();
                raFile = null;
                writeOp = null;
                System.gc();

                // The status update is queued onto the event dispatch thread rather than set from
                // the saving thread.
                SwingUtilities.invokeLater(new Thread() {
                    public void run()
                    {
                        _model.setProperty("status_message", "Save completed.");
                    }
                });
            }
            else {
                SwingUtilities.invokeLater(new Thread() {
                    public void run()
                    {
                        _model.setProperty("status_message", "Save error occurred.");
                        JOptionPane.showMessageDialog(_viewPanel, "Error - Could not write to '"
                                + file.getName() + "'", "Save Error", JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }

        /**
         *  Method used to determine which image format to use in saving based on the file's extension.
         * @param filename File image is being written
         * @return String assigned to image format
         */
        protected String getImageFormat(String filename)
        {
            // TIFF is the default when the name has no dot or ends in one. For example,
            // "scene.jpg" gives "JPEG", "a.tif" gives "TIFF", "x.IMG" gives "pds" and "notes."
            // gives "TIFF".
            String value = "TIFF";

            int index = filename.lastIndexOf(".");
            // An index at the last character means a trailing dot with an empty extension, so the
            // default is kept.
            if (index != -1 && index != filename.length() - 1) {
                // The extension is upper-cased before matching, so "jpg" and "JPG" map alike.
                // Extensions not listed pass through upper-cased as the format name.
                value = filename.substring(index + 1).toUpperCase();
                if (value.equals("JPG"))  value = "JPEG";
                else if (value.equals("TIF"))  value = "TIFF";
                else if (value.equals("IMG"))  value = "pds";
                else if (value.equals("VIC"))  value = "vicar";
            }

            return value;
        }
    }
}
