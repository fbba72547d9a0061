/*
 * Orders image product paths for the finder that creates it. Each path is parsed through that
 * finder into image type, thumbnail flag, eye, geometry type and string, config and special flag.
 * The keys are then checked one after another until two paths differ. The early keys act as
 * filters (full size, left eye, geometry type, source), and the later ones rank by an image-type
 * table, special flag, config, file extension and a reversed geometry string. The namespace and
 * image configuration are read once, at construction, and the type lookups use them from then on.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * Comparator for OPGS PDS image product paths.
 */
public class OpgsPdsImageComparator
implements Comparator
{

    /**
     * Finder that parses every key compared here; it must be set before init runs, because init
     * reads its namespace.
     */
    OpgsPdsImageFileFinder _fileFinder;

    /**
     * Image configuration taken from the shared singleton, used to map a file's image type to a
     * type id for the ordering table.
     */
    ImageConfiguration _imageInfo;

    /**
     * Namespace the type ids are looked up under; it is copied from the finder once, so later
     * changes on the finder are not seen here.
     */
    String _productNamespace;

    public OpgsPdsImageComparator(OpgsPdsImageFileFinder ff)
    {
        super();
        _fileFinder = ff;
        init();
    }

    protected void init()
    {
        _productNamespace = _fileFinder.getProductNamespace();
        _imageInfo = ImageConfigurationSingleton.getConfiguration();
    }

    /**
     * Compares in this order:
     * <UL>
     * <LI>full size before thumbnail
     * <LI>left eye first
     * <LI>geometry type
     * <LI>source before derived
     * <LI>image type
     * <LI>special flag
     * <LI>config
     * <LI>extension
     * <LI>geometry string
     * </UL>
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2)
    {
        // Every key is parsed from the string form, so any object whose toString is a product path
        // can be compared.
        String o1Str = o1.toString();
        String o2Str = o2.toString();

        String o1Type = _fileFinder.extractImageType(o1Str, (short) 0);
        String o2Type = _fileFinder.extractImageType(o2Str, (short) 0);

        boolean o1Full = ! _fileFinder.isThumbnail(o1Str);
        boolean o2Full = ! _fileFinder.isThumbnail(o2Str);

        // Only eye type 1 counts as left; every other value groups with the right eye.
        boolean o1Left = _fileFinder.extractEyeType(o1Str, (short) 0) == 1;
        boolean o2Left = _fileFinder.extractEyeType(o2Str, (short) 0) == 1;

        String o1Geo = _fileFinder.extractGeometry(o1Str);
        String o2Geo = _fileFinder.extractGeometry(o2Str);
        int o1GeoType = _fileFinder.extractGeometryType(o1Str);
        int o2GeoType = _fileFinder.extractGeometryType(o2Str);

        //source is less than derived
        boolean o1Src = _fileFinder.isTypeSource(o1Type);
        boolean o2Src = _fileFinder.isTypeSource(o2Type);

        //For now have to ignore versions:
        _fileFinder.extractVersion(o1Str, (short) 0);
        _fileFinder.extractVersion(o2Str, (short) 0);

        String cfg1 = _fileFinder.extractConfig(o1Str);
        String cfg2 = _fileFinder.extractConfig(o2Str);

        //
        // Compare on filters:

        // Full size is less than thumbnail
        if (o1Full != o2Full)
        {
            // Reached only when exactly one path is full size, and that one sorts first.
            if (o1Full)
            {
                return - 1;
            }
            else
            {
                return 1;
            }
        }

        // Left eye before right
        if (o1Left != o2Left)
        {
            if (o1Left)
            {
            return - 1;
            }
            else
            {
                return 1;
            }
        }

        //
        // Geometry type order: -1, 0, 1, 2, then any other type
        if (o1GeoType != o2GeoType)
        {
            // Differing geometry types rank as -1, 0, 1, 2, then any other value; for example 0
            // against 2 takes the 0 branch and returns -1, while 2 against 0 returns 1.
            if (o1GeoType == -1)
            {
                return - 1;
            }
            else if (o1GeoType == 0)
            {
                if (o2GeoType == -1)
                {
                    return 1;
                }
                return - 1;
            }
            else if (o1GeoType == 1)
            {
                if (o2GeoType == -1
                        || o2GeoType == 0)
                {
                    return 1;
                }
                return - 1;
            }
            else if (o1GeoType == 2)
            {
                if (o2GeoType == -1
                        || o2GeoType == 0
                || o2GeoType == 1)
                {
                    return 1;
                }
                return - 1;
            }
            else
            {
                // Unknown, so say 2nd is lower unless it is also unknown
                if (o2GeoType < -1 || o2GeoType > 2)
                {
                    // Two types outside -1..2 are ranked numerically, so 5 sorts before 7; an
                    // unknown type against a known one always sorts after it.
                    return o1GeoType < o2GeoType ? - 1 : 1;
                }
                return 1;
            }
        }

        // Get source before derived
        if (o1Src != o2Src)
        {
            if (o1Src)
            {
                return - 1;
            }
            else
            {
                return 1;
            }
        }

        // end filters...

        //
        // Sort by image type
        int imgTypeCmp = compareByType(o1Type, o2Type);
        if (imgTypeCmp != 0)
        {
            return imgTypeCmp;
        }

        // Sort by special flag
        int spflCmp = compareBySpecialFlag(o1Str, o2Str);
        if (spflCmp != 0)
        {
            return spflCmp;
        }

        // compare by config
        int configCmp = compareByConfig(cfg1, cfg2);
        if (configCmp != 0)
        {
            return configCmp;
        }

        // Compare by ext
        int extCmp = compareByExtension(o1Str, o2Str);
        if (extCmp != 0) {
            return extCmp;
        }

        // sort by geometry string, in reversed order
        boolean flipGeoStrOrdering = true;
        // With flip set, the lexical result is negated, so geometry "5" sorts before "3" and "_"
        // sorts after any other string.
        int rangeCmp = compareByGeometryString(o1Geo, o2Geo, flipGeoStrOrdering);
        if (rangeCmp != 0) {
            return rangeCmp;
        }

        // Equal on every key, so paths that differ only in parts not parsed here, such as version,
        // compare as equal and keep their input order under the stable Collections.sort.
        return 0;
    }

    // Orders by position in the image type ordering, then lexically
    protected int compareByType(String filetype1, String filetype2)
    {
        // A null type on either side leaves the ordering to the later keys.
        if (filetype1 == null || filetype2 == null) {
            return 0;
        }
        if (filetype1.equalsIgnoreCase(filetype2))
        {
            return 0;
        }

        // Order should be specified by type
        int tok1value = getImageTypeIndexValue(filetype1);
        int tok2value = getImageTypeIndexValue(filetype2);
        
        // A smaller table rank sorts first; ranks stay between 0 and 31, so the subtraction cannot
        // overflow. Ties, such as two unlisted non-source types, fall back to case-sensitive
        // lexical order.
        int cmp = tok1value - tok2value; 
        if (cmp == 0)
        {
            cmp = filetype1.compareTo(filetype2);
        }
        
        return cmp;
    }

    /**
     * Maps a type to its rank: its table position plus 2, so "video_image" is 2 and
     * "depth_map_image" is 3. A type that matches no entry gets 31 (2 plus one for each of the 29
     * entries), unless the finder calls it a source type, in which case it gets 0 and sorts ahead
     * of every listed type.
     */
    protected int getImageTypeIndexValue(String type)
    {
        int retVal = 0;

        // Offset so that unlisted source types (index 0) come first
        retVal ++;
        retVal ++;

        String[] imageTypeOrdering = {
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
                "arm_drt_roughness", };

        boolean cont = true;
        // The loop stops at the first matching entry, leaving retVal at that entry's rank; each
        // miss adds one.
        for (int i = 0; i < imageTypeOrdering.length && cont; i ++)
        {
            if (isOfImageType(type, imageTypeOrdering[i]))
            {
                cont = false;
            }
            else
            {
                retVal ++;
            }
        }
        if (cont)
        {
            if (_fileFinder.isTypeSource(type))
            {
                retVal = 0;
            }
        }
        return retVal;
    }

    /**
     * Looks up the configured type id of lookingForType (the file's type) in the namespace and
     * compares it case-insensitively with type (a table entry); a failed lookup or a null id
     * counts as no match.
     */
    protected boolean isOfImageType(String lookingForType, String type)
    {
        String realType = null;
        try {
            realType = _imageInfo.getImageTypeId(_productNamespace, lookingForType);
        }
        catch (ImageTypeLookupException iltEx)
        {
            realType = null;
        }
        if (realType == null)
        {
            return false;
        }
        if (realType.equalsIgnoreCase(type))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the tail from the last dot, dot included, so "x.IMG" gives ".IMG"; with no dot it
     * returns "", which sorts before any extension.
     */
    protected String getExtension(String filename)
    {
        String ext = null;
        int index = filename.lastIndexOf(".");
        if (index == - 1)
        {
            ext = "";
        }
        else
        {
            ext = filename.substring(index);
        }
        return ext;
    }

    /**
     * Takes full paths despite the parameter names and compares their extensions case-sensitively,
     * so ".IMG" sorts before ".img" because uppercase letters have lower char codes.
     */
    protected int compareByExtension(String f1Ext, String f2Ext)
    {
        int cmp = 0;
        f1Ext = this.getExtension(f1Ext);
        f2Ext = this.getExtension(f2Ext);

        cmp = f1Ext.compareTo(f2Ext);
        return cmp;
    }

    /**
     * A null config on either side is treated as equal rather than ordered.
     */
    protected int compareByConfig(String conf1, String conf2)
    {
        if (conf1 == null || conf2 == null)
        {
            return 0;
        }
        return conf1.compareTo(conf2);
    }

    /**
     * A null version sorts lowest, "_" sorts after any real version, and otherwise plain lexical
     * order applies, so "1" sorts before "2".
     */
    protected int compareByVersion(String ver1, String ver2)
    {
        // If one is null, the other trumps it:
        if (ver1 == null && ver2 == null)
        {
            return 0;
        }
        else if (ver1 == null)
        {
            return - 1;
        }
        else if (ver2 == null)
        {
            return 1;
        }

        // If either is '_', it loses:
        if (ver1.equals("_") && ver2.equals("_"))
        {
            return 0;
        }
        else if (ver1.equals("_"))
        {
            return 1;
        }
        else if (ver2.equals("_"))
        {
            return - 1;
        }

        return ver1.compareTo(ver2);
    }

    /**
     * Compares two geometry strings. '_' is handled specially, and a "0" among two
     * numbers is ordered apart from the other numbers; otherwise the strings are
     * compared lexically.
     * @param geoStr1 1st string
     * @param geoStr2 2nd string
     * @param flip whether to reverse the ordering
     * @return as usual
     */
    protected int compareByGeometryString(String geoStr1, String geoStr2, boolean flip)
    {
        // If one is null, the other trumps it:
        if (geoStr1 == null && geoStr2 == null)
        {
            return 0;
        }
        else if (geoStr1 == null)
        {
            return - 1;
        }
        else if (geoStr2 == null)
        {
            return 1;
        }

        // mult negates every result below when flip is set; the null cases above are not flipped.
        int mult = 1;
        if (flip)
        {
            mult = - 1;
        }

        // If both '_', no trouble:
        if (geoStr1.equals("_") && geoStr2.equals("_"))
        {
            return 0;
        }

        // With flip set, a leading "_" returns 11 and a trailing "_" returns -1, so "_" sorts
        // last; without flip it sorts first.
        if (geoStr1.equals("_"))
        {
            return - 11 * mult;
        }
        else if (geoStr2.equals("_"))
        {
            return 1 * mult;
        }

        // Are both numbers?
        boolean g1Num = true;
        boolean g2Num = true;
        // If either string fails to parse, both flags go false, so the "0" rule below applies only
        // when both strings are integers.
        try
        {
            // Throws if not number:
            Integer.parseInt(geoStr1);
            g1Num = true;

            Integer.parseInt(geoStr2);
            g2Num = true;
        }
        catch (NumberFormatException nfEx)
        {
            g1Num = false;
            g2Num = false;
        }

        if (g1Num && g2Num)
        {
            // Between two integers, "0" is placed opposite to the other number: with flip it sorts
            // first, and without flip it sorts last.
            if (geoStr1.equals("0") && geoStr2.equals("0"))
            {
                return 0;
            }
            else if (geoStr1.equals("0"))
            {
                return 1 * mult;
            }
            else if (geoStr2.equals("0"))
            {
                return - 1 * mult;
            }
        }

        // Have a string pair:
        int cmp = geoStr1.compareTo(geoStr2);
        cmp *= mult;
        return cmp;
    }
    
    protected int compareBySpecialFlag(String o1Name, String o2Name)
    {
        int cmpVal = 0;
        
        if (_fileFinder instanceof OpgsPdsImageFileFinder)
        {
            OpgsPdsImageFileFinder mff = _fileFinder;
            String o1spf = mff.extractSpecialFlag(o1Name);
            String o2spf = mff.extractSpecialFlag(o2Name);
            
            // This is nonzero only when the flags differ; "_" then wins before the lexical result
            // is used, so "_" sorts before "A" even though '_' (95) has a higher char code than
            // 'A' (65).
            cmpVal = o1spf.compareTo(o2spf);
            if (cmpVal != 0)
            {
                // '_' comes first
                if (o1spf.equals("_"))
                {
                    return - 1;
                }
                else if (o2spf.equals("_"))
                {
                    return 1;
                }
                else
                {
                    return cmpVal;
                }
            }
            //otherwise, they must be equal
            return 0;
        }
        else
        {
            return 0;
        }
    }
}
