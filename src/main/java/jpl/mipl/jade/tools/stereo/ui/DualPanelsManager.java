package jpl.mipl.jade.tools.stereo.ui;

import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Class used to return an appropriate IDualPanels instance.
 */
public class DualPanelsManager {

    StereoDualPanels stackedPair;
    AdjacentDualPanels adjacentPair;
    PropertyManager model;
    StereoState stereoModel;
    /**
     * Create the manager.
     * 
     * @param model
     */
    public DualPanelsManager(PropertyManager model) {
        this.model = model;
        init();
    }
    
    /**
     * Initialize.
     */
    protected void init() {
        stereoModel = (StereoState)model.getProperty("stereo_ui_model");
    }    

    /**
     * Get the panel currently set in the model.    
     *
     * @return
     */
    public IDualPanels getPanel() {
        return getPanel(stereoModel.getDualPanelViewMode());
    }
    
    /**
     * Get a panel with the given mode.
     * 
     * @param panelMode
     * @return
     */
    public IDualPanels getPanel(StereoState.StereoPanelMode panelMode) {
        IDualPanels panels = null;
        if (panelMode == StereoState.StereoPanelMode.STEREO) {
            return getStackedImpl();
        }
        else {
            return getAdjacentImpl();
        }
    }

    /**
     * Get the stacked image panel implementation.
     * @return
     */
    protected IDualPanels getStackedImpl() {
        if (stackedPair == null) {
            stackedPair = new StereoDualPanels(model);
        }
        return stackedPair;
    }
    
    /**
     * Get the adjacent image panel implementation.
     * @return
     */
    protected IDualPanels getAdjacentImpl() {
        if (adjacentPair == null) {
            adjacentPair = new AdjacentDualPanels(model);
        }
        adjacentPair.setOrientation(stereoModel.getAdjacentOrientation());
        return adjacentPair;        
    }
}
