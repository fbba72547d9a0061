/*
 * Sorts the images of a wrapped RdrResult into lists, one for each eye type and projection type,
 * and adds lists of left/right stereo pairs built from them. The result is exposed again as an
 * RdrResult whose keys are strings such as L-Cyl or S-Ort. The constructor runs a fixed sequence:
 * it fills the per-eye lists from the target, sorts them with the file finder's comparator,
 * matches left to right images into StereoPair objects, and then builds the key map. The lists are
 * computed once. The map is rebuilt when the stereo flag changes. The key-listing methods
 * recompute the populated keys from a fixed static order on every call, and an inner parser turns
 * a key back into numeric eye and projection ids.
 */
package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.TypeIdToName;

/**
 * <p>This class is used to encapsulate List objects and is used to fulfill the task
 * of grouping <code>RdrImageContent</code> objects that meet certain criteria.
 * The groups are stored in a <code>Map</code> keyed by eye and projection.
 *
 */
public class ProjectedStereoRdrResult implements RdrResult {
	
	/**
	 * Process-state values returned by getProcessStateOf. Because ImageProcessStateComparator
	 * subtracts them, a source image (0) orders before a product image (1).
	 */
	public static final int IMAGE_SOURCE = 0; 
	public static final int IMAGE_PRODUCT = 1; 
	
	
	/**
	 * Every key is an eye letter, then this separator, then a projection part, so L, - and Cyl
	 * give L-Cyl. The inner key parser relies on this layout: the eye letter is one character and
	 * the projection starts at index 2.
	 */
	public static final String KEY_PART_SEPARATOR = "-";
	
	public static final String KEY_PART_LEFT = "L";
	public static final String KEY_PART_RIGHT = "R";
	public static final String KEY_PART_STEREO = "S";
	public static final String KEY_PART_MONO = "M";
	public static final String KEY_PART_ANAGLYPH = "A";
	public static final String KEY_PART_COLORGLYPH = "G";
	public static final String KEY_PART_COLORSTEREO = "C";
	public static final String KEY_PART_MIXED = "X";
	
	public static final String KEY_PART_CYL = "Cyl";
	public static final String KEY_PART_POL = "Pol";
	public static final String KEY_PART_CYP = "Cyp";
	public static final String KEY_PART_ORT = "Ort";
	public static final String KEY_PART_ORR = "Orr";
	public static final String KEY_PART_VRT = "Vrt";
	public static final String KEY_PART_PER = "Per";
	public static final String KEY_PART_SIN = "Sin";
	
	
	/**
	 * The order of these arrays sets the order of keys returned by getKeys, getKeyList, getKeyAt
	 * and getKeyListAll: all projections for the first eye, then all projections for the next eye,
	 * and so on.
	 */
	protected static final String[] KEY_PART_EYES = { KEY_PART_LEFT, KEY_PART_RIGHT, KEY_PART_STEREO,
			 KEY_PART_MONO, KEY_PART_ANAGLYPH, KEY_PART_COLORGLYPH, KEY_PART_COLORSTEREO, KEY_PART_MIXED };  
	
	/**
	 * The same eye parts as KEY_PART_EYES, without the stereo letter.
	 */
	protected static final String[] KEY_PART_EYES_NOS = { KEY_PART_LEFT, KEY_PART_RIGHT,
			KEY_PART_MONO, KEY_PART_ANAGLYPH, KEY_PART_COLORGLYPH, KEY_PART_COLORSTEREO, KEY_PART_MIXED };
	
	protected static final String[] KEY_PART_PROJS = { KEY_PART_CYL, KEY_PART_POL, KEY_PART_CYP, KEY_PART_ORT, KEY_PART_ORR, 
			KEY_PART_VRT, KEY_PART_PER, KEY_PART_SIN };
	

	/**
	 * Named forms of the 64 eye/projection keys. initMap stores each list under one of them, and
	 * they equal the strings the static block generates, so lookups by either source match.
	 */
	public static final String KEY_LEFT_CYL = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_CYL;
	public static final String KEY_RIGHT_CYL = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_CYL;
	public static final String KEY_STEREO_CYL = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_CYL;
	public static final String KEY_MONO_CYL = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_CYL;
	public static final String KEY_ANAGLYPH_CYL = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_CYL;
	public static final String KEY_COLORGLYPH_CYL = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_CYL;
	public static final String KEY_COLORSTEREO_CYL = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_CYL;
	public static final String KEY_MIXED_CYL = KEY_PART_MIXED + KEY_PART_SEPARATOR + KEY_PART_CYL;

	public static final String KEY_LEFT_POL = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_POL;
	public static final String KEY_RIGHT_POL = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_POL;
	public static final String KEY_STEREO_POL = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_POL;
	public static final String KEY_MONO_POL = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_POL;
	public static final String KEY_ANAGLYPH_POL = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_POL;
	public static final String KEY_COLORGLYPH_POL = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_POL;
	public static final String KEY_COLORSTEREO_POL = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_POL;
	public static final String KEY_MIXED_POL = KEY_PART_MIXED + KEY_PART_SEPARATOR + KEY_PART_POL;

	public static final String KEY_LEFT_CYP = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_CYP;
	public static final String KEY_RIGHT_CYP = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_CYP;
	public static final String KEY_STEREO_CYP = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_CYP;
	public static final String KEY_MONO_CYP = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_CYP;
	public static final String KEY_ANAGLYPH_CYP = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_CYP;
	public static final String KEY_COLORGLYPH_CYP = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_CYP;
	public static final String KEY_COLORSTEREO_CYP = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_CYP;
	public static final String KEY_MIXED_CYP = KEY_PART_MIXED + KEY_PART_SEPARATOR + KEY_PART_CYP;
	
	public static final String KEY_LEFT_ORT = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_ORT;
	public static final String KEY_RIGHT_ORT = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_ORT;
	public static final String KEY_STEREO_ORT = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_ORT;
	public static final String KEY_MONO_ORT = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_ORT;
	public static final String KEY_ANAGLYPH_ORT= KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_ORT;
	public static final String KEY_COLORGLYPH_ORT = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_ORT;
	public static final String KEY_COLORSTEREO_ORT = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_ORT;
	public static final String KEY_MIXED_ORT = KEY_PART_MIXED + KEY_PART_SEPARATOR + KEY_PART_ORT;
	
	public static final String KEY_LEFT_ORR = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_ORR;
	public static final String KEY_RIGHT_ORR = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_ORR;
	public static final String KEY_STEREO_ORR= KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_ORR;
	public static final String KEY_MONO_ORR = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_ORR;
	public static final String KEY_ANAGLYPH_ORR = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_ORR;
	public static final String KEY_COLORGLYPH_ORR = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_ORR;
	public static final String KEY_COLORSTEREO_ORR = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_ORR;
	public static final String KEY_MIXED_ORR = KEY_PART_MIXED + KEY_PART_SEPARATOR + KEY_PART_ORR;
	
	public static final String KEY_LEFT_VRT = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_VRT;
	public static final String KEY_RIGHT_VRT = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_VRT;
	public static final String KEY_STEREO_VRT = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_VRT;
	public static final String KEY_MONO_VRT = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_VRT;
	public static final String KEY_ANAGLYPH_VRT= KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_VRT;
	public static final String KEY_COLORGLYPH_VRT = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_VRT;
	public static final String KEY_COLORSTEREO_VRT = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_VRT;
	public static final String KEY_MIXED_VRT = KEY_PART_MIXED + KEY_PART_SEPARATOR + KEY_PART_VRT;
	
	public static final String KEY_LEFT_PER = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_PER;
	public static final String KEY_RIGHT_PER = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_PER;
	public static final String KEY_STEREO_PER= KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_PER;
	public static final String KEY_MONO_PER = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_PER;
	public static final String KEY_ANAGLYPH_PER = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_PER;
	public static final String KEY_COLORGLYPH_PER = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_PER;
	public static final String KEY_COLORSTEREO_PER = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_PER;
	public static final String KEY_MIXED_PER = KEY_PART_MIXED + KEY_PART_SEPARATOR + KEY_PART_PER;
	
	public static final String KEY_LEFT_SIN = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_SIN;
	public static final String KEY_RIGHT_SIN = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_SIN;
	public static final String KEY_STEREO_SIN = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_SIN;
	public static final String KEY_MONO_SIN = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_SIN;
	public static final String KEY_ANAGLYPH_SIN = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_SIN;
	public static final String KEY_COLORGLYPH_SIN = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_SIN;
	public static final String KEY_COLORSTEREO_SIN = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_SIN;
	public static final String KEY_MIXED_SIN = KEY_PART_MIXED + KEY_PART_SEPARATOR + KEY_PART_SIN;
	
	
	/**
	 * _SKEYS_LIST holds all 64 keys (8 eyes times 8 projections) and _KEYS_LIST holds the 56 keys
	 * without the S eye. Both are filled once in the static block.
	 */
	protected static final List _KEYS_LIST;
	protected static final List _SKEYS_LIST;
	
	
	static {
		
		String curKey;
		
		List<String> tempStereoKeys = new ArrayList<String>();
		List<String> tempNoStereoKeys = new ArrayList<String>();
	
		for (String eyePart : KEY_PART_EYES) {
			for (String projPart : KEY_PART_PROJS) {
				// For eye S and projection Cyl this builds S-Cyl, which goes only into the stereo
				// key list. Every other combination goes into both lists.
				curKey = eyePart + KEY_PART_SEPARATOR + projPart;
				tempStereoKeys.add(curKey);
				if (! eyePart.equals(KEY_PART_STEREO)) {
					tempNoStereoKeys.add(curKey);
				}
			}
		}
		
		_SKEYS_LIST = tempStereoKeys;
		_KEYS_LIST = tempNoStereoKeys;
	}

	
	
	/**
	 * Each list holds the images for one eye letter and one projection, filled by
	 * partitionResults. The s-prefixed lists are the exception: they hold StereoPair objects
	 * produced by extractStereoPairs.
	 */
	protected List _lCylList;
	protected List _rCylList;
	protected List _sCylList;
	protected List _mCylList;
	protected List _aCylList;
	protected List _gCylList;
	protected List _cCylList;
	protected List _xCylList;
	
	protected List _lPerList;
	protected List _rPerList;
	protected List _sPerList;
	protected List _mPerList;
	protected List _aPerList;
	protected List _gPerList;
	protected List _cPerList;
	protected List _xPerList;
	
	protected List _lCypList;
	protected List _rCypList;
	protected List _sCypList;
	protected List _mCypList;
	protected List _aCypList;
	protected List _gCypList;
	protected List _cCypList;
	protected List _xCypList;
	
	protected List _lPolList;
	protected List _rPolList;
	protected List _sPolList;
	protected List _mPolList;
	protected List _aPolList;
	protected List _gPolList;
	protected List _cPolList;
	protected List _xPolList;
	
	protected List _lOrtList;
	protected List _rOrtList;
	protected List _sOrtList;
	protected List _mOrtList;
	protected List _aOrtList;
	protected List _gOrtList;
	protected List _cOrtList;
	protected List _xOrtList;
	
	protected List _lOrrList;
	protected List _rOrrList;
	protected List _sOrrList;
	protected List _mOrrList;
	protected List _aOrrList;
	protected List _gOrrList;
	protected List _cOrrList;
	protected List _xOrrList;
	
	protected List _lVrtList;
	protected List _rVrtList;
	protected List _sVrtList;
	protected List _mVrtList;
	protected List _aVrtList;
	protected List _gVrtList;
	protected List _cVrtList;
	protected List _xVrtList;
	
	protected List _lSinList;
	protected List _rSinList;
	protected List _sSinList;
	protected List _mSinList;
	protected List _aSinList;
	protected List _gSinList;
	protected List _cSinList;
	protected List _xSinList;
	
	
	
	/**
	 * Controls whether the S keys appear in the map and in the key lists. The stereo pair lists
	 * themselves are always computed.
	 */
	protected boolean _stereoEnabled = true;
	/**
	 * Starts false and gates only the C-Vrt map entry in initMap. Nothing in this class changes
	 * it.
	 */
	protected boolean colorStereoEnabled = false;
	
	
	/**
	 * Built by initMap from key string to List. A key that initMap did not store gives null from
	 * getRdrsFor.
	 */
	protected Map _map;
	/**
	 * Maps a file path to its group id so isStereoPair asks the file finder for each path at most
	 * once after a non-null answer.
	 */
	protected Map<String, String> _groupIdMap;
	
	/**
	 * Taken from the target at construction. It parses eye, projection, image type, instrument and
	 * group id from file paths.
	 */
	protected MarsImageFileFinder _fileFinder;
	protected RdrResult _target;
	/**
	 * Orders images by process state, with sources before products.
	 */
	protected Comparator _stateComparator;
	protected RdrResultKeyParser _keyParser;
	
	
	/**
	 * Stereo pair keys are exposed by default.
	 */
	public ProjectedStereoRdrResult(RdrResult target) {
		this(target, true);
	}
	
	public ProjectedStereoRdrResult(RdrResult target, boolean stereoEnabled) {
		_stereoEnabled = stereoEnabled;
		_target = target;
		// Must be set before initialize, because getEyeOf, getProjectionOf and isStereoPair read
		// _fileFinder while the lists are partitioned and paired.
		_fileFinder = _target.getFileFinder();
		_stateComparator = new ImageProcessStateComparator();
		// Created before initialize because isStereoPair writes into it during extractStereoPairs.
		_groupIdMap = new Hashtable<String, String>();
		initialize();
	}
	
	/**
	 * The order is required: pairing reads the left and right lists that partitionResults fills,
	 * and initMap stores every list, so it must run last.
	 */
	protected void initialize() {
		createKeyParser();
		partitionResults();
		extractStereoPairs();
		initMap();
	}
	
	protected void createKeyParser() {
		_keyParser = new InternalRdrResultKeyParser();
	}
	
	// Eye ids: 1 left, 2 right, 3 anaglyph, 5 mono, 6 color stereo, 7 color glyph, 8 mixed.
	// Projection ids: 1 Cyl, 2 Pol, 3 Cyp, 4 Ort, 5 Orr, 6 Vrt, 7 Per, 8 Sin.
	protected void partitionResults() {
		// Eye id 4 (stereo) is never extracted here; the S lists come only from pairing. Each
		// extractImages call rescans every image of the target, so this method makes 56 full
		// passes.
		_lCylList = extractImages(1, 1);
		_rCylList = extractImages(2, 1);
		
		
		_mCylList = extractImages(5, 1);
		_aCylList = extractImages(3, 1);
		_gCylList = extractImages(7, 1);
		_cCylList = extractImages(6, 1);
		_xCylList = extractImages(8, 1);
		
		_lPolList = extractImages(1, 2);
		_rPolList = extractImages(2, 2);
		
		_mPolList = extractImages(5, 2);
		_aPolList = extractImages(3, 2);
		_gPolList = extractImages(7, 2);
		_cPolList = extractImages(6, 2);
		_xPolList = extractImages(8, 2);
		
		_lCypList = extractImages(1, 3);
		_rCypList = extractImages(2, 3);
		
		_mCypList = extractImages(5, 3);
		_aCypList = extractImages(3, 3);
		_gCypList = extractImages(7, 3);
		_cCypList = extractImages(6, 3);
		_xCypList = extractImages(8, 3);
		
		_lOrtList = extractImages(1, 4);
		_rOrtList = extractImages(2, 4);
		
		_mOrtList = extractImages(5, 4);
		_aOrtList = extractImages(3, 4);
		_gOrtList = extractImages(7, 4);
		_cOrtList = extractImages(6, 4);
		_xOrtList = extractImages(8, 4);
		
		_lOrrList = extractImages(1, 5);
		_rOrrList = extractImages(2, 5);
		
		_mOrrList = extractImages(5, 5);
		_aOrrList = extractImages(3, 5);
		_gOrrList = extractImages(7, 5);
		_cOrrList = extractImages(6, 5);
		_xOrrList = extractImages(8, 5);
		
		_lVrtList = extractImages(1, 6);
		_rVrtList = extractImages(2, 6);
		
		_mVrtList = extractImages(5, 6);
		_aVrtList = extractImages(3, 6);
		_gVrtList = extractImages(7, 6);
		_cVrtList = extractImages(6, 6);
		_xVrtList = extractImages(8, 6);
		
		_lPerList = extractImages(1, 7);
		_rPerList = extractImages(2, 7);
		
		_mPerList = extractImages(5, 7);
		_aPerList = extractImages(3, 7);
		_gPerList = extractImages(7, 7);
		_cPerList = extractImages(6, 7);
		_xPerList = extractImages(8, 7);
		
		_lSinList = extractImages(1, 8);
		_rSinList = extractImages(2, 8);
		
		_mSinList = extractImages(5, 8);
		_aSinList = extractImages(3, 8);
		_gSinList = extractImages(7, 8);
		_cSinList = extractImages(6, 8);
		_xSinList = extractImages(8, 8);
		
	}
	
	/**
	 * Pairs are built for all eight projections even when stereo is disabled. That is why
	 * setStereoEnabled(true) only needs to rebuild the map.
	 */
	protected void extractStereoPairs() {
		_sCylList = extractStereoPairs(_lCylList, _rCylList);
		_sPolList = extractStereoPairs(_lPolList, _rPolList);
		_sCypList = extractStereoPairs(_lCypList, _rCypList);
		_sOrtList = extractStereoPairs(_lOrtList, _rOrtList);
		_sOrrList = extractStereoPairs(_lOrrList, _rOrrList);
		_sVrtList = extractStereoPairs(_lVrtList, _rVrtList);
		_sPerList = extractStereoPairs(_lPerList, _rPerList);
		_sSinList = extractStereoPairs(_lSinList, _rSinList);
	}
	
	protected void initMap() {
		
		// A fresh table is filled and assigned only at the end, so _map is replaced as a whole.
		// Hashtable rejects null values, but every list stored here is a non-null Vector from
		// extractImages or extractStereoPairs.
		Map newMap = new Hashtable();
		
		newMap.put(KEY_LEFT_CYL, _lCylList);
		newMap.put(KEY_RIGHT_CYL, _rCylList);
		// The S keys are stored only while stereo is enabled. The S lists still exist and are used
		// again if the flag is turned back on.
		if (_stereoEnabled) {
			newMap.put(KEY_STEREO_CYL, _sCylList);
		}
		
		newMap.put(KEY_MONO_CYL, _mCylList);
		newMap.put(KEY_ANAGLYPH_CYL, _aCylList);
		newMap.put(KEY_COLORGLYPH_CYL, _gCylList);
		newMap.put(KEY_COLORSTEREO_CYL, _cCylList);
		newMap.put(KEY_MIXED_CYL, _xCylList);
		
		newMap.put(KEY_LEFT_POL, _lPolList);
		newMap.put(KEY_RIGHT_POL, _rPolList);
		if (_stereoEnabled) {
			newMap.put(KEY_STEREO_POL, _sPolList);
		}
		
		newMap.put(KEY_MONO_POL, _mPolList);
		newMap.put(KEY_ANAGLYPH_POL, _aPolList);
		newMap.put(KEY_COLORGLYPH_POL, _gPolList);
		newMap.put(KEY_COLORSTEREO_POL, _cPolList);
		newMap.put(KEY_MIXED_POL, _xPolList);
		
		newMap.put(KEY_LEFT_CYP, _lCypList);
		newMap.put(KEY_RIGHT_CYP, _rCypList);
		if (_stereoEnabled) {
			newMap.put(KEY_STEREO_CYP, _sCypList);
		}
		
		newMap.put(KEY_MONO_CYP, _mCypList);
		newMap.put(KEY_ANAGLYPH_CYP, _aCypList);
		newMap.put(KEY_COLORGLYPH_CYP, _gCypList);
		newMap.put(KEY_COLORSTEREO_CYP, _cCypList);
		newMap.put(KEY_MIXED_CYP, _xCypList);
		
		newMap.put(KEY_LEFT_ORT, _lOrtList);
		newMap.put(KEY_RIGHT_ORT, _rOrtList);
		if (_stereoEnabled) {
			newMap.put(KEY_STEREO_ORT, _sOrtList);
		}
		
		newMap.put(KEY_MONO_ORT, _mOrtList);
		newMap.put(KEY_ANAGLYPH_ORT, _aOrtList);
		newMap.put(KEY_COLORGLYPH_ORT, _gOrtList);
		newMap.put(KEY_COLORSTEREO_ORT, _cOrtList);
		newMap.put(KEY_MIXED_ORT, _xOrtList);
		
		newMap.put(KEY_LEFT_ORR, _lOrrList);
		newMap.put(KEY_RIGHT_ORR, _rOrrList);
		if (_stereoEnabled) {
			newMap.put(KEY_STEREO_ORR, _sOrrList);
		}
		
		newMap.put(KEY_MONO_ORR, _mOrrList);
		newMap.put(KEY_ANAGLYPH_ORR, _aOrrList);
		newMap.put(KEY_COLORGLYPH_ORR, _gOrrList);
		newMap.put(KEY_COLORSTEREO_ORR, _cOrrList);
		newMap.put(KEY_MIXED_ORR, _xOrrList);
		
		
		newMap.put(KEY_LEFT_VRT, _lVrtList);
		newMap.put(KEY_RIGHT_VRT, _rVrtList);
		if (_stereoEnabled) {
			newMap.put(KEY_STEREO_VRT, _sVrtList);
		}
		
		newMap.put(KEY_MONO_VRT, _mVrtList);
		newMap.put(KEY_ANAGLYPH_VRT, _aVrtList);
		newMap.put(KEY_COLORGLYPH_VRT, _gVrtList);
		
		// By default C-Vrt has no entry. getRdrsFor("C-Vrt") then returns null and
		// getPopulatedKeys skips the key, even when _cVrtList has images.
		if (colorStereoEnabled) {
			newMap.put(KEY_COLORSTEREO_VRT, _cVrtList);
		}
		
		newMap.put(KEY_MIXED_VRT, _xVrtList);
		
		newMap.put(KEY_LEFT_PER, _lPerList);
		newMap.put(KEY_RIGHT_PER, _rPerList);
		if (_stereoEnabled) {
			newMap.put(KEY_STEREO_PER, _sPerList);
		}
		
		newMap.put(KEY_MONO_PER, _mPerList);
		newMap.put(KEY_ANAGLYPH_PER, _aPerList);
		newMap.put(KEY_COLORGLYPH_PER, _gPerList);
		newMap.put(KEY_COLORSTEREO_PER, _cPerList);
		newMap.put(KEY_MIXED_PER, _xPerList);
		
		newMap.put(KEY_LEFT_SIN, _lSinList);
		newMap.put(KEY_RIGHT_SIN, _rSinList);
		if (_stereoEnabled) {
			newMap.put(KEY_STEREO_SIN, _sSinList);
		}
		
		newMap.put(KEY_MONO_SIN, _mSinList);
		newMap.put(KEY_ANAGLYPH_SIN, _aSinList);
		newMap.put(KEY_COLORGLYPH_SIN, _gSinList);
		newMap.put(KEY_COLORSTEREO_SIN, _cSinList);
		newMap.put(KEY_MIXED_SIN, _xSinList);		
		
		_map = newMap;
	}
	
	

	
	/**
	 * Walks the left images in their sorted order and attaches the first matching right image to
	 * each one. Left images without a match are dropped. Right images are not removed once
	 * matched, so one right image can pair with several left images.
	 */
	protected List extractStereoPairs(List leftList, List rightList) {
		List stereoList = new Vector();
		Object curLeft, curRight;
		Iterator it = leftList.iterator();
		while (it.hasNext()) {
			curLeft = it.next();
			curRight = getRightEntryFor(curLeft, rightList);
			if (curRight != null) {
				stereoList.add(new StereoPair(curLeft, curRight));
				
			}
		}
		
		return stereoList;
	}

	
	
	
	/**
	 * This method extracts a <code>List</code> of images for the specified eye type
	 * and projection type.
	 *  
	 *  
	 * @param eyeId <code>Integer</code> representing the eye perspective type as
	 * described in RdrImageContent
	 * @param projectionId <code>Integer</code> representing the
	 * projection type as described in RdrImageContent.
	 * 
	 * @return A list of images that have the specified eye and projection type.
	 * 
	 */
	protected List extractImages(int eyeId, int projectionId) {
		

		List list = new Vector();
		String key;
		Iterator rdrIt;
		Object val;
		int curEye;
		int curProj;

		
		// Scans every image under every key of the target. An image that appears under several
		// target keys is added only once because of the contains check, which uses equals and
		// scans the list on each addition.
		Iterator it = _target.getKeys();
		while (it.hasNext()) {
			key = it.next().toString();
			rdrIt = _target.getRdrsFor(key).iterator();		 
			while (rdrIt.hasNext()) {
				val = rdrIt.next();
				// The eye is always parsed from the file path. The projection comes from the
				// content object when it is an RdrImageContent.
				curEye = getEyeOf(val);
				curProj = getProjectionOf(val);
		
				if (
						(eyeId == curEye) &&
						(projectionId == curProj) &&
						! list.contains(val)
					) 
				{
					list.add(val);
				}
			} // next RDR
			
		}
				
		// Orders the list with the file finder's image comparator. This order decides which right
		// image getRightEntryFor meets first when pairing.
		sortList(list);
		
		Collections.sort(list, _target.getFileFinder().getImageComparator());
		
		return list;
	}
	
	/**
	 * Leaves the list in scan order when the target, its file finder or the comparator is null.
	 */
	protected void sortList(List list) {
		if (_target == null) {
			return;
		}
		MarsImageFileFinder finder = _target.getFileFinder();
		if (finder == null) {
			return;
		}
		Comparator comp = finder.getImageComparator();
		if (comp == null) {
			return;
		}
		Collections.sort(list, comp);

	}
	

	
	/**
	 * Returns the first right image, in list order, that has a non-null path accepted by
	 * isStereoPair. It returns null when the left image has no path or no right image matches. The
	 * loop stops as soon as a match is found.
	 */
	protected Object getRightEntryFor(Object left, List rightList) {
		Object right = null;
		
		String leftPath = getFilepathFor(left);
		if (leftPath == null) {
			return right;
		}
		
		String rightPath;
		
		Object curRight;
		Iterator it = rightList.iterator();
		while ((it.hasNext()) && (right == null)) {
			curRight = it.next();
			rightPath = getFilepathFor(curRight);
			
			if ((rightPath != null) && isStereoPair(leftPath, rightPath)) {
				right = curRight;
			}
		}
		
		return right;
	}
	
	
	/**
	 * Returns the filename for an RdrImageContent, toString() for any other object, and null for
	 * null. The path-based parsing methods depend on this choice.
	 */
	protected String getFilepathFor(Object image) {
		String filepath = null;

		if (image instanceof RdrImageContent) {
			filepath = ((RdrImageContent) image).getFilename();
		}
		else if (image != null) {
			filepath = image.toString();
		}
		
		return filepath;
	}
	
	
	/**
	 * The eye id is derived from the path for every kind of image, unlike the projection in
	 * getProjectionOf.
	 */
	protected int getEyeOf(Object image) {
		String filepath = getFilepathFor(image);
		int eyeId = _fileFinder.extractEyeType(filepath, (short) 1); 
		return eyeId;
	}
	

	/**
	 * An RdrImageContent reports its own projection. Any other object is parsed from its
	 * toString(), so the image must be non-null on that branch.
	 */
	protected int getProjectionOf(Object image) {
		int projId = 0;
				
		if (image instanceof RdrImageContent) {
			projId = ((RdrImageContent) image).getProjectionType();
		}
		else {
			projId = _fileFinder.extractProjectionType(image.toString());
		}
		
		return projId;
	}
	
	/**
	 * An RdrImageContent reports isSource directly. Any other object has its image type parsed
	 * from its string form and checked by the file finder. For example, a source gives
	 * IMAGE_SOURCE (0).
	 */
	protected int getProcessStateOf(Object image) {
		
		int typeId = IMAGE_PRODUCT;
		boolean isSource = false;
		if (image instanceof RdrImageContent) {
			isSource = ((RdrImageContent) image).isSource();
		}
		else {
			String type = _fileFinder.extractImageType(image.toString(), (short) 0);
			isSource = _fileFinder.isTypeSource(type);
		}
		
		return (isSource ? IMAGE_SOURCE : IMAGE_PRODUCT);
	}
	
	
	
	/**
	 * A two-element list holding left at index 0 and right at index 1. The S lists therefore
	 * contain lists, and the left and right images are also reachable through the getters.
	 */
	class StereoPair extends ArrayList {
		
		protected Object _left;
		protected Object _right;
		
		public StereoPair(Object left, Object right) {
			_left = left;
			_right = right;
			add(_left);
			add(_right);
		}
		
		public Object getLeft() { return _left; }
		public Object getRight() { return _right; }
	}


	
	@Override
	public Iterator getKeys() {
		List list = getPopulatedKeys();
		return list.iterator();
	}
	

	@Override
	public List getKeyList() {
		List returnedList = getPopulatedKeys();
		return returnedList;
	}
	
	
	/**
	 * Rebuilt on every call from the static key order. A key is kept only when its map entry
	 * exists and is non-empty. For example, with stereo on and only L-Cyl, R-Cyl and S-Cyl
	 * populated, the result is [L-Cyl, R-Cyl, S-Cyl]. With stereo off, S-Cyl is never checked.
	 */
	protected List getPopulatedKeys() {
		List list = new ArrayList();
				
		Iterator allKeys = (_stereoEnabled ? 
				_SKEYS_LIST.iterator() : 
					_KEYS_LIST.iterator());
		
		String key;
		while (allKeys.hasNext()) {
			key = allKeys.next().toString();
			
			List rdrsForKey = getRdrsFor(key);						
			if ((rdrsForKey != null) && (! rdrsForKey.isEmpty())) {
				list.add(key);
			}
		}
		
		
		return list;
	}


	
	
	/**
	 * This method returns a <code>List</code> of <code>RdrImageContent</code> objects
	 * for a specified key.  This can used to aggregate stereo pairs, triplets,
	 * or even quadruple groups, to name a few.
	 * 
	 * @param key The key or tag used to retrieve a <code>List</code> of RDR content
	 * objects.
	 * 
	 * @return The <code>List</code> of RDR objects associated with the specified
	 * key string.
	 * 
	 */
	@Override
	public List getRdrsFor(String key) {
		// Returns the list object held in _map, or null for a key initMap did not store, such as
		// an S key while stereo is disabled.
		return (List)_map.get(key);
	}
	
	
	@Override
	public RdrQuery getRequest() {
		return _target.getRequest();
	}
	
	
	@Override
	public MarsImageFileFinder getFileFinder() {
		return _fileFinder;
	}
	

	public RdrResult getTarget() {
		return _target;
	}
	
	
	/**
	 * The map is rebuilt only when the flag actually changes. The per-eye and stereo lists are not
	 * recomputed.
	 */
	public void setStereoEnabled(boolean flag) {
		if (_stereoEnabled != flag) {
			_stereoEnabled = flag;
			initMap();
		}
	}
	
	
	public boolean isStereoEnabled() {
		return _stereoEnabled;
	}
	
	@Override
	public int getTotalCount() {
		
		// Sums every non-stereo list, including _cVrtList whatever the value of
		// colorStereoEnabled, so this total can differ from the sum over the keys getKeys returns.
		int size = 0;
		
		size += _lCylList.size() + _rCylList.size() + _mCylList.size() + _aCylList.size() + _gCylList.size() + _cCylList.size()+ _xCylList.size();
		size += _lPolList.size() + _rPolList.size() + _mPolList.size() + _aPolList.size() + _gPolList.size() + _cPolList.size()+ _xPolList.size();
		size += _lCypList.size() + _rCypList.size() + _mCypList.size() + _aCypList.size() + _gCypList.size() + _cCypList.size()+ _xCypList.size();
		size += _lOrtList.size() + _rOrtList.size() + _mOrtList.size() + _aOrtList.size() + _gOrtList.size() + _cOrtList.size()+ _xOrtList.size();
		size += _lOrrList.size() + _rOrrList.size() + _mOrrList.size() + _aOrrList.size() + _gOrrList.size() + _cOrrList.size()+ _xOrrList.size();
		size += _lVrtList.size() + _rVrtList.size() + _mVrtList.size() + _aVrtList.size() + _gVrtList.size() + _cVrtList.size()+ _xVrtList.size();
		size += _lPerList.size() + _rPerList.size() + _mPerList.size() + _aPerList.size() + _gPerList.size() + _cPerList.size()+ _xPerList.size();
		size += _lSinList.size() + _rSinList.size() + _mSinList.size() + _aSinList.size() + _gSinList.size() + _cSinList.size()+ _xSinList.size();
		
		
		
		// Each stereo pair adds one to the total, on top of its two images, which are already
		// counted in the L and R lists.
		if (_stereoEnabled) {
			size += (_sCylList.size() + _sPolList.size() + _sCypList.size() + _sOrtList.size() + _sOrrList.size() +
					_sVrtList.size() + _sPerList.size() + _sSinList.size());
		}
		
		
		return size;

	}

	@Override
	public int getKeyCount() {
		// Recomputes the populated keys on each call, so the count follows the current stereo
		// flag.
		List list = getPopulatedKeys();
		
		return list.size();
	}



	@Override
	public String getKeyAt(int index) {
		// Recomputes the populated keys on every call, so looping over indexes repeats the full
		// key scan each time. An index outside 0..size-1 gives null.
		List list = getPopulatedKeys();
		
		if ((index >= 0) && (index < list.size())) {
			return (String)list.get(index);
		}
		else {
			return null;
		}
	}


	
	
	/**
	 * Two paths form a pair only when all of these hold: same image type; same instrument or same
	 * instrument category; equal non-null group ids; same projection; eye 1 on the left and eye 2
	 * on the right. Both paths must be non-null, because they are used as Hashtable keys.
	 */
	public boolean isStereoPair(String left, String right) {
		boolean isStereo = false;
		
		String leftType = _fileFinder.extractImageType(left, (short) 1);
		String rightType = _fileFinder.extractImageType(right, (short) 1);
		
		String leftInstr = _fileFinder.extractInstrument(left, (short) 1);
		String rightInstr = _fileFinder.extractInstrument(right, (short) 1);

		String leftInstrCat = _fileFinder.extractInstrumentCategory(left);
		String rightInstrCat = _fileFinder.extractInstrumentCategory(right);
				
		int leftEye = _fileFinder.extractEyeType(left, (short) 1);
		int rightEye = _fileFinder.extractEyeType(right, (short) 1);
				
		int leftProj = _fileFinder.extractProjectionType(left);
		int rightProj = _fileFinder.extractProjectionType(right);
				
		
		// group ids are cached per path
		String leftId = (String) _groupIdMap.get(left);
		String rightId = (String)_groupIdMap.get(right);
		
		// A null group id is not cached, so a path without a group id is looked up again on every
		// later comparison.
		if (leftId == null) {
			leftId = _fileFinder.getGroupId(left);
			if (leftId != null) {
				_groupIdMap.put(left, leftId);				
			}
		}
		if (rightId == null) {
			rightId = _fileFinder.getGroupId(right);
			if (rightId != null) {
				_groupIdMap.put(right, rightId);
			}
		}
		
		
		// For example, a left path with eye 1 and a right path with eye 2 give true only if both
		// group ids are found and are equal. Swapping the two paths always gives false because of
		// the eye checks.
		isStereo = 
		(leftType.equals(rightType)) && 
		(leftInstr.equals(rightInstr) || leftInstrCat.equals(rightInstrCat)) &&
		(leftId != null && leftId.equals(rightId)) && 
		(leftProj == rightProj) &&
		(leftEye == 1) && (rightEye == 2);
		
		return isStereo;
	}
	
	
	/**
	 * Orders images by getProcessStateOf, so a source (0) compared with a product (1) returns -1
	 * and sorts first.
	 */
	class ImageProcessStateComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			
			int state1 = getProcessStateOf(o1);
			int state2 = getProcessStateOf(o2);
			
			return state1 - state2;
		}
		
		
		@Override
		public boolean equals(Object obj) {
			if (compare(this, obj) == 0) {
				return true;
			}
			
			return false;
		}
		
	};	
	
	
	
	
	@Override
	public RdrResultKeyParser getKeyParser() {
		return _keyParser;
	}
	
	
	
	/**
	 * Decodes the keys built by this class back into the numeric eye and projection ids used by
	 * partitionResults. Geometry, size and visualization are fixed at -1, 2 and 1 for every key.
	 */
	class InternalRdrResultKeyParser implements RdrResultKeyParser {

		@Override
		public int getKeyGeometry(String key) { return -1; }
		@Override
		public int getKeySize(String key) { return 2; }
		
		@Override
		public int getKeyProjection(String key) {
			// Skips the eye letter and the separator, so L-Cyl gives Cyl and returns 1. A null
			// key, or a key of length 2 or less, gives an empty string and falls through to 0.
			String projStr = (key!=null) && (key.length() > 2) ? key.substring(2) : ""; 
			
			if (projStr.equals(KEY_PART_CYL)) {
				return 1;
			}
			else if (projStr.equals(KEY_PART_PER)) {
				return 7;
			}
			else if (projStr.equals(KEY_PART_CYP)) {
				return 3;
			}
			else if (projStr.equals(KEY_PART_POL)) {
				return 2;
			}
			else if (projStr.equals(KEY_PART_ORT)) {
				return 4;
			}
			else if (projStr.equals(KEY_PART_ORR)) {
				return 5;
			}
			else if (projStr.equals(KEY_PART_VRT)) {
				return 6;
			}
			else if (projStr.equals(KEY_PART_SIN)) {
				return 8;
			}
			
			
			return 0;
		}
		
		
		
		@Override
		public int getKeyEye(String key) {
			// Takes the first character, so S-Ort gives S and returns 4. A null key or a key of
			// length 1 or less gives an empty string.
			String eyeStr = (key!=null) && (key.length() > 1) ? key.substring(0,1) : "";
			
			if (eyeStr.equals(KEY_PART_LEFT)) {
				return 1;
			}
			else if (eyeStr.equals(KEY_PART_RIGHT)) {
				return 2;
			}
			else if (eyeStr.equals(KEY_PART_STEREO)) {
				return 4;
			}
			else if (eyeStr.equals(KEY_PART_MONO)) {
				return 5;
			}
			else if (eyeStr.equals(KEY_PART_ANAGLYPH)) {
				return 3;
			}
			else if (eyeStr.equals(KEY_PART_COLORGLYPH)) {
				return 7;
			}
			else if (eyeStr.equals(KEY_PART_COLORSTEREO)) {
				return 6;
			}
			else if (eyeStr.equals(KEY_PART_MIXED)) {
				return 8;
			}

			// Any unrecognised eye letter, and a too-short key, falls back to 2, the same id as R.
			return 2;
		}
		
		
		
		@Override
		public int getKeyVisualization(String key) {
			return 1;
		}
		
		
		@Override
		public String getKeyDescription(String key) {
			// Joins the eye and projection names with a comma. For example, S-Cyl resolves to eye
			// 4 and projection 1 and becomes their two names. A name lookup that returns null is
			// replaced with the Unknown Eye or Unknown Projection text.
			String desc = "";
			
			int proj = getKeyProjection(key);
			int eye = getKeyEye(key);
			
			String eyeStr = TypeIdToName.getEyeName(eye);
			String projStr = TypeIdToName.getProjectionName(proj);
			
			eyeStr = eyeStr != null ? eyeStr : "Unknown Eye";
			projStr = projStr != null ? projStr : "Unknown Projection";
			desc = eyeStr  + ", " + projStr;
						
			return desc;
		}

	};


	@Override
	public List getKeyListAll() {
		// Returns a new copy of every candidate key (64 with stereo, 56 without), including keys
		// with empty lists or no map entry, so callers may modify it without touching the static
		// lists.
		List list = new ArrayList();
		
		List srcList = _stereoEnabled ? _SKEYS_LIST : _KEYS_LIST;
		list = new ArrayList(srcList);
		
		return list;
	}
	

}
