/*
 * Shows the same stage filter as a panel of four radio buttons, wired to a StageSelectModel the
 * same way as the menu variant. Construction creates the buttons, seeds their selected and enabled
 * states from the model, and lays them out according to the layout id. It then registers a
 * listener that forwards clicks to model.setMode and another that applies model property events to
 * the buttons. The model holds the mode, and the panel only mirrors it.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class StageSelectRadioPanel extends JPanel {
	
	private static final long serialVersionUID = 4350054800080066690L;
	public static final int LAYOUT_CONTROL_PANEL = 0;
	public static final int LAYOUT_MENU = 1;
	
	protected String _allText = "All";
	protected String _primaryText =   "Primary";
	protected String _secondaryText =   "Secondary";
	protected String _specialText =   "Special";
	/**
	 * MyActListener matches the buttons by identity, so these fields must hold the instances the
	 * listener was added to.
	 */
	protected JRadioButton _allBox, _primaryBox, _secondaryBox, _specialBox;
		
	StageSelectModel model ;
	
	ActionListener actListener;
	PropertyChangeListener propListener;
	
	/**
	 * Read once by buildPanel during construction; changing it later does not lay the panel out
	 * again.
	 */
	protected int layoutId = LAYOUT_CONTROL_PANEL;
	
	public StageSelectRadioPanel(StageSelectModel model)
	{
		// Defaults to the horizontal control-panel layout.
		this(model, LAYOUT_CONTROL_PANEL);
	}

	/**
	 * @param model
	 * @param layoutId
	 */
	public StageSelectRadioPanel(StageSelectModel model, int layoutId) {
		super();
	
		this.model = model;
		this.layoutId = layoutId;
		init();

	}
	
	
	/**
	 * The buttons must be built before both listeners are attached, since the attach steps and the
	 * listeners refer to them; each listener object is created before the call that registers it.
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
		_allBox = new JRadioButton(_allText);
		_primaryBox = new JRadioButton(_primaryText);
		_secondaryBox = new JRadioButton(_secondaryText);
		_specialBox = new JRadioButton(_specialText);
		
		_allBox.setToolTipText("No stage filtering");
		_primaryBox.setToolTipText("Primary stage only");
		_secondaryBox.setToolTipText("Secondary stage only");
		_specialBox.setToolTipText("Special stage only");
		
		ButtonGroup group = new ButtonGroup();
		group.add(_allBox);
		group.add(_primaryBox);
		group.add(_secondaryBox);
		group.add(_specialBox);
		
		// Seeding happens after grouping, and the group keeps at most one button selected, so only
		// the button matching the model's mode ends up checked.
		_allBox.setSelected(model.isAllSelected());
		_primaryBox.setSelected(model.isPrimarySelected());
		_secondaryBox.setSelected(model.isSecondarySelected());
		_specialBox.setSelected(model.isSpecialSelected());
		
		refreshEnabled();
	}
	 
	
	protected void buildPanel() {
		// With LAYOUT_MENU the buttons are built and wired, but performMenuLayout adds nothing, so
		// they appear only if a subclass overrides it.
		if (layoutId == LAYOUT_MENU)
		{
			performMenuLayout();
		}
		else
		{
			performPanelLayout();
		}
	}
	
	// no implementation here
	protected void performMenuLayout()
	{

	}
	protected void performPanelLayout()
	{
		
		// Lays out one row: a label column, a column with All above Primary, and a column with
		// Secondary above Special, separated by struts 2, 9, 7 and 2 pixels wide.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		JPanel col0 = new JPanel();
		JPanel col1 = new JPanel();
		JPanel col2 = new JPanel();

		col0.setLayout(new BoxLayout(col0, BoxLayout.Y_AXIS));
		col1.setLayout(new BoxLayout(col1, BoxLayout.Y_AXIS));
		col2.setLayout(new BoxLayout(col2, BoxLayout.Y_AXIS));
		
		JLabel mainLabel = new JLabel("Stage:");
		
		col0.add(mainLabel);
		col1.add(_allBox);
		col1.add(_primaryBox);
		col2.add(_secondaryBox);
		col2.add(_specialBox);
		
		add(Box.createHorizontalStrut(2));
		add(col0);
		add(Box.createHorizontalStrut(9));
		add(col1);
		add(Box.createHorizontalStrut(7));
		add(col2);
		add(Box.createHorizontalStrut(2));
		
		setToolTipText("Stage select panel");
	}

	/**
	 * Applies all four enable flags at construction; after that, enable changes arrive one flag at
	 * a time through MyPropListener.
	 */
	protected void refreshEnabled()
	{
		_allBox.setEnabled( model.isAllEnabled() );
		_primaryBox.setEnabled( model.isPrimaryEnabled() );
		_secondaryBox.setEnabled( model.isSecondaryEnabled() );
		_specialBox.setEnabled( model.isSpecialEnabled() );
	}
	
	protected void refreshSelected()
	{
		// The action listener is removed while the buttons are synced from the model, so these
		// programmatic selections are not routed back into model.setMode; it is re-added after all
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
			// Any source other than the four buttons is ignored.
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
			// Enable events set one button from the event's Boolean new value; the selected-stage
			// event re-reads all four selections from the model and does not use the event's
			// values.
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
