package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * Holds information that identifies which error bands are to be shown and how they are to be shown.
 */
public class ErrorBandSelectModel
	extends PropertyManagerImpl
{
	public static final String PROPERTY_BAND_INDEX = "error_select_model_bandIndex";
	public static final String PROPERTY_BAND_SET = "error_select_model_available_bands";
	
  /** The best overall choice for error band set.
	 */
	public static final int BEST_CONFIGURATION = java.lang.Integer.MAX_VALUE;

  /**
   * Constructor
   */
  public ErrorBandSelectModel() {
    super();
    setBandSet(null);
    setBandIndex(getDefaultBandIndex());
  } // ErrorBandSelectModel()

  /**
   * Set the array of error band names allowed to be picked.
   * @param bandSet An array of Strings representing band names.
   */
  public void setBandSet(String[] bandSet) {
  	if (bandSet == null) {
  		bandSet = new String[0];
  	}
  	int len = bandSet.length;
  	setBandIndex(0);
  	setProperty(PROPERTY_BAND_SET, bandSet);
  	setBandIndex(getDefaultBandIndex());
  }

  /**
   * Get the band set.
   * @return An array of band names.
   */
  public String[] getBandSet() {
    return (String[]) getProperty(PROPERTY_BAND_SET);
  }

  /**
   * Get length of the band set.
   * @return The number of elements (e.g. 5 for ["a", "b", "c", "d", "e"]).
   */
  protected int getBandSetLength() {
  	String[] bandSet = getBandSet();
  	int len = (bandSet == null)? 0: bandSet.length;
  	return len;
  }

  /**
   * Set the band index where error info begins to be painted.
   * @param bandIndex  An index of the starting band.
   */
  public void setBandIndex(int bandIndex) {
    int len = getBandSetLength();
    setProperty(PROPERTY_BAND_INDEX, bandIndex);
  }

  /**
   * Get the band index where error info begins to be painted.
   */
  public int getBandIndex() {
    return getIntProperty(PROPERTY_BAND_INDEX);
  }

  /**
   * Get the default band index.
   */
	public int getDefaultBandIndex() {
		return 0;
	}

	/**
	 * Get the initial array.
	 * @param len	The length of the array to produce.
	 * @param selectLast If true, the last position in the array of indices is set.
	 */
	public boolean[] getInitialIndices(int len, boolean selectLast) {
		boolean[] defFlags = new boolean[len];
		if (len > 0) {
			if (selectLast) {
				defFlags[len-1] = true;
			} else {
				defFlags[0] = true;
			}
		}
		return defFlags;
	}

	/**
	 * Reset the band index to its default.
	 */
	public void reset() {
		setBandIndex(getDefaultBandIndex());
	}

	// ----------------------------------------------------------------------------------------
  // Utilities for manipulating the band index array
  // ----------------------------------------------------------------------------------------

	/**
	 * Pad or truncate the specified array to fit the desired length.
	 * A null array yields a new array with every position set.
	 * @param original The array to be truncated or added to.
	 * @param expectedLen The size to be produced
	 * @return The newly created array or the original if lengths already match.
	 */
	protected boolean[] ensureArraySize(boolean[] original, int expectedLen) {
		boolean[] returnVal = original;
		if (original == null) {
			boolean[] newArr = new boolean[expectedLen];
			for (int i=0; i<expectedLen; i++) {
				newArr[i] = true;
			}
			returnVal = newArr;
		} else if (original.length < expectedLen) {
			boolean[] newArr = new boolean[expectedLen];
			for (int i=0; i<original.length; i++) {
				newArr[i] = original[i];
			}
			for (int i=original.length; i<expectedLen; i++) {
				newArr[i] = false;
			}
			returnVal = newArr;
		} else if (original.length > expectedLen) {
			boolean[] newArr = new boolean[expectedLen];
			for (int i=0; i<expectedLen; i++) {
				newArr[i] = original[i];
			}
			returnVal = newArr;
		}
		return returnVal;
	}

	/**
	 * Create and return a new boolean array that is the reverse of the
	 * array passed in.
	 * @param input The array to be reversed.
	 * @return the new array opposite of the input.
	 */
	public static boolean[] reverseBoolArray(boolean[] input) {
		if (input == null) {
			return null;
		}
		int size = input.length;
		boolean[] output = new boolean[size];
		for (int i=0; i<size; i++) {
			output[i] = input[size-i-1];
		}
		return output;
	}
} // CLASS ErrorBandSelectModel
