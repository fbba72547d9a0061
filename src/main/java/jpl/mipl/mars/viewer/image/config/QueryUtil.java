/*
 * Gives array and map views over an ImageConfiguration and its ImageTypeLookup. These views cover
 * namespaces, image ids and names, and product types. Product queries go through the
 * ProductContext for the given mission.
 */
package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class QueryUtil {
	ImageConfiguration imageConfig;
	ImageTypeLookup imageLookup;

	public QueryUtil(ImageConfiguration imageConfig)
	{
		this.imageConfig = imageConfig;
		this.imageLookup = this.imageConfig.getImageLookup();
	}

	public String[] getImageTypeIds()
	{
		return this.imageLookup.getImageIds();
	}

	public String[] getImageTypeNames()
	{
		return this.imageLookup.getImageNames();
	}

	public String[] getMissionNamespaces()
	{
		return this.imageConfig.getMissionNamespaces();
	}

	/**
	 * A mission with no context gives an empty array instead of null, and callers test only the
	 * length.
	 */
	public String[] getProductTypes(String missionName)
	{
		ProductContext pc = this.imageConfig.getProductContext(missionName);
		if (pc != null) {
			return pc.getProductNames();
		}
		return new String[0];
	}

	/**
	 * Matches image ids without regard to case and skips repeated product names. Order follows
	 * getProductNames, so the names "A", "B" and "A" with a matching id give {"A", "B"}.
	 */
	public String[] getProductTypesForImageType(String missionName, String imagetype)
	{
		ProductContext pc = this.imageConfig.getProductContext(missionName);

		String[] productNames = pc.getProductNames();
		List<String> productList = new ArrayList<String>();

		for (String productName : productNames) {
			String imageId = pc.getImageId(productName);
			if ((imagetype.equalsIgnoreCase(imageId)) && (!productList.contains(productName)))
			{
				productList.add(productName);
			}
		}
		String[] productArray = new String[0];
		productArray = productList.toArray(productArray);
		return productArray;
	}

	/**
	 * Groups product names by their exact image id. Unlike the method above, this match is
	 * case-sensitive. Each list holds unique names in the order they are met.
	 */
	public Map<String, List<String>> getProductTypesForAllImageTypes(String missionName)
	{
		ProductContext pc = this.imageConfig.getProductContext(missionName);

		String[] productNames = pc.getProductNames();

		Map<String, List<String>> map = new Hashtable<String, List<String>>();

		for (String productName : productNames) {
			String imageId = pc.getImageId(productName);
			List<String> products = map.get(imageId);
			if (products == null) {
				products = new ArrayList<String>();
				map.put(imageId, products);
			}
			if (!products.contains(productName)) {
				products.add(productName);
			}
		}
		return map;
	}

	protected String[] collectionToStringArray(Collection<String> strList)
	{
		// Passing a zero-length array makes toArray return a new String[] of exactly the
		// collection's size.
		String[] strArr = new String[0];
		strArr = strList.toArray(strArr);
		return strArr;
	}
}
