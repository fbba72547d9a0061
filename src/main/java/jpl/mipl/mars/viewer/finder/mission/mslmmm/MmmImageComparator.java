package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * The sort order is: full-size before thumbnails, then eye code 1 before other eye codes, then
 * geometry code, then source types before other types. Remaining ties are broken by type rank,
 * then processing code, then extension. Returns 0 only when every one of these is equal.
 */
public class MmmImageComparator implements Comparator {

	MmmImageFileFinder _fileFinder;
	ImageConfiguration _imageInfo;
	
	
	String _productNamespace;
	
	public MmmImageComparator(MmmImageFileFinder finder) {
		_fileFinder =finder;
		init();
	}
	
	protected void init() {
		_productNamespace = _fileFinder.getProductNamespace();
		_imageInfo = ImageConfigurationSingleton.getConfiguration();
	}

	/**
	 * 
	 * @param o1
	 * @param o2
	 * @return -1 if o1 should come first, 1 if o2 first
	 */
	@Override
	public int compare(Object o1, Object o2) {
		String o1Str = o1.toString();
		String o2Str = o2.toString();
		String o1Type = _fileFinder.extractImageType(o1Str, (short) 0);
		String o2Type = _fileFinder.extractImageType(o2Str, (short) 0);
		
		
		
		boolean o1Full = !_fileFinder.isThumbnail(o1Str);
		boolean o2Full = !_fileFinder.isThumbnail(o2Str);
		// Only eye code 1 counts as left; every other eye code is treated the same.
		boolean o1Left = (_fileFinder.extractEyeType(o1Str, (short) 0) == 1);
		boolean o2Left = (_fileFinder.extractEyeType(o2Str, (short) 0) == 1);
		int o1Geo = _fileFinder.extractGeometryType(o1Str);
		int o2Geo = _fileFinder.extractGeometryType(o2Str);
		boolean o1Src = _fileFinder.isTypeSource(o1Type);
		boolean o2Src = _fileFinder.isTypeSource(o2Type);
		
		if (o1Full != o2Full) {
			if (o1Full) {
				return -1;
			} else {
				return 1;
			}
		} else if (o1Left != o2Left) {
			if (o1Left) {
				return -1;
			} else {
				return 1;
			}
		} else if (o1Geo != o2Geo) {
			// geometry codes are ordered -1, 0, 1, 2, then anything else
			if (o1Geo == -1) {
				return -1;
			} else if (o1Geo == 0) {
                if (o2Geo == -1) {
                    return 1;
                } else {
                    return -1;
                }
			} else if (o1Geo == 1) {
                if ((o2Geo == -1)
                        || (o2Geo == 0)) {
                    return 1;
                } else {
                    return -1;
                }
			} else if (o1Geo == 2) {
                if ((o2Geo == -1)
                        || (o2Geo == 0)
                        || (o2Geo == 1)) {
                    return 1;
                } else {
                    return -1;
                }
			} else {
			    // Any code in the range -1..2 sorts before an out-of-range code.
			    if ((o2Geo >= -1) && (o2Geo <= 2)) {
			        return 1;
			    }
			    // Two out-of-range codes compare numerically, so 3 sorts before 5.
			    return (o1Geo < o2Geo) ? -1 : 1;
			}
		} else if (o1Src != o2Src) {
			if (o1Src) {
				return -1;
			} else {
				return 1;
			}
        } else {
            // Each later criterion is consulted only when the earlier ones tie.
            int testVal = compareByType(o1Type, o2Type);
            if (testVal != 0)
                return testVal;
            testVal = compareByProcessingId(o1Str, o2Str);
            if (testVal != 0)
                return testVal;
            testVal = compareByExtension(o1Str, o2Str);
            if (testVal != 0)
                return testVal;
        } // if level considered all possible distinguishing criteria

		// if got here, then we have no differentiator for comparison
		return 0;
	}
	
	protected int compareByType(String type1, String type2) {
	    int retVal = 0;
	    // A null type on either side gives no ordering by type.
	    if ((type1 == null) || (type2 == null)) {
	        return retVal;
	    }
	    if (type1.equalsIgnoreCase(type2)) {
	        return retVal;
	    }
	    int typeValue1 = getImageTypeIndexValue(type1);
        int typeValue2 = getImageTypeIndexValue(type2);
        // A lower rank sorts first. Equal ranks for different names fall back to a case-sensitive
        // string compare. Ranks are small, so the subtraction cannot overflow.
        int valueDiff = typeValue1 - typeValue2;
        if (valueDiff == 0) {
            valueDiff = type1.compareTo(type2);
        }
        return valueDiff;
	}
	
	protected int getImageTypeIndexValue(String productType) {
	
	    int indexValue = 0;
	    
	    // source images get a zero, listed types start after a reserved slot
	    indexValue++;
	    // Listed types start at 2. Sources not in the list return 0, and the value 1 is never
	    // returned.
	    indexValue++;
	    
	    // list of products that we know about
	    // items on left are higher priority than those on right
	    // note that this list does NOT include SOURCE images, as that check
	    // is performed by direct translation call and independent of any list
        // ordering from the ImageConfiguration zone.
	    // But we do allow for values that are out-of-band.
	    String[] typeOrdering = {"video_image",
	                             "inverse_lookup_table",
	                             "radiometric_corrected",
	                             "iep",
	                             "iff",
	                             "disparity",
	                             "mask",
	                             // Handle these OOB types explicitly
	                             "xyz",
	                             "xxx",
	                             "yyy",
	                             "zzz",
	                             // end of new OOB types
	                             "range",
	                             "normal",
	                             "slope",
	                             "slope_rover",
	                             "solar_energy",
	                             "slope_magnitude",
	                             "slope_heading",
	                             "reachability",
	                             "arm_reachability",
	                             "arm_preload",
	                             "normal_to_plane_angle",
	                             "roughness",
	                             "depth_map_image"};
	    
	            
	    boolean cont = true;
	    // Stops at the first match, so a listed type at position i ranks 2+i: video_image is 2 and
	    // depth_map_image is 25. A non-source type that matches nothing ranks 26, after every
	    // listed type.
	    for(int i=0; ((i<typeOrdering.length) && cont); i++) {
	        if (isOfImageType(productType, typeOrdering[i])) {
	            // we found the type, stop
	            cont = false;
	        } else {
	            indexValue++;
	        }
	    }
	    
	    // a "source" type not found in the list gets the highest rank
	    // (lowest value)
	    if (cont && _fileFinder.isTypeSource(productType)) {
	        return 0;
	    }
	    
	    return indexValue;
	}
    
    protected int getProcessingTypeIndexValue(String processType) {
        
        // DXXX ranks 1 and DRWL ranks 6. A null or unlisted code ranks 0, which sorts before every
        // listed code.
        int indexValue = 0;

        // any images whose type is not found gets a zero (not in list)
        indexValue++;
        
        // list of processing types that we know about
        // items on left are higher priority than those on right
        String[] procTypeOrdering = {"DXXX",
                                     "DWXX",
                                     "DRXX",
                                     "DRWX",
                                     "DRLX",
                                     "DRWL"};
        // note all possible processing flags must be listed above in order for
        // this to work -- we are doing a simple compare here and we won't
        // partial match; unmatched codes get the lowest possible score
                
        boolean found = false;
        // Only an exact, case-insensitive match counts; partial codes never match.
        for (int i=0; ((processType != null) && (i<procTypeOrdering.length) && !found); i++) {
            if (processType.equalsIgnoreCase(procTypeOrdering[i])) {
                found = true;
            } else {
                indexValue++;
            }
        } // for i
        
        if (!found) {
            indexValue = 0;
        }
        
        return indexValue;
    }
	
    
    protected boolean isOfImageType(String productType, String imageId) {
        boolean retval = false;

        String mappedId = null;
        try {
            // If the lookup fails or maps to null, the type matches no listed id.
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
        
        return retval;
    }
    
    protected String getExtension(String path) {
        String ext = "";
        // The extension keeps its dot and starts at the last dot anywhere in the path, including a
        // dot in a directory name.
        int index = path.lastIndexOf(".");
        if (index == -1) {
            // A path with no dot gets an empty extension, which sorts before any real extension.
            return ext;
        }
        ext = path.substring(index);
        return ext;
    }
    
    protected int compareByExtension(String path1, String path2) {
        String ext1 = getExtension(path1);
        String ext2 = getExtension(path2);
        // The comparison is case-sensitive.
        return ext1.compareTo(ext2);
    }
    
    protected int compareByProcessingId(String path1, String path2) {
        String proc1 = _fileFinder.extractProcessingCode(path1);
        String proc2 = _fileFinder.extractProcessingCode(path2);
        int procVal1 = getProcessingTypeIndexValue(proc1);
        int procVal2 = getProcessingTypeIndexValue(proc2);
        // Values range from 0 to 6, so the difference cannot overflow.
        int valueDiff = procVal1 - procVal2;
        return valueDiff;
    }
}
