/*
 * Overlays a formatted image onto source imagery through a JAI operation chain in
 * intensity-hue-saturation (IHS) space. The formatted image is converted to IHS, its intensity is
 * scaled by a constant and added to the source imagery, and its hue is raised by one. The bands
 * are then merged back and converted to sRGB. Both constructors end in init, which stores the
 * inputs, registers with the property manager and builds the graph once; getImage hands out the
 * final sRGB node. Property events only record the zoom factor, and nullify unregisters, drops
 * every reference and releases source content that the path constructor loaded.
 */
package jpl.mipl.jade.tools.stereo.image;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.BandCombineUtil;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.image.RdrImageOverlay;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;

public class RdrDispGridImageOverlay implements RdrImageOverlay {
    private final String __classname = RdrDispGridImageOverlay.class.getName();

    /**
     * Registered as a listener in init and unregistered in nullify, so it must be non-null when
     * init runs.
     */
    protected PropertyManager _model = null;
    protected RenderedOp _finalImage = null;
    protected RenderedOp _formattedImage = null;
    protected RenderedOp _unformattedImage = null;
    protected RenderedOp _sourceImage = null;
    protected String _type;
    protected JPanel _controlPanel = null;
    /**
     * Starts at 0.0, so the first nonzero zoom_factor event is always recorded; the graph is not
     * rebuilt when it changes.
     */
    protected float _scale = 0.0F;


    // ihs
    protected ColorModel _ihsColorModel;
    protected ParameterBlockJAI _ihsPB;
    protected RenderedOp _ihsImage;
    protected ImageLayout _ihsLayout;
    protected RenderingHints _layoutHint;
    protected ParameterBlockJAI _ihsMergePB;
    protected ParameterBlockJAI _rgbPB;
    protected RenderedOp _ihsMergeImage;
    protected RenderedOp _rgbImage;

    // intensity
    protected ParameterBlockJAI _intPB;
    protected ParameterBlockJAI _huePB;
    protected ParameterBlockJAI _satPB;
    protected RenderedOp _intImage;
    protected RenderedOp _hueImage;
    protected RenderedOp _satImage;


    // primes
    protected ParameterBlockJAI _intPrimePB;
    protected ParameterBlockJAI _huePrimePB;
    protected ParameterBlockJAI _satPrimePB;
    protected RenderedOp _intPrimeImage;
    protected RenderedOp _huePrimeImage;
    protected RenderedOp _satPrimeImage;

    // intmult
    protected ParameterBlockJAI _intMultPB;
    protected RenderedOp _intMultImage;
    /**
     * Read only while createGraph builds the MultiplyConst node, so changing it later has no
     * effect; with 0.35 an intensity of 200 becomes 70 before the source is added.
     */
    protected double _intMultConstant = 0.35;  // how much is overlay

    /**
     * Set only by the path constructor; it stays null when a source image is passed in directly,
     * which is why nullify checks it.
     */
    protected RdrImageContent _sourceContent;


    public RdrDispGridImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String sourcePath, PropertyManager model, String imageType) {
        // The loaded product's non-rotated image becomes the source, cast to RenderedOp so it can
        // feed the add node.
        _sourceContent = RdrImageContentFactory.createProduct(sourcePath, imageType, model);
        init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
    }


    public RdrDispGridImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
        init(formattedImage, unformattedImage, sourceImage, model, imageType);
    }


    /**
     * Must run before getImage is useful, because createGraph fills _finalImage.
     */
    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String imageType) {
        _formattedImage = formattedImage;
        _unformattedImage = unformattedImage;
        _sourceImage = sourceImage;
        _model = model;
        _type = imageType;
        _model.addPropertyChangeListener(this);
        createGraph();

    }



    /**
     * Create the PlanarImage representing the gridded image.
     */
    protected void createGraph() {
        //---------------
        // Define IHS Chain
        //---------------
        _ihsPB = new ParameterBlockJAI("colorconvert");
        // Three 8-bit opaque byte bands with no alpha; this model makes colorconvert produce IHS
        // and later tags the merged bands as IHS.
        _ihsColorModel =
            new ComponentColorModel(IHSColorSpace.getInstance(),
                                    new int[]{8, 8, 8},
                                    false,
                                    false,
                                    Transparency.OPAQUE,
                                    DataBuffer.TYPE_BYTE);
        _ihsPB.setParameter("colorModel", _ihsColorModel);
        _ihsPB.setSource(_formattedImage, 0);
        _ihsImage = JAI.create("colorconvert", _ihsPB);
        //---------------
        int numBands = _ihsImage.getNumBands();
        //---------------
        // Extract Intensity from IHS
        //---------------
        _intPB = new ParameterBlockJAI("bandcombine");
        double[][] bandMatrix =
            BandCombineUtil.createBandSelectMatrix(0, numBands);
        _intPB.setParameter("matrix", bandMatrix);
        _intPB.setSource(_ihsImage, 0);
        _intImage = JAI.create("bandcombine", _intPB);
        //---------------
        // Multiply Intensity constant factor
        //---------------
        _intMultPB = new ParameterBlockJAI("MultiplyConst");
        // One constant, because the intensity image has a single band.
        _intMultPB.setParameter("constants", new double[]{_intMultConstant});
        _intMultPB.setSource(_intImage, 0);
        _intMultImage = JAI.create("MultiplyConst", _intMultPB);
        //---------------
        // Extract Hue from IHS
        //---------------
        _huePB = new ParameterBlockJAI("bandcombine");
        bandMatrix = BandCombineUtil.createBandSelectMatrix(1, numBands);
        _huePB.setParameter("matrix", bandMatrix);
        _huePB.setSource(_ihsImage, 0);
        _hueImage = JAI.create("bandcombine", _huePB);
        //---------------
        // Extract Saturation from IHS
        //---------------
        _satPB = new ParameterBlockJAI("bandcombine");
        bandMatrix = BandCombineUtil.createBandSelectMatrix(2, numBands);
        _satPB.setParameter("matrix", bandMatrix);
        _satPB.setSource(_ihsImage, 0);
        _satImage = JAI.create("bandcombine", _satPB);
        //---------------
        // Add Imagery to Intensity
        //---------------
        _intPrimePB = new ParameterBlockJAI("add");
        // The source imagery is source 0 and the scaled intensity is source 1. For byte data JAI
        // add saturates, so a source value of 220 plus 70 gives 255.
        _intPrimePB.setSource(_sourceImage, 0);
        _intPrimePB.setSource(_intMultImage, 1);
        //---------------
        // Increment Hue
        //---------------
        _huePrimePB = new ParameterBlockJAI("addconst");
        _huePrimePB.setSource(_hueImage, 0);
        // For byte data addconst clamps, so a hue of 255 stays 255 while 10 becomes 11.
        _huePrimePB.setParameter("constants", new double[]{1.0});  // offset hue
        // Create images for Intensity and Hue
        _intPrimeImage = JAI.create("add", _intPrimePB);
        _huePrimeImage = JAI.create("addconst", _huePrimePB);
        // Saturation feeds the merge unchanged.
        _satPrimeImage = _satImage;  // no change
        //---------------
        // Re-create IHS
        //---------------
        _ihsLayout = new ImageLayout();
        _ihsLayout.setColorModel(_ihsColorModel);
        // The layout hint gives the merged image the IHS color model, so the following
        // colorconvert reads its three bands as IHS rather than in the merged image's default
        // color space.
        _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
        _ihsMergePB = new ParameterBlockJAI("bandmerge");
        // source0: intensity, source1: hue, source2: saturation
        _ihsMergePB.setSource(_intPrimeImage, 0);
        // Source order sets band order, which must be intensity, hue, saturation to match the IHS
        // color model.
        _ihsMergePB.setSource(_huePrimeImage, 1);
        _ihsMergePB.setSource(_satPrimeImage, 2);
        _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB,
                                      _layoutHint);
        //---------------
        // Build the color convert operator to convert IHS to RGB.
        //---------------
        _rgbPB = new ParameterBlockJAI("colorconvert");
        // The target is 8-bit opaque sRGB, so the overlay comes out as ordinary three-band RGB
        // bytes.
        _rgbPB.setParameter("colorModel",
                            new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                                                    new int[]{8,8,8},
                                                    false, false, 
                                                    Transparency.OPAQUE,
                                                    DataBuffer.TYPE_BYTE));
        _rgbPB.setSource(_ihsMergeImage, 0);
        _rgbImage = JAI.create("colorconvert", _rgbPB);

        _finalImage = _rgbImage;
    }


    /**
     * Returns the node built by createGraph, or null after nullify.
     */
    public RenderedImage getImage() {
        return _finalImage;
    }


    @Override
    public JPanel getControl() {
        // No control panel is offered for this overlay.
        return null;
    }


    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        // The name match ignores case, and the new value must be a Float.
        if(propName.equalsIgnoreCase("zoom_factor")) {
            float newScale = ((Float)pce.getNewValue()).floatValue();
            // Only the stored scale changes; the image chain stays as built.
            if(newScale != _scale) {
                _scale = newScale;
            }
        }
    }


    /**
     * After this call getImage returns null and no more property events arrive.
     */
    public void nullify() {
        if(_model != null) {
            // Unregistering first stops the manager from calling back into an object whose
            // references are being cleared.
            _model.removePropertyChangeListener(this);
        }
        _model = null;

        _finalImage = null;

        // ihs
        _rgbImage = null;
        _rgbPB = null;
        _ihsMergeImage = null;
        _ihsMergePB = null;

        // primes
        _satPrimeImage = null;
        _huePrimeImage = null;
        _intPrimeImage = null;
        _huePrimePB = null;
        _intPrimePB = null;

        // inputs
        _satImage = null;
        _satPB = null;
        _hueImage = null;
        _huePB = null;
        _intImage = null;
        _intPB = null;

        // ihs
        _ihsImage = null;
        _ihsPB = null;

        _sourceImage = null;
        _unformattedImage = null;
        _formattedImage = null;

        // Only content this object loaded itself is released; images passed in from outside are
        // just dereferenced.
        if (_sourceContent != null) {
            _sourceContent.nullify();
            _sourceContent = null;
        }
    }

    /**
     * Preferences have no effect on this overlay, so this check does nothing.
     */
    public void checkPreferences(ImagePreferenceIdentifier identifier) {
    }

    /**
     * No preference values are read.
     */
    public void readPreference(ImagePreferenceElement p) {
    }

}
