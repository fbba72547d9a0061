package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * Sorts images for display into reasonable groups.
 */
public class NsytImageComparator implements Comparator
{
	protected NsytImageFileFinder _fileFinder;
	protected ImageConfiguration  _imageInfo;
	protected String _productNamespace; // product type schema namespace of EDRs
	
	public NsytImageComparator(NsytImageFileFinder finder)
	{
		_fileFinder = finder;
		init();
	}
	
	protected void init()
	{
	    _productNamespace = _fileFinder.getProductNamespace(); // get product schema of EDRs
		_imageInfo = ImageConfigurationSingleton.getConfiguration();
	}

	/**
	 * Comparator implementation to sort images into a natural order.
	 * The natural order puts full images before thumbnails,
	 * then left eye before right eye, then orders by geometry type,
	 * then source products before derived products,
	 * then by placement instrument (hp3, seis, wts),
	 * then by image type, then by color filter (_, F/C, R, G, B),
	 * then by special flag, then by version.
	 * <p>
	 * @param arg0 the first image name (a filepath or URL) to sort
	 * @param arg1 the second image name (a filepath or URL) to sort
	 * 
	 * @return negative number if arg0 should appear before arg1; positive if
	 * arg0 should appear after arg1; zero if arg0 and arg1 are equivalent.
	 */
	public int compare(Object arg0, Object arg1)
	{
		String o1Str = arg0.toString();
		String o2Str = arg1.toString();

		int o1Geo, o2Geo; // int form of geometry, -1 sorts last
		String colorFilt1, colorFilt2; // string form of color filter
		String specFlag1, specFlag2; // string form of special flag
		String o1PlaceInstr, o1Type, o2PlaceInstr, o2Type;

		boolean o1Full, o1Left;
		boolean o2Full, o2Left;
		String ver1, ver2;

		_fileFinder.extractWhoField(o1Str);
		_fileFinder.extractWhoField(o2Str);

		ver1 = _fileFinder.extractVersion(o1Str, (short) 0);
		ver2 = _fileFinder.extractVersion(o2Str, (short) 0);

		o1Full = !_fileFinder.isThumbnail(o1Str);
		o2Full = !_fileFinder.isThumbnail(o2Str);
		o1Left = _fileFinder.extractEyeType(o1Str, (short) 0) 
		       == 1;
		o2Left = _fileFinder.extractEyeType(o2Str, (short) 0) 
		       == 1;
		
		o1PlaceInstr = _fileFinder.extractPlacementInstrumentId(o1Str);
		o2PlaceInstr = _fileFinder.extractPlacementInstrumentId(o2Str);

		o1Type = _fileFinder.extractImageType(o1Str, (short) 0);
		o2Type =  _fileFinder.extractImageType(o2Str, (short) 0);
		
		colorFilt1 = _fileFinder
				.extractColorFilter(o1Str);
		colorFilt2 = _fileFinder
				.extractColorFilter(o2Str);

		specFlag1 = _fileFinder.extractSpecialFlag(o1Str);
		specFlag2 = _fileFinder.extractSpecialFlag(o2Str);

		// geometry type
		o1Geo = _fileFinder.extractGeometryType(o1Str); 
		o2Geo = _fileFinder.extractGeometryType(o2Str);
		
		boolean o1Source = _fileFinder.isTypeSource(o1Type);
		boolean o2Source = _fileFinder.isTypeSource(o2Type);
		
		/* first compare thumbnail vs full image. Second compare is L/R eye.
		 */
		if (o1Full != o2Full)
		{
			if (o1Full)
			{
				return -1;
			}
			return 1;
		}
		if (o1Left != o2Left)
		{
			if (o1Left)
			{
				return -1;
			}
			return 1;
		}
		
		// then geometry type
		int v;
		v = compareByGeo(o1Geo, o2Geo);
		if (v != 0)
		{
			return v;
		}

		// source products before derived products
		if (o1Source != o2Source)
		{
			if (o1Source)
			{
				return -1;
			}
			return 1;
		}
		// Then instrument, to keep parts together
		v = compareByPlaecmentInstrument(o1PlaceInstr, o2PlaceInstr); 
		if (v != 0)
		{
			return v;
		}
		// then product type
		v = compareByType(o1Type, o2Type); 
		if (v != 0)
		{
			return v;
		}
		
		// then color filter
		v = compareByColorFilter(colorFilt1, colorFilt2); 
		if (v != 0)
		{
			return v;
		}
		
		// then special flag
		v = compareBySpecialFlag(specFlag1, specFlag2); 
		if (v != 0)
		{
			return v;
		}
		
		// Last, by version
		v = compareByVersion(ver1, ver2); 
		if (v != 0)
		{
			return v;
		}
		// If it is still not different by now, return 0 (no difference)
		return 0;
	}

	/**
	 * Compare geometry types. Lower values first, -1 last.
	 * 
	 * @param geo1
	 *            first image geometry.
	 * 
	 * @param geo2
	 *            second image geometry.
	 * 
	 * @return result of compare, negative means geo1 comes first.
	 */
	protected int compareByGeo(int geo1, int geo2)
	{
		int result = 0;
		if (geo1 != geo2)
		{
			if (geo1 == -1)
			{
				result = 1;
			}
			else if (geo2 == -1)
			{
				result = -1;
			}
			else
				result = geo1 - geo2;
		}
		return result;
	}
	/**
	 * Compare two color filters by rating, low values first.
	 * 
	 * @param colorFilt1
	 *            first image color filter.
	 * 
	 * @param colorFilt2
	 *            second image color filter.
	 * 
	 * @return result of compare.
	 */
	protected int compareByColorFilter(String colorFilt1, String colorFilt2)
	{
		if (colorFilt1 == null || colorFilt2 == null)
		{
			return 0;
		}
		int rating1 = getColorFilterRating(colorFilt1);
		int rating2 = getColorFilterRating(colorFilt2);
		return rating1 - rating2;
	}

	/**
	 * Compare two special flags by rating, low values first.
	 * 
	 * @param specialFilt1
	 *            special flag name.
	 * 
	 * @param specialFilt2
	 *            special flag name.
	 * 
	 * @return result of compare.
	 */
	protected int compareBySpecialFlag(String specialFilt1 , String specialFilt2)
	{
		if (specialFilt1 == null || specialFilt2 == null)
		{
			return 0;
		}
		int rating1 = getSpecialFlagRating(specialFilt1);
		int rating2 = getSpecialFlagRating(specialFilt2);
		return rating1 - rating2;
	}

        protected int getImageTypeIndexValue(String productType) {
	// The order of these is important in getting sensible defaults
	// in displays. A type given a higher-value number
	// in this list sorts later, with ties broken
	// by using the string compare using String.compareTo().
	int indexValue = 0;

        ++indexValue ;
	++indexValue ;
      String []  typeOrdering =  {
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
    
    boolean cont = true;
    for (int i = 0; i < typeOrdering.length && cont; i++)
    {
        if (isOfImageType(productType, typeOrdering[i]))
        {
            cont = false;
        }
        else
        {
            indexValue++;
        }
    }

    if (cont
            && (_fileFinder.isTypeSource(productType)))
    {
        /* Source products not in the list go to the top.  */
        return 0;
    }
    return indexValue;
}
	
	/**
	 * Compare image type by instrument of placement.
	 * Known instruments are hp3, seis and wts.
	 * 
	 * @param instr1
	 *            Instrument attached to image data
	 * @param instr2
	 *            Other instrument attached to image data
	 * @return result of compare. 0 means match, neg means 1 comes first.
	 */
	protected int compareByPlaecmentInstrument(String instr1, String instr2) {
          if(instr1 == null || instr2 == null){
            return 0;
          }
		if (instr1.equalsIgnoreCase(instr2))
		{
			return 0;
		}
		int typeValue1 = getInstrumentImageTypeIndexValue(instr1);
		int typeValue2 = getInstrumentImageTypeIndexValue(instr2);

		int valueDiff = typeValue1 - typeValue2;
		return valueDiff;
	}
	
	/**
	 * Compare image type by index value and then by string value.
	 * 
	 * @param type1
	 *            type of image data
	 * @param type2
	 *            other type of image data
	 * @return result of compare.
	 */
	protected int compareByType(String type1, String type2)
	{
		if(type1 == null || type2 == null){
                  return 0;
                }
		if (type1.equalsIgnoreCase(type2))
		{
			return 0;
		}

		int typeValue1 = getImageTypeIndexValue(type1);
		int typeValue2 = getImageTypeIndexValue(type2);

		int valueDiff = typeValue1 - typeValue2;
		if (valueDiff == 0)
		{
		    // If equal in index values, just use strings sorts on types
			valueDiff = type1.compareTo(type2);
		}
		
		return valueDiff;
	}
	/**
	 * Get a number representing the image type index for this instrument. 
	 * Smaller numbered images appear before bigger numbered images.
	 * hp3 = 1, seis = 2, wts = 3; null, empty and other instruments get 0.
	 * 
	 * @param placeInstrId     placement instrument id
	 * @return int index value
	 */
	public int getInstrumentImageTypeIndexValue(String placeInstrId)
	{
		int value = 0;
		
		if (placeInstrId == null || placeInstrId.isEmpty())
		{
			value = 0;
		}
		else if ( placeInstrId.equals("hp3"))
		{
			value = 1;
		}
		else if (  placeInstrId.equals("seis"))
		{
			value = 2;
		}
		else if (  placeInstrId.equals("wts"))
		{
			value = 3;
		}

		return value;
	}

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
        if (mappedId.equalsIgnoreCase(imageId))
        {
            return true;
        }
        return false;
    }

	/**
	 * Compare version strings (a null version comes first),
	 * otherwise by string compare.
	 * 
	 * @param ver1
	 *            first version string
	 * @param ver2
	 *            second version string
	 * @return result of compare.
	 */
	protected int compareByVersion(String ver1, String ver2)
	{
		if (ver1 == null && ver2 == null)
		{
			return 0;
		}
		if (ver1 == null)
		{
			return -1;
		}
		if (ver2 == null)
		{
			return 1;
		}

		return ver1.compareTo(ver2); // use string sort so 02 < 2
	}

	/**
	 * Turn color filter string into something that can be compared. Lower
	 * values come first.
	 * 
	 * @param colorFilter
	 *            color filter.
	 * 
	 * @return color filter rating - negative values come first, zero
	 *         for null or unknown filters.
	 */
        protected int getColorFilterRating(String colorFilter)
        {
            int result = 0;
            if(colorFilter == null){
                result =  0;
              
            }
            else if (colorFilter.equalsIgnoreCase("_"))
            {
                result =  -110; //color filter ignored
            }
            else if (colorFilter.equalsIgnoreCase("F"))
            {
                result =  -100; //full color
            }
            else if (colorFilter.equalsIgnoreCase("C"))
            {
                result =  -100; //same as full color
            }
            else if (colorFilter.equalsIgnoreCase("R"))
            {
                result = -90; 
            }
            else if (colorFilter.equalsIgnoreCase("G"))
            {
                result = -80; 
            }
            else if (colorFilter.equalsIgnoreCase("B"))
            {
                result = -70; 
            }
            return result;
        }

	/**
	 * Turn special flag string into something that can be compared. Lower
	 * values come first; null or empty flags get zero.
	 * 
	 * @param specialFlag
	 *            special flag.
	 * 
	 * @return special flag rating - "_" gets -110, otherwise the
	 *         first character value.
	 */
	protected int getSpecialFlagRating(String specialFlag)
	{
		
		if(specialFlag == null || specialFlag.isEmpty())
		{
		    return 0;
          }
          
		else if (specialFlag.equalsIgnoreCase("_"))
		{
			return -110; // special flag ignored
		}
		
		// Else just use the first character of the special flag.
		char firstChar = specialFlag.charAt(0);
		
		return firstChar;
	}

	
}
