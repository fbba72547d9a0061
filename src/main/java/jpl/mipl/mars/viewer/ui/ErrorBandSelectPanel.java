package jpl.mipl.mars.viewer.ui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A display component which allows a user to view the available error bands,
 * and select one of them.
 * <br>
 * The physical display of the component provides a list of radio buttons,
 * one for each band that the user may choose from.
 **/
public class ErrorBandSelectPanel extends JPanel {


	private static final long serialVersionUID = 6279788932738239863L;
    /** Short descriptive text naming the configuration function **/
    public static final String FUNCTION_ENTRY = "Error Function";

    /** A longer "tooltip" description of the configuration function.
     * This should name the function, and include a formula when possible.
     * (ex: f(x) = x*x + 2x + 5
     **/
    public static final String FUNCTION_TOOLTIP =
        "f(x) = sqrt( sq(band0) + sq(band1) + sq(band2))";
    protected final String ACTION_COMMAND_RESET_ALL = "Reset";
    protected final String ACTION_COMMAND_ENABLE_ALL = "EnableAll";
    /** Model instance **/
    protected ErrorBandSelectModel model;
    protected List<JRadioButton> bandButtons;  // A list of radio buttons, one for each band
    protected ButtonGroup buttonGroup;  // Not actually displayed, but used for containment
    protected JCheckBox cfgsAllBox, cfgsNoneBox;
    protected JButton cfgActiveAllButton;
    protected JButton cfgResetAllButton;
    protected JPanel bandPanel;
    ErrorBandPropListner propListener;
    ErrorBandItemListener buttonItemListener;

    /** Creates a new instance, with the given band selection model **/
    public ErrorBandSelectPanel(ErrorBandSelectModel model) {
        this.model = model;
        initialize();
    }

    /**
     * Order matters: buildUI creates bandPanel before performLayout lays it out, and the model
     * listener is registered last so no model event arrives before the buttons exist.
     */
    protected void initialize() {
        bandButtons = new Vector<JRadioButton>();
        buttonGroup = new ButtonGroup();
        buildUI();
        performLayout();
        propListener = new ErrorBandPropListner();
        model.addPropertyChangeListener(propListener);
    }

    protected void buildUI() {
        // Band entries
    	String[] bandNames = model.getBandSet();
        JRadioButton checkBox;
        for (String name : bandNames) {
            checkBox = new JRadioButton(name);
            bandButtons.add(checkBox);
            buttonGroup.add(checkBox);
        }
        int selectedIndex = model.getBandIndex();
        // The model's band index must lie within the band set here, because Vector.get throws
        // otherwise, including when the set is empty.
        bandButtons.get(selectedIndex).setSelected(true);

        // Item listeners are attached only after the initial selection, so setting up the panel
        // does not write the index back to the model.
        buttonItemListener = new ErrorBandItemListener();
        for (JRadioButton jcb : bandButtons) {
            jcb.addItemListener(buttonItemListener);
        }
   

        bandPanel = new JPanel();

        updateToolTip();
    }

    protected void performLayoutGridbag() {
        bandPanel.setLayout(new GridBagLayout());
        refreshBandPanel();
        bandPanel.setBorder(BorderFactory.createTitledBorder("Error Band"));

        JPanel topPanel = new JPanel();
        topPanel.add(Box.createHorizontalStrut(15));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(bandPanel);
        topPanel.add(Box.createHorizontalStrut(15));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));
        add(topPanel);
        add(Box.createVerticalStrut(10));
    }

    protected void performLayout() {
        bandPanel.setLayout(new BoxLayout(bandPanel, BoxLayout.Y_AXIS));
        refreshBandPanel();
        bandPanel.setBorder(BorderFactory.createTitledBorder("Error Band"));

        JPanel topPanel = new JPanel();
        topPanel.add(Box.createHorizontalStrut(15));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(bandPanel);
        topPanel.add(Box.createHorizontalStrut(15));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));
        add(topPanel);
        add(Box.createVerticalStrut(10));
    }


    /**
     * Buttons are re-added in list order, so button i always stands for band index i. The trailing
     * glue keeps them packed at the top.
     */
    protected void refreshBandPanel() {
        bandPanel.removeAll();
        for (JRadioButton jcb : bandButtons) {
            bandPanel.add(jcb);
        }
        bandPanel.add(Box.createVerticalGlue());
    }



    /** Called by property listener to select the band at the given index,
     * without notifying the model back.
     **/
    protected void _setBand(int bandIndex) {
        // Suppressing the item listener stops a model-driven selection from calling
        // model.setBandIndex again. The previous state is restored rather than forced to true, so
        // nested suppression keeps working.
        boolean wasEnabled = buttonItemListener.isEnabled();
        buttonItemListener.setEnabled(false);
        bandButtons.get(bandIndex).setSelected(true);
        buttonItemListener.setEnabled(wasEnabled);
    }

    /** Hook for updating the tooltip; does nothing by default **/
    protected void updateToolTip() {

    }

    /** Replaces the entire band selection set in response to a model event. **/
    protected void _setBandSet(String[] bandSet) {
        // A null band set is treated as empty, which leaves the panel with no buttons.
        if (bandSet == null) {
            bandSet = new String[0];
        }
        boolean wasEnabled = buttonItemListener.isEnabled();
        // The listener stays suppressed through the rebuild, so selecting the model's current
        // index below is not echoed back to the model.
        buttonItemListener.setEnabled(false);

        // Throw away all old band entries
        List<JRadioButton> oldList = bandButtons;
        List<JRadioButton> newList = new Vector<JRadioButton>();
        ButtonGroup newGroup = new ButtonGroup();

        // Recreate new entries
        JRadioButton checkBox;
        for (String cfgEntry : bandSet) {
            checkBox = new JRadioButton(cfgEntry);
            checkBox.addItemListener(buttonItemListener);
            newList.add(checkBox);
            newGroup.add(checkBox);
        }

        // Set instance refs, and refresh
        bandButtons = newList;
        buttonGroup = newGroup;
        refreshBandPanel();
        int selectedIndex = model.getBandIndex();
        // An index outside the new set leaves no button selected instead of throwing.
        if (selectedIndex >= 0 && selectedIndex < newList.size()) {
            newList.get(selectedIndex).setSelected(true);
        }
        // The children changed after the panel may already be shown, so layout and painting are
        // refreshed explicitly.
        bandPanel.revalidate();
        bandPanel.repaint();

        // Remove old refs
        oldList.clear();

        buttonItemListener.setEnabled(wasEnabled);
        return;
    }


    /** Background listener to property-change-events from model **/
    class ErrorBandPropListner implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            // These names must match the property names the model fires, and the new value must be
            // an Integer or a String[] respectively.
            if (propName.equals("error_select_model_bandIndex")) {
                int index = (Integer) pce.getNewValue();
                _setBand(index);
            } else if (propName.equals("error_select_model_available_bands")) {
                String[] cfgSet = (String[]) pce.getNewValue();
                _setBandSet(cfgSet);
            }
        }
    }

    /** Foreground listener to update the model when a band selection changes **/
    class ErrorBandItemListener implements ItemListener {
        boolean isEnabled = true;

        public ErrorBandItemListener() {}

        public void setEnabled(boolean flag) {
            isEnabled = flag;
        }

        public boolean isEnabled() {
            return isEnabled;
        }



        @Override
        public void itemStateChanged(ItemEvent ie) {
            if (!isEnabled) {
                return;
            }
            boolean[] newCfgs = new boolean[bandButtons.size()];
            int newCfg = 0;
            // The all and none boxes map to the values -1 and -2 instead of a band index.
            if (ie.getSource() == cfgsAllBox) {
                // All box selected
                newCfg = -1;
            } else if (ie.getSource() == cfgsNoneBox) {
                // None box selected
                newCfg = -2;
            } else {
                // Individual band toggled: determine which one is selected
                if (ie.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                // The ButtonGroup allows at most one selected button, so this finds the single
                // selected index. If none is selected, it falls back to 0.
                for (int i=0; i<newCfgs.length; i++) {
                    if (bandButtons.get(i).isSelected()) {
                        newCfg = i;
                    }
                }
            }
            model.setBandIndex(newCfg);
        }
    }


    class BandButtonActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
        }
    }
}
