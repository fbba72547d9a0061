/*
 * Shows image data-number details in a Swing panel: a tree of entries, with a header giving source
 * metadata and the current line and sample. An ImageDataModel sends property changes that carry a
 * source content and a ContentDataNodeExtractor. The extractor's node list becomes the top-level
 * children of the tree root. Entries whose user object is a LazyTreeNodeEntry are loaded on
 * demand: the panel asks the extractor to refresh that index, and ExtractorObserver then swaps the
 * returned node in at the same root position. Top-level expansion is remembered by label and
 * restored after each rebuild. A PropertyManager feeds the displayed line and sample numbers and a
 * keep-visible flag, which the panel's checkbox writes back.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.ui.LazyTreeNodeEntry;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractor;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractorObserver;

/**
 * A panel that displays details for the data number of a single line 
 * or sample of an image.
 */
public class MarsImageDataPanel extends JPanel {

	private static final long serialVersionUID = -5456948407908552480L;

	/**
	 * Codes that ExpansionStatePreserver stores per node label; checkPreviousExpansions acts only
	 * on EXPANDED, so a COLLAPSED entry is simply left as the rebuilt tree shows it.
	 */
	public static final int EXPANDED = 0;
	public static final int COLLAPSED = 1;
	
	protected PropertyManager appModel;
	
	/**
	 * Set by setSource, cleared by resetSource and returned by getSource.
	 */
	protected RdrImageContent _sourceContent = null;
	
	/**
	 * Header metadata for the current source. It is null until the first setSource or reset. While
	 * it is non-null with a null product type, add and replace drop every node.
	 */
	protected SourceMetadata sourceMetadata;
	
	protected JTree _tree = null;
	
	protected DefaultTreeModel _treeModel = null;
	
	/**
	 * Replaced rather than emptied by resetRoot and setSource, so any reference kept to an earlier
	 * root points at a node no longer in the model.
	 */
	protected DefaultMutableTreeNode _treeRoot = null;
	
	protected Object _rootObj = null;
	
	protected JScrollPane _scrollPane = null;
	
	protected InfoPanel _infoPanel;
	
	protected String _rootName = null;
	
	/**
	 * Root label for an empty tree. add switches it to _defNonemptyRootName on the first child,
	 * but only while the root still carries exactly this label, so a filename root installed by
	 * setSource keeps its name.
	 */
	protected final String _defEmptyRootName = "No Information";
	
	protected final String _defNonemptyRootName = "Image Set";
	
	/**
	 * Placeholder text for every info label whose value is unknown, including a line or sample of
	 * Integer.MIN_VALUE.
	 */
	protected final String _notApplic = "N/A";
	
	/**
	 * When false, checkPreviousExpansions returns at once; the preserver still keeps recording, so
	 * turning this back on restores the latest states.
	 */
	protected boolean _preserveExpansion = true;
	
	/**
	 * When true, recorded states are wiped after each restore and so apply to one rebuild only;
	 * with false they carry across every refresh.
	 */
	protected boolean _clearAfterRestore = false;
	
	/**
	 * When true, changeOccurred queues its model notifications on the event thread instead of
	 * running them inline.
	 */
	protected boolean _changeOccurredLater = true;
	
	protected boolean _hideInfoPanel = false;
	
	protected ExpansionStatePreserver _expandPreserver;
	
	ImageDataModel imageDataModel;
	
	ModelListener modelListener;
	
	ContentDataNodeExtractor extractor;
	
	ExpansionLoadListener _lazyExpander;
	
	ExtractorObserver extractObserver;
	
	CopyNodeMouseListener _copyNodeListener;
	
	JCheckBox _dialogAlwaysOnTop;
	
	PropertyChangeListener appModelListener;
	
	public MarsImageDataPanel(PropertyManager model)
	{
		this(model,true);
	}
	
	public MarsImageDataPanel(PropertyManager model, boolean showInfoPanel)
	{
		super();
		appModel = model;
		// The listener's handlers use _infoPanel and _dialogAlwaysOnTop, which are only created by
		// init below.
		_hideInfoPanel = !showInfoPanel;
		
		appModelListener = new AppModelListener();
		appModel.addPropertyChangeListener(appModelListener);
		
		init();
	}
	
	protected void init()
	{
		createGui();
	}
	
	/**
	 * Attaches the panel to a model, first moving the single shared ModelListener off any previous
	 * model so only one model drives the tree. idm must be non-null. Nothing is read from the new
	 * model here; the tree changes only when it later fires its extractor or source property.
	 */
	public void setModel(ImageDataModel idm) {
		if (modelListener ==null) {
			modelListener = new ModelListener();
		}
		if (imageDataModel !=null) {
			imageDataModel.removePropertyChangeListener(modelListener);
		}
		imageDataModel = idm;
		imageDataModel.addPropertyChangeListener(modelListener);
	}
	
	protected void createGui()
	{
		_infoPanel = new InfoPanel();
		
		setLayout(new BorderLayout());
        
        //create a tree that allows one selection at a time.  
		_treeRoot = new DefaultMutableTreeNode(_defEmptyRootName);
		_treeModel = new DefaultTreeModel(_treeRoot);
        _tree = new JTree(_treeModel);
        TreeSelectionModel selectModel = _tree.getSelectionModel();
        selectModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        // Change font to monospaced
        Font oldFont = _tree.getFont();
        // Keeps the tree's existing point size and changes only the family.
        Font newFont = new Font("Monospaced", Font.PLAIN, oldFont.getSize());
        _tree.setFont(newFont);
        
        // the renderer is created but not installed on the tree
        new TheTreeCellRenderer();
        
        _scrollPane = new JScrollPane(_tree);
        _scrollPane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        _scrollPane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
        // The preserver sees completed expansions and collapses, and the lazy expander sees
        // pending ones, so loading is requested before a node opens.
        _expandPreserver = new ExpansionStatePreserver();
        _tree.addTreeExpansionListener(_expandPreserver);
        
        _lazyExpander = new ExpansionLoadListener();
        _tree.addTreeWillExpandListener(_lazyExpander);
        
        
        _copyNodeListener = new CopyNodeMouseListener();
        _tree.addMouseListener(_copyNodeListener);
        
        add(_scrollPane,BorderLayout.CENTER);
        
        Component northComponent = _infoPanel;
        if (_hideInfoPanel) {
        	// A 5-pixel-high strut as wide as the info panel's preferred width keeps the panel
        	// from narrowing when the header is hidden. The InfoPanel is still built because
        	// listeners update its labels and checkbox.
        	northComponent = Box.createRigidArea(new Dimension((int)_infoPanel.getPreferredSize().getWidth(),5));
        }
        add(northComponent,BorderLayout.NORTH);
	}
	
	/**
	 * Row 0 is the root, so hideAll collapses it too. Re-expanding only row 0 then leaves just the
	 * top-level entries visible, each of them closed.
	 */
	public void expandTypesOnly()
	{
		hideAll();
		_tree.expandRow(0);
	}
	
	public void expandTypes()
	{
		// expand all children one level deep
		_tree.expandPath (new TreePath (_treeRoot.getPath()));
	}
	
	public void expandAll()
	{
		// The row count is re-read on every pass, so rows revealed by one expansion are visited
		// later in the same loop and the whole loaded tree opens. Opening an unloaded lazy entry
		// also sends a load request through ExpansionLoadListener.
		for (int j=0; j<_tree.getRowCount(); j++) {
			_tree.expandRow(j);
		}
	}
	
	public void hideAll()
	{
		// Walks upward because collapsing row i only removes rows below it, and those have already
		// been visited.
		for (int i=_tree.getRowCount()-1; i>=0; i--) {
			_tree.collapseRow(i);
		}
	}
	
	public void setExpansionPreserved(boolean flag)
	{
		_preserveExpansion = flag;
	}
	
	public boolean isExpansionPreserved()
	{
		return _preserveExpansion;
	}
	
	/**
	 * Matches the root's direct children to the preserver map by the toString of their user
	 * objects, so entries are recognised by label across rebuilds. Two entries with the same label
	 * share one state. Deeper nodes are not restored here.
	 */
	public void checkPreviousExpansions()
	{
		if (!_preserveExpansion) return;
		int numKids = _treeRoot.getChildCount();
		Map statemap = _expandPreserver.getState();
		
	    
		for (int i=0; i<numKids; i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)_treeRoot.getChildAt(i);
			String name = child.getUserObject().toString();
			Integer state = (Integer)statemap.get(name);
			if (state==null) continue;
			int stateId = state.intValue();
			if (stateId==EXPANDED) {
				TreePath treepath = new TreePath(child.getPath());
		        _tree.expandPath(treepath);
			}
		}
		if (_clearAfterRestore) {
			_expandPreserver.clearState();
		}
		changeOccurred();
	}
	
	/**
	 * Appends a top-level node; a null child is ignored. For example, after reset sourceMetadata
	 * is a fresh SourceMetadata with a null product type, so every add is dropped until setSource
	 * supplies content that has a type.
	 */
	protected void add(DefaultMutableTreeNode child)
	{
		if (sourceMetadata != null && sourceMetadata.getProductType()==null) {
			return;
		}
		if (child == null) {
			return;
		}
		_treeRoot.add(child);
		if (_treeRoot.getUserObject().equals(_defEmptyRootName)) {
			_treeRoot.setUserObject(_defNonemptyRootName);
		}
		// Signals only the new child's subtree; the root's own label change reaches the view
		// through changeOccurred.
		_treeModel.nodeStructureChanged(child);
	}
	
	/**
	 * index must lie in 0..childCount-1. ExtractorObserver relies on a node's root position
	 * equalling its index in the extractor's data list.
	 */
	protected void replace(DefaultMutableTreeNode child, int index)
	{
		if (sourceMetadata != null && sourceMetadata.getProductType()==null) {
			return;
		}
		if (child == null) {
			return;
		}
		_treeRoot.remove(index);
		_treeRoot.insert(child, index);
		_treeModel.nodeStructureChanged(child);
	}
	
	/**
	 * Clears the tree and the source together, but leaves the extractor and the info labels alone;
	 * setSource refreshes the labels after calling this.
	 */
	public void reset()
	{
		resetRoot();
		resetSource();
	}
	
	protected void resetRoot()
	{
		_treeRoot = new DefaultMutableTreeNode(_defEmptyRootName);
		_treeModel.setRoot(_treeRoot);
		changeOccurred();
	}
	
	protected void resetSource()
	{
		_sourceContent = null;
		
		sourceMetadata = new SourceMetadata();
	}
	
	/**
	 * A non-null source rebuilds the metadata and installs an empty root labelled with its
	 * filename. Null falls back to reset, so updateGui then shows N/A for source, geometry and
	 * size. Either way the previous children are discarded with the old root.
	 */
	protected void setSource(RdrImageContent source)
	{
		if (source != null) {
			_sourceContent = source;
			
			sourceMetadata = new SourceMetadata(source);
			
			_treeRoot = new DefaultMutableTreeNode(sourceMetadata.getFilename());
			_treeModel.setRoot(_treeRoot);
		}
		else {
			reset();
		}
		
		updateGui();
		
		changeOccurred();
	}
	
	/**
	 * Moves the one observer from the old extractor to the new one, so updates from a replaced
	 * extractor no longer reach the panel, then rebuilds the tree. A null extractor ends in reset
	 * through refreshTreeContents.
	 */
	protected void setExtractor(ContentDataNodeExtractor newExt)
	{
		if (extractObserver == null) {
			extractObserver = new ExtractorObserver();
		}
		if (extractor != null) {
			extractor.setObserver(null);			
		}
		extractor = newExt;
		if (extractor != null) {
			extractor.setObserver(extractObserver);		
		}
		refreshTreeContents();
	}
	

	
	/**
	 * Rebuilds from the extractor's current list: a fresh root, then each node added in list
	 * order, then the root opened and remembered expansions reapplied. A null or empty list, or no
	 * extractor, calls reset, which also drops the source content and metadata.
	 */
	protected void refreshTreeContents()
	{
		resetRoot();
		if (extractor != null) {
			List<DefaultMutableTreeNode> dataList = extractor.getDataList();
			if (dataList != null && !dataList.isEmpty()) {
				for (int i=0; i<dataList.size(); i++) {
					DefaultMutableTreeNode curNode = dataList.get(i);
					add(curNode);
				}
				changeOccurred();
				expandTypes();
				checkPreviousExpansions();
			}
			else {
				reset();
			}
		}
		else {
			reset();
		}
	}
	
	public RdrImageContent getSource()
	{
		return _sourceContent;
	}
	
	/**
	 * Reports the root and each top-level subtree as changed. With _changeOccurredLater set, the
	 * work runs after pending events and reads _treeRoot only then, so it refreshes whichever root
	 * is current at that moment.
	 */
	public void changeOccurred()
	{
		Runnable runner = new Runnable() {
			public void run()
			{
				_treeModel.nodeChanged(_treeRoot);
				Enumeration children = _treeRoot.children();
		        while (children.hasMoreElements()) {
		        	TreeNode child = (TreeNode)children.nextElement();
		        	// reload fires a structure change for the child's subtree, so edits made
		        	// directly to nodes below it are redrawn.
		        	_treeModel.reload(child);
		        }
			}
		};
		
		
		if (_changeOccurredLater) {
			SwingUtilities.invokeLater(runner);
		}
		else {
			runner.run();
		}
	}
	
	/**
	 * Updates only the metadata labels; line and sample labels are driven separately by
	 * AppModelListener.
	 */
	protected void updateGui()
	{
		_infoPanel.updateLabels(sourceMetadata);
	}
	
	
	
	//***********************************************************
	//
	// Support Classes
	//
	//***********************************************************
	
	
	//used to store the expansion state of a node
	class ExpansionStatePreserver implements TreeExpansionListener {
		
		/**
		 * Maps a node label to EXPANDED or COLLAPSED; the last event for a label wins. The table
		 * lives outside the tree, so it survives every root replacement.
		 */
		protected Hashtable _expansionStates = new Hashtable();
		
		public ExpansionStatePreserver() {}
		
	    /**
	     * Ignores the root and childless nodes, so only entries whose opening shows something are
	     * recorded.
	     */
	    public void treeCollapsed(TreeExpansionEvent event) {
	        TreePath treepath = event.getPath();
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();
	        if (node==_treeRoot) return;
	        if (node.getChildCount()>0) {
	        	String name = node.getUserObject().toString();
	        	_expansionStates.put(name,new Integer(MarsImageDataPanel.COLLAPSED));
	        }
	        
	    }
	    public void treeExpanded(TreeExpansionEvent event) {
	        TreePath treepath = event.getPath();
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();
	        if (node==_treeRoot) return;
	        if (node.getChildCount()>0) {
	        	String name = node.getUserObject().toString();
	        	_expansionStates.put(name,new Integer(MarsImageDataPanel.EXPANDED));
	        }
	    }
	    
	    /**
	     * Returns the live table itself, so later expansion events change what a caller holds.
	     */
	    public Map getState()
	    {
	    	return _expansionStates;
	    }
	    
	    public void clearState()
	    {
	    	_expansionStates.clear();
	    }
	}
	
	class ExpansionLoadListener implements TreeWillExpandListener {
		
	    public void treeWillCollapse(TreeExpansionEvent event) {
	        
	    }
	    
	    /**
	     * Never vetoes, so the node opens with whatever children it has now. For a lazy entry, the
	     * refresh request runs on a later event-thread pass, after this expansion finishes. Once
	     * the extractor reports the update through ExtractorObserver, the node at that index is
	     * replaced and expanded.
	     */
	    public void treeWillExpand(TreeExpansionEvent event) 
	       throws ExpandVetoException {
	        TreePath treepath = event.getPath();
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();
	        // lazy entries ask the extractor to load their contents
	        Object userObj = node.getUserObject();
	        if (userObj instanceof LazyTreeNodeEntry) {
	        	LazyTreeNodeEntry lazyObj = (LazyTreeNodeEntry)userObj;
	        	final int index = lazyObj.getIndex();
	        	// A negative index skips the request.
	        	if (index > -1) {
	        		SwingUtilities.invokeLater (new Runnable () {
	        	    	  public void run () {
	        	    		  // Takes the extractor from imageDataModel when it runs, not from the
	        	    		  // panel's extractor field, so setModel must have been called first.
	        	    		  ContentDataNodeExtractor ext = imageDataModel.getExtractor();
	        	    		  ext.refreshEntry(index,true);
	        	    	  }
	        	      });
	        	}
	        }
	    }
	}
	
	class ModelListener implements PropertyChangeListener {
		/**
		 * Only these two property names are acted on; any other is ignored. A null extractor
		 * empties the tree, and a null source resets the panel.
		 */
		public void propertyChange(PropertyChangeEvent ce) {
			String propName = ce.getPropertyName();
			if (propName.equals("image_data_dn_model_extractor")) {
				ContentDataNodeExtractor newExtractor = (ContentDataNodeExtractor) ce.getNewValue();
				setExtractor(newExtractor);
			}
			else if (propName.equals("image_data_dn_model_sourceContent")) {
				RdrImageContent newSource = (RdrImageContent) ce.getNewValue();
				setSource(newSource);
			}
		}

	}
	
	class CopyNodeMouseListener  extends MouseAdapter {
	
		
		public CopyNodeMouseListener() {
		}
		
        /**
         * Chooses the menu by the row under the pointer: none off the rows, the leaf menu for
         * leaves, or the parent menu otherwise, which can itself be null.
         */
        protected JPopupMenu buildMenu(MouseEvent me) {
        	TreePath tp = _tree.getPathForLocation(me.getX(), me.getY());
        	if (tp == null) return null;
        	DefaultMutableTreeNode clickedNode = (DefaultMutableTreeNode)tp.getLastPathComponent();
        	if (clickedNode.isLeaf()) {
        		JPopupMenu menu = handleLeafNode(clickedNode,me);
        		return menu;
        	}
        	else {
        		JPopupMenu menu = handleParentNode(clickedNode,me);
        		return menu;
        	}
        }
        
        
        /**
         * For a label such as "Gain = 1.5", Copy Value copies "1.5" and Copy Line copies the whole
         * label. Both do nothing when the value side is empty, as in "Gain =".
         */
        protected JPopupMenu handleLeafNode(DefaultMutableTreeNode node,MouseEvent me)
        {
        	if (node == null) return null;
        	Object userObj = node.getUserObject();
        	if (userObj == null) return null;
        	final String userStr = userObj.toString();
        	// Worked out when the menu is built, so a click copies the text as it was when the
        	// mouse was pressed.
        	final String valueStr = getValueSide(userStr);
        	
	    	JPopupMenu popup = new JPopupMenu("Copy Data");
	    	JMenuItem item1 = new JMenuItem("Copy Value");
	    	item1.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					if (valueStr ==null || valueStr.isEmpty()) {
						return;
					}
					copyToClipBoard(valueStr);
				}
	    		
	    	});
	    	popup.add(item1);
	    	
	    	JMenuItem item2 = new JMenuItem("Copy Line");
	    	item2.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					if (valueStr ==null || valueStr.isEmpty()) {
						return;
					}
					copyToClipBoard(userStr);
				}
	    		
	    	});
	    	popup.add(item2);
        	return popup;
        }
        
        /**
         * Only direct children of the current root get this menu; deeper parents and the root
         * itself get null. An unloaded lazy entry also gets null, after a load request.
         */
        protected JPopupMenu handleParentNode(DefaultMutableTreeNode node, MouseEvent me)
        {
        	final DefaultMutableTreeNode target = getImageNode(node);
        	if (target == null) return null;
	    	Object userObj = target.getUserObject();
	    	if (userObj == null) return null;
        	final String userStr = userObj.toString();
        	
        	JPopupMenu popup = new JPopupMenu("Copy Data");
        	JMenuItem item1 = new JMenuItem("Copy Values");
	    	item1.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					// Children are collected when the item is clicked, not when the menu was
					// built, so contents loaded in between are included.
					List<String> entries = new ArrayList<String>();
					int childCount = target.getChildCount();
					for (int i=0; i<childCount; i++) {
						DefaultMutableTreeNode child = (DefaultMutableTreeNode)target.getChildAt(i);
						Object childUserObj = child.getUserObject();
						if (childUserObj==null) continue;
						String childStr = childUserObj.toString();
						if (childStr==null) continue;
						
						entries.add(childStr);
					}
					String text = formatResultsSimple(userStr,entries);
					if (text==null || text.isEmpty()) return;
					copyToClipBoard(text);
				}
	    		
	    	});
	    	popup.add(item1);
	    	
	    	JMenuItem item2 = new JMenuItem("Copy All");
	    	item2.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					List<String> entries = new ArrayList<String>();
					int childCount = target.getChildCount();
					for (int i=0; i<childCount; i++) {
						DefaultMutableTreeNode child = (DefaultMutableTreeNode)target.getChildAt(i);
						Object childUserObj = child.getUserObject();
						if (childUserObj==null) continue;
						String childStr = childUserObj.toString();
						if (childStr==null) continue;
						
						entries.add(childStr);
					}
					String text = formatResultsDetailed(userStr,entries);
					if (text==null || text.isEmpty()) return;
					copyToClipBoard(text);
				}
	    		
	    	});
	    	popup.add(item2);
        	return popup;
        }
        
        /**
         * Splits at the first "=", so "Exposure = 12 = ms" gives "12 = ms" and "  Red  " gives
         * "Red". raw must be non-null.
         */
        protected String getValueSide(String raw)
        {
        	int indexOf = raw.indexOf("=");
        	if (indexOf==-1) {
        		raw = raw.trim();
        	}
        	else {
        		raw = raw.substring(indexOf+1).trim();
        	}
        	
        	return raw;
        }
        
        /**
         * Gives the trimmed value sides joined by commas. For example, "R = 10", "G = 20" and
         * "*note" give "10,20". If every entry is skipped the result is empty, and the copy action
         * then does nothing.
         */
        protected String formatResultsSimple(String parent, List<String> entries)
        {
        	StringBuffer buffer = new StringBuffer();
        	String separator = ", ";
        	separator = ",";
        	if (!entries.isEmpty()) {
        		for (String entry:entries) {
        			entry = entry.trim();
        			// Entries whose trimmed text starts with "*" are left out of the value list.
        			if (entry.startsWith("*")) continue;
        			entry = getValueSide(entry);
            		buffer.append(entry).append(separator);
            	}
        		if (buffer.length() > 0) {
        			// Deletes one character, matching the one-character separator, to drop the
        			// trailing comma.
        			buffer.deleteCharAt(buffer.length()-1);
        		}
        	}
        	
        	String text = buffer.toString();
        	return text;
        }
        
        /**
         * Gives the parent label, then each trimmed entry, one per line. For example, parent
         * "Pixel" with "R = 10" and "G = 20" gives "Pixel\nR = 10\nG = 20". An empty list gives
         * "".
         */
        protected String formatResultsDetailed(String parent, List<String> entries)
        {
        	StringBuffer buffer = new StringBuffer();
        	String separator = ", ";
        	separator = "\n";
        	String startStr = "(";
        	String endStr = ")";
        	endStr = "";
        	startStr = "";
        	if (!entries.isEmpty()) {
        		buffer.append(parent).append(separator);
        		buffer.append(startStr);
        		for (String entry:entries) {
            		entry = entry.trim();
            		buffer.append(entry).append(separator);
            	}
        		// Runs only when entries exist, so the buffer is sure to end with the newline
        		// being removed.
        		buffer.deleteCharAt(buffer.length()-1);
        		buffer.append(endStr);
        	}
        	
        	String text = buffer.toString();
        	return text;
        }
        
		/**
		 * The StringSelection serves as both contents and owner. Any exception, such as the
		 * clipboard being unavailable or a headless toolkit, is printed and swallowed, so the copy
		 * silently does nothing.
		 */
		protected void copyToClipBoard(String text)
		{
			StringSelection stsel = new StringSelection(text);
	        try {
	            Clipboard system = Toolkit.getDefaultToolkit ().getSystemClipboard();
	            if (system != null) {
	            	system.setContents (stsel, stsel);
	            }
	        }
	        catch (Exception ex) {
	            System.err.print("Error occured while copying contents to clipboard");
	            ex.printStackTrace ();
	        }
		}

        /**
         * Press and release both build a menu because platforms differ on which one is the popup
         * trigger; maybeShowPopup shows it only for that event. Since building runs on every press
         * and release, a plain click on an unloaded top-level entry that is not a leaf also
         * requests its contents through getImageNode.
         */
        public void mousePressed (MouseEvent me) {
            JPopupMenu menu = buildMenu(me);
            if (menu != null) {
            	 maybeShowPopup(menu, me);
            }
        }
        
        
        public void mouseReleased(MouseEvent me) {
        	JPopupMenu menu = buildMenu(me);
            if (menu != null) {
	           maybeShowPopup(menu, me);
            }
        }
        
        protected void maybeShowPopup(JPopupMenu menu, MouseEvent me)
        {
        	if (me.isPopupTrigger()) {
                Component source = (Component)me.getSource();
                menu.show(source, me.getX(), me.getY());
        	}        
        }
        
        /**
         * Searches the current root's direct children by identity, so the node must be one of them
         * to match. A lazy user object schedules the same refresh as ExpansionLoadListener and
         * yields null, so no copy menu appears until the loaded node replaces it.
         */
        protected DefaultMutableTreeNode getImageNode(DefaultMutableTreeNode node)
        {
	    	DefaultMutableTreeNode target = null;
    		int numKids = _treeRoot.getChildCount();
    		for (int i=0; i<numKids && target == null; i++) {
    			DefaultMutableTreeNode child = (DefaultMutableTreeNode)_treeRoot.getChildAt(i);
    			
    			if (node == child) {
    				target = child;
    			}
    		}
    		
    		if (target != null) {
    			Object userObj = target.getUserObject();
    			// lazy entries are not copied yet; request their contents instead
    			if (userObj instanceof LazyTreeNodeEntry) {
    	        	LazyTreeNodeEntry lazyObj = (LazyTreeNodeEntry)userObj;
    	        	final int index = lazyObj.getIndex();
    	        	if (index > -1) {
    	        		SwingUtilities.invokeLater (new Runnable () {
    	        	    	  public void run () {
    	        	    		  ContentDataNodeExtractor ext = imageDataModel.getExtractor();
    	        	    		  ext.refreshEntry(index,true);
    	        	    	  }
    	        	      });
    	        	}
    				target = null;
    			}
    		}
    		
    		return target;
        }
    }
	
	
	/**
	 * Holds the four header values taken from a source; once built they are only read through the
	 * getters.
	 */
	public class SourceMetadata  {
		int geoType;
		
		int sizeType;
		
		String productType;
		
		String filename;
		
		public SourceMetadata()
		{
			this(null);
		}
		
		/**
		 * With null content, geoType -1 and sizeType 2 both fall outside the cases in
		 * updateLabels. The null product type alone already makes the labels show N/A and blocks
		 * add and replace.
		 */
		public SourceMetadata(RdrImageContent content)
		{
			if (content==null) {
				filename = null;
				productType = null;
				geoType = -1;
				sizeType = 2;
			}else {
				filename = content.getFilename();
				productType = content.getType();
				geoType = content.getGeometryType();
				sizeType = content.getSizeType();
			}
			
		}
		
		public SourceMetadata(String filename,String productType, int geometryType, int sizeType)
		{
			this.filename = filename;
			this.productType = productType;
			this.geoType = geometryType;
			this.sizeType = sizeType;
		}
		
		public int getGeometryType() 
		{
			return geoType;
		}
		
		public int getSizeType()
		{
			return sizeType;
		}
		
		public String getProductType()
		{
			return productType;
		}
		
		public String getFilename()
		{
			return filename;
		}
	}
	
	class InfoPanel extends JPanel
    {
		/**
		 * EXTRA_WIDTHA is the gap in pixels after the value column and after the checkbox.
		 * EXTRA_WIDTHB is the width of a strut in an otherwise empty second row, so the panel's
		 * preferred width is at least 330 pixels.
		 */
		public static final int EXTRA_WIDTHA = 15;
		public static final int EXTRA_WIDTHB = 330;
		
		protected JLabel _sourceLabel = null;
		
		protected JLabel _geometryLabel = null;
		
		protected JLabel _sizeLabel = null;
		
		protected JLabel _lineLabel = null;
		
		protected JLabel _sampleLabel = null;
        
	    public InfoPanel()
	    {
	        super();
	        buildUI();
	    }
    	
	    /**
	     * Builds a raised bevelled vertical box whose first row holds a caption column, a value
	     * column, glue and the checkbox, and whose second row holds only a width strut. Both
	     * columns put a blank label fourth, so captions and values stay on the same lines.
	     */
	    protected void buildUI()
	    {
	    	JPanel tempvert = null;
	    	
	    	JPanel temphoriz = new JPanel();
			temphoriz.setLayout(new BoxLayout(temphoriz, BoxLayout.X_AXIS));
			
			
			JPanel info_panel = this;
			info_panel.setLayout(new BoxLayout(info_panel,BoxLayout.Y_AXIS));
	        info_panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	        
	        temphoriz.add(Box.createHorizontalStrut(10));
	        
	        tempvert = new JPanel();
			tempvert.setLayout(new BoxLayout(tempvert, BoxLayout.Y_AXIS));
			
	        tempvert.add(new JLabel("Source :"));
	        tempvert.add(new JLabel("Geometry :"));
	        tempvert.add(new JLabel("Size :"));
	        tempvert.add(new JLabel(" "));
	        tempvert.add(new JLabel("Line :"));
	        tempvert.add(new JLabel("Sample :"));
	        tempvert.add(Box.createVerticalStrut(2));
	        temphoriz.add(tempvert);
	        temphoriz.add(Box.createHorizontalStrut(20));
	        
	        
	        tempvert = new JPanel();
			tempvert.setLayout(new BoxLayout(tempvert, BoxLayout.Y_AXIS));
			
	        _sourceLabel = new JLabel(_notApplic);
	        _geometryLabel = new JLabel(_notApplic);
	        _sizeLabel = new JLabel(_notApplic);
	        _lineLabel = new JLabel(_notApplic);
	        _sampleLabel = new JLabel(_notApplic);
	        tempvert.add(_sourceLabel);
	        tempvert.add(_geometryLabel);
	        tempvert.add(_sizeLabel);
	        tempvert.add(new JLabel(" "));
	        tempvert.add(_lineLabel);
	        tempvert.add(_sampleLabel);
	        tempvert.add(Box.createVerticalStrut(2));
	        
	        
	        temphoriz.add(tempvert);
	        temphoriz.add(Box.createHorizontalStrut(EXTRA_WIDTHA));
	        //add the stretchy glue
	        temphoriz.add(Box.createHorizontalGlue());
	        
	        //add window "always on top" checkbox
	        tempvert = new JPanel();
			tempvert.setLayout(new BoxLayout(tempvert, BoxLayout.Y_AXIS));
	        tempvert.add(Box.createVerticalGlue());
	        _dialogAlwaysOnTop = new JCheckBox("Keep Visible");
	        _dialogAlwaysOnTop.setToolTipText("Enable to keep report dialog visible");
	        // The starting state comes from the app property. AppModelListener keeps it in sync
	        // afterwards, and DnPanelVisibleListener pushes user changes back.
	        _dialogAlwaysOnTop.setSelected(appModel.getBooleanProperty("dn_panel_ontop"));
	        _dialogAlwaysOnTop.addChangeListener(new DnPanelVisibleListener());
	        // check if methods are supported
            boolean isSupported = Toolkit.getDefaultToolkit().isAlwaysOnTopSupported();
            if (!isSupported) {
            	_dialogAlwaysOnTop.setEnabled(false);
            	_dialogAlwaysOnTop.setToolTipText("Not supported for this environment.");
            }
	        tempvert.add(_dialogAlwaysOnTop);
	        tempvert.add(Box.createVerticalStrut(2));
	        
	        temphoriz.add(Box.createHorizontalGlue());
	        
	        temphoriz.add(tempvert);
	        temphoriz.add(Box.createHorizontalStrut(EXTRA_WIDTHA));
	        
	        temphoriz.setAlignmentX(Component.LEFT_ALIGNMENT);
	        info_panel.add(temphoriz);
	        
	        temphoriz = new JPanel();
			temphoriz.setLayout(new BoxLayout(temphoriz, BoxLayout.X_AXIS));
			temphoriz.add(Box.createHorizontalStrut(EXTRA_WIDTHB));
			
			//add extra width
			temphoriz.setAlignmentX(Component.LEFT_ALIGNMENT);
	        info_panel.add(temphoriz);
        }
	    
	    /**
	     * For example, geometry 2 and size 1 show "Linearized (Act)" and "Thumbnail", and any
	     * other code shows N/A. A null product type sets all three labels to N/A; the line and
	     * sample labels are never touched here.
	     */
	    protected void updateLabels(SourceMetadata sm)
	    {
	    	if (sm.getProductType() != null) {
	    		_sourceLabel.setText(sm.getProductType());
	    		String geoLabel = null;
	    		switch(sm.getGeometryType()) {
	    		case 0:
	    			geoLabel = "Nominal"; break;
	    		case 1:
	    			geoLabel = "Linearized (Nom)"; break;
	    		case 2:
	    			geoLabel = "Linearized (Act)"; break;
	    		case 3:
	    			geoLabel = "Trapezoidal"; break;
	    		default:
	    			geoLabel = _notApplic; break;
	    		}
	    		String sizeLabel = null;
	    		switch (sm.getSizeType()) {
	    		case 0:
	    			sizeLabel = "Full"; break;
	    		case 1:
	    			sizeLabel = "Thumbnail"; break;
	    		default:
	    			sizeLabel = _notApplic; break;
	    		}
	    		_geometryLabel.setText(geoLabel);
	    		_sizeLabel.setText(sizeLabel);
	    	}else {
	    		_sourceLabel.setText(_notApplic);
	    		_geometryLabel.setText(_notApplic);
	    		_sizeLabel.setText(_notApplic);
	    	}
	    }
	    
	    /**
	     * The label text is replaced only when the formatted value differs from what is shown.
	     */
	    protected void updateLineLabel(int lineVal)
	    {
	    	String lineStr = convertImageCoordToString(lineVal);
	    	String curLineNum = _lineLabel.getText();
	    	
	    	if (!lineStr.equals(curLineNum)) {
	    		_lineLabel.setText(lineStr);
	    	}
	    }
	    
	    protected void updateSampleLabel(int sampleVal)
	    {
	    	String sampleStr = convertImageCoordToString(sampleVal);
	    	String curSampNum = _sampleLabel.getText();
	    	
	    	if (!sampleStr.equals(curSampNum)) {
	    		_sampleLabel.setText(sampleStr);
	    	}
	    }
	    
		
   } 
	/**
	 * Integer.MIN_VALUE marks "no coordinate" and becomes N/A; any other value prints as decimal,
	 * so 512 gives "512".
	 */
	protected String convertImageCoordToString(int value)
	{
		return (value==Integer.MIN_VALUE) ? _notApplic : value+"";
	}
	
	class ExtractorObserver implements ContentDataNodeExtractorObserver {
		/**
		 * Called with the index of the extractor entry that changed. The node at that index in the
		 * data list goes into the same root position and is expanded, so a lazy entry that was
		 * just loaded opens. The index must be valid for both the list and the root's children; an
		 * empty or null list ignores the call.
		 */
		public void extractorUpdateOccurred(int index)
		{
			List<DefaultMutableTreeNode> dataList = extractor.getDataList();
			if (dataList != null && !dataList.isEmpty()) {
				DefaultMutableTreeNode updateNode = dataList.get(index);
				replace(updateNode,index);
				_tree.expandPath(new TreePath(updateNode.getPath()));
				changeOccurred();
			}
		}
	}
	
	class AppModelListener implements PropertyChangeListener
	{
		/**
		 * Acts on three property names, and any other is ignored. The new value must be a Boolean
		 * for dn_panel_ontop and an Integer for the two coordinates.
		 */
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			if (propName.equals("dn_panel_ontop")) {
            	boolean flag = ((Boolean)pce.getNewValue()).booleanValue();
        		// setSelected fires DnPanelVisibleListener, which writes the same value back to
        		// the app model.
        		_dialogAlwaysOnTop.setSelected(flag);
        	}
			else if (propName.equals("displayed_sample_number")) {
				int sampleVal = ((Integer)pce.getNewValue()).intValue();
				_infoPanel.updateSampleLabel(sampleVal);
			}
			else if (propName.equals("displayed_line_number")) {
				int lineVal = ((Integer)pce.getNewValue()).intValue();
				_infoPanel.updateLineLabel(lineVal);
			}
		}
	}
	
	class DnPanelVisibleListener implements ChangeListener
    {
    
        public DnPanelVisibleListener() {}

        /**
         * A checkbox ChangeListener fires on every button-model change, such as rollover, arming
         * or pressing, not just selection, so the property is re-set to the current selection each
         * time.
         */
        public void stateChanged (ChangeEvent evt) 
        {
        	if (_dialogAlwaysOnTop.isSelected()) {
        		appModel.setProperty("dn_panel_ontop", true);
        	}
        	else {
        		appModel.setProperty("dn_panel_ontop", false);
        	}
        }
    
    }
	
	class TheTreeCellRenderer extends DefaultTreeCellRenderer {

	    public final static int DESIRED_WIDTH = 1000;

	    /**
	     * Takes the default renderer's component and, when it is a JLabel whose text was cut
	     * short, swaps in the node value's full string form.
	     */
	    public Component getTreeCellRendererComponent(JTree tree,
	        Object value, boolean selected, boolean expanded, boolean leaf,
	        int row, boolean hasFocus) {
	    	Component c = super.getTreeCellRendererComponent(tree, value, selected,
		    expanded, leaf, row, hasFocus);

	    	if (c instanceof JLabel) {
	    		JLabel l = (JLabel)c;
	    		
	    		// show the full text instead of a truncated one
	    		if (l.getText().endsWith("...")) {
	    			l.setText(value+"");
	    		}
	    	}
	    	System.err.println("Renderer component class tpye = "+c.getClass().toString());

	    	return c;
	    }
	}
}
