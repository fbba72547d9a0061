/*
 * Supplies a synthetic two-band image in which every pixel of the source holds the same line and
 * sample disparity, so a stereo viewer can treat a fixed disparity like any other RdrImageContent.
 * Construction registers with the PropertyManager and runs build, which may create a JAI chain of
 * constant, then scale, then affine or rotate, and always creates a tree node listing the line and
 * sample values. Zoom and rotation property events edit the stored parameter blocks in place, so
 * the existing RenderedOps re-render instead of being rebuilt. The coordinate methods map points
 * between the rotated display image and the constant source. nullify detaches the listener and
 * drops the chain, and build calls it when construction throws.
 */
package jpl.mipl.jade.tools.stereo.image;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import jpl.mipl.io.util.DOMutils;
import jpl.mipl.jade.util.JAICoordinateMapper;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageOverlay;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * There is no backing file: filename, path, overlay and source-image accessors return null,
 * stretch type returns zero, and all data come from the two disparities given at construction.
 */
public class VirtualRdrDispImageContent implements RdrImageContent {
    protected final String __classname = VirtualRdrDispImageContent.class.getName();
    /**
     * Band 0 carries the line disparity and band 1 the sample disparity, the same order used by
     * _disparities and the data keys.
     */
    protected static final int BAND_COUNT = 2;
    protected static final String NOT_APPLICABLE = "N/A";


    /**
     * updateCoordinate acts only when its geometry, size and projection arguments equal these
     * three fields (defaults -1, 2 and 0).
     */
    protected int _geometryType = -1;
    protected int _sizeType = 2;
    protected int _projectionType = 0;
    protected boolean _isSource = false;
    protected float _scale;
    protected float _rotateAngle;
    protected float _xTrans;
    protected float _yTrans;
    protected float _sampleDisparity;
    protected float _lineDisparity;
    /**
     * Holds the line disparity and then the sample disparity; index i pairs with _dataKeys[i] when
     * the tree is filled.
     */
    protected List<Float> _disparities;
    /**
     * When width and height are both zero, updateCoordinate treats every coordinate as in bounds.
     */
    protected float _width;
    protected float _height;
    /**
     * When false, no JAI images are built, so getImage returns null and the coordinate-mapping and
     * translation methods, which read the images and parameter blocks, must not be used.
     */
    protected boolean _createImage;
    protected String _displayName;

    protected String[] _dataKeys = new String[0];
    protected DefaultMutableTreeNode _dataNode = null;
    protected DefaultMutableTreeNode[] _subNodes = null;
    protected String _productType = null;
    protected String _imageTypeId = null;
    protected JPanel _controlPanel = null;
    protected JPanel _controlComp = null;
    protected PropertyManager _model;
    protected MarsImageFileFinder _fileFinder;
    protected boolean _nullified = false;

    protected ParameterBlockJAI _scalePB = null;
    protected ParameterBlockJAI _rotatePB = null;
    protected RenderedOp _loadImage = null;
    protected RenderedOp _scaleImage = null;
    protected RenderedOp _rotateImage = null;
    protected RenderedOp _finalImage = null;



    protected ParameterBlockJAI _constantPB = null;
    protected RenderedOp _constantImage = null;


    /**
     * setRotationAngle picks the parameter name from this flag, so it must keep the value it had
     * when createRotatableImage ran.
     */
    protected boolean _useAffineForRotation = true;
    /**
     * Built on first use by getLabel and then reused.
     */
    protected Document _label = null;

    protected boolean _controlBuilt = false;



    /**
     * Uses the single value for both line and sample disparity.
     */
    public VirtualRdrDispImageContent(String type, PropertyManager model, int width, int height, boolean createImage, float disparityValue) {
        this(type, model, width, height, createImage, disparityValue, disparityValue);
    }

    /**
     * The line disparity precedes the sample disparity in the argument list; the model must be
     * non-null because the listener is registered right away.
     */
    public VirtualRdrDispImageContent(String type, PropertyManager model, int width, int height, boolean createImage, float lDisparityValue, float sDisparityValue) {
        _model = model;
        _model.addPropertyChangeListener(this);
        _width = width;
        _height = height;
        _createImage = createImage;
        _productType = type;
        _scale = 1;
        _sampleDisparity = sDisparityValue;
        _lineDisparity = lDisparityValue;
        init();
    }


    protected void init() {
        // propertyChange later replaces this finder when a "file_finder" event arrives.
        _fileFinder = (MarsImageFileFinder) _model.getProperty("file_finder");
         _displayName = _productType;

        _disparities = new java.util.ArrayList<Float>();
        _disparities.add(Float.valueOf(_lineDisparity));
        _disparities.add(Float.valueOf(_sampleDisparity));



        // build needs _displayName and _disparities, so it runs only after they are set above.
        build();
    }

    /**
     * On a RuntimeException the content is nullified, which also unregisters it from the model,
     * and the exception is rethrown so the caller sees the failure.
     */
    public void build() {
        try {
            if (_createImage) {
                createGraph();
                createRotatableImage();
            }
            createDataNode();
        } catch (RuntimeException rtEx) {
            nullify();
            rtEx.printStackTrace();
            throw rtEx;
        }
    }

    /**
     * Create the constant disparity image and its scale chain.
     *
     */
    protected void createGraph() {
        Float[] bandValues = new Float[BAND_COUNT];
        bandValues[0] = new Float(_lineDisparity);
        bandValues[1] = new Float(_sampleDisparity);


        _constantPB = new ParameterBlockJAI("constant");
        _constantPB.setParameter("width", new Float(_width));
        _constantPB.setParameter("height", new Float(_height));
        _constantPB.setParameter("bandValues", bandValues);

        // The constant operation yields a width by height image whose bands hold the two disparity
        // values at every pixel.
        _constantImage = JAI.create("constant", _constantPB);


        // zoom, stores CURRENT state
        _scalePB = new ParameterBlockJAI("scale");
        _scalePB.setSource(_constantImage, 0);
        // Starts from the current _scale, which is 1 after construction; setScale and the
        // translation setters later edit this same block.
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        _scaleImage = JAI.create("scale", _scalePB);


        // Both the rotation input and getNonRotatedImage use this reference, which is the same
        // object as _scaleImage.
        _finalImage = _scaleImage;
    }

    protected void createRotatableImage() {
        /*
         * Affine Test
         */
        if(_useAffineForRotation) {
            // The transform rotates about the origin by _rotateAngle radians, so the result's
            // bounds can start at negative minX or minY; the coordinate methods offset by those
            // values.
            _rotatePB = new ParameterBlockJAI("affine");
            _rotatePB.setSource(_finalImage, 0);
            AffineTransform xform = AffineTransform.getRotateInstance(_rotateAngle);
            _rotatePB.setParameter("transform", xform);
            _rotatePB.setParameter("interpolation", new InterpolationBilinear());
            _rotateImage = JAI.create("affine", _rotatePB);
        }
        else {
            // rotate, stores CURRENT state
            _rotatePB = new ParameterBlockJAI("rotate");
            _rotatePB.setSource(_finalImage, 0);
            _rotatePB.setParameter("angle", _rotateAngle);
            _rotatePB.setParameter("interpolation", new InterpolationBilinear());
            _rotateImage = JAI.create("rotate", _rotatePB);
        }
    }

    protected void createControl() {
    }






    public int getBandCount() {
        return BAND_COUNT;
    }

    /**
     * createControl does nothing and _controlBuilt stays false, so each call reaches it and null
     * is returned.
     */
    public JPanel getControl() {
        if(!_controlBuilt) {
            createControl();
        }
        return null;
    }

    public JPanel getControlComponent() {
        return null;
    }


    /*
     * Get the processed image ie: formatted image
     */
    public RenderedImage getImage() {
        return _rotateImage;
    }


    /**
     * Get the image before rotation
     */
    public RenderedImage getNonRotatedImage() {
        return _finalImage;
    }



    /**
     * The order matches _disparities: "line" pairs with index 0 and "sample" with index 1.
     */
    protected String[] getDataNodeKeys() {
        String[] keys = new String[]{"line", "sample"};
        return keys;
    }

    /**
     * Adds one child per key, each shown as "key = N/A", and then fills them at once if the model
     * already holds mouse coordinates.
     */
    protected void createDataNode() {
        _dataKeys = getDataNodeKeys();
        String nodeName = _displayName;
        _dataNode = new DefaultMutableTreeNode(nodeName);
        for (int i=0; i< _dataKeys.length; i++) {
            _dataNode.add(new DefaultMutableTreeNode(_dataKeys [i] + " = " + NOT_APPLICABLE));
        }

        Point pt = (Point)_model.getProperty("image_mouse_coordinates");
        if (pt != null) {
            // Passing this content's own type values makes the type check in updateCoordinate
            // succeed.
            updateCoordinate(pt.x, pt.y, _geometryType, _sizeType, _projectionType, _productType);
        }

    }

    public DefaultMutableTreeNode getDataNode() {
        return _dataNode;
    }

    public void checkPreferences() {
    }

    /**
     * Rejects zero and negative factors. If the graph was never built, only the field changes.
     * Otherwise resetting the parameter block makes the existing scale node re-render, and the
     * rotation node that uses it as its source then works from the new scale.
     */
    public void setScale(float scale) {
        if(scale <= 0.0) {
            // HANDLE INVALID INPUT
            throw new IllegalArgumentException(__classname + "::setScale(): Scale factor must be a positive float value.  Parameter : " + scale);
        }

        if(_scale != scale) {
            _scale = scale;

            if(_scalePB != null && _scaleImage != null) {
                // Update the pb params for scale
                _scalePB.setParameter("xScale", _scale);
                _scalePB.setParameter("yScale", _scale);
                // Re-create scaled image with new scale PB
                _scaleImage.setParameterBlock(_scalePB);
            }

        }
    }

    public float getScale() {
        return _scale;
    }

    public String getType() {
        return _productType;
    }

    public String getFilename() {
        return null;
    }

    public String getFilepath() {
        return null;
    }

    /*
     * does not have smaller control
     */
    public boolean hasControl() {
        return false;
    }


    /**
     * Event values are cast directly, so "zoom_factor" and "rotation_angle" must carry Float
     * values and "file_finder" a MarsImageFileFinder.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        if(propName.equalsIgnoreCase("zoom_factor")) {
            float newScale = ((Float)pce.getNewValue()).floatValue();

            // Apply Scale factor
            if(newScale != _scale) {
                setScale(newScale);
            }

        }
        if(propName.equalsIgnoreCase("rotation_angle")) {
            float newAngle = ((Float)pce.getNewValue()).floatValue();

            // Apply Rotation Angle
            if(newAngle != _rotateAngle) {
                // The comparison uses the raw angle, while setRotationAngle stores a normalized
                // one and then makes its own comparison.
                setRotationAngle(newAngle);
            }
        }
        if(propName.equalsIgnoreCase("file_finder")) {
            MarsImageFileFinder newFinder = (MarsImageFileFinder) pce.getNewValue();
            if(newFinder != _fileFinder) {
                _fileFinder = newFinder;
            }
        }

        if(propName.equalsIgnoreCase("view_overlays")) {
            ((Boolean)pce.getNewValue()).booleanValue();
        }
    }

    public int getSizeType() {
        return _sizeType;
    }

    public void setSizeType(int sizeType) {
        _sizeType = sizeType;
    }

    public int getGeometryType() {
        return _geometryType;
    }

    public void setGeometryType(int geoType) {
        _geometryType = geoType;
    }

    public int getProjectionType() {
        return _projectionType;
    }

    public void setProjectionType(int projType) {
        _projectionType = projType;
    }

    public boolean isSource() {
        return _isSource;
    }

    public void setSource(boolean isSource) {
        _isSource = isSource;
    }


    /**
     * The constant image, its parameter block and the data node are left in place; only the
     * listener, model and derived images are cleared.
     */
    public void nullify() {
        if(_model != null) {
            _model.removePropertyChangeListener(this);
        }
        _finalImage = null;
        _rotateImage = null;
        _rotatePB = null;
        _scaleImage = null;
        _scalePB = null;
        _loadImage = null;
        _controlPanel = null;
        _model = null;

        _nullified = true;
    }

    public void setSourceImage(RenderedOp sourceImage) {}

    public RenderedOp getSourceImage() {
        return null;
    }


    public void enableOverlayMode(boolean enableFlag) {}
    public boolean getOverlayMode() { return false; }



    /**
     * imageType is ignored. A coordinate pair of Integer.MIN_VALUE, or one outside the width by
     * height area, resets every child to N/A. An in-bounds point shows the constant disparities.
     * For example, with a width of 100 and a height of 50, (120, 10) shows "line = N/A", while
     * (10, 10) with a line disparity of 2.5 shows "line = 2.5".
     */
    public void updateCoordinate(int x, int y, int geoType, int sizeType, int projType, String imageType) {
        boolean withinBounds = false;
        boolean resetFlag = false;
        List samples = null;
        if ( (_geometryType == geoType) && (_sizeType == sizeType) && (_projectionType == projType) ) {
            if ( (x == Integer.MIN_VALUE) && (y == Integer.MIN_VALUE) ){
                resetFlag = true;
            }

            // check if coordinates are out of bounds (reset)
            if (!resetFlag) {
                if ( (_width == 0) && (_height == 0) ) {
                    withinBounds = true;
                } else if ( (x >= 0 && y >= 0) &&
                            (x < _width && y < _height) ) {
                    withinBounds = true;
                }
                if (withinBounds) {
                    // use the constant disparities
                    if (_dataKeys.length == 0) {
                        return;
                    }
                    samples = _disparities;
                } else {
                    resetFlag = true;
                }
            }
            if (resetFlag) {
                // An empty list makes every index fall past its size, so each child gets
                // NOT_APPLICABLE.
                samples = new ArrayList<Float>();
            }
            // The child position is used to index _dataKeys, which relies on createDataNode having
            // added exactly one child per key, in order.
            Enumeration children = _dataNode.children();
            int child_index = -1;
            while (children.hasMoreElements()) {
                child_index++;
                Object sampleValue = null;
                if (child_index < samples.size()) {
                    sampleValue = samples.get(child_index);
                }
                if (sampleValue == null) {
                    sampleValue = NOT_APPLICABLE;
                }
                ((MutableTreeNode)children.nextElement()).setUserObject(_dataKeys[child_index] + " = " + sampleValue);
            }
        }
    }

    /**
     * Ignores x and y and returns the shared list itself, so any change a caller makes to it also
     * changes what updateCoordinate displays.
     */
    public List<Float> getPixelData(int x, int y) {
        return _disparities;
    }


    /**
     * x and y are relative to the rotated image's upper-left corner. Adding minX and minY gives
     * absolute coordinates, which are then mapped back through rotation and scale to the constant
     * image and rounded. For example, at scale 2 with no rotation, x = 7 maps back to 3.5 and
     * rounds to 4. Null is returned when the mapping fails or the result lies outside the constant
     * image.
     */
    public Point getSourceImageCoordiantes(int x, int y) {
        boolean withinBounds = false;
        int source_x;
        int source_y;


        // Place cursor xy relative to rotated image and add that with image content upper left
        int adjustedX = x + _rotateImage.getMinX();
        int adjustedY = y + _rotateImage.getMinY();

        // map the rotated CONTENT image back to the origin content image
        Point2D p = new Point2D.Double(adjustedX, adjustedY);
        p = JAICoordinateMapper.backwardMap(_rotateImage, p, _constantImage);
        if(p == null) {
           return null;
        }

        // Rounding adds 0.5 and then truncates toward zero, so small negative values such as -0.7
        // become 0 and count as in bounds.
        source_x = (int)(p.getX() + 0.5);
        source_y = (int)(p.getY() + 0.5);

        if( (source_x >= 0 && source_y >= 0) &&
            (source_x < _constantImage.getWidth() && source_y < _constantImage.getHeight())) {
            withinBounds = true;
        }

        if(withinBounds) {
            return new Point(source_x, source_y);
        }
        return null;

    }

    /**
     * This is the inverse of getSourceImageCoordiantes: the point must lie inside the constant
     * image, and it is then mapped forward through scale and rotation. The rotated image's minX
     * and minY are subtracted so the result is relative to its upper-left corner. For example, at
     * scale 2 with no rotation, x = 3 becomes 6.
     */
    public Point getFinalImageCoordiantes(int x, int y) {
        boolean withinBounds = false;
        int final_x;
        int final_y;

        if( (x >= 0 && y >= 0) &&
            (x < _constantImage.getWidth() && y < _constantImage.getHeight())) {
            // Place cursor xy relative to unrotated image and add that with image content upper left
            int adjustedX = x + _constantImage.getMinX();
            int adjustedY = y + _constantImage.getMinY();

            // map the unrotated CONTENT image forward to the rotated content image
            Point2D p = new Point2D.Double(adjustedX, adjustedY);
            p = JAICoordinateMapper.forwardMap(_constantImage, p, _rotateImage);
            if(p == null) {
               return null;
            }

            final_x = (int)(p.getX() + 0.5);
            final_y = (int)(p.getY() + 0.5);
            final_x -= _rotateImage.getMinX();
            final_y -= _rotateImage.getMinY();

            if( (final_x >= 0 && final_y >= 0) &&
                (final_x < _rotateImage.getWidth() && final_y < _rotateImage.getHeight())) {
                withinBounds = true;
            }

            if(withinBounds) {
                return new Point(final_x, final_y);
            }
            return null;
        }
        else {
            return null;
        }

    }

    /**
     * The label is built once and cached in _label.
     */
    public Document getLabel() {
        if(_label == null) {
            extractLabel();
        }
        return _label;
    }

    /**
     * The document has a single INFO root holding one COMMENT text element.
     */
    protected void extractLabel() {
        DOMutils domUtils = new DOMutils();
        Document mtDoc = domUtils.getNewDocument();
        Element mtElement = mtDoc.createElement("INFO");

        Element element = mtDoc.createElement("COMMENT");
        Node commentNode = mtDoc.createTextNode("/* This is a virtual image type, no label exists. */");
        element.appendChild(commentNode);

        mtElement.appendChild(element);
        mtDoc.appendChild(mtElement);
        Document docTree = mtDoc;

        _label = docTree;
    }





    public void setStretchType(int stretchType) {
    }


    public int getStretchType() {
        return 0;
    }


    public void readPreference(ImagePreferenceElement props) {
    }


    public void setOverlay(RdrImageOverlay overlay) {
    }


    public RdrImageOverlay getOverlay() {
        return null;
    }


    public String getOverlayId() {
        return null;
    }

    public RenderedImage getLoadImage() {
        return _constantImage;
    }

    public void setImageTypeId(String imageType) {
        _imageTypeId = imageType;
    }

    public String getImageTypeId() {
        return _imageTypeId;
    }

    /**
     * The graph must have been built, because the scale parameter block and image are used
     * directly. The translation is added after scaling, so it is in scaled pixels, and it stays at
     * zero until one of these setters is called.
     */
    public void setTranslation(float xTrans, float yTrans){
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

    public float getXTranslation() {
        return _xTrans;
    }

    public void setYTranslation(float yTrans) {
        _yTrans = yTrans;
        _scalePB.setParameter("yTrans", _yTrans);
        _scaleImage.setParameterBlock(_scalePB);
    }

    public float getYTranslation() {
        return _yTrans;
    }

    /**
     * Wraps the angle into the range -pi to pi with a float remainder. For example, 4 rad gives 4
     * % 2pi = 4, which is above pi, so it becomes about -2.283. An input of -7 gives about -0.717
     * and stays as is. Values whose magnitude is at most pi, including exactly pi, are kept
     * unchanged.
     */
    public void setRotationAngle(float newAngle) {

        float pi = (float) Math.PI;
        float angle = newAngle;
        // keep in range of -pi to pi
        if (Math.abs(angle) > pi) {
            float piX2 = pi * 2.0f;
            angle = angle % piX2;
            if (angle < (-1 * pi) ) {
                angle += piX2;
            } else if (angle > pi) {
                angle -= piX2;
            }
        }

        // The parameter block is reset only when the normalized angle differs, so a repeat event
        // causes no re-render.
        if (_rotateAngle != angle) {
            _rotateAngle = angle;

            if(_rotatePB != null && _rotateImage != null) {
                // The branch must match the operation chosen in createRotatableImage: an affine
                // node takes a transform and a rotate node takes an angle.
                if(_useAffineForRotation) {
                    _rotatePB.setParameter("transform", AffineTransform.getRotateInstance(_rotateAngle));
                } else {
                    _rotatePB.setParameter("angle", _rotateAngle);
                }
                _rotateImage.setParameterBlock(_rotatePB);
            }
        }

    }

    public float getRotationAngle() {
        return _rotateAngle;
    }

}
