/*
 * Builds the body of the Stereo application window and keeps it in step with two property models:
 * the application PropertyManager and the StereoState stored in it under "stereo_ui_model". The
 * constructor reads both models, registers listeners, installs a fit-to-screen calculator and then
 * runs UiBuilder. UiBuilder creates the control strip, the view area, the DN bar and three
 * dialogs, then joins them in nested split panes. A "content_triple" property change flows into
 * updateImages, which swaps the empty panel for the main view, refreshes the control dialog, the
 * DN tree and the overlay and grid boxes, and applies overlay mode. Radio buttons, check boxes and
 * dialog show or hide events write back to the same properties, so the UI and the models mirror
 * each other, and equality checks stop the echoes.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.jade.tools.stereo.api.UpdateObserver;
import jpl.mipl.jade.tools.stereo.util.CoordToContentPixelValueSync;
import jpl.mipl.jade.tools.stereo.util.FitToScreenCalculatorTripleContent;
import jpl.mipl.mars.viewer.MarsImageDataPanel;
import jpl.mipl.mars.viewer.MarsImageViewMenu;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.ui.RotationController;
import jpl.mipl.mars.viewer.ui.ZoomBox;
import jpl.mipl.mars.viewer.ui.ZoomModel;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractor;
import jpl.mipl.mars.viewer.util.FitToScreenCalculator;
import jpl.mipl.mars.viewer.util.FitToScreenSync;
import jpl.mipl.mars.viewer.util.RdrImageNode;

/**
 * This is main panel of Stereo application. It controls and orchestrates work
 * of Stereo Gui modules and views.
 */
public class MainPanel extends JPanel {

    /**
     * Current class name.
     */
    private final String className_ = "MainPanel";

    protected final int DEFAULT_INDEX = 0;

    protected final String STRING_NULL = "NULL";

    protected final String STRING_EMPTY = "Empty";

    /**
     * Initial value of _emptyMessage, which createViewPanel turns into the panel shown while no
     * triple is active.
     */
    protected final String DEFAULT_EMPTY_MESSAGE = "No products selected.";

    /**
     * Model for properties handling. Held, mainly, to pass to sub-components
     * upon creation.
     */
    protected PropertyManager _model = null;

    /**
     * Receives every application property change; registered on _model in init before the UI is
     * built.
     */
    protected AppPropChangeListener _propChangeListener = null;

    /**
     * Fetched in init from the "stereo_ui_model" property; it holds the grid flag used by the grid
     * check box and by refreshOverlayBox.
     */
    protected StereoState _stereoModel = null;

    protected StereoPropChangeListener _stereoPropChangeListener = null;

    /**
     * Built by createMenu and placed at the NORTH edge of this panel by createGui.
     */
    protected ApplicationMenu _menu;

    /**
     * Control panel components and sub panels.
     */
    protected JPanel _controlPanel = null;

    /**
     * View area components and sub panels.
     */
    protected JPanel _viewAreaPanel = null;

    /**
     * Data number panel components.
     */
    protected JPanel _dnPanel = null;

    /**
     * Content control window.
     */
    protected JDialog _contentControl = null;

    /**
     * Message to be displayed in main views area when no product selected.
     */
    protected String _emptyMessage = DEFAULT_EMPTY_MESSAGE;

    /**
     * Generic product image overlays check box.
     */
    protected JCheckBox _overlaysBox = null;

    /**
     * Grid on/off flag.
     */
    protected JCheckBox _gridEnabledBox = null;

    /**
     * Main view, which is held by this panel.
     */
    protected MainView _mainviewPanel;

    /**
     * Created on the first showFileSelector call and reused for every later call.
     */
    protected OpenFileSelectorAction _openFileSelectorAction;

    /**
     * Groups the View and Hide control buttons so that selecting one deselects the other.
     */
    protected ButtonGroup _controlButtonGroup = null;

    protected JRadioButton _viewControlButton = null;

    protected JRadioButton _hideControlButton = null;

    /**
     * Used both as the label and as the action command of the matching control radio button; the
     * same holds for _hideControlStr, _viewDnStr and _hideDnStr.
     */
    protected String _viewControlStr = "View";

    protected String _hideControlStr = "Hide";

    /**
     * DataTree frame, which holds DN reporting tree.
     */
    protected JDialog _dataTreeFrame = null;

    /**
     * Data node panel view components and sub panels.
     */
    protected ButtonGroup _dnButtonGroup = null;

    protected JRadioButton _viewDnButton = null;

    protected JRadioButton _hideDnButton = null;

    protected String _viewDnStr = "View DNs";

    protected String _hideDnStr = "Hide DNs";

    /**
     * DN report panel held by _dataTreeFrame; changeOccurred is called on it for line, sample and
     * mouse coordinate changes.
     */
    protected MarsImageDataPanel _dataTree = null;

    protected DataTreeChangeListener _dataTreeListener = null;

    /**
     * Left bottom panel (status panel with coordinates).
     */
    protected ImagePositionPanel _positionPanel;

    /**
     * Default empty panel
     */
    protected JPanel _emptyPanel;

    /**
     * Timelapse/disparity panel.
     */
    protected DisparityControlPanel _dispControlPanel;

    /**
     * Zoom model built on _model; it backs the _zoomBox combo box.
     */
    protected ZoomModel _zoomModel = null;

    protected ZoomBox _zoomBox = null;

    /**
     * Keep rotational dialog to be reused and easier handled.
     */
    protected JDialog _rotateDialog = null;

    /**
     * Rotation widget shown in _rotateDialog. Its model's angle and the "rotation_angle" property
     * are mirrored in both directions.
     */
    protected RotationController _rotControl = null;

    /**
     * Triple of left, right and disparity contents on display. Null means nothing is shown, and
     * the refresh routines then return early or show placeholder messages.
     */
    protected ContentTriple _activeImages = null;

    /**
     * Active image nodes triple.
     */
    protected ImageTriple _activeNode = null;

    protected int _width = 300;

    protected int _height = 300;

    /**
     * Pattern for _zoomFormatter. It keeps at most two fraction digits, so 1.2345 formats as
     * "1.23".
     */
    protected String _zoomFormat = "#.##";

    protected NumberFormat _zoomFormatter = null;

    /**
     * Last overlay mode applied. The "view_overlays_selected" handler compares incoming values
     * against it so that a repeated value does nothing.
     */
    protected boolean _overlayMode = false;

    protected boolean _initialized = false;

    /**
     * True - overlays were turned on, when images were setup for display.
     * False - images were setup for display with overlay off.
     * To save and restore this state for images switched out by
     * non-overlay employed (stereo case) images. At latter switch of images
     * overlay will be turned on as those images, if they need to be, were
     * displayed.
     */
    protected boolean _overlayWasActive = false;

    /**
     * Grid box state captured by updateImages; refreshOverlayBox hands it back to the stereo model
     * when the new triple allows the grid.
     */
    protected boolean _gridWasActive = false;

    /**
     * Shared with _dataTree; refreshDataTree replaces its extractor whenever the active contents
     * change.
     */
    protected ImageDataModel _imageDataModel;

    /**
     * Creates main panel for the given property model.
     */
    public MainPanel(PropertyManager model) {
        // Stored before init runs, because init and every builder step read from it.
        _model = model;
        init();
    }

    /**
     * Initialize main panel.
     * Registers property listeners, sets up the fit-to-screen calculator
     * and builds the UI.
     */
    protected void init() {

        // Both models must already be set as properties. A missing stereo model makes the listener
        // registration below throw a NullPointerException.
        _stereoModel = (StereoState) _model.getProperty("stereo_ui_model");
        _imageDataModel = (ImageDataModel) _model.getProperty("image_data_model");

        // Seeds the overlay mode from the model, so the first change event is compared against the
        // real current value.
        _overlayMode = _model.getBooleanProperty("view_overlays_selected");
        _propChangeListener = new AppPropChangeListener();
        _model.addPropertyChangeListener(_propChangeListener);
        _stereoPropChangeListener = new StereoPropChangeListener();
        _stereoModel.addPropertyChangeListener(_stereoPropChangeListener);
        // A second listener on the same model; it receives every application property change in
        // addition to AppPropChangeListener.
        CoordToContentPixelValueSync coordToPixelUpdater = new CoordToContentPixelValueSync(_model);
        _model.addPropertyChangeListener(coordToPixelUpdater);
        _zoomFormatter = new DecimalFormat(_zoomFormat);
        // Set through a static call on FitToScreenSync rather than kept in a field of this panel.
        FitToScreenCalculator sithCalc = new FitToScreenCalculatorTripleContent(_model);
        FitToScreenSync.setCalculator(sithCalc);
        // Must run last, because the builder reads _model, _stereoModel and _imageDataModel and
        // assigns the components that the listeners above use.
        MainPanel.UiBuilder builder = new MainPanel.UiBuilder();
        builder.run();
    }

    /**
     * Update image display.
     * Use the given content triple as left, right and disparity images.
     *
     * @return always true.
     */
    protected boolean updateImages(ContentTriple newContents) {
        // A null triple is accepted and clears the display.
        _activeImages = newContents;

        if (_activeImages != null) {
            // The observer is tied to this triple and ignores update calls whose source is any
            // other triple.
            UpdateObserver tripObserver = new MainPanel.ContentTripleObserver(_activeImages);
            _activeImages.addUpdateObserver(tripObserver);
        }
        // Saves the check box states before refreshOverlayBox runs, because that method may force
        // both off when the new triple has no real disparity image.
        _overlayWasActive = _overlaysBox.isSelected();
        _gridWasActive = _gridEnabledBox.isSelected();
        // Publishes the left image as the active node. When the model reports this as a change,
        // AppPropChangeListener's "active_image_node" branch also calls refreshComponents.
        _model.setProperty("active_image_node", (_activeImages == null) ? null
                : new RdrImageNode(_model, _activeImages.getLeftImage()));

        // Puts the correct panel in the view area before the refreshes run.
        prepareDisplays();

        refreshComponents();

        // Runs after refreshOverlayBox, which may have reset "view_overlays_selected", so the
        // value read here is the value after the refresh.
        setImagesOverlayMode(_model.getBooleanProperty("view_overlays_selected"));

        return true;
    }

    /**
     * Swaps the view area's single centre child between the empty message panel and the main view,
     * depending on whether a triple is active. Each branch acts only when the wrong panel is
     * present, so repeated calls in the same state change nothing.
     */
    protected void prepareDisplays() {

        if (_activeImages == null) {
            if (_viewAreaPanel.isAncestorOf(_mainviewPanel) == true) {
                _viewAreaPanel.removeAll();
                _viewAreaPanel.add(_emptyPanel, BorderLayout.CENTER);
                // After the children are replaced, the view area is marked invalid and revalidated
                // so that the new child is laid out and painted.
                _viewAreaPanel.invalidate();
                _viewAreaPanel.revalidate();
            }
        } else {
            if (_viewAreaPanel.isAncestorOf(_emptyPanel) == true) {
                _viewAreaPanel.removeAll();
                _viewAreaPanel.add(_mainviewPanel, BorderLayout.CENTER);
                _viewAreaPanel.invalidate();
                _viewAreaPanel.revalidate();
            }
        }
    }

    /**
     * Set index of active set of images. Currently does nothing.
     */
    protected void setActiveSetIndex(int index) {

    }

    /**
     * Change the model of the data tree in current data node panel.
     */
    protected void refreshDataTree() {
        
        // Skipped while the panel is not on screen.
        if (_dataTree.isShowing() == false) {
            //No update needed if data panel not in view.
            return;
        }
            
        // With no triple, the tree is cleared instead of rebuilt.
        if (_activeImages == null) {
            _dataTree.reset();
            return;
        }

        // The contents are listed in left, right, disparity order, and that is the order the
        // extractor receives.
        List<RdrImageContent> ctntList = new ArrayList<RdrImageContent>();
        ctntList.add(_activeImages.getLeftImage());
        ctntList.add(_activeImages.getRightImage());
        ctntList.add(_activeImages.getDisparityImage());
        
        ContentDataNodeExtractor extractor = new ContentDataNodeExtractor(ctntList);
        // The single source content is cleared so that the model is driven only by the
        // multi-content extractor installed next.
        _imageDataModel.setSourceContent(null);
        _imageDataModel.setExtractor(extractor);
    }

    /**
     * Refresh the content control window with the controls of the
     * active images.
     */
    protected void refreshControlPanel() {

        // Skipped while the dialog is hidden. viewWindow therefore shows the dialog first and
        // refreshes it afterwards.
        if (_contentControl.isShowing() == false) {
            //No update needed if control panel not in view.
            return;
        }

        JPanel controlPanel = null;

        // The assignment inside the condition takes the triple's own control panel and falls back
        // to a message when the triple returns null.
        if (_activeImages == null) {
            controlPanel = GuiUtils.createMessagePanel("  No images selected.  ");
        } else if ((controlPanel = _activeImages.getControl()) == null) {
            controlPanel = GuiUtils.createMessagePanel("  No controls available.  ");
        }

        // Replaces the whole content of the dialog, then pack resizes it to the new panel's
        // preferred size.
        _contentControl.getContentPane().removeAll();
        _contentControl.getContentPane().add(controlPanel);
        _contentControl.pack();
    }

    /**
     * Refresh components related to active image triple.
     */
    protected void refreshComponents() {

        // Locks on this panel, so the three refreshes do not interleave with other code that
        // synchronizes on the same panel.
        synchronized (this) {
            refreshControlPanel();
            refreshDataTree();
            refreshOverlayBox();
        }
    }

    /**
     * Update overlay and grid check boxes for current status.
     * They are enabled only when images are active and the image triple
     * has a non-virtual disparity image.
     */
    protected void refreshOverlayBox() {
        // Needs both the "image_triple" property and _activeImages. For example, a triple whose
        // disparity is virtual keeps both boxes disabled.
        boolean canEnableOverlayBox = false;
        ImageTriple imageTrip
                = (ImageTriple) _model.getProperty("image_triple");

        if (imageTrip != null
                && imageTrip.isDisparityVirtual() == false
                && _activeImages != null) {
            canEnableOverlayBox = true;
        }

        // When enabling, the states saved by updateImages are restored. When disabling, overlays
        // and grid are first forced off in the models and the boxes are then disabled.
        if (canEnableOverlayBox) {
            _overlaysBox.setEnabled(true);
            _model.setProperty("view_overlays_selected", _overlayWasActive);
            _gridEnabledBox.setEnabled(true);
            _stereoModel.setGridViewEnabled(_gridWasActive);
        } else {
            _model.setProperty("view_overlays_selected", false);
            _overlaysBox.setEnabled(false);
            _stereoModel.setGridViewEnabled(false);
            _gridEnabledBox.setEnabled(false);
        }
    }

    /**
     * Set Image content display to either overlay mode or single image mode.
     * @param mode - true - overlay, false - normal, single image mode
     */
    protected void setImagesOverlayMode(boolean mode) {
        // With no triple there is nothing to switch.
        if (_activeImages == null) {
            return;
        }
        // A failure is reported in a dialog with its stack trace printed rather than thrown, so
        // the property change that caused it still completes.
        try {
            _activeImages.enableOverlayMode(mode);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "Error occurred while changing overlay mode for image contents\nSee stack trace for more information.\n",
                    "Overlay Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public void displayMessage(String message) {

        GuiUtils.createMessagePanel(message);
    }
   
    /**
     * Make content control or data number report visible.
     * If window is to be hidden, just make it invisible.
     * @param windowId - window id to control.
     * @param open - true - open, false - hide.
     */
    protected void viewWindow(String windowId, boolean open) {

        // Unknown window ids are ignored. For the control window the dialog is shown before
        // refreshControlPanel runs, because that method returns early unless the dialog is
        // showing.
        if (windowId.equals("view_control_window")) {
            if (open) {
                _contentControl.setVisible(true);
                refreshControlPanel();
            } else {
                _contentControl.setVisible(false);
            }
        } else if (windowId.equals("view_dn_window")) {
            if (open) {
                // The DN dialog is refreshed, packed to its content's size and then shown.
                refreshDataTree();
                _dataTreeFrame.pack();
                _dataTreeFrame.setVisible(true);
            } else {
                _dataTreeFrame.setVisible(false);
            }
        }
    }

    public void showFileSelector() {

        // The action is created with this panel as its parent and is reused on later calls.
        if (_openFileSelectorAction == null) {
            _openFileSelectorAction
                    = new OpenFileSelectorAction(_model, this);
        }
        _openFileSelectorAction.run();
    }

    /**
     * Listener of application wide properties.
     */
    class AppPropChangeListener implements PropertyChangeListener {

        /**
         * Names are matched case-insensitively. The zoom and position checks form one if-chain,
         * and every other property is handled by the second chain that starts below.
         */
        public void propertyChange(PropertyChangeEvent pce) {

            String propName = pce.getPropertyName();
            if (propName.equalsIgnoreCase("zoom_factor")) {
                // The new value must be a Float; it is read before the null triple check.
                float newZoom = ((Float) pce.getNewValue()).floatValue();
                if (_activeImages == null) {
                    return;
                }
                try {
                    // If scaling throws, the user sees the exception message in an error dialog.
                    _activeImages.setScale(newZoom);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(MainPanel.this,
                            "Exception occurred while updating zoom."
                            + "\nReceived following error message: \n"
                            + ex.getMessage()
                            + "\nSee stack trace for more information.\n\n",
                            "Error Message", JOptionPane.ERROR_MESSAGE);
                }
            } else if (propName.equalsIgnoreCase("position")) {
                // Nothing to do for position changes
            } 
            
            if (propName.equalsIgnoreCase("view_overlays_selected")) {

                boolean viewOverlays = ((Boolean) pce.getNewValue()).booleanValue();

                // Acts only on a real change. This breaks the loop in which the check box sets the
                // property and the property sets the check box.
                if (_overlayMode != viewOverlays) {
                    _overlayMode = viewOverlays;

                    // Brings the box in line when the property was changed elsewhere. The box's
                    // item listener then finds the property already equal and writes nothing.
                    if (_overlaysBox.isSelected() != _overlayMode) {
                        _overlaysBox.setSelected(_overlayMode);
                    }
                    setImagesOverlayMode(_overlayMode);
                    // Refreshed after the mode switch, so the dialog shows the triple's controls
                    // as they are once the switch is done.
                    refreshControlPanel();
                }

            } else if (propName.equalsIgnoreCase("content_triple")) {
                ContentTriple triple = (ContentTriple) pce.getNewValue();
                // A new triple, which may be null, drives the full display update.
                updateImages(triple);
                
            } else if (propName.equalsIgnoreCase("line_number")) {

                //Update DN reporting table
                _dataTree.changeOccurred();
            } else if (propName.equalsIgnoreCase("sample_number")) {

                //Update DN reporting table
                _dataTree.changeOccurred();

            } else if (propName.equalsIgnoreCase("rotation_angle")) {

                //Update rotation controller
                float newAngle = ((Float) pce.getNewValue()).floatValue();
                // Updates the rotation dialog's model. RotatePropertyListener then finds the
                // property already holds this angle and writes nothing back.
                _rotControl.getModel().setRadians(newAngle);
                if (_activeImages != null) {
                    // The angle is passed on unchanged; the controller treats it as radians.
                    _activeImages.setRotationAngle(newAngle);
                }
            } else if (propName.equalsIgnoreCase("active_image_node")) {
                
                refreshComponents();
                
            } else if (propName.equalsIgnoreCase("image_mouse_coordinates")) {

                //Update data report table if new position detected
                _dataTree.changeOccurred();

                // A point with both coordinates at Integer.MIN_VALUE clears the line and sample
                // properties to empty strings. A null point or any other point leaves them
                // unchanged.
                Point p = (Point) pce.getNewValue();
                if (p != null
                        && p.x == Integer.MIN_VALUE
                        && p.y == Integer.MIN_VALUE) {
                    _model.setProperty("line_number", "");
                    _model.setProperty("sample_number", "");
                }


            } else if (propName.equalsIgnoreCase("view_control_window")) {
                //set to either view or hide buttons on control or data windows
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                // doClick runs the button's ViewWindowListener, which opens or hides the dialog;
                // that listener then finds the property already equal and does not set it again.
                JRadioButton button = (flag) ? _viewControlButton
                        : _hideControlButton;
                button.doClick();
            } else if (propName.equalsIgnoreCase("view_dn_window")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                JRadioButton button = (flag) ? _viewDnButton
                        : _hideDnButton;
                button.doClick();
            } else if (propName.equalsIgnoreCase("view_rotation_window")) {
                Object value = pce.getNewValue();
                // A null value is treated as a request to show the dialog.
                boolean flag = (value == null) ? true : ((Boolean) value).booleanValue();
                _rotateDialog.setVisible(flag);
                if (flag) {
                    // Brings the dialog forward so that it is not left behind the main window.
                    _rotateDialog.toFront();
                }
            } else if (propName.equalsIgnoreCase("view_overlays_selected")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                if(flag != _overlaysBox.isSelected()){
                    _overlaysBox.doClick();
                }
            }
        }
    }

    /**
     * Mirrors stereo model changes into the grid check box and the DN tree.
     */
    class StereoPropChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();

            if (propName.equalsIgnoreCase("adjacent_orientation")) {
                //nothing here at this time, only via menu
            } else if (propName.equalsIgnoreCase("grid_overlay_selected")) {
                // Reads the flag from the stereo model rather than from the event. setSelected
                // fires the box's item listener, which finds the model equal and stops.
                boolean flag = _stereoModel.isGridViewEnabled();
                _gridEnabledBox.setSelected(flag);
            } else if (propName.equalsIgnoreCase("stereo_mouse_coordinates")) {
                //have to update data tree
                _dataTree.changeOccurred();
            }
        }
    }

    /**
     * Listener class for synchronizing rotation angle with rotation dialog,
     * if it exists.
     */
    class RotatePropertyListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();

            // Writes the controller's angle into the application property only when it differs.
            // The "rotation_angle" branch then pushes it back to the controller, and this check
            // ends the cycle.
            if (propName.equals("rotation_angle")) {
                float newAngle = ((Float) pce.getNewValue()).floatValue();
                float oldAngle = _model.getFloatProperty("rotation_angle");
                if (newAngle != oldAngle) {
                    _model.setProperty("rotation_angle", newAngle);
                }
            }
        }
    }

    /**
     * Listener of content control frame. Synchronizes hide and view button
     * states similar to DN reporting window.
     */
    class ControlWindowListener extends ComponentAdapter {

        /**
         * Clicking Hide when the dialog is closed keeps the radio buttons and the
         * "view_control_window" property consistent with what is on screen. The same holds for
         * Show below.
         */
        public void componentHidden(ComponentEvent ce) {
            _hideControlButton.doClick();
        }

        public void componentShown(ComponentEvent ce) {
            _viewControlButton.doClick();
        }
    }

    /**
     * Listener of Data Number reporting window. Used to set the correct status
     * of view buttons when the DN window is shown or hidden.
     */
    class DnWindowListener extends ComponentAdapter {

        /**
         * Keeps the DN radio buttons and the "view_dn_window" property in line with the DN dialog
         * when it is closed or shown directly.
         */
        public void componentHidden(ComponentEvent ce) {
            _hideDnButton.doClick();
        }

        public void componentShown(ComponentEvent ce) {
            _viewDnButton.doClick();
        }
    }

    /**
     * Listener for changes in data tree component. Currently does nothing.
     */
    class DataTreeChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pce) {
            // Functionality not implemented at this time
        }
    }

    /**
     * One instance is attached to each view or hide radio button, with a fixed window id and a
     * fixed target state.
     */
    class ViewWindowListener implements ActionListener {

        String windowId;

        boolean openWindowFlag;

        public ViewWindowListener(String id, boolean openWindow) {
            windowId = id;
            openWindowFlag = openWindow;
        }

        /**
         * Show or hide the window and keep the matching property in sync.
         * @param ae
         */
        public void actionPerformed(ActionEvent ae) {
            viewWindow(windowId, openWindowFlag);
            // The property is written only when it differs, so a click started by the property
            // handler does not write it again.
            if (openWindowFlag != _model.getBooleanProperty(windowId)) {
                _model.setProperty(windowId, openWindowFlag);
            }
        }
    }

    /**
     * This class is observer for update events of content trio
     */
    class ContentTripleObserver implements UpdateObserver {

        ContentTriple observed;

        public ContentTripleObserver(ContentTriple observed) {
            this.observed = observed;
        }

        public void updateOccured(ContentTriple source) {
            // Updates from any other triple, or with a null source, are ignored; a matching update
            // refreshes the main view.
            if (source == null || source != observed) {
                return;
            }

            _mainviewPanel.refesh();
        }
    }

    /**
     * Bulder class encapsulating creation routines for UI.
     */
    class UiBuilder {

        public UiBuilder() {
        }

        /**
         * Run whole UI creation job.
         */
        public void run() {
            createGui();
        }

        /**
         * Create GUI for this main Panel of Stereo Tools application.
         */
        protected void createGui() {

            // The order of the steps matters: each part must exist before the split panes
            // reference it, and createMenu must run before _menu is added.
            setLayout(new BorderLayout());
            setToolTipText("Product Viewer Pane");
            _dataTreeListener = new DataTreeChangeListener();

            createControlPanel();
            createContentControl();
            createDnPanel();
            createViewPanel();
            createRotationDialog();
            createMenu();
            // The control strip sits above the view area. With a resize weight of 0 the extra
            // height goes to the view area, while the outer pane's weight of 1 gives extra height
            // to this upper pair rather than the DN bar.
            JSplitPane splitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                    _controlPanel, _viewAreaPanel);
            splitPane1.setOneTouchExpandable(true);
            splitPane1.setBorder(null);
            splitPane1.setResizeWeight(0.0); // maintain top component's size

            JSplitPane splitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                    splitPane1, _dnPanel);
            splitPane2.setOneTouchExpandable(true);
            splitPane2.setBorder(null);
            splitPane2.setResizeWeight(1.0); // maintain bottom component's size
            add(splitPane2, BorderLayout.CENTER);
            add(_menu, BorderLayout.NORTH);
        }

        protected void createControlPanel() {

            // Top row: zoom, overlay, grid and view mode selectors on the west, control View and
            // Hide on the east. Bottom row: image path and disparity controls.
            _controlPanel = new JPanel();
            _controlPanel.setBorder(BorderFactory.createEtchedBorder());

            //Control panel holds control buttons and controls
            JPanel _subControlPanel1 = new JPanel();
            JPanel _subControlPanel2 = new JPanel();
            _subControlPanel1.setLayout(new BorderLayout());
            _subControlPanel2.setLayout(new BoxLayout(_subControlPanel2,
                    BoxLayout.X_AXIS));

            _controlPanel.setLayout(new BorderLayout());

            JPanel cntrlGroupPanel = new JPanel();
            cntrlGroupPanel.setToolTipText(
                    "JAI operator controls toggle");
            cntrlGroupPanel.setLayout(new BoxLayout(cntrlGroupPanel,
                    BoxLayout.X_AXIS));
            JLabel cntrlGroupLabel
                    = new JLabel("Image Controls :");

            _viewControlButton = new JRadioButton(_viewControlStr);
            _viewControlButton.setActionCommand(_viewControlStr);
            _viewControlButton.addActionListener(
                    new ViewWindowListener("view_control_window",
                    true));
            _viewControlButton.setToolTipText(
                    "Enable control for current image");
            _hideControlButton = new JRadioButton(_hideControlStr);
            _hideControlButton.setActionCommand(_hideControlStr);
            _hideControlButton.addActionListener(
                    new ViewWindowListener("view_control_window",
                    false));

            _hideControlButton.setToolTipText(
                    "Disable control for current image");

            _controlButtonGroup = new ButtonGroup();
            _controlButtonGroup.add(_viewControlButton);
            _controlButtonGroup.add(_hideControlButton);

            cntrlGroupPanel.add(cntrlGroupLabel);
            cntrlGroupPanel.add(Box.createHorizontalStrut(6));
            cntrlGroupPanel.add(_viewControlButton);
            cntrlGroupPanel.add(Box.createHorizontalStrut(3));
            cntrlGroupPanel.add(_hideControlButton);
            cntrlGroupPanel.add(Box.createHorizontalStrut(3));
            // Hide starts selected, matching the control dialog, which is created hidden.
            _hideControlButton.setSelected(true);
            //Second element in a panel is zoom box
            JPanel zoomPanel = new JPanel();
            zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.X_AXIS));
            zoomPanel.setToolTipText(
                    "Zoom for scale operator for image");
            cntrlGroupPanel.setLayout(new BoxLayout(cntrlGroupPanel,
                    BoxLayout.X_AXIS));
            JLabel zoomLabel = new JLabel("Zoom :");
            _zoomModel = new ZoomModel(_model);
            _zoomBox = new ZoomBox(_zoomModel);
            // The drop-down shows up to 20 entries before it scrolls.
            _zoomBox.setMaximumRowCount(20);
            zoomPanel.add(zoomLabel);
            zoomPanel.add(Box.createHorizontalStrut(5));
            zoomPanel.add(_zoomBox);
            zoomPanel.add(Box.createHorizontalStrut(5));

            //Generic product image overlay mode check box
            JPanel overlayPanel = new JPanel();
            overlayPanel.setToolTipText(
                    "Toggle between normal view and overlay view modes");
            // Initial selection comes from "view_overlays_selected" and the enabled state from
            // "view_overlays_enabled"; refreshOverlayBox later takes over the enabled state.
            _overlaysBox = new JCheckBox("View Overlays",
                    _model.getBooleanProperty("view_overlays_selected"));

            _overlaysBox.setEnabled(_model.getBooleanProperty("view_overlays_enabled"));
            _overlaysBox.setMnemonic(KeyEvent.VK_V);

            overlayPanel.add(_overlaysBox);
            overlayPanel.add(Box.createHorizontalStrut(5));
            _overlaysBox.setToolTipText(
                    "Toggle between normal view and overlay view modes");
            _overlaysBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    JCheckBox ckb = (JCheckBox) e.getSource();
                    // Any state other than DESELECTED counts as selected. The property is written
                    // only when it differs, and AppPropChangeListener then applies the mode.
                    boolean viewOverlays = (e.getStateChange() != ItemEvent.DESELECTED);
                    if (_model.getBooleanProperty("view_overlays_selected") != viewOverlays) {
                        _model.setProperty("view_overlays_selected", viewOverlays);
                    }
                }
            });
            //This is Grid On/Off boolean for disparity view
            JPanel gridEnabledPanel = new JPanel();
            gridEnabledPanel.setToolTipText(
                    "Toggle between normal view and grid view modes");
            _gridEnabledBox = new JCheckBox("Enable Grid",
                    _stereoModel.getBooleanProperty("grid_overlay_selected"));

            _gridEnabledBox.setEnabled(_stereoModel.getBooleanProperty("grid_overlay_enabled"));
            _gridEnabledBox.setMnemonic(KeyEvent.VK_G);

            gridEnabledPanel.add(_gridEnabledBox);
            gridEnabledPanel.add(Box.createHorizontalStrut(5));
            _gridEnabledBox.setToolTipText(
                    "Toggle between normal view and grid view modes");
            // Same pattern for the grid, through the stereo model; StereoPropChangeListener echoes
            // the value back to the box, and the item listener stops there.
            _gridEnabledBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    JCheckBox ckb = (JCheckBox) e.getSource();
                    boolean enableGrid = (e.getStateChange() != ItemEvent.DESELECTED);
                    if (_stereoModel.getBooleanProperty("grid_overlay_selected") != enableGrid) {
                        _stereoModel.setProperty("grid_overlay_selected", enableGrid);
                    }
                }
            });

            //Panel with buttons to select one or two views
            JPanel viewModePanel = new DualPanelsModeSelectionPanel(_model);

            JPanel imagePathPanel = new ImagePathPanel(_model);

            //Disparity control panel
            _dispControlPanel = new DisparityControlPanel(_model);

            // Default FlowLayout, so the four groups sit side by side and wrap if space runs out.
            JPanel westPanel = new JPanel();
            westPanel.add(zoomPanel);
            westPanel.add(overlayPanel);
            westPanel.add(gridEnabledPanel);
            westPanel.add(viewModePanel);

            _subControlPanel1.add(westPanel, BorderLayout.WEST);
            _subControlPanel1.add(cntrlGroupPanel, BorderLayout.EAST);

            _subControlPanel2.add(Box.createHorizontalStrut(5));
            _subControlPanel2.add(imagePathPanel);
            _subControlPanel2.add(new JSeparator(JSeparator.VERTICAL));
            _subControlPanel2.add(_dispControlPanel);

            _controlPanel.add(_subControlPanel1, BorderLayout.NORTH);
            _controlPanel.add(_subControlPanel2, BorderLayout.SOUTH);
        }

        protected void createViewPanel() {

            //Initialize view area and view components
            _viewAreaPanel = new JPanel(new BorderLayout());
            // The main view is created now but only placed in the view area by prepareDisplays
            // once a triple is active.
            _mainviewPanel = new MainView(_model);

            _emptyPanel = GuiUtils.createMessagePanel(_emptyMessage);
            _viewAreaPanel.add(_emptyPanel, BorderLayout.CENTER);
            // Published as a property so other components can reach the view area through the
            // model.
            _model.setProperty("application_image_panel",
                    _viewAreaPanel);
        }

        protected void createContentControl() {

            // Created without an owner. Its placeholder label is replaced by refreshControlPanel
            // when the dialog is opened.
            _contentControl = new JDialog();
            _contentControl.setTitle("Operator Controls");
            _contentControl.setLocationRelativeTo(MainPanel.this);
            _contentControl.setVisible(false);
            _contentControl.addComponentListener(new ControlWindowListener());
            _contentControl.getContentPane().add(new JLabel(
                    "No controls available."));
        }

        protected void createDnPanel() {

            _dnPanel = new JPanel();
            _dnPanel.setBorder(BorderFactory.createEtchedBorder());
            _dnPanel.setLayout(new BorderLayout());

            //Data number panel for view/hide of DN reporting window
            JPanel btnGroupPanel
                    = new JPanel();
            btnGroupPanel.setToolTipText(
                    "DN reporting window toggle");
            // One row of three cells: the label, the View button and the Hide button.
            btnGroupPanel.setLayout(
                    new GridLayout(1, 3));
            _viewDnButton = new JRadioButton(_viewDnStr);
            _viewDnButton.setActionCommand(_viewDnStr);
            _viewDnButton.addActionListener(
                    new ViewWindowListener("view_dn_window",
                    true));
            _viewDnButton.setToolTipText(
                    "Show DN report window");
            _hideDnButton = new JRadioButton(_hideDnStr);
            _hideDnButton.setActionCommand(_hideDnStr);
            _hideDnButton.addActionListener(
                    new ViewWindowListener("view_dn_window",
                    false));
            _hideDnButton.setToolTipText(
                    "Hide DN report window");

            _dnButtonGroup = new ButtonGroup();
            _dnButtonGroup.add(_viewDnButton);
            _dnButtonGroup.add(_hideDnButton);
            // Hide starts selected, matching the DN dialog, which is created hidden.
            _hideDnButton.setSelected(true);
            btnGroupPanel.add(new JLabel("DN Window:"));

            btnGroupPanel.add(_viewDnButton);
            btnGroupPanel.add(_hideDnButton);

            //Position box at the left of bottom panel
            _positionPanel = new ImagePositionPanel(_stereoModel);
            //Data tree view area
            createDataTreeView();

            _dnPanel.add(_positionPanel, BorderLayout.WEST);
            _dnPanel.add(btnGroupPanel, BorderLayout.EAST);
        }

        /**
         * Hiding the dialog by any means sets "view_rotation_window" to false. The listener's
         * branch for that property then calls setVisible(false) on a dialog that is already
         * hidden.
         */
        protected void createRotationDialog() {
            _rotControl = new RotationController();
            _rotControl.getModel().addPropertyChangeListener(new RotatePropertyListener());
            _rotateDialog = new JDialog();
            _rotateDialog.setLocationRelativeTo(MainPanel.this);
            _rotateDialog.setTitle("Rotation");
            _rotateDialog.addComponentListener(new ComponentAdapter() {

                public void componentHidden(ComponentEvent ce) {
                    _model.setProperty("view_rotation_window", false);
                }
            });
            _rotateDialog.getContentPane().add(_rotControl);
            _rotateDialog.pack();
        }

        /**
         * The DN panel shares _imageDataModel, so refreshDataTree only swaps the model's extractor
         * and does not rebuild the panel.
         */
        protected void createDataTreeView() {

            _dataTreeFrame = new JDialog();
            _dataTreeFrame.setTitle("DN Report");
            _dataTreeFrame.setLocationRelativeTo(MainPanel.this);
            _dataTreeFrame.setVisible(false);
            _dataTreeFrame.addComponentListener(new MainPanel.DnWindowListener());
            _dataTreeFrame.getContentPane().setLayout(new BorderLayout());

            _dataTree = new MarsImageDataPanel(_model, false);
            _dataTree.setModel(_imageDataModel);
            _dataTreeFrame.getContentPane().add(_dataTree, BorderLayout.CENTER);
            _dataTreeFrame.pack();
        }

        protected void createMenu() {
            ImageIcon icon = null;
            // If the resource lookup or the icon creation throws, the menu is built with a null
            // icon.
            try {
                URL url = MarsImageViewMenu.class.
                        getResource("/jpl/mipl/jade/tools/stereo/resources/sith_logo.png");
                icon = new ImageIcon(url);
            } catch (Exception ex) {
                icon = null;
            }
            // Create the menubar
            _menu = new ApplicationMenu(_model, MainPanel.this, null, "Stereo Imaging Tactical Helper (SITH) v. 1.0.9\n\n" + "Example Viewer Team\n" + "Sample Software Office\n" + "Email: team@viewer.example\n\n", icon);
        }
    }
}
