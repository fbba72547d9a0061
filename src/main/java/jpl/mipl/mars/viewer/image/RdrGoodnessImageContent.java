package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

/**
 * Superclass for images with a value from a lookup table.
 * Unlike other data images, the value displayed is based on what the 'real' raster value came
 * from in the original image/numerical data, rather than the input raw values of the image.
 */
public class RdrGoodnessImageContent extends RdrRgbImageContent
{

	/**
	 * Fully qualified name of this class, kept as a string constant.
	 */
	private final String __classname = "jpl.mipl.mars.viewer.image.RdrGoodnessImageContent";

	public static final String PREFERENCE_GOODNESS_LABEL = "goodnessLabel";
    public static final String PREFERENCE_GOODNESS_VALUES = "goodnessValues";
    public static final String PREFERENCE_GOODNESS_NAMES = "goodnessNames";
    public static final String PREFERENCE_GOODNESS_NODATA_VALUE = "goodnessNoData";

    protected final static String DEFAULT_BAND_NAME = "Value";
    /**
     * By default a raster value of 0 is labelled "No Data" in the lookup.
     */
    protected static final int DEFAULT_NO_DATA_VALUE = 0;
    protected static final String DEFAULT_NO_DATA_NAME = "No Data";

    protected ParameterBlockJAI _bandSelectPB;
	protected RenderedOp _bandSelectImage;

    protected static final double MIN_VALUE = 0.;
	/**
	 * Default data range 0 to 5 used by the constructors that take no min and max.
	 */
	protected static final double MAX_VALUE = 5.;

	protected int[] _valueArray;
	protected String[] _nameArray;
	protected String _bandName;
	protected int _noDataValue = DEFAULT_NO_DATA_VALUE;
	protected Map<Integer, String> lookup;

    public RdrGoodnessImageContent(String filename, String type, PropertyManager model)
    {
        this(filename, type, model, MIN_VALUE, MAX_VALUE, false);
    }

    protected RdrGoodnessImageContent(String filename, String type, PropertyManager model, double min, double max)
    {
        this(filename, type, model, min, max, false);
    }

    protected RdrGoodnessImageContent(String filename, String type, PropertyManager model, double min, double max, boolean lockStretchMode)
    {
        this(filename, type, model, min, max, lockStretchMode, DEFAULT_BAND_NAME);
    }
    
    protected RdrGoodnessImageContent(String filename, String type, PropertyManager model, double min, double max, boolean lockStretchMode, String bandName)
    {
        super(filename, type, model, min, max, lockStretchMode);
        _bandName = bandName;
        // The data node is built after _bandName is set, because getDataNodeKeys reads it.
        createDataNode();
    }

    public RdrGoodnessImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
    {
    	this(loadedImage, name, type, model, MIN_VALUE, MAX_VALUE, false);
    }

    protected RdrGoodnessImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max)
    {
        this(loadedImage, name, type, model, min, max, false);
    }

    protected RdrGoodnessImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max, boolean lockStretchMode) {
        this(loadedImage, name, type, model, min, max, lockStretchMode, DEFAULT_BAND_NAME);
    }

    protected RdrGoodnessImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max, boolean lockStretchMode, String bandName)
    {
        super(loadedImage, name, type, model, min, max, lockStretchMode);
        _bandName = bandName;
        createDataNode();
    }

    protected void createGraph()
    {
    	super.createGraph();

        int inputBandCount = (_loadImage == null ? 0 : _loadImage.getNumBands());

        // NOTE: want to put the band extract in to get to the 'segment' (band) of interest.
        // NOTE: only do this if the band count > 1 and apply to the provided root node.
        if(inputBandCount > 1)
        {
            _bandSelectPB = new ParameterBlockJAI("bandcombine");
            // NOTE: use of BandCombine instead of BandSelect allows us to re-map the color model as we have an int image and not an RGB
            // to start with.
            // NOTE: IMPORTANT: BandCombine matrix only needs to be the length of the bands you care to REPRODUCE and the 'extract' band
            // is the coefficient for the band of interest, 0 for those not of interest anymore.
            {
        		// IMPORTANT: be very wary; if you try to up-size the band count this way, try to map the band to already allowed color space
        		// based on what the image originally had, ie one of RGB, IHS, Gray, else the image fails to render.
        		double bandMatrix[][] = BandCombineUtil.createBandSelectMatrix(0, inputBandCount);

            	_bandSelectPB.setParameter("matrix", bandMatrix);
                {
                	_bandSelectPB.setSource(this._finalImage, 0);
                	_bandSelectImage = JAI.create("bandcombine", _bandSelectPB);

	            	// The displayed image now shows band 0 only.
	            	_finalImage = _bandSelectImage;
                }
            }
        }
    }

	public List getPixelData(int x, int y)
	{
		int[]dataVals = new int[this.getBandCount()];
		// NOTE: read from the loaded image so the original values are reported.
		Raster r = _loadImage.getData(new Rectangle(x, y, 1, 1));
		dataVals = r.getPixel(x, y, dataVals);
		String bandValue = this.convertSamplesToString(dataVals);
		if(bandValue == null)
		{
			// Empty samples give "N/A", so the list always has exactly one entry.
			bandValue = "N/A";
		}

		List sampleList = new ArrayList();
		sampleList.add(bandValue);

		return(sampleList);
	}

	protected String convertSamplesToString(int[]data)
	{
		if(data == null || data.length == 0)
		{
			return(null);
		}

    	// Only the first band is looked up. A hit gives, for lookup 3 to "Good", "Good (3)"; a
    	// miss gives just "3".
    	int value = data[0];
        String strValue = lookup == null ? null : lookup.get(value);
        if(strValue == null)
        {
        	strValue = "" + value;
        }
        else
        {
            strValue = strValue +" (" + value + ")";
        }
        return(strValue);
	}

	protected String[] getDataNodeKeys()
	{
		String[] keys = {_bandName};
		return(keys);
	}

	/**
	 * Set up the lookup table for data rasters
	 */
    public void readPreference(ImagePreferenceElement pref)
	{
		super.readPreference(pref);

		Object bandName = pref.getPreference(PREFERENCE_GOODNESS_LABEL);
		if(bandName instanceof String)
		{
			String bandStr = (String)bandName;
			_bandName = bandStr;

			createDataNode();
		}

		Object valueArrayObj = pref.getPreference(PREFERENCE_GOODNESS_VALUES);
		if(valueArrayObj instanceof int[])
		{
			int[] valueIntArray = (int[])valueArrayObj;
			_valueArray = valueIntArray;
			// Failures in the range or lookup update are ignored; _valueArray keeps the new array
			// anyway.
			try
			{
				updateDataRange();
				updateLookup();
			}
			catch(Exception e)
			{
			}
		}
		Object nameArrayObj = pref.getPreference(PREFERENCE_GOODNESS_NAMES);
		if(nameArrayObj instanceof String[])
		{
			String[] nameStrArray = (String[])nameArrayObj;
			try
			{
				_nameArray = nameStrArray;
				updateLookup();
			}
			catch(Exception e)
			{
			}
		}
		Object noDataVal = pref.getPreference(PREFERENCE_GOODNESS_NODATA_VALUE);
		if(noDataVal instanceof Integer)
		{
			Integer noDataValue = (Integer)noDataVal;
			try
			{
				_noDataValue = noDataValue;
				updateDataRange();
				updateLookup();
			}
			catch(Exception e)
			{
			}
		}
	}

	protected void updateLookup()
	{
		// Names and values are paired by index, so the lookup is rebuilt only when both arrays
		// exist and have the same length.
		if(_nameArray == null || _valueArray == null || _nameArray.length != _valueArray.length)
		{
			return;
		}
		lookup = new HashMap<Integer, String>();
		// The no-data entry goes in first, so a value array entry with the same key replaces the
		// "No Data" name.
		lookup.put(_noDataValue, DEFAULT_NO_DATA_NAME);
		for(int i = 0; i < _valueArray.length; i++)
		{
			Integer key = (Integer)_valueArray[i];
			String val = _nameArray[i];
			lookup.put(key, val);
		}
	}

	protected void updateDataRange()
	{
		if(_valueArray == null || _valueArray.length == 0)
		{
			return;
		}
		// The array is sorted as a copy, because _valueArray must keep the order that pairs it
		// with _nameArray.
		int[] copy = Arrays.copyOf(_valueArray, _valueArray.length);
		Arrays.sort(copy);
		int min = copy[0];
		// NOTE: skip the no-data value when it is the lowest entry
		if(min == _noDataValue)
		{
			// Example: values {0, 2, 5} with no-data 0 give the range 2 to 5. A one-element array
			// equal to _noDataValue throws here.
			min = copy[1];
		}
		// NOTE: the highest value in the sorted list is the max
		int max = copy[copy.length - 1];
		_rangeModel.setDataRangeMin(min, true);
		_rangeModel.setDataRangeMax(max, true);
	}

	protected List<String> convertArrayStringToList(String value)
	{
		if(value == null || value.isEmpty())
		{
			return(null);
		}
		// Strips at most one opening and one closing bracket of any kind, then splits on commas
		// with the spaces around them. "[1, 2, 3]" gives "1", "2", "3". Input of only blanks gives
		// one empty item, and the list returned has a fixed size.
		value = value.trim();
		if(value.startsWith("{") || value.startsWith("(") || value.startsWith("["))
		{
			value = value.substring(1);
		}
		if(value.length() > 1 && (value.endsWith("}") || value.endsWith(")") || value.endsWith("]") ))
		{
			value = value.substring(0, value.length() - 1);
		}
		List<String> items = Arrays.asList(value.split("\\s*,\\s*"));
		return(items);
	}

	public void nullify()
	{
		if(_bandSelectImage != null)
		{
			_bandSelectImage = null;
			_bandSelectPB = null;
		}
		super.nullify();
	}
}
