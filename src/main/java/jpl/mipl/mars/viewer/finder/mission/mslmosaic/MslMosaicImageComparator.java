package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * The class that implements the ordering for MSL mosaic image objects
 *
 */
public class MslMosaicImageComparator implements Comparator
{
    MslMosaicImageFileFinder _fileFinder;
    ImageConfiguration _imageInfo;
    String _productNamespace;

    public MslMosaicImageComparator(MslMosaicImageFileFinder finder)
    {
        _fileFinder = finder;
        init();
    }

    protected void init()
    {
        _productNamespace = _fileFinder.getProductNamespace();
        _imageInfo = ImageConfigurationSingleton.getConfiguration();
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        String o1Str = o1.toString();
        String o2Str = o2.toString();

        String o1Type = _fileFinder.extractImageType(o1Str, (short)0);
        String o2Type = _fileFinder.extractImageType(o2Str, (short)0);

        boolean o1Full = !_fileFinder.isThumbnail(o1Str);
        boolean o2Full = !_fileFinder.isThumbnail(o2Str);

        boolean o1Left = (_fileFinder.extractEyeType(o1Str, (short)0) == 1);
        boolean o2Left = (_fileFinder.extractEyeType(o2Str, (short)0) == 1);

        
        int o1Geo = _fileFinder.extractGeometryType(o1Str);
        int o2Geo = _fileFinder.extractGeometryType(o2Str);

        int o1Proj = _fileFinder.extractProjectionType(o1Str);
        int o2Proj = _fileFinder.extractProjectionType(o2Str);

        boolean o1Src = _fileFinder.isTypeSource(o1Type);
        boolean o2Src = _fileFinder.isTypeSource(o2Type);
        
        String filt1 = _fileFinder.extractFilter(o1Str);
        String filt2 = _fileFinder.extractFilter(o2Str);

        String ver1 = _fileFinder.extractVersion(o1Str, (short)0);
        String ver2 = _fileFinder.extractVersion(o2Str, (short)0);

        int ret = 0;

        if(o1Full != o2Full)
        {
            if(o1Full)
                return -1; //full size sorts before thumbnail
            else
                return 1;
        }
        if(o1Left != o2Left)
        {
            if(o1Left)
                return -1; //left eye sorts before right eye
            else
                return 1;
        }
        ret = compareByGeometry(o1Geo, o2Geo);
        if(ret != 0)
        {
            return ret;
        }

        ret = compareBySource(o1Src, o2Src);
        if(ret != 0)
        {
            return ret;
        }
        ret = compareByProjection(o1Proj, o2Proj);
        if(ret != 0)
        {
            return ret;
        }
        ret = compareByType(o1Type, o2Type);
        if(ret != 0)
        {
            return ret;
        }
        ret = compareByExtension(o1Str, o2Str);
        if(ret != 0)
        {
            return ret;
        }
        ret = compareByFilter(filt1, filt2);
        if(ret != 0)
        {
            return ret;
        }
        ret = compareByVersion(ver1, ver2);
        if(ret != 0)
        {
            return ret;
        }
        return 0;
    }

    /**
     * Geometry values are ordered -1, 0, 1, then any other value.
     */
    protected int compareByGeometry(int o1Geo, int o2Geo)
    {
        if(o1Geo != o2Geo)
        {
            if(o1Geo == -1)
            {
                return -1;
            }
            else if(o1Geo == 0)
            {
                if(o2Geo == -1)
                {
                    return 1;
                }
                return -1;
            }
            else 
            if(o1Geo == 1)
            {
                if(o2Geo == -1 ||
                   o2Geo == 0)
                {
                    return 1;
                }
                return -1;
            }
            else //any other value sorts last
                return 1;
        }
        return 0;
    }

    protected int compareBySource(boolean o1Src, boolean o2Src)
    {
        if(o1Src != o2Src)
        {
            if(o1Src) //source types sort first
                return -1;
            return 1;
        }
        return 0;
    }

    protected int compareByProjection(int proj1, int proj2)
    {
        if(proj1 == proj2)
        {
            return 0;
        }
        else if(proj1 == 0)
        {
            return 1;
        }
        else if(proj2 == 0)
        {
            return -1;
        }
        // else, order by the projection value itself
        int valueDiff = proj1 - proj2;
        return valueDiff;
    }

    /**
     * The idea is to have a set order for the image types, and use it for
     * images by type.
     *
     * First, get an int for the image type of type1 and type2 from the
     * ordering scheme. Then do the difference; equal values fall back
     * to a string compare.
     */
    protected int compareByType(String type1, String type2)
    {
        if(type1 == null || type2 == null)
        {
            return 0;
        }
        if(type1.equalsIgnoreCase(type2))
        {
            return 0;
        }

        //now, compare types!
        int typeValue1 = getImageTypeIndexValue(type1);
        int typeValue2 = getImageTypeIndexValue(type2);


        int valueDiff = typeValue1 - typeValue2;
        if(valueDiff == 0)
            valueDiff = type1.compareTo(type2);
        return valueDiff;
    }

    /**
     * Returns the position of the product type in the fixed ordering,
     * starting at 2. Unlisted source types get 0.
     */
    protected int getImageTypeIndexValue(String productType)
    {
        int indexValue = 0;
        indexValue++;
        indexValue++;

        String[] typeOrdering = new String[] {
            "video_image",
            "inverse_lookup_table",
            "radiometric_corrected",
            "iep",
            "iff",
            "disparity",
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

        for(int i = 0; i < typeOrdering.length && cont; i++)
        {
            if(isOfImageType(productType, typeOrdering[i]))
            {
                cont = false;
            }
            else
            {
                indexValue++;
            }
        }
        if(cont)
        {
            if(_fileFinder.isTypeSource(productType))
                return 0;
        }
        return indexValue;
    }

    protected boolean isOfImageType(String productType, String imageId)
    {
        String mappedId = null;
        try
        {
            mappedId = _imageInfo.getImageTypeId(_productNamespace, productType);
        }
        catch(ImageTypeLookupException iltEx)
        {
            mappedId = null;
        }
        if(mappedId == null)
            return false;
        if(mappedId.equalsIgnoreCase(imageId))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    protected String getExtension(String path)
    {
        int index = path.lastIndexOf(".");
        if(index == -1)
            return "";
        return path.substring(index);
    }

    protected int compareByExtension(String path1, String path2)
    {
        String ext1 = getExtension(path1);
        String ext2 = getExtension(path2);
        return ext1.compareTo(ext2);
    }
    /**
     * Orders filters as RGB..., R..., G..., B...
     *
     * Filters that are not known sort before known ones; two unknown
     * filters are compared as strings, with null sorting first.
     */
    protected int compareByFilter(String filt1, String filt2)
    {
        int filt1Val = getFilterValue(filt1);
        int filt2Val = getFilterValue(filt2);

        if(filt1Val == -1 && filt2Val == -1)
        {
            if(filt1 == null || filt2 == null)
                return (filt1 == null ? 0 : 1) - (filt2 == null ? 0 : 1);
            // both can't be represented as numbers,
            // so do a "string" compare
            return filt1.compareTo(filt2);
        }
        else if(filt1Val == -1)
        {
           return -1;
        }
        else if(filt2Val == -1)
        {
            return 1;
        }
        // else:

        return filt1Val - filt2Val;
    }

    protected int getFilterValue(String filter)
    {
        if(filter == null)
            return -1;
        if(filter.startsWith("RGB"))
            return 10;
        else if(filter.startsWith("R"))
            return 20;
        else if(filter.startsWith("G"))
            return 30;
        else if(filter.startsWith("B"))
            return 40;
        return -1;
    }
    /**
     * Null versions sort first. Use a string comparison
     * as a default, but sort "_" version last if the other is not "_"
     */
    protected int compareByVersion(String ver1, String ver2)
    {
        if(ver1 == null && ver2 == null)
        {
            return 0;
        }
        if(ver1 == null) //ver2 != null
        {
            return -1;
        }
        if(ver2 == null) //ver1 != null
        {
            return 1;
        }
        // now we have two non-null values
        if(ver1.equals("_") && ver2.equals("_"))
            return 0;
        if(ver1.equals("_"))
            return 1;
        else if(ver2.equals("_"))
            return -1;
        // now we have two values other than "_", so do a string compare:
        return ver1.compareTo(ver2);
    }
}
