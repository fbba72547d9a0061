/*
 * Displays a multi-band arm roughness product either as its state band or as one chosen value
 * band. createGraph extends the inherited image chain with two branches. The state branch turns
 * band 0 into spread-out byte grey levels. The value branch multiplies a chosen band of the
 * inherited output by a mask taken from the same band of the scaled image. A final "scale" node is
 * the switch between the branches: propertyChange re-points its source when the select model
 * reports a new band. The control panel and the saved preferences both drive that same select
 * model.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.ArmRoughnessSelectPanel;
import jpl.mipl.mars.viewer.ui.InstrumentPlacementBandSelectModel;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

public class RdrArmRoughImageContent extends RdrFormatImageContent
{
	private final String __classname = RdrArmRoughImageContent.class.getName();

	public static final double DRT_DEFAULT_MAX_VALUE = 0.005d;

	public static final double DRILL_DEFAULT_MAX_VALUE = 0.04d;

	protected InstrumentPlacementBandSelectModel _selectModel;

	protected ArmRoughnessSelectPanel _selectPanel;

	protected ParameterBlockJAI _bandSelectStatePB;

	protected RenderedOp _bandSelectStateImage;

	ParameterBlockJAI _formatPB2;

	RenderedOp _formatImage2;

	protected ParameterBlockJAI _multiplyConstStatePB;

	protected RenderedOp _multiplyConstStateImage;

	protected double _stateConstantMultiplier = 255.0d * 0.25d;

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
	
	protected RenderedOp _valueImage;	

	protected ParameterBlockJAI _bandActivePB;

	protected RenderedOp _bandActiveImage;

	/**
	 * With no range given, the display range runs from 0 to DRILL_DEFAULT_MAX_VALUE.
	 */
	public RdrArmRoughImageContent(String filename, String type,
			PropertyManager model)
	{
		super(filename, type, model, 0, DRILL_DEFAULT_MAX_VALUE);
	}

	public RdrArmRoughImageContent(String filename, String type,
			PropertyManager model, double min, double max)
	{
		super(filename, type, model, min, max);
	}

	public RdrArmRoughImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model)
	{
		super(loadedImage, name, type, model, 0, DRILL_DEFAULT_MAX_VALUE);
	}

	public RdrArmRoughImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model, double min, double max)
	{
		super(loadedImage, name, type, model, min, max);
	}

	/**
	 * The inherited graph has to be built first, because both branches read _scaleImage and the
	 * value branch reads the inherited _finalImage before _finalImage is replaced at the end.
	 */
	protected void createGraph()
	{
		super.createGraph();

		_bandSelectStatePB = new ParameterBlockJAI("bandselect");
		int[] stateSelectedBands = new int[1];
		stateSelectedBands[0] = 0;
		_bandSelectStatePB.setParameter("bandIndices", stateSelectedBands);
		_bandSelectStatePB.setSource(_scaleImage, 0);
		_bandSelectStateImage = JAI.create("bandselect", _bandSelectStatePB);

		ParameterBlockJAI _formatPB2 = new ParameterBlockJAI("format");
		_formatPB2.setSource(_bandSelectStateImage, 0);
		// Casting to byte before the multiply keeps the state values whole numbers, so each state
		// maps to a fixed grey level.
		_formatPB2.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_formatImage2 = JAI.create("format", _formatPB2);

		_multiplyConstStatePB = new ParameterBlockJAI("MultiplyConst");

		// Spreads state codes over the byte range: state 2 gives 2 × 63.75 = 127.5, and state 4
		// gives 255.
		double stateConstantMultiplier = 255.0d * 0.25d;

		double[] multArray = new double[1];
		multArray[0] = stateConstantMultiplier;
		_multiplyConstStatePB.setParameter("constants", multArray);
		_multiplyConstStatePB.setSource(_formatImage2, 0);
		_multiplyConstStateImage = JAI.create("MultiplyConst",
				_multiplyConstStatePB);

		_stateImage = _multiplyConstStateImage;

		// The same matrix is used for both the value and mask band selects, so the mask always
		// comes from the band being shown. Band 0 here is only a placeholder until propertyChange
		// installs a real value band.
		_bandSelectValuePB = new ParameterBlockJAI("bandcombine");
		double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(
				0, getBandCount());
		_bandSelectValuePB.setParameter("matrix", bandMatrix);
		_bandSelectValuePB.setSource(_finalImage, 0);
		_bandSelectValueImage = JAI.create("bandcombine", _bandSelectValuePB);

		_bandSelectMaskPB = new ParameterBlockJAI("bandcombine");
		_bandSelectMaskPB.setParameter("matrix", bandMatrix);
		_bandSelectMaskPB.setSource(_scaleImage, 0);
		_bandSelectMaskImage = JAI.create("bandcombine", _bandSelectMaskPB);

		_piecewiseMaskPB = new ParameterBlockJAI("Piecewise");

		// Each scaled mask pixel maps linearly between these breakpoints. Inputs 0 to 0.9999 give
		// 1, so they pass unchanged. A pixel at 1.0 gives 0 and is blanked. A pixel at 0.99995
		// gives 0.5.
		float[][][] breakpoints = new float[1][2][3];
		breakpoints[0][0][0] = 0.0f;
		breakpoints[0][0][1] = 0.9999f;
		breakpoints[0][0][2] = 1.0f;
		breakpoints[0][1][0] = 1.0f;
		breakpoints[0][1][1] = 1.0f;
		breakpoints[0][1][2] = 0.0f;
		_piecewiseMaskPB.setParameter("breakPoints", breakpoints);

		_piecewiseMaskPB.setSource(_bandSelectMaskImage, 0);
		_piecewiseMaskImage = JAI.create("Piecewise", _piecewiseMaskPB);

		// Zeroes each value pixel whose mask is 0 and leaves the others as they are.
		_maskedValuePB = new ParameterBlockJAI("Multiply");
		_maskedValuePB.setSource(_bandSelectValueImage, 0);
		_maskedValuePB.setSource(_piecewiseMaskImage, 1);
		_maskedValueImage = JAI.create("Multiply", _maskedValuePB);

		_formatPB3 = new ParameterBlockJAI("format");
		_formatPB3.setSource(_maskedValueImage, 0);
		_formatPB3.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_formatImage3 = JAI.create("format", _formatPB3);

		_valueImage = _formatImage3;

		// A scale with default parameters leaves the pixels unchanged. It serves only as the end
		// node whose source propertyChange swaps between _stateImage and _valueImage.
		_bandActivePB = new ParameterBlockJAI("scale");
		_bandActivePB.setSource(_stateImage, 0);
		_bandActiveImage = JAI.create("scale", _bandActivePB);

		_finalImage = _bandActiveImage;
	}

	/**
	 * Registering this object lets propertyChange rebuild the graph whenever the selected band
	 * changes.
	 */
	protected void prepareControl()
	{
		super.prepareControl();
		_selectModel = new InstrumentPlacementBandSelectModel();
		_selectModel.setBandCount(getBandCount());
		_selectModel.addPropertyChangeListener(this);
	}

	/**
	 * Puts the band selector above the inherited range control. Reset restores both the range
	 * model and the select model.
	 */
	protected void createControl()
	{
		super.createControl();
		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());

		JPanel rangeControl = _controlComp;

		_selectPanel = new ArmRoughnessSelectPanel(_selectModel);
		JPanel combinedPanel = new JPanel();
		combinedPanel.setLayout(new BoxLayout(combinedPanel,
				BoxLayout.Y_AXIS));
		combinedPanel.add(_selectPanel);
		combinedPanel.add(rangeControl);
		_controlComp = combinedPanel;
		_controlPanel.add(_controlComp, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				_rangeModel.reset();
				_selectModel.reset();
			}
		});
		buttonPanel.add(resetButton);
		_controlPanel.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Mode 0 shows the state image. Any other mode n rebuilds both band-select matrices for band n
	 * and then shows the masked value image.
	 */
	public void propertyChange(PropertyChangeEvent pce)
	{
		super.propertyChange(pce);

		String propName = pce.getPropertyName();

		if (propName.equalsIgnoreCase("instrument_selected_band"))
		{
			int newMode = ((Integer) pce.getNewValue()).intValue();

			if (newMode == 0)
			{
				_bandActivePB.setSource(_stateImage, 0);
			}
			else
			{
				double[][] bandMatrix = BandCombineUtil
						.createBandSelectMatrix(newMode, getBandCount());
				_bandSelectMaskPB.setParameter("matrix", bandMatrix);
				// Passing the new parameter block to the existing RenderedOp updates it in place,
				// so the nodes downstream pick up the new band without the chain being rebuilt.
				_bandSelectMaskImage.setParameterBlock(_bandSelectMaskPB);
				_bandSelectValuePB.setParameter("matrix", bandMatrix);
				_bandSelectValueImage.setParameterBlock(_bandSelectValuePB);

				_bandActivePB.setSource(_valueImage, 0);
			}
			// This must come after the source is changed, so the switch node re-renders from the
			// branch just chosen.
			_bandActiveImage.setParameterBlock(_bandActivePB);
			if (_overlay != null)
			{
				_overlay.propertyChange(pce);
			}
		}
	}

	/**
	 * Clears references from the end of the chain back toward the source, then lets the superclass
	 * release its own nodes.
	 */
	public void nullify()
	{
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

	/**
	 * Requires at least two bands, because keys[0] and keys[1] are always written. With five bands
	 * the keys are State, Overall, Ring, Band 4 and Band 5, numbered from 1.
	 */
	protected String[] getDataNodeKeys()
	{
		int numBands = getBandCount();
		String[] keys = new String[numBands];

		keys[0] = "State";
		keys[1] = "Overall";
		if (numBands > 2)
		{
			keys[2] = "Ring";
		}

		for (int i = 3; i < numBands; i++)
		{
			int num = i + 1;
			keys[i] = "Band " + num;
		}

		return keys;
	}

	public int getBandCount()
	{
		return _loadImage.getNumBands();
	}

	/**
	 * Returns before adding the save listener when preferences are off, so band changes are then
	 * neither restored nor stored.
	 */
	public void checkPreferences()
	{

		super.checkPreferences();

		if (!_model.getBooleanProperty("use_preferences"))
		{
			return;
		}

		ImagePreferences imagePrefs = (ImagePreferences) _model
				.getProperty("image_preferences");
		// Preferences are looked up by product, size, geometry and projection type, so each such
		// combination keeps its own selected band.
		ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier(
				_productType, _sizeType, _geometryType, _projectionType);

		if (imagePrefs.contains(prefId))
		{
			Map prefs = imagePrefs.getAll(prefId);

			Integer tempInteger = null;

			tempInteger = (Integer) prefs.get("instrument_selected_band");

			if (tempInteger != null)
			{
				// The band is restored before the save listener is added below, so restoring it
				// does not write the same value straight back.
				_selectModel.setSelectedBand(tempInteger.intValue());
			}
		}

		// From here on, every property change on the select model is stored under its property
		// name, including "instrument_selected_band".
		_selectModel.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent pce)
			{
				// update the preferences node
				ImagePreferences imagePrefs = (ImagePreferences) _model
						.getProperty("image_preferences");

				ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier(
						_productType, _sizeType, _geometryType, _projectionType);

				imagePrefs.add(prefId, pce.getPropertyName(), pce.getNewValue());
			}
		});
	}
}
