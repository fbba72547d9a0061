/*
 * Shows a left and a right image next to each other in a split pane, laid out horizontally or
 * vertically as the shared stereo state says. Building reads that state from the property manager,
 * makes two scrollable displays, and wires each viewport to a mouse listener that publishes
 * coordinates under its own model key, plus overlay painters that sync objects keep in step with
 * both models. After each layout change, resize, activation or orientation switch, the viewport
 * manager is refreshed on a later event-loop turn. Orientation changes arrive as property-change
 * events from the stereo state and rebuild the split pane in place.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

public class AdjacentDualPanels implements IDualPanels, PropertyChangeListener
{
    JPanel mainPanel;
    JSplitPane splitPane;
    StereoState.AdjacentOrientation orientation;
    
    PropertyManager model;
    StereoState stereoModel;
    
    JScrollPane leftScrollPane;
    JScrollPane rightScrollPane;
    
    JadeDisplay leftDisplay;
    JadeDisplay rightDisplay;
    
    RenderedImage leftImage;
    RenderedImage rightImage;
    
    JViewport leftViewport;
    JViewport rightViewport;
    
    AdjacentViewportManager viewportManager;
    DualPanelMouseListener leftListener;
    DualPanelMouseListener rightListener;
    
    ContentTriple currentTriple;
    
    DualPanelMouseTrackOverlay leftMouseTracker;
    DualPanelMouseTrackOverlay rightMouseTracker;
    
    ModelToMouseTrackerSync lModelTrackerSync;
    ModelToMouseTrackerSync rModelTrackerSync;
    StereoModelToMouseTrackSync sModelTrackSync;
    
    public AdjacentDualPanels(PropertyManager model)
    {
        this.model = model;
        
        init();
    }

    protected void init()
    {
        // The property manager must hold a StereoState under this key; otherwise the cast or the
        // next call throws.
        stereoModel = (StereoState) model.getProperty("stereo_ui_model");
        orientation = stereoModel.getAdjacentOrientation();
        
        // Needs orientation and stereoModel already set, since the split direction and the
        // viewport manager depend on them.
        buildUi();
        
        mainPanel.addComponentListener(new PanelResizeListener());
        
        // Registered last, so no orientation event can reach a half-built panel.
        stereoModel.addPropertyChangeListener(this);
    }
    
    protected void buildUi()
    {
        // Both images are still null on first build; real images arrive later through setImages.
        leftScrollPane = JadeDisplay.createDisplay(leftImage, 500, 500, false);
        rightScrollPane = JadeDisplay.createDisplay(rightImage, 500, 500, false);
        
        // Forcing all scrollbars on keeps each viewport's visible area from changing when one
        // image fits and the other does not.
        leftScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        leftScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        rightScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        rightScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
        leftViewport = leftScrollPane.getViewport();
        rightViewport = rightScrollPane.getViewport();
        
        leftDisplay = (JadeDisplay) leftViewport.getView();
        rightDisplay = (JadeDisplay) rightViewport.getView();
        
        // HORIZONTAL gives a side-by-side split; any other value stacks the panes vertically.
        int splitOrientation = orientation == StereoState.AdjacentOrientation.HORIZONTAL ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
        
        mainPanel = new JPanel(new BorderLayout());
        splitPane = new JSplitPane(splitOrientation,leftScrollPane,rightScrollPane);
        // A weight of 0.5 gives each pane half of any extra space when the split pane is resized.
        splitPane.setResizeWeight(0.5);
        mainPanel.add(splitPane,BorderLayout.CENTER);
        
        viewportManager = new AdjacentViewportManager(stereoModel);
        viewportManager.setScrollPanes(leftScrollPane,  rightScrollPane);
        
        // Listeners sit on the viewports, and the display is passed in alongside, so the listener
        // can relate viewport positions to the display's image.
        leftListener = new DualPanelMouseListener(leftViewport,leftDisplay,model,"left_mouse_coordinate");
        leftViewport.addMouseListener(leftListener);
        leftViewport.addMouseMotionListener(leftListener);
        
        rightListener = new DualPanelMouseListener(rightViewport,rightDisplay,model,"right_mouse_coordinate");
        rightViewport.addMouseListener(rightListener);
        rightViewport.addMouseMotionListener(rightListener);
        
        leftMouseTracker = new DualPanelMouseTrackOverlay(leftDisplay);
        rightMouseTracker = new DualPanelMouseTrackOverlay(rightDisplay);
        
        leftDisplay.addOverlayPainter(leftMouseTracker);
        rightDisplay.addOverlayPainter(rightMouseTracker);
        
        lModelTrackerSync = new ModelToMouseTrackerSync(model,leftMouseTracker);
        rModelTrackerSync = new ModelToMouseTrackerSync(model,rightMouseTracker);
        sModelTrackSync = new StereoModelToMouseTrackSync(stereoModel,leftMouseTracker,rightMouseTracker);
    }
    
    public void setOrientation(StereoState.AdjacentOrientation orientation)
    {
        if(orientation != this.orientation)
        {
            this.orientation = orientation;
            // The manager stays disabled while the panes are removed and re-added, so it does not
            // react to the in-between layout.
            viewportManager.setEnabled(false);
            int splitOrientation = this.orientation == StereoState.AdjacentOrientation.HORIZONTAL ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
            // Both panes are removed before the orientation changes and then re-added as the
            // left/right components, which a vertical split shows as top and bottom.
            splitPane.remove(leftScrollPane);
            splitPane.remove(rightScrollPane);
            splitPane.setOrientation(splitOrientation);
            splitPane.setResizeWeight(0.5);
            splitPane.setLeftComponent(leftScrollPane);
            splitPane.setRightComponent(rightScrollPane);
            splitPane.invalidate();
            splitPane.revalidate();
            // The refresh is queued before the manager is re-enabled but only runs on a later
            // event-loop turn, so it finds the manager enabled.
            refreshRightOffsetLater();
            viewportManager.setEnabled(true);
        }
    }
    
    public void activate()
    {
        refreshRightOffsetLater();
    }
    
    public void setImages(ContentTriple images)
    {
        currentTriple = images;
        refreshImages();
    }
    
    public void refreshImages()
    {
        // With no triple yet, the displays are given whatever images the fields already hold, null
        // at first.
        if(currentTriple != null)
        {
            RdrImageContent content = currentTriple.getLeftImage();
        
            leftImage = content.getImage();
        
            content = currentTriple.getRightImage();
        
            rightImage = content.getImage();
        }
        
        leftDisplay.setImage(leftImage);
        rightDisplay.setImage(rightImage);
    }
    
    public void revalidate()
    {
        // Every level is invalidated before any revalidate, so one layout pass covers the panel
        // and both scroll panes.
        mainPanel.invalidate();
        leftScrollPane.invalidate();
        rightScrollPane.invalidate();
        leftScrollPane.revalidate();
        rightScrollPane.revalidate();
        mainPanel.revalidate();
        refreshRightOffsetLater();
    }
    
    public JPanel getPanel()
    {
        return mainPanel;
    }
    
    protected void refreshOrientation()
    {
        StereoState.AdjacentOrientation ao = stereoModel.getAdjacentOrientation();
        
        // Skips the rebuild when the state repeats the current orientation.
        if(ao != orientation)
            setOrientation(ao);
    }
    
    public void propertyChange(PropertyChangeEvent pce)
    {
        String propName = pce.getPropertyName();
        
        // Names match case-insensitively; every other property is ignored.
        if(propName.equalsIgnoreCase("adjacent_orientation"))
        {
            refreshOrientation();
        }
    }
    
    public void refreshRightOffsetLater()
    {
        // Deferred so the refresh runs after pending layout has given both viewports their new
        // sizes.
        SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        viewportManager.refresh();
                    }
                });
    }
    
    /**
     * Each resize of the main panel queues a viewport refresh, because the pane sizes change with
     * it.
     */
    class PanelResizeListener extends ComponentAdapter
    {
        public void componentResized(ComponentEvent e)
        {
            refreshRightOffsetLater();
        }
    }
}
