package jpl.mipl.jade.tools.stereo.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.jade.util.JAICoordinateMapper;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContentBase;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

/**
 * Image content that draws a grid of points and lines extracted from disparity data.
 */
public class RdrDispGridImageContent 
	extends RdrImageContentBase 
	implements GriddableRdrImageContent {

	private final String __classname = RdrDispGridImageContent.class.getName();
	
	/*
	 * services on this image
	 */
	
	/**
	 * Parameters for the constant background image
	 */
	protected ParameterBlockJAI _constantPB;	
	/**
	 * Merge color:
	 */
	protected ParameterBlockJAI _mergePB;
	/**
	 * Constant background image
	 */
	protected RenderedOp _constantImage;
	/**
	 * This may not be used yet, postpone for color handling
	 */
	protected RenderedOp _mergeImage;
	
	/** 
	 * Scale the colored image
	 */
	protected ParameterBlockJAI _cScalePB;
	/**
	 * Colored and Scaled image for display
	 */
	protected RenderedOp _cScaleImage;

	protected TiledImage _tiledImage;
	
	protected DisparityGridExtractor _gridExtractor;
	
	protected GridExtractionParameters _geParams;
	
	
	/**
	 * Two TiledImages that are alternated on each redraw and fed
	 * into the scale operation, so the change of source makes
	 * JAI recompute instead of using its cached result.
	 */
	protected TiledImage[] _tiledImageBuffer;
	
	protected int _tiledImageBufferIndex;

	protected Boolean _drawMappedData;
	
	/**
	 * Whether the grid is drawn in the single stereo color
	 * or in separate point and line colors.
	 */
	protected boolean _isStereo = true;
	
	protected static int _bandCount = 2;
	
	/**
	 * Point and line colors, used only if
	 * _isStereo is false
	 */
	protected static Color[] _colors = new Color[] { Color.RED, Color.CYAN };
	
	protected static Color _stereoColor = Color.WHITE;
	
	protected static Color _clearColor = new Color(1,1,1);
	
	/**
	 * Open an RDR input stream for the given file. Reads in the image and formats it for display
	 * 
	 * @param filename
	 *            the name of the file to be rendered
	 * @param type
	 *            the image type
	 * @param model
	 *            the property manager
	 */
	public RdrDispGridImageContent(String filename, String type, PropertyManager model)
	{
		this(filename, type, model, false, false);

	}

	protected RdrDispGridImageContent(String filename, String type, PropertyManager model,
			boolean disparityIsRelative,
			boolean useMappedData)
	{
		// refreshTiledImageRendereing needs _geParams, _gridExtractor and _cScalePB from
		// createGraph, so it must follow the super call.
		super(filename, type, model);
		// calls createGraph
		refreshTiledImageRendereing();
	}

	/**
	 * Render the image using the JAI commands
	 * 
	 * @param loadedImage
	 *            the loaded image to be rendered
	 * @param name
	 *            the name of the file represented by this image
	 * @param type
	 *            the image type
	 * @param model
	 *            the property manager
	 */
	
	public RdrDispGridImageContent(RenderedOp loadedImage, String name, String type,
			PropertyManager model) {
		super(loadedImage, name, type, model);
		// Same ordering as above: the grid is drawn only once the graph exists.
		refreshTiledImageRendereing();
	
	}
	
	/**
	 * Create the control components for this image.
	 */
	protected void createControl()
	{
		super.createControl();
		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());

		final DispGridOptionsPanel dgPanel = new DispGridOptionsPanel();
		
		
		// The coordinator fills the panel from _geParams and wires both directions: panel edits go
		// to _geParams, and _geParams changes go to the panel.
		dgPanel.addPropertyChangeListener(new DispGridOptionsPanelCoordianator(_geParams, dgPanel));
		
		_controlComp = dgPanel;

		_controlPanel.add(_controlComp, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// reset() fires events only for the values it changed. The grid is then redrawn
				// once.
				_geParams.reset();
				refreshTiledImageRendereing();
			}
		});

		buttonPanel.add(resetButton);

		_controlPanel.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * These are all the used jai operations
	 */
	protected void createGraph()
	{
		super.createGraph();

		// constant 3-band background the grid is drawn onto
		Byte[] bandValues = new Byte[3];		
		// Background value 1 in each band. prepareNextTiledImage fills with Color(1,1,1) to
		// restore this same value.
		bandValues[0] = new Byte("1");
		bandValues[1] = new Byte("1");
		bandValues[2] = new Byte("1");
		
		_constantPB = new ParameterBlockJAI("constant");
		// Same size as the loaded image, so the grid is drawn in loaded-image pixels.
		_constantPB.setParameter("width", new Float(_loadImage.getWidth()));
		_constantPB.setParameter("height", new Float(_loadImage.getHeight()));		
		_constantPB.setParameter("bandValues", bandValues);
		
		_constantImage = JAI.create("constant", _constantPB);
				
		// the second buffer is created on first use
		_tiledImageBuffer = new TiledImage[2];
		_tiledImageBuffer[0] = new TiledImage(_constantImage, false);
		_tiledImageBufferIndex = 0;
		_tiledImage = _tiledImageBuffer[0];
		// Parameters and extractor both exist before any drawing. The extractor receives the
		// parameters only in process().
		_geParams = createExtractionParameters();
		_gridExtractor = createGridExtractor(_loadImage);
	
		// c Scale pb
		_cScalePB = new ParameterBlockJAI("scale");
		_cScalePB.setSource(_tiledImage, 0);
		_cScalePB.setParameter("xScale", _scale);
		_cScalePB.setParameter("yScale", _scale);
		_cScaleImage = JAI.create("scale", _cScalePB);
		// The scaled grid, not the loaded disparity data, is what gets displayed.
		_finalImage = _cScaleImage;
	}

	protected void refreshTiledImageRendereing() {
			// clear this image	
			prepareNextTiledImage();
			
			// Points and lines are extracted again with the current parameters on every redraw.
			_gridExtractor.process(_geParams);
			List<Point2D> points = _gridExtractor.getPoints();
			List<Line2D> lines = _gridExtractor.getLines();
			
			Graphics2D g2d = _tiledImage.createGraphics();
			
			// draw line first
			
			g2d.setColor(getLineColor());
			// Lines are drawn before points so the points stay visible on top. Coordinates are
			// truncated to int, not rounded.
			for(Iterator<Line2D> it = lines.iterator(); it.hasNext();) {
				Line2D line = it.next();
				g2d.drawLine((int)line.getX1(), (int)line.getY1(), 
						(int)line.getX2(), (int)line.getY2());
			}
			
			// then points
			g2d.setColor(getPointColor());
			
			// need to divide so you get the center of the rect
			int halfWidth = 1;
			// drawRect covers width + 1 pixels, so each point becomes a 3x3 outline. For example,
			// a point at (10.0, 10.0) draws from (9, 9) to (11, 11).
			int width = 2* halfWidth;
			
			for(Iterator<Point2D> it = points.iterator(); it.hasNext();) {
				Point2D point = it.next();
				// The cast truncates toward zero, so x = 10.7 gives an xPrime of 9.
				int xPrime = (int)(point.getX() - halfWidth);
				int yPrime = (int)(point.getY() - halfWidth);
				g2d.drawRect(xPrime, yPrime, width, width);
			}			
			
			// feed the freshly drawn buffer into the scale operation
			_cScalePB.setSource(_tiledImage, 0);
			_cScaleImage.setParameterBlock(_cScalePB);

	}
	
	
	/**
	 * 
	 * @param flag
	 */
	public void enableDrawMappedData( boolean flag ) {
		// Stored so that createExtractionParameters uses this flag instead of the eye type.
		_drawMappedData = flag;
		_geParams.setDrawMappedData(_drawMappedData);
		refreshTiledImageRendereing();
	}
	
	/**
	 * TODO see if there is a way to do a policy class for this
	 * @param flag
	 */
	public void setRelativeDisparity( boolean flag ) {
		_geParams.setRelativeDisparity(flag);
		refreshTiledImageRendereing();
	}
	
	/**
	 * 
	 */
	public void setIsStereo(boolean flag) {
		// Only the field changes here. The new colors appear on the next redraw.
		_isStereo = flag;
	}
	
	/**
	 * Switches to the other TiledImage buffer, creating it if needed,
	 * and clears it to the background color. Alternating between two
	 * buffers makes the displayed image pick up the change.
	 */
	protected void prepareNextTiledImage()
	{
		// Toggles between 0 and 1, so the buffer drawn into is never the one the scale currently
		// uses as its source.
		_tiledImageBufferIndex = (_tiledImageBufferIndex + 1) % 2;
		if (_tiledImageBuffer[_tiledImageBufferIndex] == null)
			_tiledImageBuffer[_tiledImageBufferIndex] = new TiledImage(_constantImage, false);
		_tiledImage = _tiledImageBuffer[_tiledImageBufferIndex];
		Graphics2D g2d = _tiledImage.createGraphics();
		int w = _tiledImage.getWidth();
	    int h = _tiledImage.getHeight();
	    
	    g2d.clearRect(0, 0, w, h );
	    // Filling with (1,1,1) matches the constant background, which erases the previous grid.
	    g2d.setColor(_clearColor);
	    g2d.fillRect(0, 0, w, h);
	}


    /**
	 * Sets the scale, also on the grid scale operation.
	 */
	public void setScale(float newScale)
	{
		super.setScale(newScale);

		// Only xScale is checked because both are always set together. An unchanged scale skips
		// re-rendering.
		if (_cScalePB.getFloatParameter("xScale") != newScale)
		{
			_cScalePB.setParameter("xScale", newScale);
			_cScalePB.setParameter("yScale", newScale);

			_cScaleImage.setParameterBlock(_cScalePB);
		}

	}

	/**
	 * Help gc
	 */
	public void nullify()
	{
		_mergeImage = null;
		_mergePB = null;

		_cScaleImage = null;
		_cScalePB = null;

		_constantImage = null;
		_constantPB = null;

		super.nullify();

	}

	protected String[] getDataNodeKeys()
	{

		String[] keys =
			{
				"Line",
				"Sample" };
		return keys;
	}
	
	/**
	 * Returns the number of bands of the disparity data.
	 * 
	 * @return number of bands
	 */
	public int getBandCount() {
		return _bandCount;
	}
	
	/**
	 * Creates a Histogram for this image.
	 * 
	 * @return histogram
	 */
	protected Histogram createHistogram() {
		// 1024 bins of width 1.0 over [0, 1024). A value of 512.3 falls in bin 512, and values
		// outside the range are not counted.
		int[] bins = { 1024 };
		double[] low = { 0.0 };
		double[] high = { 1024.0 };
		Histogram hist = new Histogram(bins, low, high);
		return hist;
	}
	
	/**
	 * @return color used for grid lines
	 */
	protected Color getLineColor() {
		// In stereo mode, points and lines share the stereo color. Otherwise lines are cyan and
		// points are red.
		if ( !_isStereo )
			return _colors[1];
		return _stereoColor;
	}
	
	/**
	 * @return color used for grid points
	 */
	protected Color getPointColor() {
		if ( !_isStereo )
			return _colors[0];
		return _stereoColor;
	}

	/**
	 * Converts loaded image coordinate to final display image. This maybe (-1,-1)significantly different than the
	 * displayed values. See overridden methods
	 * 
	 * @param x
	 *            coordinate in the image data space in coordinate system of original source image,
	 * @param y
	 *            coordinate in the image data space in coordinate system of original source image,
	 * @return pt -2d coords in final image or null
	 */
	public Point getFinalImageCoordiantes(int x, int y) {
		boolean withinBounds = false;
		// x and y are 0-based within the loaded image. Anything outside it gives null.
		if ((x < 0) || (y < 0) || (x >= _loadImage.getWidth()) || (y >= _loadImage.getHeight())) {
			return null;
		}
		
		// It is important to realize here that the origin of the image you
		// you load can have a origin not at (0,0). The min x or y offset needs
		// to be added when "converting" into jade coordinate space.
		int adjustedX = x + _loadImage.getMinX();
		// For example, x = 10 with a loaded min x of 100 is mapped from 110.
		int adjustedY = y + _loadImage.getMinY();

		Point2D p = new Point2D.Double(adjustedX, adjustedY);

		p = JAICoordinateMapper.forwardMap(_tiledImage, p, _rotateImage);
		if (p == null) {
			return null;
		}
		// Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel, so 12.6
		// becomes 13.
		int final_x = (int) (p.getX() + 0.5);
		int final_y = (int) (p.getY() + 0.5);

		// correct for final image ulc
		final_x -= _rotateImage.getMinX();
		final_y -= _rotateImage.getMinY();
		if ((final_x >= 0) && (final_y >= 0) && (final_x < _rotateImage.getWidth())
				&& (final_y < _rotateImage.getHeight())) {
			withinBounds = true;
		}

		if (withinBounds) {
			return new Point(final_x, final_y);
		}

		return null;
	}
	
	/**
	 * Converts final display image coordinate back to loaded image coordinate.
	 * 
	 * @param x
	 *            coordinate in the final display image
	 * @param y
	 *            coordinate in the final display image
	 * @return pt -2d coords in loaded image or null
	 */
	public Point getSourceImageCoordiantes(int x, int y) {
		boolean withinBounds = false;
		// It is important to realize here that the origin of the image
		// can be not at (0,0). The min x or y offset needs
		// to be added when "converting" into jade coordinate space.
		int adjustedX = x + _rotateImage.getMinX();
		int adjustedY = y + _rotateImage.getMinY();

		Point2D p = new Point2D.Double(adjustedX, adjustedY);

		// Maps back only as far as _tiledImage. The result is then checked against the loaded
		// image size.
		p = JAICoordinateMapper.backwardMap(_rotateImage, p, _tiledImage);
		if (p == null) {
			return null;
		}

		int source_x = (int) (p.getX() + 0.5);
		int source_y = (int) (p.getY() + 0.5);

		if ((source_x >= 0) && (source_y >= 0) && (source_x < _loadImage.getWidth())
				&& (source_y < _loadImage.getHeight())) {
			withinBounds = true;
		}

		if (withinBounds) {
			return new Point(source_x, source_y);
		}

		return null;
	}

	/**
     * Factory method to provide Grid Extractor Strategy implementation.
     * This implementation works for RDR and can be found in 
     * {@link DisparityGridExtractor}
     * @param image
     * @return the grid extractor
     */
	protected DisparityGridExtractor createGridExtractor( RenderedImage image) {
		DisparityGridExtractor ge = null;
		    ge = new DisparityGridExtractor(image);
		
		return ge;
	}

    /**
     * Creates the extraction parameters; mapped data is drawn for
     * right eye images unless set explicitly.
     * @return the extraction parameters
     */
	protected GridExtractionParameters  createExtractionParameters() {
		GridExtractionParameters params = new GridExtractionParameters();
		// An explicit flag wins. Otherwise right-eye images (eye type 2) draw mapped data, and
		// without a file finder the default of false stays.
		if ( _drawMappedData == null) {
			if (_fileFinder != null) {
				// eye type 1 is the default, 2 is the right eye
				int eye = _fileFinder.extractEyeType(_imageFilename, (short) 1);
				if ( eye == 2 ) {
					params.setDrawMappedData(true);					
				}
				
			}
		} else {
			params.setDrawMappedData(_drawMappedData);
		}
		// Lines are always on here, overriding DEFAULT_INCLUDE_LINES set by reset().
		params.setIncludeLines(true);
		return params;
	}
	
	/**
	 * Listens to changes in the panel and translates them into changes in the content  
	 */
	class DispGridOptionsPanelCoordianator implements PropertyChangeListener
	{
		GridExtractionParameters params;
		DispGridOptionsPanel panel;
		DispGridOptionsPanelCoordianator(GridExtractionParameters params, DispGridOptionsPanel panel)
		{
			this.params = params;
			this.panel = panel;
			// The panel values are set before this listener is added to the panel, so filling it
			// triggers no redraw.
			initPanelFromParams();
			setPanelAsListener();
		}
		protected void initPanelFromParams() {
			panel.setProperty(GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED, new Boolean(params.isIncludeLines()) );
			panel.setProperty(GridExtractionParameters.PROPERTY_INVALID_VALUE,  new Double(params.getInvalidValue()) );
			// The panel receives the params' own arrays, not copies.
			int[] point = params.getPeriod();  
			panel.setProperty(GridExtractionParameters.PROPERTY_PERIOD_XY, point  );
			point = params.getOffset();  
			panel.setProperty(GridExtractionParameters.PROPERTY_OFFSET_XY, point  );
			// createControl also adds this listener to the panel, so each panel event arrives
			// twice. The equality checks in propertyChange make the second delivery do nothing.
			panel.addPropertyChangeListener(this);
		}
		
		protected void setPanelAsListener() {
			params.addPropertyChangeListener(panel);
		}
		
		
		public void propertyChange(PropertyChangeEvent pce)
		{
			String propName = pce.getPropertyName();
			
				// Each branch updates params and redraws only when the value differs, so an event
				// echoed back from params causes no second redraw. New values must be Boolean,
				// Double or int[] to match the casts.
				if (propName.equalsIgnoreCase( GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED )) {
					boolean enabled = ((Boolean) pce.getNewValue()).booleanValue();
					if ( enabled != params.isIncludeLines() ) {
						params.setIncludeLines(enabled);
						refreshTiledImageRendereing();
					}					
				} else if (propName.equalsIgnoreCase( GridExtractionParameters.PROPERTY_INVALID_VALUE )) {
					double value = ((Double) pce.getNewValue()).doubleValue();
					if ( value != params.getInvalidValue() ) {
						params.setInvalidValue(value);
						refreshTiledImageRendereing();
					}
				} else if (propName.equalsIgnoreCase(GridExtractionParameters.PROPERTY_OFFSET_XY ) ) {
					// point needs at least two elements, because point[1] is read before setOffset
					// could widen a single value.
					int[] point = (int[]) pce.getNewValue();
					int[] geOffset = params.getOffset();
					if ( point[0] != geOffset[0] || point[1] != geOffset[1] ) {
						params.setOffset(point);
						refreshTiledImageRendereing();	
					}
				} else if (propName.equalsIgnoreCase( GridExtractionParameters.PROPERTY_PERIOD_XY )) {
					int[] point = (int[]) pce.getNewValue();						
					int[] gePeriod = params.getPeriod();
					if ( point[0] != gePeriod[0] || point[1] != gePeriod[1] ) {
						params.setPeriod(point);
						refreshTiledImageRendereing();
					}
				}				
		}
		
	}
	
	/**
	 * This checks for preference information. If so, it updates
	 * the images _geParams as necesssary. It also registers itself
	 * to listen to changes on the _geParams so then it can register
	 * them beased on the product type, geometry type etc.
	 */
	public void checkPreferences() {
		// Without a model there is no preference registry, and no listener is registered.
		if ( _model == null)
			return;
		
		super.checkPreferences();
		
		// With preferences off, _geParams is neither loaded from nor recorded to the registry.
		if ( !_model.getBooleanProperty("use_preferences"))
			return;
		
		// first try and match
		ImagePreferences prefRegistry = (ImagePreferences) _model.getProperty("image_preferences");
		// get the id we want
		ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType);
		// Stored values must be Boolean, Double and int[] to match the casts. They are applied
		// through the setters, which fire change events but do not redraw the grid here.
		if ( prefRegistry.contains(prefId) ) {
			Map prefs = prefRegistry.getAll(prefId);
			
			Double tempDouble = null;
			Boolean tempBoolean = null;
			int[] tempIntArray = null;
			
			tempBoolean = (Boolean)prefs.get(GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED );
			if ( tempBoolean != null)
				_geParams.setIncludeLines(tempBoolean );
			
			tempDouble = (Double)prefs.get(GridExtractionParameters.PROPERTY_INVALID_VALUE );
			if ( tempDouble != null)
				_geParams.setInvalidValue(tempDouble );
			
			tempIntArray = (int[])prefs.get(GridExtractionParameters.PROPERTY_OFFSET_XY );
			if ( tempIntArray != null)
				_geParams.setOffset(tempIntArray );
			
			tempIntArray = (int[])prefs.get(GridExtractionParameters.PROPERTY_PERIOD_XY );
			if ( tempIntArray != null)
				_geParams.setPeriod(tempIntArray );
		}
		
		// Registered after loading, so applying the stored values is not written back by this
		// listener. Each call adds one more listener. Every later change to any property is stored
		// under the product, size and geometry identifier current at that moment.
		_geParams.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange( PropertyChangeEvent pce ) {
				
				String propName = pce.getPropertyName();
				Object newValue = pce.getNewValue();
				
				ImagePreferences prefRegistry = (ImagePreferences)_model.getProperty("image_preferences");
				ImagePreferenceIdentifier prefId = new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType);
				prefRegistry.add(prefId, pce.getPropertyName(), pce.getNewValue() );
			}
			
		});
	}


}
