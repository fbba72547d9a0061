package jpl.mipl.mars.viewer.xten.help;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Registry for all help extensions. 
 * 
 * <p> Description: Registry for all help extensions. </p>
 *
 */
public class HelpExtensionRegistry {
	
	public HelpExtensionRegistry() {
		init();
	}
		
	protected void init() {
		_uniqueCheckMap = new Hashtable<String, HelpExtension>(); 
		_entries = new Hashtable<String, List<HelpExtension>>();
		
		_subMenuNameList = new ArrayList();
		
		// Initialize the top-menu entry list
		List defaultList = new ArrayList(); 
		_entries.put(TOP_MENU_KEY, defaultList);
	}
	
	public int getSize() {
		int count = 0;
		
		Set<String> keys = _entries.keySet();
		for (String key : keys) {
			List<HelpExtension> list = _entries.get(key);
			if (list != null) {
				count += list.size();
			}
		}
		return count;
	}
	
	public HelpExtension[] getExtensionsForTop() {
		return getExtensionsForSubmenu(TOP_MENU_KEY);
	}
	
	public String[] getSubmenus() {
		String[] menuNames = new String[0];
		menuNames = (String[]) _subMenuNameList.toArray(menuNames);
		return menuNames;
	}
	
	public HelpExtension[] getExtensionsForSubmenu(String submenu) {
		HelpExtension[] entries = new HelpExtension[0];
		
		List<HelpExtension> list = _entries.get(submenu);
		
		if (list != null) {
			entries = list.toArray(entries);
		}
		
		return entries;
	}
	
	/** Construct map key from submenu name and member name. Null can be
	 * accepted for submenu, meaning it resides at top level. */
	protected static String formJointKey(String submenu, String title) {
		if (title == null) return null;
		
		if (submenu == null) {
			submenu = TOP_MENU_KEY;
		}
		return new StringBuilder(submenu).append(":").append(title).toString();
	}
	
	/** Does nothing if one with same title and submenu already in list. */
	public void addHelpExtension(HelpExtension exten) {
		if (exten != null) {
			String title = exten.getTitle();
			if (title == null) return;
			
			String submenu = exten.getSubmenu();
			if (submenu == null) {
				submenu = TOP_MENU_KEY;
			}
			String uniqueKey = formJointKey(submenu, title);
			if (_uniqueCheckMap.containsKey(uniqueKey)) return;
			
			_uniqueCheckMap.put(uniqueKey, exten);
			
			// First see if submenu already exists
			List<HelpExtension> list = _entries.get(submenu);
			if (list == null) {
				list = new ArrayList<HelpExtension>();
				_entries.put(submenu, list);
				if (!_subMenuNameList.contains(submenu)) {
					_subMenuNameList.add(submenu);
				}
			}
			
			if (!list.contains(exten)) {
				list.add(exten);
			}
		}
	}
	
		/**
		 * Method to return a specific help extension by submenu and title.
		 * Accepts null for submenu, meaning it resides at top level.
		 * 
		 * @param submenu
		 *            the submenu name, or null for the top level.
		 * @param title
		 *            the title of the HelpExtension object.
		 * 
		 * @return the HelpExtension instance, or null if there's no such thing.
		 */
		public HelpExtension getExtension(String submenu, String title) {
			HelpExtension entry = null;
			String lookup = formJointKey(submenu, title);
			if (lookup != null) {
				entry = _uniqueCheckMap.get(lookup);
			}
			return entry;
		}
		
		public void testDump(OutputStream os) {
			StringBuffer buffer = new StringBuffer("Dump of help extension registry:\n");
			buffer.append("==================================================\n");
			
			// TO DO
			
			buffer.append("==================================================\n");
			try {
				os.write(buffer.toString().getBytes());
			}
			catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
		}
		
			protected Map<String, HelpExtension> _uniqueCheckMap;
			protected Map<String, List<HelpExtension>> _entries;
			protected List _subMenuNameList;
			protected String[] _submenuNames;
			protected Map<String, String> _nameToIdMap;
			protected String _initial;
			
			protected static final String TOP_MENU_KEY = "";
}
