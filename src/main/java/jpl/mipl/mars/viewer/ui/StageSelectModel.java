/*
 * Holds the stage filter state as properties of a property manager: the selected mode, a default
 * mode, and whether each of the primary, secondary and special stages is available. Modes are
 * accepted only from -1 through 2, and other values are dropped without any change. setAvailable
 * is the entry point after a new set of stages is known. It falls back to All if the current stage
 * is gone, stores the new flags, and then applies the default mode if that stage is available.
 */
package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.util.TypeIdToName;

/*
 * Stage modes: -1 = all, 0 = primary, 1 = secondary, 2 = special.
 */
public class StageSelectModel extends PropertyManagerImpl {
	
	public static final String OPTION_SELECTED_STAGE = "stage_model_selected_stage";
	public static final String OPTION_DEFAULT_STAGE = "stage_model_default_stage";
	public static final String OPTION_ENABLED_ALL = "stage_model_all_enabled";
	public static final String OPTION_ENABLED_PRIMARY = "stage_model_primary_enabled";
	public static final String OPTION_ENABLED_SECONDARY = "stage_model_secondary_enabled";
	public static final String OPTION_ENABLED_SPECIAL = "stage_model_special_enabled";
	
	public StageSelectModel() {
		init();
	}
	
	/**
	 * Construction starts with All selected and a default of All, applies any VM override of the
	 * default, and then marks every stage unavailable; that last call leaves the mode at All,
	 * because checkDefaultStage only selects a default stage that is enabled.
	 */
	protected void init() {
		setMode(-1);
		setDefaultMode(-1);
		
		// check for override of setDefaultMode via VM
		checkSystemPropertyOverrides();
		
		setAvailable(false, false, false);
	}
	
	/* Sets the default stage select mode from a VM system property, if given.
	 * Values not accepted by setDefaultMode are ignored.
	 */
	@Override
	protected void checkSystemPropertyOverrides() {
		String propValue = System.getProperty("miv.stage.select.default");
		
		if (propValue != null)
		{
			// The value is lowercased first, so 'Primary' and 'primary' give the same lookup.
			int value = TypeIdToName.getStageType(propValue.toLowerCase());
			setDefaultMode(value);
		}
		
	}
	
	/**
	 * All stays selectable whatever the availability flags say.
	 */
	public boolean isAllEnabled() {
		return true;
	}
	
	public boolean isPrimaryEnabled() {
		return getBooleanProperty(OPTION_ENABLED_PRIMARY);
	}
	
	public boolean isSecondaryEnabled() {
		return getBooleanProperty(OPTION_ENABLED_SECONDARY);
	}
	
	public boolean isSpecialEnabled() {
		return getBooleanProperty(OPTION_ENABLED_SPECIAL);
	}
	
	public boolean isAllSelected() {
		if (getMode() == -1) return true;
		return false;
	}
	
	public boolean isPrimarySelected() {
		if (getMode() == 0) return true;
		return false;	
	}
	
	public boolean isSecondarySelected() {
		if (getMode() == 1) return true;
		return false;
	}
	
	public boolean isSpecialSelected() {
		if (getMode() == 2) return true;
		return false;
	}
	
	public void setMode(int mode) {
		// A value outside -1..2 matches no case, so setMode(5), for example, leaves the current
		// mode unchanged.
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case -1:
			setProperty(OPTION_SELECTED_STAGE, mode);
			break;
		}
		
	}
	
	public int getMode() {
		return getIntProperty(OPTION_SELECTED_STAGE);
	}
	
public void setDefaultMode(int mode) {
		
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case -1:
			setProperty(OPTION_DEFAULT_STAGE, mode);
			break;
		}
	}
	
	public int getDefaultMode() {
		return getIntProperty(OPTION_DEFAULT_STAGE);
	}
	
	/**
	 * Example: with mode 1 and a call of setAvailable(true, false, false), the mode resets to -1;
	 * if the default mode is 0, checkDefaultStage then sees primary enabled and selects mode 0.
	 */
	public void setAvailable(boolean primary, boolean secondary, boolean special) {
		int mode = getMode();
		if (mode != -1)
		{
			boolean resetToAll = false;
			if (mode == 0)
			{
				if (! primary) resetToAll = true;
			}
			else if (mode == 1)
			{
				if (! secondary) resetToAll = true;
			}
			else if (mode == 2)
			{
				if (! special) resetToAll = true;
			}
			if (resetToAll)
			{
				setMode(-1);
			}
		}
		// The flags are stored after the possible reset and before checkDefaultStage, so the
		// default check reads the new availability rather than the old.
		setProperty(OPTION_ENABLED_PRIMARY, primary);
		setProperty(OPTION_ENABLED_SECONDARY, secondary);
		setProperty(OPTION_ENABLED_SPECIAL, special);
		
		// now it's time to check default mode selection, if necessary
		checkDefaultStage();
	}
	
	/*
	 * Proactive setup of 'soon-to-be-selected' stage, after available stages refreshed.
	 * Performs default mode selection, if possible.
	 */
	protected void checkDefaultStage()
	{
		int defaultStage = getDefaultMode();
		if (defaultStage == -1)
		{
			// trivially, always enabled, so nothing to do
		}
		else if (defaultStage == 0)
		{
			if (isPrimaryEnabled())
			{
				setMode(0);				
			}
		}
		else if (defaultStage == 1)
		{
			if (isSecondaryEnabled())
			{
				setMode(1);				
			}
		}
		else if (defaultStage == 2)
		{
			if (isSpecialEnabled())
			{
				setMode(2);				
			}
		}
		
	}
	

}
