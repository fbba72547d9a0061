/*
 * Collection of ImageDescriptionEntry objects keyed by id, plus a title and a version, filled by
 * ImageDescriptionBuilder. A hashtable serves lookup by id, while a separate list keeps ids in
 * first-insertion order for getIds and toString.
 */
package jpl.mipl.mars.viewer.image.desc;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ImageDescriptions {
	public static final String SEPARATOR = ":";
	public static final String LIST_SEPARATOR = ",";

	// Standard properties
	protected String title;
	protected String version;
	// Individual image descriptions, by id
	protected Map<String, ImageDescriptionEntry>_lookup;
	// Separate list to preserve insertion order by id
	protected List<String> _sortedKeys;

	
	public ImageDescriptions(){
		init();
	}
	
	/**
	 * Called from the constructor; calling it again empties the entries but leaves the title and
	 * version.
	 */
	protected void init(){
		_lookup = new Hashtable<String, ImageDescriptionEntry>();
		_sortedKeys = new ArrayList<String>();
	}
	
	/**
	 * Adding id A, then B, then A again stores the second A in the map, but getIds still returns
	 * A, B, because the list records only the first insertion.
	 */
	public void addImageDescription(ImageDescriptionEntry descn){
		String imageId = descn.getId();
		_lookup.put(imageId, descn);
		if(!_sortedKeys.contains(imageId)){
			_sortedKeys.add(imageId);
		}
	}
	
	/**
	 * Returns null for an id that was never added.
	 */
	public ImageDescriptionEntry getImageDescription(String id){
		ImageDescriptionEntry entry = null;
		entry = _lookup.get(id);
		return entry;
	}
	
	/**
	 * Builds a new array on each call, in first-insertion order, and an empty one when nothing was
	 * added.
	 */
	public String[] getIds(){
		String[] idArrays = new String[0];
		idArrays = _sortedKeys.toArray(idArrays);
		return idArrays;
	}

	/** 
	 * Set title
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/** 
	 * Get title
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/** 
	 * Set version
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/** 
	 * Get version
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}
		

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName()).append("[\n");
		buffer.append("Title= ").append(title).append(";Version=").append(version);
		buffer.append("\nEntries: {");
		String[] ids = getIds();
		for(String id: ids){
			ImageDescriptionEntry entry = getImageDescription(id);
			String entryStr = entry.toString();
			buffer.append("\n").append(entryStr);
		}
		buffer.append("\n}");
		
		return buffer.toString();
	}
	
	/**
	 * Encodes the text with the platform default charset and neither flushes nor closes the
	 * stream.
	 */
	public void testDump(OutputStream os ) throws IOException {
		String thisStr = toString();
		os.write(thisStr.getBytes());
	}
	
}
