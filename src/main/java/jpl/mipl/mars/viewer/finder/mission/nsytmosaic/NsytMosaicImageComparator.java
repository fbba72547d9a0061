package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/** Compares two NSYT mosaic image names to determine their relative priority (with respect to importance for viewing).
 * Compares these values with precedence:
 * <ol>
 * <li> Compare special flag ratings.  Lower ratings come first.
 * <li> Compares thumbnail status.  Full quality is more important.
 * <li> Compare eye type.  Left eye is more important 
 * <li> Compare geometry.  Lower geometry values come first.
 * <li> Compare source status.  Source types are more important.
 * <li> Compare placement instrument.
 * <li> Source Type: when both are source types, ordered by the finder's source type list
 * <li> Image Type: The type values are ordered according to the type list in getImageTypeIndexValue
 * <li> VERSION: versions are compared as strings, lower versions first
 * </ol>
 * If these are the same, the images are treated as equal.
 */
public class NsytMosaicImageComparator implements Comparator
{
	protected NsytMosaicImageFileFinder _fileFinder;
	protected ImageConfiguration _imageInfo;
	protected String _productNamespace;
	
	public NsytMosaicImageComparator(NsytMosaicImageFileFinder finder)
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
	public int compare(Object o1, Object o2) { 
		String o1Str = o1.toString();
		String o2Str = o2.toString();
		String o1Type = _fileFinder.extractImageType(o1Str,(short)0);
		String o2Type = _fileFinder.extractImageType(o2Str,(short)0);
		int o1Geo = _fileFinder.extractGeometryType(o1Str);
		int o2Geo = _fileFinder.extractGeometryType(o2Str);
		
		boolean o1Full = !_fileFinder.isThumbnail(o1Str);
        boolean o2Full = !_fileFinder.isThumbnail(o2Str);
        
        // eye type 1 is the left eye
        boolean o1Left = (_fileFinder.extractEyeType(o1Str,(short)0)==1);
        boolean o2Left = (_fileFinder.extractEyeType(o2Str,(short)0)==1);
        
        _fileFinder.extractWhoField(o1Str);
        _fileFinder.extractWhoField(o2Str);
        
        String ver1 = _fileFinder.extractVersion(o1Str,(short)0);
        String ver2 = _fileFinder.extractVersion(o2Str,(short)0);
           
        String specFlag1 = _fileFinder.extractSpecialFlag(o1Str);
        String specFlag2 = _fileFinder.extractSpecialFlag(o2Str);
        
        String o1PlaceInstr = _fileFinder.extractPlacementInstrumentId(o1Str);
        String o2PlaceInstr = _fileFinder.extractPlacementInstrumentId(o2Str);
        
        // determine order based on characteristics, with precedence as follows:
        // most important characteristic determines rank, etc.
        int val = compareBySpecialFlag(specFlag1,specFlag2);
        if (val != 0) return val;
        
        if (o1Full != o2Full) {
            if (o1Full)
                return -1;
            else
                return 1;
        }
        
        if (o1Left != o2Left) {
        	if (o1Left)
        		return -1;
        	else
        		return 1;
        }
        
        int geoCompare = compareByGeo(o1Geo,o2Geo);
        if (geoCompare != 0)
            return geoCompare;
        
        boolean src1 = _fileFinder.isTypeSource(o1Type);
        boolean src2 = _fileFinder.isTypeSource(o2Type); 
        if (src1 != src2) {
        	if (src1)
        		return -1;
        	else
        		return 1;
        }
        
        int instrCompare = compareByPlaecmentInstrument(o1PlaceInstr,o2PlaceInstr);
        if (instrCompare != 0)
        	return instrCompare;
        
        if (src1 && src2) {
            // if both are source, compare based on their source types
            int typeSrcCompare = compareBySourceType(o1Type,o2Type);
            if (typeSrcCompare != 0) {
            	return typeSrcCompare;
            }
        }
        
        // if types are different, order them by type
        int typeCompare = compareByType(o1Type,o2Type);
        if (typeCompare != 0)
            return typeCompare;
        
        // check different versions
        int verCompare = compareByVersion(ver1,ver2);
        if (verCompare != 0) 
            return verCompare;
        
        return 0;        
    }
    
    
    
    protected int compareByGeo(int geo1, int geo2) {
        int result = 0;
        if (geo1 == geo2)
            result = 0;
        else
            result = geo1-geo2;
        return result;
    }
    
    /*
     * compareBySpecialFlag
     * 
     * Special flag is a single character that indicates
     * what special status the image frame might have.
     * Each flag is rated by getSpecialFlagRating: "_" rates -110,
     * an empty flag rates 0, and any other flag rates as the
     * character code of its first character.  Lower ratings
     * come first.
     * 
     * If either flag is null, the files are treated as equal.
     * 
     */
    protected int compareBySpecialFlag(String specialFilt1, String specialFilt2) {
    	
    	if (specialFilt1 == null || specialFilt2 == null)
    		return 0;
        
        int rating1 = getSpecialFlagRating(specialFilt1);
        int rating2 = getSpecialFlagRating(specialFilt2);
        
        return rating1 - rating2;
        
    }
	
    protected int getImageTypeIndexValue(String productType) {
    	int indexValue = 0;
    	
    	// leave the first two slots ahead of the listed types
    	indexValue++;
    	indexValue++;
    	
    	// use the mapping to imageTypes to get the order: this is defined for NSYT
    	String[] typeOrdering = new String[] {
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
    			"range_error_magnitude" };
    	
    	// go through list and see if there is a match for imageType 
    	boolean cont = true;
    	for(int i=0;i<typeOrdering.length && cont;i++) {
    		if (isOfImageType(productType,typeOrdering[i])) {
    			cont = false;   // found the value
    		}
    		else {
    			indexValue++;
    		}
    	}
    	
    	// unlisted source types go to the top
    	if (cont && _fileFinder.isTypeSource(productType))
    		return 0;
    	
    	return indexValue;
    	    	
    }
    
    protected int compareByPlaecmentInstrument(String instr1, String instr2) {
    	if (instr1 == null || instr2 == null)
    		return 0;
    	
    	if (instr1.equalsIgnoreCase(instr2))
    		return 0;   // files are same level
    		    	    	
        int typeValue1 = getInstrumentImageTypeIndexValue(instr1);
        int typeValue2 = getInstrumentImageTypeIndexValue(instr2);
        int valueDiff = typeValue1 - typeValue2;
        
        return valueDiff;
    }
    
    protected int compareByType(String type1, String type2) {
    	if (type1 == null || type2 == null)
    		return 0;
    	
    	if (type1.equalsIgnoreCase(type2))
    		return 0;   // files are same level
    		
    	// to insure that ILM images occur before ILT images
    	// at the same level
    	if (type1.equalsIgnoreCase("ILM") && type2.equalsIgnoreCase("ILT"))
    		return -1;
    	if (type1.equalsIgnoreCase("ILT") && type2.equalsIgnoreCase("ILM"))
    		return 1;
    		    	    	
        int typeValue1 = getImageTypeIndexValue(type1);
        int typeValue2 = getImageTypeIndexValue(type2);
        int valueDiff = typeValue1 - typeValue2;
        if (valueDiff == 0)
            valueDiff = type1.compareTo(type2);
        
        return valueDiff;
    }
    
    /* orders image types that are recognized as source types.
     * Orders by position in the finder's source type list,
     * then alphabetically.
     */
    protected int compareBySourceType(String type1, String type2) {
    	if (type1 == null || type2 == null)
    		return 0;
    	
    	if (type1.equalsIgnoreCase(type2))
    		return 0;   // files are same level
    		    	    	
        int typeValue1 = getSourceImageTypeIndexValue(type1);
        int typeValue2 = getSourceImageTypeIndexValue(type2);
        int valueDiff = typeValue1 - typeValue2;
        if (valueDiff == 0)
            valueDiff = type1.compareTo(type2);
        
        return valueDiff;
    }
    
    /** Return the precedence/ranking value of a product type that has been
     * classified as a source-type by the finder: its position in the
     * finder's source type list.  Types not in that list rank after all of them.
     */
    protected int getSourceImageTypeIndexValue(String type) {
    	int index = -1;
    	
    	// go through the source types to see if this one appear in there
    	for(int i=0;i<NsytMosaicImageFileFinder.sourceTypes.length && index == -1;i++) {
    		if (type.equalsIgnoreCase(NsytMosaicImageFileFinder.sourceTypes[i])) {
    			index = i;
    		}
    	}
    	
    	if (index == -1) {
    		// file wasn't found as a source, so put it level outside of the sources
    		int twoLevelBack = (NsytMosaicImageFileFinder.sourceTypes.length + 2);
    		index = twoLevelBack;
    	}
    		
    	return index;
    }
    
    public int getInstrumentImageTypeIndexValue(String placeInstrId) {
    	int value = 0;
    	
    	if (placeInstrId != null && !placeInstrId.isEmpty()) {
    		if (placeInstrId.equals("hp3"))
    			value = 1;
    		else if (placeInstrId.equals("seis"))
    			value = 2;
    		else if (placeInstrId.equals("wts"))
    			value = 3;
    		// other ids rank like non instrument images
    	}
    	else {
    		// non instrument images are treated as highest
    		value = 0;
    	}
    	
    		
    	return value;   	    	
    }
    
    protected boolean isOfImageType(String productType,String imageId) {
        String mappedId = null;
        try {
            mappedId = _imageInfo.getImageTypeId(_productNamespace, productType);
        }
        catch(ImageTypeLookupException iltEx) {
            mappedId = null;
        }

        if (mappedId == null)
            return false;
        
        // now, compare mappedId with imageId
        if (mappedId.equalsIgnoreCase(imageId))
            return true;
        else
            return false;
	}
    
    protected int compareByVersion(String ver1, String ver2) {
        if (ver1 == null && ver2 == null)
            return 0;
        if (ver1 == null)
            return -1;
        else if (ver2 == null)
            return 1;
        
        return ver1.compareTo(ver2);
    }
    
    protected int getSpecialFlagRating(String specialFlag) {
        
        if (specialFlag == null || specialFlag.isEmpty()) {
            // if no special flag, the rating is 0
            return 0;
        }
        
        if (specialFlag.equalsIgnoreCase("_")) {
            // "_" rates lower than no special flag
            return -110;
        }
        
        char firstChar = specialFlag.charAt(0);

        return firstChar;
        
    }
	


    
    
}
