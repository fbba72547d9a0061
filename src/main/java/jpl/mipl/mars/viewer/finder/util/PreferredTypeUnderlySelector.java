/*
 * Chooses an underlay source whose image type is in a subclass-supplied list, ranking candidates
 * by their position in that list. selectPreferredSource keeps the entries whose type, extracted by
 * the finder, equals a listed type exactly. It sorts them with the comparator by list index and
 * returns the first one as a string, or null when none qualify.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public abstract class PreferredTypeUnderlySelector extends DefaultUnderlySelector {
	protected Comparator<String> comparator;
	
	/**
	 * Orders names by the index of their image type in getTypesOfInterest; unlisted types sort
	 * after listed ones, and two unlisted types compare equal.
	 */
	class PreferedComparator implements Comparator<String> {
		@Override
		public int compare(String first, String second) {
			String type0 = PreferredTypeUnderlySelector.this.finder.extractImageType(first, (short) 0);
			String type1 = PreferredTypeUnderlySelector.this.finder.extractImageType(second, (short) 0);
			
			int index0 = getPreferredIndex(type0); 
			int index1 = getPreferredIndex(type1);
			
			if ( index0 == -1 && index1 == -1 ) {
				return 0;
			} else if ( index0 == -1 ) {
				return 1;
			} else if ( index1 == -1 ) {
				return -1;
			}
			
			// With types {"X","Y"}, an "X" name gives 0 - 1 = -1, so it sorts before a "Y" name.
			return index0 - index1;			
		}
	}
	
	public PreferredTypeUnderlySelector(MarsImageFileFinder finder) {
		super(finder);
		_init();
	}
	
	public PreferredTypeUnderlySelector(MarsImageFileFinder finder, int sizeRangeFlag) {
		super(finder, sizeRangeFlag);
		_init();
	}
	
	/**
	 * Called by both constructors after the superclass constructor, so the comparator is ready
	 * before any selection.
	 */
	protected void _init() {
		this.comparator = new PreferedComparator();
	}
	
	protected abstract String[] getTypesOfInterest();
	
	@Override
	protected Object selectPreferredSource(List<Object> entries) {
		Object preferred = null;
		List<String> preferredSet = new ArrayList<String>();
		Object entry = null;
		
		for ( int i = 0; i < entries.size(); i++ ) {
			entry = entries.get(i);
			if ( entry == null ) {
				continue;
			}
			String entryStr = entry.toString();
			// An entry whose type cannot be extracted is silently left out of the candidates.
			try {
				String productCode = finder.extractImageType(entryStr, (short) 0);
				
				if ( productCode != null ) {
					if ( isProductCodeOfInterest(productCode) ) {
						preferredSet.add(entry.toString());
					}
				}
			} catch ( Exception ex ) {
				//do nothing.  just prevent this option from being included in our list
			}
		}
		
		// Collections.sort is stable, so entries of the same type keep their input order and the
		// earliest one wins.
		Collections.sort(preferredSet, comparator);
		preferred = preferredSet.isEmpty() ? null : preferredSet.get(0);
		
		return preferred;
	}
	
	protected boolean isProductCodeOfInterest(String imageType) {
		// Matching here is case-sensitive, while getPreferredIndex ignores case.
		if ( imageType == null || imageType.isEmpty() ) {
			return false;
		}
		
		for ( String checkType : getTypesOfInterest() ) {
			if ( imageType.equals(checkType) ) {
				return true;
			}
		}
		
		return false;
	}
	
	protected int getPreferredIndex(String imageType) {
		int index = -1;
		
		if ( imageType == null || imageType.isEmpty() ) {
			return index;
		}
		
		String checkType;
		String[] typesOfInterest = getTypesOfInterest();
		// Stops at the first match, so a type listed twice takes its lower index.
		for ( int i = 0; i < typesOfInterest.length  && index == -1; i++ ) {
			checkType = typesOfInterest[i];
			if ( imageType.equalsIgnoreCase(checkType) ) {
				index = i;
			}
		}

		return index;
	}
}
