/*
 * Holds one image's description: a mandatory id, a display name that falls back to the id, and six
 * optional text blocks that the builder fills from matching child elements. Values are stored
 * exactly as given, with no validation.
 */
package jpl.mipl.mars.viewer.image.desc;

public class ImageDescriptionEntry {
	// Fields we expect/support, bitwise:
	public static final int FIELD_GENERAL_DESCRIPTION = 0x2;
	public static final int FIELD_VISUALIZATION_STANDARD = 0x4;
	public static final int FIELD_VISUALIZATION_OVERLAY = 0x8;
	public static final int FIELD_CONTROLS_STANDARD = 0x10;
	public static final int FIELD_CONTROLS_OVERLAY = 0x20;
	public static final int FIELD_DEFAULT_SETTINGS = 0x40;
	
	// Our mandatory ID
	protected String _id;
	protected String _name;
	// Various description blocks, named by standard element
	protected String _general_description;
	protected String _visualization_standard;
	protected String _visualization_overlay;
	protected String _controls_standard;
	protected String _controls_overlay;
	protected String _default_settings;

	
	
	/**
	 * The name starts equal to the id, so an entry whose XML has no name element still reports a
	 * name.
	 */
	public ImageDescriptionEntry(String id){
		_id = id;
		// Default name -> id
		_name = id;
	}
	
	public String getId(){
		return _id;
	}
	public String getDescription(){
		return _general_description;
	}
	public void setDescription(String desc){
		_general_description = desc;
	}

	/**
	 * Only null restores the id; an empty string is kept as the name.
	 */
	public void setName(String name){
		// Null name -> default to id
		if(name == null) {
			name = _id;
		}
		_name = name;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setVsualizationStandard(String entry) {
		_visualization_standard = entry;
	}
	public String getVsualizationStandard() {
		return _visualization_standard;
	}
	public void setVsualizationOverlay(String entry) {
		_visualization_overlay = entry;
	}
	public String getVsualizationOverlay() {
		return _visualization_overlay;
	}
	public void setControlsStandard(String entry) {
		_controls_standard = entry;
	}
	public String getControlsStandard() {
		return _controls_standard;
	}
	public void setControlsOverlay(String entry) {
		_controls_overlay = entry;
	}
	public String getControlsOverlay() {
		return _controls_overlay;
	}
	
	public void setDefaultSettings(String entry) {
		_default_settings = entry;
	}
	public String getDefaultSettings() {
		return _default_settings;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ImageDescriptionEntry[");
		buffer.append("id=").append(_id);
		if(_name != null) {
			buffer.append(",name=").append(_name);
		}
		if(_visualization_standard != null){
			buffer.append("\nVisStandard=").append(_visualization_standard);
		}
		if(_visualization_overlay != null){
			buffer.append("\nVisOverlay=").append(_visualization_overlay);
		}
		if(_controls_standard != null){
			buffer.append("\nControlsStandard=").append(_controls_standard);
		}
		if(_controls_overlay != null){
			buffer.append("\nControlsOverlay=").append(_controls_overlay);
		}
		
		buffer.append("]");
		return buffer.toString();
	}

	
	
	
}
