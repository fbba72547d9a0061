package jpl.mipl.mars.viewer.util;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Simple utility to dump system properties to stdout.
 *
 * Ordering: Properties whose keys start with "miv" will sort first, with all
 * others following them later in the list.
 */

public class SystemPropertyDumper
{
	/**  Reusable constant for mars image viewer property prefixes.			**/
	protected static final String MIV_PROPERTY_PREFIX = "miv";

	/**
	 *  Simple comparator for sorting properties with 'miv' entries first.
	 *
	 *  Should more accurately be named ViewerPropertyKeySortComparator.
	 */
	static class KeySortComparator implements Comparator<String>
	{
		/**
		 * Sorts mars image viewer properties to first part.
		 *
		 * If the keys are both non-Mars or both Mars,then natural
		 * ordering is used. If one key is Mars, and the other is
		 * non-Mars, then the Mars key is less than the non-Mars key.
		 */
		@Override
		public int compare(String key1, String key2)
		{
			if (key1 == null && key2 == null)
			{
				return 0;
			}

			if (key1 == null)
			{
				return -1;
			}

			if (key2 == null)
			{
				return 1;
			}

			// miv keys to beginning of list.
			boolean mivPref0 = key1.startsWith(MIV_PROPERTY_PREFIX);
			boolean mivPref1 = key2.startsWith(MIV_PROPERTY_PREFIX);

			// If same, then natural ordering
			if (mivPref0 == mivPref1)
			{
				return key1.compareTo(key2);
			}

			// Mars prefs get pushed to top.
			if (mivPref0)
			{
				return -1;
			}

			// Non-Mars key goes to end of list.
			return 1;
		}
	}

	/** Prints all system properties to std out.								**/
	public static void dump()
	{
		dump(System.out);
	}

	/** Prints all system properties to given printStream.						**/
	public static void dump(PrintStream os)
	{
		Properties p = System.getProperties();

		// Now sort the properties so we don't have to deal with
		// lots of noise.
		Enumeration keys = p.keys();
		List<String> sortedKeys = sortKeys(keys);

		os.println("\n** Printing system properties:");

		for (String currKey : sortedKeys)
		{
			String value = p.getProperty(currKey);
			String entry = formatProperty(currKey, value);
			os.println(entry);
		}
	}

	/** Debug format for printing a property setting.							**/
	protected static String formatProperty(String key, String val)
	{
		return "property: " + key + " = " + val;
	}

	protected static List<String> sortKeys(Enumeration<String> keys)
	{
		Comparator<String> comp = new KeySortComparator();

		List<String> asList = Collections.list(keys);

		Collections.sort(asList, comp);

		return asList;
	}
}
