/*
 * Builds a vertical Swing panel of checkboxes, buttons and a speed slider that edit a
 * JmeSceneModel. Construction runs buildUI, performLayout and attachListeners in that order, so
 * controls are seeded from the model's current values, then placed, and only then wired to react
 * to later user actions. Each inner listener either writes one control's state into the model or
 * asks the model for a camera request. Each of these listeners except the speed listener carries
 * an enabled flag that makes it ignore events while false. A separate property listener can copy
 * pivot and axis values from the model back into their checkboxes.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * JmeSceneControlPanel displays a simple user interface for toggling jME scene
 * viewer settings. The interface is backed by an instance of JmeSceneModel.
 *
 *
 */
public class JmeSceneControlPanel extends JPanel {

    private static final long serialVersionUID = 2020059323195376331L;

    protected JCheckBox _showAxisBox;
    protected JCheckBox _showCameraPivotBox;
    protected JCheckBox _wireFrameBox;
    protected JCheckBox _viewWorldWhenNewModelBox;

    protected JButton _resetToOriginButton;
    protected JButton _viewCentroidButton;
    /**
     * Shared by every inner listener; all control state flows into this model rather than being
     * kept in the panel.
     */
    protected JmeSceneModel _model;
    /**
     * Package-private, unlike the other controls, and read by the speed listener on each change.
     */
    JSlider _speedSlider;

    /**
     * Kept as fields, not just passed to the controls, so the property listener can switch the
     * pivot and axis listeners off around programmatic updates.
     */
    private ShowAxisListener _showAxisListener;
    private ShowPivotListener _showPivotListener;
    private ShowWireFrameListener _wireFrameListener;
    private ResetCameraListener _resetCameraListener;
    private CentroidCameraListener _centroidCameraListener;
    private SpeedSliderListener _speedSliderListener;
    private AutoMoveCameraListener _autoMoveCameraListener;

    public JmeSceneControlPanel(JmeSceneModel model) {
        super();
        _model = model;
        init();
    }

    /**
     * Order matters: attachListeners needs the controls that buildUI creates, and performLayout
     * adds those same instances to the panel.
     */
    protected void init() {
        buildUI();
        performLayout();
        attachListeners();
    }

    protected void buildUI() {
        _showAxisBox = new JCheckBox("Display axis at origin");
        _showAxisBox.setToolTipText("Displays or hides a unit X,Y,Z axis at the scene origin");
        // Each checkbox starts from the model's value, so the panel reflects the model at
        // construction time.
        _showAxisBox.setSelected(_model.isOriginAxisDisplayEnabled());

        _showCameraPivotBox = new JCheckBox("Display camera pivot");
        _showCameraPivotBox.setToolTipText("Displays or hides unit sphere indicating camera's pivot point");
        _showCameraPivotBox.setSelected(_model.isCameraPivotDisplayEnabled());

        _wireFrameBox = new JCheckBox("Enable wireframe mode");
        _wireFrameBox.setToolTipText("Enables/disables wireframe mode");
        _wireFrameBox.setSelected(_model.isWireFrameModeEnabled());

        _resetToOriginButton = new JButton("Reset camera pivot to origin");
        _resetToOriginButton.setToolTipText("Resets the camera's pivot location to origin");

        _viewCentroidButton = new JButton("View world centroid");
        _viewCentroidButton.setToolTipText("Positions camera pivot of world centroid");

        _viewWorldWhenNewModelBox = new JCheckBox("View world when model available");
        _viewWorldWhenNewModelBox.setToolTipText("Automtically positions camera to view all scenes when available");
        _viewWorldWhenNewModelBox.setSelected(_model.isResetCamWhenNewDataEnabled());

        // The slider range comes from the model, and the slider starts at the medium value rather
        // than at any current speed held by the model.
        int minVal = _model.getSpeedMinimum();
        int maxVal = _model.getSpeedMaximum();
        int medVal = _model.getSpeedMedium();
        _speedSlider = new JSlider(SwingConstants.HORIZONTAL, minVal, maxVal, medVal);
        // One tick per integer step between minimum and maximum.
        _speedSlider.setMajorTickSpacing(1);
        _speedSlider.setPaintTicks(true);
        // Only the two ends are labelled; every value in between shows a tick but no text.
        Hashtable labelTable = new Hashtable();
        labelTable.put(new Integer(minVal), new JLabel("Slow"));
        labelTable.put(new Integer(maxVal), new JLabel("Fast"));
        _speedSlider.setLabelTable(labelTable);
        _speedSlider.setPaintLabels(true);

    }

    protected void performLayout() {
        JPanel panel = this;
        // Stacks every child top to bottom; the 10-pixel struts between them give fixed vertical
        // gaps.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(Box.createVerticalStrut(10));
        panel.add(_showAxisBox);
        panel.add(Box.createVerticalStrut(10));
        panel.add(_wireFrameBox);
        panel.add(Box.createVerticalStrut(10));

        panel.add(Box.createVerticalStrut(10));
        panel.add(_showCameraPivotBox);
        panel.add(Box.createVerticalStrut(10));
        panel.add(_resetToOriginButton);
        panel.add(Box.createVerticalStrut(10));
        panel.add(_viewCentroidButton);

        panel.add(Box.createVerticalStrut(10));
        panel.add(_viewWorldWhenNewModelBox);

        panel.add(Box.createVerticalStrut(10));

        panel.add(Box.createVerticalStrut(10));

        // The label and slider sit in their own vertical panel so the caption stays directly above
        // the slider.
        JPanel speedSlidePanel = new JPanel();
        speedSlidePanel.setLayout(new BoxLayout(speedSlidePanel, BoxLayout.Y_AXIS));

        speedSlidePanel.add(new JLabel("Mouse Speed: "));
        speedSlidePanel.add(_speedSlider);

        speedSlidePanel.add(Box.createVerticalGlue());

        panel.add(speedSlidePanel);
        panel.add(Box.createVerticalStrut(10));
        // Trailing glue takes up any extra height, keeping the controls packed at the top of the
        // panel.
        panel.add(Box.createVerticalGlue());
    }

    /**
     * Listeners are added after the controls are seeded, so the initial setSelected calls and
     * slider construction happen before any listener is attached.
     */
    protected void attachListeners() {
        _showAxisListener = new ShowAxisListener();
        _showPivotListener = new ShowPivotListener();
        _wireFrameListener = new ShowWireFrameListener();
        _resetCameraListener = new ResetCameraListener();
        _centroidCameraListener = new CentroidCameraListener();
        _speedSliderListener = new SpeedSliderListener();
        _autoMoveCameraListener = new AutoMoveCameraListener();

        _showAxisBox.addActionListener(_showAxisListener);
        _showCameraPivotBox.addActionListener(_showPivotListener);
        _wireFrameBox.addActionListener(_wireFrameListener);
        _resetToOriginButton.addActionListener(_resetCameraListener);
        _viewCentroidButton.addActionListener(_centroidCameraListener);
        _speedSlider.addChangeListener(_speedSliderListener);
        _viewWorldWhenNewModelBox.addActionListener(_autoMoveCameraListener);
    }

    class ShowAxisListener implements ActionListener {

        /**
         * While false, actionPerformed returns at once and the model is left unchanged.
         */
        boolean enabled = true;

        public void setEnabled(boolean flag) {
            enabled = flag;
        }

        public void actionPerformed(ActionEvent event) {
            if (!enabled) {
                return;
            }
            // Reads the checkbox after the click, so the model gets the box's new selection state.
            boolean newVal = _showAxisBox.isSelected();
            _model.setOriginAxisDisplayEnabled(newVal);
        }
    }

    class ShowWireFrameListener implements ActionListener {

        boolean enabled = true;

        public void setEnabled(boolean flag) {
            enabled = flag;
        }

        public void actionPerformed(ActionEvent event) {
            if (!enabled) {
                return;
            }
            boolean newVal = _wireFrameBox.isSelected();
            _model.setWireFrameModeEnabled(newVal);
        }
    }

    class ShowPivotListener implements ActionListener {

        boolean enabled = true;

        public void setEnabled(boolean flag) {
            enabled = flag;
        }

        public void actionPerformed(ActionEvent event) {
            if (!enabled) {
                return;
            }
            // Unlike the other checkboxes, this listener ignores the box and flips the model's
            // current value, so each click inverts whatever the model holds.
            boolean current = _model.isCameraPivotDisplayEnabled();
            boolean newVal = false;
            if (current == false) {
                newVal = true;
            }
            _model.setCameraPivotDisplayEnabled(newVal);
        }
    }

    class ResetCameraListener implements ActionListener {

        boolean enabled = true;

        public void setEnabled(boolean flag) {
            enabled = flag;
        }

        public void actionPerformed(ActionEvent ae) {
            if (!enabled) {
                return;
            }
            // No panel state is passed; the model receives only the request.
            _model.requestCameraReset();
        }
    }

    class AutoMoveCameraListener implements ActionListener {

        boolean enabled = true;

        public void setEnabled(boolean flag) {
            enabled = flag;
        }

        public void actionPerformed(ActionEvent ae) {
            if (!enabled) {
                return;
            }
            // The checkbox selection becomes the model's flag for moving the camera when new data
            // arrives.
            boolean flag = _viewWorldWhenNewModelBox.isSelected();
            _model.setResetCamWhenNewDataEnabled(flag);
        }
    }

    class CentroidCameraListener implements ActionListener {

        boolean enabled = true;

        public void setEnabled(boolean flag) {
            enabled = flag;
        }

        public void actionPerformed(ActionEvent ae) {
            if (!enabled) {
                return;
            }
            // Like the reset button, this passes only a request to the model, with no panel state.
            _model.requestCameraCentroid();
        }
    }

    /**
     * Copies pivot and axis values from the model into their checkboxes; other property names are
     * ignored, and a null or non-Boolean new value would throw when cast and unboxed.
     */
    class PropertyChangeListenerImpl implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            if (propName.equals("jme_scene_prop_camera_pivot_displayed")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                // Only updates the box when it differs, so an unchanged value causes no UI change.
                if (flag != _showCameraPivotBox.isSelected()) {
                    // The pivot listener is disabled before setSelected and re-enabled after, so
                    // any action it receives in between does not touch the model.
                    _showPivotListener.setEnabled(false);
                    _showCameraPivotBox.setSelected(flag);
                    _showPivotListener.setEnabled(true);
                }
            } else if (propName.equals("jme_scene_prop_origin_axis_enabled")) {
                boolean flag = ((Boolean) pce.getNewValue()).booleanValue();
                if (flag != _showAxisBox.isSelected()) {
                    _showAxisListener.setEnabled(false);
                    _showAxisBox.setSelected(flag);
                    _showAxisListener.setEnabled(true);
                }
            }
        }
    }

    /**
     * Turns the slider position into a float speed for the model on every slider change, including
     * intermediate drag positions.
     */
    class SpeedSliderListener implements ChangeListener {

        public void stateChanged(ChangeEvent ce) {
            int val = _speedSlider.getValue();
            // The divisor is the range width, not the maximum; if minimum equals maximum this is
            // zero and the float division yields infinity or NaN rather than throwing.
            int diff = _model.getSpeedMaximum() - _model.getSpeedMinimum();
            // The value is not offset by the minimum: with minimum 1 and maximum 10, diff is 9, so
            // position 1 gives about 0.11 and position 10 about 1.11.
            float ratio = (float) val / (float) diff;
            _model.setInputSpeed(ratio);
        }
    }
}
