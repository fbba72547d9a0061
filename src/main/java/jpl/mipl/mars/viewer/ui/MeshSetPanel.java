package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ProductContext;
import jpl.mipl.mars.viewer.mesh.MeshManager;
import jpl.mipl.mars.viewer.mesh.RdrMeshNode;
import jpl.mipl.mars.viewer.mesh.RdrMeshSet;
import jpl.mipl.mars.viewer.mesh.antilles.task.NodeMeshPanel;
import jpl.mipl.mars.viewer.mesh.antilles.task.ReusableTaskPanel;
import jpl.mipl.mars.viewer.mesh.antilles.task.TaskManager;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemFactory;
import jpl.mipl.mars.viewer.util.RdrProductSet;

/**
 * Generic panel to display one or more RDR mesh(s) with "mesher" processing.
 * Displays appropriate contents depending on capabilities of host system.
 * 
 * Main requires "mesher" service runtime. Adds in render system if running and
 * linkable.
 */
public class MeshSetPanel extends JPanel implements ProductSetPanel {

	private static final long serialVersionUID = -6529504432065053551L;

	// Collection components
	protected JTabbedPane _tabbedPane;
	protected SingleSelectionModel _tabbedModel;
	protected TabbedPaneChangeListener _tabbedPaneListener;

	// Model components
	protected RdrMeshSet _rdrMeshes;

	// Programmable control
	protected RightClickMouseListener _rightMouseListener;
	protected RdrMeshNode _activeNode;
	protected int _activeNodeIndex;
	protected JPanel _activeDisplay;

	protected String _emptyMessage = "No product selected.";
	protected String _noMeshSupportMessage = "Mesh product display not supported.";
	protected String _noMeshRenderMessage = "Cannot display mesh products.";
	protected String _noFinderMessage = "No file finder is set. Goto Menu -> New File Finder.";

	protected JPanel _emptyPanel;
	protected JPanel _noMeshPanel;
	protected JPanel _loadingPanel;
	protected JPanel _noFinderPanel;

	protected int _tabPlacement = JTabbedPane.TOP;
	protected int _tabLayout = JTabbedPane.WRAP_TAB_LAYOUT;

	protected int _width = 300;
	protected int _height = 300;

	protected int _newSelectedIndex;
	protected int _lastSelectedIndex;

	protected boolean _initialized = false;
	protected boolean _active = false;

	protected PropertyManager _appModel;
	SwingOnce _runOnce;

	// Run modes
	protected boolean isAntillesServiceRunning;
	protected boolean isRenderSystemRunning;

	protected RenderSystem renderSystem;

	// JComponent integration
	protected JPanel renderSystemContainer;

	// Mesher system
	protected MeshManager meshManager;

	// Error handling
	protected JPanel errorPanel;

	// Panel management
	List<NodeMeshPanel> _displayComponents;

	/**
	 * Creates panel with tabs on top and wrapped tab layout.
	 */
	public MeshSetPanel(PropertyManager model) {
		this(model, JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
	}

	/**
	 * 
	 * @param model
	 * @param tabPlacementPolicy
	 *                JTabbedPane.TOP
	 * @param tabLayoutPolicy
	 *                JTabbedPane.WRAP_TAB_LAYOUT
	 */
	public MeshSetPanel(PropertyManager model, int tabPlacementPolicy, int tabLayoutPolicy) {
		_appModel = model;
		_tabPlacement = tabPlacementPolicy;
		_tabLayout = tabLayoutPolicy;

		_rdrMeshes = null;
		_activeNodeIndex = -1;

		// These overridable methods run from the constructor, before any subclass field
		// initializers have executed.
		checkCapabilities();
		checkOverrides();
		buildPanel();
	}

	/**
	 * Checks availability of various capabilities.
	 */
	protected void checkCapabilities() {
		checkMesherSystem();

		// The render system is only probed when the mesher is enabled, so isRenderSystemRunning
		// implies isAntillesServiceRunning.
		if(isAntillesServiceRunning) {
			
			checkRenderSystem();
		}
	}

	/**
	 * Checks whether the mesh manager is enabled; sets an error panel if not.
	 */
	protected void checkMesherSystem() {
		meshManager = MeshManager.getInstance();
		if( meshManager.isEnabled() ) {

			isAntillesServiceRunning = true;
		} else {

			errorPanel = GuiUtils.createMessagePanel(_noMeshSupportMessage);
		}
	}

	/**
	 * Checks whether a render system is available; sets an error panel if not.
	 */
	protected void checkRenderSystem() {

		if(isAntillesServiceRunning) {
			RenderSystem rendSys = RenderSystemFactory.getRenderSystem();
			if(rendSys != null && rendSys.isEnabled()) {

				isRenderSystemRunning = true;
				renderSystem = rendSys;
			} else {

				errorPanel = GuiUtils.createMessagePanel(_noMeshRenderMessage);
			}
		}
	}

	/**
	 * This hook runs after the capability checks and before buildPanel. Message fields changed
	 * here affect the empty and finder panels, but not the mesher or render error panels, which
	 * already exist.
	 */
	protected void checkOverrides() {

	}

	/**
	 * Sets up panel's layout, listeners, and subcomponents.
	 */
	protected void buildPanel() {

		setLayout(new BorderLayout());

		//
		// Product tabs
		//
		_tabbedPane = new JTabbedPane(_tabPlacement, _tabLayout);
		_tabbedModel = _tabbedPane.getModel();

		add(_tabbedPane, BorderLayout.NORTH);

		// Testing declaration
		boolean testing = false;

		//
		// Content panel
		//

		if(isRenderSystemRunning) {

			renderSystemContainer = new JPanel();
			renderSystemContainer.setLayout(new BorderLayout());

			// Insert place-holder until activated
			JPanel rendPanel = GuiUtils.createMessagePanel("[Render Panel Placeholder]");
			rendPanel.setLayout(new BorderLayout());

			renderSystemContainer.add(rendPanel, BorderLayout.CENTER);

			add(renderSystemContainer, BorderLayout.CENTER);
		}

		// BorderLayout holds one component per region, so the error panel replaces the render
		// container in CENTER. When the mesher is disabled the method returns here, and the empty
		// tab, the tab listener, _emptyPanel and the mouse listener are never created.
		if(errorPanel != null) {
			add(errorPanel, BorderLayout.CENTER);
			if(!isAntillesServiceRunning) {
				return;
			}
		}

		//
		// Tab content information panel
		//
		_emptyPanel = GuiUtils.createMessagePanel(_emptyMessage);
		_noFinderPanel = GuiUtils.createMessagePanel(_noFinderMessage);

		// Show file finder hint if no finder is set
		boolean finderIsSet = _appModel.getProperty("file_finder") != null;

		// The finder hint is chosen once, at build time. Later rebuilds of an empty set always
		// show _emptyPanel.
		if(finderIsSet) {
			_tabbedPane.addTab("Empty", _emptyPanel);
		} else {
			_tabbedPane.addTab("Empty", _noFinderPanel);
		}

		// Tab change listener
		_tabbedPaneListener = new TabbedPaneChangeListener();
		_tabbedPane.addChangeListener(_tabbedPaneListener);

		// Mouse listener
		_rightMouseListener = new RightClickMouseListener(_appModel);

	}

	/**
	 * Sets new mesh set and updates display.
	 * 
	 * @param newSet
	 */
	public void setMeshSet(RdrMeshSet newSet) {

		if(newSet == _rdrMeshes) {
			return;
		}

		updateRdrs(newSet);
	}

	/**
	 * 
	 * @param newSet
	 *                expecting subclass RdrMeshSet object
	 */
	public void setProductSet(RdrProductSet newSet) {

		// This is an identity check, so passing the same instance again does not rebuild tabs,
		// even if its contents have changed.
		if(newSet == _rdrMeshes) {
			return;
		}

		// Only null or sets with visualization type 2 are accepted. Any other set is ignored
		// without notice, and the previous set stays displayed.
		if(newSet == null || newSet.getVisualizationType() == 2) {

			RdrMeshSet newImgSet = (RdrMeshSet) newSet;

			updateRdrs(newImgSet);
		}
	}

	/**
	 * Returns current mesh set being displayed, or null.
	 */
	public RdrProductSet getProductSet() {

		return (RdrProductSet) _rdrMeshes;
	}

	/**
	 * Sets currently displayed tab.
	 */
	public void setSelectedIndex(int index) {

		// Any index outside 0..size-1 becomes -1, which clears the selection. With no set loaded,
		// every index maps to -1.
		if((index != -1) && ((index < 0) || (index >= getProductSize()))) {
			index = -1;
		}

		_tabbedModel.setSelectedIndex(index);
	}

	/**
	 * Returns currently selected product node index, or -1.
	 */
	public int getSelectedIndex() {

		return _activeNodeIndex;
	}

	/**
	 * Returns current mesh set displayed in panel.
	 * 
	 * @return RdrMeshSet
	 */
	public RdrMeshSet getMeshSet() {

		return _rdrMeshes;
	}

	/**
	 * 
	 * @param newSet
	 * @return boolean
	 */
	protected boolean updateRdrs(RdrMeshSet newSet) {

		boolean success = true;
		// _activeNodeIndex must be saved before the selection is cleared. Clearing fires the tab
		// listener, which resets the active index to -1 and, while active, publishes a null
		// active_mesh_node.
		RdrMeshSet oldSet = _rdrMeshes;

		// Keep last selected index
		_lastSelectedIndex = _activeNodeIndex;

		// Immediately clear selection
		_tabbedPane.setSelectedIndex(-1);

		//
		// New selection index
		//

		_newSelectedIndex = getNewSelectedIndex(_rdrMeshes, newSet, _lastSelectedIndex);

		//
		// Set new product set
		//

		_rdrMeshes = newSet;

		//
		// Mesh display instances
		//

		try {
			// prepareDisplays must run before prepareTabbedPane, because each tab takes its
			// component from _displayComponents by node index.
			synchronized (this) {

				prepareDisplays();

				prepareTabbedPane();
			}

		} catch (Exception ex) {

			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to display RDR images.\n" + "Received following error message: \n" + ex.getMessage() + "\n"
					+ "See stack trace for more information.\n", "Error Message", JOptionPane.ERROR_MESSAGE);
			success = false;
		}

		if(success) {
			_initialized = true;
		}

		return success;
	}

	/**
	 * Returns new node index to select.
	 * 
	 * @return int
	 */
	protected int getNewSelectedIndex(RdrMeshSet oldSet, RdrMeshSet newSet, int lastSelectedIndex) {

		// The old set and the last index are ignored. A non-empty set always selects node 0, and a
		// null or empty set selects -1.
		int newNodeIndex = -1;

		if(newSet != null) {
			// Select first entry by default
			newNodeIndex = newSet.getSize() == 0 ? -1 : 0;
		}

		return newNodeIndex;
	}

	/**
	 * Creates a display panel per mesh node and discards the previous ones.
	 */
	protected void prepareDisplays() throws Exception {

		// Swap data structures
		List<NodeMeshPanel> newList = new ArrayList<NodeMeshPanel>();
		// The new list is fully built before the swap, so old panels are only nullified once their
		// replacements exist.
		List<NodeMeshPanel> oldList = _displayComponents;

		int numNodes = _rdrMeshes == null ? 0 : _rdrMeshes.getSize();

		for(int i = 0; i < numNodes; i++) {

			RdrMeshNode curNode = (RdrMeshNode) _rdrMeshes.getNode(i);

			NodeMeshPanel entry = createEntry(curNode, i);

			newList.add(entry);
		}

		// Swap in new entries
		_displayComponents = newList;

		// Clear old entries
		if(oldList != null) {

			Iterator<NodeMeshPanel> it = oldList.iterator();
			while(it.hasNext()) {
				NodeMeshPanel curEntry = (NodeMeshPanel) it.next();
				curEntry.nullify();
			}
			oldList.clear();
		}
	}

	/**
	 * 
	 * @param node
	 * @param index
	 * @return NodeMeshPanel
	 */
	protected NodeMeshPanel createEntry(RdrMeshNode node, int index) {

		ReusableTaskPanel taskPanel = null;
		NodeMeshPanel meshPanel;
		TaskManager taskMan = meshManager.getTaskManager();

		// Get task-id
		MeshReference meshRef = node.getReference();
		// The task id is the reference's string form. Each node gets its own ReusableTaskPanel,
		// but all of them share the manager's single TaskManager.
		String taskId = meshRef.toString(); // default
		String location = meshRef.getLocation();

		taskPanel = new ReusableTaskPanel(taskMan);
		taskPanel.setTaskId(taskId);

		// Create panel
		meshPanel = new NodeMeshPanel(location, taskPanel);

		return meshPanel;
	}

	/**
	 * Initialize tabs.
	 */
	protected void prepareTabbedPane() {

		// Display

		String curTitle = null;
		Component curComp = null;
		String curToolTip = null;
		Icon curIcon = null;
		Color curColor = null;

		int numTabsNeeded;

		numTabsNeeded = _rdrMeshes == null ? 0 : _rdrMeshes.getSize();
		// removeAll can fire selection change events into TabbedPaneChangeListener, which updates
		// the active node from the emptied pane.
		_tabbedPane.removeAll();

		if(numTabsNeeded == 0) {
			// Add single empty tab
			setActiveNodeIndex(-1, false);
			_tabbedPane.addTab("Empty", _emptyPanel);

		} else {
			for(int i = 0; i < numTabsNeeded; i++) {

				RdrMeshNode node = (RdrMeshNode) _rdrMeshes.getNode(i);
				try {
					curTitle = getTitle(node, i);

				} catch (Exception ex) {
					curTitle = null;
				}

				// Skip null
				if(curTitle != null) {

					curComp = GuiUtils.createMessagePanel(node.getPath());

					// Panel to use
					NodeMeshPanel meshPanel = (NodeMeshPanel) _displayComponents.get(i);
					curComp = meshPanel.getPanel();

					_tabbedPane.addTab(curTitle, curIcon, curComp, curToolTip);
				}

			}
			// Selecting a tab fires stateChanged, which activates the node through
			// setActiveNodeIndex.
			_tabbedPane.setSelectedIndex(_newSelectedIndex);
		}
	}

	/**
	 * Creates default title for given node.
	 * 
	 * @param node
	 * @param index
	 * @return
	 */
	protected String getTitle(RdrMeshNode node, int index) {

		return "Mesh " + (index + 1);
	}

	/**
	 * Override method. Returns null no text.
	 * 
	 * @return String
	 */
	protected String getToolTipTextFor(String productPath, String productType) {

		return null;
	}

	/**
	 * Finds matching product type for the product part of the RDR generation ID
	 * and returns matching color. Returns null if no match found or something
	 * is wrong.
	 * 
	 * @param productType
	 * @return Color
	 */
	protected Color getColorForProduct(String productType) {

		Color color = null;

		// Null means "no color". That is the result when stage coding is off, when the
		// configuration, namespace or context is missing, or when the stage type is not 0, 1 or 2.
		if(!_appModel.getBooleanProperty("stage_coding_enabled")) {
			return color;
		}

		// Get image config to retrieve product mapping info
		ImageConfiguration imageInfo = (ImageConfiguration) _appModel.getProperty("image_configuration");
		if(imageInfo == null) {
			return color;
		}

		// Get namespace
		String namespace = null;
		if(_appModel.getProperty("file_finder") != null) {

			MarsImageFileFinder ff = null;
			ff = (MarsImageFileFinder) _appModel.getProperty("file_finder");
			namespace = ff.getProductNamespace();
		}

		if(namespace == null) {
			return color;
		}

		// Get context's product info
		ProductContext pc = imageInfo.getProductContext(namespace);

		if(pc == null) {
			return color;
		}

		// Get product info and return registered color
		int stageType = pc.getStageType(productType);

		if(stageType == 0) {
			color = new Color(193, 255, 193); //light green
		} else if(stageType == 1) {
			color = new Color(255, 250, 205); //light yellow
		} else if(stageType == 2) {
			color = new Color(255, 228, 225); //light red
		}

		return color;
	}

	/**
	 * Does nothing for mesh sets.
	 */
	public void refresh() {

	}

	/**
	 * Returns size of the displayed product set. Returns 0 if no set specified.
	 */
	public int getProductSize() {

		return _rdrMeshes == null ? 0 : ((_rdrMeshes).getSize());
	}

	/**
	 * Changes active mesh node.
	 */
	protected void setActiveNodeIndex(int index, boolean contEvenIfSame) {

		// Pass contEvenIfSame=true to republish the current node after activation. Otherwise an
		// unchanged index is a no-op.
		if(!contEvenIfSame && index == _activeNodeIndex) {
			return;
		}

		int size = getProductSize();

		if(index >= 0 && index < size) {

			_activeNodeIndex = index;
		} else {

			_activeNodeIndex = -1;
		}

		// While inactive, only the index is recorded. Publishing active_mesh_node and requesting
		// activation are deferred until activate() forces them.
		if(_active) {

			if(_activeNodeIndex == -1) {

				_activeNode = null;
				_activeDisplay = null;
				_appModel.setProperty("active_mesh_node", _activeNode);

			} else {

				_activeNode = (RdrMeshNode) _rdrMeshes.getNode(index);
				_appModel.setProperty("active_mesh_node", _activeNode);

				_activeNode.requestActivation();

			}
		}
	}

	/**
	 * Marks panel active and attaches the render system view.
	 */
	public void activate() {

		_active = true;

		//
		// Place render system UI into host container
		//

		if(renderSystemContainer != null) {

			// The container is only non-null when the render system is running, so renderSystem is
			// set here.
			renderSystem.setViewPanelParent(renderSystemContainer);
		}

		// Force activation of newly selected panel
		setActiveNodeIndex(_activeNodeIndex, true);

	}

	/**
	 * Marks panel inactive and detaches the render system view.
	 */
	public void deactivate() {

		_active = false;

		if(isRenderSystemRunning) {
			// Only the view is detached. The active_mesh_node property keeps its last value.
			renderSystem.setViewPanelParent(null);
		}
	}

	/**
	 * Sets up model activation.
	 * 
	 * @param index
	 */
	protected void setActiveNodeDumb(int index) {

		// The index is not range-checked here, and _activeNodeIndex is left unchanged.
		RdrMeshNode node = (RdrMeshNode) _rdrMeshes.getNode(index);
		if(node == null)
			return;

		_activeNode = node;

		if(_active) {

			_appModel.setProperty("active_mesh_node", _activeNode);
		}
	}

	protected void useNextMouseIcon() {

		int curId = _appModel.getIntProperty("overlay_mouse_cursor_id");
		// The id grows without bound. Any wrapping to a valid icon is left to the property's
		// listeners.
		curId++;

		_appModel.setProperty("overlay_mouse_cursor_id", curId);
	}

	/**
	 * Mouse id change message received by models.
	 * 
	 * @param id
	 */
	protected void setMouseIconId(int id) {

	}

	/**
	 * Updates active node when the selected tab changes.
	 */
	class TabbedPaneChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {

			int index = -1;

			// With no tab selected the index stays -1, which deactivates the current node.
			if(_tabbedModel.isSelected()) {
				index = _tabbedModel.getSelectedIndex();
			}

			setActiveNodeIndex(index, false);
		}
	}

	/**
	 * Popup menu shown on right click, kept in sync with model properties.
	 */
	class RightClickMouseListener extends MouseAdapter implements PropertyChangeListener {

		PropertyManager propsModel;
		JPopupMenu menu = null;

		JMenu geometryFilterMenu;
		JMenu stageFilterMenu;
		JMenuItem viewControlWindowItem;
		JMenuItem viewDnWindowItem;
		JMenuItem viewOverlaysItem;
		JMenuItem showRotationDialogItem;
		JMenuItem useNextMouseIconItem;
		JCheckBoxMenuItem enableMouseAdjustmentItem;

		JMenuItem copyFilepathItem;
		JMenuItem fitToScreenItem;

		String enableOverlayText = "Enable Overlay";
		String disableOverlayText = "Disable Overlay";

		public RightClickMouseListener(PropertyManager model) {

			propsModel = model;

			menu = new JPopupMenu();

			viewControlWindowItem = new JMenuItem("View Control Window");
			viewControlWindowItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					propsModel.setProperty("view_control_window", Boolean.TRUE, 2);
				}
			});

			viewDnWindowItem = new JMenuItem("View DN Window");
			viewDnWindowItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					propsModel.setProperty("view_dn_window", Boolean.TRUE, 2);
				}
			});

			// The label encodes the next action. propertyChange keeps it in sync, so the click
			// handler can derive the new state from the text.
			String text = propsModel.getBooleanProperty("view_overlays") ? disableOverlayText : enableOverlayText;
			viewOverlaysItem = new JMenuItem(text);
			viewOverlaysItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					// Toggles state
					String text = viewOverlaysItem.getText();
					boolean enable = text.equals(enableOverlayText);

					propsModel.setProperty("view_overlays", enable);
				}
			});

			showRotationDialogItem = new JMenuItem("Rotate Image");
			showRotationDialogItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					// Resetting to null first makes every click a real value change, so the window
					// request is sent again even when the property was already true.
					propsModel.setProperty("view_rotation_window", null);
					propsModel.setProperty("view_rotation_window", true);

				}
			});

			useNextMouseIconItem = new JMenuItem("Next Mouse Icon");
			useNextMouseIconItem.setToolTipText("Advance to next mouse icon");
			useNextMouseIconItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					useNextMouseIcon();
				}
			});

			enableMouseAdjustmentItem = new JCheckBoxMenuItem("Enable Cursor Arrow Adjustment");
			enableMouseAdjustmentItem.setSelected(propsModel.getBooleanProperty("image_mouse_coordinates_adjustment"));
			enableMouseAdjustmentItem.setToolTipText("When enabled, use (ALT + arrow-key) to manually adjust cursor location");

			enableMouseAdjustmentItem.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent ie) {

					boolean enabled = ie.getStateChange() == ItemEvent.SELECTED;

					propsModel.setProperty("image_mouse_coordinates_adjustment", enabled);
				}
			});

			GeometrySelectModel geoModel = null;
			geoModel = (GeometrySelectModel) model.getProperty("geometry_select_model");
			geometryFilterMenu = new GeometrySelectMenu(geoModel);

			{
				StageSelectModel stageModel = null;
				stageModel = (StageSelectModel) model.getProperty("stage_select_model");
				stageFilterMenu = new StageSelectMenu(stageModel);
			}

			copyFilepathItem = new CopyImagePathMenuItem(model);
			fitToScreenItem = new FitToScreenMenu(model);

			JMenuItem titleItem = new JMenuItem("< Menu >");
			titleItem.setEnabled(false);

			menu.add(copyFilepathItem);
			menu.addSeparator();

			menu.add(useNextMouseIconItem);
			menu.add(enableMouseAdjustmentItem);
			menu.addSeparator();

			menu.add(fitToScreenItem);
			menu.addSeparator();

			menu.add(viewControlWindowItem);
			menu.add(viewDnWindowItem);
			menu.addSeparator();

			menu.add(viewOverlaysItem);
			menu.add(showRotationDialogItem);
			menu.addSeparator();

			menu.add(geometryFilterMenu);

			{
				menu.add(stageFilterMenu);
			}

			// Register for property change events.
			propsModel.addPropertyChangeListener(this);
		}

		/**
		 * Popup triggers arrive on press on some platforms and on release on others, so both are
		 * checked.
		 */
		public void mousePressed(MouseEvent me) {

			maybeShowPopup(me);
		}

		public void mouseReleased(MouseEvent me) {

			maybeShowPopup(me);
		}

		protected void maybeShowPopup(MouseEvent me) {

			if(me.isPopupTrigger()) {

				int offset = 0;
				Component source = (Component) me.getSource();

				// Use heavyweight popup
				menu.setLightWeightPopupEnabled(false);

				menu.show(source, me.getX() - offset, me.getY() - offset);
			}
		}

		public void propertyChange(PropertyChangeEvent pce) {

			String propName = pce.getPropertyName();

			if(propName.equals("view_overlays")) {

				// The new value must be a non-null Boolean, otherwise the cast or the unboxing
				// throws.
				boolean enable = ((Boolean) pce.getNewValue()).booleanValue();
				String text = enable ? disableOverlayText : enableOverlayText;
				viewOverlaysItem.setText(text);
			}

			if(propName.equals("image_mouse_coordinates_adjustment")) {
				boolean enable = ((Boolean) pce.getNewValue()).booleanValue();
				enableMouseAdjustmentItem.setSelected(enable);
			}
		}
	}

	/**
	 * Structure holding a JPanel with a title, description and color.
	 */
	class JPanelEntry {

		JPanel jPanel;
		String title;
		String desc;
		Color color;

		JPanelEntry(JPanel jPanel) {
			this.jPanel = jPanel;
			title = "";
			desc = "";
			color = null;
		}

		public JPanel getPanel() {
			return jPanel;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}

		public void setColor(Color c) {
			this.color = c;
		}

		public Color getColor() {
			return color;
		}

		public void nullify() {

		}
	}

	class NextMousePropListener implements PropertyChangeListener {

		/**
		 * React to change in mouse icon.
		 * 
		 * @param pce
		 */
		public void propertyChange(PropertyChangeEvent pce) {

			String propName = pce.getPropertyName();

			if(propName.equals("overlay_mouse_cursor_id")) {

				// The new value must be a non-null Integer.
				int id = ((Integer) pce.getNewValue()).intValue();
				setMouseIconId(id);
			}
		}
	}
}
