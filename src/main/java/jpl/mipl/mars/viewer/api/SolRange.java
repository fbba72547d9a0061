/*
 * Holds an inclusive range of sol numbers, an initial sol inside it, a flag saying whether the
 * unknown sol counts as in range, and name, label and description strings. The full constructor
 * normalizes its input: it swaps reversed bounds, resets an out-of-range initial sol to the start,
 * and replaces a null name or description with the defaults. NULL_SOL marks an unset value, which
 * isRangeDefined and contains check.
 */
package jpl.mipl.mars.viewer.api;

public class SolRange {
	public static final String SOL_NAME = "SOL";
	public static final String SOL_DESC = "Solar day";
	public static final String DOY_NAME = "DOY";
	public static final String DOY_DESC = "Day of Year";
	public static final String DEFAULT_NAME = SOL_NAME;
	public static final String DEFAULT_DESC = SOL_DESC;
	/**
	 * The no-argument constructor sets all three sols to this value, so its range is undefined.
	 */
	public static final int NULL_SOL =  Integer.MIN_VALUE;
	public static final int UNK_SOL  =  -1;
	public int startSol;
	public int endSol;
	public int initialSol;
	boolean unknownIncluded;	
	
	protected String name;
	protected String desc;
	protected String label;
	
	public SolRange() {
		this( NULL_SOL, NULL_SOL, NULL_SOL, false);
	}
	
	public SolRange(int start, int end) {
		this(start, end, start, false);
	}

	public SolRange(int start, int end, int initial) {
		this(start, end, initial, false);
	}

	public SolRange(int start, int end, int initial, boolean unk) {
		// The label also gets DEFAULT_NAME here.
		this(start, end, initial, unk, DEFAULT_NAME, DEFAULT_NAME, DEFAULT_DESC);
	}
	
	public SolRange(int start, int end, int initial, boolean unk, String name, String label, String desc) {
		if (start > end) {
			// Swap them if out of order
			int temp = start;
			start = end;
			end = temp;
		}
		if (! (initial == NULL_SOL)) {
			// Example: bounds 20 and 10 become 10 to 20, so initial 25 becomes 10; an unset
			// initial stays unset.
			if ((initial < start) || (initial > end)) {
				initial = start;
			}
		}
		// Unlike name and desc, a null label is kept as null.
		if (name == null) {
			name = DEFAULT_NAME;
		}
		if (desc == null) {
			desc = DEFAULT_DESC;
		}
		
		startSol = start;
		endSol = end;
		initialSol = initial;
		unknownIncluded = unk;
		this.name = name;
		this.label = label;
		this.desc = desc;
	}
	
	public boolean isRangeDefined() {
		if ( (startSol == NULL_SOL) ||
			 (endSol == NULL_SOL) ) {
			return false;
		}
		return true;
	}

	public int getStart() {
		return startSol;
	}
	
	public int getEnd() {
		return endSol;
	}
	
	public int getInitial() {
		return initialSol;
	}
	
	public boolean isUnknownUsed() {
		return unknownIncluded;
	}
	
	public boolean contains(int sol) {
		if (sol == NULL_SOL) {
			return false;
		}
		// This check runs before the bounds check, so -1 is contained only when the flag is set,
		// even if the range spans -1.
		if (sol == UNK_SOL) {
			return isUnknownUsed();
		}
		// Both bounds are inclusive: for 10 to 20, both 10 and 20 are contained.
		if ( (sol < startSol) || (sol > endSol) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * The 3-letter Marsviewer GUI name
	 */
	public String getName() {
		return name;
	}
	public String getLabel() {
		return label;
	}
	public String getDescription() {
		return desc;
	}
}
