package jpl.mipl.mars.viewer.finder.mission.coldarm;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
* Orders image file names by resolution, eye, geometry, source status, image type,
* color filter, special flag and version.
*/
public class ColdarmImageComparator implements Comparator {
	protected ColdarmImageFileFinder _fileFinder;

    protected ImageConfiguration _imageInfo;

    protected String _productNamespace;
	
	protected static final String[] imageTypeOrderingEarly = {
		"fdr",
                "edr",
                "video_image",
		"depth_map_image",
		"inverse_lookup_table",
		"radiometric_corrected",
		"iep",
		"iff"
	};

	protected static final String[] imageTypeOrderingDerived = {
		"disparity",
		"mask",
		"xyz",
		"xyz_masked",
		"xxx",
		"yyy",
		"zzz",
		"range",
		"normal",
		"normalSingle",
		"slope",
		"slope_rover",
		"solar_energy",
		"slope_magnitude",
		"slope_heading",
		"slope_northerly_tilt",
		"reachability",
		"arm_reachability",
		"arm_preload",
		"normal_to_plane_angle",
		"goodness_hp3",
		"goodness_seiswts",
		"nsyt_roughness_hp3",
		"nsyt_roughness_seiswts",
		"nsyt_tilt",
		"workspace_hp3",
		"workspace_seiswts",
		"error",
		"range_error",
		"xyz_error",
		"xyz_volumetric_error",
		"range_volumetric_error",
		"range_error_magnitude"
	};
	

	public ColdarmImageComparator(ColdarmImageFileFinder finder) {
		_fileFinder = finder;
		
		init();
	}
	
	protected void init() {

		_productNamespace = _fileFinder.getProductNamespace();

        _imageInfo = ImageConfigurationSingleton.getConfiguration();

	}
	
	/**
	* Compare routine for sorting file names to group similar data together
    * and also to give preference for specific frames.
	*/
	@Override
	public int compare(Object o1, Object o2) {
		String o1Str = o1.toString();
		String o2Str = o2.toString();
		
		String o1Type = _fileFinder.extractImageType(o1Str, (short)0);
		String o2Type = _fileFinder.extractImageType(o2Str, (short)0);

		int o1Geo = _fileFinder.extractGeometryType(o1Str);
		int o2Geo = _fileFinder.extractGeometryType(o2Str);

		boolean o1Full = !_fileFinder.isThumbnail(o1Str);
		boolean o2Full = !_fileFinder.isThumbnail(o2Str);

		boolean o1Left = _fileFinder.extractEyeType(o1Str, (short)0) == 1;
		boolean o2Left = _fileFinder.extractEyeType(o2Str, (short)0) == 1;

		_fileFinder.extractWhoField(o1Str);
		_fileFinder.extractWhoField(o2Str);

		String ver1 = _fileFinder.extractVersion(o1Str, (short)0);
		String ver2 = _fileFinder.extractVersion(o2Str, (short)0);
		
		String colorFilt1 = _fileFinder.extractColorFilter(o1Str);
		String colorFilt2 = _fileFinder.extractColorFilter(o2Str);
		String specFlag1 = _fileFinder.extractSpecialFlag(o1Str);
		String specFlag2 = _fileFinder.extractSpecialFlag(o2Str);
		
		if (o1Full != o2Full) {
			// thumbnails sort after full images
			if (o1Full) {
				return -1;
			}
			return 1;
		}
		
		if (o1Left != o2Left) {
			// left images over right
			if (o1Left) {
				return -1;
			} 
			return 1;
		}
		
		int geoCompare = compareByGeo(o1Geo, o2Geo);
		if (geoCompare != 0)  {
			return geoCompare;
		}
		
		boolean src1 = _fileFinder.isTypeSource(o1Type);
		boolean src2 = _fileFinder.isTypeSource(o2Type);
		if (src1 != src2) {
			if (src1) {
				return -1;
			} 
			return 1;
		}
		
		int typeCompare = compareByType(o1Type, o2Type);
		if (typeCompare != 0) {
			return typeCompare;
		}
		
		int colorCompare = compareByColorFilter(colorFilt1, colorFilt2);
		if (colorCompare != 0) {
			return colorCompare;
		}
		
		int specialCompare = compareBySpecialFlag(specFlag1, specFlag2);
		if (specialCompare != 0) {
			return specialCompare;
		}
		
		int verCompare = compareByVersion(ver1, ver2);
		if (verCompare != 0) {
			return verCompare;
		}
		
		return 0;
	}
	
	protected int compareByGeo(int geo1, int geo2) {
		int result = 0;

		if (geo1 == geo2) {
			return result;
		}

		// unknown geometry (-1) sorts last
		if (geo1 == -1) {
			return 1;
		}
		if (geo2 == -1) {
			return -1;
		}

		result = geo1 -geo2;
		return result;
	}
	
	/**
	* Returns a negative value if color filt1 has priority over color filt2
	*/
	protected int compareByColorFilter(String colorFilt1, String colorFilt2) {
		// could be null for some entries maybe...
		if (colorFilt1 != null && colorFilt2 != null) { 
			int rating1 = getColorFilterRating(colorFilt1);
			int rating2 = getColorFilterRating(colorFilt2);
			return rating1 - rating2;
		} else {
			return 0;
		}
	}
	
	/**
	* Returns a negative value if special filt1 has priority over special filt2
	*/
	protected int compareBySpecialFlag(String specialFilt1, String specialFilt2) {
		// could be null for some entries maybe...
		if (specialFilt1 != null && specialFilt2 != null) { 
			int rating1 = getSpecialFlagRating(specialFilt1);
			int rating2 = getSpecialFlagRating(specialFilt2);
			return rating1 - rating2;
		} else {
			return 0;
		}
	}
	
	/**
	* Identifies the appropriate value for ranking the image based on the given type.  The image
	* type is defined in the configuration file.
	*/
	protected int getImageTypeIndexValue(String productType) {
		int indexValue = 0;
		indexValue += 2;

		boolean cont = true;
		
		if (cont && _fileFinder.isTypeSource(productType)) {
			String[] sourceProdTypes = ColdarmImageFileFinder.sourceTypes;
			for (int i = 0; i < sourceProdTypes.length && cont; i++) {
				if (productType.equalsIgnoreCase(sourceProdTypes[i])) {
					cont = false;
				} else {
					indexValue++;
				}
			}
		}
		
		if (cont) {
			for (int i = 0; i < imageTypeOrderingEarly.length && cont; i++) {
				if (isOfImageType(productType, imageTypeOrderingEarly[i])) {
					cont = false;
				} else {
					indexValue++;
				}
			}
		}
		
		indexValue += 100;

		if (cont) {
                    ++indexValue;
			for (int i = 0; i < imageTypeOrderingDerived.length && cont; i++) {
				if (isOfImageType(productType, imageTypeOrderingDerived[i])) {
					cont = false;
				} else {
					indexValue++;
				}
			}
		}
		
		return indexValue;
	}
	
	/**
	* If there are two instruments for the same image type choose which has priority.
	* Currently all instruments rank equally, so different instruments compare as equal.
	*/
	protected int compareByPlaecmentInstrument(String instr1, String instr2) {
		if (instr1 == null || instr2 == null) {
			return 0;
		}
		if (instr1.equalsIgnoreCase(instr2)) {
			return 0;
		}
		
		int typeValue1 = getInstrumentImageTypeIndexValue(instr1);
		int typeValue2 = getInstrumentImageTypeIndexValue(instr2);
		
		int valueDiff = typeValue1 - typeValue2;
		
		return valueDiff;
	}
	
	/**
	* Compares by image type rank, falling back to name order for equal ranks.
	*/
	protected int compareByType(String type1, String type2) {
		// could be null for some entries maybe...
		if (type1 != null && type2 != null) { 
			if (type1.equalsIgnoreCase(type2)) {
				return 0;
			}
			
			int typeValue1 = getImageTypeIndexValue(type1);
			int typeValue2 = getImageTypeIndexValue(type2);
			
			int valueDiff = typeValue1 - typeValue2;
			
			if (valueDiff == 0) {
				valueDiff = type1.compareTo(type2);
			}
			
			return valueDiff;
		} else {
			return 0;
		}
	}
	
	/**
	* Rates the instrument id passed in; the smaller the number returned, the better.
	* Currently every instrument is rated 0.
	*/
	public int getInstrumentImageTypeIndexValue(String placeInstrId) {
		int value = 0;
		
		return value;
	}
	

	protected boolean isOfImageType(String productType, String imageId) {
		String mappedId = null;
		try {
			mappedId = _imageInfo.getImageTypeId(_productNamespace, productType);
		} catch (ImageTypeLookupException iltEx) {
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
	
	protected int compareByVersion(String ver1, String ver2) {
		if (ver1 == null && ver2 == null) {
			return 0;
		}
		if (ver1 == null) {
			return -1;
		}
		
		if (ver2 == null) {
			return 1;
		}
		
		return ver1.compareTo(ver2);
	}

	protected int getColorFilterRating(String colorFilter) {
		if (colorFilter == null) {
			return 0;
		}
		
		if (colorFilter.equalsIgnoreCase("_")) {// None
			return -110;
		}
		if (colorFilter.equalsIgnoreCase("F")) {// Full
			return -100;
		}
		if (colorFilter.equalsIgnoreCase("C")) {// No Filter/Clear
			return -100;
		}
		if (colorFilter.equalsIgnoreCase("R")) {// Red
			return -90;
		}
		if (colorFilter.equalsIgnoreCase("G")) {// Green
			return -80;
		}
		if (colorFilter.equalsIgnoreCase("B")) {// Blue
			return -70;
		}

		return 0;
	}

	protected int getSpecialFlagRating(String specialFlag) {
		if (specialFlag == null || specialFlag.isEmpty()) {
			return 0;
		}
		
		if (specialFlag.equalsIgnoreCase("_")) {// None
			return -110;
		}
		
		char firstChar = specialFlag.charAt(0);
		
		return firstChar;
	}
	
}
