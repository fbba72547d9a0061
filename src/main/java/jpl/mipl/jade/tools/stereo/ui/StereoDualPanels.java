/*
 * Builds the side-by-side left and right image views of a stereo display and keeps them in step
 * with the stereo state. Each image sits in its own viewport, and both viewports sit in a stereo
 * panel that scrolls inside a shared viewport. The scroll bars therefore move the pair together,
 * while the right viewport's own view position applies the right offset. Shared scrolling is
 * written to the stereo state as "shared_offset". Changes to shared offset, right offset and
 * stereo mode flow back through propertyChange. Mouse listeners, cursor trackers and their sync
 * objects are wired up during construction.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.jade.JViewportImage;
import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.OverlayPainter;
import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.jadis.StereoJPanel;
import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * StereoDualPanels manages the left and right image displays
 * of a stereo view.
 * 
 *
 */
public class StereoDualPanels implements IDualPanels, PropertyChangeListener {

    JPanel mainPanel;

    JadeDisplay leftDisplay;
    JadeDisplay rightDisplay;

    JViewportImage rightImageViewport;
    JViewportImage sharedViewport;
    JViewportImage leftImageViewport;
    JScrollPane scrollPane;

    MouseListener mouseListener;
    OverlayPainter painter;
    PropertyManager model;
    StereoState stereoModel;

    ViewPortChangeListener sharedViewportListener;

    RenderedImage leftImage;
    RenderedImage rightImage;
    
    DualPanelMouseTrackOverlay leftMouseTracker;
    DualPanelMouseTrackOverlay rightMouseTracker;

    ModelToMouseTrackerSync lModelTrackerSync;
    ModelToMouseTrackerSync rModelTrackerSync;
    
    StereoModelToMouseTrackSync sModelTrackSync;
    
    // Content Triple will be added when we need to set 
    //  the images later.
    ContentTriple currentTriple;
    boolean active;

    public StereoDualPanels(PropertyManager model) {
        this.model = model;
        init();
    }

    protected void init() {
        // The stereo state must be stored in the model before construction, because build
        // registers several listeners on it.
        stereoModel = (StereoState)model.getProperty("stereo_ui_model");
        build();
        // The right offset is reapplied after every resize of the main panel.
        mainPanel.addComponentListener(new PanelResizeListener());
    }

    protected void build() {
        // leftImage and rightImage are still null here, so the displays start empty until
        // setImages or refreshImages supplies images.
        leftDisplay = new JadeDisplay(leftImage);
        rightDisplay = new JadeDisplay(rightImage);

        leftImageViewport = new JViewportImage();
        leftImageViewport.setView(leftDisplay);
        rightImageViewport = new JViewportImage();
        rightImageViewport.setView(rightDisplay);

        StereoJPanel sPanel = new StereoJPanel();
        sPanel.add(leftImageViewport, "Left");
        sPanel.add(rightImageViewport, "Right");
        sharedViewport = new JViewportImage();
        sharedViewport.setView(sPanel);

        scrollPane = new JScrollPane();
        scrollPane.setViewport(sharedViewport);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        sharedViewportListener = new ViewPortChangeListener();
        sharedViewport.addChangeListener(sharedViewportListener);

        // Each side gets its own listener, tagged with a distinct property name, for both mouse
        // and mouse-motion events.
        DualPanelMouseListener leftListener = new DualPanelMouseListener(leftImageViewport, leftDisplay, model, "left_mouse_coordinate");
        leftImageViewport.addMouseListener(leftListener);
        leftImageViewport.addMouseMotionListener(leftListener);

        DualPanelMouseListener rightListener = new DualPanelMouseListener(rightImageViewport, rightDisplay, model, "right_mouse_coordinate");
        rightImageViewport.addMouseListener(rightListener);
        rightImageViewport.addMouseMotionListener(rightListener);

        leftMouseTracker = new DualPanelMouseTrackOverlay(leftDisplay);
        rightMouseTracker = new DualPanelMouseTrackOverlay(rightDisplay);
        leftMouseTracker.setStereoEnabled(true);
        rightMouseTracker.setStereoEnabled(true);
        leftDisplay.addOverlayPainter(leftMouseTracker);
        rightDisplay.addOverlayPainter(rightMouseTracker);
        // These managers are not stored. They stay reachable through the listener each registers
        // on the stereo state.
        new MouseCursorScaleManager(model, leftMouseTracker);
        new MouseCursorScaleManager(model, rightMouseTracker);
        lModelTrackerSync = new ModelToMouseTrackerSync(model, leftMouseTracker);
        rModelTrackerSync = new ModelToMouseTrackerSync(model, rightMouseTracker);
        sModelTrackSync = new StereoModelToMouseTrackSync(stereoModel, leftMouseTracker, rightMouseTracker);
        stereoModel.addPropertyChangeListener(this);
        
    }

    public void setImages(ContentTriple images) {
        currentTriple = images;
        refreshImages();
    }

    public void revalidate() {
        // Invalidating before revalidating marks the main panel and both viewports for relayout.
        // The right offset is then queued to be reapplied after that layout pass.
        mainPanel.invalidate();
        leftImageViewport.invalidate();
        rightImageViewport.invalidate();
        leftImageViewport.revalidate();
        rightImageViewport.revalidate();
        mainPanel.revalidate();
        refreshRightOffsetLater();
    }
    
    public void activate() {
        refreshRightOffsetLater();
    }
    
    /**
     * With no triple set, the displays are given the images already held, which are null until a
     * triple has been loaded.
     */
    public void refreshImages() {
        if (currentTriple != null) {
            RdrImageContent content = currentTriple.getLeftImage();
            leftImage = content.getImage();
            content = currentTriple.getRightImage();
            rightImage = content.getImage();
        }
        leftDisplay.setImage(leftImage);
        rightDisplay.setImage(rightImage);
    }

    protected void refreshRightOffsetLater() {
        // Deferring to the event queue lets pending layout and revalidation finish before the
        // right viewport is positioned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                refreshRightOffset();
            }
        });
    }

    protected void refreshRightOffset() {
        // A null right offset resets the right view to the origin. Fractional offsets are rounded
        // to the nearest pixel by Point.setLocation, so (10.6, 3.2) becomes (11, 3).
        Point position = new Point(0, 0);
        Point2D pt2d = stereoModel.getRightOffset();
        if (pt2d != null) {
            position.setLocation(pt2d.getX(), pt2d.getY());
        }
        rightImageViewport.setViewPosition(position);
    }

    /**
     * The change listener is detached while the view moves. Otherwise the move would be written
     * back as a new shared_offset, firing propertyChange and calling this method again.
     */
    protected void refreshOffset() {
        Point position = new Point(0, 0);
        Point2D pt2d = stereoModel.getSharedOffset();
        if (pt2d != null) {
            position.setLocation(pt2d.getX(), pt2d.getY());
        }
        // Temporarily remove our listener from the sharedViewport...
        sharedViewport.removeChangeListener(sharedViewportListener);
        // Set the Position...
        sharedViewport.setViewPosition(position);
        // Re-add listener to the sharedViewport...
        sharedViewport.addChangeListener(sharedViewportListener);
    }

    protected void refreshStereoMode() {
        int mode = stereoModel.getStereoMode();
        // The stereo mode is applied only when the main frame is a StereoJFrame. Any other frame,
        // or none, is left as is.
        JFrame frame = (JFrame)model.getProperty("application_main_frame");
        if (frame instanceof StereoJFrame) {
            StereoJFrame sFrame = (StereoJFrame)frame;
            sFrame.setStereoMode(mode);
            sFrame.invalidate();
            sFrame.repaint();
        }
    }
    
    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        // Names are matched ignoring case, and other properties are ignored.
        if (propName.equalsIgnoreCase("shared_offset")) {
            refreshOffset();
        } else if (propName.equalsIgnoreCase("right_offset")) {
            refreshRightOffset();
        } else if (propName.equalsIgnoreCase("stereo_mode")) {
            refreshStereoMode();
        }
    }
    
    public JPanel getPanel() {
        return mainPanel;
    }

    class ViewPortChangeListener implements ChangeListener {

        /**
         * Every position change of the shared viewport, user scrolling included, is published as
         * shared_offset. Any exception thrown while updating the state is discarded.
         */
        public void stateChanged(ChangeEvent ce) {
            try {
                if (ce.getSource() instanceof JViewport) {
                    JViewport eventSource = (JViewport)ce.getSource();
                    Point newPoint = eventSource.getViewPosition();
                    Point2D sharedPoint = new Point2D.Double(newPoint.x, newPoint.y);
                    stereoModel.setProperty("shared_offset", sharedPoint);
                }
            } catch (Exception ex) {
                // Suppress
            }
        }

    }

    /**
     * Only size changes are handled. Moves and visibility changes fall to the adapter's empty
     * defaults.
     */
    class PanelResizeListener extends ComponentAdapter {
        public void componentResized(ComponentEvent e) {
            refreshRightOffsetLater();
        }
    }

}
