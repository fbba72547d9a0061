package jpl.mipl.mars.viewer.finder.mission.msl;

import java.text.DecimalFormat;

import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * This class provides a FileFinder through which the user
 * can find MSL data products in an ODS-style tree
 * organized by day of year.
 */
public class MslOdsDoyImageFileFinder extends MslOdsImageFileFinder {
	/** DOY Max value */
	public static final int DOY_MAX = 366;
	/** DOY Min value */
	public static final int DOY_MIN = 1;

	private DecimalFormat _doySubFormatter;

	private final String className_ = "MslOdsDoyImageFileFinder";

	public static final String TYPE_IDENTIFIER = "MSL_ODS_DOY";

	/**
	 * Creates a finder rooted at the given path
	 */
	public MslOdsDoyImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
	}

	/**
	 * Retrieves the type of this particular FileFinder
	 *
	 * @return MslOdsDoyImageFileFinder.TYPE_IDENTIFIER
	 */
	@Override
	public String getType() { return TYPE_IDENTIFIER; }

	/**
	 * Sets the value of the solRange, which would be DOY_MIN through DOY_MAX
	 */
	@Override
	protected void initSolRange() {
		_solRange = new SolRange(DOY_MIN, DOY_MAX, 1, true);
	}

	/**
	 * Formats the sol given in the input argument.  (References to sol or solNum throughout
	 * the code will also refer to DOY, in the general case.)
	 *
	 * @param sol the sol number to be formatted
	 * @return the sol as a 3-digit string padded with leading zeroes if necessary.
	 * Also, if the given number is out of range, returns 'UNK'
	 */
	@Override
	public String formatSol(int sol) {

		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}
		if (sol == -1) {
			return "UNK";
		}

		if (sol < DOY_MIN || sol > DOY_MAX) {
			return "UNK";
		}

		if (_doySubFormatter == null) {
			_doySubFormatter = new DecimalFormat("#000");
		}
		return _doySubFormatter.format(sol);
	}
}
