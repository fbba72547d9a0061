package jpl.mipl.mars.viewer.finder;

/**
 * The instruments of a mission: names and categories (as found in product
 * names) and their readable names.
 */
public interface MissionSpecInstrumentInfo {

	public String[] getInstrumentNames();
	public String[] getInstrumentCategories();

	/**
	 * @return the instrument name of the id in a product name, or null
	 */
	public String getInstrumentName(String instrumentId);

	/**
	 * @return the instrument category of the id in a product name, or null
	 */
	public String getInstrumentCategory(String instrumentId);

	public boolean isCategoryStereo(String category);
	public String getCategoryReadableName(String category);
}
