/*
 * Shows a multi-band arm-preload image as the maximum over the bands the user selects. createGraph
 * appends a band min/max stage to the parent's render graph, seeded with a zero constant image
 * scaled like the display, and makes its output the final image. prepareControl must run before
 * createControl: it builds the selection model and loads the band names that the selection panel
 * and data keys rely on. When the model reports new flags through propertyChange, they become band
 * indices for the max stage.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.ArmPreloadSelectPanel;
import jpl.mipl.mars.viewer.ui.ArmReachSelectModel;

import org.w3c.dom.Document;

public class RdrArmPreloadImageContent extends RdrFormatImageContent {
	 private final String __classname = RdrArmPreloadImageContent.class.getName();

	 // constant base image for the band max operation
	 protected ParameterBlockJAI _constantPB;
	 protected RenderedOp _constantImage;

	 protected ParameterBlockJAI  _cScalePB;
	 protected RenderedOp _cScaleImage;

	 /**
	  * Render stage built in createGraph; its output replaces _finalImage, and propertyChange
	  * feeds it the selected band indices.
	  */
	 protected BandMinMaxSubsetter _maxRenderChain;
	 protected RenderedOp _maxImage;
	 protected int _bandCount = 8;
	 
	 ArmReachSelectModel _selectModel;
     ArmPreloadSelectPanel _selectPanel;

     /**
      * One name per image band, filled by loadBandNames; its length equals getBandCount(), which
      * getDataNodeKeys depends on.
      */
     protected String[] cfg_band_names;


	// default display range of 0 to 600
	public RdrArmPreloadImageContent(String filename, String type, PropertyManager model) {
		this(filename, type, model, 0, 600);
	}

	protected RdrArmPreloadImageContent(String filename, String type, PropertyManager model, double min, double max){
		super(filename, type, model, min, max);
	}

	// default display range of 0 to 600
	public RdrArmPreloadImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model) {
		this(loadedImage, name, type, model, 0, 600);
	}

	public RdrArmPreloadImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max){
		super(loadedImage, name, type, model, min, max);		
	}


	// extends the parent graph with a maximum over the selected bands
	protected void createGraph() {
		super.createGraph();
		
		  // Load the constant image
	      Byte[] bandValues = new Byte[1];
	      bandValues[0]=new Byte("0");
	      _constantPB = new ParameterBlockJAI("constant");
	      _constantPB.setParameter("width", new Float(_loadImage.getWidth()));
	      _constantPB.setParameter("height", new Float(_loadImage.getHeight()));
	      _constantPB.setParameter("bandValues", bandValues);		
	      _constantImage = JAI.create("constant", _constantPB);
	      
	      // Load the scale operations
	      _cScalePB = new ParameterBlockJAI("scale");
	      _cScalePB.setSource(_constantImage,0);
	      _cScalePB.setParameter("xScale",_scale);
	      _cScalePB.setParameter("yScale",_scale);
	      _cScaleImage = JAI.create("scale", _cScalePB);
	      
	      _maxRenderChain = new BandMinMaxSubsetter(1,_cScaleImage);
	       _maxRenderChain.setSourceImage(_finalImage);
	      _maxImage = _maxRenderChain.getFinalImage();
	       _finalImage = _maxImage;

	}
	
	public void setScale(float newScale){
		super.setScale(newScale);
		// Only xScale is compared, because both axes are always set to the same value.
		if(_cScalePB.getFloatParameter("xScale") != newScale){
	 	      _cScalePB.setParameter("xScale",newScale);		
	 	      _cScalePB.setParameter("yScale",newScale);
	 	      // Resetting the parameter block lets the chain built on _cScaleImage pick up the new
	 	      // scale without rebuilding the graph.
	 	      _cScaleImage.setParameterBlock(_cScalePB);
		}
	}

	public void nullify() {
		_finalImage = null;
		// The chain is released before super.nullify(), while its reference is still set.
		_maxRenderChain.nullify();
		_maxRenderChain = null;
		_cScaleImage = null;
		_cScalePB = null;
		_constantImage = null;
		_constantPB = null;
		super.nullify();
	}
	
	protected String[] getDataNodeKeys() {
		String[] keys = new String[0];
		
		int bandCount = getBandCount();
		keys = new String[bandCount];
		for (int i= 0; i< bandCount; i++)  {
			keys[i] = "Band " + i;
		}
		
		int numBands = getBandCount();
		keys = new String[numBands];
		
        // Each key is the band name left-padded to the longest name's width, so keys line up; for
        // names "A" and "Bcd" the format is "%-3s" and "A" becomes "A  ".
        int maxSize = 0;
        for (int i = 0; i < numBands; i++) {
            if (cfg_band_names[i].length() > maxSize) maxSize = cfg_band_names[i].length();
        }

		String formatExpr = "%-" + maxSize + "s";
		
		for (int i = 0; i < numBands; i++) {
			String formattedStr = String.format(formatExpr, cfg_band_names[i]);
			keys[i] = formattedStr;
		}
		return keys;
	}

    protected void prepareControl() {
        super.prepareControl();
        
        // prepare the selection model for the band selection
        _selectModel = new ArmReachSelectModel();
        // Registering this object routes the model's "armReachConfigIndices" changes to
        // propertyChange.
        _selectModel.addPropertyChangeListener(this);

        // populate cfg_band_names from the label
        loadBandNames();
        _selectModel.setConfigurationSet(cfg_band_names);      
    }

    protected void createControl() {
        super.createControl();
        _controlPanel = new JPanel();
        _controlPanel.setLayout(new BorderLayout());        
        
        // Keeps the range control built by super.createControl() so it can be placed under the
        // band selection panel.
        JPanel rangeControl   = _controlComp;
               
        // Uses _selectModel, so prepareControl must already have run.
        _selectPanel = new ArmPreloadSelectPanel(_selectModel);
        
        JPanel combinedPanel = new JPanel();
        combinedPanel.setLayout(new BoxLayout(combinedPanel, BoxLayout.Y_AXIS));
        
        combinedPanel.add(_selectPanel);
        combinedPanel.add(rangeControl);
        
        _controlComp = combinedPanel;
        _controlPanel.add(_controlComp, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1,2));
        final JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Reset restores both the display range and the band selection.
                _rangeModel.reset();
                _selectModel.reset();
            }});
        buttonPanel.add(resetButton);
        _controlPanel.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    protected void loadBandNames() {
        Document label = getLabel();
        ArmPreloadBandNames bandNamesSource = new ArmPreloadBandNames(label, _model);
        List<String> bNames = bandNamesSource.getBandsNames();
        int numBands = bNames.size();
        
        // The result is always sized to the image's band count, so label names past that count are
        // dropped. Bands without a label name get a 1-based default name: with 4 bands and 2 label
        // names, the last two become "Band 3" and "Band 4".
        int expectedSize = _loadImage.getNumBands();
        cfg_band_names = new String[expectedSize];

        String name = null;
        for (int i = 0; i < expectedSize; i++) {
            if (i< numBands) {
                name = bNames.get(i);
            } else {
                name = "Band " + (i + 1);
            }
            cfg_band_names[i] = name;
        }
    }

	/**
	 * Return the number of bands in the loaded image.
	 * 
	 * @return Return the number of bands in the loaded image.
	 */
	public int getBandCount() {
		return _loadImage.getNumBands();
	}
	
    /**
     * Return a fixed placeholder histogram of five bins over 0 to 5.
     */

    protected Histogram createHistogram() {
        int[] bins = { 5 };
        double[] low = { 0 };
        double[] high = { 5 };
        Histogram result = new Histogram(bins, low, high);
        return result;
    }
	
	/**
	 * Turns per-band flags into the indices of the true entries. The first pass counts them to
	 * size the array and the second pass fills it. For example, {false, true, true, false} gives
	 * {1, 2}, and an all-false or null input gives an empty array.
	 */
	protected int[] convertFlagArrayToIndexArray(boolean[] input) {
	    if (input == null) return new int[]{}; // protect against initialization
	    int trueCount = 0;
        for (int i = 0; i < input.length; i++) {
            if (input[i]) trueCount++;
        }
	    int[] output = new int[trueCount];
	    int outIndex = 0;
        for (int i = 0; i < input.length; i++) {
            if (input[i]) {
                output[outIndex] = i;
                outIndex++;
            }
        }
	    
	    return output;
	}
	/**
	 * Update the selected bands when the arm reach configuration changes.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
	    super.propertyChange(pce);
	    
	    String propName = pce.getPropertyName();
	    if (propName.equalsIgnoreCase("armReachConfigIndices")) {
	        // The flags are indexed by band, and their true positions become the bands the max
	        // stage combines.
	        boolean[] newArms = (boolean[])pce.getNewValue();
	        int[] selectedBands = convertFlagArrayToIndexArray(newArms);
	        _maxRenderChain.setBandIndices(selectedBands);
	    } 

	}
}
