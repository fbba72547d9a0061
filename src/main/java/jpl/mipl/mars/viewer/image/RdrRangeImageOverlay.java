/*
 * Builds a colored overlay for range data by assembling a JAI graph that takes intensity from the
 * converted source image plus the formatted image, hue from the zoomed and range-rescaled
 * unformatted data, and saturation from a threshold of that zoomed data. The three bands are
 * merged as IHS and converted to sRGB. The graph stays live: zoom-factor property changes and
 * DataRangeModel changes swap the parameter blocks of existing nodes instead of rebuilding them.
 * Its init order matters: the zoom factor and source converter must exist before createGraph, and
 * createGraph must run before prepareControl, whose listener reads the rescale node. The control
 * panel is built lazily, and checkPreferences loads a saved range and then records later range
 * edits back to the preferences.
 */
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
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.DataRangeController;
import jpl.mipl.mars.viewer.ui.DataRangeModel;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

public class RdrRangeImageOverlay implements RdrImageOverlay
{
	/*================================= CLASS DATA ===========================*/
	
	/**
	 * Name of this class.
	 */
	private final String __classname = RdrRangeImageOverlay.class.getName();

	/*================================= DATA ================================*/

	/**
     * PropertyManager instance for accessing Property values 
	 */
	protected PropertyManager _model = null;

	/**
	 * Final overlay image.
	 */
	protected RenderedOp _finalImage = null;
	
	/**
	 * Formatted input image.
	 */
	protected RenderedOp _formattedImage = null;

	/**
	 * Unformatted input image.
	 */
	protected RenderedOp _unformattedImage = null;
	
	/**
	 * Source image the overlay is drawn on.
	 */
	protected RenderedOp _sourceImage = null;
	
	/**
	 * Type string for the resource e.g. RDR types
	 */
	protected String _type;
	
	/**
	 * Control panel for the overlay settings.
	 */
	protected JPanel _controlPanel = null;

	/**
	 * Image zoom factor.
	 */
	protected float _scale = 0.0f;
	
	/**
	 * Value the threshold node writes into every in-range pixel, so every such pixel gets
	 * saturation 64 out of 255 after byte formatting.
	 */
	protected double _satConstant = 64.0;
	protected double _hueScaleFactor = 0.6557377049180328; // 40/61

	
	/*================================= JAI ================================*/	
	protected ColorModel _ihsColorModel;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;
	protected ParameterBlockJAI _ihsMergePB;
	protected ParameterBlockJAI _rgbPB;

	/**
	 * Live nodes of the graph; the scale and rescale nodes are later updated in place through
	 * their parameter blocks.
	 */
	protected RenderedOp _ihsMergeImage;
	protected RenderedOp _rgbImage;

	protected ParameterBlockJAI _intPrimePB;
	protected ParameterBlockJAI _huePrimePB;
	protected ParameterBlockJAI _satPrimePB;

	protected RenderedOp _intPrimeImage;
	protected RenderedOp _huePrimeImage;
	protected RenderedOp _satPrimeImage;

	/**
	 * Set only by the path-based constructor and released in nullify.
	 */
	protected RdrImageContent _sourceContent;
	RdrOverlaySourceConverter _sourceConverter;
	
	protected ParameterBlockJAI _thresholdPB;
	protected RenderedOp _thresholdImage;

	protected ParameterBlockJAI _formatPB;
	protected RenderedOp _formatImage;

	protected ParameterBlockJAI _format2PB;
	protected RenderedOp _format2Image;

	protected ParameterBlockJAI _rescalePB;
	protected ParameterBlockJAI _scalePB;
	protected ParameterBlockJAI _clampHuePB;
	protected ParameterBlockJAI _scaleHuePB;
	protected RenderedOp _rescaleImage;
	protected RenderedOp _clampHueImage;
	protected RenderedOp _scaleHueImage;
	protected RenderedOp _scaleImage;
	
	/**
	 * Display range mapped onto the 256 hue levels; it is created in prepareControl after the
	 * graph exists.
	 */
	protected DataRangeModel _rangeModel;
	
	
	/**
	 * Appended to each range property name to form its key in the image preferences, e.g.
	 * "dataRangeMin_overlay".
	 */
	protected final String PREFERENCE_SUFFIX = "_overlay";
	protected boolean _controlBuilt = false;
	
	
	/*============================== CONSTRUCTOR ============================*/
	
	/** 
     * Constructor 
	 */
	public RdrRangeImageOverlay(RenderedOp formattedImage,
		RenderedOp unformattedImage, String sourcePath,
		PropertyManager model, String imageType)
	{
		// Loads the source product from the path and draws the overlay on its non-rotated image;
		// the content object is kept so nullify can release it.
		_sourceContent = RdrImageContentFactory.createProduct(sourcePath,
			imageType, model);

		init(formattedImage, unformattedImage,
			(RenderedOp)_sourceContent.getNonRotatedImage(), model, imageType);
	}


	public RdrRangeImageOverlay(RenderedOp formattedImage,
		RenderedOp unformattedImage, RenderedOp sourceImage,
		PropertyManager model, String imageType)
	{
		init(formattedImage, unformattedImage, sourceImage, model, imageType);
	}


	protected void init(RenderedOp formattedImage,
		RenderedOp unformattedImage, RenderedOp sourceImage,
		PropertyManager model, String imageType)
	{
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = imageType;

		// Read before createGraph, because the scale node is created with this factor.
		_scale = _model.getFloatProperty("zoom_factor");
 
		_model.addPropertyChangeListener(this);
		
		// Must exist before createGraph, which uses its result as the first source of the
		// intensity sum.
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

		createGraph();
		prepareControl();
	}


	protected void prepareControl() {
		// Default display range is 0 to 30.
		_rangeModel = new DataRangeModel(0.0, 30.0);
		_rangeModel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				double min = _rangeModel.getDataRangeMin();
				double max = _rangeModel.getDataRangeMax();
				// Maps [min, max] onto 0..256 as value*constant + offset. For integer data the
				// span counts both ends, so the default 0..30 gives diff 31, constant about 8.26
				// and offset 0; a value of 30 then becomes about 247.7.
				double diff = max - min;
				double constant = 1.0;
				double offset = 0.0;

				// Uses the data type of the scaled image feeding the rescale node.
				int data_type = _rescaleImage.getSourceImage(0).getSampleModel().getDataType();
				
				switch (data_type) {
					case DataBuffer.TYPE_FLOAT:
					case DataBuffer.TYPE_DOUBLE:
						// Guards against division by zero when min equals max for floating data.
						if (diff == 0.0) {
							diff = 1e-5;
						}
						break;
					default:
						++diff;
						// Becomes zero only when max is exactly one below min.
						if (diff == 0.0) {
							diff = 1e-5;
						}
						break;
				}
				
				constant = 256.0 / diff;
				offset = -1.0 * min * constant;

				_rescalePB.setParameter("offsets",   new double[] { offset });
				_rescalePB.setParameter("constants", new double[] { constant });
				// Replacing the block on the live node makes JAI re-render the rescale node and
				// the nodes built on it.
				_rescaleImage.setParameterBlock(_rescalePB);
			}
		});	
	}


	protected void createControl() {
		JPanel drPanel = new DataRangeController(_rangeModel);
		// Fired after the controller is attached to the model.
		_rangeModel.trigger();

		_controlPanel = new JPanel(new BorderLayout());
		_controlPanel.add(drPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1,2));
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Resetting the model fires its listeners, so the rescale node follows the
					// restored range.
					_rangeModel.reset();
				}});
		buttonPanel.add(resetButton);
		_controlPanel.add(buttonPanel, BorderLayout.SOUTH);

		_controlBuilt = true;
	}
	

	protected void createGraph() {

		/***********************************************************************
		*
		* This method creates the graph of JAI operations that result in
		* the _finalImage output which is the final overlay image.
		*
		* Each JAI operation has its own ParameterBlockJAI containing
		* source images or input parameters as required.  Intensity,
		* hue and saturation bands are built separately, merged into an
		* IHS image and converted to RGB.
		*
		***********************************************************************/


		// Create the IHS color model
		_ihsColorModel = new ComponentColorModel(
			IHSColorSpace.getInstance(),
			new int[] {8, 8, 8},
			false, 
			false, 
			Transparency.OPAQUE,
			DataBuffer.TYPE_BYTE
		);

		// Intensity: converted source plus the formatted image
		_intPrimePB = new ParameterBlockJAI("add");
		// The intensity band does not depend on the data range; it only combines the converted
		// source with the formatted image.
		_intPrimePB.setSource(_sourceConverter.getResult(), 0);
		_intPrimePB.setSource(_formattedImage, 1);
		_intPrimeImage = JAI.create("add", _intPrimePB);


		// Scale the unformatted image by the zoom factor.
		_scalePB = new ParameterBlockJAI("scale");
		_scalePB.setSource(_unformattedImage, 0);
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);
		_scaleImage = JAI.create("scale", _scalePB);


		// Rescale the image to 256 levels
		_rescalePB = new ParameterBlockJAI("rescale");
		_rescalePB.setSource(_scaleImage, 0);
		// Identity settings that stay in place until the range listener supplies real ones.
		_rescalePB.setParameter("constants", new double[] { 1.0 });
		_rescalePB.setParameter("offsets", new double[] { 0.0 });
		_rescaleImage = JAI.create("rescale", _rescalePB);


		// Convert to byte data.
		_formatPB = new ParameterBlockJAI("format");
		_formatPB.setSource(_rescaleImage, 0);
		_formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
		// Casts the rescaled values to bytes so the hue path works in 8-bit levels.
		_formatImage = JAI.create("format", _formatPB);


		// Hue calculation
		_clampHuePB = new ParameterBlockJAI("clamp");
		_clampHuePB.setSource(_formatImage, 0);
		// Uses the clamp operation's default bounds.
		_clampHueImage = JAI.create("clamp", _clampHuePB);

		_scaleHuePB = new ParameterBlockJAI("multiplyConst");
		_scaleHuePB.setSource(_clampHueImage, 0);
		// A byte level of 255 yields a hue of about 167.2, so hues never reach the top of the byte
		// range.
		_scaleHuePB.setParameter("constants", new double[] { _hueScaleFactor });
		_huePrimeImage = JAI.create("multiplyConst", _scaleHuePB);


		// Saturation calculation
		_thresholdPB = new ParameterBlockJAI("threshold");
		// Reads the zoomed data before the range rescale, so saturation ignores the display range:
		// values between 1e-6 and 1e6 become 64, and zero or negative values pass through
		// unchanged.
		_thresholdPB.setSource(_scaleImage, 0);
		_thresholdPB.setParameter("low", new double[] { 1.0e-6 });
		_thresholdPB.setParameter("high", new double[] { 1.0e6 });
		_thresholdPB.setParameter("constants", new double[] { _satConstant });
		_thresholdImage = JAI.create("threshold", _thresholdPB);

		_format2PB = new ParameterBlockJAI("format");
		_format2PB.setSource(_thresholdImage, 0);
		_format2PB.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_format2Image = JAI.create("format", _format2PB);
		
		_satPrimeImage = _format2Image;
		

		// Merge the images back into one
		_ihsLayout = new ImageLayout(); 
		_ihsLayout.setColorModel(_ihsColorModel); 
	
		// The layout hint tags the merged image with the IHS color model, which tells colorconvert
		// which color space it is converting from.
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		// Band order is intensity, hue, saturation, matching the three components of the IHS
		// model.
		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);


		// Convert IHS back to RGB
		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter("colorModel",
			new ComponentColorModel(
				ColorSpace.getInstance(ColorSpace.CS_sRGB),
				new int[] {8, 8, 8},
				false, 
				false, 
				Transparency.OPAQUE,
				DataBuffer.TYPE_BYTE
			));
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);

		_finalImage = _rgbImage;
	}
	

	/**
	 * Returns the overlay image.
	 */
	public RenderedImage getImage() {
		return _finalImage;
	}


	/**
	 * Creates a panel of UI controls for manipulating the particulars
	 * of the overlay representation.
	 */
	public JPanel getControl() {
		// The panel is built on first request and reused afterwards.
		if (! _controlBuilt)
			createControl();

		return _controlPanel;
	}
	

	/**
	 * Listens for property changes.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		String propName = pce.getPropertyName();
		if (propName.equalsIgnoreCase("zoom_factor")) {
			// Assumes the event carries a Float; an equal value is skipped to avoid re-rendering
			// the graph.
			float newScale = ((Float) pce.getNewValue()).floatValue();
			if (newScale != _scale) {
				_scale = newScale;
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				// Updating the scale node in place propagates the new zoom to both the hue and
				// saturation paths.
				_scaleImage.setParameterBlock(_scalePB);
			}
		}
	}


	/**
	 * Prepares for garbage collection.
	 */
	public void nullify() {
		if (_model != null) {
			// Unregisters before the model reference is dropped so the manager no longer calls
			// into this object.
			_model.removePropertyChangeListener(this);
		}
		// Removes the rescale listener and any preference listeners added by checkPreferences;
		// _rangeModel is always set by init.
		_rangeModel.removeAllPropertyChangeListeners();
		
		_model  = null;
		_finalImage  = null;
		
		_rgbImage  = null;
		_rgbPB  = null;
		
		_ihsMergeImage  = null;
		_ihsMergePB  = null;
		
		_satPrimeImage  = null;
		_satPrimePB  = null;
		
		_formatPB  = null;
		_formatImage  = null;
		
		_format2PB  = null;
		_format2Image  = null;
		
		_thresholdImage  = null;
		_thresholdPB  = null;
		
		_huePrimeImage  = null;
		_huePrimePB  = null;
		
		_rescaleImage  = null;
		_rescalePB = null;

		_scaleImage  = null;
		_scalePB  = null;
		
		_intPrimeImage  = null;
		_intPrimePB  = null;
		_sourceImage  = null;
		_unformattedImage  = null;
		_formattedImage  = null;
		
		// The converter is created in every init, but the content exists only when the path-based
		// constructor ran.
		if (_sourceConverter != null) {
			_sourceConverter.nullify();
			_sourceConverter = null;
		}

		if (_sourceContent != null) {
			_sourceContent.nullify();
			_sourceContent = null;
		}
	}


	public void checkPreferences(final ImagePreferenceIdentifier identifier) {
		// Does nothing after nullify has cleared the model.
		if (_model == null) return;

		// Only accept user preferences if user wants to
		if (! _model.getBooleanProperty("use_preferences")) return;
		
		// First get any preference settings as appropriate, and set appropriate
		// values.
		// Then add Listeners to all interesting Properties of interest to keep
		// preferences up-to-date.
		
		ImagePreferences imgPrefs = 
			(ImagePreferences) _model.getProperty("image_preferences");
		if (imgPrefs.contains(identifier)) {
			Map prefs = imgPrefs.getAll(identifier);
			Double tempDouble = null;
			
			// Saved values are expected as Double; setting them fires the range listeners, so the
			// rescale node picks them up immediately.
			tempDouble = (Double) prefs.get("dataRangeMin" + PREFERENCE_SUFFIX);
			if (tempDouble != null) _rangeModel.setDataRangeMin(tempDouble.doubleValue());
			
			tempDouble = (Double) prefs.get("dataRangeMax" + PREFERENCE_SUFFIX);
			if (tempDouble != null) _rangeModel.setDataRangeMax(tempDouble.doubleValue());
		}
		
		// Now add Listeners for appropriate Properties.
		final ImagePreferenceIdentifier prefId = identifier;
		
		// DataRange
		_rangeModel.addPropertyChangeListener(new PropertyChangeListener() {
			// Registered only after the saved values are applied, so loading them is not written
			// straight back; each call to checkPreferences adds another such listener.
			public void propertyChange(PropertyChangeEvent pce) {
				
				String propName = pce.getPropertyName();
				Object propValue = pce.getNewValue();
				
				ImagePreferences imgPrefs = 
					(ImagePreferences) _model.getProperty("image_preferences");
				
				// Stores the new value under the fired property name plus the suffix, replacing
				// any earlier entry for that identifier and key.
				imgPrefs.add(prefId, propName + PREFERENCE_SUFFIX, propValue); // we don't care about the
																			   // previous value
				return;
			}
		});
	}


	public void readPreference(ImagePreferenceElement p) {
		
	}

	
	protected ImagePreferenceIdentifier createPreferenceId() {
		return null;
	}
}
