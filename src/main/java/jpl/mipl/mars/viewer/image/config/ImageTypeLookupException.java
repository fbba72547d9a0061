/*
 * Carries the reason a lookup failed as an integer code, which defaults to ERROR. For ambiguous
 * lookups it also carries the namespaces of the competing matches as strings, and getNamespaces
 * returns them as an array that is empty when none were given.
 */
package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageTypeLookupException
	extends Exception
{
	public static final int ERROR = 0;
	public static final int NOT_FOUND = 1;
	public static final int AMBIGUOUS_LOOKUP = 2;
	
	List<String> namespaces;
	int errno;
	
	public ImageTypeLookupException(String message)
	{
		super(message);
		errno = ERROR;
	}
	
	public ImageTypeLookupException(String message, int errorCode)
	{
		super(message);
		errno = errorCode;
	}
	
	/**
	 * For a set of ImageTypeEntry matches that have the same short name, 
	 * provide the list of namespaces of each.
	 */
	public ImageTypeLookupException(String message, List namespaces)
	{
		super(message);
		errno = AMBIGUOUS_LOOKUP;
		
		// Stores each element's toString in a new list, so later changes to the caller's list are
		// not seen here.
		this.namespaces = new ArrayList<String>();
		Iterator it = namespaces.iterator();
		while (it.hasNext())
		{
			this.namespaces.add(it.next().toString());
		}
	}
	
	public int getErrno()
	{
		return errno;
	}
	
	public String[] getNamespaces()
	{
		String[] ns = new String[0];
		if (namespaces != null)
		{
			ns = namespaces.toArray(ns);
		}
		return ns;
	}
}
