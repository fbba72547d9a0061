package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.jade.controls.TriBandSelectModel;
import jpl.mipl.jade.controls.TriBandSelectView;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

import org.w3c.dom.Document;

/**
 * Image content for reachability products, displayed as a red, green and
 * blue composite of selectable bands.
 */
public class RdrReachImageContent extends RdrImageContentBase {
    private final String __classname = RdrReachImageContent.class.getName();
    /** Model for selecting bands */
    protected TriBandSelectModel _selectModel;

    /* constant image */
    protected ParameterBlockJAI _constPB;
    protected RenderedOp  _constImage;

    /* constant image scaled to screen */
    protected ParameterBlockJAI _cScalePB;
    protected RenderedOp  _cScaleImage;
    protected float _constScale;

    /* red band select components */
    protected ParameterBlockJAI _rBandSelectPB;

    /* green band select components */
    protected ParameterBlockJAI _gBandSelectPB;

    /* blue band select components */
    protected ParameterBlockJAI _bBandSelectPB;

    /* band select images */
    protected RenderedOp  _rBandSelectImage;
    protected RenderedOp  _gBandSelectImage;
    protected RenderedOp  _bBandSelectImage;
    protected RenderedOp  _redBandImage;
    protected RenderedOp  _greenBandImage;
    protected RenderedOp  _blueBandImage;

    /* band merge components */
    protected ParameterBlockJAI _bandMergePB;
    protected RenderedOp  _bandMergeImage;

    /** List of band names to display in selection list */
    protected String[] idd_band_names;

    /** Previous band name list */
    protected static String[] OLDidd_band_names = {
        "MI_ELBOW_UP_WRIST_UP",
        "MI_ELBOW_UP_WRIST_DOWN",
        "MI_ELBOW_DOWN_WRIST_UP",
        "MI_ELBOW_DOWN_WRIST_DOWN",
        "RAT_ELBOW_UP_WRIST_UP",
        "RAT_ELBOW_UP_WRIST_DOWN",
        "RAT_ELBOW_DOWN_WRIST_UP",
        "RAT_ELBOW_DOWN_WRIST_DOWN",
        "MB_ELBOW_UP_WRIST_UP",
        "MB_ELBOW_UP_WRIST_DOWN",
        "MB_ELBOW_DOWN_WRIST_UP",
        "MB_ELBOW_DOWN_WRIST_DOWN",
        "APXS_ELBOW_UP_WRIST_UP",
        "APXS_ELBOW_UP_WRIST_DOWN",
        "APXS_ELBOW_DOWN_WRIST_UP",
        "APXS_ELBOW_DOWN_WRIST_DOWN"
	};

    /**
     * Create the image content.
     * @param filename The filename of the image product
     * @param type The product type.
     * @param model The image viewer model.
     */
    public RdrReachImageContent(String filename,
				String type,
				PropertyManager model) {
    	super(filename, type, model);
    }

    public RdrReachImageContent(RenderedOp loadedImage,
		      String name,
		      String type, 		    
		      PropertyManager model) {
    	super(loadedImage, name, type, model);
    }

    /**
     * Creates the graph, by creating the image features.
     */
   @Override
   protected void createGraph() {
        // The superclass must build its graph first: the band selects below read the _finalImage
        // it leaves, and _finalImage is replaced by the merged image at the end.
        super.createGraph();

        /* USE constant image with scale to make the default image */
        _constPB = new ParameterBlockJAI("constant");
        // The "constant" operation takes its size as Float. The source image's size is used so a
        // zeroed band can stand in for any selected band.
        _constPB.setParameter("width", new Float(_loadImage.getWidth()));
        _constPB.setParameter("height", new Float(_loadImage.getHeight()));

        // One byte band of value 0 gives a black channel for a colour that has no band selected.
        Byte[] bandValues = new Byte[1];
        bandValues[0] = new Byte((byte)0);
        _constPB.setParameter("bandValues", bandValues);

        _constImage = JAI.create("constant", _constPB);

        // need cScaleImage for use with band combine
        // so do not autoscale this image
        _constScale = _scale;
        // The constant image is scaled by the current _scale, and setScale keeps it in step. This
        // keeps it the same size as the selected bands when it replaces one of them in the band
        // merge.
        _cScalePB = new ParameterBlockJAI("scale");
        _cScalePB.setSource(_constImage, 0);
        _cScalePB.setParameter("xScale", _constScale);
        _cScalePB.setParameter("yScale", _constScale);
        _cScalePB.setParameter("xTrans", 0.0F);
        _cScalePB.setParameter("yTrans", 0.0F);
        // Every pixel is 0, so nearest neighbour gives the same result as any other interpolation.
        _cScalePB.setParameter("interpolation", new InterpolationNearest());

        _cScaleImage = JAI.create("scale", _cScalePB, null);

        // select three bands of the image into separate images

        // **** RED ****

        double[][] bandMatrix = null;
        int numBands = _loadImage.getNumBands();

        // red image
        _rBandSelectPB = new ParameterBlockJAI("bandcombine");
        // The display starts with bands 0, 1 and 2 as red, green and blue.
        bandMatrix = BandCombineUtil.createBandSelectMatrix(0, numBands);
        _rBandSelectPB.setParameter("matrix", bandMatrix);
        _rBandSelectPB.setSource(_finalImage, 0); 
        _rBandSelectImage = JAI.create("bandcombine", _rBandSelectPB);
        // also set redBandImage to redSelectImage
        _redBandImage = _rBandSelectImage;

        // **** GREEN ****

        // green image
        _gBandSelectPB = new ParameterBlockJAI("bandcombine");
        bandMatrix = BandCombineUtil.createBandSelectMatrix(1, numBands);
        _gBandSelectPB.setParameter("matrix", bandMatrix);
        _gBandSelectPB.setSource(_finalImage, 0); 
        _gBandSelectImage = JAI.create("bandcombine", _gBandSelectPB);
        _greenBandImage = _gBandSelectImage;

        // **** BLUE ****

        // blue image
        _bBandSelectPB = new ParameterBlockJAI("bandcombine");
        bandMatrix = BandCombineUtil.createBandSelectMatrix(2, numBands);
        _bBandSelectPB.setParameter("matrix", bandMatrix);
        _bBandSelectPB.setSource(_finalImage, 0); 
        _bBandSelectImage = JAI.create("bandcombine", _bBandSelectPB);
        _blueBandImage = _bBandSelectImage;

        // **** END BLUE ****

        // band merge selected red,green,blue images
        _bandMergePB = new ParameterBlockJAI("bandmerge");
        // Merge source slots 0, 1 and 2 are the red, green and blue channels. propertyChange swaps
        // a source by slot index.
        _bandMergePB.setSource(_redBandImage, 0);
        _bandMergePB.setSource(_greenBandImage, 1);
        _bandMergePB.setSource(_blueBandImage, 2);

        _bandMergeImage = JAI.create("bandmerge", _bandMergePB);

        // Later stages see only the three-band composite, not the loaded bands.
        _finalImage = _bandMergeImage;
    }

    /**
     * Prepare the controls for use.  This creates the model for red, green, and
     * blue bands.
     */
    @Override
    protected void prepareControl() {
        super.prepareControl();

        _selectModel = new TriBandSelectModel();
        _selectModel.addPropertyChangeListener(this);	

        // This fills idd_band_names, which is read later by createControl, getBandCount and
        // propertyChange.
        loadBandNames();
    }

    /**
     * Create the band selection control panel.
     */
    @Override
    protected void createControl() {
        _controlPanel = new JPanel();
        _controlPanel.setLayout(new BorderLayout());

        Vector<String> bandNames = new Vector<String>();
        StringBuilder sb;
        int num;
        // Labels are numbered from 1, while the band indices in the model start at 0.
        for (int i=0; i<idd_band_names.length; i++) {
          num = i+1;
          sb = new StringBuilder("(");
          sb.append(num);
          sb.append(") ");
          sb.append(idd_band_names[i]);
          bandNames.add(sb.toString());
        }
        _controlComp = new TriBandSelectView(_selectModel, bandNames);
        _controlPanel.add(_controlComp, BorderLayout.CENTER);
        //create a grid layout to make all buttons the same size
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 2));

        JButton resetButton = new JButton("Reset");

        resetButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Reset goes through the model, so propertyChange rebuilds the graph and the
                    // preference listener records the result.
                    _selectModel.reset();
		}
	    });

        buttonPanel.add(resetButton);

        _controlPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Load the band names from the label, using "Band n" for bands
     * that have no name.
     */
    protected void loadBandNames() {
        Document label = getLabel();
        ReachabilityBandNames bandSource = new ReachabilityBandNames(label, _model);
        List<String> names = bandSource.getNames();
        int numNames = names.size();

        // The name array always has one entry per image band. Extra label names are dropped and
        // missing ones are filled in. For example, 5 bands with 3 names give "Band 4" and "Band 5"
        // for the last two.
        int expectedSize = _loadImage.getNumBands();
        idd_band_names = new String [expectedSize];
        String name = null;
        for (int i=0; i<expectedSize; i++) {
        	if (i < numNames)
        		name = names.get(i);
        	else
        		name = "Band " + (i+1);
        	idd_band_names[i] = name;
        }
    }
   
    /**
     * Act on a property change in the RdrImageContent.
     * The set properties will be the bands to display.
     * @param pce Property change event
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Band index -1 means the constant (black) image. Other negative values keep the current
        // source but still reapply the merge.
        super.propertyChange(pce);
        String propName = pce.getPropertyName();

        // Set the red band
        if (propName.equalsIgnoreCase("redBand")) {
            int newBand = ((Integer)pce.getNewValue()).intValue();

            // select one of the bands
            if (newBand >= 0) {
                // idd_band_names.length equals the image band count, so the matrix width matches
                // the loaded image.
                double[][] bMatrix = BandCombineUtil.createBandSelectMatrix(newBand,
                                                                        idd_band_names.length);
                _rBandSelectPB.setParameter("matrix",bMatrix);
                // Setting the parameter block again makes the existing node re-render with the new
                // matrix. The node keeps its identity, so the merge source stays valid.
                _rBandSelectImage.setParameterBlock(_rBandSelectPB);

                _redBandImage = _rBandSelectImage;
            }
            // else use the constant image
            else if (newBand == -1) {
                // The selected band image is kept, so choosing a band later reuses its parameter
                // block.
                _redBandImage = _cScaleImage;
            }

            // The source must be reset because _redBandImage may now be a different node than
            // before.
            _bandMergePB.setSource(_redBandImage, 0);
            _bandMergeImage.setParameterBlock(_bandMergePB);

        } else if (propName.equalsIgnoreCase("greenBand")) {
            int newBand = ((Integer)pce.getNewValue()).intValue();

            // select one of the bands
            if (newBand >= 0) {
                double[][] bMatrix = BandCombineUtil.createBandSelectMatrix(newBand,
                                                                        idd_band_names.length);
                _gBandSelectPB.setParameter("matrix",bMatrix);
                _gBandSelectImage.setParameterBlock(_gBandSelectPB);

                _greenBandImage = _gBandSelectImage;
            }
            // else use the constant image
            else if (newBand == -1) {
                _greenBandImage = _cScaleImage;
            }

            _bandMergePB.setSource(_greenBandImage, 1);
            _bandMergeImage.setParameterBlock(_bandMergePB);

        } else if (propName.equalsIgnoreCase("blueBand")) {
            int newBand = ((Integer)pce.getNewValue()).intValue();

            // select one of the bands
            if (newBand >= 0) {
                double[][] bMatrix = BandCombineUtil.createBandSelectMatrix(newBand,
                                                                        idd_band_names.length);
                _bBandSelectPB.setParameter("matrix",bMatrix);
                _bBandSelectImage.setParameterBlock(_bBandSelectPB);

                _blueBandImage = _bBandSelectImage;
            }
            // else use the constant image
            else if (newBand == -1) {  
                _blueBandImage = _cScaleImage;
            }

            _bandMergePB.setSource(_blueBandImage, 2);
            _bandMergeImage.setParameterBlock(_bandMergePB);
        }
    }

    /**
     * Set the zoom factor of the image.
     * @param newScale The new scale for this image.
     */ 
    @Override
    public void setScale(float newScale) {
        super.setScale(newScale);

        // just change the constant scale image
        _constScale = newScale;
        // Only the constant branch needs updating here. The band selects follow the scale through
        // their source.
        _cScalePB.setParameter("xScale", _constScale);
        _cScalePB.setParameter("yScale", _constScale);
        _cScaleImage.setParameterBlock(_cScalePB);
    }

    /**
     * Release the references held by this component and de-register it
     * from the band select model.
     */
    @Override
    public void nullify() {
        // Deregister before dropping the reference so the model no longer calls back into this
        // nulled-out object.
        if (_selectModel != null) {
            _selectModel.removePropertyChangeListener(this);
        }
        _selectModel = null;

        // band merge components
        _bandMergeImage = null;
        _bandMergePB = null;
        _redBandImage = null;
        _greenBandImage = null;
        _blueBandImage = null;

        // band select components
        _rBandSelectImage = null;
        _gBandSelectImage = null;
        _bBandSelectImage = null;
        _rBandSelectPB = null;
        _gBandSelectPB = null;
        _bBandSelectPB = null;

        // constant image/ constant scale image
        _cScaleImage = null;
        _cScalePB = null;
        _constImage = null;
        _constPB = null;

        // Superclass cleanup runs last, after this class has released the nodes built on top of
        // its graph.
        super.nullify();
    }

    /**
     * This returns a list of IDD band names.  This is overridden by image content
     * types that have bands other than those listed in this super class.
     *
     * @return An ordered array of band names.
     */
    @Override
    protected String[] getDataNodeKeys() {
        int numBands = getBandCount();
        // This returns a new array, so callers cannot alter idd_band_names.
        String keys[] = new String[numBands];

        for (int i=0; i<numBands; i++) {
            keys[i] = idd_band_names[i];
        }

        return keys;
    }

    /**
     * Get the number of bands of this image content.
     * @return The number of bands in this content.
     */
    @Override
    public int getBandCount() {
        return idd_band_names.length;
    }

    /**
     * Checks the preferences for this image model.
     */
    @Override
    public void checkPreferences() {
	super.checkPreferences();

	// With preferences off, stored bands are not applied and later changes are not recorded.
	if (! _model.getBooleanProperty("use_preferences")) {
	    return;
	}

	ImagePreferences imagePrefs = (ImagePreferences)_model.getProperty("image_preferences");

	ImagePreferenceIdentifier prefId = 
	    new ImagePreferenceIdentifier(_productType, 
					  _sizeType, 
					  _geometryType,_projectionType);
	
	// setBand goes through the select model, so restored values reach the graph through
	// propertyChange like user selections.
	if (imagePrefs.contains(prefId)) {
	    Map prefs = imagePrefs.getAll(prefId);
	    
	    Integer tempInteger = null;

            // The stored values are band indices and may include -1 for the constant image.
            tempInteger = (Integer) prefs.get("redBand");
            if (tempInteger != null) {
               _selectModel.setBand(0, tempInteger);
            }

            tempInteger = (Integer) prefs.get("greenBand");
	    if (tempInteger != null) {
	       _selectModel.setBand(1, tempInteger);
            }

            tempInteger = (Integer) prefs.get("blueBand");
	    if (tempInteger != null) {
	       _selectModel.setBand(2, tempInteger);
            }
	}

	// store band selection changes in the preferences
	_selectModel.addPropertyChangeListener(new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
		    // This listener is added only after the stored bands are restored above, so restoring
		    // them is not written back. Each change is stored under its property name (redBand,
		    // greenBand, blueBand), the same keys read above.
		    ImagePreferences imagePrefs = (ImagePreferences)_model.getProperty("image_preferences");
		    
		    ImagePreferenceIdentifier prefId = 
			new ImagePreferenceIdentifier(_productType,
						      _sizeType, 
						      _geometryType, _projectionType);

		    imagePrefs.add(prefId, pce.getPropertyName(), pce.getNewValue());
		}
	    });
    }
}
