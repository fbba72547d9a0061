package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/** This class defines a java Comparator, 
  * for use in sorting images found by the M20MosaicImageFileFinder. */
public class M20MosaicImageComparator implements Comparator {
	/** The file finder that has found the list of images to be sorted. */
	M20MosaicImageFileFinder _fileFinder;
	/** The image configuration info, used to access image type ordering,
	  * etc. */
	ImageConfiguration _imageInfo;
	/** The single product namespace for the list of images. */
	String _productNamespace;
	/**@param finder The file finder (with products to sort). */
	public M20MosaicImageComparator(M20MosaicImageFileFinder finder) {
		_fileFinder = finder;
		// Namespace and configuration are read once here, so later changes to either are not seen
		// by this comparator.
		init();
	}
	protected void init() {
		_productNamespace = _fileFinder.getProductNamespace();
		_imageInfo = ImageConfigurationSingleton.getConfiguration();
	}
		
	/** Compares two image product paths, for ordering in
	  * the image tree. */
	@Override
	public int compare(Object o1, Object o2) {
		// Elements must be non-null, since their text form is what gets parsed.
		String o1Str = o1.toString();
		String o2Str = o2.toString();
		// Each level below is only reached when every earlier level ties, so moving a block
		// changes the whole sort order.
		String o1Type = _fileFinder.extractImageType(o1Str, (short) 0);
		String o2Type = _fileFinder.extractImageType(o2Str, (short) 0);

		boolean o1Full = !_fileFinder.isThumbnail(o1Str);
		boolean o2Full = !_fileFinder.isThumbnail(o2Str);
		// Only eye type 1 counts as left; every other value sorts as right.
		boolean o1Left = (_fileFinder.extractEyeType(o1Str, (short) 0) == 1);
		boolean o2Left = (_fileFinder.extractEyeType(o2Str, (short) 0) == 1);
		String o1Geo = _fileFinder.extractGeometry(o1Str);
		String o2Geo = _fileFinder.extractGeometry(o2Str);
		int o1GeoType = _fileFinder.extractGeometryType(o1Str);
		int o2GeoType = _fileFinder.extractGeometryType(o2Str);
		boolean o1Src = _fileFinder.isTypeSource(o1Type);
		boolean o2Src = _fileFinder.isTypeSource(o2Type);
		

		String ver1 = _fileFinder.extractVersion(o1Str, (short) 0);
		String ver2 = _fileFinder.extractVersion(o2Str, (short) 0);
		// Site and drive are joined and compared as text, not as numbers; site 12 with drive 0
		// gives "120".
		String sitdrv1 = String.valueOf(_fileFinder.extractSite(o1Str))
		+ _fileFinder.extractDrive(o1Str);
		String sitdrv2 = String.valueOf(_fileFinder.extractSite(o2Str))
		+ _fileFinder.extractDrive(o2Str);
		
		//Preference order:
		// 1. Full size > thumbnail
		// 2. Left eye > right eye
		// 3. Geometry type, in the order -1, 0, 1, 2, 3, then any other
		// 4. Any "type_source" elements before the rest
		// 5. Image type, by the ordering in getImageTypeIndexValue
		// 6. special flag (i.e. "_", "E","W", etc)
		// 7. site (and drive)
		// 8. user flag [i.e. extension in M2020]
		// 9. Geometry string (0 first, then descending, "_" last)
		//10. Version ("_" last)
		
		if (o1Full != o2Full) {
			if (o1Full) {
				return -1;
			} else {
				return 1;
			}
		}
		if (o1Left != o2Left) {
			if (o1Left) {
				return -1;
			} else {
				return 1;
			}
		}
		// Geometry type ranks -1, 0, 1, 2, 3, with any other value after those five.
		if (o1GeoType != o2GeoType) {
			if (o1GeoType == -1) {
				return -1;
			} else if (o1GeoType == 0) {
				if (o2GeoType == -1) {
					return 1;
				} else {
					return -1;
				}
			} else if (o1GeoType == 1) {
				if ( o2GeoType == -1
					 || o2GeoType == 0) {
					return 1;
				} else {
					return -1;
				}
			} else if (o1GeoType == 2) {
				if ( o2GeoType == -1
					 || o2GeoType == 0
					 || o2GeoType == 1) {
					return 1;
				} else {
					return -1;
				}
			} else if (o1GeoType == 3) {
				if ( o2GeoType == 2
						|| o2GeoType == -1
						|| o2GeoType == 0
						|| o2GeoType == 1) {
					return 1;
				} else {
					return -1;
				}
			} else {
				return 1;
			}
		}
		if (o1Src != o2Src) {
			if (o1Src) {
				return -1;
			} else {
				return 1;
			}
		}
		
		int typeCompare = compareByType(o1Type, o2Type);
		if (typeCompare != 0) {
			return typeCompare;
		}
		int specFlagCompare = compareBySpecialFlag(o1Str, o2Str);
		if (specFlagCompare != 0) {
			return specFlagCompare;
		}
		int siteDriveCompare = compareBySiteDrive(sitdrv1, sitdrv2);
		if (siteDriveCompare != 0) {
			return siteDriveCompare;
		}
		
		int extCompare = compareByExtension(o1Str, o2Str);
		if (extCompare != 0) {
			return extCompare;
		}
		//Reverse the natural geometry string ordering
		boolean flipGeoStrOrdering = true;
    	int geoStrCompare = compareByGeometryString(o1Geo, o2Geo, flipGeoStrOrdering);
		if (geoStrCompare != 0) {
			return geoStrCompare;
		}
		int verCompare = compareByVersion(ver1,ver2);
		if (verCompare != 0) {
			return verCompare;
		}
    	
		//All things are equal, so...
		return 0;
	}
	/**
	 * A null type on either side ties, leaving the order to the later levels.
	 */
	protected int compareByType(String type1, String type2) {
		if ((type1 != null) && (type2 != null)) {
			if (type1.equalsIgnoreCase(type2)) {
				return 0;
			}
			int typeValue1 = getImageTypeIndexValue(type1);
			int typeValue2 = getImageTypeIndexValue(type2);
			int valueDiff = typeValue1 - typeValue2;
			// Equal index values here mean both types are unlisted of the same kind, so plain
			// case-sensitive text order decides between them.
			if (valueDiff == 0) {
				valueDiff = type1.compareTo(type2);
			} 
			return valueDiff;
		} 
		return 0;
	}
	/** Finds an image type "index" used to sort types into a final order.
	  * This is done using a static(-ish) ordering of "types", defined
	  * as the standard ImageConfiguration 'id's, e.g. 'xyz', etc.
	  * It consists of a list of the system image config ids, 
	  * in the specific order
	  * we want products of that type to be *listed/ shown*,
	  * with the first type listed first.
	  * 
	  * @returns A number used to sort this image's type *in general*.  
	  *
	  */
	protected int getImageTypeIndexValue(String productType) {
		int indexValue = 0;
		// Starting at 2 keeps index 0 free for unlisted source types, so "video_image" gets 2,
		// "depth_map_image" gets 3, and any type matching no entry ends at 31.
		indexValue++;indexValue++;
		String [] typeOrdering = {
			"video_image",
			"depth_map_image",
			"inverse_lookup_table",
			"radiometric_corrected",
			"iep",
			"iff",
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
			"roughness",
			"arm_drill_roughness",
			"arm_drt_roughness"
		};
		boolean cont = true;
		for (int i = 0; ((i < typeOrdering.length) && cont); i++) {
			if (isOfImageType(productType, typeOrdering[i])) {
				cont = false;
			} else {
				indexValue++;
			}
		}
		
		// Only types that matched no listed entry can reach here, and the source ones then sort
		// ahead of every listed type.
		if (cont && _fileFinder.isTypeSource(productType)) {
			//unlisted source types sort first
			indexValue = 0;
		}
		
		return indexValue;
	}
	/** Is the product of the type/id identified?
	  * @returns True, if so. */
	protected boolean isOfImageType(String productType, String imageId) {
		String mappedId = null;
		// A failed lookup counts as no match, so the type ends up unlisted rather than stopping
		// the sort.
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
		} else {
			return false;
		}
	}
	
	protected String getExtension(String path) {
		String filename = _fileFinder.extractFilename(path);
		int index = filename.lastIndexOf(".");
		// A name without a dot gives the empty extension, which sorts before any dotted extension.
		if (index == -1) {
			return "";
		}
		return filename.substring(index);
	}
	
	protected int compareByExtension(String path1, String path2) {
		//for comparison only - not used for file management
			String ext1 = getExtension(path1);
			String ext2 = getExtension(path2);
			return ext1.compareTo(ext2);		
	}
	protected int compareBySiteDrive(String sd1, String sd2) {
		return sd1.compareTo(sd2);
	
	}
	/**
	 * Null versions sort first and "_" sorts last; all others compare as text.
	 */
	protected int compareByVersion(String ver1, String ver2) {
		if ((ver1 == null) && (ver2 == null)) {
			return 0;
		} else if (ver1 == null) {
			return -1;
		} else if (ver2 == null) {
			return 1;
		}
		if (ver1.equals("_") && ver2.equals("_")) {
			return 0;
		} else if (ver1.equals("_")) {
			return 1;
		} else if (ver2.equals("_")) {
			return -1;
		}
		return ver1.compareTo(ver2);
			
	}
	protected int compareByGeometryString(String geoStr1, String geoStr2, boolean flip){
		// Null handling ignores the flip, so a null geometry always sorts first.
		if ((geoStr1 == null) && (geoStr2 == null)) {
			return 0;
		} else if (geoStr1 == null) {
			return -1;
		} else if (geoStr2 == null) {
			return 1;
		}
		// With flip set, "_" sorts last, "0" sorts first among integers, and the rest go in
		// descending text order, so "0", "5", "12", "_".
		int flipFactor = (flip) ? -1 : 1;
		if (geoStr1.equals("_") && geoStr2.equals("_")) {
			return 0;
		} else if (geoStr1.equals("_")) {
			return (-11*flipFactor);
		} else if (geoStr2.equals("_")) {
			return (1*flipFactor);
		}
		boolean isInt1 = false;
		boolean isInt2 = false;
		try {
			// isInt2 is only set when the first string also parses, so the "0" rule applies only
			// when both are integers.
			Integer.parseInt(geoStr1);
			isInt1 = true;
			Integer.parseInt(geoStr2);
			isInt2 = true;
		} catch (NumberFormatException geoNfEx) {}
		if (isInt1 && isInt2) {
			//We now know *both* of these are ints
			if (geoStr1.equals("0") && geoStr2.equals("0")) {
				return 0;
			} else if (geoStr1.equals("0")) {
				return (1*flipFactor);
			} else if (geoStr2.equals("0")) {
				return (-1*flipFactor);
			}
		} 
		return (geoStr1.compareTo(geoStr2) * flipFactor);
	}

	/** Compares 2 (full-file) paths product paths, by comparing the 
	  * special flags imediately after the image type.
	  * Puts _ flagged files first.
	  *@returns The standard comparison int ...
	  */ 
	protected int compareBySpecialFlag(String path1, String path2) {
		if (_fileFinder instanceof M20MosaicImageFileFinder) {
			M20MosaicImageFileFinder mslFF = _fileFinder;
			String flag1 = mslFF.extractSpecialFlag(path1);
			String flag2 = mslFF.extractSpecialFlag(path2);
			int compareVal = flag1.compareTo(flag2);
			if (compareVal != 0) {
				// Once the flags differ, "_" wins over any other flag; otherwise text order
				// applies.
				if (flag1.equals("_")) {
					return -1; //w/ unmarked first
				} else if (flag2.equals("_")) {
					return 1;
				} else {
					return compareVal;
				}
			}
		}

		return 0;
	}

}
