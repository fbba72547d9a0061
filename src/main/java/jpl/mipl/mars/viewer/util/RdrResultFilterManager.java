package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ProductContext;
import jpl.mipl.mars.viewer.ui.GeometrySelectModel;
import jpl.mipl.mars.viewer.ui.MissionFilterSelectModel;
import jpl.mipl.mars.viewer.ui.StageSelectModel;

/**
 *	Class that listens to application-wide models and manages the filtering of
 *	the result available from an RdrFinder.
 */
public class RdrResultFilterManager extends PropertyManagerImpl {
	protected PropertyManager appModel;
	protected GeometrySelectModel geoModel;
	protected MissionFilterSelectModel fltModel;
	protected StageSelectModel stgModel;
	
	protected AppModelListener appModelListener;
	protected InternalModelListener intModelListener;
	
	protected FilterDude filterDude;
	protected FilterUnderlayRetainer underlayRetainer;
	
  public static final String PROPERTY_RDR_SOURCE = "source_rdr_result";
  public static final String PROPERTY_RDR_TARGET = "filtered_rdr_result";

  public static final String OPTION_SPECIAL_FLAG = "the_specialist_flag";
	public static final String OPTION_GEOMETRY_MODE = "lets_get_geometric";
	public static final String OPTION_STAGE_MODE = "set_the_stage";

  public RdrResultFilterManager(PropertyManager appModel) {
		this.appModel = appModel;
		
		init();
	}
	
	/**
	 * Order matters here. The select models must be fetched and the FilterDude configured before
	 * the listeners are attached. refresh() at the end sets the source result, which reaches
	 * InternalModelListener, and updateTarget() then runs with the current filter modes.
	 */
	protected void init() {
		// Get references to relevant models.
		this.geoModel = (GeometrySelectModel) appModel.getProperty("geometry_select_model");
		this.fltModel = (MissionFilterSelectModel) appModel.getProperty("mission_filter_select_model");
		this.stgModel = (StageSelectModel) appModel.getProperty("stage_select_model");
		
		// Create internal listeners.
		this.appModelListener = new AppModelListener();
		this.intModelListener = new InternalModelListener();
		
		// Create FilterDude that determines if given RDR key satisifes the criteria.
		filterDude = new FilterDude();
		
		// Create class that ensures that at least one "folded" version of each set of 
		// underlay RDRs appears in the filtered set.
		underlayRetainer = new FilterUnderlayRetainer();
		
		// Get saved preferences. Else set defaults (-1 means no filtering).
		if (appModel.isPropertySet(OPTION_GEOMETRY_MODE)) {
			int geoMode = appModel.getIntProperty(OPTION_GEOMETRY_MODE);
			filterDude.setGeometryMode(geoMode);
		} else {
			// -1 for a mode and a null flag are the "no filtering" values that
			// FilterDude.satisfies always passes.
			filterDude.setGeometryMode(-1);
		}
		
		if (appModel.isPropertySet(OPTION_SPECIAL_FLAG)) {
			String specialFlag = appModel.getStringProperty(OPTION_SPECIAL_FLAG);
			filterDude.setSpecialFlag(specialFlag);
		} else {
			filterDude.setSpecialFlag(null);
		}
		
		if (appModel.isPropertySet(OPTION_STAGE_MODE)) {
			int stageMode = appModel.getIntProperty(OPTION_STAGE_MODE);
			filterDude.setStageMode(stageMode);
		} else {
			filterDude.setStageMode(-1);
		}
		
		// Attach internal listeners to application and filter models.
		attachListeners();
		
		// Initialize all options with values from the source result.
		refresh();
	}
	
	/**
	 * Listeners are removed before the fields are nulled, because removeListeners() skips any
	 * listener that is already null.
	 */
	public void nullify() {
		removeListeners();
		this.appModelListener = null;
		this.intModelListener = null;
		_optionsMap.clear();
	}
	
	//==================================================================
	// Attach/Remove Listeners
	//==================================================================
	
	protected void attachListeners() {
		// Attach ourself to the main model.  We need to be notified when the RdrResult changes (or others do).
		if (appModelListener != null)
			appModel.addPropertyChangeListener(appModelListener);
		
		// Attach ourself to the filter models.  We need to be notified when properties change.
		if (geoModel != null)
			geoModel.addPropertyChangeListener(appModelListener);
		
		// One AppModelListener serves the app model and all three select models and dispatches on
		// property name alone, so their property names must not collide.
		if (fltModel != null)
			fltModel.addPropertyChangeListener(appModelListener);

		if (stgModel != null)
			stgModel.addPropertyChangeListener(appModelListener);
		
		// Attach ourself to our own listener list so we can learn when the RdrResult source has changed.
		if (intModelListener != null)
			addPropertyChangeListener(intModelListener);
	}
		
	//==================================================================
	// Resource Refresh Methods
	//==================================================================
	
	/**
	 *	Refresh all options found.
	 */
	protected void refresh() {
		RdrResult result = (RdrResult) appModel.getProperty("rdr_views");
		
		setSourceResult(null);	// RdrResult that was saved off previously is no longer valid.
		
		// An updateTarget() triggered while the select models are updated below sees a null source
		// and publishes an empty result. The final setSourceResult() then rebuilds the filtered
		// result from the new source.
		determineAvailableGeometries(result);
		determineAvailableFilters(result);
		determineAvailableStages(result);
				
		setSourceResult(result);
	}
	
	/**
	 *	Determine which geometry dimensions are represented in the given RdrResult entries.
	 *	A GeometrySelectModel will be updated to reflect what dimensions are available.
	 */
	protected void determineAvailableGeometries(RdrResult result) {
		boolean foundRaw = false;
		boolean foundNominal = false;
		boolean foundActual = false;
		boolean foundTrapezoid = false;
		
		// With no result or no file finder, all four flags stay false and the geometry model is
		// told that nothing is available.
		if (result != null) {
			MarsImageFileFinder finder = result.getFileFinder();

			if (finder != null) {
				// Loop over each key.
				for (Iterator keyIt = result.getKeys(); keyIt.hasNext(); ) {
					String key = (String) keyIt.next();
					
					// Loop over all the entries for a given key.
					List list = result.getRdrsFor(key);

					for (Iterator entryIt = list.iterator(); entryIt.hasNext(); ) {
						Object entry = entryIt.next().toString();
            if (entry instanceof String) {
							String strEntry = (String) entry;
							strEntry = getEntryFilename(strEntry);
							
							if (strEntry == null)
								continue;
							
              int geoType = finder.extractGeometryType(strEntry);
              
              // Geometry codes 0 to 3 map to raw, nominal, actual and trapezoid; any other code
              // marks nothing.
              if (geoType == 0) {
                foundRaw = true;
              } else if (geoType == 1) {
                foundNominal = true;
              } else if (geoType == 2) {
                foundActual = true;
              } else if (geoType == 3) {
                foundTrapezoid = true;
              }
            }
          }
        }
      }
		}
		
    geoModel.setAvailable(foundRaw, foundNominal, foundActual, foundTrapezoid);
	}
	
	/**
	 * Entries beginning with "[" carry the filename between the bracket and the first apostrophe,
	 * e.g. "[X.IMG', ...]" gives "X.IMG". Without an apostrophe the result is null and callers
	 * skip the entry. Other entries are returned unchanged.
	 */
	protected String getEntryFilename(String entry) {
		if (entry.startsWith("[")) {
			int index = entry.indexOf("'");
			
			if (index != -1)
				entry = entry.substring(1, index);
			else
				entry = null;
		}
		
		return entry;
	}
	
	/**
	 *	Refresh the filter options.
	 */
	protected void determineAvailableFilters(RdrResult result) {
		// Stays null when there is no result, finder or UI context, so the filter model then
		// receives null rather than an empty list.
		List<String> filterList = null;
		
		if (result != null) {
			MarsImageFileFinder finder = result.getFileFinder();
			
			if (finder != null) {
				MissionSpecUiContext uiContext = finder.getUIContext();
				if (uiContext != null) {
					filterList = new ArrayList<String>();
					
					for (Iterator keyIt = result.getKeys(); keyIt.hasNext(); ) {
						String key = (String) keyIt.next();
						
						List list = result.getRdrsFor(key);

						for (Iterator entryIt = list.iterator(); entryIt.hasNext(); ) {
							Object entry = entryIt.next();
							
							if (entry instanceof String) {
								String filterEntry = uiContext.getFilterEntry((String) entry);
								// Keeps the list distinct. Entries go to getFilterEntry unchanged,
								// and non-String entries are skipped.
								if (filterEntry != null && !filterList.contains(filterEntry)) {
									filterList.add(filterEntry);
								}
							}
						}
					}
					
					Collections.sort(filterList);
				}
			}
		}
		
		fltModel.setFilters(filterList);
	}
	
	/**
	 *	Determine which stage options are represented in the given RdrResult entries.
	 *	A StageSelectModel will be updated to reflect what stages are available.
	 */
	protected void determineAvailableStages(RdrResult result) {
		boolean foundPrimary = false;
		boolean foundSecondary = false;
		boolean foundSpecial = false;
		
		if (result != null) {
			MarsImageFileFinder finder = result.getFileFinder();
			String namespace = finder == null ? null : finder.getProductNamespace();
			
			// A null namespace or a missing image configuration yields no ProductContext, which
			// leaves all three stage flags false.
			ProductContext prdCtx = getProductContext(namespace);
			
			if (prdCtx != null) {
				// Loop over each key.
				for (Iterator keyIt = result.getKeys(); keyIt.hasNext(); ) {
					String key = (String) keyIt.next();
					
					// Loop over all the entries for a given key.
					List list = result.getRdrsFor(key);

					for (Iterator entryIt = list.iterator(); entryIt.hasNext(); ) {
						Object entry = entryIt.next().toString();
						
						if (entry instanceof String) {
							String strEntry = (String) entry;
							strEntry = getEntryFilename(strEntry);
							
							if (strEntry == null)
								continue;
							
							String prodType = finder.extractImageType(strEntry, (short) 1);
							
							if (prodType != null) {
								int stageType = prdCtx.getStageType(prodType);
								
								// Stage codes 0, 1 and 2 map to primary, secondary and special;
								// other codes are ignored.
								if (stageType == 0)
									foundPrimary = true;
								else if (stageType == 1)
									foundSecondary = true;
								else if (stageType == 2)
									foundSpecial = true;
							}
						}
					}
				}
			}
		}
		
		stgModel.setAvailable(foundPrimary, foundSecondary, foundSpecial);
	}
	
	//==================================================================
	// Property I/O Methods
	//==================================================================
	
	public void setFilteredResult(RdrResult result) {
		setProperty(PROPERTY_RDR_TARGET, result);
	}
	
	/**
	 *	Get the filtered RdrResult.
	 */
	public RdrResult getFilteredResult() {
		return (RdrResult) getProperty(PROPERTY_RDR_TARGET);
	}
	
	/**
	 *	Set the source RdrResult to be filtered
	 */
	public void setSourceResult(RdrResult source) {
		setProperty(PROPERTY_RDR_SOURCE, source);
	}
	
	/**
	 *	Get the source RdrResult to be filtered.
	 */
	public RdrResult getSourceResult() {
		return (RdrResult) getProperty(PROPERTY_RDR_SOURCE);
	}
	
	//==================================================================
	// Misc Methods
	//==================================================================
	
	protected void removeListeners() {
		// Detach ourself from the main model.
		if (appModelListener != null)
			appModel.removePropertyChangeListener(appModelListener);
		
		// Detach ourself from the filter models.
		if (geoModel != null)
			geoModel.removePropertyChangeListener(appModelListener);
		
		if (fltModel != null)
			fltModel.removePropertyChangeListener(appModelListener);

		if (stgModel != null)
			stgModel.removePropertyChangeListener(appModelListener);
		
		// Detach ourself from our own listener list.
		if (intModelListener != null)
			removePropertyChangeListener(intModelListener);
	}
	
	protected void updateTarget() {
		RdrResult source = getSourceResult();
		
		// A null source still publishes an empty result with no finder, so updateTarget() itself
		// never publishes null.
		if (source == null) {
      RdrResult nullResult = new RdrResultBase((MarsImageFileFinder)null);
			setFilteredResult(nullResult);
			
			return;
		}
		
		source.getRequest();
		MarsImageFileFinder finder = source.getFileFinder();
		
		// Get the ProductContext for the product type.
		ProductContext prodCtxt = getProductContext(finder == null ? null : finder.getProductNamespace());
		
		RdrResultBase target = new RdrResultBase(finder);
		
		// The target reuses the source's finder and key parser so that its keys are read the same
		// way.
		target.setKeyParser(source.getKeyParser());
		
		List<String> newkeys = new ArrayList<String>();
		Map<String, List> newmap = new HashMap<String, List>();
		
		for (Iterator it = source.getKeys(); it.hasNext(); ) {
			String key = (String) it.next();
			List rdrList = source.getRdrsFor(key);
			
			// Do another filter on entries within key.
			List filteredList = filterList(rdrList, finder, prodCtxt);

			// If need be, ensure source underlays at least one view from each underlay group are included.
			if (appModel.getBooleanProperty("when_filter_ensure_underlay"))
				filteredList = underlayRetainer.ensureSourceTypeIncludes(finder, rdrList, filteredList);
			
			// Keys left with no entries are dropped. newkeys keeps the survivors in source order,
			// since newmap is a HashMap.
			if (filteredList != null && !filteredList.isEmpty()) {
				newkeys.add(key);
				newmap.put(key, filteredList);
			}
		}
		
		// Recreate result from previous one.
		for (Iterator it = newkeys.iterator(); it.hasNext(); ) {
			String key = (String) it.next();
			List entries = newmap.get(key);
			
			// Add all in list individually in order to keep proper count.
			if (!entries.isEmpty()) {
				for (Iterator subIt = entries.iterator(); subIt.hasNext(); ) {
					Object entry = subIt.next();
					target.addRdr(key, entry, true);
				}
			}
		}
		
		// Update target result.
		if (target.getTotalCount() > 0) {
			setFilteredResult(target);
		} else {
      RdrResult nullResult = new RdrResultBase((MarsImageFileFinder)null);
			setFilteredResult(nullResult);
		}
	}
	
	protected ProductContext getProductContext(String namespace) {
		ProductContext pc = null;
		
		if (namespace == null)
			return pc;
		
		ImageConfiguration imgCfg = (ImageConfiguration) appModel.getProperty("image_configuration");
		
		if (imgCfg != null) {
			pc = imgCfg.getProductContext(namespace);
		}
		
		return pc;
	}
	
	/**
	 * Null input gives null, which updateTarget() treats as an empty key. Non-String entries
	 * always pass through unfiltered.
	 */
	protected List<Object> filterList(List<Object> inList, MarsImageFileFinder finder, ProductContext prodCtx) {
		if (inList == null)
			return null;

		List<Object> outList = new ArrayList<Object>();
		
		for (Iterator it = inList.iterator(); it.hasNext(); ) {
			Object entry = it.next();
			
			if (entry instanceof String) {
				String strEntry = (String) entry;
				
				if (passesFilters(strEntry, finder, prodCtx)) {
					outList.add(entry);
				}
			} else {
				outList.add(entry);
			}
		}
		
		return outList;
	}
	
	protected boolean passesFilters(String entry, MarsImageFileFinder finder, ProductContext prodCtxt) {
		if (filterDude == null)
			return true;
		
    boolean sourceType = false;
    
		// With no finder, the geometry type is -1 and the special filter value is null, so any
		// active geometry or special filter rejects the entry.
		String prodType = finder == null ? null : finder.extractImageType(entry, (short) 1);
    int geoType = finder == null ? -1 : finder.extractGeometryType(entry);
    String specialFilter = null;

		if (finder != null && finder.getUIContext() != null)
			specialFilter = finder.getUIContext().getFilterEntry(entry);
		
		// Without a ProductContext the stage type stays -1, which passes only when no stage filter
		// is set.
		int stageType = -1;
		if (prodCtxt != null)
			stageType = prodCtxt.getStageType(prodType);

    boolean satifies = filterDude.satisfies(geoType, sourceType, specialFilter, stageType);

		return satifies;
	}
	
	//==================================================================
	// Listeners
	//==================================================================

	/*	Listen for changes in individual filters and the rdr_views property.
	 */
	class AppModelListener implements PropertyChangeListener {
		/**
		 * Property names are matched case-insensitively. The integer cases unbox the new value, so
		 * those events must carry a non-null Integer. App options and select-model events write
		 * the same FilterDude fields, so the latest event of either kind wins.
		 */
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			// Handle special flag changes
			if (propName.equalsIgnoreCase(OPTION_SPECIAL_FLAG)) {
				String newSpecFlag = (String) pce.getNewValue();
				filterDude.setSpecialFlag(newSpecFlag);
				updateTarget();
			}
			
			// Handle geometry changes
			else if (propName.equalsIgnoreCase(OPTION_GEOMETRY_MODE)) {
				int newGeoMode = (Integer) pce.getNewValue();
				filterDude.setGeometryMode(newGeoMode);
				updateTarget();
			}
			
			// Handle results from a new reduction
			else if (propName.equalsIgnoreCase("rdr_views")) {
				// A new reduction rescans the entries and rebuilds the available options before
				// the result is filtered again.
				refresh();
			}
			
			// Handle filter model geometry change
			else if (propName.equalsIgnoreCase("geo_model_selected_geometry")) {
				int newGeoMode = (Integer) pce.getNewValue();
				filterDude.setGeometryMode(newGeoMode);
				updateTarget();
			}
			
			// Handle filter model filter change
			else if (propName.equalsIgnoreCase("mission_filter_model_selected")) {
				String filter = (String) pce.getNewValue();
				filterDude.setSpecialFlag(filter);
				updateTarget();
			}
			
			// Handle filter model stage change
			else if (propName.equalsIgnoreCase("stage_model_selected_stage")) {
				int newStageMode = (Integer) pce.getNewValue();
				filterDude.setStageMode(newStageMode);
				updateTarget();
			}
		}
	}
	
	/**
	 *	Handle changes to our internal source result container.
	 */
	class InternalModelListener implements PropertyChangeListener {
		/**
		 * Rebuilds the filtered result whenever this manager's own source property changes.
		 */
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			// Handle source result change
			if (propName.equalsIgnoreCase(PROPERTY_RDR_SOURCE)) {
				updateTarget();
			}
		}
	}
	
	//==================================================================
	// Inner classes
	//==================================================================
	
	class FilterDude {
		/**
		 * -1 for a mode and null for the special filter mean that check is off.
		 */
		protected int geometryMode = -1;
		protected String specialFilter = null;
    protected int stageMode = -1;
    
		public FilterDude() {
		}
		
		public void setGeometryMode(int mode) {
			geometryMode = mode;
		}

		public void setSpecialFlag(String flag) {
			specialFilter = flag;
		}
		
		public void setStageMode(int mode) {
			stageMode = mode;
		}
		
		public int getGeometryMode() {
			return geometryMode;
		}
		
		public String getSpecialFlag() {
			return specialFilter;
		}
    
    public int getStageMode() {
      return stageMode;
    }
    
    /**
     * An entry passes only if all three checks pass. sourceMode bypasses the stage and special
     * checks but not the geometry check. The special filter comparison is exact and
     * case-sensitive.
     */
    public boolean satisfies(int geoType, boolean sourceMode, String specialType, int stageType) {
      boolean geoOk = false;
      boolean specOk = false;
      boolean stageOk = false;
      
			// Do geometry filter check.
			if (geometryMode == -1) {
				geoOk = true;
			} else {
				if (geometryMode == geoType) {
					geoOk = true;
        }
      }
      
			// Do stage filter check.
			if (stageMode == -1) {
				stageOk = true;
			} else if (stageMode == stageType || sourceMode) {
        stageOk = true;
      }
			
			// Do mission highlight check.
			if (specialFilter == null) {
				specOk = true;
			} else {
        if (specialFilter.equals(specialType) || sourceMode) {
					specOk = true;
        }
      }
      
			return geoOk && specOk && stageOk;
    }
  }
}
