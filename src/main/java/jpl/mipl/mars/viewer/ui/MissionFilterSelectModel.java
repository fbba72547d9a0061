package jpl.mipl.mars.viewer.ui;

import java.util.List;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * Model holding information about currently selected mission mode filter.
 */
public class MissionFilterSelectModel extends PropertyManagerImpl {

	public static final String OPTION_SELECTED_ENTRY	= "mission_filter_model_selected";
	
	public static final String OPTION_PREVIOUS_ENTRY	= "mission_filter_model_previous";
	
	public static final String OPTION_NAME				= "mission_filter_model_name";
	
	public static final String OPTION_FILTER_LIST		= "mission_filter_model_filter_list";
	
	/**
	 * Blank constructor.
	 */
	public MissionFilterSelectModel() {
		
		setFilterName(null);
		setFilters(null);
		setSelectedFilter(null);
	}

	/**
	 * Sets currently selected filter. May be null.
	 * 
	 * @param mode
	 */
	public void setSelectedFilter(String mode) {

		setProperty(OPTION_SELECTED_ENTRY, mode);
		
		// Keep previous selection history - may be reset to null, i.e., unfiltered
		if(mode != null) {
			
			setProperty(OPTION_PREVIOUS_ENTRY, mode);
		}
	}
	
	/**
	 * Forgets all previous selections.
	 */
	public void resetSelection() {
		
		setProperty(OPTION_SELECTED_ENTRY, (String)null);
		setProperty(OPTION_PREVIOUS_ENTRY, (String)null);
	}
	
	/**
	 * Returns currently selected filter. May be null.
	 * 
	 * @return
	 */
	public String getSelectedFilter() {
		
		return getStringProperty(OPTION_SELECTED_ENTRY);
	}
	
	/**
	 * Sets current filter set name. May be null.
	 * 
	 * @param name
	 */
	public void setFilterName(String name) {

		// Reset any associated filter list
		if( name == null ) {
			
			setFilters(null);
		}

		setProperty(OPTION_NAME, name);
	}
	
	/**
	 * Returns current filter set name. May be null.
	 * @return
	 */
	public String getFilterName() {
		
		return getStringProperty(OPTION_NAME);
	}
	
	/**
	 * Sets filters expected to match current filter set name. May be null.
	 * Note: property event fired every time this method is called.
	 * 
	 * @param filters
	 */
	public void setFilters(List filters) {
		
		// Must check that any selected filter still exists with
		// non-null filter list and that filter list includes previous
		// selected
		String filter = getSelectedFilter();
		String newFilter = null;
		
		if( filter != null ) {
			
			boolean reset = false;
			
			if( filters == null || filters.isEmpty() ) {
				
				reset = true;
			} else if( !filters.contains(filter) ) {
				
				reset = true;
			}
			
			if( reset ) {
				
				// Clear selected filter
				setSelectedFilter(null);

			} else {
				
				// Reset selected filter to itself, causing update
				newFilter = filter;
			}
			
		} else {

			// Filter may not be selected, but a filter may have been
			// selected earlier; restore it if the new filter list
			// contains it.
			String previous = getStringProperty(OPTION_PREVIOUS_ENTRY);
					
			if( filters != null && filters.contains(previous) ) {
				
				newFilter = previous;
			}
		}

		// Always update filter set (update events pass through)
		setProperty(OPTION_FILTER_LIST, filters);

		if( newFilter != null ) {
			
			// Restore previous selection against the new filter list
			setSelectedFilter(newFilter);
		}
	}
	
	/**
	 * Returns current filter set. May be null if no filters available for
	 * current filter model.
	 * 
	 * @return
	 */
	public List<String> getFilters() {

		//NOTE: may be null list, may be empty list
		return (List<String>)getProperty(OPTION_FILTER_LIST);
	}
}
