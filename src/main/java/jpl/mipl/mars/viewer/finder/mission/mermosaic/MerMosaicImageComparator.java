/*
 * Orders image file names for a mosaic file finder by a cascade of criteria: full-size before
 * thumbnail, left eye, geometry, source status, image type rank, projection, processing state,
 * then extension. compare parses both names through the file finder's extract and is-methods, then
 * calls one helper per criterion and returns the first non-zero result. Type rank comes from
 * mapping each type through the shared image configuration under the finder's product namespace
 * and finding its position in a fixed list. The namespace and configuration are read once at
 * construction.
 */
package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * This class implements the concrete rules for sorting images which this
 * particular file finder deems is important to the App.
 *
 */
public class MerMosaicImageComparator
       implements Comparator
{
    /**
     * Every name is parsed through this finder; the configuration and namespace below are cached
     * from it and the configuration singleton by init.
     */
    MerMosaicImageFileFinder _fileFinder;
    ImageConfiguration _imageInfo;
    String _productNamespace;

    
    /**
     * The finder must be non-null and able to report its product namespace here, since init reads
     * it immediately.
     */
    public MerMosaicImageComparator(MerMosaicImageFileFinder finder) {
        _fileFinder = finder;
        init();
    }

    protected void init()
    {
        _productNamespace = _fileFinder.getProductNamespace();
        _imageInfo = ImageConfigurationSingleton.getConfiguration();
    }   
    
    /**
     * Both arguments are compared by their toString values, so any object whose string is an image
     * file name can be sorted; a negative result puts o1 first.
     */
    public int compare(Object o1, Object o2) {

        String o1Str = o1.toString();
        String o2Str = o2.toString();
        boolean o1Full;
        boolean o2Full;
        String o1Type;
        String o2Type;
        boolean o1Left;
        boolean o2Left;
        int o1Geo;
        int o2Geo;
        int o1Proc;
        int o2Proc;
        String o1Ext;
        String o2Ext;
        boolean o1Src;
        boolean o2Src;
        
        int o1Proj;
        int o2Proj;
        
//      For comparison purposes
        o1Type = _fileFinder.extractImageType(o1Str, (short) 0);
        o2Type = _fileFinder.extractImageType(o2Str, (short) 0);
        o1Full = !_fileFinder.isThumbnail(o1Str);
        o2Full = !_fileFinder.isThumbnail(o2Str);
        // Only an eye type of 1 counts as left; every other value, including images without an
        // eye, counts as not left.
        o1Left = _fileFinder.extractEyeType(o1Str, (short) 0) == 1;
        o2Left = _fileFinder.extractEyeType(o2Str, (short) 0) == 1;
        o1Geo = _fileFinder.extractGeometryType(o1Str);
        o2Geo = _fileFinder.extractGeometryType(o2Str);
        o1Src = _fileFinder.isTypeSource(o1Type);
        o2Src = _fileFinder.isTypeSource(o2Type);
        _fileFinder.extractVersion(o1Str, (short) 0);
        _fileFinder.extractVersion(o2Str, (short) 0);
        o1Proc = _fileFinder.extractProcessState(o1Str);
        o2Proc = _fileFinder.extractProcessState(o2Str);
        o1Ext = _fileFinder.extractExtension(o1Str);
        o2Ext = _fileFinder.extractExtension(o2Str);
        o1Proj = _fileFinder.extractProjectionType(o1Str);
        o2Proj = _fileFinder.extractProjectionType(o2Str);
        
        int result = 0;
        
        // Full images must come before thumbnails
        if ( o1Full != o2Full) {
            if ( o1Full ) result = -1;
            else result = 1;
            return result;
        }
        
        // If there are eyes, Left has first priority
        if ( o1Left != o2Left ) {
            if ( o1Left ) result = -1;
            else result = 1;
            return result;
        }

//      Order by geometry type
        result = compareByGeometry(o1Geo, o2Geo);
        if (result != 0) return result;
        
//      Sources before RDRs
        result = compareBySource(o1Src, o2Src);
        if (result != 0) return result;
        
    //  Now prioritise on Type
        result = compareByType(o1Type, o2Type);
        if (result != 0)  return result;
        
    //  Compare by Projection Type
        result = compareByProjection(o1Proj, o2Proj);
        if (result != 0)  return result;
        
    //  Compare by Processing State
        result = compareByProcState(o1Proc, o2Proc);
        if (result != 0)  return result;
    
    //  Compare by Extention
        result = compareByExtension(o1Ext, o2Ext);
        if (result != 0)  return result;
        
        return result;
    }

    /**
     * Ranks -1 first, then 0, then 1, then any other value; for example (0, 1) returns -1 and (2,
     * -1) returns 1.
     */
    protected int compareByGeometry(int o1Geo, int o2Geo)
    {
        int result = 0;
        
//      Geometry priority is -1, then 0, then 1, then any other value
        if ( o1Geo != o2Geo) {
            if ( o1Geo == -1 ) result = -1;
            else if ( o1Geo == 0) {
                if (o2Geo == -1) result = 1;
                else result = -1;
            } else if ( o1Geo == 1 ) {
                if ( o2Geo == -1 || o2Geo == 0 )
                    result = 1;
                else result = -1;
            }
            else {
                result = 1;
            }
        }

        return result;
    }
    
    protected int compareBySource(boolean o1Src, boolean o2Src)
    {
        int result = 0;
        
      //  Sources before RDRs
          if ( o1Src != o2Src ) {
              if (o1Src) result = -1;
              else result = 1;
          }

        return result;
    }
    
    /**
     * For two non-zero projections the difference orders them ascending, e.g. 3 against 1 returns
     * 2, so 1 sorts first.
     */
    protected int compareByProjection(int proj1, int proj2)
    {
        if (proj1 == proj2) return 0;
        
        // No projection (0) sorts last
        if ( proj1 == 0 ) return 1;
        if ( proj2 == 0 ) return -1;

        int valueDiff = proj1 - proj2;
        return valueDiff;
    }

    /**
     * Compares two types together.
     * @param type1
     * @param type2
     * @return
     */
    protected int compareByType(String type1, String type2)
    {
        // A missing type on either side makes this criterion a tie, leaving the decision to the
        // later criteria.
        if (type1 == null || type2 == null) return 0;
        if (type1.equalsIgnoreCase(type2)) return 0;
        
        int typeValue1 = 0;
        int typeValue2 = 0;
        int valueDiff = 0;

        typeValue1 = getImageTypeIndexValue(type1);
        typeValue2 = getImageTypeIndexValue(type2);
        valueDiff = typeValue1 - typeValue2;
        
        // Types with the same rank, such as two unlisted non-source types, fall back to
        // case-sensitive lexical order.
        if (valueDiff == 0) {
            valueDiff = type1.compareTo(type2);
        }
        return valueDiff;
    }

    /**
     * Lower processing states sort first; the plain difference keeps the sign of the comparison.
     */
    protected int compareByProcState(int o1Proc, int o2Proc)
    {
        int typeValue1 = o1Proc;
        int typeValue2 = o2Proc;
        int valueDiff = 0;
        valueDiff = typeValue1 - typeValue2;
        return valueDiff;
    }
    
    /**
     * Extensions are matched ignoring case: img sorts before vic, which sorts before everything
     * else, and two other extensions tie.
     */
    protected int compareByExtension(String o1Ext, String o2Ext)
    {
        int result = 0;
        
        if (o1Ext == null || o2Ext == null) return 0;
        if (o1Ext.equalsIgnoreCase(o2Ext)) return 0;
        
//      IMG first
        if (o1Ext.equalsIgnoreCase("img")) result = -1;
        else if (o2Ext.equalsIgnoreCase("img")) result = 1;
//      VIC second
        else if ( o1Ext.equalsIgnoreCase("vic") ) result = -1;
        else if ( o2Ext.equalsIgnoreCase("vic") ) result = 1;
        else return 0;
        
        return result;
    }
    
    /**
     * The rank starts at 2 and rises by one for each list entry that does not match, so
     * video_image ranks 2, mask 8 and an unlisted type 26.
     */
    protected int getImageTypeIndexValue(String productType)
    {
        int indexValue = 0;
        // The purpose of this method is to establish an ordering
        // criteria between image types.
        indexValue++;
        indexValue++;
        // Entry order is the sort order; inserting or moving an entry shifts the rank of
        // everything after it.
        String[] typeOrdering = {
//          EDRs generally avail as 'unrectified' RDRS
            "video_image",
            "inverse_lookup_table",
            "radiometric_corrected",
            "iep",
            "iff",
            "disparity",
//          This _should_ be the end of the EDRs but who knows?

//          Now for the products.
            "mask",
            "xyz",
            "xxx",
            "yyy",
            "zzz",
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
            "depth_map_image"
        };

        boolean cont = true;
        // The loop stops at the first entry whose mapped id matches, so if several could match,
        // the earliest wins.
        for (int i = 0; i < typeOrdering.length && cont; i++) {
            if ( isOfImageType(productType, typeOrdering[i]) ) {
                cont = false;
            }
            else {
                indexValue++;
            }
        }
        
        // An unlisted source type gets rank 0 and so sorts ahead of every listed type, while an
        // unlisted non-source type sorts after all of them.
        if (cont && _fileFinder.isTypeSource(productType)) {
            return 0;
        }
        
        return indexValue;
    }

    /**
     * The product type is first mapped to a configuration id under the cached namespace, then
     * compared to the list entry ignoring case.
     */
    protected boolean isOfImageType(String productType, String imageId)
    {
        String mappedId = null;
        try {
            mappedId = _imageInfo.getImageTypeId(_productNamespace, productType);
        }
        catch (ImageTypeLookupException iltEx) {
            mappedId = null;
        }
        if (mappedId == null) return false;
        if (mappedId.equalsIgnoreCase(imageId)) return true;
        return false;
    }

    /**
     * Returns the suffix from the last dot, dot included, e.g. "a.b.img" gives ".img", or an empty
     * string when there is no dot.
     */
    protected String getExtension(String path)
    {
        int index = path.lastIndexOf(".");
        if (index == -1) return "";
        return path.substring(index);
    }
    
    /**
     * Null versions sort first and "_" sorts last; any other pair is ordered lexically, e.g. "2"
     * against "_" returns -1.
     */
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
}
