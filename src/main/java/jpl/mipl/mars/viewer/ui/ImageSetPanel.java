package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ProductContext;
import jpl.mipl.mars.viewer.util.DisplayNames;
import jpl.mipl.mars.viewer.util.ImageContentObserver;
import jpl.mipl.mars.viewer.util.ProductToolTipGenerator;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.RdrImageSet;
import jpl.mipl.mars.viewer.util.RdrProductSet;

/**ImageSetPanel displays a set of rdr images.  Each image in an RdrImageSet
 * maps to a tab, and the tab index of an image in an RdrImageSet is the 
 * same as its index in the set.
 */

public class ImageSetPanel extends JPanel
	implements ImageContentObserver, ProductSetPanel
{
	//-----------------------------------------------------
	//- DATA MEMBERS: 
	//-----------------------------------------------------
	
	protected final String DEFAULT_EMPTY_MESSAGE = 
		"No product selected.";
	protected final String DEFAULT_NO_FF_MESSAGE = 
		"No file finder is set. Goto Menu -> New File Finder.";
	
	/**
	 * Constants are utilized in constructor.
	 */
	 protected static final int DEFAULT_INDEX = 0;
	 protected static final int DEFAULT_TAB_PLACEMENT = JTabbedPane.TOP;
	 protected static final int DEFAULT_TAB_LAYOUT = JTabbedPane.WRAP_TAB_LAYOUT;
	
	protected JTabbedPane _tabbedPane;
	protected SingleSelectionModel _tabbedModel;
	protected RdrImageSet _rdrImages;
	
	/**
	 * One entry per image in the set, in tab order.
	 */
	protected List<JadePanelEntry> _displayComponents;
	protected MouseDnListener _mouseListener;
	protected ActionListener _dnActListener;
	protected ViewPortChangeListener _viewportListener = null;
	protected RightClickMouseListener _rightMouseListener;
	protected NextMousePropListener _nextMousePropListener;
	protected MouseSyncPropListener _mouseSyncListener;
	
	protected RdrImageNode _activeNode;
	protected int _activeNodeIndex;
	protected IJadePanel _activeDisplay;
	
	
	protected String _emptyMessage = DEFAULT_EMPTY_MESSAGE;
	protected String _noImageMessage = "Cannot display product."; 
	protected String _loadingMessage = "Loading image..."; 
	protected String _noFinderMessage = DEFAULT_NO_FF_MESSAGE;
	
	protected JPanel _emptyPanel;
	protected JPanel _noImagePanel;
	protected JPanel _loadingPanel;
	protected JPanel _noFinderPanel;
	
	protected int _tabPlacement = DEFAULT_TAB_PLACEMENT;
	protected int _tabLayout = DEFAULT_TAB_LAYOUT;
	protected int _width = 300;
	protected int _height = 300;
	
	protected int _newSelectedIndex;
	protected int _lastSelectedIndex;
	protected boolean _initialized = false;
	protected boolean _active = false;
	protected PropertyManager _appModel;
	protected JadePanelFactory _jadeFactory;
	protected Point _mouseCoordiantes;
	protected boolean _alwaysShowMouse; 
	
	SwingOnce _runOnce;
	ProductToolTipGenerator _tooltipGenerator;
	ImageSetPanelStateImpl _stateInterface;
	

	//-----------------------------------------------------
	//- CONSTRUCTORS: 
	//-----------------------------------------------------
	/**
	 * Note that the constructor calls overridable methods
	 * (checkOverrides, buildPanel).
	 */
	public ImageSetPanel(PropertyManager model) {
		this(model, 
			DEFAULT_TAB_PLACEMENT,
			DEFAULT_TAB_LAYOUT);
	}
	
	public  ImageSetPanel(PropertyManager model, int tabPlacementPolicy, 
		int tabLayoutPolicy) 
	{
		_appModel = model;
		_tabPlacement = tabPlacementPolicy;
		_tabLayout = tabLayoutPolicy;
		_displayComponents = new Vector<JadePanelEntry>();
		_rdrImages = null;
		_activeNodeIndex = -1; //Nothing is selected.
		_activeNode = null;
		_activeDisplay = null;
		_jadeFactory = new JadePanelFactory();
		// Integer.MIN_VALUE in both coordinates means "no mouse position". getPlantedCursor and
		// triggerCursorZoomEvent treat it that way.
		_mouseCoordiantes = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE); 
		_alwaysShowMouse = false;
		_stateInterface = new ImageSetPanelStateImpl();
		_tooltipGenerator = new ProductToolTipGenerator(_appModel);
		checkOverrides();
		buildPanel();
	}

	protected void checkOverrides() {
		// Only a value that Boolean.parseBoolean reads as true enables deferred coordinate
		// updates. Otherwise _runOnce stays null and updates run at once.
		String propValue = System.getProperty("miv.imageset.async.mouseupdate");
		if (propValue == null) return;
	
		boolean isSet = Boolean.parseBoolean(propValue);
		
		if (isSet) {
			_runOnce = new SwingOnce();
		}	
	}
	
	//-----------------------------------------------------
	//- PRIVATE METHODS: 
	//-----------------------------------------------------
	
	protected void buildPanel() {
		
		this.setLayout(new BorderLayout());
		
		_tabbedPane = new JTabbedPane(_tabPlacement, _tabLayout);
		_tabbedModel = _tabbedPane.getModel();
		add(_tabbedPane, BorderLayout.CENTER);
		
		_emptyPanel = GuiUtils.createMessagePanel(_emptyMessage);
		_noImagePanel = GuiUtils.createMessagePanel( _noImageMessage);
		_loadingPanel = GuiUtils.createMessagePanel( _loadingMessage);
		_noFinderPanel = GuiUtils.createMessagePanel( _noFinderMessage);
		// The initial placeholder tab depends on whether a file finder is set.
		boolean finderIsSet = (_appModel.getProperty("file_finder") != null);
		if (finderIsSet) _tabbedPane.addTab("Empty", _emptyPanel);
		else _tabbedPane.addTab("Empty", _noFinderPanel);

		
		_tabbedPane.addChangeListener(new TabbedPaneChangeListener() );
		_viewportListener = new ViewPortChangeListener();
		_mouseListener = new MouseDnListener();
		_rightMouseListener = new RightClickMouseListener(_appModel);
		_nextMousePropListener = new NextMousePropListener();
		_appModel.addPropertyChangeListener(_nextMousePropListener);
		_mouseSyncListener = new MouseSyncPropListener(_appModel);
	}

//	---------------------------------------
//	--------------PUBLIC METHODS-----------
//	---------------------------------------
	
	/** Sets the image set to display.  Does nothing if the given set
	 * is already the current one.
	 */
	public void setImageSet(RdrImageSet newSet) 
	{
		// Identity check: passing the same instance again does not rebuild.
		if (newSet == _rdrImages) return;
		
		updateRdrs(newSet);
	}
	
	public void setProductSet(RdrProductSet newSet)
	{
		// A null set passes the type check below and clears the panel.
		if (newSet == _rdrImages) return;
		// only image product sets (visualization type 1) are shown here
		if ((newSet != null) && (newSet.getVisualizationType() != 1))
			return;
		
		RdrImageSet newImgSet = (RdrImageSet) newSet;
		updateRdrs(newImgSet);
	}
	
	public RdrProductSet getProductSet()
	{
		return _rdrImages;
	}
	
	/**
	 * Selects the tab at the given index.  An index outside of the
	 * image set clears the selection.
	 */ 
	public void setSelectedIndex(int index)
	{
		// -1 passes through unchanged; any other index outside the set becomes -1.
		if (index != -1) {
			if ((index < 0) || (index >= _rdrImages.getSize())) index = -1;
		}
		_tabbedModel.setSelectedIndex(index);
	}
	
	/**
	 * Returns the index for the selected image/display.  
	 * Returns -1 if there is no selection.
	 */
	public int getSelectedIndex()
	{
		return _activeNodeIndex;
	}
	
	/**
	 * Returns the active image node, or null if there is none.
	 */
	public RdrImageNode getImageNodeHideCauseNooneCallsMe()
	{
		if (_activeNode == null) return null;
		
		return _activeNode;
	}
	
	/**
	 * Returns the active display, or null if there is none.
	 */
	public IJadePanel getImageDisplayHideCauseNooneCallsMe()
	{
		return _activeDisplay;
	}

	/**
	 * Returns the image content at the given index of the active node,
	 * or null if there is no active node.
	 */
	public RdrImageContent getImageContentHideCauseNooneCallsMe(int index)
	{
		if (_activeNode == null) return null;
		
		return _activeNode.getImageContent(index);
	}
	
	//------------------------------------------------------
	//-------------PRIVATE METHODS--------------------------
	//------------------------------------------------------
	
	/** Updates rdr nodes.	
	 */
	protected boolean updateRdrs(RdrImageSet newSet) {
		
		boolean success = true;
		RdrImageSet oldSet = _rdrImages;
		
		// Because we're tracking the new selected tab (image), it must be
		// initialized BEFORE calling prepareTabbedPane().  The last
		// "selected" tab will be whatever was the LAST one that was
		// specified, and it could be outside of our array range.
		_lastSelectedIndex = _activeNodeIndex;
		// Clearing the selection fires TabbedPaneChangeListener, which calls
		// setActiveNodeIndex(-1) and publishes null node and display. That is why the old index is
		// saved on the line above first.
		_tabbedPane.setSelectedIndex(-1);
		
		// _displayComponents is nullified in prepareDisplays.
		enableScrollPaneListeners(false);
		
		// Note that this uses the OLD image set.
		_newSelectedIndex = getNewSelectedIndex(_rdrImages,  newSet, _lastSelectedIndex);
		
		_rdrImages = newSet;
		if (oldSet != null) oldSet.nullifyDifference(_rdrImages);
		
		// When a new set of images is given, nullify old displays and
		// build the new ones.
		try {
			// imageReady is synchronized on this panel too, so a ready callback cannot call
			// setActiveNode while the displays and tabs are half rebuilt.
			synchronized(this) {
				prepareDisplays();
				prepareTabbedPane();
			}	
		}
		catch(Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
				  "Unable to display RDR images.\n"
					+ "Received following error message: \n"
					+ ex.getMessage() +"\n"
					+ "See stack trace for more information.\n",
				  "Error Message",
				  JOptionPane.ERROR_MESSAGE);
			 success = false;
		}
		
		// Listeners go onto the new components only, and this runs even when the rebuild failed.
		enableScrollPaneListeners(true);
		// Unplants the cursor and broadcasts the "no position" coordinates for the new set.
		_mouseListener.reset();
		
		if (success) _initialized = true;
		
		return success;
	}
	
	protected void enableScrollPaneListeners(boolean enableFlag) {
		
		if (enableFlag) {
			
			// A null set has no components, so nothing is attached.
			int numRdrs = _rdrImages == null ? 0 : _rdrImages.getSize();
			// Connect the listeners for ALL of the display components
			for (int i = 0; i < numRdrs; i++ ) {
				JadePanelEntry entry = _displayComponents.get(i);
				IJadePanel jadePanel = entry.getPanel();
				JScrollPane displayPane = jadePanel.getScroller();
				if (displayPane == null) continue;
				displayPane.getViewport().addChangeListener(_viewportListener);
				displayPane.getViewport().addMouseMotionListener(_mouseListener);
				displayPane.getViewport().addMouseListener(_mouseListener);
				displayPane.getViewport().addMouseListener(_rightMouseListener);
			}
		}
		else {
			int numDisplayComponents = _displayComponents.size();
			for (int i = 0; i < numDisplayComponents; i++) {
				JadePanelEntry entry = _displayComponents.get(i);
				IJadePanel jadePanel = entry.getPanel();
				JScrollPane displayPane = jadePanel.getScroller();
				if (displayPane == null) continue;
				
				displayPane.getViewport().removeChangeListener(_viewportListener);
				displayPane.getViewport().removeMouseMotionListener(_mouseListener);
				displayPane.getViewport().removeMouseListener(_mouseListener);
				displayPane.getViewport().removeMouseListener(_rightMouseListener);
			}
		}
	}
	
	/**
	 * Selection policy. A null or empty new set gives -1, and otherwise the default is 0. If the
	 * old selection's type exists in the new set, the first index of that type with the same
	 * geometry wins, else the first index of that type. For example, if the last type was at
	 * geometry 2 and the new set has that type at 3 (geometry 1) and 5 (geometry 2), the result is
	 * 5. Without a geometry-2 match it is 3.
	 */
	protected int getNewSelectedIndex(RdrImageSet oldSet, RdrImageSet newSet, int lastSelectedIndex) {
		
		// Default value, and default selection policy
		int newNodeIndex = -1;
		if (newSet == null) return  newNodeIndex;
		newNodeIndex = newSet.getSize() == 0 ? -1 : 0;
		
		String lastSelectedType = null;
		int lastSelectedGeo = -1;
		
		if ((oldSet != null) && (lastSelectedIndex != -1)) {
			lastSelectedType =  oldSet.getType(_lastSelectedIndex);
			lastSelectedGeo =  oldSet.getGeometryType(_lastSelectedIndex);	
		}
		if (lastSelectedType != null) {
			int[] typeIndices = newSet.getIndicesForType(lastSelectedType);
			if (typeIndices != null && typeIndices.length > 0 ) {
				// Prefer the same type with the same geometry
				int typeMatch = -1;
				for ( int i = 0; i < typeIndices.length && typeMatch == -1; i++ ) {
					int curIndex = typeIndices[i];
					if ( newSet.getGeometryType(curIndex) == lastSelectedGeo )
						typeMatch = curIndex;
				}
				newNodeIndex = typeMatch == -1 ? typeIndices[0] : typeMatch;
			}// end if
		}// end if 
		
		return newNodeIndex;
	}// end getNewSelectedIndex
	
	protected void prepareDisplays() throws Exception {
		
		List newList = new ArrayList();
		List<JadePanelEntry> oldList = _displayComponents;
		JScrollPane curDisplay = null;
		int numNodes = _rdrImages == null ? 0 : _rdrImages.getSize();
		
		for (int i = 0; i < numNodes; i++) {
			// note that each display is built from its own node
			// in the new set.
			RdrImageNode curNode = _rdrImages.getNode(i);		
			JadePanelEntry entry = createEntry(curNode, i);
			newList.add(entry);
		}
		
		// The new list is installed before the old entries are nullified, so no caller reads a
		// nullified panel through _displayComponents.
		_displayComponents = newList;
		
		Iterator<JadePanelEntry> it = oldList.iterator();
		while (it.hasNext()) {
			JadePanelEntry entry_= it.next();
			entry_.nullify();
		}
		oldList.clear();
	}
	
	protected JadePanelEntry createEntry(RdrImageNode curNode, int index) {
		
		
		IJadePanel ijPanel = _jadeFactory.create(curNode);
		JadePanelEntry entry =  new JadePanelEntry(ijPanel);
		String imgType = _rdrImages.getType(index);
		String imgPath = _rdrImages.getNode(index).getFilepath(0);		// assume same product path (always images here)
		
		
		String title = imgType;
		String desc = getToolTipTextFor(imgPath, imgType);
		Color color = getColorForProduct(imgType);
		
		MarsImageFileFinder ff = (MarsImageFileFinder) _appModel.getProperty("file_finder");
		if (ff != null) {
			title = DisplayNames.getDisplayName(imgPath, imgType, ff);
			// DisplayNames may give null, and then the type is kept as the title.
			if (title == null)
				title = imgType;		// fall back to the product type
		}
		
		entry.setTitle(title);
		entry.setDesc(desc);
		entry.setColor(color);
		
		// Apply the current mouse icon, if one is set
		JadePanelCursorOverlay overlay = ijPanel.getOverlay();
		// New panels pick up the current shared icon id. A value of 0 or less leaves the overlay's
		// default.
		int nextMouseCount = _appModel.getIntProperty("overlay_mouse_cursor_id");
		if (overlay != null && nextMouseCount > 0) 
			overlay.setMouseIconId(nextMouseCount);
		
		return entry;
	}
	
	protected void prepareTabbedPane() {
		
		
		String curTitle = null;
		Component curComp = null;
		String curToolTip = null;
		Icon curIcon = null;
		Color curColor = null;
		
		int numTabsNeeded = _rdrImages == null ? 0 : _rdrImages.getSize();
		
		// The tab count never exceeds the number of entries actually built.
		if (_displayComponents.size() < numTabsNeeded)
		    numTabsNeeded = _displayComponents.size(); 
		_tabbedPane.removeAll();
		
		if (numTabsNeeded == 0) {
			setActiveNodeIndex(-1);
			_tabbedPane.addTab("Empty", _emptyPanel);
			return;
		}
		
		for (int i = 0; i < numTabsNeeded; i++)
		{
			
			JScrollPane scrollPane = null;
			
			try {
				JadePanelEntry entry = _displayComponents.get(i);
				IJadePanel ijPanel = entry.getPanel();
			
				curTitle = entry.getTitle();
				curToolTip = entry.getDesc(); // tool tip
				curColor = entry.getColor();
				scrollPane = ijPanel.getScroller();
			}
			catch(Exception ex) {
				// treated as a product that cannot be displayed
			}
			
			// A displayable tab first gets a loading placeholder. setActiveNode later swaps in the
			// real scroller once the node's images are ready.
			if (scrollPane != null)
				curComp = GuiUtils.createMessagePanel( _loadingMessage);
			
			else {
				// Entries whose scroller is null, or whose fields could not be read, are shown
				// with the no-image panel under the title "NULL" and with no tooltip or color.
				curComp = _noImagePanel;
				curTitle = "NULL";
				curToolTip = null;
				curColor = null;
			}
			_tabbedPane.addTab(curTitle, curIcon, curComp, curToolTip);
			// A null color leaves the tab at the default background.
			_tabbedPane.setBackgroundAt(i, curColor);
		}
		
		// Selecting fires TabbedPaneChangeListener, which requests the node when this panel is
		// active.
		_tabbedPane.setSelectedIndex(_newSelectedIndex);
		// Make sure scroller is in proper spot
		JadePanelEntry entry = _displayComponents.get(_newSelectedIndex);
		JScrollPane sPane = entry.getPanel().getScroller();
		// new Point() is (0,0), so the newly selected view starts at its top-left.
		if (sPane != null) sPane.getViewport().setViewPosition(new Point());
	}
	
	protected String getToolTipTextFor(String productPath, String productType) {
		
		String imagTip = _tooltipGenerator.getToolTipTextForImage(productPath);
		String prodTip = _tooltipGenerator.getToolTipTextForProduct(productPath);
		String imagDesc = null;
		
		boolean showImageDescription = _appModel.getBooleanProperty(
			"product_tooltip_verbose"); 
	
		if (showImageDescription) imagDesc = 
			_tooltipGenerator.getToolTipDescriptionForImage(productPath);
		
		String tipText = null;
		String tipStart = "<HTML><BODY>";
		String tipEnd = "</BODY></HTML>";
		String tipSep = "<BR>";
		
		
		// A tooltip is built only when at least one part exists; otherwise null means no tooltip.
		// The order is product, image, then a blank line before the description. For example, "P",
		// "I", "D" give <HTML><BODY>P<BR>I<BR><BR>D</BODY></HTML>.
		if (imagTip != null || prodTip != null ||  imagDesc != null) {
			
			tipText = tipStart;
			
			if (prodTip != null)
				tipText += prodTip + tipSep;
			
			if (imagTip != null)
				tipText += imagTip + tipSep;
		
			if (imagDesc != null)
				tipText += tipSep + imagDesc;
			
			tipText += tipEnd;
		
		}
		return tipText;
	}
	
	protected Color getColorForProduct(String productType) {
		Color color = null;
		
		// Null (the default tab color) is returned when stage coding is off, there is no
		// configuration, file finder or namespace, or the stage type is not 0, 1 or 2.
		if (_appModel.getBooleanProperty("stage_coding_enabled") == false) return color;
		
		ImageConfiguration imageInfo = (ImageConfiguration) 
			_appModel.getProperty("image_configuration");
		if (imageInfo == null) return color;
		
		String namespace = null;
		if (_appModel.getProperty("file_finder") != null) {
			MarsImageFileFinder ff = null;
			ff = (MarsImageFileFinder) _appModel.getProperty("file_finder");
			namespace = ff.getProductNamespace();
		}
		
		if (namespace != null) {
			ProductContext pc = imageInfo.getProductContext(namespace);
			if (pc != null) {
				// one tab color per product stage type
				int stageType = pc.getStageType(productType); 
				if (stageType == 0) {
					color = new Color(193,255,193);
				}
				else if (stageType == 1) {
					color = new Color(255,250,205);
				}
				else if (stageType == 2) {
					color = new Color(255,228,225);
				}
			} // end if
		}
		
		return color;
	}

	
	/**Gets updata for the selected node, and then updates the display for it.
	 */
	public void refresh() {
		
		int numRdrs = _rdrImages == null ? 0 : _rdrImages.getSize();
		
		if (numRdrs == 0) return;
		
		// With no selection, the first node is refreshed.
		int index = _activeNodeIndex == -1 ? 0 : _activeNodeIndex;
		
		// bypasses active node mechanism
		RdrImageNode curNode = _rdrImages.getNode(index);
		curNode.getAllImageContents();
		IJadePanel curPane = _displayComponents.get(index).getPanel();
		curPane.setImages(curNode.getImages());
	}	
	
	/**
	 * Called when the selected tab changes.  Out-of-range indices clear
	 * the active node; otherwise the node is requested when this panel
	 * is active.
	 */
	protected void setActiveNodeIndex(int index) {
		
		// Reselecting the current index does not request the node again.
		if (index == _activeNodeIndex) return;
		
		int size = _rdrImages == null ? 0 : _rdrImages.getSize();
		// Any index outside the current set, including when the set is null, becomes -1.
		if ((index >= 0) && (index < size)) _activeNodeIndex = index;
		else _activeNodeIndex = -1;
		
		
		// The cleared state is published even while this panel is inactive.
		if (_activeNodeIndex == -1) {
			_activeNode = null;
			_activeDisplay = null;
			_appModel.setProperty("active_image_node", _activeNode);
			_appModel.setProperty("active_image_display", _activeDisplay);
		}
		else  if (_active) {
			// The request is made only while active. Its imageReady callback then calls
			// setActiveNode, and activate repeats the request.
			_rdrImages.requestImageNode(index, this);
		}
	}
		
	/** Activates this panel.
	 */
	public void activate() {
		_active = true;
		_appModel.setProperty("active_image_node", _activeNode);
		_appModel.setProperty("active_image_display", _activeDisplay);
		_rdrImages.requestImageNode(_activeNodeIndex, this);
		updateCoordinates(_mouseCoordiantes.x, _mouseCoordiantes.y);
	}// end activate method
	
	/** Deactivates this panel.
	 */
	public void deactivate() {
		_active = false;
	}// end deactivate method
	
	
	/**
	 * Makes the node at the given index the active one and shows its
	 * display in the matching tab.
	 * <P>
	 * This method should never be called, unless image information is
	 * available.
	 */
	protected void setActiveNode(int index)
	{
		IJadePanel curDisplay = (IJadePanel) _displayComponents.get(index).getPanel();	
		// caller should make sure index is valid
		RdrImageNode node = _rdrImages.getNode(index);
		
		if (curDisplay == null) return;
		if (node == null) return;
		
		
		_activeNode = node;
		_activeDisplay = curDisplay;
	
		// Set it by the event dispatch queue, in case the component is executed
		// partially through reading from disk, and changes to this class
		// need to be done.
		
		final int fIndex = index;
		// The tab swap and image assignment are deferred to the event dispatch thread. The active
		// node and display are already set before it runs.
		SwingUtilities.invokeLater(
			new Runnable() { 
				public void run() {
				
					_tabbedPane.revalidate();
					_tabbedPane.repaint();
					
					// Skip if another node became active in the meantime.
					if (node != _activeNode) return;

					// We can do this now, even if the operation failed, because we'll
					// initialize to a consistent state.  Done here, in case of exception
					// during image loading.
					node.getAllImageContents();
					// Set the display component right here.  This makes sure
					// the information on the tab is correct.
					_tabbedPane.setComponentAt(fIndex, curDisplay.getScroller());	
					// Reapplies a cached pan offset now that the real scroller is in the tab.
					_stateInterface.reactToNewPanelInstance();
					
					// An empty or null image array, or any null image, replaces the scroller with
					// an error panel.
					boolean errorOccured  = false;
					RenderedImage[] images = node.getImages();
					if (images == null || images.length == 0) {
						errorOccured = true;
					}
					else {
						for (RenderedImage image : images) {
							if (image == null) errorOccured = true;
						}
					}
					if (errorOccured) {
						JPanel errorPanel = GuiUtils.createMessagePanel(_noImageMessage );
						_tabbedPane.setComponentAt(fIndex, errorPanel);
					}
					else {
						curDisplay.setImages(node.getImages());
					}
				} // end run method
			}
		);
		
		// Published only while active; activate publishes the same fields later.
		if (_active) {
			_appModel.setProperty("active_image_node", _activeNode);
			_appModel.setProperty("active_image_display", _activeDisplay);
		}
	} // end setActiveNode
	
	// from ImageContentObserver interface
	public synchronized void imageReady(int requestId, int sourceId, int index)
	{
		// Ignore callbacks for other sets, or for nodes that are no
		// longer selected.
		if (_rdrImages == null || _rdrImages.getId() != sourceId) 
			return;
		if (_activeNodeIndex != index) return;
		
		setActiveNode(index);
	}// end imageReady method

	public ImageSetPanelStateIf getStateInterface() {
		return _stateInterface;
	}

	//------------------------------------------------------
	//-------------INNER CLASSES----------------------------
	//------------------------------------------------------
	
	class ViewPortChangeListener implements ChangeListener
	{
		
		protected boolean enabled = true;
		
		/**Enables or disables syncing of the view positions.
		 */
		 
		public void setEnabled(boolean flag) {
			enabled = flag;
		}
		
		public boolean isEnabled() {
			return enabled;
		}
		
		
		
		// note that the source should be the view port itself.
		public void stateChanged(ChangeEvent ce) {
			try {
				
				// setPanOffset turns this off to move views without propagating.
				if (enabled == false) return;
				if (!(ce.getSource() instanceof JViewport)  ) return;
				
				JScrollPane pane = 
					(JScrollPane) _tabbedPane.getSelectedComponent();
				if (pane == null) return;
				
				JViewport newView = pane.getViewport();
				
				if ( newView == null || _activeNode == null) return;
				// Only the viewport of the selected tab drives the others, and changes from
				// background tabs are ignored.
				if (newView != (JViewport) ce.getSource() ) return;
				Point newPoint = newView.getViewPosition();
				
				JViewport curView = null;
				Point curPoint = null;
				
				// setViewPosition in on all of the components, even the
				// new one.  This eliminates an extra test.
				int numImages = _rdrImages.getSize();
				for (int i=0; i < numImages; i++) {
					
					JadePanelEntry entry = _displayComponents.get(i);
					curView = entry.getPanel().
						getScroller().getViewport();
					
					curPoint = curView.getViewPosition();
					if (! curPoint.equals(newPoint)) {
						// The listener is removed while the view is moved, so the change event
						// from setViewPosition does not re-enter stateChanged once for every
						// synced view.
						curView.removeChangeListener(this);
						curView.setViewPosition(newPoint);
						curView.addChangeListener(this);
					}
				} // end for
			} // end try
			catch(Exception ex) {
			}
		}// end stateChanged method

	}// end ViewPortChangeListener class
	
	
	/**Makes the selected tab's node the active node.
	 */
	class TabbedPaneChangeListener implements ChangeListener {
	
	
		public void stateChanged(ChangeEvent e) {
			
			int index = -1;
			// No selection in the model becomes index -1.
			if ( _tabbedModel.isSelected())
				index = _tabbedModel.getSelectedIndex();
		
			setActiveNodeIndex(index);
		}// end stateChanged method
		
	} // end TabbedPaneChangeListener class

	

	class RightClickMouseListener extends MouseAdapter
		implements PropertyChangeListener 
	{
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
					propsModel.setProperty("view_control_window", Boolean.TRUE,
						2); 
				}
			});
			
			viewDnWindowItem = new JMenuItem("View DN Window");
			viewDnWindowItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					propsModel.setProperty("view_dn_window", Boolean.TRUE, 
						2); 
				}
			});
			
			// The initial text reflects the current property, and propertyChange keeps it in sync.
			// Clicking "Enable Overlay" sets true, and the other text sets false.
			String text = propsModel.getBooleanProperty("view_overlays") ? 
				disableOverlayText : enableOverlayText;
			viewOverlaysItem = new JMenuItem(text);
			viewOverlaysItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					String text = viewOverlaysItem.getText();
					boolean enable = text.equals(enableOverlayText);
					propsModel.setProperty("view_overlays", enable); 
				}
			});
			
			showRotationDialogItem = new JMenuItem("Rotate Image");
			showRotationDialogItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Force rotation window to "refresh" by setting it to null and then setting it.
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
			enableMouseAdjustmentItem.setSelected(
				propsModel.getBooleanProperty("image_mouse_coordinates_adjustment"));
			enableMouseAdjustmentItem.setToolTipText(
				"When enabled, use (ALT + arrow-key) to manually adjust cursor location");
			
			enableMouseAdjustmentItem.addItemListener( new ItemListener() {
				public void itemStateChanged (ItemEvent ie) {
					boolean enabled = (ie.getStateChange() == ItemEvent.SELECTED);
					propsModel.setProperty("image_mouse_coordinates_adjustment", 
						enabled); 
				}
			});
		
			GeometrySelectModel geoModel  = 
				(GeometrySelectModel) model.
					getProperty("geometry_select_model");
			geometryFilterMenu = new GeometrySelectMenu(geoModel);
			
			StageSelectModel stageModel  = 
				(StageSelectModel) model.
					getProperty("stage_select_model");
			stageFilterMenu = new StageSelectMenu(stageModel);
			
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
			menu.add(stageFilterMenu);
			
			propsModel.addPropertyChangeListener(this);
		}	
		
		public void mousePressed(MouseEvent me) {
			maybeShowPopup(me);
		}
	   	
		public void mouseReleased(MouseEvent me) {
			maybeShowPopup(me); // a MouseListener
		}
	  
	  	/**
	  	 * Both press and release are checked because platforms differ in which of them is the
	  	 * popup trigger.
	  	 */
	  	protected void maybeShowPopup(MouseEvent me) {
			if (me.isPopupTrigger()) {
				
				// offset popup if dealing with JScrollPane
				int offset = 0;
				
				Component source = (Component) me.getSource();
				// A heavyweight popup is used so the menu can extend outside this window's bounds.
				menu.setLightWeightPopupEnabled(false);
				
				menu.show(source, me.getX() - offset, me.getY() - offset );
			}
		}// end maybShowPopup
		
		public void propertyChange(PropertyChangeEvent pce) {
			
			String propName = pce.getPropertyName();
			
			if (propName.equals("view_overlays")) {
				boolean enable =  ((Boolean) pce.getNewValue()).booleanValue();
				String text = enable ? disableOverlayText : enableOverlayText;
				viewOverlaysItem.setText(text);
			}
			
			if (propName.equals("image_mouse_coordinates_adjustment")) {
				boolean enable =  ((Boolean) pce.getNewValue()).booleanValue();
				enableMouseAdjustmentItem.setSelected(enable);
			}
			
		}
	}
	
	
	////////////////////////////////////////////////////////////
	//////////////////////MOUSE LISTENERS/////////////////////////
	////////////////////////////////////////////////////////////
	
	class MouseDnListener extends MouseAdapter implements MouseMotionListener
	{
		
		boolean _enabled = true;
		
		public void mouseExited(MouseEvent me)
		{
			// Leaving the viewport broadcasts "no position" unless the cursor is planted.
			if (_enabled) 
				updateCoordinates(Integer.MIN_VALUE, Integer.MIN_VALUE);
		}
		public void mouseMoved(MouseEvent me)
		{
			int x = me.getX();
			int y = me.getY();
			redispatch(me);
			reactMouseMove (x, y);
		}
		
		protected void reactMouseMove(int x, int y) {
			if (_activeNodeIndex == -1) return;
			if (_activeNode == null) return;
			JScrollPane scPane = (JScrollPane) _displayComponents.get(_activeNodeIndex).getPanel().
				getScroller();
			JViewport viewport = scPane.getViewport();
			Point vp = viewport.getViewPosition();
			
			// Viewport-relative position to view position. For example, a mouse at (10,15) with
			// the view scrolled to (100,200) gives (110,215).
			x = x + vp.x ;
			y = y + vp.y ;
			
			if (_enabled) updateCoordinates(x, y);
		}
		
		public void togglePlanted() {
			_enabled = !_enabled;
			// The cursor is planted exactly when tracking is disabled.
			setMousePlanted(!_enabled);
		}
		protected void toggleAlwaysShow () {
			_alwaysShowMouse = !_alwaysShowMouse;
			showMouseCursorAlways(_alwaysShowMouse);
		}
		protected void toggleMouseIcon () {
			useNextMouseIcon();
		}
		
		
		public void mouseClicked(MouseEvent e) {
			redispatch(e);
			// Button 1 with exactly one of Alt or Ctrl and no Shift toggles planting. Ctrl+Shift
			// toggles always-visible, and it is tested before the plain Shift case it would
			// otherwise match. Shift without Ctrl advances the mouse icon. Alt+Ctrl together does
			// nothing.
			if ((e.getButton()==MouseEvent.BUTTON1) &&  ((e.isAltDown() ^ e.isControlDown()) && !e.isShiftDown())) {
			togglePlanted();
			// After unplanting, the cursor jumps to the click position right away.
			if (_enabled) reactMouseMove (e.getX(), e.getY());
			}
			else if ((e.getButton()==MouseEvent.BUTTON1) &&  (e.isControlDown() && e.isShiftDown())) { 
				toggleAlwaysShow();
			}
			else if ((e.getButton()==MouseEvent.BUTTON1) &&  (e.isShiftDown())) { 
				toggleMouseIcon();
				reactMouseMove (e.getX(), e.getY());
			}
		}
		public void mouseDragged(MouseEvent me) {
			redispatch(me);
		}
		
		// puts mouse event back in propper coordinate system, 
		// allows it to go through normal tab bank without problems
		public void redispatch(MouseEvent e) {
			Point origin = e.getComponent().getLocation();
			// Shift the event into the parent's coordinates, hand it to the parent, then shift it
			// back so later listeners on this viewport still see viewport-relative coordinates.
			// For example, a viewport at (2,20) with a click at (10,10) gives (12,30) to the
			// parent.
			e.translatePoint(origin.x, origin.y);
			e.getComponent().getParent().dispatchEvent(e);
			e.translatePoint(-origin.x, -origin.y); 
		}

		public void reset() {
			_enabled = true;
			updateCoordinates(Integer.MIN_VALUE, Integer.MIN_VALUE);
			setMousePlanted(!_enabled);
		}
	} // end MouseDnListener class
	
	public void triggerCursorZoomEvent() {
	
		if (_activeNode == null) return;
	
		// Only image content 0 of the active node is used for mapping.
		RdrImageContent content = 	_activeNode.getImageContent(0);
		if (content == null) return;
		
		int samp = _appModel.getIntProperty("sample_number");
		int line = _appModel.getIntProperty("line_number");
	
		// Either value at Integer.MIN_VALUE means there is no cursor position to map.
		if (samp == Integer.MIN_VALUE || line == Integer.MIN_VALUE) return;
		
		Point fwdMapPt = content.getFinalImageCoordiantes(samp, line);
		
		if (fwdMapPt == null) return;

		boolean inImage = false;
		Point realCoords = 
			_activeNode.getSourceImageCoordiantes(0, fwdMapPt.x, fwdMapPt.y);
		inImage = realCoords != null;				
		
		
		Iterator<JadePanelEntry> it  = _displayComponents.iterator();
		while (it.hasNext()) {
			JadePanelEntry entry = it.next();
			IJadePanel jadePanel = entry.getPanel();
			JadePanelCursorOverlay jpOverlay = jadePanel.getOverlay();
			
				
			if (jpOverlay != null) {
			
				// Set the cursor's position
				jpOverlay.setCursorInImage(inImage);
				jpOverlay.setCursorCoordinates(fwdMapPt.x, fwdMapPt.y);
			}
		} // end for
	}

	
	/**
	 * Update the Point instance that broadcasts the coordinates of the image.
	 * Based on the framework, this also causes an update of the mouse icon,
	 * if applicable.
	 */
	protected void updateCoordinates (int x, int y) {
		// _runOnce is non-null only when checkOverrides found the system property set to true.
		if (_runOnce == null) updateCoordinatesNow(x, y);
		else updateCoordinatesLater(x, y);
	}
	
	protected void updateCoordinatesLater (final int x, final int y) {
		Runnable r = new Runnable() {
			public void run() {
				updateCoordinatesNow(x, y);
			}
		};
	
		_runOnce.runLater(r);
	}
	
	/**
	 * Update the Point instance that broadcasts the coordinates of the image.
	 * Based on the framework, this also causes an update of the mouse icon,
	 * if applicable.
	 */
	protected void updateCoordinatesNow (int x, int y)
	{
		
		// Stored first so activate can replay the last position and MouseSyncPropListener can
		// recognise its own echo.
		_mouseCoordiantes.setLocation(x, y);
		Point imageCoordinates = null;
		
		if (_activeNode != null) {
		
			int geoType = _activeNode.getGeometryType();
			int sizeType = _activeNode.getSizeType();
			int projType = _activeNode.getProjectionType();
			String type = _activeNode.getType();
			
			_rdrImages.updateCoordinate(-101, x, y, 
				geoType, sizeType, projType, type); 
			
			Point realCoords = 
				_activeNode.getSourceImageCoordiantes(0, x, y);
			
			if (realCoords == null) {
				// no source coordinates for this point
			}
			else {
				imageCoordinates = realCoords;
			} 	
		}	
			
		// Determine whether this coordinate lies within a set of images
		// set right now.	
		boolean inImage = imageCoordinates != null;
			
		Iterator<JadePanelEntry> it  = _displayComponents.iterator();
		while (it.hasNext()) {
			JadePanelEntry entry = it.next();
			IJadePanel jadePanel = entry.getPanel();
			JadePanelCursorOverlay jpOverlay = jadePanel.getOverlay();
			
				
			if (jpOverlay != null) {
			
				// Set the cursor's position
				jpOverlay.setCursorInImage(inImage);
				jpOverlay.setCursorCoordinates(x, y);
			}
		} // end for
		
		Point imgPoint = new Point (x, y);
		_appModel.setProperty("image_mouse_coordinates", imgPoint);
	
			
	}
	
	/**
	 * When true, the cursor will not react to mouse movement.
	 */
	protected void setMousePlanted(boolean flag) {
		Iterator<JadePanelEntry> it  = _displayComponents.iterator();
		while (it.hasNext()) {
			JadePanelEntry entry = it.next();
			IJadePanel jadePanel = entry.getPanel();
			JadePanelCursorOverlay jpOverlay = jadePanel.getOverlay();
			if (jpOverlay != null) 
				jpOverlay.setCursorPlanted(flag);
		} // end for
	}
	
	/**
	 * When true, the cursor is always visible.
	 */
	protected void showMouseCursorAlways(boolean flag) {
		_alwaysShowMouse = flag;
		Iterator<JadePanelEntry> it  = _displayComponents.iterator();
		while (it.hasNext()) {
			JadePanelEntry entry = it.next();
			IJadePanel jadePanel = entry.getPanel();
			JadePanelCursorOverlay jpOverlay = jadePanel.getOverlay();
			if (jpOverlay != null) 
				jpOverlay.setCursorAlwaysVisible(flag);
		} // end for
	}
	
	/**
	 * Advances the shared mouse icon id.
	 */
	protected void useNextMouseIcon() {
		// Incremented without a bound here. NextMousePropListener then pushes the new id to every
		// overlay.
		int curId = _appModel.getIntProperty("overlay_mouse_cursor_id");
		curId++;
		_appModel.setProperty("overlay_mouse_cursor_id", curId);
	}
	
	class NextMousePropListener implements PropertyChangeListener {
		public void propertyChange (PropertyChangeEvent pce) {
			
			String propName = pce.getPropertyName();
			if (propName.equals("overlay_mouse_cursor_id")) {
				// The new value of this property is read as an Integer.
				int id = ((Integer)pce.getNewValue()).intValue();
				setMouseIconId(id);
			}
		}
	}
	
	class MouseSyncPropListener implements PropertyChangeListener {
		public MouseSyncPropListener(PropertyManager model) {
			// Registers itself on construction, so building the object is enough to start
			// listening.
			model.addPropertyChangeListener(this);
		}
		public void propertyChange (PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			if (propName.equals( 
				"image_mouse_coordinates")) {
				Point p  = (Point)pce.getNewValue();
				// This skips the echo of this panel's own broadcast, because updateCoordinatesNow
				// stores _mouseCoordiantes before it sets the property. Other coordinates are
				// applied only when the active display belongs to this set.
				if (p != null  
					&& (_mouseCoordiantes.x != p.x || _mouseCoordiantes.y != p.y))
				{
					IJadePanel panel = (IJadePanel) _appModel.getProperty("active_image_display");
					if (imageSetContainsJadePanel(panel))
						updateCoordinates (p.x, p.y);
				}
			}
			
			if (propName.equals( 
				"zoom_factor")) {
				triggerCursorZoomEvent();
				
			}
		}
	}
	
	protected boolean imageSetContainsJadePanel(IJadePanel target) {
		boolean found = false;
		Iterator<JadePanelEntry> it = _displayComponents.iterator();
		while (!found && it.hasNext()) {
			JadePanelEntry entry = it.next();
			if (entry.getPanel() == target) found = true;
		}	
		return found;
	}
	
	/**
	 * Sets the mouse icon to icon id
	 */
	 protected void setMouseIconId(int id) {
		Iterator<JadePanelEntry> it  = _displayComponents.iterator();
		while (it.hasNext()) {
			JadePanelEntry entry = it.next();
			IJadePanel jadePanel = entry.getPanel();
			JadePanelCursorOverlay jpOverlay = jadePanel.getOverlay();
			if (jpOverlay != null) 
				jpOverlay.setMouseIconId(id);
		} // end for
	 }
	
	
	
	/**
	 * Keeps a panel together with its tab title, tooltip and color.
	 */
	
	class JadePanelEntry {
		IJadePanel jPanel;
		String title;
		String desc;
		Color color;
		
		JadePanelEntry(IJadePanel jPanel) {
			this.jPanel = jPanel;
			title = "";
			desc = "";
			color = null;
		}
		public IJadePanel getPanel()  {return jPanel;}
		public void setTitle(String title) {this.title = title;}
		public String getTitle() {return title;}
		public void setDesc(String desc) {this.desc = desc;}
		public String getDesc() {return desc;}
		public void setColor(Color c) {this.color = c;}
		public Color getColor() {return color;}
		public void nullify() {
			if (jPanel != null) jPanel.nullify();
		}
	}
	
	/**
	 * Provides the image set with interface for changing its state, as well as
	 * mechansim for making sure the state is preserved across refresh.
	 */
	class ImageSetPanelStateImpl implements ImageSetPanelStateIf {
	
		Point _cachedPanningOffset;
		
		/**
		 * Reset enables tracking, the cursor is moved, then toggling disables tracking. This
		 * leaves it planted at p whatever the previous state was.
		 */
		public void setPlantedCursor(Point p) {
			if (p != null) {
			
				// Set new coordinate
				_mouseListener.reset();
				updateCoordinates(p.x, p.y);
				_mouseListener.togglePlanted();
			}
		}
		
		public void setPanOffset(Point newPoint) {
			// The offset is cached even when null, so null also drops a pending restore.
			_cachedPanningOffset = newPoint;
			
			if (newPoint == null) return;
		
			JViewport curView = null;
			Point curPoint = null;
			
			int numImages = _rdrImages.getSize();
				for (int i=0; i < numImages; i++) {
				
					JadePanelEntry entry = _displayComponents.get(i);
					if (entry == null) continue;
					curView = entry.getPanel().
						getScroller().getViewport();
					if (curView == null) continue;
					curPoint = curView.getViewPosition();
					if (! curPoint.equals(newPoint)) {
						// The shared listener is switched off rather than removed so that these
						// moves do not spread to the other views. It is then put back to its
						// previous state, not forced on.
						boolean wasEnabled = _viewportListener.isEnabled();
						_viewportListener.setEnabled(false);
						curView.setViewPosition(newPoint);
						_viewportListener.setEnabled(wasEnabled);
					}
				} // end for
		}
		public Point getPanOffset() {
			// The selected tab may hold a message panel instead of a scroller.
			Component selected = _tabbedPane.getSelectedComponent();
			// message panels have no pan offset
			if (!(selected instanceof JScrollPane)) return null;
			JScrollPane pane = (JScrollPane) selected;
				
			JViewport newView = pane.getViewport();
			
			if ( newView == null || _activeNode == null) return null;
			
			Point curPoint = newView.getViewPosition();
			return curPoint;	
		}
		public Point getPlantedCursor() {
			
			Point cursor = null;
			boolean cursorIsPlanted = false;
			Iterator<JadePanelEntry> it  = _displayComponents.iterator();
			// Only the first overlay is checked; setMousePlanted sets every overlay alike.
			if (it.hasNext()) {
				JadePanelEntry entry = it.next();
				IJadePanel jadePanel = entry.getPanel();
				JadePanelCursorOverlay jpOverlay = jadePanel.getOverlay();
				if (jpOverlay != null) 
					cursorIsPlanted = jpOverlay.isCursorPlanted();
			}
			
			if (cursorIsPlanted) {
				cursor = (Point) _appModel.getProperty(
					"image_mouse_coordinates");
					
				// A stored "no position" value means there is no planted cursor.
				if ( cursor != null && 
					(cursor.x == Integer.MIN_VALUE || cursor.y == Integer.MIN_VALUE) ) 
					cursor = null;
			}
			
			return cursor;
		}
		  
		public void reactToNewPanelInstance() {
			
			// Repeat last command
			if (_cachedPanningOffset != null) {
				setPanOffset(_cachedPanningOffset);
				_cachedPanningOffset = null;
			}
		}
	}

}
