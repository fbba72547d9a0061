package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import jpl.mipl.io.plugins.IIOMetadataToDOM;
import jpl.mipl.io.util.DOMutils;
import jpl.mipl.io.vicar.VicarLabel;
import jpl.mipl.jade.util.JAICoordinateMapper;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.util.DisplayNames;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.IIOImageUtils;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 *  This is the most generic implementation of RdrImageContent interface.
 *
 **/
public class RdrImageContentBase implements RdrImageContent {
	
	private final String __classname = RdrImageContentBase.class.getName();

	// Metadata about image
	/** The full path and filename of file from which this object was created. **/
	protected String _imageFilepath = null;
	/** Just the name of the file from which this object was created. **/
	protected String _imageFilename = null; // does not include path!
	/** The type of data product this image represents. **/
	protected String _productType = null;
	
	/**
	 * When this is set, the default overlay is created by type id instead of by product namespace.
	 */
	protected String _imageTypeId = null;

	// Control related attributes

	/** Indicates whether the control panel for this component has been built already or not. **/
	protected boolean _controlBuilt = false;
	/** The control panel itself allows the user to control the viewing of this image. **/
	protected JPanel _controlPanel = null;
	/** The component to be used when placing the controls into the main interface. **/
	protected JPanel _controlComp = null;

	// JAI components for operations that affect the image's viewing controls

	/** These are the ParameterBlocks for the operations that affect the image's viewing controls. **/
	protected ParameterBlockJAI _scalePB = null, _rotatePB = null;
	/** These are the rendering graphs that create our images.  There is also the operator for loading the source image in question. **/
	protected RenderedOp _loadImage = null, _scaleImage = null, _rotateImage = null, _finalImage = null;

	// These are the original attribute values that constitue our image viewing controls

	/** These are the viewing control attributes for this image. **/
	protected float _scale = 0.0F, _xTrans = 0.0F, _yTrans = 0.0F, _rotateAngle = 0.0F;

	/** This is a reference to the application's property management model. **/
	protected PropertyManager _model = null;

	/**
	 * May be null; then size, geometry and projection keep their defaults and the display name is
	 * the product type.
	 */
	protected MarsImageFileFinder _fileFinder = null;

	/** The source image used for overlay calculations.  If this value is null, then no default overlay can be created. **/
	protected RenderedOp _sourceImage = null;
	/** The default overlay for this image. **/
	protected RdrImageOverlay _overlay = null;
	/** The overlay function from an external source.  This takes precedence over the default overlay. **/
	protected RdrImageOverlay _externalOverlay = null;
	/** This image has overlays active, meaning that the rendered image is from the overlay class and not from the final image rendering operation. **/
	protected boolean _overlayMode = false;
	protected String _overlayId = null;

	/** Identify the type of geometric projection the image uses. **/
	protected int _geometryType = -1;
	/** Identify the size classification of the image type for this image. **/
	protected int _sizeType = 2;
	/** Identifies the type of projection this image uses (optical, orthographic, etc). **/
	protected int _projectionType = 0;

	/**
	 * Only source images publish sample_number and line_number to the model.
	 */
	protected boolean _isSource = false;

	/**
	 * Holds one tree child per key, in this order; getPixelData must return its values in the same
	 * order.
	 */
	protected String[] _dataKeys = new String[0];
	protected DefaultMutableTreeNode _dataNode = null, _subNodes[] = null;

	/** The label (metadata) of the image. **/
	protected Document _label = null;

	/** The type of stretching used in displaying this image. **/
	protected int _stretchType = 0;
	
	/**
	 * Shown for every data key that has no sample value.
	 */
	protected final String _notApplicable = "N/A";
	
	/**
	 * Full paths of the files behind this image, with one label per entry. This is null or empty
	 * when the name given to the second constructor does not resolve.
	 */
	protected String _imagesCameFrom[] = null;
	
	/**
	 * Set by nullify and reported only by toString.
	 */
	protected boolean _nullified = false;
	
	//
	// Values that can / must be overridden by sub-classes
	//
	/** The number of bands in this image, can be any positive integer. **/
	protected int _bandCount = 1;
	
	protected String _displayName = null;
	
	/**
	 * Chooses between the affine and rotate operators in createRotatableImage.
	 * updateRotationOperator sets the parameter of the matching operator, so this must not change
	 * once the chain is built.
	 */
	protected boolean _useAffineForRotation = true;
	
	public RdrImageContentBase(String filename, String type, PropertyManager model) {
		_productType = type;
		_scale = 1.0F;
		_rotateAngle = 0.0F;
		_stretchType = 0;
		// Existence is checked before the model is touched, so a bad path fails without
		// registering a listener.
		if (!FileResourceUtils.resourceExists(filename))
			throw new IllegalArgumentException(__classname + "::constructor: "
					+ "File '" + filename + "' does not exist.");

		// Determine the file path and the actual filename
		try {
			_imageFilepath = filename;
            _imageFilename = FileResourceUtils.getBasename(filename);
            _imagesCameFrom = new String[] { _imageFilepath };
		}
		catch (Exception ex) {
			throw new IllegalArgumentException(__classname + "::constructor: "
					+ "Error occurred while attempting to get file info from " + filename);
		}

		_model = model;
		// This listener is registered before build(); if build() fails, nullify() removes it
		// again.
		_model.addPropertyChangeListener(this);
		_overlayMode = false;

		_fileFinder = (MarsImageFileFinder) _model.getProperty("file_finder");

		// These value's may be used by other graph operations
		_sizeType = 2; 
		_geometryType = -1;
		_isSource = false;
		_overlayId = null;
		_displayName = _productType;
		_projectionType = 0;

		if (_fileFinder != null) {
			_sizeType = _fileFinder.extractSizeType(_imageFilename);
			_geometryType = _fileFinder.extractGeometryType(_imageFilename);
			_projectionType = _fileFinder.extractProjectionType(_imageFilename);
			_isSource = _fileFinder.isTypeSource(_productType);
			_displayName = DisplayNames.getDisplayName(_imageFilename, _productType, _fileFinder);
			_overlayId = _fileFinder.getOverlayId(_imageFilepath);
		}
		_scale = _model.getFloatProperty("zoom_factor");
		// A zoom of 0.02 or less, including 0, falls back to 1.0, so the scale operator always
		// gets a positive factor.
		if (_scale <= 0.02f)
			_scale = 1.0f;
		build();
	}

	/**
	 * Order matters. createGraph sets _finalImage, which createRotatableImage uses as its source,
	 * and createDataNode maps the current mouse point through _rotateImage. On a runtime failure,
	 * nullify unregisters the listener and drops the graph before the exception is rethrown, so a
	 * failed constructor leaves no listener on the model.
	 */
	public void build() {
		try {
			createGraph();
			prepareControl();
			createRotatableImage();
			createDataNode();
		}
		catch (RuntimeException rtEx) {
			nullify();
			rtEx.printStackTrace();
			throw rtEx;
		}
	}

	/**
	 * Use this constructor if you already have a loaded image.
	 * @param loadedFile the already loaded image
	 * @param name the file name, or a name listing the source files in parentheses
	 * @param type the product type
	 * @param model the application's property model
	 * @see #RdrImageContentBase(String, String, PropertyManager)
	 */
	public RdrImageContentBase(RenderedOp loadedFile, String name, String type, PropertyManager model) {
		_productType = type;
		_scale = 1.0F;
		_rotateAngle = 0.0F;
		_stretchType = 0;
		if (loadedFile == null)
			throw new IllegalArgumentException(__classname + "::constructor: "
					+ "RenderedOp parameter is null.");
		_loadImage = loadedFile; 

		// Parse filename's namespace prefix and actual filename
		if ((name == null) || name.equals("")) {
			// _imagesCameFrom stays null here and in the branch below that has no file list, so
			// label extraction returns its error document.
			_imageFilepath = "UNKNOWN PATH";
			_imageFilename = "UNKNOWN NAME";
		}
		else {
			if (FileResourceUtils.resourceExists(name)) {
				_imageFilepath = FileResourceUtils.getFullpath(name);
				_imageFilename = FileResourceUtils.getBasename(name);
				_imagesCameFrom = new String[] { _imageFilepath };
			}
			else { // file does not exist
				// check for a group of images
				int startIndex = name.indexOf("("), endIndex = name.indexOf(")"); 
				// A name that is not a file may list its source files in parentheses, separated by
				// commas, as in "X(a.img, b.img)". Checking stops at the first missing file. If
				// that is the first one, no source files are kept; otherwise only the first is
				// kept. The whole name becomes the filename.
				if ((startIndex > -1) && (startIndex < endIndex)) {
					boolean filesSoFar = true;
					String fileList = name.substring(startIndex + 1, endIndex).trim();
					String[] filesPerhaps = fileList.split(",");
					_imagesCameFrom = new String[filesPerhaps.length];
					for (int i = 0; i < filesPerhaps.length; i++) {
						filesPerhaps[i] = filesPerhaps[i].trim();
					}
					for (int i = 0; (i < filesPerhaps.length) && (filesSoFar); i++) {
						String filePerhaps = filesPerhaps[i];
						if (FileResourceUtils.resourceExists(filePerhaps)) {
							_imagesCameFrom[i] = FileResourceUtils.getFullpath(filePerhaps);
							if (i == 0) {
								_imageFilepath = _imagesCameFrom[i];
								_imageFilename = name;
								
							}
						}
						else {
	 						if (i == 0) {
	 							_imageFilepath = "UNKNOWN PATH";
	 							_imageFilename = name;
	 							_imagesCameFrom = new String[0];
	 						} else {
	 							_imagesCameFrom = new String[] { _imagesCameFrom[0] }; // keep only the first one
	 						}
	 						filesSoFar = false;
	 					}
					}
				}
				else {
					_imageFilepath = "UNKNOWN PATH";
					_imageFilename = name;
				}
			}
		}

		_model = model;
		_model.addPropertyChangeListener(this);

		_fileFinder = (MarsImageFileFinder) _model.getProperty("file_finder");
		_overlayMode = false;

		// These value's may be used by other graph operations, but we also will
		// need them for default values too
		_sizeType = 2; 
		_geometryType = -1;
		_isSource = false;
		_overlayId = null;
		_projectionType = 0;
		_displayName = _productType;

		if (_fileFinder != null) {
			_sizeType = _fileFinder.extractSizeType(_imageFilename);
			_geometryType = _fileFinder.extractGeometryType(_imageFilename);
			_projectionType = _fileFinder.extractProjectionType(_imageFilename);
			_isSource = _fileFinder.isTypeSource(_productType);

			_displayName = DisplayNames.getDisplayName(_imageFilename, _productType, _fileFinder);
			_overlayId = _fileFinder.getOverlayId(_imageFilename);
		}

		_scale = _model.getFloatProperty("zoom_factor");
		if (_scale <= 0.02f)
			_scale = 1.0f;

		build();
	}

	/** {@inheritDoc} **/
	public void readPreference(ImagePreferenceElement props) { }

	public int getBandCount() {
		return _loadImage.getNumBands();
	}

	/**
	 * The file is loaded from its path only when the second constructor did not supply an image. A
	 * subclass overriding this must leave _finalImage set, since createRotatableImage takes it as
	 * its source.
	 */
	protected void createGraph() {

		if (_loadImage == null)
			_loadImage = RenderedOpLoader.loadImage(_imageFilepath);

		// create the scaling ParamaterBlock
		_scalePB = new ParameterBlockJAI("scale");
		_scalePB.setSource(_loadImage, 0);
		// should check that xScale and yScale are positive real numbers!
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);

		// Create scaled image for viewing via the "scale" operator
		_scaleImage = JAI.create("scale", _scalePB);
		_finalImage = _scaleImage;
	}

	protected void createControl() {
		// Nothing to do here but just set the flag...
		_controlBuilt = true;
	}

	/**
	 * Creates one child per data key, each starting at N/A; updateCoordinate relies on this
	 * one-to-one order.
	 */
	protected void createDataNode() {

		_dataKeys = getDataNodeKeys();
		String nodeName = _displayName;

		_dataNode = new DefaultMutableTreeNode(nodeName);
		for (int i = 0; i < _dataKeys.length; i++)
			_dataNode.add(new DefaultMutableTreeNode(_dataKeys[i] + " = " + _notApplicable));
		Point pt = (Point) _model.getProperty("image_mouse_coordinates");
		if (pt != null) {
			// Forces the chain to render before the current mouse point is mapped through it.
			_finalImage.getRendering();
			updateCoordinate(pt.x, pt.y, _geometryType, _sizeType, _projectionType, _productType);
		}
	}

	protected String[] getDataNodeKeys() { return new String[]{"dn"}; }

	protected void createRotatableImage() {

		// Both operators rotate about the origin (0, 0), not the image centre. The rotated bounds
		// can therefore start at negative coordinates, which is why coordinate lookups offset by
		// the rotated image's minX and minY.
		if (_useAffineForRotation) {
			// Create the rotation transform.
			_rotatePB = new ParameterBlockJAI("affine");
			_rotatePB.setSource(_finalImage, 0);
			AffineTransform xform = AffineTransform.getRotateInstance(_rotateAngle);
			_rotatePB.setParameter("transform", xform);
			_rotatePB.setParameter("interpolation", new javax.media.jai.InterpolationBilinear());
			_rotateImage = JAI.create("affine", _rotatePB);
		}
		else {
			_rotatePB = new ParameterBlockJAI("rotate");
			_rotatePB.setSource(_finalImage, 0);
			_rotatePB.setParameter("angle", _rotateAngle);
			_rotatePB.setParameter("interpolation", new javax.media.jai.InterpolationBilinear());
			_rotateImage = JAI.create("rotate", _rotatePB);
		}
	}

	// This method is only for children to override!
	protected void prepareControl() {
	}

	/** Implements RdrImageContent interface. **/
	public JPanel getControl() {
		// Builds the controls on first use. Returns a message panel when there is no control
		// panel, Original and Overlay tabs when the default overlay has its own control, and
		// otherwise the control panel alone. New wrappers are made on every call.
		if (_controlBuilt == false)
			createControl();
		JPanel comp = null;
		JPanel mainPanel;
		if (_controlPanel == null) {
			JPanel msg = GuiUtils.createMessagePanel("No controls available.");
			comp = GuiUtils.shrinkPanelVertical(msg);
			mainPanel = comp;
		}
		else if ((_overlay != null) && (_overlay.getControl() != null)) {
			// create tab pane with selections for source and overlay
			mainPanel = new JPanel(new BorderLayout());
			JTabbedPane tabPane = new JTabbedPane();
			mainPanel.add(tabPane, BorderLayout.CENTER);
			comp = GuiUtils.shrinkPanelVertical(_controlPanel);
			tabPane.addTab("Original", comp);
			JPanel overlayPanel = _overlay.getControl();
			comp = GuiUtils.shrinkPanelVertical(overlayPanel);
			tabPane.addTab("Overlay", comp);
		}
		else {
			comp = GuiUtils.shrinkPanelVertical(_controlPanel);
			mainPanel = comp;
		}
		return mainPanel;
	}

	/**
	 * Returns the control component, creating the controls first if needed.
	 * @return The control component to use inside the application's interface.
	 */
	public JPanel getControlComponent() {
		if (_controlBuilt == false)
			createControl();
		return _controlComp;
	}

	public RenderedImage getImage() {
		return _rotateImage;
	}

	public RenderedImage getNonRotatedImage() {
		// In overlay mode this is the overlay's image, the same one enableOverlayMode gave the
		// rotation as its source.
		if (!_overlayMode) {
			return _finalImage;
		}
		else {
			return _overlay.getImage();
		}
	}

	public DefaultMutableTreeNode getDataNode() { return _dataNode; }

	public void checkPreferences() {
		if (_overlay != null) {
			ImagePreferenceIdentifier prefId = getPreferenceIdentifier();
			_overlay.checkPreferences(prefId);
		}
	}
	
	/**
	 * Get the ImagePreferenceIdentifier that identifies this instance within the set of
	 * known images.  A new identifier instance is created on each call.
	 * @return The identifier of this object in the collection of known images.
	 */
	protected ImagePreferenceIdentifier getPreferenceIdentifier() {
		// A new identifier is built on each call from the product, size, geometry and projection
		// types.
		return new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);
	}
	
	public void setScale(float scale) {
		if (scale <= 0.0)
			throw new IllegalArgumentException(__classname + "::setScale(): "
					+ "Scale factor must be a positive float value.  Parameter : "
					+ scale);

		// Only a changed value touches the chain. The null check covers calls made before
		// createGraph or after nullify.
		if (_scale != scale) {
			_scale = scale;
			if (_scalePB != null && _scaleImage != null) {
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				_scaleImage.setParameterBlock(_scalePB);
			}
		}
	}
	
	public float getScale() { return _scale; }

	/**
	 * Requires a built graph that has not been nullified. Unlike setScale there is no null check,
	 * so a call after nullify throws NullPointerException.
	 */
	public void setTranslation(float xTrans, float yTrans) {
		_xTrans = xTrans;
		_yTrans = yTrans;
		_scalePB.setParameter("xTrans", _xTrans);
		_scalePB.setParameter("yTrans", _yTrans);
		_scaleImage.setParameterBlock(_scalePB);
	}

	public void setXTranslation(float xTrans) {
		_xTrans = xTrans;
		_scalePB.setParameter("xTrans", _xTrans);
		_scaleImage.setParameterBlock(_scalePB);
	}
	
	public float getXTranslation() { return _xTrans; }

	public void setYTranslation(float yTrans) {
		_yTrans = yTrans;
		_scalePB.setParameter("yTrans", _yTrans);
		_scaleImage.setParameterBlock(_scalePB);
	}
	
	public float getYTranslation() { return _yTrans; }

	/**
	 * {@inheritDoc}
	 * <p>
	 * NOTE: the rotation angle is absolute! It is not relative to the rotation
	 * angle before this one. That is, if you want to rotate the label one half
	 * turn clockwise (rotation angle of Pi/2), and then you want to rotate it
	 * two half turns (Pi), you will have to specify a rotation angle value of
	 * 3/2 Pi, not just Pi!
	 * </p>
	 */
	public void setRotationAngle(float newAngle) {
		// The angle is first brought into the range -pi to pi and only then compared with the
		// current one, so equivalent angles do not rebuild the chain. Example: 7.0 becomes 7.0 %
		// 6.2832 = 0.7168; -4.0 stays -4.0 after the remainder and then gets 2 pi added, giving
		// 2.2832. Angles already between -pi and pi are stored unchanged.
		float pi = (float) Math.PI;
		float angle = newAngle;

		// convert the angle to something manageable!
		if (Math.abs(angle) > pi) {
			float piX2 = 2.0f * pi;
			angle %= piX2;
			// angle is now always between -2pi and 2pi
			// but we want it to be between -pi and pi
			if (angle < (-1.0 * pi))
				angle += piX2;
			else if (angle > pi)
				angle -= piX2;
		}

		// Check "new" angle against current angle
		if (_rotateAngle != angle) {
			_rotateAngle = angle;
			updateRotationOperator();
		}
	}

	protected void updateRotationOperator() {
		try {
			if (_useAffineForRotation) {
				AffineTransform xform = AffineTransform.getRotateInstance(
						_rotateAngle);
				_rotatePB.setParameter("transform", xform);
			}
			else {
				_rotatePB.setParameter("angle", _rotateAngle);
			}
			_rotateImage.setParameterBlock(_rotatePB);

		} catch (Exception ex) {
			System.err.println("Error occurred while setting rotation angle "
					+ "to " + _rotateAngle + " of " + this);
			_model.setProperty("status_message", "Set rotation angle error occurred.");
			ex.printStackTrace();
		}
	}

	/** Implements RdrImageContent interface. **/
	public void setImageTypeId(String imageType) { _imageTypeId = imageType; }
	
	public String getImageTypeId() { return _imageTypeId; }
	
	/** Implements RdrImageContent interface. **/
	public float getRotationAngle() { return _rotateAngle; }

	/** Implements RdrImageContent interface. **/
	public String getType() {
		return _productType;
	}

	/** Implements RdrImageContent interface. **/
	public String getFilename() {
		return _imageFilename;
	}

	/** Implements RdrImageContent interface. **/
	public String getFilepath() {
		return _imageFilepath;
	}

	/** Implements RdrImageContent interface. **/
	public boolean hasControl() {
		if (_controlPanel != null) {
			return true;
		}
		return false;
	}

	/** Implements PropertyChangeListener interface.  This image manages zoom, rotation, file finder and stretch values. **/
	public void propertyChange(PropertyChangeEvent pce) {
		// zoom_factor and rotation_angle must carry a Float and stretch_type an Integer; any other
		// value type throws ClassCastException. A zoom of zero or below is rejected by setScale
		// with IllegalArgumentException.
		String propName = pce.getPropertyName();
		if (propName.equalsIgnoreCase("zoom_factor")) {
			float newScale = ((Float) pce.getNewValue()).floatValue();
			if (newScale != _scale)
				setScale(newScale);
		}
		if (propName.equalsIgnoreCase("rotation_angle")) {
			float newAngle = ((Float) pce.getNewValue()).floatValue();
			if (newAngle != _rotateAngle)
				setRotationAngle(newAngle);
		}
			
		if (propName.equalsIgnoreCase("file_finder")) {
			// The new finder is kept only for later overlay creation. The size, geometry and
			// projection types read in the constructor are not recomputed.
			MarsImageFileFinder newFinder = (MarsImageFileFinder) pce.getNewValue();
			if (newFinder != _fileFinder) {
				_fileFinder = newFinder;
			}
		}
		if (propName.equalsIgnoreCase("stretch_type")) {
			int newType = ((Integer) pce.getNewValue()).intValue();
			if (_stretchType != newType) {
				setStretchType(newType);
			}
		}
		if (propName.equalsIgnoreCase("view_overlays")) {
			((Boolean) pce.getNewValue()).booleanValue();
		}

	}

	public int getSizeType() { return _sizeType; }
	public void setSizeType(int sizeType) { _sizeType = sizeType; }
	
	public int getGeometryType() { return _geometryType; }
	public void setGeometryType(int geoType) { _geometryType = geoType; }
	
	public int getProjectionType() { return _projectionType; }
	public void setProjectionType(int projType) { _projectionType = projType; }
	
	public boolean isSource() { return _isSource; }
	public void setSource(boolean isSource) { _isSource = isSource; }
	
	/**
	 * Releases the graph and unregisters from the model. The default overlay is nullified, while
	 * the external overlay is only dropped. Afterwards the methods that reach into the graph
	 * without a null check throw NullPointerException.
	 */
	public void nullify() {
		if (_model != null)
			_model.removePropertyChangeListener(this);
		_finalImage = null;
		_rotateImage = null;
		_rotatePB = null;
		_scaleImage = null;
		_scalePB = null;
		_loadImage = null;
		_controlPanel = null;
		
		_model = null;
		_fileFinder = null;

		if (_overlay != null) {
			_overlay.nullify();
		}
		_overlay = null;
		_externalOverlay = null;

		_nullified = true;
	}

	public void setSourceImage(RenderedOp sourceImage) {
		_sourceImage = sourceImage;
	}
	public RenderedOp getSourceImage() {
		return _sourceImage;
	}

	/** Implements RdrImageContent interface. **/
	public void enableOverlayMode(boolean enableFlag) {

		// An external overlay always takes precedence. The default overlay is created only once,
		// on the first enable, and only if a source image was set. When _imageTypeId is set the
		// factory selects by type id, otherwise by the finder's product namespace. If no overlay
		// is available the request is ignored and the mode stays as it was. Changing the
		// rotation's source switches the displayed image without rebuilding the chain.
		RdrImageOverlay localOverlay = null;
		if (enableFlag == true) {
			if (_externalOverlay != null)
				localOverlay = _externalOverlay;
			else {
				if ( (_overlay == null) && (_sourceImage != null) ) {
					// create the overlay image the first time

					if (_imageTypeId != null) {
						_overlay = RdrImageOverlayFactory.createImage(_productType, _imageTypeId,
								_finalImage, _loadImage, _sourceImage, _model);
					}
					else {
						// With no file finder, the factory receives a null namespace.
						String productNamespace = (_fileFinder == null) ? null : _fileFinder.getProductNamespace();
						_overlay = RdrImageOverlayFactory.createProduct(productNamespace, _productType,
								_finalImage, _loadImage, _sourceImage, _model);
					}
					if (_model.getBooleanProperty("use_preferences")) {
						ImagePreferenceIdentifier prefId = getPreferenceIdentifier();
						if (_overlay != null)
							_overlay.checkPreferences(prefId);
					}
				}
				localOverlay = _overlay;
			}
			if (localOverlay != null) {
				_rotatePB.setSource(localOverlay.getImage(), 0);
				_rotateImage.setParameterBlock(_rotatePB);
				_overlayMode = true;
			}
		}
		else {
			_overlayMode = false;
			_rotatePB.setSource(_finalImage, 0);
			_rotateImage.setParameterBlock(_rotatePB);
		}
	}

	/** Implements RdrImageContent interface. **/
	public boolean getOverlayMode() {
		return _overlayMode;
	}

	/** Implements RdrImageContent interface. **/
	public Point getFinalImageCoordiantes(int x, int y) {
		// The input is relative to the loaded image's top-left corner and the output to the
		// rotated image's top-left corner. Returns null when the input lies outside the loaded
		// image, cannot be mapped, or lands outside the rotated image.
		int final_x, final_y;
		boolean withinBounds = false;
		if ( (x < 0) || (y < 0) || 
				(x >= _loadImage.getWidth()) || (y >= _loadImage.getHeight()) )
			return null; // No point!
		// calculate the final image coordinates from the image coordinates
		int adjustedX = x + _loadImage.getMinX(), adjustedY = y + _loadImage.getMinY();
		Point2D p = new Point2D.Double((double) adjustedX, (double) adjustedY);
		p = JAICoordinateMapper.forwardMap(_loadImage, p, _rotateImage);
		if (p == null)
			return null; // No point!
		adjustedX = (int) (p.getX() + 0.5);
		adjustedY = (int) (p.getY() + 0.5);
		final_x = adjustedX;
		final_y = adjustedY;

		// Make sure final coordinates are within bounds
		final_x -= _rotateImage.getMinX();
		final_y -= _rotateImage.getMinY();
		if ( (final_x >= 0) && (final_y >= 0) && 
				(final_x < _rotateImage.getWidth()) && (final_y < _rotateImage.getHeight()) )
			withinBounds = true;
		if (withinBounds)
			return new Point(final_x, final_y);
		return null; // mapped point lies outside the final image
	}

	/** Implements RdrImageContent interface. **/
	public Point getSourceImageCoordiantes(int x, int y) {
		// This is the reverse of getFinalImageCoordiantes. It maps a rotated-image position back
		// through the chain and returns null when the point cannot be mapped or falls outside the
		// loaded image's width and height.
		int source_x, source_y;
		boolean withinBounds = false;
		int adjustedX = x + _rotateImage.getMinX(), adjustedY = y + _rotateImage.getMinY();
		Point2D p = new Point2D.Double((double) adjustedX, (double) adjustedY);
		p = JAICoordinateMapper.backwardMap(_rotateImage, p, _loadImage);
		if (p == null)
			return null; // No point!
		// calculate the source x and y
		adjustedX = (int) (p.getX() + 0.5);
		adjustedY = (int) (p.getY() + 0.5);
		source_x = adjustedX;
		source_y = adjustedY;
		// Make sure source coordinates are within bounds
		if ( (source_x >= 0) && (source_y >= 0) && 
				(source_x < _loadImage.getWidth()) && (source_y < _loadImage.getHeight()) )
			withinBounds = true;
		if (withinBounds)
			return new Point(source_x, source_y);
		return null; // mapped point lies outside the source image
	}

	/** Implements RdrImageContent interface. **/
	public void updateCoordinate(int x, int y, int geoType, int sizeType, int projType, String imageType) {
		// ignore update message and simply and return if the geometry is not the proper type!
		if ( (_geometryType != geoType) || (_sizeType != sizeType) || (_projectionType != projType) )
			return;

		// x and y are rotated-image positions measured from its top-left corner. Only images with
		// the same geometry, size and projection type react. The pair (Integer.MIN_VALUE,
		// Integer.MIN_VALUE), or a point that maps outside the loaded image, resets every tree
		// entry to N/A; for source images it also publishes MIN_VALUE as the sample and line
		// number.
		int source_x = x, source_y = y;
		boolean withinBounds = false;
		boolean resetFlag = false;
		List samples = null;

		// Integer.MIN_VALUE in both coordinates signals a reset
		if ( (x == Integer.MIN_VALUE) && (y == Integer.MIN_VALUE) ) { // check for reset value
			resetFlag = true;
		}

		if (!resetFlag) {
				// convert from final image coordinates to source image coordinates
				int adjustedX = x + _rotateImage.getMinX(), adjustedY = y + _rotateImage.getMinY();
				Point2D p = new Point2D.Double((double) adjustedX, (double) adjustedY);
				p = JAICoordinateMapper.backwardMap(_rotateImage, p, _loadImage);
				if (p == null)
					return; // No point!
				// calculate the source x and y
				adjustedX = (int) (p.getX() + 0.5);
				adjustedY = (int) (p.getY() + 0.5);
				source_x = adjustedX;
				source_y = adjustedY;

				// Make sure source coordinates are within bounds
				if ( (source_x >= 0) && (source_y >= 0) && 
						(source_x < _loadImage.getWidth()) && (source_y < _loadImage.getHeight()) )
					withinBounds = true;

			if (withinBounds) {
				if (_isSource) {
					// The sample and line numbers will always be based on loaded image not displayed image
					int printX, printY;
						printX = source_x;
						printY = source_y;
					_model.setProperty("sample_number", printX); 
					_model.setProperty("line_number", printY); 
				}

				// With no data keys the tree has no children, so this early return skips only an
				// empty update. Sample and line numbers were already published above.
				if (_dataKeys.length == 0)
					return;
				else {
					try {
						samples = getPixelData(source_x, source_y);
					}
					catch (Exception ex) {
						// A failed pixel read still updates the tree, showing N/A for every key.
						ex.printStackTrace();
						samples = new ArrayList();
					}
				}
			}
			else {
				resetFlag = true;
			}
		}

		if (resetFlag == true) {
			if (_isSource) {
				_model.setProperty("sample_number", Integer.MIN_VALUE); 
				_model.setProperty("line_number", Integer.MIN_VALUE); 
			}
			samples = new ArrayList();
		}

		// The children were created one per data key in createDataNode, so child_index also
		// indexes _dataKeys. When samples is shorter than the key list, as with the empty reset
		// list, the remaining entries show N/A.
		Enumeration children = _dataNode.children();
		MutableTreeNode tempNode = null;
		int child_index = -1;
		while (children.hasMoreElements()) {
			child_index++;
			Object sampleValue = null;
			if (child_index < samples.size())
				sampleValue = samples.get(child_index);
			if (sampleValue == null)
				sampleValue =_notApplicable; 
			tempNode = (MutableTreeNode) children.nextElement();
			tempNode.setUserObject(_dataKeys[child_index] + " = " + sampleValue);
		}
	}
	
	/**
	 * Reads from the loaded, unscaled image, so x and y are loaded-image coordinates. The raster
	 * for the 1x1 rectangle keeps image coordinates, so getPixel takes the same x and y. Returns
	 * one Float per band.
	 */
	public List<Float> getPixelData(int x, int y) {
		int numBands = getBandCount();
		float[] samples = new float[numBands];
		Raster r = _loadImage.getData(new Rectangle(x,y,1,1));
		samples = r.getPixel(x, y, samples);
		List sampleList = new ArrayList();
		for (int i=0; i<samples.length; i++) sampleList.add(new Float(samples[i]));
		return sampleList;
	}
	
	protected void debugPixelData(int x, int y, RenderedOp[] images, String[] names) {
		StringBuffer buffer = new StringBuffer("DEBUG::getPixel("+x+","+y+"): ");
		// Nothing is printed when either coordinate is zero or negative. A failed read of one
		// image is reported in the output line and the other images still print.
		if ((x <= 0) || (y <= 0)) return;
		for (int i=0; i<images.length; i++) {
			String name = (names != null) && (i<names.length) ? names[i] : "Image"+i;
			RenderedOp image = images[i];
			buffer.append("  " + name + "[ ");
		try {
			Raster r = image.getData(new Rectangle(x,y,1,1));
			float[] samples = r.getPixel(x, y, (float[]) null);
			for (int j=0; j<samples.length; j++) buffer.append(samples[j]+", ");
		}
		catch (Exception ex) { buffer.append("lookup error"); }
		buffer.append("] ");
		}
		System.out.println(buffer.toString());
	}

	/** Implements RdrImageContent interface. **/
	public Document getLabel() {
		// The label is extracted once and cached. An error document is cached too, so a failed
		// extraction is not retried.
		if (_label == null)
			extractLabel();
		return _label;
	}

	/**
	 * Same as extractLabel, except that a PDS label without a vicar_label property is returned
	 * unwrapped.
	 */
	protected void extractLabelOriginal() {
		// Get the File from which the image was loaded
		IIOImage iioImage = null;
		IIOMetadata im = null;
		DOMutils domUtils = new DOMutils();
		List labels = new ArrayList();
		Document docTree = null;
		
		try {
			// Loop across all metadata.  Usually, there is just the one, but with images that are returned
			//  after XOR operations, there are two labels from which to extract data.
			for (int i=0; i<_imagesCameFrom.length; i++) {
				try { iioImage = IIOImageUtils.getImage(_imagesCameFrom[i]); }
				catch (IOException ioEx) { iioImage = null; }
				im = (iioImage == null) ? null : iioImage.getMetadata();
	
				if (im == null) {
					Document mtDoc = domUtils.getNewDocument();
					Element mtElement = mtDoc.createElement("ERROR");
					Element element = mtDoc.createElement("COMMENT");
					Node commentNode = mtDoc.createTextNode("/* No Metadata Available */");
					element.appendChild(commentNode);
					mtElement.appendChild(element);
					mtDoc.appendChild(mtElement);
					docTree = mtDoc;
				}
				else {
	
					String nativeFormatName = im.getNativeMetadataFormatName();
	
					// PDS, VICAR and ISIS labels are already available as DOM documents;
					//  all other formats are converted from their IIOMetadataNode tree.
					if (nativeFormatName.equalsIgnoreCase("PDS_LABEL") || 
							nativeFormatName.equalsIgnoreCase("VICAR_LABEL") ||
							nativeFormatName.equalsIgnoreCase("ISIS_LABEL")){
						docTree = (Document) im.getAsTree(nativeFormatName);
						if (nativeFormatName.equalsIgnoreCase("PDS_LABEL")) {
							Object prop = _loadImage.getProperty("vicar_label");
							if ( (prop != null) && (prop != java.awt.Image.UndefinedProperty) ) {
								boolean mergeError = false;
								Document mergedDoc = null;
								try {
									Document vicarDoc = domUtils.getNewDocument();
									Node vicarLbl = ((VicarLabel)prop).toXML(vicarDoc);
									mergedDoc = domUtils.getNewDocument();
									Element mergedRoot = mergedDoc.createElement("IMAGE_LABEL");
									mergedDoc.appendChild(mergedRoot);
									Node imprtOrigLbl = mergedDoc.importNode(docTree.getDocumentElement(), true);
									mergedRoot.appendChild(imprtOrigLbl);
									Node imprtVcrLbl = mergedDoc.importNode(vicarLbl, true);
									mergedRoot.appendChild(imprtVcrLbl);
								}
								catch (Exception ex) {
									mergeError = true;
									System.err.println("ERROR occurred while merging PDS label with " +
											"embedded VICAR label.\n\nException stack trace: ");
									ex.printStackTrace();
								}
								if (!mergeError)
									docTree = mergedDoc;
							}
						}
					}
					else {
						IIOMetadataNode iomNode = (IIOMetadataNode) im.getAsTree(nativeFormatName);
						IIOMetadataToDOM iomDOM = new IIOMetadataToDOM(iomNode);
						docTree = iomDOM.getDocument();
					}
				}
				labels.add(docTree);
			}
			if (labels.size() == 1) {
				// If there is only one label, there is no need to continue
				docTree = (Document)labels.get(0);
			}
			else { // otherwise, we should create a root node
				Document mergedDoc = domUtils.getNewDocument();
				Element mergedRoot = mergedDoc.createElement("MULTI_IMAGE_LABEL");
				mergedDoc.appendChild(mergedRoot);
				for (int i=0; i<labels.size(); i++) {
					Document curDocTree = (Document) labels.get(i);
					String curFilepath = _imagesCameFrom[i], tempname = FileResourceUtils.getFullpath(curFilepath);
					Element fileElement = mergedDoc.createElement("FILENAME");
					fileElement.setAttribute("name", tempname);
					mergedRoot.appendChild(fileElement);
					Node importNode = mergedDoc.importNode(curDocTree.getDocumentElement(), true);
					fileElement.appendChild(importNode);
				}
				docTree = mergedDoc;
				labels = null;
			}
		}
		catch (Exception ex) {
			StringWriter exCapture = new StringWriter();
			PrintWriter printWrapper = new PrintWriter(exCapture);
			ex.printStackTrace(printWrapper);
			docTree = domUtils.getNewDocument();
			Element rootEle = docTree.createElement("ERROR");
			Element element = docTree.createElement("COMMENT");
			Text commentNode = docTree.createTextNode("/* Error while extracting label */");
			element.appendChild(commentNode);
			rootEle.appendChild(element);
			element = docTree.createElement("COMMENT");
			commentNode = docTree.createTextNode("/*" + exCapture + "*/");
			element.appendChild(commentNode);
			rootEle.appendChild(element);
			docTree.appendChild(rootEle);
		}
		_label = docTree;		
	}
	
	/**
	 * Builds one document per entry of _imagesCameFrom. A file without metadata yields an ERROR
	 * document. A PDS label is wrapped in IMAGE_LABEL together with a VICAR label, taken either
	 * from the loaded image's vicar_label property or from a VICAR_LABEL metadata format. Other
	 * native formats are converted from their IIOMetadataNode tree.
	 */
	protected void extractLabel() {
		// Get the File from which the image was loaded
		IIOImage iioImage = null;
		IIOMetadata im = null;
		DOMutils domUtils = new DOMutils();
		List labels = new ArrayList();
		Document docTree = null;
		
		// Any exception, including a null _imagesCameFrom, replaces everything gathered so far
		// with a single ERROR document holding the stack trace.
		try {
			// Loop across all metadata.  Usually, there is just the one, but with images that are returned
			//  after XOR operations, there are two labels from which to extract data.
			for (int i=0; i<_imagesCameFrom.length; i++) {
				try { iioImage = IIOImageUtils.getImage(_imagesCameFrom[i]); }
				catch (IOException ioEx) { iioImage = null; }
				im = (iioImage == null) ? null : iioImage.getMetadata();
	
				if (im == null) {
					Document mtDoc = domUtils.getNewDocument();
					Element mtElement = mtDoc.createElement("ERROR");
					Element element = mtDoc.createElement("COMMENT");
					Node commentNode = mtDoc.createTextNode("/* No Metadata Available */");
					element.appendChild(commentNode);
					mtElement.appendChild(element);
					mtDoc.appendChild(mtElement);
					docTree = mtDoc;
				}
				else {
	
					String nativeFormatName = im.getNativeMetadataFormatName();
	
					// PDS, VICAR and ISIS labels are already available as DOM documents;
					//  all other formats are converted from their IIOMetadataNode tree.
					if (nativeFormatName.equalsIgnoreCase("PDS_LABEL") || 
							nativeFormatName.equalsIgnoreCase("VICAR_LABEL") ||
							nativeFormatName.equalsIgnoreCase("ISIS_LABEL")){
						docTree = (Document) im.getAsTree(nativeFormatName);
						if (nativeFormatName.equalsIgnoreCase("PDS_LABEL")) {
							boolean mergeError = false;
							Document mergedDoc = null;
							Object prop = _loadImage.getProperty("vicar_label");
							if ( (prop != null) && (prop != java.awt.Image.UndefinedProperty) ) {
								try {
									Document vicarDoc = domUtils.getNewDocument();
									Node vicarLbl = ((VicarLabel)prop).toXML(vicarDoc);
									mergedDoc = domUtils.getNewDocument();
									Element mergedRoot = mergedDoc.createElement("IMAGE_LABEL");
									mergedDoc.appendChild(mergedRoot);
									Node imprtOrigLbl = mergedDoc.importNode(docTree.getDocumentElement(), true);
									mergedRoot.appendChild(imprtOrigLbl);
									Node imprtVcrLbl = mergedDoc.importNode(vicarLbl, true);
									mergedRoot.appendChild(imprtVcrLbl);
								}
								catch (Exception ex) {
									mergeError = true;
									System.err.println("ERROR occurred while merging PDS label with " +
											"embedded VICAR label.\n\nException stack trace: ");
									ex.printStackTrace();
								}
								if (!mergeError)
									docTree = mergedDoc;
							}
							else {
								// Without the property the PDS label is still wrapped in
								// IMAGE_LABEL, even when no VICAR_LABEL format exists. If the
								// wrapping fails, the plain PDS document is kept.
								String formats[] = im.getMetadataFormatNames();
								try {
									mergedDoc = domUtils.getNewDocument();
									Element mergedRoot = mergedDoc.createElement("IMAGE_LABEL");
									mergedDoc.appendChild(mergedRoot);
									Node imprtOrigLbl = mergedDoc.importNode(docTree.getDocumentElement(), true);
									mergedRoot.appendChild(imprtOrigLbl);
									for (int j=0; j<formats.length; j++) {
										String formatName = formats[j];
										Document aDoc = (Document) im.getAsTree(formatName);
										if (aDoc != null) {
											Node root = aDoc.getDocumentElement();
											if (root != null) {
												root.getNodeName();
												if (formatName.equalsIgnoreCase("VICAR_LABEL")) {
													// adoptNode moves the root out of aDoc instead of
													// copying it; aDoc is not used afterwards.
													Node imprtVcrLbl = mergedDoc.adoptNode(root);
													mergedRoot.appendChild(imprtVcrLbl);
												}
											}
										}
									}
								}
								catch (Exception ex) {
									mergeError = true;
									System.err.println("ERROR occurred while merging PDS label with " +
											"embedded VICAR label.\n\nException stack trace: ");
									ex.printStackTrace();
								}
								if (!mergeError)
									docTree = mergedDoc;
							}
						}
					}
					else {
						IIOMetadataNode iomNode = (IIOMetadataNode) im.getAsTree(nativeFormatName);
						IIOMetadataToDOM iomDOM = new IIOMetadataToDOM(iomNode);
						docTree = iomDOM.getDocument();
					}
				}
				labels.add(docTree);
			}
			// A single label is returned as is. Otherwise each label goes under a FILENAME element
			// named by its full path. Labels are added one per file, so index i matches
			// _imagesCameFrom. With no source files this branch yields an empty MULTI_IMAGE_LABEL
			// root.
			if (labels.size() == 1) {
				// If there is only one label, there is no need to continue
				docTree = (Document)labels.get(0);
			}
			else { // otherwise, we should create a root node
				Document mergedDoc = domUtils.getNewDocument();
				Element mergedRoot = mergedDoc.createElement("MULTI_IMAGE_LABEL");
				mergedDoc.appendChild(mergedRoot);
				for (int i=0; i<labels.size(); i++) {
					Document curDocTree = (Document) labels.get(i);
					String curFilepath = _imagesCameFrom[i], tempname = FileResourceUtils.getFullpath(curFilepath);
					Element fileElement = mergedDoc.createElement("FILENAME");
					fileElement.setAttribute("name", tempname);
					mergedRoot.appendChild(fileElement);
					Node importNode = mergedDoc.importNode(curDocTree.getDocumentElement(), true);
					fileElement.appendChild(importNode);
				}
				docTree = mergedDoc;
				labels = null;
			}
		}
		catch (Exception ex) {
			StringWriter exCapture = new StringWriter();
			PrintWriter printWrapper = new PrintWriter(exCapture);
			ex.printStackTrace(printWrapper);
			docTree = domUtils.getNewDocument();
			Element rootEle = docTree.createElement("ERROR");
			Element element = docTree.createElement("COMMENT");
			Text commentNode = docTree.createTextNode("/* Error while extracting label */");
			element.appendChild(commentNode);
			rootEle.appendChild(element);
			element = docTree.createElement("COMMENT");
			commentNode = docTree.createTextNode("/*" + exCapture + "*/");
			element.appendChild(commentNode);
			rootEle.appendChild(element);
			docTree.appendChild(rootEle);
		}
		_label = docTree;
	}
	
	/** Implements RdrImageContent interface. **/
	public void setStretchType(int stretchType) {
		// Only the value is recorded; the displayed image does not change here.
		if (_stretchType == stretchType)
			return;
		_stretchType = stretchType;
		//TODO: setup the display parameters so the viewer display will reflect the new stretching type!
	}
	
	public int getStretchType() { return _stretchType; }
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n[" + super.toString() + "] : \n");
		buffer.append("Filename = " + _imageFilename + ";\n");
		buffer.append("Filepath = " + _imageFilepath + ";\n");
		buffer.append("Type = ").append(_productType).append("; Size = ")
				.append(_sizeType).append("; Source = ").append(_isSource)
				.append("; Geometry = ");
		buffer.append(_geometryType).append("; Projection = ");
		buffer.append(_projectionType).append("; OverlayId =");
		buffer.append(_overlayId).append("; \n");
		buffer.append("Nullified = " + _nullified + "\n");
		return buffer.toString();
	}

	public void setOverlay(RdrImageOverlay overlay) {
		// Reapplies the current mode, so a newly set external overlay shows at once when overlay
		// mode is on.
		if (_externalOverlay != overlay) {
			_externalOverlay = overlay;
			enableOverlayMode(_overlayMode);
		}
	}

	public RdrImageOverlay getOverlay() {
		if (_externalOverlay != null)
			return _externalOverlay;
		if (_overlay != null)
			return _overlay;
		return null;
	}
	
	public String getOverlayId() { return _overlayId; }

	public RenderedImage getLoadImage() { return _loadImage; }
	
}
