package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.SolRange;

/**
 * Encapsulates logic for sol model property updates on image change.
 */
public class SolUpdateStrategy {

	protected static final boolean ifSameDoNotUpdate = true;

	/**
	 * Private default ctor to prevent instantiation and force static
	 * usage only.
	 */
	private SolUpdateStrategy() {
		super();
	}
	
	/**
	 * Gets new sol based on input values and internal rules:
	 * Keep old if in range.
	 * 
	 * @param newSolRange sol range to check against
	 * @param oldSol old sol
	 * @return new sol value or MIN_VALUE if update not possible
	 */
	protected static int getNewSol(final SolRange newSolRange, final int oldSol) {
		
		int newSol = Integer.MIN_VALUE;

		if (newSolRange == null || newSolRange == null) {
			return newSol;
		}
		final int initSol = newSolRange.getInitial();
		if (initSol == Integer.MIN_VALUE) {
			// no sol range, return "can't update" value
			return newSol;
		}
		if (newSolRange.contains(oldSol)) {
			// Keep old sol since in range
			newSol = oldSol;
		} else {
			// Set new sol value to initial sol from new range
			newSol = newSolRange.getInitial();
		}
		
		return newSol;
	}

	/**
	 * Updates old sol model value based on new sol range.
	 * @param model
	 * @param newSolRange new sol range to check for validity of old value
	 */
	public static void updateModel(PropertyManager model, final SolRange newSolRange) {
		
		int oldSol = getOldSol(model);
		int newSol = getNewSol(newSolRange, oldSol);
		
		if (oldSol == newSol) {
			// exit if no update needed
			return;
		}
		
		if (model != null) {
			model.setProperty("sol", newSol);
		}
	}
	
	/**
	 * Gets new sol from model and sol range.
	 * 
	 * @param model application model
	 * @param solRange sol range to check against
	 * @return new sol value or MIN_VALUE if update not possible
	 */
	public static int getNewSol(PropertyManager model, final SolRange solRange) {
		int oldSol = getOldSol(model);
		int newSol = getNewSol(solRange, oldSol);
		return newSol;
	}

	/**
	 * Gets old sol from model.
	 * 
	 * @param model application model
	 * @return old sol value or MIN_VALUE if update not possible
	 */
	protected static int getOldSol(PropertyManager model) {
		int oldSol = Integer.MIN_VALUE;
		if (model != null && model.isPropertySet("sol")) {
			oldSol = model.getIntProperty("sol");
		}
		return oldSol;
	}
	
}
