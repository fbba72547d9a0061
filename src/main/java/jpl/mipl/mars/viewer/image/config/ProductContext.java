package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ProductContext
{
	Map<String, ProductEntry> map;
	String id;
	
	String parentId;
	ProductContext parent;

	public ProductContext(String id)
	{
		this.id = id;
		
		map = new Hashtable<String, ProductEntry>();
		
		parentId = null;
		parent = null;
	}
	
	/**
	 * Sets the parent context for this one.
	 * 
	 * @param parent to set; cannot be this context (recursive check).
	 */
	public void setParent(ProductContext parent)
		throws IllegalArgumentException
	{
		/** give a recursive check; this isn't the most comprehensive check, 
		 * since there's not a guarantee an actual recursive relationship
		 * exists, but it's not too bad protection.
		 */
	    ProductContext ancestor = parent;
	    do
	    {
	    	if (ancestor == null)
	    	{
	    		break;
	    	}
	    	else if (ancestor == this)
	    	{
	    		throw new IllegalArgumentException("Cannot add parent product " +
	    			"context '" + parent.getId() + "' to this context " +
	    			"because this is already an ancestor");
	    	}
	    	
	    	ancestor = ancestor.getParent();
	    } while (ancestor != null);
	    
		this.parent = parent;
	}

	public ProductContext getParent()
	{
		return parent;
	}
	
	public String getParentId()
	{
		return parentId;
	}

	public void setParentId(String pid)
	{
		this.parentId = pid;
	}

	public void addEntry(String productName, String imageTypeId)
	{
		ProductEntry entry = new ProductEntry(productName, imageTypeId);
		map.put(entry.getValue(), entry);
	}

	public void addEntry(String productName, String imageTypeId,
		int geometryType, int sizeType, int stageType, String description)
	{
		ProductEntry entry = new ProductEntry(productName, imageTypeId,
			geometryType, sizeType, stageType, description);
		map.put(entry.getValue(), entry);
	}


	public String[] getProductNames()
	{
		String[] productNames = new String[0];
		List list;
		
		// using a List because it's easier and we don't need as many method
		// calls to it over a Vector, and even less when array type is
		// already a String
		list = new ArrayList(map.keySet());
		
		if (parent != null)
		{
			String[] parentNames = parent.getProductNames();
			
			for (String parentName : parentNames)
			{
				if (! list.contains(parentName))
				{
					list.add(parentName);
				}
			}
		}

		productNames = (String[])list.toArray(productNames);
		return productNames;
	}

	public String getId()
	{
		return id;
	}

	public String getImageId(String value)
	{
		String id = null;
		ProductEntry entry = map.get(value);
		if (entry != null)
		{
			id = entry.getImageId();
		}
		else if (parent != null)
		{
			id = parent.getImageId(value);
		}
		
		return id;
	}

	public boolean isThumbnail(String value)
	{
		boolean flag = false;
		ProductEntry entry = map.get(value);
		if (entry != null)
		{
			flag = (entry.sizeType == 1);
		}
		else if (parent != null)
		{
			flag = parent.isThumbnail(value);
		}

		return flag;
	}

	/**
	 * Determines if the given product name is a 'linearized' type or not;
	 * note if there is no value set, then it defaults to false. 
	 */
	public boolean isLinearized(String value)
	{
		boolean flag = false;
		int geoVal = getGeometryType(value);
		flag = (geoVal == 1  || geoVal == 2);

		return flag;
	}

	public int getGeometryType(String value)
	{
		int type = -1;
		ProductEntry entry = map.get(value);
		if (entry != null)
		{
			type = entry.geometryType;
		}
		else if (parent != null)
		{
			type = parent.getGeometryType(value);
		}
		
		return type;
	}


	public int getSizeType(String value)
	{
		int type = 2;
		ProductEntry entry = map.get(value);
		if (entry != null)
		{
			type = entry.sizeType;
		}
		else if (parent != null)
		{
			type = parent.getSizeType(value);
		}
		
		return type;
	}


	public int getStageType(String value)
	{
		int type = -1;
		ProductEntry entry = map.get(value);
		if (entry != null)
		{
			type = entry.stageType;
		}
		else if (parent != null)
		{
			type = parent.getStageType(value);
		}
		
		return type;
	}


	public String getProductDescription(String value)
	{
		String desc = null;
		ProductEntry entry = map.get(value);
		if (entry != null)
		{
			desc = entry.description;
		}
		else if (parent != null)
		{
			desc = parent.getProductDescription(value);
		}
		
		return desc;
	}
	
	/*
	 * At this time, the ProductEntry can probably be absorbed into
	 * the parent, but I'm thinking that not all of the values might be
	 * needed for the entry.
	 */
	class ProductEntry
	{
		String entryString;
		int geometryType;
		int sizeType;
		String imageTypeId;
		int stageType;
		String description;
		
		public ProductEntry(String value, String imageTypeId)
		{
			this(value, imageTypeId, -1, 2, -1, null);
		}
		
		public ProductEntry(String value, String imageTypeId,
			int geometryType, int sizeType, int stageType, String description)
		{
			this.entryString = value;
			this.imageTypeId = imageTypeId;
			this.geometryType = geometryType;
			this.sizeType = sizeType;
			this.stageType = stageType;
			this.description = description;
			
		}
		
		public String getValue()
		{
			return entryString;
		}
		
		public String getImageId()
		{
			return imageTypeId;
		}
	}
}
