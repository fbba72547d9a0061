/*
 * Builds a Swing panel that loads a primary image and an optional background (source) image, wraps
 * each in content objects and publishes them to a shared property model that the view components
 * read. init creates the model, registers it application-wide, listens to it, installs the file
 * finder and then builds the GUI, so every later step can rely on those objects. Images arrive by
 * three paths: openInitialImage (from the constructors, deferred through openLater), the Open menu
 * listener, and the Reload listener. Each path points the file finder at the files, builds
 * contents through the factory, runs prepareContent, wraps them with createResult, sets
 * "rdr_views" and runs postPrepareContents. The file select dialog is created lazily by whichever
 * path first needs it, and reload and product-type translation depend on it existing.
 */
package jpl.mipl.jade.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.MarsImageDomView;
import jpl.mipl.mars.viewer.MarsImageRdrView;
import jpl.mipl.mars.viewer.MarsImageViewMenu;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.ImageSetPanel;
import jpl.mipl.mars.viewer.ui.ImageSetPanelStateIf;
import jpl.mipl.mars.viewer.ui.ProductSetPanel;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferences;

public class ImageViewPanel extends JPanel implements PropertyChangeListener {

	/**
	 * Splits a namespace prefix from a product type, so "MSL:NAS" yields namespace "MSL" and
	 * product type "NAS".
	 */
	public static final String SEPARATOR = ":";

	private final String className_ = "ImageViewPanel";

	/**
	 * Shared property model: status messages, zoom, rotation, stretch type and the published views
	 * all pass through it, and this panel listens to it for status and dialog events.
	 */
	protected PropertyManager _model;
	protected MarsImageDomView dom_view;
	
	/**
	 * Told the primary and source paths before contents are built, and handed to every result made
	 * by createResult.
	 */
	protected SimpleImageFileFinder _fileFinder;
	
	/**
	 * Stays null until the first open, either from openInitialImage or the Open menu; reload and
	 * translateProductToImageId need it to be set.
	 */
	protected ImageViewFileSelectDialog _fileOpenDialog = null;

	protected JPanel info_panel;
	protected JLabel info_label;

	// frame showing the image label view
	JFrame label_frame;

	// holds the menu panel
	protected JPanel north_panel;

	// shows primary and source image names and type
	protected JPanel control_panel;

	// displays the loaded image(s)
	protected MarsImageRdrView view_panel;

	// holds JMenuBar
	protected JPanel menu_panel;
	// application menu bar
	protected MarsImageViewMenu menu_bar;
	// open and reload items of the menu bar
	protected JMenuItem main_load_item, main_reload_item;

	// image control widgets
	protected JTextField image_name_field, image_type_field;
	protected JTextField source_name_field;

	protected final String defaultEntry = "None selected";
	protected final String defaultTypeEntry = "N/A";

	/**
	 * Builds the GUI only; nothing is loaded until the user opens a file.
	 */
	public ImageViewPanel() {
		init();
	}

	/**
	 * Triggers the Open menu item, so the load runs through LoadImageActionListener exactly as a
	 * user click would; createMenu must already have run.
	 */
	public void showFileSelector () {
		main_load_item.doClick();
	}
	
	/**
	 * Loads the primary alone; with a null background path openInitialImage skips all background
	 * handling.
	 */
	public ImageViewPanel(String image, String imageProductType) {
		init();
		openLater(image, imageProductType, null, null);
	}
	
	public ImageViewPanel(String image, String imageProductType, String source) {
		init();
		// Product type for the source defaults to 'Background'.
		openLater(image, imageProductType, source, "Background");
	}

	public ImageViewPanel(String image, String imageProductType, String source, String sourceProductType) {
		init();
		openLater(image, imageProductType, source, sourceProductType);
	}

	/**
	 * Order matters: the model must exist, be registered and carry the file finder before
	 * createGui, because the view and menu components are built with _model; "use_preferences" set
	 * to true makes postPrepareContents call checkPreferences on every load.
	 */
	protected void init() {
		_model = new ImageViewModel();
		ApplicationPropertyManager.set(_model);
		_model.addPropertyChangeListener(this);
		_model.setProperty("use_preferences", true);
		_fileFinder = new SimpleImageFileFinder();
		_model.setProperty("file_finder", _fileFinder);
		
		createGui();
	}

	/**
	 * The label frame is built first because createMenu hands label_frame to the menu bar.
	 */
	protected void createGui() {
		setLayout (new BorderLayout());
		createLabelFrame();
		createViewPanel();
		createInfoPanel();
		createNorthPanel();
		add(north_panel, BorderLayout.NORTH);
		add(info_panel, BorderLayout.SOUTH);
		add(view_panel, BorderLayout.CENTER);
	}

	protected void createLabelFrame () {
		dom_view = new MarsImageDomView(_model);
		// Overriding setVisible keeps the label view's visibility in step with its frame and
		// refreshes it each time the frame is shown.
		label_frame = new JFrame("Label View") {
			public void setVisible(boolean flag) {
				super.setVisible(flag);
				dom_view.setVisible(flag);
				if (flag) {
					dom_view.update();
				}
			}
		};
		GuiUtils.setWindowIcon(label_frame, "/jpl/mipl/jade/viewer/resources/jiv_logo_sm.png");
		label_frame.setLocationRelativeTo(this);
		// Hiding instead of disposing lets the same frame and label view be shown again from the
		// menu.
		label_frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		label_frame.getContentPane().add(dom_view);
		label_frame.pack();
	}

	public void createViewPanel() {
		view_panel = new MarsImageRdrView(_model, true);
	}

	/**
	 * Builds the control panel and the menu; only the menu panel is placed, at the top of the
	 * north panel.
	 */
	protected void createNorthPanel() {
		north_panel = new JPanel();
		north_panel.setLayout(new BorderLayout());
		createControlPanel();
		createMenu();
		north_panel.add(menu_panel, BorderLayout.NORTH);
	}

	/**
	 * The name and type fields are read-only; only the load paths write to them, replacing the
	 * placeholder texts.
	 */
	protected void createControlPanel () {
		control_panel = new JPanel();
		control_panel.setLayout(new BoxLayout(control_panel, BoxLayout.Y_AXIS));
		control_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Image Data"));
		image_name_field = new JTextField (defaultEntry, 45);
		image_type_field = new JTextField (defaultTypeEntry, 3);
		source_name_field = new JTextField (defaultEntry, 45);
		image_name_field.setEditable(false);
		image_type_field.setEditable(false);
		source_name_field.setEditable(false);
		// Capping the type field at its preferred size stops BoxLayout from stretching it, so the
		// horizontal glue takes up the extra width instead.
		image_type_field.setMaximumSize(image_type_field.getPreferredSize());
		
		JPanel tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
		JLabel tempLabel = new JLabel ("Primary:");
		Font oldFont = tempLabel.getFont();
		// Monospaced bold, one point larger than the label's default size, shared by every row
		// label.
		Font newFont = new Font(Font.MONOSPACED, Font.BOLD, oldFont.getSize() + 1);
		tempLabel.setFont(newFont);
		tempPanel.add(tempLabel);
		tempPanel.add(Box.createHorizontalStrut(5));
		tempPanel.add(image_name_field);
		tempPanel.add(Box.createHorizontalStrut(15));
		tempPanel.add(Box.createHorizontalGlue());
		tempLabel = new JLabel ("Type :");
		tempLabel.setFont(newFont);
		tempPanel.add(tempLabel);
		tempPanel.add(image_type_field);
		tempPanel.add(Box.createHorizontalStrut(2));		
		control_panel.add(tempPanel);
		
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
		tempLabel = new JLabel ("Source :");
		tempLabel.setFont(newFont);
		tempPanel.add(tempLabel);
		tempPanel.add(Box.createHorizontalStrut(5));
		tempPanel.add(source_name_field);
		tempPanel.add(Box.createHorizontalGlue());
		control_panel.add(tempPanel);

	}

	protected void createInfoPanel () {
		info_panel = new JPanel();
		info_panel.setLayout (new BorderLayout());
		info_panel.setBorder(BorderFactory.createEtchedBorder());
		info_label = new JLabel ("Info Panel");
		info_panel.add(info_label, BorderLayout.CENTER);
	}

	/**
	 * Create default top menu bar. You can override this method to add your own
	 * JMenuItems after calling super().
	 */
	protected void createMenu() {
		menu_panel = new JPanel();
		menu_panel.setLayout(new BorderLayout());
		ImageIcon icon = null;
		// Any failure while loading the logo, including a missing resource, leaves the icon null
		// and the menu is built without it.
		try {
			URL url = MarsImageViewMenu.class.getResource(
					"/jpl/mipl/jade/viewer/resources/jiv_logo.png");
			icon = new ImageIcon(url);
		} catch (Exception ex) {
			icon = null;
		}
		menu_bar = new MarsImageViewMenu (_model, this, label_frame,
				"JADE Image Viewer v. 1.6.6\n\n" + "Author: Jane Doe,\n"
						+ "Sample Imaging Group\n"
						+ "Email: jane.doe@imaging.example\n", icon);

		main_reload_item = new JMenuItem("Reload Image");
		main_reload_item
				.setToolTipText("Reloads image by reading file.");
		main_reload_item
				.setMnemonic(KeyEvent.VK_R);
		main_reload_item.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_E, KeyEvent.ALT_MASK));

		main_reload_item.addActionListener(new ReloadImageActionListener());
		// At construction time the dialog is always null, so Reload starts disabled; it is enabled
		// once a load gives the dialog a path, or when the dialog reports selected files.
		if (_fileOpenDialog == null
				|| _fileOpenDialog.getImage() == null) {
			main_reload_item.setEnabled(false);
		}
		menu_bar.insertMenuItem(0, main_reload_item, true,
				1);

		main_load_item = new JMenuItem("Open Image");
		main_load_item
				.setToolTipText("Loads image(s) with optional background for viewing.");
		main_load_item
				.setMnemonic(KeyEvent.VK_O);
		main_load_item.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_O, KeyEvent.ALT_MASK));
		main_load_item
				.addActionListener(new LoadImageActionListener());
		menu_bar.insertMenuItem(0, main_load_item, false,
				1);

		menu_panel.add(menu_bar, BorderLayout.CENTER);
	}

	/**
	 * Defers the load to the event dispatch thread, so it runs after the constructor returns and
	 * its error dialogs appear over a built panel.
	 */
	protected void openLater (final String imagePath, final String imageType, final String bgPath, final String bgType) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				openInitialImage(imagePath, imageType, bgPath, bgType);
			}
		});
	}

	/**
	 * Validates the paths, builds the file dialog on first use, turns product types into image
	 * type ids, builds primary and optional background contents, and publishes them as
	 * "rdr_views". Any failure before the primary content exists shows an error and returns
	 * without publishing. A background that cannot be built only produces an error dialog; the
	 * primary is still shown, marked as the source.
	 */
	public void openInitialImage (String imagePath, String imageProductType, String bgPath, String bgProductType) {
		_model.setProperty("status_message","Loading initial image(s)..." );
		view_panel.displayMessage("Loading initial image(s)...");
		Vector rdrCtnts = new Vector();
		RdrImageContent imgCtnt = null;
		RdrImageContent bgCtnt = null;
		String fullFgPath = null;
		String fullBgPath = null;
		
		// Validate the image path and type
		try {
			fullFgPath = verifyImage(imagePath, imageProductType);
		} catch (Exception ex) {
			// Display graphical error message
			JOptionPane.showMessageDialog(this, "Cannot open initial image. \n"
					+ ex.getMessage() + "\n" + "Aborting image load...",
					"Dialog Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// It is valid to not have a background.  Only verify image and type if a source path exists.
		if (bgPath != null && ! bgPath.equals("")) {
			bgProductType = (bgProductType != null && ! bgProductType.equals("")) ? bgProductType : "EDR";
			try {
				fullBgPath = verifyImage(bgPath, bgProductType);
				bgPath = fullBgPath;
			} catch (Exception ex) {
				// Display graphical error message
				JOptionPane.showMessageDialog(this, "Cannot open initial image. \n" + ex.getMessage()
						+ "\n" + "Aborting image load...", "Dialog Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Put the source info into the file finder.
			try {
				_fileFinder.setSource(bgPath);
			} catch (FileFinderException ffEx) {
				JOptionPane.showMessageDialog(this, "Cannot open initial image. \n" + ffEx.getMessage()
						+ "\n" + "Aborting image load...", "Dialog Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// The dialog starts in the primary file's parent folder when the path is local and that
		// folder is a readable directory; otherwise startDir stays null.
		if (_fileOpenDialog == null) { // First time through
			// Construct the file open dialog box.
			try {
				File startDir = null;
				if (FileResourceUtils.isLocal(fullFgPath)) {
					File temp = new File(fullFgPath);
					temp = temp.getParentFile();
					if (temp.isDirectory() && temp.canRead()) {
						startDir = temp;
					}
				}
				_fileOpenDialog = new ImageViewFileSelectDialog(startDir);
				_fileOpenDialog.setLocationRelativeTo(this);
			} catch (IOException ioEx) {
				_model.setProperty("status_message", "File open error occurred.");
				// Display graphical error message
				ioEx.printStackTrace();
				JOptionPane.showMessageDialog(this,
							"Unable to construct a new file select dialog.  "
									+ "Error message: \n"
									+ ioEx.getMessage() + "\n"
									+ "\n"
									+ "See stack trace for more information.",
							"Dialog Error",
							JOptionPane.ERROR_MESSAGE);	
				return;	
			}
			_fileOpenDialog.addPropertyChangeListener(this);
		}
		
		// Translation must come after the dialog exists, because it reads the image configuration
		// from it. A null product type gives a null id.
		String imageTypeId = translateProductToImageId(imageProductType);
		String sourceTypeId = translateProductToImageId(bgProductType);

		// When the configuration has no name for the id (or the id is null), the raw product type
		// string is shown and passed on.
		String imageProductName = _fileOpenDialog.getNameForId(imageTypeId);
		if (imageProductName == null) {
			// not found in config file; default to type supplied.
			imageProductName = imageProductType;
		}
				
		// verifyImage makes local paths absolute, for example "img.vic" run from /data becomes
		// "/data/img.vic".
		imagePath = fullFgPath;  // May be changed by verifyImage above.
		
		// If successful, prep the SimpleImageFileFinder for image type.
		String errMsg = null;
		try {
			_fileFinder.setImage(imagePath, imageProductName);
			_fileFinder.setSource(bgPath);
		} catch (FileFinderException ffEx) {
			// Display graphical error message
			JOptionPane.showMessageDialog(this, "Cannot open initial image. \n"
					+ ffEx.getMessage() + "\n" + "Aborting image load...",
					"Dialog Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Construct the content image.
		try {
			// A thrown exception and a null return are both handled by the null check that
			// follows, with the exception message added when there is one.
			imgCtnt = RdrImageContentFactory.createImage(imagePath, imageProductName, imageTypeId, _model);
		} catch (Exception ex) {
			imgCtnt = null;
			ex.printStackTrace();
			errMsg = ex.getMessage();
		}
		
		if (imgCtnt == null) {
			_model.setProperty("status_message", "Image error occurred.");
			// Display graphical error message
			JOptionPane.showMessageDialog(this,
					"Unable to construct a content image.  "
							+ ((errMsg == null) ? "\n" : "Error message: \n" + errMsg + "\n") + "See stack trace for more information.\n",
					"Image Error",
					JOptionPane.ERROR_MESSAGE);
			_model.setProperty("status_message", "Load Aborted");
			return;
		}
		
		// Prepare image content for display
		prepareContent(imgCtnt, true);
		rdrCtnts.add(imgCtnt);
		this.image_name_field.setText(imagePath);
		this.image_type_field.setText(imageProductName);

		try {
			// The dialog keeps the path and type id so that Reload can rebuild the same contents
			// later; Reload is enabled only once both setters succeed.
			_fileOpenDialog.setImagePath(imagePath);
			_fileOpenDialog.setImageTypeId(imageTypeId);
			main_reload_item.setEnabled(true);
		} catch (IllegalArgumentException iaEx) {
			iaEx.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Exception occurred while setting dialog image path.\n"
							+ "Error message: \n" + iaEx.getMessage() + "\n"
							+ "See stack trace for more information.\n",
					"Dialog Error", JOptionPane.ERROR_MESSAGE);
			main_reload_item.setEnabled(false);
			return;			
		}

		errMsg = null;
		// fullBgPath is set only when a non-empty background path passed verifyImage, so this
		// branch runs only for a verified background.
		if (fullBgPath != null) {
			try {
				// Create the background content image
				bgCtnt = RdrImageContentFactory.createImage(bgPath, bgProductType, sourceTypeId, _model);
			} catch (Exception ex) {
				errMsg = ex.getMessage();
				ex.printStackTrace();
				bgCtnt = null;
			}

			if (bgCtnt == null) {
				JOptionPane.showMessageDialog(this, "Unable to construct a background content image.  "
						+ ((errMsg == null) ? "\n" : "Error message: \n" + errMsg + "\n")
						+ "See stack trace for more information.\n",
						"Image Error", JOptionPane.ERROR_MESSAGE);
				_model.setProperty("status_message", "Load Aborted");
				// With no usable background the primary is marked as its own source and the load
				// goes on with it alone.
				imgCtnt.setSource(true);
			} else {
				// Prepare background content for display
				prepareContent(bgCtnt, false);
				source_name_field.setText(bgPath);
				try {
					_fileOpenDialog.setSourcePath(bgPath);
					_fileOpenDialog.setSourceTypeId(sourceTypeId);
					main_reload_item.setEnabled(true);
				} catch (IllegalArgumentException iaEx) {
					iaEx.printStackTrace();
					JOptionPane.showMessageDialog(this,
							"Exception occurred while setting dialog source path.\n"
									+ "Error message: \n"
									+ iaEx.getMessage() + "\n"
									+ "See stack trace for more information.\n",
							"Dialog Error", JOptionPane.ERROR_MESSAGE);
					main_reload_item.setEnabled(false);
					return;			
				}
				rdrCtnts.add(bgCtnt);
			}
		} else {
			imgCtnt.setSource(true); // Simple case, image is the source
		}
		// Here postPrepareContents runs before "rdr_views" is set, while the Open and Reload
		// listeners set "rdr_views" first.
		if (rdrCtnts.size() > 0) {
			_model.setProperty("status_message", "Loading image(s)...");
			RdrResult result = createResult(rdrCtnts);
			postPrepareContents(rdrCtnts);
			_model.setProperty("rdr_views", result);
		} else {
			_model.setProperty("status_message", "Load cancelled.");
		}
	}

	/**
	 * Applies the model's current overlay flag to each content and, when "use_preferences" is
	 * true, has each content check the stored preferences. Every list element is cast to
	 * RdrImageContent, so the list may hold nothing else.
	 */
	protected void postPrepareContents(List contentList) {
		boolean overalyEnabled = _model.getBooleanProperty("view_overlays");
		boolean prefsEnabled = _model.getBooleanProperty("use_preferences");
		Iterator it = contentList.iterator();
		while (it.hasNext()) {
			RdrImageContent curCtnt = (RdrImageContent)it.next();
			curCtnt.enableOverlayMode(overalyEnabled);
			if (prefsEnabled) {
				curCtnt.checkPreferences();
			}
		}
	}
	
	/**
	 * Does nothing for null. A primary whose type is "Image" always gets stretch type 1; a
	 * background, or a primary of any other type, takes the model's "stretch_type". Then every
	 * content gets the model's current zoom factor and rotation angle, so new images match the
	 * view's current state.
	 */
	protected void prepareContent (RdrImageContent imgCtnt, boolean primary) {
		if (imgCtnt == null)
			return;
		//determine stretch type
		if (primary && imgCtnt.getType().equals("Image")) {
			imgCtnt.setStretchType(1);
		} else {
			int stretchType = _model.getIntProperty("stretch_type");
			imgCtnt.setStretchType(stretchType);
		}
		PropertyManager localModelRef = _model;
		// set zoom factor if ImageContent
		if (imgCtnt != null) {
			float zoom = localModelRef.getFloatProperty("zoom_factor");
			float angle = localModelRef.getFloatProperty("rotation_angle");
			imgCtnt.setScale(zoom);
			imgCtnt.setRotationAngle(angle);
		}
	}

	/**
	 * Throws when the path or the type is null or empty. Non-local paths are returned unchanged. A
	 * local path must be readable and not a directory, and comes back absolute. Readability is
	 * tested first, so an unreadable directory gets the "does not exist or cannot be read"
	 * message.
	 */
	protected String verifyImage(String imagePath, String imageType) throws Exception {
		String fullImagePath = imagePath;
		if (imagePath != null && ! imagePath.equals("")) {
			if (imageType != null && ! imageType.equals("")) {
				if (FileResourceUtils.isLocal(imagePath)) {
					File imageFile = (new File(imagePath)).getAbsoluteFile();
					if (! imageFile.canRead()) {
						throw new Exception("File '" + imagePath + "' does not exist or cannot be read.");
					} else if (imageFile.isDirectory()) {
						throw new Exception("'" + imagePath + "' is a directory, not a file.");
					}
					fullImagePath = imageFile.getAbsolutePath();
				}
			} else {
				throw new Exception("Image type is null or empty string.");
			}
		} else {
			throw new Exception("Image path is null or empty string.");			
		}
		return fullImagePath;			
	}

	/**
	 * Adds each content under the "images" key in list order, primary first, into a result bound
	 * to the file finder.
	 */
	protected RdrResult createResult(List rdrs) {
		RdrResultBase result = new RdrResultBase(_fileFinder);
		Iterator it = rdrs.iterator();
		while (it.hasNext()) {
			result.addRdr("images", it.next(), true);
		}
		return result;
	}

	/**
	 * Only an ImageSetPanel has pan and planted-cursor state; for any other active panel both
	 * points stay null, isSet is false and restoreCachedState does nothing.
	 */
	protected CachedIspState createCachedState() {
		Point preservedPanOffset = null, preservedPoint = null;
		ProductSetPanel psp = view_panel.getActivePanel();
		if (psp instanceof ImageSetPanel) {
			ImageSetPanel isp = (ImageSetPanel) psp;
			ImageSetPanelStateIf panelIf = isp.getStateInterface();
			preservedPanOffset = panelIf.getPanOffset();
			preservedPoint = panelIf.getPlantedCursor();
		}		
		
		CachedIspState state = new CachedIspState();
		state.setPlantedCursor(preservedPoint);
		state.setPanOffset(preservedPanOffset);
		
		return state;
	}
	
	/**
	 * Deferred with invokeLater so it runs after events already queued, and it looks up the active
	 * panel when it runs, not when it is called. A planted cursor with x equal to
	 * Integer.MIN_VALUE counts as no cursor. Restoring the cursor also publishes
	 * "image_mouse_coordinates" so that listeners on the model see the position.
	 */
	protected void restoreCachedState (CachedIspState state) {
		if (state != null && state.isSet()) {

			// Restore state to preserve pan and planted cursor location.
			final CachedIspState fState = state;
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ProductSetPanel psp = view_panel.getActivePanel();
					if (psp instanceof ImageSetPanel) {
						ImageSetPanel isp = (ImageSetPanel) psp;
						ImageSetPanelStateIf panelIf = isp.getStateInterface();

						Point cursor = fState.getPlantedCursor();
						Point offset = fState.getPanOffset();

						if (cursor != null && cursor.x != Integer.MIN_VALUE) {
							panelIf.setPlantedCursor(cursor);
							_model.setProperty("image_mouse_coordinates", cursor);
						}
						
						if (offset != null) {
							panelIf.setPanOffset(offset);
						}
					}
				}
			});
			
		}
	}
	
	/**
	 * PropertyChangeListener implementation.
	 */
	public void propertyChange (PropertyChangeEvent pce) {
		// Handles two properties, with names compared ignoring case. "status_message" is copied
		// into the info label unless the label already shows that text. "dialog_image_files"
		// enables Reload when the dialog reports a non-empty file array and disables it for null
		// or an empty array.
		String propName = pce.getPropertyName();
		if (propName.equalsIgnoreCase("status_message")) {
			String stat_msg = (String) pce.getNewValue();
			if (info_label != null
					&& !info_label.getText().equals(stat_msg)) {
				info_label.setText(stat_msg);
			}			
		} else if (propName.equalsIgnoreCase("dialog_image_files")) {
			String[] files = (String[]) ((String[]) pce.getNewValue());
			if (main_reload_item != null) {
				if (files == null || files.length == 0) {
					main_reload_item.setEnabled(false);
				} else {
					main_reload_item.setEnabled(true);
				}
			}
		}
	}

	// Listens for OPEN events
	class LoadImageActionListener implements ActionListener {
		/**
		 * The first click creates the dialog without a start folder and subscribes this panel to
		 * its property events. The return status is read right after setVisible returns. OK builds
		 * the contents from the images the dialog already holds. Unlike openInitialImage, a failed
		 * background aborts the whole load here. A status other than OK or CANCEL does nothing.
		 */
		public void actionPerformed(ActionEvent ae) {
			// Use existing file select dialog; save user settings.
			if (_fileOpenDialog == null) { // First time through
				// Construct the file open dialog box.
				try {
					_fileOpenDialog = new ImageViewFileSelectDialog();
					_fileOpenDialog.setLocationRelativeTo(ImageViewPanel.this);
				} catch (IOException ioEx) {
					_model.setProperty("status_message", "File open error occurred.");
					// Display graphical error message
					JOptionPane.showMessageDialog(ImageViewPanel.this,
								"Unable to construct a new file select dialog.  "
										+ "Error message: \n"
										+ ioEx.getMessage(),
								"Dialog Error",
								JOptionPane.ERROR_MESSAGE);	
					return;	
				}
				_fileOpenDialog.addPropertyChangeListener(ImageViewPanel.this);
			}
			_fileOpenDialog.setVisible(true);
			int rVal = _fileOpenDialog.getReturnStatus();
			if (rVal == ImageViewFileSelectDialog.OK_OPTION) {
				Vector rdrCtnts = new Vector();
				RdrImageContent imgCtnt = null, srcCtnt = null;
				RenderedOp image = _fileOpenDialog.getImage();
				String imagePath = _fileOpenDialog.getImagePath();
				String imageTypeId = _fileOpenDialog.getImageTypeId();
				String imageProductName = _fileOpenDialog.getNameForId(imageTypeId);
				RenderedOp source = _fileOpenDialog.getSource();
				String sourcePath = _fileOpenDialog.getSourcePath();
				String sourceTypeId = _fileOpenDialog.getSourceTypeId();
				String sourceProductName = _fileOpenDialog.getNameForId(sourceTypeId);
				
				// If successful, prep the SimpleImageFileFinder for image type.
				try {
					// The image is set before the source, the same order used by openInitialImage.
					_fileFinder.setImage(imagePath, imageProductName);
					_fileFinder.setSource(sourcePath);
				} catch (FileFinderException ffEx) {
					// Display graphical error message
					JOptionPane.showMessageDialog(ImageViewPanel.this, "Cannot open initial image. \n"
							+ ffEx.getMessage() + "\n" + "Aborting image load...",
							"Dialog Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				try {
					// Create the content image
					imgCtnt = RdrImageContentFactory.createImage(image, imagePath, imageProductName, imageTypeId, _model);
					// A null from the factory is turned into an exception, so it reaches the same
					// error dialog as a thrown failure.
					if (imgCtnt == null) {
						throw new Exception("Image content factory returned null");
					}
					prepareContent(imgCtnt, true);
				} catch (Exception ex) {
					_model.setProperty("status_message", "Image error occurred.");
					ex.printStackTrace();
					JOptionPane.showMessageDialog(ImageViewPanel.this,
							"Unable to construct a content image.  "
									+ "Error message: \n"
									+ ex.getMessage() + "\n"
									+ "See stack trace for more information.\n",
							"Image Error",
							JOptionPane.ERROR_MESSAGE);
					_model.setProperty("status_message", "Load Aborted");
					return;
				}
				image_name_field.setText(imagePath);
				image_type_field.setText(imageProductName);
				rdrCtnts.add(imgCtnt);
				if (source != null) {
					try {
						// Create the background content image
						srcCtnt = RdrImageContentFactory.createImage(source, sourcePath, sourceProductName, sourceTypeId, _model);
						prepareContent(srcCtnt, false);
					} catch (Exception ex) {
						_model.setProperty("status_message", "Image error occurred.");
						ex.printStackTrace();
						JOptionPane.showMessageDialog(ImageViewPanel.this,
								"Unable to construct a background content image.  "
										+ "Error message: \n"
										+ ex.getMessage() + "\n"
										+ "See stack trace for more information.\n",
								"Image Error",
								JOptionPane.ERROR_MESSAGE);
						_model.setProperty("status_message", "Load Aborted");
						return;
					}
					// The source is set on the file finder again once its content exists; a
					// failure here is only printed and the load goes on.
					source_name_field.setText(sourcePath);
					try {
						_fileFinder.setSource(sourcePath);
					} catch (FileFinderException ffEx) {
						ffEx.printStackTrace();
					}
					rdrCtnts.add(srcCtnt);
				} else {
					imgCtnt.setSource(true); // Simple case, image is the source
				}
				if (rdrCtnts.size() > 0) {
					_model.setProperty("status_message","Loading image(s)..." );
					main_reload_item.setEnabled(true);
					// Reload becomes available because the dialog now holds a loaded selection.
					// Here "rdr_views" is set before postPrepareContents runs.
					ImagePreferences ip = (ImagePreferences) 
							_model.getProperty("image_preferences");
					RdrResult result = createResult(rdrCtnts);
					_model.setProperty("rdr_views", result);
					postPrepareContents(rdrCtnts);
				} else {
					_model.setProperty("status_message", "Load cancelled.");
				}
			} else if (rVal == ImageViewFileSelectDialog.CANCEL_OPTION) {
				_model.setProperty("status_message", "Load cancelled.");
			}
		}
	}

	// Listens for RELOAD events
	class ReloadImageActionListener implements ActionListener {
		public ReloadImageActionListener() {
		}

		/**
		 * Rebuilds the contents from the dialog's current selection after resetImages, without
		 * asking the user anything. The file finder is not touched. Pan offset and planted cursor
		 * are saved before the new views are published and restored afterwards, so the user keeps
		 * their place. Any content failure shows an error and ends with "Reload Aborted" without
		 * publishing.
		 */
		public void actionPerformed(ActionEvent ae) {
			// Use existing file select dialog; save user settings.
			if (_fileOpenDialog == null) { // First time through
				// User needs to do new load...
				JOptionPane.showMessageDialog(
						ImageViewPanel.this,
						"Reload cannot be performed.  No file dialog exists"
								+ "\n" + "Press OK to continue.",
						"Reload Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			_fileOpenDialog.resetImages();
			Vector rdrCtnts = new Vector();
			RdrImageContent imgCtnt = null, srcCtnt = null;
			RenderedOp image = _fileOpenDialog.getImage();
			String imagePath = _fileOpenDialog.getImagePath();
			String imageTypeId = _fileOpenDialog.getImageTypeId();
			String imageProductName = _fileOpenDialog.getNameForId(imageTypeId);
			RenderedOp source = _fileOpenDialog.getSource();
			String sourcePath = _fileOpenDialog.getSourcePath();
			String sourceTypeId = _fileOpenDialog.getSourceTypeId();
			String sourceProductName = _fileOpenDialog.getNameForId(sourceTypeId);
			
			try {
				imgCtnt = RdrImageContentFactory.createImage(image, imagePath, imageProductName, imageTypeId, _model);
				prepareContent(imgCtnt, true);
			} catch (Exception ex) {
				_model.setProperty("status_message", "Image error occurred.");
				ex.printStackTrace();
				JOptionPane.showMessageDialog(ImageViewPanel.this,
						"Unable to construct a content image.  "
								+ "Error message: \n"
								+ ex.getMessage() + "\n"
								+ "See stack trace for more information.\n",
						"Image Error",
						JOptionPane.ERROR_MESSAGE);
				_model.setProperty("status_message", "Reload Aborted");
				return;
			}
			rdrCtnts.add(imgCtnt);
			if (source != null) {
				try {
					srcCtnt = RdrImageContentFactory.createImage(source, sourcePath, sourceProductName, sourceTypeId, _model);
					prepareContent(srcCtnt, false);
				} catch (Exception ex) {
					_model.setProperty("status_message", "Image error occurred.");
					ex.printStackTrace();
					JOptionPane.showMessageDialog(ImageViewPanel.this,
							"Unable to construct a background content image.  "
									+ "Error message: \n"
									+ ex.getMessage() + "\n"
									+ "See stack trace for more information.\n",
							"Image Error",
							JOptionPane.ERROR_MESSAGE);
					_model.setProperty("status_message", "Reload Aborted");
					return;
				}
				rdrCtnts.add(srcCtnt);
			} else {
				imgCtnt.setSource(true); // Simple case, image is the source
			}
			if (rdrCtnts.size() > 0) {
				// The state must be captured before "rdr_views" replaces the active panel's
				// contents.
				CachedIspState cachedState = createCachedState();
				
				_model.setProperty("status_message", "Reloading image(s)...");
				RdrResult result = createResult(rdrCtnts);
				_model.setProperty("rdr_views", result);
				postPrepareContents(rdrCtnts);

				restoreCachedState(cachedState);
			} else {
				_model.setProperty("status_message", "Reload cancelled.");
			}
		}
	}
	
	/**
	 * Translates the active product type to an image id, if possible.
	 * 
	 * @param productType_or_imageType a short string indicating the product type or an
	 *                    image type id.  This parameter is permitted to be 
	 *                    mission-prefixed, in which case the intended product
	 *                    type is determined.  For example:  MSL:NAS, PDS:EDR
	 * @return an image type id in its canonical form, or null if none is found.
	 */
	protected String translateProductToImageId (String productType_or_imageType) {
		if (productType_or_imageType == null)
			return null;
		
		String imageId = null;

		ImageConfiguration iconfig = _fileOpenDialog.getImageConfiguration();
		String imageTypeName = iconfig.getImageLookup().getImageName(productType_or_imageType);
		if (imageTypeName != null) {
			// Then this parm is known to be an image type id 
			imageId = productType_or_imageType;
		} else {
			// Not an image type id; may have prefix.
			String namespace = getNamespace(productType_or_imageType);
			String productType = getProductType(productType_or_imageType);
			try {
				imageId = iconfig.getImageTypeId(namespace, productType);
			} catch (ImageTypeLookupException itlEx) {
				itlEx.printStackTrace();
				imageId = null;
			}
		}
		return imageId;
	}
	
	/**
	 * Obtains a namespace from this product type string.  The productTypeString
	 * may contain a mission prefix as in 'MSL:NAS' or 'PDS:ERD'.  If the prefix
	 * part of the string is given, it is assumed to refer to the namespace
	 * of the image.  To determine if the product type string contains a 
	 * namespace prefix, split the string on the colon, so the following 
	 * comparison is true:
	 * 
	 * (productTypeString.contains(SEPARATOR) && firstPart.length() > 0 
	 *     || ! productTypeString.contains(SEPARATOR));  // Namespace
	 * 
	 * If no namespace is found this way, the image configuration is searched;
	 * when several namespaces match, the user is asked to pick one.
	 * 
	 * @param productTypeString a string resembling 'MSL:NAS', for example.
	 * @return null if no namespace is found.  Otherwise, a namespace
	 */
	protected String getNamespace(String productTypeString) {
		// Takes the text before the first colon; an empty prefix such as ":NAS" gives no
		// namespace, and a string without a colon uses the file finder's product namespace. When
		// no namespace results, the whole string is looked up with a null namespace. Candidate
		// namespaces are taken only from a lookup error whose error number is 2: one candidate is
		// used directly, and several are offered to the user, where cancelling leaves the result
		// null.
		ImageConfiguration iconfig = _fileOpenDialog.getImageConfiguration();
		String ns = null;
		
		if (productTypeString.contains(SEPARATOR)) {
			int index = productTypeString.indexOf(SEPARATOR);
			String nsPart = productTypeString.substring(0, index);
			if (nsPart != null && ! nsPart.equals("")) {
				ns = nsPart;
			}
		} else {
			ns = _fileFinder.getProductNamespace();
		}
		String[] namespaces = null;
		if (ns == null) {
			try {
			iconfig.getImageTypeId(null, productTypeString);
			} catch (ImageTypeLookupException itlEx) {
				if (itlEx.getErrno() == 2) {
					namespaces = itlEx.getNamespaces();
				}
			}
		}
		if (namespaces != null && namespaces.length > 0) {
			if (namespaces.length == 1) {
				ns = namespaces[0];				
			} else {				
				String s = (String)JOptionPane.showInputDialog(this,
				                    "Ambiguous product type '" + productTypeString + "'.\n"
				                    + "Please select the intended mission id: ",
				                    "Type Mission Select",
				                    JOptionPane.PLAIN_MESSAGE,
				                    null,
				                    namespaces,
				                    namespaces[0]);
				if (s != null) {
					ns = s;
				}
			}
		}
		return ns;
	}
	
	/**
	 * Obtains a product type from the string.  This function strips the
	 * namespace prefix off if there is one.  See getNamespace() for details
	 * about what strings are considered namespace prefixes.
	 * 
	 * @param productTypeString can contain a namespace prefix.
	 * @return a product type without a namespace.
	 */
	protected String getProductType (String productTypeString) {
		// Returns the text after the first colon, or the whole string when there is no colon.
		// "MSL:NAS" gives "NAS", "A:B:C" gives "B:C", and "MSL:" gives null.
		if (productTypeString == null)
			return null;
		String pt = null;
		if (productTypeString.contains(SEPARATOR)) {
			int index = productTypeString.indexOf(SEPARATOR);
			String ptPart = productTypeString.substring(index+1);
			if (ptPart != null && ! ptPart.equals("")) {
				pt = ptPart;
			}
		} else {
			pt = productTypeString;
		}
		return pt;
	}
	
	/**
	 * Holds the pan offset and planted cursor of an image set panel across a reload. isSet is true
	 * when either point is non-null.
	 */
	class CachedIspState {
		Point plantedCursor;
		Point pannedOffset;
		public CachedIspState () {
		}
		public void setPlantedCursor (Point cursor) {
			plantedCursor = cursor;
		}
		public void setPanOffset (Point offset) {
			pannedOffset = offset;
		}
		public Point getPlantedCursor () {
			return plantedCursor;
		}
		public Point getPanOffset () {
			return pannedOffset;
		}
		public boolean isSet () {
			return (plantedCursor != null || pannedOffset != null);
		}
	}
}
