/*
 * Shows a multi-band image whose 16-bit samples each pack eight 2-bit arm configuration values as
 * one single-band byte image, and lets the user pick which bands and which configurations feed it.
 * createGraph extends the base class JAI chain: the base final image is formatted to int, passed
 * through a multiplexmask node whose sample flags pick configurations, reduced to one band by a
 * BandMinMaxSubsetter together with a scaled constant image, multiplied by 85 and formatted to
 * byte. prepareControl builds the ArmReachSelectModel from label names and registers this object,
 * so propertyChange pushes arm selections into the subsetter and configuration selections into the
 * mask node. setScale keeps the constant image at the display scale. getDataNodeKeys and
 * getPixelData build matching row lists, a three-line header key followed by one decoded row per
 * band, read from the loaded image; checkPreferences restores and then records the selection per
 * product identifier.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.ArmReachSelectModel;
import jpl.mipl.mars.viewer.ui.ArmReachSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

import org.w3c.dom.Document;

/**
 *
 *	 This class is for Renderer Arm Reachability images. Each band sample holds
 *   2 bits for each of the 8 arm configuration/orientations:
 *
 *   O  O  O  O  I  I  I  I
 *   U  U  D  D  U  U  D  D
 *   U  D  U  D  U  D  U  D
 *  00 01 02 03 10 11 12 13
 *
 *   The relationship to the 16 bit integer value is
 * 	00 is bits 0-1, 01 is bits 2-3, 02 is bits 4-5, 03 is bits 6-7
 *           10 is bits 8-9, 11 is bits 10-11, 12 is bits 12-13, 13 is bits 14-15
 *
 *   What we are going to show in the application is a single channel that shows reachable areas or unreachable areas.
 */
public class RdrArmReachImageContent extends RdrImageContentBase  {
	private final String __classname = RdrArmReachImageContent.class.getName();

	/**
	 * Selection state shared by the control panel, propertyChange, the pixel readouts and the
	 * preference listener. It is created in prepareControl and set to null in nullify, and the
	 * readout methods dereference it without a check.
	 */
	protected ArmReachSelectModel _selectModel;

    ArmReachabilityBandNames bandsNameUtil;

    protected ParameterBlockJAI _bandSelectPB;
    protected RenderedOp _bandSelectImage;

    protected ParameterBlockJAI _bitMaskViaAndPB;
    protected RenderedOp _bitMaskViaAndImage;

    // reduces the selected bands to a single channel
	protected BandMinMaxSubsetter _minFilterChain;
	protected RenderedOp _minFilterImage;

	// Multiply to color
	static double magicNumber = 85.0;
    protected ParameterBlockJAI _multiplyToColorPB;
    protected RenderedOp _multiplyToColorImage;

	// Format
    protected ParameterBlockJAI _formatPB;
    protected RenderedOp _formatImage;

    ParameterBlockJAI formatIntFirstPB;
	RenderedOp formatIntFirstOp;

    RenderedOp formatAImage;
	
    ParameterBlockJAI absolute2PB;
    RenderedOp absolute2Op;

    ParameterBlockJAI absolute3PB;
    RenderedOp absolute3Op;

    ParameterBlockJAI _maskPB;
    RenderedOp _maskImage;


    // single band constant image used by the band filter
    ParameterBlockJAI _constantPB;
    RenderedOp _constantImage;

    // constant image scaled to the display scale
    ParameterBlockJAI _cScalePB;
    RenderedOp _cScaleImage;
    

    
    
    // final image of the base class graph
    RenderedOp _originalFinalImage;


    // arm band names and configuration names
    protected String[] arm_band_names;
    protected String[] cfg_mask_names;

	public static final int CONFIGURATION_ID_MAX = 7; // highest zero-based configuration index

    /**
     * Both getDataNodeKeys and getPixelData put the three header rows first when this is true,
     * which keeps the key list and the value list row-aligned; the two methods must keep reading
     * the same flag.
     */
    static boolean dataNodeIncludesKey = true;
    
	public RdrArmReachImageContent(String filename, String type, PropertyManager model) {
        super(filename, type, model);
    }

    public RdrArmReachImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model) {
        super(loadedImage, name, type, model);
    }

 
	/**
	 * Must run after the base class has set _loadImage and _finalImage, since the new chain takes
	 * the base final image as its source and sizes the constant image from the loaded image.
	 */
	protected void createGraph () {
    	super.createGraph();

        Byte[] bandValues = new Byte[1];
		// do this to try to get single band 
        bandValues[0] = new Byte("0");
       
        // The constant image has the full size of the loaded image with a single byte band of 0,
        // then gets the same _scale as the base graph; setScale later keeps the two in step.
        _constantPB = new ParameterBlockJAI("constant");
        _constantPB.setParameter("width", new Float(_loadImage.getWidth()));
        _constantPB.setParameter("height", new Float(_loadImage.getHeight()));
        
        _constantPB.setParameter("bandValues", bandValues);
        _constantImage = JAI.create("constant", _constantPB);
        _cScalePB = new ParameterBlockJAI("scale");
        _cScalePB.setSource(_constantImage, 0);
        _cScalePB.setParameter("xScale", _scale);
        _cScalePB.setParameter("yScale", _scale);
         // remember _scale is same as our ui scale too
    
        _cScaleImage = JAI.create("scale", _cScalePB);


        // Kept so the base output stays reachable after _finalImage is reassigned at the end of
        // this method.
        _originalFinalImage =  _finalImage;

        ParameterBlockJAI formatAPB;
        formatAPB = new ParameterBlockJAI("format");
        formatAPB.setSource(_finalImage, 0);
        // 3 is DataBuffer.TYPE_INT, the type the mask node receives.
        formatAPB.setParameter("dataType", 3); // int
        formatAImage = JAI.create("format", formatAPB);

        // Mask operation
        // shift an amount to right
        // AND with 0000 0000 0000 0000 0000 0000 0000 0011
        _maskPB = new ParameterBlockJAI("multiplexmask");
        _maskPB.setParameter("shift", (byte) (0));
        _maskPB.setParameter("mask", (byte) (3));
        _maskPB.setParameter("width", (byte) (2));
        _maskPB.setParameter("count", (byte) (16));
        _maskPB.setParameter("operation", 1);
        // Starts with no configuration flags; propertyChange later replaces this array with the
        // model's configuration flags and re-applies the block.
        _maskPB.setParameter("sampleFlags", new boolean[] {});
        _maskPB.setSource(formatAImage, 0);

        _maskImage = JAI.create("multiplexmask", _maskPB);



        //----------------------------------- FILTER BAND FUNCTION ---------------------------
        // reduce to a single band (dest 0)
        _minFilterChain = new BandMinMaxSubsetter(0, _cScaleImage );
        // Band indices are not set here; they arrive through propertyChange when arms are
        // selected. getFinalImage is read once, so the multiply node stays wired to the node
        // returned by this call.
        _minFilterChain.setSourceImage(_maskImage);
        _minFilterImage = _minFilterChain.getFinalImage();


        _multiplyToColorPB = new ParameterBlockJAI("multiplyconst");
        // A 2-bit value lies in 0..3, so multiplying by 85 gives 0, 85, 170 or 255, which all fit
        // the byte format that follows.
        double[] multConstArray = new double[]{magicNumber};
        _multiplyToColorPB.setParameter("constants", multConstArray);
        _multiplyToColorPB.setSource(_minFilterImage, 0);

        _multiplyToColorImage = JAI.create("MultiplyConst",_multiplyToColorPB);

        _formatPB = new ParameterBlockJAI("format");
        _formatPB.setSource(_multiplyToColorImage, 0);
        // 0 = byte
        _formatPB.setParameter("dataType", 0);

        // The byte result becomes _finalImage, replacing the base output saved above.
        _formatImage = JAI.create("format",_formatPB);

        _finalImage = _formatImage;
    }

    /**
     * Prints to standard output; the cast to ICC_ColorSpace requires the color model's space to be
     * an ICC space, otherwise a ClassCastException is thrown.
     */
    protected void printColorModel(RenderedOp image, String title) {
    	System.out.println( ">>Color Model info for " + title);
    	ColorModel cm = image.getColorModel();
    	if (cm != null) {
	    	System.out.println("Num components = " + cm.getNumComponents());
	    	System.out.println("Color space ID = " + cm.getColorSpace().getType());
	    	System.out.println("Pixel size     = " + cm.getPixelSize());
	    	System.out.println("ColorModel itself = " + cm);
	        ICC_Profile iccProf = ((ICC_ColorSpace)image.getColorModel().getColorSpace()).getProfile();
	    	System.out.println("ICC Profile itself = " + iccProf);
    	} else {
    		System.out.println("ColorModel is NULL");
    	}
    	System.out.println();
    	System.out.println();
    }

    protected void printSampleModel(RenderedOp image, String title) {
    	System.out.println( ">>Sample Model info for " + title);
    	SampleModel sm = image.getSampleModel();
    	if (sm != null) {
	    	System.out.println("Data Type      = " + sm.getDataType());
	    	System.out.println("SampleModel itself = " + sm);
    	} else {
    		System.out.println("SampleModel is NULL");
    	}
    	System.out.println();
    	System.out.println();
    }

    /**
     * Provide a configuration's 16bit integer and return the 2-bit values in order
     * of:
     *
     *   O  O  O  O  I  I  I  I
     *   U  U  D  D  U  U  D  D
     *   U  D  U  D  U  D  U  D
     *  00 01 02 03 10 11 12 13
     *
     * @param value the sample value
     * @param isActive whether the arm band is active
     * @param activeConfigs active configuration flags, marked with '>'
     * @return the 2-bit values followed by the hex value
     */
    protected String convertIntToConfig(int value, boolean isActive, boolean[] activeConfigs ) {
    	String entry = "N/A";
    	String binEntry = null;
        String hexEntry = "0x" + String.format("%04x", (value)).toUpperCase();

        binEntry = " ";
        for(int i= CONFIGURATION_ID_MAX; i >= 0; i--) {
        	int mask = 3 << (2*i);
        	// The unsigned shift brings the pair down to 0..3; for i = 7 the mask is 0xC000 and
        	// the pair comes from bits 14-15.
        	int part = (value & mask) >>> (2*i);
        	String padValue = padValue(part);
        	// The '>' takes the place of the leading space so marked and unmarked columns keep the
        	// same width; the length check means a shorter flag array, such as the empty one from
        	// getPixelDataDebug, marks nothing.
        	if (isActive && i < activeConfigs.length && activeConfigs[i]) {
        		padValue = ">"+padValue+" ";
        	} else {
        		padValue = " "+padValue+" ";
        	}
        	binEntry = binEntry + padValue;
        }
        if (binEntry != null && binEntry.length() > 0) {
        	entry = binEntry + " ("+hexEntry+")";
        } else {
        	entry = hexEntry;
        }
        return entry;
	}

 	protected String padValue(int val) {
 		// Pair values are 0..3, so this always yields one digit and keeps the three-character
 		// column width.
 		return String.valueOf(val);
 	}
 	
	/**
	 * Must run before createControl, which reads arm_band_names and builds the panel on
	 * _selectModel.
	 */
	protected void prepareControl() {
        super.prepareControl();

        _selectModel = new ArmReachSelectModel();
        _selectModel.addPropertyChangeListener(this);
        
        // set data
        loadBandNames();
        _selectModel.setArmSet(arm_band_names);
        _selectModel.setConfigurationSet(cfg_mask_names);

 	}

	protected void createControl() {
		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());
	
		// IN userland start with 1
		Vector<String> bandNames = new Vector<String>();
	    for (int i = 0 ; i < arm_band_names.length ; i++) {
	    	int num = i+1;
	    	bandNames.add("("+num+") "+arm_band_names[i]);
	    }

		_controlComp = new ArmReachSelectPanel(_selectModel);

		_controlPanel.add(_controlComp, BorderLayout.CENTER);


        JPanel buttonPanel = new JPanel();;
        buttonPanel.setLayout(new GridLayout(1,2));
        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(new ActionListener()
		{
        	public void actionPerformed(ActionEvent ae) {
        		// Reset acts on the shared model, not on the image chain directly.
        		_selectModel.reset();
        	}
		});
        buttonPanel.add(resetButton);

        _controlPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

	/**
	 * Loads band and configuration names from the label. Bands without a
	 * name are called "Band n".
	 *
	 */
	protected void loadBandNames() {
		Document label = this.getLabel();
		ArmReachabilityBandNames bandNamesSource = new ArmReachabilityBandNames(label,_model);

	    List<String> bNames =	bandNamesSource.getBandsNames();
	    List<String> cNames =	bandNamesSource.getConfigurationNames();

	    int numBands = bNames.size();
	    int numConfigs = cNames.size();
	    // arm_band_names always has one entry per loaded band: label names fill the first slots,
	    // so two names on a four-band image give name1, name2, 'Band 3', 'Band 4', and label names
	    // beyond the band count are dropped. Configuration names are copied in full with no
	    // fallback.
	    int expectedSize = _loadImage.getNumBands();
	    arm_band_names = new String[expectedSize];
	    String name = null;
	    for (int i = 0; i < expectedSize ; i++) {
    		if (i < numBands) {
    			name = bNames.get(i);
    		} else {
    			name = "Band " +(i+1);
    		}

    		arm_band_names[i] = name;
	    }

	    cfg_mask_names= new String[numConfigs];
	    for (int i = 0; i < numConfigs ; i++) {
	    	cfg_mask_names[i] = cNames.get(i);
	    }
	}



	/**
	 * Deal with changing the chain of operation based on changes in the bands selected
	 *
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		// The base class handles its own properties first. Names are matched ignoring case, and
		// each new value is the model's full flag array, one flag per arm band or per
		// configuration.
		super.propertyChange(pce);
        String propName = pce.getPropertyName();
        if (propName.equalsIgnoreCase("armReachArmIndices")) {
        	boolean[] newArms = (boolean[]) pce.getNewValue();
        	// The subsetter takes band positions, not flags.
        	int[] selectedBands = convertFlagArrayToIndexArray(newArms);
        	_minFilterChain.setBandIndices(selectedBands);
        } else if (propName.equalsIgnoreCase("armReachConfigIndices")) {
        	boolean[] newConfigs = (boolean[]) pce.getNewValue();
        	_maskPB.setParameter("sampleFlags", newConfigs);
        	// The same _maskPB object is changed and set back on the existing node, so JAI
        	// re-renders that node and the nodes built on it without rebuilding the chain.
        	_maskImage.setParameterBlock(_maskPB);
        }


	}
	 
	/**
	 * Counts first to size the output exactly, then records each true position in ascending order:
	 * {false, true, true, false, true} gives {1, 2, 4}, and null or all-false input gives an empty
	 * array.
	 */
	protected int[] convertFlagArrayToIndexArray(boolean[] input) {
		if (input == null) return new int[0];
		int trueCount = 0;
		for (int i = 0; i < input.length ; i++) {
			if (input[i]) trueCount++;
		}
		int[] output = new int[trueCount];
		int outIndex = 0;
		for (int i = 0; i < input.length ; i++) {
			if (input[i]) {
				output[outIndex] = i;
				outIndex++;
			}
		}
		return output;
	}
	
	public void setScale(float newScale) {
		super.setScale(newScale);
		_cScalePB.setParameter("xScale", newScale);
		_cScalePB.setParameter("yScale", newScale);
		// Setting the block back on the existing node lets JAI re-render the scaled constant image
		// and the subsetter that uses it.
		_cScaleImage.setParameterBlock(_cScalePB);
	}
	
    /**
     * The listener is removed before the reference is dropped so the model stops calling back into
     * this object; the chain nodes are released before the base class clears its own state.
     */
    public void nullify() {
    	if (_selectModel != null) {
    		_selectModel.removePropertyChangeListener(this);
    	}
    	_selectModel = null;
    	_formatImage = null;
    	_formatPB = null;
    	_multiplyToColorImage = null;
    	_multiplyToColorPB = null;
    	_bitMaskViaAndImage = null;
    	_bitMaskViaAndPB = null;
    	_bandSelectImage = null;
    	_bandSelectPB = null;
    	super.nullify();
    }

    /**
     * Returns the three header keys, then one entry per band, in the same order as getPixelData's
     * list. All entries are left-justified to the longest name: with '*Shoulder' (9 characters)
     * and a band named 'Arm 1', every entry is padded to 9 characters.
     */
    protected String[] getDataNodeKeys() {
    	int numBands = this.getBandCount();
    	String[] keys = null;
    	int keyCount = 0;
    	// keyCount is still 0 here, so this first array only covers band names; it is replaced
    	// below when the header is included.
    	int numEntries = numBands + keyCount;
    	keys = new String[numEntries];

    	String[] keynames = new String[]{"*Shoulder","*Elbow","*Wrist"};
    	if (dataNodeIncludesKey) {
	    	keyCount = keynames.length;
	    	numEntries = numBands + keyCount;
	    	keys = new String[numEntries];
    	}

    	int maxSize = 0;
    	for (int i = 0 ; i < numBands ; i++) {
    		if (arm_band_names[i].length() > maxSize) maxSize = arm_band_names[i].length();
    	}

    	if (dataNodeIncludesKey) {
	    	for (int i = 0 ; i < keynames.length ; i++) {
	    		if (keynames[i].length() > maxSize) maxSize = keynames[i].length();
	    	}
    	}

    	// pad all entries to the longest name
    	String formatExpr = "%-"+maxSize+"s";

    	// but only if keying
    	if (dataNodeIncludesKey) {
	    	// first add key keyCount keynames
	    	for (int i = 0 ; i < keynames.length ; i++) {
	    		keys[i] = String.format(formatExpr, keynames[i]);
	    	}
    	}
    	// add band names to array
    	for (int i = 0; i < numBands ; i++) {
    		String formattedStr = String.format(formatExpr, arm_band_names[i]);
    		// Band rows start after the keyCount header rows.
    		int keyIndex =  (i + keyCount);
    		keys[keyIndex] = formattedStr;
    	}
    	return keys;
    }

    public List getPixelData(int x, int y) {
    	int[] samples = new int[this.getBandCount()];
    	// Reads one pixel from the loaded image, before masking, reduction and scaling, so x and y
    	// are loaded-image coordinates; the returned raster keeps the image's coordinates, which
    	// is why getPixel takes the same x and y.
    	Raster r = _loadImage.getData(new Rectangle(x,y,1,1));
    	samples = r.getPixel(x, y, samples);

    	boolean[] arms = _selectModel.getArmIndices();
    	boolean[] cfgs = _selectModel.getConfigurationIndices();

        List sampleList = new ArrayList();

        // add key
        if (dataNodeIncludesKey) {
	        sampleList.add("  O  O  O  O  I  I  I  I");
	        sampleList.add("  U  U  D  D  U  U  D  D");
	        sampleList.add("  U  D  U  D  U  D  U  D");
        }

    	for (int i = 0; i < samples.length ; i++) {
    		int activeIndex = -1;
    		// arms is indexed by band and needs at least getBandCount entries; its flag decides
    		// whether that row gets '>' markers.
    		boolean armActive = arms[i];

    		// Keeps the low 16 bits, so a sample read as -1 becomes 0xFFFF, all eight pairs 3.
    		int value = (samples[i] & 0xFFFF);
    		String bandValue = convertIntToConfig(value,armActive, cfgs);
    		sampleList.add(bandValue);
    	}
       return sampleList;
	}



    /**
     * Each row shows the raw value in decimal, binary and as pairs without markers, then the
     * multiply-node sample under 'Abs' and the subsetter-output sample under 'Mask'. The arrays
     * are sized to the band count, so every row gets both tags, and rows past those nodes' band
     * count show the array's initial 0.
     */
    public List getPixelDataDebug(int x, int y) {
    	Raster r = null;
    	boolean[] arms = _selectModel.getArmIndices();
    	boolean[] cfgs = _selectModel.getConfigurationIndices();
    	
    	//_multiplyToColorImage
    	int[] samples3 = new int[this.getBandCount()];
    	r = _multiplyToColorImage.getData(new Rectangle(x,y,1,1));
    	samples3 = r.getPixel(x, y, samples3);
    	
    	//_loadImage
    	int[] samples0 = new int[this.getBandCount()];
    	r = _loadImage.getData(new Rectangle(x,y,1,1));
    	samples0 = r.getPixel(x, y, samples0);
    	
    	//_maskImage
    	int[] samples2 = new int[this.getBandCount()];
    	r = _maskImage.getData(new Rectangle(x,y,1,1));
    	samples2 = r.getPixel(x, y, samples2);

    	//_minFilterImage
    	int[] samples1 = new int[this.getBandCount()];
    	r = _minFilterImage.getData(new Rectangle(x,y,1,1));
    	samples1 = r.getPixel(x, y, samples1);
    	
         List sampleList = new ArrayList();

    	for (int i = 0; i < samples0.length ; i++) {
    		int value = (samples0[i] & 0xFFFF);
    		String bandValue = value+" / " +Integer.toBinaryString(value)+" / "+ convertIntToConfig(value,false, new boolean[0]) +" ";
    		if (i < samples3.length) {
    			bandValue= bandValue + " {Abs:"+ samples3[i] +"}";
    		}
    		if (i < samples1.length) {
    			bandValue= bandValue + " [Mask:"+ samples1[i] +"]";
    		}
    		sampleList.add(bandValue);
    	}

       return sampleList;
	}

	/**
	 * Needs loadBandNames to have run, since arm_band_names is read without a null check; after it
	 * runs, the name count equals the loaded image's band count.
	 */
	public int getBandCount() {
		if (arm_band_names.length > 0) {
			return arm_band_names.length;
		} else {
			return _loadImage.getNumBands();
		}
		 
	}
	
	public void checkPreferences() {
		super.checkPreferences();
		// Returns before both the restore and the saving listener when preferences are off.
		if (!_model.getBooleanProperty("use_preferences")) return;

        ImagePreferences imagePrefs = (ImagePreferences)_model.getProperty("image_preferences");
        ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier( _productType,_sizeType, _geometryType, _projectionType);
		
        // Stored arrays are keyed by the property names the model sends, so what the listener
        // below saves is what this lookup finds for the same product, size, geometry and
        // projection.
        if(imagePrefs.contains(prefId)) {
        	Map prefs = imagePrefs.getAll(prefId);
            // restore the selection from preferences
            boolean[] tempArray = null;
            tempArray = (boolean[]) prefs.get("armReachArmIndices");
            if (tempArray != null) _selectModel.setArmIndices(tempArray);
            tempArray = (boolean[]) prefs.get("armReachConfigIndices");
            if (tempArray != null) _selectModel.setConfigurationIndices(tempArray);
        }
		
        // store selection changes in the preferences
        _selectModel.addPropertyChangeListener(new PropertyChangeListener() {
        	// Every model change is saved, not only the two selection properties, and the
        	// identifier is rebuilt from the current fields at each event.
        	public void propertyChange(PropertyChangeEvent pce) {
        		// don't need these
        		String propertyName = pce.getPropertyName();
        		Object obj = pce.getNewValue();
        		ImagePreferences imagePrefs = (ImagePreferences)_model.getProperty("image_preferences");
        		ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier( _productType,_sizeType, _geometryType, _projectionType);
        		imagePrefs.add(prefId, pce.getPropertyName(), pce.getNewValue());
        	}
        });
		
		
	}

	
}
