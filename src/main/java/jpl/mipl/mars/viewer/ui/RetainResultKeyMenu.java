/*
 * Swing menu that keeps a set of check-box items in two-way sync with a RetainResultKeyModel's
 * boolean options. A user toggle goes through Listener to the matching model setter. A model
 * property change goes through ModelListener back to the matching button. Both directions compare
 * the current value before setting it, so the echo coming back from the other side changes nothing
 * and the loop stops after one round. The Enabled item greys out the five attribute items through
 * setMenuEnabled.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 * Initial gui objects to view a image attributes menu panel and initialize a
 * model.
 */
public class RetainResultKeyMenu extends JMenu {
	private static final long serialVersionUID = 5806441624516190869L;

	/**
	 * Shared by both listeners and read during buildUI, so it must be non-null before init runs.
	 */
	protected RetainResultKeyModel model;

	protected ItemListener listener;

	protected static final String TITLE = "Retain Set via Attributes";

	protected static final String ACT_CMD_EYE = "eye_command";

	protected static final String ACT_CMD_SIZE = "size_command";

	protected static final String ACT_CMD_GEO = "geo_command";

	protected static final String ACT_CMD_PROJ = "proj_command";

	protected static final String ACT_CMD_VIZ = "viz_command";

	protected static final String TITLE_ENABLED = "Enabled";

	protected static final String ACT_CMD_ENABLED = "enabled_command";

	protected static final String TITLE_EYE = "Eye";

	protected static final String TITLE_SIZE = "Size";

	protected static final String TITLE_GEO = "Geometry";

	protected static final String TITLE_PROJ = "Projection";

	protected static final String TITLE_VIZ = "Viz Type";

	protected JCheckBoxMenuItem eyeButton;

	protected JCheckBoxMenuItem sizeButton;

	protected JCheckBoxMenuItem geoButton;

	protected JCheckBoxMenuItem projButton;

	protected JCheckBoxMenuItem vizButton;

	protected JCheckBoxMenuItem enabledButton;

	public RetainResultKeyMenu(RetainResultKeyModel model) {
		this(RetainResultKeyMenu.TITLE, model);
	}

	/**
	 * The model is assigned before init(), because buildUI immediately reads the model's flags to
	 * set the initial check states.
	 */
	public RetainResultKeyMenu(String title, RetainResultKeyModel model) {
		super(title);

		this.model = model;

		init();
	}

	protected void init() {
		buildUI();
		// Registered only after buildUI, because ModelListener dereferences the button fields,
		// which are null until buildUI creates them.
		model.addPropertyChangeListener(new ModelListener());
	}

	protected void buildUI() {
		this
				.setToolTipText("<HTML>When a new image group is loaded, an attempt<BR>"
						+ "will be made to retain an image set that matches<BR>"
						+ "the current set based on the selected attributes</HTML>");

		// build menu items
		enabledButton = new JCheckBoxMenuItem(TITLE_ENABLED);
		eyeButton = new JCheckBoxMenuItem(TITLE_EYE);
		sizeButton = new JCheckBoxMenuItem(TITLE_SIZE);
		geoButton = new JCheckBoxMenuItem(TITLE_GEO);
		projButton = new JCheckBoxMenuItem(TITLE_PROJ);
		vizButton = new JCheckBoxMenuItem(TITLE_VIZ);

		enabledButton.setToolTipText("Enable/disable image set continuity");
		eyeButton.setToolTipText("Try to match using Eye value");
		sizeButton.setToolTipText("Try to match using Product size");
		geoButton.setToolTipText("Try to match using Geometry");
		projButton.setToolTipText("Try to match using Projection");
		vizButton.setToolTipText("Try to match using Visualization type (image,mesh)");

		//
		// default as selected # set by model
		//
		eyeButton.setSelected(model.isEyeSelected());
		sizeButton.setSelected(model.isSizeSelected());
		geoButton.setSelected(model.isGeometrySelected());
		projButton.setSelected(model.isProjectionSelected());
		vizButton.setSelected(model.isVizTypeSelected());
		// If the model is disabled, for example, this leaves Enabled unchecked and greys out the
		// five attribute items while keeping their check marks.
		setMenuEnabled(model.isEnabled());

		// set action commands
		enabledButton.setActionCommand(RetainResultKeyMenu.ACT_CMD_ENABLED);

		eyeButton.setActionCommand(RetainResultKeyMenu.ACT_CMD_EYE);
		sizeButton.setActionCommand(RetainResultKeyMenu.ACT_CMD_SIZE);
		geoButton.setActionCommand(RetainResultKeyMenu.ACT_CMD_GEO);
		projButton.setActionCommand(RetainResultKeyMenu.ACT_CMD_PROJ);
		vizButton.setActionCommand(RetainResultKeyMenu.ACT_CMD_VIZ);

		// add the buttons
		add(enabledButton);
		// Separates the master Enabled toggle from the per-attribute match options.
		add(new JSeparator());

		add(eyeButton);
		add(sizeButton);
		add(geoButton);
		add(projButton);
		add(vizButton);

		// add listeners
		listener = new Listener();

		enabledButton.addItemListener(listener);

		eyeButton.addItemListener(listener);
		sizeButton.addItemListener(listener);
		geoButton.addItemListener(listener);
		projButton.addItemListener(listener);
		vizButton.addItemListener(listener);
	}

	/**
	 * Listener to sync menubar and this class states.
	 */
	class Listener implements ItemListener {
		public void actionPerformed(ActionEvent ae) {
			String actCmd = ae.getActionCommand();

			if (actCmd == null) {
				return;
			}

			if (actCmd.equals(ACT_CMD_EYE) || actCmd.equals(ACT_CMD_SIZE) || actCmd.equals(ACT_CMD_GEO)
					|| actCmd.equals(ACT_CMD_PROJ)) {
			}
		}

		public void itemStateChanged(ItemEvent ie) {
			Object source = ie.getSource();
			// A JCheckBoxMenuItem reports SELECTED or DESELECTED, so anything other than SELECTED
			// is treated as unchecked.
			boolean selected = (ie.getStateChange() == ItemEvent.SELECTED);

			if (source == eyeButton) {
				// The guard matters when ModelListener has just set the button: the model already
				// holds the value, so no second setter call or property event follows.
				if (model.isEyeSelected() != selected) {
					model.setEyeSelected(selected);
				}
			} else if (source == sizeButton) {
				if (model.isSizeSelected() != selected) {
					model.setSizeSelected(selected);
				}
			} else if (source == geoButton) {
				if (model.isGeometrySelected() != selected) {
					model.setGeometrySelected(selected);
				}
			} else if (source == projButton) {
				if (model.isProjectionSelected() != selected) {
					model.setProjectionSelected(selected);
				}
			} else if (source == vizButton) {
				if (model.isVizTypeSelected() != selected) {
					model.setVizTypeSelected(selected);
				}
			} else if (source == enabledButton) {
				if (model.isEnabled() != selected) {
					// The attribute items are not greyed out here. That happens in setMenuEnabled,
					// which this class calls only from buildUI and when the model reports the
					// enabled change.
					model.setEnabled(selected);
				}
			}
		}

	}

	/**
	 * Sets the Enabled check to the flag and greys or ungreys the five attribute items. Their own
	 * selected states are left as they were.
	 */
	protected void setMenuEnabled(boolean flag) {
		// Only changes the check when it differs, to avoid firing an item event that would just be
		// ignored by Listener's guard.
		if (enabledButton.isSelected() != flag) {
			enabledButton.setSelected(flag);
		}

		eyeButton.setEnabled(flag);
		sizeButton.setEnabled(flag);
		geoButton.setEnabled(flag);
		projButton.setEnabled(flag);
		vizButton.setEnabled(flag);
	}

	/**
	 * Class to sync event states and menubar button states.
	 */
	class ModelListener implements PropertyChangeListener {
		// event properties
		public void propertyChange(PropertyChangeEvent pce) {
			// Dispatches on the model's property names. Names that match no branch are ignored.
			String propName = pce.getPropertyName();

			if (propName.equals(RetainResultKeyModel.OPTION_SELECTED_EYE)) {
				// The new value is cast to Boolean, so a model event carrying any other type would
				// throw here.
				boolean selected = ((Boolean) pce.getNewValue()).booleanValue();
				// The same compare-before-set rule as in Listener: setting an already matching
				// button would be a no-op anyway, but skipping it avoids a redundant item event.
				if (selected != eyeButton.isSelected()) {
					eyeButton.setSelected(selected);
				}
			} else if (propName.equals(RetainResultKeyModel.OPTION_SELECTED_GEOMETRY)) {
				boolean selected = ((Boolean) pce.getNewValue()).booleanValue();
				if (selected != geoButton.isSelected()) {
					geoButton.setSelected(selected);
				}
			} else if (propName.equals(RetainResultKeyModel.OPTION_SELECTED_PROJECTION)) {
				boolean selected = ((Boolean) pce.getNewValue()).booleanValue();
				if (selected != projButton.isSelected()) {
					projButton.setSelected(selected);
				}
			} else if (propName.equals(RetainResultKeyModel.OPTION_SELECTED_SIZE)) {
				boolean selected = ((Boolean) pce.getNewValue()).booleanValue();
				if (selected != sizeButton.isSelected()) {
					sizeButton.setSelected(selected);
				}
			} else if (propName.equals(RetainResultKeyModel.OPTION_SELECTED_VIZTYPE)) {
				boolean selected = ((Boolean) pce.getNewValue()).booleanValue();
				if (selected != vizButton.isSelected()) {
					vizButton.setSelected(selected);
				}
			} else if (propName.equals(RetainResultKeyModel.OPTION_ENABLED_ALL)) {
				boolean selected = ((Boolean) pce.getNewValue()).booleanValue();

				// Unlike the attribute options, the enabled flag changes the whole menu: the
				// Enabled check and the usability of every attribute item.
				setMenuEnabled(selected);
			}
		}

	}

}
