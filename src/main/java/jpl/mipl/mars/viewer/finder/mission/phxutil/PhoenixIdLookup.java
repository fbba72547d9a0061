package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.util.HashMap;
import java.util.Map;

/**
 * A Map of Phoenix file names to image ids.
 */
public class PhoenixIdLookup {
	
	public Map<String, String> lookup;
	
	public PhoenixIdLookup() {
		
		//lookup map of file rootnames to image ids.
		lookup = new HashMap<String, String>();
		
	}
	
	public void add(String name, String id) {
		lookup.put(name, id);
	}
	
	public String get(String name) {
		String id = lookup.get(name);
		return id;
	}
	
}
