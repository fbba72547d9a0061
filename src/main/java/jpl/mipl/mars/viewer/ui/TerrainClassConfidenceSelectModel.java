package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * Model to handle u/i for terrain class display.
 * 
 * Confidence selection with, initially, just one selection available:
 * "Highest Confidence".
 * 
 * See setConfidenceSet for block confidence range string array.
 *
 */
public class TerrainClassConfidenceSelectModel extends PropertyManagerImpl {

	public static final String PROPERTY_CONFIDENCE_INDEX = "terrainClassConfidenceIndex";
	public static final String PROPERTY_CONFIDENCE_SET = "terrainClassAvailableConfidences";
	
	public static final int BEST_CONFIDENCE = Integer.MAX_VALUE;
	public static final int NONE_CONFIDENCE = -1;
	public static final String BEST_CONFIDENCE_ENTRY = "Highest Confidence";

	public TerrainClassConfidenceSelectModel() {
		setConfidenceSet(null);
	}

	/**
	 * Accept pass-in confidence range text entries
	 * and add the BEST_CONFIDENCE_ENTRY to the front of the list.
	 * Then re-set actual selection index, 
	 * using the 'initial index'.
	 * 
	 * @param inConfidenceSet
	 */
	public void setConfidenceSet(String[] inConfidenceSet) {
		if (inConfidenceSet == null) {
			inConfidenceSet = new String[0];
		}
		int inLen = inConfidenceSet.length;
		String[] internalConfSet = new String[inLen+1];
		
		internalConfSet[0] = BEST_CONFIDENCE_ENTRY;
		for (int i = 0; i<inLen; i++) {
			internalConfSet[i+1] = inConfidenceSet[i];
		}

		int len = internalConfSet.length;
		setConfidenceIndex(getInitialIndex(len, false));
		setProperty(PROPERTY_CONFIDENCE_SET, internalConfSet);
		setConfidenceIndex(getDefaultConfidenceIndex());
	}

	public String[] getConfidenceSet() {
		return (String[])getProperty(PROPERTY_CONFIDENCE_SET);
	}


	protected int getConfidenceSetLength() {
		String[] conSet = getConfidenceSet();
		int len = (conSet==null)?0:conSet.length;
		return len;
	}

	public void setConfidenceIndex(int index) {
		int confSetLen = getConfidenceSetLength();
		// both actual (valid) index and default (best) are allowed:
		if (index < confSetLen || index == BEST_CONFIDENCE) {
			setProperty(PROPERTY_CONFIDENCE_INDEX, index);
		}
	}

	public int getConfidenceIndex() {
		return getIntProperty(PROPERTY_CONFIDENCE_INDEX);
	}
	
	
	/**
	 * Returns the initial index for the current confidence set length.
	 * @return
	 */
	public int getDefaultConfidenceIndex() {
		int len = getConfidenceSetLength();
		return getInitialIndex(len, false);
	}

	/**
	 * Simply report the index to be used by default. 
	 * This interface exists for extension designers.
	 * 
	 * Arguments are len, which indicates confidence set total length,
	 * and whether the last index or the first index is to be chosen.
	 * 
	 * @param len
	 * @param selectLast
	 * @return BEST_CONFIDENCE in this implementation
	 */
	public int getInitialIndex(int len, boolean selectLast) {
		return BEST_CONFIDENCE;
	}

	
	
	public void reset() {
		setConfidenceIndex(getDefaultConfidenceIndex());
	}
	

}
