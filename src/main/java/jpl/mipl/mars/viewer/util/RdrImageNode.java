package jpl.mipl.mars.viewer.util;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.media.jai.RenderedOp;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.ui.SwingWorker;

import org.w3c.dom.Document;

/**
 * Class fronting a list of RdrImageContent objects. Responsible for lazy instantiation of individual
 * content objects, and at that point assigns them the appropriately configured (scaling,rotation)
 * OperationNode image sources.
 */
public class RdrImageNode {
    /** Public constant to indicate the operation applies to all RdrImageContent objects. */
    public static final int ALL_INDICES = -101;

    /**
     * Allows one (or more) RdrImageObject instances to be created from either a single object path
     * (aka "filepath" or filepath/filename, eg, "/en0/cache/images/<file>") or a list of object
     * paths.
     *
     * @param model
     *                PropertyManager
     * @param entry
     *                String or RdrImageContent object or List of paths.
     */
    public RdrImageNode(PropertyManager model, Object entry) {
        this(model, entry, true, true, true);
    }

    /**
     * Default constructor.
     */
    public RdrImageNode() {
        this(null, null);
    }

    /**
     * Also initializes the list of RdrImageContent objects, with the flag "enforceSameGeometry"
     * determining whether this list should represent an aggregation of images of the same geometry
     * type -- NOM, AZ, or EL; the flag "enforceSameSize" determining whether this list should
     * represent an aggregation of images of all of the same sizes (determined summarily, without
     * checking for actual line and sample mismatches) -- MED or THU; and the flag
     * "enforceSameProjection" determining whether this list should represent an aggregation of
     * images of all of the same projection type -- POLAR or CYLINDRICAL. Failure to meet one of
     * these properties is counted as an error.
     *
     * @param model
     *                PropertyManager
     * @param entry
     *                String or RdrImageContent object or List of the same.
     * @param sameGeometry
     *                boolean
     * @param sameSize
     *                boolean
     * @param sameProjection
     *                boolean
     */
    protected RdrImageNode(PropertyManager model, Object entry, boolean sameGeometry,
            boolean sameSize, boolean sameProjection) {
        super();

        _model = model;
        _fileFinder = _model == null ? null : (MarsImageFileFinder) _model
                .getProperty("file_finder");

        _enforceSameGeometry = sameGeometry;
        _enforceSameSize = sameSize;
        _enforceSameProjection = sameProjection;
        _errorCount = 0;
        _geometryType = -1;
        _sizeType = 2;
        _projectionType = 0;
        _overlayId = null;

        // Initialize from the entry.
        init(entry);

        // Throws an exception if the enforcement rules are violated.
        try {
            checkEnforcementRules();
        } catch (Exception e) {
            _errorCount++;
        }
    }

    /**
     * Initializes internal arrays, building and decorating an RdrImageContent object if a new one
     * needs to be instantiated. Enforcement rules are checked externally.
     *
     * @param entry
     *                String or RdrImageContent object or List of the same.
     */
    protected void init(Object entry) {
        List rdrList = new ArrayList();
        if (entry instanceof String) {
            rdrList.add(entry);
        } else if (entry instanceof RdrImageContent) {
            rdrList.add(entry);
        } else if (entry instanceof List) {
            List inList = (List) entry;
            rdrList.addAll(inList);
        }

        // Initialize internal arrays.
        _imageCount = rdrList.size();
        _imageContents = new RdrImageContent[_imageCount];
        _imagePaths = new String[_imageCount];
        _imageTypes = new String[_imageCount];
        _imageFlags = new boolean[_imageCount];
        _imageSources = new RenderedOp[_imageCount];

        _nullified = false;
        _requestId = 0;
        _id = getNextId();

        initFromList(rdrList);
    }

    /**
     * Fills the internal arrays from the given list of paths or contents.
     *
     * @param rdrList
     */
    protected void initFromList(List rdrList) {
        for (int i = 0; i < _imageCount; i++) {
            Object rdrEntry = rdrList.get(i);
            RdrImageContent curContent = null;
            String curPath = null, curType = null;
            boolean curFlag = false;

            if (rdrEntry instanceof String) {
                curPath = (String) rdrEntry;
                curType = _fileFinder.extractImageType(curPath, (short) 1);
            } else if (rdrEntry instanceof RdrImageContent) {
                curContent = (RdrImageContent) rdrEntry;
                curPath = curContent.getFilepath();
                curType = curContent.getType();
                curFlag = true;
            } else {
                curContent = null;
                curPath = null;
                curType = null;
                curFlag = false;
            }

            _imageContents[i] = curContent;
            _imagePaths[i] = curPath;
            _imageTypes[i] = curType;
            _imageFlags[i] = curFlag;
        }
    }

    /**
     * Determines the type of each image -- NOM, SRC, THU, etc. At this moment, also checks whether
     * images are all same geometry type, all same size type, and all same projection type. If
     * not, and the matching rule is enforced, an exception is thrown.
     *
     * @exception IllegalArgumentException
     */
    protected void checkEnforcementRules() throws IllegalArgumentException {
        if (_imageCount > 0) {
            // Enforce like-sized geometries in this object
            boolean sameProp = true;
            int firstType = _fileFinder.extractGeometryType(_imagePaths[0]);

            for (int i = 1; i < _imageCount && sameProp; i++) {
                int curGeoType = _fileFinder.extractGeometryType(_imagePaths[i]);
                if (firstType != curGeoType) {
                    sameProp = false;
                }
            }

            if (sameProp) {
                _geometryType = firstType;
            } else {
                if (_enforceSameGeometry) {
                    throw new IllegalArgumentException("Contents_"
                            + _id
                            + ": Inconsistency "
                            + "with image geometries detected");
                } else {
                    _geometryType = -1;
                }
            }

            // Enforce like-sized image sets (but we are fast and loose about
            // it, because in general,
            // all we have to look at is the file path).
            sameProp = true;
            firstType = _fileFinder.extractSizeType(_imagePaths[0]);
            for (int i = 1; i < _imageCount && sameProp; i++) {
                int curSizeType = _fileFinder.extractSizeType(_imagePaths[i]);
                if (firstType != curSizeType) {
                    sameProp = false;
                }
            }

            if (sameProp) {
                _sizeType = firstType;
            } else {
                if (_enforceSameSize) {
                    throw new IllegalArgumentException("Contents_"
                            + _id
                            + ": Inconsistency "
                            + "with image sizes detected");
                } else {
                    _sizeType = 2;
                }
            }

            // Enforce same projection type
            sameProp = true;
            int firstProj = _fileFinder.extractProjectionType(_imagePaths[0]);
            for (int i = 1; i < _imageCount && sameProp; i++) {
                if (firstProj != _fileFinder.extractProjectionType(_imagePaths[i])) {
                    sameProp = false;
                }
            }

            if (sameProp) {
                _projectionType = firstProj;
            } else {
                if (_enforceSameProjection) {
                    throw new IllegalArgumentException("Contents_"
                            + _id
                            + ": Inconsistency "
                            + "with image projections detected");
                } else {
                    _projectionType = 0;
                }
            }

            // Enforce uniform image type(s) in list
            sameProp = true;
            String firstImgType = _imageTypes[0];
            for (int i = 1; i < _imageCount && sameProp; i++) {
                if (!firstImgType.equals(_imageTypes[i])) {
                    sameProp = false;
                }
            }

            if (sameProp) {
                _imageType = firstImgType;
                _displayName = DisplayNames.getDisplayName(_imagePaths[0],
                         _imageType, _fileFinder);
            } else {
                _imageType = "***";
                _displayName = "***";
            }

            // Determine whether all images are source types
            sameProp = true;
            for (int i = 0; i < _imageCount && sameProp; i++) {
                if (!_fileFinder.isTypeSource(_imageTypes[i])) {
                    sameProp = false;
                }
            }

            _allSources = sameProp;

            // Determine whether this node may have overlays allowed for it
            sameProp = true;
            String firstOvId = _fileFinder.getOverlayId(_imagePaths[0]);

            // Nothing to do when there is no overlayId
            if (firstOvId != null) {
                for (int i = 1; i < _imageCount && sameProp; i++) {
                    String otherId = _fileFinder.getOverlayId(_imagePaths[i]);
                    if (!firstOvId.equals(otherId)) {
                        sameProp = false;
                    }
                }

                if (!sameProp) {
                    _overlayId = firstOvId;

                    String otherId = null, newStuff = null;
                    for (int i = 1; i < _imageCount; i++) {
                        otherId = _fileFinder.getOverlayId(_imagePaths[i]);
                        newStuff = "_" + otherId;
                        _overlayId += newStuff;
                    }
                } else {
                    _overlayId = firstOvId;
                }
            }
        }
    }

    /**
     * Builds the content at "index", or all contents for ALL_INDICES, printing diagnostics
     * if building fails.
     *
     * @param index  int
     */
    protected synchronized void ensureContentBuilt(int index) {
        int[] indices;
        int curIndex = -1;
        try {
            if (index == ALL_INDICES) {
                indices = new int[_imageCount];
                for (int i = 0; i < _imageCount; i++) {
                    indices[i] = i;
                }
            } else {
                if (!indexOutOfBounds(index)) {
                    indices = new int[] { index };
                } else {
                    indices = new int[0];
                }
            }

            if (!_sourceNodeLoaded) {
                _sourceNodeLoaded = true;
                prepareSourceImages();
            }

            for (int i = 0; i < indices.length; i++) {
                curIndex = indices[i];

                if ((_imageContents[curIndex] == null) && !_imageFlags[curIndex]
                        && _imagePaths[curIndex] != null && _imageTypes[curIndex] != null) {
                    _imageContents[curIndex] = createContent(curIndex);
                    _imageFlags[curIndex] = true;
                }
            }
        } catch (RuntimeException rtEx) {
            String title = "Diagnostic" + "::";
            System.err
                    .println(title + " RdrImageNode::" + "ensureContentBuilt() ");
            System.err.println(title + " Thread "
                    + Thread.currentThread().getName());
            System.err.println(title + " Index parameter = " + index);
            if (curIndex != -1) {
                System.out.println(title + " curIndex = " + curIndex);
            }
            System.err.println(title + " Size of ctnt array = "
                    + _imageContents.length);

            String curPath = "No Path";
            String curType = "No Type";
            boolean ctnBilt = false;
            if (_imagePaths.length > curIndex) {
                curPath = _imagePaths[curIndex];
            }
            if (_imageTypes.length > curIndex) {
                curType = _imageTypes[curIndex];
            }
            if (_imageContents.length > curIndex) {
                ctnBilt = _imageContents[curIndex] != null;
            }

            System.err.println(title + " Current path         = " + curPath);
            System.err.println(title + " Current type         = " + curType);
            System.err.println(title + " Current ctnt built   = " + ctnBilt);

            System.err.println(title + " Exception message = "
                    + rtEx.getMessage());
            System.err.println();

            throw (rtEx);
        }
    }

    /**
     * Creates a the RdrImageContent object. This is done because of a "lazy creation" policy;
     * on failure, sets a status message in the model and may show an error dialog.
     *
     * @param index
     *                int
     * @return RdrImageContent
     */
    protected RdrImageContent createContent(int index) {
        String path = _imagePaths[index];
        String type = _imageTypes[index];
        String nspc = _fileFinder.getProductNamespace();
        RdrImageContent content = null;
        PropertyManager localModelRef = _model;
        String errMsg = null;

        try {
            content = RdrImageContentFactory.createProduct(path, nspc, type, _model);
        } catch (Exception ex) {
            errMsg = "Error message: " + ex.getMessage()
                    + "\nSee stack trace for more information.\n";

            content = null;
        }

        // Let the content image know if and what to paint if in overlay mode
        if (content != null) {
            content.setSourceImage(_imageSources[index]);

            // Decorate from values in the model; this will affect the content image's
            // internal zoom factor
            float zoom = localModelRef
                    .getFloatProperty("zoom_factor");
            float angle = localModelRef
                    .getFloatProperty("rotation_angle");
            boolean usePrefs = localModelRef
                    .getBooleanProperty("use_preferences");
            int stretch = localModelRef
                    .getIntProperty("stretch_type");
            boolean viewOverlays = localModelRef
                    .getBooleanProperty("view_overlays");

            content.setScale(zoom);
            content.setRotationAngle(angle);
            if (usePrefs) {
                content.checkPreferences();
            }
            content.setStretchType(stretch);
            content.enableOverlayMode(viewOverlays);
        } else {
            _model.setProperty("status_message", "Image error occurred.");
            tryShowImageCreationError(path, errMsg);
        }

        return content;
    }

    /**
     * Reports to the user if there was an error trying to create images and display, building page
     * etc. In some cases, it would rather be desirous to stop these dialogs from popping up all over
     * the place. There is a flag property in the model which stores a boolean flag to suppress or
     * enable these dialogs (this can be toggled when the user clicks "no" in the confirm dialog
     * asking if the user would like to see any more dialogs like this one).
     *
     * @param path
     *                String
     * @param errorMesg
     *                String
     */
    protected void tryShowImageCreationError(String path, String errorMesg) {
        String showDlgProp = "imgctnt_error_show_dialog";
        boolean showDialog = _model.getBooleanProperty(showDlgProp);

        if (showDialog) {
            String userMesg = "Unable to construct a content image.  " + "\n\nFilname: \n" + path;

            if (errorMesg != null) {
                userMesg += "\n\n" +
                        errorMesg;
            }

            String question = "\n\n" + "Would you like to see this "
                    + "dialog again?";
            userMesg += question;

            int answer = JOptionPane.showConfirmDialog(null, userMesg, "Image Error",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer == JOptionPane.NO_OPTION) {
                _model.setProperty(showDlgProp, false);
            }
        }
    }

    /**
     * Finds all indices whose image types match the given one. Useful for finding the index of
     * configured images. The type does not spell out the geometry (eg, "tne" not "nac-tne"), so
     * conceivably if the list consists of images of different geometries, more than one may qualify
     * to have the same type.
     */
    public int[] getIndicesForType(String type) {
        List list = new ArrayList();

        for (int i = 0; i < _imageCount; i++) {
            String curType = _imageTypes[i];
            if (curType != null && curType.equalsIgnoreCase(type)) {
                list.add(new Integer(i));
            }
        }

        int count = list.size();
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = ((Integer) list.get(i)).intValue();
        }

        return (indices);
    }

    public int[] getIndicesForGeometry(int geoType) {
        List list = new ArrayList();

        for (int i = 0; i < _imageCount; i++) {
            String curType = _imageTypes[i];
            if (curType != null) {
               _fileFinder.isNominal(_imagePaths[i]);

                int curGeo = _fileFinder.extractGeometryType(_imagePaths[i]);
                if (curGeo == geoType) {
                    list.add(new Integer(i));
                }
            }
        }

        int count = list.size();
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = ((Integer) list.get(i)).intValue();
        }

        return (indices);
    }


/**
 * Determines whether or not the specified index value is out of bounds
 * of the RdrImageContent array.
 *
 * @param index  int
 * @return boolean
 */
protected boolean indexOutOfBounds(int index) {
    if (index < 0 || index >= _imageCount) {
        return (true);
    } else {
        return (false);
    }
}


/**
 * Returns the id which uniquely identifies this instance.
 *
 * @return  int
 */
public int getId() {
    return (_id);
}


/**
 * Returns the internal RdrImageContent object. This may have been configured
 * if used by objects fronting for the RdrImageContent list it contains.
 *
 * @param index  int
 * @return RdrImageContent
 */
protected RdrImageContent getContentAt(int index) {
    if (indexOutOfBounds(index)) {
        return (null);
    }

    return (_imageContents[index]);
}


/**
 * Returns a list containing either a single RdrImageContent or
 * all of them.
 *
 * @param index  int
 * @return List
 */
protected List getContentList(int index) {
    List list = new ArrayList();

    if (index == ALL_INDICES) {
        for (int i = 0; i < _imageCount; i++) {
            list.add(_imageContents[i]);
        }

        return (list);
    }

    if (!indexOutOfBounds(index)) {
        list.add(_imageContents[index]);
    }

    return (list);
}


/**
 * Returns the size of the list, which is determined by the number
 * of file source paths supplied when this object instantiated.
 *
 * @return int
 */
public int getSize() {
    return (_imageCount);
}


/**
 * Returns the image content built from the path at "index". If necessary,
 * instantiates the RdrImageContent object.
 *
 * @param index  int
 * @return RdrImageContent
 */
public RdrImageContent getImageContent(int index) {
    return (getImageContent(index, true));
}


/**
 * Returns the image content built from the path at "index". If requested,
 * instantiates the RdrImageContent object.
 *
 * @param index  int
 * @param ensureBuilt  boolean
 * @return RdrImageContent
 */
public RdrImageContent getImageContent(int index, boolean ensureBuilt) {
    if (indexOutOfBounds(index)) {
        return (null);
    }

    if (ensureBuilt) {
        ensureContentBuilt(index);
    }

    return (getContentAt(index));
}


/**
 * Returns the control built from the path at "index". This control is specifcally
 * designed to do things for the single-image oriented scenario. Use
 * getControlComponent() instead.
 *
 * @param index  int
 * @return JPanel
 */
public JPanel getControl(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (null);
    }

    return (content.getControl());
}


/**
 * Returns the control component built from the path at "index". This control component is suitable
 * to use for building container-oriented controls (eg, multiple JPanel views
 * of a single image) -- not all RdrImageContent implementations have such
 * components.
 *
 * @param index  int
 * @return JPanel
 */
public JPanel getControlComponent(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (null);
    }

    return (content.getControlComponent());
}



/**
 * Returns The default control for this RdrImageNode...a single or tab-based
 * container control, based on the number of images contained in the list.
 * Used when not handling the image control display as part of a
 * component or JPanel that draws other child JPanels in a grid.
 *
 * @return JPanel
 */
public JPanel getControl() {
    JPanel mainPanel;

    if (_imageCount > 1) {
        mainPanel = new JPanel(new BorderLayout());
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.setTabPlacement(JTabbedPane.LEFT);
        mainPanel.add(tabPane, BorderLayout.CENTER);

        JPanel currentPanel;
        for (int i = 0; i < _imageCount; i++) {
            currentPanel = getControl(i);
            if (currentPanel != null) {
                tabPane.add("Image " + (i + 1), currentPanel);
            }
        }

        return (mainPanel);
    } else {
        mainPanel = getControl(0);
    }

    return (mainPanel);
}


/**
 * Returns the suitably scaled, rotated, and decorated image associated
 * with the path at "index".
 *
 * @param index  int
 * @return RenderedImage
 */
public RenderedImage getImage(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (null);
    }

    return (content.getImage());
}


/**
 * Returns all images in this node.
 *
 * @return RenderedImage[]
 */
public RenderedImage[] getImages() {
    RenderedImage[] images = new RenderedImage[0];
    List list = new ArrayList();
    RenderedImage image;

    for (int i = 0; i < _imageCount; i++) {
        image = getImage(i);
        if (image != null) {
            list.add(image);
        }
    }

    images = (RenderedImage[]) list.toArray(images);

    return (images);
}


/**
 * Returns the scaled and decorated image associated
 * with the path at "index", without any rotation.
 *
 * @param index  int
 * @return RenderedImage
 */
public RenderedImage getNonRotatedImage(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (null);
    }

    return (content.getNonRotatedImage());
}


/**
 * Returns a data node which contains the product's label, or null
 * if the content does not exist.
 *
 * @param index  int
 * @return DefaultMutableTreeNode
 */
public DefaultMutableTreeNode getDataNode(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (null);
    }

    return (content.getDataNode());
}


/**
 * Checks the system's preferences object to see if the correct scaling
 * and rotation is used.  Currently the caller has to determine whether
 * these preferences are appropriate to decorate this image, centralizing
 * these queries to occur during model interation.
 *
 * @param index  int
 */
public void checkPreferences(int index) {
    List contents = new ArrayList();
    contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.checkPreferences();
        }
    }
}


/**
 * Sets the scale of image(s) denoted by the index.
 *
 * @param index  int
 * @param scale  float
 */
public void setScale(int index, float scale) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.setScale(scale);
        }
    }
}


/**
 * Returns the current scale of image denoted by the index.
 *
 * @param index  int
 * @return float
 */
public float getScale(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (0.0f);
    }

    return (content.getScale());
}


/**
 * Sets the translation factor for the image.  This is for panning,
 * scrolling the image.  This refers to the amount of the image
 * that has either been horizontally scrolled off, or left to the display
 * and the amount that has been vertically scrolled, either off or left.
 *
 * @param xTrans  float
 * @param yTrans  float
 */
public void setTranslation(int index, float xTrans, float yTrans) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.setTranslation(xTrans, yTrans);
        }
    }
}


/**
 * Sets the translation factor for the X (horizontal) direction. This is
 * for scrolling or panning the image. This refers to the amount of the image
 * that has either been horizontally scrolled off, or left to the display
 * and the amount that has been vertically scrolled, either off or left.
 *
 * @param xTrans  float
 */
public void setXTranslation(int index, float xTrans) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.setXTranslation(xTrans);
        }
    }
}


/**
 * Gets the translation factor for the X (horizontal) direction
 *
 * @param index  int
 * @return  float
 */
public float getXTranslation(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (0.0f);
    }

    return (content.getXTranslation());
}


/**
 * Sets the translation factor for the Y (vertical) direction. This is
 * for scrolling or panning the image. This refers to the amount of the image
 * that has either been horizontally scrolled off, or left to the display
 * and the amount that has been vertically scrolled, either off or left.
 *
 * @param yTrans  float
 */
public void setYTranslation(int index, float yTrans) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.setYTranslation(yTrans);
        }
    }
}


/**
 * Gets the translation factor for the Y (vertical) direction
 *
 * @param index  int
 * @return float
 */
public float getYTranslation(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (0.0f);
    }

    return (content.getYTranslation());
}


/**
 * Sets the rotation angle for image(s) denoted by the index.
 *
 * @param index  int
 * @param newAngle  float
 */
public void setRotationAngle(int index, float newAngle) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.setRotationAngle(newAngle);
        }
    }
}


/**
 * Returns the current rotation angle for image denoted by
 * the index.
 *
 * @return float
 */
public float getRotationAngle(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (0.0f);
    }

    return (content.getRotationAngle());
}


/**
 * Returns the type of image denoted by the index.
 *
 * @param index  int
 * @return String
 */
public String getType(int index) {
    if (indexOutOfBounds(index)) {
        return (null);
    }

    return (_imageTypes[index]);
}


/**
 * Returns the filename associated with image denoted by the index.
 *
 * @return String
 */
public String getFilename(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (null);
    }

    return (content.getFilename());
}


/**
 * Returns the filepathassociated with image denoted by the index.
 *
 * @return String
 */
public String getFilepath(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        if (indexOutOfBounds(index)) {
            return (null);
        } else {
            return (_imagePaths[index]);
        }
    }

    return (content.getFilepath());
}


/**
 * Returns whether the image content denoted by the index
 * has a control.
 *
 * @return boolean
 */
public boolean hasControl(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) {
        return (false);
    }

    return (content.hasControl());
}


/**
 * Returns the size type. If the content exists, asks that object. Otherwise,
 * makes the query summarily by inspecting the underlying file name path
 *
 * @param index  int
 * @return int
 */
public int getSizeType(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        if (indexOutOfBounds(index)) {
            return (2);
        } else {
            boolean thumb = _fileFinder.isThumbnail(_imagePaths[index]);
            return thumb ? 1 : 0;
        }
    } else {
        return (content.getSizeType());
    }
}


/**
 * Sets the size type for image(s) denoted by the index.
 *
 * @param index  int
 * @param sizeType  int
 */
public void setSizeType(int index, int sizeType) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.setSizeType(sizeType);
        }
    }
}


/**
 * Returns the geometry type. If the content exists, asks that object. Otherwise,
 * makes the query summarily by inspecting the underlying file name path.
 *
 * @param index  int
 * @return int
 */
public int getGeometryType(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        if (indexOutOfBounds(index)) {
            return (-1);
        } else {
            return (_fileFinder.extractGeometryType(_imagePaths[index]));
        }
    } else {
        return (content.getGeometryType());
    }
}


/**
 * Sets the geometry type for image(s) denoted by the index.
 *
 * @param index  int
 * @param geoType  int
 */
public void setGeometryType(int index, int geoType) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.setGeometryType(geoType);
        }
    }
}


/**
 * Determines whether the image denoted by "index" can be the source for an
 * overlay in an overlayable ViewImage.
 *
 * @param index  int
 * @return boolean
 */
public boolean isSource(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (false);
    }

    return (content.isSource());
}


/**
 * Sets the "source" property for image(s) denoted by the index.
 *
 * @param index  int
 * @param isSource  boolean
 */
public void setSource(int index, boolean isSource) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.setSource(isSource);
        }
    }
}


/**
 * Frees references content resources for the RdrImageContent object
 * denoted by "index".  Relies exclusively on its inner objects' nullify()
 * methods as needed, being careful not to call another's nullify() method
 * in a circular manner.
 */
public void nullify(int index) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.nullify();
        }
    }
}


/**
 * Frees referenced content resources for all RdrImageContent objects
 * in this object. This relies exclusively on its inner objects' nullify()
 * methods, being careful not to call another's nullify() method
 * in a circular manner.
 */
public void nullify() {
    // First nullify any internal content that has been instantiated
    nullify(ALL_INDICES);

    // Then nullify all other data members of this object
    _imageCount = 0;
    _imageContents = new RdrImageContent[_imageCount];
    _model = null;
    _fileFinder = null;
    _nullified = true;
}


/**
 * Returns the set of contents that have actually been instantiated.
 *
 * @return  Set
 */
public Set getAllContents() {
    Set contentSet = new HashSet();
    RdrImageContent content = null;

    for (int i = 0; i < _imageCount; i++) {
        content = getContentAt(i);
        if (content != null) {
            contentSet.add(content);
        }
    }

    return (contentSet);
}


/**
 * Returns the contents of all images in this node, building them if
 * necessary. Contents that could not be built are left out.
 *
 * @return  List
 */
public List getAllImageContents() {
    List contentList = new ArrayList();
    RdrImageContent content = null;

    for (int i = 0; i < _imageCount; i++) {
        content = getImageContent(i);
        if (content != null) {
            contentList.add(content);
        }
    }

    return (contentList);
}


/**
 * Nullifies all contents except ones that are also contained in another node.
 *
 * @param other  RdrImageNode
 */
public void nullifyDifference(RdrImageNode other) {
    Set otherList = (other == null ? new TreeSet() : other.getAllContents());

    nullifyDifference(otherList);
}


/**
 * Nullifies all contents except ones that are in a Collection of RdrImageContent
 * objects which have been passed in.
 *
 * @param otherContents  Collection
 */
public synchronized void nullifyDifference(Collection otherContents) {
    RdrImageContent content;

    for (int i = 0; i < _imageCount; i++) {
        content = getContentAt(i);
        if (content != null && !otherContents.contains(content)) {
            nullify(i);
        }
    }

    // Then nullify all other data members of this object
    _imageCount = 0;
    _imageContents = new RdrImageContent[_imageCount];
    _model = null;
    _fileFinder = null;
    _nullified = true;
}


/**
 * Returns whether or not this node is nullified (i.e., its members are
 * purely defaulted). Mainly for internal use.
 *
 * @return boolean
 */
public boolean isNullified() {
    return (_nullified);
}


/**
 * Enables image to be paintable in overlay mode
 *
 * @param index  int
 * @param enableFlag  boolean
 */
public void enableOverlayMode(int index, boolean enableFlag) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.enableOverlayMode(enableFlag);
        }
    }
}


/**
 * Returns whether or not overlay mode is enabled.
 *
 * @param index  int
 * @return boolean
 */
public boolean getOverlayMode(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (false);
    }

    return (content.getOverlayMode());
}


/**
 * Updates the coordinate controls in this content;
 * does not cause a needless re-scaling of the coordinates.
 */
public void updateCoordinate(int index, int x, int y, int geoType, int sizeType, int projType,
        String type) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.updateCoordinate(x, y, geoType, sizeType, projType, type);
        }
    }
}


/**
 * Given a set of coordinates, figure out the offset where the x and
 * y displayed coords offset (i.e., due to decoration) from the source image
 * and return the source image coordinates for line-samp for the display
 * coordinates of x-y.
 *
 * @param x  int
 * @param y  int
 * @return  Point
 */
public Point getSourceImageCoordiantes(int index, int x, int y) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (null);
    }

    return (content.getSourceImageCoordiantes(x, y));
}


/**
 * Returns a data formatted list from the underlying RDR image, depending upon
 * the cursor position set within.  If there is no content available, an
 * empty list is returned.
 *
 * @param index  int
 * @param x  int
 * @param y  int
 * @return  List
 */
protected List getPixelData(int index, int x, int y) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (new ArrayList());
    }

    return (content.getPixelData(x, y));
}


/**
 * Returns the raw RDR label the object.
 *
 * @param index  int
 * @return Document
 */
public Document getLabel(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (null);
    }

    return (content.getLabel());
}


/**
 * Sets the way the image handles contrast enhancement.
 *
 * @param stretchType  int
 */
public void setStretchType(int index, int stretchType) {
    List contents = getContentList(index);

    Iterator it = contents.iterator();
    RdrImageContent content;
    while (it.hasNext()) {
        content = (RdrImageContent) it.next();

        if (content != null) {
            content.setStretchType(stretchType);
        }
    }
}


/**
 * Returns a value to denote the way the image handles contrast enhancement.
 *
 * @return  int
 */
public int getStretchType(int index) {
    RdrImageContent content = getContentAt(index);

    if (content == null) {
        return (0);
    }

    return (content.getStretchType());
}


/**
 * Convenience method to request product(s) for the image at index. Returns
 * a unique request ID, and fires off a SwingWorker thread to build the image.
 *
 * @param   index    int
 * @return  int
 */
public synchronized int requestImage(final int index,
                                     final ImageContentObserver observer) {
    int temp = _requestId++;
    temp *= 13;
    temp += _id;
    final int requestId = temp;

    SwingWorker worker = new SwingWorker() {
        @Override
		public Object construct() {
            return (getImageContent(index));
        }


        @Override
		public void finished() {
            observer.imageReady(requestId, _id, index);
        }
    };

    worker.start();
    return (requestId);
}


/**
 * Convenience method to request all products for this node. Returns
 * a unique request ID, and fires off a SwingWorker thread to build the images.
 *
 * @return  int
 */
public synchronized int requestImages(final ImageContentObserver observer) {
    int temp = _requestId++;
    temp *= 13;
    temp += _id;
    final int requestId = temp;

    SwingWorker worker = new SwingWorker() {
        @Override
		public Object construct() {
            List images = new ArrayList();
            for (int i = 0; i < _imageCount; i++) {
                images.add(getImageContent(i));
            }

            return (images);
        }


        @Override
		public void finished() {
            observer.imageReady(requestId, _id, ALL_INDICES);
        }
    };

    worker.start();
    return (requestId);
}


/**
 * Returns the paths the node was constructed from.
 *
 * @return String
 */
@Override
public String toString() {
    StringBuffer buffer = new StringBuffer(super.toString());

    for (int i = 0; i < _imageCount; i++) {
        buffer.append("\n" + i + " >>> " + _imagePaths[i]);
    }

    return (buffer.toString());
}


/**
 * Remembers the node whose images serve as overlay sources for this node,
 * provided the target overlay id matches this node's overlay id.
 *
 * @param sources  RdrImageNode
 * @param targetOverlayId  String
 */
public void setSourceImageByOverlayId(RdrImageNode sources,
                                      String targetOverlayId) {
    if (sources == null) {
        return;
    }

    if (targetOverlayId == null) {
        return;
    }

    if (!targetOverlayId.equals(_overlayId)) {
        return;
    }

    _sourceNodeNew = sources;
}


/**
 * Builds the images of the source node, if any, and hands them to this
 * node's contents as source images.
 */
protected void prepareSourceImages() {

    if (_sourceNodeNew == null) {
        return;
    }

    int size = _sourceNodeNew.getSize();
    RenderedOp[] sourceImages = new RenderedOp[size];

    for (int i = 0; i < size; i++) {
        RdrImageContent srcContent =
            _sourceNodeNew.getImageContent(i);

        if (srcContent != null) {
            sourceImages[i] =
                (RenderedOp)srcContent.getNonRotatedImage();
        }
    }

    setSourceImageByOverlayId(_overlayId, sourceImages);
}


/**
 * Set the list of source images which can be used to support
 * overlay techniques. They are not decorated with scale, rotation,
 * or enhancemnt -- they are as read in either full, thumbnail or whatever
 * size and in displayable format. The order of the source images must
 * match the original list the content was built from. If the overlayId
 * is non-null and does not match this object's internal one, the call
 * is ignored; a null array clears the source images.
 *
 * @param overlayId  String
 * @param sources  RenderedOp[]
 */
public void setSourceImageByOverlayId(String overlayId,
                                      RenderedOp[] sources) {
    if (overlayId != null && !overlayId.equals(_overlayId)) {
        return;
    }

    // This zaps any old references to sources
    if (sources == null) {
        sources = new RenderedOp[_imageCount];
    }

    for (int i = 0; i < _imageCount; i++) {
        _imageSources[i] = (i < sources.length) ? sources[i] : null;

        if (_imageContents[i] != null) {
            _imageContents[i].setSourceImage(_imageSources[i]);
        }
    }
}


/**
 * Returns whether or not this node has enforced a homogeneous
 * set of images whose geometries (NOMINAL, AZ, or EL) must match.
 *
 * @return   boolean
 */
public boolean isGeometryEnforced() {
    return (_enforceSameGeometry);
}


/**
 * Returns whether or not this node has  a homogeneous
 * set of images whose size types (FULL or THUMBNAIL)
 * are equal.
 *
 * @return   boolean
 */
public boolean isSizeEnforced() {
    return (_enforceSameSize);
}


/**
 * Returns the geometry type of all images in this node,
 * if this node holds like geometry types. Otherwise, -1
 * is returned.
 *
 * @return   int
 */
public int getGeometryType() {
    return (_geometryType);
}


/**
 * Returns a value that denotes whether this object's
 * images are of CYLINDRICAL or POLAR projection type. Default is 0.
 *
 * @return   int
 */
public int getProjectionType() {
    return (_projectionType);
}


/**
 * Returns the size type of all images in this node, if this node
 * holds like size types. Default is 2.
 *
 * @return  int
 */
public int getSizeType() {
    return (_sizeType);
}


/**
 * Returns the base overlay id suitable for checking source images.
 * If the images have no overlay id, this is null.
 *
 * @return   String
 */
public String getOverlayId() {
    return (_overlayId);
}


/**
 * Returns whether all contents in this node may be used as
 * sources for the creation of other images.
 *
 * @return   boolean
 */
public boolean isAllSources() {
    return (_allSources);
}


/**
 * Returns what type of image this node represents -- NOM, SRC, EBX, etc.
 * If this node is not homogeneous (NOM, THU not mixed, etc.) a "***"
 * is returned.
 *
 * @return  String
 */
public String getType() {
    return (_imageType);
}


/**
 * Returns the dispay or GUI name of this node. If this node is not
 * homogeneous (NOM, THU not mixed, etc.), returns that as a "***".
 * If the display name hasn't been set, returns the regular type.
 *
 * @return  String
 */
public String getShortDisplayName()
{
    if (_displayName != null)
    {
        return (_displayName);
    }
    else
    {
        return (_imageType);
    }
}


/**
 * Returns a new, continually increasing id.
 *
 * @return  int
 */
private static synchronized int getNextId() {
    return (++UNIQUE_ID);
}


    /** Index value denoting no image. */
    protected static final int NULL_INDEX = -1;

/** Last id handed out to an instance. */
private static int UNIQUE_ID = 0;

/** Id uniquely identifying this instance. */
protected int _id;

/** Counter used to build request ids. */
protected int _requestId;

/** Internal list of OPS supplied images to displayable image results. */
protected RdrImageContent[] _imageContents;

/** Internal list of source image paths for the equivalent image objects. */
protected String[] _imagePaths;

/** Internal list of additional image types. */
protected String[] _imageTypes;

/** Internal list of flags to determine whether each item in this object has been attempted to make a _imageContent. */
protected boolean[] _imageFlags;

/** Internal list of source images. */
protected RenderedOp[] _imageSources;

/** Node supplying source images for overlays. */
protected RdrImageNode _sourceNodeNew;

/** Whether the source node's images have been prepared. */
protected boolean _sourceNodeLoaded;

/** Number of elements the arrays. */
protected int _imageCount;

/** Number of enforcement rule violations found at construction. */
protected int _errorCount;

/** Flag which indicates whether or not the RdrImageNode has to have images of the same geometry types. */
protected boolean _enforceSameGeometry = true;

/** Flag which indicates whether or not the RdrImageNode has to have images of the same type (determined sumarly and quickly by inspecting file paths). */
protected boolean _enforceSameSize = true;

/** Flag which indicates whether or not the RdrImageNode has to have images of the same projection type. */
protected boolean _enforceSameProjection = true;

/** Denotes this object's images' geometry type. */
protected int _geometryType;

/** Denotes this object's images' size type. */
protected int _sizeType;

/** Denotes this object's images' projection type. */
protected int _projectionType;

/** String used to denote this node belonging to another node. Used so that cached or currently constructed contents can be determined. */
protected String _overlayId = null;

/** Boolean that determines whether all images in this node can be used as sources for other images. */
protected boolean _allSources = true;

/** String that determines the type of images contained in this node. */
protected String _imageType = "";

/** String that determines the display name of this node. */
protected String _displayName = "";

/** Data models for this image run. */
protected PropertyManager _model = null;

/** Convenience reference to the model's image finder utility class. */
protected MarsImageFileFinder _fileFinder = null;

/** A flag to indicate this object's underlying refs have been trashed. */
protected boolean _nullified;

/** Boolean to determine whether or not diagnostic prints should be used. */
protected static final boolean _PRINT_DIAGNOSTICS = true;
}
