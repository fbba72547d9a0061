package jpl.mipl.jade.tools.stereo.image;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts point and line data from disparity data.
 */
public class DisparityGridExtractor
{
	
	// extraction parameters
	protected GridExtractionParameters parameters;
	
	// the last extracted points
	protected List<Point2D> points;
	
	// the last extracted lines
	protected List<Line2D> lines;	
	
	// flag indicating extraction has been run
	protected boolean processed;
	
	// our source image
	protected RenderedImage image;
	
	// our image's raster
	protected Raster raster;

	public DisparityGridExtractor(RenderedImage image) {
		this.image = image;
	    init();
	}
	
	protected void init() {
		points = new ArrayList<Point2D>();
		lines = new ArrayList<Line2D>();		
	}
	
	/**
	 * Extract points and lines from the disparity data within the image
	 */
	public void process(GridExtractionParameters parameters) {			
		
		// starting coordinates in image pixels		
		int[] offset = parameters.getOffset();
		
		// image pixel interval for grid points and/or lines to limits
		int[] period = parameters.getPeriod();
		
		// value that indicates the image pixel does not contain valid data
		double invalidValue = parameters.getInvalidValue();
				
		// wether to include lines when extracting points
		boolean includeLines = parameters.isIncludeLines();
		
		points.clear();
		lines.clear();
		

		int width = image.getWidth();
		int height = image.getHeight();
		
		int offsetX = offset[0];
		int offsetY = offset[1];
		
		int periodX = period[0];
		int periodY = period[1];
		
		int startX = offsetX % periodX;
		int startY = offsetY % periodY;
		
		int x;
		int y;
		
		// ensure start is >= 0
		while(startX < 0) {
			startX += periodX;
		}
		while(startY < 0) {
			startY += periodY;
		}
		
		raster = image.getData();
		
		double[] dataAtPixel = new double[2];
		
		// TODO what happens when offset >= picture dimensions 
		for (y = startY; y < height; y += periodY) {			
			
			for (x = startX; x < width; x += periodX) {
				
				if ( getDataAt(x, y, dataAtPixel, parameters ) ) {
					// store grid point (mapped for disparity)
					Point2D p = calculatePoint(x, y, dataAtPixel, parameters);
					points.add(p);
					
					if ( includeLines ) {
						// get point to right and bottom
						int nextX = x+ periodX;
						int nextY = y + periodY;
						boolean rightPointHasData = getDataAt( nextX, y, dataAtPixel, parameters );
						
						if ( rightPointHasData ) {
							Point2D q = calculatePoint(nextX, y, dataAtPixel, parameters);
							Line2D line = new Line2D.Double(p, q);
							lines.add(line);
						}
						boolean bottomPointHasData = getDataAt(x, nextY, dataAtPixel, parameters );
						if ( bottomPointHasData ) {
							Point2D q = calculatePoint(x, nextY, dataAtPixel, parameters);
							Line2D line = new Line2D.Double(p, q);
							lines.add(line);
						}
					}
				}
				else {
					// no data available or invalid data value
					continue;
				}

			}
			
		}
		
		processed = true;		
	}
	
	protected boolean isInvalidData(double[] data, double invalidValue) {
		if (data == null || data.length == 0 ) {
			return true;
		}
		for (int i = 0; i< data.length;i++) {
			// if any value not equal to invalid value, conisder data valid
			if ( data[i] != invalidValue )
				return false;
		}
		return true;		
	}
	
	protected boolean getDataAt(int x, int y, double[] output, GridExtractionParameters parameters) {
		
		if ( image == null) {
			return false;
		}
		
		// check bounds
		if ( x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight() ) {
			return false;
		}
		
		if ( raster == null) {
			return false;
		} else {
			output = raster.getPixel(x, y, output);
		}
		
		return ! isInvalidData(output, parameters.getInvalidValue());
	}
	
	public List<Point2D> getPoints() {
		return points;
	}

	public List<Line2D> getLines() {
		return lines;
	}	
	
	protected Point2D calculatePoint(int x, int y, double[] dispData, GridExtractionParameters parameters ) {
		Point2D point = null;
	    
		boolean drawMappedData = parameters.isDrawMappedData();
		boolean relativeDisparity = parameters.isRelativeDisparity();
		
		if ( drawMappedData ) {		
			double mappedX = dispData[1];
			double mappedY = dispData[0];
			if ( relativeDisparity ) {
				point = new Point2D.Double(x + mappedX, y + mappedY);
			}
			else {
				point = new Point2D.Double(mappedX, mappedY);
			}
		} else {
			point = new Point2D.Double(x, y);
		}		
		return point;
	}

}
