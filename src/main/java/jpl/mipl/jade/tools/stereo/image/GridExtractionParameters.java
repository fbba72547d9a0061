package jpl.mipl.jade.tools.stereo.image;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Accessor style container to track parameters for grid extraction
 */
public class GridExtractionParameters {
	
	/*
	 * Property support.
	 */
	public static String PROPERTY_DRAW_LINES_ENABLED = "gridLinesEnabled";
	public static String PROPERTY_INVALID_VALUE = "gridInvalidValue";
	public static String PROPERTY_OFFSET_XY = "gridOffsetXY";
	public static String PROPERTY_PERIOD_XY = "gridPeriodXY";
	public static String PROPERTY_DRAW_MAPPED_DATA = "gridDrawMappedData";
	public static String PROPERTY_RELATIVE_DISPARITY = "gridRelativeDisparity";
	
	

	// default values
	// TODO these should probably be in the View
	public static final int DEFAULT_PERIOD = 15; // every 15th pixel       
	public static final int DEFAULT_OFFSET = 0; // starting offset
	
	public static final double DEFAULT_INVALID_VALUE = 0.0d;
	public static final boolean DEFAULT_DRAW_MAPPED_DATA = false;
	public static final boolean DEFAULT_RELATIVE_DISPARITY = false;
	public static final boolean DEFAULT_INCLUDE_LINES = false;

	// starting coordinates in image pixels		
	protected int[] offset = new int[] {DEFAULT_OFFSET,DEFAULT_OFFSET};
	
	// image pixel interval for grid points and/or lines to limits
	protected int[] period = new int[] {DEFAULT_PERIOD,DEFAULT_PERIOD};
	
	// value that indicates the image pixel does not contain valid data
	protected double invalidValue = 0.0d;

	// wether to include lines when extracting points
	protected boolean includeLines = true;
	
	/* grid display parameters */
	
	// draw points in the "mapped" location
	protected boolean drawMappedData = false;
	
	// draw points offset from the original point location
	protected boolean relativeDisparity = false;
	
	
	/**
	 * Flag to indicate wether parameters have been processed
	 */
	protected boolean processed = false;
	
	/*
	 * Property change support
	 */
	protected PropertyChangeSupport changes;
	
	/**
	 * reset() runs before the change support exists, so setting the defaults here fires no events.
	 * It also turns includeLines from its field value true to DEFAULT_INCLUDE_LINES, which is
	 * false.
	 */
	public GridExtractionParameters () {
		reset();
		
		changes = new PropertyChangeSupport(this);
	}
	
	/**
	 * Each setter fires only when a value differs from the current one, so listeners hear only
	 * about the properties that were not already at their default.
	 */
	public void reset() {
		setOffset(new int[]{DEFAULT_OFFSET, DEFAULT_OFFSET});
		setPeriod(new int[] {DEFAULT_PERIOD, DEFAULT_PERIOD});
		setInvalidValue(DEFAULT_INVALID_VALUE);
		setDrawMappedData(DEFAULT_DRAW_MAPPED_DATA);
		setRelativeDisparity(DEFAULT_RELATIVE_DISPARITY);
		setIncludeLines(DEFAULT_INCLUDE_LINES);
	}

	public boolean isDrawMappedData() {
		return drawMappedData;
	}

	public void setDrawMappedData(boolean drawMappedData) {
		if (this.drawMappedData != drawMappedData) {
			this.drawMappedData = drawMappedData;
			
			// The old value is the negation of the new one, because this branch runs only when the
			// flag flipped.
			firePropertyChange(PROPERTY_DRAW_MAPPED_DATA,
					!this.drawMappedData, this.drawMappedData);
		}		
	}
	
	public boolean isIncludeLines() {
		return includeLines;
	}

	public void setIncludeLines(boolean includeLines) {
		if (this.includeLines != includeLines) {
			this.includeLines = includeLines;
			
			firePropertyChange(PROPERTY_DRAW_LINES_ENABLED,
					!this.includeLines, this.includeLines);
		}	
	}
	
	public double getInvalidValue() {
		return invalidValue;
	}
	
	public void setInvalidValue(double invalidValue) {
		// This is a plain != comparison. A NaN invalid value never equals itself, so setting NaN
		// fires an event on every call.
		if (this.invalidValue != invalidValue) {
			double oldValue = this.invalidValue;
			this.invalidValue = invalidValue;
			
			firePropertyChange(PROPERTY_INVALID_VALUE,
					new Double(oldValue),  new Double(this.invalidValue));
		}		
	}

	/**
	 * Returns the internal array, not a copy. Writing into it changes the offset without any
	 * event.
	 */
	public int[] getOffset() {
		return offset;
	}

	/**
	 * Null or empty input falls back to the default. One element is used for both x and y, and
	 * elements past the second are ignored, so {5} becomes {5, 5}. Values are copied into the
	 * existing array, so the caller's array is not kept.
	 */
	public void setOffset(int[] offset) {
		int[] oldValue = null;
		if (offset == null || offset.length == 0) {
			offset = new int[]{DEFAULT_OFFSET, DEFAULT_OFFSET};
		}
		if (offset.length == 1) {
			offset = new int[]{offset[0], offset[0]};
		}
		if (this.offset[0] != offset[0] || this.offset[1] != offset[1]) {
			oldValue = new int[]{this.offset[0], this.offset[1]};
			this.offset[0] = offset[0];
			this.offset[1] = offset[1];
			
			// The old value is a fresh array, so PropertyChangeSupport never sees it as equal to
			// the new one and the event always goes out.
			firePropertyChange(PROPERTY_OFFSET_XY, oldValue, this.offset);
		}
	}

	public int[] getPeriod() {
		return period;
	}
	
	/**
	 * Same rules as setOffset, so {20} becomes {20, 20}.
	 */
	public void setPeriod(int[] period) {
		int[] oldValue = null;
		if (period == null || period.length == 0) {
			period = new int[]{DEFAULT_PERIOD, DEFAULT_PERIOD};
		}
		if (period.length == 1) {
			period = new int[]{period[0], period[0]};
		}
		if (this.period[0] != period[0] || this.period[1] != period[1]) {
			oldValue = new int[]{this.period[0], this.period[1]};
			this.period[0] = period[0];
			this.period[1] = period[1];
			
			firePropertyChange(PROPERTY_PERIOD_XY, oldValue, this.period);
		}
	}

	/**
	 * @return the relativeDisparity
	 */
	public boolean isRelativeDisparity() {
		return relativeDisparity;
	}
	
	/**
	 * @param relativeDisparity the relativeDisparity to set
	 */
	public void setRelativeDisparity(boolean relativeDisparity) {
		if (this.relativeDisparity != relativeDisparity) {
			this.relativeDisparity = relativeDisparity;
			
			firePropertyChange(PROPERTY_RELATIVE_DISPARITY, 
					! this.relativeDisparity, this.relativeDisparity);
		}
	}
	
	/**
	 * Notifies listeners of a property change, if change support exists yet.
	 * @param prop
	 * @param oldValue
	 * @param newValue
	 */
	protected void firePropertyChange(String prop, Object oldValue, Object newValue) {	    
	    
		if (changes != null) {
			changes.firePropertyChange(prop, oldValue, newValue);
		}
	}
	
	/**
	 * changes is created in the constructor, so listeners can be added any time after
	 * construction.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {	    
	   changes.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}



}
