package jpl.mipl.mars.viewer.xten.help;

/** Containment class to hold key info about a single help file.
 * 
 * <p> Title: HelpExtension </p>
 *
 * <p> Description: Containment class to hold key info about a single help file. </p>
 *
 */
public class HelpExtension {
	
	/** Creates a new instance of HelpExtension. */
	public HelpExtension(String title, String location, String description) {
		this(title, location, description, /* submenu = */ null);
	}
	
	/** Creates a new instance of HelpExtension. */
	public HelpExtension(String title, String location, 
			String description, String submenu) {
		_title = title;
		_location = location;
		_description = description;
		_submenu = submenu;
		init();
	}
	
	protected void init() {
		
	}
	
	public String getDescription() {
		return _description;
	}
	
	public void setDescription(String desc) {
		_description = desc;
	}
	
	public String getTitle() {
		return _title;
	}
	
	/** Whatever can open an external resource */
	public String getLocation() {
		return _location;
	}
	
	public String getSubmenu() {
		return _submenu;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer("HelpExtension{");
		buffer.append("Title:").append(_title).append(",");
		buffer.append("Location:").append(_location).append(",");
		buffer.append("Submenu:").append(_submenu).append(",");
		buffer.append("Descr:").append(_description).append(","); 
		buffer.append("}");
		
		return buffer.toString();
	}
	
	protected String _title;
	protected String _description; 
	protected String _location;
	protected String _submenu;
}
