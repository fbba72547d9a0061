package jpl.mipl.mars.viewer.finder.mission.phx;

import java.util.Comparator;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * Class for comparing two phoenix images according to image index value.
 * This index value orders the images by what types are viewed first.
 */
public class PhxImageComparator implements Comparator {

	
	MarsImageFileFinder _fileFinder;
	ImageConfiguration _imageInfo;
	String _productNamespace;
	
	
	/**
	 * Constructor
	 */
	public PhxImageComparator(MarsImageFileFinder finder) {
		_fileFinder = finder;
		init();
	}
	
	/**
	 * Initialize class.
	 */
	protected void init() {
		_productNamespace = _fileFinder.getProductNamespace();
		_imageInfo = ImageConfigurationSingleton.getConfiguration();
	}
	
	/**
	 * Compares its two arguments for order.  
	 * Returns a negative integer, zero, or a positive integer as the
	 * first argument is less than, equal to, or greater than the
	 * second.
	 * @param o1 first object to be compared.
	 * @param o2 second object to be compared.
	 * @return a negative integer, zero, or a positive integer as the
	 * 	       first argument is less than, equal to, or greater than the
	 * 	       second.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		
		String o1Str = o1.toString();
		String o2Str = o2.toString();
		String o1Type = _fileFinder.extractImageType(o1Str, (short)0);
		String o2Type = _fileFinder.extractImageType(o2Str, (short)0);
		
		boolean o1Full = !_fileFinder.isThumbnail(o1Str);
		boolean o2Full = !_fileFinder.isThumbnail(o2Str);
		
		boolean o1Left = _fileFinder.extractEyeType(o1Str, (short)0) == 1;
		boolean o2Left = _fileFinder.extractEyeType(o2Str, (short)0) == 1;
		
		if (o1Full != o2Full) {
			if (o1Full) {
				return -1;
			}
			else {
				return 1;
			}
		}

		if (o1Left != o2Left) {
			if (o1Left) {
				return -1;
			}
			else {
				return 1;
			}
		}
		
		return compareByType(o1Type, o2Type);
	}

	/**
	 * Compare the image types.
	 * @param type1 string representing a phoenix image type.
	 * @param type2 string representing a phoenix image type.
	 * @return 0 if the image types are the same or either is null; negative if type1 should be displayed before type2; positive otherwise.
	 */
	protected int compareByType(String type1, String type2) {

		if (type1 == null || type2 == null) {
			return 0;
		}
		
		if (type1.equalsIgnoreCase(type2)) {
			return 0;
		}
		
		int type1Value = 0;
		int type2Value = 0;
		
		// go through image types to figure who gets first.
		type1Value = getImageTypeIndexValue(type1);
		type2Value = getImageTypeIndexValue(type2);
		
		return type1Value - type2Value;

	}
	
	/**
	 * Get a weight associated with the image type.  The lower the value, the more important it is to be displayed first.
	 * @param productType string representing a phoenix image type.
	 * @return integer representing a weight for that image type.  The lower the value, the more important it is to be displayed first 
	 */
	protected int getImageTypeIndexValue(String productType) {

		int indexValue = 0;
		
		// check for basis image
		if (_fileFinder.isTypeSource(productType)) {
			return indexValue;
		}
		
		indexValue++;  // common.misc
		indexValue++;  // common.xxx
		
		
		// list types and their order
		String[] typeOrdering = {"radiometric_corrected", "iep", "iff", "disparity", "mask", "xyz", "xxx", "yyy", "zzz",
				"range", "normal", "slope", "slope_rover", "solar_energy", "slope_magnitude", "slope_heading", "reachability", "normal_to_plane_angle", "roughness"}; 
		
		boolean cont = true;
		
		for (int i=0; i < typeOrdering.length && cont; i++) {
			if (isOfImageType(productType, typeOrdering[i])) {
				cont = false;
			}
			else {
				indexValue++;
			}
		}
		
		return indexValue;
	}
	
	/**
	 * Check if the image is the type of the image id.
	 * @param productType string representing a phoenix image type.
	 * @param imageId string representing a id for an image type.
	 * @return boolean true if productType is of imageId type; false otherwise.
	 */
	protected boolean isOfImageType(String productType, String imageId) {
		
		String mappedId = null;
		
		try {
			mappedId = _imageInfo.getImageTypeId(_productNamespace, productType);
		}
		catch(ImageTypeLookupException iltEx) {
			mappedId = null;
		}
		
		if (mappedId == null) {
			return false;
		}
		
		if (mappedId.equalsIgnoreCase(imageId)) {
			return true;
		}
		
		return false;		
	}

}
