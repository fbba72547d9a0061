package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.InstrumentPlacementBandSelectModel;
import jpl.mipl.mars.viewer.ui.NsytTiltSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

/**
 * Image content for NSYT tilt products. The first band holds a
 * state ("goodness") value, the remaining bands hold values such as
 * the minimum and maximum. Depending on the selected band, the final
 * image shows either the stretched state band or the selected value
 * band, masked where no data is present.
 */
public class RdrNsytTiltImageContent extends RdrFormatImageContent {

	public static final double DEFAULT_MAX_VALUE = 10.0;
	public static final float MAGIC_GODAM_NUMBER_SINCE_NODATA_DEFAULT_IS_SO_HUGE = 10000F;
	public static final float MAGIC_NODATA_DEFAULT_WHEN_REASON_FINALLY_HIT = -1.0F;

	protected static final int VALUE_NO_DATA = 0;
	protected static final int VALUE_EXCEEDS_THRESHOLD = 3;
	protected static final int VALUE_WITHIN_ALL_GOOD = 5;
	
	
	protected static final String STR_NO_DATA = "No value";
	protected static final String STR_EXCEEDS_THRESHOLD = "Exceeds threshold";
	protected static final String STR_WITHIN_ALL_GOOD = "Within all limits"; 
	
	/**
	 * These arrays are parallel: the value at each index is described by the string at the same
	 * index.
	 */
	protected static final int[] VALUE_ARRAY = {VALUE_NO_DATA, VALUE_EXCEEDS_THRESHOLD, VALUE_WITHIN_ALL_GOOD};
	protected static final String[] STR_ARRAY = {STR_NO_DATA, STR_EXCEEDS_THRESHOLD, STR_WITHIN_ALL_GOOD};
	
	protected Map<Integer, String> stateLookup;
	
	/**
	 * The SelectModel that acts as the controller for the SelectPanel,
	 * which will be added to the ControlPanel. Controls which band is
	 * shown.
	 */
	protected InstrumentPlacementBandSelectModel _selectModel;
	protected NsytTiltSelectPanel _selectPanel;
	

	/**
	 * ParameterBlock for the bandSelect creation of the state band,
	 * which comes from the scaled image.
	 */
	protected ParameterBlockJAI _bandSelectStatePB;
	protected RenderedOp _bandSelectStateImage;

	
	/**
	 * Used to explicitly format the data type to BYTE
	 * from the results of the state bandSelect.
	 */
	ParameterBlockJAI _formatPB2;
	RenderedOp _formatImage2;

	
	/**
	 * ParmameterBlock to multiply the state values to a spread out 
	 * 0-255 grayscale, to make them easier to distinguish.
	 */
	protected ParameterBlockJAI _multiplyConstStatePB;
	protected RenderedOp _multiplyConstStateImage;
	protected double _stateConstantMultiplier = 51 * 1.25d;
	
	
	/**
	 * A pointer to the state image.
	 */
	protected RenderedOp _stateImage;	
	

	/**
	 * ParameterBlock for the extraction of the selected band,
	 * which is typically the value band, minimum, or maximum.
	 */
	protected ParameterBlockJAI _bandSelectValuePB;
	protected RenderedOp _bandSelectValueImage;


	/**
	 * ParameterBlock for any clamping of the NO DATA values.
	 */	
	protected ParameterBlockJAI _clampNoValuePB;
	protected RenderedOp _clampNoValueImage;

	
	/**
	 * ParameterBlock to extract the mask for the selected value. 
	 */
	ParameterBlockJAI _bandSelectMaskPB;
	RenderedOp _bandSelectMaskImage;

	
	/**
	 * ParameterBlock to map the selected band to a mask: values from
	 * 0 up to 10000 become one, everything else becomes zero.
	 */
	ParameterBlockJAI _piecewiseMaskPB;
	RenderedOp _piecewiseMaskImage;

	
	/**
	 * ParameterBlock to apply the mask to the value. If 0 means
	 * mask it off (force to 0) and 1 means pass through, then we only
	 * need a multiply.
	 * The assumption is always that the masking image will only have
	 * values of 0 and 1.
	 */
	ParameterBlockJAI _maskedValuePB;
	RenderedOp _maskedValueImage;

	
	/**
	 * ParameterBlock to format the masked value band to BYTE.
	 */
	ParameterBlockJAI _formatPB3;
	RenderedOp _formatImage3;
	protected RenderedOp _valueImage;

	
	/**
	 * ParameterBlock that selects either the state image or the
	 * value image as the final image.
	 */
	protected ParameterBlockJAI _bandActivePB;
	protected RenderedOp _bandActiveImage;
	

	/**
	 * Constructor taking the file name, file type, and current
	 * properties (model).
	 *
	 * @param filename
	 *            used to enabled opening of the target file, which
	 *            is available for pixel and histogram data
	 * @param type
	 *            an internal shortcut handle for the given file type,
	 *            which is typically derived at a higher level.
	 * @param model
	 *            the current application properties used to define
	 *            the viewer.
	 */
	public RdrNsytTiltImageContent(String filename, String type, PropertyManager model) {
		super(filename, type, model, 0D, DEFAULT_MAX_VALUE);
		buildMap();
	}
	
	public RdrNsytTiltImageContent(String filename, String type, PropertyManager model, double min, double max) {
		super(filename, type, model, min, max);
		buildMap();
	}
	
	public RdrNsytTiltImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model) {
		super(loadedImage, name, type, model, 0D, DEFAULT_MAX_VALUE);
		buildMap();
	}
	
	public RdrNsytTiltImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max) {
		super(loadedImage, name, type, model, min, max);
		buildMap();
	}	
	
	protected void buildMap() {
		stateLookup = new HashMap<Integer, String>();
		for (int i=0; i< VALUE_ARRAY.length; i++) {
			stateLookup.put(VALUE_ARRAY[i], STR_ARRAY[i]);
		}
	}
	
	/**
	 * Converts a state sample to its description with the value,
	 * or to the plain value if the state is unknown.
	 */
	protected String convertSampleToString(int value) {
		// Known codes come back with their number, e.g. 3 becomes "Exceeds threshold (3)". Unknown
		// codes, e.g. 4, become just "4".
		String strValue = stateLookup == null ? null : stateLookup.get(value);
		if (strValue == null) {
			strValue = String.valueOf(value);
			return strValue;
		}
		strValue = strValue + " (" + value + ")";
		return strValue;
	}	

	/**
	 * Overridden method that does the work of creating the 
	 * mid-processing Rendered Images that are the inputs and 
	 * outputs of the chain of this class.
	 */
	@Override
	protected void createGraph() {
		super.createGraph();

		_bandSelectStatePB = new ParameterBlockJAI("bandselect");
		int[] stateSelectedBands = new int[] { 0 };
		_bandSelectStatePB.setParameter("bandIndices", stateSelectedBands);
		// Note in this case we pass in the scaled image
		// and not the clamped one.
		_bandSelectStatePB.setSource(_scaleImage, 0);
		_bandSelectStateImage = JAI.create("bandselect", _bandSelectStatePB);

		ParameterBlockJAI _formatPB2 = new ParameterBlockJAI("format");
		_formatPB2.setSource(_bandSelectStateImage, 0);
		// MultiplyConst on a byte image clamps results to 0..255. With 50.75, state 5 gives about
		// 254 and state 3 about 152, both in range.
		_formatPB2.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_formatImage2 = JAI.create("format", _formatPB2);

		_multiplyConstStatePB = new ParameterBlockJAI("MultiplyConst");
		double stateConstantMultiplier = 50.75;
		double[] multArray = { stateConstantMultiplier };
		_multiplyConstStatePB.setParameter("constants", multArray);
		_multiplyConstStatePB.setSource(_formatImage2, 0);
		_multiplyConstStateImage = JAI.create("MultiplyConst", _multiplyConstStatePB);
		
		_stateImage = _multiplyConstStateImage;

		// The value is taken from the stretched final image, the
		// mask from the scaled image.
		_bandSelectValuePB = new ParameterBlockJAI("bandcombine");
		
		// The value and mask selections share one matrix so both pick the same band.
		// propertyChange rebuilds both together to keep them in step.
		double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, getBandCount());
		_bandSelectValuePB.setParameter("matrix", bandMatrix);
		// This must read _finalImage before the reassignment at the end of this method. At this
		// point it is still the superclass's stretched output; afterwards it would point back into
		// this chain.
		_bandSelectValuePB.setSource(_finalImage, 0);
		_bandSelectValueImage = JAI.create("bandcombine", _bandSelectValuePB);
		
		_bandSelectMaskPB = new ParameterBlockJAI("bandcombine");		
		_bandSelectMaskPB.setParameter("matrix", bandMatrix);
		_bandSelectMaskPB.setSource(_scaleImage, 0);
		_bandSelectMaskImage = JAI.create("bandcombine", _bandSelectMaskPB);
        
		_piecewiseMaskPB = new ParameterBlockJAI("Piecewise");
        // Piecewise interpolates linearly between breakpoints and maps input outside them to the
        // end outputs. So -1 gives 0, 5000 gives 1, 15000 gives 0.5 and 25000 gives 0. The output
        // is exactly 0 or 1 only outside the 10000 to 20000 ramp and the tiny ramp just below 0.
        float[][][] breakpoints = new float[1][2][4];
        breakpoints[0][0][0] = -0.00001f;
        breakpoints[0][0][1] = 0f;
        breakpoints[0][0][2] = 10000.0f;
        breakpoints[0][0][3] = 20000.0f;
        breakpoints[0][1][0] = 0f;
        breakpoints[0][1][1] = 1f;
        breakpoints[0][1][2] = 1f;
        breakpoints[0][1][3] = 0f;
        _piecewiseMaskPB.setParameter("breakPoints", breakpoints);
        _piecewiseMaskPB.setSource(_bandSelectMaskImage, 0);
        _piecewiseMaskImage = JAI.create("Piecewise", _piecewiseMaskPB);
        
        _maskedValuePB = new ParameterBlockJAI("Multiply");
        _maskedValuePB.setSource(_bandSelectValueImage, 0);
        _maskedValuePB.setSource(_piecewiseMaskImage, 1);
        _maskedValueImage = JAI.create("Multiply", _maskedValuePB);

        _formatPB3 = new ParameterBlockJAI("format");
		_formatPB3.setSource(_maskedValueImage, 0);
		_formatPB3.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_formatImage3 = JAI.create("format", _formatPB3);
		
		_valueImage = _formatImage3;

		// With its default factors of 1 and translations of 0, scale passes the image through
		// unchanged. It is only a node whose source can be swapped between the state and value
		// images.
		_bandActivePB = new ParameterBlockJAI("scale");
		// The state image is shown first; the value image is
		// switched in when a band is selected.
		_bandActivePB.setSource(_stateImage, 0);
		_bandActiveImage = JAI.create("scale", _bandActivePB);

		// Replacing _finalImage makes the switch node the image the superclass displays.
		_finalImage = _bandActiveImage;
	}

	/**
	 * Overridden method that prepared things before creation
	 * of the control panel is really begun, and based on
	 * information already present in the ImageContent.
	 */
	@Override
	protected void prepareControl() {
		super.prepareControl();
		_selectModel = new InstrumentPlacementBandSelectModel();
		_selectModel.setBandCount(getBandCount());
		// This object listens to the model so that propertyChange can switch images when the band
		// changes.
		_selectModel.addPropertyChangeListener(this);
	}
	
	/**
	 * Creates the control panel: the band select panel above the
	 * range control, and a reset button below.
	 */
	@Override
	protected void createControl() {
		super.createControl();
		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());
		// The range control is kept here because _controlComp is replaced by the combined panel
		// below.
		JPanel rangeControl = _controlComp;

		_selectPanel = new NsytTiltSelectPanel(_selectModel);

		JPanel combinedPanel = new JPanel();
		combinedPanel.setLayout(new BoxLayout(combinedPanel, BoxLayout.Y_AXIS));
		combinedPanel.add(_selectPanel);
		combinedPanel.add(rangeControl);

		_controlComp = combinedPanel;
		_controlPanel.add(_controlComp, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				_rangeModel.reset();
				// Reset restores both the range and the band selection.
				_selectModel.reset();
			}
		});
		buttonPanel.add(resetButton);
		_controlPanel.add(buttonPanel, BorderLayout.SOUTH);
	}	
	

	/**
	 * Method to capture all the incoming property change events and
	 * switch between the state and value images when the selected
	 * band changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		super.propertyChange(pce);
		String propName = pce.getPropertyName();
				
			if (propName.equalsIgnoreCase("instrument_selected_band")) {
				int newMode = ((Integer) pce.getNewValue()).intValue();
				// Mode 0 shows the state band. Any other value is used as the band index for both
				// value and mask.
				if (newMode == 0) {
					_bandActivePB.setSource(_stateImage, 0);
				} else {
					double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(newMode,
							getBandCount());
			        _bandSelectMaskPB.setParameter("matrix", bandMatrix);
					// The matrices are updated before the source is swapped, so the value image
					// already shows the new band when it becomes active.
					_bandSelectMaskImage.setParameterBlock(_bandSelectMaskPB);
			        _bandSelectValuePB.setParameter("matrix", bandMatrix);
					_bandSelectValueImage.setParameterBlock(_bandSelectValuePB);
					_bandActivePB.setSource(_valueImage, 0);
				}
				// Resetting the parameter block makes the change reach the rendered result.
				// Changing _bandActivePB alone would not.
				_bandActiveImage.setParameterBlock(_bandActivePB);

				if (_overlay != null) {
					_overlay.propertyChange(pce);
				}
			} 			
		
	}
	
	/**
	 * Returns a localized list of band keys relevant to the particular
	 * class and this particular image.
	 */
	@Override
	protected String[] getDataNodeKeys() {
		int numBands = getBandCount();
		String[] keys = new String[numBands];
		// This needs at least two bands; with one band the second key would be out of range.
		keys[0] = "Goodness";
		keys[1] = "Minimum";
		if (numBands > 2) {
			keys[2] = "Maximum";
		}
		for (int i=3; i<numBands; i++) {
			// Display numbers are one-based, e.g. index 3 becomes "Band 4".
			int num = i + 1;
			keys[i] = "Band " + num;
		}
		return keys;

	}
	
	/*
	 * Returns the pixel data, with the first band's state value
	 * replaced by its description.
	 * 
	 * @see jpl.mipl.mars.viewer.image.RdrFormatImageContent#getPixelData(int, int)
	 */
	@Override
	public List getPixelData(int x, int y) {
		List sampleList = super.getPixelData(x, y);
		int[] samples = new int[getBandCount()];
		// The raw state code comes from the loaded image, not the scaled one. Both the rectangle
		// and getPixel use image coordinates.
		Raster r = _loadImage.getData(new Rectangle(x, y, 1, 1));
		samples = r.getPixel(x, y, samples);
		String val0 = convertSampleToString(samples[0]);
		// convertSampleToString never returns null, so the first entry is always replaced. The
		// list from the superclass must therefore have at least one entry.
		if (val0 != null) {
			sampleList.remove(0);
			sampleList.add(0, val0);
		}
		
		return sampleList;
	}
	
	@Override
	public int getBandCount() {
		return _loadImage.getNumBands();
	}


	/**
	 * Checks and obtains all preferences associated with the 
	 * specific image content.
	 */
	@Override
	public void checkPreferences() {
		super.checkPreferences();
		// When preferences are off, no stored band is applied and no listener is registered to
		// save changes.
		if (!_model.getBooleanProperty("use_preferences"))
			return;
		
		ImagePreferences imagePrefs = (ImagePreferences) _model.getProperty("image_preferences");
		ImagePreferenceIdentifier prefId =
		    new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);
		if (imagePrefs.contains(prefId)) {
			Map prefs = imagePrefs.getAll(prefId);
			Integer tempInteger = null;
			tempInteger = ((Integer) prefs.get("instrument_selected_band"));
			if (tempInteger != null) {
				// The model was created in prepareControl, so this requires prepareControl to have
				// run first.
				_selectModel.setSelectedBand(tempInteger.intValue());
			}
		}
		/*
		 * Store changes of the select model in the preferences.
		 */
		_selectModel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent pce) {
				ImagePreferences imagePrefs = (ImagePreferences) _model.getProperty("image_preferences");
				ImagePreferenceIdentifier prefId =
					new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);
				// Every select model property is stored under its own name, with the same
				// identifier used for reading. "instrument_selected_band" is found again on the
				// next load.
				imagePrefs.add(prefId, pce.getPropertyName(), pce.getNewValue());
			}
		});
	}	
	
	/**
	 * Set up the nullify process to get rid of the ParameterBlocks
	 * as well.
	 */
	@Override
	public void nullify() {
		// Nodes are cleared from the output back toward the source. The superclass's nodes are
		// cleared last.
		_bandActiveImage = null;
		_bandActivePB = null;
		
		_valueImage = null;
		
		_formatImage3 = null;
		_formatPB3 = null;
		
		_maskedValueImage = null;
		_maskedValuePB = null;
		
		_piecewiseMaskImage = null;
		_piecewiseMaskPB = null;
		
		_bandSelectMaskImage = null;
		_bandSelectMaskPB = null;
		
		_bandSelectValueImage = null;
		_bandSelectValuePB = null;

		_stateImage = null;
		_multiplyConstStateImage = null;
		_multiplyConstStatePB = null;
		_bandSelectStateImage = null;
		_bandSelectStatePB = null;
		
		super.nullify();

	}
	
}
