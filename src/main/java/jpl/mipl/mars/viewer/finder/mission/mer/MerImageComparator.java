package jpl.mipl.mars.viewer.finder.mission.mer;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * Compares two file names together (assuming they are MER file names).
 * This comparator is used to sort various collections of file names.
 * The rubric for ordering is as follows:
 *
 * <ol>
 * <li>Is the file a thumbnail or not</li>
 * <li>What eye is the file from (left or right), if applicable</li>
 * <li>Who/who group (T versus not T)</li>
 * <li>What geometry</li>
 * <li>Is the file a source product or not</li>
 * <li>What image type (normals, IFF, IEP, Disparity, Ranges...)</li>
 * <li>What version (lexicographical)</li>
 * </ol>
 *
 */
public class MerImageComparator implements Comparator
{

    ///////////////////////////////////////
    // member fields
    //////////////////////////////////////

    protected MerImageFileFinder _fileFinder;
    protected ImageConfiguration _imageInfo;
    protected String _productNamespace;


    //////////////////////////////////////
    // constructors
    //////////////////////////////////////

    /**
     * Constructor to be used be MerImageFileFinder objects.
     */
    public MerImageComparator(MerImageFileFinder finder)
    {
        _fileFinder = finder;
        init();
    }

    /**
     * Initializes some instance variables of this comparator:
     * the product namespace of the file finder and the image
     * configuration used to map product types to image types.
     */
    protected void init()
    {

        // get the product namespace from the file finder
        _productNamespace = _fileFinder.getProductNamespace();

        // get the image info
        _imageInfo = ImageConfigurationSingleton.getConfiguration();

    }


    //////////////////////////////////////
    // public methods
    //////////////////////////////////////

    /**
     * Compares two file names (base name) that include their
     * extended parent directory path (root available to them).
     */
    public int compare(Object o1, Object o2)
    {

        // get input objects as strings (just in case a file is sent in)
        String o1Str = o1.toString();
        String o2Str = o2.toString();
        String ver1 = null;
        String ver2 = null;
        String o1Type = _fileFinder.extractImageType(o1Str,
            (short) 0);
        String o2Type = _fileFinder.extractImageType(o2Str,
            (short) 0);
        int o1Geo = _fileFinder.extractGeometryType(o1Str);
        int o2Geo = _fileFinder.extractGeometryType(o2Str);
        boolean o1Full = !_fileFinder.isThumbnail(o1Str);
        boolean o2Full = !_fileFinder.isThumbnail(o2Str);
        // eye type 1 is the left eye
        boolean o1Left = (_fileFinder.extractEyeType(o1Str,
            (short) 0)
            == 1);
        boolean o2Left = (_fileFinder.extractEyeType(o2Str,
            (short) 0)
            == 1);
        String o1Who = _fileFinder.extractWhoField(o1Str);
        String o2Who = _fileFinder.extractWhoField(o2Str);

        // extract the version field as the last step
        ver1 = _fileFinder.extractVersion(o1Str, (short) 0);
        ver2 = _fileFinder.extractVersion(o2Str, (short) 0);

        // 1) is thumbnail?
        if (o1Full != o2Full)
        {
            if (o1Full) { return -1; }
            else { return 1; }
        }

        // 2) Is left eye?
        if (o1Left != o2Left)
        {
            if (o1Left) { return -1; }
            else { return 1; }
        }

        // 3) is T who field?
        int whoCompare = compareByWho(o1Who, o2Who);
        if (whoCompare != 0) { return whoCompare; }

        // 4a) GEO
        int geoCompare = compareByGeo(o1Geo, o2Geo);
        if (geoCompare != 0) { return geoCompare; }

        // if geometry's are equal, check source product status
        boolean src1 = _fileFinder.isTypeSource(o1Type);
        boolean src2 = _fileFinder.isTypeSource(o2Type);
        if (src1 != src2)
        {
            if (src1) { return -1; }
            else { return 1; }
        }

        // 4b) TYPE
        int typeCompare = compareByType(o1Type, o2Type);
        if (typeCompare != 0) { return typeCompare; }

        // 5) VERSION
        int verCompare = compareByVersion(ver1, ver2);
        if (verCompare != 0) { return verCompare; }

        return 0;
    }


    /**
     * Compares two geometry type values; lower values come first.
     *
     * @return integer value following the Comparator comparison protocol.
     */
    protected int compareByGeo(int geo1, int geo2)
    {
        int result = 0;
        if (geo1 == geo2)
        {
            return result;
        }
        else
        {
            return (geo1 - geo2);
        }
    }

    /**
     * Compares who fields; a "T" who field sorts after others.
     */
    protected int compareByWho(String who1, String who2)
    {
        int result = 0;
        if ( (who1 == null && who2 == null) || (who1 != null && who1.equals(who2)) )
        {
            return result;
        }

        if (who1 != null && who1.equalsIgnoreCase("T"))
        {
            return 1;
        }

        if (who2 != null && who2.equalsIgnoreCase("T"))
        {
            return -1;
        }

        // else, orderless
        return 0;
    }


    /**
     * Returns the ordering value of a product type, based on the position
     * of its image type in the ordering list.  Source types that are not
     * in the list get 0.
     *
     * @return the ordering value of the product type
     */
    protected int getImageTypeIndexValue(String productType)
    {
        int indexValue = 0;

        // listed image types start after the lowest values
        ++indexValue;
        ++indexValue;

        String[] typeOrdering = new String[]
        {
            // source first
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
            "arm_drt_roughness",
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

        // catch one-off cases: product is source, but not in list
        // given namespace.
        if (cont && _fileFinder.isTypeSource(productType))
        {
            return 0;
        }

        return indexValue;
    }

    /**
     * Compares file type parts of their file names.
     * The associated parts is a large list of the various
     * RDR file types.  This list
     * includes such image file types as
     * ranges, normals, slopes, disparities and many other definitions.
     */
    protected int compareByType(String type1, String type2)
    {
        // sanity checks
        if (type1 == null || type2 == null) { return 0; }

        if (type1.equalsIgnoreCase(type2))
        {
            return 0;
        }

        int typeValue1 = getImageTypeIndexValue(type1);
        int typeValue2 = getImageTypeIndexValue(type2);

        int valueDiff = (typeValue1 - typeValue2);
        if (valueDiff == 0)
        {
            // fall back to lexicographical order
            valueDiff = type1.compareTo(type2);
        }

        return valueDiff;
    }


    /**
     * Attempts to determine if a product type is of a particular image
     * type.  If the product type has no corresponding image type,
     * this method returns false.
     *
     * @return boolean true if the image type id mapped from the product type
     *   equals (ignoring case) the given image id.
     */
    protected boolean isOfImageType(String productType, String imageId)
    {
        String mappedId = null;
        try
        {
            mappedId = _imageInfo.getImageTypeId(_productNamespace, productType);
        }
        catch (ImageTypeLookupException iltEx)
        {
            mappedId = null;
        }

        if (mappedId == null)
        {
            return false;
        }
        else if ( mappedId.equalsIgnoreCase(imageId) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Compares two version fields together.
     * A missing version sorts before any present version;
     * otherwise the versions are compared lexicographically.
     */
    protected int compareByVersion(String ver1, String ver2)
    {
        if (ver1 == null && ver2 == null)
        {
            return 0;
        }
        else if (ver1 == null)
        {
            return -1;
        }
        else if (ver2 == null)
        {
            return 1;
        }
        else
        {
            // just compare the two fields lexicographically
            return ver1.compareTo(ver2);
        }
    }



}
