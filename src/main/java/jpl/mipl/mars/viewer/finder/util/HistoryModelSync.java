/*
 * Keeps a FileFinderHistory and a string property of a PropertyManager in step in both directions.
 * On construction the history is parsed from the property text, falling back to an empty history,
 * and the model's current "file_finder" type and root are added. After that, each history change
 * is encoded back into "file_finder_history_text". Each new "file_finder" value in the model adds
 * an entry, and an empty or null history text clears the history. The shared instance uses the
 * application property manager.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class HistoryModelSync {
	protected FileFinderHistory history;
	protected PropertyManager model;
	protected String modelProperty;
	
	/**
	 * Lazily created by getInstance; the check and the assignment are not synchronized.
	 */
	private static HistoryModelSync __INSTANCE;
	
	public static HistoryModelSync getInstance() {
		if ( __INSTANCE == null ) {
			__INSTANCE = new HistoryModelSync();
		}
		
		return __INSTANCE;
	}
	
	protected HistoryModelSync() {
		this(ApplicationPropertyManager.get(), "file_finder_history_text");
	}
	
	public HistoryModelSync(PropertyManager model, String propertyName) {
		this.model = model;
		this.modelProperty = propertyName;
		
		// init runs before attachListeners, so the entry added for the current finder does not
		// trigger a write-back of the history text to the model.
		init();
		attachListeners();
	}
	
	protected void init() {
		// setupHistory must run first, since addCurrentState needs a non-null history.
		setupHistory();
		addCurrentState();
	}
	
	protected void setupHistory() {
		String text = model.getStringProperty(modelProperty);
		if ( text != null ) {
			try {
				// Text that fails to parse leaves history null, so the empty history below
				// replaces it.
				history = FileFinderHistory.parse(text);
			} catch ( Exception ex ) {
				//silent fail (just don't set the history)
			}
		}
		if ( history == null ) {
			history = new FileFinderHistory();
		}
	}
	
	protected void addCurrentState() {
		// Cast of the model value; a missing "file_finder" property just skips adding an entry.
		MarsImageFileFinder finder = (MarsImageFileFinder)model.getProperty("file_finder");
		if ( finder != null ) {
			String type = finder.getType();
			String root = finder.getRoot();
			
			history.addEntry(type, root);
		}
	}
	
	public FileFinderHistory getHistory() {
		return history;
	}
	
	protected void attachListeners() {
		// Property name is fixed here, not taken from modelProperty, so both listeners use
		// "file_finder_history_text" even when another name was passed to the constructor.
		this.history.addFileFinderHistoryChangeListener(new HistoryListener());
		this.model.addPropertyChangeListener(new ModelListener());
	}
	
	class ModelListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			
			if ( propName.equals("file_finder") ) {
				MarsImageFileFinder finder = (MarsImageFileFinder)pce.getNewValue();
				String ffType = finder.getType();
				String ffRoot = finder.getRoot();
				
				HistoryModelSync.this.history.addEntry(ffType, ffRoot);
			} else if ( propName.equals("file_finder_history_text") ) {
				String text = (String)pce.getNewValue();
				// Non-empty text, including the value written by HistoryListener, is not parsed
				// back into the history; only a cleared property clears it.
				if ( text == null || text.isEmpty() ) {
					HistoryModelSync.this.history.clear();
				}
			}
		}

	}
	
	class HistoryListener implements FileFinderHistoryChangeListener {

		@Override
		public void historyChanged() {
			String historyText = FileFinderHistory.encode(HistoryModelSync.this.history);
			if ( historyText != null ) {
				HistoryModelSync.this.model.setProperty("file_finder_history_text", historyText);
			}
		}

	}
}
