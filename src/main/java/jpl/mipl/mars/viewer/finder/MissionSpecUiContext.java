package jpl.mipl.mars.viewer.finder;

/**
 * Mission-specific texts that the user interface shows for a product.
 */
public interface MissionSpecUiContext {

	public String getTypeShortDisplay(String imgPath);
	public String getTypeLongDisplay(String imgPath);

	/**
	 * @return the name of the mission's extra list filter (e.g. "Filter"), or null for none
	 */
	public String getFilterName();
	public String getFilterEntry(String imagePath);

	public String getSupplementalDescription(String imgPath);
}
