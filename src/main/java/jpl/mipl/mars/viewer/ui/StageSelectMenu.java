/*
 * Presents the stage filter of a StageSelectModel as a Swing menu of four mutually exclusive radio
 * items, followed by a submenu built from the same model. Construction builds the items and reads
 * their selected and enabled states from the model. It then registers two listeners: one turns a
 * clicked item into a model.setMode call, and the other mirrors model property events back onto
 * the items. The model holds the only mode state, so the items show whatever the model last
 * reported.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

public class StageSelectMenu extends JMenu {
	
	public static final int LAYOUT_CONTROL_PANEL = 0;
	public static final int LAYOUT_MENU = 1;
	
	private static final long serialVersionUID = -1869538717359975203L;
	protected String _allText = "All";
	protected String _primaryText =   "Primary";
	protected String _secondaryText =   "Secondary";
	protected String _specialText =   "Special";
	/**
	 * MyActListener matches these items by identity, so each field must keep the instance that had
	 * the listener registered on it.
	 */
	JRadioButtonMenuItem _allBox, _primaryBox, _secondaryBox, _specialBox;
	JMenu _defaultStageMenu; 
		
	StageSelectModel model ;
	
	ActionListener actListener;
	PropertyChangeListener propListener;

	/**
	 * @param model
	 */
	public StageSelectMenu(StageSelectModel model) {
		super("Stage Filter");
	
		this.model = model;
		init();

	}
	
	
	/**
	 * The items must exist before the listeners are attached, because both attach steps and both
	 * listeners refer to them; the listener objects are created before the attach calls that
	 * register them.
	 */
	protected void init() {
		buildUI();
		
		propListener = new MyPropListener();
		actListener = new MyActListener();
		attachActionListener();
		attachPropertyListener();
		
	}
	
	 protected void buildUI() {
		buildButtons();
		buildPanel();
	}
	
	 
	protected void buildButtons() {
		_allBox = new JRadioButtonMenuItem(_allText);
		_primaryBox = new JRadioButtonMenuItem(_primaryText);
		_secondaryBox = new JRadioButtonMenuItem(_secondaryText);
		_specialBox = new JRadioButtonMenuItem(_specialText);
		
		_allBox.setToolTipText("No stage filtering");
		_primaryBox.setToolTipText("Primary stage only");
		_secondaryBox.setToolTipText("Secondary stage only");
		_specialBox.setToolTipText("Special stage only");
		
		ButtonGroup group = new ButtonGroup();
		group.add(_allBox);
		group.add(_primaryBox);
		group.add(_secondaryBox);
		group.add(_specialBox);
		
		// The ButtonGroup keeps at most one item selected, and seeding from the model makes the
		// first check mark match the current mode; for example, mode 0 checks only Primary.
		_allBox.setSelected(model.isAllSelected());
		_primaryBox.setSelected(model.isPrimarySelected());
		_secondaryBox.setSelected(model.isSecondarySelected());
		_specialBox.setSelected(model.isSpecialSelected());


		// The submenu gets the same model, so the default stage it edits is the one the model
		// consults when availability is refreshed.
		_defaultStageMenu = new StageSelectByDefaultMenu(model);
		_defaultStageMenu.setToolTipText("Designate default stage selection (when available)");
		
		// Enabled states are applied in full only here; after that they change one flag at a time
		// through MyPropListener.
		refreshEnabled();
	}
	 
	
	protected void buildPanel() {
		performPanelLayout();
	}
	
	/**
	 * Adds the four items, then a separator, then the default-stage submenu, in that order from
	 * top to bottom.
	 */
	protected void performPanelLayout()
	{
		add(_allBox);
		add(_primaryBox);
		add(_secondaryBox);
		add(_specialBox);
		
		setToolTipText("Stage select panel");
		
		add(new JSeparator());
		
		add(_defaultStageMenu);
	}

	protected void refreshEnabled()
	{
		_allBox.setEnabled( model.isAllEnabled() );
		_primaryBox.setEnabled( model.isPrimaryEnabled() );
		_secondaryBox.setEnabled( model.isSecondaryEnabled() );
		_specialBox.setEnabled( model.isSpecialEnabled() );
	}
	
	protected void refreshSelected()
	{
		// The action listener is removed while the items are synced from the model, so these
		// programmatic selections are not routed back into model.setMode; it is re-added once all
		// four are set.
		detachActionListener();
		_allBox.setSelected( model.isAllSelected() );
		_primaryBox.setSelected( model.isPrimarySelected() );
		_secondaryBox.setSelected( model.isSecondarySelected() );
		_specialBox.setSelected( model.isSpecialSelected() );
		attachActionListener();
	}
	
	protected void attachActionListener()
	{
			_allBox.addActionListener(actListener);	
			_primaryBox.addActionListener(actListener);	
			_secondaryBox.addActionListener(actListener);	
			_specialBox.addActionListener(actListener);	
	}
	
	protected void detachActionListener()
	{
			_allBox.removeActionListener(actListener);	
			_primaryBox.removeActionListener(actListener);	
			_secondaryBox.removeActionListener(actListener);	
			_specialBox.removeActionListener(actListener);	
	}
	
	protected void attachPropertyListener()
	{
		model.addPropertyChangeListener(propListener);
	}

	protected void detachPropertyListener()
	{
		model.removePropertyChangeListener(propListener);
	}

	
	class MyActListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent ae) {
			// Each item maps to one model mode, and an event from any other source changes
			// nothing.
			Object source = ae.getSource();
			// modes: -1 = all, 0 = primary, 1 = secondary, 2 = special
			if (source == _allBox) {
				model.setMode(-1);
			}
			else if (source == _primaryBox) {
				model.setMode(0);
			}
			else if (source == _secondaryBox) {
				model.setMode(1);
			}
			else if (source == _specialBox) {
				model.setMode(2);
			}
		}
	}
	class MyPropListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			// Enable events carry a Boolean new value that is applied directly to one item; the
			// selected-stage event instead re-reads all four selections from the model through
			// refreshSelected and ignores the event's values.
			if (propName.equals(StageSelectModel.OPTION_ENABLED_ALL))
			{
				boolean enabled = (Boolean)pce.getNewValue();
				_allBox.setEnabled(enabled);
			}
			else if (propName.equals(StageSelectModel.OPTION_ENABLED_PRIMARY))
			{
				boolean enabled = (Boolean)pce.getNewValue();
				_primaryBox.setEnabled(enabled);
			}
			else if (propName.equals(StageSelectModel.OPTION_ENABLED_SECONDARY))
			{
				boolean enabled = (Boolean)pce.getNewValue();
				_secondaryBox.setEnabled(enabled);
			}
			else if (propName.equals(StageSelectModel.OPTION_ENABLED_SPECIAL))
			{
				boolean enabled = (Boolean)pce.getNewValue();
				_specialBox.setEnabled(enabled);
			}
			else if (propName.equals(StageSelectModel.OPTION_SELECTED_STAGE))
			{
				refreshSelected();
			}
						
		}
	}
}
