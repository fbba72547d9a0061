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
import jpl.mipl.mars.viewer.ui.NsytRoughnessSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

/**
 * RdrImageContent for the NSYT roughness data product 
 */
public class RdrNsytRoughImageContent extends RdrFormatImageContent{

	private final String __classname = RdrNsytRoughImageContent.class.getName();

	/**
	 * The HP3 maximum is also the default upper range limit used by the constructors that take no
	 * range.
	 */
	public final static double HP3_DEFAULT_MAX_VALUE = 0.005;
	public final static double SEISWTS_DEFAULT_MAX_VALUE = 0.04;
	public final static double DEFAULT_MAX_VALUE = HP3_DEFAULT_MAX_VALUE;
	
	protected static final int VALUE_NO_DATA = 0;
	protected static final int VALUE_EXCEEDS_MULTIPLE = 1;
	protected static final int VALUE_BODY_ONLY = 2;
	protected static final int VALUE_FEET_ONLY = 3;
	protected static final int VALUE_SKIRT_ONLY = 4;
	protected static final int VALUE_WITHIN_ALL_GOOD = 5;

	/**
	 * Each code pairs with the STR_ARRAY entry at the same index, so both arrays must keep the
	 * same order and length.
	 */
	protected static final int[] VALUE_ARRAY = {
		0, VALUE_EXCEEDS_MULTIPLE, VALUE_BODY_ONLY, 
		VALUE_FEET_ONLY, VALUE_SKIRT_ONLY, VALUE_WITHIN_ALL_GOOD
	};
	
	protected static final String STR_NO_DATA = "No data";
	protected static final String STR_EXCEEDS_MULTIPLE = "Exceeds multiple";
	protected static final String STR_BODY_ONLY = "Exceeds body";
	protected static final String STR_FEET_ONLY = "Exceeds feet";
	protected static final String STR_SKIRT_ONLY = "Exceeds skirt limit";
	protected static final String STR_WITHIN_ALL_GOOD = "Within all limits";
	protected static final String[] STR_ARRAY = {
		STR_NO_DATA, STR_EXCEEDS_MULTIPLE, STR_BODY_ONLY, STR_FEET_ONLY, STR_SKIRT_ONLY, 
		STR_WITHIN_ALL_GOOD
	};
	protected Map<Integer, String> stateLookup;
	
	protected InstrumentPlacementBandSelectModel _selectModel;
	 protected NsytRoughnessSelectPanel _selectPanel;

	 /**
	  * Image selecting the state band (band 0)
	  */
	 protected ParameterBlockJAI _bandSelectStatePB;
	 protected RenderedOp _bandSelectStateImage;
	   ParameterBlockJAI _formatPB2;
	   RenderedOp _formatImage2;
 protected ParameterBlockJAI _multiplyConstStatePB;
	 protected RenderedOp _multiplyConstStateImage;
	 
	 protected double _stateConstantMultiplier = 63.75;
	 
	 protected RenderedOp _stateImage;
	 
	 
	 
	 protected ParameterBlockJAI _bandSelectValuePB;
	 protected RenderedOp _bandSelectValueImage;
	 protected ParameterBlockJAI _clampNoValuePB;
	 protected RenderedOp _clampNoValueImage;
	 
	 ParameterBlockJAI _bandSelectMaskPB;
	 RenderedOp _bandSelectMaskImage;
	 
	 ParameterBlockJAI _piecewiseMaskPB;
	 RenderedOp _piecewiseMaskImage;
	 
	
	 ParameterBlockJAI _maskedValuePB;
	 RenderedOp _maskedValueImage;
        
	   ParameterBlockJAI _formatPB3;
	   RenderedOp _formatImage3;
	 
	   
	 /**
	  * The image which has no correspondence to the nonprocessed image but will contain the final processed image.
	  * In the case of this class, it is the output of the final format.
	  */
	 protected RenderedOp _valueImage;
	 
	 
	 
	 /**
	  * Image selecting which band to display
	  */
	 protected ParameterBlockJAI _bandActivePB;
	 protected RenderedOp _bandActiveImage;
	 

	 
	 /**
	  * Constructor.
	  * reads data from a local file
	  */
	 public RdrNsytRoughImageContent(String filename, String type, PropertyManager model) {
		 super(filename, type, model, 0, DEFAULT_MAX_VALUE);
		 	 // The map is built after super returns; convertSampleToString tolerates a null map
		 	 // until then.
		 	 buildMap();

	 }
	 public RdrNsytRoughImageContent(String filename, String type, PropertyManager model, double min, double max) {
		 super(filename, type, model, min, max);
		 	 buildMap();

	 }
	 
	 /**
	  * Constructor.
	  * @param loadedImage an image read from a file that isn't on the local filesystem
	  */
	 public RdrNsytRoughImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model) {
		 super(loadedImage, name, type, model, 0, DEFAULT_MAX_VALUE);
		 	 buildMap();

	 }
	 /**
	  * Constructor.
	  * @param loadedImage an image read from a file that isn't on the local filesystem
	  */
	 public RdrNsytRoughImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, 
			 double defaultMinRange, double defaultMaxRange) {
		 super(loadedImage, name, type, model, defaultMinRange, defaultMaxRange);
		 	 buildMap();

	 }

	 protected void buildMap() {
		 stateLookup = new HashMap<Integer, String>();
		 for (int i = 0; i < VALUE_ARRAY.length; i++) {
			 stateLookup.put(VALUE_ARRAY[i], STR_ARRAY[i]);
		 }
	 }
	 
	 /**
	  * Return information regarding the chosen pixel.  The first item, the value of
	  * the state band, is replaced by its description, see {@link #convertSampleToString(int)}.
	  *
	  * @param x the x coordinate of the pixel, in the image.
	  * @param y the y coordinate of the pixel, in the image.
	  * @return a list whose items are Strings of pixel information, one per band
	  */
	 public List getPixelData(int x, int y) {

		 // The list from super must not be empty, or remove(0) throws.
		 List sampleList = super.getPixelData(x, y);

		int[] samples = new int[this.getBandCount()];

		 // The raster keeps image coordinates, so getPixel takes the same x and y.
		 Raster r = _loadImage.getData(new Rectangle(x, y, 1, 1));
		 samples = r.getPixel(x, y, samples);
		 String val0 = convertSampleToString(samples[0]);
		 // convertSampleToString never returns null, so the first item is always replaced by the
		 // state text.
		 if (val0 != null) {
			 sampleList.remove(0);

			 sampleList.add(0, val0);

		 }
		 
		 

		return sampleList;
	 }
	 
	 
	 /**
	  * Given the raw value sample number return a
	  * string indicating what the value actually means.
	  * 
	  * @param value the raw value 
	  * @return a String indicating the associated state followed by the value,
	  * or just the value, if no associated state of the value exists.
	  */
	 protected String convertSampleToString(int value) {
		 // Example: 2 gives "Exceeds body (2)"; an unknown 7 gives just "7".
		 String strValue = stateLookup == null ? null : stateLookup.get(value);
		 if (strValue == null)
			 strValue = value + "";
		 else
			 strValue = strValue + " (" + value + ")";

		 return strValue;
	 }
		
	 /**
	  * Create the rendered graph of processed images.  Calls super() so the super 
	  * class creates the formatted version of the "raw" nonrotated image, then
	  * sets _finalImage to the state or value image to be displayed.
	  */
	 protected void createGraph() {
		 super.createGraph();

		 _bandSelectStatePB = new ParameterBlockJAI("bandselect");
		 // band 0 is the state band
		 int[] stateSelectedBands = new int[1];
		 _bandSelectStatePB.setParameter("bandIndices", stateSelectedBands);

		 _bandSelectStatePB.setSource(_scaleImage, 0);
		 _bandSelectStateImage = JAI.create("bandselect", _bandSelectStatePB);
		 
		 _formatPB2 = new ParameterBlockJAI("format");

		 _formatPB2.setSource(_bandSelectStateImage, 0);
		 // The state codes are formatted to byte first, so the product below is clamped to 0..255.
		 _formatPB2.setParameter("dataType", DataBuffer.TYPE_BYTE );
		 _formatImage2 = JAI.create("format", _formatPB2);
		 
		 _multiplyConstStatePB = new ParameterBlockJAI("MultiplyConst");

		 // spread the state values over the byte range
		 double stateConstantMultiplier = 50.75;
		 double[] multArray = new double[]{stateConstantMultiplier};
		 _multiplyConstStatePB.setParameter("constants", multArray);
		 _multiplyConstStatePB.setSource(_formatImage2, 0);
		 _multiplyConstStateImage = JAI.create("MultiplyConst", _multiplyConstStatePB);

		 _stateImage = _multiplyConstStateImage;
		 

		 _bandSelectValuePB = new ParameterBlockJAI("bandcombine");

		 // The value band starts at band 0; propertyChange rebuilds this matrix for other bands.
		 double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, this.getBandCount());
		 _bandSelectValuePB.setParameter("matrix", bandMatrix);
		 // The value comes from the superclass result, while the mask below comes from
		 // _scaleImage, using the same band matrix.
		 _bandSelectValuePB.setSource(_finalImage, 0);
		 _bandSelectValueImage = JAI.create("bandcombine", _bandSelectValuePB);
		 
		 
		 // mask model: selected band of the scaled image, mapped so that 0 stays 0 and other values become 1
		 _bandSelectMaskPB = new ParameterBlockJAI("bandcombine");
		 _bandSelectMaskPB.setParameter("matrix", bandMatrix);
		 _bandSelectMaskPB.setSource(_scaleImage, 0);
		 _bandSelectMaskImage = JAI.create("bandcombine", _bandSelectMaskPB);
		 
		 
		 _piecewiseMaskPB  = new ParameterBlockJAI("Piecewise");
		 
		 
		 // The X points are 0, 0.9999 and 1, and the Y points are 1, 1 and 0: inputs up to 0.9999
		 // give 1, inputs of 1 and above give 0, and inputs below 0 take the first value, 1.
		 float[][][] breakpoints = new float[1][2][3];

		 
		 int i = 0;		 
		 breakpoints[i][0][0] = 0.0f;
		 breakpoints[i][0][1] = 0.9999f;
		 breakpoints[i][0][2] = 1.0f;

		 breakpoints[i][1][0] = 1.0f;
		 breakpoints[i][1][1] = 1.0f;
		 breakpoints[i][1][2] = 0.0f;

		 _piecewiseMaskPB.setParameter("breakPoints", breakpoints);

		 _piecewiseMaskPB.setSource(_bandSelectMaskImage, 0);
		 
		 _piecewiseMaskImage = JAI.create("Piecewise", _piecewiseMaskPB);
		 
		 
		 // apply the mask to the selected value band
		 _maskedValuePB = new ParameterBlockJAI("Multiply");
		 // Where the mask is 0 the value becomes 0; where it is 1 the value is kept.
		 _maskedValuePB.setSource(_bandSelectValueImage, 0);
		 _maskedValuePB.setSource(_piecewiseMaskImage, 1);
		 _maskedValueImage = JAI.create("Multiply", _maskedValuePB);
		 

		 _formatPB3 = new ParameterBlockJAI("format");

		 _formatPB3.setSource(_maskedValueImage, 0);
		 _formatPB3.setParameter("dataType", DataBuffer.TYPE_BYTE );
		 _formatImage3 = JAI.create("format", _formatPB3);


		 _valueImage = _formatImage3;

		 

		 // With no factors set this scale uses its default of 1, so the node only acts as a switch
		 // whose source swaps between the state and value images.
		 _bandActivePB = new ParameterBlockJAI("scale");

		 
		 _bandActivePB.setSource(_stateImage, 0);
		 _bandActiveImage = JAI.create("scale", _bandActivePB);

		 
		 // The state image is shown first, matching the initial band 0.
		 _finalImage = _bandActiveImage;
	 }

	 
	 
	 /**
	  * Prepare the band select model used by the control of this RdrImageContent
	  * @see RdrFormatImageContent#prepareControl()
	  */
	 @Override
	 protected void prepareControl() {
		 super.prepareControl();
		 _selectModel = new InstrumentPlacementBandSelectModel();
		 _selectModel.setBandCount(getBandCount());
		 // This content listens to the model, so band selections reach propertyChange.
		 _selectModel.addPropertyChangeListener(this);


	 }
	 
	 /**
	  * Create the user interface control which is part of this RdrImageContent
	  * @see RdrFormatImageContent#createControl()
	  */
	 protected void createControl()	{
		 super.createControl();

		 _controlPanel = new JPanel();
		 _controlPanel.setLayout(new BorderLayout());

		 // The range control built by super is wrapped below the band selector, and _controlComp
		 // now points to the combined panel.
		 JPanel rangeControl = _controlComp;


		 _selectPanel = new NsytRoughnessSelectPanel(_selectModel);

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
			 public void actionPerformed(ActionEvent ae) {
				 // Reset restores both the range and the band selection.
				 _rangeModel.reset();
				 _selectModel.reset();
			 }
		 });
		 buttonPanel.add(resetButton);




		 _controlPanel.add(buttonPanel, BorderLayout.SOUTH);
	 }

	 
	 
	 public void propertyChange(PropertyChangeEvent pce) {
		 super.propertyChange(pce);
		 String propName = pce.getPropertyName();

		 // change the band selection and rewire the graph accordingly
		 if(propName.equalsIgnoreCase("instrument_selected_band")) {

			 // The new value must be an Integer; 0 selects the state band, and any other value
			 // selects that band index.
			 int newMode = ((Integer)pce.getNewValue()).intValue();
			 if (newMode == 0)
			 {
				 _bandActivePB.setSource(_stateImage, 0);
			 }
			 else
			 {
          		 // The mask and value band-select nodes are updated before the switch is
          		 // re-pointed, so both use the same band.
          		 double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(newMode, this.getBandCount());
          		 _bandSelectMaskPB.setParameter("matrix", bandMatrix);
          		 _bandSelectMaskImage.setParameterBlock(_bandSelectMaskPB);
          		 
          		 
          		 _bandSelectValuePB.setParameter("matrix", bandMatrix);

				 _bandSelectValueImage.setParameterBlock(_bandSelectValuePB);
				 _bandActivePB.setSource(_valueImage, 0);

			 }
			 	 _bandActiveImage.setParameterBlock(_bandActivePB);

			 // The overlay only acts on zoom changes, but it receives every band change too.
			 if (_overlay != null) {
				 _overlay.propertyChange(pce);
			 }
		 }


	 }

	 

	 public void nullify()	{
		 _bandActiveImage = null;
		 _bandActivePB= null;

	     _valueImage= null;
 
	   _formatImage3 = null;
		 _formatPB3 = null;
		 _maskedValueImage = null;
		 _maskedValuePB = null;
	 _piecewiseMaskImage= null;
	 _piecewiseMaskPB= null;
	 _bandSelectMaskImage= null;
	 _bandSelectMaskPB= null;
		 
		 		  _bandSelectValueImage = null;
		 _bandSelectValuePB = null;
		 _stateImage = null;
		 
		 _multiplyConstStateImage =  null;
		 _multiplyConstStatePB = null;
		 _bandSelectStateImage = null;
		 _bandSelectStatePB = null;


		 // The subclass nodes are cleared before super releases the shared images.
		 super.nullify();
	 }

	 /**
	  * Return the names of the image information nodes.  Their order corresponds
	  * to the order of the bands, since they are used to index the related values from
	  * the raster.
	  */
	 protected String[] getDataNodeKeys() {
		 int numBands = getBandCount();
		 String[] keys = new String[numBands];
		 
		 // At least two bands are required, or keys[1] throws. Example: 6 bands give Goodness,
		 // Body, Feet, Skirt, Band 5 and Band 6.
		 keys[0] = "Goodness";
		 keys[1] = "Body";	

		 if (numBands > 2) {
			 keys[2] = "Feet";	
		 }
		 if (numBands > 3) {
			 keys[3] = "Skirt";	
		 }
		 for (int i = 4; i < numBands; ++i) {
			 keys[i] =  "Band " + (i+1);
		 }

		 return keys;

	 }

	 public int getBandCount()
	 {
		 return  _loadImage.getNumBands();
	 }

	 
	 public void checkPreferences()	{

		 super.checkPreferences();

		 // With preferences off, neither the saved band is restored nor the listener added.
		 if (!_model.getBooleanProperty("use_preferences")) {
			 return;
		 }

		 ImagePreferences imagePrefs =
			 (ImagePreferences)_model.getProperty("image_preferences");
		 ImagePreferenceIdentifier prefId =
			 new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);


		 if (imagePrefs.contains(prefId)) {
			 Map prefs = imagePrefs.getAll(prefId);
			 Integer tempInteger = null;
			 tempInteger = (Integer)prefs.get("instrument_selected_band");
			 if(tempInteger != null) {
				 _selectModel.setSelectedBand(tempInteger);
			 }
		 }


		 // store band selection changes in the preferences
		 _selectModel.addPropertyChangeListener(new PropertyChangeListener() {
			 public void propertyChange(PropertyChangeEvent pce)	{
				 String propName = pce.getPropertyName();
				 Object newValue = pce.getNewValue();

				 ImagePreferences imagePrefs = (ImagePreferences)_model.getProperty("image_preferences");
				 ImagePreferenceIdentifier prefId =
					 new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);

				 imagePrefs.add(prefId, pce.getPropertyName(), pce.getNewValue());

			 }
		 });

	 }



}
