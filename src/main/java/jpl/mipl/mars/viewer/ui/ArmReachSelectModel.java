package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * This model keeps track of the arms and configurations from which the user wants to have displayed. This model is backend to 
 * the ArmPreloadSelectPanel class, which has the UI that shows the configurations to the screen. 
 * <p>
 * If items are changed, is best to call the 'setSet' methods first, then set the indicies. The indices setters will make sure values 
 * are within bounds and filled/truncated if nessesary. The set methods reset the indices to their defaults.
 *
 */

public class ArmReachSelectModel extends PropertyManagerImpl {
	
	public static final String PROPERTY_ARM_INDICES  = "armReachArmIndices";
	
	public static final String PROPERTY_CONFIG_INDICES = "armReachConfigIndices";
	
	public static final String PROPERTY_ARM_SET = "armReachAvailableArms";
	
	public static final String PROPERTY_CONFIG_SET = "armReachAvailableConfigs";
	
	public static final int BEST_CONFIGURATION = Integer.MAX_VALUE;

	
	public ArmReachSelectModel() {
		setArmSet(null);
		setConfigurationSet(null);
		setArmIndices(getDefaultArmIndices());
		setConfigurationIndices(getDefaultConfigurationIndices());
	}
	
	
	public void setArmSet(String [] armSet) {
		if (armSet == null) { armSet = new String[0]; }
		int len = armSet.length;
		setArmIndices(getInitialIndices(len, false));
		setProperty(PROPERTY_ARM_SET, armSet);
		setArmIndices(getDefaultArmIndices());
	}
	
	public String [] getArmSet() {  
		return (String [])getProperty(PROPERTY_ARM_SET); 
	}

	
	/**
	 * When setting the configuration set, indices are also reset to the
	 * defaults for the new length.<br>
	 * @param configSet
	 */
	public void setConfigurationSet(String [] configSet) {
		if (configSet == null) { configSet = new String[0]; }
		int len = configSet.length;
		setConfigurationIndices(getInitialIndices(len, true));
		setProperty(PROPERTY_CONFIG_SET, configSet);
		setConfigurationIndices(getDefaultConfigurationIndices());
	}
	
	public String [] getConfigurationSet() { 
		return (String [])getProperty(PROPERTY_CONFIG_SET); 
	}
	
	protected int getArmSetLength() { 
		String [] armSet = getArmSet();
		int len = (armSet == null)? 0 : armSet.length;
		return len;
	}
	
	protected int getConfigSetLength() { 
		String [] cfgSet = getConfigurationSet();
		int len = (cfgSet == null)? 0 : cfgSet.length;
		return len;
	}
	
	public void setArmIndices(boolean [] armIds) {
		int armSetLen = getArmSetLength();
		armIds = ensureArraySize(armIds, armSetLen);
		
		setProperty(PROPERTY_ARM_INDICES, armIds);
	}
	public boolean [] getArmIndices() {
		return (boolean [])getProperty(PROPERTY_ARM_INDICES);
	}
	
	public void setConfigurationIndices(boolean [] configIds) {
		int cfgSetLen = getConfigSetLength();
		configIds = ensureArraySize(configIds, cfgSetLen);
		
		setProperty(PROPERTY_CONFIG_INDICES, configIds);
		
	}
	public boolean [] getConfigurationIndices() {
		return (boolean [])getProperty(PROPERTY_CONFIG_INDICES); 
	}
	
	
	public boolean [] getDefaultArmIndices() {
		int len = getArmSetLength();
		return getInitialIndices(len, false);
	}
	
	public boolean [] getDefaultConfigurationIndices() {
		int len = 0;
		len = getConfigSetLength();
		
		boolean [] flags = getInitialIndices(len, false);
		for (int i = 0; i < len; i++) {
			flags[i] = true;
		}
		
		return flags;
	}
	
	public boolean [] getInitialIndices(int len, boolean selectLast) {
		boolean [] defFlags = new boolean [len];
		if (len>0){
			if(selectLast){
				defFlags[len-1] = true;
			} else {
				defFlags[0] = true; // select first by default
			}
		}
		return defFlags;
	}
	
	/**
	 * Resets the arm and configuration selections to defaults. 
	 */
	public void reset() {
		setArmIndices(getDefaultArmIndices());
		setConfigurationIndices(getDefaultConfigurationIndices());
		
	}
		
	
	protected boolean [] ensureArraySize(boolean [] original, int expectedLen){
		boolean [] returnVal = original;
		
		if (original == null) {
			boolean [] newArr = new boolean [expectedLen];
			for (int i = 0; i < expectedLen; i++) {
				newArr[i] = true;
			}
			
			returnVal = newArr; 
		} else if (original.length < expectedLen) {
			boolean [] newArr = new boolean [expectedLen];
			
			for (int i = 0; i < original.length; i ++) {
				newArr[i] = original[i];
			}
			for (int i = original.length; i < expectedLen; i ++){
				newArr[i] = false;
			}
			returnVal = newArr;
		} else if (original.length > expectedLen) {
			boolean [] newArr = new boolean [expectedLen];
			for (int i = 0; i < expectedLen; i++) {
				newArr[i] = original[i];
			}
			returnVal = newArr;
		}
		return returnVal;
	}
	
	public static boolean [] reverseBoolArray(boolean [] input) {
		if (input == null) { return null; }
		
		int size = input.length;
		boolean [] output = new boolean[size];
		
		for (int i = 0; i < size; i++) {
			output[i] = input[size - i - 1];
		}
		return output;
		
	}
}
