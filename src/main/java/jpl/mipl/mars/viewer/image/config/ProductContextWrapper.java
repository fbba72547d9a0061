/*
 * Combines several ProductContext instances into one by querying them in the order they were
 * added. Each single-value query walks the list and stops at the first answer that differs from
 * that method's "no answer" value (-1, null, 2 or false). If no context gives an answer, the
 * method returns that starting value. getProductNames instead merges every context's names,
 * keeping first-seen order and dropping duplicates. Contexts are only ever appended.
 */
package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a way to use any number of other ProductContext
 * implementations as a single, "parent" ProductContext, instead of 
 * being limited to a single parent.
 */
public class ProductContextWrapper
	extends ProductContext
{
	List<ProductContext> contexts;

	public ProductContextWrapper(String id)
	{
		super(id);
		contexts = new ArrayList<ProductContext>();
	}
	
	public void addProductContext(ProductContext context)
	{
		// Null contexts and ones already present (by equals) are skipped, so each context is asked
		// at most once and the first one added takes precedence.
		if (context != null && ! contexts.contains(context))
		{
			contexts.add(context);
		}
	}

	/**
	 * Returns the first geometry type other than -1 found among the
	 * wrapped contexts, or -1 if none is found.
	 */
	public int getGeometryType(String value)
	{
		int geoType = -1;
		
		Iterator<ProductContext> pcIt = contexts.iterator();
		while (pcIt.hasNext() && geoType == -1)
		{
			ProductContext pc = pcIt.next();
			geoType = pc.getGeometryType(value);
		}
		
		return geoType;
	}

	public String getImageId(String value)
	{
		String imageId = null;
		
		Iterator<ProductContext> pcIt = contexts.iterator();
		while (pcIt.hasNext() && imageId == null)
		{
			ProductContext pc = pcIt.next();
			imageId = pc.getImageId(value);
		}
		
		return imageId;
	}

	public String getProductDescription(String value)
	{
		String desc = null;
		
		Iterator<ProductContext> pcIt = contexts.iterator();
		while (pcIt.hasNext() && desc == null)
		{
			ProductContext pc = pcIt.next();
			desc = pc.getProductDescription(value);
		}
		
		return desc;
	}

	public String[] getProductNames()
	{
		String[] names =  new String[0];
		
		List<String> nameList = new ArrayList<String>();
		Iterator<ProductContext> pcIt = contexts.iterator();
		while (pcIt.hasNext())
		{
			ProductContext pc = pcIt.next();
			String[] prodNames = pc.getProductNames();
			
			if (prodNames != null)
			{
				for (int i=0; i<prodNames.length; i++)
				{
					String propName = prodNames[i];
					// The contains check keeps the first occurrence and drops repeats; for
					// example, contexts giving {A,B} and {B,C} produce {A,B,C}.
					if (! nameList.contains(propName))
					{
						nameList.add(propName);
					}
				}
			}
		}
		
		names = nameList.toArray(names);
		
		return names;
	}

	public int getSizeType(String value)
	{
		// Here 2 acts as the "no answer" value: a context returning 2 passes the query on, so 2 is
		// also the result when every context returns 2 or the list is empty.
		int size = 2;
		
		Iterator<ProductContext> pcIt = contexts.iterator();
		while (pcIt.hasNext() && size == 2)
		{
			ProductContext pc = pcIt.next();
			size = pc.getSizeType(value);
		}
		
		return size;
	}

	public int getStageType(String value)
	{
		int stage = -1;
		
		Iterator<ProductContext> pcIt = contexts.iterator();
		while (pcIt.hasNext() && stage == -1)
		{
			ProductContext pc = pcIt.next();
			stage = pc.getStageType(value);
		}
		
		return stage;
	}

	public boolean isLinearized(String value)
	{
		boolean isLin = false;
		
		Iterator<ProductContext> pcIt = contexts.iterator();
		// Only a true answer stops the search, so a single context returning true makes the result
		// true regardless of its position.
		while (pcIt.hasNext() && ! isLin)
		{
			ProductContext pc = pcIt.next();
			isLin = pc.isLinearized(value);
		}
		
		return isLin;
	}

	public boolean isThumbnail(String value)
	{
		boolean isThumb = false;
		
		Iterator<ProductContext> pcIt = contexts.iterator();
		while (pcIt.hasNext() && ! isThumb)
		{
			ProductContext pc = pcIt.next();
			isThumb = pc.isThumbnail(value);
		}
		
		return isThumb;
	}

}
