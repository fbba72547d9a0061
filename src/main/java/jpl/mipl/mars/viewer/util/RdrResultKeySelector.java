/*
 * Finds the index of the first key in a list whose parsed attributes match those of a reference
 * key on every attribute the model has checked. The parser turns each key into a five-slot int
 * array of eye, size, geometry, projection and visualization values, and the model's selections
 * become a parallel boolean mask. satisfies compares only the masked slots. The result is -1 when
 * the model is disabled or nothing matches.
 */
package jpl.mipl.mars.viewer.util;

import java.util.List;

import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;

public class RdrResultKeySelector {
	RetainResultKeyModel model;
	
	protected static final int ARRAY_SIZE = 5;
	
	public RdrResultKeySelector(RetainResultKeyModel model) {
		this.model = model;
	}
	
	/**
	 * Null entries are skipped. A null parser or null checkKey yields empty flag arrays, so no key
	 * matches and the result is -1.
	 */
	public int selectKey(List keys, String checkKey, RdrResultKeyParser parser) {
		if (!model.isEnabled())
			return -1;

		int[] checkKeyFlags = getFlagArray(checkKey, parser);
		boolean[] boolArray = getCheckArray();
		
		for (int i = 0; i < keys.size(); i++) {
			Object curObj = keys.get(i);
			
			if (curObj == null)
				;
			else {
				String curKey = curObj.toString();
				int[] curFlags = getFlagArray(curKey, parser);
				
				if (satisfies(checkKeyFlags, curFlags, boolArray)) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Only slots whose flag is true are compared. If every flag is false, any two five-slot arrays
	 * pass, so selectKey returns the first non-null key.
	 */
	protected boolean satisfies(int[] reference, int[] subject, boolean[] flags) {
		if (reference == null || reference.length == 0)
			return false;
		
		if (subject == null || subject.length == 0)
			return false;
		
		if (flags == null || flags.length == 0)
			return false;

		if (reference.length != flags.length)
			return false;
		
		if (subject.length != flags.length)
			return false;
		
		boolean satisfies = true;
		
		for (int i = 0; satisfies && i < flags.length; i++) {
			if (flags[i]) {
				if (reference[i] != subject[i])
					satisfies = false;
			}
		}
		
		return satisfies;
	}
	
	/**
	 * The slot order must match getCheckArray, because satisfies pairs the two arrays by index.
	 */
	protected int[] getFlagArray(String key, RdrResultKeyParser parser) {
		int[] flags = new int[0];
		
		if (key == null)
			return flags;
		
		if (parser == null)
			return flags;
		
		flags = new int[ARRAY_SIZE];
		flags[0] = parser.getKeyEye(key);
		flags[1] = parser.getKeySize(key);
		flags[2] = parser.getKeyGeometry(key);
		flags[3] = parser.getKeyProjection(key);
		flags[4] = parser.getKeyVisualization(key);
		
		return flags;
	}
	
	protected boolean[] getCheckArray() {
		boolean[] flags = new boolean[ARRAY_SIZE];
		flags[0] = model.isEyeSelected();
		flags[1] = model.isSizeSelected();
		flags[2] = model.isGeometrySelected();
		flags[3] = model.isProjectionSelected();
		flags[4] = model.isVizTypeSelected();
		
		return flags;
	}
	
}
