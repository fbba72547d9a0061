package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.InstrumentBandSelectModel;
import jpl.mipl.mars.viewer.ui.InstrumentBandSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

// NOTE: functions exist at end to set band/element names/descriptions
public class RdrGoodnessDataImageContent extends RdrValueHueMapImageContent
{
	private final String __classname = "jpl.mipl.mars.viewer.image.RdrGoodnessDataImageContent";
	
	public static final String PREFERENCE_BAND_NAMES = "bandNames";
	public static final String PREFERENCE_BAND_DESCRIPTIONS = "bandDescriptions";
	public static final String PREFERENCE_MASKOUT_VALUE = "maskOutValue";

	public static final double HP3_DEFAULT_MAX_VALUE = 0.005;
	public static final double SEISWTS_DEFAULT_MAX_VALUE = 0.04;
	public static final double DEFAULT_MAX_VALUE = HP3_DEFAULT_MAX_VALUE;

	protected String[] _goodnessBandNames = null;

	protected InstrumentBandSelectModel _selectModel;
	protected InstrumentBandSelectPanel _selectPanel;
	protected RenderedOp _stateImage;

	protected ParameterBlockJAI _bandSelectValuePB;
	protected RenderedOp _bandSelectValueImage;

	protected ParameterBlockJAI _clampNoValuePB;
	protected RenderedOp _clampNoValueImage;

    ParameterBlockJAI _bandSelectMaskPB;
    RenderedOp _bandSelectMaskImage;


	ParameterBlockJAI _piecewiseMaskPB; // do a gray lookup to mask out the data value of interest.
	RenderedOp _piecewiseMaskImage;

	ParameterBlockJAI _maskedBandSelectPB;
	RenderedOp _maskedBandSelectImage;

	ParameterBlockJAI _formatPB3;
	RenderedOp _formatImage3;

	protected RenderedOp _valueImage;

	// special parameter for uncertainty to mask out a particular key data value, like infinite uncertainty that represents "no solution"
	// in the uncertainty data grid.
	protected Float _maskOutValue = null;
	// delta used when setting the parameter
	protected static float _maskDelta = 0.00001f;

	// NOTE: signal saturation.
	protected static double _satConstant = 175.0;
	// NOTE: limit hue between redish (red==0) to blueish (blue==169)
	protected static double _hueMinClamp = 0.0;
	protected static double _hueMaxClamp = 169.0;

	// NOTE: scale (0.0 to 1.0) into redish (red==0) to blueish (blue==169)
	protected static double _hueScaleConstant = 0.65;

	// NOTE: same as super, but just declared separately for clarity
	// NOTE: portion of graph to convert data into IHS
	protected ColorModel _dataIhsColorModel;
	protected ImageLayout _dataIhsLayout;
	protected RenderingHints _dataLayoutHint;


	// NOTE: overriding super classes dataIHS and dataRgb components so the graph can be modified to do clamp thresholding of hue
	protected ParameterBlockJAI _dataIhsMergePB;
	protected ParameterBlockJAI _dataRgbPB;

	protected RenderedOp _dataIhsMergeImage;
	protected RenderedOp _dataRgbImage;
	RenderedOp _hueScaleImage;

	// NOTE: using same variable name as super for clarity even though declared separately
	RenderedOp _dataHueScaleImage;
	RenderedOp _dataHuePrimeImage;

	RenderedOp _dataHueClampImage;

	protected ParameterBlockJAI _bandActivePB;
	protected RenderedOp _bandActiveImage;

	public RdrGoodnessDataImageContent(String filename, String type, PropertyManager model)
	{
		super(filename, type, model, 0.0, DEFAULT_MAX_VALUE);
	}

	public RdrGoodnessDataImageContent(String filename, String type, PropertyManager model, double min, double max)
	{
		super(filename, type, model, min, max);
	}

	public RdrGoodnessDataImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
	{
		super(loadedImage, name, type, model, 0.0, DEFAULT_MAX_VALUE);
	}

	public RdrGoodnessDataImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max)
	{
		super(loadedImage, name, type, model, min, max);
	}

	protected void createGraph()
	{
		super.createGraph();

		// now create a graph for some other operations
		// grab the original stated image, so we can reset to this is necessary.
		// NOTE: this image is for calculating the state in RGB
		_stateImage = _finalImage;

		// grab one band of the image and create a 'band' select object for the data values.
		_bandSelectValuePB = new ParameterBlockJAI("bandcombine");
		double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(1, this.getBandCount());
		_bandSelectValuePB.setParameter("matrix", bandMatrix);
		_bandSelectValuePB.setSource(this._rescaleImage, 0); // rescaled image
		_bandSelectValueImage = JAI.create("bandcombine", _bandSelectValuePB);

		// grab one band of the image and create a 'band' select object for calculating the mask.
        _bandSelectMaskPB = new ParameterBlockJAI("bandcombine");
        _bandSelectMaskPB.setParameter("matrix", bandMatrix);
        _bandSelectMaskPB.setSource(this._scaleImage, 0); // scaled image
        _bandSelectMaskImage = JAI.create("bandcombine", _bandSelectMaskPB);

		// create a piecewise linear image to remove the mask-out value
		_piecewiseMaskPB = new ParameterBlockJAI("Piecewise");
		float[][][]breakpoints = getPieceWiseBreakpointsToMaskOutValue( _maskOutValue);
		_piecewiseMaskPB.setParameter("breakPoints", breakpoints);
		_piecewiseMaskPB.setSource(_bandSelectMaskImage, 0);
		_piecewiseMaskImage = JAI.create("Piecewise", _piecewiseMaskPB);

		// now mask the data with an image of where the values to be masked are i.e 1 where not equal to the mask value, 0 if equal
		_maskedBandSelectPB = new ParameterBlockJAI("Multiply");
		_maskedBandSelectPB.setSource(_bandSelectValueImage, 0);
		_maskedBandSelectPB.setSource(_piecewiseMaskImage, 1);
		_maskedBandSelectImage = JAI.create("Multiply", _maskedBandSelectPB);

		// now map the value range [0 to hueValue] into RGB hue range [redish to blueish] for visual purposes
		{
			ParameterBlockJAI _datahueScalePB = new ParameterBlockJAI("multiplyConst");
			_datahueScalePB.setSource(_maskedBandSelectImage,0);
			_datahueScalePB.setParameter("constants", new double[] {_hueScaleConstant});
			_dataHueScaleImage = JAI.create("multiplyConst", _datahueScalePB);

			ParameterBlockJAI _dataHuePrimePB = new ParameterBlockJAI("clamp");
			_dataHuePrimePB.setSource(_dataHueScaleImage, 0);
			_dataHuePrimePB.setParameter("low", new double[] {_hueMinClamp});
			_dataHuePrimePB.setParameter("high", new double[] {_hueMaxClamp});
			_dataHueClampImage = JAI.create("clamp", _dataHuePrimePB);


			_formatPB3 = new ParameterBlockJAI("format");
			_formatPB3.setSource(_dataHueClampImage, 0);
			_formatPB3.setParameter("dataType", DataBuffer.TYPE_BYTE);
			_formatImage3 = JAI.create("format", _formatPB3);

            RenderedOp _valueDataImage = _formatImage3;
            _dataHuePrimeImage = _valueDataImage;
		}


		// NOTE: use inherited IHS methods to merge in components and then convert to RGB
		// use the value from either the existing image or the state image so the values can be clamped and then converted to RGB.

		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
				new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE,
				DataBuffer.TYPE_BYTE);

		_dataIhsLayout = new ImageLayout();
		_dataIhsLayout.setColorModel(_ihsColorModel);
		_dataLayoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _dataIhsLayout);

		// merge the intensity, hue and saturation images into one image of interest.
		_dataIhsMergePB = new ParameterBlockJAI("bandmerge");

		_dataIhsMergePB.setSource(_intPrimeImage, 0);
		_dataIhsMergePB.setSource(_dataHuePrimeImage, 1);
		_dataIhsMergePB.setSource(_satPrimeImage, 2);

		_dataIhsMergeImage = JAI.create("bandmerge", _dataIhsMergePB, _layoutHint);

		// convert the IHS image to sRGB
		_dataRgbPB = new ParameterBlockJAI("colorconvert");
		_dataRgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
				new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE,
				DataBuffer.TYPE_BYTE));
		_dataRgbPB.setSource(_dataIhsMergeImage, 0);
		_dataRgbImage = JAI.create("colorconvert", _dataRgbPB);

		_valueImage = _dataRgbImage;

		// pass-through node whose source switches between the state image and the selected band image.
		_bandActivePB = new ParameterBlockJAI("scale");
		_bandActivePB.setSource(this._stateImage, 0);
		_bandActiveImage = JAI.create("scale", _bandActivePB);

		_finalImage = _bandActiveImage;
	}

	protected void prepareControl()
	{
		super.prepareControl();

		// add any extra controls for manipulating images
		_selectModel = new InstrumentBandSelectModel();
		_selectModel.addPropertyChangeListener(this);
	}

	// NOTE: the super call filled the control comp field, so it is reused here.
	protected void createControl()
	{
		super.createControl();
		_controlPanel = new JPanel();

		_controlPanel.setLayout(new BorderLayout());

		JPanel rangeControl = _controlComp;
		// this is from the render range model

		// now add the band controls (meaning what band/element of the image to view.)
		_selectPanel = new InstrumentBandSelectPanel(_selectModel);

		JPanel combinedPanel = new JPanel();
		combinedPanel.setLayout(new BoxLayout(combinedPanel, BoxLayout.Y_AXIS));
		// add the band selection controls
		combinedPanel.add(_selectPanel);
		// add the brightness stretch controls
		combinedPanel.add(rangeControl);

		_controlComp = combinedPanel;
		_controlPanel.add(_controlComp, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					_rangeModel.reset();
					_selectModel.reset();
				}
			}
		); // end of actionlistener
		buttonPanel.add(resetButton);
		_controlPanel.add(buttonPanel, BorderLayout.SOUTH);
	}

	public void propertyChange(PropertyChangeEvent pce)
	{
		// need to allow super to handle graph ops for range change
		super.propertyChange(pce);

		String propName = pce.getPropertyName();
		if(propName.equalsIgnoreCase("instrument_selected_band"))
		{
			int newMode = (Integer)pce.getNewValue();
			// 0 selects the combined state image
			if(newMode == 0)
			{
				_bandActivePB.setSource(this._stateImage, 0);
			}
			else
			{
				double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(newMode, this.getBandCount());
	            _bandSelectMaskPB.setParameter("matrix", bandMatrix);
	            _bandSelectMaskImage.setParameterBlock(_bandSelectMaskPB);

				_bandSelectValuePB.setParameter("matrix", bandMatrix);
				_bandSelectValueImage.setParameterBlock(_bandSelectValuePB);
				_bandActivePB.setSource(_valueImage, 0);
			}
			_bandActiveImage.setParameterBlock(_bandActivePB);

			// notify listeners, eg overlays
			if(_overlay != null)
			{
				_overlay.propertyChange(pce);
			}
		}
	}

	public void nullify()
	{
		_bandActiveImage = null;
		_bandActivePB = null;
		_valueImage = null;

		_formatImage3 = null;
		_formatPB3 = null;
		_maskedBandSelectImage = null;
		_maskedBandSelectPB = null;

		_piecewiseMaskImage = null;
		_piecewiseMaskPB = null;
		_bandSelectMaskImage = null;
        _bandSelectMaskPB = null;

		_bandSelectValueImage = null;
		_bandSelectValuePB = null;
		_stateImage = null;

		super.nullify();
	}

		protected String[] getDataNodeKeys()
		{
			String[] keys = new String[0];
			if(_goodnessBandNames != null)
			{
				int numBands = getBandCount();
				keys = new String[numBands];
				for(int i = 0; i < numBands; i++)
				{
					if(i < _goodnessBandNames.length)
					{
						keys[i] = _goodnessBandNames[i];
					}
					else if(bandLabel == null || bandLabel.isEmpty())
					{
						keys[i] = "Band" + i;
					}
					else
					{
						keys[i] = bandLabel + i;
					}
				}
			}
			else
			{
				keys = super.getDataNodeKeys();
			}
			return(keys);
		}

		protected void setBandNames(String[] bandNames)
		{
			if(bandNames == null)
			{
				bandNames = new String[0];
			}
			_goodnessBandNames = bandNames;
			createDataNode();
			_selectModel.setBandNames(bandNames);
		}

		protected void setBandDescriptions(String[] bandDescrs)
		{
			if(bandDescrs == null)
			{
				bandDescrs = new String[0];
			}
			_selectModel.setBandDescriptions(bandDescrs);
		}

		public int getBandCount()
		{
			return(this._loadImage.getNumBands());
		}

		public float[][][] getPieceWiseBreakpointsToMaskOutValue(Float maskValue)
		{
			float[][][]breakpoints = null;
			if(maskValue == null)
			{
				// grab everything, ie don't change any data (multiplier of 1 everywhere)
				breakpoints = new float[1][2][2];

				breakpoints[0][0][0] = Float.MIN_VALUE;
				breakpoints[0][0][1] = Float.MAX_VALUE;
				breakpoints[0][1][0] = 1.f;
				breakpoints[0][1][1] = 1.f;

			}
			else
			{
				// multiplier of 0 at the mask value, 1 elsewhere
				breakpoints = new float[1][2][4];

				breakpoints[0][0][0] = -Float.MAX_VALUE;
				breakpoints[0][0][1] = Math.min(maskValue - _maskDelta, Math.nextDown(maskValue));
				breakpoints[0][0][2] = maskValue;
				breakpoints[0][0][3] = Math.max(maskValue + _maskDelta, Math.nextUp(maskValue));

				breakpoints[0][1][0] = 1.f;
				breakpoints[0][1][1] = 1.f;
				breakpoints[0][1][2] = 0.f;
				breakpoints[0][1][3] = 1.f;
			}
			return(breakpoints);
		}

		/**
		 * Overrides super class to restore and record the selected band preference
		 */
		public void checkPreferences()
		{
            super.checkPreferences();
			// now check for segment (band)
			if(!_model.getBooleanProperty("use_preferences"))
	        {
	            return;
	        }

	        // test if we have a previous selection, if so, select it now
	        ImagePreferences imagePrefs = (ImagePreferences)_model.getProperty("image_preferences");

	        ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);

	        if(imagePrefs.contains(prefId))
	        {
	            Map prefs = imagePrefs.getAll(prefId);

	            Integer tempInteger = null;

	            tempInteger = (Integer)prefs.get("instrument_selected_band");
	            if(tempInteger != null)
	            {
	            	_selectModel.setSelectedBand(tempInteger);
	            }
	        }

	        // listen for changes so we can write them out
	        _selectModel.addPropertyChangeListener(
	                new PropertyChangeListener()
	                {

	                    public void propertyChange(PropertyChangeEvent pce)
	                    {
	                        String propertyName = pce.getPropertyName();
	                        Object value = pce.getNewValue();

	                        // store the new change
	                        ImagePreferences imagePrefs = (ImagePreferences)_model.getProperty("image_preferences");
	                        ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);
	                        imagePrefs.add(prefId, pce.getPropertyName(), pce.getNewValue());

	                    }

	                }
	        );
		}



		/**
		 * Convenience routine for updating the piecewise linear breakpoint array when the mask-out value changes
		 */
		protected void reactToMaskOutDataValueChange()
		{
			float[][][] breakpoints = getPieceWiseBreakpointsToMaskOutValue(_maskOutValue);
			_piecewiseMaskPB.setParameter("breakPoints", breakpoints);
			_piecewiseMaskImage.setParameterBlock(_piecewiseMaskPB);
		}

		public void readPreference(ImagePreferenceElement pref)
		{
			super.readPreference(pref);
			Object nameArrayObj = pref.getPreference(PREFERENCE_BAND_NAMES);
			if(nameArrayObj instanceof String[])
			{
				String[] nameStrArray = (String[])nameArrayObj;
				setBandNames(nameStrArray);
			}
			Object descrArrayObj = pref.getPreference(PREFERENCE_BAND_DESCRIPTIONS);
			if(descrArrayObj instanceof String[])
			{
				String[] descrStrArray = (String[])descrArrayObj;
				setBandDescriptions(descrStrArray);
			}

			Object maskOutValueObj = pref.getPreference(PREFERENCE_MASKOUT_VALUE);
			if(maskOutValueObj instanceof Double)
			{
				Double maskDub = (Double)maskOutValueObj;
				this._maskOutValue = maskDub.floatValue();
				this.reactToMaskOutDataValueChange();
			}
		}


}
