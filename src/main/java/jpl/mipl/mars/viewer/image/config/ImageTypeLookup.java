package jpl.mipl.mars.viewer.image.config;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class ImageTypeLookup
{
	protected Map<String, ImageTypeEntry> _imageIdToDataMap;
	
	/** List of image "ids", thought that they'd be handy to implement an index function for this. **/
	protected List<String> _imageIdList;
	
	
	/**
	 * Creates an empty image lookup
	 */
	public ImageTypeLookup()
	{
		_imageIdToDataMap = new Hashtable<String, ImageTypeEntry>();
		_imageIdList = new Vector<String>();
	}
	
	/**
	 * Adds a weakly-defined (technically, only an id) image type entry
	 * without type, class info to look up and build the object. This
	 * is really only provided as a useful convenience method for some
	 * kind of script or devise that wants to be lazy like, say, you!.
	 * 
	 * Nothing happens if the id given is null or if it already exists in
	 * the map.
	 * 
	 */
	public void addImage(String imageType)
	{
		if (imageType != null && ! _imageIdToDataMap.containsKey(imageType))
		{
			ImageTypeEntry entry = new ImageTypeEntry(imageType);
			
			// we can assume we don't have it, thereby redundantly adding it
			_imageIdToDataMap.put(imageType, entry);
			
			_imageIdList.add(imageType);
		}
	}
	
	/**
	 * Adds an image type entry that presumably has all of the things defined in
	 * it that we need, including data types. If the id already exists in the
	 * map then we ignore the new type and don't do anything.
	 * 
	 * @param imageTypeEntry ignored if null.
	 */
	public void addImage(ImageTypeEntry imageTypeEntry)
	{
		if (imageTypeEntry != null && ! _imageIdToDataMap.containsKey(imageTypeEntry.getId()))
		{
			String id = imageTypeEntry.getId();
			
			// we can assume we don't have it, thereby redundantly adding it
			_imageIdToDataMap.put(id, imageTypeEntry);
			
			_imageIdList.add(id);
		}
	}
	
	/**
	 * Returns the entry for the Image type in the lookup map or null.
	 */
	protected ImageTypeEntry getEntryFor(String id)
	{
		ImageTypeEntry entry = null;
		if (id != null)
		{
			entry = _imageIdToDataMap.get(id);
		}
		return entry;
	}

	/**
	 * Returns the classname of the ImageContentFactory which is known to work
	 * for the given image type.
	 * 
	 * @param id
	 * @return classname of the ImageContentFactory or null; Class.forName()
	 * 	 should be used to capture errors.
	 */
	public String getContentClassname(String id)
	{
		String classname = null;
		ImageTypeEntry entry = getEntryFor(id);
		if (entry != null)
		{
			classname = entry.getContentClassname();
		}
		return classname;
	}		

	
	/**
	 * Returns the ContentProperties that are defined for the given ImageTypeEntry
	 * for the image type, but only those defined for that entry and there is
	 * no mixing of entries if a parent or other parentish type is defined.
	 * 
	 * Null is returned if the entry is not found.
	 * 
	 * @param id may be null; safe.
	 */
	public Properties getContentProperties(String id)
	{
		Properties props = null;
		ImageTypeEntry entry = getEntryFor(id);
		if (entry != null)
		{
			props = entry.getContentProperties();
		}
		return props;
	}


	public String getDefaultType(String id)
		throws IllegalArgumentException
	{
		return null;
	}

	public String getImageDescription(String id)
		throws IllegalArgumentException
	{
		String desc = null;
		ImageTypeEntry entry = getEntryFor(id);
		if (entry != null)
		{
			desc = entry.getDescription();
		}
		
		return desc;
	}

	public String getImageName(String id)
		throws IllegalArgumentException
	{
		String name = null;
		ImageTypeEntry entry = getEntryFor(id);
		if (entry != null)
		{
			name = entry.getName();
		}
		
		return name;
	}
	
	/**
	 * Returns an array of the human-readable names of the ImageTypes, in the
	 * same order as the ids returned by getImageIds().
	 * 
	 * @return list of image type names
	 */
	public String[] getImageNames()
	{
		int length = _imageIdList.size();
		String names[] = new String[length];
		for (int i=0; i<length; i++)
		{
			ImageTypeEntry entry = getEntryFor(_imageIdList.get(i));
			// every id in the list has an entry in the map
			names[i] = entry.getName();
		}
		return names;
	}

	
	/**
	 * Returns the ids of the known image types, so you need to call getImageNames to
	 * know what name to display in a UI element, for instance. The ids are in
	 * the order they were added.
	 * 
	 * @return list of image ids
	 */
	public String[] getImageIds()
	{
		String[] ids = new String[0];
		ids = _imageIdList.toArray(ids);
		
		return ids;
	}
	
	/**
	 * Returns the name of the overlay class for the given image type that
	 * could be used with the OverlayFactory. Note this might return null.
	 * 
	 * @param id
	 * @return classname of the overlay or null; Class.forName()
	 * 	 should be used to capture errors.
	 */
	public String getOverlayClassname(String id)
	{
		String classname = null;
		ImageTypeEntry entry = getEntryFor(id);
		if (entry != null)
		{
			classname = entry.getOverlayClassname();
		}
		return classname;
	}

	/**
	 * Returns the OverlayProperties that are defined for the given ImageTypeEntry
	 * for the image type, but only those defined for that entry and there is
	 * no mixing of entries if a parent or other parentish type is defined.
	 * 
	 * Null is returned if the entry is not found.
	 */
	public Properties getOverlayProperties(String id)
	{
		Properties props = null;
		ImageTypeEntry entry = getEntryFor(id);
		if (entry != null)
		{
			props = entry.getOverlayProperties();
		}
		return props;
	}

	/**
	 * Provides a detailed toString()
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("ImageLookup[ ");
		
		int count = _imageIdList.size();
		for (int i=0; i<count; i++) 
		{
			String id = _imageIdList.get(i);
			ImageTypeEntry entry = getEntryFor(id);
			buffer.append("\n\t").append(entry.toString());
		}
		
		buffer.append("]");
		return buffer.toString();
	}

	public boolean hasNoDataDnValue(String id)
	{
		boolean hasNoVal = false;
		ImageTypeEntry entry = getEntryFor(id);
		if (entry != null)
		{
			hasNoVal = entry.hasNoDataDnValue();
		}
		return hasNoVal;
	}

	public double getNoDataDnValue(String id)
	{
		double noValue = Double.NaN;
		ImageTypeEntry entry = getEntryFor(id);
		if (entry != null)
		{
			noValue = entry.getNoDataDnValue();
		}
		return noValue;
	}
	
	public boolean isOverlayable(String id)
	{
		boolean canOverlay = false;
		ImageTypeEntry entry = getEntryFor(id);
		if (entry != null)
		{
			canOverlay = entry.isOverlayable();
		}
		return canOverlay;
	}
}
