package jpl.mipl.mars.viewer.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.util.SolUpdateStrategy;

//--------------------------------------------------------------------------------
/**
 * Handle the user SOL choice aspects as related to siblings.
 * <ul>
 * <li>Armed upon construction, as it listens to the application model.</li>
 * </ul>
 */

public class SolModel extends PropertyManagerImpl {

    // Keys into internal data store to get to 
    // mutable objects. We will use PropertyManagerImpl to
    // mutate (boolean) enable, value, selected states as needed.
    public static final String SOL_RANGE_ENABLED = "sol_range_is_enabled";
    public static final String UNK_BOX_ENABLED = "unknown_box_enabled";
    public static final String SOL_RANGE_VALUE = "sol_range_is_value";
    public static final String UNK_BOX_SELECTED = "unknown_box_selected";
    public static final String SOL_RANGE_SPINNER_MODEL = "sol_range_spinner_model";
    public static final String SOL_LABEL_STRING = "sol_label_string";
    public static final String SOL_LABEL_DESCRIPTION = "sol_label_description";

    // Placeholder text for the spinner when no sol range is known.
    public static final String TEXT_NA = "N/A";

    protected PropertyManager model;
    protected AppModelListener appModelListener;

    //~ Constructors .............................................................

    public SolModel(PropertyManager model) {
        this.model = model; // model to act upon using API calls
        init();
    }

    //~ Methods ..................................................................

    //--------------------------------------------------------------------------------
    protected void init() {
        initModel();
        updateSpinnerModel();
        this.appModelListener = new AppModelListener();
        this.model.addPropertyChangeListener(this.appModelListener);
    }

    //--------------------------------------------------------------------------------
    protected void initModel() {
        // dumb start 
        setProperty(SOL_RANGE_ENABLED, Boolean.FALSE);
        setProperty(UNK_BOX_ENABLED, Boolean.FALSE);
        setProperty(SOL_RANGE_VALUE, Integer.MIN_VALUE);

        setProperty(UNK_BOX_SELECTED, Boolean.FALSE);

        setProperty(SOL_RANGE_SPINNER_MODEL, getDefaultSpinnerModel());

        setProperty(SOL_LABEL_STRING, "SOL");
        setProperty(SOL_LABEL_DESCRIPTION, "Specify value for SOL");
    }

    //--------------------------------------------------------------------------------
    public boolean isUnknownBoxEnabled() {
        return getBooleanProperty(UNK_BOX_ENABLED);
    }

    //--------------------------------------------------------------------------------
    public boolean isSolRangeEnabled() {
        return getBooleanProperty(SOL_RANGE_ENABLED);
    }

    //--------------------------------------------------------------------------------
    public boolean isUnknownBoxSelected() {
        return getBooleanProperty(UNK_BOX_SELECTED);
    }

    //--------------------------------------------------------------------------------
    public int getSolValue() {
        return getIntProperty(SOL_RANGE_VALUE);
    }

    //--------------------------------------------------------------------------------
    public SpinnerModel getSpinModel() {
        return (SpinnerModel)getProperty(SOL_RANGE_SPINNER_MODEL);
    }

    //--------------------------------------------------------------------------------
    public void setUnknownBoxSelected(boolean flag) {
        setProperty(UNK_BOX_SELECTED, flag);
    }

    //--------------------------------------------------------------------------------
    public void setSolValue(int value) {
        setProperty(SOL_RANGE_VALUE, value);

        // Apply thru to APPobj as we've set
        // an internal mutation. 
        this.model.setProperty("sol", value);
    }

    //--------------------------------------------------------------------------------
    protected SolRange getSolRange() {
        MarsImageFileFinder finder = (MarsImageFileFinder)this.model.getProperty(
            "file_finder");

        SolRange solRange = (finder == null) ? null : finder.getSolRange();
        return solRange;
    }

    //--------------------------------------------------------------------------------
    protected void updateSpinnerModel() {
        SpinnerModel spinnerModel = null;

        // Attempt to get a new sol range hint.
        SolRange solRange = getSolRange();

        if (solRange != null && solRange.isRangeDefined()) {
            int initialValue = SolUpdateStrategy.getNewSol(this.model, solRange);

            spinnerModel = new SpinnerNumberModel(
                initialValue,
                solRange.getStart(),
                solRange.getEnd(),
                1);  // step amt
        } else {
            spinnerModel = getDefaultSpinnerModel();
        }

        setProperty(SOL_RANGE_SPINNER_MODEL, spinnerModel);
    }

    //--------------------------------------------------------------------------------
    protected SpinnerModel getDefaultSpinnerModel() {
        SpinnerModel spinModel = null;

        // Placeholder model shown until the finder provides a sol range.
        List list = new ArrayList();
        list.add(TEXT_NA);

        spinModel = new SpinnerListModel(list);

        return spinModel;
    }

    //--------------------------------------------------------------------------------
    protected void reactToSolUpdate(int sol) {
        // If the main Sol changes, we will mutate our own state for
        // the sol selector controls.
        if (sol == Integer.MIN_VALUE) {
            setProperty(UNK_BOX_SELECTED, false);
            setProperty(UNK_BOX_ENABLED, false);
            setProperty(SOL_RANGE_ENABLED, false);
        } else if (sol == -1) {  // unknown sol
            setProperty(UNK_BOX_ENABLED, true);
            setProperty(UNK_BOX_SELECTED, true); 
            setProperty(SOL_RANGE_ENABLED, true);
        } else {
            setProperty(UNK_BOX_ENABLED, true);
            setProperty(UNK_BOX_SELECTED, false);
            setProperty(SOL_RANGE_ENABLED, true);
            setProperty(SOL_RANGE_VALUE, sol);
        }
    }

    //--------------------------------------------------------------------------------
    protected void reactToFinderUpdate() {
        updateLabel();
        updateSpinnerModel();

        SolUpdateStrategy.updateModel(this.model, getSolRange());
    }

    //--------------------------------------------------------------------------------
    protected void updateLabel() {
        // Attempt to get a new sol range
        // descriptor hint.
        SolRange solRange = getSolRange();

        // Localize these values.
        String label = (solRange == null) ? null : solRange.getLabel();
        if (label == null) {
            label = "SOL"; // use generic text
        }

        String desc = (solRange == null) ? null : solRange.getDescription();
        if (desc == null) {
            desc = "Specify value for " + label;  // use generic text
        }

        // Post the values back to the model's properties so
        // listeners can refresh their views.
        setProperty(SOL_LABEL_STRING, label);
        setProperty(SOL_LABEL_DESCRIPTION, desc);
    }


    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    // AppModel Listener
    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    class AppModelListener implements PropertyChangeListener {

        //--------------------------------------------------------------------------------
        /**
         * Reacts to finder and sol changes in the application model.
         * @param pce the property change event
         */
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();

            if (propName.equals("file_finder")) {
                reactToFinderUpdate();
            } else if (propName.equals("sol")) {
                int sol = ((Integer)pce.getNewValue()).intValue();
                reactToSolUpdate(sol);
            }
        }
    }
}
