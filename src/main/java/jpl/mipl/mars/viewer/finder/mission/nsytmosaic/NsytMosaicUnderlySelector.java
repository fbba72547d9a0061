/*
 * Adapts PreferredTypeUnderlySelector to this mission's mosaic products by returning a fixed list
 * of type codes from getTypesOfInterest; the base class keeps the selection logic and the handling
 * of mode.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.PreferredTypeUnderlySelector;

public class NsytMosaicUnderlySelector extends PreferredTypeUnderlySelector {

protected final static String [] TYPES_OF_INTEREST = {"EDR", "CPG", "MPG", "ILT", "ILM", "RAD", "RAS", "ILM", "RDM", "RSM",
														"CPB","MPB", "CSG", "MSG", "CWG", "MWG",
														"CSB", "MSB", "CWB", "MWB"};
	
public NsytMosaicUnderlySelector(MarsImageFileFinder finder) {
	super(finder);
}


public NsytMosaicUnderlySelector(MarsImageFileFinder finder, int mode) {
	super(finder, mode);
}

@Override
protected String [] getTypesOfInterest() { return TYPES_OF_INTEREST;}

}
