package jpl.mipl.mars.viewer.image.config;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * This class represents the settings for a single image type or class, containing both general information about
 * the image such as a human-readable, short name, a description and possible metadata "types". The metadata "types"
 * action as additional indicators of what parts of the metadata are to be used, which will also aid in determining
 * the "first pass" of which OverlayFactory and ContentFactory are to be used for the given image.
 */
public class ImageTypeEntry extends Object
{
	protected String _id;
	
	/** Short, human-readable name for this image type **/
	protected String _name;
	
	/** Description of this image type, presumably longer than the name. **/
	protected String _description;
	
	/** List of the various matched metadata type names **/
	protected List _types;
	
    /** The classname of the ImageContentFactory **/
	protected String _contentClassname;
	protected Properties _contentProperties;
	
    /** The classname of the OverlayFactory **/
    protected String _overlayClassname;
    protected Properties _overlayProperties;

    /** Default metadata "type" that this image is for **/
	protected String _defaultType;
	
	/** Count of bands for this image type **/
	protected int _bands;
	protected double _noDataDnValue;
	
	/**
	 * Flag to indicate if an overlay can be created for this image
	 * type or not.
	 * 
	 * Without this flag, the User Interface might always default to
	 * checking for an Overlay for an image; this helps in cases where
	 * we'd essentially waste time looking and failing.
	 */
	protected boolean _isOverlayable;
	
	/**
	 * Geometry type used by 3D imaging; defaults to 0.
	 */
	protected int _geometryType;


	/** 
	 * Create a new image type with the given id name; this id "should" take
	 * the form of a MIME type.
	 * 
	 * By default, there are no metadata "types" for this image type, so it
	 * wouldn't work; you're supposed to add classnames for the ContentFactory
	 * so we find out which classes to call first to try.
	 * 
	 * @param id
	 */
	public ImageTypeEntry(String id)
	{
		_id = id;
		_name = id;
		_description = "N/A";
		_types = new Vector();
		_contentProperties = new Properties();
		_overlayProperties = new Properties();
		_bands = 0;
		_noDataDnValue = Double.NaN;
		_geometryType = 0;
	}
	
	public String getId()
	{
		return _id;
	}
	

	/** 
	 * Adds another type of which the image is "known" as, if not already
	 * present; the type should not contain a colon, ":", since that would
	 * interfere with the lookup value of "type:image" used in some places.
	 * 
	 */
	public void addType(String type)
	{
		if (!_types.contains(type))
		{
			_types.add(type);
		}
	}
	
	/**
	 * Sets the default type of the image; null value allowed. If the type
	 * given is not known by this image type entry, it is ignored and the 
	 * default type stays the same.
	 * 
	 * @param type
	 */
	public void setDefaultType(String type)
	{
		if (type == null || _types.contains(type))
		{
			_defaultType = type;
		}
	}
	
	public void setDescription(String desc)
	{
		if (desc == null)
		{
			desc = "N/A";
		}
		
		_description = desc;
	}

	public String getDescription()
	{
		return _description;
	}
	
	public void setName(String name)
	{
		if (name == null)
		{
			name = _id;
		}
		
		_name = name;
	}
	
	public String getName()
	{
		return _name;
	}

	
	public String getDefaultType()
	{
		return _defaultType;
	}
	

	public boolean containsType(String type)
	{
		return _types.contains(type);
	}
	
	public String[] getTypes()
	{
		String[] retTypes = new String[_types.size()];
		for (int i=0; i<retTypes.length; i++)
		{
			retTypes[i] = (String)_types.get(i);
		}
		return retTypes;
	}
	
	/**
	 * Sets the class for the ImageContentFactory; null values are valid. The value
	 * to be set does not necessarily need to be accessible via the Classpath.
	 * 
	 * @param classname
	 */
	public void setContentClassname(String classname)
	{
		_contentClassname = classname;
	}

	
	/**
	 * Sets the class for the OverlayFactory; null values are valid. The value
	 * to be set does not necessarily need to be accessible via the Classpath.
	 * 
	 * @param classname
	 */
	public void setOverlayClassname(String classname)
	{
		_overlayClassname = classname;
	}
	
	public void setBands(int bands)
	{
		_bands = bands;
	}
	
	public int getBands()
	{
		return _bands;
	}
	
	/**
	 * Returns the class which is intended to be the ImageContentFactory used for
	 * this image. Note this might be null if it was never set.
	 */
	public String getContentClassname()
	{
		return _contentClassname;
	}

	/**
	 * Returns the class which is intended to be the OverlayFactory used for
	 * this image (actually, it should be the default used). Note this
	 * might be null if it was never set.
	 */
	public String getOverlayClassname()
	{
		return _overlayClassname;
	}
	
	/**
	 * Defines a property that configures the creation of the ImageContentFactory meant
	 * to use with this image type; this can be used instead of creating new
	 * image type entries just to define one value.
	 * 
	 * The key is the name of some property used by the ImageContentFactory to
	 * configure behavior, such as "aerial.product". 
	 * 
	 *
	 * @param key
	 * @param value
	 */
	public void setContentProperty(String key, String value)
	{
		if (key != null)
		{
			if (value != null)
			{
				_contentProperties.setProperty(key, value);
			}
			else
			{	// if value is null, remove key
				_contentProperties.remove(key);
			}
		}
	}


	/**
	 * Defines a property that configures the creation of the OverlayFactory meant
	 * to use with this image type; this can be used instead of creating new
	 * image type entries just to define one value.
	 * 
	 * The key is the name of some property used by the OverlayFactory to
	 * configure behavior, such as "ThumbnailRoot".
	 * 
	 */
	public void setOverlayProperty(String key, String value)
	{
		if (key != null)
		{
			if (value != null)
			{
				_overlayProperties.setProperty(key, value);
			}
			else
			{	// if value is null, remove key
				_overlayProperties.remove(key);
			}
		}
	}

	
	/**
	 * Returns the properties stored in this entry, which might be empty; use to configure
	 * the ImageContentFactory when it's created.
	 */
	public Properties getContentProperties()
	{
		return _contentProperties;
	}
	
	/**
	 * Returns the properties stored in this entry, which might be empty; use to configure
	 * the OverlayFactory when it's created.
	 */
	public Properties getOverlayProperties()
	{
		return _overlayProperties;
	}
	
	/**
	 * Returns whether or not there might be a value defined for the "no-data" value for
	 * planes of this image type; false is returned otherwise.
	 * 
	 */
	public boolean hasNoDataDnValue()
	{
		if (!Double.isNaN(_noDataDnValue))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the no-data dn value or NaN if no value is defined; use 
	 * hasNoDataDnValue() to determine possibility
	 */
	public double getNoDataDnValue()
	{
		return _noDataDnValue;
	}
	
	/**
	 * Sets the no-data dn value for this image type, thus creating a
	 * value; to unset the value, set it to java.lang.Double.NaN.
	 * 
	 * @param value
	 */
	public void setNoDataDnValue(double value)
	{
		_noDataDnValue = value;
	}
	

	public boolean isOverlayable()
	{
		return _isOverlayable;
	}

	public void setOverlayable(boolean flag)
	{
		_isOverlayable = flag;
	}
	

	/**
	 * Returns the type of geometry used by 3D imaging; default is 0.
	 * 
	 * Note this is not checked for a valid 3D geometry type; that is on you
	 * to make sure of.
	 */
	public int getGeoemtry3Type()
	{
		return _geometryType;
	}
	
	/**
	 * Sets the type of geometry used by 3D imaging.
	 * 
	 * Note this is not checked for a valid 3D geometry type; that is on you
	 * to make sure of.
	 * 
	 * @param geoType
	 */
	public void setGeometry3Type(int geoType)
	{
		_geometryType = geoType;
	}
	
	
	/**
	 * Provides a String representation of this object, in no specific format;
	 * overwritten toString() to override Object's
	 * 
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("ImageTypeEntry[");
		
		buffer.append("id=").append(_id)
			.append(",name=").append(_name);
		buffer.append(";content=").append(_contentClassname);
		buffer.append(";overlay=").append(_overlayClassname);
		
		buffer.append("]");
		
		return buffer.toString();
	}
}
