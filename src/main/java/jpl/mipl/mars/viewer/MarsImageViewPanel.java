/*
 * Builds the main Swing panel of the image viewer: a left column with filter widgets and the EDR
 * list, a product view on the right inside a split pane, a menu bar on top and a status label at
 * the bottom. Everything is driven by one MarsImageViewModel created in init; the panel listens to
 * that model and reacts to named property changes, for example a new file finder resets the combo
 * boxes and the sol selector, and list options rebuild the list. A search asks the finder for the
 * EDRs of the model's sol, wraps them in an EdrGroupGenerator, applies five ImageFilters built
 * from the widgets, sorts the entries and shows them in the JList. Selecting an entry queries the
 * products of that group and hands them to the model, either on the event thread or, when
 * useAsyncCalls is set, on a worker thread. init must run before any finder is created, because
 * the creation runnables and every listener go through _model.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrGroupGenerator;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.StereoRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.ui.DateTimePanel;
import jpl.mipl.mars.viewer.ui.EEDialog;
import jpl.mipl.mars.viewer.ui.GeometrySelectMenu;
import jpl.mipl.mars.viewer.ui.GeometrySelectModel;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.JBoundedComboBox;
import jpl.mipl.mars.viewer.ui.LineSampleAdjustmentListener;
import jpl.mipl.mars.viewer.ui.RetainResultKeyMenu;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;
import jpl.mipl.mars.viewer.ui.ShowDocumentationMenuItem;
import jpl.mipl.mars.viewer.ui.SolModel;
import jpl.mipl.mars.viewer.ui.SolPanel;
import jpl.mipl.mars.viewer.ui.StageSelectMenu;
import jpl.mipl.mars.viewer.ui.StageSelectModel;
import jpl.mipl.mars.viewer.util.EdrListEntry;
import jpl.mipl.mars.viewer.util.EdrListEntryBuilder;
import jpl.mipl.mars.viewer.util.EdrListEntryComparator;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImageFilter;
import jpl.mipl.mars.viewer.util.RegexUtil;
import jpl.mipl.mars.viewer.util.SolUpdateStrategy;
import jpl.mipl.mars.viewer.util.ThumbnailManager;
import jpl.mipl.mars.viewer.util.ThumbnailManagerListener;

/**
 * This is the toplevel GUI class for the MIV viewer.  Nomenclature used
 * in this class and by its inner classes attempts to obey the following
 * conventions:<BR><BR>
 *
 * EDR = an entry of the file list returned by an EDR query (Experiment Data Record)<BR><BR>
 * RDR = a product associated with a selected EDR group<BR>
 */
public class MarsImageViewPanel
    extends JPanel
    implements PropertyChangeListener {

    /**
     * classname for debugging.
     */
    private final String __classname = MarsImageViewPanel.class.getName();

    /**
     * the model with which messages are sent.
     */
    protected MarsImageViewModel _model;

    /**
     * the file_finder.
     */
    protected MarsImageFileFinder      file_finder;

    /**
     * Label view shown inside label_frame; the frame's setVisible override shows or hides it too
     * and refreshes its content each time the frame is shown.
     */
    protected MarsImageDomView dom_view;

    /**
     * Sentinel placed first in every filter combo box; the box listeners store it in the model as
     * an empty string, and propertyChange turns an empty instrument filter back into this value.
     */
    private String no_filter_str = "ALL";
    /**
     * The FILTER_* keys name the filter slots that assignFilters writes into the EdrGroupGenerator
     * on every list rebuild; FILTER_INSTRUMENT is also matched as a property name in
     * propertyChange.
     */
    private final String FILTER_PRODUCT = "filter_product";
    private final String FILTER_EYE = "filter_eye";
    private final String FILTER_INSTRUMENT = "filter_instrument";
    private final String FILTER_THUMBNAILS = "filter_thumbnails";
    private final String FILTER_WILDCARD = "filter_wildcard";
    protected JPanel       info_panel;
    protected JLabel       info_label;
    /**
     * Chooses between the synchronous product query in performRdrLoad and performRdrQueryAsync; it
     * also turns on the loading icon logic for status messages.
     */
    boolean useAsyncCalls = false;
    /**
     * With async calls on, any status message containing this substring shows the loading icon:
     * "Performing EDR retrieval..." gets the icon, "Received 12 EDR's" does not.
     */
    String loadingTextSearch = "...";
    /**
     * Stays null when the loading.gif resource cannot be found, in which case setIcon simply shows
     * no icon.
     */
    ImageIcon loadingIcon;
    JFrame label_frame;

    protected JPanel       select_panel, filter_panel;
    /**
     * Sol selector state built on the view model; its panel sits inside sol_container, whose title
     * and tooltip follow the finder's sol range.
     */
    protected SolModel sol_model;
    protected SolPanel sol_panel;
    protected JPanel sol_container;

    /**
     * Each box starts with only the "ALL" entry; resetFileFinder fills the instrument and eye
     * boxes from the finder and updateEdrFileTypes fills the product box after each search.
     */
    protected JComboBox  instrument_type_box, edr_file_type_box, eye_type_box;
    protected JCheckBox view_thumbnails_box;
    protected JButton              refresh_search_button;
    protected String               refresh_search_button_cmd = "refresh_search";
    /**
     * When true, a product type chosen before a search stays in the box even if the new result has
     * no files of that type, so the user's choice survives the refresh.
     */
    protected boolean              retain_last_edr_type = true;
    protected JPanel     file_list_panel;
    protected JList      edr_jlist;
    /**
     * Receives the finder in resetFileFinder and the file list of each successful search; its
     * ThumbnailListener repaints the list whenever a thumbnail arrives.
     */
    protected ThumbnailManager _thumbnailManager;
    protected JButton            load_rdr_button;
    protected String             load_rdr_button_cmd = "load_rdrs";
    protected EdrFileListRenderer    file_list_renderer;
    protected JPanel north_panel, control_panel;
    protected JPanel     view_panel;
    protected JPanel     menu_panel;
    protected MarsImageViewMenu  menu_bar;
    protected JMenu options_menu_edr_list_menu;
    protected DateTimePanel _cutoffDatePanel;
    /**
     * One dialog shared by the menu bar's EDR options menu and the popup menu's copy of it; both
     * open the same instance.
     */
    protected JDialog _cutoffDateDialog = null;
    protected JMenuItem file_new_file_finder_item;
    protected JCheckBoxMenuItem mod_date_enable_item;
    protected JMenuItem mod_date_edit_item;
    protected JCheckBoxMenuItem edr_thumb_enable_item;
    protected JMenu edr_thumb_orient_menu;
    protected JRadioButtonMenuItem edr_thumb_vertical_item;
    protected JRadioButtonMenuItem edr_thumb_horizontal_item;
    protected JCheckBoxMenuItem group_edrs_by_id_item;
    protected JMenu options_menu_rdr_options_menu;
    protected JMenu options_menu_geometry_filter_menu;
    protected JMenu options_menu_stage_menu;
    protected JCheckBoxMenuItem options_menu_stage_enable_menu;
    protected JCheckBoxMenuItem options_menu_retain_image_set_enable_menu;
    protected JMenu options_menu_stage_filter_menu;
    protected JMenu options_menu_rdr_filter_options_menu;
    protected JCheckBoxMenuItem options_menu_filter_retain_underlay_item;

    protected JCheckBoxMenuItem options_menu_product_tooltips_verbose_enable_menu;
    
    // Wildcard filtering components
    JPanel wildcardPanel;
    JCheckBox wildcardCheckBox;
    JBoundedComboBox wildcardComboBox;

    /**
     * Last successful EDR search; cleared on a finder change and read by updateEdrFileTypes and
     * performEdrSearch.
     */
    protected EdrResult _currentEdrResult;
    /**
     * Source of the grouped and filtered EDR entries; replaced after each search and, on a finder
     * change, by a generator over no result so the list empties.
     */
    protected EdrGroupGenerator _magneto;
    protected RdrResult _currentRdrResult;
    /**
     * Holds the instrument, eye and product listeners so resetFileFinder can detach and reattach
     * them while repopulating the boxes.
     */
    boolean includeEEDialog = true;
    protected InstrumentFilterBoxListener    instrument_type_box_listener;
    protected EyeFilterBoxListener           eye_type_box_listener;
    protected EdrFiletypeFilterBoxListener   edr_file_type_box_listener;
    
    /**
     * Key listener bound to the panel so key strokes can adjust line and sample through the model.
     */
    LineSampleAdjustmentListener keyL;
    
    /**
     * Constructor.
     */
    public MarsImageViewPanel() {
        // init first, so _model exists; the finder is then created later on the event queue, and
        // when the model reports the new file_finder, propertyChange calls resetFileFinder.
        init();
        createFileFinderInteractive(true);
    }

    /**
     * Constructor that allows a custom default root to be set.
     * @param defaultRoot
     */
    public MarsImageViewPanel(String defaultRoot) 
    {
        // init must come before setting the root because _model is created there.
        init();
        try 
        {
            // A bad root only produces a dialog; construction continues and
            // createFileFinderInteractive then uses whatever default root the model holds.
            _model.setDefaultRoot(defaultRoot);
        } 
        catch (Exception ioEx) 
        {
            JOptionPane.showMessageDialog(this,
                  "Could not set the default root for the file finder. \n\n"+
                  "Directory " + defaultRoot + "\n" +
                  "does not exist or is not readable.",
                  "Default Root Error", JOptionPane.ERROR_MESSAGE);
        }
        // Reads the default root set above, so it must follow the setDefaultRoot call.
        createFileFinderInteractive(true);
    }

    /**
     * Constructor
     * @param root the root of file search
     * @param finderType the type of file finder.
     */
    public MarsImageViewPanel(String root, String finderType) {
        init();
        // Builds the finder from the given root and type instead of the model defaults, deferred
        // to the event queue.
        this.createFileFinder(root, finderType, true);
    }

    /**
     * Creates an instance of a file finder, with the potential error output
     * going to STDERR and an error dialog.
     * @param root the file finder root
     * @param finderType the name of the finder's type
     * @param doItLater if true, the work is queued on the event thread
     */
    protected void createFileFinder(final String root,
                                    final String finderType,
                                    boolean doItLater) {
        // Any factory failure leaves finder null, so both outcomes meet at the null check below.
        Runnable r = new Runnable() {
            public void run() {
                MarsImageFileFinder finder = null;
                String causeErrMsg = null;

                try {
                    // The factory method here takes the type first and the root second, while
                    // createFileFinderInteractive calls create with the root first.
                    finder = MarsImageFileFinderFactory.createInstance(
                             finderType, root);
                }
                catch (Exception ex) {
                    // Kept so the dialog can append the underlying reason after "/Cause: ".
                    causeErrMsg = ex.getMessage();
                    System.err.println(__classname + "::constructor: An " +
                                       "exception occurred while attempting to " +
                                       "\ncreate a new file finder.  The error message " +
                                       "was "+ ex.getMessage());
                    finder = null;
                }

                // Setting the finder on the model is what reaches resetFileFinder, through the
                // file_finder property change handled in propertyChange.
                if (finder != null)
                    _model.setFileFinder(finder);
                else {
                    String diagMesg =
                        "Could not create a new file finder " +
                        "instance.\nFinder Type: " + finderType + "\n" +
                        "Finder Root: " + root;

                    if (causeErrMsg != null) {
                        diagMesg += ("/Cause: " + causeErrMsg);
                    }

                    diagMesg += "\n\nPlease try creating a new file finder.";

                    // The root is stored as default even on failure, so a later New File Finder
                    // starts from the root the user asked for.
                    _model.setDefaultRoot(root);

                    JOptionPane.showMessageDialog(MarsImageViewPanel.this,
                        diagMesg, "File Finder Error",
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        // Constructors pass true, so the work waits until the panel is fully built and shown
        // before any dialog or model event arrives.
        if (doItLater)
            SwingUtilities.invokeLater(r);
        else
            r.run();
    }

    /**
     * Creates an instance of a file finder through the factory, using the
     * default root and the type of the current (or default) finder.
     * Errors are reported in a dialog.
     * @param doItLater if true, the work is queued on the event thread
     */
    protected void createFileFinderInteractive(boolean doItLater) {
        // Uses the model's default root, plus the type of the current finder when one exists,
        // otherwise the model's default type.
        Runnable r = new Runnable() {
            public void run() {
                String def_type = null;
                String def_root = null;
                MarsImageFileFinder finder = null;

                def_type = _model.getDefaultFinderType();
                def_root = _model.getDefaultRoot();

                MarsImageFileFinder curFinder = _model.getFileFinder();

                // Keeping the current finder's type means a new finder differs only in root, as
                // far as the model default root has changed.
                if (curFinder != null) {
                    def_type = curFinder.getType();
                }

                try {
                    // Argument order is root then type, the reverse of createInstance in
                    // createFileFinder.
                    finder = MarsImageFileFinderFactory.create(def_root,
                                                               def_type);
                }
                catch (Exception ex) {
                    ex.printStackTrace();

                    JOptionPane.showMessageDialog(MarsImageViewPanel.this,
                        "Error occurred while attempting to create a new file finder.  \n" +
                        "Error message was: \n" +
                        ex.getMessage() + "\n",
                        "File finder error",
                        JOptionPane.ERROR_MESSAGE);
                }

                // On failure the old finder stays in the model and the panel keeps working with
                // it.
                if (finder != null) {
                    _model.setFileFinder(finder);
                }
            }
        };

        // The menu item passes false because it already runs on the event thread.
        if (doItLater)
            SwingUtilities.invokeLater(r);
        else
            r.run();
    }

    /**
     * Routine to initialize the viewer.
     */
    protected void init() {
        // create the model
        _model = new MarsImageViewModel();
        ApplicationPropertyManager.set(_model); // let objects who want to conditionalize parameters at construct time use this model
        // The panel listens before createGui; propertyChange touches widgets, so model changes
        // should not be triggered before createGui has returned.
        _model.addPropertyChangeListener(this);
        // A generator over no result lets updateEdrList run before any search and produce an empty
        // list.
        _magneto = new EdrGroupGenerator(null);
        _thumbnailManager = new ThumbnailManager();
        _thumbnailManager.addThumbnailManagerListener(new ThumbnailListener());
        // Thumbnail loading starts only when the quickview option is already on; propertyChange
        // toggles it later on use_thumbnail_quickview.
        if (_model.isEdrThumbnailViewEnabled()) {
        	_thumbnailManager.enableLoading(true);
        }
        // Widgets come after the model and the thumbnail manager, since the list renderer and the
        // filter boxes read both.
        createGui();
        // Registers the panel as the model's main component once the whole GUI exists.
        _model.setMainComponent(this);
    }

    /**
     * Routine to draw the GUI.
     */
    protected void createGui() {
        setLayout(new BorderLayout());
        // Order matters: the label frame must exist before createMenu passes it to the menu bar,
        // and the select panel creates the cutoff dialog the new menu items need.
        createLabelFrame();
        createSelectPanel();
        createViewPanel();
        createInfoPanel();
        createNorthPanel();
        add(north_panel, BorderLayout.NORTH);
        add(info_panel, BorderLayout.SOUTH);
        // The filter and list column sits on the left, the product view on the right; one-touch
        // arrows let the user collapse either side.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, select_panel, view_panel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setBorder(null);
        add(splitPane, BorderLayout.CENTER);
        // Last, because the sol panel it wires up is created by createSelectPanel.
        attachListeners();
    }

    /**
     * adds listeners to components and models
     */
    protected void attachListeners() {
    	// Key listener bound to the whole panel, driving the model's line and sample adjustments.
    	keyL = new LineSampleAdjustmentListener(_model);
    	keyL.linkToComponent(this);
        ActionListener sol_panel_action_listener = new SolPanelEnterListener();
        // Pressing Enter in the sol panel runs a new EDR search through SolPanelEnterListener.
        sol_panel.addActionListner(sol_panel_action_listener); // Add enter listener for SolPanel
    }
    /**
     * Creates the label view frame.
     */
    protected void createLabelFrame() {
        dom_view = new MarsImageDomView(_model);

        // create label frame
        label_frame = new JFrame("Label View") {
            // Keeps the DOM view's visibility in step with the frame and refreshes its content
            // only on show, not on hide.
            public void setVisible(boolean flag) {
                super.setVisible(flag);
                dom_view.setVisible(flag);
                if (flag)
                    dom_view.update();
            }
        };

        label_frame.setLocationRelativeTo(this);
        // Closing only hides the frame so the menu bar can show the same instance again.
        label_frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        label_frame.getContentPane().add(dom_view);
        label_frame.pack();
        GuiUtils.setWindowIcon(label_frame);
    }

    /**
     * Filter widgets on top and the EDR list below; createFilterPanel must run first because the
     * list panel reuses its refresh button.
     */
    protected void createSelectPanel() {
        select_panel = new JPanel();
        select_panel.setLayout(new BorderLayout());

        // create filter panel, file list panel
        createFilterPanel();
        createFileListPanel();

        select_panel.add(filter_panel, BorderLayout.NORTH);
        select_panel.add(file_list_panel, BorderLayout.CENTER);
    }

    /**
     * Drawn on the right side of the split pane, the view panel
     * is composed of various image panels.
     */
    protected void createViewPanel() {
        // The product view works only from the model, which performRdrLoad and
        // reactToRdrResultAsync feed with product sets.
        view_panel = new MarsImageRdrView(_model);
    }

    /**
     * The filter panel houses the instrument type selector and the
     * camera eye filter combo box.
     */
    protected void createFilterPanel() {
        filter_panel = new JPanel();
        JPanel filterOptions = new JPanel();
        filterOptions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Filter Attributes"));
        filterOptions.setLayout(new BoxLayout(filterOptions, BoxLayout.Y_AXIS));
        // sol selection
        sol_container = new JPanel(new GridBagLayout());
        sol_container.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(), 
                "SOL Selection")
        );
        sol_container.setToolTipText("Select solar day");
        // The sol model wraps the view model, so the sol chosen here is what generateEdrQuery and
        // performRdrLoad read via getSol.
        sol_model = new SolModel(_model);
        sol_panel = new SolPanel(sol_model);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.ipadx = 5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        sol_container.add(sol_panel, gbc);
        // FILTER ATTRIBUTES
        // instrument filter
        JPanel instrTypeBoxPanel = new JPanel();
        String[] instrumentTypes = {no_filter_str};
        instrument_type_box = new JComboBox(instrumentTypes);
        instrTypeBoxPanel.setToolTipText("Select instrument name or 'ALL' for all instruments");
        instrument_type_box.setToolTipText("Select instrument name or 'ALL' for all instruments");
        instrument_type_box_listener = new InstrumentFilterBoxListener();
        // Each box gets its own listener that stores the choice in the model and rebuilds the
        // list.
        instrument_type_box.addActionListener(instrument_type_box_listener);
        instrTypeBoxPanel.add(new JLabel("Instrument: ")) ;
        instrTypeBoxPanel.add(instrument_type_box);
        // eye filter
        JPanel eyeTypeBoxPanel = new JPanel();
        String[] eyeTypes = {no_filter_str};
        eye_type_box = new JComboBox(eyeTypes);
        eyeTypeBoxPanel.setToolTipText("Select camera eye or 'ALL' for all.");
        eye_type_box.setToolTipText("Select camera eye or 'ALL' for all.");
        eye_type_box_listener = new EyeFilterBoxListener();
        eye_type_box.addActionListener(eye_type_box_listener);
        eyeTypeBoxPanel.add(new JLabel("Camera Eye: "));
        eyeTypeBoxPanel.add(eye_type_box);
        // product filter
        JPanel edrFileTypeBoxPanel = new JPanel();
        String[] edrFileTypes = {no_filter_str};
        edr_file_type_box = new JComboBox(edrFileTypes);
        edrFileTypeBoxPanel.setToolTipText("Select file type or 'ALL' for all product types");
        edr_file_type_box.setToolTipText("Select file type or 'ALL' for all product types");
        edr_file_type_box_listener = new EdrFiletypeFilterBoxListener();
        edr_file_type_box.addActionListener(edr_file_type_box_listener);
        edrFileTypeBoxPanel.add(new JLabel("Product Type: "));
        edrFileTypeBoxPanel.add(edr_file_type_box);
        JPanel viewThumbsPanel = new JPanel();
        viewThumbsPanel.setToolTipText("Toggles whether thumbnail are included in EDR listing");
        // Initial state comes from the model; toggling it writes back to the model and rebuilds
        // the list through ViewThumbnailsBoxListener.
        view_thumbnails_box = new JCheckBox("Thumbnails Allowed", _model.getViewThumbnails());
        view_thumbnails_box.setToolTipText("Toggles whether thumbnail are included in EDR listing");
        view_thumbnails_box.addItemListener(new ViewThumbnailsBoxListener());
        view_thumbnails_box.setMnemonic(KeyEvent.VK_T);
        viewThumbsPanel.add(view_thumbnails_box);
        // Only when the model enables it does the checkbox get the EEDialog key listener.
        if(_model.getEeEnabled()){
            EEDialog eeDialog= new EEDialog();
            view_thumbnails_box.addKeyListener(eeDialog);
        }
        JPanel refreshButtonPanel = new JPanel();
        // refresh search button
        refresh_search_button = new JButton(
            "Refresh List");
        refresh_search_button.setMnemonic(KeyEvent.VK_R);
        // Stays disabled until resetFileFinder receives a non-null finder, since a search needs
        // one.
        refresh_search_button.setEnabled(false);
        refresh_search_button.setToolTipText("Refresh EDR list using search criteria");
        // The action command is set, but RefreshSearchButtonListener runs the search on any action
        // without checking it.
        refresh_search_button.setActionCommand(refresh_search_button_cmd);

        refresh_search_button.addActionListener(
            new RefreshSearchButtonListener());
        refreshButtonPanel.add(refresh_search_button);
        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0,8, 0,0);
        filterOptions.add(instrTypeBoxPanel);
        filterOptions.add(edrFileTypeBoxPanel);
        filterOptions.add(eyeTypeBoxPanel);
        filterOptions.add(viewThumbsPanel);
        // Stacks separators, the filter attributes and the sol selector vertically.
        filter_panel.setLayout(new BoxLayout(filter_panel,BoxLayout.Y_AXIS));
        filter_panel.add(new JSeparator());
        filter_panel.add(filterOptions);
        filter_panel.add(new JSeparator());
        filter_panel.add(sol_container);
        filter_panel.add(new JSeparator());
    }

    /**
     * The file list panel houses the list of files (EDR's) returned upon
     * search.
     */
    public void createFileListPanel() {
        JPanel listPanel = new JPanel();
        listPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "EDR List"));
        listPanel.setLayout(new BorderLayout());
        file_list_panel = new JPanel();
        file_list_panel.setLayout(new BorderLayout());
        // Starts empty; updateEdrList replaces the data through setListData.
        edr_jlist = new JList(new Vector());
        Font oldFont = edr_jlist.getFont();
        // Monospaced bold at the list's own font size, so the entry columns line up.
        Font edrJListFont = new Font("Monospaced", Font.BOLD, oldFont.getSize());
        edr_jlist.setFont(edrJListFont);
        file_list_renderer = new EdrFileListRenderer();
        // Tooltip state comes from the model and follows list_popups_enabled changes in
        // propertyChange.
        file_list_renderer.enableTooltips(_model.isFileListPopupsEnabled());

        edr_jlist.setCellRenderer(file_list_renderer);
        // Single selection, so performRdrLoad and the selection listener always deal with one
        // index.
        edr_jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane edrListScrollPane = new JScrollPane(edr_jlist);

        // Selecting an entry loads its products straight away, without pressing View Products.
        edr_jlist.addListSelectionListener(new EdrListSelectionListener());

        // load rdr button
        JPanel loadRdrButtonPanel = new JPanel();
        loadRdrButtonPanel.setLayout(new BorderLayout());
        load_rdr_button = new JButton("View Products");
        load_rdr_button.setToolTipText("Refresh product views for a particular EDR");
        load_rdr_button.setActionCommand(load_rdr_button_cmd);
        // Enabled by EdrListSelectionListener only while an entry is selected.
        load_rdr_button.setEnabled(false);
        load_rdr_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                performRdrLoad();
            }
        });
        loadRdrButtonPanel.add(load_rdr_button, BorderLayout.CENTER);

        // cutoff date button & model
        _cutoffDatePanel = new DateTimePanel();
        _cutoffDatePanel.setButtonText("Apply Cutoff Date");
        // The date panel reports a chosen date as dateInMillis, which becomes the model's
        // modification cutoff that the renderer compares file times with.
        _cutoffDatePanel.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            if (propName.equalsIgnoreCase("dateInMillis")) {
              // Unboxes a Long; a null new value would throw here.
              long millis = (Long) pce.getNewValue();
              _model.setLastModificationCutoff(millis);
            }
            // A time zone change only updates the status message; the cutoff itself changes
            // through dateInMillis.
            if (propName.equalsIgnoreCase("dateTimeZone")) {
            	_model.setStatusMessage("Setting cutoff date to " + _cutoffDatePanel.getCalDate());
            }
          }
        });

        // Built once here, then shown by the Change Cutoff Date item of either options menu.
        _cutoffDateDialog = new JDialog();
        _cutoffDateDialog.setLocationRelativeTo(this);
        _cutoffDateDialog.setTitle("Cutoff Date");
        _cutoffDateDialog.getContentPane().add(_cutoffDatePanel);
        _cutoffDateDialog.pack();
        GuiUtils.setWindowIcon(_cutoffDateDialog);


        // edr popups
        edr_jlist.addMouseListener(new EdrListMenuMouseListener());
        // put together panel
        createExpressionFilterPanel();
        JPanel combinedTopPanel = new JPanel();
        combinedTopPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5,28,10,28);
        // The refresh button created in createFilterPanel is placed here, above the wildcard
        // filter, stretched across the list width.
        combinedTopPanel.add(refresh_search_button, gbc);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        combinedTopPanel.add(wildcardPanel, gbc);
        listPanel.add(combinedTopPanel, BorderLayout.NORTH);
        listPanel.add(edrListScrollPane, BorderLayout.CENTER);
        file_list_panel.add(listPanel, BorderLayout.CENTER);
        // The View Products button sits under the list.
        file_list_panel.add(loadRdrButtonPanel, BorderLayout.SOUTH);
    }

    /**
     * Houses the menu and toolbar on top.
     */
    protected void createNorthPanel() {
        north_panel = new JPanel();
        north_panel.setLayout(new BorderLayout());
        // The control panel is built from the model here but only the menu panel goes into
        // north_panel.
        createControlPanel();
        createMenu();
        north_panel.add(menu_panel, BorderLayout.NORTH);
    }

    /**
     * Creates the control panel.
     */
    protected void createControlPanel() {
        control_panel = new MarsImageControlPanel(_model);
    }

    /**
     * Info panel which reports status.
     */
    protected void createInfoPanel() {
    	// Looked up as a class path resource; if absent, loadingIcon stays null.
    	URL iconURL = GuiUtils.class.getResource("/jpl/mipl/mars/viewer/resources/loading.gif");
    	if (iconURL  != null)
    		loadingIcon = new ImageIcon(iconURL );    		
    		
        info_panel = new JPanel();
        info_panel.setLayout(new BorderLayout());
        info_panel.setBorder(BorderFactory.createEtchedBorder());
        info_label = new JLabel("Info Panel");
        info_panel.add(info_label, BorderLayout.CENTER);
    }

    protected void createExpressionFilterPanel() {
        wildcardPanel = new JPanel();
        JPanel subPanel = new JPanel();
        // Checkbox and text both start from the model, and both write back to it; the model's
        // change events then rebuild the list.
        wildcardCheckBox = new JCheckBox("Filter:", _model.isFilterWildcardEnabled());
        wildcardComboBox = new JBoundedComboBox();
        wildcardComboBox.setEditable(true);
        
        // Only a non-empty stored expression is shown; otherwise the editable box starts blank.
        String initVal = _model.getFilterWildcardExpression();
        if (initVal != null && initVal.length() > 0) {
        	wildcardComboBox.setSelectedItem(initVal);
        }
        
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        subPanel.add(Box.createHorizontalStrut(10));
        subPanel.add(wildcardCheckBox);
        subPanel.add(Box.createHorizontalStrut(10));
        subPanel.add(wildcardComboBox);
        subPanel.add(Box.createHorizontalStrut(10));
        wildcardPanel.setLayout(new BoxLayout(wildcardPanel, BoxLayout.Y_AXIS));
        wildcardPanel.add(Box.createVerticalStrut(5));
        wildcardPanel.add(subPanel);
        wildcardPanel.add(Box.createVerticalStrut(5));
        wildcardCheckBox.setToolTipText("Enable/disable filtering");
        wildcardCheckBox.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent arg0) {
               boolean flag = wildcardCheckBox.isSelected();
               _model.setFilterWildcardEnabled(flag);
           }
        });
        wildcardComboBox.setToolTipText("Enter wildcard expression and hit enter");
        // Fires on Enter or selection; a null item is passed on as null, which WildcardFilter
        // treats as no filtering.
        wildcardComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
            	Object val = wildcardComboBox.getSelectedItem();
            	String expr = null;
                
               	if (val != null) {
            		expr = val.toString();
                }
               	
               	_model.setFilterWildcardExpression(expr);
            }
         });
        wildcardPanel.setToolTipText("Use wildcard expressions to filter results below");
        subPanel.setToolTipText("Use wildcard expressions to filter results below");
       
    }
    
    /**
     * The actual menu bar, which is instantiated here rather than in the
     * GUI generator.
     */
    protected void createMenu() {
        ImageIcon icon = null;
        menu_panel = new JPanel();
        menu_panel.setLayout(new BorderLayout());

        // A missing logo makes getResource return null, and ImageIcon then throws; the catch
        // leaves icon null so the menu bar gets no logo.
        try {
            URL url = MarsImageViewMenu.class.
                getResource("/jpl/mipl/mars/viewer/resources/miv_logo.png");
            icon = new ImageIcon(url);
        }
        catch (Exception ex) {
            icon = null;
        }

        // The menu bar gets the model, this panel, the label frame for its view item, the about
        // text and the logo.
        menu_bar = new MarsImageViewMenu(_model, this,
                                                 label_frame,
                                                 "Mars Image Viewer v. 3.7.3_pre1\n\n" +
                                                 "JADE Development Group\n" +
                                                 "Multimission Image Processing Lab\n" +
                                                 "Email: viewer-support@mail.example"
                                                 + "\n\n",
                                                 icon);
        menu_panel.add(menu_bar, BorderLayout.CENTER);
        // Extra items are inserted only after the menu bar exists, since they go through
        // insertMenuItem.
        createNewMenuItems();
    }

    /**
     *  Sets up the menu items that are inserted into the menu bar after
     *  its creation.  Some of the menu items only need the MarsImageViewModel
     *  for generation, so they are also created here.
     */
    protected void createNewMenuItems() {
        // File->New File Finder
        file_new_file_finder_item = new JMenuItem("New File Finder");
        file_new_file_finder_item.setToolTipText("Select a new file finder");

        file_new_file_finder_item.setMnemonic(KeyEvent.VK_D);
        // Alt+D opens a new file finder.
        file_new_file_finder_item.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_D,
                                   java.awt.Event.ALT_MASK));
        file_new_file_finder_item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Passes false because a menu action already runs on the event thread, so the
                // finder is created at once.
                createFileFinderInteractive(false);
            }
        });
        menu_bar.insertMenuItem(0, file_new_file_finder_item, true, 1);

        // Options->EDR List Options
        options_menu_edr_list_menu = new EdrListOptionsMenu(_model, _cutoffDateDialog);
        menu_bar.insertMenuItem(1,  options_menu_edr_list_menu, false, 2);
        
        // Options->RDR List Options
        options_menu_rdr_options_menu = new JMenu("RDR List Options");
        options_menu_rdr_options_menu.setToolTipText("Options pertaining to the RDR image panel.");

        options_menu_rdr_filter_options_menu = new JMenu("Filter Options");
        options_menu_rdr_options_menu.add(options_menu_rdr_filter_options_menu);
        // Both filter submenus are built on models owned by the view model, so selections go
        // straight into it.
        GeometrySelectModel geoModel = _model.getGeometrySelectModel();
        options_menu_geometry_filter_menu = new GeometrySelectMenu(geoModel);
        options_menu_rdr_filter_options_menu.add(options_menu_geometry_filter_menu);
        StageSelectModel stageModel = _model.getStageSelectModel();
        options_menu_stage_filter_menu = new StageSelectMenu(stageModel);
        options_menu_rdr_filter_options_menu.add(options_menu_stage_filter_menu);
        // Starts from the model; the listener writes the choice back and propertyChange then
        // reloads the products.
        options_menu_filter_retain_underlay_item = new JCheckBoxMenuItem("Retain Underlays", _model.isFilterRetainsUnderlayEnabled());
        String ttText = "<html>Retain products that would otherwise be filtered<BR>" +
		             "to ensure overlay capability is preserved.<BR>" +
		             "Disable to observe nominal filtering behavior.</html>";
        options_menu_filter_retain_underlay_item.setToolTipText(ttText);        
        // Stores the flag and posts a status message; the reload happens when the model reports
        // when_filter_ensure_underlay.
        options_menu_filter_retain_underlay_item.addItemListener(new ItemListener() {
        	public void itemStateChanged(ItemEvent ie) 
        	{
        		boolean flag = ie.getStateChange() == ItemEvent.SELECTED;
        		String mesg = "Retain underlay " + ((flag) ? "enabled." : "disabled.");
        		
        		_model.setFilterRetainsUnderlayEnabled(flag);
        		_model.setStatusMessage(mesg);       	    
        	}
        });
        
        options_menu_rdr_filter_options_menu.add(new JSeparator());
        options_menu_rdr_filter_options_menu.add(options_menu_filter_retain_underlay_item);
        
        // Changing it leads, through stage_coding_enabled in propertyChange, to a product reload
        // so the tab colors are redrawn.
        options_menu_stage_enable_menu = new JCheckBoxMenuItem("Enable Stage Tab Coloring",
        		_model.isStageCodingEnabled());
        options_menu_stage_enable_menu.setToolTipText("<HTML>If enabled, then image tabs will be colored according" +
        		"<BR>to their respective processing state (Primary,Secondary" +
        		"<BR>Special) as specified by image configuration.</HTML>");
        options_menu_stage_enable_menu.addItemListener(new ItemListener() {
        	public void itemStateChanged(ItemEvent ie) {
        		boolean flag = ie.getStateChange() == ItemEvent.SELECTED;
        		String mesg = "Stage coloring " + ((flag) ? "enabled." : "disabled.");
        		
        		_model.setStageCodingEnabled(flag);
        		_model.setStatusMessage(mesg);
        	}
        });
        options_menu_rdr_options_menu.add(options_menu_stage_enable_menu);
        // Changing it leads, through product_tooltip_verbose in propertyChange, to a product
        // reload.
        options_menu_product_tooltips_verbose_enable_menu = new JCheckBoxMenuItem("Display Extended Product Tab Tooltips",
        		_model.isProductTooltipsVerbose());
        options_menu_product_tooltips_verbose_enable_menu.setToolTipText("<HTML>If enabled, then image tabs will display more information" +
        		"<BR>about the product type</HTML>");
        options_menu_product_tooltips_verbose_enable_menu.addItemListener(new ItemListener() {
        	public void itemStateChanged(ItemEvent ie) {
        		boolean flag = ie.getStateChange() == ItemEvent.SELECTED;
        		String mesg = "Product tooltip verbosity " + ((flag) ? "enabled." : "disabled.");
        		
        		_model.setProductTooltipsVerbose(flag);
        		_model.setStatusMessage(mesg);
        	}
        });
        options_menu_rdr_options_menu.add(options_menu_product_tooltips_verbose_enable_menu);
       
        // The retain-result menu works on the model's own RetainResultKeyModel.
        RetainResultKeyModel model = _model.getRetainResultModel();
        
        RetainResultKeyMenu options_menu_filter_retain_underlay_menu = new RetainResultKeyMenu(model);
        options_menu_rdr_options_menu.add(options_menu_filter_retain_underlay_menu);
        
        menu_bar.insertMenuItem(1, options_menu_rdr_options_menu, false, 2);
        
        
        // Help items last, after all other insertions.
        createNewHelpMenuItems();
    }

    /**
     * Creates and inserts new items into the help menu.
     */
    protected void createNewHelpMenuItems() {
        ShowDocumentationMenuItem docMenu = new
            ShowDocumentationMenuItem("Show User Guide");
        // The user guide item is added only when its document can be reached.
        if (docMenu.isDocumentReachable())
            menu_bar.insertMenuItem(4, docMenu, false, 2);
    }

    /**
     * Call this when a new file finder has been created or selected.
     */
    protected void resetFileFinder(MarsImageFileFinder newFinder) {
        // remember this is the finder
        file_finder = newFinder;

        // Listeners come off first so that clearing and refilling the boxes does not write
        // intermediate values to the model or rebuild the list several times.
        instrument_type_box.removeActionListener(instrument_type_box_listener);
        edr_file_type_box.removeActionListener(edr_file_type_box_listener);
        eye_type_box.removeActionListener(eye_type_box_listener);
        instrument_type_box.removeAllItems();
        instrument_type_box.addItem(no_filter_str);
        instrument_type_box.setSelectedIndex(0);
        edr_file_type_box.removeAllItems();
        edr_file_type_box.addItem(no_filter_str);
        edr_file_type_box.setSelectedIndex(0);
        eye_type_box.removeAllItems();
        eye_type_box.addItem(no_filter_str);
        eye_type_box.setSelectedIndex(0);
        // Reattached only after each box is back to just "ALL" at index 0.
        instrument_type_box.addActionListener(instrument_type_box_listener);
        edr_file_type_box.addActionListener(edr_file_type_box_listener);
        eye_type_box.addActionListener(eye_type_box_listener);
        // update the sol model and sol selection labels from the file finder's sol range
        if (file_finder != null) {
        	// The sol range drives both the model's sol settings and the selector's title and
        	// tooltip.
        	SolRange solRange = file_finder.getSolRange();
        	SolUpdateStrategy.updateModel(_model, solRange);
        	// With no range or no name the title is "SOL Selection" and the tooltip "Select value
        	// for SOL".
        	String solName = (solRange == null) ? null : solRange.getName();
        	if (solName == null) {
        		solName = "SOL";
        	}
        	String solDesc = (solRange == null) ? null : solRange.getDescription();
        	if (solDesc == null) {
        		solDesc = "Select value for " + solName;
        	}
        	sol_container.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), solName + " Selection"));
        	sol_container.setToolTipText(solDesc);
        } 

        // clear current EDR results
        _currentEdrResult = null;

        // now create a new magneto and display no edrs
        _magneto = new EdrGroupGenerator(null);

        // Empties the list, since the new generator has no result.
        updateEdrList();

        // now if file_finder is not null, interogate the instrument and
        // camera data
        if (file_finder != null) {
            // Instrument and eye choices come from the finder; product types only appear after a
            // search.
            String[] instrumentTypes = file_finder.getInstrumentTypes();

            for (int i=0; i < instrumentTypes.length; i++) {
                instrument_type_box.addItem(instrumentTypes[i]);
            }

            String[] eyeTypes = file_finder.getCameraEyeTypes();

            for (int i=0; i < eyeTypes.length; i++) {
                eye_type_box.addItem(eyeTypes[i]);
            }

            // A search needs a finder, so the refresh button follows its presence.
            refresh_search_button.setEnabled(true);
        }
        else {
            refresh_search_button.setEnabled(false);
        }

        // update the thumbnail manager as well
        _thumbnailManager.setFileFinder(file_finder);
    }

    /**
     * Actual performance of the EDR search upon receiving either a click
     * from the refresh button or a command for an automatic update
     */
    protected void performEdrSearch() {
        // Reads the finder from the model, while generateEdrQuery formats the sol with the
        // file_finder field; both are expected to refer to the same finder.
        MarsImageFileFinder finder = _model.getFileFinder();

        // No finder means no search and no status change.
        if (finder == null) return;

        _model.setStatusMessage("Performing EDR retrieval...");

        // create
        EdrQuery request = generateEdrQuery();
        EdrResult result = null;

        // do the search
        try {
            // Runs on the calling thread, normally the event thread, so the GUI waits for the
            // query.
            result = finder.queryEdrs(request);
            // Assumes a failed query throws rather than returning null.
            _model.setStatusMessage("Received "+result.getSize()+" EDR's");
        }
        catch (FileFinderException ffEx) {
            _model.setStatusMessage("EDR retrieval aborted.");

            JOptionPane.showMessageDialog(this,
                "Error occurred while attempting to retrieve EDR's.  \n" +
                "Error message was: \n" + ffEx.getMessage() + "\n\n"+
                "Make sure query data and file finder are valid.",
                "EDR Retrieval Error",
                JOptionPane.ERROR_MESSAGE);
            // Null keeps the old list and filters untouched below.
            result = null;
        }

        // on success, regroup and redisplay the EDR's
        if (result != null) {
            _currentEdrResult = result;
            // A new generator over the new result replaces the old one, so earlier groupings are
            // dropped.
            _magneto = new EdrGroupGenerator(_currentEdrResult);
            // Grouping starts off here; updateEdrList then sets it from the model's
            // group_edrs_by_id setting.
            _magneto.setGroupByIdEnabled(false);
            
            // reset the EDR file type filter choices
            updateEdrFileTypes();
            
            updateEdrList();

            // Hands the full result list, not just filtered entries, to the thumbnail manager.
            List imageFiles = _currentEdrResult == null
                ? new ArrayList()
                : _currentEdrResult.getFiles();
            _thumbnailManager.setImageList(imageFiles);
        }
    }

    /**
     * A wrapper which fetches relevant settings from the interface
     * and sets them into an EDR query structure.
     */
    protected EdrQuery generateEdrQuery() {
        // Sets the sol both as a number and as the finder's formatted string under the "sol" key.
        EdrQuery request = new EdrQuery();
        int sol = _model.getSol();
        request.setSol(sol);
        String solStr = file_finder.formatSol(sol);
        request.setParameter("sol", solStr);
        
        // Version filtering travels as a Boolean object under "filterVersions".
        Boolean bValue = new Boolean(_model.isEdrVersionFilteringEnabled());
        request.setParameter("filterVersions", bValue);
        return request;
    }

    /**
     * Queries the products (RDR's) belonging to the selected EDR group
     * and passes them to the model.
     */
    
    protected void performRdrLoad() {
        // Reads the selection, builds a query for that group and hands the result to the model;
        // failure paths only set a status message.
        int index =  0;
        EdrListEntry edr_entry = null;
        List returnedRdrs = null;
        List rdrValues = null;
        boolean warnIssues = false;

        // Empty list: nothing to load, and the status message is left as is.
        if (edr_jlist.getModel().getSize() == 0) {
            // send a message detailing a problem
            if (warnIssues)
                JOptionPane.showMessageDialog(this,
                    "No EDRs available.  Please perform a new EDR query.");
            return;
        }

        index = edr_jlist.getSelectedIndex();

        // No selection reports "No products loaded." and stops.
        if (index == -1) {
            if (warnIssues)
                JOptionPane.showMessageDialog(this,
                    "No EDR selected.  Please select an EDR and try again.");
            _model.setStatusMessage("No products loaded.");
            return;
        }

        // The entry holds the EDR group whose products are queried.
        edr_entry = (EdrListEntry) edr_jlist.getModel().getElementAt(index);

        if (edr_entry == null || edr_entry.equals("")) {
            if (warnIssues)
                JOptionPane.showMessageDialog(this,
                    "No EDR selected.  Please select an EDR and try again.");
            _model.setStatusMessage("No products loaded.");
            return;
        }

        EdrGroup edrGroup = edr_entry.getEdrGroup();
        // this may be asynchronously executed
        RdrQuery request = new RdrQuery(edrGroup);
        // The query also carries the model's current sol.
        int sol = _model.getSol();
        request.setSol(sol);
        // now go out and get the Rdr's
        RdrResult result = null;

        // The group is stored in the model before querying, so it is set even when the query
        // fails.
        _model.setSelectedEdrGroup(edrGroup);
        String message = "Retrieving product set.  Please wait...";
        _model.setStatusMessage("Retrieving product set.  Please wait...");

        // The async path returns at once; the result reaches the model later through
        // reactToRdrResultAsync.
        if (useAsyncCalls) {
            performRdrQueryAsync(request);
            return;
        }

        try {
            // Uses the file_finder field that resetFileFinder keeps in step with the model.
            result = file_finder.queryRdrs(request);
        }
        catch (FileFinderException ffEx) {
            _model.setStatusMessage("Error occurred.");

            JOptionPane.showMessageDialog(this,
                "Error occurred while attempting to retrieve RDR's.  \n" +
                "Error message was: \n" + ffEx.getMessage() + "\n\n"+
                "Make sure query data and file finder are valid.",
                "RDR Retrieval Error",
                JOptionPane.ERROR_MESSAGE);
            result = null;
        }

        // Only a non-empty result is shown; an empty or failed result reports "No products
        // loaded.".
        if (result != null && result.getTotalCount() != 0) {
            // wrap the result
            MissionResultWrapper wrapper = file_finder.getResultWrapper();
            
            // When the finder supplies a wrapper, the result is rewrapped with the model before
            // display.
            if (wrapper != null) {
            	result = wrapper.wrapResult(result, _model);
            }
        	// The model passes the product set on to the product view.
        	_model.setRdrs(result);
            return;
        }

        _model.setStatusMessage("No products loaded.");
    }
    
    public void performRdrQueryAsync(final RdrQuery request) {
    	// The query runs on its own thread; only model and dialog work goes back to the event
    	// thread.
    	Runnable run = new Runnable() {
    		public void run() {
    		    RdrResult result;
    		    try {
    		      result = file_finder.queryRdrs(request);
                  // The async path wraps the result in a StereoRdrResult with the model's stereo
                  // flag instead of using the finder's result wrapper.
                  RdrResult result2 = new StereoRdrResult(result, _model.isStereoEnabled());
        		    try {
        		      // invokeAndWait keeps the worker alive until the model has taken the result
        		      // on the event thread.
        		      SwingUtilities.invokeAndWait(new Runnable() {
        		 		public void run() {
        		    		reactToRdrResultAsync(result2);
        		    	}
        		      });
        		    } catch (Exception ex) {
        		      ex.printStackTrace();
        		    }              
        		  } 
        		  catch (FileFinderException ffEx)
        		  {
        		    // The message is copied into a final local so the event thread runnable can
        		    // show it.
        		    final String errMsg = ffEx.getMessage();
        		    SwingUtilities.invokeLater(new Runnable() {
        		      public void run()
        		      {
        		    	_model.setStatusMessage("Error occurred.");
            			JOptionPane.showMessageDialog(MarsImageViewPanel.this,
                            "Error occurred while attempting to retrieve RDR's.  \n" +
                            "Error message was: \n" + errMsg + "\n\n"+
                            "Make sure query data and file finder are valid.",
                            "RDR Retrieval Error",
                            JOptionPane.ERROR_MESSAGE);
        		      }
        		    });
        		  }
    		}
    	};
    	
    	Thread thrd = new Thread(run);
    	// Priority 3 is below the normal priority of 5, so the query yields to the GUI thread.
    	thrd.setPriority(3);
    	thrd.start();
    }
    
    /**
     * Runs on the event thread; mirrors the synchronous path's empty check.
     */
    protected void reactToRdrResultAsync(RdrResult result) {
    	if (result != null && result.getTotalCount() != 0) {
            _model.setStatusMessage("Building products...");
            _model.setRdrs(result);
        } else {
        	_model.setStatusMessage("No products loaded.");
        }
    }
    
    protected void assignFilters(EdrGroupGenerator target) {
        // Instrument choice is matched against the finder's instrument category, not the
        // instrument name.
        ImageFilter filter = new InstrumentCategoryFilter(
                                        instrument_type_box.getSelectedItem().toString());
        target.setFilter(FILTER_INSTRUMENT, filter);

        filter = new ProductTypeFilter(
            edr_file_type_box.getSelectedItem().toString());
        target.setFilter(FILTER_PRODUCT, filter);

        // Each filter reads its combo box's current item, so the boxes must never be empty when
        // this runs.
        filter = new EyeFilter(eye_type_box.getSelectedItem().toString());
        target.setFilter(FILTER_EYE, filter);

        // With thumbnails allowed, this filter accepts everything.
        filter = new ThumbnailFilter(view_thumbnails_box.isSelected());
        target.setFilter(FILTER_THUMBNAILS, filter);
        String expr = null;
    	// The expression is used only when the model's wildcard flag is on; the text itself comes
    	// from the combo box.
    	if (_model.getBooleanProperty("wildcard_filter_enabled")) {
    		expr = wildcardComboBox.getSelectedItem() == null ? null : wildcardComboBox.getSelectedItem().toString();
    	}
        // A null or empty expression makes this filter accept every file, so switching the flag
        // off removes the wildcard filter.
        filter = new WildcardFilter(expr);
        target.setFilter(FILTER_WILDCARD, filter);
        
    }
    /**
     * In charge of actually recreating the edr list box after filtering.
     */
    protected void updateEdrList() {
        // Filters are refreshed from the widgets every time, so any widget change takes effect on
        // the next rebuild.
        assignFilters(_magneto);

        boolean groupEdrs = _model.isGroupEdrsByIdEnabled();
        // The status is saved so the grouping notice can be replaced by the previous message once
        // grouping ends.
        String prevMesg = _model.getStatusMessage();
        
        if (groupEdrs) {
        	_model.setStatusMessage("Performing EDR grouping.  Please wait...");
        }
        _magneto.setGroupByIdEnabled(groupEdrs);
        // Groups are built with the filters and grouping flag just set.
        EdrGroup[] edrGroups = _magneto.getGroups();
        if (groupEdrs) {
        	_model.setStatusMessage(prevMesg);
        }
        Vector listVector = new Vector();

        for (int i=0; i < edrGroups.length; i++) {
            EdrGroup group = edrGroups[i];
            // One list entry per group; the renderer later uses its HTML text and file list.
            EdrListEntry entry = EdrListEntryBuilder.build(group);
            listVector.add(entry);
        }

        sortEdrList(listVector);

        // Must run before setListData, which clears the selection, so the old selection is still
        // available.
        int newSelectedIndex = determineNewEdrIndexToSelect(listVector,
                edr_jlist.getSelectedValue());
        edr_jlist.setListData(listVector);

        // Reselecting fires EdrListSelectionListener, which reloads the products of that entry.
        if (newSelectedIndex != -1)
            edr_jlist.setSelectedIndex(newSelectedIndex);
    }

    /**
     * Note that this method should be executed before the lists
     * are actually assigned.  This gets the index of the last
     * selected entry so that it may be reassigned as necessary
     * later.
     * @param newEntries the new list of edr list entries
     * @param selected the entry that was last (and is to be currently) selected
     * @return the index of the new instance of <CODE>selected</CODE> within
     * <CODE>newEntries</CODE>
     */
    protected int determineNewEdrIndexToSelect(List newEntries, Object selected) {
        // Returns -1 unless edr_refresh_rdrs_link is on; e.g. with the old entry at position 3 in
        // the new list, it returns 3.
        int newSelectedIndex = -1;

        if (!_model.getBooleanProperty("edr_refresh_rdrs_link"))
            return newSelectedIndex;

        // No selection or no new entries gives -1, so nothing is reselected.
        if (selected == null || newEntries == null || newEntries.isEmpty())
            return newSelectedIndex;

        for (int i = 0; i < newEntries.size() && newSelectedIndex == -1; i++) {
            // Matching uses equals, so the new entry need only equal the old one, not be the same
            // object.
            if (newEntries.get(i).equals(selected))
                newSelectedIndex = i;
        }

        return newSelectedIndex;
    }

    /**
     * Sorts the list according to the model's sort mode
     * (0 = name, 1 = modification time, 2 = SCLK).
     * @param listVector the current list of edr list entries
     */
    protected void sortEdrList(Vector listVector) {
        // Modes 0, 1 and 2 sort with the matching comparator; -1 or any other value leaves the
        // generator's order.
        int sortMode = _model.getEdrSortMode();

        if (sortMode == 1) {
            EdrListEntryComparator edrListComp =
                    new EdrListEntryComparator(1);
            Collections.sort(listVector, edrListComp);
        }
        else if (sortMode == 2) {
            EdrListEntryComparator edrListComp =
                    new EdrListEntryComparator(2);
            Collections.sort(listVector, edrListComp);
        }
        else if (sortMode == 0) {
            EdrListEntryComparator edrListComp =
                    new EdrListEntryComparator(0);
            Collections.sort(listVector, edrListComp);
        }
    }

    protected void updateEdrFileTypes() {
        // we must update the list to show only filetypes we find
        List uniqueTypes = file_finder.extractImageTypes(_currentEdrResult.getFiles(), (short) 0);

        // keep this selected type
        String selectedType = (String)edr_file_type_box.getSelectedItem();

        // remove all items
        edr_file_type_box.removeAllItems();
        // "ALL" is always first, so index 0 means no product filter.
        edr_file_type_box.addItem(no_filter_str);

        // repopulate w/ unique list
        int size = uniqueTypes.size();

        for (int i=0; i < size; i++) {
            edr_file_type_box.addItem(uniqueTypes.get(i));
        }

        // add the selected type to the list to maintain our place
        if (retain_last_edr_type && !selectedType.equals(no_filter_str)  &&
            !uniqueTypes.contains(selectedType)) {
            // With the old choice "X" and new types [A, B], the box becomes ALL, A, B, X and X is
            // reselected below.
            edr_file_type_box.addItem(selectedType);
        }

        // reselect the item
        size = edr_file_type_box.getItemCount();
        String curItem = null;
        int selectedIndex = -1;

        // Finds the old choice by equality; if it was "ALL", index 0 is found at once.
        for (int i=0; i < size && selectedIndex == -1; i++) {
            curItem = (String)edr_file_type_box.getItemAt(i);

            if (curItem.equals(selectedType)) {
                selectedIndex = i;
            }
        }

        if (selectedIndex != -1) {
            // The box listener stays attached here, so clearing and reselecting can call it; it
            // ignores a null selection and otherwise rebuilds the list.
            edr_file_type_box.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Reacts to model property names case-insensitively; most branches sync a widget or rebuild
     * the list or products.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();

        if (propName.equalsIgnoreCase("view_thumbnails")) {
            // The checkbox is set only when it differs, since setting it fires
            // ViewThumbnailsBoxListener and a list rebuild.
            boolean newValue =   ((Boolean)pce.getNewValue()).booleanValue();
            boolean curValue =  view_thumbnails_box.isSelected();

            if (newValue != curValue)  view_thumbnails_box.setSelected(newValue);
        }

        else if (propName.equalsIgnoreCase(FILTER_INSTRUMENT)) {
            String newValue = (String) pce.getNewValue();
            String curValue = (String) instrument_type_box.getSelectedItem();

            // The listeners store "ALL" as an empty string, so it is mapped back before comparing
            // with the box.
            if (newValue.equals("")) newValue = no_filter_str;

            if (!newValue.equals(curValue)) {
                instrument_type_box.setSelectedItem( (String) newValue);
            }
        }

        else if (propName.equalsIgnoreCase("sol")) {
            // nothing to do for sol changes
        }

        else if (propName.equalsIgnoreCase("file_finder")) {
            MarsImageFileFinder newFinder = (MarsImageFileFinder)pce.getNewValue();

            // Identity check, so re-announcing the same finder does not reset the widgets.
            if (newFinder != file_finder) {
                resetFileFinder(newFinder);
            }
        }

        else if (propName.equalsIgnoreCase("status_message")) {
        	String stat_msg = (String) pce.getNewValue();
        	// Skips repainting when the text has not changed.
        	if (!info_label.getText().equals(stat_msg)) {
        		info_label.setText( (String) pce.getNewValue());
        		
            	// If after updating the message we determine that a slow operation is about 
            	// to happen, then set the loading icon
            	if (useAsyncCalls) {
                	// With async calls on, a message containing "..." shows the spinner, any other
                	// clears it.
                	if (stat_msg.contains(loadingTextSearch)) {
                		info_label.setIcon(loadingIcon);
                	} else {
                		info_label.setIcon(null);
                	}            		
            	}
                
                // force it to change so it can get over the icons
                Dimension dim = info_label.getSize();
                // Paints now instead of waiting for the event queue, so the message shows even
                // while the event thread stays busy in a long query.
                info_label.paintImmediately( 0, 0, dim.width, dim.height);
        	}
        }
        else if (propName.equalsIgnoreCase("use_recent_data_indicator")) {
        	// The renderer reads the indicator flag on paint, so a repaint is enough.
        	edr_jlist.repaint();
        }
        else if (propName.equalsIgnoreCase("last_modiciation_time")) {
            // Moves the date panel to the new cutoff and repaints so the highlights follow it.
            long millis = (Long) pce.getNewValue();
            _model.setStatusMessage("Setting cutoff date to "+_cutoffDatePanel.getCalDate());
            _cutoffDatePanel.setDate(millis);
            edr_jlist.repaint();
        }
        else if (propName.equalsIgnoreCase("use_thumbnail_quickview")) {
        	boolean enable = (Boolean) pce.getNewValue();
        	_model.setStatusMessage("Setting EDR thumbnail view to "+enable);
            // Rebuilds and repaints so rows gain or lose their thumbnails and borders.
            updateEdrList();
            _thumbnailManager.enableLoading(enable);
            edr_jlist.repaint();
        }
        else if (propName.equalsIgnoreCase("thumbnail_orientation")) {
        	// 1 means vertical and 0 horizontal, matching the renderer and the orientation menu.
        	int orient = (Integer) pce.getNewValue();
        	if (orient == 1) {
        		_model.setStatusMessage("Setting EDR thumbnail orientation to VERTICAL");
        	}
        	else if (orient == 0) {
        		_model.setStatusMessage("Setting EDR thumbnail orientation to HORIZONTAL");
        	}
        	updateEdrList();
        }
        else if (propName.equalsIgnoreCase("group_edrs_by_id")) {
        	// Deferred so the rebuild runs after the current event, with the new grouping flag.
        	SwingUtilities.invokeLater(new RunnableUpdateEdrList());
        }
        else if (propName.equalsIgnoreCase("edr_version_filtering_enabled")) {
        	// Version filtering is part of the query, so a new search is needed instead of just a
        	// rebuild.
        	SwingUtilities.invokeLater(new RunnablePerformEdrSearch());
        }
        else if (propName.equalsIgnoreCase("list_popups_enabled")) {
        	boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
        	
        	file_list_renderer.enableTooltips(flag);
        }
        else if (propName.equalsIgnoreCase("edr_list_sort_mode")) {
        	int mode = ((Integer) pce.getNewValue()).intValue();
        	// Modification time sorting (mode 1) makes every tooltip show modification times.
        	boolean incModTime = mode == 1;
        	file_list_renderer.enableAlwaysDisplayModTime(incModTime);
        	SwingUtilities.invokeLater(new RunnableUpdateEdrList());
        }
        else if (propName.equalsIgnoreCase("stage_coding_enabled")) {
        	boolean flag = ((Boolean) pce.getNewValue()).booleanValue();	
        	
        	options_menu_stage_filter_menu.setSelected(flag);
         	// Reloads the selected entry's products to redraw them; with nothing selected it only
         	// sets the status.
         	performRdrLoad(); // Force redraw        	
        }
        else if (propName.equalsIgnoreCase("product_tooltip_verbose")) {
        	boolean flag = ((Boolean) pce.getNewValue()).booleanValue();	
        	
        	options_menu_product_tooltips_verbose_enable_menu.setSelected(flag);
         	// Reload redraws the tabs with the new tooltip setting.
         	performRdrLoad(); // Force redraw        	
        }
        else if (propName.equalsIgnoreCase("when_filter_ensure_underlay")) {
        	boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
        	
        	options_menu_filter_retain_underlay_item.setSelected(flag);
        	// Reload applies the changed underlay rule to the current product set.
        	performRdrLoad(); // Force a redraw
        }
        else if (propName.equalsIgnoreCase("wildcard_expression")) {
        	String expr = (String) pce.getNewValue();
        	
        	if (expr != null && expr.length() > 0) {
        		_model.setStatusMessage("Setting wildcard expression to " + expr);
        	} else {
        		_model.setStatusMessage("Resetting wildcard expression");
        	}        	
        	// Keeps the box in step with the model, then rebuilds with the new expression.
        	wildcardComboBox.setSelectedItem(expr);
        	updateEdrList();
        }
        else if (propName.equalsIgnoreCase("wildcard_filter_enabled")) {
        	boolean enable = ((Boolean) pce.getNewValue()).booleanValue();	
        	// Keeps the checkbox in step with the model before the rebuild reads the flag.
        	wildcardCheckBox.setSelected(enable);
        	_model.setStatusMessage("Setting wildcard filtering to " + enable);
        	updateEdrList();
        }

    }

    //****************************************************************
    //      inner classes
    //****************************************************************

    /**
     * The edr file list renderer must meet the following requirements:
     *  1) Properly display a filename
     *  2) Cycle alternating background colors from line to line
     *  3) Detect whether image has been modified since cutoff
     *  4) Display image tooltip popups if turned on
     *  5) Display thumbnail next to filename
     */
    class EdrFileListRenderer
        extends JLabel
        implements ListCellRenderer {
        
        /**
         * Highlight for rows with a file modified after the cutoff; _oddIndexColor tints rows 0,
         * 2, 4 and so on.
         */
        final Color _highlightColor = new Color(154,255,154);
        final Color _oddIndexColor = new Color(230, 245, 235);
        /**
         * Formats modification times with a numeric zone offset such as +0000.
         */
        String formatString = "yyyy-MM-dd'T'HH:mm:ssZ"; // ISO8601

        DateFormat format = new SimpleDateFormat(formatString);
        boolean tooltipsEnabled = true;
        boolean alwaysDisplayModTime = false;
        boolean displayModTimeAsMillis = false;
        /**
         * One Date object reused for every tooltip line.
         */
        Date date;
        
        public EdrFileListRenderer() {
            setOpaque(true);
            setVerticalAlignment(CENTER);
            date = new Date();
            // Reads the system property once, when the renderer is built.
            checkOverrides();
        }
        
        protected void checkOverrides() {
        	// Running with -Dmiv.modtime.millis=true appends ";" and the raw milliseconds to each
        	// time.
        	String propVal = System.getProperty("miv.modtime.millis");
        	if (propVal != null) {
        		boolean flag= Boolean.parseBoolean(propVal);
        		displayModTimeAsMillis = flag;
        	}
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {

            EdrListEntry listEntry = (EdrListEntry)value;
            String expr = listEntry.getHtmlExpression();
            Iterator it = listEntry.getResultIterator();
            // The first file of the entry keys the thumbnail; an entry with no files would throw
            // here.
            String firstImage = it.next().toString();

            // The same label renders every row, so each property is set on every call; otherwise
            // one row's icon or border would carry over.
            JLabel label = this;
            label.setText(expr);

            // tooltip popup
            if (tooltipsEnabled) {
                label.setToolTipText(generateToolTipText(listEntry.getEdrGroup()));
            }
            else {
                label.setToolTipText(null);
            }

            label.setFont(list.getFont());
            label.setOpaque(true);

            if (isSelected) {
                label.setBackground(list.getSelectionBackground());
                label.setForeground(list.getSelectionForeground());
            }
            else {
                // Alternates the tinted color and the list background for unselected rows.
                if (index % 2 == 0) {
                    label.setBackground(_oddIndexColor);
                }
                else {
                    label.setBackground(list.getBackground());
                }

                label.setForeground(list.getForeground());
            }
            
            // recent data indicator
            if (_model.isRecentDataIndicatorEnabled() && !isSelected) {
                boolean applyModifyHighlight = false;
                long cutoffDate = _model.getLastModificationCutoff();

                // A cutoff of -1 means none is set, so nothing is highlighted.
                if (cutoffDate != -1) {
                    // highlight if any file of the entry was modified after the cutoff
                    it = listEntry.getResultIterator();

                    // Stops at the first file modified after the cutoff.
                    while (it.hasNext() && !applyModifyHighlight) {
                        String fName = it.next().toString();

                        if (getDateIffAfterMod(fName) != -1) {
                            applyModifyHighlight = true;
                        }
                    }

                    if (applyModifyHighlight) {
                        label.setBackground(_highlightColor);
                    }
                }
            }
            if (_model.isEdrThumbnailViewEnabled()) {
            	int orientationId = _model.getEdrThumbnailOrientation();
            	// Orientation 1 puts the thumbnail above centered text; anything else puts it left
            	// of the text.
            	if (orientationId == 1) { // vertical: image above filename
	            	label.setHorizontalTextPosition(JLabel.CENTER);
	            	label.setVerticalTextPosition(JLabel.BOTTOM);
	            	label.setVerticalAlignment(JLabel.BOTTOM);
            	}
            	else {
	            	label.setHorizontalTextPosition(JLabel.RIGHT);
	            	label.setVerticalTextPosition(JLabel.CENTER);
	            	label.setVerticalAlignment(JLabel.CENTER);
	            	label.setHorizontalAlignment(JLabel.RIGHT);
	            	// pad the text with a trailing space
	            	label.setText(expr + " ");
            	}
            	
            	label.setBorder(BorderFactory.createLineBorder(Color.lightGray));
            	// The icon is shown only once a thumbnail exists for the first file; until then
            	// the row has no icon and ThumbnailListener repaints later.
            	if (_thumbnailManager.thumbnailExistsFor(firstImage)) {
            		ImageIcon icon = _thumbnailManager.getIconOrDefaultFor(firstImage);
            		label.setIcon(icon);
            	}
            	else {
            		label.setIcon(null);
            	}
        
            }
            else {
            	// Quickview off clears icon and border so rows rendered earlier with thumbnails do
            	// not keep them.
            	label.setIcon(null);
            	label.setHorizontalTextPosition(JLabel.CENTER);
            	label.setHorizontalAlignment(JLabel.LEADING);
            	label.setBorder(BorderFactory.createEmptyBorder());
            }

            return label;
        }
        /**
         * Constructs a tool tip by parsing the names in the EDR's and
         * adding an HTML line break between each.
         * @param group the EDR group containing file list
         * @return the tool tip string
         */
        protected String generateToolTipText(EdrGroup group) {
            // Joins one line per file with <BR> inside an HTML body; two files give
            // "<HTML><BODY>a<BR>b</BODY></HTML>".
            StringBuffer buffer = new StringBuffer();
            Iterator it = group.iterator();
            group.getSize();

            buffer.append("<HTML><BODY>");

            boolean seenFirstEntry = false;

            while (it.hasNext()) {
                String filename = it.next().toString();

                String line = getToolTipString(filename);

                if (!seenFirstEntry) {
                    seenFirstEntry = true;
                    buffer.append(line);
                }
                else {
                    buffer.append(line);
                }

                // The break goes only between lines, not after the last.
                if (it.hasNext()) {
                    buffer.append("<BR>");
                }
            }

            buffer.append("</BODY></HTML>");

            return buffer.toString();
        }
        protected String getToolTipString(String filename) {
            String result = filename; // no modification by default
            long dateTime = -1;

            // With sort mode 1 every file shows its time; otherwise only files modified after the
            // cutoff do.
            if (alwaysDisplayModTime) {
            	dateTime = getModTime(filename);
            }
            else {
            	dateTime = getDateIffAfterMod(filename);
            }

            if (dateTime != -1) {
            	// Reuses the renderer's Date instead of allocating one per tooltip line.
            	Date date = this.date; // reuses the single Date instance
            	date.setTime(dateTime);
            	String modTimeRepresentation = getModTimeString(date);

                result = filename + " (modified: " + modTimeRepresentation + ")";
            }

            return result;
        }
        protected String getModTimeString(Date date) {
        	String formatted = format.format(date);
        		
        	if (displayModTimeAsMillis) {
        		formatted += ";" + date.getTime();
        	} 
     		return formatted;        
        }
        protected long getModTime(String filename) {
        	return FileResourceUtils.getModificationTime(filename);
        }
        /*
         * Returns the modification time if the recent data indicator is
         * enabled, a cutoff is set and the file was modified after it;
         * otherwise -1.
         */ 
        protected long getDateIffAfterMod(String filename) {
            // Returns a time only when the indicator is on and a cutoff exists; with cutoff 1000,
            // a file at 1500 returns 1500 and one at 1000 returns -1.
            if (_model.isRecentDataIndicatorEnabled()) {
                long time = _model.getLastModificationCutoff();
                if (time != -1) {
                    // get modification time
                	long modTime = getModTime(filename);
                    if (modTime > time) return modTime;
                }
            }

            return -1;
        }

        public void enableTooltips(boolean flag) {
            tooltipsEnabled = flag;
        }

        public void enableAlwaysDisplayModTime(boolean flag) {
        	alwaysDisplayModTime = flag;
        }
        
        public boolean isTooltipsEnabled() {
            return tooltipsEnabled;
        }

        public boolean isAlwaysDisplayModTimeEnabled() {
        	return alwaysDisplayModTime;
        }
    }

    /**
     * Filters by an instrument reported as Instrument-type or
     * some other instrument-specific identifier.
     */
    class InstrumentFilter
        implements ImageFilter {

        protected String _instrumentId;

        public InstrumentFilter(String instrument) {
            // A null instrument means "ALL", which accepts every file.
            _instrumentId = (instrument == null) ? "ALL" : instrument;
        }

        public boolean accept(
            MarsImageFileFinder fileFinder,
            String imagePath) {

            if (_instrumentId.equalsIgnoreCase("ALL")) return true;

            // Compares the extracted instrument name ignoring case; no name means rejection.
            String instr = fileFinder.extractInstrument(imagePath, (short) 0);

            if (instr != null && instr.equalsIgnoreCase(_instrumentId))
                return true;

            return false;
        }
    }
    
    /**
     * Filters by the instrument category reported by the file finder.
     */
    class InstrumentCategoryFilter
        implements ImageFilter {

        protected String _instrumentCategory;

        public InstrumentCategoryFilter(String instrumentCategory) {
            // Same "ALL" fallback as the other filters.
            _instrumentCategory = (instrumentCategory == null) ? "ALL" : instrumentCategory;
        }

        public boolean accept(
            MarsImageFileFinder fileFinder,
            String imagePath) {

            if (_instrumentCategory.equalsIgnoreCase("ALL")) return true;

            // Category ignoring case; a file with no category is rejected unless the filter is
            // "ALL".
            String instrCat = fileFinder.extractInstrumentCategory(imagePath);

            if (instrCat != null && instrCat.equalsIgnoreCase(_instrumentCategory))
                return true;

            return false;
        }
    }

    /**
     * Filters EDR's by eye.
     */
    class EyeFilter
        implements ImageFilter {

        protected String _eyeId;

        public EyeFilter(String eye) {
            _eyeId = (eye == null) ? "ALL" : eye;
        }

        public boolean accept(
            MarsImageFileFinder fileFinder,
            String imagePath) {

            if (_eyeId.equalsIgnoreCase("ALL")) return true;

            // Both the file's eye and the chosen label become finder eye codes, so matching
            // depends on the finder's translation.
            int eyeType = fileFinder.extractEyeType(imagePath, (short) 0);
            int filType = fileFinder.translateEyeStringToType(_eyeId);

            if (eyeType == filType) return true;

            return false;
        }
    }

    /**
     * Filters images according to type, a string like "PANCAM Left"
     */
    class ProductTypeFilter
        implements ImageFilter {

        protected String _typeId;

        public ProductTypeFilter(String productType) {
            // A null product type means "ALL".
            _typeId = (productType == null) ? "ALL" : productType;
        }

        public boolean accept(
            MarsImageFileFinder fileFinder,
            String imagePath) {

            if (_typeId.equalsIgnoreCase("ALL")) return true;

            // Type comparison ignores case; no type means rejection.
            String type = fileFinder.extractImageType(imagePath, (short) 0);

            if (type != null && type.equalsIgnoreCase(_typeId))
                return true;

            return false;
        }
    }

    /**
     * Filters thumbnail images out.
     */
    class ThumbnailFilter
        implements ImageFilter {

        protected boolean _allowThumbnails;

        public ThumbnailFilter(boolean allowThumbnails) {
            _allowThumbnails = allowThumbnails;
        }

        public boolean accept(MarsImageFileFinder fileFinder, String imagePath) {
            if (_allowThumbnails) return true;

            // With thumbnails disallowed, only files the finder does not flag as thumbnails pass.
            return (!fileFinder.isThumbnail(imagePath));
        }
    }
    /**
     * Filters the list according to a wildcard expression, 
     * using utility class RegexUtil.
     * @see RegexUtil
     */
    class WildcardFilter
    	implements ImageFilter {

    	protected String _wildcardExpr;

    	public WildcardFilter(String expr) {  
    		// An empty string becomes null, so accept lets every file through.
    		if (expr != null && expr.length() == 0) {
    			expr = null;
        	}
        	_wildcardExpr = expr;
    	}

    	public boolean accept(MarsImageFileFinder fileFinder, String imagePath) {
            if (_wildcardExpr == null) return true;
            String imageName = fileFinder.extractFilename(imagePath);
            // A path with no file name is rejected while an expression is set.
            if (imageName == null) return false;
            // Matching is on the file name only, not the full path.
            return RegexUtil.satifiesWildcardExpression(imageName, _wildcardExpr);
    	}
    	}
    /*
     * Listeners for components follow.
     */
    class InstrumentFilterBoxListener
        implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            JComboBox cb = (JComboBox)ae.getSource();

            // Removing items can leave no selection, which returns without touching the model.
            String instrType = (String)cb.getSelectedItem();

            if (instrType == null)
                return;

            // "ALL" is stored as an empty string, meaning no instrument filter.
            if (instrType.equalsIgnoreCase(no_filter_str))
                instrType = "";

            // The model is written only on a change, but the list is always rebuilt.
            if (!instrType.equals(_model.getInstrumentNameFilter())) {
                _model.setInstrumentNameFilter(instrType);
                _model.setStatusMessage("Setting model name filter to "+instrType);
            }
            _model.setStatusMessage("Updating EDR list...");
            updateEdrList();
            _model.setStatusMessage("Updated EDR list.");
        }
    }

    class EyeFilterBoxListener
        implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            JComboBox cb = (JComboBox)ae.getSource();

            String eyeType = (String)cb.getSelectedItem();

            if (eyeType == null)
                return;

            if (eyeType.equalsIgnoreCase(no_filter_str))
                eyeType = "";

            if (!eyeType.equals(_model.getCameraEyeFilter())) {
                _model.setCameraEyeFilter(eyeType);
                _model.setStatusMessage("Setting model camera eye to "+eyeType);
            }
            _model.setStatusMessage("Updating EDR list...");
            updateEdrList();
            _model.setStatusMessage("Updated EDR list.");
        }
    }

    class EdrFiletypeFilterBoxListener
        implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            JComboBox cb = (JComboBox)ae.getSource();

            String fileType = (String)cb.getSelectedItem();

            if (fileType == null)
                return;

            if (fileType.equalsIgnoreCase(no_filter_str))
                fileType = "";

            if (!fileType.equals(_model.getEdrFileTypeFilter())) {
                _model.setEdrFileTypeFilter(fileType);
                _model.setStatusMessage("Setting model type filter to "+fileType);
            }
            _model.setStatusMessage("Updating EDR list...");
            updateEdrList();
            _model.setStatusMessage("Updated EDR list.");
        }
    }

    class ViewThumbnailsBoxListener
        implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            JCheckBox ckb = (JCheckBox)e.getSource();
            boolean viewThumbs;

            // Maps the checkbox event to a flag and writes it to the model only when it differs.
            if (e.getStateChange() ==  e.DESELECTED)
                viewThumbs = false;
            else
                viewThumbs = true;

            if (_model.getViewThumbnails() != viewThumbs) {
                _model.setViewThumbnails(viewThumbs);
                _model.setStatusMessage("Setting model thumbs flag to "+viewThumbs);
            }
            _model.setStatusMessage("Updating EDR list...");
            updateEdrList();
            _model.setStatusMessage("Updated EDR list.");
        }
    }

    class RefreshSearchButtonListener
        implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            performEdrSearch();
        }
    }

    class EdrListSelectionListener
        implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // Ignores mid-drag events so only the final selection loads products.
            if (e.getValueIsAdjusting()) return;

            JList jl = (JList)e.getSource();

            // Clearing the selection only disables the button; the shown products remain.
            if (jl.isSelectionEmpty()) {
                load_rdr_button.setEnabled(false);
            }
            else {
                load_rdr_button.setEnabled(true);
            	String message = "Retrieving product set.  Please wait...";
            	_model.setStatusMessage("Retrieving product set.  Please wait...");
                // Selection alone loads the products, so View Products is only needed to reload.
                performRdrLoad();
            }
        }
    }

    /**
     * Updates the EDR list with a repaint request when a thumbnail becomes
     * available.
     */
    class ThumbnailListener
        implements ThumbnailManagerListener {

        /**
         * Called from the thumbnail manager, possibly off the event thread, so the repaint is
         * queued onto it.
         */
        public void thumbnailAvailable(String thumbnail) {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        edr_jlist.repaint();
                    }
                }
            );
        }
    }
    
    class EdrListMenuMouseListener
        extends MouseAdapter {

        JPopupMenu menu = null;
        JMenu subMenu = null;
        JMenuItem refreshItem = null;
        JMenuItem refreshSelectionItem = null;

        public EdrListMenuMouseListener() {
            // The popup holds its own EDR options menu and a refresh item; Refresh Selection is
            // added only while an entry is selected.
            menu = new JPopupMenu("Edr Options");
            subMenu = new EdrListOptionsMenu(_model, _cutoffDateDialog);
            refreshItem = new JMenuItem("Refresh List");
            refreshItem.setToolTipText("Refreshes EDR list");
            refreshItem.addActionListener(new RefreshSearchButtonListener());

            refreshSelectionItem = new JMenuItem("Refresh Selection");
            refreshSelectionItem.setToolTipText("Refreshes RDR display");
            refreshSelectionItem.addActionListener(
                new ActionListener()  {
                    public void actionPerformed(ActionEvent ae) {
                        performRdrLoad();
                    }
                }
            );

            menu.add(subMenu);
            menu.addSeparator();
            menu.add(refreshItem);
            menu.addSeparator();
        }

        /**
         * Both press and release are checked because the popup trigger comes on different events
         * on different platforms.
         */
        public void mousePressed(MouseEvent me) {
            maybeShowPopup(me);
        }

        public void mouseReleased(MouseEvent me) {
            maybeShowPopup(me);
        }

        protected void maybeShowPopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                Component source = (Component)me.getSource();

                conditionTheMenu(me);
                menu.show(source, me.getX(), me.getY());
            }
        }

        /**
         * Removes Refresh Selection first so reopening the menu never adds it twice.
         */
        protected void conditionTheMenu(MouseEvent me) {
            // remove temporary entries
            menu.remove(refreshSelectionItem);

            // get user selection
            Object source = me.getSource();

            if (source instanceof JList) {
                JList list = (JList)source;

                // Index of the row under the pointer; right click alone does not change the
                // selection.
                int index = list.locationToIndex(me.getPoint());

                if (list.getModel().getSize() > 0) {
                    (list.getModel()).getElementAt(index);
                    // Offered only when some entry is selected.
                    if (list.getSelectedIndex() >= 0) {
                        // add refresh selection feature
                        menu.add(refreshSelectionItem);
                    }
                }
            }
        }
    }

    /**
     * This menu controls the display of the list of EDR's.
     */
    class EdrListOptionsMenu
        extends JMenu
        implements PropertyChangeListener {

        JMenu edrThumbOrientMenu;
        JMenu edrSortMenu;
        JCheckBoxMenuItem groupEdrsItem;
        JCheckBoxMenuItem edrThumbsItem;
        JCheckBoxMenuItem modDateItem;
        JCheckBoxMenuItem tooltipTextItem;
        JCheckBoxMenuItem filterEdrVersionsItem;
        JMenuItem modDateEditItem;
        JRadioButtonMenuItem edrThumbVerticalItem;
        JRadioButtonMenuItem edrThumbHorizontalItem;
        MarsImageViewModel model;
        Dialog dialog;
        JCheckBoxMenuItem sortNoneItem;
        JCheckBoxMenuItem sortSclkItem;
        JCheckBoxMenuItem sortModtimeItem;
        JCheckBoxMenuItem sortNameItem;

        public EdrListOptionsMenu(MarsImageViewModel model, Dialog dialog) {
            super("EDR List Options");
            this.model = model;
            this.dialog = dialog;
            // Widgets are built first, then the menu registers with the model to follow later
            // changes.
            create();

            // attach listeners
            model.addPropertyChangeListener(this);
        }

        protected void create() {
            setToolTipText("Options pertaining to the EDR List panel.");

            // Built checked, then set from the model right after.
            groupEdrsItem = new JCheckBoxMenuItem("Enable EDR Grouping", true);
            groupEdrsItem.setToolTipText("<HTML><BODY>Combines EDRs with same id as single entry.<BR><B>Required</B> for stereo viewing.</BODY></HTML>");
            groupEdrsItem.setSelected(_model.isGroupEdrsByIdEnabled());
            groupEdrsItem.setMnemonic(KeyEvent.VK_G);
            groupEdrsItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_G,
                    java.awt.Event.ALT_MASK));
            groupEdrsItem.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    // Each checkbox writes both states to the model and posts a status message.
                    if (ie.getStateChange() == ie.SELECTED) {
                        model.setGroupEdrsByIdEnabled(true);
                        model.setStatusMessage("EDR Grouping enabled");
                    }
                    else if (ie.getStateChange() == ie.DESELECTED) {
                        model.setGroupEdrsByIdEnabled(false);
                        model.setStatusMessage("EDR Grouping disabled");
                    }
                }
            });
            add(groupEdrsItem);
            addSeparator();
            filterEdrVersionsItem = new JCheckBoxMenuItem("Filter EDR Versions", true);
            filterEdrVersionsItem.setToolTipText("<HTML><BODY>Removes older versions of EDRs so that only highest is displayed.</BODY></HTML>");
            filterEdrVersionsItem.setSelected(_model.isEdrVersionFilteringEnabled());
            filterEdrVersionsItem.setMnemonic(KeyEvent.VK_V);
            filterEdrVersionsItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_V,
                    java.awt.Event.ALT_MASK));
            filterEdrVersionsItem.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    if (ie.getStateChange() == ie.SELECTED) {
                        model.setEdrVersionFilteringEnabled(true);
                        model.setStatusMessage("EDR version filtering enabled");
                    }
                    else if (ie.getStateChange() == ie.DESELECTED) {
                        model.setEdrVersionFilteringEnabled(false);
                        model.setStatusMessage("EDR version filtering disabled");
                    }
                }
            });
            add(filterEdrVersionsItem);
            addSeparator();
            // sort modes: -1 = none, 0 = name, 1 = modification time, 2 = SCLK
            edrSortMenu = new JMenu("Sort List by...");
            edrSortMenu.setToolTipText("Sort the EDR entries by one of the following modes");
            // Each sort item starts checked only if it matches the model's mode, so at most one is
            // checked.
            boolean shouldSelectMode = _model.getEdrSortMode() == -1;
            sortNoneItem = new JCheckBoxMenuItem("None", shouldSelectMode);
            sortNoneItem.setToolTipText("No sorting applied.");
            sortNoneItem.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent ie) {
                        if (ie.getStateChange() == ie.SELECTED) {
                            model.setEdrSortMode(-1);
                        }
                    }
                }
            );
            edrSortMenu.add(sortNoneItem);
            shouldSelectMode = _model.getEdrSortMode() == 0;
            sortNameItem = new JCheckBoxMenuItem("Name", shouldSelectMode);
            sortNameItem.setToolTipText("Sort using product filename.");
            
            sortNameItem.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent ie) {
                        if (ie.getStateChange() == ie.SELECTED) {
                            model.setEdrSortMode(0);
                        }
                    }
                }
            );
            edrSortMenu.add(sortNameItem);
            shouldSelectMode = _model.getEdrSortMode() == 2;
            sortSclkItem = new JCheckBoxMenuItem("SCLK", shouldSelectMode);
            sortSclkItem.setToolTipText("Sort using product SCLK");
            sortSclkItem.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent ie) {
                        if (ie.getStateChange() == ie.SELECTED) {
                            model.setEdrSortMode(2);
                        }
                    }
                }
            );
            edrSortMenu.add(sortSclkItem);
            shouldSelectMode = _model.getEdrSortMode() == 1;
            sortModtimeItem = new JCheckBoxMenuItem("Modification Time", shouldSelectMode);
            sortModtimeItem.setToolTipText("Sort using product modification time");
            sortModtimeItem.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent ie) {
                        if (ie.getStateChange() == ie.SELECTED) {
                            model.setEdrSortMode(1);
                        }
                    }
                }
            );
            edrSortMenu.add(sortModtimeItem);
            // The group makes the sort items exclusive; only the SELECTED event of the new choice
            // writes the mode.
            ButtonGroup sortButtonGroup = new ButtonGroup();
            sortButtonGroup.add(sortNoneItem);
            sortButtonGroup.add(sortNameItem);
            sortButtonGroup.add(sortSclkItem);
            sortButtonGroup.add(sortModtimeItem);
            add(edrSortMenu);
            addSeparator();
            edrThumbsItem = new JCheckBoxMenuItem("Enable Thumbnail Quickview", false);
            edrThumbsItem.setToolTipText("Displays thumbnail image with filename in EDR view.");
            edrThumbsItem.setSelected(model.isEdrThumbnailViewEnabled());
            edrThumbsItem.setMnemonic(KeyEvent.VK_Q);
            edrThumbsItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                    java.awt.Event.ALT_MASK));
            // The model's use_thumbnail_quickview change then rebuilds the list and toggles
            // thumbnail loading in the panel.
            edrThumbsItem.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    if (ie.getStateChange() == ie.SELECTED) {
                        model.enableEdrThumbnailView(true);
                        model.setStatusMessage("EDR Thumbnail View enabled");
                    }
                    else if (ie.getStateChange() == ie.DESELECTED) {
                        model.enableEdrThumbnailView(false);
                        model.setStatusMessage("EDR Thumbnail View disabled");
                    }
                }
            });
            add(edrThumbsItem);
            // orientation: 0 = horizontal, 1 = vertical
            edrThumbOrientMenu = new JMenu("Orientation Options");
            edrThumbOrientMenu.setToolTipText("Specify placement of image relative to filename");
            edrThumbVerticalItem = new JRadioButtonMenuItem("Vertical Orientation");
            edrThumbHorizontalItem = new JRadioButtonMenuItem("Horizontal Orientation");
            edrThumbVerticalItem.setToolTipText("Places image on top of filename");
            edrThumbHorizontalItem.setToolTipText("Places image on left of filename");
            // Orientation 0 checks Horizontal; any other value checks Vertical.
            if (_model.getEdrThumbnailOrientation() == 0) {
              edrThumbHorizontalItem.setSelected(true);
              edrThumbVerticalItem.setSelected(false);
            }
            else {
                edrThumbVerticalItem.setSelected(true);
                edrThumbHorizontalItem.setSelected(false);
            }
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(edrThumbVerticalItem);
            buttonGroup.add(edrThumbHorizontalItem);
            // One listener for both radio items, telling them apart by the event's item and
            // ignoring deselection.
            ItemListener itemListen = new ItemListener() {
            	public void itemStateChanged(ItemEvent ae) {
            		AbstractButton ab = (AbstractButton) ae.getItem();
            		if (ab == edrThumbVerticalItem && ae.getStateChange() == ItemEvent.SELECTED) {
            			model.setEdrThumbnailOrientation(1);
            		} 
            		else if (ab == edrThumbHorizontalItem && ae.getStateChange() == ItemEvent.SELECTED) {
            			model.setEdrThumbnailOrientation(0);
            		}
            	
            	}
            };
            edrThumbVerticalItem.addItemListener(itemListen);
            edrThumbHorizontalItem.addItemListener(itemListen);
            edrThumbOrientMenu.add(edrThumbVerticalItem);
            edrThumbOrientMenu.add(edrThumbHorizontalItem);
            add(edrThumbOrientMenu);
            addSeparator();
            // Recent data indicator
            modDateItem = new JCheckBoxMenuItem("Enable Recent Data Indicator", false);
            modDateItem.setToolTipText("If enabled, marks files which have been modified after cutoff date");
            modDateItem.setSelected(_model.isRecentDataIndicatorEnabled());
            modDateItem.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    if (ie.getStateChange() == ie.SELECTED) {
                        model.enableRecentDataIndicator(true);
                        model.setStatusMessage("Recent Data Indicator enabled");
                    }
                    else if (ie.getStateChange() == ie.DESELECTED) {
                        model.enableRecentDataIndicator(false);
                        model.setStatusMessage("Recent Data Indicator disabled");
                    }
                }
            });
            add(modDateItem);
            // Change cutoff date
            modDateEditItem = new JMenuItem("Change Cutoff Date");
            modDateEditItem.setToolTipText("Specify the cutoff date");
            // Centers the shared cutoff dialog over the product view, then shows it.
            modDateEditItem.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   dialog.setLocationRelativeTo(view_panel);
                   dialog.setVisible(true);
               }
            });
            add(modDateEditItem);
            // Tooltips
            tooltipTextItem = new JCheckBoxMenuItem("Enable File Entry Popups", false);
            tooltipTextItem.setToolTipText("Displays file list entries in popup window.");
            tooltipTextItem.setSelected(model.isFileListPopupsEnabled());
            tooltipTextItem.setMnemonic(KeyEvent.VK_P);
            tooltipTextItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_P,
                    java.awt.Event.ALT_MASK));
            // The model's list_popups_enabled change then switches the renderer's tooltips in the
            // panel.
            tooltipTextItem.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    if (ie.getStateChange() == ie.SELECTED) {
                        model.setFileListPopupsEnabled(true);
                        model.setStatusMessage("EDR List Tooltips enabled");
                    }
                    else if (ie.getStateChange() == ie.DESELECTED) {
                        model.setFileListPopupsEnabled(false);
                        model.setStatusMessage("EDR List Tooltips disabled");
                    }
                }
            });
            add(tooltipTextItem);

        }

        /**
         * Syncs items from the model and sets each only when it differs, so the item listeners do
         * not write the same value back.
         */
        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();

            if (propName.equals("group_edrs_by_id")) {
                boolean selected = ((Boolean)pce.getNewValue()).booleanValue();

                if (groupEdrsItem.isSelected() != selected) {
                    groupEdrsItem.setSelected(selected);
                }
            }

            else if (propName.equals("use_thumbnail_quickview")) {
                boolean selected = ((Boolean)pce.getNewValue()).booleanValue();

                if (edrThumbsItem.isSelected() != selected) {
                    edrThumbsItem.setSelected(selected);
                }
            }
            else if (propName.equals("thumbnail_orientation")) {
            	int type = ((Integer)pce.getNewValue()).intValue();
            	
            	if (type == 0 && !edrThumbHorizontalItem.isSelected()) {
            		edrThumbHorizontalItem.setSelected(true);
            	}
            	else if (type== 1 && !edrThumbVerticalItem.isSelected()) {
            		edrThumbVerticalItem.setSelected(true);
            	}
            }
            else if (propName.equals("use_recent_data_indicator")) {
                boolean selected = ((Boolean)pce.getNewValue()).booleanValue();

                if (modDateItem.isSelected() != selected) {
                    modDateItem.setSelected(selected);
                }
            }
            else if (propName.equals("list_popups_enabled")) {
                boolean selected = ((Boolean)pce.getNewValue()).booleanValue();

                if (tooltipTextItem.isSelected() != selected) {
                    tooltipTextItem.setSelected(selected);
                }
            }
            else if (propName.equals("list_popups_enabled")) {
                boolean selected = ((Boolean)pce.getNewValue()).booleanValue();

                if (tooltipTextItem.isSelected() != selected) {
                    tooltipTextItem.setSelected(selected);
                }
            }
            else if (propName.equals("edr_list_sort_mode")) {
            	// Selecting one item in the button group deselects the others; an unknown mode
            	// changes nothing.
            	int mode = ((Integer)pce.getNewValue()).intValue();
            
            	if (mode == -1) {
            		sortNoneItem.setSelected(true);
            	}
            	else if (mode == 0) {
            		sortNameItem.setSelected(true);            	
            	}
            	else if (mode == 2) {
            		sortSclkItem.setSelected(true);            	
            	}
            	else if (mode == 1) {
            		sortModtimeItem.setSelected(true);            	
            	}
            }
            else if (propName.equals("file_finder")) {            	
            }
       
        }
    } 
    
    /**
     * Holds a wildcard expression and an enabled flag.
     */
    class WildcardFilterModel
    {
    	protected String expression;
    	protected boolean enabled;
    	
    	public WildcardFilterModel() {    		
    	}
 
    	public String getExpression() {
    		return expression;
    	}
    	
    	public boolean isEnabled() {
    		return enabled;
    	}
    	public void setEnabled(boolean flag) {
    	 	
    	}
    	public void setExpression(String expr) {
    		expression = expr;
    	}
    }
    
    /**
     * Enter in the sol panel runs a search for the new sol.
     */
    class SolPanelEnterListener implements ActionListener {
    	public void actionPerformed(ActionEvent ae) {
    		performEdrSearch();
    	}    	
    }
    
    /**
     * Wraps updateEdrList so propertyChange can queue it with invokeLater.
     */
    class RunnableUpdateEdrList implements Runnable {
    	public void run() {
    		updateEdrList();
    	}
    }

    /**
     * Wraps performEdrSearch so a version filtering change can queue a new search with
     * invokeLater.
     */
    class RunnablePerformEdrSearch implements Runnable {
    	public void run() {
    		performEdrSearch();
    	}
    }
   
}
