package jpl.mipl.mars.viewer.ui;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class DataRangeModel
{
	@SuppressWarnings("unused")
	private final String className_ = "DataRangeModel";
	protected double _min = 0.0;
	protected double _max = 0.0;
	protected double _defaultMin = 0.0;
	protected double _defaultMax = 0.0;
	PropertyChangeSupport changes  = new PropertyChangeSupport( this );
	
	public DataRangeModel( )
	{
		this( 0.0, 255.0 );
	}
	
	public DataRangeModel( double min, double max )
	{
		super();
		setDataRangeMin( min, true );
		setDataRangeMax( max, true );
	}
	
	public DataRangeModel( RenderedImage img )
	{
		this();
		
		// Extract the data type of the image so we can determine
		// the default range:
		int data_type = DataBuffer.TYPE_UNDEFINED;
			if ( img.getSampleModel() != null )
				data_type = img.getSampleModel().getDataType();
		
		switch ( data_type )
		{
			case DataBuffer.TYPE_USHORT:
			case DataBuffer.TYPE_SHORT:
			case DataBuffer.TYPE_INT:
				setDataRangeMin(  0.0, true);
				setDataRangeMax(4095.0, true);
				break;
			case DataBuffer.TYPE_FLOAT:
			case DataBuffer.TYPE_DOUBLE:
				setDataRangeMin( 0.0, true);
				setDataRangeMax( 1.0, true);
				break;
		}
	}
	
	/// Declare the PropertyChangeSupport handlers ......................
	public void addPropertyChangeListener( PropertyChangeListener l ){
		changes.addPropertyChangeListener( l );
	}
	public void removePropertyChangeListener( PropertyChangeListener l ){
		changes.removePropertyChangeListener( l );
	}

	/**
	 * Removes every registered property change listener.
	 *
	 * Call this method if you know that you will 'never' change any properties
	 * and any listeners of this object should be removed.
	 */
	public void removeAllPropertyChangeListeners()
	{
		PropertyChangeListener[] listeners =
				changes.getPropertyChangeListeners();

		for ( int i = 0; i < listeners.length; i++ )
			changes.removePropertyChangeListener( listeners[i] );

		listeners = null;
	}

	public void setDataRangeMin( double min, boolean setDefault )
	{
		setDataRangeMin( min );
		if ( setDefault ) {
			_defaultMin = _min;
		}
	}
	
	public void setDataRangeMin( double min )
	{
		if ( min != _min )
		{
			Double old_value = new Double( _min );
			_min = min;
			changes.firePropertyChange( "dataRangeMin", old_value, new Double(_min) );
		}
	}
	
	public void setDataRangeMax( double max, boolean setDefault )
	{
		setDataRangeMax( max );
		if ( setDefault ) {
			_defaultMax = _max;
		}
	}
	
	public void setDataRangeMax( double max )
	{
		if ( max != _max )
		{
			Double old_value = new Double( _max );
			_max = max;
			changes.firePropertyChange( "dataRangeMax", old_value, new Double(_max) );
		}
	}
	
	public double getDataRangeMin() { return _min; }
	public double getDataRangeDefaultMin() { return _defaultMin; }
	
	public double getDataRangeMax() { return _max; }
	public double getDataRangeDefaultMax() { return _defaultMax; }

    /** Reset to the default values**/
    public void reset()
    {
        setDataRangeMin(_defaultMin);
        setDataRangeMax(_defaultMax);
    }

	/**
	 * Fires a "trigger" property change (0 to 1) so listeners can
	 * refresh their displays from this model.
	 */
    public void trigger()
    {
    	changes.firePropertyChange("trigger", 0, 1);
    }
}
