/*
 * Shows the product sets of a filtered RDR result as tabs of image or mesh panels, with zoom,
 * overlay, path, filter and DN controls and pop-up dialogs for operator controls, DN reports and
 * rotation. A "filtered_rdr_result" event from the filter manager clears the tabs, wraps the
 * result in a new RdrProductMatrix and hands it to updateRdrs, which remembers the previous
 * selection, maps each key to a pooled panel, adds tabs and activates one set. Widgets and panels
 * talk through PropertyManager properties: widgets write properties, and AppPropChangeListener
 * pushes changes back into widgets, dialogs and the matrix, comparing values first so the two
 * directions do not echo forever.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.CopyClipboardMouseListener;
import jpl.mipl.mars.viewer.ui.EEDialog;
import jpl.mipl.mars.viewer.ui.GeometrySelectModel;
import jpl.mipl.mars.viewer.ui.GeometrySelectPanel;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.HideableTabbedPane;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.ui.ImageSetPanel;
import jpl.mipl.mars.viewer.ui.MeshSetPanel;
import jpl.mipl.mars.viewer.ui.MissionFilterSelectModel;
import jpl.mipl.mars.viewer.ui.MissionFilterSelectPanel;
import jpl.mipl.mars.viewer.ui.ProductSetPanel;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;
import jpl.mipl.mars.viewer.ui.RotationController;
import jpl.mipl.mars.viewer.ui.StageSelectComboPanel;
import jpl.mipl.mars.viewer.ui.StageSelectModel;
import jpl.mipl.mars.viewer.ui.ZoomBox;
import jpl.mipl.mars.viewer.ui.ZoomModel;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractor;
import jpl.mipl.mars.viewer.util.FitToScreenCalculator;
import jpl.mipl.mars.viewer.util.FitToScreenCalculatorImageContent;
import jpl.mipl.mars.viewer.util.FitToScreenSync;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.RdrImageSet;
import jpl.mipl.mars.viewer.util.RdrProductMatrix;
import jpl.mipl.mars.viewer.util.RdrProductSet;
import jpl.mipl.mars.viewer.util.RdrResultFilterManager;
import jpl.mipl.mars.viewer.util.RdrResultKeySelector;

public class MarsImageRdrView extends JPanel
{
   private final String className_ = "MarsImageRdrView";
   
   protected final int DEFAULT_INDEX = 0;
   protected final String STRING_NULL = "NULL";
   protected final String STRING_EMPTY = "Empty";
   protected final String DEFAULT_EMPTY_MESSAGE = "No product selected.";
   
   /**
    * Matrix for the current result, replaced whole by updateRdrs; its size bounds every valid
    * active set index.
    */
   protected RdrProductMatrix _imageMatrix = null;
   protected PropertyManager _model = null;
   protected AppPropChangeListener _propChangeListener = null;

   protected RdrResultFilterManager _rdrFilterManager;
   
   protected RdrFilterPropChangeListener _filterPropChangeListener;
                                          
   protected HideableTabbedPane _tabbedPane = null;

   /**
    * Pools of panels kept across results: prepareDisplays reuses them by position within each kind
    * before creating new ones, and nothing here removes entries from these lists.
    */
   protected List<ImageSetPanel> _imageSetPanes = null;
   protected List<MeshSetPanel> _meshSetPanes = null;

   /**
    * Panels for the current result in key order, so entry i, tab i and product set i of
    * _imageMatrix belong together.
    */
   protected List<ProductSetPanel> _activePanes = null;

   protected JPanel _controlPanel = null;
   protected JCheckBox _controlPanelAlwaysOnTop = null;
   
   protected JPanel _viewPanel = null;
   protected JPanel _dnPanel = null;
    
   protected JDialog _contentControl = null;

   protected JTextField _rdrPathField = null;

   protected String _emptyMessage = DEFAULT_EMPTY_MESSAGE;

   protected JCheckBox _overlaysBox = null;

   protected ButtonGroup _controlButtonGroup = null;
   protected JButton _viewcontrolButton = null;
   protected ViewWindowListener _viewControlWindowAct = null;

   protected ViewWindowListener _viewDnWindowAct = null;
   protected String _viewControlStr = "View";
   protected String _hideControlStr = "Hide";

   protected JDialog _dataTreeFrame = null;
   protected ButtonGroup _dnButtonGroup = null;
   protected JButton _viewDnButton = null;
   protected JCheckBox _dnPanelAlwaysOnTop = null;
   protected String _viewDnStr = "View DNs";
   protected String _hideDnStr = "Hide DNs";
   protected MarsImageDataPanel _dataTree = null;
   protected ImageDataModel _imageDataModel = null;
   protected DataTreeChangeListener _dataTreeListener = null;

   protected JTextField _lineField = null;
   protected JTextField _sampleField = null;

   protected JPanel _emptyPanel;
   protected JPanel _noFinderPanel;
   
   protected ZoomModel _zoomModel = null;
   protected ZoomBox _zoomBox = null;

   protected JDialog _rotateDialog = null;
   protected RotationController _rotControl = null;

   GeometrySelectPanel _geoSelectPanel;
   MissionFilterSelectPanel _specFlagSelectPanel;
   StageSelectComboPanel _stageSelectPanel;

   /**
    * Both follow the "active_image_node" property: _activeImage is the first image content of
    * _activeNode, or null when the node is null.
    */
   protected RdrImageContent _activeImage = null;
   protected RdrImageNode _activeNode = null;
   /**
    * -1 means no set is shown; setActiveSetIndex then also nulls _activeProductSet and
    * _activeSetPanel, otherwise all three refer to the same position.
    */
   protected int _activeSetIndex = -1;
   protected RdrProductSet _activeProductSet = null;
   protected ProductSetPanel _activeSetPanel = null;

   protected int _width = 300;
   protected int _height = 300;

   /**
    * At most two fraction digits with no trailing zeros, e.g. 1.5 formats as "1.5" and 0.333 as
    * "0.33".
    */
   protected String _zoomFormat = "#.##";
   protected NumberFormat _zoomFormatter = null;

   /**
    * Copy of the "view_overlays" property, compared against incoming events so only real changes
    * switch the matrix overlay mode.
    */
   protected boolean _overlayMode = false;
   /**
    * Turns true after the first successful updateRdrs and stays true even if a later update fails.
    */
   protected boolean _initialized = false;
   
   //Works only on single image sets; default off
   protected boolean _sustainOverlayBetweenSets = false;

   // Optionally turn off remembering which image type user last viewed
   protected boolean _maintainImageTypeSelection = true;
   protected boolean _maintainImageSetSelection = true;

   /**
    * Selection memory carried from one result to the next: the set index active when a new result
    * arrived, the key title of that set, and the type and geometry of the node shown in it.
    */
   protected int _lastSelectedIndex = -1;
   protected String _lastSelectedNodeType = null;
   protected String _lastSelectedSetType = null;
   protected int _lastSelectedNodeGeo = -1;
   protected boolean _overlayWasActive = false;

   // When set, the geometry, mission filter and stage panels are not shown
   protected boolean _hideFilterPanels = false;

   JCheckBox adjustMouseButton;
   
   /**
    * Built on first use by attemptToRestoreLastImageSet; stays null while the
    * "rdrview_maintain_settype_model" property is null, and restoration then fails.
    */
   RdrResultKeySelector _keySelector;
   
   public MarsImageRdrView(PropertyManager model)
   {
      this(model, false);
   }
   
   /**
    * The matrix, pane lists and filter manager are all created before createGui, because adding
    * the placeholder tab can raise a tab change that reaches setActiveSetIndex, which reads
    * _imageMatrix and _activePanes.
    */
   public MarsImageRdrView(PropertyManager model, boolean hideFilters)
   {
      _model = model;
      _hideFilterPanels = hideFilters;
      
      _propChangeListener = new AppPropChangeListener();
      _model.addPropertyChangeListener(_propChangeListener);

      // Seeds the overlay mirror so the first "view_overlays" event is compared against the real
      // starting state.
      _overlayMode = _model.getBooleanProperty("view_overlays");

      _imageDataModel = (ImageDataModel) _model.getProperty("image_data_model");

      _zoomFormatter = new DecimalFormat(_zoomFormat);

      FitToScreenCalculator mivCalc;
      mivCalc = new FitToScreenCalculatorImageContent(_model);
      // Installs the calculator through a static call on FitToScreenSync, so the setting is not
      // held by this view instance.
      FitToScreenSync.setCalculator(mivCalc);

      // Starts with a matrix built on a null result so size lookups work before any result
      // arrives.
      _imageMatrix = new RdrProductMatrix(_model, null);

      _imageSetPanes = new Vector<ImageSetPanel>();
      _meshSetPanes = new Vector<MeshSetPanel>();
      _activePanes = new Vector<ProductSetPanel>();

      _activeProductSet = null;

      _rdrFilterManager = new RdrResultFilterManager(_model);

      _filterPropChangeListener = new RdrFilterPropChangeListener();
      _rdrFilterManager.addPropertyChangeListener(_filterPropChangeListener);

      createGui();
      setActiveSetIndex(-1);
   }

   /**
    * Builds the widgets in a fixed order: createDnPanel creates the DN report dialog and _dataTree
    * that the refresh methods read, and createViewPanel installs the tab listener only after the
    * control panel and dialogs exist.
    */
   protected void createGui()
   {
      setLayout(new BorderLayout());
      setToolTipText("Product Viewer Pane");

      _dataTreeListener = new DataTreeChangeListener();

      createControlPanel();
      createContentControl();
      createDnPanel();
      createViewPanel();
      createRotationDialog();

      JSplitPane splitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            _controlPanel, _viewPanel);
      splitPane1.setOneTouchExpandable(true);
      splitPane1.setBorder(null);
      // Resize weight 0 gives extra height to the lower side, the view panel, while the weight of
      // 1 below gives it to the upper side; together a resize grows the tab area, not the controls
      // or DN row.
      splitPane1.setResizeWeight(0.0);

      JSplitPane splitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            splitPane1, _dnPanel);
      splitPane2.setOneTouchExpandable(true);
      splitPane2.setBorder(null);
      splitPane2.setResizeWeight(1.0);

      add(splitPane2, BorderLayout.CENTER);

      addListeners();
   }

   protected void addListeners()
   {
     // Subclasses may register additional listeners here
   }

   /**
    * Lays out two rows: the top row holds zoom and overlay controls on the west, the optional
    * filter panels in the center and the operator controls button on the east; the second row
    * shows the read-only product path.
    */
   protected void createControlPanel()
   {
      _controlPanel = new JPanel();
      _controlPanel.setBorder(BorderFactory.createEtchedBorder());

      JPanel _subControlPanel1 = new JPanel();
      JPanel _subControlPanel2 = new JPanel();
      _subControlPanel1.setLayout(new BoxLayout(_subControlPanel1, BoxLayout.X_AXIS));
      _subControlPanel2.setLayout(new BoxLayout(_subControlPanel2, BoxLayout.X_AXIS));

      _controlPanel.setLayout(new BoxLayout(_controlPanel, BoxLayout.Y_AXIS));

      JPanel cntrlGroupPanel = new JPanel();
      cntrlGroupPanel.setToolTipText("JAI operator controls toggle");
      cntrlGroupPanel.setLayout(new BoxLayout(cntrlGroupPanel,
            BoxLayout.X_AXIS));
      _viewcontrolButton = new JButton("Operator Controls");
      _viewcontrolButton.setActionCommand(_viewControlStr);
      _viewControlWindowAct = new ViewWindowListener("view_control_window",
            true);
      _viewcontrolButton.addActionListener(_viewControlWindowAct);
      _viewcontrolButton.setToolTipText("Enable control for current image");
      
      cntrlGroupPanel.add(Box.createHorizontalStrut(6));
      JPanel cntrlButtonPanel = new JPanel();
      cntrlButtonPanel.setLayout(new BoxLayout(cntrlButtonPanel,
            BoxLayout.Y_AXIS));
      cntrlButtonPanel.add(_viewcontrolButton);
      cntrlGroupPanel.add(cntrlButtonPanel);
      
      JPanel zoomPanel = new JPanel();
      zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.X_AXIS));
      zoomPanel.setToolTipText("Zoom for scale operator for image");
      JLabel zoomLabel = new JLabel("Zoom :");
      _zoomModel = new ZoomModel(_model);
      _zoomBox = new ZoomBox(_zoomModel);
      zoomLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
      _zoomBox.setAlignmentX(Component.LEFT_ALIGNMENT);
      zoomPanel.add(zoomLabel);
      zoomPanel.add(Box.createHorizontalStrut(10));
      zoomPanel.add(_zoomBox);
      zoomPanel.add(Box.createHorizontalStrut(5));

      JPanel overlayPanel = new JPanel();
      overlayPanel.setLayout(new BoxLayout(overlayPanel, BoxLayout.X_AXIS));
      overlayPanel
      .setToolTipText("Toggle between normal view and overlay view modes");
      // Starts checked from the "view_overlays" property so the box agrees with _overlayMode set
      // in the constructor.
      _overlaysBox = new JCheckBox("View Overlays", _model
            .getBooleanProperty("view_overlays"));
      _overlaysBox.setEnabled(true);
      _overlaysBox.setMnemonic( KeyEvent.VK_V );
      overlayPanel.add(_overlaysBox);
      overlayPanel.add(Box.createHorizontalStrut(5));
      _overlaysBox
      .setToolTipText("Toggle between normal view and overlay view modes");
      _overlaysBox.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            JCheckBox ckb = (JCheckBox) e.getSource();
            // Any state other than DESELECTED counts as checked; the property is written only when
            // it differs, so when AppPropChangeListener ticks the box to match the property, this
            // listener writes nothing back.
            boolean viewOverlays = (e.getStateChange() != ItemEvent.DESELECTED);

            if(_model.getBooleanProperty("view_overlays") != viewOverlays)
               _model.setProperty("view_overlays",viewOverlays);
         }
      });

      // The EEDialog receives key events typed while the overlays box has focus, and is attached
      // only when "eester_ehg_enabled" is true.
      if(_model.getBooleanProperty("eester_ehg_enabled"))
      {
         EEDialog eeDialog =
            new EEDialog();
         _overlaysBox.addKeyListener(eeDialog);
      }
      
      _rdrPathField = new JTextField(_emptyMessage);
      _rdrPathField.setEditable(false);
      _rdrPathField.setToolTipText("Path of selected product");

      // Lets the user copy the shown path to the clipboard with the mouse, since the field itself
      // cannot be edited.
      CopyClipboardMouseListener mListener =
         new CopyClipboardMouseListener(_rdrPathField);
      _rdrPathField.addMouseListener(mListener);

      // The filter panels are built from models held in properties even when _hideFilterPanels is
      // set; that flag only keeps them out of the layout below.
      GeometrySelectModel geoModel =
         (GeometrySelectModel) _model.getProperty("geometry_select_model");
      _geoSelectPanel = new GeometrySelectPanel(geoModel);

      MissionFilterSelectModel specFlagModel =
         (MissionFilterSelectModel) _model
         .getProperty("mission_filter_select_model");
      _specFlagSelectPanel = new MissionFilterSelectPanel(specFlagModel);

      StageSelectModel stageModel =
         (StageSelectModel) _model.getProperty("stage_select_model");
      _stageSelectPanel = new StageSelectComboPanel(stageModel);

      zoomPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      overlayPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

      JPanel westPanel = new JPanel();
      westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.X_AXIS));
      westPanel.add(zoomPanel);
      westPanel.add(Box.createHorizontalStrut(20));
      westPanel.add(overlayPanel);
      westPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

      //first row
      _subControlPanel1.add(Box.createHorizontalStrut(5));

      _subControlPanel1.add(Box.createHorizontalGlue());
      // Each filter panel is framed by a vertical separator and horizontal glue; with the panels
      // hidden the row holds only glue and struts, so the center of the top row stays empty.
      if (!_hideFilterPanels)
      {
         _subControlPanel1.add(new JSeparator(SwingConstants.VERTICAL));
         _subControlPanel1.add(_geoSelectPanel);
         _subControlPanel1.add(Box.createHorizontalGlue());
      }

      if (!_hideFilterPanels)
      {
         _subControlPanel1.add(new JSeparator(SwingConstants.VERTICAL));
         _subControlPanel1.add(_specFlagSelectPanel);
         _subControlPanel1.add(Box.createHorizontalGlue());
      }

      if (!_hideFilterPanels)
      {
         _subControlPanel1.add(new JSeparator(SwingConstants.VERTICAL));
         _subControlPanel1.add(_stageSelectPanel);
         _subControlPanel1.add(Box.createHorizontalGlue());
         _subControlPanel1.add(new JSeparator(SwingConstants.VERTICAL));
      }
      _subControlPanel1.add(Box.createHorizontalGlue());

      _subControlPanel1.add(Box.createHorizontalStrut(5));
      _subControlPanel1.add(Box.createHorizontalStrut(5));
      _subControlPanel1.add(Box.createHorizontalGlue());

      //second row
      _subControlPanel2.add(Box.createHorizontalStrut(5));
      _subControlPanel2.add(new JLabel("Path : "));
      _subControlPanel2.add(Box.createHorizontalStrut(10));
      _subControlPanel2.add(_rdrPathField);

      JPanel topPanel = new JPanel(new BorderLayout());

      JPanel topRightPanel = new JPanel();
      topRightPanel.setLayout(new BoxLayout(topRightPanel, BoxLayout.X_AXIS));
      topRightPanel.add(cntrlGroupPanel);
      topRightPanel.add(Box.createHorizontalGlue());
      topRightPanel.add(Box.createHorizontalStrut(5));

      topPanel.add(westPanel, BorderLayout.WEST);
      topPanel.add(_subControlPanel1, BorderLayout.CENTER);
      topPanel.add(topRightPanel, BorderLayout.EAST);

      _controlPanel.add(topPanel);
      _controlPanel.add(_subControlPanel2);
      _controlPanel.add(Box.createVerticalStrut(5));

   }

   /**
    * Holds only the tabbed pane; tabs are filled later by prepareTabbedPane, and until then a
    * single "Empty" tab shows the no-product message.
    */
   protected void createViewPanel()
   {
      _viewPanel = new JPanel();

      _emptyPanel = GuiUtils.createMessagePanel(_emptyMessage);

      _tabbedPane = new HideableTabbedPane();
      // Policy 1 while "group_edrs_by_id" is true and 0 otherwise; AppPropChangeListener applies
      // the same mapping when that property changes.
      int singleTabPolicy = 
            _model.getBooleanProperty("group_edrs_by_id") ? 1 : 0;
      _tabbedPane.setSingleTabPolicy(singleTabPolicy);
      // Each tab change caches the current image type and activates the matching set through
      // setActiveSetIndex.
      _tabbedPane.addChangeListener(new TabbedPaneChangeListener());

      _tabbedPane.addTab(STRING_EMPTY, _emptyPanel);

      _viewPanel.setLayout(new BorderLayout());
      _viewPanel.add(_tabbedPane, BorderLayout.CENTER);
   }

   /**
    * The dialog starts hidden with a placeholder label; refreshControlPanel replaces its content
    * each time it is shown or the active node changes.
    */
   protected void createContentControl()
   {
      _contentControl = new JDialog();
      _contentControl.setTitle("Operator Controls");
      _contentControl.setLocationRelativeTo(this);
      _contentControl.setVisible(false);
      _contentControl.addComponentListener(new ControlWindowListener());
      _contentControl.getContentPane().add(new JLabel("No controls available."));
      
      GuiUtils.setWindowIcon(_contentControl);
      
      boolean alwaysOnTop =
         _model.getBooleanProperty("control_panel_ontop");

      _controlPanelAlwaysOnTop = new JCheckBox("Keep Visible");
      _controlPanelAlwaysOnTop.setToolTipText("Enable to keep control dialog visible");
      _controlPanelAlwaysOnTop.setSelected(alwaysOnTop);

      _contentControl.setAlwaysOnTop(alwaysOnTop);

      // When the platform cannot keep windows on top, the Keep Visible box is disabled and its
      // tooltip says why.
      boolean isSupported = Toolkit.getDefaultToolkit().isAlwaysOnTopSupported();
      if(!isSupported)
      {
         _controlPanelAlwaysOnTop.setEnabled(false);
         _controlPanelAlwaysOnTop.setToolTipText("Not supported for this environment.");
      }
      
      ChangeListener controlPanelVisibleListener =
         new ControlPanelVisibleListener();
      // Changes of the box are pushed into "control_panel_ontop", whose listener then applies
      // always-on-top to the dialog.
      _controlPanelAlwaysOnTop.addChangeListener(controlPanelVisibleListener);
   }

   /**
    * Builds the bottom row: read-only Line and Sample fields on the west and the button opening
    * the DN report dialog on the east.
    */
   protected void createDnPanel()
   {
      _dnPanel = new JPanel();
      _dnPanel.setBorder(BorderFactory.createEtchedBorder());
      _dnPanel.setLayout(new BorderLayout());

      JPanel btnGroupPanel = new JPanel();
      btnGroupPanel.setToolTipText("DN reporting window toggle");
      btnGroupPanel.setLayout(new GridLayout(1, 3));
      btnGroupPanel.setLayout(new BoxLayout(btnGroupPanel, BoxLayout.X_AXIS));
      _viewDnButton = new JButton("View DN Window");
      _viewDnWindowAct = new ViewWindowListener("view_dn_window", true);
      _viewDnButton.addActionListener(_viewDnWindowAct);
      _viewDnButton.setToolTipText("Show DN report window");
      btnGroupPanel.add(_viewDnButton);
      btnGroupPanel.add(Box.createHorizontalStrut(15));

      JPanel tempPanel = null;
      JPanel lcolPanel = new JPanel();

      // Starting values come from the properties; Integer.MIN_VALUE marks no position and shows as
      // an empty field.
      int line = _model.getIntProperty("displayed_line_number");
      int sample = _model.getIntProperty("displayed_sample_number");

      String lineStr = convertImageCoordToString(line);
      String sampStr = convertImageCoordToString(sample);

      _lineField = new JTextField(lineStr, 5);
      _sampleField = new JTextField(sampStr, 5);
      _lineField.setEditable(false);
      _sampleField.setEditable(false);

      lcolPanel.setLayout(new GridLayout(1, 2));
      tempPanel = new JPanel();
      tempPanel.add(new JLabel("Line:"));
      tempPanel.add(_lineField);
      tempPanel.add(Box.createHorizontalStrut(5));
      lcolPanel.add(tempPanel);
      tempPanel = new JPanel();
      tempPanel.add(new JLabel("Sample:"));
      tempPanel.add(_sampleField);
      tempPanel.add(Box.createHorizontalStrut(5));
      lcolPanel.add(tempPanel);
      tempPanel.add(Box.createHorizontalStrut(15));
      
      //second checkbox for optional cursor movement
      adjustMouseButton = new JCheckBox("Adjustable", 
            _model.getBooleanProperty("image_mouse_coordinates_adjustment"));
      adjustMouseButton.setToolTipText("When active, adjust locked cursor by using ALT + arrow key.");
      // Writes "image_mouse_coordinates_adjustment" on every state change; AppPropChangeListener
      // sets the box back from that property, which brings no further event when the state is
      // unchanged.
      adjustMouseButton.addItemListener(
            new ItemListener() {
               public void itemStateChanged(ItemEvent ie) {
                  boolean newState = (ie.getStateChange() == ItemEvent.SELECTED);
                  _model.setProperty("image_mouse_coordinates_adjustment", newState);
               }
            });
      
      createDataTreeView(); // Popup window for reporting data values

      _dnPanel.add(lcolPanel, BorderLayout.WEST);
      _dnPanel.add(btnGroupPanel, BorderLayout.EAST);
   }

   /**
    * The rotation controller's model reports angle changes through RotatePropertyListener, which
    * forwards them to the "rotation_angle" property.
    */
   protected void createRotationDialog()
   {
      // Create the rotation controller
      _rotControl = new RotationController();
      _rotControl.getModel().addPropertyChangeListener(
            new RotatePropertyListener());

      _rotateDialog = new JDialog();
      _rotateDialog.setLocationRelativeTo(this);
      _rotateDialog.setTitle("Rotation");

      _rotateDialog.addComponentListener( new ComponentAdapter() {
         // Hiding the dialog by any means resets "view_rotation_window" to false, so a later
         // request to show it is a real change and fires again.
         public void componentHidden( ComponentEvent ce )
         {
            _model.setProperty( "view_rotation_window", false );
         }
      });

      _rotateDialog.getContentPane().add(_rotControl);
      _rotateDialog.pack();

      GuiUtils.setWindowIcon(_rotateDialog);
   }

   /**
    * The DN report dialog shares the ImageDataModel held in "image_data_model"; refreshDataTree
    * later feeds that model a source content and an extractor.
    */
   protected void createDataTreeView()
   {
      ImageDataModel idm = (ImageDataModel) _model
      .getProperty("image_data_model");
      _dataTreeFrame = new JDialog();
      _dataTreeFrame.setTitle("DN Report");
      _dataTreeFrame.setLocationRelativeTo(this);
      _dataTreeFrame.setVisible(false);
      _dataTreeFrame.addComponentListener(new DnWindowListener());
      _dataTreeFrame.getContentPane().setLayout(new BorderLayout());

      _dataTree = new MarsImageDataPanel(_model);
      _dataTree.setModel(idm);
      _dataTreeFrame.getContentPane().add(_dataTree, BorderLayout.CENTER);

      _dataTreeFrame.pack();
      // Applied after pack so the dialog cannot be shrunk below 110 by 220 pixels.
      _dataTreeFrame.setMinimumSize(new Dimension(110, 220));

      boolean isAlwaysOnTop = _model.getBooleanProperty("dn_panel_ontop");
      _dataTreeFrame.setAlwaysOnTop(isAlwaysOnTop);
      
      GuiUtils.setWindowIcon(_dataTreeFrame);
   }

   protected String convertImageCoordToString(int value)
   {
      // Integer.MIN_VALUE means no coordinate and becomes an empty string; any other value prints
      // as is, e.g. 42 becomes "42".
      return (value == Integer.MIN_VALUE) ? "" : value + "";
   }

   protected boolean updateRdrs(RdrProductMatrix newRdrMatrix)
   {
      boolean success = true;

      // Both caches must run before the matrix is swapped: cacheLastImageSetType reads the key
      // title at _lastSelectedIndex from the old matrix, and cacheLastImageType reads the node
      // still active in it.
      cacheLastImageType();
      cacheLastImageSetType();
      
      //Disable selectedIndex restoration on tabbed pane
      _tabbedPane.setSelectedIndex(-1);
      
      RdrProductMatrix oldMatrix = _imageMatrix; 
      _imageMatrix = newRdrMatrix;
      // The old matrix is handed the new one before it is dropped, so it can act on the products
      // the two do not share.
      if (oldMatrix != null)
         oldMatrix.nullifyDifference(_imageMatrix); 

      //Reset before adding tabs, or tab selection event will propagate
      //incorrectly.
      setActiveSetIndex(-1);
      // Any exception from building panels or tabs is reported in a dialog and yields false; the
      // new matrix stays installed either way.
      try
      {
         //resets active panes
         prepareDisplays();
         
         prepareTabbedPane();
      } catch (Exception ex)
      {
         ex.printStackTrace();
         JOptionPane
         .showMessageDialog(
               this,
               "Unable to display image set panes.\n" +
               "Received following error message: \n" +
               ex.getMessage() + "\n" +
               "See stack trace for more information.\n",
               "Error Message",
               JOptionPane.ERROR_MESSAGE);
         success = false;
      }
      
      _initialized = _initialized || success;

      return success;
   }

   /**
    * Finds where the previously selected key sits in a new matrix: the key at lastSelectedIndex is
    * read from older and searched for in newer's keys. For example, old keys A, B, C with index 1
    * and new keys X, B give 1; if B is missing the result is 0, and it is -1 when newer is null or
    * empty.
    */
   protected int getNewSelectedIndex(RdrProductMatrix older, RdrProductMatrix newer, int lastSelectedIndex)
   {
      int newKeyIndex = -1;
      
      String lastSelectedKey = null;
      
      // older is only read here, so it must be non-null whenever lastSelectedIndex is 0 or more.
      if(lastSelectedIndex > -1)
         lastSelectedKey = older.getResult().getKeyAt(lastSelectedIndex);
      
      if(newer != null)
      {
         newKeyIndex = (newer.getSize() == 0) ? -1 : 0;
         
         if(lastSelectedKey != null)
         {
            RdrResult newerResult = newer.getResult();
            
            if(newerResult != null)
            {
               int newKeyCount = newerResult.getKeyCount();
               
               for(int i = 0;i < newKeyCount;i++)
               {
                  String curKey = newerResult.getKeyAt(i);
                  
                  if(curKey != null)
                  {
                     if(curKey.equals(lastSelectedKey))
                     {
                        newKeyIndex = i;
                        break;
                     }
                  }
               }
            }
         }
      }
      
      return newKeyIndex;
   }

   /**
    * Null while no set is active, e.g. after a result with no keys.
    */
   public ProductSetPanel getActivePanel()
   {
      return _activeSetPanel;
   }
   
   public boolean isProductSetImages(int index)
   {
      boolean isImageType = false;
      // Returns false when the matrix has no set at this index, and prepareDisplays then gives
      // that key a mesh panel.
      RdrProductSet prodSet = _imageMatrix.getProductSet(index);
      
      // visualization type 1 denotes an image set
      if(prodSet != null)
         isImageType = (prodSet.getVisualizationType() == 1);
      
      return isImageType;
   }

   /**
    * Gives each key of the result a panel: image sets draw from the image pool and other sets from
    * the mesh pool, each by its own running count. For keys image, mesh, image the image panels at
    * pool positions 0 and 1 and the mesh panel at position 0 are used, and the new active list
    * keeps key order. Panels only get their name here; setActiveSetIndex gives the active one its
    * product set.
    */
   protected void prepareDisplays() throws Exception
   {
      Iterator it;
      String curKey;

      RdrProductSet curProductSet = null;
      RdrResult rdrResult = _imageMatrix.getResult();
      it = rdrResult.getKeys();

      int numKeys = rdrResult.getKeyCount();
      int imageSetIdx = 0; // index of ImageSetPanel being considered
      int meshSetIdx = 0;  //index of MeshSetPanel being considered
         
      List<ProductSetPanel> newActivePanes = new ArrayList<ProductSetPanel>();
      
      // Stops at whichever runs out first, the key count or the key iterator.
      for(int i = 0;i < numKeys && it.hasNext();i++)
      {
         curKey = it.next().toString();
            
         // Uses the loop count as the product set index, so keys and product sets of the matrix
         // must share one order.
         boolean isImageType = isProductSetImages(i);
         if( isImageType )
         {
            ImageSetPanel curImagePanel = null;
            
            if (imageSetIdx >= _imageSetPanes.size())
            {
               curImagePanel = new ImageSetPanel(_model);
               // Only newly created image panels are registered with the data tree listener;
               // reused ones were registered when created, so no panel is registered twice.
               curImagePanel.addPropertyChangeListener("image_mouse_coordinates",
                     _dataTreeListener);
               _imageSetPanes.add(curImagePanel);
            } else
               curImagePanel = _imageSetPanes.get(imageSetIdx);

            curImagePanel.setName(curKey);
            newActivePanes.add(curImagePanel);
            imageSetIdx++;
         } // end if isImageType
         else
         {
            MeshSetPanel curMeshPanel = null;
            
            if (meshSetIdx >= _meshSetPanes.size())
            {
               curMeshPanel = new MeshSetPanel(_model);
               _meshSetPanes.add(curMeshPanel);
            } else
               curMeshPanel = _meshSetPanes.get(meshSetIdx);

            curMeshPanel.setName(curKey);
            newActivePanes.add(curMeshPanel);
            meshSetIdx++;
         }
      } // end for numKeys

      //set all previously unused panes to null
      for (int i = imageSetIdx; i < _imageSetPanes.size(); i++)
      {
         ImageSetPanel curSetPanel = _imageSetPanes.get(i);
         if (curSetPanel != null)
         {
            curSetPanel.setImageSet(null);
         }
      }
      
      for (int i = meshSetIdx; i < _meshSetPanes.size(); i++)
      {
         MeshSetPanel curSetPanel = _meshSetPanes.get(i);
         if (curSetPanel != null)
         {
            curSetPanel.setProductSet(null);
         }
      }
      
      //atomic reset of active panes
      _activePanes = newActivePanes;
   }

   protected void prepareTabbedPane()
   {
      String curTitle = null;
      Component curComp = null;
      String curTooltip = null;

      // The tab count is the smaller of the matrix size and the number of prepared panels, so
      // every tab has a panel.
      int numTabsNeeded = _imageMatrix.getSize();
      // Actual image sets could be less than the size of the image
      // matrix. Don't try to add tabs for panes that don't exist.
      if (_activePanes.size() < numTabsNeeded)
         numTabsNeeded = _activePanes.size();

      if (numTabsNeeded != 0)
      {
         for (int i = 0; i < numTabsNeeded; i++)
         {
            curComp = (Component) _activePanes.get(i);
            curTitle = curComp.getName();
             // The tooltip is looked up with the full key before a long title is shortened.
             curTooltip = getTabToolTip(i, curTitle);
             // Titles over ten characters become an HTML label of the form "Set n", with n counted
             // from one, e.g. the first tab reads "Set 1".
             if(curTitle.length() > 10)
                curTitle = "<HTML><BODY>Set <B>" + (i + 1) + "</B></BODY></HTML>";
                _tabbedPane.setToolTipText("");
                
            _tabbedPane.addTab(curTitle, curComp, curTooltip);
         }
         
         // Falls back to the first set when the previous set type cannot be found or restoration
         // is turned off.
         if(!attemptToRestoreLastImageSet())
         {
            setActiveSetIndex(DEFAULT_INDEX);
         }
      } else
      {
         // With no panels, nothing is active and the placeholder tab with the no-product message
         // returns.
         setActiveSetIndex(-1);
         _tabbedPane.addTab(STRING_EMPTY, _emptyPanel);
      }
   }

   protected String getTabToolTip(int index, String title)
   {
        // Returns an empty string when there is no matrix, result, key parser or description, so
        // callers always get a non-null tooltip.
        String tooltip = "";
        
        if(_imageMatrix != null)
        {
           RdrResult result = _imageMatrix.getResult();
           
           if(result != null)
           {
              RdrResultKeyParser parser = result.getKeyParser();
              
              if(parser != null)
              {
                 String str = parser.getKeyDescription(title);
                 
                 if(str != null)
                    tooltip = str;
              }
           }
        }
        
      return tooltip;
   }

   // Instead of accessing a tab's content pane from the tabbed pane, use our
   // own vector to access the ProductSetPane objects.
   protected void setActiveSetIndex(int index)
   {
      // Reselecting the active index does nothing, so repeated tab events do not reactivate the
      // same panel; an index outside the matrix becomes -1, e.g. 5 with three sets.
      if(index == _activeSetIndex)
         return;
      
      if ((index >= 0) && (index < _imageMatrix.getSize()))
         _activeSetIndex = index;
      else
         _activeSetIndex = -1;

      if (_activeSetIndex == -1)
      {
         _activeProductSet = null;
         _activeSetPanel = null;
         // An empty node is published rather than null, so AppPropChangeListener refreshes the
         // path, control and DN views for the cleared selection.
         _model.setProperty("active_image_node", new RdrImageNode());
      } 
      else
      {
         _activeProductSet = _imageMatrix.getProductSet(_activeSetIndex);

         refreshOverlayBox();
         // The new panel receives its product set before the old one is deactivated, and is
         // activated only after the tab is selected.
         ProductSetPanel oldPanel = _activeSetPanel;
         _activeSetPanel = _activePanes.get(_activeSetIndex);
         _activeSetPanel.setProductSet(_activeProductSet);

         if(oldPanel != null)
            oldPanel.deactivate();

         // Selecting the tab fires the tab listener, which calls back here with the same index and
         // returns at once because _activeSetIndex is already updated.
         if (_tabbedPane.getSelectedIndex() != _activeSetIndex)
            _tabbedPane.setSelectedIndex(_activeSetIndex);

         _activeSetPanel.activate();
      }

      // Runs on both branches; restoreLastImageType returns at once when no set is active or no
      // type is remembered.
      if(_maintainImageTypeSelection)
         restoreLastImageType();
   }

   // Resets the data tree when there is no usable source content; otherwise
   // sets the tree's source content, adds the data nodes of all images with
   // the same geometry and expands the tree.
   protected void refreshDataTreeOld()
   {
      // Work is skipped while the DN dialog is hidden; viewWindow calls the refresh after showing
      // it.
      if (!_dataTree.isShowing())
         return;

      if (_activeImage == null)
      {
         _dataTree.reset();
         return;
      }

      RdrImageSet imgSet = _imageMatrix.getImageSet(_activeSetIndex);
      RdrImageContent ctnt = null;

      int geoType = _activeImage.getGeometryType();
      String overlayId = _activeImage.getOverlayId();

      // The data tree is rooted at the source node of the active image's overlay id; without such
      // a node or its content the tree is cleared.
      RdrImageNode node = imgSet.getSourceNodeForOverlayId(overlayId);

      if (node != null)
         ctnt = node.getImageContent(0);

      if (ctnt == null)
      {
         _dataTree.reset();
         return;
      }

      // When the source is unchanged the tree already holds these nodes, so it is not rebuilt.
      if (ctnt == _dataTree.getSource())
         return;

      // Change content source and repopulate tree
      _dataTree.setSource(ctnt);
      ctnt = null;

      // Add all visible images with the same geometry to the tree
      int[] indices = imgSet.getIndicesForGeometry(geoType);
      // Adds the data nodes of every node of the set with the active image's geometry; nodes or
      // contents that are null are skipped.
      for (int i = 0; i < indices.length; i++)
      {
         RdrImageNode iNode = imgSet.getNode(indices[i]);
         ctnt = (iNode == null) ? null : iNode.getImageContent(0);

         // Add the imageNode data nodes
         if (ctnt != null)
         {
            _dataTree.add(ctnt.getDataNode());
         }
      }

      _dataTree.changeOccurred();
      _dataTree.expandTypes();
      _dataTree.checkPreviousExpansions();
   }
   
   /**
    * Feeds the shared ImageDataModel instead of filling the tree: for an image set it sets the
    * source content found through the active image's overlay id and an extractor over the set and
    * the active image. Hidden dialogs are skipped, and the tree is reset when there is no active
    * image or set, or the set is not of image type.
    */
   protected void refreshDataTree()
   {
      if (!_dataTree.isShowing())
         return;

      if (_activeImage == null)
      {
         _dataTree.reset();
         return;
      }
      
      if(_activeProductSet == null)
      {
         _dataTree.reset();
         return;
      }
      
      RdrProductSet genericSet = _imageMatrix.getProductSet(_activeSetIndex);
      
      if(genericSet != null && 
         genericSet.getVisualizationType() == 1)
      {
         RdrImageSet imgSet = _imageMatrix.getImageSet(_activeSetIndex);
         RdrImageContent ctnt = null;

         int geoType = _activeImage.getGeometryType();
         String overlayId = _activeImage.getOverlayId();

         RdrImageNode node = imgSet.getSourceNodeForOverlayId(overlayId);

         if (node != null)
            ctnt = node.getImageContent(0);

         // The content passed here is null when the set has no source node for the overlay id.
         _imageDataModel.setSourceContent(ctnt);

         ContentDataNodeExtractor extractor = 
            new ContentDataNodeExtractor(imgSet, _activeImage);
         _imageDataModel.setExtractor(extractor);
      }
      else
         _dataTree.reset();
   }

   /**
    * Selects in the active set a node of the remembered type, preferring one with the remembered
    * geometry as well. For example, with type indices 3 and 5 whose geometries are 1 and 2 and a
    * remembered geometry of 2, index 5 is chosen; with neither matching, index 3; with no node of
    * that type, index 0.
    */
   protected void restoreLastImageType()
   {
      if(_lastSelectedNodeType == null || _activeProductSet == null)
         return;

      int newActiveIndex = -1;
      int[] typeIndices = _activeProductSet.getIndicesForType(_lastSelectedNodeType);

      if(typeIndices != null && typeIndices.length > 0)
      {
         // First, try to locate current type and geometry
         for(int i = 0;i < typeIndices.length && newActiveIndex == -1;i++)
         {
            int curIndex = typeIndices[i];
            if(_activeProductSet.getGeometryType(curIndex) == _lastSelectedNodeGeo)
            {
               newActiveIndex = curIndex;
            }
         }

         // Otherwise, just select first visible index of same type
         if(newActiveIndex == -1)
         {
            newActiveIndex = typeIndices[0];
         }
      } else
      {
         // Otherwise, just select the first image
         newActiveIndex = DEFAULT_INDEX;
      }

      // _activeSetPanel is non-null here because setActiveSetIndex sets it together with
      // _activeProductSet.
      _activeSetPanel.setSelectedIndex(newActiveIndex);
   }
   
   protected boolean attemptToRestoreLastImageSet()
   {
      boolean success = false;
      
      // Despite its name this flag turns restoration on; when "rdrview_maintain_settype" is false
      // the caller falls back to the first set.
      boolean reset =
         _model.getBooleanProperty("rdrview_maintain_settype");
         
      if(!reset)
      {
         return false;
      }
         
      // Nothing is restored before a set type has been remembered by cacheLastImageSetType.
      if(_lastSelectedSetType != null && _imageMatrix != null)
      {
         int newActiveIndex = -1;
         
         int size = _imageMatrix.getSize();
         if(size == 0)
            return false;
         
         RdrResult result = _imageMatrix.getResult();
         if(result == null)
            return false;
         
         if(_keySelector == null)
         {
            RetainResultKeyModel retainResultModel = null;
            
            retainResultModel = 
               (RetainResultKeyModel)_model.getProperty("rdrview_maintain_settype_model");
            
            if(retainResultModel != null)
               _keySelector = new RdrResultKeySelector(retainResultModel);
         }
         
         if(_keySelector == null)
            return false;
         
         // The selector matches the remembered key title against the new result's keys with the
         // help of its key parser, and returns -1 when none qualifies.
         newActiveIndex = _keySelector.selectKey(
            result.getKeyList(),_lastSelectedSetType,result.getKeyParser());
         
         if(newActiveIndex != -1)
         {
            setActiveSetIndex(newActiveIndex);
            
            success = true;
         }
      }
      
      return success;
   }

   protected void cacheLastImageType()
   {
      // An empty or missing node leaves the earlier type and geometry in place, so the choice
      // survives passing through a set with nothing shown.
      if(_activeNode == null || _activeNode.getSize() <= 0)
         return;
   
      _lastSelectedNodeType = _activeNode.getType();
      _lastSelectedNodeGeo = _activeNode.getGeometryType();
   }
   
   protected void cacheLastImageSetType()
   {
      String title = null;
      
      if(_imageMatrix != null && _imageMatrix.getSize() > 0)
      {
         int lookupIndex = _lastSelectedIndex;
         // Reads the key title of the set active when the new result arrived.
         title = _imageMatrix.getResult().getKeyAt(lookupIndex);
         
         // The placeholder title "Empty" is never remembered as a set type.
         if(title != null && !title.equals(STRING_EMPTY))
            _lastSelectedSetType = title;
      }
   }

   protected void refreshControlPanel()
   {
      // Only runs while the dialog is showing; viewWindow calls it right after making the dialog
      // visible.
      if (!_contentControl.isShowing())
         return;

      JPanel controlPanel = null;

      if (_activeImage == null)
      {
         controlPanel = GuiUtils
         .createMessagePanel("  No image selected.  ");
      } else
      {
         // _activeNode is non-null here because _activeImage is only ever taken from it.
         controlPanel = _activeNode.getControl();
         if (controlPanel == null)
         {
            controlPanel = GuiUtils
            .createMessagePanel("  No controls available.  ");
         }
      }

      // The dialog content is rebuilt each time: the Keep Visible box in its own right-aligned row
      // on top, then the node's control panel or a message, and pack resizes the dialog to fit.
      _contentControl.getContentPane().removeAll();
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      JPanel boxPanel = new JPanel();
      boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));
      boxPanel.add(Box.createHorizontalGlue());
      boxPanel.add(_controlPanelAlwaysOnTop);
      boxPanel.add(Box.createHorizontalStrut(3));
      
      panel.add(Box.createVerticalStrut(3));
      panel.add(boxPanel);
      panel.add(Box.createVerticalStrut(7));

      panel.add(controlPanel);
      _contentControl.getContentPane().add(panel);
      _contentControl.pack();
   }

   protected void refreshPathField()
   {
      String filepath = null;

      // Prefers the active image's file path, then the first file path of the "active_image_node"
      // property, and finally a fixed message, so the field never shows null.
      filepath = (_activeImage == null) ? null : _activeImage.getFilepath();

      if (filepath == null || filepath.length() == 0)
      {
         RdrImageNode node = (RdrImageNode) _model
         .getProperty("active_image_node");
         if (node != null)
            filepath = node.getFilepath(0);
      }

      if (filepath == null || filepath.length() == 0)
         filepath = "No image selected.";

      synchronized(_rdrPathField)
      {
         _rdrPathField.setText(filepath);
         // Moving the caret to the end keeps the tail of a long path, usually the file name, in
         // view in a narrow field.
         _rdrPathField.setCaretPosition(filepath.length()); 
         _rdrPathField.setToolTipText(filepath);
      }
   }

   protected void refreshComponents()
   {
      // Holding this view's lock keeps the three refreshes from interleaving with another caller
      // doing the same.
      synchronized (this)
      {
         refreshControlPanel();
         refreshDataTree();
         refreshPathField();
      }
   }

   protected boolean skipOverlayRefresh()
   {
      // Returning true makes refreshOverlayBox return at once; a subclass can return false to let
      // it enable or disable the overlays box.
      return true;
   }
   
   protected void refreshOverlayBox()
   {
      if(skipOverlayRefresh())
         return;
         
      boolean canEnableOverlayBox = false;

      // With _sustainOverlayBetweenSets, the box is enabled when any image set of the matrix has
      // more than one member; otherwise only when the active set does. For example, an active set
      // of one product disables the box even if another set holds three.
      if (_imageMatrix != null)
      {
         if (_sustainOverlayBetweenSets)
         {
            int matrixSize = _imageMatrix.getSize();
            for (int i = 0; i < matrixSize; i++)
            {
               if (_imageMatrix.getImageSet(i).getSize() > 1)
                  canEnableOverlayBox = true;
            }
         } else
         {
            canEnableOverlayBox = true;

            if (_activeProductSet != null)
            {
               if (_activeProductSet.getSize() <= 1)
               {
                  canEnableOverlayBox = false;
               }
            } else
            {
               canEnableOverlayBox = false;
            }
         }
      } else
      {
         canEnableOverlayBox = false;
      }

      if (canEnableOverlayBox)
         _overlaysBox.setEnabled(true);
      else
         _overlaysBox.setEnabled(false);
   }

   protected void resetTabbedPane()
   {
      _tabbedPane.removeAllTabs();
   }

   protected void setImagesOverlayMode(boolean mode)
   {
      try
      {
         // Switches overlay mode through the matrix with -101 as the first argument, the same
         // value used for zoom and rotation.
         _imageMatrix.enableOverlayMode(-101, mode);
      } catch (Exception ex)
      {
         ex.printStackTrace();
         JOptionPane.showMessageDialog(
               this,
               "Error occurred while changing overlay mode for image contents\n" +
               "See stack trace for more information.\n",
               "Overlay Error",
               JOptionPane.ERROR_MESSAGE);
      }

      //refresh active composite
      if(_activeSetPanel != null)
         _activeSetPanel.refresh();
   }

   public void displayMessage(String message)
   {
      Component comp = GuiUtils.createMessagePanel(message);
      // The message replaces the component of the first tab, or becomes a tab itself when there
      // are none.
      if (_tabbedPane.getTabCount() > 0)
         _tabbedPane.setComponentAt(0, comp);
      else
         _tabbedPane.add(comp);
   }

   protected void viewWindow(String windowId, boolean open)
   {
      // Window ids are matched exactly; any other id does nothing. Each dialog is shown before its
      // refresh, because both refresh methods return early while the dialog is hidden.
      if (windowId.equals("view_control_window"))
      {
         if (open)
         {
            _contentControl.setVisible(true);
            refreshControlPanel();
         } else
         {
            _contentControl.setVisible(false);
         }
      } else if (windowId.equals("view_dn_window"))
      {
         if (open)
         {
            _dataTreeFrame.setVisible(true);
            refreshDataTree();
         } else
            _dataTreeFrame.setVisible(false);
      }
   }

   /**
    * Mirrors property changes into this view: zoom, rotation and overlay mode go to the matrix,
    * coordinates to the Line and Sample fields and the data tree, window flags to the dialogs, and
    * "active_image_node" to the cached node and image followed by a refresh of the dependent
    * views. Property names are matched ignoring case.
    */
   class AppPropChangeListener implements PropertyChangeListener
   {
      public AppPropChangeListener()
      {
      }

      public void propertyChange(PropertyChangeEvent pce)
      {
         String propName = pce.getPropertyName();

         if (propName.equalsIgnoreCase("zoom_factor"))
         {
            // The new zoom value must be a Float; a failed rescale is reported in a dialog and the
            // event handling continues.
            float newZoom = ((Float) pce.getNewValue()).floatValue();

            try
            {
               _imageMatrix.setScale(-101, newZoom);
            } catch (Exception ex)
            {
               JOptionPane
               .showMessageDialog(
                     MarsImageRdrView.this,
                     "Exception occurred while updating zoom.\n" +
                     "Received following error message: \n" +
                     ex.getMessage() + "\n" +
                     "See stack trace for more information.\n\n",
                     "Error Message",
                     JOptionPane.ERROR_MESSAGE);
            }
         } else if (propName.equalsIgnoreCase("position"))
         {
            // Position changes need no handling here
         }

         // A separate chain from the zoom test above, so every event is also checked against the
         // names below.
         if (propName.equalsIgnoreCase("view_overlays"))
         {
            // Obtain current state of the checkbox
            boolean viewOverlays = ((Boolean) pce.getNewValue()).booleanValue();

            // Acting only on a real change keeps the overlays box listener, which writes the
            // property back, from starting a loop.
            if (_overlayMode != viewOverlays)
            {
               _overlayMode = viewOverlays;

               if (_overlaysBox.isSelected() != _overlayMode)
                  _overlaysBox.setSelected(_overlayMode);

               setImagesOverlayMode(_overlayMode);

               refreshControlPanel(); // refresh the controlPanel
            }
         } else if (propName.equalsIgnoreCase("displayed_line_number"))
         {
            int newLineVal = ((Integer) pce.getNewValue()).intValue();
            String newLineNum = convertImageCoordToString(newLineVal);
            String curLineNum = _lineField.getText();
            
            // The field is rewritten only when its text differs, and the data tree is told of the
            // change either way.
            if(!newLineNum.equals(curLineNum))
               _lineField.setText(newLineNum);
            
            _dataTree.changeOccurred();
         } else if (propName.equalsIgnoreCase("displayed_sample_number"))
         {
            int newSampVal = ((Integer) pce.getNewValue()).intValue();
            String newSampNum = convertImageCoordToString(newSampVal);
            String curSampNum = _sampleField.getText();
            
            if(!newSampNum.equals(curSampNum))
               _sampleField.setText(newSampNum);
            
            _dataTree.changeOccurred();
         } else if (propName.equalsIgnoreCase("rotation_angle"))
         {
            float newAngle = ((Float) pce.getNewValue()).floatValue();
            // Updates the rotation controller as well as the matrix; RotatePropertyListener then
            // sees the equal angle and writes nothing back.
            _rotControl.getModel().setRadians(newAngle);
            _imageMatrix.setRotationAngle(-101, newAngle );
         } else if (propName.equalsIgnoreCase("active_image_node"))
         {
            //active node will be null if clicked on empty pane
            _activeNode = (RdrImageNode) _model.getProperty("active_image_node");
            _activeImage =
               _activeNode == null ?
                     null : _activeNode.getImageContent(0);
            refreshComponents();
         } else if (propName.equalsIgnoreCase("image_mouse_coordinates"))
         {
            _dataTree.changeOccurred();
            
            Point p = (Point) pce.getNewValue();
            
            // A point with both coordinates at Integer.MIN_VALUE means the cursor left the image,
            // so line and sample numbers are cleared with the same marker.
            if(p != null && 
               p.x == Integer.MIN_VALUE && p.y == Integer.MIN_VALUE)
            {
               _model.setProperty("line_number", Integer.MIN_VALUE);
               _model.setProperty("sample_number", Integer.MIN_VALUE);
            }
         } else if(propName.equalsIgnoreCase("group_edrs_by_id"))
         {
        	 boolean flag =
        	 ((Boolean)pce.getNewValue()).booleanValue();
               
	     // Same mapping as at start-up: 1 groups by id, 0 does not.
	     int policy = flag ? 1 : 0;

        	 _tabbedPane.setSingleTabPolicy(policy);
         } else if(propName.equalsIgnoreCase("view_control_window"))
         {
            boolean flag =
               ((Boolean)pce.getNewValue()).booleanValue();
            
            // Only true opens the window; a false value leaves it alone, since closing is handled
            // elsewhere.
            if(flag)
               _viewControlWindowAct.openWindow();
         } else if(propName.equalsIgnoreCase("view_dn_window"))
         {
            boolean flag =
               ((Boolean)pce.getNewValue()).booleanValue();
            
            if(flag)
               _viewDnWindowAct.openWindow();
         } else if( propName.equalsIgnoreCase( "view_rotation_window" ))
         {
            Object value = pce.getNewValue();
            // A null value counts as true, so the dialog is shown and brought to the front.
            boolean flag = value==null ? true : ((Boolean) value).booleanValue();
            
            _rotateDialog.setVisible( flag );
            if( flag )
               _rotateDialog.toFront();
         }else if(propName.equalsIgnoreCase("view_overlays"))
         {
            boolean flag =
               ((Boolean)pce.getNewValue()).booleanValue();
            
            if(flag != _overlaysBox.isSelected())
               _overlaysBox.doClick();
         } else if(propName.equalsIgnoreCase("control_panel_ontop"))
         {
            boolean flag =
               ((Boolean)pce.getNewValue()).booleanValue();
            
            // Both the dialog and the Keep Visible box follow the property, so changes made
            // elsewhere show in the box.
            _contentControl.setAlwaysOnTop( flag );
            _controlPanelAlwaysOnTop.setSelected(flag);
         } else if(propName.equalsIgnoreCase("dn_panel_ontop"))
         {
            boolean flag = 
               ((Boolean)pce.getNewValue()).booleanValue();
            
            _dataTreeFrame.setAlwaysOnTop(flag);
         } else if(propName.equalsIgnoreCase("image_mouse_coordinates_adjustment"))
         {
            boolean flag =
               ((Boolean)pce.getNewValue()).booleanValue();
            
            // Keeps the Adjustable box in step when the property is changed from elsewhere.
            adjustMouseButton.setSelected(flag);
         }
      }
   }

   class RotatePropertyListener implements PropertyChangeListener
   {
      /**
       * Forwards angle changes from the rotation controller's model; the comparison with the
       * property avoids a write when the change came from the property itself.
       */
      public void propertyChange(PropertyChangeEvent pce)
      {
         String propName = pce.getPropertyName();
         if (propName.equals("rotation_angle"))
         {
            float newAngle = ((Float) pce.getNewValue()).floatValue();
            float oldAngle = _model.getFloatProperty("rotation_angle");
            if (newAngle != oldAngle)
               _model.setProperty("rotation_angle", newAngle);
         }
      }
   }

   class TabbedPaneChangeListener implements ChangeListener
   {
      public void stateChanged(ChangeEvent e)
      {
         // The type shown in the old set is cached before switching, so restoreLastImageType can
         // reselect it in the new set.
         cacheLastImageType();
         
         int setIndex =
            (_tabbedPane.isSelected()) ? _tabbedPane.getSelectedIndex() : -1;

         setActiveSetIndex(setIndex);
      }
   }

   class ControlWindowListener extends ComponentAdapter
   {
   }

   class DnWindowListener extends ComponentAdapter
   {
   }

   class DataTreeChangeListener implements PropertyChangeListener
   {
      public void propertyChange(PropertyChangeEvent pce)
      {
      }
   }

   /**
    * Shows or hides one dialog by property name, and keeps that property in step with what was
    * done.
    */
   class ViewWindowListener implements ActionListener
   {
      String windowId;
      boolean openWindowFlag;

      public ViewWindowListener(String id, boolean openWindow)
      {
         windowId = id;
         openWindowFlag = openWindow;
      }

      public void actionPerformed(ActionEvent ae)
      {
         openWindow();
      }

      /**
       * Clicking the button shows the dialog and sets the property to true; AppPropChangeListener
       * then calls this again, which refreshes the dialog but finds the property equal and writes
       * nothing, ending the chain.
       */
      public void openWindow()
      {
         viewWindow(windowId, openWindowFlag);
         if(openWindowFlag != _model.getBooleanProperty(windowId))
            _model.setProperty(windowId, openWindowFlag);
      }
   }
   
   class ControlPanelVisibleListener implements ChangeListener
   {
      public void stateChanged(ChangeEvent evt)
      {
         // A button's ChangeListener also fires on rollover and press, so the same value may be
         // written several times; only the selection state matters here.
         if(_controlPanelAlwaysOnTop.isSelected()) 
            _model.setProperty("control_panel_ontop", true);
         else
            _model.setProperty("control_panel_ontop", false);
      }
   }

   class RdrFilterPropChangeListener implements PropertyChangeListener
   {
      public RdrFilterPropChangeListener()
      {
      }

      /**
       * Rebuilds the view for each "filtered_rdr_result" event; other property names are ignored.
       */
      public void propertyChange(PropertyChangeEvent pce)
      {
         boolean successFlag;
         String msg;
         
         String propName = pce.getPropertyName();

         if(propName.equalsIgnoreCase("filtered_rdr_result"))
         {
            RdrResult newRdrs = (RdrResult)pce.getNewValue();
            // The active set index and overlay state are captured before the tabs are cleared,
            // since updateRdrs reads _lastSelectedIndex to remember the set type.
            _lastSelectedIndex = _activeSetIndex;
            _overlayWasActive = _model.getBooleanProperty("view_overlays");
            
            // Clearing the tabs, building the new matrix and filling the tabs run under the tabbed
            // pane's lock so other code holding the same lock never sees a half-built set of tabs.
            synchronized(_tabbedPane)
            {
               resetTabbedPane();
               RdrProductMatrix newMatrix = new RdrProductMatrix(_model, newRdrs);
               successFlag = updateRdrs(newMatrix);
               msg = (successFlag) ?
                  "Product set retrieved." : "Error retrieving product set.";
               // The status message is posted later on the event dispatch thread, after the
               // current event has finished.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run()
                  {
                     _model.setProperty("status_message", msg);
                  }
               });
            }
         }
      }
   }
}
