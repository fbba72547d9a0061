package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * Compares 2 filepath names.
 * 
 * Use this to sort the list of files like this:
 * 
 * <pre>
 * 
 * List files = ...get files from somewhere...
 * Collections.sort(files, new MslImageComparator(finder));
 * 
 * <i>(files is now sorted via MSL rules)</i>
 * </pre>
 * 
 */
public class MslImageComparator implements Comparator {
    MslImageFileFinder _fileFinder;

    String _productNamespace;

    ImageConfiguration _imageInfo;
    
    public MslImageComparator(MslImageFileFinder finder)
    {
        _fileFinder=finder;
        // Because init() is overridable and runs from the constructor, an override runs before the
        // subclass's own field initializers. The namespace and configuration are read only once,
        // here.
        init();
    }
    
    protected void init() {
        _productNamespace=_fileFinder.getProductNamespace();
        _imageInfo=ImageConfigurationSingleton.getConfiguration();
    }


    /**
     * Compares 2 MSL filepath/image name strings
     */
    @Override
    public int compare(Object o1, Object o2) {
        String o1Str = o1.toString();
        String o2Str = o2.toString();

        // Pre-calculate some values for compareTo()
        String o1Type = _fileFinder.extractImageType(o1Str,(short) 0);
        String o2Type = _fileFinder.extractImageType(o2Str,(short) 0);
        boolean o1Full = (_fileFinder.isThumbnail(o1Str)==false);
        boolean o2Full = (_fileFinder.isThumbnail(o2Str)==false);
        // Only eye type 1 counts as left; every other value sorts as right.
        boolean o1Left = _fileFinder.extractEyeType(o1Str,(short) 0)==1;
        boolean o2Left = _fileFinder.extractEyeType(o2Str,(short) 0)==1;
        String o1Geo = _fileFinder.extractGeometry(o1Str);
        String o2Geo = _fileFinder.extractGeometry(o2Str);
        int o1GeoType = _fileFinder.extractGeometryType(o1Str);
        int o2GeoType = _fileFinder.extractGeometryType(o2Str);
        boolean o1Src = _fileFinder.isTypeSource(o1Type);
        boolean o2Src = _fileFinder.isTypeSource(o2Type);
        String ver1 = _fileFinder.extractVersion(o1Str,(short) 0);
        String ver2 = _fileFinder.extractVersion(o2Str,(short) 0);
        String cfg1 = _fileFinder.extractConfig(o1Str);
        String cfg2 = _fileFinder.extractConfig(o2Str);
        
        // Full before thumbnails
        if (o1Full!=o2Full) {
            // o1 IS full so it is less; else return 1
            if (o1Full) return -1;
            else return 1;
        }

        // Left before right
        if (o1Left != o2Left) {
            // o1 IS left so it is less; else return 1
            if (o1Left) return -1;
            else return 1;
        }
        
        // Then by geometry type, in the order -1, 0, 1, 2, others
        if (o1GeoType != o2GeoType) {
            // Types -1, 0, 1 and 2 come first in that order; all other values come after them and
            // are ordered numerically among themselves.
            if (o1GeoType==-1) return -1;
            else if (o1GeoType==0) {
                if (o2GeoType==-1) return 1;
                else return -1;
            }
            else if (o1GeoType==1) {
                if (o2GeoType==-1 || o2GeoType==0)
                    return 1;
                else return -1;
            }
            else if (o1GeoType==2) {
                if (o2GeoType==-1 || 
                    o2GeoType==0 ||
                    o2GeoType==1)
                    return 1;
                else return -1;
            }
            else if (o2GeoType==-1 || 
                     o2GeoType==0 ||
                     o2GeoType==1 ||
                     o2GeoType==2)
                return 1;
            else return (o1GeoType < o2GeoType) ? -1 : 1;
        }
        
        // Source images before non-source ones
        if (o1Src != o2Src) {
            // o1 IS a source image, so it is less; else return 1
            if (o1Src) return -1;
            else return 1;
        }

        // Same exact geometry type (now sort by type ordering)
        int typeCompare = compareByType(o1Type,o2Type);
        // The value is a difference of index values, so its size can exceed 1; only the sign is
        // meaningful.
        if (typeCompare != 0) { return typeCompare; }

        // Now sort by the image "flags"
        int specFlagCompare = compareBySpecialFlag(o1Str,o2Str);
        if (specFlagCompare != 0) { return specFlagCompare; }
        // Now sort by config
        int cfgCompare = compareByConfig(cfg1,cfg2);
        if (cfgCompare != 0) { return cfgCompare; }

        // Now sort by extension
        int extCompare = compareByExtension(o1Str,o2Str);
        if (extCompare != 0) { return extCompare; }            

        // With the flip, non-"_" strings come before "_", "0" comes before other numbers, and
        // everything else is in descending string order; nulls still sort first.
        boolean flipGeoStrOrdering=true;  //flip so that 1.0 and up come before
        int geoStrCompare = compareByGeometryString(o1Geo, o2Geo, flipGeoStrOrdering);
        if (geoStrCompare != 0) { return geoStrCompare; }
        
        // Version always last
        int verCompare = compareByVersion(ver1,ver2);
        if (verCompare != 0) { return verCompare; }        

        return 0;
    }

    protected int compareByType(String type1, String type2) {
        if (type1 != null && type2 != null) {
            if (type1.equalsIgnoreCase(type2))
                return 0;

            int typeValue1 = getImageTypeIndexValue(type1);
            int typeValue2 = getImageTypeIndexValue(type2);

            int valueDiff = typeValue1 - typeValue2;
            if (valueDiff == 0) {
                // Equal indexes occur when both types are unlisted, for example two non-source
                // types both at 31; the tie is then broken by case-sensitive string order.
                valueDiff = type1.compareTo(type2);
            }
            return valueDiff;
        } else {
            return 0;
        }
    }

    /**
     * Ordering is by type, regardless of instrument, following the fixed
     * list of image type ids below.
     * 
     * @param productType
     * @return the sort index of the product type; 0 for source types
     */
    protected int getImageTypeIndexValue(String productType) {
        int indexValue = 0;

        // The two increments make the first listed type index 2, so "video_image" is 2,
        // "depth_map_image" is 3 and so on; a type matching none of the 29 entries ends at 31.
        indexValue += 1;
        indexValue += 1;

        String[] typeOrdering = { 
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
        for (int i=0; i < typeOrdering.length && cont; ++i) {
            // Each iteration repeats the configuration lookup, so one call may look up the same
            // product type up to 29 times.
            if (isOfImageType(productType, typeOrdering[i])) {
                cont = false;
            } else {
                indexValue += 1;
            }
        }
        
        // If it matched no listed type and is a source, return 0: source always first
        if (cont && _fileFinder.isTypeSource(productType)) {
            return 0;
        }
        
        return indexValue;
    }
    
    /** Returns whether the passed-in product type is of the passed-in image type. */
    protected boolean isOfImageType(String productType, String imageId)
    {
        String mappedId = null;
        try {
            mappedId = _imageInfo.getImageTypeId(_productNamespace, productType);
        }
        catch (ImageTypeLookupException iltEx) {
            // A failed lookup counts as "not this type", so the loop keeps going and the type may
            // end up unmatched.
            mappedId = null;
        }
        
        if (mappedId == null)
            return false;
        
        if (mappedId.equalsIgnoreCase(imageId))
            return true;
                                
        return false;
    }

    protected String getExtension(String path) {
        int index = path.lastIndexOf(".");
        if (index == -1) // no extension
            return "";
        else
            return path.substring(index);
    }

    protected int compareByExtension(String path1, String path2) {
        String ext1 = getExtension(path1);
        String ext2 = getExtension(path2);
        // The extension keeps its leading dot, and a path with no dot gets "", which sorts before
        // any extension.
        return ext1.compareTo(ext2);
    }
    
    protected int compareByConfig(String config1, String config2) {
        if (config1 == null || config2 == null) {
            return 0;
        }
        
        int rating1 = getConfigRating(config1);
        int rating2 = getConfigRating(config2);
                
        return rating1 - rating2;
    }
    
    protected int getConfigRating(String config)
    {
        if (config == null)
            return 0;
        
        char configChar=config.charAt(0);
        
        // numeric configs rank first, by value; unparseable ones get 0
        if(Character.isDigit(configChar))
        {int iVal=0;
        try
        {iVal=Integer.parseInt(config);
        }
        catch(NumberFormatException nfEx)
        {	// config is not numerical 
        	// A config that starts with a digit but fails to parse, such as "5x", rates 0 and
        	// lands between the numeric and lettered ratings.
        	return 0;
        }
        	// Numeric configs are shifted down by 200: "5" rates -195 and sorts before "F" (-100),
        	// while "150" rates -50 and ties with "A".
        	return iVal-200;
        }
        
        // known letters have fixed ratings
        if (config.equalsIgnoreCase("F"))
            return -100;
        if (config.equalsIgnoreCase("R"))
            return -90;
        if (config.equalsIgnoreCase("G"))
            return -80;
        if (config.equalsIgnoreCase("B"))
            return -70;
        if (config.equalsIgnoreCase("C"))
            return -60;
        if (config.equalsIgnoreCase("A"))
            return -50;
        if (config.equalsIgnoreCase("U"))
            return -40;
        if (config.equalsIgnoreCase("L"))
            return -30;
        if (config.equalsIgnoreCase("D"))
            return -20;
            
        // anything else is rated by its first character
        return (configChar);
    }

    // Orders files that differ only by version
    protected int compareByVersion(String ver1,String ver2) {
        // both null
        if (ver1==null && ver2==null) {
            // The resulting order is null first, then real versions in string order, then "_"
            // last.
            return 0;
        }
        // ver1 null
        if (ver1==null) {
            return -1; // ver1 before if null & ver2 !null
        }
        // ver2 null
        if (ver2==null) {
            return 1; // ver2 before if null & ver1 !null
        }
        // both "_"
        if (ver1.equals("_") && ver2.equals("_")) {
            return 0;
        }
        // ver1 == "_" but not ver2
        if (ver1.equals("_")) {
            return 1; // ver2 before if !null & ver1 "_"
        }
        // ver2 == "_" but not ver1
        if (ver2.equals("_")) {
            return -1; // ver1 before if !null & ver2 "_"
        }
        // ver1 and ver2 != "_"
        return ver1.compareTo(ver2);
    }    

    // Orders files by their geometry string
    protected int compareByGeometryString(String geoStr1,String geoStr2,boolean flipSort) {
        // both null
        if (geoStr1==null && geoStr2==null) {
            return 0;
        }
        // geo1 null, geo2 not null
        if (geoStr1==null) {
            return -1; // geo1 before if null & geo2 !null
        }
        // geo2 null, geo1 not null
        if (geoStr2==null) {
            return 1; // geo2 before if null & geo1 !null
        }
        
        // now assume neither are null

        // assume to NOT flip, i.e., 1.0 and up come after source (0)
        int flipFactor=1;
        if (flipSort) {
            flipFactor=-1;
        }
        
        // both "_"
        if (geoStr1.equals("_") && geoStr2.equals("_")) {
            return 0;
        }
        // geo1 == "_" but not geo2
        if (geoStr1.equals("_")) {
            // Unflipped this is -11 and flipped it is 11; only the sign matters to callers.
            return -11 * flipFactor;
        }
        // geo2 == "_" but not geo1
        if (geoStr2.equals("_")) {
            return 1 * flipFactor;
        }
        // geo1 and geo2 != "_"
        
        // check whether both strings are numeric
        boolean isInt1=false;
        boolean isInt2=false;
        
        try {
            // isInt2 is set only when the first string also parses, so the "0" rules below apply
            // only when both are numeric.
            Integer.parseInt(geoStr1);
            isInt1=true;
            Integer.parseInt(geoStr2);
            isInt2=true;
        } catch (NumberFormatException nfEx) {
            // leave flags false
        }
        
        if (isInt1 && isInt2) {
            // "0" is ordered separately from other numbers
            if (geoStr1.equals("0") && geoStr2.equals("0")) {
                return 0;
            }
            if (geoStr1.equals("0")) {
                // Unflipped, "0" sorts after the other numbers; flipped, it sorts before them.
                return 1 * flipFactor;
            }
            if (geoStr2.equals("0")) {
                return -1 * flipFactor;
            }
        }
        //order alphabetically, including any combination of int and alpha val
        return geoStr1.compareTo(geoStr2) * flipFactor;
    }    

    protected int compareBySpecialFlag(String path1, String path2) {
        if (_fileFinder instanceof MslImageFileFinder) {
            MslImageFileFinder mslFF = _fileFinder;
            
            String flag1=mslFF.extractSpecialFlag(path1);
            String flag2=mslFF.extractSpecialFlag(path2);
            
            // compare flags; "_" sorts first
            int compareVal = flag1.compareTo(flag2);

            if (compareVal != 0) {
                if (flag1.equals("_")) {
                    // low
                    return -1;
                }
                if (flag2.equals("_")) {
                    // high
                    return 1;
                }
                return compareVal;
            } else {
                return 0;
            }
            
        } else {
            // not MslImageFileFinder, no info, return 0
            return 0;
        }
    }
}
