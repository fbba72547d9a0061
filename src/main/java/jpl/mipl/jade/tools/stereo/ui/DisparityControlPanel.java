/*
 * Builds a Swing panel whose two sliders edit the right image's offset in a StereoState and also
 * follow that offset back. Slider moves go through ViewportSliderListener into setRightOffset.
 * "right_offset" changes from the stereo state push values into the sliders. "content_triple"
 * changes on the PropertyManager resize both slider ranges to half the right image's width and
 * height. The manager must already hold the stereo state under "stereo_ui_model" before
 * construction, because init reads it and buildUi registers a listener on it.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * A panel with two sliders (one horizontal, one vertical) allowing the user
 * to manually set left-right and up-down disparity in the view port.
 */
public class DisparityControlPanel extends JPanel {

    PropertyManager model;
    StereoState stereoModel;
    JSlider _hdispSlider;
    JSlider _vdispSlider;
    JButton _resetButton;
    
    /** Default slider range. */
    final static int DEFAULT_RANGE = 256;

    int xDisparityValue;
    int yDisparityValue;
    
    /**
     * Create the disparity control panel.
     * 
     * @param model
     */
    public DisparityControlPanel(PropertyManager model) {
        this.model = model;
        init();
    }
    
    /**
     * Initialize.
     */
    protected void init() {
        // The property must be a StereoState, since buildUi wires the slider listener and a
        // property listener to it right after this.
        stereoModel = (StereoState)model.getProperty("stereo_ui_model");
        buildUi();
    }
    
    /**
     * Build the UI.
     */
    protected void buildUi() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Both sliders start at -256..256 with value 0, and keep that range until the first
        // "content_triple" event.
        _hdispSlider = new JSlider(-1 * DEFAULT_RANGE, DEFAULT_RANGE, 0);
        _vdispSlider = new JSlider(-1 * DEFAULT_RANGE, DEFAULT_RANGE, 0);
        // One listener serves both sliders and reads both values on every change, so each offset
        // it sends pairs the current horizontal and vertical positions.
        ViewportSliderListener vpsListener = new ViewportSliderListener(_vdispSlider, 
                                                                        _hdispSlider,
                                                                        stereoModel);
        _hdispSlider.addChangeListener(vpsListener);
        _vdispSlider.addChangeListener(vpsListener);

        // The two listeners form a loop: a slider move calls setRightOffset, and the resulting
        // "right_offset" event sets the sliders back to the same values. With the default slider
        // model, setting an unchanged value fires no change, so the loop stops there.
        model.addPropertyChangeListener(new ModelDisparitySyncListener());
        stereoModel.addPropertyChangeListener(new StereoModelDisparitySyncListener(_vdispSlider, 
                                                                                   _hdispSlider,
                                                                                   stereoModel));

        _resetButton = new JButton("Reset");
        _resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Each setValue that changes a value fires the shared listener, so a reset can
                // send two offsets: first (0, old vertical), then (0, 0).
                _hdispSlider.setValue(0);
                _vdispSlider.setValue(0);
            }
        });
        _resetButton.setToolTipText("Reset disparity sliders to default");
        
        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));

        JLabel label = new JLabel("Disparity Adjustment");
        headerPanel.add(Box.createHorizontalStrut(10));
        headerPanel.add(label);
        headerPanel.add(Box.createHorizontalGlue());
        headerPanel.add(_resetButton);     
        headerPanel.add(Box.createHorizontalStrut(10));
        
        JPanel hPanel = new JPanel();
        label = new JLabel("H:");
        String tooltip = "Adjust horizontal disparity";
        hPanel.setToolTipText(tooltip);
        hPanel.add(label);
        _hdispSlider.setToolTipText(tooltip);
        hPanel.add(_hdispSlider);
        
        JPanel vPanel = new JPanel();
        tooltip = "Adjust vertical disparity";        
        label = new JLabel("V:");
        vPanel.setToolTipText(tooltip);
        vPanel.add(label);
        _vdispSlider.setToolTipText(tooltip);        
        vPanel.add(_vdispSlider);

        setToolTipText("Manually adjust horizontal/vertical disparity");
        
        add(headerPanel);
        add(hPanel);
        add(vPanel);
        
        buildUiEE();
    }
    
    /**
     * Add an easter egg key listener to one of the reset button or the
     * sliders, chosen by the current time.
     */
    protected void buildUiEE() {
        EEDialog eeDialog = new EEDialog();
        eeDialog.setRelativeComponent(this);
        // The dialog is placed relative to the application frame when the manager holds one as a
        // Component; otherwise it stays relative to this panel.
        Object o = model.getProperty("application_main_frame");
        if (o instanceof Component) {
            eeDialog.setRelativeComponent((Component)o);
        }
        
        long time = System.currentTimeMillis();
        // currentTimeMillis is non-negative, so the remainder is 0, 1 or 2 and exactly one branch
        // runs; for example 1000 % 3 = 1 picks the horizontal slider.
        time = time % 3;
        if (time == 0) {
            _resetButton.addKeyListener(eeDialog);
        }
        if (time == 1) {
            _hdispSlider.addKeyListener(eeDialog);
        }
        if (time == 2) {
            _vdispSlider.addKeyListener(eeDialog);
        }
    }
    
    /**
     * Update the ranges on the sliders.
     * 
     * @param xrange The new horizontal range.
     * @param yrange The new vertical range.
     */
    protected void updateRanges(int xrange, int yrange) {
        // Only the maximum is compared, because the minimum is always set to its negative; for
        // example xrange 320 gives -320..320, and a repeat of 320 changes nothing.
        if (xrange != _hdispSlider.getMaximum()) {
            _hdispSlider.setMaximum(xrange);
            _hdispSlider.setMinimum(-1 * xrange);
        }
        if (yrange != _vdispSlider.getMaximum()) {
            _vdispSlider.setMaximum(yrange);
            _vdispSlider.setMinimum(-1 * yrange);
        }
    }
    
    /**
     * Listen to changes on both sliders and control the
     * viewport display.
     */
    class ViewportSliderListener implements ChangeListener {
        
        JSlider verticalSlider;
        JSlider horizontalSlider;
        StereoState model;
        
        public ViewportSliderListener(JSlider vertical, JSlider horizontal, StereoState model) {
            verticalSlider = vertical;
            horizontalSlider = horizontal;
            this.model = model;
        }
        
        public void stateChanged(ChangeEvent e) {
            // Ignores change events from any source other than the two sliders this listener was
            // built with.
            if (e.getSource() != horizontalSlider && e.getSource() != verticalSlider) {
                return;
            }
            int off_x = horizontalSlider.getValue();
            int off_y = verticalSlider.getValue();
            // Integer slider values become the double coordinates of the right image offset, with
            // x from the horizontal slider and y from the vertical one.
            model.setRightOffset(new Point2D.Double(off_x, off_y));
        }
    }
    
    /**
     * Listen to changes in the stereo model and set the values
     * of the sliders.  Listening to sliders and converting it to
     * disparity will present a problem: the disparity point will
     * never match the value of the sliders.
     */
    class StereoModelDisparitySyncListener implements PropertyChangeListener {
        
        JSlider verticalSlider;
        JSlider horizontalSlider;
        StereoState model;
        
        public StereoModelDisparitySyncListener(JSlider vertical, JSlider horizontal, StereoState model) {
            verticalSlider = vertical;
            horizontalSlider = horizontal;
            this.model = model;
        }

        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            // The property name is matched without regard to case, so "RIGHT_OFFSET" is handled
            // too; other properties are ignored.
            if (propName.equalsIgnoreCase("right_offset")) {
                Point2D point = (Point2D)pce.getNewValue();
                // A null new value leaves both sliders where they are.
                if (null != point) {
                    // The int casts truncate toward zero, so an offset of (12.7, -3.9) shows as 12
                    // and -3.
                    horizontalSlider.setValue((int)point.getX());
                    verticalSlider.setValue((int)point.getY());
                }
            }
        }
    }
    
    /**
     * Listen to changes in the current content triple and 
     * update the min/max values on the various sliders.
     */
    class ModelDisparitySyncListener implements PropertyChangeListener {

        JSlider verticalSlider;
        JSlider horizontalSlider;
        StereoState model;
        
        public ModelDisparitySyncListener() {
        }

        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            if (propName.equalsIgnoreCase("content_triple")) {
                // These defaults are used when the triple or its right image is null, which
                // restores the -256..256 range.
                int newXRange = DEFAULT_RANGE;
                int newYRange = DEFAULT_RANGE;
                RdrImageContent content = null;
                ContentTriple triple = (ContentTriple)pce.getNewValue();
                if (triple != null && triple.getRightImage() != null) {
                    content = triple.getRightImage();
                    int w = content.getImage().getWidth();
                    int h = content.getImage().getHeight();
                    // half the image dimensions
                    newXRange = w/2;
                    newYRange = h/2;                    
                }
                // Runs for every "content_triple" event, whether or not an image was found, so the
                // ranges always match the latest triple.
                updateRanges(newXRange, newYRange);
            }
        }
    }
}
