package jpl.mipl.mars.viewer.finder.mission.mer;

import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

/**
 * This is the MER version of the SurrogateUnderlySelector
 * class.
 * 
 */
public class MerUnderlySelector extends SurrogateUnderlySelector {

	MerImageFileFinder _merFinder;
	
	public MerUnderlySelector(MerImageFileFinder merFinder) {
		super(merFinder);
		_merFinder = merFinder;
	}
	
    protected String getSurrogateOverlayId(Object target) {
		
		String targetStr = target.toString();
		String surrogateOvId = null;

		String targetOverlayId = _merFinder.getOverlayId(targetStr);
		if (targetOverlayId != null ) {

			// What's the who field in the target?
			String whoField = _merFinder.extractWhoField(targetStr);

			// What's the overlay 'who' field?
			int indexOfInterest = targetOverlayId.length() - 1;
			String whoFieldFromOvId = targetOverlayId.substring(indexOfInterest, indexOfInterest + 1);

			// Make the correct surrogate
			if ( whoFieldFromOvId.equals(whoField) ) {
				String partA = targetOverlayId.substring(0, indexOfInterest);
				surrogateOvId = partA + "M";
			}		
			
		}

		return surrogateOvId;
		
	}

}
