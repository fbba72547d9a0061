package jpl.mipl.mars.viewer.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.mars.viewer.util.StretchManager;

public class DataRangeSynchronizer implements PropertyChangeListener
{
	protected StretchManager _stretchManager;
	protected DataRangeModel _rangeModel;
	
	public DataRangeSynchronizer( StretchManager sMan, DataRangeModel rModel )
	{
		_stretchManager = sMan;
		_rangeModel = rModel;
		_stretchManager.addPropertyChangeListener(this);
		_rangeModel.addPropertyChangeListener(this);
	}
	
	public void propertyChange(PropertyChangeEvent pce)
	{
		String propName = pce.getPropertyName();
		
		if ( propName.equalsIgnoreCase("dataRangeMin") )
		{
			double newMin = ((Double)pce.getNewValue()).doubleValue();
			_rangeModel.setDataRangeMin( newMin );
			_stretchManager.setDataRangeMin( newMin );
		}
		else if ( propName.equalsIgnoreCase("dataRangeMax") )
		{
			double newMax = ((Double)pce.getNewValue()).doubleValue();
			_rangeModel.setDataRangeMax( newMax );
			_stretchManager.setDataRangeMax( newMax );
		}
	}
	
	/**
	 * Resets the range model to its default min and max, unless
	 * the StretchManager's mode is locked.
	 */
	public void requestReset()
	{
		if ( ! _stretchManager.isModeLocked() )
			_rangeModel.reset();
	}
	
	/**
	 * Remove the links to the two objects.  The instance
	 * this class is observing might otherwise hold onto an 
	 * unwanted reference.
	 */
	public void destroy()
	{
		if ( _stretchManager != null ) {
			_stretchManager.removePropertyChangeListener(this);
			_stretchManager = null;
		}
		
		if ( _rangeModel != null ) {
			_rangeModel.removePropertyChangeListener(this);
			_rangeModel = null;
		}
	}
}
