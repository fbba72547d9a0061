/*
 * Groups finder names by the text before their first underscore and offers those groups as
 * selectable options, with an "All Missions" option at index 0 that matches every name. The option
 * list is built once in the constructor. getNamesWithPrefix then filters the stored names against
 * a chosen option.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FinderNamePrefixes {
	protected static final String NAME_SEPARATOR = "_";
	protected static final String ALL_MISSIONS = "All Missions";
	
	String[] prefixes;
	String[] prefixOptions;
	String[] finderNames;
	
	boolean sortPrefixNames = true;  //default
	boolean sortFinderNames = false;  //default
	
	public FinderNamePrefixes(String[] finderNames) {
		this.finderNames = Arrays.copyOf(finderNames, finderNames.length);
		// Prefixes are extracted while sortPrefixNames still holds its field default of true, so
		// calling setPrefixSortEnabled afterward does not change the options.
		prefixes = extractPrefixes(finderNames);
		// For names M20_nav, MSL_mast, M20_front and misc, the options become All Missions, M20,
		// MSL; misc has no underscore and so appears only under All Missions.
		prefixOptions = new String[prefixes.length + 1];
		
		prefixOptions[0] = ALL_MISSIONS;
		
		for ( int i = 0; i < prefixes.length; i++ ) {
			prefixOptions[i + 1] = prefixes[i];
		}
	}
	
	public void setNameSortEnabled(boolean flag) {
		this.sortFinderNames = flag;
	}
	
	public boolean isNameSortEnabled() {
		return sortFinderNames;
	}
	
	public void setPrefixSortEnabled(boolean flag) {
		this.sortPrefixNames = flag;
	}
	
	public boolean isPrefixSortEnabled() {
		return sortPrefixNames;
	}
	
	public String[] getPrefixOptions() {
		return Arrays.copyOf(prefixOptions, prefixOptions.length);
	}
	
	public String[] getNamesWithPrefix(String prefix) {
		String[] names = new String[0];
		List<String> nameList = new ArrayList<String>();
		
		for ( String finderName : finderNames ) {
			if ( matchesPrefix(prefix, finderName) ) {
				nameList.add(finderName);
			}
		}
		// Unlike prefix sorting, this flag is read at call time, so setNameSortEnabled takes
		// effect on the next call.
		if ( sortFinderNames ) {
			Collections.sort(nameList);
		}
		names = nameList.toArray(names);
		return names;
	}
	
	public String get(int index) {
		if ( index >= 0 && index < prefixOptions.length ) {
			return prefixOptions[index];
		}
		return null;
	}
	
	public int getIndex(String prefixEntry) {
		if ( prefixEntry == null ) {
			return -1;
		}
		// Gives -1 both for null and for text that is not one of the options.
		for ( int i = 0; i < prefixOptions.length; i++ ) {
			if ( prefixOptions[i].equals(prefixEntry) ) {
				return i;
			}
		}
		return -1;
	}
	
	protected boolean matchesPrefix(String prefix, String name) {
		if ( prefix == null || prefix.equals(ALL_MISSIONS) ) {
			return true;
		}
		// Appending the separator keeps prefix M2 from matching M20_nav.
		String testStr = prefix + NAME_SEPARATOR;
		return name.startsWith(testStr);
	}
	
	/**
	 * extractPrefixes collects the distinct prefixes of the entries (sub-strings up to but not including first instance of "_").  
	 * If there is no "_" in the entry string then the prefix is null.
	 * @param entries
	 * @return the distinct prefixes, sorted if prefix sorting is enabled
	 */
	protected String[] extractPrefixes(String[] entries) {
		String[] prefixes = new String[0];
		
		List<String> prefixList = new ArrayList<String>();
		for ( String entry : entries ) {
			String prefix = this.getPrefixFor(entry);
			if ( prefix != null && !prefixList.contains(prefix) ) {
				prefixList.add(prefix);
			}
		}
		
		if ( sortPrefixNames ) {
			Collections.sort(prefixList);
		}
		prefixes = prefixList.toArray(prefixes);
		
		return prefixes;
	}
	
	public String getPrefixFor(String finderName) {
		if ( finderName == null ) {
			return null;
		}
		String prefix = null;
		int index =  finderName.indexOf(NAME_SEPARATOR);
		if ( index != -1 ) {
			prefix = finderName.substring(0, index);
		}
		
		return prefix;
	}
}
