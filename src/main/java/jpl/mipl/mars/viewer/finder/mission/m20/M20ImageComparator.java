package jpl.mipl.mars.viewer.finder.mission.m20;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

public class M20ImageComparator implements Comparator {

    // REFERENCES
    M20ImageFileFinder _fileFinder;
    ImageConfiguration _imageInfo;
    String _productNamespace;
    
    public M20ImageComparator(M20ImageFileFinder finder) {
        _fileFinder = finder;
        init();
    }
    
    protected void init() {
        _productNamespace = _fileFinder.getProductNamespace();
        _imageInfo = ImageConfigurationSingleton.getConfiguration();
    }
    
    /**
     * Compares two image file paths based on certain image-specific rules.
     * Ordering is in terms of how likely the image is what a user wants to see.
     * 
     @return 
           -1 if string1 goes first
            0 if equal
            1 if string1 goes last
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        String o1Str = o1.toString(), o2Str = o2.toString(); 
        
        String o1Type = _fileFinder.extractImageType(o1Str, (short) 0);
        String o2Type = _fileFinder.extractImageType(o2Str, (short) 0);
        boolean o1Full = !_fileFinder.isThumbnail(o1Str);
        boolean o2Full = !_fileFinder.isThumbnail(o2Str);
        boolean o1Left = _fileFinder.extractEyeType(o1Str, (short) 0) == 1;
        boolean o2Left = _fileFinder.extractEyeType(o2Str, (short) 0) == 1;
        String o1Geo = _fileFinder.extractGeometry(o1Str);
        String o2Geo = _fileFinder.extractGeometry(o2Str);
        int o1GeoType = _fileFinder.extractGeometryType(o1Str);
        int o2GeoType = _fileFinder.extractGeometryType(o2Str);
        boolean o1Src = _fileFinder.isTypeSource(o1Type);
        boolean o2Src = _fileFinder.isTypeSource(o2Type);
        String ver1 = _fileFinder.extractVersion(o1Str, (short) 0);
        String ver2 = _fileFinder.extractVersion(o2Str, (short) 0);
        String cfg1 = _fileFinder.extractConfig(o1Str);
        String cfg2 = _fileFinder.extractConfig(o2Str);
        
        // full-size images go before thumbnails
            if (o1Full != o2Full)
            {
                if (o1Full) return -1;
                return 1;
            }        
        // LEFT image gets preference
            if (o1Left != o2Left)
            {
                if (o1Left) return -1;
                return 1;
            }
        // lower geometry types get preference
            if (o1GeoType != o2GeoType)
            {
                if (o1GeoType == -1) return -1;
                
                if (o1GeoType == 0)
                {
                    if (o2GeoType == -1) return 1;
                    return -1;
                }
                else if (o1GeoType == 1)
                {
                    if (o2GeoType == -1 || o2GeoType == 0) return 1;
                    return -1;
                }
                else if (o1GeoType == 2)
                {
                    if (o2GeoType == -1 || o2GeoType == 0 || o2GeoType == 1) return 1;
                    return -1;
                }
                else if (o1GeoType == 3)
                {
                    if (o2GeoType == -1 || o2GeoType == 0 || o2GeoType == 1 || o2GeoType == 2) return 1;
                    return -1;
                }
                
                return 1;                                
            }               
            
        // Type(s) that are considered source go first
            if (o1Src != o2Src)
            {
                if (o1Src) return -1;
                return 1;
            }
            
        // grouping by type
                
            int typeCompare = compareByType(o1Type, o2Type);
            if (typeCompare != 0) return typeCompare;
            
        // Special types move toward the end. Likewise if one is blank
            int specFlagCompare = compareBySpecialFlag(o1Str, o2Str);
            if (specFlagCompare != 0) return specFlagCompare;
                
        // grouping by config
            
            int cfgCompare = compareByConfig(cfg1, cfg2);
            if (cfgCompare != 0) return cfgCompare;
            
        // grouping of by extension
        
            int extCompare = compareByExtension(o1Str, o2Str);
            if (extCompare != 0) return extCompare;
                                        
        // resolution string picking highest
            boolean flipGeoStrOrdering = true;          // put higher resolution first
            int geoStrCompare = compareByGeometryString(o1Geo, o2Geo, flipGeoStrOrdering);
            if (geoStrCompare != 0) return geoStrCompare;
                                
        // grouping of by version
        
            int verCompare = compareByVersion(ver1, ver2);
            if (verCompare != 0) return verCompare;
            
        return 0;
    }
    
    protected int compareByType(String type1, String type2)
    {
        if (type1 == null || type2 == null) return 0;
        if (type1.equalsIgnoreCase(type2)) return 0;
        
        int typeValue1 = getImageTypeIndexValue(type1);
        int typeValue2 = getImageTypeIndexValue(type2);
        
        int valueDiff = typeValue1 - typeValue2;
        if (valueDiff == 0)  // break tie
        {
            valueDiff = type1.compareTo(type2);
        }
        return valueDiff;
    }
    
    /**
     * Returns an index value for where in order the image type should show up.
     * 
     @param productType the ID of the product.
     @return a number indicating the order the items should be arranged in. The higher the
        priority, the lower the number.
     */
    protected int getImageTypeIndexValue(String productType)
    {
        int indexValue = 0;
        
        // special values
        indexValue++;
        indexValue++;
        
        String[] typeOrdering = 
                   new String[] { "video_image", "depth_map_image", "inverse_lookup_table", 
                "radiometric_corrected", 
                "iep", "iff", "disparity", "mask", 
                    "xyz", "xyz_masked", "xxx", "yyy", "zzz", 
                "range", "normal", "normalSingle", "slope", "slope_rover", "solar_energy", 
                    "slope_magnitude", "slope_heading", "slope_northerly_tilt", "reachability",
                    "arm_reachability", "arm_preload", "normal_to_plane_angle", "roughness",
                    "arm_drill_roughness", "arm_drt_roughness"                    
                };
        
        boolean cont = true;
      
        for (int i = 0; i < typeOrdering.length && cont; i++)
        {
            if (isOfImageType(productType, typeOrdering[i]))
            {
               cont = false;
            }
            else
            {
                ++indexValue;
            }
        }
        
        if (cont)  // its a source type probably - as long as it is verifiable.
            if (_fileFinder.isTypeSource(productType)) return 0;
            
        return indexValue;

    }
    
    protected boolean isOfImageType(String productType, String imageId)
    {
        String mappedId = null;
        
        try {
            mappedId = _imageInfo.getImageTypeId(_productNamespace, productType);
        } catch (ImageTypeLookupException iltEx) {
            mappedId = null;
        }
        
        if (mappedId == null) return false;
        
        if (mappedId.equalsIgnoreCase(imageId)) return true;
        
        return false;
    }
    
    protected String getExtension(String path)
    {
        String filename = _fileFinder.extractFilename(path);
        
        int index = filename.lastIndexOf(".");
        
        if (index == -1) return "";
        
        return filename.substring(index);
    }
    
    protected int compareByExtension(String path1, String path2)
    {
        String ext1 = getExtension(path1);
        String ext2 = getExtension(path2);
        
        return ext1.compareTo(ext2);
    }
    
    
    protected int compareByConfig(String config1, String config2)
    {
        if (config1 == null || config2 == null)
            return 0;
        
        // simple alg -- just compare ratings.
        int rating1 = getConfigRating(config1);
        int rating2 = getConfigRating(config2);
        
        return rating1 - rating2;
    }  
    /**
     * Derives a rating for a config value, where the lowest rating
     * is the one you'd see first. 
     @return the rating; known configs are negative, other letters rate as their character value
     */
    protected int getConfigRating(String config)
    {
        if (config == null) return 0;
        
        char configChar = config.charAt(0);
        
        if (Character.isDigit(configChar))
        {
            int iVal = 0;
            try
            {
                iVal = Integer.parseInt(config);
            }
            catch (NumberFormatException nfEx)
            {
                return 0;
            }
            return iVal - 200;
        }
        
        if (config.equalsIgnoreCase("F")) return -100;
        else if (config.equalsIgnoreCase("R")) return -90;
        else if (config.equalsIgnoreCase("G")) return -80;
        else if (config.equalsIgnoreCase("B")) return -70;
        else if (config.equalsIgnoreCase("C")) return -60;
        else if (config.equalsIgnoreCase("A")) return -50;
        else if (config.equalsIgnoreCase("U")) return -40;
        else if (config.equalsIgnoreCase("L")) return -30;
        else if (config.equalsIgnoreCase("D")) return -20;
        else 
        {
            return configChar;
        }
        
    }
    
    
    protected int compareByVersion(String ver1, String ver2)
    {
        if (ver1 == null && ver2 == null) return 0;
        if (ver1 == null) return -1;
        if (ver2 == null) return 1;
        
        if (ver1.equals("_") && ver2.equals("_")) return 0;
        if (ver1.equals("_")) return 1;
        if (ver2.equals("_")) return -1;
        
        return ver1.compareTo(ver2);
    }
    /**
     * Sorts on a geometry string, which may be any string value, and may look 
     * like "2 m/px" or "1.05mrad/px". 
     @param flip if true, invert the order of the results, from A, B, C to C, B, A.
     */
    protected int compareByGeometryString(String geoStr1, String geoStr2, boolean flip)
    {
        if (geoStr1 == null && geoStr2 == null) return 0;
        if (geoStr1 == null) return -1;
        if (geoStr2 == null) return 1;
        
        int flipFactor = (flip) ? -1 : 1;
        
        if (geoStr1.equals("_") && geoStr2.equals("_")) return 0;
        if (geoStr1.equals("_")) return -11 * flipFactor;
        if (geoStr2.equals("_")) return 1 * flipFactor;
        
        boolean isInt1 = false;
        boolean isInt2 = false;
        
        try
        {
            Integer.parseInt(geoStr1);
            isInt1 = true;
            Integer.parseInt(geoStr2);
            isInt2 = true;
        }
        catch (NumberFormatException nfEx)
        {
            
        }
        
        if (isInt1 && isInt2)
        {
            if (geoStr1.equals("0") && geoStr2.equals("0")) return 0;
            if (geoStr1.equals("0")) return 1 * flipFactor;
            if (geoStr2.equals("0")) return -1 * flipFactor;
        }
            
        return geoStr1.compareTo(geoStr2) * flipFactor;                
    }
    
    /**
     * Sorts on the special flag, sending items with special flags farther down
     * the list. No sorting beyond that, but consistently so that set1 of special
     * images sort the same as set 2
     @return value < 0 for sf1 < sf2, value == 0 for sf1 == sf2, value > 0 for 
      sf1 > sf2
     */
    protected int compareBySpecialFlag(String path1, String path2)
    {
        if (_fileFinder instanceof M20ImageFileFinder)
        {
            M20ImageFileFinder mslFF = _fileFinder;
            
            String flag1 = mslFF.extractSpecialFlag(path1);
            String flag2 = mslFF.extractSpecialFlag(path2);
            
            
            int compareVal = flag1.compareTo(flag2);
                            
            if (compareVal != 0)
            {
                if (flag1.equals("_")) return -1;
                if (flag2.equals("_")) return 1;
                
                return compareVal;
            }
        }
        return 0;
                
    }


    
}
